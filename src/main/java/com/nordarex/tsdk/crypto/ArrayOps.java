package com.nordarex.tsdk.crypto;

/**
 * Keyed entry into the hidden word-array arithmetic (copy, multiply, subtract, reduce) of the
 * {@link KeyValue} field that {@code AgreementParams} runs its point formulas on; each selector is
 * decoded there, so it throws, as {@link ArrayUtils#dispatch} does.
 */
public final class ArrayOps {
    private ArrayOps() {
    }

    public static Object dispatch(Object[] args, int key, int check, int seed) {
        throw new UnsupportedOperationException("hidden method table");
    }
}
