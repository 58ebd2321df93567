package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public interface NameProvider {
    /**
     * getName must not return null, per its annotation.
     */
    @NotNull
    String getName();
}
