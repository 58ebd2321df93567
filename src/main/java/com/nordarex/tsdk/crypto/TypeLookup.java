/*
 * Lookup keyed by Class: find may return null, getOrCreate also takes a Function0 that produces a
 * T, and require takes only the type.
 */
package com.nordarex.tsdk.crypto;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TypeLookup {
    @Nullable
    <T> T find(@NotNull Class<T> type);

    <T> T getOrCreate(@NotNull Class<T> type, @NotNull Function0<? extends T> factory);

    <T> T require(@NotNull Class<T> type);
}
