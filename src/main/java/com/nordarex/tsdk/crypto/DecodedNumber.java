/*
 * Wraps a non-negative BigInteger as an ASN.1 encodable value, hands it to a ByteNumber payload
 * writer, and renders it as text after a prefix string rebuilt at runtime. decodeString rebuilds
 * such strings from the shared static character table. It maps each character through methods
 * looked up reflectively and cached in ReflectionRegistry.methodCache, then applies rotation,
 * reversal and subtraction steps selected by a params array. buildName produces the method names
 * for those lookups from the static nameBytes array. Static counters updated on each call pick
 * branches; they are shared by every instance and thread, with no synchronization.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.PointF;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

public final class DecodedNumber
  extends Asn1Encodable
{
  /**
   * Source bytes that buildName walks to form reflective method names; filled by initNameBytes in
   * the static initializer.
   */
  private static byte[] nameBytes;
  private static int nameSeed;
  /**
   * The four counters below are advanced and reduced modulo 128 on calls, and their parity selects
   * branches.
   */
  private static int decodeStateA;
  private static int decodeStateB;
  private static int stateA;
  private static int stateB;
  /**
   * Character table that decodeString slices by offset and length; decodeString maps a local copy,
   * so this array is never replaced.
   */
  private static char[] charTable;
  /**
   * Non-negative once construction succeeds, because the constructor assigns it only after the
   * zero comparison passes.
   */
  private BigInteger value;
  
  static
  {
    // Runs first so nameBytes is set before any reflective lookup calls buildName.
    initNameBytes();
    decodeStateA = 0;
    decodeStateB = 1;
    stateA = 0;
    stateB = 1;
    charTable = new char[]{};
  }
  
  public DecodedNumber(BigInteger value)
  {
    // Passes when value is zero or greater; a negative value falls through to the decoded
    // exception message.
    if (BigIntegerHelper.ZERO.compareTo(value) <= 0)
    {
      this.value = value;
      return;
    }
    int[] params = {};
    Object[] out = new Object[1];
    decodeString(false, params, "", out);
    String message = ((String) out[0]).intern();
    throw new IllegalArgumentException(message);
  }
  
  // Decodes a string from the character table; each character passes through reflectively loaded helpers.
  private static void decodeString(boolean reverse, int[] params, String key, Object[] out)
  {
    try
    {
      // A null key leaves keyBytes null, which skips the keyed pass below; otherwise the key needs
      // at least length bytes.
      byte[] keyBytes = (byte[]) (key != null ? key.getBytes("") : key);
      DecodeCursor cursor = new DecodeCursor();
      // Layout of params: offset and length of the slice taken from the table, the amount
      // subtracted in the shift pass, and the rotation count.
      int offset = params[0];
      int length = params[1];
      int shift = params[2];
      int rotation = params[3];
      char[] table = charTable;
      Throwable failure;
      decode:
      {
        // With a table present, each character first passes through a one-argument mapper, and the
        // mapped copy becomes the working table for this call.
        if ((table != null ? 64 : 80) == 64)
        {
          int tableLength = table.length;
          char[] mapped = new char[tableLength];
          for (int index = 0; index < tableLength; index++)
          {
            char current = table[index];
            char result;
            try
            {
              Object[] args = {(int) current};
              Map cache = ReflectionRegistry.methodCache;
              // The integer key names this lookup in the shared cache, so class loading and
              // buildName run only on a cache miss.
              Object method = cache.get(436394827);
              if (method == null)
              {
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                Class target = (Class) ReflectionRegistry.loadClass((elapsedCpuTime < 0L ? -1
                        : elapsedCpuTime == 0L ? 0 : 1) + 50,
                        (char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 15254),
                        424 - (ViewConfiguration.getScrollDefaultDelay() >> 16));
                byte first = (byte) 0;
                byte second = (byte) first;
                Object[] name = new Object[1];
                buildName(first, second, (byte) (second - 1), name);
                method = target.getMethod((String) name[0], int.class);
                cache.put(436394827, method);
              }
              result = (Character) ((Method) method).invoke(null, args);
            }
            catch (Throwable thrown)
            {
              failure = thrown;
              // Any failure abandons the whole decode through the labeled break and is rethrown
              // after the block.
              break decode;
            }
            mapped[index] = result;
          }
          table = mapped;
        }
        char[] chars = new char[length];
        // Takes table[offset, offset+length); a slice outside the table makes arraycopy throw, and
        // the outer catch rethrows that.
        System.arraycopy(table, offset, chars, 0, length);
        // Keyed pass: a key byte of 1 selects one two-argument mapper and any other value selects
        // a second one; both receive the current character and the previous output character.
        if ((keyBytes != null ? 94 : 23) != 23)
        {
          char[] keyed = new char[length];
          cursor.index = 0;
          char previous = '\0';
          while (true)
          {
            int position = cursor.index;
            if (position >= length)
            {
              chars = keyed;
              break;
            }
            if (keyBytes[position] == 1)
            {
              char current = chars[position];
              char result;
              try
              {
                Object[] args = new Object[2];
                args[1] = (int) previous;
                args[0] = (int) current;
                Map cache = ReflectionRegistry.methodCache;
                Object method = cache.get(927710185);
                if (method == null)
                {
                  long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                  float pointLength = PointF.length(0.0F, 0.0F);
                  Class target = (Class) ReflectionRegistry.loadClass(34
                          - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                          (char) (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1),
                          1194 - TextUtils.indexOf("", ""));
                  byte first = (byte) 0;
                  byte second = (byte) (first + 1);
                  Object[] name = new Object[1];
                  buildName(first, second, (byte) -second, name);
                  String methodName = (String) name[0];
                  Class[] parameterTypes = new Class[2];
                  parameterTypes[1] = parameterTypes[0] = int.class;
                  method = target.getMethod(methodName, parameterTypes);
                  cache.put(927710185, method);
                }
                result = (Character) ((Method) method).invoke(null, args);
              }
              catch (Throwable thrown)
              {
                failure = thrown;
                break decode;
              }
              keyed[position] = result;
            }
            else
            {
              char current = chars[position];
              char result;
              try
              {
                Object[] args = new Object[2];
                args[1] = (int) previous;
                args[0] = (int) current;
                Map cache = ReflectionRegistry.methodCache;
                Object method = cache.get(2014389375);
                if (method == null)
                {
                  Class target = (Class) ReflectionRegistry.loadClass(TextUtils.lastIndexOf("",
                          '0', 0, 0) + 70,
                          (char) ((ViewConfiguration.getLongPressTimeout() >> 16) + 32226),
                          934 - (ViewConfiguration.getPressedStateDuration() >> 16));
                  byte first = (byte) 0;
                  Object[] name = new Object[1];
                  buildName(first, (byte) (first | 0x13), (byte) -1, name);
                  String methodName = (String) name[0];
                  Class[] parameterTypes = new Class[2];
                  parameterTypes[1] = parameterTypes[0] = int.class;
                  method = target.getMethod(methodName, parameterTypes);
                  cache.put(2014389375, method);
                }
                result = (Character) ((Method) method).invoke(null, args);
              }
              catch (Throwable thrown)
              {
                failure = thrown;
                break decode;
              }
              keyed[position] = result;
            }
            // Chains the output, so each character depends on the one produced before it; the
            // first position uses '\0'.
            previous = keyed[cursor.index];
            try
            {
              Object[] args = new Object[2];
              // position is read only from cursor.index, so the loop moves forward only through
              // this reflective call's effect on the cursor.
              args[1] = cursor;
              args[0] = cursor;
              Map cache = ReflectionRegistry.methodCache;
              Object method = cache.get(625315228);
              if (method == null)
              {
                method = ((Class) ReflectionRegistry.loadClass(51 - KeyEvent.getDeadChar(0, 0),
                        (char) View.MeasureSpec.getMode(0), 41 - View.combineMeasuredStates(0, 0)))
                        .getMethod("", Object.class, Object.class);
                cache.put(625315228, method);
              }
              ((Method) method).invoke(null, args);
            }
            catch (Throwable thrown)
            {
              failure = thrown;
              break decode;
            }
          }
        }
        // Left rotation by rotation places: with length 5 and rotation 2, split is 3, so "abcde"
        // becomes "cdeab"; rotation must not exceed length.
        if (rotation > 0)
        {
          char[] copy = new char[length];
          System.arraycopy(chars, 0, copy, 0, length);
          int split = length - rotation;
          System.arraycopy(copy, 0, chars, split, rotation);
          System.arraycopy(copy, rotation, chars, 0, split);
        }
        if (reverse)
        {
          int counter = decodeStateB + 105;
          decodeStateA = counter % 128;
          int parity = counter % 2;
          char[] reversed = new char[length];
          int position = 0;
          while (true)
          {
            cursor.index = position;
            position = cursor.index;
            if (position >= length)
            {
              break;
            }
            int branch = decodeStateB + 89;
            decodeStateA = branch % 128;
            if (branch % 2 != 0)
            {
              reversed[position] = chars[length % position >>> 1];
              position += 0;
              continue;
            }
            // Mirrors the slice; for length 3, positions 0, 1, 2 take characters 2, 1, 0.
            reversed[position] = chars[length - position - 1];
            position++;
          }
          chars = reversed;
        }
        if (shift > 0)
        {
          int position = 0;
          while (true)
          {
            cursor.index = position;
            position = cursor.index;
            if (position >= length)
            {
              break;
            }
            int branch = decodeStateA + 65;
            decodeStateB = branch % 128;
            if (branch % 2 == 0)
            {
              chars[position] <<= params[3];
              position <<= 0;
              continue;
            }
            // Subtracts params[2] from each character; for example 'd' (100) minus 3 gives 'a'
            // (97).
            chars[position] -= params[2];
            position++;
          }
        }
        String decoded = new String(chars);
        int counter = decodeStateB + 25;
        decodeStateA = counter % 128;
        if ((counter % 2 != 0 ? 0 : 1) != 1)
        {
          try
          {
            int unused = 95 / 0;
            out[0] = decoded;
            return;
          }
          catch (Throwable thrown)
          {
            throw thrown;
          }
        }
        out[0] = decoded;
        return;
      }
      // Method.invoke wraps an exception thrown by the target in InvocationTargetException, so the
      // cause is rethrown in preference to the wrapper.
      Throwable cause = failure.getCause();
      if (cause != null) {
        throw cause;
      }
      throw failure;
    }
    catch (Throwable undeclared)
    {
      // Lets checked exceptions leave a method that declares none.
      throw sneakyThrow(undeclared);
    }
  }
  
  @Override
  public final PayloadWriter toPayloadWriter()
  {
    // Builds a new ByteNumber from the current value on every call; no writer is cached.
    ByteNumber writer = new ByteNumber(value);
    int counter = stateB + 61;
    stateA = counter % 128;
    int parity = counter % 2;
    return writer;
  }
  
  @Override
  public final String toString()
  {
    StringBuilder builder = new StringBuilder();
    int[] params = {};
    Object[] out = new Object[1];
    decodeString(true, params, "", out);
    // The decoded prefix is followed by the value in decimal, because append(Object) uses
    // BigInteger.toString.
    String text = builder.append(((String) out[0]).intern()).append(getValue()).toString();
    int counter = stateA + 39;
    stateB = counter % 128;
    if ((counter % 2 == 0 ? 1 : 0) != 1) {
      return text;
    }
    try
    {
      throw null;
    }
    catch (Throwable thrown)
    {
      throw thrown;
    }
  }
  
  /**
   * Returns the stored value and advances the stateA and stateB counters as a side effect.
   */
  private BigInteger getValue()
  {
    int counter = stateB + 81;
    int next = stateA = counter % 128;
    int parity = counter % 2;
    BigInteger value = this.value;
    int second = next + 95;
    stateB = second % 128;
    if ((second % 2 == 0 ? 86 : 16) != 86) {
      return value;
    }
    try
    {
      throw null;
    }
    catch (Throwable thrown)
    {
      throw thrown;
    }
  }
  
  // Builds a reflective method name from nameBytes.
  private static void buildName(int count, byte start, short offset, Object[] out)
  {
    byte[] source = nameBytes;
    // The first character code is start*3+65, and each later code is the previous code minus
    // nameBytes[position]. position starts at offset+5 because it is incremented before use. With
    // count 2 the name has five characters.
    int current = start * 3 + 65;
    int size = count * 2 + 1;
    int position = offset + 4;
    byte[] bytes = new byte[size];
    int last = size - 1;
    int index;
    if (source == null)
    {
      index = 0;
      current = -last + current;
    }
    else
    {
      index = 0;
    }
    for (;;)
    {
      position++;
      bytes[index] = (byte) current;
      if (index == last)
      {
        // The deprecated hibyte constructor turns each byte into a character with a zero high
        // byte, so negative bytes give codes 128 to 255.
        out[0] = new String(bytes, 0);
        return;
      }
      index++;
      current = -source[position] + current;
    }
  }
  
  static void initNameBytes()
  {
    // Resets the source that buildName reads; the static initializer calls this before anything
    // else runs.
    nameBytes = new byte[]{};
    nameSeed = 181;
  }
  
  /**
   * Erasure turns the cast to T into a no-op, so any Throwable propagates unchecked. The method
   * never returns, which lets callers write throw sneakyThrow(x).
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
