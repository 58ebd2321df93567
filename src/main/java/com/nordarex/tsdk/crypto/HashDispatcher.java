package com.nordarex.tsdk.crypto;

/**
 * The hash parameter set a blob was made with. Its members (type id, sizes, the set for a type id)
 * are reached through the hidden dispatch table, which is not available.
 */
public final class HashDispatcher {
    private HashDispatcher() {
    }

    public static Object dispatch(Object[] args, int first, int second, int seed) {
        throw new UnsupportedOperationException();
    }

    public static Object invoke(Object[] args, int first, int second, int seed) {
        throw new UnsupportedOperationException();
    }
}
