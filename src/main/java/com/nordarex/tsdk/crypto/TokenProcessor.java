/*
 * Declares applying a token to a scope with a result callback, listing entries for a scope,
 * reading a snapshot, and clearing.
 */
package com.nordarex.tsdk.crypto;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface TokenProcessor {
    void apply(@NotNull Scope token, @NotNull Token data, @NotNull ResultCallback callback);

    @NotNull
    List<ScopeEntry> findAll(@NotNull Scope query);

    @NotNull
    Snapshot getCurrent();

    void clear();
}
