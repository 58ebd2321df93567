/*
 * Holds an index, a value, a mode flag, one ViewNode and two ViewNode arrays for each instance.
 * Every public accessor, and reset, packs its arguments into an Object array and calls dispatch
 * with a pair of constants that selects one private handler. Each handler reads or writes one
 * field and also advances the two static counters shared by all instances. A handler returns
 * normally only when a parity test on those counters comes out one way; otherwise it throws.
 */
package com.nordarex.tsdk.crypto;

public final class StateHolder implements Payload {

   // Counters stepped on every call; their parity guards unreachable trap branches.
   private static int sequence = 1;

   /**
    * Starts at 0. Each handler sets one counter to the other plus an odd constant, mod 128.
    * Starting from sequence 1 and tick 0, sequence therefore stays odd and tick even across calls,
    * and each parity test picks the returning path.
    */
   private static int tick;

   // Routes a call to the handler selected by mid + seed; hash does not change the choice.
   public static Object dispatch(Object[] args, int mid, int seed, int hash) {
      int notMid = ~mid;
      // The mixed terms cancel bit by bit, so the switch value equals mid + seed in 32-bit
      // arithmetic. For example, setIndex passes -41202243 and 41202249, giving 6 and writeIndex.
      // The pair from setExtras sums to 0, which falls through to default.
      switch (mid * 236 + seed * 471 + (~(~hash | notMid) | seed) * -235 + (~(notMid | hash) | seed) * -470
            + (~(mid | ~seed) | ~(seed | notMid | hash)) * 235) {
         case 1:
            return readExtras(args);
         case 2:
            return writeChildren(args);
         case 3:
            return readChildren(args);
         case 4:
            return readValue(args);
         case 5:
            return writeValue(args);
         case 6:
            return writeIndex(args);
         case 7:
            StateHolder instance1 = (StateHolder) args[0];
            // The bit tricks reduce to plain additions. With tick 0, sequence becomes 0 + 43 = 43
            // and tick becomes (43 + 81) % 128 = 124. The node read does not depend on them.
            int base = tick;
            int mixed = base ^ 43;
            int next = ((base & 43 | mixed) << 1) - ~-mixed - 1;
            int nextSequence = next % 128;
            sequence = nextSequence;
            int parity = next % 2;
            Object obj = instance1.node;
            int after = (nextSequence & 81) + (nextSequence | 81);
            tick = after % 128;
            int afterParity = after % 2;
            return obj;
         case 8:
            return clearMode(args);
         case 9:
            return writeNode(args);
         case 10:
            return readIndex(args);
         default:
            return writeExtras(args);
      }
   }

   /**
    * Starts at 4; reset, through clearMode, sets it to 0.
    */
   private volatile int mode = 4;

   /**
    * Stays -1 until setValue stores a number.
    */
   private int value = -1;

   private ViewNode[] children = null;

   private ViewNode[] extras = null;

   private ViewNode node = null;

   /**
    * Stays -1 until setIndex stores a number.
    */
   private int index = -1;

   /**
    * Returns the index boxed as an Integer. Sequence ends as (tick + 115) % 128, and the return is
    * taken when tick + 115 is odd, that is when tick is even; otherwise 66 / 0 throws
    * ArithmeticException.
    */
   private static Object readIndex(Object[] args) {

      StateHolder instance = (StateHolder) args[0];
      int tick = StateHolder.tick;

      int low = tick & 31;
      int mixed = tick ^ 31 | low;
      int result = ((low | mixed) << 1) - (low ^ mixed);
      sequence = result % 128;
      int parity = result % 2;
      int index = instance.index;

      result = (tick ^ 115) + ((tick & 115) << 1);
      sequence = result % 128;
      if ((result % 2 == 0 ? 50 : 96) != 50) {
         return index;
      }
      try {
         int trap = 66 / 0;
         return index;
      } catch (Throwable thr) {
         throw thr;
      }
   }

   /**
    * Stores args[1] as the node before the parity check, so the node is set even on the path that
    * reaches throw null, which throws NullPointerException. With tick 0, sequence becomes 13 and
    * then 83, and null is returned.
    */
   private static Object writeNode(Object[] args) {

      StateHolder instance = (StateHolder) args[0];
      ViewNode originalNode = (ViewNode) args[1];

      int tick = StateHolder.tick;
      int result = tick + 14 - 1;
      sequence = result % 128;
      int predicate = result % 2 != 0 ? 1 : 0;

      instance.node = originalNode;
      if (predicate == 1) {
         int low = tick & 83;
         int next = (~low & (tick | 83)) + (low << 1);
         sequence = next % 128;
         int parity = next % 2;
         return null;
      }
      try {
         throw null;
      } catch (Throwable thr) {
         throw thr;
      }
   }

   /**
    * ((sum | -1) << 1) - ~sum equals sum - 1, so tick becomes sequence + 47 and then sequence +
    * 105, mod 128. With sequence 1 that gives 48, then 106, which is even, so null is returned
    * after mode is zeroed.
    */
   private static Object clearMode(Object[] args) {
      StateHolder instance = (StateHolder) args[0];

      int sequence = StateHolder.sequence;
      int sum = (sequence ^ 48) + ((sequence & 48) << 1);
      int result = ((sum | -1) << 1) - ~sum;

      tick = result % 128;
      int parity = result % 2;

      instance.mode = 0;
      int current = StateHolder.sequence;
      int mixed = current ^ 105;
      int result2 = ((current & 105 | mixed) << 1) - mixed;

      tick = result2 % 128;

      if ((result2 % 2 != 0 ? 98 : 36) != 36) {
         try {
            int trap = 26 / 0;
            return null;
         } catch (Throwable thr) {
            throw thr;
         }
      }
      return null;
   }

   /**
    * Both masked sums reduce to sequence + 21 and sequence + 19. The index is stored between them,
    * and 71 / 0 runs only when the second sum is odd.
    */
   private static Object writeIndex(Object[] args) {
      StateHolder instance = (StateHolder) args[0];
      int index = ((Number) args[1]).intValue();
      int sequence = StateHolder.sequence;

      int low = sequence & 21;
      int mixed = ~low & (sequence | 21);
      int doubled = -(-(low << 1));
      int result = (mixed & doubled) + (doubled | mixed);

      tick = result % 128;
      int parity = result % 2;

      instance.index = index;

      int low2 = sequence & 19;
      int high2 = sequence | 19;
      int result2 = ((low2 | high2) << 1) - (low2 ^ high2);

      tick = result2 % 128;
      if ((result2 % 2 != 0 ? 81 : 87) != 87) {
         try {
            int trap = 71 / 0;
            return null;
         } catch (Throwable thr) {
            throw thr;
         }
      }
      return null;
   }

   /**
    * The -1 trick subtracts one, so sequence becomes tick + 101. The value is stored, and if that
    * sum is even the division throws. Otherwise sequence moves on to tick + 25; tick 0 gives 101,
    * then 25.
    */
   private static Object writeValue(Object[] args) {

      StateHolder instance = (StateHolder) args[0];
      int value = ((Number) args[1]).intValue();
      int tick = StateHolder.tick;
      int sum = tick + 102;
      int result = ((sum | -1) << 1) - ~sum;

      sequence = result % 128;
      int predicate = result % 2 == 0 ? 0 : 1;

      instance.value = value;
      if (predicate != 1) {
         try {
            int trap = 92 / 0;
         } catch (Throwable thr) {
            throw thr;
         }
      }
      int next = ((tick | 26) << 1) - (tick ^ 26);
      int after = ((next | -1) << 1) - ~next;

      sequence = after % 128;
      int parity = after % 2;

      return null;
   }

   /**
    * Reads the field into a local first. With tick even, sequence becomes tick + 111 and tick
    * becomes that plus 83, mod 128; tick 0 gives 111, then 66, which is even, so the value is
    * returned. An odd tick reaches throw null instead.
    */
   private static Object readValue(Object[] args) {

      StateHolder instance = (StateHolder) args[0];

      int tick = StateHolder.tick;
      int low = tick & 111;
      int mixed = (tick | 111) & ~low;
      int doubled = low << 1;
      int result = ((mixed | doubled) << 1) - (mixed ^ doubled);
      int nextSequence = result % 128;
      sequence = nextSequence;
      int predicate = result % 2 == 0 ? 44 : 28;

      int value = instance.value;
      if (predicate != 44) {
         int next = ((nextSequence | 84) << 1) - (nextSequence ^ 84);
         int after = ((next | -1) << 1) - ~next;
         StateHolder.tick = after % 128;

         if ((after % 2 == 0 ? 0 : 1) != 0) {
            try {
               int trap = 2 / 0;
               return value;
            } catch (Throwable thr) {
               throw thr;
            }
         }
         return value;
      }
      try {
         throw null;
      } catch (Throwable thr) {
         throw thr;
      }
   }

   /**
    * (tick & 81) + (tick | 81) equals tick + 81. The stored array reference itself is returned, so
    * the caller shares it with the holder.
    */
   private static Object readChildren(Object[] args) {

      StateHolder readInstance = (StateHolder) args[0];

      int tick = StateHolder.tick;
      int low = tick & 81;
      int mixed = tick ^ 81 | low;
      int result = (low ^ mixed) + ((mixed & low) << 1);
      sequence = result % 128;
      int predicate = result % 2 == 0 ? 1 : 0;

      ViewNode[] resultArray = readInstance.children;
      if (predicate != 1) {
         return resultArray;
      }
      try {
         throw null;
      } catch (Throwable thr) {
         throw thr;
      }
   }

   /**
    * (s & 3) - ~(s | 3) - 1 equals s + 3, so tick becomes sequence + 3. The reference is stored as
    * passed, and null is returned when that sum is even.
    */
   private static Object writeChildren(Object[] args) {

      StateHolder instance = (StateHolder) args[0];
      ViewNode[] newChildren = (ViewNode[]) args[1];

      int sequence = StateHolder.sequence;
      int result = (sequence & 3) - ~(sequence | 3) - 1;
      tick = result % 128;
      int predicate = result % 2 != 0 ? 89 : 71;

      instance.children = newChildren;
      if (predicate != 89) {
         return null;
      }
      try {
         throw null;
      } catch (Throwable thr) {
         throw thr;
      }
   }

   /**
    * Sets sequence to (tick + 109) % 128 and returns the stored extras reference when that sum is
    * odd; otherwise it throws NullPointerException.
    */
   private static Object readExtras(Object[] args) {

      StateHolder readInstance = (StateHolder) args[0];

      int result = tick + 109;
      sequence = result % 128;
      int predicate = result % 2 != 0 ? 1 : 0;

      ViewNode[] resultArray = readInstance.extras;

      if (predicate != 0) {
         return resultArray;
      }
      try {
         throw null;
      } catch (Throwable thr) {
         throw thr;
      }
   }

   /**
    * The xor plus the doubled and-term equals sequence + 75, which becomes tick; sequence 1 gives
    * 76. Extras are assigned before the parity check, and null is returned when the sum is even.
    */
   private static Object writeExtras(Object[] args) {

      StateHolder instance = (StateHolder) args[0];
      ViewNode[] newExtras = (ViewNode[]) args[1];

      int sequence = StateHolder.sequence;
      int result = (sequence & ~75 | ~sequence & 75) + ((sequence & 75) << 1);

      tick = result % 128;
      int predicate = result % 2 != 0 ? 0 : 1;

      instance.extras = newExtras;
      if (predicate == 0) {
         try {
            int trap = 3 / 0;
         } catch (Throwable thr) {
            throw thr;
         }
      }
      return null;
   }

   public final void setIndex(int index) {

      // The constants sum to 6, which selects writeIndex. Index is passed as hash, which cannot
      // change the choice.
      dispatch(new Object[] { this, Integer.valueOf(index) }, -41202243, 41202249, index);
   }

   public final int getIndex() {

      // The constants sum to 10, which selects readIndex; the cast relies on readIndex returning
      // an Integer.
      return ((Integer) dispatch(new Object[] { this }, -1988814341, 1988814351, System.identityHashCode(this)))
            .intValue();
   }

   public final void setNode(ViewNode node) {
      // The constants sum to 9, which selects writeNode.
      dispatch(new Object[] { this, node }, -590934381, 590934390, System.identityHashCode(this));
   }

   public final ViewNode getNode() {

      // The constants sum to 7, which selects the inline node read in dispatch.
      return (ViewNode) dispatch(new Object[] { this }, -1498218696, 1498218703, System.identityHashCode(this));
   }

   public final void setExtras(ViewNode[] extras) {
      // The constants sum to 0, which reaches the default branch, writeExtras.
      dispatch(new Object[] { this, extras }, 1471434353, -1471434353, System.identityHashCode(this));
   }

   public final ViewNode[] getExtras() {

      // The constants sum to 1, which selects readExtras.
      return (ViewNode[]) dispatch(new Object[] { this }, -2008947813, 2008947814, System.identityHashCode(this));
   }

   public final void setChildren(ViewNode[] children) {

      // The constants sum to 2, which selects writeChildren.
      dispatch(new Object[] { this, children }, 1545983401, -1545983399, System.identityHashCode(this));
   }

   public final ViewNode[] getChildren() {
      // The constants sum to 3, which selects readChildren.
      return (ViewNode[]) dispatch(new Object[] { this }, -1253888261, 1253888264, System.identityHashCode(this));
   }

   public final void setValue(int value) {

      // The constants sum to 5, which selects writeValue; value is passed as hash without effect
      // on the choice.
      dispatch(new Object[] { this, Integer.valueOf(value) }, -1716772503, 1716772508, value);
   }

   public final int getValue() {

      // The constants sum to 4, which selects readValue.
      return ((Integer) dispatch(new Object[] { this }, 2012362639, -2012362635, System.identityHashCode(this)))
            .intValue();
   }

   final void reset() {

      // The constants sum to 8, which selects clearMode; only mode changes, and the other fields
      // keep their values.
      dispatch(new Object[] { this }, -218864257, 218864265, System.identityHashCode(this));
   }

}
