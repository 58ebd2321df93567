/*
 * Singleton codec for one boolean. encode passes its boolean with the number 5 and an empty byte
 * array to CodedOutputStream.writeEncoded, encodedLength asks CodedOutputStream.dispatch for the
 * size, and isConstructed answers false. Each override packs this and its arguments into an array
 * and calls dispatch, whose selector routes to writeFlag, readFlag or the default branch. The
 * static counters itemViewType and menuResId are shared across calls, and their parity decides
 * whether writeFlag and readFlag return or reach throw null.
 */
package com.nordarex.tsdk.crypto;

import java.io.IOException;

public final class FlagCodec extends StringDecoder4 {
   private static int itemViewType = 1;
   /**
    * The only instance, since the constructor is private.
    */
   public static final FlagCodec INSTANCE = new FlagCodec();
   private static final byte[] emptyBytes = new byte[0];
   private static int menuResId;

   static {
      int state = itemViewType;
      int n = (state & 0x7a) + (state | 0x7a);
      // n is 1 + 0x7a = 123 and n2 works out to n - 1, so menuResId starts at 122.
      int n2 = ((n | 0xffffffff) << 1) - ~n;
      menuResId = n2 % 128;
      int n3 = n2 % 2;
   }

   // The selector computed from the three numbers picks the operation to run.
   public static Object dispatch(Object[] objArr, int i, int i2, int i3) {
      int notFirst = ~i;
      // Reduces bit by bit to i + i2 whatever i3 is. encode's pair sums to 1 (writeFlag),
      // encodedLength's to 2 (readFlag) and isConstructed's to 0 (default).
      int selector = i * 236 + i2 * 471 + (~(~i3 | notFirst) | i2) * -235 + (~(notFirst | i3) | i2) * -470
            + (~(i | ~i2) | ~(i2 | notFirst | i3)) * 235;
      Object result;
      if (selector != 1) {
         if (selector != 2) {
            FlagCodec codec = (FlagCodec) objArr[0];
            int state = itemViewType;
            int n = (state ^ 0x4d) + ((state & 0x4d) << 1);
            menuResId = n % 128;
            int n2 = n % 2;
            int n3 = ((state | 0x6b) << 1) - ~-(state ^ 0x6b) - 1;
            menuResId = n3 % 128;
            int n4 = n3 % 2;
            // Default branch: the answer is always false, and the counter steps leave menuResId at
            // (itemViewType + 107) mod 128.
            result = false;
         } else {
            result = readFlag(objArr);
         }
      } else {
         result = writeFlag(objArr);
      }
      return result;
   }

   private static Object readFlag(Object[] objArr) {
      FlagCodec codec = (FlagCodec) objArr[0];
      // Element 1 is the boolean handed to encodedLength.
      boolean value = (Boolean) objArr[1];
      int state = itemViewType;
      int n = state & 0xf;
      int n2 = -(-(state | 0xf));
      int n3 = ((n | n2) << 1) - (n2 ^ n);
      menuResId = n3 % 128;
      // n3 is itemViewType + 15, so an even itemViewType selects the call with 1 and an odd one
      // the call with 0. With itemViewType at 35, n3 is 50 and the call with 0 runs.
      int length = ((Integer) (n3 % 2 != 0
            ? CodedOutputStream.dispatch(new Object[]{Boolean.valueOf(value), Integer.valueOf(1)}, -554989280, 554989282, 1)
            : CodedOutputStream.dispatch(new Object[]{Boolean.valueOf(value), Integer.valueOf(0)}, -554989280, 554989282, 0)))
            .intValue();
      int state2 = itemViewType;
      int n4 = state2 & ~0x77 | ~state2 & 0x77;
      int n5 = -(-((state2 & 0x77) << 1));
      int n6 = (n4 ^ n5) + ((n5 & n4) << 1);
      menuResId = n6 % 128;
      // n6 is itemViewType + 119, so the length comes back only for an odd itemViewType (35 gives
      // 154). An even value reaches throw null, which raises a NullPointerException.
      if (n6 % 2 == 0) {
         return length;
      }
      throw null;
   }

   private static Object writeFlag(Object[] objArr) {
      try {
         FlagCodec codec = (FlagCodec) objArr[0];
         CodedOutputStream out = (CodedOutputStream) objArr[1];
         boolean value = (Boolean) objArr[2];
         int state = menuResId;
         // n is menuResId + 41, so from the starting 122 this sets itemViewType to 163 mod 128 =
         // 35.
         int n = (state & 0x29) - ~(state | 0x29) - 1;
         itemViewType = n % 128;
         int n2 = n % 2;
         // An IOException thrown here leaves unchanged through the outer catch and rethrow.
         out.writeEncoded(value, 5, emptyBytes);
         int state2 = menuResId;
         int n3 = (state2 & 0x6f) + (state2 | 0x6f);
         itemViewType = n3 % 128;
         // n3 is menuResId + 111, so the call completes only when menuResId is even (122 gives
         // 233). An odd value reaches throw null, which raises a NullPointerException.
         if (n3 % 2 != 0) {
            return null;
         }
         throw null;
      } catch (Throwable undeclared) {
         throw rethrow(undeclared);
      }
   }

   @Override
   final void encode(CodedOutputStream out, boolean withTag) throws IOException {
      dispatch(new Object[]{this, out, withTag}, -1817581250, 1817581251, System.identityHashCode(this));
   }

   @Override
   final int encodedLength(boolean withTag) {
      return ((Integer) dispatch(new Object[]{this, withTag}, -1040455854, 1040455856, System.identityHashCode(this)))
            .intValue();
   }

   @Override
   final boolean isConstructed() {
      return (Boolean) dispatch(new Object[]{this}, 1892962903, -1892962903, System.identityHashCode(this));
   }

   private FlagCodec() {
   }

   /**
    * Throws the given throwable as is. The unchecked generic cast lets checked exceptions such as
    * IOException leave methods that don't declare them.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
