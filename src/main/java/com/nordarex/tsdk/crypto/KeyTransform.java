package com.nordarex.tsdk.crypto;

/**
 * Keyed entry into the hidden method table that sizes a field element and writes its bytes for
 * {@link StreamOpener}; each selector is decoded there, so it throws, as {@link WordArrayOps#apply} does.
 */
public final class KeyTransform {
    public static Object apply(Object[] args, int key, int check, int seed) {
        throw new UnsupportedOperationException("hidden method table");
    }
}
