package com.nordarex.tsdk.crypto;

/**
 * An ordered, immutable pair of data blocks.
 */
final class BlockPair {

    final byte[] left;

    final byte[] right;

    BlockPair(byte[] left, byte[] right) {
        this.left = left;
        this.right = right;
    }
}
