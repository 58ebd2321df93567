/*
 * Builds ten fixed parameter sets as static constants, once, when the class is initialised. The
 * static initializer first fills the shared key and table arrays. It then produces each constant's
 * name with decodeString or decodeChars and passes that name and its numbers to the private
 * constructor, which also builds a HashMixer from the same values. Both decoders find helper
 * methods by reflection through ReflectionCache, cache each Method under an integer key, and get
 * the method names from decodeBytes. The static counters stateA, stateB, offsetA and offsetB are
 * stepped modulo 128 as the code runs, and their parity picks between branches.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

// Parameter sets, each named by a string that is decoded when the class is initialised.
public final class StringKeys implements ParameterSet {
   /**
    * Holds the interned string produced during class initialisation; the other final fields keep
    * the constructor's numbers exactly as passed.
    */
   private final String name;
   private final int type;
   private final int offset;
   private final int size;
   /**
    * True only for the constants whose names end in _F; each such constant otherwise repeats its
    * sibling's numbers.
    */
   private final boolean flag;
   /**
    * Filled from the constructor's numSegments argument, which is 128, 192 or 256 in the sets
    * below.
    */
   private final int mask;
   /**
    * Built in the constructor from the same type, offset, size, values, flag and segment count
    * that are stored in the fields beside it.
    */
   private final HashMixer mixer;
   /**
    * The constants come in pairs that share type, offset, size, key-length array and segment
    * count, and differ only in the flag and the decoded name.
    */
   public static final StringKeys PARAMS_3488;
   public static final StringKeys PARAMS_3488_F;
   public static final StringKeys PARAMS_4608;
   public static final StringKeys PARAMS_4608_F;
   public static final StringKeys PARAMS_6688;
   public static final StringKeys PARAMS_6688_F;
   public static final StringKeys PARAMS_6960;
   public static final StringKeys PARAMS_6960_F;
   public static final StringKeys PARAMS_8192;
   public static final StringKeys PARAMS_8192_F;
   /**
    * Each key-length array is passed to both constants of a pair, so the two HashMixers of a pair
    * receive the same array instance.
    */
   private static int[] keyLengthsA;
   private static int[] keyLengthsD;
   private static int[] keyLengthsC;
   private static int[] keyLengthsB;
   private static int[] keyLengthsE;
   /**
    * tableA is the encoded character grid that decodeString translates cell by cell; tableB holds
    * the encoded units that decodeChars reads from a start offset.
    */
   private static char[] tableA;
   private static char[] tableB;
   /**
    * Decoded with the same single-character helper as tableA, and becomes the grid width in
    * decodeString.
    */
   private static char pendingChar;
   /**
    * Passed as the third argument to the mixing helper in decodeChars for every character.
    */
   private static long tableSeed;
   /**
    * Supplies the byte deltas that decodeBytes sums into method names, so initDecodeKey must fill
    * it before any helper is resolved.
    */
   private static byte[] decodeKey = null;
   /**
    * stateA and stateB are stepped by fixed amounts modulo 128 inside the decoders; offsetA and
    * offsetB are stepped the same way in the getters and at the end of the static initializer.
    */
   private static int stateB;
   private static int offsetB;
   private static int stateA;
   private static int offsetA;
   /**
    * Set to 7 by initDecodeKey, so decodeString uses keySeed - 5 = 2 as a name seed and
    * decodeChars uses keySeed | 8 = 15.
    */
   private static int keySeed;

   /**
    * Stores every argument except values in a field; values reaches only the HashMixer built on
    * the last line, together with the same numbers.
    */
   private StringKeys(String name, int type, int offset, int size, int[] values, boolean f, int numSegments) {
      this.name = name;
      this.type = type;
      this.offset = offset;
      this.size = size;
      this.flag = f;
      this.mask = numSegments;
      this.mixer = new HashMixer(type, offset, size, values, f, numSegments);
   }

   /**
    * offsetB is written only by the static initializer, which leaves it at 45, so step is 45 + 93
    * = 138, which is even, and the stored mixer is returned; offsetA changes as a side counter.
    */
   final HashMixer getMixer() {
      int counter = offsetB;
      int step = counter + 93;
      offsetA = step % 128;
      if ((step % 2 != 0 ? 1 : 0) == 0) {
         HashMixer engine = this.mixer;
         counter += 117;
         offsetA = counter % 128;
         int parity = counter % 2;
         return engine;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   /**
    * With offsetB at 45, step is 45 + 71 = 116; 116 is even, so the test yields 1 and size is
    * returned.
    */
   public final int getSize() {
      int step = offsetB + 71;
      offsetA = step % 128;
      if ((step % 2 != 0 ? 0 : 1) != 0) {
         return size;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   // Builds a method name from the running sums of decodeKey.
   private static void decodeBytes(short seed, byte start, short count, Object[] out) {
      byte[] key = decodeKey;
      // Each unit of start skips two key bytes, after a fixed skip of four, so start 0 first reads
      // key[4] and start 3 first reads key[10].
      int position = start * 2 + 4;
      // The first output byte is 116 - seed; each later byte is derived from it, so the seed
      // shifts the whole name.
      int current = 116 - seed;
      // Length is 1 - 3 * count, so count 0 yields one byte and count -4 yields 13; a positive
      // count gives a negative size, and the allocation throws NegativeArraySizeException.
      int byteCount = 1 - count * 3;
      byte[] bytes = new byte[byteCount];
      int index = -1;
      int last = byteCount - 1;
      // With no key present, the start position and the first value are both moved before the
      // loop.
      if (key == null) {
         position++;
         current += last;
         index = -1;
      }
      // Each pass stores the low eight bits of the running value and then adds the next signed key
      // byte, so every character after the first is the previous one plus one key byte.
      while (true) {
         index++;
         bytes[index] = (byte) current;
         // Stopping here, after the store, means exactly byteCount bytes are written and the key
         // is read byteCount - 1 times.
         if (index == last) {
            // The String(byte[], int hibyte) constructor with hibyte 0 turns each byte into a char
            // whose high byte is zero, so byte -1 becomes char 0x00FF; no charset is applied.
            out[0] = new String(bytes, 0);
            return;
         }
         byte next = key[position];
         position++;
         current = next + current;
      }
   }

   // Decodes a pairwise-encoded string with the character table tableA.
   private static void decodeString(byte shift, String input, int length, Object[] out) {
      try {
         int counter = stateA + 1;
         stateB = counter % 128;
         int parity = counter % 2;
         Object source;
         // A null input is carried through as a null array; the length argument, not the input,
         // sizes the output.
         if (input != null) {
            source = input.toCharArray();
            int step = stateB + 77;
            stateA = step % 128;
            int stepParity = step % 2;
         } else {
            source = input;
         }
         char[] chars = (char[]) source;
         // Holds the current pair's characters, position, and row and column fields, shared
         // between this loop and the reflective helpers that receive it as an argument.
         PairState state = new PairState();
         char[] table = tableA;
         Throwable error;
         decode: {
            // When tableA is present, each entry is passed through the single-character helper and
            // the results form the grid used below; tableA itself is not written.
            if (table != null) {
               int tableLength = table.length;
               char[] decodedTable = new char[tableLength];
               int index = 0;
               // The 76/42 ternary only encodes the test index < tableLength.
               while ((index < tableLength ? 76 : 42) == 76) {
                  int step = stateA + 105;
                  stateB = step % 128;
                  if (step % 2 != 0) {
                     char encoded = table[index];
                     char charValue;
                     try {
                        Object[] args = {(int) encoded};
                        Map methods = ReflectionCache.methods;
                        // The helper is resolved once and cached in ReflectionCache.methods under
                        // this key, and the other lookups with this key reuse it, so the
                        // resolveClass arguments matter only on the first lookup.
                        Object method = methods.get(-2089971396);
                        if (method == null) {
                           // Color.argb(0, 0, 0, 0), makeMeasureSpec(0, 0) and resolveSize(0, 0)
                           // are all 0, so this asks for class 38 with char 58892 and number 2037.
                           Class owner = (Class) ReflectionCache.resolveClass(38 - Color.argb(0, 0, 0, 0),
                                 (char) (58892 - View.MeasureSpec.makeMeasureSpec(0, 0)),
                                 2037 - View.resolveSize(0, 0));
                           byte nameSeed = (byte) 0;
                           byte nameStart = (byte) nameSeed;
                           Object[] name = new Object[1];
                           // Seed, start and count are all 0 here, so the method name is one byte
                           // long.
                           decodeBytes(nameSeed, nameStart, (byte) nameStart, name);
                           method = owner.getMethod((String) name[0], int.class);
                           methods.put(-2089971396, method);
                        }
                        // Method.invoke wraps any exception from the helper in
                        // InvocationTargetException; the catch sends it to the shared error path,
                        // which unwraps the cause.
                        charValue = (Character) ((Method) method).invoke(null, args);
                     } catch (Throwable e) {
                        error = e;
                        break decode;
                     }
                     decodedTable[index] = charValue;
                     index *= 0;
                     continue;
                  }
                  char encoded = table[index];
                  char charValue;
                  try {
                     Object[] args = {(int) encoded};
                     Map methods = ReflectionCache.methods;
                     Object method = methods.get(-2089971396);
                     if (method == null) {
                        // Same helper and cache key as the branch above; only the resolveClass
                        // inputs are computed differently, and complexToFloat(0) is 0.0, so the
                        // char argument is again 58892.
                        int classKey = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 38;
                        float complexFloat = TypedValue.complexToFloat(0);
                        long cpuTime = android.os.Process.getElapsedCpuTime();
                        Class owner = (Class) ReflectionCache.resolveClass(classKey,
                              (char) (58892 - (complexFloat > 0.0F ? 1 : complexFloat == 0.0F ? 0 : -1)),
                              2038 - (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1));
                        byte nameSeed = (byte) 0;
                        byte nameStart = (byte) nameSeed;
                        Object[] name = new Object[1];
                        decodeBytes(nameSeed, nameStart, (byte) nameStart, name);
                        method = owner.getMethod((String) name[0], int.class);
                        methods.put(-2089971396, method);
                     }
                     charValue = (Character) ((Method) method).invoke(null, args);
                  } catch (Throwable e) {
                     error = e;
                     break decode;
                  }
                  // Each grid cell gets the decoded char of the tableA entry at the same index.
                  decodedTable[index] = charValue;
                  index++;
               }
               table = decodedTable;
            }
            // The grid width comes from pendingChar, decoded by the same helper; every row and
            // column calculation below uses it.
            char pending = pendingChar;
            char width;
            try {
               Object[] args = {(int) pending};
               Map methods = ReflectionCache.methods;
               Object method = methods.get(-2089971396);
               if (method == null) {
                  int classKey = 38 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
                  char classChar = (char) ((android.os.Process.myPid() >> 22) + 58892);
                  float complexFloat = TypedValue.complexToFloat(0);
                  Class owner = (Class) ReflectionCache.resolveClass(classKey, classChar,
                        (complexFloat > 0.0F ? 1 : complexFloat == 0.0F ? 0 : -1) + 2037);
                  byte nameSeed = (byte) 0;
                  byte nameStart = (byte) nameSeed;
                  Object[] name = new Object[1];
                  decodeBytes(nameSeed, nameStart, (byte) nameStart, name);
                  method = owner.getMethod((String) name[0], int.class);
                  methods.put(-2089971396, method);
               }
               width = (Character) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
               error = e;
               break decode;
            }
            // For an odd length the last character belongs to no pair and is only reduced by
            // shift; length 15 gives pairs at 0 to 13 and handles index 14 alone.
            char[] decoded = new char[length];
            int pairEnd;
            if (length % 2 != 0) {
               pairEnd = length - 1;
               decoded[pairEnd] = (char) (chars[pairEnd] - shift);
            } else {
               pairEnd = length;
            }
            // Pairs are walked only when there are at least two characters to pair.
            if (pairEnd > 1) {
               int step = stateA + 91;
               stateB = step % 128;
               int stepParity = step % 2;
               state.position = 0;
               // Each pass reads chars[position] and chars[position + 1] into state, writes two
               // output characters at the same indices, and moves position on by two at the end.
               while (true) {
                  int position = state.position;
                  if (position >= pairEnd) {
                     break;
                  }
                  int next = stateA + 9;
                  int nextState = next % 128;
                  stateB = nextState;
                  int nextParity = next % 2;
                  char first = chars[position];
                  state.first = first;
                  char second = chars[position + 1];
                  state.second = second;
                  // When both characters of a pair match, the grid is bypassed and shift is
                  // applied to each one directly.
                  if (first == second) {
                     nextState += 85;
                     stateA = nextState % 128;
                     if ((nextState % 2 == 0 ? 49 : 60) != 60) {
                        decoded[position] = (char) (first % shift);
                        decoded[position % 0] = (char) (second >>> shift);
                     } else {
                        // position is incremented locally so the second character lands at the
                        // next index; state.position is advanced separately at the end of the
                        // pass.
                        decoded[position] = (char) (first - shift);
                        position++;
                        decoded[position] = (char) (second - shift);
                     }
                  } else {
                     Map methods;
                     int column;
                     try {
                        // The thirteen arguments alternate state and width in the same order as
                        // the types array built below; the int result is compared with the second
                        // character's column.
                        Object[] args = new Object[13];
                        args[12] = state;
                        args[11] = (int) width;
                        args[10] = state;
                        args[9] = state;
                        args[8] = (int) width;
                        args[7] = state;
                        args[6] = state;
                        args[5] = (int) width;
                        args[4] = state;
                        args[3] = state;
                        args[2] = (int) width;
                        args[1] = state;
                        args[0] = state;
                        methods = ReflectionCache.methods;
                        Object method = methods.get(-2029485309);
                        if (method == null) {
                           // Color.red(0), Color.alpha(0) and KeyEvent.normalizeMetaState(0) are
                           // all 0, which gives class 48, char 0 and number 2728.
                           Class owner = (Class) ReflectionCache.resolveClass(Color.red(0) + 48,
                                 (char) Color.alpha(0), 2728 - KeyEvent.normalizeMetaState(0));
                           // With keySeed at 7 the name seed is 2, and start and count are 0.
                           byte nameSeed = (byte) (keySeed - 5);
                           byte nameStart = (byte) (nameSeed - 2);
                           Object[] name = new Object[1];
                           decodeBytes(nameSeed, nameStart, (byte) nameStart, name);
                           String methodName = (String) name[0];
                           Class[] types = new Class[13];
                           types[0] = Object.class;
                           types[1] = Object.class;
                           Class<Integer> intType = int.class;
                           types[2] = intType;
                           types[3] = Object.class;
                           types[4] = Object.class;
                           types[5] = intType;
                           types[6] = Object.class;
                           types[7] = Object.class;
                           types[8] = intType;
                           types[9] = Object.class;
                           types[10] = Object.class;
                           types[11] = intType;
                           types[12] = Object.class;
                           // getMethod matches the exact signature, so types must list the
                           // parameter types in the same order as args.
                           method = owner.getMethod(methodName, types);
                           methods.put(-2029485309, method);
                        }
                        column = (Integer) ((Method) method).invoke(null, args);
                     } catch (Throwable e) {
                        error = e;
                        break decode;
                     }
                     // Rows and columns are read from state only after the helper call, which
                     // receives state in several argument slots.
                     int secondColumn = state.secondColumn;
                     // When the helper's result equals the second column, a second helper supplies
                     // the grid index for the first character, while the second character keeps
                     // its own row and column.
                     if (column == secondColumn) {
                        int branch = stateA + 107;
                        stateB = branch % 128;
                        int branchParity = branch % 2;
                        int shiftedIndex;
                        try {
                           Object[] args = new Object[11];
                           args[10] = state;
                           args[9] = (int) width;
                           args[8] = state;
                           args[7] = (int) width;
                           args[6] = (int) width;
                           args[5] = state;
                           args[4] = state;
                           args[3] = (int) width;
                           args[2] = (int) width;
                           args[1] = state;
                           args[0] = state;
                           // Reuses the map reference taken in the previous lookup.
                           Object method = methods.get(1124461150);
                           if (method == null) {
                              Class owner = (Class) ReflectionCache.resolveClass((ViewConfiguration.getWindowTouchSlop()
                                    >> 8) + 53, (char) ExpandableListView.getPackedPositionGroup(0L),
                                    -16776163 - Color.rgb(0, 0, 0));
                              // The name seed follows the key's length, and start and count are
                              // that value minus 4.
                              byte nameSeed = (byte) decodeKey.length;
                              byte nameStart = (byte) (nameSeed - 4);
                              Object[] name = new Object[1];
                              decodeBytes(nameSeed, nameStart, (byte) nameStart, name);
                              String methodName = (String) name[0];
                              Class[] types = new Class[11];
                              types[0] = Object.class;
                              types[1] = Object.class;
                              Class<Integer> intType = int.class;
                              types[2] = intType;
                              types[3] = intType;
                              types[4] = Object.class;
                              types[5] = Object.class;
                              types[6] = intType;
                              types[7] = intType;
                              types[8] = Object.class;
                              types[9] = intType;
                              types[10] = Object.class;
                              method = owner.getMethod(methodName, types);
                              methods.put(1124461150, method);
                           }
                           shiftedIndex = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                           error = e;
                           break decode;
                        }
                        // Cell index is row times width plus column; with width 5, row 2 and
                        // column 3 give 13.
                        int secondIndex = state.secondRow * width + state.secondColumn;
                        int pairStart = state.position;
                        decoded[pairStart] = table[shiftedIndex];
                        decoded[pairStart + 1] = table[secondIndex];
                     } else {
                        int firstRow = state.firstRow;
                        int secondRow = state.secondRow;
                        // On the same row, both columns move one step left with wrap-around;
                        // adding width - 1 before the modulo keeps the value non-negative, so with
                        // width 5 column 0 becomes (0 + 4) % 5 = 4.
                        if (firstRow == secondRow) {
                           // The shifted columns are written back into state as well as used for
                           // the lookup.
                           int newFirstColumn = state.firstColumn = (state.firstColumn + width - 1)
                                 % width;
                           int newSecondColumn = state.secondColumn = (secondColumn + width - 1)
                                 % width;
                           int pairStart = state.position;
                           decoded[pairStart] = table[firstRow * width + newFirstColumn];
                           decoded[pairStart + 1] = table[secondRow * width + newSecondColumn];
                        } else {
                           int secondIndex = secondRow * width + state.firstColumn;
                           int pairStart = state.position;
                           decoded[pairStart] = table[firstRow * width + secondColumn];
                           decoded[pairStart + 1] = table[secondIndex];
                        }
                     }
                  }
                  // Advances by a whole pair; the loop stops once position reaches pairEnd, so an
                  // odd last index is never read as the start of a pair.
                  state.position += 2;
               }
            }
            // Every output character, including the unpaired last one, is XORed with 0x359a after
            // grid decoding; applying the same XOR twice restores the value.
            for (int i = 0; (i < length ? 72 : 77) != 77; i++) {
               decoded[i] ^= 0x359a;
            }
            // The result goes back through out[0] rather than a return value; callers read element
            // 0 and cast it.
            out[0] = new String(decoded);
            return;
         }
         // Reached only by a break out of decode after a reflective failure; when the exception
         // has a cause, the cause is thrown in place of the InvocationTargetException.
         Throwable cause = error.getCause();
         if (cause != null) {
            throw cause;
         }
         throw error;
      } catch (Throwable e) {
         // rethrow lets checked exceptions leave this method without being declared.
         throw rethrow(e);
      }
   }

   // Decodes a string from tableB through reflectively resolved helpers.
   private static void decodeChars(int length, int start, char key, Object[] out) {
      try {
         // Carries the loop index shared with the advance helper that runs at the end of each
         // step; this method only ever resets it to 0 and never increments it.
         IndexHolder holder = new IndexHolder();
         // Holds one mixed long per output character; the first phase fills it and the output
         // phase narrows each entry to a char.
         long[] values = new long[length];
         holder.index = 0;
         int counter = stateA + 63;
         stateB = counter % 128;
         int parity = counter % 2;
         // Two phases share this loop: while holder.index is below length each pass fills one
         // values entry, and once it reaches length the output phase resets the index and builds
         // the string.
         while (true) {
            int index = holder.index;
            Throwable error;
            decode: {
               // The ternary gives 66 when index has reached length, so this test is true only
               // after every values entry is computed.
               if ((index < length ? 34 : 66) != 34) {
                  // Each output char is the low 16 bits of its long, taken through int, so
                  // 0x10041L becomes 0x0041.
                  char[] chars = new char[length];
                  holder.index = 0;
                  while (true) {
                     int position = holder.index;
                     // The string is returned once holder.index reaches length, so the loop
                     // depends on the advance helper moving holder.index forward on each call.
                     if (position >= length) {
                        String decoded = new String(chars);
                        int step = stateB + 23;
                        stateA = step % 128;
                        int stepParity = step % 2;
                        out[0] = decoded;
                        return;
                     }
                     int step = stateB + 105;
                     stateA = step % 128;
                     if (step % 2 == 0) {
                        chars[position] = (char) (int) values[position];
                        try {
                           Object[] args = new Object[2];
                           args[1] = holder;
                           args[0] = holder;
                           Map methods = ReflectionCache.methods;
                           // Advance helper, cached under -9173745 and shared by both phases; it
                           // receives holder in both argument slots.
                           Object method = methods.get(-9173745);
                           if (method == null) {
                              Class owner = (Class) ReflectionCache.resolveClass((android.os.Process.getThreadPriority(0)
                                    + 20 >> 6) + 38, (char) Color.blue(0),
                                    896 - ExpandableListView.getPackedPositionType(0L));
                              // keySeed | 8 with keySeed 7 gives a name seed of 15.
                              byte nameSeed = (byte) (keySeed | 8);
                              byte nameStart = (byte) 0;
                              Object[] name = new Object[1];
                              decodeBytes(nameSeed, nameStart, (byte) nameStart, name);
                              method = owner.getMethod((String) name[0], Object.class, Object.class);
                              methods.put(-9173745, method);
                           }
                           ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                           error = e;
                           break;
                        }
                        try {
                           throw null;
                        } catch (Throwable e) {
                           throw e;
                        }
                     }
                     chars[position] = (char) (int) values[position];
                     try {
                        Object[] args = new Object[2];
                        args[1] = holder;
                        args[0] = holder;
                        Map methods = ReflectionCache.methods;
                        Object method = methods.get(-9173745);
                        if (method == null) {
                           // The resolveClass inputs differ from the branch above, but the cache
                           // key is the same, so whichever branch resolves first fixes the Method
                           // both use.
                           int classKey = 38 - View.resolveSize(0, 0);
                           float minVolume = AudioTrack.getMinVolume();
                           double quarterSeconds = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                           Class owner = (Class) ReflectionCache.resolveClass(classKey,
                                 (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                                 896 - (quarterSeconds > 0.0 ? 1
                                 : quarterSeconds == 0.0 ? 0 : -1));
                           byte nameSeed = (byte) (keySeed | 8);
                           byte nameStart = (byte) 0;
                           Object[] name = new Object[1];
                           decodeBytes(nameSeed, nameStart, (byte) nameStart, name);
                           method = owner.getMethod((String) name[0], Object.class, Object.class);
                           methods.put(-9173745, method);
                        }
                        ((Method) method).invoke(null, args);
                     } catch (Throwable e) {
                        error = e;
                        break;
                     }
                  }
               } else {
                  // In the first phase, the parity of this step picks which of two tableB reads is
                  // used for the current index.
                  int step = stateB + 51;
                  stateA = step % 128;
                  if ((step % 2 == 0 ? 60 : 72) != 72) {
                     char encoded = tableB[start << index];
                     Map methods;
                     long decodedValue;
                     try {
                        Object[] args = {(int) encoded};
                        methods = ReflectionCache.methods;
                        // Single-unit helper: takes one tableB char as an int and returns a long.
                        Object method = methods.get(1073987954);
                        if (method == null) {
                           float complexFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                           Class owner = (Class) ReflectionCache.resolveClass(35
                                 - (complexFraction > 0.0F ? 1 : complexFraction == 0.0F ? 0 : -1),
                                 (char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 54922),
                                 2693 - (ViewConfiguration.getWindowTouchSlop() >> 8));
                           byte nameStart = (byte) 0;
                           Object[] name = new Object[1];
                           decodeBytes((byte) 16, nameStart, (byte) nameStart, name);
                           method = owner.getMethod((String) name[0], int.class);
                           methods.put(1073987954, method);
                        }
                        decodedValue = (Long) ((Method) method).invoke(null, args);
                     } catch (Throwable e) {
                        error = e;
                        break decode;
                     }
                     // The mixing helper receives the decoded value, the current position as a
                     // long, tableSeed and the key char as an int, matching the long, long, long,
                     // int types array.
                     long position = holder.index;
                     long seed = tableSeed;
                     long mixedValue;
                     try {
                        Object[] args = new Object[4];
                        args[3] = (int) key;
                        args[2] = seed;
                        args[1] = position;
                        args[0] = decodedValue;
                        Object method = methods.get(1625422853);
                        if (method == null) {
                           int classKey = 47 - Color.red(0);
                           long elapsedRealtime = SystemClock.elapsedRealtime();
                           float minVolume = AudioTrack.getMinVolume();
                           Class owner = (Class) ReflectionCache.resolveClass(classKey,
                                 (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 60671),
                                 2431 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1));
                           byte nameStart = (byte) 0;
                           Object[] name = new Object[1];
                           decodeBytes((byte) 17, nameStart, (byte) nameStart, name);
                           String methodName = (String) name[0];
                           Class[] types = new Class[4];
                           Class<Long> longType = long.class;
                           types[0] = longType;
                           types[1] = longType;
                           types[2] = longType;
                           types[3] = int.class;
                           method = owner.getMethod(methodName, types);
                           methods.put(1625422853, method);
                        }
                        mixedValue = (Long) ((Method) method).invoke(null, args);
                     } catch (Throwable e) {
                        error = e;
                        break decode;
                     }
                     // Each result is stored at the index read before the helpers ran; the advance
                     // helper is then called and the loop continues.
                     values[index] = mixedValue;
                     try {
                        Object[] args = new Object[2];
                        args[1] = holder;
                        args[0] = holder;
                        Object method = methods.get(-9173745);
                        if (method == null) {
                           long cpuTime = android.os.Process.getElapsedCpuTime();
                           Class owner = (Class) ReflectionCache.resolveClass(39
                                 - (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1),
                                 (char) (TextUtils.lastIndexOf("", '0', 0) + 1),
                                 TextUtils.indexOf("", '0') + 897);
                           byte nameSeed = (byte) (keySeed | 8);
                           byte nameStart = (byte) 0;
                           Object[] name = new Object[1];
                           decodeBytes(nameSeed, nameStart, (byte) nameStart, name);
                           method = owner.getMethod((String) name[0], Object.class, Object.class);
                           methods.put(-9173745, method);
                        }
                        ((Method) method).invoke(null, args);
                        continue;
                     } catch (Throwable e) {
                        error = e;
                     }
                  } else {
                     // tableB is read from start onward, so start 31 and index 3 read tableB[34].
                     char encoded = tableB[start + index];
                     Map methods;
                     long decodedValue;
                     try {
                        Object[] args = {(int) encoded};
                        methods = ReflectionCache.methods;
                        Object method = methods.get(1073987954);
                        if (method == null) {
                           Class owner = (Class) ReflectionCache.resolveClass(35
                                 - TextUtils.indexOf("", "", 0),
                                 (char) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 54922),
                                 (ViewConfiguration.getTouchSlop() >> 8) + 2693);
                           byte nameStart = (byte) 0;
                           Object[] name = new Object[1];
                           decodeBytes((byte) 16, nameStart, (byte) nameStart, name);
                           method = owner.getMethod((String) name[0], int.class);
                           methods.put(1073987954, method);
                        }
                        decodedValue = (Long) ((Method) method).invoke(null, args);
                     } catch (Throwable e) {
                        error = e;
                        break decode;
                     }
                     long position = holder.index;
                     long seed = tableSeed;
                     long mixedValue;
                     try {
                        Object[] args = new Object[4];
                        args[3] = (int) key;
                        args[2] = seed;
                        args[1] = position;
                        args[0] = decodedValue;
                        Object method = methods.get(1625422853);
                        if (method == null) {
                           Class owner = (Class) ReflectionCache.resolveClass(47
                                 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                                 (char) (60672 - (ViewConfiguration.getKeyRepeatDelay() >> 16)),
                                 2431 - (ViewConfiguration.getTapTimeout() >> 16));
                           byte nameStart = (byte) 0;
                           Object[] name = new Object[1];
                           decodeBytes((byte) 17, nameStart, (byte) nameStart, name);
                           String methodName = (String) name[0];
                           Class[] types = new Class[4];
                           Class<Long> longType = long.class;
                           types[0] = longType;
                           types[1] = longType;
                           types[2] = longType;
                           types[3] = int.class;
                           method = owner.getMethod(methodName, types);
                           methods.put(1625422853, method);
                        }
                        mixedValue = (Long) ((Method) method).invoke(null, args);
                     } catch (Throwable e) {
                        error = e;
                        break decode;
                     }
                     values[index] = mixedValue;
                     try {
                        Object[] args = new Object[2];
                        args[1] = holder;
                        args[0] = holder;
                        Object method = methods.get(-9173745);
                        if (method == null) {
                           int classKey = View.combineMeasuredStates(0, 0) + 38;
                           char classChar = (char) (ViewConfiguration.getEdgeSlop() >> 16);
                           float minVolume = AudioTrack.getMinVolume();
                           Class owner = (Class) ReflectionCache.resolveClass(classKey, classChar,
                                 896 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1));
                           byte nameSeed = (byte) (keySeed | 8);
                           byte nameStart = (byte) 0;
                           Object[] name = new Object[1];
                           decodeBytes(nameSeed, nameStart, (byte) nameStart, name);
                           method = owner.getMethod((String) name[0], Object.class, Object.class);
                           methods.put(-9173745, method);
                        }
                        ((Method) method).invoke(null, args);
                        continue;
                     } catch (Throwable e) {
                        error = e;
                     }
                  }
               }
            }
            // A reflective failure in either phase breaks out to here; the helper's own exception
            // is unwrapped from InvocationTargetException when present.
            Throwable cause = error.getCause();
            if (cause != null) {
               throw cause;
            }
            throw error;
         }
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   /**
    * Fills the grid, the width char, the mixing seed and tableB that both string decoders read;
    * the static initializer calls it before the first decode.
    */
   static void initTables() {
      pendingChar = '\u59cd';
      tableA = new char[]{};
      tableSeed = -3671821474216726534L;
      tableB = new char[]{};
   }

   /**
    * Sets the key bytes and keySeed that decodeBytes and the name seeds depend on; it must run
    * before any reflective helper is resolved.
    */
   static void initDecodeKey() {
      decodeKey = new byte[]{};
      keySeed = 7;
   }

   /**
    * The unchecked cast to T is erased, so thrown leaves as itself even when it is checked; the
    * RuntimeException return type lets callers write throw rethrow(e) so the compiler treats that
    * path as ending.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      // keySeed is zeroed here and then set to 7 by initDecodeKey, so the decoders always see 7.
      keySeed = 0;
      initDecodeKey();
      int zero = 0;
      // The counters are set before the first decodeString call, which reads stateA at once.
      stateB = 0;
      stateA = 1;
      offsetA = 0;
      offsetB = 1;
      initTables();
      // keyLengthsA serves both 3488 sets and keyLengthsD both 6960 sets; each of the other arrays
      // is likewise shared within one pair.
      keyLengthsA = new int[]{3, 1, 0};
      keyLengthsB = new int[]{};
      keyLengthsC = new int[]{};
      keyLengthsD = new int[]{8, 0};
      keyLengthsE = new int[]{};
      byte shift3488 = (byte) ((android.os.Process.myTid() >> 22) + 28);
      long uptimeMillis = SystemClock.uptimeMillis();
      int length3488 = 15 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
      Object[] out3488 = new Object[1];
      decodeString(shift3488, "", length3488, out3488);
      // Each name is decoded into a one-element array and interned before the constructor runs, so
      // a failure in a decoder aborts class initialisation.
      PARAMS_3488 = new StringKeys(((String) out3488[0]).intern(), 12, 3488, 64, keyLengthsA,
            false, 128);
      byte shift3488F = (byte) (TextUtils.indexOf("", '0', 0) + 96);
      int length3488F = android.os.Process.getGidForName("") + 16;
      Object[] out3488F = new Object[1];
      decodeString(shift3488F, "", length3488F, out3488F);
      PARAMS_3488_F = new StringKeys(((String) out3488F[0]).intern(), 12, 3488, 64, keyLengthsA, true, 128);
      byte shift4608 = (byte) (119 - (ViewConfiguration.getScrollBarSize() >> 8));
      int length4608 = 14 - KeyEvent.keyCodeFromString("");
      Object[] out4608 = new Object[1];
      decodeString(shift4608, "", length4608, out4608);
      // From this set on every constant uses type 13; only the 3488 pair uses 12.
      PARAMS_4608 = new StringKeys(((String) out4608[0]).intern(), 13, 4608, 96, keyLengthsB, false, 192);
      byte shift4608F = (byte) ((byte) KeyEvent.getModifierMetaStateMask() + 115);
      int length4608F = 15 - ExpandableListView.getPackedPositionGroup(0L);
      Object[] out4608F = new Object[1];
      decodeString(shift4608F, "", length4608F, out4608F);
      PARAMS_4608_F = new StringKeys(((String) out4608F[0]).intern(), 13, 4608, 96, keyLengthsB, true, 192);
      // complexToFloat(0) is 0.0, so the sign term is 0 and length6688 is 15.
      float complexFloat = TypedValue.complexToFloat(0);
      int length6688 = (complexFloat > 0.0F ? 1 : complexFloat == 0.0F ? 0 : -1) + 15;
      int start6688 = KeyEvent.getMaxKeyCode() >> 16;
      char key6688 = (char) Color.red(0);
      Object[] out6688 = new Object[1];
      decodeChars(length6688, start6688, key6688, out6688);
      PARAMS_6688 = new StringKeys(((String) out6688[0]).intern(), 13, 6688, 128, keyLengthsC,
            false, 256);
      // PointF.length(0, 0) is 0, so length6688F is 16.
      float pointLength = PointF.length(0.0F, 0.0F);
      int length6688F = (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 16;
      int start6688F = 15 - TextUtils.getOffsetAfter("", 0);
      char key6688F = (char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 42672);
      Object[] out6688F = new Object[1];
      decodeChars(length6688F, start6688F, key6688F, out6688F);
      PARAMS_6688_F = new StringKeys(((String) out6688F[0]).intern(), 13, 6688, 128, keyLengthsC,
            true, 256);
      // Color.red(0) is 0, so length6960 is 15, and combineMeasuredStates(0, 0) is 0 | 0, so
      // key6960 is 0.
      int length6960 = Color.red(0) + 15;
      int start6960 = TextUtils.indexOf("", '0', 0) + 32;
      char key6960 = (char) View.combineMeasuredStates(0, 0);
      Object[] out6960 = new Object[1];
      decodeChars(length6960, start6960, key6960, out6960);
      PARAMS_6960 = new StringKeys(((String) out6960[0]).intern(), 13, 6960, 119, keyLengthsD, false,
            256);
      int length6960F = 16 - (ViewConfiguration.getLongPressTimeout() >> 16);
      int start6960F = 46 - KeyEvent.normalizeMetaState(0);
      char key6960F = (char) (59430 - (ViewConfiguration.getPressedStateDuration() >> 16));
      Object[] out6960F = new Object[1];
      decodeChars(length6960F, start6960F, key6960F, out6960F);
      PARAMS_6960_F = new StringKeys(((String) out6960F[0]).intern(), 13, 6960, 119, keyLengthsD, true,
            256);
      byte shift8192 = (byte) (60 - (ViewConfiguration.getEdgeSlop() >> 16));
      int length8192 = TextUtils.getTrimmedLength("") + 15;
      Object[] out8192 = new Object[1];
      decodeString(shift8192, "", length8192, out8192);
      PARAMS_8192 = new StringKeys(((String) out8192[0]).intern(), 13, 8192, 128, keyLengthsE, false, 256);
      // Color.green(0) is 0, so length8192F is 16.
      int length8192F = 16 - Color.green(0);
      int start8192F = TextUtils.indexOf("", '0', 0, 0) + 63;
      long uptimeMillisLast = SystemClock.uptimeMillis();
      char key8192F = (char) ((uptimeMillisLast < 0L ? -1 : uptimeMillisLast == 0L ? 0 : 1) - 1);
      Object[] out8192F = new Object[1];
      decodeChars(length8192F, start8192F, key8192F, out8192F);
      PARAMS_8192_F = new StringKeys(((String) out8192F[0]).intern(), 13, 8192, 128, keyLengthsE, true, 256);
      // offsetA is still 0 here because only the getters change it, so counter is 45, which is
      // odd; the test gives 1, nothing is thrown, and offsetB stays at 45 for later getter calls.
      int counter = offsetA + 45;
      offsetB = counter % 128;
      if ((counter % 2 != 0 ? 1 : zero) == 0) {
         try {
            throw null;
         } catch (Throwable e) {
            throw e;
         }
      }
   }
}
