/*
 * Holds three byte arrays and a boolean flag as key material behind the ByteInput interface. The
 * arrays go through ByteArrays.copy on the way in and on the way out. The constructor rejects a
 * null first array, stores an empty or null second array as null, and stores a null third array as
 * an empty one. The error message for the rejected case comes from decode. decode looks up helper
 * methods by reflection and caches them in ReflectionCache.methods, and it builds their names with
 * decodeChars. The accessor names are crossed: primary() returns the stored secondary array and
 * secondary() returns the stored primary array.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class CipherKeys implements ByteInput {
    /**
     * Delta table that decodeChars walks to build reflective method names; initDecoderData fills
     * it.
     */
    private static byte[] decoderData = null;
    /**
     * Masked in decode to form the key and length arguments for decodeChars.
     */
    private static int decoderSeed;
    /**
     * decode writes these two counters; decodeToggle is assigned only in the static block.
     */
    private static int decodeCounter;
    private static int decodeToggle;
    private static int flowCounter;
    private static int flowToggle;
    /**
     * Run through the reflective char helper in decode to get the grid width of the substitution
     * table.
     */
    private static char encodedWidth;
    /**
     * Substitution grid, read row by row: position row * width + column.
     */
    private static char[] encodedTable;

    /**
     * Set to false on the only constructor path that completes, so isFlag can return only false.
     */
    private final boolean flag;
    private final byte[] primary;
    private final byte[] secondary;
    private final byte[] tertiary;

    static {
        // The seed is zeroed and then overwritten by initDecoderData, so decode sees the value set
        // there.
        decoderSeed = 0;
        initDecoderData();
        decodeCounter = 0;
        decodeToggle = 1;
        flowCounter = 0;
        flowToggle = 1;
        encodedWidth = '\u59cc';
        encodedTable = new char[]{};
    }

    // Decodes an obfuscated string with a digraph substitution table whose helpers are resolved reflectively.
    private static void decode(byte key, String input, int length, Object[] out) {
        // Any failure ends up in the outer catch and is rethrown unchecked through sneakyThrow.
        try {
            int index = decodeToggle + 119;
            decodeCounter = index % 128;
            int parity = index % 2;
            char[] chars = input != null ? input.toCharArray() : null;
            // Shared scratch state for the current pair: decode writes index, first and second,
            // and the reflective helpers receive it and fill the row and column fields read back
            // later.
            DigraphState mappings = new DigraphState();
            char[] table = encodedTable;
            Throwable failure;
            // A failed reflective step stores its throwable in failure and breaks out of this
            // block to the rethrow code below; success returns from inside the block.
            decoding: {
                if (table != null) {
                    int tableLength = table.length;
                    char[] transformed = new char[tableLength];
                    int tableIndex = decodeToggle + 25;
                    decodeCounter = tableIndex % 128;
                    int shifted = tableIndex % 2;
                    // Maps every grid entry through the same cached single-int helper that later
                    // maps the width.
                    for (int i = 0; i < tableLength; i++) {
                        char entry = table[i];
                        char mapped;
                        try {
                            Object[] args = {(int) entry};
                            Map cache = ReflectionCache.methods;
                            // The method is resolved once per cache id; later calls skip loadClass
                            // and getMethod.
                            Object method = cache.get(-2089971396);
                            if (method == null) {
                                Class target = (Class) ReflectionCache.loadClass(38
                                        - TextUtils.getTrimmedLength(""),
                                        (char) (KeyEvent.keyCodeFromString("") + 58892),
                                        2036 - android.os.Process.getGidForName(""));
                                byte nameKey = (byte) (decoderSeed & 6);
                                byte nameLength = (byte) (nameKey - 2);
                                Object[] name = new Object[1];
                                decodeChars(nameKey, nameLength, (byte) (nameLength - 1), name);
                                // The helper is looked up as a public method taking one int, and
                                // invoked as static with a null receiver.
                                method = target.getMethod((String) name[0], int.class);
                                cache.put(-2089971396, method);
                            }
                            mapped = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decoding;
                        }
                        transformed[i] = mapped;
                    }
                    table = transformed;
                }
                char keyChar = encodedWidth;
                char width;
                try {
                    Object[] args = {(int) keyChar};
                    Map cache = ReflectionCache.methods;
                    Object method = cache.get(-2089971396);
                    if (method == null) {
                        int first = View.MeasureSpec.getMode(0) + 38;
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        Class target = (Class) ReflectionCache.loadClass(first,
                                (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 58891),
                                KeyEvent.normalizeMetaState(0) + 2037);
                        byte nameKey = (byte) (decoderSeed & 6);
                        byte nameLength = (byte) (nameKey - 2);
                        Object[] name = new Object[1];
                        decodeChars(nameKey, nameLength, (byte) (nameLength - 1), name);
                        method = target.getMethod((String) name[0], int.class);
                        cache.put(-2089971396, method);
                    }
                    // Grid width used for every row/column calculation below; a zero width would
                    // make the modulo steps throw.
                    width = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break decoding;
                }
                char[] result = new char[length];
                int paddedLength;
                // With an odd length the last char has no partner, so it only has the key
                // subtracted; e.g. length 7 pairs indices 0 to 5 and treats index 6 alone.
                if (length % 2 != 0) {
                    paddedLength = length - 1;
                    result[paddedLength] = (char) (chars[paddedLength] - key);
                } else {
                    paddedLength = length;
                }
                if (paddedLength > 1) {
                    int tempKey = decodeToggle + 65;
                    decodeCounter = tempKey % 128;
                    int unused = tempKey % 2;
                    mappings.index = 0;
                    while (true) {
                        int pos = mappings.index;
                        if (pos >= paddedLength) {
                            break;
                        }
                        char leftChar = chars[pos];
                        mappings.first = leftChar;
                        char rightChar = chars[pos + 1];
                        mappings.second = rightChar;
                        // A pair of identical chars is not looked up in the grid; both just have
                        // the key subtracted.
                        if (leftChar == rightChar) {
                            result[pos] = (char) (leftChar - key);
                            pos++;
                            result[pos] = (char) (rightChar - key);
                        } else {
                            Map cache;
                            int column;
                            try {
                                // The helper gets mappings and the width in a fixed 13-slot layout
                                // that must match the 13 parameter types declared below.
                                Object[] args = new Object[13];
                                args[12] = mappings;
                                args[11] = (int) width;
                                args[10] = mappings;
                                args[9] = mappings;
                                args[8] = (int) width;
                                args[7] = mappings;
                                args[6] = mappings;
                                args[5] = (int) width;
                                args[4] = mappings;
                                args[3] = mappings;
                                args[2] = (int) width;
                                args[1] = mappings;
                                args[0] = mappings;
                                cache = ReflectionCache.methods;
                                Object method = cache.get(-2029485309);
                                if (method == null) {
                                    Class target = (Class) ReflectionCache.loadClass((android.os.Process.myTid()
                                            >> 22) + 48, (char) (ViewConfiguration.getDoubleTapTimeout() >> 16),
                                            2728 - View.getDefaultSize(0, 0));
                                    byte nameKey = (byte) (decoderSeed & 5);
                                    byte nameLength = (byte) (nameKey - 1);
                                    Object[] name = new Object[1];
                                    decodeChars(nameKey, nameLength, (byte) (nameLength - 1), name);
                                    String methodName = (String) name[0];
                                    Class[] types = new Class[13];
                                    types[0] = Object.class;
                                    types[1] = Object.class;
                                    Class<Integer> intType = int.class;
                                    types[2] = intType;
                                    types[3] = Object.class;
                                    types[4] = Object.class;
                                    types[5] = intType;
                                    types[6] = Object.class;
                                    types[7] = Object.class;
                                    types[8] = intType;
                                    types[9] = Object.class;
                                    types[10] = Object.class;
                                    types[11] = intType;
                                    types[12] = Object.class;
                                    method = target.getMethod(methodName, types);
                                    cache.put(-2029485309, method);
                                }
                                // Returns one column; the helper also fills the row and column
                                // fields of mappings that the branches below read.
                                column = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decoding;
                            }
                            int secondColumn = mappings.secondColumn;
                            // Same-column case: a second helper computes the left result index,
                            // and the right index is secondRow * width + secondColumn.
                            if (column == secondColumn) {
                                int leftIndex;
                                try {
                                    Object[] args = new Object[11];
                                    args[10] = mappings;
                                    args[9] = (int) width;
                                    args[8] = mappings;
                                    args[7] = (int) width;
                                    args[6] = (int) width;
                                    args[5] = mappings;
                                    args[4] = mappings;
                                    args[3] = (int) width;
                                    args[2] = (int) width;
                                    args[1] = mappings;
                                    args[0] = mappings;
                                    Object method = cache.get(1124461150);
                                    if (method == null) {
                                        Class target = (Class) ReflectionCache.loadClass(53
                                                - View.MeasureSpec.getSize(0), (char) KeyEvent.keyCodeFromString(""),
                                                Color.argb(0, 0, 0, 0) + 1053);
                                        byte nameKey = (byte) 0;
                                        byte nameLength = (byte) nameKey;
                                        Object[] name = new Object[1];
                                        decodeChars(nameKey, nameLength, (byte) (nameLength - 1), name);
                                        String methodName = (String) name[0];
                                        Class[] types = new Class[11];
                                        types[0] = Object.class;
                                        types[1] = Object.class;
                                        Class<Integer> intType = int.class;
                                        types[2] = intType;
                                        types[3] = intType;
                                        types[4] = Object.class;
                                        types[5] = Object.class;
                                        types[6] = intType;
                                        types[7] = intType;
                                        types[8] = Object.class;
                                        types[9] = intType;
                                        types[10] = Object.class;
                                        method = target.getMethod(methodName, types);
                                        cache.put(1124461150, method);
                                    }
                                    leftIndex = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    failure = e;
                                    break decoding;
                                }
                                int rightIndex = mappings.secondRow * width + mappings.secondColumn;
                                int at = mappings.index;
                                result[at] = table[leftIndex];
                                result[at + 1] = table[rightIndex];
                            } else {
                                int firstRow = mappings.firstRow;
                                int secondRow = mappings.secondRow;
                                // Same-row case: both columns move one step left and wrap, e.g.
                                // with width 5, columns 0 and 3 become 4 and 2.
                                if (firstRow == secondRow) {
                                    int rowIndex = decodeToggle + 43;
                                    decodeCounter = rowIndex % 128;
                                    int rowParity = rowIndex % 2;
                                    int variableA = mappings.firstColumn = (mappings.firstColumn + width - 1)
                                            % width;
                                    int variableB = mappings.secondColumn = (secondColumn + width - 1)
                                            % width;
                                    int at = mappings.index;
                                    result[at] = table[firstRow * width + variableA];
                                    result[at + 1] = table[secondRow * width + variableB];
                                } else {
                                    // Rectangle case: each char takes the other's column in its
                                    // own row; with width 5, rows 1 and 2 and columns 0 and 3 give
                                    // indices 8 and 10.
                                    int rightIndex = secondRow * width + mappings.firstColumn;
                                    int at = mappings.index;
                                    result[at] = table[firstRow * width
                                            + secondColumn];
                                    result[at + 1] = table[rightIndex];
                                }
                            }
                        }
                        // Advances by a whole pair; the loop ends once index reaches the even
                        // paddedLength.
                        mappings.index += 2;
                    }
                }
                // Final pass XORs each decoded char with a fixed mask, stepping through the whole
                // requested length.
                int scanIndex = 0;
                while (scanIndex < length) {
                    int step = decodeToggle + 47;
                    decodeCounter = step % 128;
                    if (step % 2 != 0) {
                        result[scanIndex] ^= 0x3adc;
                        scanIndex += 12;
                        continue;
                    }
                    result[scanIndex] ^= 0x359a;
                    scanIndex++;
                }
                String decoded = new String(result);
                int next = decodeToggle + 5;
                decodeCounter = next % 128;
                int check = next % 2;
                // The result is handed back through out[0] because the method returns void.
                out[0] = decoded;
                return;
            }
            // Reflective calls wrap the helper's own exception, so the cause is rethrown when
            // present and the wrapper otherwise.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds an ASCII string into out[0]: the first byte is key * 2 + 112 and each later byte is
     * the previous one minus the next decoderData byte.
     */
    private static void decodeChars(short key, int length, int offset, Object[] out) {
        byte[] data = decoderData;
        // Callers pass zero or a negative length, so the size comes out positive; e.g. length -2
        // gives 5 bytes.
        int size = 1 - length * 2;
        int position = offset + 4;
        int value = key * 2 + 112;
        byte[] result = new byte[size];
        int loopIndex = -1;
        int loopLimit = size - 1;
        if (data == null) {
            value += -loopLimit;
            loopIndex = -1;
        }
        while (true) {
            loopIndex++;
            result[loopIndex] = (byte) value;
            if (loopIndex == loopLimit) {
                // String(byte[], int) with high byte 0 turns each byte into one char.
                out[0] = new String(result, 0);
                return;
            }
            position++;
            value += -data[position];
        }
    }

    /**
     * Called from the static block after decoderSeed is zeroed, so the seed set here is the one in
     * effect.
     */
    static void initDecoderData() {
        decoderData = new byte[]{};
        decoderSeed = 43;
    }

    /**
     * Returns the third array through ByteArrays.copy; because the constructor substitutes an
     * empty array for null, the stored field is never null.
     */
    public final byte[] tertiary() {
        int index = flowToggle + 73;
        flowCounter = index % 128;
        if (index % 2 == 0) {
            byte[] value = ByteArrays.copy(tertiary);
            int next = flowCounter + 75;
            flowToggle = next % 128;
            int check = next % 2;
            return value;
        }
        ByteArrays.copy(tertiary);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Despite its name this returns the stored secondary array, which is null when the caller
     * passed a null or empty one.
     */
    public final byte[] primary() {
        int index = flowToggle + 79;
        flowCounter = index % 128;
        if (index % 2 == 0) {
            return ByteArrays.copy(secondary);
        }
        ByteArrays.copy(secondary);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Reports the flag, which every constructed instance holds as false.
     */
    public final boolean isFlag() {
        int check = flowToggle + 81;

        flowCounter = check % 128;
        if (check % 2 == 0) {
            return this.flag;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Despite its name this returns the stored primary array, the one the constructor requires to
     * be non-null.
     */
    public final byte[] secondary() {
        int index = flowCounter + 41;

        flowToggle = index % 128;
        int shifted = index % 2;
        byte[] value = ByteArrays.copy(primary);
        int next = flowCounter + 11;
        flowToggle = next % 128;
        if (next % 2 != 0) {
            return value;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Public entry point; it adds a dummy byte so the call reaches the private constructor that
     * does the checks.
     */
    public CipherKeys(byte[] primary, byte[] secondary, byte[] tertiary) {
        this(primary, secondary, tertiary, (byte) 0);
    }

    private CipherKeys(byte[] primary, byte[] secondary, byte[] tertiary, byte dummy) {
        // A null first array is the only input rejected; its message text is produced by decode
        // and interned.
        if (!(primary == null)) {
            this.primary = ByteArrays.copy(primary);
            this.flag = false;
        } else {
            byte state = (byte) (5 - (ViewConfiguration.getFadingEdgeLength() >> 16));
            int length = ExpandableListView.getPackedPositionChild(0L) + 47;
            Object[] out = new Object[1];
            decode(state, "", length, out);
            String message = ((String) out[0]).intern();
            throw new IllegalArgumentException(message);
        }
        // Null and zero-length second arrays are both stored as null.
        if (secondary != null && !(secondary.length == 0)) {
            this.secondary = ByteArrays.copy(secondary);
        } else {
            this.secondary = null;
        }
        // A null third array is replaced with an empty one, so tertiary() always has an array to
        // pass to ByteArrays.copy.
        if (tertiary == null) {
            this.tertiary = new byte[0];
        } else {
            this.tertiary = ByteArrays.copy(tertiary);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so any throwable passes through undeclared; the
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
