/*
 * Serves a length-limited input stream as a stream source: it hands back the stream directly or
 * reads it fully into a ReflectiveCodec payload writer. toPayloadWriter wraps loadObject and turns
 * an IOException into a StateCauseException whose message begins with text produced by decrypt.
 * decrypt processes a char string two chars at a time over 16 rounds, calling static int-argument
 * methods found by reflection and cached in MethodCache.methods under fixed int keys, while
 * decodeString builds from the static byte table the name of the method that moves the cursor.
 * Static counters, stepped modulo 128 on each call, choose branches by parity.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Map;

public final class ObfuscatedSource implements StreamSource {
    /**
     * The stream that openStream returns and loadObject reads fully.
     */
    private LengthLimitedInputStream source;
    private static int seed;
    /**
     * Byte table read by decodeString; initTables sets it and seed when the class initializes.
     */
    private static byte[] encodedBytes;
    // Counters that only steer the control flow.
    private static int counterA = 0;
    private static int counterB = 1;
    private static int indexA = 0;
    private static int indexB = 1;

    /**
     * Round keys for decrypt: keyOne and keyFour go to the reflected method unchanged, while
     * keyTwo and keyThree are XORed with a long constant and cut to their low 16 bits before being
     * added into the mix.
     */
    private static char keyOne = 0xb34e;
    private static char keyTwo = 0x3b92;
    private static char keyThree = 0xb7f3;
    private static char keyFour = 0xd25c;

    static {
        // Fills the table before any static method of the class can read it.
        initTables();
    }

  ObfuscatedSource(LengthLimitedInputStream source) {
    this.source = source;
  }

  @Override
  public final InputStream openStream() {
    // indexB starts at 1, so a first call gives 114, which is even, and returns the wrapped stream
    // itself rather than a copy.
    int step = indexB + 113;
    indexA = step % 128;
    if ((step % 2 != 0 ? 0 : 1) == 1) {
      return source;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  @Override
  public final PayloadWriter toPayloadWriter() {
    // With indexB at 1 the step is 38, which is even, so the codec from loadObject is returned.
    int step = indexB + 37;
    indexA = step % 128;
    int branch = step % 2 != 0 ? 9 : 43;
    try {
      if (branch != 9) {
        return loadObject();
      }
      loadObject();
    } catch (IOException e) {
      StringBuilder builder = new StringBuilder();
      // Color.alpha(0) is 0, so the message starts with 45 decrypted chars followed by the
      // IOException's own message.
      int messageLength = 45 - Color.alpha(0);
      Object[] decoded = new Object[1];
      decrypt("",
              messageLength, decoded);
      String message = builder.append(((String) decoded[0]).intern()).append(e.getMessage()).toString();
      throw new StateCauseException(message, e);
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  @Override
  public final PayloadWriter loadObject() throws IOException {
    LengthLimitedInputStream source = this.source;
    ReflectiveCodec reflectiveCodec = new ReflectiveCodec((byte[]) LengthLimitedInputStream.toByteArray(new Object[]{source},
            466982093, -466982093, System.identityHashCode(source)));

    int step = indexA + 117;
    indexB = step % 128;
    int parity = step % 2;

    return reflectiveCodec;
  }

  static void initTables() {
    encodedBytes = new byte[]{};
    seed = 202;
  }

  // Builds a short string from the byte table; used to name the reflected method.
  private static void decodeString(byte src, byte offset, int count, Object[] dest) {
    // position starts at 3 - offset * 4, value at src * 2 + 110, and the output holds count * 3 +
    // 1 bytes; with the zero arguments used for the name lookup, size = 0 * 3 + 1 = 1, so the
    // method returns before reading the table.
    int position = 3 - offset * 4;
    int value = src * 2 + 110;
    byte[] table = encodedBytes;
    int size = count * 3 + 1;
    byte[] bytes = new byte[size];
    int index = -1;
    int last = size - 1;
    if (table == null) {
      value = -value + position;
      index = -1;
    }
    while (true) {
      index++;
      position++;
      bytes[index] = (byte) value;
      if (index == last) {
        // String(byte[], int) puts 0 in each char's high byte, so each byte becomes one char.
        dest[0] = new String(bytes, 0);
        return;
      }
      // Each later byte is the previous value minus the table entry at the already advanced
      // position.
      value = -table[position] + value;
    }
  }

  // Deciphers the text pair by pair in 16 rounds and stores the first length chars in result[0].
  private static void decrypt(String text, int length, Object[] result) {
    try {
      int start = counterB + 89;
      counterA = start % 128;
      int startParity = start % 2;
      char[] chars = text != null ? text.toCharArray() : null;
      Cursor cursor = new Cursor();
      // Output is as long as the input; each pair is written back at the cursor index it was read
      // from.
      char[] decoded = new char[chars.length];
      cursor.index = 0;
      char[] pair = new char[2];
      outer:
      while (true) {
        int position = cursor.index;
        if (position >= chars.length) {
          break;
        }
        int mix = counterA + 123;
        counterB = mix % 128;
        int round;
        if ((mix % 2 == 0 ? 98 : 36) != 36) {
          pair[1] = chars[position];
          pair[1] = chars[position / 0];
          round = 1;
        } else {
          // Reads the chars at position and position + 1 without moving cursor.index, which still
          // marks the start of the pair.
          pair[0] = chars[position];
          position++;
          pair[1] = chars[position];
          round = 0;
        }
        // The running sum starts at 58224 and drops by 40503 after each of the 16 rounds; as an
        // int it reaches 17721 and then -22782 and is never reduced.
        int sum = 58224;
        Throwable error;
        while (true) {
          if (round < 16) {
            char second = pair[1];
            char first = pair[0];
            // + binds tighter than ^, so this is (first + sum) XOR ((first << 4) + the low 16 bits
            // of keyTwo XOR the constant).
            int mixed = first + sum ^ (first << 4) + (char) (int) (keyTwo ^ 0x8c7f1b8cf2d29489L);
            int shifted = first >>> 5;
            char key = keyOne;
            Map methods;
            char newSecond;
            try {
              Object[] callArgs = new Object[4];
              callArgs[3] = (int) key;
              callArgs[2] = shifted;
              callArgs[1] = mixed;
              callArgs[0] = (int) second;
              methods = MethodCache.methods;
              // Resolved once and cached under 278554171; later rounds and later decrypt calls
              // reuse the Method from MethodCache.methods.
              Object method = methods.get(278554171);
              if (method == null) {
                long cpuTime = android.os.Process.getElapsedCpuTime();
                int classKey = (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1) + 42;
                char classSalt = (char) (Color.rgb(0, 0, 0) + 16830109);
                long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                Class owner = (Class) MethodCache.loadClass(classKey, classSalt,
                        (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 340);
                Class[] paramTypes = new Class[4];
                Class<Integer> intType = int.class;
                paramTypes[0] = intType;
                paramTypes[1] = intType;
                paramTypes[2] = intType;
                paramTypes[3] = intType;
                method = owner.getMethod("", paramTypes);
                methods.put(278554171, method);
              }
              // Static call with four int arguments; the Character it returns becomes the new
              // second half of the pair.
              newSecond = (Character) ((Method) method).invoke(null, callArgs);
            } catch (Throwable thrown) {
              error = thrown;
              break;
            }
            pair[1] = newSecond;
            char firstAgain = pair[0];
            // The second half-round mirrors the first with roles swapped: the updated second char
            // drives the mix and the first char is replaced.
            int mixedAgain = newSecond + sum ^ (newSecond << 4)
                    + (char) (int) (keyThree ^ 0x8c7f1b8cf2d29489L);
            int shiftedAgain = newSecond >>> 5;
            char keyAgain = keyFour;
            char newFirst;
            try {
              Object[] callArgs = new Object[4];
              callArgs[3] = (int) keyAgain;
              callArgs[2] = shiftedAgain;
              callArgs[1] = mixedAgain;
              callArgs[0] = (int) firstAgain;
              // Same cache key as the first lookup, so it finds the method stored during the first
              // half-round.
              Object method = methods.get(278554171);
              if (method == null) {
                Class owner = (Class) MethodCache.loadClass(View.resolveSize(0, 0) + 43,
                        (char) (52893 - Color.green(0)), 339 - (KeyEvent.getMaxKeyCode() >> 16));
                Class[] paramTypes = new Class[4];
                Class<Integer> intType = int.class;
                paramTypes[0] = intType;
                paramTypes[1] = intType;
                paramTypes[2] = intType;
                paramTypes[3] = intType;
                method = owner.getMethod("", paramTypes);
                methods.put(278554171, method);
              }
              newFirst = (Character) ((Method) method).invoke(null, callArgs);
            } catch (Throwable thrown) {
              error = thrown;
              break;
            }
            pair[0] = newFirst;
            sum -= 40503;
            round++;
            continue;
          }
          // After 16 rounds the finished pair is written back at cursor.index.
          int target = cursor.index;
          decoded[target] = pair[0];
          decoded[target + 1] = pair[1];
          try {
            Object[] callArgs = new Object[2];
            callArgs[1] = cursor;
            callArgs[0] = cursor;
            Map methods = MethodCache.methods;
            Object method = methods.get(575768547);
            if (method == null) {
              int classKey = (KeyEvent.getMaxKeyCode() >> 16) + 39;
              double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
              Class owner = (Class) MethodCache.loadClass(classKey,
                      (char) (degrees > 0.0 ? 1
                      : degrees == 0.0 ? 0 : -1),
                      TextUtils.indexOf("", '0', 0) + 1741);
              byte zero = (byte) 0;
              Object[] nameHolder = new Object[1];
              decodeString(zero, zero, zero, nameHolder);
              // Looks up a static method taking two Objects; the cursor is passed as both
              // arguments, and the outer loop then reads the position afresh from cursor.index.
              method = owner.getMethod((String) nameHolder[0], Object.class, Object.class);
              methods.put(575768547, method);
            }
            ((Method) method).invoke(null, callArgs);
            continue outer;
          } catch (Throwable thrown) {
            error = thrown;
          }
          break;
        }
        // Method.invoke wraps exceptions thrown by the called method, so the cause is rethrown
        // when present, and otherwise the reflection error itself.
        Throwable cause = error.getCause();
        if (cause != null) {
          throw cause;
        }
        throw error;
      }
      // Only the first length chars of the decoded buffer go into result[0].
      result[0] = new String(decoded, 0, length);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Casting to the type parameter lets checked exceptions leave decrypt undeclared; the
   * RuntimeException return type lets the catch block write throw before the call.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable x) throws T {
    throw (T) x;
  }

}
