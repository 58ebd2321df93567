package com.nordarex.tsdk.crypto;

/** Base of the byte-array values: the bytes with the flag, kind and extra value they were made with. */
public abstract class ByteArrayHolder {
    private final byte[] bytes;
    private final boolean flag;
    private final int kind;
    private final Object extra;

    protected ByteArrayHolder(byte[] bytes, boolean flag, int kind, Object extra) {
        this.bytes = bytes;
        this.flag = flag;
        this.kind = kind;
        this.extra = extra;
    }
}
