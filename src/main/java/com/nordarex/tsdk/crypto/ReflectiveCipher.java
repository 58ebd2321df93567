/*
 * Defines a binary-field elliptic curve of degree 571 with coefficients a = 0 and b = 1 and
 * cofactor 4. Its group order is read from a string that is decoded when the curve is built. The
 * constructor calls decodeString, which rebuilds its pair table and table width by calling methods
 * found through reflection and cached in ReflectionCache.methodCache. decodeBytes builds those
 * method names, and the decoded text passes through Codec.decode into the order. Static counters
 * shared by many methods are advanced modulo 128, and some results (the field size,
 * coordinate-system support, point creation) depend on whether a counter step is even or odd.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

public final class ReflectiveCipher extends Context2.Binary {
    /**
     * Running-offset table read by decodeBytes: each byte after the first is the previous value
     * minus the next entry of this table.
     */
    private static byte[] byteTable = null;
    /**
     * Set to 225 by initTables and masked with 7 in decodeString to get a decodeBytes seed (225 &
     * 7 = 1, so the count becomes 0 and a single byte is produced).
     */
    private static int byteSeed;
    /**
     * Passed through the reflected char method in decodeString to produce the width, which is the
     * row length of the pair table.
     */
    private static char charKey;
    /**
     * Encoded pair table; decodeString maps each entry through the same reflected char method
     * before using it, and leaves it untouched if null.
     */
    private static char[] charTable;
    /**
     * decodeState and decodeStateNext are only advanced from inside decodeString, always modulo
     * 128.
     */
    private static int decodeState;
    private static int decodeStateNext;
    /**
     * flowState and flowStateNext are shared by the curve methods; fieldSizeImpl and
     * supportsCoordinateSystem choose their result from the parity of a step taken from
     * flowStateNext.
     */
    private static int flowState;
    private static int flowStateNext;
    /**
     * Point at infinity, built with null coordinates once per instance and returned as the same
     * object by every getInfinity call.
     */
    private PointFactory infinity = new PointFactory(this, null, null);

    static {
        // initTables runs right after this line and replaces the 0 with 225, so this order is what
        // leaves byteSeed at 225.
        byteSeed = 0;
        initTables();
        decodeState = 0;
        decodeStateNext = 1;
        flowState = 0;
        flowStateNext = 1;
        initCharKey();
        // Creating this instance forces FieldElement571, and the class holding STATE_1, to
        // initialize during class setup; the object itself is not kept.
        new FieldElement571(StateCodes.STATE_1);
        int step = flowStateNext + 125;
        flowState = step % 128;
        if ((step % 2 != 0 ? 59 : 43) != 43) {
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    // Field degree 571 with reduction terms 2, 5 and 10.
    public ReflectiveCipher() {
        // Degree 571 with reduction terms 2, 5 and 10 describes the field polynomial to the Binary
        // superclass, which must be set up before fromBigInteger can build coefficients.
        super(571, 2, 5, 10);
        coefficientA = fromBigInteger(BigInteger.valueOf(0L));
        coefficientB = fromBigInteger(BigInteger.valueOf(1L));
        // The getMaxKeyCode value is far below 65536, so the shift contributes 0 and the decoded
        // length is 144; the indexOf call returns 0 for an empty needle at index 0, giving a shift
        // of 84.
        int length = (KeyEvent.getMaxKeyCode() >> 16) + 144;
        byte shift = (byte) (84 - TextUtils.indexOf("", "", 0));
        Object[] decoded = new Object[1];
        decodeString("",
                length, shift, decoded);
        // The decoded text goes through Codec.decode to get raw bytes, and the signum of 1 makes
        // the order non-negative whatever the top bit.
        byte[] orderBytes = Codec.decode(((String) decoded[0]).intern());
        order = new BigInteger(1, orderBytes);
        cofactor = BigInteger.valueOf(4L);
        coordinateSystem = 6;
    }

    /**
     * The key arguments are ignored; every call goes to fieldSizeImpl with the argument array
     * unchanged.
     */
    public static Object dispatch(Object[] args, int key, int negatedKey, int identity) {
        return fieldSizeImpl(args);
    }

    // Decodes a string encrypted as character pairs over a lookup table.
    private static void decodeString(String encoded, int length, byte shift, Object[] result) {
        try {
            int step = decodeStateNext + 121;
            decodeState = step % 128;
            int parity = step % 2;
            char[] input = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
            PairCipherState state = new PairCipherState();
            char[] table = ReflectiveCipher.charTable;
            Throwable error;
            decode: {
                // A null table skips entry decoding, and the loop below then indexes the null
                // table directly.
                if (table != null) {
                    int tableLength = table.length;
                    char[] decodedTable = new char[tableLength];
                    for (int i = 0; (i < tableLength ? 93 : 94) == 93; i++) {
                        char entry = table[i];
                        char decodedEntry;
                        try {
                            Object[] args = {(int) entry};
                            Map methodCache = ReflectionCache.methodCache;
                            // The reflected method is found once, stored under this key, and
                            // reused by all later entries and calls. The width lookup below uses
                            // the same key, so whichever runs first fills the cache.
                            Object method = methodCache.get(-2089971396);
                            if (method == null) {
                                int nameLength = KeyEvent.normalizeMetaState(0) + 38;
                                float origin = PointF.length(0.0F, 0.0F);
                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                // PointF.length(0, 0) is 0, giving sign 0, and elapsedRealtime is
                                // positive after boot, giving 1, so the class is requested with
                                // (38, 58892, 2037).
                                Class loaded = (Class) ReflectionCache.loadClass(nameLength,
                                        (char) ((origin > 0.0F ? 1 : origin == 0.0F ? 0 : -1) + 58892),
                                        2038 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1));
                                byte nameSeed = (byte) 2;
                                byte nameCount = (byte) (nameSeed - 2);
                                Object[] name = new Object[1];
                                decodeBytes(nameSeed, nameCount, (byte) (nameCount - 1), name);
                                method = loaded.getMethod((String) name[0], int.class);
                                methodCache.put(-2089971396, method);
                            }
                            // invoke returns a boxed Character; the unboxing cast fails if the
                            // target returns anything else.
                            decodedEntry = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            error = e;
                            break decode;
                        }
                        decodedTable[i] = decodedEntry;
                    }
                    table = decodedTable;
                }
                char key = ReflectiveCipher.charKey;
                char width;
                try {
                    Object[] args = {(int) key};
                    Map methodCache = ReflectionCache.methodCache;
                    Object method = methodCache.get(-2089971396);
                    if (method == null) {
                        // The thread-priority term is 0 for any priority from -20 to 19, and the
                        // fade duration shifted by 16 is 0. These are the same arguments as the
                        // table loop, matching its shared cache key.
                        Class loaded = (Class) ReflectionCache.loadClass(38
                                - (android.os.Process.getThreadPriority(0) + 20 >> 6),
                                (char) (58892 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)),
                                TextUtils.indexOf("", "", 0, 0) + 2037);
                        byte nameSeed = (byte) 2;
                        byte nameCount = (byte) (nameSeed - 2);
                        Object[] name = new Object[1];
                        decodeBytes(nameSeed, nameCount, (byte) (nameCount - 1), name);
                        method = loaded.getMethod((String) name[0], int.class);
                        methodCache.put(-2089971396, method);
                    }
                    width = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    error = e;
                    break decode;
                }
                char[] output = new char[length];
                int pairedLength;
                // An odd trailing character is only shifted.
                if ((length % 2 != 0 ? 0 : 1) != 1) {
                    pairedLength = length - 1;
                    output[pairedLength] = (char) (input[pairedLength] - shift);
                } else {
                    pairedLength = length;
                }
                // With pairedLength 0 (empty input) the pair loop is skipped, and only the XOR
                // pass runs.
                if (pairedLength > 1) {
                    state.position = 0;
                    while (true) {
                        int position = state.position;
                        if ((position < pairedLength ? 23 : 74) == 74) {
                            break;
                        }
                        int flow = decodeState;
                        int next = flow + 9;
                        decodeStateNext = next % 128;
                        int nextParity = next % 2;
                        char first = input[position];
                        state.first = first;
                        char second = input[position + 1];
                        state.second = second;
                        // A doubled character cannot be placed as two distinct table cells, so
                        // both are only shifted back by shift.
                        if (first == second) {
                            flow += 87;
                            decodeStateNext = flow % 128;
                            int flowParity = flow % 2;
                            output[position] = (char) (first - shift);
                            position++;
                            output[position] = (char) (second - shift);
                        } else {
                            Map methodCache;
                            int lookedUpColumn;
                            try {
                                // The 13-argument reflected call receives the shared state and the
                                // width. The rows and columns read from state after it returns are
                                // the ones used to pick table cells.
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
                                methodCache = ReflectionCache.methodCache;
                                Object method = methodCache.get(-2029485309);
                                if (method == null) {
                                    Class loaded = (Class) ReflectionCache.loadClass(48
                                            - View.getDefaultSize(0, 0),
                                            (char) (ViewConfiguration.getTapTimeout() >> 16), 2728 - Color.alpha(0));
                                    // 225 & 7 is 1, giving a count of 0 and an offset of -1 for
                                    // decodeBytes.
                                    byte nameSeed = (byte) (byteSeed & 7);
                                    byte nameCount = (byte) (nameSeed - 1);
                                    Object[] name = new Object[1];
                                    decodeBytes(nameSeed, nameCount, (byte) (nameCount - 1), name);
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
                                    method = loaded.getMethod(methodName, parameterTypes);
                                    methodCache.put(-2029485309, method);
                                }
                                lookedUpColumn = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                error = e;
                                break decode;
                            }
                            int secondColumn = state.secondColumn;
                            // When the returned column equals the second column, a second
                            // reflected call computes the first character's table index. The
                            // second character comes from row times width plus column, for example
                            // row 2, column 3 with width 5 gives index 13.
                            if (lookedUpColumn == secondColumn) {
                                int columnStep = decodeState + 105;
                                decodeStateNext = columnStep % 128;
                                int columnParity = columnStep % 2;
                                int firstIndex;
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
                                    // This branch reuses the cache map fetched for the previous
                                    // call, so the map must already have been read above.
                                    Object method = methodCache.get(1124461150);
                                    if (method == null) {
                                        Class loaded = (Class) ReflectionCache.loadClass(52
                                                - (byte) KeyEvent.getModifierMetaStateMask(),
                                                (char) TextUtils.indexOf("", ""), 1053 - TextUtils.indexOf("", "", 0));
                                        byte nameSeed = (byte) 0;
                                        byte nameCount = (byte) nameSeed;
                                        Object[] name = new Object[1];
                                        decodeBytes(nameSeed, nameCount, (byte) (nameCount - 1), name);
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
                                        method = loaded.getMethod(methodName, parameterTypes);
                                        methodCache.put(1124461150, method);
                                    }
                                    firstIndex = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    error = e;
                                    break decode;
                                }
                                int secondIndex = state.secondRow * width + state.secondColumn;
                                int index = state.position;
                                output[index] = table[firstIndex];
                                output[index + 1] = table[secondIndex];
                            } else {
                                int firstRow = state.firstRow;
                                int secondRow = state.secondRow;
                                // Same row: both columns move one place left with wrap-around, so
                                // with width 5 a column of 0 becomes (0 + 5 - 1) % 5 = 4 and a
                                // column of 3 becomes 2. The shifted columns are written back into
                                // state.
                                if (firstRow == secondRow) {
                                    int rowStep = decodeStateNext + 107;
                                    decodeState = rowStep % 128;
                                    int rowParity = rowStep % 2;
                                    int shiftedFirstColumn = state.firstColumn = (state.firstColumn + width - 1)
                                            % width;
                                    int shiftedSecondColumn = state.secondColumn = (secondColumn + width - 1)
                                            % width;
                                    int index = state.position;
                                    output[index] = table[firstRow
                                            * width + shiftedFirstColumn];
                                    output[index + 1] = table[secondRow * width + shiftedSecondColumn];
                                } else {
                                    // Different rows and columns: each character takes the other's
                                    // column in its own row, so cells (1, 4) and (3, 0) become (1,
                                    // 0) and (3, 4).
                                    int secondIndex = secondRow * width + state.firstColumn;
                                    int index = state.position;
                                    output[index] = table[firstRow
                                            * width + secondColumn];
                                    output[index + 1] = table[secondIndex];
                                }
                            }
                        }
                        // Advances past both characters of the pair, including the
                        // doubled-character case, where position was already bumped once locally
                        // only.
                        state.position += 2;
                    }
                }
                int offset = 0;
                while (offset < length) {
                    // The XOR pass covers the whole length, including the odd trailing character
                    // that skipped pair handling.
                    output[offset] ^= 0x359a;
                    offset++;
                    int loopStep = decodeState + 37;
                    decodeStateNext = loopStep % 128;
                    int loopParity = loopStep % 2;
                }
                result[0] = new String(output);
                return;
            }
            // Reflection wraps a target's own exception in an InvocationTargetException;
            // rethrowing its cause surfaces the original failure.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Returns the field degree 571 when seed + 31 is even; for example a flowStateNext of 1 gives
     * 32, so 571 is returned and flowState becomes 32.
     */
    private static Object fieldSizeImpl(Object[] args) {
        ReflectiveCipher self = (ReflectiveCipher) args[0];
        int seed = ReflectiveCipher.flowStateNext;
        int step = seed + 103;
        flowState = step % 128;
        int parity = step % 2;
        int next = seed + 31;
        flowState = next % 128;
        if ((next % 2 == 0 ? 1 : 0) != 0) {
            return 571;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final KeyPair2 getInfinity() {
        int step = flowState + 49;
        int next = flowStateNext = step % 128;
        int parity = step % 2;
        PointFactory infinity = this.infinity;
        int nextStep = next + 111;
        flowState = nextStep % 128;
        int nextParity = nextStep % 2;
        return infinity;
    }

    @Override
    public final KeyPair2 createPoint(AsnPublicKey x, AsnPublicKey y) {
        // Each call builds a fresh point bound to this curve; x and y are stored as given by
        // PointFactory.
        PointFactory point = new PointFactory(this, x, y);
        int step = flowState + 109;
        flowStateNext = step % 128;
        if ((step % 2 == 0 ? 1 : 0) != 1) {
            return point;
        }
        try {
            int quotient = 36 / 0;
            return point;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final AsnPublicKey fromBigInteger(BigInteger value) {
        // Every field element, including the constructor's coefficients, is built as a
        // FieldElement571 from the given value.
        FieldElement571 element = new FieldElement571(value);
        int step = flowState + 65;
        flowStateNext = step % 128;
        int parity = step % 2;
        return element;
    }

    @Override
    public final int getFieldSize() {
        // The identity hash is passed only as an argument; dispatch ignores it along with the two
        // keys.
        return ((Integer) dispatch(new Object[]{this}, 1389006435, -1389006435, System.identityHashCode(this))).intValue();
    }

    @Override
    public final boolean supportsCoordinateSystem(int system) {
        int step = flowStateNext + 5;
        int next = step % 128;
        flowState = next;
        if ((step % 2 != 0 ? 1 : 0) == 0) {
            if (system != 6) {
                return false;
            }
            next += 43;
            flowStateNext = next % 128;
            if ((next % 2 == 0 ? 17 : 71) == 71) {
                return true;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final Context2 cloneCurve() {
        // Cloning builds a new instance, so the constructor reruns the whole order decoding rather
        // than copying fields.
        ReflectiveCipher curve = new ReflectiveCipher();
        int step = flowStateNext + 123;
        flowState = step % 128;
        int parity = step % 2;
        return curve;
    }

    static void initTables() {
        // Called from the static initializer before decodeBytes can run, so decodeBytes sees this
        // table.
        byteTable = new byte[]{};
        byteSeed = 225;
    }

    static void initCharKey() {
        // Called from the static initializer, so charKey and charTable are set before any
        // constructor runs decodeString.
        charKey = '\u59cd';
        charTable = new char[]{};
    }

    // Builds a string from a running value adjusted by the byte table.
    private static void decodeBytes(short seed, byte count, short offset, Object[] result) {
        int index = offset + 4;
        int value = seed * 2 + 112;
        byte[] table = byteTable;
        int size = count * 3 + 1;
        byte[] bytes = new byte[size];
        int last = size - 1;
        int position;
        if (table == null) {
            value += -last;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            bytes[position] = (byte) value;
            int nextPosition = position + 1;
            if (position == last) {
                // This String constructor takes each byte as the low 8 bits of a char with a zero
                // high byte, so values 128 to 255 become those code points rather than being
                // decoded as a charset.
                result[0] = new String(bytes, 0);
                return;
            }
            index++;
            value += -table[index];
            position = nextPosition;
        }
    }

    /**
     * The cast to T is erased at runtime, so checked exceptions leave without being declared. The
     * RuntimeException return type lets callers write throw rethrow(e) even though the method
     * never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
