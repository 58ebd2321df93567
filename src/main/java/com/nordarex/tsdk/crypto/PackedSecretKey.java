/*
 * A private key object built from a PrivateKeyInfo keeps two transient fields: a parameter chain
 * and a holder of short values. Its encoded bytes come from BlockCodec.readBlock over those two
 * fields, and Java serialization writes those bytes after the default fields, then on read
 * rebuilds both fields through PrivateKeyInfo.dispatch and load. Equality and hashing both use the
 * short array the holder yields through ShortKeyHolder.dispatch. Format and algorithm names come
 * from decodeString, a 16-round two-char block routine whose round function and cursor step are
 * found by reflection and cached in ReflectionCache.methods. Static counters shared by all
 * instances advance modulo 128 in many methods, and their parity selects between branches.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.Map;

public final class PackedSecretKey implements PrivateWrapperKey {
  /**
   * Source of the deltas decodeName adds to its running byte value. initStatics sets it before any
   * decode.
   */
  private static byte[] nameBytes = null;
  private static int nameSeed;
  /**
   * Flow counters shared across all instances and threads. Each update keeps the stored value in
   * 0..127, and the parity of the intermediate sum picks a branch.
   */
  private static int decodeCounter;
  private static int decodeState;
  private static int flowCounter;
  private static int flowState;
  /**
   * Round keys for decodeString. cipherKey0 and cipherKey3 go to the round function as they are,
   * while cipherKey1 and cipherKey2 are first XORed with a long constant and cut to their low 16
   * bits by the char cast.
   */
  private static char cipherKey0;
  private static char cipherKey1;
  private static char cipherKey2;
  private static char cipherKey3;

  /**
   * Transient, so default serialization skips both fields. writeObject and readObject carry them
   * as one encoded byte array instead.
   */
  private transient AbstractNodeChain parameters;
  private transient ShortKeyHolder keyHolder;

  static {
    initStatics();
    decodeCounter = 0;
    decodeState = 1;
    flowCounter = 0;
    flowState = 1;
    cipherKey0 = '\u7c5a';
    cipherKey1 = '\ud4ce';
    cipherKey2 = '\u868f';
    cipherKey3 = '\ue4b7';
  }

  // Static entry point that returns the encoded key bytes of args[0].
  public static Object encodedBytes(Object[] args, int seed, int check, int identity) {
    // seed, check and identity are not read, so the result depends only on the key passed in
    // args[0].
    return encodeKey(args);
  }

  // Decodes an encrypted string with a 16-round block cipher whose round function is looked up reflectively.
  private static void decodeString(String text, int length, Object[] out) {
    try {
      int step = decodeCounter + 19;
      decodeState = step % 128;
      char[] input = (char[]) (text != null ? text.toCharArray() : text);
      CipherCursor cursor = new CipherCursor();
      // output has the input's length. The final String takes only its first length chars, so
      // length may not exceed the input length.
      char[] output = new char[input.length];
      // The cursor starts at the first char. Only the reflective step method further down moves
      // it, since this loop never changes cursor.index itself.
      cursor.index = 0;
      char[] block = new char[2];
      blocks: while (true) {
        int index = cursor.index;
        if (index >= input.length) {
          break;
        }
        int roundStep = decodeCounter + 27;
        decodeState = roundStep % 128;
        // The round delta falls by 40503 after each round in int arithmetic: 58224, then 17721,
        // then -22782, and so on.
        int delta = 58224;
        // The parity of roundStep picks the loading order. The odd branch reads the pair at index
        // and index+1, and the even branch reads right from index and left from index*2.
        if (roundStep % 2 == 0) {
          block[1] = input[index];
          block[0] = input[index << 1];
        } else {
          block[0] = input[index];
          index++;
          block[1] = input[index];
        }
        int round = 0;
        Throwable failure;
        while (true) {
          if (round < 16) {
            char right = block[1];
            char left = block[0];
            // Java precedence makes this (left + delta) XOR ((left << 4) + key), with the XORed
            // key cast to char first.
            int mixed = left + delta ^ (left << 4) + (char) (int) (cipherKey1 ^ 0x8c7f1b8cf2d29489L);
            int shifted = left >>> 5;
            char firstKey = cipherKey0;
            Map methods;
            char newRight;
            try {
              Object[] args = new Object[4];
              args[3] = (int) firstKey;
              args[2] = shifted;
              args[1] = mixed;
              args[0] = (int) right;
              methods = ReflectionCache.methods;
              // The round method is cached under a fixed int key. On a miss, its class comes from
              // ReflectionCache.loadClass and a four-int method is looked up, then stored, so
              // later rounds and later calls skip the lookup.
              Object method = methods.get(278554171);
              if (method == null) {
                Class type = (Class) ReflectionCache.loadClass(ExpandableListView.getPackedPositionType(0L)
                        + 43, (char) (TextUtils.indexOf("", "", 0, 0) + 52893),
                        View.MeasureSpec.getMode(0) + 339);
                Class[] types = new Class[4];
                Class<Integer> intType = int.class;
                types[0] = intType;
                types[1] = intType;
                types[2] = intType;
                types[3] = intType;
                method = type.getMethod("", types);
                methods.put(278554171, method);
              }
              newRight = (Character) ((Method) method).invoke(null, args);
            } catch (Throwable thrown) {
              failure = thrown;
              break;
            }
            block[1] = newRight;
            char oldLeft = block[0];
            // The second half round mixes the new right value with cipherKey2 and cipherKey3,
            // giving a Feistel-style pair of updates per round.
            int mixedRight = newRight + delta ^ (newRight << 4) + (char) (int) (cipherKey2 ^ 0x8c7f1b8cf2d29489L);
            int shiftedRight = newRight >>> 5;
            char secondKey = cipherKey3;
            char newLeft;
            try {
              Object[] args = new Object[4];
              args[3] = (int) secondKey;
              args[2] = shiftedRight;
              args[1] = mixedRight;
              args[0] = (int) oldLeft;
              // This reuses the map read in the first half round and the same cache key, so it
              // finds the method stored there.
              Object method = methods.get(278554171);
              if (method == null) {
                Class type = (Class) ReflectionCache.loadClass(TextUtils.indexOf("", '0', 0)
                        + 44, (char) ((ViewConfiguration.getTapTimeout() >> 16) + 52893),
                        (ViewConfiguration.getWindowTouchSlop() >> 8) + 339);
                Class[] types = new Class[4];
                Class<Integer> intType = int.class;
                types[0] = intType;
                types[1] = intType;
                types[2] = intType;
                types[3] = intType;
                method = type.getMethod("", types);
                methods.put(278554171, method);
              }
              newLeft = (Character) ((Method) method).invoke(null, args);
            } catch (Throwable thrown) {
              failure = thrown;
              break;
            }
            block[0] = newLeft;
            delta -= 40503;
            round++;
            continue;
          }
          // After 16 rounds the pair is written back at the same two positions it was read from.
          int position = cursor.index;
          output[position] = block[0];
          output[position + 1] = block[1];
          try {
            Object[] args = new Object[2];
            args[1] = cursor;
            args[0] = cursor;
            Map methods = ReflectionCache.methods;
            // The cursor step method has its own cache key. It takes two Object parameters, and
            // its name is built by decodeName.
            Object method = methods.get(575768547);
            if (method == null) {
              Class type = (Class) ReflectionCache.loadClass(Color.red(0) + 39,
                      (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 1), 1740 - View.getDefaultSize(0, 0));
              byte zero = (byte) 0;
              Object[] name = new Object[1];
              decodeName(zero, zero, zero, name);
              method = type.getMethod((String) name[0], Object.class, Object.class);
              methods.put(575768547, method);
            }
            // advances the cursor to the next block
            ((Method) method).invoke(null, args);
            // After a successful step, control goes back to the bounds check with the advanced
            // cursor index.
            continue blocks;
          } catch (Throwable thrown) {
            failure = thrown;
          }
          // This is reached only when the step call failed and failure is set.
          break;
        }
        // Reflection wraps exceptions from the invoked method, so the cause is rethrown when
        // present to surface the real error.
        Throwable cause = failure.getCause();
        if (cause != null) {
          throw cause;
        }
        throw failure;
      }
      out[0] = new String(output, 0, length);
    } catch (Throwable thrown) {
      // Rethrows checked exceptions from inside this method without declaring them.
      throw sneakyThrow(thrown);
    }
  }

  private static Object encodeKey(Object[] args) {
    PackedSecretKey key = (PackedSecretKey) args[0];
    int step = flowCounter + 81;
    flowState = step % 128;
    byte[] encoded;
    try {
      // The encoding is rebuilt from the holder and parameter chain on every call. An IOException
      // gives null, so getEncoded and writeObject can receive null.
      encoded = BlockCodec.readBlock(key.keyHolder, key.parameters).getEncoded();
    } catch (IOException e) {
      return null;
    }
    int next = flowState + 23;
    flowCounter = next % 128;
    return encoded;
  }

  private void writeObject(ObjectOutputStream objectOutputStream) throws IOException {
    int step = flowState + 73;
    flowCounter = step % 128;
    int branch = step % 2 != 0 ? 0 : 1;
    // Non-transient fields come first and the encoded key bytes follow as one object. readObject
    // reads in the same order, so the two methods must change together.
    objectOutputStream.defaultWriteObject();
    if (branch == 1) {
      objectOutputStream.writeObject((byte[]) encodedBytes(new Object[]{this}, 449442943, -449442943,
              System.identityHashCode(this)));
      int next = flowCounter + 53;
      flowState = next % 128;
      return;
    }
    objectOutputStream.writeObject((byte[]) encodedBytes(new Object[]{this}, 449442943, -449442943,
            System.identityHashCode(this)));
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  private void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
    int step = flowCounter + 97;
    flowState = step % 128;
    int branch = step % 2 == 0 ? 0 : 1;
    objectInputStream.defaultReadObject();
    // This reads the byte array that writeObject wrote after the default fields.
    byte[] bArr = (byte[]) objectInputStream.readObject();
    if (branch == 1) {
      // Parses the bytes back into a PrivateKeyInfo, and load then rebuilds both transient fields
      // just as the constructor does.
      load((PrivateKeyInfo) PrivateKeyInfo.dispatch(new Object[]{bArr}, 2071795853, -2071795853,
              (int) System.currentTimeMillis()));
      return;
    }
    load((PrivateKeyInfo) PrivateKeyInfo.dispatch(new Object[]{bArr}, 2071795853, -2071795853,
            (int) System.currentTimeMillis()));
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  @Override
  public final String getFormat() {
    int step = flowState + 5;
    flowCounter = step % 128;
    int length = 6 - TextUtils.indexOf("", "");
    Object[] result = new Object[1];
    decodeString("", length, result);
    // intern returns the canonical instance, so repeated calls yield the same String object.
    String format = ((String) result[0]).intern();
    int next = flowState + 111;
    flowCounter = next % 128;
    if (next % 2 == 0) {
      return format;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  @Override
  public final byte[] getEncoded() {
    return (byte[]) encodedBytes(new Object[]{this}, 449442943, -449442943, System.identityHashCode(this));
  }

  @Override
  public final String getAlgorithm() {
    int step = flowState + 93;
    flowCounter = step % 128;
    Object decoded;
    // Both branches decode the same input and differ only in how they compute the length they
    // pass.
    if (step % 2 == 0) {
      int length = 2 - Drawable.resolveOpacity(0, 0);
      Object[] result = new Object[1];
      decodeString("", length, result);
      decoded = result[0];
    } else {
      int length = 2 >> Drawable.resolveOpacity(1, 1);
      Object[] result = new Object[1];
      decodeString("", length, result);
      decoded = result[0];
    }
    String algorithm = ((String) decoded).intern();
    int next = flowState + 25;
    flowCounter = next % 128;
    if (next % 2 == 0) {
      return algorithm;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  @Override
  public final int hashCode() {
    int step = flowCounter + 51;
    flowState = step % 128;
    if (step % 2 != 0) {
      ShortKeyHolder holder = this.keyHolder;
      // The hash comes from the holder's short array, the same data equals compares, so equal keys
      // get equal hashes.
      int hash = BitOps2.hashShorts((short[]) ShortKeyHolder.dispatch(new Object[]{holder}, -1303138590, 1303138590,
              System.identityHashCode(holder)));
      int next = flowState + 67;
      flowCounter = next % 128;
      if (next % 2 == 0) {
        return hash;
      }
      try {
        int trap = 74 / 0;
        return hash;
      } catch (Throwable e) {
        throw e;
      }
    }
    ShortKeyHolder holder = this.keyHolder;
    BitOps2.hashShorts((short[]) ShortKeyHolder.dispatch(new Object[]{holder}, -1303138590, 1303138590,
            System.identityHashCode(holder)));
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  @Override
  public final boolean equals(Object obj) {
    int step = flowState + 19;
    int next = step % 128;
    flowCounter = next;
    if (step % 2 == 0) {
      // Only other PackedSecretKey instances can compare equal. Any other object, including null,
      // falls through to false.
      if (obj instanceof PackedSecretKey) {
        PackedSecretKey other = (PackedSecretKey) obj;
        ShortKeyHolder holder = this.keyHolder;
        short[] data = (short[]) ShortKeyHolder.dispatch(new Object[]{holder}, -1303138590, 1303138590,
                System.identityHashCode(holder));
        ShortKeyHolder otherHolder = other.keyHolder;
        // The key contents are compared element by element through BitOps2.equalsShorts. Object
        // identity and the parameter chain are not compared.
        boolean equal = BitOps2.equalsShorts(data,
                (short[]) ShortKeyHolder.dispatch(new Object[]{otherHolder}, -1303138590, 1303138590,
                System.identityHashCode(otherHolder)));
        int check = flowState + 89;
        flowCounter = check % 128;
        if (check % 2 == 0) {
          return equal;
        }
        try {
          throw null;
        } catch (Throwable e) {
          throw e;
        }
      }
      next += 91;
      flowState = next % 128;
      return false;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  private void load(PrivateKeyInfo privateKeyInfo) throws IOException {
    int step = flowCounter + 65;
    flowState = step % 128;
    if (step % 2 != 0) {
      // The parameter chain is taken straight from the key info, and the holder comes from
      // KeyInfoParser.parse. A parse result of another type fails the cast with
      // ClassCastException.
      parameters = privateKeyInfo.getNodeChain();
      keyHolder = (ShortKeyHolder) KeyInfoParser.parse(privateKeyInfo);
    } else {
      parameters = privateKeyInfo.getNodeChain();
      keyHolder = (ShortKeyHolder) KeyInfoParser.parse(privateKeyInfo);
      try {
        int trap = 92 / 0;
      } catch (Throwable e) {
        throw e;
      }
    }
    int next = flowState + 41;
    flowCounter = next % 128;
  }

  public PackedSecretKey(PrivateKeyInfo privateKeyInfo) throws IOException {
    // Sharing load keeps fresh and deserialized keys built the same way.
    load(privateKeyInfo);
  }

  // Builds a method name from the delta-encoded name bytes.
  private static void decodeName(short lengthSeed, short startSeed, short offsetSeed, Object[] out) {
    // The output length is 1 - 2*lengthSeed, and offset and the start value also come from the
    // seeds. The first byte is the start value, and each later byte adds the next delta from
    // nameBytes.
    int length = 1 - lengthSeed * 2;
    byte[] source = nameBytes;
    int offset = 3 - offsetSeed * 3;
    int value = startSeed * 4 + 110;
    byte[] result = new byte[length];
    int last = length - 1;
    int index;
    if (source == null) {
      index = 0;
      // With no source array, the start value is shifted by the last index instead.
      value = last + value;
    } else {
      index = 0;
    }
    while (true) {
      // offset is incremented before use, so the first delta read is at one past the initial
      // offset.
      offset++;
      result[index] = (byte) value;
      int next = index + 1;
      if (index == last) {
        // This String constructor uses a high byte of 0, so each byte becomes the char with its
        // unsigned value from 0 to 255.
        out[0] = new String(result, 0);
        return;
      }
      byte delta = source[offset];
      index = next;
      value = delta + value;
    }
  }

  static void initStatics() {
    nameBytes = new byte[]{};
    nameSeed = 47;
  }

  /**
   * The cast to T is erased, so the original throwable leaves unchanged. The declared return type
   * lets callers write throw sneakyThrow(x) so the compiler sees the path end.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
