/*
 * Declares byte-array transforms in one-array and two-array forms, both returning non-null arrays,
 * plus access to a Sink.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public interface Transformer {
   @NotNull
   byte[] transform(@NotNull byte[] encrypted);

   @NotNull
   Sink getSink();

   @NotNull
   byte[] transform(@NotNull byte[] src, @NotNull byte[] dst);
}
