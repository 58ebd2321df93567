package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public interface NameProvider {
    /**
     * getName must not return null, per its annotation.
     */
    @NotNull
    String getName();

    /** Reads one provider and the offset after it from a registry's bytes; that goes through the hidden accessor table. */
    static Object resolve(Object[] args, int key, int salt, int seed) {
        throw new UnsupportedOperationException("hidden accessor table");
    }
}
