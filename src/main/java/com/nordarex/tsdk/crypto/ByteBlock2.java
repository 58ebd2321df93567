/*
 * Final ByteBlockBase whose constructor hands the bytes to the base together with false.
 */
package com.nordarex.tsdk.crypto;

public final class ByteBlock2 extends ByteBlockBase {
    ByteBlock2(byte[] bytes) {
        super(bytes, false);
    }
}
