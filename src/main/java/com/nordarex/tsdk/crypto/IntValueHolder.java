/*
 * Wraps one int and returns it through the static dispatch entry, which ignores its salt, key and
 * hash and passes the argument array to unwrapValue. unwrapValue reads the holder from slot 0 and
 * updates the private stateA and stateB counters; getValue unboxes the Integer it returns.
 */
package com.nordarex.tsdk.crypto;

public final class IntValueHolder extends HolderBase {

   private final int value;
   private static int stateA = 0;
   private static int stateB = 1;

   public static Object dispatch(Object[] args, int salt, int key, int hash) {
      return unwrapValue(args);
   }

   public IntValueHolder(int value) {
      super(null);
      this.value = value;
   }

   private static Object unwrapValue(Object[] args) {
      IntValueHolder holder = (IntValueHolder) args[0];
      int counter = stateA;
      // The expression equals counter + 0x55; from stateA 0 it gives 85, which is odd, so branch
      // is 91. stateA is then set to next + 1, which is even, so every later step is odd as well.
      int step = ((counter | 0x55) << 1) - (counter ^ 0x55);
      int next = step % 128;
      stateB = next;
      int branch = step % 2 == 0 ? 93 : 91;
      int value = holder.value;
      if (branch == 93) {
         // Deliberate trap on the even path
         try {
            int trap = 81 / 0;
         } catch (Throwable e) {
            throw e;
         }
      }
      next += 2;
      int nextStep = ((next | 0xffffffff) << 1) - ~next;
      stateA = nextStep % 128;
      int parity = nextStep % 2;
      return value;
   }

   public final int getValue() {
      return ((Integer) dispatch(new Object[]{this}, -1698019390, 1698019390,
              System.identityHashCode(this))).intValue();
   }

}
