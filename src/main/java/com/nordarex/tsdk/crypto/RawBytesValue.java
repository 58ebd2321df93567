package com.nordarex.tsdk.crypto;

/** A value made of raw bytes; the bytes are copied when the caller keeps its own array. */
public abstract class RawBytesValue {
    protected final byte[] bytes;

    protected RawBytesValue(byte[] bytes, boolean copy) {
        if (bytes == null) {
            throw new NullPointerException("bytes");
        }
        this.bytes = copy ? bytes.clone() : bytes;
    }

    public byte[] getBytes() {
        return bytes.clone();
    }
}
