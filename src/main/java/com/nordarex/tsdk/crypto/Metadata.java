/*
 * Produces a byte array for a requested count, declared as never null.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public interface Metadata {
   @NotNull
   byte[] read(int count);
}
