/*
 * Builds six strings once, when the class is first initialized, and uses them to create
 * FeaturePermission objects: the first decoded string is a shared scope, and each of the next five
 * is paired with it. decodeString produces each string one char at a time by calling four helper
 * methods. It finds them by reflection, names them via decodeBytes, and caches them in
 * ReflectHelper.methodCache under fixed integer keys, so each lookup happens once per process. The
 * helpers share a DecodeState that carries the current position and a running value. The static
 * key and seed fields must be set before any decoding.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class PermissionStrings {
   private static byte[] xorKey;
   private static int keyOffset;
   private static char seedChar;
   private static long seedLong;
   private static int seedInt;

   static void initSeeds() {
      seedChar = '\ubefe';
      seedLong = -7669824008642452786L;
      seedInt = 2000469758;
   }

   /**
    * Writes a String of count * 4 + 1 chars into out[0]. The first byte is 119 - base, and each
    * later byte adds the next key byte, starting at index 4 - offset * 2. Every call here passes
    * count 0, so the length is 1 and the loop breaks before it reads the key.
    */
   private static void decodeBytes(short base, int offset, int count, Object[] out) {
      int length = count * 4 + 1;
      int value = 119 - base;
      byte[] key = xorKey;
      int keyIndex = 4 - offset * 2;
      byte[] bytes = new byte[length];
      int index;
      if (key == null) {
         value += length;
         keyIndex++;
         index = 0;
      } else {
         index = 0;
      }

      while(true) {
         int next = index + 1;
         bytes[index] = (byte)value;
         if (next == length) {
            break;
         }

         value += key[keyIndex];
         ++keyIndex;
         index = next;
      }

      // The hibyte constructor with 0 turns each byte into the char with the same low 8 bits, so
      // negative bytes map to chars 128 to 255.
      out[0] = new String(bytes, 0);
   }

   static void initKey() {
      // An empty key is enough because decodeBytes here only builds one-char names; keyOffset 125
      // feeds the masks used in the reflective lookups, giving 1, 53 and 52.
      xorKey = new byte[]{};
      keyOffset = 125;
   }

   // Decodes an obfuscated string; the reflective mixing steps are looked up once and cached.
   private static void decodeString(int idx, String plain, String extra, String xorData, char magicChar, Object[] out) {
      try {
         char[] data = xorData != null ? xorData.toCharArray() : null;
         char[] extraChars = extra != null ? extra.toCharArray() : null;
         char[] plainChars = plain != null ? plain.toCharArray() : null;

         DecodeState state = new DecodeState();
         // Clones keep the caller's arrays unchanged, since both copies are rewritten inside the
         // loop; keyChars[0] is first xored with magicChar and tableChars[2] is shifted by idx.
         char[] keyChars = (char[])plainChars.clone();
         char[] tableChars = (char[])extraChars.clone();
         keyChars[0] ^= magicChar;
         tableChars[2] = (char)(tableChars[2] + idx);
         char[] result = new char[data.length];

         state.pos = 0;
         // Each pass yields result[state.pos]: two indices are read from state, state is updated
         // from keyChars and tableChars, a mixed char replaces tableChars[second], and
         // keyChars[second] takes state.value before the output char is formed.
         while (state.pos < result.length) {
            try {
               // The cache is static and shared by all calls, so each Method is resolved on first
               // need and then reused for every later char and string.
               Map cache = ReflectHelper.methodCache;

               Object firstIndexMethod = cache.get(353130590);
               if (firstIndexMethod == null) {
                  Class owner = (Class) ReflectHelper.loadClass(52 - TextUtils.indexOf("", '0'),
                          (char) (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                          TextUtils.getTrimmedLength("") + 1053);
                  Object[] name = new Object[1];
                  decodeBytes((byte) 0, (byte) 0, (byte) 0, name);
                  firstIndexMethod = owner.getMethod((String) name[0], Object.class);
                  cache.put(353130590, firstIndexMethod);
               }
               int first = (Integer) ((Method) firstIndexMethod).invoke(null, new Object[]{state});

               Object secondIndexMethod = cache.get(-691465544);
               if (secondIndexMethod == null) {
                  Class owner = (Class) ReflectHelper.loadClass(TextUtils.getOffsetBefore("", 0) + 52,
                          (char) (View.resolveSizeAndState(0, 0, 0) + 31654),
                          2112 - Long.signum(ExpandableListView.getPackedPositionForChild(0, 0)));
                  // keyOffset & 3 is 125 & 3 = 1, so nameOffset is 0 and the name has one char, as
                  // in the other lookups.
                  byte nameBase = (byte) (keyOffset & 3);
                  byte nameOffset = (byte) (nameBase - 1);
                  Object[] name = new Object[1];
                  decodeBytes(nameBase, nameOffset, nameOffset, name);
                  secondIndexMethod = owner.getMethod((String) name[0], Object.class);
                  cache.put(-691465544, secondIndexMethod);
               }
               int second = (Integer) ((Method) secondIndexMethod).invoke(null, new Object[]{state});

               // pos % 4 cycles through keyChars[0] to keyChars[3] as the position advances; for
               // example, pos 5 reads keyChars[1].
               int scaled = keyChars[state.pos % 4] * 32718;
               char tableChar = tableChars[first];
               Object updateMethod = cache.get(-661413683);
               if (updateMethod == null) {
                  Class owner = (Class) ReflectHelper.loadClass((ViewConfiguration.getWindowTouchSlop() >> 8) + 40,
                          (char) (46272 - TextUtils.getOffsetBefore("", 0)),
                          1700 - View.resolveSizeAndState(0, 0, 0));
                  Object[] name = new Object[1];
                  // 125 & 0xb7 is 53, which becomes the base passed to decodeBytes.
                  decodeBytes((byte) (keyOffset & 0xb7), (byte) 0, (byte) 0, name);
                  updateMethod = owner.getMethod((String) name[0], Object.class, int.class, int.class);
                  cache.put(-661413683, updateMethod);
               }
               ((Method) updateMethod).invoke(null, new Object[]{state, scaled, (int) tableChar});

               int scaledSecond = keyChars[second] * 32718;
               // The same tableChars[first] as in the update step is read again; mixMethod returns
               // a boxed Character that becomes the new tableChars[second].
               char tableCharSecond = tableChars[first];
               Object mixMethod = cache.get(902311227);
               if (mixMethod == null) {
                  Class owner = (Class) ReflectHelper.loadClass(49 - (ViewConfiguration.getScrollBarSize() >> 8),
                          (char) (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                          View.getDefaultSize(0, 0) + 2982);
                  Object[] name = new Object[1];
                  // 125 & 0xb6 is 52.
                  decodeBytes((byte) (keyOffset & 0xb6), (byte) 0, (byte) 0, name);
                  mixMethod = owner.getMethod((String) name[0], int.class, int.class);
                  cache.put(902311227, mixMethod);
               }
               char mixed = (Character) ((Method) mixMethod).invoke(null, new Object[]{scaledSecond, (int) tableCharSecond});

               tableChars[second] = mixed;
               char current = keyChars[second] = state.value;
               int pos = state.pos;
               // Each seed is xored with the same 64-bit constant before use, and only the low 16
               // bits of the combined value survive the cast to char.
               long mask = current ^ data[pos] ^ (seedLong ^ 0x92f4e2a0773cbefeL);
               result[pos] = (char) (int) ((int) (seedInt ^ 0x92f4e2a0773cbefeL) ^ mask
                       ^ (char) (int) (seedChar ^ 0x92f4e2a0773cbefeL));
               state.pos = pos + 1;
            } catch (Throwable e) {
               // Method.invoke wraps a helper's exception in InvocationTargetException, so
               // rethrowing its cause surfaces the helper's own exception; anything without a
               // cause is rethrown as is.
               Throwable cause = e.getCause();
               if (cause != null) {
                  throw cause;
               }

               throw e;
            }
         }

         out[0] = new String(result);
      } catch (Throwable e) {
         // sneakyThrow lets checked Throwables leave this method even though it declares none.
         throw sneakyThrow(e);
      }
   }

   /**
    * The cast to T is erased, so the original Throwable is thrown unchanged; the RuntimeException
    * return type exists only so callers can write throw before the call.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   private ThreadLocal primaryLocal;
   private ThreadLocal secondaryLocal;
   private volatile Set seenKeys;
   private volatile Map methodCache;

   static {
      // The key and seeds must be set first, because decodeBytes reads xorKey and decodeString
      // reads seedLong, seedInt and seedChar for every char.
      PermissionStrings.initKey();
      PermissionStrings.initSeeds();

      {
         Object[] cm1, cm2, cm3, cm4, cm5, cm6, cm7;

         // Each call writes its result into a fresh one-element array; the interned first string
         // is the scope shared by the five FeaturePermission objects below.
         decodeString(-1 - android.os.Process.getGidForName(""), "", "",
                 "",
                 (char) (59709 - MotionEvent.axisFromString("")), (cm1 = new Object[1]));
         String scope = ((String) cm1[0]).intern();

         decodeString((android.os.Process.getThreadPriority(0) + 20 >> 6) + 201436818, "", "",
                 "",
                 (char) View.MeasureSpec.makeMeasureSpec(0, 0), (cm2 = new Object[1]));
         String first = ((String) cm2[0]).intern();
         new FeaturePermission(scope, first);

         decodeString(1 - Long.signum(ViewConfiguration.getZoomControlsTimeout()), "", "",
                 "",
                 (char) (4686 - (ViewConfiguration.getPressedStateDuration() >> 16)), (cm3 = new Object[1]));
         String second = ((String) cm3[0]).intern();
         new FeaturePermission(scope, second);

         int uptimeIndex = 1 - Long.signum(SystemClock.uptimeMillis());
         char threadTimeChar = (char) (Long.compare(SystemClock.currentThreadTimeMillis(), -1L) + 21671);
         decodeString(uptimeIndex, "", "",
                 "",
                 threadTimeChar, (cm4 = new Object[1]));
         String third = ((String) cm4[0]).intern();
         new FeaturePermission(scope, third);

         int offsetIndex = 854356833 - TextUtils.getOffsetBefore("", 0);
         char uptimeChar = (char) (Long.signum(SystemClock.uptimeMillis()) + 10287);
         decodeString(offsetIndex, "", "",
                 "",
                 uptimeChar, (cm5 = new Object[1]));
         String fourth = ((String) cm5[0]).intern();
         new FeaturePermission(scope, fourth);

         decodeString(ExpandableListView.getPackedPositionChild(0L) + 1, "", "",
                 "",
                 (char) (1565 - Color.alpha(0)), (cm6 = new Object[1]));
         String fifth = ((String) cm6[0]).intern();
         new FeaturePermission(scope, fifth);

         decodeString(ViewConfiguration.getJumpTapTimeout() >> 16, "", "",
                 "",
                 (char) TextUtils.getCapsMode("", 0, 0), (cm7 = new Object[1]));
         String sixth = ((String) cm7[0]).intern();
         new FeaturePermission(scope, sixth);
      }
   }

   /**
    * Each instance gets its own ThreadLocals, an empty HashSet and an empty HashMap; this
    * methodCache is separate from the static ReflectHelper.methodCache that decodeString uses.
    */
   PermissionStrings() {
      this.primaryLocal = new ThreadLocal();
      this.secondaryLocal = new ThreadLocal();
      this.seenKeys = new HashSet();
      this.methodCache = new HashMap();
   }
}
