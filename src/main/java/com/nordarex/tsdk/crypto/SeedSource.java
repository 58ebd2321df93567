package com.nordarex.tsdk.crypto;

/** What {@link SecureSessionFactory} is set up with; its random source is read through the hidden method table. */
public final class SeedSource {
    /** Entry of the hidden method table; the table is not available here. */
    public static Object dispatch(Object[] args, int key, int negatedKey, int seed) {
        throw new UnsupportedOperationException();
    }
}
