/*
 * Builds frame tables from a byte array and turns them back into bytes in getBytes, with the path
 * chosen by whether getSpec().getCallback() is FrameSpec.Variant.PRIMARY. For PRIMARY, the
 * constructor fills one upper-triangular short table straight from the bytes. Otherwise it keeps a
 * leading slice and reads tableB to tableF through TableCodec starting at offset 32, and the reads
 * must end exactly at the array length. getBytes emits the same tables in the same order and folds
 * them onto the slice with BitOps2. decode and buildMethodName supply the exception text and
 * reflective method names, using the static keys and table set up in the static block.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class DecodeTable extends SettingsHolder {
    /**
     * Byte table that buildMethodName reads for names longer than one byte. initStatics assigns it
     * from the static block.
     */
    private static byte[] nameBytes = null;
    private static int nameSeed;
    /**
     * nameCounterA and nameCounterB are modulo-128 counters that decode advances while turning its
     * string arguments into char arrays.
     */
    private static int nameCounterA;
    private static int nameCounterB;
    /**
     * stateA and stateB are modulo-128 counters advanced by getBytes; their values never reach its
     * result.
     */
    private static int stateA;
    private static int stateB;
    /**
     * charKey, longKey and intKey are each XORed with the same long constant, and the three
     * results are folded into every output char of decode.
     */
    private static char charKey;
    private static long longKey;
    private static int intKey;
    /**
     * Leading slice of the input, set only in the non-PRIMARY variant, where getBytes uses it as
     * the start of its fold. In PRIMARY it stays null.
     */
    private byte[] bytes;
    /**
     * Set and read only in the PRIMARY variant: count layers of size by size shorts, with cells
     * below the diagonal held at zero.
     */
    private short[][][] tableA;
    /**
     * tableB to tableF are used only in the non-PRIMARY variant. Their dimensions come from
     * spec.depth, spec.planes and the FrameSpec.dispatch value, and they are read and written in
     * the order B, C, D, E, F.
     */
    private short[][][] tableB;
    private short[][][] tableC;
    private short[][][] tableD;
    private short[][][] tableE;
    private short[][][] tableF;

    static {
        // The field initializer on nameBytes runs before this block in textual order, so
        // initStatics replaces its null before the counters and keys are set.
        initStatics();
        nameCounterA = 0;
        nameCounterB = 1;
        stateA = 0;
        stateB = 1;
        charKey = '\u1fe2';
        longKey = -7857406271031558402L;
        intKey = 2000469758;
    }

    // Decodes an obfuscated string through reflectively loaded keystream helpers.
    private static void decode(int offset, String keyText, String tableText, String input, char mask, Object[] out) {
        try {
            Object inputObject;
            // A null argument passes through as null and makes a later length read throw
            // NullPointerException; non-null text becomes its char array.
            if ((input != null ? 12 : 7) != 12) {
                inputObject = input;
            } else {
                int i1 = nameCounterB + 113;
                nameCounterA = i1 % 128;
                int i2 = i1 % 2;
                inputObject = input.toCharArray();
            }
            char[] inputChars = (char[]) inputObject;
            Object tableObject;
            if ((tableText != null ? 93 : 2) != 93) {
                tableObject = tableText;
            } else {
                int i1 = nameCounterB + 113;
                nameCounterA = i1 % 128;
                if ((i1 % 2 != 0 ? 0 : 1) != 1) {
                    tableObject = tableText.toCharArray();
                    try {
                        int i2 = 67 / 0;
                    } catch (Throwable e) {
                        throw e;
                    }
                } else {
                    tableObject = tableText.toCharArray();
                }
            }
            char[] tableChars = (char[]) tableObject;
            Object keyObject;
            if ((keyText != null ? 1 : 0) != 0) {
                int i1 = nameCounterA + 25;
                nameCounterB = i1 % 128;
                int i2 = i1 % 2;
                keyObject = keyText.toCharArray();
            } else {
                keyObject = keyText;
            }
            char[] keyChars = (char[]) keyObject;
            // The cursor holds the position that the reflective helpers read and update. key and
            // table are the working arrays mutated on every pass.
            DecodeCursor cursor = new DecodeCursor();
            int keyLength = keyChars.length;
            char[] key = new char[keyLength];
            int tableLength = tableChars.length;
            char[] table = new char[tableLength];
            System.arraycopy(keyChars, 0, key, 0, keyLength);
            System.arraycopy(tableChars, 0, table, 0, tableLength);
            // The mask changes only key[0] and the offset only table[2], so key needs at least one
            // char and table at least three. The offset is truncated to char before the add.
            key[0] ^= mask;
            table[2] += (char) offset;
            int length = inputChars.length;
            char[] output = new char[length];
            cursor.position = 0;
            // Each pass writes output[position]. The helpers read the cursor, so position is
            // advanced only after that char is stored.
            while ((cursor.position < length ? 1 : 0) != 0) {
                Throwable e;
                step: {
                    Map methods;
                    int tableIndex;
                    int keyIndex;
                    try {
                        Object[] args = {cursor};
                        methods = MethodCache.methods;
                        // Each helper Method is cached in MethodCache.methods under a fixed int
                        // id. On a miss, its class comes from MethodCache.loadClass with arguments
                        // computed from platform calls and its name from buildMethodName, and the
                        // Method is stored so later passes skip the lookup.
                        Object method = methods.get(353130590);
                        if (method == null) {
                            int i1 = 53 - (ViewConfiguration.getJumpTapTimeout() >> 16);
                            long uptimeMillis = SystemClock.uptimeMillis();
                            Class type = (Class) MethodCache.loadClass(i1,
                                    (char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) - 1),
                                    1053 - (ViewConfiguration.getWindowTouchSlop() >> 8));
                            byte b = (byte) 0;
                            byte b1 = (byte) b;
                            Object[] nameOut = new Object[1];
                            buildMethodName(b, b1, (byte) b1, nameOut);
                            method = type.getMethod((String) nameOut[0], Object.class);
                            methods.put(353130590, method);
                        }
                        // The two Integer results are tableIndex into table and keyIndex into key.
                        // keyIndex also indexes table below, so it must fit both arrays.
                        tableIndex = (Integer) ((Method) method).invoke(null, args);
                        Object[] args1 = {cursor};
                        Object method1 = methods.get(-691465544);
                        if (method1 == null) {
                            int i1 = TextUtils.indexOf("", '0') + 53;
                            long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                            Class type = (Class) MethodCache.loadClass(i1,
                                    (char) (31655
                                    - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1)),
                                    (android.os.Process.myPid() >> 22) + 2113);
                            byte b = (byte) 0;
                            byte b1 = (byte) b;
                            Object[] nameOut = new Object[1];
                            buildMethodName(b, b1, (byte) (b1 + 1), nameOut);
                            method1 = type.getMethod((String) nameOut[0], Object.class);
                            methods.put(-691465544, method1);
                        }
                        keyIndex = (Integer) ((Method) method1).invoke(null, args1);
                    } catch (Throwable e1) {
                        e = e1;
                        break step;
                    }
                    // key[position % 4] cycles through the first four key chars. Key must
                    // therefore hold as many chars as positions reached, up to four. The product
                    // is an int passed as the helper's second argument.
                    int scaledKey = key[cursor.position % 4] * 32718;
                    char tableChar = table[tableIndex];
                    try {
                        Object[] args = new Object[3];
                        args[2] = (int) tableChar;
                        args[1] = scaledKey;
                        args[0] = cursor;
                        Object method = methods.get(-661413683);
                        if (method == null) {
                            Class type = (Class) MethodCache.loadClass((ViewConfiguration.getLongPressTimeout()
                                    >> 16) + 40, (char) (46271 - TextUtils.lastIndexOf("", '0', 0)),
                                    -16775516 - Color.rgb(0, 0, 0));
                            byte b = (byte) 0;
                            byte b1 = (byte) b;
                            Object[] nameOut = new Object[1];
                            buildMethodName(b, b1, (byte) (b1 | 0x35), nameOut);
                            String name = (String) nameOut[0];
                            Class[] parameterTypes = new Class[3];
                            parameterTypes[0] = Object.class;
                            parameterTypes[2] = parameterTypes[1] = int.class;
                            method = type.getMethod(name, parameterTypes);
                            methods.put(-661413683, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e1) {
                        e = e1;
                        break step;
                    }
                    // The second helper takes the key char at keyIndex, scaled the same way,
                    // together with the table char at tableIndex, and returns the char written
                    // back into table.
                    int scaledKey1 = key[keyIndex] * 32718;
                    char tableChar1 = table[tableIndex];
                    char mixed;
                    try {
                        Object[] args = new Object[2];
                        args[1] = (int) tableChar1;
                        args[0] = scaledKey1;
                        Object method = methods.get(902311227);
                        if (method == null) {
                            Class type = (Class) MethodCache.loadClass(49
                                    - (KeyEvent.getMaxKeyCode() >> 16),
                                    (char) (ExpandableListView.getPackedPositionChild(0L) + 1),
                                    TextUtils.lastIndexOf("", '0') + 2983);
                            byte b = (byte) 0;
                            byte b1 = (byte) b;
                            Object[] nameOut = new Object[1];
                            buildMethodName(b, b1, (byte) (b1 | 0x34), nameOut);
                            String name = (String) nameOut[0];
                            Class[] parameterTypes = new Class[2];
                            parameterTypes[1] = parameterTypes[0] = int.class;
                            method = type.getMethod(name, parameterTypes);
                            methods.put(902311227, method);
                        }
                        mixed = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e1) {
                        e = e1;
                        break step;
                    }
                    // Both arrays are updated in place, so later passes see the mixed table char
                    // and the key char taken from cursor.value as it stands after the helper
                    // calls.
                    table[keyIndex] = mixed;
                    char current = key[keyIndex] = cursor.value;
                    int position = cursor.position;
                    // The output char is the updated key char XOR the input char XOR three
                    // key-derived terms; the final char cast keeps only the low 16 bits of the
                    // long result.
                    output[position] = (char) (int) (current ^ inputChars[position] ^ (longKey ^ 0x92f4e2a0773cbefeL)
                            ^ (int) (intKey ^ 0x92f4e2a0773cbefeL)
                            ^ (char) (int) (charKey ^ 0x92f4e2a0773cbefeL));
                    cursor.position = position + 1;
                    continue;
                }
                // Method.invoke wraps a helper's own exception in InvocationTargetException, so
                // the cause is rethrown when present. Lookup failures without a cause are rethrown
                // as they are.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Reached only after every position has been written, so the string always has the
            // input's length.
            out[0] = new String(output);
        } catch (Throwable undeclared) {
            // rethrow lets checked Throwables leave decode without a throws clause.
            throw rethrow(undeclared);
        }
    }

    /**
     * Picks its path by the same variant check as the constructor, so it uses exactly the fields
     * that the constructor filled.
     */
    public final byte[] getBytes() {
        int i = stateA + 57;
        stateB = i % 128;
        int i1 = i % 2;
        // PRIMARY returns the TableCodec encoding of tableA alone; bytes is not used on this path.
        if (getSpec().getCallback() == FrameSpec.Variant.PRIMARY) {
            byte[] result = (byte[]) TableCodec.run(new Object[] {tableA, Boolean.valueOf(true)}, 1026603272, -1026603269, (int) System.currentTimeMillis());
            int i2 = stateB + 81;
            stateA = i2 % 128;
            int i3 = i2 % 2;
            return result;
        }
        int i2 = stateB + 63;
        stateA = i2 % 128;
        int i3 = i2 % 2;
        // Left fold: BitOps2.dispatch combines bytes with the encoding of tableB, then each result
        // with the next table's encoding. The boolean passed for each table matches the one the
        // constructor used to read it.
        byte[] combined = (byte[]) BitOps2.dispatch(new Object[] {
                bytes, (byte[]) TableCodec.run(new Object[] {tableB, Boolean.valueOf(false)}, 1026603272, -1026603269, (int) System.currentTimeMillis())
        }, -1752942012, 1752942013, (int) System.currentTimeMillis());
        combined = (byte[]) BitOps2.dispatch(new Object[] {
                combined, (byte[]) TableCodec.run(new Object[] {tableC, Boolean.valueOf(true)}, 1026603272, -1026603269, (int) System.currentTimeMillis())
        }, -1752942012, 1752942013, (int) System.currentTimeMillis());
        combined = (byte[]) BitOps2.dispatch(new Object[] {
                combined, (byte[]) TableCodec.run(new Object[] {tableD, Boolean.valueOf(false)}, 1026603272, -1026603269, (int) System.currentTimeMillis())
        }, -1752942012, 1752942013, (int) System.currentTimeMillis());
        combined = (byte[]) BitOps2.dispatch(new Object[] {
                combined, (byte[]) TableCodec.run(new Object[] {tableE, Boolean.valueOf(true)}, 1026603272, -1026603269, (int) System.currentTimeMillis())
        }, -1752942012, 1752942013, (int) System.currentTimeMillis());
        return (byte[]) BitOps2.dispatch(new Object[] {
                combined, (byte[]) TableCodec.run(new Object[] {tableF, Boolean.valueOf(true)}, 1026603272, -1026603269, (int) System.currentTimeMillis())
        }, -1752942012, 1752942013, (int) System.currentTimeMillis());
    }

    /**
     * The PRIMARY branch returns with no length check. The other branch throws
     * IllegalArgumentException unless the five table reads end exactly at data.length.
     */
    public DecodeTable(FrameSpec spec, byte[] data)
    {
        super(false, spec);
        int count = spec.matrixCount();
        int size = spec.matrixSize();
        if (getSpec().getCallback() == FrameSpec.Variant.PRIMARY)
        {
            tableA = new short[count][size][size];
            int k = 0;
            // The loop runs row, then column, then layer, so consecutive bytes go to different
            // layers of one cell. With size 2 and count 2, data[0] and data[1] fill layers 0 and 1
            // of (0,0), then (0,1) and (1,1) take two bytes each, six in all.
            for (int row = 0; row < size; row++)
            {
                for (int column = 0; column < size; column++)
                {
                    for (int layer = 0; layer < count; layer++)
                    {
                        // Only row <= column consumes a byte, so count * size * (size + 1) / 2
                        // bytes are read, and a shorter array throws
                        // ArrayIndexOutOfBoundsException. The & 0xff stores each byte unsigned, 0
                        // to 255.
                        if (row <= column)
                        {
                            tableA[layer][row][column] = (short)(data[k] & 0xff);
                            k++;
                        } else
                        {
                            tableA[layer][row][column] = 0;
                        }
                    }
                }
            }
            return;
        }
        // The slice length comes from the static FrameSpec.nextMarker(), not from spec.
        bytes = ByteArrays.slice(data, 0, FrameSpec.nextMarker());
        int l1 = spec.depth();
        int i1 = ((Integer) FrameSpec.dispatch(new Object[] {spec}, -492283178, 492283178, System.identityHashCode(spec))).intValue();
        int i2 = spec.planes();
        tableB = new short[l1][i1][i2];
        int j2 = spec.depth();
        int k2 = spec.depth();
        int l2 = spec.depth();
        tableC = new short[j2][k2][l2];
        int i3 = spec.depth();
        int j3 = spec.depth();
        int k3 = spec.planes();
        tableD = new short[i3][j3][k3];
        int l3 = spec.depth();
        int i4 = spec.planes();
        int j4 = spec.planes();
        tableE = new short[l3][i4][j4];
        int k4 = spec.planes();
        int l4 = spec.planes();
        int i5 = spec.planes();
        tableF = new short[k4][l4][i5];
        // Reading starts at offset 32. Each TableCodec.run result is added to the offset, so each
        // table is read from 32 plus the sum of the earlier results.
        int j5 = 32;
        j5 += ((Integer)TableCodec.run(new Object[] {tableB, data, Integer.valueOf(j5), Boolean.valueOf(false)}, 544395819, -544395812, j5)).intValue();
        j5 += ((Integer)TableCodec.run(new Object[] {tableC, data, Integer.valueOf(j5), Boolean.valueOf(true)}, 544395819, -544395812, j5)).intValue();
        j5 += ((Integer)TableCodec.run(new Object[] {tableD, data, Integer.valueOf(j5), Boolean.valueOf(false)}, 544395819, -544395812, j5)).intValue();
        j5 += ((Integer)TableCodec.run(new Object[] {tableE, data, Integer.valueOf(j5), Boolean.valueOf(true)}, 544395819, -544395812, j5)).intValue();
        int k5 = j5 + ((Integer)TableCodec.run(new Object[] {tableF, data, Integer.valueOf(j5), Boolean.valueOf(true)}, 544395819, -544395812, j5)).intValue();
        // k5 is the offset after tableF; any mismatch with data.length, short or long, falls
        // through to the exception.
        if (k5 == data.length)
        {
            return;
        }
        // The exception text comes from decode, using the offset and mask computed here.
        int offset = -1071249390 - TextUtils.indexOf("", '0');
        char mask = (char) (TextUtils.indexOf("", '0') + 52064);
        Object[] out = new Object[1];
        decode(offset, "", "\0\0\0\0",
                "",
                mask, out);
        String message = ((String) out[0]).intern();
        throw new IllegalArgumentException(message);
    }

    // Rebuilds a reflective method name from the shared byte table.
    private static void buildMethodName(byte b, int i, int i1, Object[] out) {
        // The three arguments set the start index, the length and the first value. length is 1 - 3
        // * i, so the callers here, which pass i as 0, get one-byte names without reading the
        // table.
        int index = 3 - b * 2;
        int length = 1 - i * 3;
        byte[] source = nameBytes;
        int value = 119 - i1;
        byte[] result = new byte[length];
        int count;
        // With no table, the first value is reflected against length. A null table would fail only
        // at source[index], which is reached just for names longer than one byte.
        if (source == null) {
            value = length + -value;
            count = 0;
        } else {
            count = 0;
        }
        // Each pass stores the current value and stops once length bytes exist. Otherwise it
        // subtracts the table byte at the pre-incremented index, so reading starts one past the
        // start index.
        while (true) {
            index++;
            int next = count + 1;
            result[count] = (byte) value;
            if (next == length) {
                // The String(byte[], int) constructor with high byte 0 maps each byte to a char
                // from 0 to 255.
                out[0] = new String(result, 0);
                return;
            }
            value += -source[index];
            count = next;
        }
    }

    /**
     * Called first from the static block, before the counters and keys are set.
     */
    static void initStatics() {
        nameBytes = new byte[]{};
        nameSeed = 147;
    }

    /**
     * The unchecked cast to T lets any Throwable be thrown without a declaration. The
     * RuntimeException return type lets callers write throw rethrow(x), and the method never
     * returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
