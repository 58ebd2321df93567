/*
 * Wraps a public key whose bytes live in a ByteKeyHolder parsed from a DigestInfo, and exposes
 * them through the PublicWrappedKey contract. The constructor and readObject both go through
 * loadKey to set keyHolder, while getEncoded turns the holder back into bytes via
 * PayloadConverter, which writeObject then stores for readObject to rebuild from. equals and
 * hashCode work on the raw bytes returned by ByteKeyHolder.dispatch, not on object identity.
 * getFormat and getAlgorithm build their strings at run time with decodeString, which uses a
 * character table and methods looked up by reflection. The static counters tick, tock, decodeTick
 * and decodeTock are shared mutable state that most methods advance, and their parity chooses
 * between branches.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.Map;

public final class EncodedKey5
        implements PublicWrappedKey {

  /**
   * Byte pool read by decodePoolString; it is assigned in initStatics, which runs in the static
   * initializer.
   */
  private static byte[] stringPool = null;
  private static int poolMarker = 0;

  // Flow counters, updated throughout without affecting results.
  private static int decodeTick;
  private static int decodeTock;
  private static int tick;
  private static int tock;
  /**
   * Not used directly: decodeString passes it through a reflected int-to-char method, and the
   * result becomes the table width.
   */
  private static char typeClassChar;
  /**
   * Row-major character table for decodeString; each entry is passed through the same reflected
   * method before use.
   */
  private static char[] cipherTable;

  /**
   * Transient, so default serialization skips it; writeObject and readObject carry the key as
   * encoded bytes instead.
   */
  private transient ByteKeyHolder keyHolder;

  static {
    // Runs first so stringPool is set before any decoding can read it.
    initStatics();
    decodeTick = 0;
    decodeTock = 1;
    tick = 0;
    tock = 1;
    typeClassChar = '\u59ca';
    cipherTable = new char[]{};
  }

  // ---- hash dispatch ---------------------------------------------------

  public static Object hashDispatch(Object[] args, int defaultFlag, int slot, int t) {
    // The last three arguments are ignored; args[0] must be an EncodedKey5, otherwise keyBytesOf
    // throws ClassCastException.
    return keyBytesOf(args);
  }
  // ---- constructor ----------------------------------------------------

  public EncodedKey5(DigestInfo digestInfo) throws IOException {
    // Any IOException from parsing in loadKey propagates out of the constructor, so no instance
    // exists without a holder.
    loadKey(digestInfo);
  }

  // ---- PublicWrappedKey contract --------------------------------------

  @Override public final String getFormat() {
    // The parity of the step picks one of two ways to compute the offset and length; both pass an
    // empty input string to decodeString.
    int step = tock + 61;
    tick = step % 128;
    Object decoded;
    if ((step % 2 != 0 ? 0 : 1) != 0) {
      byte offset = (byte) ((ViewConfiguration.getPressedStateDuration() >> 16) + 30);
      int length = 5 - View.MeasureSpec.getSize(0);
      Object[] result = new Object[1];
      decodeString(offset, "", length, result);
      decoded = result[0];
    } else {
      byte offset = (byte) (106 << ViewConfiguration.getPressedStateDuration() + 55);
      int length = 5 << View.MeasureSpec.getSize(0);
      Object[] result = new Object[1];
      decodeString(offset, "", length, result);
      decoded = result[0];
    }
    // Interning makes repeated calls return one canonical String instance.
    String format = ((String) decoded).intern();
    int next = tick + 29;
    tock = next % 128;
    int nextParity = next % 2;
    return format;
  }

  @Override public final String getAlgorithm() {
    // Same structure as getFormat: the step parity selects which offset and length are fed to
    // decodeString.
    int step = tock + 41;
    tick = step % 128;
    int parity = step % 2;
    int zero = 0;
    Object decoded;
    if ((parity != 0 ? 0 : 1) != 1) {
      long packedPosition = ExpandableListView.getPackedPositionForChild(1, 1);
      // The nested ternary maps the packed position to its sign (-1, 0 or 1), and 117 is divided
      // by that sign.
      byte offset = (byte) (117 / (packedPosition < 1L ? -1 : packedPosition == 1L ? 0 : 1));
      int length = 3 - TextUtils.getOffsetBefore("", 1);
      Object[] result = new Object[1];
      decodeString(offset, "", length, result);
      decoded = result[0];
    } else {
      long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
      // Here the offset is 39 plus the sign of the packed position for group 0, child 0.
      byte offset = (byte) ((packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 39);
      int length = 2 - TextUtils.getOffsetBefore("", 0);
      Object[] result = new Object[1];
      decodeString(offset, "", length, result);
      decoded = result[0];
    }
    String algorithm = ((String) decoded).intern();
    int next = tock + 27;
    tick = next % 128;
    if ((next % 2 != 0 ? 1 : zero) == 0) {
      return algorithm;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  /**
   * Converts the holder afresh on every call, so each caller receives the array that
   * PayloadConverter returns.
   */
  @Override public final byte[] getEncoded() {
    int step = tock + 41;
    tick = step % 128;
    int parity = step % 2;
    byte[] encoded;
    try {
      encoded = PayloadConverter.convert(keyHolder).getEncoded();
    } catch (IOException e) {
      // A conversion failure is reported as null instead of an exception, so callers must handle a
      // null result.
      return null;
    }
    int next = tock + 33;
    tick = next % 128;
    if ((next % 2 != 0 ? 4 : 35) != 4) {
      return encoded;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  // ---- equality -------------------------------------------------------
  @Override public final int hashCode() {
    // Routed through hashDispatch to keyBytesOf, so equal key bytes give equal hashes, which keeps
    // hashCode consistent with equals.
    return ((Integer) hashDispatch(new Object[] {this}, 1162276049, -1162276049, System.identityHashCode(this))).intValue();
  }

  @Override public final boolean equals(Object other) {
    int counter = EncodedKey5.tock;
    int step = counter + 13;
    EncodedKey5.tick = step % 128;
    int parity = step % 2;
    // 54 is chosen only when other is non-null, so a null argument falls through to return false.
    if ((other != null ? 54 : 82) != 82) {
      counter += 101;
      EncodedKey5.tick = counter % 128;
      int counterParity = counter % 2;
      // 96 means other is an EncodedKey5; any other type also ends in false.
      if ((!(other instanceof EncodedKey5) ? 7 : 96) == 96) {
        EncodedKey5 that = (EncodedKey5) other;
        ByteKeyHolder holder = this.keyHolder;
        // Both sides are fetched through the same dispatch call, so the comparison is over the raw
        // key bytes and not over the holder objects.
        byte[] ownBytes = (byte[]) ByteKeyHolder.dispatch(new Object[] {holder},
            2050456261, -2050456261, System.identityHashCode(holder));
        ByteKeyHolder otherHolder = that.keyHolder;
        boolean same = ByteArrays.bytesEqual(ownBytes,
            (byte[]) ByteKeyHolder.dispatch(new Object[] {otherHolder},
            2050456261, -2050456261, System.identityHashCode(otherHolder)));
        int next = EncodedKey5.tock + 101;
        EncodedKey5.tick = next % 128;
        int nextParity = next % 2;
        return same;
      }
    }
    return false;
  }
  // ---- Java serialization ---------------------------------------------
  private void writeObject(ObjectOutputStream out) throws IOException {
    // The stream order is fixed: default fields first, then the encoded bytes as one object;
    // readObject has to read them back in this same order.
    int step = tock + 123;
    tick = step % 128;
    int branch = step % 2 != 0 ? 78 : 52;
    out.defaultWriteObject();
    if (branch == 52) {
      out.writeObject(getEncoded());
      int next = tick + 81;
      tock = next % 128;
      int nextParity = next % 2;
      return;
    }
    out.writeObject(getEncoded());
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    // Reads in the same order writeObject wrote, then rebuilds keyHolder from the byte array.
    int step = tick + 83;
    tock = step % 128;
    int branch = step % 2 == 0 ? 45 : 73;
    in.defaultReadObject();
    // The cast assumes the stream holds a byte[] at this point; any other object throws
    // ClassCastException.
    byte[] bytes = (byte[]) in.readObject();
    if (branch != 45) {
      loadKey(DigestInfo.wrap(bytes));
      return;
    }
    loadKey(DigestInfo.wrap(bytes));
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  // ---- internals ------------------------------------------------------

  /**
   * Hash of the raw bytes held by the key holder of {@code args[0]}.
   */
  private static Object keyBytesOf(Object[] args) {
    // Gets its argument as an Object array so it can serve hashDispatch; the int hash is autoboxed
    // to the Integer that hashCode unboxes.
    EncodedKey5 self = (EncodedKey5) args[0];
    int step = tock + 3;
    EncodedKey5.tick = step % 128;
    int flag = step % 2 != 0 ? 0 : 1;
    ByteKeyHolder holder = self.keyHolder;
    int hash;
    if (flag != 0) {
      hash = ByteArrays.hashOf((byte[]) ByteKeyHolder.dispatch(new Object[] {holder},
          2050456261, -2050456261, System.identityHashCode(holder)));
    } else {
      hash = ByteArrays.hashOf((byte[]) ByteKeyHolder.dispatch(new Object[] {holder},
          2050456261, -2050456261, System.identityHashCode(holder)));
      try {
        int trap = 24 / 0;
      } catch (Throwable e) {
        throw e;
      }
    }
    return hash;
  }

  /**
   * Parses the key holder from the digest info.
   */
  private void loadKey(DigestInfo digestInfo) throws IOException {
    int step = tock + 25;
    tick = step % 128;
    int branch = step % 2 != 0 ? 1 : 0;
    // The parser result is cast to ByteKeyHolder, so any other result type throws
    // ClassCastException; parse errors surface as IOException.
    keyHolder = (ByteKeyHolder) ResponseParser.decode(digestInfo);
    if (branch != 1) {
      int next = tick + 27;
      tock = next % 128;
      int nextParity = next % 2;
      return;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  // ---- string obfuscator ---------------------------------------------

  /**
   * Decodes a string pairwise through the cipher table; helper methods are
   * resolved by reflection and cached.
   */
  private static void decodeString(byte offset, String input, int length, Object[] result) {
    // Works in stages: decode the table entries, decode the width, map the input in pairs of
    // characters, then XOR every output character with a fixed mask. Failures from reflection are
    // unwrapped to their cause and rethrown without being declared.
    try {
      // A null input gives a null char array rather than throwing at this point.
      char[] inputChars = (char[]) (input != null ? input.toCharArray() : input);
      DecoderState state = new DecoderState();
      char[] table = EncodedKey5.cipherTable;
      Throwable failure;
      decode: {
        // With a null table this stage is skipped and the raw table is used.
        if ((table != null ? 1 : 0) != 0) {
          int step = decodeTock + 115;
          decodeTick = step % 128;
          int stepParity = step % 2;
          int tableLength = table.length;
          char[] decodedTable = new char[tableLength];
          for (int pos = 0; pos < tableLength; pos++) {
            char entry = table[pos];
            char decodedEntry;
            try {
              Object[] entryArgs = {(int) entry};
              Map methods = ReflectionCache.methods;
              // Resolved methods are cached in ReflectionCache.methods under an int key; only the
              // first use loads the class and looks up the name through decodePoolString.
              Object method = methods.get(-2089971396);
              if (method == null) {
                Class owner = (Class) ReflectionCache.loadClass((ViewConfiguration.getKeyRepeatDelay()
                    >> 16) + 38, (char) (58892 - ExpandableListView.getPackedPositionType(0L)),
                    Gravity.getAbsoluteGravity(0, 0) + 2037);
                byte seed = (byte) 0;
                byte index = (byte) seed;
                Object[] nameResult = new Object[1];
                decodePoolString(seed, index, (byte) index, nameResult);
                method = owner.getMethod((String) nameResult[0], int.class);
                methods.put(-2089971396, method);
              }
              decodedEntry = (Character) ((Method) method).invoke(null, entryArgs);
            } catch (Throwable thrown) {
              failure = thrown;
              break decode;
            }
            decodedTable[pos] = decodedEntry;
          }
          table = decodedTable;
        }
        // The width char goes through the same cached method as the table entries, since both use
        // the same cache key.
        char width = EncodedKey5.typeClassChar;
        char tableWidth;
        try {
          Object[] widthArgs = {(int) width};
          Map methods = ReflectionCache.methods;
          Object method = methods.get(-2089971396);
          if (method == null) {
            Class owner = (Class) ReflectionCache.loadClass(MotionEvent.axisFromString("") + 39,
                (char) (KeyEvent.normalizeMetaState(0) + 58892), 2037 - Color.blue(0));
            byte seed = (byte) 0;
            byte index = (byte) seed;
            Object[] nameResult = new Object[1];
            decodePoolString(seed, index, (byte) index, nameResult);
            method = owner.getMethod((String) nameResult[0], int.class);
            methods.put(-2089971396, method);
          }
          tableWidth = (Character) ((Method) method).invoke(null, widthArgs);
        } catch (Throwable thrown) {
          failure = thrown;
          break decode;
        }
        char[] output = new char[length];
        int pairedLength;
        // Odd lengths leave a final unpaired character that is only shifted by the offset. For
        // example, length 5 gives pairedLength 4, so output[4] = input[4] - offset and the pairs
        // are (0,1) and (2,3).
        if (length % 2 != 0) {
          pairedLength = length - 1;
          output[pairedLength] = (char) (inputChars[pairedLength] - offset);
        } else {
          pairedLength = length;
        }
        if (pairedLength > 1) {
          state.index = 0;
          while (true) {
            int pos = state.index;
            if (pos >= pairedLength) {
              break;
            }
            int step = decodeTock + 105;
            int stepMod = step % 128;
            decodeTick = stepMod;
            // Both parity branches assign firstChar and secondChar and then test them for
            // equality, so either way the same condition is checked.
            if ((step % 2 != 0 ? 0 : 1) != 0
                ? ((state.firstChar = inputChars[pos])
                == (state.secondChar = inputChars[pos + 1]) ? 9 : 87)
                == 9
                : (state.firstChar = inputChars[pos])
                == (state.secondChar = inputChars[pos + 1])) {
              // identical pair: only shifted by the offset
              output[pos] = (char) (state.firstChar - offset);
              pos++;
              output[pos] = (char) (state.secondChar - offset);
              stepMod += 53;
              decodeTock = stepMod % 128;
              int stepParity = stepMod % 2;
            } else {
              Map methods;
              int lookupColumn;
              try {
                // The argument order must match the parameterTypes built below, slot for slot, or
                // getMethod or invoke will fail.
                Object[] lookupArgs = new Object[13];
                lookupArgs[12] = state;
                lookupArgs[11] = (int) tableWidth;
                lookupArgs[10] = state;
                lookupArgs[9] = state;
                lookupArgs[8] = (int) tableWidth;
                lookupArgs[7] = state;
                lookupArgs[6] = state;
                lookupArgs[5] = (int) tableWidth;
                lookupArgs[4] = state;
                lookupArgs[3] = state;
                lookupArgs[2] = (int) tableWidth;
                lookupArgs[1] = state;
                lookupArgs[0] = state;
                methods = ReflectionCache.methods;
                Object method = methods.get(-2029485309);
                if (method == null) {
                  int classId = 48 - (ViewConfiguration.getTouchSlop() >> 8);
                  float zeroFloat = TypedValue.complexToFloat(0);
                  Class owner = (Class) ReflectionCache.loadClass(classId,
                      (char) (zeroFloat > 0.0F ? 1 : zeroFloat == 0.0F ? 0 : -1),
                      TextUtils.getOffsetBefore("", 0) + 2728);
                  byte seed = (byte) 0;
                  byte index = (byte) (seed + 1);
                  Object[] nameResult = new Object[1];
                  decodePoolString(seed, index, (byte) (index - 1), nameResult);
                  String name = (String) nameResult[0];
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
                  method = owner.getMethod(name, parameterTypes);
                  methods.put(-2029485309, method);
                }
                // The row and column fields read after this call come from the shared DecoderState
                // that the call receives.
                lookupColumn = (Integer) ((Method) method).invoke(null, lookupArgs);
              } catch (Throwable thrown) {
                failure = thrown;
                break decode;
              }
              int secondColumn = state.secondColumn;
              // 61 is chosen when the lookup result equals state.secondColumn; that case goes to
              // the column branch further down.
              if ((lookupColumn == secondColumn ? 61 : 65) != 61) {
                int firstRow = state.firstRow;
                int secondRow = state.secondRow;
                if (firstRow == secondRow) {
                  // same row: step both columns back by one
                  int next = decodeTick + 53;
                  decodeTock = next % 128;
                  int nextParity = next % 2;
                  // Adding tableWidth before the modulo keeps the result non-negative. With width
                  // 5 and column 0: (0 + 5 - 1) % 5 = 4, which wraps to the last column.
                  int shiftedFirst = state.firstColumn = (state.firstColumn + tableWidth - 1)
                      % tableWidth;
                  int shiftedSecond = state.secondColumn = (secondColumn + tableWidth - 1)
                      % tableWidth;
                  int at = state.index;
                  // The table is indexed row-major: row * width + column.
                  output[at] = table[firstRow
                      * tableWidth + shiftedFirst];
                  output[at + 1] = table[secondRow * tableWidth + shiftedSecond];
                } else {
                  // different rows and columns: swap the columns
                  int secondPos = secondRow * tableWidth + state.firstColumn;
                  int at = state.index;
                  output[at] = table[firstRow
                      * tableWidth + secondColumn];
                  output[at + 1] = table[secondPos];
                  int next = decodeTick + 77;
                  decodeTock = next % 128;
                  int nextParity = next % 2;
                }
              } else {
                int columnIndex;
                try {
                  Object[] columnArgs = new Object[11];
                  columnArgs[10] = state;
                  columnArgs[9] = (int) tableWidth;
                  columnArgs[8] = state;
                  columnArgs[7] = (int) tableWidth;
                  columnArgs[6] = (int) tableWidth;
                  columnArgs[5] = state;
                  columnArgs[4] = state;
                  columnArgs[3] = (int) tableWidth;
                  columnArgs[2] = (int) tableWidth;
                  columnArgs[1] = state;
                  columnArgs[0] = state;
                  Object method = methods.get(1124461150);
                  if (method == null) {
                    int classId = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 53;
                    double zeroDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                    Class owner = (Class) ReflectionCache.loadClass(classId,
                        (char) (zeroDegrees > 0.0 ? 1
                        : zeroDegrees == 0.0 ? 0 : -1),
                        1053 - View.MeasureSpec.getMode(0));
                    byte seed = (byte) 0;
                    byte index = (byte) (seed + 2);
                    Object[] nameResult = new Object[1];
                    decodePoolString(seed, index, (byte) (index - 2), nameResult);
                    String name = (String) nameResult[0];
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
                    method = owner.getMethod(name, parameterTypes);
                    methods.put(1124461150, method);
                  }
                  // The returned value is used directly as a flat table index for the first
                  // character of the pair.
                  columnIndex = (Integer) ((Method) method).invoke(null, columnArgs);
                } catch (Throwable thrown) {
                  failure = thrown;
                  break decode;
                }
                int secondPos = state.secondRow * tableWidth + state.secondColumn;
                int at = state.index;
                output[at] = table[columnIndex];
                output[at + 1] = table[secondPos];
                int next = decodeTock + 1;
                decodeTick = next % 128;
                int nextParity = next % 2;
              }
            }
            // Moves on to the next pair; the loop ends once index reaches pairedLength, so an odd
            // tail is never read as part of a pair.
            state.index += 2;
          }
        }
        int step = decodeTick + 117;
        decodeTock = step % 128;
        int stepParity = step % 2;
        for (int pos = 0; (pos < length ? 1 : 0) != 0; pos++) {
          // Applied to every output character, including the odd tail, after all the table mapping
          // is done.
          output[pos] ^= 0x359a;
        }
        result[0] = new String(output);
        return;
      }
      // Failures from a reflected call are usually wrappers, so the cause is thrown when there is
      // one.
      Throwable cause = failure.getCause();
      if (cause != null) {
        throw cause;
      }
      throw failure;
    } catch (Throwable undeclared) {
      // rethrow lets checked throwables escape even though the method declares none.
      throw rethrow(undeclared);
    }
  }

  /**
   * Builds a reflection member name from the byte pool.
   */
  private static void decodePoolString(short seed, int index, byte count, Object[] result) {
    byte[] pool = stringPool;
    // The pool position, output length and first value all come from the arguments. Every call in
    // this class passes count 0, so outLength is 1, one byte is written, and the pool is never
    // read.
    int poolPos = 4 - seed * 4;
    int outLength = 1 - count * 3;
    int value = 116 - index * 2;
    byte[] decoded = new byte[outLength];
    int written;
    if (pool == null) {
      poolPos++;
      // If the pool is null, the start shifts by one and the first value is raised by outLength.
      value += outLength;
      written = 0;
    } else {
      written = 0;
    }
    while (true) {
      decoded[written] = (byte) value;
      if (++written == outLength) {
        // The deprecated String(byte[], int) constructor uses 0 as the high byte, so each char
        // equals its byte's unsigned value.
        result[0] = new String(decoded, 0);
        return;
      }
      byte delta = pool[poolPos];
      poolPos++;
      // Every later byte is the previous value plus the next pool delta, with the sum kept in an
      // int and cut to a byte when stored.
      value = delta + value;
    }
  }

  /**
   * Called from the static initializer before the other static fields are assigned.
   */
  static void initStatics() {
    stringPool = new byte[]{};
    poolMarker = 220;
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The unchecked cast to T lets any Throwable be thrown without being declared; the return type
    // only lets callers write throw rethrow(...).
    throw (T) thrown;
  }

}
