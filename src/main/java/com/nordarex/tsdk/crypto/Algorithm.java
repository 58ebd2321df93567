/*
 * Defines six immutable algorithm descriptors. Each pairs a name string with a variant number (2,
 * 3 or 4), a bit length (128, 192 or 256) and a boolean flag. The static initializer decodes each
 * name with decodeString, interns it and passes it to the private constructor, so these constants
 * are the only instances. decodeString reads charKey and decodeMethodName reads cipherText, which
 * is why initCipherText and initKey run before any name is decoded. The static counters
 * decodeCounter, decodeSeed, attr and count are stepped along the way, but their values do not
 * feed into the decoded characters.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class Algorithm
  implements ExtendedSource
{
  /**
   * Byte table that decodeMethodName reads as a running sum; it is assigned by initCipherText,
   * which must run before any decoding.
   */
  private static byte[] cipherText = null;
  private static int cipherParam = 0;
  /**
   * Passed with every shifted character to the reflectively called transform in decodeString; it
   * is set by initKey.
   */
  private static int charKey;
  private static int decodeCounter;
  private static int decodeSeed;
  private static int attr;
  private static int count;
  public static final Algorithm ALGO_A;
  public static final Algorithm ALGO_B;
  public static final Algorithm ALGO_C;
  public static final Algorithm ALGO_D;
  public static final Algorithm ALGO_E;
  public static final Algorithm ALGO_F;
  /**
   * Interned name produced by decodeString and returned by getName.
   */
  private final String algorithm;
  private final int variant;
  /**
   * Across the six constants, variant 2 goes with 128, 3 with 192 and 4 with 256.
   */
  private final int bitLength;
  /**
   * False for ALGO_A to ALGO_C and true for ALGO_D to ALGO_F; otherwise the two groups repeat the
   * same variant and bit length pattern.
   */
  private final boolean flag;
  
  static
  {
    // Runs first because the method-name lookups inside decodeString read cipherText.
    initCipherText();
    decodeCounter = 0;
    decodeSeed = 1;
    attr = 0;
    count = 1;
    // Must run before the first decodeString call, which reads charKey for each character.
    initKey();
    int shiftA = 4 - TextUtils.getOffsetBefore("", 0);
    long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
    // The nested conditional gives the sign of the packed position as -1, 0 or 1, so the offset is
    // 233 minus that sign.
    int offsetA = 233 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1);
    int lengthA = (ViewConfiguration.getJumpTapTimeout() >> 16) + 8;
    Object[] resultA = new Object[1];
    decodeString(shiftA, offsetA, true, "", lengthA, resultA);
    // Interning makes equal names share one String instance.
    ALGO_A = new Algorithm(((String) resultA[0]).intern(), 2, 128, false);
    int shiftB = (ViewConfiguration.getEdgeSlop() >> 16) + 7;
    float scrollFriction = ViewConfiguration.getScrollFriction();
    // Same sign idiom as above, applied to the scroll friction: 237 minus -1, 0 or 1.
    int offsetB = 237 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
    int lengthB = 8 - (ViewConfiguration.getWindowTouchSlop() >> 8);
    Object[] resultB = new Object[1];
    decodeString(shiftB, offsetB, true, "", lengthB, resultB);
    ALGO_B = new Algorithm(((String) resultB[0]).intern(), 3, 192, false);
    int shiftC = (ViewConfiguration.getTapTimeout() >> 16) + 1;
    int offsetC = KeyEvent.keyCodeFromString("") + 230;
    int lengthC = AndroidCharacter.getMirror('0') - 39;
    Object[] resultC = new Object[1];
    decodeString(shiftC, offsetC, false, "", lengthC, resultC);
    ALGO_C = new Algorithm(((String) resultC[0]).intern(), 4, 256, false);
    int shiftD = View.getDefaultSize(0, 0) + 2;
    int offsetD = 235 - Drawable.resolveOpacity(0, 0);
    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
    int lengthD = (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 11;
    Object[] resultD = new Object[1];
    decodeString(shiftD, offsetD, true, "", lengthD, resultD);
    ALGO_D = new Algorithm(((String) resultD[0]).intern(), 2, 128, true);
    int shiftE = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 10;
    int offsetE = TextUtils.getOffsetBefore("", 0) + 236;
    int lengthE = ExpandableListView.getPackedPositionType(0L) + 12;
    Object[] resultE = new Object[1];
    decodeString(shiftE, offsetE, true, "", lengthE, resultE);
    ALGO_E = new Algorithm(((String) resultE[0]).intern(), 3, 192, true);
    int shiftF = 2 - TextUtils.getOffsetBefore("", 0);
    float maxVolume = AudioTrack.getMaxVolume();
    int offsetF = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 231;
    int lengthF = TextUtils.getOffsetAfter("", 0) + 13;
    Object[] resultF = new Object[1];
    decodeString(shiftF, offsetF, false, "", lengthF, resultF);
    ALGO_F = new Algorithm(((String) resultF[0]).intern(), 4, 256, true);
    int step = count + 9;
    attr = step % 128;
    int parity = step % 2;
  }
  
  // Decodes an obfuscated string: shifts each char, transforms it reflectively,
  // then optionally rotates and reverses the result into out[0].
  private static void decodeString(int shift, int offset, boolean reverse, String source, int length, Object[] out)
  {
    try
    {
      Object chars;
      // A non-null source is turned into a char array; for a null source, chars stays null and so
      // does input.
      if ((source != null ? 1 : 0) != 0)
      {
        int step = decodeSeed + 103;
        decodeCounter = step % 128;
        int parity = step % 2;
        chars = source.toCharArray();
      }
      else
      {
        chars = source;
      }
      char[] input = (char[]) chars;
      // DecodeState carries index, current character and shift between this method and the
      // reflective helpers. The loop never increments state.index itself, so it depends on the
      // helper invoked with state after each character to advance it.
      DecodeState state = new DecodeState();
      char[] output = new char[length];
      state.index = 0;
      Throwable error;
      decode: while (true)
      {
        // While index is below length, one character is transformed per pass; once it reaches
        // length, the optional rotation and reversal run and the string is returned.
        int index = state.index;
        if (index >= length)
        {
          // Rotates left by shift: copy[shift..] moves to the front and copy[0..shift) to the end,
          // so "abcde" with shift 2 becomes "cdeab"; shift must not exceed length or arraycopy
          // throws.
          if ((shift > 0 ? 94 : 23) == 94)
          {
            int step = decodeSeed + 57;
            decodeCounter = step % 128;
            int parity = step % 2;
            state.shift = shift;
            char[] copy = new char[length];
            System.arraycopy(output, 0, copy, 0, length);
            int tail = state.shift;
            System.arraycopy(copy, 0, output, length - tail, tail);
            int head = state.shift;
            System.arraycopy(copy, head, output, 0, length - head);
          }
          // Builds the mirror image, reversed[p] = output[length - p - 1], turning "cdeab" into
          // "baedc"; the helper call on each pass advances state.index.
          if (reverse)
          {
            char[] reversed = new char[length];
            state.index = 0;
            while (true)
            {
              int position = state.index;
              if ((position < length ? 50 : 23) != 50)
              {
                output = reversed;
                break;
              }
              reversed[position] = output[length - position - 1];
              try
              {
                Object[] args = new Object[2];
                args[1] = state;
                args[0] = state;
                Map cache = ReflectionCache.methodCache;
                // The Method is resolved once and stored in ReflectionCache.methodCache under this
                // integer key, so later characters and later strings reuse it.
                Object method = cache.get(1146700402);
                if (method == null)
                {
                  Class holder = (Class) ReflectionCache.resolveClass(39
                      - (byte) KeyEvent.getModifierMetaStateMask(),
                      (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                      TextUtils.indexOf("", "", 0, 0) + 475);
                  byte zero = (byte) 0;
                  byte minusOne = (byte) (zero - 1);
                  Object[] name = new Object[1];
                  decodeMethodName(zero, minusOne, (byte) (minusOne + 1), name);
                  method = holder.getMethod((String) name[0], Object.class, Object.class);
                  cache.put(1146700402, method);
                }
                ((Method) method).invoke(null, args);
              }
              catch (Throwable caught)
              {
                error = caught;
                break decode;
              }
            }
          }
          out[0] = new String(output);
          return;
        }
        int step = decodeCounter + 115;
        decodeSeed = step % 128;
        int parity = step % 2;
        // Stores offset plus the input character and also saves the raw character in
        // state.current; an input value of 10 with offset 233 gives 243.
        char shifted = output[index] = (char) (offset
            + (state.current = input[index]));
        int key = Algorithm.charKey;
        Map cache;
        char transformed;
        try
        {
          Object[] args = new Object[2];
          args[1] = key;
          args[0] = (int) shifted;
          cache = ReflectionCache.methodCache;
          Object method = cache.get(-1852852329);
          if (method == null)
          {
            int classId = 44 - View.resolveSizeAndState(0, 0, 0);
            char classKey = (char) (46746 - (ViewConfiguration.getEdgeSlop() >> 16));
            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            Class holder = (Class) ReflectionCache.resolveClass(classId, classKey,
                725 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1));
            byte zero = (byte) 0;
            byte minusOne = (byte) (zero - 1);
            Object[] name = new Object[1];
            decodeMethodName(zero, minusOne, (byte) -minusOne, name);
            String methodName = (String) name[0];
            Class[] parameterTypes = new Class[2];
            parameterTypes[1] = parameterTypes[0] = int.class;
            method = holder.getMethod(methodName, parameterTypes);
            cache.put(-1852852329, method);
          }
          // The static method takes the shifted value and charKey as ints, and its Character
          // result replaces output[index].
          transformed = (Character) ((Method) method).invoke(null, args);
        }
        catch (Throwable caught)
        {
          error = caught;
          break;
        }
        output[index] = transformed;
        try
        {
          Object[] args = new Object[2];
          args[1] = state;
          args[0] = state;
          Object method = cache.get(1146700402);
          if (method == null)
          {
            Class holder = (Class) ReflectionCache.resolveClass(40
                - ExpandableListView.getPackedPositionType(0L),
                (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                475 - (ViewConfiguration.getScrollDefaultDelay() >> 16));
            byte zero = (byte) 0;
            byte minusOne = (byte) (zero - 1);
            Object[] name = new Object[1];
            decodeMethodName(zero, minusOne, (byte) (minusOne + 1), name);
            method = holder.getMethod((String) name[0], Object.class, Object.class);
            cache.put(1146700402, method);
          }
          ((Method) method).invoke(null, args);
          // Moves on to the next character only when the advancing helper succeeded; a failure
          // stores the error and leaves the loop.
          continue;
        }
        catch (Throwable caught)
        {
          error = caught;
        }
        break;
      }
      // Method.invoke wraps exceptions from the target in InvocationTargetException, so the cause
      // is rethrown when present to surface the original exception.
      Throwable cause = error.getCause();
      if (cause != null) {
        throw cause;
      }
      throw error;
    }
    catch (Throwable undeclared)
    {
      // Lets any Throwable, checked or not, leave this method without a throws clause.
      throw rethrow(undeclared);
    }
  }
  
  static void initKey()
  {
    charKey = -952213154;
  }
  
  public final String getName()
  {
    // Steps attr from count; both branches read the same algorithm field.
    int step = count + 107;
    attr = step % 128;
    String name;
    if ((step % 2 != 0 ? 42 : 28) != 28)
    {
      name = this.algorithm;
      try
      {
        int unused = 67 / 0;
      }
      catch (Throwable e)
      {
        throw e;
      }
    }
    else
    {
      name = this.algorithm;
    }
    return name;
  }
  
  /**
   * Private, so only the static constants above can exist.
   */
  private Algorithm(String algorithm, int variant, int bitLength, boolean flag)
  {
    this.algorithm = algorithm;
    this.variant = variant;
    this.bitLength = bitLength;
    this.flag = flag;
  }
  
  // Builds a method name from the byte table into out[0].
  private static void decodeMethodName(int start, short offset, int base, Object[] out)
  {
    // The first byte is 109 minus base; each later byte adds the next cipherText entry to a
    // running value.
    int value = 109 - base;
    byte[] table = cipherText;
    // Byte count is 1 - 2 * start; every call here passes start 0, so one byte is written and the
    // loop returns before reading the table.
    int size = 1 - start * 2;
    int position = offset + 4;
    byte[] bytes = new byte[size];
    int index = -1;
    int last = size - 1;
    // When no table is set, the starting value is raised by the index of the last byte.
    if (table == null) {
      value = last + value;
    }
    while (true)
    {
      position++;
      index++;
      bytes[index] = (byte) value;
      if (index == last)
      {
        // The String(byte[], int) constructor uses 0 as the high byte of every char, so each byte
        // becomes a char in the range 0 to 255 with no charset decoding.
        out[0] = new String(bytes, 0);
        return;
      }
      value += table[position];
    }
  }
  
  static void initCipherText()
  {
    cipherText = new byte[] {};
    cipherParam = 34;
  }
  
  /**
   * The cast to T is unchecked and erased, so any Throwable propagates unchanged; the
   * RuntimeException return type lets callers write throw rethrow(e) so the compiler sees the path
   * end.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
