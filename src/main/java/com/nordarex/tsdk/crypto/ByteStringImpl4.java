/*
 * Wraps a byte array as PlainString, passing flag false.
 */
package com.nordarex.tsdk.crypto;

public final class ByteStringImpl4 extends PlainString {
    ByteStringImpl4(byte[] bs) {
        super(bs,false);
    }
}
