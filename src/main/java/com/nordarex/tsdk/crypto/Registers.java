/*
 * Mutable holder of three public int fields, offset, length and flags, with no behavior.
 */
package com.nordarex.tsdk.crypto;

public final class Registers {
   public int offset;

   public int length;

   public int flags;
}
