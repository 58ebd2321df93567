package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

public abstract class StringDecryptor8 {

  private static byte[] cipherBytes = null;
  private static int cipherOffset = 0;

  private static byte[] encoded;
  private static int keyZ;
  private static short[] shortData;
  private static int keyX;
  private static int keyY;

  private static int stateA;
  private static int stateB;
  private static int counterA;
  private static int counterB;

  private static CurveParams3 two;
  private static CurveParams3 three;

  static {
    initCipher();
    stateA = 0;
    stateB = 1;
    counterA = 0;
    counterB = 1;
    initKeys();
    two = new BigNumber3(BigInteger.valueOf(2L));
    three = new BigNumber3(BigInteger.valueOf(3L));
    int next = counterB + 53;
    counterA = next % 128;
    if ((next % 2 != 0 ? 0 : 1) != 1) {
      try {
        int quotient = 4 / 0;
      } catch (Throwable e) {
        throw e;
      }
    }
  }

  // Decodes an obfuscated string into out[0].
  private static void decrypt(byte xorKey, int lengthKey, int charKey, int offset, short addend, Object[] out) {
    try {
      DecodeState state = new DecodeState();
      StringBuilder builder = new StringBuilder();
      int yKey = StringDecryptor8.keyY;
      Throwable error;
      decode: {
        int length;
        try {
          Object[] args = new Object[2];
          args[1] = yKey;
          args[0] = lengthKey;
          Map cache = MethodLoader.cache;
          Object method = cache.get(1450409688);
          if (method == null) {
            Class type = (Class) MethodLoader.resolveClass(View.resolveSizeAndState(0, 0, 0) + 67,
                (char) ((android.os.Process.getThreadPriority(0) + 20 >> 6) + 38944),
                829 - KeyEvent.normalizeMetaState(0));
            byte first = (byte) 0;
            byte second = (byte) first;
            Object[] name = new Object[1];
            decryptName(first, second, (byte) (second + 1), name);
            String methodName = (String) name[0];
            Class[] types = new Class[2];
            types[1] = types[0] = int.class;
            method = type.getMethod(methodName, types);
            cache.put(1450409688, method);
          }
          length = (Integer) ((Method) method).invoke(null, args);
        } catch (Throwable thrown) {
          error = thrown;
          break decode;
        }
        int usesBytes;
        if (length == -1) {
          int next = stateA + 115;
          stateB = next % 128;
          int parity = next % 2;
          usesBytes = 1;
        } else {
          int next = stateA + 33;
          stateB = next % 128;
          int parity = next % 2;
          usesBytes = 0;
        }
        if (usesBytes != 0) {
          byte[] data = StringDecryptor8.encoded;
          if (data != null) {
            int size = data.length;
            byte[] copy = new byte[size];
            int index = 0;
            while ((index < size ? 0 : 1) == 0) {
              int next = stateA + 59;
              stateB = next % 128;
              if ((next % 2 == 0 ? 1 : 0) != 1) {
                byte value = data[index];
                byte converted;
                try {
                  Object[] args = {(int) value};
                  Map cache = MethodLoader.cache;
                  Object method = cache.get(41066018);
                  if (method == null) {
                    int classLength = 26 - TextUtils.lastIndexOf("", '0');
                    char classKey = (char) (TextUtils.getOffsetAfter("", 0) + 52538);
                    long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                    Class type = (Class) MethodLoader.resolveClass(classLength, classKey,
                        2165 - (packedPosition < 0L ? -1
                        : packedPosition == 0L ? 0 : 1));
                    byte first = (byte) 0;
                    byte second = (byte) first;
                    Object[] name = new Object[1];
                    decryptName(first, second, (byte) second, name);
                    method = type.getMethod((String) name[0], int.class);
                    cache.put(41066018, method);
                  }
                  converted = (Byte) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                  error = thrown;
                  break decode;
                }
                copy[index] = converted;
                index++;
                continue;
              }
              byte value = data[index];
              byte converted;
              try {
                Object[] args = {(int) value};
                Map cache = MethodLoader.cache;
                Object method = cache.get(41066018);
                if (method == null) {
                  Class type = (Class) MethodLoader.resolveClass((ViewConfiguration.getLongPressTimeout()
                      >> 16) + 27, (char) (52538 - (ViewConfiguration.getScrollBarSize() >> 8)),
                      2165 - View.resolveSize(0, 0));
                  byte first = (byte) 0;
                  byte second = (byte) first;
                  Object[] name = new Object[1];
                  decryptName(first, second, (byte) second, name);
                  method = type.getMethod((String) name[0], int.class);
                  cache.put(41066018, method);
                }
                converted = (Byte) ((Method) method).invoke(null, args);
              } catch (Throwable thrown) {
                error = thrown;
                break decode;
              }
              copy[index] = converted;
              index >>= 1;
            }
            data = copy;
          }
          if (data != null) {
            int next = stateB + 23;
            stateA = next % 128;
            int decoded;
            if ((next % 2 != 0 ? 82 : 1) != 1) {
              byte[] source = StringDecryptor8.encoded;
              int xKey = StringDecryptor8.keyX;
              int position;
              try {
                Object[] args = new Object[2];
                args[1] = xKey;
                args[0] = offset;
                Map cache = MethodLoader.cache;
                Object method = cache.get(1450409688);
                if (method == null) {
                  int classLength = TextUtils.indexOf("", '0', 0, 0) + 68;
                  double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                  Class type = (Class) MethodLoader.resolveClass(classLength,
                      (char) (38944 - (degrees > 0.0 ? 1
                      : degrees == 0.0 ? 0 : -1)),
                      828 - TextUtils.indexOf("", '0'));
                  byte first = (byte) 0;
                  byte second = (byte) first;
                  Object[] name = new Object[1];
                  decryptName(first, second, (byte) (second + 1), name);
                  String methodName = (String) name[0];
                  Class[] types = new Class[2];
                  types[1] = types[0] = int.class;
                  method = type.getMethod(methodName, types);
                  cache.put(1450409688, method);
                }
                position = (Integer) ((Method) method).invoke(null, args);
              } catch (Throwable thrown) {
                error = thrown;
                break decode;
              }
              decoded = (byte) (int) (source[position] ^ 0xf0a445a3044a0a79L)
                  - (int) (StringDecryptor8.keyY | 0xf0a445a3044a0a79L);
            } else {
              byte[] source = StringDecryptor8.encoded;
              int xKey = StringDecryptor8.keyX;
              int position;
              try {
                Object[] args = new Object[2];
                args[1] = xKey;
                args[0] = offset;
                Map cache = MethodLoader.cache;
                Object method = cache.get(1450409688);
                if (method == null) {
                  Class type = (Class) MethodLoader.resolveClass(67
                      - (android.os.Process.getThreadPriority(0) + 20 >> 6),
                      (char) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 38944),
                      829 - (ViewConfiguration.getKeyRepeatDelay() >> 16));
                  byte first = (byte) 0;
                  byte second = (byte) first;
                  Object[] name = new Object[1];
                  decryptName(first, second, (byte) (second + 1), name);
                  String methodName = (String) name[0];
                  Class[] types = new Class[2];
                  types[1] = types[0] = int.class;
                  method = type.getMethod(methodName, types);
                  cache.put(1450409688, method);
                }
                position = (Integer) ((Method) method).invoke(null, args);
              } catch (Throwable thrown) {
                error = thrown;
                break decode;
              }
              decoded = (byte) (int) (source[position] ^ 0xf0a445a3044a0a79L)
                  + (int) (StringDecryptor8.keyY ^ 0xf0a445a3044a0a79L);
            }
            length = (byte) decoded;
          } else {
            length = (short) ((short) (int) (shortData[offset
                + (int) (StringDecryptor8.keyX ^ 0xf0a445a3044a0a79L)] ^ 0xf0a445a3044a0a79L)
                + (int) (StringDecryptor8.keyY ^ 0xf0a445a3044a0a79L));
          }
        }
        if (length > 0) {
          int next = stateA + 109;
          stateB = next % 128;
          int parity = next % 2;
          state.sourceIndex = offset + length - 2 + (int) (StringDecryptor8.keyX ^ 0xf0a445a3044a0a79L)
              + (usesBytes != 0 ? 1 : 0);
          int zKey = StringDecryptor8.keyZ;
          Object appended;
          try {
            Object[] args = new Object[4];
            args[3] = builder;
            args[2] = zKey;
            args[1] = charKey;
            args[0] = state;
            Map cache = MethodLoader.cache;
            Object method = cache.get(1865008631);
            if (method == null) {
              Class type = (Class) MethodLoader.resolveClass((ViewConfiguration.getJumpTapTimeout()
                  >> 16) + 41, (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                  TextUtils.getTrimmedLength("") + 182);
              Class[] types = new Class[4];
              types[0] = Object.class;
              types[2] = types[1] = int.class;
              types[3] = Object.class;
              method = type.getMethod("", types);
              cache.put(1865008631, method);
            }
            appended = ((Method) method).invoke(null, args);
          } catch (Throwable thrown) {
            error = thrown;
            break decode;
          }
          ((StringBuilder) appended).append(state.current);
          state.previous = state.current;
          byte[] data = StringDecryptor8.encoded;
          if (data != null) {
            int size = data.length;
            byte[] copy = new byte[size];
            for (int i = 0; i < size; i++) {
              copy[i] = (byte) (int) (data[i] ^ 0xf0a445a3044a0a79L);
            }
            data = copy;
          }
          int hasBytes;
          if ((data != null ? 94 : 71) != 71) {
            int step = stateA + 51;
            stateB = step % 128;
            int stepParity = step % 2;
            hasBytes = 1;
          } else {
            hasBytes = 0;
          }
          state.position = 1;
          while (state.position < length) {
            if ((hasBytes != 0 ? 74 : 51) != 74) {
              short value = (short) (int) (shortData[state.sourceIndex--]
                  ^ 0xf0a445a3044a0a79L);
              state.current = (char) (state.previous + ((short) (value + addend) ^ xorKey));
            } else {
              int step = stateB + 55;
              stateA = step % 128;
              if ((step % 2 != 0 ? 69 : 35) != 69) {
                byte value = (byte) (int) (StringDecryptor8.encoded[state.sourceIndex--]
                    ^ 0xf0a445a3044a0a79L);
                state.current = (char) (state.previous + ((byte) (value + addend) ^ xorKey));
              } else {
                byte[] source = StringDecryptor8.encoded;
                int index = state.sourceIndex;
                state.sourceIndex = index >>> 0;
                byte value = (byte) (int) (source[index] * -1106683041972352391L);
                state.current = (char) (state.previous + ((byte) (value + addend) ^ xorKey));
              }
            }
            builder.append(state.current);
            state.previous = state.current;
            state.position++;
          }
        }
        out[0] = builder.toString();
        return;
      }
      Throwable cause = error.getCause();
      if (cause != null) {
        throw cause;
      }
      throw error;
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  static void initKeys() {
    keyX = 108325746;
    keyY = 71961161;
    keyZ = 1485839588;
    encoded = new byte[] {};
  }

  public static CurveParams3 curveParams(BigInteger integer) {
    int next = counterB + 35;
    counterA = next % 128;
    if (next % 2 == 0) {
      int bitLength = integer.bitLength();
      int signum = integer.signum();
      int zero = 0;
      if ((signum > 0 ? 0 : 1) != 1) {
        int step = counterA + 17;
        counterB = step % 128;
        if (step % 2 == 0 ? bitLength >= 2 : bitLength >= 2) {
          if ((bitLength >= 3 ? 1 : zero) != 1) {
            int small = BigIntegerHelper.toIntChecked(integer);
            if (small == 2) {
              return two;
            }
            if (small == 3) {
              CurveParams3 result = StringDecryptor8.three;
              int counter = counterA + 59;
              counterB = counter % 128;
              int parity = counter % 2;
              return result;
            }
          }
          BigNumber3 created = new BigNumber3(integer);
          int counter = counterA + 29;
          counterB = counter % 128;
          int parity = counter % 2;
          return created;
        }
      }
      byte xorKey = (byte) (Gravity.getAbsoluteGravity(0, 0) - 12);
      int lengthKey = -20 - MotionEvent.axisFromString("");
      int charKey = -1557796470 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
      int offset = -37675168 - (ViewConfiguration.getTouchSlop() >> 8);
      short addend = (short) Color.argb(0, 0, 0, 0);
      Object[] out;
      Object[] result = out = new Object[1];
      decrypt(xorKey, lengthKey, charKey, offset, addend, out);
      String message = ((String) result[0]).intern();
      throw new IllegalArgumentException(message);
    }
    integer.bitLength();
    integer.signum();
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  public static CompoundValue compoundFrom(int[] values) {
    if (values[0] == 0) {
      int i = 1;
      while ((i < values.length ? 0 : 1) != 1) {
        int next = counterA + 11;
        counterB = next % 128;
        int parity = next % 2;
        if (values[i] > values[i - 1]) {
          i++;
          continue;
        }
        byte xorKey = (byte) (AndroidCharacter.getMirror('0') + 66);
        int lengthKey = TextUtils.indexOf("", '0', 0, 0) + 6;
        long threadTime = SystemClock.currentThreadTimeMillis();
        int charKey = (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) - 1557796430;
        int offset = TextUtils.indexOf("", "") - 37675220;
        short addend = (short) (TextUtils.lastIndexOf("", '0') + 1);
        Object[] out;
        Object[] result = out = new Object[1];
        decrypt(xorKey, lengthKey, charKey, offset, addend, out);
        String message = ((String) result[0]).intern();
        throw new IllegalArgumentException(message);
      }
      CurveParams3 field = StringDecryptor8.two;
      WordBuffer words = new WordBuffer(values);
      CompoundNumber compound = new CompoundNumber(field, words);
      int next = counterA + 39;
      counterB = next % 128;
      if ((next % 2 == 0 ? 26 : 3) == 3) {
        return compound;
      }
      try {
        throw null;
      } catch (Throwable e) {
        throw e;
      }
    }
    long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
    byte xorKey = (byte) ((packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 18);
    int lengthKey = 8 - (android.os.Process.myPid() >> 22);
    int charKey = (ViewConfiguration.getJumpTapTimeout() >> 16) - 1557796436;
    int offset = -37675276 - ExpandableListView.getPackedPositionChild(0L);
    long threadTime = SystemClock.currentThreadTimeMillis();
    short addend = (short) (1 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1));
    Object[] out;
    Object[] result = out = new Object[1];
    decrypt(xorKey, lengthKey, charKey, offset, addend, out);
    String message = ((String) result[0]).intern();
    throw new IllegalArgumentException(message);
  }

  // Decodes a reflective method name into out[0].
  private static void decryptName(byte start, short lengthKey, short valueKey, Object[] out) {
    byte[] map = cipherBytes;
    int size = 1 - lengthKey * 4;
    int keyIndex = start * 2 + 4;
    int value = 105 - valueKey * 3;
    byte[] chars = new byte[size];
    int position;
    if (map == null) {
      keyIndex++;
      value = size + -value;
      position = 0;
    } else {
      position = 0;
    }
    while (true) {
      int nextPosition = position + 1;
      chars[position] = (byte) value;
      if (nextPosition == size) {
        out[0] = new String(chars, 0);
        return;
      }
      byte delta = map[keyIndex];
      keyIndex++;
      value += -delta;
      position = nextPosition;
    }
  }

  static void initCipher() {
    cipherBytes = new byte[] {};
    cipherOffset = 52;
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
