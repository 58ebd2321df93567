/*
 * Maps a TrackKind to a TrackResult through the switch table in WhenMappings: the PRIMARY entry
 * gives TrackResult.PRIMARY, and the SECONDARY entry gives TrackResult.SECONDARY. resolve and
 * resultFor both call dispatch and pass the current time as the hash. When dispatch's expression
 * equals 1, it calls dispatch again with resultFor's constants; otherwise it goes to resultOf.
 * Each path updates stateA and stateB, and an ordinal whose table slot stays 0 produces
 * NoWhenBranchMatchedException.
 */
package com.nordarex.tsdk.crypto;

import kotlin.NoWhenBranchMatchedException;

public final class TrackDrawableMapper {

   private static int stateA = 1;
   private static int stateB = 0;

   // The key arguments select the direct mapping or a re-dispatch to it.
   public static Object dispatch(Object[] args, int salt, int key, int hash) {
      int notSalt = ~salt;
      int notHash = ~hash;
      Object result;
      if (salt * 302 + key * 603 + (~(notSalt | notHash) | key) * -602 + (~(salt | notHash | key) | (~(hash | notSalt) | ~(~key | notSalt))) * -301
            + ~(notHash | key) * 301 != 1) {
         result = resultOf(args);
      } else {
         TrackKind track = (TrackKind) args[0];
         int counter = stateB;
         int masked = counter & 0xf;
         int rest = (counter | 0xf) & ~masked;
         int doubled = -(-(masked << 1));
         // rest is counter ^ 0xf and doubled is twice counter & 0xf, so step is counter + 0xf.
         int step = ((rest | doubled) << 1) - (rest ^ doubled);
         stateA = step % 128;
         int parity = step % 2;
         // Re-enters dispatch with the constants resultFor uses and the current time as the hash.
         result = (TrackResult) dispatch(new Object[]{track}, -86893021, 86893021,
               (int) System.currentTimeMillis());
         int current = stateA;
         int currentMasked = current & 0x45;
         // Both halves reduce to counter + 0x45, which is stored in stateB.
         int nextStep = ((current ^ 0x45 | currentMasked) << 1)
               - ((current | 0x45) & ~currentMasked);
         stateB = nextStep % 128;
         int nextParity = nextStep % 2;
      }
      return result;
   }

   private static Object resultOf(Object[] args) {
      TrackKind track = (TrackKind) args[0];
      int counter = stateB;
      int doubled = (counter ^ 0x33 | counter & 0x33) << 1;
      int negated = -(~counter & 0x33 | counter & ~0x33);
      // (doubled & negated) + (negated | doubled) equals doubled + negated, which is counter +
      // 0x33; from stateB 0 it is 51.
      int step = (doubled & negated) + (negated | doubled);
      stateA = step % 128;
      int parity = step % 2;
      // switchMapping is indexed by ordinal; a slot left at 0 falls to the default case.
      switch (WhenMappings.switchMapping[track.ordinal()]) {
         case 1:
            {
               TrackResult mapped = TrackResult.PRIMARY;
               int current = stateA;
               int combined = current | 0x7b;
               int shifted = combined << 1;
               int negatedCombined = -(~(current & 0x7b) & combined);
               // next reduces to current + 0x7b; from stateA 51 it is 174, which is even, so
               // TrackResult.PRIMARY is returned and stateB becomes 46.
               int next = (shifted ^ negatedCombined) + ((negatedCombined & shifted) << 1);
               stateB = next % 128;
               if ((next % 2 != 0 ? 15 : 96) == 96) {
                  return mapped;
               }
               try {
                  throw null;
               } catch (Throwable e) {
                  throw e;
               }
            }
         case 2:
            {
               TrackResult mapped = TrackResult.SECONDARY;
               int current = stateA;
               // next is current + 0x27; this case returns without a parity check.
               int next = ((current | 0x27) << 1)
                     - (current ^ 0x27);
               stateB = next % 128;
               int nextParity = next % 2;
               return mapped;
            }
         default:
            throw new NoWhenBranchMatchedException();
      }
   }

   public static final TrackResult resolve(TrackKind track) {
      // The current time in milliseconds, truncated to int, becomes the hash argument.
      return (TrackResult) dispatch(new Object[]{track}, 1261292340, -1261292339,
            (int) System.currentTimeMillis());
   }

   private static final TrackResult resultFor(TrackKind tlsTrackForMarkEnd) {
      return (TrackResult) dispatch(new Object[]{tlsTrackForMarkEnd}, -86893021, 86893021,
            (int) System.currentTimeMillis());
   }

   // Maps each TrackKind ordinal to its switch case.
   public static final class WhenMappings {
      private static int counterA;
      public static final int[] switchMapping;
      private static int counterB;

      static {
         counterB = 1;
         // The array has one slot per enum constant, so every ordinal indexes it safely, and unset
         // slots stay 0.
         int[] mapping = new int[TrackKind.values().length];
         first: {
            try {
               mapping[TrackKind.PRIMARY.ordinal()] = 1;
            } catch (NoSuchFieldError e) {
               break first;
            }
            int current = counterB;
            int step = (current ^ 0x27) + ((current & 0x27) << 1);
            counterA = step % 128;
            int parity = step % 2;
         }
         second: {
            try {
               mapping[TrackKind.SECONDARY.ordinal()] = 2;
            } catch (NoSuchFieldError e) {
               break second;
            }
            int current = counterB;
            int step = ((current | 7) << 1) - (current ^ 7);
            counterA = step % 128;
            int parity = step % 2;
         }
         switchMapping = mapping;
         int current = counterA;
         // The step is current + 0x32 - 1. With both constants present, counterA is 8, so the step
         // is 57, which is odd, and the following branch is skipped.
         int step = ((current | 0x32) << 1) - (current ^ 0x32) - 1;
         counterB = step % 128;
         if ((step % 2 == 0 ? 20 : 73) != 73) {
            try {
               int trap = 24 / 0;
            } catch (Throwable e) {
               throw e;
            }
         }
      }
   }

}
