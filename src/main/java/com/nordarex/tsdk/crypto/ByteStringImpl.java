/*
 * Wraps a byte array or string as a ByteString, passing false as the superclass flag.
 */
package com.nordarex.tsdk.crypto;

public class ByteStringImpl extends ByteString {
    ByteStringImpl(byte[] bs) {
        super(bs, false);
    }

    public ByteStringImpl(String str) {
        this(str, (byte)(0));
    }

    private ByteStringImpl(String str, byte _byte) {
        super(str, false);
    }
}
