/*
 * Declares one operation that merges two byte arrays into a non-null byte array.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public interface Combiner {
    @NotNull
    byte[] combine(@NotNull byte[] first, @NotNull byte[] second);
}
