package com.nordarex.tsdk.crypto;

/**
 * Expands seed material with a digest, as the hash derivation function of NIST SP 800-90A (10.3.1):
 * each block is Hash(counter || bit length || input), and the blocks are cut to the length asked for.
 */
final class SeedExpander {
    private SeedExpander() {
    }

    /** The arguments are {digest, input, byte count}; returns that many derived bytes. */
    static Object expand(Object[] args, int key, int check, int seed) {
        return expand((ByteSink2) args[0], (byte[]) args[1], ((Number) args[2]).intValue());
    }

    static byte[] expand(ByteSink2 digest, byte[] input, int length) {
        byte[] out = new byte[length];
        byte[] block = new byte[digest.capacity()];
        int bits = length * 8;
        int counter = 1;
        for (int offset = 0; offset < length; offset += block.length, counter++) {
            digest.writeByte((byte) counter);
            digest.writeByte((byte) (bits >>> 24));
            digest.writeByte((byte) (bits >>> 16));
            digest.writeByte((byte) (bits >>> 8));
            digest.writeByte((byte) bits);
            digest.write(input, 0, input.length);
            digest.read(block, 0);
            System.arraycopy(block, 0, out, offset, Math.min(block.length, length - offset));
        }
        return out;
    }
}
