/*
 * Supplies fixed sizes for length types 5 and 6 through keyByteLength and blockSize. For any other
 * type these build an IllegalArgumentException message with decodeString. decodeString maps every
 * charTable entry through a reflected helper and gets a shift amount from another helper using
 * magicKey. It then builds its output back to front from one source: rawKey's bytes while flagB is
 * set, the input characters while flagA is set, or the indices array. Each element is offset,
 * looked up in the mapped table and reduced by the shift. Reflected methods are cached in
 * ReflectionCache.methods under int keys, and their names come from decodeLiteral. The static
 * counters are shared and stepped modulo 128.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.ImageFormat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class StringDecoder20 {

    /**
     * Sole argument to the reflected call that yields decodeString's shift amount.
     */
    private static int magicKey;
    private static int cursorA;
    private static int cursorB;
    private static int stateNext;
    private static byte[] encodedBytes;
    /**
     * Both flags are set true in the static initializer and are not changed in this class, so
     * decodeString takes the rawKey branch first.
     */
    private static boolean flagA;
    private static boolean flagB;
    private static int seed;
    /**
     * Stays unmapped; decodeString works on a local mapped copy on each call.
     */
    private static char[] charTable;
    private static int stateIndex;
    static {
        initTables();
        cursorA = 0;
        cursorB = 1;
        stateIndex = 0;
        stateNext = 1;
        flagA = true;
        flagB = true;
        magicKey = 1517326974;
        charTable = new char[]{};
    }

    /**
     * Exactly one of the three branches writes resultHolder[0]; a reflected failure instead leaves
     * the block and is rethrown.
     */
    private static void decodeString(String input, String rawKey, int[] indices, int offset, Object[] resultHolder) {
        try {
            // getBytes with a charset name can throw the checked UnsupportedEncodingException,
            // which reaches the outer catch.
            byte[] keyBytes = rawKey != null ? rawKey.getBytes("") : null;
            char[] inputChars = input != null ? input.toCharArray() : null;
            TableDecodeState state = new TableDecodeState();
            char[] table = charTable;
            Throwable failure;
            decode: {
                // map every table entry through the cached helper
                if (table != null) {
                    int counter = cursorA + 21;
                    cursorB = counter % 128;
                    int tableLength = table.length;
                    char[] mapped = new char[tableLength];
                    for (int i = 0; i < tableLength; i++) {
                        char mappedChar;
                        try {
                            Object[] args = {(int) table[i]};
                            Map methods = ReflectionCache.methods;
                            Object method = methods.get(437526885);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass(51 - TextUtils.indexOf("", "", 0),
                                        (char) (KeyEvent.keyCodeFromString("") + 15254),
                                        (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 424);
                                Object[] name = new Object[1];
                                decodeLiteral((short) 3, 0, (short) 0, name);
                                // Cached under 437526885, so the class lookup and name decoding
                                // run only on the first call in the process.
                                method = type.getMethod((String) name[0], int.class);
                                methods.put(437526885, method);
                            }
                            mappedChar = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        mapped[i] = mappedChar;
                    }
                    // Later lookups index this mapped copy, not the static charTable.
                    table = mapped;
                }

                int shiftAmount;
                try {
                    Object[] args = {magicKey};
                    Map methods = ReflectionCache.methods;
                    Object method = methods.get(-1505531103);
                    if (method == null) {
                        Class type = (Class) ReflectionCache.loadClass(42 - (android.os.Process.myTid() >> 22),
                                (char) (-1 - TextUtils.lastIndexOf("", '0')), View.MeasureSpec.getMode(0) + 1152);
                        Object[] name = new Object[1];
                        decodeLiteral((short) 0, 0, (short) 0, name);
                        method = type.getMethod((String) name[0], int.class);
                        methods.put(-1505531103, method);
                    }
                    // The reflected call returns a boxed Integer that is subtracted from every
                    // output character.
                    shiftAmount = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break decode;
                }

                // decode from the key bytes, read back to front
                if (flagB) {
                    char[] indexBasedResult = new char[state.length = keyBytes.length];
                    state.position = 0;
                    while (true) {
                        int position = state.position;
                        int length = state.length;
                        if (position >= length) {
                            resultHolder[0] = new String(indexBasedResult);
                            return;
                        }
                        // Position 0 reads the last key byte. Bytes can be negative, so this
                        // branch adds offset: a byte of -3 with offset 128 indexes table[125], and
                        // shiftAmount is then taken from that entry.
                        indexBasedResult[position] = (char) (table[keyBytes[length - 1 - position] + offset] - shiftAmount);
                        try {
                            Object[] args = {state, state};
                            Map methods = ReflectionCache.methods;
                            Object method = methods.get(1644889849);
                            if (method == null) {
                                int typeKey = (ViewConfiguration.getFadingEdgeLength() >> 16) + 33;
                                long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                                Class type = (Class) ReflectionCache.loadClass(typeKey,
                                        (char) ((packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 60901),
                                        1227 - android.os.Process.getGidForName(""));
                                Object[] name = new Object[1];
                                decodeLiteral((short) 2, 0, (short) 0, name);
                                method = type.getMethod((String) name[0], Object.class, Object.class);
                                methods.put(1644889849, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                    }
                }

                // decode from the input characters, read back to front
                if (flagA) {
                    char[] indexBasedResult = new char[state.length = inputChars.length];
                    state.position = 0;
                    while (true) {
                        int position = state.position;
                        int length = state.length;
                        if (position >= length) {
                            break;
                        }
                        // Unlike the key-byte branch, character and index values have offset
                        // subtracted before indexing the table.
                        indexBasedResult[position] = (char) (table[inputChars[length - 1 - position] - offset] - shiftAmount);
                        try {
                            Object[] args = {state, state};
                            Map methods = ReflectionCache.methods;
                            Object method = methods.get(1644889849);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass(33
                                        - (ViewConfiguration.getDoubleTapTimeout() >> 16),
                                        (char) (60899 - ExpandableListView.getPackedPositionChild(0L)),
                                        ImageFormat.getBitsPerPixel(0) + 1229);
                                Object[] name = new Object[1];
                                decodeLiteral((short) 2, 0, (short) 0, name);
                                method = type.getMethod((String) name[0], Object.class, Object.class);
                                methods.put(1644889849, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        int counter = cursorB + 63;
                        cursorA = counter % 128;
                    }
                    String output = new String(indexBasedResult);
                    int counter = cursorB + 21;
                    cursorA = counter % 128;
                    resultHolder[0] = output;
                    return;
                }

                // decode from the index array, read back to front
                char[] indexBasedResult = new char[state.length = indices.length];
                int position = 0;
                while (true) {
                    state.position = position;
                    int length = state.length;
                    if (position >= length) {
                        break;
                    }
                    int counter = cursorA + 125;
                    cursorB = counter % 128;
                    // For indices {10, 20} with offset 5, position 0 reads table[15] and position
                    // 1 reads table[5], each minus shiftAmount.
                    indexBasedResult[position] = (char) (table[indices[length - 1 - position] - offset] - shiftAmount);
                    position++;
                }
                resultHolder[0] = new String(indexBasedResult);
                return;
            }
            // Unwraps the InvocationTargetException that Method.invoke adds around the helper's
            // own exception.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable toThrow) {
            throw rethrowUnchecked(toThrow);
        }
    }

    /**
     * When stateNext + 19 is odd, the division below throws ArithmeticException before the type is
     * checked. With stateNext 1 the counter is 20, so next is 20. For type 5 the second counter is
     * 71, which is odd, so it returns 14880 and leaves stateNext at 71.
     */
    static int keyByteLength(int lengthType) {
        int counter = stateNext + 19;
        int next = counter % 128;
        stateIndex = next;
        if (counter % 2 != 0) {
            // deliberate fault on odd counters
            int trap = 56 / 0;
        }
        if (lengthType != 5) {
            if (lengthType == 6) {
                return 38432;
            }
            StringBuilder builder = new StringBuilder();
            int messageOffset = TextUtils.lastIndexOf("", '0', 0) + 128;
            Object[] message = new Object[1];
            decodeString(null, "", null, messageOffset, message);
            // The message is the decoded prefix followed by the rejected type number.
            String text = builder.append(((String) message[0]).intern()).append(lengthType).toString();
            throw new IllegalArgumentException(text);
        }
        next += 51;
        stateNext = next % 128;
        if (next % 2 != 0) {
            return 14880;
        }
        // Reached for type 5 when next + 51 is even, and raises NullPointerException.
        throw null;
    }

    /**
     * Type 5 always returns 5224. Type 6 returns 12392 only when stateNext + 29 is even; with
     * stateNext 1 the sum is 30, so it returns.
     */
    static int blockSize(int lengthType) {
        if (lengthType != 5) {
            if (lengthType == 6) {
                int counter = stateNext + 29;
                stateIndex = counter % 128;
                if (counter % 2 == 0) {
                    return 12392;
                }
                throw null;
            }
            StringBuilder builder = new StringBuilder();
            // Builds the same kind of message as keyByteLength, with the type number appended.
            int messageOffset = 127 - (ViewConfiguration.getLongPressTimeout() >> 16);
            Object[] message = new Object[1];
            decodeString(null, "", null, messageOffset, message);
            String text = builder.append(((String) message[0]).intern()).append(lengthType).toString();
            throw new IllegalArgumentException(text);
        }
        int counter = stateIndex + 111;
        stateNext = counter % 128;
        return 5224;
    }

    // builds a short name from running sums over the encoded byte table
    private static void decodeLiteral(short valueBase, int indexBase, short lengthBase, Object[] holder) {
        int value = 106 - valueBase;
        int index = 4 - indexBase * 2;
        // lengthBase 0 gives a one-byte name equal to value, so the table is not read.
        int size = lengthBase * 3 + 1;
        byte[] table = encodedBytes;
        byte[] result = new byte[size];
        int last = size - 1;
        int position = 0;
        // With no table, value is pushed up by last and the index starts one later.
        if (table == null) {
            value += last;
            index++;
        }
        while (true) {
            result[position] = (byte) value;
            if (position == last) {
                holder[0] = new String(result, 0);
                return;
            }
            position++;
            value = table[index] + value;
            index++;
        }
    }

    /**
     * The unchecked cast to T is erased at runtime, so any Throwable is rethrown without a throws
     * clause.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable toThrow) throws T {
        throw (T) toThrow;
    }

    static void initTables() {
        // Sets the table that decodeLiteral reads; seed is written here and is not read by this
        // class.
        encodedBytes = new byte[]{};
        seed = 252;
    }
}
