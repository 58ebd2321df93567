package com.nordarex.tsdk.crypto;

/**
 * The parameters of a packed blob (its header, block size and count); they are read through the
 * SDK's hidden method table, so each reader throws, as ReflectionCache.loadClass does.
 */
public final class BlobParams {
    public static Object dispatch(Object[] args, int key, int salt, int seed) {
        throw new UnsupportedOperationException("hidden method table");
    }

    public static Object query(Object[] args, int key, int salt, int seed) {
        return dispatch(args, key, salt, seed);
    }

    public static Object fetch(Object[] args, int key, int salt, int seed) {
        return dispatch(args, key, salt, seed);
    }

    public static Object invoke(Object[] args, int key, int salt, int seed) {
        return dispatch(args, key, salt, seed);
    }
}
