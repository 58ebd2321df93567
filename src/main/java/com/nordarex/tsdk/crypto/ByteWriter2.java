/*
 * Declares a single callback that receives a non-null byte array to write.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public interface ByteWriter2 {
   void write(@NotNull byte[] b);
}
