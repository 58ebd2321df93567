package com.nordarex.tsdk.crypto;

/**
 * Keyed entry into the hidden word-array arithmetic of the {@link BigIntKey} field that {@link DispatchNode2} runs its
 * point formulas on; each selector is decoded there, so it throws, as {@link Dispatcher2#dispatch} does.
 */
public final class FieldDispatch {
    private FieldDispatch() {
    }

    public static Object dispatch(Object[] args, int key, int check, int seed) {
        throw new UnsupportedOperationException("hidden method table");
    }
}
