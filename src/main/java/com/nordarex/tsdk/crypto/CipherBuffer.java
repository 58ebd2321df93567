/*
 * Holds a key size together with its key bytes. The constructor checks that the byte count equals
 * what KeySizes.lengthOf reports for that size and throws IllegalArgumentException otherwise. The
 * exception text comes from decode, which maps an alphabet through a static method found by
 * reflection, works through the encoded text two characters at a time on a grid of that alphabet,
 * and ends with an XOR on every character. Reflected methods are looked up once and kept in
 * ReflectionCache.methodCache under integer keys, with their names rebuilt by buildName from the
 * static table. decode and both accessors also update static counters, so calls from every
 * instance and thread move the same values.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

public final class CipherBuffer extends FlagHolder {
   /**
    * Set only when keyBytes matched the expected length, so a constructed object always holds a
    * consistent size and key.
    */
   private int keySize;
   /**
    * Holds the array returned by ByteArrays.copy rather than the caller's reference; getKeyBytes
    * also passes it through ByteArrays.copy before returning it.
    */
   private byte[] keyBytes;
   /**
    * Byte source for buildName, assigned by initStatics during class initialization.
    */
   private static byte[] table = null;
   private static int offset = 0;

   static {
      // Static initializers run in textual order, so this call runs after table and offset take
      // their declared defaults and before the fields below are initialized; a field declared
      // below this block and assigned in initStatics would be reset by its own initializer.
      initStatics();
   }

   /**
    * Counters kept modulo 128 and updated by decode and the accessors; being static, they are
    * shared across all instances.
    */
   private static int slot = 0;
   private static int nextSlot = 1;
   private static int stateA = 0;
   private static int stateB = 1;
   /**
    * The char that marker maps to through the reflected method becomes the grid width in decode.
    */
   private static char marker = '\u59cc';
   /**
    * After mapping, these letters form the grid row by row, so the cell at row r and column c is
    * letters[r * width + c].
    */
   private static char[] alphabet = new char[]{};

   static void initStatics() {
      table = new byte[]{};
      offset = 98;
   }

   // Decodes a string encrypted with a grid-based digraph cipher and stores the result in out[0].
   private static void decode(byte key, String encoded, int length, Object[] out) {
      try {
         nextSlot = (slot + 39) % 128;
         // encoded may be null here, but the pair loop reads chars up to index length - 1, so
         // callers must pass text with at least length characters.
         char[] chars = encoded != null ? encoded.toCharArray() : null;
         DecodeState state = new DecodeState();
         char[] letters = alphabet;
         if (letters != null) {
            int size = letters.length;
            char[] decodedLetters = new char[size];
            // Each letter is replaced by the char the reflected method returns for its code,
            // building a new array for the grid; the static alphabet array itself is left
            // unchanged.
            for (int i = 0; i < size; i++) {
               char letter = letters[i];
               char decodedLetter;
               try {
                  Object[] args = {(int) letter};
                  Map cache = ReflectionCache.methodCache;
                  // On a cache miss the class comes from ReflectionCache.loadClass, the method
                  // name from buildName, and the Method is stored, so later calls skip the lookup.
                  Object method = cache.get(-2089971396);
                  if (method == null) {
                     Class type = (Class) ReflectionCache.loadClass((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 38,
                           (char) (58892 - Color.alpha(0)), TextUtils.indexOf("", "") + 2037);
                     byte first = (byte) (offset & 0xf);
                     byte second = (byte) (first - 2);
                     Object[] name = new Object[1];
                     buildName(first, second, second, name);
                     method = type.getMethod((String) name[0], int.class);
                     cache.put(-2089971396, method);
                  }
                  decodedLetter = (Character) ((Method) method).invoke(null, args);
               } catch (Throwable e) {
                  // Method.invoke wraps exceptions thrown by the target in
                  // InvocationTargetException; rethrowing the cause surfaces the target's own
                  // exception, while failures with no cause are rethrown as they are.
                  Throwable cause = e.getCause();
                  if (cause != null) {
                     throw cause;
                  }
                  throw e;
               }
               decodedLetters[i] = decodedLetter;
            }
            letters = decodedLetters;
         }

         char width;
         try {
            Object[] args = {(int) marker};
            Map cache = ReflectionCache.methodCache;
            // Uses the same cache key as the letter mapping, so whichever lookup runs first stores
            // the method for the other.
            Object method = cache.get(-2089971396);
            if (method == null) {
               Class type = (Class) ReflectionCache.loadClass(37 - TextUtils.indexOf("", '0', 0),
                     (char) (TextUtils.getOffsetBefore("", 0) + 58892),
                     2037 - (ViewConfiguration.getTouchSlop() >> 8));
               byte first = (byte) (offset & 0xf);
               byte second = (byte) (first - 2);
               Object[] name = new Object[1];
               buildName(first, second, second, name);
               method = type.getMethod((String) name[0], int.class);
               cache.put(-2089971396, method);
            }
            width = (Character) ((Method) method).invoke(null, args);
         } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
               throw cause;
            }
            throw e;
         }

         char[] result = new char[length];
         int pairedLength;
         // An odd length leaves the last character without a partner, so it is decoded alone by
         // subtracting key; length 7 gives pairs at 0, 2 and 4 and a single character at 6.
         if (length % 2 != 0) {
            nextSlot = (slot + 89) % 128;
            pairedLength = length - 1;
            result[pairedLength] = (char) (chars[pairedLength] - key);
         } else {
            pairedLength = length;
         }

         if (pairedLength > 1) {
            state.index = 0;
            while (true) {
               int index = state.index;
               if (index >= pairedLength) {
                  break;
               }
               slot = (nextSlot + 13) % 128;
               state.firstChar = chars[index];
               state.secondChar = chars[index + 1];
               // Identical characters in a pair skip the grid and are each decoded by subtracting
               // key.
               if (state.firstChar == state.secondChar) {
                  result[index] = (char) (state.firstChar - key);
                  result[index + 1] = (char) (state.secondChar - key);
               } else {
                  Map cache;
                  int column;
                  try {
                     // The same DecodeState fills every Object slot; the branches below read its
                     // row and column fields, which nothing earlier in this method sets.
                     Object[] args = {state, state, (int) width, state, state, (int) width, state, state, (int) width,
                           state, state, (int) width, state};
                     cache = ReflectionCache.methodCache;
                     Object method = cache.get(-2029485309);
                     if (method == null) {
                        Class type = (Class) ReflectionCache.loadClass(48 - TextUtils.getCapsMode("", 0, 0),
                              (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                              Color.red(0) + 2728);
                        byte first = (byte) 1;
                        byte second = (byte) (first - 1);
                        Object[] name = new Object[1];
                        buildName(first, second, second, name);
                        method = type.getMethod((String) name[0], new Class[]{Object.class, Object.class, int.class,
                              Object.class, Object.class, int.class, Object.class, Object.class, int.class,
                              Object.class, Object.class, int.class, Object.class});
                        cache.put(-2029485309, method);
                     }
                     column = (Integer) ((Method) method).invoke(null, args);
                  } catch (Throwable e) {
                     Throwable cause = e.getCause();
                     if (cause != null) {
                        throw cause;
                     }
                     throw e;
                  }

                  int secondColumn = state.secondColumn;
                  // Different columns lead to the same-row and rectangle rules; equal columns lead
                  // to the column rule in the else branch.
                  if (column != secondColumn) {
                     int firstRow = state.firstRow;
                     int secondRow = state.secondRow;
                     if (firstRow == secondRow) {
                        // Same row: shift both columns back by one.
                        int firstColumn = state.firstColumn = (state.firstColumn + width - 1) % width;
                        // Adding width before subtracting 1 keeps the column non-negative, so with
                        // width 5, columns 0 and 3 become 4 and 2; both new columns are also
                        // written back into state.
                        int shiftedSecondColumn = state.secondColumn = (secondColumn + width - 1) % width;
                        int position = state.index;
                        result[position] = letters[firstRow * width + firstColumn];
                        result[position + 1] = letters[secondRow * width + shiftedSecondColumn];
                     } else {
                        // Different rows and columns: swap the columns.
                        int secondIndex = secondRow * width + state.firstColumn;
                        int position = state.index;
                        // Each character takes the letter in its own row and the other character's
                        // column; state's columns stay unchanged.
                        result[position] = letters[firstRow * width + secondColumn];
                        result[position + 1] = letters[secondIndex];
                     }
                  } else {
                     int firstIndex;
                     try {
                        Object[] args = {state, state, (int) width, (int) width, state, state, (int) width, (int) width,
                              state, (int) width, state};
                        // Reuses the map read in the try block above, which is always assigned
                        // before this branch can run.
                        Object method = cache.get(1124461150);
                        if (method == null) {
                           float zeroLength = PointF.length(0.0F, 0.0F);
                           int classId = (zeroLength > 0.0F ? 1 : zeroLength == 0.0F ? 0 : -1) + 53;
                           char classKey = (char) (ViewConfiguration.getKeyRepeatDelay() >> 16);
                           long elapsedRealtime = SystemClock.elapsedRealtime();
                           Class type = (Class) ReflectionCache.loadClass(classId, classKey,
                                 (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 1052);
                           byte first = (byte) 0;
                           byte second = (byte) first;
                           Object[] name = new Object[1];
                           buildName(first, second, second, name);
                           method = type.getMethod((String) name[0], new Class[]{Object.class, Object.class, int.class,
                                 int.class, Object.class, Object.class, int.class, int.class, Object.class,
                                 int.class, Object.class});
                           cache.put(1124461150, method);
                        }
                        // Only the first character's grid index comes from this call; the second
                        // is built from secondRow and secondColumn as they stand in state.
                        firstIndex = (Integer) ((Method) method).invoke(null, args);
                     } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                           throw cause;
                        }
                        throw e;
                     }
                     int secondIndex = state.secondRow * width + state.secondColumn;
                     int position = state.index;
                     result[position] = letters[firstIndex];
                     result[position + 1] = letters[secondIndex];
                  }
               }
               state.index += 2;
            }
         }

         // The XOR covers every position, including an odd trailing character, after all grid
         // steps; XOR with the same constant undoes itself.
         for (int i = 0; i < length; i++) {
            result[i] ^= 0x359a;
            nextSlot = (slot + 71) % 128;
         }
         out[0] = new String(result);
      } catch (Throwable thrown) {
         // rethrow lets checked Throwables from reflection and the unwrapped causes leave decode
         // without a throws clause.
         throw rethrow(thrown);
      }
   }

   // Rebuilds a string from the static byte table, starting at the given seeds.
   private static void buildName(int valueSeed, byte indexSeed, byte count, Object[] out) {
      // count fixes the output length at count * 3 + 1 bytes, so count 0 gives one byte and count
      // 1 gives four.
      int size = count * 3 + 1;
      // position is incremented before each table read, so the first byte read is at 4 - 2 *
      // indexSeed.
      int position = 3 - indexSeed * 2;
      // Each output byte is a running sum: the first is valueSeed * 2 + 112, and each later one
      // adds the next table byte, truncated to a byte.
      int value = valueSeed * 2 + 112;
      byte[] source = table;
      byte[] bytes = new byte[size];
      int last = size - 1;
      int i = 0;
      // When table is null the starting value is shifted by position; the table is read only when
      // more than one byte is needed.
      if (source == null) {
         value += position;
      }

      while (true) {
         bytes[i] = (byte) value;
         position++;
         if (i == last) {
            // The String(byte[], int hibyte) constructor with hibyte 0 turns each byte b into the
            // char b & 0xff, without charset decoding.
            out[0] = new String(bytes, 0);
            return;
         }
         i++;
         value = source[position] + value;
      }
   }

   public CipherBuffer(int keySize, byte[] keyBytes) {
      super(true);
      // A null keyBytes throws NullPointerException here; a length mismatch stores nothing and
      // falls through to the exception below.
      if (keyBytes.length == KeySizes.lengthOf(keySize)) {
         this.keySize = keySize;
         this.keyBytes = ByteArrays.copy(keyBytes);
         return;
      }
      // The message is produced by decode from values computed through ViewConfiguration and is
      // interned before being thrown.
      byte key = (byte) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 86);
      int length = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 38;
      Object[] message = new Object[1];
      decode(key, "", length, message);
      throw new IllegalArgumentException(((String) message[0]).intern());
   }

   public final int getKeySize() {
      // Each call writes new values into the shared stateA and stateB, and the return path depends
      // on their parity, so the outcome can differ from call to call.
      int counter = stateB + 79;
      int next = counter % 128;
      stateA = next;
      if (counter % 2 == 0) {
         int keySize = this.keySize;
         next += 11;
         stateB = next % 128;
         if (next % 2 == 0) {
            int ignored = 21 / 0;
            return keySize;
         }
         return keySize;
      }
      throw null;
   }

   public final byte[] getKeyBytes() {
      stateA = (stateB + 25) % 128;
      byte[] copy = ByteArrays.copy(this.keyBytes);
      // As in getKeySize, the parity of the updated shared counter selects which exit runs.
      int counter = stateA + 31;
      stateB = counter % 128;
      if (counter % 2 != 0) {
         return copy;
      }
      throw null;
   }

   /**
    * The cast to T is erased at run time, so any Throwable is thrown unchanged; the
    * RuntimeException return type lets callers write throw rethrow(...) so the compiler treats the
    * branch as ending.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
