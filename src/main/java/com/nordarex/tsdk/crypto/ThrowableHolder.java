/*
 * Wraps one nullable Throwable, and getCause routes through dispatch, which ignores its int
 * arguments and forwards to unwrapCause. unwrapCause reads slot 0, sets stateA from stateB, and
 * returns the cause when that step is odd.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.Nullable;

public final class ThrowableHolder extends ObjectBase {

   @Nullable
   private final Throwable cause;

   private static int stateA = 1;
   private static int stateB = 0;

   public static Object dispatch(Object[] args, int salt, int key, int hash) {
      return unwrapCause(args);
   }

   public ThrowableHolder(@Nullable Throwable cause) {
      this.cause = cause;
   }

   private static Object unwrapCause(Object[] args) {
      ThrowableHolder holder = (ThrowableHolder) args[0];
      int counter = stateB;
      // The expression reduces to counter + 0x35; stateB is never written, so every call sees 0,
      // computes 53, which is odd, and returns the cause.
      int step = ((counter ^ 0x35 | counter & 0x35) << 1)
               - ~-(~counter & 0x35 | counter & ~0x35) - 1;
      stateA = step % 128;
      int odd = step % 2 != 0 ? 1 : 0;
      Throwable value = holder.cause;
      if (odd == 1) {
         return value;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   @Nullable
   public final Throwable getCause() {
      return (Throwable) dispatch(new Object[]{this}, -167360556, 167360556, System.identityHashCode(this));
   }

}
