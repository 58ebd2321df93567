/*
 * Wraps a byte array as EncodedString, passing flag false.
 */
package com.nordarex.tsdk.crypto;

public final class ByteStringImpl3 extends EncodedString {
    ByteStringImpl3(byte[] bs) {
        super(bs,false);
    }
}
