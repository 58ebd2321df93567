/*
 * Package-private subclass passing its encoding and false to BytesValue.
 */
package com.nordarex.tsdk.crypto;

public final class ByteArrayGamma extends BytesValue {

    ByteArrayGamma(byte[] encoding)
    {
        super(encoding, false);
    }
}
