/*
 * An ASN.1 octet-string element that reports a primitive encoding, gets its encoded length from
 * CodedOutputStream.computeLength, and writes its contents through maskBytes, which clears unused
 * trailing bits in the last content byte before writing. The Asn1Element constructor encodes the
 * element using a name that getLabelOrTag builds with decodeString. decodeString maps the static
 * key characters through a method loaded by reflection and cached in ReflectionCache.methodCache,
 * decodes the input in pairs against a row-major key grid, then XORs every output character with a
 * fixed constant. decodeName rebuilds reflective method names from encodedBytes as a running sum.
 * The static counters are shared by all instances and are rewritten on each call.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;

public class ObfuscatedStringDecoder extends Asn1OctetString {

    /**
     * Delta table read by decodeName; initStatics assigns it during class initialisation, before
     * any name is decoded.
     */
    private static byte[] encodedBytes = null;
    private static int seedValue = 0;
    /**
     * decodeCounter and decodeCounterNext are rewritten by decodeString; opaqueCounter and
     * opaqueCounterNext by the instance methods and maskBytes. They are static, so every instance
     * and thread writes the same values.
     */
    private static int decodeCounter;
    private static int decodeCounterNext;
    private static int opaqueCounter;
    private static int opaqueCounterNext;
    /**
     * Mapped through the reflective helper in decodeString to give gridSize, the row width of the
     * key grid.
     */
    private static char keyChar;
    /**
     * Key grid in row-major order: the character at row r and column c sits at index r * gridSize
     * + c. Each character is mapped through the reflective helper before lookup.
     */
    private static char[] keyChars;

    static {
        // initStatics runs first so that encodedBytes is set before any static helper reads it.
        initStatics();
        decodeCounter = 0;
        decodeCounterNext = 1;
        opaqueCounter = 0;
        opaqueCounterNext = 1;
        keyChar = '\u59cb';
        keyChars = new char[]{};
    }

    static void initStatics() {
        encodedBytes = new byte[]{};
        seedValue = 178;
    }

    @Override
    final int encodedLength(boolean withTag) {
        // Advances the shared counter; the length result does not depend on it.
        int counter = opaqueCounter + 99;
        opaqueCounterNext = counter % 128;
        int parity = counter % 2;
        int length = data.length;
        // The length comes entirely from CodedOutputStream.computeLength, given withTag and the
        // content length both in the argument array and as the final argument.
        int result = ((Integer) CodedOutputStream.computeLength(
                new Object[]{Boolean.valueOf(withTag), Integer.valueOf(length)}, -554989280, 554989282,
                length)).intValue();
        int next = opaqueCounter + 105;
        opaqueCounterNext = next % 128;
        int nextParity = next % 2;
        return result;
    }

    @Override
    final PayloadWriter normalize() {
        int counter = ObfuscatedStringDecoder.opaqueCounter;
        // Rewrites opaqueCounterNext from opaqueCounter; the parity of check then decides whether
        // this element is returned.
        int first = counter + 69;
        opaqueCounterNext = first % 128;
        int parity = first % 2;
        int check = counter + 23;
        opaqueCounterNext = check % 128;
        if ((check % 2 == 0 ? 0 : 1) == 1) {
            return this;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    final PayloadWriter simplify() {
        // Mirrors normalize but reads opaqueCounterNext and writes opaqueCounter, so calls to the
        // two methods alternate which counter feeds the other.
        int counterNext = ObfuscatedStringDecoder.opaqueCounterNext;
        int first = counterNext + 25;
        opaqueCounter = first % 128;
        int parity = first % 2;
        int check = counterNext + 57;
        opaqueCounter = check % 128;
        if ((check % 2 != 0 ? 1 : 23) == 23) {
            return this;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    final boolean isConstructed() {
        int counter = opaqueCounter + 89;
        opaqueCounterNext = counter % 128;
        int parity = counter % 2;
        return false;
    }

    @Override
    final void encode(CodedOutputStream stream, boolean withTag) throws IOException {
        // All encoding is delegated to maskBytes, which unpacks this element, the stream and
        // withTag from the array in that order.
        maskBytes(new Object[]{this, stream, Boolean.valueOf(withTag)}, -856217088, 856217088,
                System.identityHashCode(this));
    }

    /**
     * Passes false as the second super argument, so this constructor does not use the int mode
     * overloads.
     */
    ObfuscatedStringDecoder(byte[] data, byte flag) {
        super(data, false);
    }

    public ObfuscatedStringDecoder(Asn1Element element) throws IOException {
        // The element is first converted to a payload writer and then encoded under the name
        // returned by getLabelOrTag; the resulting bytes are stored with mode 0.
        super(getLabelOrTag(element.toPayloadWriter()), 0);
    }

    public ObfuscatedStringDecoder(byte[] data, int mode) {
        super(data, mode);
    }

    public ObfuscatedStringDecoder(byte[] data) {
        // Defaults the mode to 0, as the Asn1Element constructor does.
        this(data, 0);
    }

    // Runs before the super constructor, so the decoded name is produced in a static helper
    private static byte[] getLabelOrTag(Asn1Encodable data) throws IOException {
        int length = TextUtils.indexOf("", '0') + 4;
        byte seed = (byte) (46 - TextUtils.indexOf("", "", 0));
        Object[] result = new Object[1];
        decodeString("", length, seed, result);
        // Interning gives one shared String instance for the decoded name each time it is passed
        // to getEncoded.
        return data.getEncoded(((String) result[0]).intern());
    }

    /**
     * Writes the decoded string into result[0] instead of returning it. Any failure, including a
     * reflective one, is rethrown unchecked through sneakyThrow, with an invocation wrapper
     * removed first.
     */
    private static void decodeString(String encoded, int length, byte seed, Object[] result) {
        try {
            char[] data = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
            // Shared scratch state: the reflective helpers read and write its index, character,
            // row and column fields, and the pair loop reads their results back from it.
            UiMessageCallbackKtWhenMappings state = new UiMessageCallbackKtWhenMappings();
            char[] keys = ObfuscatedStringDecoder.keyChars;
            Throwable failure;
            decode: {
                // Every key character is mapped through a reflectively loaded helper
                if (keys != null) {
                    int keyCount = keys.length;
                    char[] mappedKeys = new char[keyCount];
                    for (int k = 0; (k < keyCount ? 1 : 0) != 0; k++) {
                        char current = keys[k];
                        char mapped;
                        try {
                            Object[] callArgs = {(int) current};
                            Map methodCache = ReflectionCache.methodCache;
                            // The Method is cached under a fixed int key, so the class load and
                            // name decoding happen only on the first miss; the later lookup for
                            // keyChar reuses the same entry.
                            Object method = methodCache.get(-2089971396);
                            if (method == null) {
                                float complexToFloat = TypedValue.complexToFloat(0);
                                long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                                // Class identifiers are built from fixed offsets adjusted by the
                                // results of platform calls.
                                Class mapperClass = (Class) ReflectionCache.loadClass((complexToFloat > 0.0F ? 1
                                        : complexToFloat == 0.0F ? 0 : -1) + 38,
                                        (char) ((packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1)
                                        + 58893), 2037 - (ViewConfiguration.getKeyRepeatTimeout() >> 16));
                                byte nameSeed = (byte) 0;
                                byte nameSeedCopy = (byte) nameSeed;
                                Object[] nameResult = new Object[1];
                                decodeName(nameSeed, nameSeedCopy, (byte) nameSeedCopy, nameResult);
                                method = mapperClass.getMethod((String) nameResult[0], int.class);
                                methodCache.put(-2089971396, method);
                            }
                            // Invoked as a static method with the character widened to int, and
                            // the boxed Character result is unboxed.
                            mapped = (Character) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable thrown) {
                            // A failure is kept and the labelled block is left, so the code after
                            // the block can rethrow it with its cause unwrapped.
                            failure = thrown;
                            break decode;
                        }
                        mappedKeys[k] = mapped;
                    }
                    keys = mappedKeys;
                }
                char keyChar = ObfuscatedStringDecoder.keyChar;
                char gridSize;
                try {
                    Object[] callArgs = {(int) keyChar};
                    Map methodCache = ReflectionCache.methodCache;
                    Object method = methodCache.get(-2089971396);
                    if (method == null) {
                        int classId = 38 - Color.argb(0, 0, 0, 0);
                        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                        Class mapperClass = (Class) ReflectionCache.loadClass(classId,
                                (char) ((complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 58892),
                                2037 - Color.argb(0, 0, 0, 0));
                        byte nameSeed = (byte) 0;
                        byte nameSeedCopy = (byte) nameSeed;
                        Object[] nameResult = new Object[1];
                        decodeName(nameSeed, nameSeedCopy, (byte) nameSeedCopy, nameResult);
                        method = mapperClass.getMethod((String) nameResult[0], int.class);
                        methodCache.put(-2089971396, method);
                    }
                    // gridSize is the mapped keyChar and serves as the row width for every index
                    // into keys.
                    gridSize = (Character) ((Method) method).invoke(null, callArgs);
                } catch (Throwable thrown) {
                    failure = thrown;
                    break decode;
                }
                char[] output = new char[length];
                int pairedLength;
                // An odd trailing character is only shifted by the seed
                if ((length % 2 != 0 ? 0 : 1) != 1) {
                    int counter = decodeCounterNext + 21;
                    decodeCounter = counter % 128;
                    int parity = counter % 2;
                    pairedLength = length - 1;
                    output[pairedLength] = (char) (data[pairedLength] - seed);
                } else {
                    pairedLength = length;
                }
                // With zero or one paired character there is nothing to decode in pairs, and only
                // the XOR pass runs.
                if (pairedLength > 1) {
                    int counter = decodeCounterNext + 13;
                    decodeCounter = counter % 128;
                    if (counter % 2 != 0) {}
                    state.index = 0;
                    // Characters are decoded in pairs through the key grid
                    while (true) {
                        int index = state.index;
                        if (index >= pairedLength) {
                            break;
                        }
                        char first = data[index];
                        state.firstChar = first;
                        char second = data[index + 1];
                        state.secondChar = second;
                        // A pair of identical characters has no grid lookup; both characters are
                        // simply shifted back by the seed.
                        if (first == second) {
                            output[index] = (char) (first - seed);
                            index++;
                            output[index] = (char) (second - seed);
                        } else {
                            Map methodCache;
                            int positionResult;
                            try {
                                // The helper receives the shared state and gridSize in alternating
                                // slots. Its int result is compared with state.secondColumn, and
                                // the row and column fields it leaves in state are read afterward.
                                Object[] callArgs = new Object[13];
                                callArgs[12] = state;
                                callArgs[11] = (int) gridSize;
                                callArgs[10] = state;
                                callArgs[9] = state;
                                callArgs[8] = (int) gridSize;
                                callArgs[7] = state;
                                callArgs[6] = state;
                                callArgs[5] = (int) gridSize;
                                callArgs[4] = state;
                                callArgs[3] = state;
                                callArgs[2] = (int) gridSize;
                                callArgs[1] = state;
                                callArgs[0] = state;
                                methodCache = ReflectionCache.methodCache;
                                Object method = methodCache.get(-2029485309);
                                if (method == null) {
                                    long elapsedRealtime = SystemClock.elapsedRealtime();
                                    // As with the grid mapper, the class identifier and key are
                                    // fixed offsets adjusted by platform call results.
                                    int classId = 49 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
                                    char classKey = (char) (android.os.Process.myPid() >> 22);
                                    double decDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                                    Class locatorClass = (Class) ReflectionCache.loadClass(classId, classKey,
                                            2728 - (decDegrees > 0.0 ? 1
                                            : decDegrees == 0.0 ? 0 : -1));
                                    byte nameSeed = (byte) 0;
                                    byte nameSeedCopy = (byte) nameSeed;
                                    Object[] nameResult = new Object[1];
                                    decodeName(nameSeed, nameSeedCopy, (byte) (nameSeedCopy + 1), nameResult);
                                    String methodName = (String) nameResult[0];
                                    // The parameter type list must match the thirteen-slot
                                    // argument array exactly: Object where state is passed, int
                                    // where gridSize is passed.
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
                                    method = locatorClass.getMethod(methodName, parameterTypes);
                                    methodCache.put(-2029485309, method);
                                }
                                positionResult = (Integer) ((Method) method).invoke(null, callArgs);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break decode;
                            }
                            int secondColumn = state.secondColumn;
                            // Equal values select the branch in which a second helper computes the
                            // first character's grid index.
                            if (positionResult == secondColumn) {
                                int firstIndex;
                                try {
                                    Object[] callArgs = new Object[11];
                                    callArgs[10] = state;
                                    callArgs[9] = (int) gridSize;
                                    callArgs[8] = state;
                                    callArgs[7] = (int) gridSize;
                                    callArgs[6] = (int) gridSize;
                                    callArgs[5] = state;
                                    callArgs[4] = state;
                                    callArgs[3] = (int) gridSize;
                                    callArgs[2] = (int) gridSize;
                                    callArgs[1] = state;
                                    callArgs[0] = state;
                                    Object method = methodCache.get(1124461150);
                                    if (method == null) {
                                        long elapsedRealtime = SystemClock.elapsedRealtime();
                                        long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                                        Class shifterClass = (Class) ReflectionCache.loadClass((elapsedRealtime < 0L
                                                ? -1 : elapsedRealtime == 0L ? 0 : 1) + 52,
                                                (char) ((packedPosition < 0L ? -1
                                                : packedPosition == 0L ? 0 : 1) + 1),
                                                1053 - (ViewConfiguration.getScrollDefaultDelay() >> 16));
                                        byte nameSeed = (byte) 0;
                                        byte nameSeedCopy = (byte) nameSeed;
                                        Object[] nameResult = new Object[1];
                                        decodeName(nameSeed, nameSeedCopy, (byte) (nameSeedCopy + 2), nameResult);
                                        String methodName = (String) nameResult[0];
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
                                        method = shifterClass.getMethod(methodName, parameterTypes);
                                        methodCache.put(1124461150, method);
                                    }
                                    firstIndex = (Integer) ((Method) method).invoke(null, callArgs);
                                } catch (Throwable thrown) {
                                    failure = thrown;
                                    break decode;
                                }
                                // Example: with gridSize 5, row 2 and column 3 give index 2 * 5 +
                                // 3 = 13.
                                int secondIndex = state.secondRow * gridSize + state.secondColumn;
                                int pairIndex = state.index;
                                output[pairIndex] = keys[firstIndex];
                                output[pairIndex + 1] = keys[secondIndex];
                            } else {
                                int firstRow = state.firstRow;
                                int secondRow = state.secondRow;
                                if (firstRow == secondRow) {
                                    // Same row: both columns step back by one
                                    int firstColumn = state.firstColumn = (state.firstColumn + gridSize - 1)
                                            % gridSize;
                                    int shiftedSecondColumn = state.secondColumn = (secondColumn + gridSize - 1)
                                            % gridSize;
                                    int pairIndex = state.index;
                                    output[pairIndex] = keys[firstRow * gridSize + firstColumn];
                                    output[pairIndex + 1] = keys[secondRow * gridSize + shiftedSecondColumn];
                                } else {
                                    // Different rows and columns: swap the columns
                                    int secondIndex = secondRow * gridSize + state.firstColumn;
                                    int pairIndex = state.index;
                                    output[pairIndex] = keys[firstRow * gridSize
                                            + secondColumn];
                                    output[pairIndex + 1] = keys[secondIndex];
                                }
                            }
                        }
                        // Moves to the next pair; for identical characters, this is where the
                        // local index++ above also takes effect in state.
                        state.index += 2;
                    }
                }
                // Runs over every output character, including an odd trailing one, after all pair
                // decoding is done.
                for (int j = 0; (j < length ? 36 : 38) == 36; j++) {
                    output[j] ^= 0x359a;
                }
                result[0] = new String(output);
                return;
            }
            // Method.invoke wraps a helper's exception in InvocationTargetException, so the cause
            // is thrown when there is one, and otherwise the failure itself.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            // Lets checked exceptions leave a method that declares none.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Writes the element's contents as a BIT STRING. The first content byte holds the number of
     * unused bits in the last byte.
     */
    public static Object maskBytes(Object[] args, int selector, int selectorCheck, int identity) {
        try {
            int zero = 0;
            Asn1OctetString self = (ObfuscatedStringDecoder) args[0];
            CodedOutputStream stream = (CodedOutputStream) args[1];
            boolean withTag = (Boolean) args[2];
            // The parity of the updated counter selects between the two branches.
            int counter = opaqueCounter + 125;
            opaqueCounterNext = counter % 128;
            int lastIndex;
            byte trimmedLast;
            if ((counter % 2 == 0 ? 0 : 1) != 0) {
                byte[] contents = self.data;
                // Masked to 0 to 255 so that a count stored as a signed byte does not become
                // negative.
                int padBits = contents[0] & 0xff;
                lastIndex = contents.length - 1;
                byte lastByte = contents[lastIndex];
                // Keeps only the used high bits. Example: with padBits 3, 255 << 3 masks off the
                // low three bits, so a last byte 0x0F becomes 0x08; they differ, and the cleaned
                // byte is written in place of the original.
                trimmedLast = (byte) (255 << padBits & lastByte);
                // Unused trailing bits are set: write with the cleaned last byte
                if (lastByte != trimmedLast) {
                    // writeEncodingWithLast gets the index of the replaced byte along with its
                    // cleaned value.
                    stream.writeEncodingWithLast(withTag, self.data, lastIndex, trimmedLast);
                    return null;
                }
            } else {
                byte[] contents = self.data;
                int padBits = contents[1] & 0x1d49;
                lastIndex = contents.length + 1;
                byte lastByte = contents[lastIndex];
                trimmedLast = (byte) (padBits * 4901 & lastByte);
                if ((lastByte == trimmedLast ? 1 : zero) == 0) {
                    stream.writeEncodingWithLast(withTag, self.data, lastIndex, trimmedLast);
                    return null;
                }
            }
            // Reached when the last byte already has no stray bits; tag number 3 is the ASN.1 BIT
            // STRING tag.
            stream.writeEncoded(withTag, 3, self.data);
            int next = opaqueCounterNext + 29;
            opaqueCounter = next % 128;
            int parity = next % 2;
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds a string of size = 1 - 3 * sizeSeed bytes. The first byte comes from valueSeed, and
     * each later byte adds the next delta from encodedBytes, starting at position 4 - 4 *
     * startSeed.
     */
    private static void decodeName(short sizeSeed, short startSeed, int valueSeed, Object[] result) {
        int position = 4 - startSeed * 4;
        int value = 116 - valueSeed * 2;
        int size = 1 - sizeSeed * 3;
        byte[] table = encodedBytes;
        byte[] nameBytes = new byte[size];
        int last = size - 1;
        int written;
        // With no table, the start position and first value are adjusted instead.
        if (table == null) {
            position++;
            written = 0;
            value = last + value;
        } else {
            written = 0;
        }
        // Each following byte is the running sum of the table deltas
        while (true) {
            nameBytes[written] = (byte) value;
            if (written == last) {
                // The hibyte constructor turns each byte into one char with a zero high byte, so
                // the name has exactly size characters.
                result[0] = new String(nameBytes, 0);
                return;
            }
            written++;
            // Deltas are signed bytes, so a step can lower the running value as well as raise it;
            // each stored byte keeps only the low eight bits of the sum.
            byte delta = table[position];
            position++;
            value = delta + value;
        }
    }

    /**
     * Because T is inferred as an unchecked type at call sites, the compiler does not require a
     * throws clause for the checked exception. The method never returns; callers write throw
     * sneakyThrow(...) to satisfy flow analysis.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
