package com.nordarex.tsdk.crypto;

/**
 * Keyed entry into the hidden word-array helpers (work arrays, carries, zero tests) of the
 * {@link BigIntegerWrapper2} field that {@link TreeNode} runs its point formulas on; each selector is
 * decoded there, so it throws, as {@link Dispatcher2#dispatch} does.
 */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static Object dispatch(Object[] args, int key, int check, int seed) {
        throw new UnsupportedOperationException("hidden method table");
    }
}
