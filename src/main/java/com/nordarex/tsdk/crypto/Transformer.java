package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public interface Transformer {
   @NotNull
   byte[] transform(@NotNull byte[] encrypted);
}
