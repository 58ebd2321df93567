/*
 * Builds a fixed parameter set on top of Context2.Binary and answers the curve-style queries that
 * class defines. The constructor passes four integers to the superclass and turns three encoded
 * strings into numbers: two become the coefficients and one becomes the order. Each string goes
 * through decodeString, then ByteStrings.decode, then a positive BigInteger. decodeString finds
 * its helper methods by reflection, naming them through decodeName and caching them in
 * ReflectionCache.methodCache. Static counters step on almost every call, and their parity picks
 * the branch that getFieldSize, checkMode, cloneCurve and createPoint take.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

/**
 * Holds no per-instance state beyond the inherited parameters and one shared Sequencer; every
 * decoding key lives in static fields set by the static initializer.
 */
public final class StringDecoder14 extends Context2.Binary {

    /**
     * Delta table read by decodeName: each byte is added to the running value to produce the next
     * output byte. Assigned by initKeys during class initialization.
     */
    private static byte[] keyBytes = null;
    private static int keyBase = 0;
    /**
     * Seed character that decodeString maps through a reflective helper to obtain the table width.
     */
    private static char keyChar;
    /**
     * Substitution table indexed by row * width + column in decodeString; when non-null, every
     * entry is remapped first.
     */
    private static char[] keyChars;
    /**
     * Stepped by decodeString and reduced modulo 128, so it always stays in 0..127.
     */
    private static int decodeCounterA;
    private static int decodeCounterB;
    /**
     * These two counters are stepped modulo 128 by the public methods; the parity of each step
     * chooses which branch those methods follow.
     */
    private static int stateCounterA;
    private static int stateCounterB;

    /**
     * Built with null coordinates and returned by getInfinity, so every call on one instance
     * returns this same object.
     */
    private Sequencer sequencer = new Sequencer(this, null, null);

    public StringDecoder14() {
        super(131, 2, 3, 8);
        // Each of the three decodeString calls gets a character count and a byte offset computed
        // from platform calls, and it writes its string into a one-element array.
        int length = 34 - TextUtils.indexOf("", "", 0, 0);
        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        byte offset = (byte) ((fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 102);
        Object[] decoded = new Object[1];
        decodeString("",
                length, offset, decoded);
        // new BigInteger(1, bytes) reads the decoded bytes as an unsigned magnitude, so the result
        // is never negative even when the first byte has its high bit set.
        byte[] bytes = ByteStrings.decode(((String) decoded[0]).intern());
        // coefficientA and coefficientB are wrapped through fromBigInteger into LimbNumber; order
        // stays a plain BigInteger.
        coefficientA = fromBigInteger(new BigInteger(1, bytes));
        int length1 = (KeyEvent.getMaxKeyCode() >> 16) + 34;
        byte offset1 = (byte) (ExpandableListView.getPackedPositionGroup(0L) + 12);
        Object[] decoded1 = new Object[1];
        decodeString("",
                length1, offset1, decoded1);
        byte[] bytes1 = ByteStrings.decode(((String) decoded1[0]).intern());
        coefficientB = fromBigInteger(new BigInteger(1, bytes1));
        int length2 = -16777182 - Color.rgb(0, 0, 0);
        byte offset2 = (byte) (ExpandableListView.getPackedPositionChild(0L) + 31);
        Object[] decoded2 = new Object[1];
        decodeString("",
                length2, offset2, decoded2);
        byte[] bytes2 = ByteStrings.decode(((String) decoded2[0]).intern());
        order = new BigInteger(1, bytes2);
        // The constructor ends by fixing the cofactor at 2 and the coordinate system at 6;
        // checkMode answers TRUE for mode 6.
        cofactor = BigInteger.valueOf(2L);
        coordinateSystem = 6;
    }

    /**
     * Because of erasure, the cast to T is unchecked and performs no check, so any Throwable,
     * checked or not, propagates without a throws clause. The RuntimeException return type lets
     * callers write "throw rethrow(x)", which the compiler accepts as ending the path.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
        throw (T) ex;
    }

    /**
     * Writes length * 2 + 1 bytes into out[0] as a String. The first byte is key1 * 2 + 112, plus
     * the starting position when keyBytes is null. Every later byte adds the next delta from
     * keyBytes, read from index key0 + 5 onward. For example, length 1 gives three bytes. The
     * String(byte[], int) constructor with high byte 0 turns each byte into a char whose high byte
     * is zero.
     */
    private static void decodeName(int key0, byte key1, byte length, Object[] out) {
        byte[] keys = keyBytes;
        int value = key1 * 2 + 112;
        int position = key0 + 4;
        int size = length * 2 + 1;
        byte[] buf = new byte[size];
        int last = size - 1;
        int i;
        if (keys == null) {
            i = 0;
            value = position + value;
        } else {
            i = 0;
        }
        while (true) {
            buf[i] = (byte) value;
            position++;
            int next = i + 1;
            if (i == last) {
                out[0] = new String(buf, 0);
                return;
            }
            byte delta = keys[position];
            i = next;
            value += delta;
        }
    }

    // Decodes character pairs through a keyed table, then removes the XOR mask.
    private static void decodeString(String str, int length, byte offset, Object[] out) {
        try {
            Object source;
            // A non-null str is converted to a char array, while null is kept as is; each path
            // also steps the decode counters.
            if ((str != null ? 53 : 9) != 9) {
                int step = decodeCounterA + 115;
                decodeCounterB = step % 128;
                int parity = step % 2;
                source = str.toCharArray();
                int step2 = decodeCounterB + 41;
                decodeCounterA = step2 % 128;
                int parity2 = step2 % 2;
            } else {
                source = str;
            }
            char[] input = (char[]) source;
            // Shared scratch object: the loop stores the index and the current pair in it, and the
            // reflective helpers read it and fill in the row1, col1, row2 and col2 fields read
            // further down.
            UiMessageCallbackKtWhenMappings state = new UiMessageCallbackKtWhenMappings();
            char[] table = keyChars;
            Throwable error;
            decode: {
                // Each table character is passed through a static helper that takes an int and
                // returns a Character, and the mapped copy replaces the table for this call only.
                if (table != null) {
                    int tableLength = table.length;
                    char[] mapped = new char[tableLength];
                    for (int i = 0; i < tableLength; i++) {
                        char c = table[i];
                        char mappedChar;
                        try {
                            Object[] args = {(int) c};
                            // Methods are cached under fixed integer ids, so the class load and
                            // name decoding happen only on the first miss and later calls reuse
                            // the stored Method.
                            Map cache = ReflectionCache.methodCache;
                            Object method = cache.get(-2089971396);
                            if (method == null) {
                                int classId = 38 - (ViewConfiguration.getTapTimeout() >> 16);
                                float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                Class owner = (Class) ReflectionCache.loadClass(classId,
                                        (char) ((fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1)
                                        + 58892), (ViewConfiguration.getPressedStateDuration() >> 16) + 2037);
                                byte nameKey = (byte) -1;
                                byte nameOffset = (byte) (nameKey + 3);
                                Object[] name = new Object[1];
                                decodeName(nameKey, nameOffset, (byte) (nameOffset - 2), name);
                                method = owner.getMethod((String) name[0], int.class);
                                cache.put(-2089971396, method);
                            }
                            mappedChar = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            // Any failure is stored and control leaves the labeled block, so one
                            // unwrapping path near the end handles every reflective error.
                            error = t;
                            break decode;
                        }
                        mapped[i] = mappedChar;
                    }
                    table = mapped;
                }
                // The seed character goes through the same mapping helper; the resulting value is
                // the row width used in every table index below.
                char seed = keyChar;
                char width;
                try {
                    Object[] args = {(int) seed};
                    Map cache = ReflectionCache.methodCache;
                    Object method = cache.get(-2089971396);
                    if (method == null) {
                        Class owner = (Class) ReflectionCache.loadClass(KeyEvent.keyCodeFromString("") + 38,
                                (char) (58892 - Color.alpha(0)), (ViewConfiguration.getTouchSlop() >> 8) + 2037);
                        byte nameKey = (byte) -1;
                        byte nameOffset = (byte) (nameKey + 3);
                        Object[] name = new Object[1];
                        decodeName(nameKey, nameOffset, (byte) (nameOffset - 2), name);
                        method = owner.getMethod((String) name[0], int.class);
                        cache.put(-2089971396, method);
                    }
                    width = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    error = t;
                    break decode;
                }
                char[] result = new char[length];
                int pairLength;
                // With an odd length, the last character has no partner and is decoded alone by
                // subtracting the offset. For example, length 5 decodes index 4 here, and the pair
                // loop covers indices 0 to 3.
                if (length % 2 != 0) {
                    pairLength = length - 1;
                    result[pairLength] = (char) (input[pairLength] - offset);
                    int step = decodeCounterB + 47;
                    decodeCounterA = step % 128;
                    int parity = step % 2;
                } else {
                    pairLength = length;
                }
                if (pairLength > 1) {
                    int step = decodeCounterB + 59;
                    decodeCounterA = step % 128;
                    if (step % 2 != 0) {
                        state.index = 1;
                    } else {
                        state.index = 0;
                    }
                    // Walks the input two characters at a time from state.index and stops once the
                    // index reaches pairLength.
                    while (true) {
                        int index = state.index;
                        if ((index < pairLength ? 25 : 99) == 99) {
                            break;
                        }
                        char first = input[index];
                        state.first = first;
                        char second = input[index + 1];
                        state.second = second;
                        // Equal characters in a pair skip the table and are each shifted down by
                        // the offset.
                        if (first == second) {
                            result[index] = (char) (first - offset);
                            index++;
                            result[index] = (char) (second - offset);
                        } else {
                            Map cache;
                            int column;
                            try {
                                // The helper takes the shared state and the width in a fixed
                                // pattern of Object and int slots. Its int result is compared with
                                // state.col2 next, so it must also have updated the row and column
                                // fields.
                                Object[] args = new Object[13];
                                args[12] = state;
                                args[11] = (int) width;
                                args[10] = state;
                                args[9] = state;
                                args[8] = (int) width;
                                args[7] = state;
                                args[6] = state;
                                args[5] = (int) width;
                                args[4] = state;
                                args[3] = state;
                                args[2] = (int) width;
                                args[1] = state;
                                args[0] = state;
                                cache = ReflectionCache.methodCache;
                                Object method = cache.get(-2029485309);
                                if (method == null) {
                                    Class owner = (Class) ReflectionCache.loadClass(48
                                            - TextUtils.indexOf("", "", 0, 0), (char) Color.argb(0, 0, 0, 0),
                                            2727 - ExpandableListView.getPackedPositionChild(0L));
                                    byte nameKey = (byte) -1;
                                    byte nameOffset = (byte) -nameKey;
                                    Object[] name = new Object[1];
                                    decodeName(nameKey, nameOffset, (byte) (nameOffset - 1), name);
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
                                    method = owner.getMethod(methodName, types);
                                    cache.put(-2029485309, method);
                                }
                                column = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                error = t;
                                break decode;
                            }
                            int col2 = state.col2;
                            // When the helper's result equals col2, a second helper supplies the
                            // table index for the first character. The second character is taken
                            // directly from row2 * width + col2.
                            if (column == col2) {
                                int step2 = decodeCounterA + 57;
                                decodeCounterB = step2 % 128;
                                int parity = step2 % 2;
                                int position;
                                try {
                                    Object[] args = new Object[11];
                                    args[10] = state;
                                    args[9] = (int) width;
                                    args[8] = state;
                                    args[7] = (int) width;
                                    args[6] = (int) width;
                                    args[5] = state;
                                    args[4] = state;
                                    args[3] = (int) width;
                                    args[2] = (int) width;
                                    args[1] = state;
                                    args[0] = state;
                                    Object method = cache.get(1124461150);
                                    if (method == null) {
                                        Class owner = (Class) ReflectionCache.loadClass(53
                                                - (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                                                (char) (android.os.Process.myPid() >> 22),
                                                TextUtils.indexOf("", "") + 1053);
                                        byte nameKey = (byte) -1;
                                        byte nameOffset = (byte) (nameKey + 1);
                                        Object[] name = new Object[1];
                                        decodeName(nameKey, nameOffset, (byte) nameOffset, name);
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
                                        method = owner.getMethod(methodName, types);
                                        cache.put(1124461150, method);
                                    }
                                    position = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable t) {
                                    error = t;
                                    break decode;
                                }
                                int secondPosition = state.row2 * width + state.col2;
                                int pos = state.index;
                                result[pos] = table[position];
                                result[pos + 1] = table[secondPosition];
                            } else {
                                int row1 = state.row1;
                                int row2 = state.row2;
                                // Same row: both columns move one step left with wraparound,
                                // because (c + width - 1) % width maps column 0 to width - 1. For
                                // example, width 5 turns column 0 into 4 and column 3 into 2.
                                if (row1 == row2) {
                                    int col1 = state.col1 = (state.col1 + width - 1)
                                            % width;
                                    int shiftedCol2 = state.col2 = (col2 + width - 1)
                                            % width;
                                    int pos = state.index;
                                    result[pos] = table[row1 * width
                                            + col1];
                                    result[pos + 1] = table[row2 * width + shiftedCol2];
                                } else {
                                    int secondPosition = row2 * width + state.col1;
                                    int pos = state.index;
                                    result[pos] = table[row1 * width
                                            + col2];
                                    result[pos + 1] = table[secondPosition];
                                }
                            }
                        }
                        // Steps past both characters of the pair, whichever branch produced them.
                        state.index += 2;
                    }
                }
                // The mask is applied to all length characters, including the unpaired last one
                // decoded above.
                for (int i = 0; i < length; i++) {
                    result[i] ^= 0x359a;
                }
                out[0] = new String(result);
                return;
            }
            // Method.invoke wraps exceptions thrown by the target in InvocationTargetException, so
            // a present cause is rethrown in place of the wrapper.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            // Every throwable leaves through rethrow, which lets checked exceptions escape a
            // method that declares none.
            throw rethrow(thrown);
        }
    }

    static {
        // The key tables are set before the counters and the character keys, so everything
        // decodeString and decodeName read is in place before any instance is built. The parity
        // check below sees 0 + 51 = 51, which is odd, so stateCounterB ends at 51 and the inner
        // block is skipped.
        initKeys();
        decodeCounterA = 0;
        decodeCounterB = 1;
        stateCounterA = 0;
        stateCounterB = 1;
        initKeyChars();
        new LimbNumber(Constants.ONE);
        int step = stateCounterA + 51;
        stateCounterB = step % 128;
        if ((step % 2 == 0 ? 37 : 85) != 85) {
            try {
                int zero = 31 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * key, mask and value are not used here; only the argument array is forwarded.
     */
    public static Object dispatch(Object[] args, int key, int mask, int value) {
        return checkMode(args);
    }

    /**
     * args[0] is the receiver and args[1] the queried mode. For example, with stateCounterA at 0
     * the step is 19, which is odd, so mode 6 returns TRUE at once. Any other mode moves on: 19 +
     * 103 = 122 sets stateCounterA to 122, and because 122 is even the result is FALSE.
     */
    private static Object checkMode(Object[] args) {
        StringDecoder14 instance = (StringDecoder14) args[0];
        int mode = ((Number) args[1]).intValue();
        int step = stateCounterA + 19;
        int next = step % 128;
        stateCounterB = next;
        if ((step % 2 == 0 ? 60 : 84) != 60) {
            if (mode == 6) {
                return Boolean.TRUE;
            }
        } else {
            try {
                int zero = 27 / 0;
            } catch (Throwable e) {
                throw e;
            }
            if (mode == 6) {
                return Boolean.TRUE;
            }
        }
        next += 103;
        stateCounterA = next % 128;
        if ((next % 2 != 0 ? 71 : 24) == 24) {
            return Boolean.FALSE;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Assigned from the static initializer only, so these values are in place before the first
     * decodeName call.
     */
    static void initKeys() {
        keyBytes = new byte[]{};
        keyBase = 71;
    }

    static void initKeyChars() {
        keyChar = '\u59cd';
        keyChars = new char[]{};
    }

    /**
     * Wraps the value in a new LimbNumber; the counter step afterwards does not affect the result.
     */
    @Override
    public final AsnPublicKey fromBigInteger(BigInteger value) {
        LimbNumber number = new LimbNumber(value);
        int step = stateCounterB + 73;
        stateCounterA = step % 128;
        int parity = step % 2;
        return number;
    }

    /**
     * The result depends on counter parity. For example, with stateCounterA at 0 the step is 105,
     * which is odd, so the inner test yields 7, which differs from 93, and the method returns 131.
     */
    @Override
    public final int getFieldSize() {
        int step = stateCounterA + 105;
        stateCounterB = step % 128;
        return (step % 2 == 0 ? 93 : 7) != 93 ? 131 : 1088;
    }

    /**
     * Boxes the receiver and mode into the array shape checkMode expects.
     */
    @Override
    public final boolean supportsCoordinateSystem(int ite) {
        return (Boolean) dispatch(new Object[]{this, Integer.valueOf(ite)}, -1549971190, 1549971190, ite);
    }

    /**
     * The copy comes from running the constructor again, so it decodes the parameters anew and
     * gets its own infinity object rather than sharing this one. It is returned when the step is
     * odd.
     */
    @Override
    public final Context2 cloneCurve() {
        StringDecoder14 copy = new StringDecoder14();
        int step = stateCounterA + 39;
        stateCounterB = step % 128;
        if ((step % 2 == 0 ? 98 : 0) != 98) {
            return copy;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Creates a fresh Sequencer bound to this instance and the two values; the object is returned
     * when the step is odd.
     */
    @Override
    public final KeyPair2 createPoint(AsnPublicKey value0, AsnPublicKey value1) {
        Sequencer node = new Sequencer(this, value0, value1);
        int step = stateCounterB + 37;
        stateCounterA = step % 128;
        if ((step % 2 != 0 ? 0 : 1) != 0) {
            return node;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns the shared field created at construction instead of a new object, so callers
     * comparing by identity see the same instance each time.
     */
    @Override
    public final KeyPair2 getInfinity() {
        int step = stateCounterB + 121;
        int next = stateCounterA = step % 128;
        int parity = step % 2;
        Sequencer sequencer = this.sequencer;
        int step2 = next + 61;
        stateCounterB = step2 % 128;
        int parity2 = step2 % 2;
        return sequencer;
    }

}
