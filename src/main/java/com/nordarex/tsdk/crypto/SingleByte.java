/*
 * Wraps one byte in a one-element array passed to ByteArrayHolder together with false, 2 and null.
 */
package com.nordarex.tsdk.crypto;

public final class SingleByte extends ByteArrayHolder {
    public SingleByte(byte value) {
        super(new byte[] { value }, false, 2, null);
    }
}
