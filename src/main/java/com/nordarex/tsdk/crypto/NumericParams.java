/*
 * Holds a primary and a secondary BigInteger with a CipherKeys3; getPrimary reads the primary
 * value through dispatch, which also steps the static counters.
 */
package com.nordarex.tsdk.crypto;

import java.math.BigInteger;

public final class NumericParams {
   private static int branchState;
   private static int branchSeed = 1;
   private CipherKeys3 keys;
   private BigInteger secondary;
   private BigInteger primary;

   public static Object dispatch(Object[] args, int first, int second, int hash) {
      return primaryOf(args);
   }

   public final BigInteger getPrimary() {
      return (BigInteger)dispatch(new Object[]{this}, -2033562089, 2033562089, System.identityHashCode(this));
   }

   private static Object primaryOf(Object[] args) {
      NumericParams params = (NumericParams)args[0];
      int state = NumericParams.branchState;
      // By a bit identity this equals state + 37; the next two lines reduce to seed + 106 and then
      // that minus 1. Worked example: branchState 0 gives step 37, mixed 143 and next 142, so
      // branchState becomes 14 and, since 142 is even, primary is returned.
      int step = (state & ~0x25 | ~state & 0x25) + ((state & 0x25) << 1);
      int seed = step % 128;
      branchSeed = seed;
      int parity = step % 2;
      BigInteger value = params.primary;
      int mixed = ((seed | 0x6a) << 1) - (seed ^ 0x6a);
      int next = ((mixed | 0xffffffff) << 1) - ~mixed;
      NumericParams.branchState = next % 128;
      if ((next % 2 != 0 ? 0 : 1) != 0) {
         return value;
      }
      try {
         int trap = 55 / 0;
         return value;
      } catch (Throwable e) {
         throw e;
      }
   }

   public NumericParams(BigInteger primary, BigInteger secondary, CipherKeys3 keys) {
      this.primary = primary;
      this.secondary = secondary;
      this.keys = keys;
   }
}
