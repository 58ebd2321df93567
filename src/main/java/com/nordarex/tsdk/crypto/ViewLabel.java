/*
 * Builds a text label for a value made from a ByteString, whose string the constructor hands to
 * the superclass; toString puts a decoded, interned prefix before getString(). decodeText turns
 * encoded characters into that prefix using a grid: it translates keyTable characters and the grid
 * width from gridSizeKey through one reflectively found, cached method, then decodes the text two
 * characters at a time from row-major grid positions. Two more reflective methods work on a shared
 * UiMessageCallbackKtWhenMappings state object, and every decoded character is finally XORed with
 * 0x359a. decodeString supplies the reflective method names.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.telephony.cdma.CdmaCellLocation;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

public final class ViewLabel extends ByteStringImpl {
    private static int keyOffset = 0;
    /**
     * Deltas subtracted by decodeString after the first byte; assigned by initKeys.
     */
    private static byte[] keyBytes7 = null;
    /**
     * The four counters below are rewritten modulo 128 while decoding and in toString.
     */
    private static int flowCounter;
    private static int flowSeed;
    private static int stringCounter;
    private static int stringSeed;
    /**
     * Translated by the reflective char method into size, the width of each row of the grid.
     */
    private static char gridSizeKey;
    /**
     * Grid characters in row-major order; entry row*size + column is read after each character is
     * translated.
     */
    private static char[] keyTable;

    static {
        // Runs after the field initializers above, so its assignments survive.
        initKeys();
        flowCounter = 0;
        flowSeed = 1;
        stringCounter = 0;
        stringSeed = 1;
        gridSizeKey = '\u59cd';
        keyTable = new char[]{};
    }

    public ViewLabel(ByteString source) {
        super(source.getString());
    }

    /**
     * Builds 1 - lengthKey*4 bytes starting from 116 - valueKey*2, subtracting the next key byte
     * for each later one. Callers pass lengthKey 0, so one byte is stored and the method returns
     * before reading keys; the valueKey of 0, 1 and 2 used at different call sites gives three
     * distinct names, each two below the previous in value.
     */
    private static void decodeString(short lengthKey, byte indexKey, int valueKey, Object[] out) {
        byte[] keys = keyBytes7;
        int value = 116 - valueKey * 2;
        int length = 1 - lengthKey * 4;
        int keyIndex = 4 - indexKey * 2;
        byte[] bytes = new byte[length];
        int position;
        if (keys == null) {
            value = keyIndex + -length;
            position = 0;
            keyIndex++;
        } else {
            position = 0;
        }
        while (true) {
            int next = position + 1;
            bytes[position] = (byte) value;
            if (next == length) {
                // Each byte becomes one char with a zero high byte.
                out[0] = new String(bytes, 0);
                return;
            }
            value += -keys[keyIndex];
            position = next;
            keyIndex++;
        }
    }

    // Decodes the characters pairwise through the key table and stores the text in out[0].
    private static void decodeText(byte shift, String encoded, int length, Object[] out) {
        try {
            Object source;
            // A null input is passed through as a null array.
            if (encoded != null) {
                int step = flowCounter + 75;
                flowSeed = step % 128;
                if (step % 2 == 0) {
                    encoded.toCharArray();
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                source = encoded.toCharArray();
                int nextStep = flowSeed + 115;
                flowCounter = nextStep % 128;
                int parity = nextStep % 2;
            } else {
                source = encoded;
            }
            char[] chars = (char[]) source;
            UiMessageCallbackKtWhenMappings state = new UiMessageCallbackKtWhenMappings();
            char[] table = keyTable;
            Throwable failure;
            decode: {
                // Only a non-null table is translated, character by character, into a fresh array,
                // so keyTable itself is never modified.
                if (table != null) {
                    int tableLength = table.length;
                    char[] decodedTable = new char[tableLength];
                    for (int index = 0; index < tableLength; index++) {
                        char tableChar = table[index];
                        char mapped;
                        try {
                            Object[] args = {(int) tableChar};
                            Map methods = ReflectionCache.methods;
                            // This cache entry serves both the table translation and the width
                            // lookup below, so whichever runs first fills it.
                            Object method = methods.get(-2089971396);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.resolveClass(38
                                        - Gravity.getAbsoluteGravity(0, 0),
                                        (char) (58892 - (ViewConfiguration.getTapTimeout() >> 16)),
                                        (byte) KeyEvent.getModifierMetaStateMask() + 2038);
                                byte zero = (byte) 0;
                                byte nameKey = (byte) zero;
                                Object[] name = new Object[1];
                                decodeString(zero, nameKey, (byte) nameKey, name);
                                method = type.getMethod((String) name[0], int.class);
                                methods.put(-2089971396, method);
                            }
                            mapped = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        decodedTable[index] = mapped;
                    }
                    table = decodedTable;
                }
                // size is the row width used in every row*size + column index below.
                char sizeKey = gridSizeKey;
                char size;
                try {
                    Object[] args = {(int) sizeKey};
                    Map methods = ReflectionCache.methods;
                    Object method = methods.get(-2089971396);
                    // Skipped when the table loop has already cached the method.
                    if (method == null) {
                        int classKey = 38 - View.MeasureSpec.getMode(0);
                        char classChar = (char) (View.combineMeasuredStates(0, 0) + 58892);
                        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                        Class type = (Class) ReflectionCache.resolveClass(classKey, classChar,
                                2037 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1));
                        byte zero = (byte) 0;
                        byte nameKey = (byte) zero;
                        Object[] name = new Object[1];
                        decodeString(zero, nameKey, (byte) nameKey, name);
                        method = type.getMethod((String) name[0], int.class);
                        methods.put(-2089971396, method);
                    }
                    size = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break decode;
                }
                // Sized by length rather than by the input array, so length decides how many
                // characters are produced.
                char[] decoded = new char[length];
                int pairLength;
                // Even lengths are decoded entirely in pairs; with an odd length, e.g. 23, pairs
                // cover indexes 0 to 21.
                if ((length % 2 != 0 ? 39 : 70) != 39) {
                    pairLength = length;
                } else {
                    // An odd trailing character is only shifted.
                    pairLength = length - 1;
                    decoded[pairLength] = (char) (chars[pairLength] - shift);
                }
                // With fewer than two paired characters only the final XOR pass runs.
                if (pairLength > 1) {
                    state.index = 0;
                    while (true) {
                        int position = state.index;
                        if (position >= pairLength) {
                            break;
                        }
                        int seed = flowSeed;
                        int step = seed + 19;
                        flowCounter = step % 128;
                        if (step % 2 != 0
                                ? (state.firstChar = chars[position])
                                == (state.secondChar = chars[position >> 0])
                                : ((state.firstChar = chars[position])
                                == (state.secondChar = chars[position + 1]) ? 0 : 1) != 1) {
                            // Equal characters of a pair are only shifted.
                            decoded[position] = (char) (state.firstChar - shift);
                            // Only the local copy moves here; state.index is advanced by two after
                            // the pair is written.
                            position++;
                            decoded[position] = (char) (state.secondChar - shift);
                            seed += 69;
                            flowCounter = seed % 128;
                            int parity = seed % 2;
                        } else {
                            Map methods;
                            int column;
                            try {
                                // The first reflective method gets the state object and size four
                                // times each; its int result is compared with state.firstColumn.
                                Object[] args = new Object[13];
                                args[12] = state;
                                args[11] = (int) size;
                                args[10] = state;
                                args[9] = state;
                                args[8] = (int) size;
                                args[7] = state;
                                args[6] = state;
                                args[5] = (int) size;
                                args[4] = state;
                                args[3] = state;
                                args[2] = (int) size;
                                args[1] = state;
                                args[0] = state;
                                methods = ReflectionCache.methods;
                                Object method = methods.get(-2029485309);
                                if (method == null) {
                                    Class type = (Class) ReflectionCache.resolveClass((ViewConfiguration.getKeyRepeatDelay()
                                            >> 16) + 48, (char) (Color.rgb(0, 0, 0) + 16777216),
                                            2728 - (android.os.Process.getThreadPriority(0) + 20 >> 6));
                                    byte zero = (byte) 0;
                                    byte nameKey = (byte) zero;
                                    Object[] name = new Object[1];
                                    decodeString(zero, nameKey, (byte) (nameKey + 1), name);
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
                                    method = type.getMethod(methodName, parameterTypes);
                                    methods.put(-2029485309, method);
                                }
                                column = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            // This method never writes firstRow, secondRow, firstColumn or
                            // secondColumn, so the values read from here on come from the
                            // reflective calls.
                            int firstColumn = state.firstColumn;
                            // Equal columns: the third reflective method supplies the first index,
                            // and the second index is secondRow*size + firstColumn, e.g. 2*5 + 3 =
                            // 13 for a width of 5.
                            if (column == firstColumn) {
                                int tableIndex;
                                try {
                                    Object[] args = new Object[11];
                                    args[10] = state;
                                    args[9] = (int) size;
                                    args[8] = state;
                                    args[7] = (int) size;
                                    args[6] = (int) size;
                                    args[5] = state;
                                    args[4] = state;
                                    args[3] = (int) size;
                                    args[2] = (int) size;
                                    args[1] = state;
                                    args[0] = state;
                                    Object method = methods.get(1124461150);
                                    if (method == null) {
                                        Class type = (Class) ReflectionCache.resolveClass(android.os.Process.getGidForName("")
                                                + 54, (char) (ViewConfiguration.getTouchSlop() >> 8),
                                                (KeyEvent.getMaxKeyCode() >> 16) + 1053);
                                        byte zero = (byte) 0;
                                        byte nameKey = (byte) zero;
                                        Object[] name = new Object[1];
                                        decodeString(zero, nameKey, (byte) (nameKey + 2), name);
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
                                        method = type.getMethod(methodName, parameterTypes);
                                        methods.put(1124461150, method);
                                    }
                                    tableIndex = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    failure = e;
                                    break decode;
                                }
                                int secondIndex = state.secondRow * size + state.firstColumn;
                                int current = state.index;
                                decoded[current] = table[tableIndex];
                                decoded[current + 1] = table[secondIndex];
                            } else {
                                int firstRow = state.firstRow;
                                int secondRow = state.secondRow;
                                // Same row: each column moves one step left, and adding size - 1
                                // before the modulo wraps column 0 to size - 1, e.g. (0 + 4) % 5 =
                                // 4.
                                if (firstRow == secondRow) {
                                    int rowStep = flowSeed + 103;
                                    flowCounter = rowStep % 128;
                                    int rowParity = rowStep % 2;
                                    int shiftedSecond = state.secondColumn = (state.secondColumn + size - 1)
                                            % size;
                                    int shiftedFirst = state.firstColumn = (firstColumn + size - 1)
                                            % size;
                                    int current = state.index;
                                    // The first output takes the shifted second column and the
                                    // second output the shifted first column, both in the shared
                                    // row.
                                    decoded[current] = table[firstRow * size + shiftedSecond];
                                    decoded[current + 1] = table[secondRow * size + shiftedFirst];
                                } else {
                                    // Different rows and columns: each character is read at its
                                    // own row and column, e.g. row 1, column 2 with width 5 gives
                                    // index 7.
                                    int secondIndex = secondRow * size + state.secondColumn;
                                    int current = state.index;
                                    decoded[current] = table[firstRow * size
                                            + firstColumn];
                                    decoded[current + 1] = table[secondIndex];
                                }
                            }
                        }
                        // Advances past the whole pair for every branch, including equal pairs.
                        state.index += 2;
                    }
                }
                // Applies to all length characters, including an unpaired last one.
                for (int index = 0; index < length; index++) {
                    decoded[index] ^= 0x359a;
                }
                out[0] = new String(decoded);
                return;
            }
            // The cause of a wrapped reflective failure is rethrown in preference to the wrapper.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static void initKeys() {
        keyBytes7 = new byte[]{};
        keyOffset = 140;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        // complexToFraction(0, 0, 0) is 0, so the shift is 80.
        byte shift = (byte) (80 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1));
        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        // convertQuartSecToDecDegrees(0) is 0.0, so length is 23 and the last character is only
        // shifted.
        int length = 23 - (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1);
        Object[] out = new Object[1];
        decodeText(shift, "", length,
                out);
        // The interned prefix is followed by the value passed to the constructor.
        String text = builder.append(((String) out[0]).intern()).append(getString()).toString();
        // Advances the shared counter modulo 128; the parity of step decides whether the text is
        // returned.
        int step = stringCounter + 29;
        stringSeed = step % 128;
        if ((step % 2 == 0 ? 1 : 0) == 0) {
            return text;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Throws a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
