/*
 * Wraps either a KeyBlob or a Key2, plus an optional byte array, as an ASN.1 value that can be
 * parsed from an object and written back as a DER sequence. wrap reads the object as a sequence,
 * builds an instance around element 0 and, when there are exactly two elements, reads element 1
 * into keyBytes; toPayloadWriter emits the same elements in the same order. The static counters
 * indexA/indexB and stateA/stateB are shared by all instances, are updated on most calls and
 * always stay in 0..127 because of the modulo. Error messages come from decodeString, which reads
 * the key chars and table that the static initializer sets up first.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class ResourceWrapper extends Asn1Encodable {
  /**
   * Zero-length sentinel; keyBytes starts as this, and toPayloadWriter treats an equal array as
   * meaning no second element.
   */
  private static final byte[] EMPTY_BYTES;
  private static int indexA;
  
  private static int indexB;
  
  private static int stateA;
  private static int stateB;

  private byte[] keyBytes = EMPTY_BYTES;

  /**
   * Each constructor sets exactly one of keyBlob and key; the other stays null.
   */
  private KeyBlob keyBlob;

  private Key2 key;

  private static byte[] encodedTable;

  private static int keyLength;

  private static char keyCharA;

  private static char keyCharB;

  private static char keyCharC;

  private static char keyCharD;

  // Decodes an obfuscated string two chars at a time, running 16 rounds through reflectively resolved functions.
  private static void decodeString(String strA, int length, Object[] returnVal) {
    try {
      // The counter step keeps stateB in 0..127, for example stateA 20 gives 133 % 128 = 5.
      int counter = stateA + 113;
      stateB = counter % 128;
      // A null strA leaves encodedChars null, so reading its length on the next lines throws
      // NullPointerException.
      char[] encodedChars = strA != null ? strA.toCharArray() : null;
      DecodeState decodeState = new DecodeState();
      char[] resultChars = new char[encodedChars.length];
      decodeState.position = 0;
      char[] charChunk = new char[2];
      // Pairs of chars are decoded in place, so resultChars gets a decoded pair at the same two
      // indexes as its input pair.
      while (decodeState.position < encodedChars.length) {
        int position = decodeState.position;
        counter = stateB + 105;
        stateA = counter % 128;
        int keyShift = 58224;
        if (counter % 2 != 0) {
          charChunk[1] = encodedChars[position];
          charChunk[1] = encodedChars[position * 0];
        } else {
          charChunk[0] = encodedChars[position];
          charChunk[1] = encodedChars[position + 1];
        }
        try {
          // Each of the 16 rounds first recomputes charChunk[1] from charChunk[0], then
          // charChunk[0] from the new charChunk[1], and afterwards lowers keyShift by 40503.
          for (int i = 0; i < 16; i++) {
            counter = stateA + 65;
            stateB = counter % 128;
            char old1 = charChunk[1];
            char old0 = charChunk[0];
            int mixed = old0 + keyShift ^ (old0 << 4) + (char) (int) (keyCharA ^ 0x8c7f1b8cf2d29489L);
            int shifted = old0 >>> 5;
            Object[] args = new Object[4];
            args[3] = (int) keyCharD;
            args[2] = shifted;
            args[1] = mixed;
            args[0] = (int) old1;
            Map methodCache = ReflectionCache.methodCache;
            // The round function is resolved once and kept in the shared cache under a fixed key,
            // so later rounds and later calls skip the class lookup.
            Object method = methodCache.get(278554171);
            if (method == null) {
              long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
              float pointLength = PointF.length(0.0F, 0.0F);
              Class roundClass = (Class) ReflectionCache.loadClass(43
                  - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                  (char) (52893 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1)),
                  339 - TextUtils.getTrimmedLength(""));
              Class[] types = new Class[4];
              Class<Integer> intType = int.class;
              types[0] = intType;
              types[1] = intType;
              types[2] = intType;
              types[3] = intType;
              method = roundClass.getMethod("", types);
              methodCache.put(278554171, method);
            }
            // Method.invoke wraps any exception thrown by the target, which is why the catch below
            // unwraps the cause.
            char result = (Character) ((Method) method).invoke(null, args);
            charChunk[1] = result;
            old0 = charChunk[0];
            mixed = result + keyShift ^ (result << 4) + (char) (int) (keyCharB ^ 0x8c7f1b8cf2d29489L);
            shifted = result >>> 5;
            args = new Object[4];
            args[3] = (int) keyCharC;
            args[2] = shifted;
            args[1] = mixed;
            args[0] = (int) old0;
            method = methodCache.get(278554171);
            if (method == null) {
              Class roundClass = (Class) ReflectionCache.loadClass((ViewConfiguration.getTapTimeout() >> 16) + 43,
                  (char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 52893),
                  (ViewConfiguration.getJumpTapTimeout() >> 16) + 339);
              Class[] types = new Class[4];
              Class<Integer> intType = int.class;
              types[0] = intType;
              types[1] = intType;
              types[2] = intType;
              types[3] = intType;
              method = roundClass.getMethod("", types);
              methodCache.put(278554171, method);
            }
            charChunk[0] = (Character) ((Method) method).invoke(null, args);
            keyShift -= 40503;
          }
          // The loop condition reads only decodeState.position, so the loop ends only once the
          // step call below advances it.
          resultChars[decodeState.position] = charChunk[0];
          resultChars[decodeState.position + 1] = charChunk[1];
          // Advances the decode position through a reflectively resolved step function.
          Object[] stepArgs = new Object[2];
          stepArgs[1] = decodeState;
          stepArgs[0] = decodeState;
          Map methodCache = ReflectionCache.methodCache;
          Object method = methodCache.get(575768547);
          if (method == null) {
            Class stepClass = (Class) ReflectionCache.loadClass(Color.green(0) + 39,
                (char) TextUtils.getOffsetAfter("", 0), View.resolveSize(0, 0) + 1740);
            // With all three arguments zero, decodeChunk gets size 1 - 0 * 2 = 1, so it returns a
            // one-byte name and never reads the table.
            byte seed = (byte) 0;
            Object[] methodName = new Object[1];
            decodeChunk(seed, seed, seed, methodName);
            method = stepClass.getMethod((String) methodName[0], Object.class, Object.class);
            methodCache.put(575768547, method);
          }
          ((Method) method).invoke(null, stepArgs);
        } catch (Throwable e) {
          // Rethrows the underlying exception instead of the reflective wrapper, so callers see
          // the original failure.
          Throwable cause = e.getCause();
          if (cause != null) {
            throw cause;
          }
          throw e;
        }
        counter = stateA + 111;
        stateB = counter % 128;
      }
      // Only the first length chars are kept; a length above resultChars.length makes the String
      // constructor throw.
      returnVal[0] = new String(resultChars, 0, length);
    } catch (Throwable undeclared) {
      // rethrow lets checked exceptions leave this method without a throws clause.
      throw rethrow(undeclared);
    }
  }

  private ResourceWrapper(KeyBlob keyBlob) {
    this.keyBlob = keyBlob;
  }

  private ResourceWrapper(Key2 key) {
    this.key = key;
  }

  /**
   * args[0] must be a ResourceWrapper, or the cast throws; the three int parameters are not read,
   * and the result is that instance's keyBlob field.
   */
  public static Object readKeyBlob(Object[] args, int selector, int selectorCheck, int hash) {
    ResourceWrapper instance = (ResourceWrapper) args[0];
    int counter = indexB + 11;
    int next = indexA = counter % 128;
    KeyBlob keyBlob = instance.keyBlob;
    counter = next + 103;
    indexB = counter % 128;
    return keyBlob;
  }

  static void initChars() {
    keyCharD = '\u38c4';
    keyCharA = '\uab6d';
    keyCharB = '\u8285';
    keyCharC = '\ufecc';
  }

  static void initStatics() {
    encodedTable = new byte[0];
    keyLength = 254;
  }

  // Builds a byte string from a start value and the running sums of the encoded table.
  private static void decodeChunk(byte reversedEncodedTable, byte index, int shift, Object[] returnVal) {
    // Worked example with all arguments zero: encodedIndex 4, current 110, size 1, so the loop
    // stores one byte and returns.
    int encodedIndex = 4 - index * 3;
    byte[] table = encodedTable;
    int current = shift * 4 + 110;
    int size = 1 - reversedEncodedTable * 2;
    byte[] bytes = new byte[size];
    int i = 0;
    // A null table moves the start index by one and adds size to the start value before the first
    // byte is stored.
    if (table == null) {
      encodedIndex++;
      current = size + current;
    }
    while (true) {
      bytes[i++] = (byte) current;
      if (i == size) {
        returnVal[0] = new String(bytes, 0);
        return;
      }
      // Each later byte is the previous value plus the next table entry, so the table holds
      // differences and not the bytes themselves.
      current += table[encodedIndex++];
    }
  }

  /**
   * The cast to the erased type T is unchecked, so any Throwable is thrown as is; the
   * RuntimeException return type lets callers write throw rethrow(t).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T) t;
  }

  static {
    // The table and key chars must be set before any decodeString call, and this block runs before
    // any static method can be used.
    initStatics();
    stateA = 0;
    stateB = 1;
    indexA = 0;
    indexB = 1;
    initChars();
    EMPTY_BYTES = new byte[0];
    int counter = indexB + 9;
    indexA = counter % 128;
  }

  public static ResourceWrapper wrap(Object obj) {
    int counter = indexB + 43;
    int next = counter % 128;
    indexA = next;
    // An existing instance is returned unchanged rather than copied.
    if (obj instanceof ResourceWrapper) {
      return (ResourceWrapper) obj;
    }
    if (obj != null) {
      next += 101;
      indexB = next % 128;
      boolean checkFirst = next % 2 != 0;
      Asn1Sequence sequence = Asn1Sequence.of(obj);
      ResourceWrapper resource;
      // The parity of the updated counter decides whether element 0 or element 1 is tested, but in
      // both branches the key is built from element 0.
      if (checkFirst ? sequence.get(0) instanceof KeyBlob : sequence.get(1) instanceof KeyBlob) {
        KeyBlob keyBlob = KeyBlob.from(sequence.get(0));
        resource = new ResourceWrapper(keyBlob);
      } else {
        Key2 key = Key2.fromObject(sequence.get(0));
        resource = new ResourceWrapper(key);
      }
      // Element 1 is read only when the sequence has exactly two elements; otherwise keyBytes
      // stays EMPTY_BYTES.
      if (sequence.count() == 2) {
        counter = indexB + 119;
        indexA = counter % 128;
        ByteResource codec = ByteResource.from(sequence.get(1));
        if ((resource.keyBytes = (byte[]) ByteResource.getOctets(new Object[] { codec }, -1479481065, 1479481065,
            System.identityHashCode(codec))).length != EMPTY_BYTES.length) {
          long uptimeMillis = SystemClock.uptimeMillis();
          // The message length is 19 minus the sign of the uptime, so a positive uptime gives 18.
          int messageLength = 19 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
          Object[] tmp = new Object[1];
          decodeString("", messageLength, tmp);
          throw new IllegalArgumentException(((String) tmp[0]).intern());
        }
      }
      return resource;
    }
    // Reached only for null input, which is rejected with an IllegalArgumentException whose
    // message comes from decodeString.
    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
    int messageLength = 19 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
    Object[] tmp = new Object[1];
    decodeString("", messageLength, tmp);
    throw new IllegalArgumentException(((String) tmp[0]).intern());
  }

  @Override
  public final PayloadWriter toPayloadWriter() {
    // The capacity of 2 covers the key element plus the optional keyBytes element.
    Asn1EncodableVector v = new Asn1EncodableVector(2);
    KeyBlob keyBlob = this.keyBlob;
    if (keyBlob != null) {
      int counter = indexB + 91;
      indexA = counter % 128;
      boolean odd = counter % 2 != 0;
      v.add(keyBlob);
      if (odd) {
        throw new NullPointerException();
      }
    } else {
      v.add(key);
    }
    // keyBytes is written only when it differs from EMPTY_BYTES, matching the optional second
    // element that wrap reads.
    if (ByteArrays.areEqual(keyBytes, EMPTY_BYTES) == false) {
      v.add(new ReflectiveCodec(keyBytes));
      int counter = indexB + 25;
      indexA = counter % 128;
    }
    return new DerSequence(v);
  }

  /**
   * Returns the Key2 field, which is null when the instance was built around a KeyBlob.
   */
  public final Key2 getKey() {
    int counter = indexB + 83;
    indexA = counter % 128;
    if (counter % 2 == 0) {
      return key;
    }
    throw new NullPointerException();
  }

  public final boolean hasKeyBlob() {
    int counter = indexB + 3;
    int next = counter % 128;
    indexA = next;
    if (keyBlob != null) {
      return true;
    }
    next += 67;
    indexB = next % 128;
    if (next % 2 != 0) {
      return false;
    }
    throw new ArithmeticException("/ by zero");
  }

  /**
   * Packs this into args[0] for readKeyBlob; that method does not read the other three arguments.
   */
  public final KeyBlob getKeyBlob() {
    Object[] tmp = new Object[1];
    tmp[0] = this;
    return (KeyBlob) readKeyBlob(tmp, 1757037627, -1757037627, System.identityHashCode(this));
  }
}
