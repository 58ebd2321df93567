/*
 * Immutable pair of a nullable PrimaryConfig and a nullable list of integer indices, both read
 * through dispatch. If the expression over salt, key and hash equals 1, the indices list is
 * returned directly. Any other value goes to unwrapPrimary. Every read updates the static stateA
 * and stateB counters, and unwrapPrimary returns the primary value when its recomputed counter is
 * even.
 */
package com.nordarex.tsdk.crypto;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class PadConfig {

   @Nullable
   private final PrimaryConfig primary;

   @Nullable
   private final List<Integer> indices;

   private static int stateA = 1;
   private static int stateB = 0;

   public PadConfig(@Nullable PrimaryConfig primary, @Nullable List<Integer> indices) {
      this.primary = primary;
      this.indices = indices;
   }

   // The key arguments select which field is read; all other paths fall back to the primary value.
   public static Object dispatch(Object[] args, int salt, int key, int hash) {
      int notKey = ~key;
      int notHash = ~hash;
      int mixed = ~(notKey | salt);
      Object result;
      if (salt * 465 + key * -463 + (~(notHash | salt) | (~(notKey | notHash) | mixed)) * 464 + (notKey | (~salt | hash)) * -464
            + (~(salt | hash) | mixed) * 464 != 1) {
         result = unwrapPrimary(args);
      } else {
         PadConfig instance = (PadConfig) args[0];
         int counter = stateA;
         // (counter ^ 0x40) + ((counter & 0x40) << 1) is counter + 0x40, so step is counter + 63;
         // from stateA 1 it is 64.
         int step = (counter ^ 0x40) + ((counter & 0x40) << 1) - 1;
         stateB = step % 128;
         int parity = step % 2;
         result = instance.indices;
         int masked = counter & 0x57;
         // (counter ^ 0x57 | masked) is counter | 0x57, so next is counter + 0x57; from stateA 1
         // it is 88.
         int next = masked + (counter ^ 0x57 | masked);
         stateB = next % 128;
         int nextParity = next % 2;
      }
      return result;
   }

   private static Object unwrapPrimary(Object[] args) {
      PadConfig bridge = (PadConfig) args[0];
      int counter = stateB;
      int masked = counter & 0x65;
      // The masked form reduces to counter + 0x65; from stateB 0 it is 101, stored in stateA.
      int step = ((counter | 0x65) & ~masked) + (masked << 1);
      int next = step % 128;
      stateA = next;
      int parity = step % 2;
      PrimaryConfig value = bridge.primary;
      int nextMasked = next & 0x5f;
      // This reduces to next + 0x5f; from 101 it gives 196, which is 68 after the modulo and even,
      // so the primary value is returned.
      int nextStep = nextMasked - ~(next ^ 0x5f | nextMasked) - 1;
      stateB = nextStep % 128;
      if ((nextStep % 2 == 0 ? 1 : 0) != 0) {
         return value;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   @Nullable
   public final List<Integer> getIndices() {
      return (List) dispatch(new Object[]{this}, 1627438699, -1627438698, System.identityHashCode(this));
   }

   @Nullable
   public final PrimaryConfig getPrimary() {
      return (PrimaryConfig) dispatch(new Object[]{this}, -1957849517, 1957849517, System.identityHashCode(this));
   }

}
