/*
 * Declares one factory method that builds a TerminalSession2 from a non-null TransactionRunner and
 * Lifecycle2.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public interface Transformer2 {
    @NotNull
    TerminalSession2 create(@NotNull final TransactionRunner p0, @NotNull final Lifecycle2 p1);
}
