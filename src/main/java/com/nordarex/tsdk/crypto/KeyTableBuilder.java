package com.nordarex.tsdk.crypto;

/**
 * Expands a compressed {@link KeyTable} from its seed and public seed. Its one entry is keyed into the hidden
 * method table, so it throws, as {@link TableCodec#run} does.
 */
final class KeyTableBuilder {
    private final FrameSpec spec;
    private final byte[] seed;
    private final byte[] publicSeed;

    KeyTableBuilder(FrameSpec spec, byte[] seed, byte[] publicSeed) {
        this.spec = spec;
        this.seed = seed;
        this.publicSeed = publicSeed;
    }

    static Object build(Object[] args, int key, int check, int seed) {
        throw new UnsupportedOperationException("hidden method table");
    }
}
