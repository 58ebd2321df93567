/*
 * Package-private subclass passing its bytes and false to ByteBlock.
 */
package com.nordarex.tsdk.crypto;

public final class ByteArrayBeta extends ByteBlock {

    ByteArrayBeta(byte[] bytes) {
        super(bytes, false);
    }
}
