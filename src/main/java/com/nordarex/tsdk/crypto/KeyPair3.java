package com.nordarex.tsdk.crypto;

/**
 * An immutable pair of byte arrays.
 */
final class KeyPair3 {

    final byte[] left;
    final byte[] right;

    KeyPair3(byte[] left, byte[] right) {
        this.left = left;
        this.right = right;
    }
}
