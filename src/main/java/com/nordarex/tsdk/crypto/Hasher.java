/*
 * Contract for producing a java.security.Signature from a byte array, or null when none is
 * produced.
 */
package com.nordarex.tsdk.crypto;

import java.security.Signature;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Hasher {
    @Nullable
    Signature sign(@NotNull byte[] data);
}
