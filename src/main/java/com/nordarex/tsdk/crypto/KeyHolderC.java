/*
 * Holds a list of int indices that must form a permutation of 0..n-1, converting it to and from a
 * byte layout of a count header followed by fixed-width entries. The constructor parses and
 * validates bytes, toBytes writes the same layout back, and equals, hashCode and toString work
 * only from the values array. Message and label text comes from decodeString, which calls helper
 * methods looked up by reflection and cached in ReflectionCache.methods by integer key. decodeName
 * builds the helper method names from the key table. The static counters stateA, stateB, stepA and
 * stepB are updated on most calls, and their parity chooses between code branches.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class KeyHolderC extends Object
{
  /**
   * Alternative table that decodeString reads backward through state.index when the byte table is
   * not in use; each entry is XORed with the same long constant before use.
   */
  private static short[] shortTable;
  private static int keySeed = 0;
  /**
   * Index list set only by the constructor; once construction succeeds it holds distinct values
   * each in [0, values.length).
   */
  private int []values;
  private static int seedC;
  /**
   * Byte table read by decodeString; every entry read from it is XORed with the long constant
   * 0xf0a445a3044a0a79L and narrowed back to a byte.
   */
  private static byte[] dataBytes;
  private static int seedB;
  private static int seedA;
  /**
   * Source for decodeName; successive bytes are subtracted from a running value to produce each
   * name character.
   */
  private static byte[] key;
  /**
   * stateA/stateB and stepA/stepB are shared mutable counters; each update keeps a value in [0,
   * 128) through % 128, and callers branch on the parity of the pre-modulo sum.
   */
  private static int stateB = 0;
  private static int stateA = 1;
  private static int stepB = 0;
  private static int stepA = 1;

/**
 * Runs once when the class loads, before any constructor or static method can read the tables or
 * seeds.
 */
static
{
  // Must run first so that key and keySeed are set before anything else in this block or any later
  // decodeName call uses them.
  initStatics();
  stepB = 0;
  stepA = 1;
  stateB = 0;
  stateA = 1;
  seedC = 1948928445;
  seedA = 1943527917;
  seedB = 71961107;
  dataBytes = new byte[] { } ;
}

/**
 * The seed, mult and coder arguments are not used; the call always goes to compareKeys with
 * input[0] as this instance and input[1] as the other object.
 */
public static Object dispatch(Object[] input, int seed, int mult, int coder)
{
 return compareKeys(input);
}

// Builds an obfuscated string; the result is stored in dst[0].
private static void decodeString(byte buf, int len, int off, int xorConst, short shift, Object[] dst)
{
  try
  {
    // DecodeState carries index, pos, current and prev between the reflective helper and the
    // character loop below, so both share one cursor.
    DecodeState state = new DecodeState();
    StringBuilder sb = new StringBuilder();
    int seed = seedB;
    Throwable failure;
    // Any exception thrown inside this labeled block is stored in failure, and control jumps past
    // the normal return to the unwrapping code at the end.
    decode:
    {
      int count;
      int valid;
      try
      {
        Object[] args = new Object[2];
        args[1] = seed;
        args[0] = len;
        Map cache = ReflectionCache.methods;
        // The Method is resolved once per cache key through ReflectionCache.loadClass and
        // decodeName, then stored, so later calls reuse it without another lookup.
        Object method = cache.get(1450409688);
        if(method == null)
        {
          int classIndex = 67 - TextUtils.getTrimmedLength("");
          char classKey = (char) (38944 - View.MeasureSpec.makeMeasureSpec(0, 0));
          long uptime = SystemClock.uptimeMillis();
          Class type = (Class) ReflectionCache.loadClass(classIndex, classKey,
              830 - (uptime < 0L ? -1 : uptime == 0L ? 0 : 1));
          byte first = (byte) 0;
          byte second = (byte) first;
          Object[] name = new Object[1];
          decodeName(first, second, (byte) second, name);
          String methodName = (String) name[0];
          Class[] types = new Class[2];
          types[1] = types[0] = int.class;
          method = type.getMethod(methodName, types);
          cache.put(1450409688, method);
        }
        // The helper receives (len, seedB); a result of -1 marks the length as unavailable, which
        // sets valid to 0 and selects the local-table path.
        count = (Integer) ((Method) method).invoke(null, args);
        valid = count == -1 ? 0 : 1;
      }
      catch(Throwable e)
      {
        failure = e;
        break decode;
      }
      // Fall back to the local tables when the lookup gave no length
      int useTables;
      if(valid != 1)
      {
        useTables = 1;
      }
      else
      {
        useTables = 0;
      }
      if(useTables != 0)
      {
        // Builds a transformed copy of dataBytes one byte at a time through a second cached
        // helper; the original table is left unchanged.
        byte[] table = dataBytes;
        if(table != null)
        {
          int step = stepB + 21;
          stepA = step % 128;
          int parity = step % 2;
          int length = table.length;
          byte[] decoded = new byte[length];
          for(int i = 0;i < length;i++)
          {
            int step2 = stepB + 91;
            stepA = step2 % 128;
            int parity2 = step2 % 2;
            byte raw = table[i];
            byte value;
            try
            {
              Object[] args = {(int) raw};
              Map cache = ReflectionCache.methods;
              Object method = cache.get(41066018);
              if(method == null)
              {
                float friction = ViewConfiguration.getScrollFriction();
                Class type = (Class) ReflectionCache.loadClass(28
                    - (friction > 0.0F ? 1 : friction == 0.0F ? 0 : -1),
                    (char) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 52538),
                    2165 - (ViewConfiguration.getLongPressTimeout() >> 16));
                byte first = (byte) 0;
                byte second = (byte) (first + 1);
                Object[] name = new Object[1];
                decodeName(first, second, (byte) (second - 1), name);
                method = type.getMethod((String) name[0], int.class);
                cache.put(41066018, method);
              }
              value = (Byte) ((Method) method).invoke(null, args);
            }
            catch(Throwable e)
            {
              failure = e;
              break decode;
            }
            decoded[i] = value;
          }
          table = decoded;
        }
        // The character count comes from dataBytes at the index the (xorConst, seedA) helper
        // returns; the two branches, chosen by parity, differ only in how seedB is combined with
        // that byte.
        if(table != null)
        {
          int step = stepA + 9;
          stepB = step % 128;
          int result;
          if(step % 2 != 0)
          {
            byte[] source = dataBytes;
            int seedValue = seedA;
            int index;
            try
            {
              Object[] args = new Object[2];
              args[1] = seedValue;
              args[0] = xorConst;
              Map cache = ReflectionCache.methods;
              Object method = cache.get(1450409688);
              if(method == null)
              {
                Class type = (Class) ReflectionCache.loadClass((ViewConfiguration.getJumpTapTimeout()
                    >> 16) + 67, (char) (38944 - Color.green(0)),
                    829 - Drawable.resolveOpacity(0, 0));
                byte first = (byte) 0;
                byte second = (byte) first;
                Object[] name = new Object[1];
                decodeName(first, second, (byte) second, name);
                String methodName = (String) name[0];
                Class[] types = new Class[2];
                types[1] = types[0] = int.class;
                method = type.getMethod(methodName, types);
                cache.put(1450409688, method);
              }
              index = (Integer) ((Method) method).invoke(null, args);
            }
            catch(Throwable e)
            {
              failure = e;
              break decode;
            }
            result = (byte) (int) (source[index] ^ 0xf0a445a3044a0a79L)
                / (int) (seedB * -1106683041972352391L);
          }
          else
          {
            byte[] source = dataBytes;
            int seedValue = seedA;
            int index;
            try
            {
              Object[] args = new Object[2];
              args[1] = seedValue;
              args[0] = xorConst;
              Map cache = ReflectionCache.methods;
              Object method = cache.get(1450409688);
              if(method == null)
              {
                Class type = (Class) ReflectionCache.loadClass(AndroidCharacter.getMirror('0')
                    + 19, (char) (38944 - (ViewConfiguration.getKeyRepeatDelay() >> 16)),
                    829 - TextUtils.getOffsetAfter("", 0));
                byte first = (byte) 0;
                byte second = (byte) first;
                Object[] name = new Object[1];
                decodeName(first, second, (byte) second, name);
                String methodName = (String) name[0];
                Class[] types = new Class[2];
                types[1] = types[0] = int.class;
                method = type.getMethod(methodName, types);
                cache.put(1450409688, method);
              }
              index = (Integer) ((Method) method).invoke(null, args);
            }
            catch(Throwable e)
            {
              failure = e;
              break decode;
            }
            result = (byte) (int) (source[index] ^ 0xf0a445a3044a0a79L)
                + (int) (seedB ^ 0xf0a445a3044a0a79L);
          }
          count = (byte) result;
        }
        else
        {
          // With no byte table, the count is taken from shortTable instead, at a position offset
          // by xorConst and the XORed seedA.
          count = (short) ((short) (int) (shortTable[xorConst
              + (int) (seedA ^ 0xf0a445a3044a0a79L)] ^ 0xf0a445a3044a0a79L)
              + (int) (seedB ^ 0xf0a445a3044a0a79L));
        }
      }
      // A count of zero or less skips the whole loop, so dst[0] receives an empty string.
      if((count > 0 ? 1 : 0) != 0)
      {
        int step = stepB + 101;
        int next = step % 128;
        stepA = next;
        int start;
        int adjust;
        adjusted:
        {
          if(step % 2 == 0)
          {
            start = (xorConst % count >> 4) - (int) (seedA + -1106683041972352391L);
            if(useTables != 0)
            {
              adjust = 1;
              break adjusted;
            }
          }
          else
          {
            start = xorConst + count - 2 + (int) (seedA ^ 0xf0a445a3044a0a79L);
            if(useTables != 0)
            {
              adjust = 1;
              break adjusted;
            }
          }
          next += 117;
          stepB = next % 128;
          int parity = next % 2;
          adjust = 0;
        }
        // state.index is the starting read position, and the loop below decrements it for each
        // character. adjust adds 1 only on the local-table path.
        state.index = start + adjust;
        int seedValue = seedC;
        Object target;
        try
        {
          Object[] args = new Object[4];
          args[3] = sb;
          args[2] = seedValue;
          args[1] = off;
          args[0] = state;
          Map cache = ReflectionCache.methods;
          // This third helper takes (state, off, seedC, sb) and returns the builder that receives
          // the first character; it is expected to set state.current.
          Object method = cache.get(1865008631);
          if(method == null)
          {
            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
            Class type = (Class) ReflectionCache.loadClass(41 - (degrees
                > 0.0 ? 1 : degrees == 0.0 ? 0 : -1),
                (char) (ViewConfiguration.getJumpTapTimeout() >> 16),
                182 - (ViewConfiguration.getScrollBarSize() >> 8));
            Class[] types = new Class[4];
            types[0] = Object.class;
            types[2] = types[1] = int.class;
            types[3] = Object.class;
            method = type.getMethod("", types);
            cache.put(1865008631, method);
          }
          target = ((Method) method).invoke(null, args);
        }
        catch(Throwable e)
        {
          failure = e;
          break decode;
        }
        ((StringBuilder) target).append(state.current);
        // prev must be updated before the loop, because each later character is computed relative
        // to the one before it.
        state.prev = state.current;
        byte[] table = dataBytes;
        if(table != null)
        {
          int length = table.length;
          byte[] decoded = new byte[length];
          for(int i = 0;i < length;i++)
          {
            decoded[i] = (byte) (int) (table[i] ^ 0xf0a445a3044a0a79L);
          }
          table = decoded;
        }
        int useBytes;
        if(table != null)
        {
          int step2 = stepB + 101;
          stepA = step2 % 128;
          int parity = step2 % 2;
          useBytes = 1;
        }
        else
        {
          useBytes = 0;
        }
        // pos starts at 1 because the first character has already been appended, so the loop
        // produces exactly count characters in total.
        state.pos = 1;
        while(state.pos < count)
        {
          if((useBytes != 0 ? 67 : 9) != 67)
          {
            short raw = (short) (int) (shortTable[state.index--]
                ^ 0xf0a445a3044a0a79L);
            // Each character equals the previous one plus ((raw + shift) ^ buf); for example, prev
            // 65, raw 10, shift 5 and buf 0 give 65 + 15 = 80.
            state.current = (char) (state.prev + ((short) (raw + shift) ^ buf));
          }
          else
          {
            byte raw = (byte) (int) (dataBytes[state.index--]
                ^ 0xf0a445a3044a0a79L);
            state.current = (char) (state.prev + ((byte) (raw + shift) ^ buf));
          }
          sb.append(state.current);
          state.prev = state.current;
          state.pos++;
        }
      }
      dst[0] = sb.toString();
      return;
    }
    // Method.invoke wraps exceptions thrown by the target in InvocationTargetException, so the
    // cause, when present, is rethrown in place of the wrapper.
    Throwable cause = failure.getCause();
    if(cause != null)
    {
      throw cause;
    }
    throw failure;
  }
  catch(Throwable thrown)
  {
    // rethrow lets checked exceptions leave this method without a throws clause.
    throw rethrow(thrown);
  }
}

/**
 * objs[0] is cast without a check, so the caller must pass a KeyHolderC there; objs[1] may be any
 * object.
 */
private static Object compareKeys(Object []objs)
{
  KeyHolderC first = ((KeyHolderC) objs[0]);
  Object obj = objs[1];
  int step = stateB + 61;
  stateA = step % 128;
  int parity = step % 2;
  // instanceof is false for null and for other types, so both cases return Boolean.FALSE without
  // comparing anything.
  if((!(obj instanceof KeyHolderC) ? 23 : 48) != 23)
  {
    KeyHolderC second = (KeyHolderC) obj;
    // Equality is decided by ArrayOps2 on the two values arrays; the time argument only fills the
    // unused coder slot in the dispatch signature.
    boolean res = (Boolean) ArrayOps2.dispatch(new Object[] {first.values, second.values }, 2069333359, -2069333359,
        (int) System.currentTimeMillis());
    int step2 = stateA + 31;
    stateB = step2 % 128;
    if((step2 % 2 != 0 ? 22 : 10) != 22)
    {
      return res;
    }
    try
    {
      throw null;
    }
    catch(Throwable e)
    {
      throw e;
    }
  }
  return Boolean.FALSE;
}

// Each value must be an in-range index that occurs only once.
private static boolean distinctIndices(int []indices)
{
  int length = indices.length;
  // mask[k] records that index k has already been seen, which gives linear-time duplicate
  // detection without sorting.
  boolean []mask = new boolean[length];
  int i = 0;
  while(true)
  {
    // When every element has passed, the method returns true; an empty array returns true
    // immediately.
    if((i < length ? 27 : 89) != 27)
    {
      return true;
    }
    int counter = stateB;
    int step = counter + 13;
    stateA = step % 128;
    if((step % 2 == 0 ? 12 : 22) != 12)
    {
      int index = indices[i];
      // On the checking path, [2,0,1] passes, [1,1] fails at the second element because mask[1] is
      // already set, and [3] fails because 3 is not below the length 1.
      if(index >= 0 && (index < length ? 1 : 0) == 1)
      {
        counter += 81;
        stateA = counter % 128;
        int parity = counter % 2;
        if(!mask[index])
        {
          mask[index] = true;
          i++;
          continue;
        }
      }
      return false;
    }
    int index = indices[i];
    try
    {
      throw null;
    }
    catch(Throwable e)
    {
      throw e;
    }
  }
}

@Override
public final int hashCode()
{
  int step = stateB + 3;
  stateA = step % 128;
  int parity = step % 2;
  // The hash depends only on the contents of values, matching equals, which also compares only
  // values.
  int hash = ByteArrays.hashOf(this.values);
  int step2 = stateB + 49;
  stateA = step2 % 128;
  if((step2 % 2 == 0 ? 1 : 0) != 1)
  {
    return hash;
  }
  try
  {
    throw null;
  }
  catch(Throwable e)
  {
    throw e;
  }
}

@Override
public final String toString()
{
  // The result is a decoded prefix, then values[0], then a decoded separator before each later
  // value, then a decoded suffix; for values {2,0,1}, that is prefix, 2, sep, 0, sep, 1, suffix.
  StringBuilder sb = new StringBuilder();
  byte buf = (byte) (TextUtils.lastIndexOf("", '0', 0, 0) + 1);
  int len = -105 - (KeyEvent.getMaxKeyCode() >> 16);
  int off = MotionEvent.axisFromString("") - 1885356904;
  int xorConst = TextUtils.getTrimmedLength("") - 2006838149;
  long packed = ExpandableListView.getPackedPositionForChild(0, 0);
  short shift = (short) ((packed < 0L ? -1 : packed == 0L ? 0 : 1) - 61);
  Object[] out = new Object[1];
  decodeString(buf, len, off, xorConst, shift, out);
  // values[0] is read unguarded, which is sound for constructed instances because the constructor
  // rejects a zero count.
  String res = sb.append(((String) out[0]).intern()).append(values[0]).toString();
  int step = stateB + 73;
  stateA = step % 128;
  int parity = step % 2;
  // The separator is decoded again on every iteration, so a list of n values causes n-1 separator
  // decodes.
  for(int i = 1;i < values.length;i++)
  {
    StringBuilder next = new StringBuilder().append(res);
    float minVolume = AudioTrack.getMinVolume();
    byte sepBuf = (byte) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
    int sepLen = -104 - Color.alpha(0);
    long cpuTime = android.os.Process.getElapsedCpuTime();
    int sepOff = (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1) - 1885356953;
    int sepXor = (android.os.Process.myPid() >> 22) - 2006838149;
    short sepShift = (short) (-48 - (ViewConfiguration.getWindowTouchSlop() >> 8));
    Object[] sepOut = new Object[1];
    decodeString(sepBuf, sepLen, sepOff, sepXor, sepShift, sepOut);
    res = next.append(((String) sepOut[0]).intern()).append(values[i]).toString();
  }
  StringBuilder tail = new StringBuilder().append(res);
  byte endBuf = (byte) TextUtils.indexOf("", "", 0, 0);
  long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
  int endLen = -104 - (zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1);
  int endOff = -1885356903 - ExpandableListView.getPackedPositionGroup(0L);
  int endXor = -2006838148 - KeyEvent.normalizeMetaState(0);
  short endShift = (short) (62 - TextUtils.getOffsetAfter("", 0));
  Object[] endOut = new Object[1];
  decodeString(endBuf, endLen, endOff, endXor, endShift, endOut);
  String result = tail.append(((String) endOut[0]).intern()).toString();
  int step2 = stateB + 17;
  stateA = step2 % 128;
  int parity2 = step2 % 2;
  return result;
}

@Override
public final boolean equals(Object obj)
{
  return (Boolean) dispatch(new Object[] {this, obj }, -282567111, 282567111, System.identityHashCode(this));
}

// Layout: the value count in the first 4 bytes, then each value in a fixed number of bytes.
public final byte[] toBytes()
{
  int step = stateA + 13;
  stateB = step % 128;
  int parity = step % 2;
  int length = values.length;
  int maxIndex = length - 1;
  // The entry width comes from IntFolder applied to the largest index, length - 1, which is the
  // same call the constructor makes, so the bytes written here read back with the same layout.
  int width = ((Integer) IntFolder.dispatch(new Object[] {maxIndex }, 1052568050, -1052568050, maxIndex))
      .intValue();
  // The first 4 bytes hold the count and the rest hold the entries; for example, 3 values with
  // width 2 need 3*2 + 4 = 10 bytes.
  byte []res = new byte[length * width + 4];
  // The count is written at offset 0 before any entry, and entries start at offset 4.
  ByteCodec2.dispatch(new Object[] {Integer.valueOf(length), res, Integer.valueOf(0) }, 1698506282,
      -1698506278, length);
  int i = 0;
  while((i < length ? 23 : 54) != 54)
  {
    int step2 = stateB + 37;
    stateA = step2 % 128;
    if((step2 % 2 == 0 ? 23 : 91) != 23)
    {
      int value = values[i];
      // Value i is written at offset i*width + 4, using width bytes.
      ByteCodec2.dispatch(new Object[] {Integer.valueOf(value), res, Integer.valueOf(i * width + 4),
          Integer.valueOf(width) }, -1550909992, 1550909994, value);
      i++;
      continue;
    }
    int value = values[i];
    ByteCodec2.dispatch(new Object[] {Integer.valueOf(value), res, Integer.valueOf(2 - i * width),
        Integer.valueOf(width) }, -1550909992, 1550909994, value);
    i += 85;
  }
  return res;
}

/**
 * The input must have more than 4 bytes, a length that exactly matches the count header, and
 * values that form a permutation; otherwise IllegalArgumentException is thrown with a decoded
 * message.
 */
public KeyHolderC(byte[] stored)
{
  super();
  if(stored.length > 4)
  {
    // Reads the count from the first 4 bytes at offset 0, the inverse of the header written by
    // toBytes.
    int count = ((Integer) ByteCodec2.dispatch(new Object[] {stored, Integer.valueOf(0) }, -1651548992,
        1651548995, 0)).intValue();
    int maxIndex = count - 1;
    int width = ((Integer) IntFolder.dispatch(new Object[] {maxIndex }, 1052568050, -1052568050, maxIndex))
        .intValue();
    // With count 3 and width 2, the input must be exactly 10 bytes. Since the length must also
    // exceed 4, count*width must be positive, so a zero count is rejected.
    if(stored.length == count * width + 4)
    {
      values = new int[count];
      for(int i = 0;i < count;i++)
      {
        // Entry i starts at i*width + 4; for width 2, the entries start at offsets 4, 6 and 8.
        int offset = i * width + 4;
        values[i] = ((Integer) ByteCodec2.dispatch(new Object[] {stored, Integer.valueOf(offset),
            Integer.valueOf(width) }, 285879408, -285879403, offset)).intValue();
      }
      // Reaching this line requires a correctly sized input; returning here leaves values set,
      // while failing falls through to the exception below.
      if(distinctIndices(values))
      {
        return;
      }
      byte buf = (byte) TextUtils.getTrimmedLength("");
      float friction = ViewConfiguration.getScrollFriction();
      int len = (friction > 0.0F ? 1 : friction == 0.0F ? 0 : -1) - 91;
      int off = -1885356891 - TextUtils.indexOf("", "", 0);
      int xorConst = KeyEvent.getDeadChar(0, 0) - 2006838164;
      short shift = (short) ((ViewConfiguration.getTouchSlop() >> 8) - 126);
      Object[] out = new Object[1];
      decodeString(buf, len, off, xorConst, shift, out);
      String message = ((String) out[0]).intern();
      throw new IllegalArgumentException(message);
    }
    // This message is for a length that disagrees with the header; the code after this block
    // handles input of 4 bytes or fewer.
    float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
    byte buf = (byte) (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1);
    int len = TextUtils.indexOf("", "") - 90;
    int off = (KeyEvent.getMaxKeyCode() >> 16) - 1885356891;
    long group = ExpandableListView.getPackedPositionForGroup(0);
    int xorConst = (group < 0L ? -1 : group == 0L ? 0 : 1) - 2006838164;
    long child = ExpandableListView.getPackedPositionForChild(0, 0);
    short shift = (short) (-127 - (child < 0L ? -1 : child == 0L ? 0 : 1));
    Object[] out = new Object[1];
    decodeString(buf, len, off, xorConst, shift, out);
    String message = ((String) out[0]).intern();
    throw new IllegalArgumentException(message);
  }
  // Input of 4 bytes or fewer cannot hold a count header plus any entry, so it is rejected with
  // its own decoded message.
  byte buf = (byte) TextUtils.getCapsMode("", 0, 0);
  int len = View.MeasureSpec.getSize(0) - 90;
  int off = -1885356891 - (ViewConfiguration.getPressedStateDuration() >> 16);
  int xorConst = TextUtils.indexOf("", '0', 0) - 2006838163;
  short shift = (short) (-126 - View.MeasureSpec.getSize(0));
  Object[] out = new Object[1];
  decodeString(buf, len, off, xorConst, shift, out);
  String message = ((String) out[0]).intern();
  throw new IllegalArgumentException(message);
}

// Decodes a reflective method name from the key table; the result is stored in dst[0].
private static void decodeName(short offsetSeed, byte valueSeed, int lengthSeed, Object[] dst)
{
  // The output length is 2*lengthSeed + 1 and reading starts at 4*offsetSeed + 4; for example,
  // seeds of 2 and 1 give 5 characters read from position 8 onward.
  byte[] source = key;
  int value = valueSeed * 3 + 102;
  int length = lengthSeed * 2 + 1;
  int pos = offsetSeed * 4 + 4;
  byte[] res = new byte[length];
  int idx = -1;
  int last = length - 1;
  if(source == null)
  {
    int nextPos = pos;
    nextPos++;
    value = pos + -value;
    pos = nextPos;
  }
  while(true)
  {
    idx++;
    // Each output byte is the running value, which then drops by the next key byte, so key bytes
    // hold differences between adjacent characters.
    res[idx] = (byte) value;
    if(idx == last)
    {
      // The String(byte[], int hibyte) constructor with hibyte 0 maps each byte b to the char (b &
      // 0xff), so every character falls in 0..255.
      dst[0] = new String(res, 0);
      return;
    }
    byte delta = source[pos];
    pos++;
    value += -delta;
  }
}

/**
 * Sets the tables that decodeName reads; the static initializer calls this before any other
 * assignment.
 */
static void initStatics()
{
  key = new byte[] { };
  keySeed = 218;
}

/**
 * The unchecked cast to the type parameter T lets any Throwable, checked or not, pass through
 * callers that declare no throws clause. The RuntimeException return type lets callers write throw
 * rethrow(e) so the compiler sees the path end.
 */
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
{
  throw (T) thrown;
}
}
