/*
 * Creates named result codes whose names come from strings decoded at class load rather than from
 * literals. The static initializer first fills the key and table fields through initEncodedStrings
 * and initTables, then calls decodeString once per constant, so those two init calls must stay
 * ahead of any decoding. decodeString reads a length and a run of encoded entries and rebuilds the
 * characters as running sums. It reaches its helper methods through reflection, caching each
 * Method in ReflectionCache.methods under a fixed integer key. The private constructor accepts
 * codes 1 to 10 and otherwise throws with a decoded message, and the accessors share the static
 * flowCounter and flowResult counters.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * The constructor is private, so instances come only from the static initializer, which builds
 * CODE_9 and CODE_10.
 */
public final class ResultCode implements ByteSource4 {
    /**
     * Delta bytes that decodeName adds one by one to build a method name; set by
     * initEncodedStrings.
     */
    private static byte[] keyBytes;
    private static int keySeed;
    private static int builderSeed;
    /**
     * Encoded entries for decodeString; when non-null they are read instead of encodedShorts, and
     * each entry is XORed with the long constant before use.
     */
    private static byte[] encodedBytes;
    private static short[] encodedShorts;
    /**
     * lengthOffset and indexOffset are set in initTables, passed to the reflected length and
     * position helpers, and XORed into lengths and indices.
     */
    private static int lengthOffset;
    private static int indexOffset;
    /**
     * decodeString advances these counters modulo 128, but their values do not feed into the
     * decoded text.
     */
    private static int decodeFlowCounter;
    private static int decodeFlowResult;
    /**
     * flowCounter starts at 1 and is written only by getName, which keeps it odd; getName and
     * getCode return normally only while it is odd.
     */
    private static int flowResult;
    private static int flowCounter;
    public static final ResultCode CODE_9;
    public static final ResultCode CODE_10;
    private final String name;
    private final int code;
    private final int limit;

    static {
        // Order matters: keyBytes and the tables must be set before the first decodeString call
        // reads them.
        initEncodedStrings();
        decodeFlowCounter = 0;
        decodeFlowResult = 1;
        flowResult = 0;
        flowCounter = 1;
        initTables();
        // The five decode arguments mix fixed numbers with results of framework calls, so the
        // decoded name depends on those returned values as well as on the tables.
        byte mask = (byte) ((ViewConfiguration.getFadingEdgeLength() >> 16) - 52);
        int lengthKey = -47 - TextUtils.lastIndexOf("", '0', 0, 0);
        int builderKey = -954157816 - (ViewConfiguration.getEdgeSlop() >> 16);
        int start = ImageFormat.getBitsPerPixel(0) + 1766516302;
        short shift = (short) (ViewConfiguration.getMaximumFlingVelocity() >> 16);
        Object[] out;
        // decodeString returns through a one-element array; result and out alias the same array,
        // so result[0] holds the decoded string after the call.
        Object[] result = out = new Object[1];
        decodeString(mask, lengthKey, builderKey, start, shift, out);
        CODE_9 = new ResultCode(((String) result[0]).intern(), 9);
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        byte mask1 = (byte) ((packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) - 13);
        long packedPositionForChild1 = ExpandableListView.getPackedPositionForChild(0, 0);
        int lengthKey1 = -47 - (packedPositionForChild1 < 0L ? -1 : packedPositionForChild1 == 0L ? 0 : 1);
        int builderKey1 = -954157816 - Color.red(0);
        int start1 = ExpandableListView.getPackedPositionGroup(0L) + 1766516311;
        short shift1 = (short) Color.red(0);
        Object[] out1;
        Object[] result1 = out1 = new Object[1];
        decodeString(mask1, lengthKey1, builderKey1, start1, shift1, out1);
        CODE_10 = new ResultCode(((String) result1[0]).intern(), 10);
        // With flowCounter at 1 this sets flowResult to 74 and leaves flowCounter unchanged.
        int next = flowCounter + 73;
        flowResult = next % 128;
        int parity = next % 2;
    }

    // Decodes a string from the byte or short tables; methods are looked up via reflection and cached.
    private static void decodeString(byte mask, int lengthKey, int builderKey, int start, short shift, Object[] out) {
        // A reflected helper turns lengthKey and lengthOffset into a length, where -1 means the
        // length is read from the encoded tables instead. When the length is positive, a second
        // helper supplies the first character, and each later entry, walked backwards, adds (value
        // + shift) ^ mask to the previous character. A length of zero or below yields an empty
        // string in out[0]. Any Throwable from the reflective steps leaves block l1 and is
        // rethrown as its cause if it has one, or as itself.
        try {
            DecodeState state = new DecodeState();
            StringBuilder builder = new StringBuilder();
            int offset = ResultCode.lengthOffset;
            Throwable e;
            l1: {
                int length;
                try {
                    Object[] args = new Object[2];
                    args[1] = offset;
                    args[0] = lengthKey;
                    Map methods = ReflectionCache.methods;
                    // On a cache miss the declaring class is resolved through
                    // ReflectionCache.resolveClass, decodeName builds the method name, getMethod
                    // finds the (int, int) overload, and the Method is stored for later calls. The
                    // position lookup further down shares the same key.
                    Object method = methods.get(1450409688);
                    if (method == null) {
                        Class type = (Class) ReflectionCache.resolveClass(67
                                - (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                                (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 38945),
                                android.os.Process.getGidForName("") + 830);
                        byte first = (byte) 0;
                        byte count = (byte) first;
                        Object[] nameOut = new Object[1];
                        // With count 0, decodeName produces a one-byte name and returns before it
                        // reads keyBytes.
                        decodeName(first, count, (byte) (count + 1), nameOut);
                        String methodName = (String) nameOut[0];
                        Class[] types = new Class[2];
                        types[1] = types[0] = int.class;
                        method = type.getMethod(methodName, types);
                        methods.put(1450409688, method);
                    }
                    // The helper is static, so invoke receives null as its target; its Integer
                    // result is unboxed into length.
                    length = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e1) {
                    e = e1;
                    break l1;
                }
                int fromTable;
                if (length == -1) {
                    fromTable = 1;
                } else {
                    fromTable = 0;
                }
                if (fromTable != 0) {
                    byte[] table = ResultCode.encodedBytes;
                    // Each entry passes through a reflected int-to-byte helper into a fresh copy,
                    // but the copy only replaces the local table, and the reads below still use
                    // encodedBytes.
                    if ((table != null ? 1 : 0) != 0) {
                        int tableLength = table.length;
                        byte[] decoded = new byte[tableLength];
                        for (int i = 0; (i < tableLength ? 1 : 0) != 0; i++) {
                            byte value = table[i];
                            byte byteValue;
                            try {
                                Object[] args = {(int) value};
                                Map methods = ReflectionCache.methods;
                                Object method = methods.get(41066018);
                                if (method == null) {
                                    Class type = (Class) ReflectionCache.resolveClass(27
                                            - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                                            (char) (AndroidCharacter.getMirror('0') + 52490),
                                            2165 - TextUtils.getTrimmedLength(""));
                                    byte first = (byte) 0;
                                    byte count = (byte) first;
                                    Object[] nameOut = new Object[1];
                                    decodeName(first, count, (byte) count, nameOut);
                                    method = type.getMethod((String) nameOut[0], int.class);
                                    methods.put(41066018, method);
                                }
                                byteValue = (Byte) ((Method) method).invoke(null, args);
                            } catch (Throwable e1) {
                                e = e1;
                                break l1;
                            }
                            decoded[i] = byteValue;
                        }
                        table = decoded;
                    }
                    if (table != null) {
                        byte[] bytes = ResultCode.encodedBytes;
                        int index = ResultCode.indexOffset;
                        int position;
                        try {
                            Object[] args = new Object[2];
                            // The same cached (int, int) helper turns start and indexOffset into
                            // the table position of the length entry.
                            args[1] = index;
                            args[0] = start;
                            Map methods = ReflectionCache.methods;
                            Object method = methods.get(1450409688);
                            if (method == null) {
                                int classKey = (ViewConfiguration.getWindowTouchSlop() >> 8) + 67;
                                char classChar = (char) ((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 38944);
                                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                Class type = (Class) ReflectionCache.resolveClass(classKey, classChar,
                                        829 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1));
                                byte first = (byte) 0;
                                byte count = (byte) first;
                                Object[] nameOut = new Object[1];
                                decodeName(first, count, (byte) (count + 1), nameOut);
                                String methodName = (String) nameOut[0];
                                Class[] types = new Class[2];
                                types[1] = types[0] = int.class;
                                method = type.getMethod(methodName, types);
                                methods.put(1450409688, method);
                            }
                            position = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e1) {
                            e = e1;
                            break l1;
                        }
                        // The length is the entry at position XORed with the constant, plus the
                        // XORed lengthOffset, narrowed to byte. The XOR is done on a long, so only
                        // the low bits survive each cast.
                        length = (byte) ((byte) (int) (bytes[position] ^ 0xf0a445a3044a0a79L)
                                + (int) (ResultCode.lengthOffset ^ 0xf0a445a3044a0a79L));
                    } else {
                        // Without a byte table, the length comes from encodedShorts at start plus
                        // the XORed indexOffset and is narrowed to short instead of byte.
                        length = (short) ((short) (int) (encodedShorts[start
                                + (int) (ResultCode.indexOffset ^ 0xf0a445a3044a0a79L)] ^ 0xf0a445a3044a0a79L)
                                + (int) (ResultCode.lengthOffset ^ 0xf0a445a3044a0a79L));
                    }
                }
                if ((length > 0 ? 36 : 46) == 36) {
                    int next = decodeFlowCounter + 97;
                    decodeFlowResult = next % 128;
                    int parity = next % 2;
                    // state.index points at the last entry of the run, one further along when the
                    // length came from the table, because the loop below reads entries downward.
                    state.index = start + length - 2
                            + (int) (ResultCode.indexOffset ^ 0xf0a445a3044a0a79L) + (fromTable != 0 ? 1 : 0);
                    int seed = ResultCode.builderSeed;
                    Object target;
                    try {
                        Object[] args = new Object[4];
                        args[3] = builder;
                        args[2] = seed;
                        args[1] = builderKey;
                        args[0] = state;
                        Map methods = ReflectionCache.methods;
                        // This helper receives state, builderKey, builderSeed and builder. After
                        // it returns, state.current is appended to the StringBuilder it returned
                        // and becomes the previous character.
                        Object method = methods.get(1865008631);
                        if (method == null) {
                            Class type = (Class) ReflectionCache.resolveClass(41
                                    - TextUtils.indexOf("", "", 0, 0),
                                    (char) (ViewConfiguration.getLongPressTimeout() >> 16),
                                    182 - (android.os.Process.getThreadPriority(0) + 20 >> 6));
                            Class[] types = new Class[4];
                            types[0] = Object.class;
                            types[2] = types[1] = int.class;
                            types[3] = Object.class;
                            method = type.getMethod("", types);
                            methods.put(1865008631, method);
                        }
                        target = ((Method) method).invoke(null, args);
                    } catch (Throwable e1) {
                        e = e1;
                        break l1;
                    }
                    ((StringBuilder) target).append(state.current);
                    state.previous = state.current;
                    byte[] table = ResultCode.encodedBytes;
                    // The XORed copy serves only the null check; the loop reads encodedBytes and
                    // XORs each entry again.
                    if (table != null) {
                        int tableLength = table.length;
                        byte[] decoded = new byte[tableLength];
                        for (int i = 0; (i < tableLength ? 62 : 95) == 62; i++) {
                            decoded[i] = (byte) (int) (table[i] ^ 0xf0a445a3044a0a79L);
                        }
                        int next1 = decodeFlowResult + 47;
                        decodeFlowCounter = next1 % 128;
                        int parity1 = next1 % 2;
                        table = decoded;
                    }
                    // useBytes is 1 when a byte table exists, which selects encodedBytes over
                    // encodedShorts for every character.
                    int useBytes = (table != null ? 0 : 1) ^ 1;
                    state.count = 1;
                    // count starts at 1 because the first character is already appended, so length
                    // characters are produced in total.
                    while (state.count < length) {
                        if (useBytes != 0) {
                            int next2 = decodeFlowResult + 73;
                            decodeFlowCounter = next2 % 128;
                            int parity2 = next2 % 2;
                            byte value = (byte) (int) (ResultCode.encodedBytes[state.index--]
                                    ^ 0xf0a445a3044a0a79L);
                            // Each character is a delta from the previous one: previous 'A' (65),
                            // value 3, shift 0 and mask 0 give 65 + (3 ^ 0) = 68, which is 'D'.
                            state.current = (char) (state.previous + ((byte) (value + shift) ^ mask));
                        } else {
                            short value = (short) (int) (encodedShorts[state.index--]
                                    ^ 0xf0a445a3044a0a79L);
                            state.current = (char) (state.previous + ((short) (value + shift) ^ mask));
                        }
                        builder.append(state.current);
                        state.previous = state.current;
                        state.count++;
                    }
                }
                out[0] = builder.toString();
                return;
            }
            // Reflection wraps exceptions thrown by the invoked method in
            // InvocationTargetException, so the cause is rethrown to surface the helper's own
            // exception.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw cause;
            }
            throw e;
        } catch (Throwable undeclared) {
            // The helper rethrows the original Throwable unchanged even when it is checked,
            // although this method declares none.
            throw sneakyThrow(undeclared);
        }
    }

    static void initTables() {
        // decodeString reads these values, so this must run before the first decode; the static
        // initializer calls it right after initEncodedStrings.
        indexOffset = -1828777053;
        lengthOffset = 71961172;
        builderSeed = 1016414503;
        encodedBytes = new byte[]{};
    }

    public final String getName() {
        // With flowCounter 1, next is 64, flowResult becomes 64, next1 is 101, flowCounter becomes
        // 101 and the name is returned. An odd flowCounter always gives an odd next1, so it stays
        // odd; an even next1 makes throw null raise a NullPointerException instead.
        int next = flowCounter + 63;
        int result = flowResult = next % 128;
        int parity = next % 2;
        String name = this.name;
        int next1 = result + 37;
        flowCounter = next1 % 128;
        if ((next1 % 2 == 0 ? 0 : 1) != 0) {
            return name;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public final int getCode() {
        // getCode reads flowCounter but only writes flowResult: with flowCounter 1, next is 100
        // and the code is returned, while an even flowCounter makes next odd and throws.
        int next = flowCounter + 99;
        flowResult = next % 128;
        if ((next % 2 != 0 ? 1 : 0) != 1) {
            return code;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private ResultCode(String name, int code) {
        // Valid codes are 1 to 10 inclusive, and each valid instance gets a fixed limit of 40.
        if (code > 0 && code <= 10) {
            this.name = name;
            this.code = code;
            limit = 40;
            return;
        }
        // For any other code, the IllegalArgumentException message is decoded the same way as the
        // constant names.
        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
        byte mask = (byte) (6 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1));
        int lengthKey = KeyEvent.keyCodeFromString("") - 46;
        double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        int builderKey = (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1) - 954157842;
        int start = 1766516262 - ExpandableListView.getPackedPositionType(0L);
        float scrollFriction = ViewConfiguration.getScrollFriction();
        short shift = (short) (1 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1));
        Object[] out;
        Object[] result = out = new Object[1];
        decodeString(mask, lengthKey, builderKey, start, shift, out);
        String message = ((String) result[0]).intern();
        throw new IllegalArgumentException(message);
    }

    // Builds a method name from the key bytes.
    private static void decodeName(int first, int count, byte base, Object[] out) {
        // Builds a name of count * 3 + 1 bytes: the first byte is 105 - base * 3, plus the length
        // when keyBytes is null, and each later byte adds the next keyBytes entry, starting after
        // index 3 - first * 2. For example, first 0, count 1 and base 1 give four bytes, with
        // deltas read from keyBytes[4], keyBytes[5] and keyBytes[6].
        int value = 105 - base * 3;
        int position = 3 - first * 2;
        byte[] table = keyBytes;
        int length = count * 3 + 1;
        byte[] result = new byte[length];
        int index;
        if (table == null) {
            index = 0;
            value = length + value;
        } else {
            index = 0;
        }
        while (true) {
            int nextIndex = index + 1;
            result[index] = (byte) value;
            position++;
            if (nextIndex == length) {
                // The String(byte[], int hibyte) constructor with hibyte 0 turns each byte into
                // the char with that unsigned value.
                out[0] = new String(result, 0);
                return;
            }
            byte delta = table[position];
            index = nextIndex;
            value = delta + value;
        }
    }

    static void initEncodedStrings() {
        // decodeName reads keyBytes, so the static initializer calls this before anything else.
        keyBytes = new byte[]{};
        keySeed = 51;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the argument is rethrown as is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
