package com.nordarex.tsdk.crypto;

/** Base of the byte blocks read from an encoding (the contents of an octet string). */
public abstract class ByteBlockBase {
    protected final byte[] bytes;

    protected ByteBlockBase(byte[] bytes, boolean copy) {
        this.bytes = copy ? bytes.clone() : bytes;
    }

    static ByteBlockBase fromContents(byte[] contents) {
        return new ByteBlock2(contents);
    }
}
