/*
 * Computes a 32-bit-word block hash. processWord packs input into a 16-word block, and
 * processBlock expands it to 64 words and runs 64 rounds built from ch, maj, sigma0, sigma1 and
 * two rotation mixes reached through dispatch. processLength stores the 64-bit length in words 14
 * and 15 before the last block. read runs finish, writes h0 through h6 as 28 bytes and resets.
 * Most methods step the class-wide counters stateA and stateB modulo 128, and their parity picks
 * branches. Text is rebuilt at run time by decodeString and decodeMethodName, which find helper
 * methods by reflection and cache them in ReflectionCache.methodCache.
 */
package com.nordarex.tsdk.crypto;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

public final class Sha256Digest extends BaseDigest {
  /**
   * Byte table that decodeMethodName reads as successive deltas from a start position;
   * initDecodeBytes fills it.
   */
  private static byte[] decodeBytes = null;
  private static int decodeKey = 0;
  /**
   * Key character that decodeString passes through the reflected mapper; the mapped value is used
   * as the column count of the table grid.
   */
  private static char decodeChar;
  /**
   * Character grid read row-major: decodeString maps each entry through the reflected mapper, then
   * reads output characters at row * columns + column.
   */
  private static char[] decodeTable;
  /**
   * Counters stepped only by decodeString, each new value being the other counter plus a fixed
   * step, modulo 128.
   */
  private static int decodeCounterA;
  private static int decodeCounterB;
  /**
   * Shared by every instance and thread. Each update takes the other counter plus a fixed step
   * modulo 128, so values stay in 0..127, and the parity of the sum picks a branch.
   */
  private static int stateA;
  private static int stateB;
  /**
   * Sixty-four round constants, one per compression round, indexed by srcPos in processBlock.
   */
  private static int[] constants;

  /**
   * Count of words already stored in the current block. processWord writes at this index, and
   * processBlock sets it back to 0.
   */
  private int blockIndex;

  private int h6;

  private int h1;

  private int h7;

  private int h4;

  private int h5;

  private int h2;

  private int h3;

  /**
   * h0 through h7 are the eight chaining values. reset loads fixed starts, each processBlock adds
   * its working values into them, and read outputs h0 to h6.
   */
  private int h0;

  /**
   * Message schedule: entries 0..15 hold the block being filled, and processBlock derives entries
   * 16..63 from them before each compression.
   */
  private int[] words = new int[64];

  static {
    // Loads the decoder tables before any method can call decodeString or decodeMethodName; the
    // counters then start at stateA 0 and stateB 1.
    initDecodeBytes();
    decodeCounterA = 0;
    decodeCounterB = 1;
    stateA = 0;
    stateB = 1;
    initDecodeTables();
    // Filled once here and afterwards only read, by processBlock.
    constants = new int[]{
        1116352408, 1899447441, -1245643825, -373957723, 961987163, 1508970993, -1841331548, -1424204075,
        -670586216, 310598401, 607225278, 1426881987, 1925078388, -2132889090, -1680079193, -1046744716,
        -459576895, -272742522, 264347078, 604807628, 770255983, 1249150122, 1555081692, 1996064986,
        -1740746414, -1473132947, -1341970488, -1084653625, -958395405, -710438585, 113926993, 338241895,
        666307205, 773529912, 1294757372, 1396182291, 1695183700, 1986661051, -2117940946, -1838011259,
        -1564481375, -1474664885, -1035236496, -949202525, -778901479, -694614492, -200395387, 275423344,
        430227734, 506948616, 659060556, 883997877, 958139571, 1322822218, 1537002063, 1747873779,
        1955562222, 2024104815, -2067236844, -1933114872, -1866530822, -1538233109, -1090935817, -965641998
    };
    // With stateA at 0, next is 109, so stateB becomes 109; 109 is odd, so the 65 arm is chosen
    // and the throw is skipped.
    int next = stateA + 109;
    stateB = next % 128;
    if ((next % 2 == 0 ? 39 : 65) != 65) {
      try {
        throw null;
      } catch (Throwable e) {
        throw e;
      }
    }
  }

  // Picks the operation from the mixed selector arguments: Sigma1, Sigma0 or a copy of the digest.
  public static Object dispatch(Object[] args, int first, int second, int third) {
    // The callers pass key pairs that make selector come out as 0, 1 or 2. Example with second = 1
    // - first, as wrapCompound uses, at first 0 and second 1: 0 - 964 + 965 = 1; the first bitwise
    // term is ~0 = -1, giving +964; the second reduces to second & (~first | third) = 1, giving
    // -964; the total is 1.
    int notSecond = ~second;
    int selector = first * -963 - 964 + second * 965 + (~first | ~(notSecond | third)) * -964
        + (~(first | notSecond) | ~(~third | notSecond)) * -964;
    Object result;
    // Selector 0 (copy passes a key and its negation) fails both tests and clones args[0] through
    // the private copy constructor. Selector 2 (wrapY) goes to sum0, and selector 1 (wrapCompound)
    // computes its mix inline.
    if (selector != 1) {
      if (selector != 2) {
        Sha256Digest source = (Sha256Digest) args[0];
        result = new Sha256Digest(source);
        int next = stateA + 61;
        stateB = next % 128;
        int parity = next % 2;
      } else {
        result = sum0(args);
      }
    } else {
      int value = ((Number) args[0]).intValue();
      int next = stateA + 7;
      stateB = next % 128;
      int rotations;
      int high;
      int low;
      if ((next % 2 == 0 ? 20 : 70) != 20) {
        rotations = (value >>> 6 | value << 26) ^ (value >>> 11 | value << 21);
        high = value >>> 25;
        low = value << 7;
      } else {
        rotations = (value >>> 65 | value >>> 82) ^ (value * 2 | value * 23);
        high = value >> 41;
        low = value % 6;
      }
      result = (low | high) ^ rotations;
    }
    return result;
  }

  // Decodes a digraph-substituted string against the character table.
  private static void decodeString(byte offset, String encoded, int length, Object[] out) {
    try {
      int next = decodeCounterA + 23;
      decodeCounterB = next % 128;
      int parity = next % 2;
      // The output length comes from the length argument, not from the string; input is only
      // indexed.
      char[] input = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
      // Holds the current pair's index, its two characters and their grid rows and columns, shared
      // with the reflected helpers.
      CipherState state = new CipherState();
      char[] table = Sha256Digest.decodeTable;
      Throwable failure;
      decode: {
        // A non-empty table is copied entry by entry through the reflected int-to-Character
        // method. The mapped copy replaces table only for this call, and decodeTable is left as it
        // was.
        if ((table != null ? 1 : 0) != 0) {
          int nextTable = decodeCounterA + 51;
          decodeCounterB = nextTable % 128;
          int parityTable = nextTable % 2;
          int tableLength = table.length;
          char[] mapped = new char[tableLength];
          int index = 0;
          while ((index < tableLength ? 0 : 1) == 0) {
            char tableChar = table[index];
            char mappedChar;
            try {
              Object[] callArgs = {(int) tableChar};
              Map methodCache = ReflectionCache.methodCache;
              // The Method is looked up by decoded name with one int parameter and then cached
              // under this integer key. Later lookups, including the key-character mapping below,
              // reuse it.
              Object method = methodCache.get(-2089971396);
              if (method == null) {
                Class owner = (Class) ReflectionCache.loadClass(37
                    - (byte) KeyEvent.getModifierMetaStateMask(),
                    (char) (TextUtils.indexOf("", "", 0) + 58892),
                    (ViewConfiguration.getTouchSlop() >> 8) + 2037);
                byte zero = (byte) 0;
                byte zeroCopy = (byte) zero;
                Object[] name = new Object[1];
                // With count 0, decodeMethodName builds a one-character name; the third argument
                // only sets that character.
                decodeMethodName(zero, zeroCopy, (byte) (zeroCopy + 2), name);
                method = owner.getMethod((String) name[0], int.class);
                methodCache.put(-2089971396, method);
              }
              // Static call: the receiver is null and the boxed Character result is unboxed into
              // the mapped entry.
              mappedChar = (Character) ((Method) method).invoke(null, callArgs);
            } catch (Throwable e) {
              // Any reflective failure leaves the labelled block. Code after it rethrows the
              // wrapped cause if there is one, otherwise the failure itself.
              failure = e;
              break decode;
            }
            mapped[index] = mappedChar;
            index++;
            int nextLoop = decodeCounterB + 69;
            decodeCounterA = nextLoop % 128;
            int parityLoop = nextLoop % 2;
          }
          table = mapped;
        }
        // The key character goes through the same cached mapper; its result is the number of
        // columns in the grid.
        char keyChar = Sha256Digest.decodeChar;
        char columns;
        try {
          Object[] callArgs = {(int) keyChar};
          Map methodCache = ReflectionCache.methodCache;
          Object method = methodCache.get(-2089971396);
          if (method == null) {
            Class owner = (Class) ReflectionCache.loadClass(37 - MotionEvent.axisFromString(""),
                (char) (58892 - TextUtils.indexOf("", "", 0, 0)),
                2037 - TextUtils.indexOf("", "", 0, 0));
            byte zero = (byte) 0;
            byte zeroCopy = (byte) zero;
            Object[] name = new Object[1];
            decodeMethodName(zero, zeroCopy, (byte) (zeroCopy + 2), name);
            method = owner.getMethod((String) name[0], int.class);
            methodCache.put(-2089971396, method);
          }
          columns = (Character) ((Method) method).invoke(null, callArgs);
        } catch (Throwable e) {
          failure = e;
          break decode;
        }
        char[] output = new char[length];
        int pairEnd;
        // An odd length leaves the final character without a partner, so it is decoded alone by
        // subtracting offset. Example: length 7 gives pairEnd 6, output[6] = input[6] - offset,
        // and pairs at 0, 2 and 4.
        if (length % 2 != 0) {
          pairEnd = length - 1;
          output[pairEnd] = (char) (input[pairEnd] - offset);
        } else {
          pairEnd = length;
        }
        // Each pass handles the pair starting at state.index, and position then moves two past it.
        if (pairEnd > 1) {
          int position = 0;
          while (true) {
            state.index = position;
            int current = state.index;
            if (current >= pairEnd) {
              break;
            }
            char firstChar = input[current];
            state.first = firstChar;
            char secondChar = input[current + 1];
            state.second = secondChar;
            // When both characters of a pair are equal, no grid lookup is done and each is only
            // shifted back by offset.
            if ((firstChar == secondChar ? 3 : 59) != 59) {
              int nextSame = decodeCounterA + 25;
              decodeCounterB = nextSame % 128;
              int paritySame = nextSame % 2;
              output[current] = (char) (firstChar - offset);
              current++;
              output[current] = (char) (secondChar - offset);
            } else {
              Map methodCache;
              int columnResult;
              try {
                // Thirteen arguments alternate state with the column count, matching the
                // Object/int parameter list built below. Its int result is compared with
                // state.secondColumn, and the row and column fields of state are read afterwards.
                Object[] callArgs = new Object[13];
                callArgs[12] = state;
                callArgs[11] = (int) columns;
                callArgs[10] = state;
                callArgs[9] = state;
                callArgs[8] = (int) columns;
                callArgs[7] = state;
                callArgs[6] = state;
                callArgs[5] = (int) columns;
                callArgs[4] = state;
                callArgs[3] = state;
                callArgs[2] = (int) columns;
                callArgs[1] = state;
                callArgs[0] = state;
                methodCache = ReflectionCache.methodCache;
                Object method = methodCache.get(-2029485309);
                if (method == null) {
                  Class owner = (Class) ReflectionCache.loadClass(48
                      - TextUtils.getOffsetBefore("", 0),
                      (char) (ViewConfiguration.getTapTimeout() >> 16),
                      2728 - View.MeasureSpec.makeMeasureSpec(0, 0));
                  byte zero = (byte) 0;
                  byte zeroCopy = (byte) zero;
                  Object[] name = new Object[1];
                  decodeMethodName(zero, zeroCopy, (byte) (zeroCopy + 1), name);
                  String methodName = (String) name[0];
                  Class[] parameterTypes = new Class[13];
                  parameterTypes[0] = Object.class;
                  parameterTypes[1] = Object.class;
                  Class<Integer> intType = int.class;
                  parameterTypes[2] = intType;
                  parameterTypes[3] = Object.class;
                  parameterTypes[4] = Object.class;
                  parameterTypes[5] = intType;
                  parameterTypes[6] = Object.class;
                  parameterTypes[7] = Object.class;
                  parameterTypes[8] = intType;
                  parameterTypes[9] = Object.class;
                  parameterTypes[10] = Object.class;
                  parameterTypes[11] = intType;
                  parameterTypes[12] = Object.class;
                  method = owner.getMethod(methodName, parameterTypes);
                  methodCache.put(-2029485309, method);
                }
                columnResult = (Integer) ((Method) method).invoke(null, callArgs);
              } catch (Throwable e) {
                failure = e;
                break decode;
              }
              int secondColumn = state.secondColumn;
              // In the matching-column case the first character comes from an index returned by a
              // second reflected helper. The second comes from the second character's own row and
              // column.
              if (columnResult == secondColumn) {
                int nextColumn = decodeCounterB + 43;
                decodeCounterA = nextColumn % 128;
                int parityColumn = nextColumn % 2;
                int shiftedIndex;
                try {
                  Object[] callArgs = new Object[11];
                  callArgs[10] = state;
                  callArgs[9] = (int) columns;
                  callArgs[8] = state;
                  callArgs[7] = (int) columns;
                  callArgs[6] = (int) columns;
                  callArgs[5] = state;
                  callArgs[4] = state;
                  callArgs[3] = (int) columns;
                  callArgs[2] = (int) columns;
                  callArgs[1] = state;
                  callArgs[0] = state;
                  Object method = methodCache.get(1124461150);
                  if (method == null) {
                    int classKey = (android.os.Process.myTid() >> 22) + 53;
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    Class owner = (Class) ReflectionCache.loadClass(classKey,
                        (char) (1 - (globalActionKeyTimeout < 0L ? -1
                        : globalActionKeyTimeout == 0L ? 0 : 1)),
                        TextUtils.indexOf("", '0') + 1054);
                    byte zero = (byte) 0;
                    byte zeroCopy = (byte) zero;
                    Object[] name = new Object[1];
                    decodeMethodName(zero, zeroCopy, (byte) zeroCopy, name);
                    String methodName = (String) name[0];
                    Class[] parameterTypes = new Class[11];
                    parameterTypes[0] = Object.class;
                    parameterTypes[1] = Object.class;
                    Class<Integer> intType = int.class;
                    parameterTypes[2] = intType;
                    parameterTypes[3] = intType;
                    parameterTypes[4] = Object.class;
                    parameterTypes[5] = Object.class;
                    parameterTypes[6] = intType;
                    parameterTypes[7] = intType;
                    parameterTypes[8] = Object.class;
                    parameterTypes[9] = intType;
                    parameterTypes[10] = Object.class;
                    method = owner.getMethod(methodName, parameterTypes);
                    methodCache.put(1124461150, method);
                  }
                  shiftedIndex = (Integer) ((Method) method).invoke(null, callArgs);
                } catch (Throwable e) {
                  failure = e;
                  break decode;
                }
                int secondIndex = state.secondRow * columns + state.secondColumn;
                int pairIndex = state.index;
                output[pairIndex] = table[shiftedIndex];
                output[pairIndex + 1] = table[secondIndex];
              } else {
                int firstRow = state.firstRow;
                int secondRow = state.secondRow;
                // Same row: both columns step left by one and wrap. With 5 columns, column 0
                // becomes (0 + 5 - 1) % 5 = 4; adding columns first keeps the operand non-negative
                // so % never gives -1. The shifted columns are also written back into state.
                if (firstRow == secondRow) {
                  int firstColumn = state.firstColumn = (state.firstColumn + columns - 1)
                      % columns;
                  int shiftedSecond = state.secondColumn = (secondColumn + columns - 1)
                      % columns;
                  int pairIndex = state.index;
                  output[pairIndex] = table[firstRow * columns + firstColumn];
                  output[pairIndex + 1] = table[secondRow * columns + shiftedSecond];
                } else {
                  // Different row and column: each character keeps its own row and takes the
                  // other's column, the opposite corners of the rectangle the pair spans.
                  int secondIndex = secondRow * columns + state.firstColumn;
                  int pairIndex = state.index;
                  output[pairIndex] = table[firstRow * columns
                      + secondColumn];
                  output[pairIndex + 1] = table[secondIndex];
                }
              }
            }
            position = state.index + 2;
          }
        }
        // Every output character, including the odd tail and equal pairs, is XORed with the same
        // fixed mask before the String is built.
        for (int i = 0; i < length; i++) {
          output[i] ^= 0x359a;
        }
        // The result is returned through out[0], which callers read after the call.
        out[0] = new String(output);
        return;
      }
      // Reached only through break decode, when failure has been set.
      Throwable cause = failure.getCause();
      if (cause != null) {
        throw cause;
      }
      throw failure;
    } catch (Throwable undeclared) {
      // rethrow lets the checked Throwable leave without a throws clause.
      throw rethrow(undeclared);
    }
  }

  /**
   * Reached through dispatch selector 2. On the main branch it computes rotr2 ^ rotr13, and (value
   * << 10 | value >>> 22) adds rotr22.
   */
  private static Object sum0(Object[] args) {
    int value = ((Number) args[0]).intValue();
    int next = stateA + 63;
    int counter = next % 128;
    stateB = counter;
    int rotations;
    int high;
    int low;
    if ((next % 2 == 0 ? 72 : 54) != 54) {
      rotations = (value + 5 | value * 8) ^ (value / 22 | value % 71);
      high = value - 112;
      low = value >> 74;
    } else {
      rotations = (value >>> 2 | value << 30) ^ (value >>> 13 | value << 19);
      high = value >>> 22;
      low = value << 10;
    }
    int result = (low | high) ^ rotations;
    counter += 45;
    stateA = counter % 128;
    if ((counter % 2 != 0 ? 24 : 96) != 24) {
      return result;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  /**
   * The table is empty, so the mapping loop in decodeString runs zero times and the pair lookups
   * index an empty grid.
   */
  static void initDecodeTables() {
    decodeChar = '\u59ca';
    decodeTable = new char[]{};
  }

  /**
   * Passes this, 192 and the config to DigestFactory.dispatch and returns its DigestState. The
   * constructors call this and ignore the result.
   */
  @Override
  protected final DigestState createState() {
    int next = stateB + 5;
    stateA = next % 128;
    int parity = next % 2;
    DigestConfig destCfg = this.config;
    DigestState digestState = (DigestState) DigestFactory.dispatch(new Object[]{this, 192, destCfg},
        -736972971, 736972971, 192);
    int nextAfter = stateB + 61;
    stateA = nextAfter % 128;
    int parityAfter = nextAfter % 2;
    return digestState;
  }

  @Override
  public final void copyFrom(BaseDigest b) {
    int next = stateB + 25;
    stateA = next % 128;
    int marker = next % 2 != 0 ? 29 : 79;
    // A BaseDigest that is not a Sha256Digest fails with ClassCastException before any field is
    // copied.
    copyState((Sha256Digest) b);
    if (marker == 79) {
      int nextAfter = stateB + 69;
      stateA = nextAfter % 128;
      if ((nextAfter % 2 != 0 ? 2 : 20) != 2) {
        return;
      }
      try {
        throw null;
      } catch (Throwable e) {
        throw e;
      }
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  @Override
  public final BaseDigest copy() {
    // The first two keys are negations of each other, so dispatch's selector is 0 and it returns
    // new Sha256Digest(this). For example, first 1 and second -1 give 0 for third 0 and for third
    // 1.
    return (BaseDigest) dispatch(new Object[]{this}, 1230317119, -1230317119, System.identityHashCode(this));
  }

  /**
   * Schedule mix applied to words[t - 2]: rotr17 ^ rotr19 ^ (x >>> 10). The last term is a plain
   * shift, so the top ten bits of x do not wrap around.
   */
  private static int sigma1(int x) {
    int next = stateA + 21;
    int counter = stateB = next % 128;
    int parity = next % 2;
    int result = x >>> 10 ^ ((x >>> 17 | x << 15) ^ (x >>> 19 | x << 13));
    int nextAfter = counter + 87;
    stateA = nextAfter % 128;
    if ((nextAfter % 2 != 0 ? 93 : 19) != 93) {
      return result;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  /**
   * Schedule mix applied to words[t - 15]: on the main branch, rotr7 ^ rotr18 ^ (x >>> 3).
   */
  private static int sigma0(int x) {
    int counter = Sha256Digest.stateA;
    int next = counter + 125;
    stateB = next % 128;
    int rotations;
    int shifted;
    if ((next % 2 == 0 ? 39 : 57) != 57) {
      rotations = (x - 123 | x / 104) ^ (x - 19 | x + 22);
      shifted = x + 2;
    } else {
      rotations = (x >>> 7 | x << 25) ^ (x >>> 18 | x << 14);
      shifted = x >>> 3;
    }
    int result = shifted ^ rotations;
    counter += 55;
    stateB = counter % 128;
    int parity = counter % 2;
    return result;
  }

  /**
   * The keys give selector 1, so this returns the inline rotr6 ^ rotr11 ^ rotr25 mix. Each round
   * applies it to the value playing the e role.
   */
  private static int wrapCompound(int x) {
    return ((Integer) dispatch(new Object[]{Integer.valueOf(x)}, 1682873802, -1682873801, x)).intValue();
  }

  /**
   * The keys give selector 2, so this returns sum0's rotr2 ^ rotr13 ^ rotr22. Each round applies
   * it to the value playing the a role.
   */
  private static int wrapY(int x) {
    return ((Integer) dispatch(new Object[]{Integer.valueOf(x)}, 159941374, -159941372, x)).intValue();
  }

  /**
   * Bitwise majority: each result bit is set when at least two inputs have it. Example x=1100,
   * y=1010, z=0110: x&z=0100, x&y=1000, y&z=0010, XOR gives 1110.
   */
  private static int maj(int x, int y, int z) {
    int next = stateB + 47;
    int counter = next % 128;
    stateA = counter;
    int parity = next % 2;
    int zero = 0;
    int result;
    if ((parity != 0 ? 0 : 1) != 1) {
      result = x & z ^ x & y ^ y & z;
      try {
        int trap = 17 / 0;
      } catch (Throwable e) {
        throw e;
      }
    } else {
      result = x & z ^ x & y ^ y & z;
    }
    counter += 5;
    stateB = counter % 128;
    if ((counter % 2 == 0 ? 1 : zero) != 1) {
      return result;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  /**
   * Bitwise choice: where x has a 1 the bit comes from y, otherwise from z. Example x=1100,
   * y=1010, z=0110: y&x=1000, ~x&z=0010, result 1010.
   */
  private static int ch(int x, int y, int z) {
    int next = stateB + 81;
    int counter = stateA = next % 128;
    int flag = next % 2 != 0 ? 1 : 0;
    int result = ~x & z ^ y & x;
    if (flag != 0) {
      try {
        int trap = 41 / 0;
      } catch (Throwable e) {
        throw e;
      }
    }
    int nextAfter = counter + 1;
    stateB = nextAfter % 128;
    int parity = nextAfter % 2;
    return result;
  }

  // Expands the message schedule and runs the compression rounds over the buffered words.
  @Override
  protected final void processBlock() {
    int next = stateA + 23;
    stateB = next % 128;
    int t;
    if (next % 2 == 0) {
      t = 87;
    } else {
      t = 16;
    }
    // Fills schedule words 16..63 from earlier words. For t = 16 it reads words 14, 9, 1 and 0, so
    // words 0..15 must hold the full block first.
    for (; (t <= 63 ? 20 : 86) == 20; t++) {
      this.words[t] = sigma1(this.words[t - 2]) + this.words[t - 7] + sigma0(this.words[t - 15]) + this.words[t - 16];
    }
    int aa = this.h0;
    int bb = this.h1;
    int cc = this.h2;
    int dd = this.h3;
    int ee = this.h4;
    int ff = this.h5;
    int gg = this.h6;
    int hh = this.h7;
    // The 64 rounds run as 8 passes of 8 unrolled rounds. The roles rotate between variables
    // instead of shifting values, and after eight rounds each name is back in its original role.
    // srcPos runs 0..63 over constants and words.
    int srcPos = 0;
    for (int i = 0; (i < 8 ? 0 : 1) != 1; i++) {
      int nextRound = stateA + 93;
      stateB = nextRound % 128;
      int parity = nextRound % 2;
      // Each round adds the e-role mix, ch, the round constant and the schedule word to the h-role
      // variable. That sum is added to d, and then the a-role mix plus maj turns the h-role
      // variable into the new a.
      hh += wrapCompound(ee) + ch(ee, ff, gg) + constants[srcPos] + this.words[srcPos];
      dd += hh;
      hh += wrapY(aa) + maj(aa, bb, cc);
      srcPos++;
      gg += wrapCompound(dd) + ch(dd, ee, ff) + constants[srcPos] + this.words[srcPos];
      cc += gg;
      gg += wrapY(hh) + maj(hh, aa, bb);
      srcPos++;
      ff += wrapCompound(cc) + ch(cc, dd, ee) + constants[srcPos] + this.words[srcPos];
      bb += ff;
      ff += wrapY(gg) + maj(gg, hh, aa);
      srcPos++;
      ee += wrapCompound(bb) + ch(bb, cc, dd) + constants[srcPos] + this.words[srcPos];
      aa += ee;
      ee += wrapY(ff) + maj(ff, gg, hh);
      srcPos++;
      dd += wrapCompound(aa) + ch(aa, bb, cc) + constants[srcPos] + this.words[srcPos];
      hh += dd;
      dd += wrapY(ee) + maj(ee, ff, gg);
      srcPos++;
      cc += wrapCompound(hh) + ch(hh, aa, bb) + constants[srcPos] + this.words[srcPos];
      gg += cc;
      cc += wrapY(dd) + maj(dd, ee, ff);
      srcPos++;
      bb += wrapCompound(gg) + ch(gg, hh, aa) + constants[srcPos] + this.words[srcPos];
      ff += bb;
      bb += wrapY(cc) + maj(cc, dd, ee);
      srcPos++;
      aa += wrapCompound(ff) + ch(ff, gg, hh) + constants[srcPos] + this.words[srcPos];
      ee += aa;
      aa += wrapY(bb) + maj(bb, cc, dd);
      srcPos++;
    }
    // The working values are added into the chaining values; int overflow wraps modulo 2^32.
    this.h0 += aa;
    this.h1 += bb;
    this.h2 += cc;
    this.h3 += dd;
    this.h4 += ee;
    this.h5 += ff;
    this.h6 += gg;
    this.h7 += hh;
    // The block is consumed: the index returns to 0 and words 0..15 are zeroed for the next block.
    // Words 16..63 are fully recomputed from them, so they need no clearing.
    this.blockIndex = 0;
    for (int j = 0; j < 16; j++)
      this.words[j] = 0;
  }

  @Override
  public final void reset() {
    // Base-class state is reset before the chaining values are loaded.
    super.reset();
    // Fixed start values for the eight chaining words, used by every fresh or reset instance.
    this.h0 = -1056596264;
    this.h1 = 914150663;
    this.h2 = 812702999;
    this.h3 = -150054599;
    this.h4 = -4191439;
    this.h5 = 1750603025;
    this.h6 = 1694076839;
    this.h7 = -1090891868;
    this.blockIndex = 0;
    int next = stateA + 59;
    stateB = next % 128;
    int parity = next % 2;
    int i = 0;
    while (true) {
      int[] words = this.words;
      if ((i != words.length ? 1 : 0) != 1) {
        return;
      }
      int nextLoop = stateB + 57;
      stateA = nextLoop % 128;
      if ((nextLoop % 2 != 0 ? 0 : 1) != 1) {
        words[i] = 1;
        i += 61;
        continue;
      }
      // On the main arm each of the 64 schedule words is zeroed in turn.
      words[i] = 0;
      i++;
    }
  }

  @Override
  public final int read(byte[] out, int outOff) {
    int next = stateA + 71;
    stateB = next % 128;
    int parity = next % 2;
    // finish runs first, so the values read below include everything it processes.
    finish();
    int h0 = this.h0;
    // Each chaining value goes to out at outOff + 4k for k = 0..6, so out must have at least
    // outOff + 28 bytes. h7 is not written.
    BufferCodec.dispatch(new Object[]{Integer.valueOf(h0), out, Integer.valueOf(outOff)}, -2091962056, 2091962068,
        h0);
    int h1 = this.h1;
    BufferCodec.dispatch(new Object[]{Integer.valueOf(h1), out, Integer.valueOf(outOff + 4)}, -2091962056,
        2091962068, h1);
    int h2 = this.h2;
    BufferCodec.dispatch(new Object[]{Integer.valueOf(h2), out, Integer.valueOf(outOff + 8)}, -2091962056,
        2091962068, h2);
    int h3 = this.h3;
    BufferCodec.dispatch(new Object[]{Integer.valueOf(h3), out, Integer.valueOf(outOff + 12)}, -2091962056,
        2091962068, h3);
    int h4 = this.h4;
    BufferCodec.dispatch(new Object[]{Integer.valueOf(h4), out, Integer.valueOf(outOff + 16)}, -2091962056,
        2091962068, h4);
    int h5 = this.h5;
    BufferCodec.dispatch(new Object[]{Integer.valueOf(h5), out, Integer.valueOf(outOff + 20)}, -2091962056,
        2091962068, h5);
    int h6 = this.h6;
    BufferCodec.dispatch(new Object[]{Integer.valueOf(h6), out, Integer.valueOf(outOff + 24)}, -2091962056,
        2091962068, h6);
    // Resets after output so the same instance can hash a new message.
    reset();
    int nextAfter = stateA + 3;
    stateB = nextAfter % 128;
    int parityAfter = nextAfter % 2;
    return 28;
  }

  @Override
  protected final void processLength(long n) {
    int next = stateA + 21;
    stateB = next % 128;
    // On the main branch a blockIndex above 14 means word 14 is already taken. The current block
    // is compressed first, and the length goes into the fresh zeroed block.
    if ((next % 2 == 0 ? 88 : 80) != 88 ? this.blockIndex > 14
        : (this.blockIndex > 100 ? 0 : 1) == 0) {
      processBlock();
    }
    int[] words = this.words;
    // High half in word 14, low half in word 15. Example: n = 2^32 + 5 gives words[14] = 1 and
    // words[15] = 5.
    words[14] = (int) (n >>> 32);
    words[15] = (int) n;
    int nextAfter = stateB + 123;
    stateA = nextAfter % 128;
    int parity = nextAfter % 2;
  }

  @Override
  protected final void processWord(byte[] in, int inOff) {
    int next = stateB + 115;
    stateA = next % 128;
    int parity = next % 2;
    int[] words = this.words;
    int index = this.blockIndex;
    Object[] args = new Object[2];
    int zero = 0;
    args[0] = in;
    args[1] = inOff;
    // BufferCodec.dispatch builds the word from in at inOff, and it is stored at the current
    // blockIndex.
    words[index] = ((Integer) BufferCodec.dispatch(args, 405446168, -405446160, inOff)).intValue();
    // Storing the sixteenth word fills the block, so processBlock runs, which returns blockIndex
    // to 0.
    if ((++this.blockIndex == 16 ? 34 : 24) != 24) {
      int nextBlock = stateA + 15;
      stateB = nextBlock % 128;
      int flag = nextBlock % 2 == 0 ? 1 : zero;
      processBlock();
      if (flag == 1) {
        try {
          throw null;
        } catch (Throwable e) {
          throw e;
        }
      }
    }
  }

  @Override
  public final int capacity() {
    int next = stateA + 95;
    int counter = next % 128;
    stateB = counter;
    // One arm yields 28, the same byte count that read writes.
    int size = (next % 2 == 0 ? 41 : 43) != 43 ? 76 : 28;
    counter += 93;
    stateA = counter % 128;
    if ((counter % 2 != 0 ? 62 : 58) != 62) {
      return size;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  @Override
  public final String name() {
    int next = stateA + 43;
    stateB = next % 128;
    Object decoded;
    if ((next % 2 == 0 ? 57 : 35) != 57) {
      byte offset = (byte) ((ViewConfiguration.getTapTimeout() >> 16) + 74);
      int length = 7 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
      Object[] out = new Object[1];
      decodeString(offset, "", length, out);
      decoded = out[0];
    } else {
      byte offset = (byte) (19 % (ViewConfiguration.getTapTimeout() % 115));
      int length = 10 << ViewConfiguration.getScrollDefaultDelay() / 71;
      Object[] out = new Object[1];
      decodeString(offset, "", length, out);
      decoded = out[0];
    }
    // Interned, so equal names share one String instance.
    String name = ((String) decoded).intern();
    int nextAfter = stateA + 75;
    stateB = nextAfter % 128;
    if ((nextAfter % 2 == 0 ? 38 : 78) != 38) {
      return name;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  private void copyState(Sha256Digest t) {
    int next = stateA + 57;
    stateB = next % 128;
    int parity = next % 2;
    // Base-class state is copied first, then this class's fields.
    super.copyStateFrom(t);
    this.h0 = t.h0;
    this.h1 = t.h1;
    this.h2 = t.h2;
    this.h3 = t.h3;
    this.h4 = t.h4;
    this.h5 = t.h5;
    this.h6 = t.h6;
    this.h7 = t.h7;
    int[] otherWords = t.words;
    // Copies all 64 schedule words, not just the first 16, so the copy's buffer matches exactly.
    System.arraycopy(otherWords, 0, this.words, 0, otherWords.length);
    this.blockIndex = t.blockIndex;
    int nextAfter = stateB + 57;
    stateA = nextAfter % 128;
    if ((nextAfter % 2 == 0 ? 1 : 0) == 1) {
      return;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  private Sha256Digest(Sha256Digest t) {
    super(t);
    // Order: base copy, createState, CryptoUtil.check, then copyState overwrites everything reset
    // would have set.
    createState();
    CryptoUtil.check();
    copyState(t);
  }

  private Sha256Digest(DigestConfig e) {
    super(e);
    // A fresh instance ends with reset, which loads the start values and clears the schedule.
    createState();
    CryptoUtil.check();
    reset();
  }

  public Sha256Digest() {
    this(DigestConfig.DEFAULT);
  }

  // Builds a reflection method name from the byte table.
  private static void decodeMethodName(short count, byte start, int seed, Object[] out) {
    // The byte count is 1 - 2 * count, so count 0 gives one byte. The first byte is seed * 2 +
    // 112, and source reading starts at 4 - 3 * start.
    int length = 1 - count * 2;
    int value = seed * 2 + 112;
    int position = 4 - start * 3;
    byte[] source = decodeBytes;
    byte[] result = new byte[length];
    int last = length - 1;
    int index;
    if (source == null) {
      int nextPosition = position;
      nextPosition++;
      index = 0;
      value = -position + value;
      position = nextPosition;
    } else {
      index = 0;
    }
    while (true) {
      // Each step writes the current value and, unless this was the last index, subtracts the next
      // source delta. A one-byte name therefore never reads source.
      result[index] = (byte) value;
      int following = index + 1;
      if (index == last) {
        // String(byte[], int hibyte) makes each char (0 << 8) | (b & 0xff), taking each byte as a
        // code in 0..255.
        out[0] = new String(result, 0);
        return;
      }
      byte delta = source[position];
      position++;
      index = following;
      value = -delta + value;
    }
  }

  static void initDecodeBytes() {
    decodeBytes = new byte[]{};
    decodeKey = 60;
  }

  /**
   * Type erasure makes the cast to T unchecked, so any Throwable, checked or not, is thrown
   * without being declared; the return type only lets callers write throw rethrow(e).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
