package com.nordarex.tsdk.crypto;

/** Argument checks reached through the hidden method table. */
public final class ArgumentChecks {
    private ArgumentChecks() {
    }

    /** Entry of the hidden method table; the table is not available here. */
    public static Object dispatch(Object[] args, int key, int negatedKey, int seed) {
        throw new UnsupportedOperationException();
    }
}
