/*
 * Turns a holder object into byte arrays. loadBytes and loadEncoded first read a flag on the
 * holder through FlagHolder.readFlag. If the flag is in the expected state, the holder is
 * converted: BlockCodec.readBlock feeds privateKeyBytes, or PayloadConverter.convert feeds
 * digestBytes. The converted object and a string rebuilt at run time are then passed to
 * KeyEncoder.dispatch. The strings come from charTable through decodeString, which calls methods
 * found by reflection and caches them in ReflectionCache.methods. The static counters step,
 * cursor, stateA and stateB are shared, change on every call, and steer which branch runs.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Has only static members, so all calls share the counters and tables below.
 */
public final class BytecodeLoader {
  /**
   * Byte source read by decodeMethodName; initStatics replaces this null with an empty array.
   */
  private static byte[] dataBytes = null;
  private static int tableSize = 0;
  /**
   * The four counters are stored modulo 128, and their parity picks between branches in the
   * methods below.
   */
  private static int step;
  private static int cursor;
  private static int stateA;
  private static int stateB;
  /**
   * Passed unchanged as the third argument of the per-character mixing call in decodeString.
   */
  private static long seedKey;
  /**
   * Encoded characters that decodeString reads at offset plus index, so offset plus length must
   * stay within this array.
   */
  private static char[] charTable;

  static {
    // The field initializers above run before this block, so initStatics overwrites their null and
    // zero values.
    initStatics();
    step = 0;
    cursor = 1;
    stateA = 0;
    stateB = 1;
    seedKey = -7064908702154596315L;
    charTable = new char[]{};
  }

  // Rebuilds a string from charTable, mixing each character through reflectively loaded methods.
  private static void decodeString(int length, int offset, char xorKey,
      Object[] output) {
    try {
      // The cursor's index is the loop position; it changes only through the reflective call
      // cached under -9173745, so both loops depend on that call to end.
      CharCursor charCursor = new CharCursor();
      // Holds one mixed long per output character between the first pass and the second.
      long[] buf = new long[length];
      charCursor.index = 0;
      Throwable failure;
      while (true) {
        int index = charCursor.index;
        if ((index < length ? 98 : 78) != 78) {
          int counter = cursor + 37;
          step = counter % 128;
          int parity = counter % 2;
          char encoded = charTable[offset + index];
          Map methods;
          long charCode;
          try {
            Object[] args = {(int) encoded};
            methods = ReflectionCache.methods;
            // The Method is cached under a fixed key, so the class load and name lookup happen
            // only on the first miss.
            Object method = methods.get(1073987954);
            if (method == null) {
              Class holder = (Class) ReflectionCache.loadClass(ExpandableListView.getPackedPositionChild(0L)
                  + 36, (char) (54922 - TextUtils.getOffsetAfter("", 0)),
                  2693 - KeyEvent.normalizeMetaState(0));
              byte nameSeed = (byte) 1;
              byte nameShift = (byte) (nameSeed - 1);
              Object[] name = new Object[1];
              decodeMethodName(nameSeed, nameShift, (byte) nameShift, name);
              method = holder.getMethod((String) name[0], int.class);
              methods.put(1073987954, method);
            }
            // A null receiver means the looked-up method must be static; its Long result is
            // unboxed into charCode.
            charCode = (Long) ((Method) method).invoke(null, args);
          } catch (Throwable e) {
            failure = e;
            break;
          }
          long position = charCursor.index;
          long key = seedKey;
          long mixed;
          try {
            Object[] args = new Object[4];
            args[3] = (int) xorKey;
            args[2] = key;
            args[1] = position;
            // The argument order charCode, position, seedKey, xorKey matches the three long
            // parameters and one int parameter declared below.
            args[0] = charCode;
            Object method = methods.get(1625422853);
            if (method == null) {
              int classOffset = (ViewConfiguration.getTouchSlop() >> 8) + 47;
              float minVolume = AudioTrack.getMinVolume();
              Class holder = (Class) ReflectionCache.loadClass(classOffset,
                  (char) (60672 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)),
                  2431 - Color.argb(0, 0, 0, 0));
              byte nameSeed = (byte) 2;
              byte nameShift = (byte) (nameSeed - 2);
              Object[] name = new Object[1];
              decodeMethodName(nameSeed, nameShift, (byte) nameShift, name);
              String methodName = (String) name[0];
              Class[] parameterTypes = new Class[4];
              Class<Long> longType = long.class;
              parameterTypes[0] = longType;
              parameterTypes[1] = longType;
              parameterTypes[2] = longType;
              parameterTypes[3] = int.class;
              method = holder.getMethod(methodName, parameterTypes);
              methods.put(1625422853, method);
            }
            mixed = (Long) ((Method) method).invoke(null, args);
          } catch (Throwable e) {
            failure = e;
            break;
          }
          buf[index] = mixed;
          try {
            Object[] args = new Object[2];
            args[1] = charCursor;
            args[0] = charCursor;
            Object method = methods.get(-9173745);
            if (method == null) {
              Class holder = (Class) ReflectionCache.loadClass(View.combineMeasuredStates(0, 0)
                  + 38, (char) (ImageFormat.getBitsPerPixel(0) + 1), View.getDefaultSize(0, 0) + 896);
              byte nameSeed = (byte) 0;
              byte nameShift = (byte) nameSeed;
              Object[] name = new Object[1];
              decodeMethodName(nameSeed, nameShift, (byte) nameShift, name);
              method = holder.getMethod((String) name[0], Object.class, Object.class);
              methods.put(-9173745, method);
            }
            ((Method) method).invoke(null, args);
          } catch (Throwable e) {
            failure = e;
            break;
          }
          int next = cursor + 1;
          step = next % 128;
          int nextParity = next % 2;
          continue;
        }
        // The second pass restarts the cursor at 0 and narrows each stored long to a char.
        char[] chars = new char[length];
        charCursor.index = 0;
        while (true) {
          int charIndex = charCursor.index;
          if ((charIndex < length ? 1 : 0) != 1) {
            output[0] = new String(chars);
            return;
          }
          // Casting through int keeps only the low 16 bits of the mixed value.
          chars[charIndex] = (char) (int) buf[charIndex];
          try {
            Object[] args = new Object[2];
            args[1] = charCursor;
            args[0] = charCursor;
            Map methods = ReflectionCache.methods;
            Object method = methods.get(-9173745);
            if (method == null) {
              Class holder = (Class) ReflectionCache.loadClass((ViewConfiguration.getFadingEdgeLength()
                  >> 16) + 38, (char) (TextUtils.lastIndexOf("", '0', 0) + 1),
                  (ViewConfiguration.getScrollBarSize() >> 8) + 896);
              byte nameSeed = (byte) 0;
              byte nameShift = (byte) nameSeed;
              Object[] name = new Object[1];
              decodeMethodName(nameSeed, nameShift, (byte) nameShift, name);
              method = holder.getMethod((String) name[0], Object.class, Object.class);
              methods.put(-9173745, method);
            }
            ((Method) method).invoke(null, args);
          } catch (Throwable e) {
            failure = e;
            break;
          }
          int counter = cursor + 109;
          step = counter % 128;
          int parity = counter % 2;
        }
        break;
      }
      // Reflection wraps errors thrown inside invoked methods, so the cause is thrown when there
      // is one and the wrapper itself otherwise.
      Throwable cause = failure.getCause();
      if (cause != null) {
        throw cause;
      }
      throw failure;
    } catch (Throwable undeclared) {
      // rethrow lets checked throwables leave this method without a throws clause.
      throw rethrow(undeclared);
    }
  }

  /**
   * Returns converted bytes when the holder's flag is set, or null if conversion throws an
   * Exception. When the flag is clear, it throws IllegalArgumentException with a message built by
   * decodeString.
   */
  public static byte[] loadBytes(FlagHolder holder, AbstractNodeChain loader) {
    int counter = stateA + 93;
    stateB = counter % 128;
    int parity = counter % 2;
    // The holder's identity hash code is passed along with two constant keys to select and check
    // the flag read.
    boolean enabled = (Boolean) FlagHolder.readFlag(new Object[]{holder}, 1888551245, -1888551245,
        System.identityHashCode(holder));
    int marker = 16;
    if (enabled) {
      byte[] bytes;
      try {
        // privateKeyBytes itself returns null on failure, so a null result can come from either
        // step.
        bytes = privateKeyBytes(BlockCodec.readBlock(holder, loader));
      } catch (Exception e) {
        return null;
      }
      // The new stateA value decides which return path is taken.
      int next = stateB + 83;
      stateA = next % 128;
      if ((next % 2 != 0 ? 34 : marker) != 34) {
        return bytes;
      }
      try {
        int unused = 88 / 0;
        return bytes;
      } catch (Throwable e) {
        throw e;
      }
    }
    int length = KeyEvent.getDeadChar(0, 0) + 16;
    int offset = (ViewConfiguration.getJumpTapTimeout() >> 16) + 20;
    char key = (char) (Color.green(0) + 46045);
    Object[] output = new Object[1];
    decodeString(length, offset, key, output);
    String message = ((String) output[0]).intern();
    throw new IllegalArgumentException(message);
  }

  /**
   * Picks one of two decoded strings by the parity of stateB + 17 and hands keyMaterial and that
   * string to KeyEncoder.dispatch. For example, stateB = 0 gives 17, which is odd, so the first
   * branch runs. Any Exception from decoding, dispatch or the byte[] cast gives null.
   */
  private static byte[] privateKeyBytes(KeyMaterial keyMaterial) {
    int counter = stateB + 17;
    stateA = counter % 128;
    int branch = counter % 2 != 0 ? 43 : 93;
    try {
      Object result;
      if (branch != 93) {
        int length = 2 >>> ViewConfiguration.getKeyRepeatTimeout() / 3;
        int offset = ViewConfiguration.getMaximumFlingVelocity() - 105;
        char key = (char) (51417 - Gravity.getAbsoluteGravity(1, 1));
        Object[] output = new Object[1];
        decodeString(length, offset, key, output);
        result = KeyEncoder.dispatch(new Object[]{keyMaterial, ((String) output[0]).intern()}, 391918853, -391918853,
            System.identityHashCode(keyMaterial));
      } else {
        int length = 3 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
        int offset = ViewConfiguration.getMaximumFlingVelocity() >> 16;
        char key = (char) (Gravity.getAbsoluteGravity(0, 0) + 51417);
        Object[] output = new Object[1];
        decodeString(length, offset, key, output);
        result = KeyEncoder.dispatch(new Object[]{keyMaterial, ((String) output[0]).intern()}, 391918853, -391918853,
            System.identityHashCode(keyMaterial));
      }
      // Interning makes equal decoded strings share one instance before they are compared or used
      // as keys downstream.
      return (byte[]) result;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * With stateA = 0, counter is 17, which is odd. The test below then yields 0, so the
   * flag-checking path runs.
   */
  public static byte[] loadEncoded(FlagHolder holder) {
    int counter = stateA + 17;
    stateB = counter % 128;
    if ((counter % 2 == 0 ? 1 : 0) == 0) {
      if (!(Boolean) FlagHolder.readFlag(new Object[]{holder}, 1888551245, -1888551245,
          System.identityHashCode(holder))) {
        byte[] bytes;
        try {
          // A cleared flag leads to conversion; an Exception from PayloadConverter.convert or
          // digestBytes gives null.
          bytes = digestBytes(PayloadConverter.convert(holder));
        } catch (Exception e) {
          return null;
        }
        int next = stateA + 53;
        stateB = next % 128;
        int parity = next % 2;
        return bytes;
      }
      int length = TextUtils.lastIndexOf("", '0', 0) + 18;
      long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
      // The offset is 2 minus the sign of the packed position, so it lies between 1 and 3.
      int offset = 2 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1);
      char key = (char) ((ViewConfiguration.getTouchSlop() >> 8) + 15863);
      Object[] output = new Object[1];
      decodeString(length, offset, key, output);
      String message = ((String) output[0]).intern();
      throw new IllegalArgumentException(message);
    }
    ((Boolean) FlagHolder.readFlag(new Object[]{holder}, 1888551245, -1888551245,
        System.identityHashCode(holder))).booleanValue();
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  /**
   * Color.rgb(0, 0, 0) is 0xFF000000, which is -16777216. That gives length 3, offset 0, and key
   * 51417 because Color.alpha(0) is 0. The method dispatches payload with the decoded string and
   * returns null on any Exception.
   */
  private static byte[] digestBytes(DigestInfo payload) {
    int current = stateA;
    int one = 1;
    int counter = current + 1;
    stateB = counter % 128;
    int parity = counter % 2;
    byte[] bytes;
    try {
      int length = Color.rgb(0, 0, 0) + 16777219;
      int offset = Color.rgb(0, 0, 0) + 16777216;
      char key = (char) (51417 - Color.alpha(0));
      Object[] output = new Object[1];
      decodeString(length, offset, key, output);
      bytes = (byte[]) KeyEncoder.dispatch(new Object[]{payload, ((String) output[0]).intern()}, 391918853, -391918853,
          System.identityHashCode(payload));
    } catch (Exception e) {
      return null;
    }
    int next = stateB + 109;
    stateA = next % 128;
    if ((next % 2 != 0 ? 0 : one) != 0) {
      return bytes;
    }
    try {
      int unused = 70 / 0;
      return bytes;
    } catch (Throwable e) {
      throw e;
    }
  }

  // Rebuilds a reflective method name from dataBytes.
  private static void decodeMethodName(byte seed, byte shift, int count, Object[] output) {
    // Every call in this class passes a count of 0, so length is 1. One byte is written and the
    // method returns before dataBytes is read.
    int length = 1 - count * 2;
    int position = 4 - shift * 3;
    byte[] source = dataBytes;
    int value = 101 - seed;
    byte[] result = new byte[length];
    int index;
    if (source == null) {
      position++;
      value = -value + length;
      index = 0;
    } else {
      index = 0;
    }
    while (true) {
      int next = index + 1;
      result[index] = (byte) value;
      if (next == length) {
        // The high-byte String constructor with 0 maps each byte to the char of its unsigned
        // value, 0 to 255.
        output[0] = new String(result, 0);
        return;
      }
      byte delta = source[position];
      position++;
      // Each later byte is the previous value minus the next source byte, and position advances by
      // one each step.
      value = -delta + value;
      index = next;
    }
  }

  /**
   * Called from the static initializer; it sets dataBytes to an empty array so decodeMethodName
   * takes its non-null path.
   */
  static void initStatics() {
    dataBytes = new byte[]{};
    tableSize = 212;
  }

  /**
   * The unchecked cast to T is erased, so any Throwable, checked or not, is thrown as is. The
   * RuntimeException return type lets callers write throw rethrow(e).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
