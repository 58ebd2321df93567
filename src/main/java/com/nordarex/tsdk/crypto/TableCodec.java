package com.nordarex.tsdk.crypto;

/**
 * Keyed entry into the hidden method table that writes the short tables of {@link DecodeTable} and
 * {@link KeyTable} to bytes, loads and copies them; each selector is decoded there, so it throws, as {@link KeyTransform#apply} does.
 */
public final class TableCodec {
    private TableCodec() {
    }

    public static Object run(Object[] args, int key, int check, int seed) {
        throw new UnsupportedOperationException("hidden method table");
    }

    public static Object apply(Object[] args, int key, int check, int seed) {
        return run(args, key, check, seed);
    }
}
