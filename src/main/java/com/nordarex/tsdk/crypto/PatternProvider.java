/*
 * Builds one Regex when the class loads and hands it out through getPattern. The static block
 * fills encodedBytes and decodeKeys, then decodeInts turns a pair of ints into the pattern text
 * with a sixteen-round Feistel block cipher whose helper steps are static methods reached by
 * reflection. decodeString builds those methods' names from running sums over encodedBytes. The
 * counters fParam, dParam and roundState are rewritten modulo 128 along the way, and some returns
 * depend on their parity.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.ImageFormat;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

import kotlin.text.Regex;

import org.jetbrains.annotations.NotNull;

public final class PatternProvider {

   private static int decodeSalt = 0;
   private static int[] decodeKeys = null;
   /**
    * Source for decodeString's running sums; which bytes it reads follows from the ind and inc
    * arguments.
    */
   private static byte[] encodedBytes;
   @NotNull
   private static final Regex PATTERN;
   /**
    * fParam and dParam are rewritten from each other modulo 128 by the static block and
    * getPattern.
    */
   private static int fParam = 1;
   private static int dParam = 0;
   private static int roundState = 1;
   private static int roundCounter = 0;

   static  {
      // Both arrays must be set before decodeInts runs, since it reads decodeKeys directly and
      // encodedBytes through decodeString.
      initEncodedBytes();
      initDecodeKeys();
       int[] ints = {1299868077, -1739882170};
       // times becomes N in decodeInts, the count of decoded chars kept in the string; each pair
       // of ints decodes to four chars.
       int times = 2 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
       Object[] result = new Object[1];
       decodeInts(ints, times, result);
       // intern returns the pooled copy of the decoded text, and that copy is what the Regex is
       // built from.
       String s = ((String) result[0]).intern();
       PATTERN = new Regex(s);
       // dParam starts at 0, so next is 13, fParam becomes 13 and the odd value skips the branch.
       int next = dParam + 13;
       fParam = next % 128;
       if (next % 2 == 0) {
          try {
             throw null;
          } catch (@NotNull Throwable e) {
             throw e;
          }
       }
   }

   @NotNull
   public static final Regex getPattern() {
      // From dParam 0, next is 123, which is odd, so PATTERN is returned and dParam becomes (123 +
      // 67) % 128 = 62; the following call computes 185, which is odd again.
      int next = dParam + 123;
      int state = next % 128;
      fParam = state;
      if (next % 2 != 0) {
         Regex res = PATTERN;
         state += 67;
         dParam = state % 128;
         int parity = state % 2;
         return res;
      } else {
         try {
            throw null;
         } catch (@NotNull Throwable e) {
            throw e;
         }
      }
   }

   /**
    * byteCode is read two ints per block and each block writes four chars at result_[2*index] to
    * result_[2*index+3], so byteCode needs an even length and N may be at most 2 *
    * byteCode.length. Any failure, checked or not, leaves through sneakyThrow without being
    * wrapped.
    */
   private static void decodeInts(int[] byteCode, int N, Object[] result) {
      try {
         CipherState conversion = new CipherState(); // Store the encrypted information
         char[] buffer = new char[4]; // characters of the current block
         char[] result_ = new char[byteCode.length * 2];
         int[] key = decodeKeys;
         // the keys are passed through a reflected int mapping
         if (key != null) {
             int key_length = key.length;
             int[] key_out = new int[key_length];
             for (int i = 0; i < key_length; i++) {
                 int value = key[i];
                 int decoded;
                 try {
                     Object[] args = {value};
                     Map cache = ReflectionHelper.methodCache;
                     // The int-to-int method is looked up only when methodCache has no entry for
                     // 2088758631; the second loop uses the same key, so both loops call the same
                     // method and share one lookup.
                     Object _method = cache.get(2088758631);
                     if (_method == null) {
                         long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                         Class<?> type = (Class<?>) ReflectionHelper.resolveClass(33
                                 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1),
                                 (char) (ViewConfiguration.getScrollDefaultDelay() >> 16),
                                 ExpandableListView.getPackedPositionChild(0L) + 1195);
                         byte ind = (byte) encodedBytes.length;
                         byte len = (byte) (ind - 4);
                         Object[] objects = new Object[1];
                         decodeString(ind, len, (byte) (len - 1), objects);
                         _method = type.getMethod((String) objects[0], int.class);
                         cache.put(2088758631, _method);
                     }
                     decoded = (Integer) ((Method) _method).invoke(null, args);
                 } catch (Throwable e) {
                     // Method.invoke wraps whatever the target throws in
                     // InvocationTargetException, so rethrowing getCause() brings out the original
                     // exception; errors with no cause propagate unchanged.
                     Throwable cause = e.getCause();
                     if (cause != null) {
                         throw cause;
                     }
                     throw e;
                 }
                 key_out[i] = decoded;
             }
             key = key_out;
         }
          // key10 takes its length from key but its values from the second mapping of decodeKeys;
          // the rounds index it up to 17, so it needs at least 18 entries.
          int length = key.length;
          int[] key10 = new int[length];
          int[] key1_out = decodeKeys;
          if (key1_out != null) {
             int[] key1 = key1_out;
             int key1_length = key1.length;
             int[] key1_mapped = new int[key1_length];
             for (int i = 0; i < key1_length; i++) {
                 int counter = roundCounter + 33;
                 roundState = counter % 128;
                 int parity = counter % 2;
                 int value = key1[i];
                 int decoded;
                 try {
                     Object[] args = {value};
                     Map cache = ReflectionHelper.methodCache;
                     Object _method = cache.get(2088758631);
                     if (_method == null) {
                         Class<?> type = (Class<?>) ReflectionHelper.resolveClass(34
                                 - TextUtils.getOffsetBefore("", 0),
                                 (char) (-1 - TextUtils.lastIndexOf("", '0', 0, 0)),
                                 View.resolveSizeAndState(0, 0, 0) + 1194);
                         byte ind = (byte) encodedBytes.length;
                         byte len = (byte) (ind - 4);
                         Object[] fx = new Object[1];
                         decodeString(ind, len, (byte) (len - 1), fx);
                         _method = type.getMethod((String) fx[0], int.class);
                         cache.put(2088758631, _method);
                     }
                     decoded = (Integer) ((Method) _method).invoke(null, args);
                 } catch (Throwable e) {
                     Throwable cause = e.getCause();
                     if (cause != null) {
                         throw cause;
                     }
                     throw e;
                 }
                 key1_mapped[i] = decoded;
            }
            key1_out = key1_mapped;
         }
         // arraycopy copies length entries, so key1_out must be at least as long as key or it
         // throws.
         System.arraycopy(key1_out, 0, key10, 0, length);
         // index counts ints of byteCode, not blocks.
         conversion.index=(0);

         // The char comparison is the same as index < byteCode.length.
         while ((conversion.index < byteCode.length ? (char) 29 : 94) == 29) {
            int counter = roundCounter + 87;
            roundState = counter % 128;
            int parity = counter % 2;
            int dcount = conversion.index;
            // Each int is split into its high and low 16-bit chars, and the halves are rebuilt
            // from them, so left equals byteCode[index] and right equals byteCode[index + 1].
            buffer[0] = (char) (byteCode[dcount] >> 16);
            buffer[1] = (char) byteCode[dcount];
            buffer[2] = (char) (byteCode[dcount + 1] >> 16);
            buffer[3] = (char) byteCode[dcount + 1];
            conversion.left = ((buffer[0] << 16) + buffer[1]);
            conversion.right = ((buffer[2] << 16) + buffer[3]);
             // permuteKeys is given key10 before and after each block, and key10 is all it works
             // on, so any effect on later blocks comes through key10's contents.
             CipherState.permuteKeys(key10);
            // sixteen Feistel rounds over the two halves
            int i = 0;
            // Each round xors left with key10[i], passes it to roundFunction, and combines that
            // with the state through a reflected four-argument method; left then takes the old
            // right and right takes the combined value.
            while ((i < 16 ? (char) 1 : 0) == 1) {
                conversion.left = (conversion.left ^ key10[i]);
                int fPos = CipherState.roundFunction(conversion.left);
                int mixed;
                try {
                    Object[] args = {conversion, fPos, conversion, conversion};
                    Map cache = ReflectionHelper.methodCache;
                    // The four-argument method is resolved only when the cache has no entry for
                    // -525720768, then reused for every round.
                    Object _method = cache.get(-525720768);
                    if (_method == null) {
                        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        Class<?> type = (Class<?>) ReflectionHelper.resolveClass(51
                                - (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1),
                                (char) (9557 - (ViewConfiguration.getFadingEdgeLength() >> 16)),
                                3031 - (ViewConfiguration.getTouchSlop() >> 8));
                        byte ind = (byte) 0;
                        byte len = ind;
                        Object[] fx = new Object[1];
                        decodeString(ind, len, (byte) (len - 1), fx);
                        _method = type.getMethod((String) fx[0], Object.class, int.class, Object.class,
                                Object.class);
                        cache.put(-525720768, _method);
                    }
                    mixed = (Integer) ((Method) _method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                conversion.left = conversion.right;
                conversion.right = (mixed);
                i++;
            }
             // After round sixteen the halves swap back, each xored with key10[16] or key10[17],
             // and >>> takes the unsigned high half for the output chars.
             int left = conversion.left;
             int right = conversion.right;
             conversion.right = (left ^ key10[16]);
             conversion.left = (right ^ key10[17]);
             buffer[0] = (char) (conversion.left >>> 16);
             buffer[1] = (char) conversion.left;
             buffer[2] = (char) (conversion.right >>> 16);
             buffer[3] = (char) conversion.right;
            CipherState.permuteKeys(key10);
            // Four chars are written per two ints, so positions 2*index to 2*index+3 stay inside
            // result_, which is twice as long as byteCode.
            int dcount1 = conversion.index;
            result_[2 * dcount1] = buffer[0];
            result_[(2 * dcount1 + 1)] = buffer[1];
            result_[(2 * dcount1 + 2)] = buffer[2];
            result_[(2 * dcount1 + 3)] = buffer[3];

            // the reflected call moves conversion.index on to the next block
            try {
                // The loop ends only once this call has moved index to byteCode.length or beyond.
                Object[] args = {conversion, conversion};
                Map cache = ReflectionHelper.methodCache;
                Object _method = cache.get(-1688645334);
                if (_method == null) {
                    Class<?> type = (Class<?>) ReflectionHelper.resolveClass(52
                            - (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                            (char) (31653 - ImageFormat.getBitsPerPixel(0)),
                            2113 - (ViewConfiguration.getKeyRepeatTimeout() >> 16));
                    byte ind = (byte) encodedBytes[2];
                    byte len = (byte) (ind - 3);
                    Object[] fx = new Object[1];
                    decodeString(ind, len, (byte) (len - 1), fx);
                    _method = type.getMethod((String) fx[0], Object.class, Object.class);
                    cache.put(-1688645334, _method);
                }
                ((Method) _method).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
         }
            // Only the first N decoded chars become the string; the rest of result_ is dropped.
            result[0] = new String(result_, 0, N);
      } catch (Throwable undeclared) {
         // The Throwable is rethrown as itself even when it is a checked exception.
         throw sneakyThrow(undeclared);
      }
   }

   static void initDecodeKeys() {
      decodeKeys = new int[] {};
   }

   /**
    * Writes 1 - 2*len bytes, so len must be 0 or negative: len 0 gives one byte and len -3 gives
    * seven. The first byte is ind + 117, and each later one adds encodedBytes[inc + 5], then
    * encodedBytes[inc + 6] and so on, to the running value, which is cut to a byte when stored.
    */
   private static void decodeString(byte ind, byte len, int inc, Object[] result) {
      // each byte is the running sum of the encoded bytes, starting from ind + 117
      int sym = ind + 117;
      int currentInc = inc + 4;
      byte[] selectedEncodedBytes = encodedBytes;
      byte[] string = new byte[1 - len * 2];
      int count = 0;
      if (selectedEncodedBytes == null) {
         sym += currentInc;
      }

      while (true) {
         int indexSub = string.length;
         string[count++] = (byte) (sym);
         currentInc++;
         if (count == indexSub) {
            break;
         }
         sym = selectedEncodedBytes[currentInc] + sym;
      }
      // String(byte[], int) with a high byte of 0 maps each byte to the char with its unsigned
      // value, 0 to 255.
      String resultString = new String(string, 0);
      result[0] = resultString;
   }

   static void initEncodedBytes() {
      encodedBytes = new byte[] {};
      decodeSalt = 119;
   }

   /**
    * The cast to T is unchecked and erased, so thrown leaves as itself; the RuntimeException
    * return type only lets callers write throw sneakyThrow(e).
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
