/*
 * Wraps a byte array as AbstractByteString, passing flag false.
 */
package com.nordarex.tsdk.crypto;

public final class ByteStringImpl2 extends AbstractByteString {
    ByteStringImpl2(byte[] bs) {
        super(bs,false);
    }
}
