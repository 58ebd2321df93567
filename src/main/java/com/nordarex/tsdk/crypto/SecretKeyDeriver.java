package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

/**
 * Derives a key of the given length from secret for a label.
 */
public interface SecretKeyDeriver {

  @NotNull
  DerivedKey derive(@NotNull byte[] secret, long length, @NotNull KeyLabel label);
}
