package com.nordarex.tsdk.crypto;

import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;

public final class RandomSource2 extends Context2.Source {
  private static byte[] scrambleKey = null;

  private static int seedOffset = 0;

  private static char[] charTable;

  private static int toggleA;

  private static int toggleB;

  private static int stateA;

  private static int stateB;

  private static BigInteger modulus;

  private FieldElementHolder pair = new FieldElementHolder(this, null, null);

  static {
    initScrambleKey();
    toggleA = 0;
    toggleB = 1;
    stateA = 0;
    stateB = 1;
    resetChars();
    modulus = RandomWrapper.modulus;
    new RandomWrapper(StateCodes.STATE_1);
    int counter = stateA + 53;
    stateB = counter % 128;
    if ((counter % 2 == 0 ? 66 : 96) != 96) {
      try {
        throw null;
      } catch (Throwable e) {
        throw e;
      }
    }
  }

  public static Object dispatch(Object[] args, int selector, int complement, int hash) {
    return bitLength(args);
  }

  // Decodes a string from the char table; params hold start, length, offset and rotation
  private static void decodeString(int[] params, String envelope, boolean reverse, Object[] output) {
    try {
      int counter = toggleA + 65;
      toggleB = counter % 128;
      int parity = counter % 2;
      byte[] p = envelope != null ? envelope.getBytes("ISO-8859-1") : null;
      IndexHolder scratch = new IndexHolder();
      int start = params[0];
      int length = params[1];
      int offset = params[2];
      int and = params[3];
      char[] g = charTable;
      Throwable failure;
      decode: {
        if (g != null) {
          int len = g.length;
          char[] h = new char[len];
          for (int idx = 0; idx < len; idx++) {
            int step = toggleB + 83;
            toggleA = step % 128;
            int stepParity = step % 2;
            char c = g[idx];
            char mapped;
            try {
              Object[] args = {(int) c};
              Map methodCache = ClassResolver.methodCache;
              Object method = methodCache.get(436394827);
              if (method == null) {
                int classId = (ViewConfiguration.getScrollBarSize() >> 8) + 51;
                float complexToFloat = TypedValue.complexToFloat(0);
                Class target = (Class) ClassResolver.resolve(classId,
                    (char) (15254 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1)),
                    472 - AndroidCharacter.getMirror('0'));
                byte first = (byte) 0;
                byte second = (byte) first;
                Object[] name = new Object[1];
                decodeMethodName(first, second, (byte) (second | 0x13), name);
                method = target.getMethod((String) name[0], int.class);
                methodCache.put(436394827, method);
              }
              mapped = (Character) ((Method) method).invoke(null, args);
            } catch (Throwable t) {
              failure = t;
              break decode;
            }
            h[idx] = mapped;
          }
          g = h;
        }

        char[] k = new char[length];
        System.arraycopy(g, start, k, 0, length);

        if (p != null) {
          int step = toggleA + 11;
          toggleB = step % 128;
          char[] gx;
          char kx;
          if ((step % 2 == 0 ? 48 : 83) != 83) {
            gx = new char[length];
            scratch.index = 0;
            kx = '\u0001';
          } else {
            gx = new char[length];
            scratch.index = 0;
            kx = '\0';
          }
          while (true) {
            int index = scratch.index;
            if (index >= length) {
              k = gx;
              break;
            }
            if ((p[index] == 1 ? 28 : 51) != 51) {
              int inner = toggleB + 73;
              toggleA = inner % 128;
              int innerParity = inner % 2;
              char source = k[index];
              char mapped;
              try {
                Object[] args = new Object[2];
                args[1] = (int) kx;
                args[0] = (int) source;
                Map methodCache = ClassResolver.methodCache;
                Object method = methodCache.get(927710185);
                if (method == null) {
                  float complexToFloat = TypedValue.complexToFloat(0);
                  float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                  long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                  Class target = (Class) ClassResolver.resolve((complexToFloat > 0.0F ? 1
                      : complexToFloat == 0.0F ? 0 : -1) + 34,
                      (char) (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
                      1194
                      - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1));
                  byte first = (byte) 0;
                  byte second = (byte) first;
                  Object[] name = new Object[1];
                  decodeMethodName(first, second, (byte) (second | 0x12), name);
                  String methodName = (String) name[0];
                  Class[] types = new Class[2];
                  types[1] = types[0] = int.class;
                  method = target.getMethod(methodName, types);
                  methodCache.put(927710185, method);
                }
                mapped = (Character) ((Method) method).invoke(null, args);
              } catch (Throwable t) {
                failure = t;
                break decode;
              }
              gx[index] = mapped;
            } else {
              char source = k[index];
              char mapped;
              try {
                Object[] args = new Object[2];
                args[1] = (int) kx;
                args[0] = (int) source;
                Map methodCache = ClassResolver.methodCache;
                Object method = methodCache.get(2014389375);
                if (method == null) {
                  int classId = 117 - AndroidCharacter.getMirror('0');
                  double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                  Class target = (Class) ClassResolver.resolve(classId,
                      (char) ((convertQuartSecToDecDegrees > 0.0 ? 1
                      : convertQuartSecToDecDegrees == 0.0 ? 0 : -1) + 32226),
                      (ViewConfiguration.getWindowTouchSlop() >> 8) + 934);
                  byte first = (byte) 0;
                  byte second = (byte) first;
                  Object[] name = new Object[1];
                  decodeMethodName(first, second, (byte) second, name);
                  String methodName = (String) name[0];
                  Class[] types = new Class[2];
                  types[1] = types[0] = int.class;
                  method = target.getMethod(methodName, types);
                  methodCache.put(2014389375, method);
                }
                mapped = (Character) ((Method) method).invoke(null, args);
              } catch (Throwable t) {
                failure = t;
                break decode;
              }
              gx[index] = mapped;
            }

            kx = gx[scratch.index];

            try {
              Object[] args = new Object[2];
              args[1] = scratch;
              args[0] = scratch;
              Map methodCache = ClassResolver.methodCache;
              Object method = methodCache.get(625315228);
              if (method == null) {
                method = ((Class) ClassResolver.resolve(View.combineMeasuredStates(0, 0)
                    + 51, (char) Gravity.getAbsoluteGravity(0, 0), TextUtils.indexOf("", '0') + 42))
                    .getMethod("", Object.class, Object.class);
                methodCache.put(625315228, method);
              }
              ((Method) method).invoke(null, args);
            } catch (Throwable t) {
              failure = t;
              break decode;
            }
          }
        }

        // unscramble
        if (and > 0) {
          char[] j = new char[length];
          System.arraycopy(k, 0, j, 0, length);
          int split = length - and;
          System.arraycopy(j, 0, k, split, and);
          System.arraycopy(j, and, k, 0, split);
        }

        int applyOffset;
        if (reverse) {
          int step = toggleA + 25;
          toggleB = step % 128;
          char[] l;
          int position;
          if ((step % 2 == 0 ? 1 : 0) != 0) {
            l = new char[length];
            position = 1;
          } else {
            l = new char[length];
            position = 0;
          }
          while (true) {
            scratch.index = position;
            position = scratch.index;
            if (position >= length) {
              break;
            }
            int inner = toggleB + 3;
            toggleA = inner % 128;
            if (inner % 2 != 0) {
              l[position] = k[(length >> position) * 1];
              position *= 0;
              continue;
            }
            l[position] = k[length - position - 1];
            position++;
          }
          applyOffset = 1;
          k = l;
        } else {
          applyOffset = 1;
        }

        if ((offset <= 0 ? 0 : applyOffset) != 0) {
          int position = 0;
          while (true) {
            scratch.index = position;
            position = scratch.index;
            if (position >= length) {
              break;
            }
            k[position] -= params[2];
            position++;
          }
        }

        output[0] = new String(k);
        return;
      }
      Throwable cause = failure.getCause();
      if (cause != null) {
        throw cause;
      }
      throw failure;
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  private static Object bitLength(Object[] args) {
    RandomSource2 context = (RandomSource2) args[0];
    int counter = stateA + 73;
    stateB = counter % 128;
    int bitLength;
    if ((counter % 2 == 0 ? 20 : 39) != 20) {
      bitLength = modulus.bitLength();
    } else {
      bitLength = modulus.bitLength();
      try {
        int junk = 92 / 0;
      } catch (Throwable e) {
        throw e;
      }
    }
    int next = stateB + 49;
    stateA = next % 128;
    int parity = next % 2;
    return bitLength;
  }

  static void resetChars() {
    charTable = new char[] {};
  }

  @Override
  public final AsnPublicKey randomElement(SecureRandom random) {
    int[] seed = (int[]) Limbs.dispatch(new Object[0], 367428770, -367428764,
        (int) System.currentTimeMillis());
    FieldOps.dispatch(new Object[] {random, seed}, 493036869, -493036863, (int) System.currentTimeMillis());
    RandomWrapper key = new RandomWrapper(seed);
    int counter = stateA + 77;
    stateB = counter % 128;
    if ((counter % 2 == 0 ? 1 : 0) == 0) {
      return key;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  @Override
  public final KeyPair2 getInfinity() {
    int state = RandomSource2.stateA;
    int counter = state + 97;
    stateB = counter % 128;
    if ((counter % 2 == 0 ? 0 : 1) == 1) {
      FieldElementHolder pair = this.pair;
      state += 25;
      stateB = state % 128;
      int parity = state % 2;
      return pair;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  @Override
  public final KeyPair2 createPoint(AsnPublicKey publicKey, AsnPublicKey privateKey) {
    FieldElementHolder created = new FieldElementHolder(this, publicKey, privateKey);
    int counter = stateA + 123;
    stateB = counter % 128;
    int parity = counter % 2;
    return created;
  }

  @Override
  public final AsnPublicKey fromBigInteger(BigInteger i) {
    RandomWrapper value = new RandomWrapper(i);
    int counter = stateA + 45;
    stateB = counter % 128;
    int parity = counter % 2;
    return value;
  }

  @Override
  public final int getFieldSize() {
    return ((Integer) dispatch(new Object[] {this}, -444270350, 444270350, System.identityHashCode(this))).intValue();
  }

  @Override
  public final boolean supportsCoordinateSystem(int a) {
    int counter = stateA + 37;
    int next = counter % 128;
    stateB = next;
    if ((counter % 2 == 0 ? 0 : 1) != 0) {
      if (a != 2) {
        return false;
      }
    } else {
      try {
        int junk = 10 / 0;
      } catch (Throwable e) {
        throw e;
      }
      if (a != 2) {
        return false;
      }
    }
    next += 95;
    stateA = next % 128;
    int parity = next % 2;
    return true;
  }

  @Override
  public final Context2 cloneCurve() {
    RandomSource2 context = new RandomSource2();
    int counter = stateB + 73;
    stateA = counter % 128;
    int parity = counter % 2;
    return context;
  }

  public RandomSource2() {
    super(modulus);
    coefficientA = fromBigInteger(StateCodes.STATE_0);
    coefficientB = fromBigInteger(BigInteger.valueOf(7L));
    int[] params = {};
    Object[] output = new Object[1];
    decodeString(params, "",
        false, output);
    byte[] bytes = Codec.decode(((String) output[0]).intern());
    order = new BigInteger(1, bytes);
    cofactor = BigInteger.valueOf(1L);
    coordinateSystem = 2;
  }

  // Builds a reflective method name from the scramble key
  private static void decodeMethodName(short lengthKey, int offsetKey, int valueKey, Object[] output) {
    int position = 4 - offsetKey * 3;
    int value = 122 - valueKey * 3;
    int length = 1 - lengthKey * 4;
    byte[] key = scrambleKey;
    byte[] out = new byte[length];
    int index = -1;
    int last = length - 1;
    int keyIndex;
    if (key == null) {
      keyIndex = position + 1;
      index = -1;
      value = -last + position;
    } else {
      keyIndex = position;
    }
    while (true) {
      index++;
      out[index] = (byte) value;
      if (index == last) {
        output[0] = new String(out, 0);
        return;
      }
      byte delta = key[keyIndex];
      keyIndex++;
      value = -delta + value;
    }
  }

  static void initScrambleKey() {
    scrambleKey = new byte[] {};
    seedOffset = 162;
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
