/*
 * Package-private subclass passing its bytes and false to RawBytesValue.
 */
package com.nordarex.tsdk.crypto;

public final class ByteArrayDelta extends RawBytesValue {

    ByteArrayDelta(byte[] bytes)
    {
        super(bytes, false);
    }
}
