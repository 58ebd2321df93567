/*
 * Defines a binary-field elliptic-curve parameter set: the constructor fills in coefficientA,
 * coefficientB, order, cofactor and coordinateSystem, and the overrides build field elements
 * (BinaryFieldElement2) and points (ValueChain) bound to this provider. The curve constants are
 * not stored as literals; each one comes from decodeString, which runs a keyed pairwise
 * substitution over charTable and is then turned into bytes by Codec.decode. decodeString calls
 * helper methods through reflection, caching each Method in ReflectionCache.methods under a fixed
 * integer key, and decodeName rebuilds their names from nameTable. The static block must set
 * nameTable, charTable and charKey before any decoding happens. Many methods also advance the
 * shared counters seqA to seqD.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

/**
 * A curve whose parameters are set once in the constructor; beyond inherited fields, each instance
 * holds only its defaultPair.
 */
public final class CryptoProvider4 extends Context2.Binary {
    /**
     * Read by decodeName. The null initializer runs before the static block because static
     * initializers execute in textual order, so the assignment in initNameTable is the one that
     * stays.
     */
    private static byte[] nameTable = null;
    private static int nameSeed = 0;
    /**
     * Substitution table and row width for decodeString. Each entry, and the key, are passed
     * through a reflected char-mapping method before use.
     */
    private static char[] charTable;
    private static char charKey;
    /**
     * Shared counters. Each update adds a constant to another counter and takes the result modulo
     * 128, so every value stays in 0..127.
     */
    private static int seqC;
    private static int seqD;
    private static int seqA;
    private static int seqB;
    /**
     * Built once per instance with null coordinates and returned by getInfinity, so repeated calls
     * on one provider give the same object.
     */
    private ValueChain defaultPair = new ValueChain(this, null, null);

    static {
        // Must run first so that decodeName has its byte table before any reflective lookup builds
        // a member name.
        initNameTable();
        seqC = 0;
        seqD = 1;
        seqA = 0;
        seqB = 1;
        // Sets the key and table that decodeString reads.
        initTables();
        new BinaryFieldElement2(StateCodes.STATE_1);
        // Example: seqB was just set to 1, so step is 12 and seqA becomes 12.
        int step = seqB + 11;
        seqA = step % 128;
        int parity = step % 2;
    }

    // Decodes an obfuscated string pair by pair through a keyed character table.
    private static void decodeString(String encoded, int length, byte offset, Object[] out) {
        // Every failure, including exceptions raised inside reflected calls, reaches the outer
        // catch. That catch rethrows through rethrow, so checked throwables pass without being
        // declared.
        try {
            int step = seqC + 125;
            seqD = step % 128;
            int parity = step % 2;
            char[] input = (char[]) ((encoded != null ? 0 : 1) != 1 ? encoded.toCharArray() : encoded);
            CipherState state = new CipherState();
            char[] table = CryptoProvider4.charTable;
            Throwable error;
            // When a reflective step fails, it stores the throwable in error and breaks out of
            // this block. That skips the result assignment and falls through to the unwrapping
            // code after the block.
            decode: {
                if (table != null) {
                    int tableLength = table.length;
                    char[] decodedTable = new char[tableLength];
                    // Maps each table entry into a fresh array, so the static charTable itself is
                    // never changed by decoding.
                    for (int i = 0; (i < tableLength ? 38 : 93) == 38; i++) {
                        char entry = table[i];
                        char mapped;
                        try {
                            Object[] args = {(int) entry};
                            Map cache = ReflectionCache.methods;
                            // Looks up the method by a fixed integer key. On a miss, it loads the
                            // class, rebuilds the name with decodeName, resolves the method and
                            // caches it so later calls skip this work.
                            Object method = cache.get(-2089971396);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass((ViewConfiguration.getKeyRepeatDelay()
                                        >> 16) + 38, (char) (58892 - TextUtils.indexOf("", "")),
                                        (ViewConfiguration.getTapTimeout() >> 16) + 2037);
                                byte lengthArg = (byte) 0;
                                byte valueArg = (byte) (lengthArg + 2);
                                Object[] nameOut = new Object[1];
                                decodeName(lengthArg, valueArg, (byte) (valueArg - 2), nameOut);
                                method = type.getMethod((String) nameOut[0], int.class);
                                cache.put(-2089971396, method);
                            }
                            // The method is static and invoked with a null receiver; its boxed
                            // result is unboxed to a char.
                            mapped = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            error = t;
                            break decode;
                        }
                        decodedTable[i] = mapped;
                    }
                    int tableStep = seqC + 83;
                    seqD = tableStep % 128;
                    int tableParity = tableStep % 2;
                    table = decodedTable;
                }
                // The key goes through the same cached mapping (same cache key) as the table
                // entries. Afterwards it serves as the row width: the entry at row r and column c
                // sits at index r*key+c.
                char rawKey = CryptoProvider4.charKey;
                char key;
                try {
                    Object[] args = {(int) rawKey};
                    Map cache = ReflectionCache.methods;
                    Object method = cache.get(-2089971396);
                    if (method == null) {
                        float pointLength = PointF.length(0.0F, 0.0F);
                        Class type = (Class) ReflectionCache.loadClass((pointLength > 0.0F ? 1
                                : pointLength == 0.0F ? 0 : -1) + 38, (char) (KeyEvent.normalizeMetaState(0) + 58892),
                                (ViewConfiguration.getWindowTouchSlop() >> 8) + 2037);
                        byte lengthArg = (byte) 0;
                        byte valueArg = (byte) (lengthArg + 2);
                        Object[] nameOut = new Object[1];
                        decodeName(lengthArg, valueArg, (byte) (valueArg - 2), nameOut);
                        method = type.getMethod((String) nameOut[0], int.class);
                        cache.put(-2089971396, method);
                    }
                    key = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    error = t;
                    break decode;
                }
                // result holds exactly length chars, so input must supply at least length chars.
                char[] result = new char[length];
                int end;
                if ((length % 2 != 0 ? 0 : 1) != 1) {
                    int oddStep = seqD + 123;
                    seqC = oddStep % 128;
                    if ((oddStep % 2 != 0 ? 1 : 0) != 1) {
                        // An odd length leaves the final character without a partner. It is
                        // decoded on its own by subtracting offset, and end stops the pair loop
                        // before it.
                        end = length - 1;
                        result[end] = (char) (input[end] - offset);
                    } else {
                        end = length + 33;
                        result[end] = (char) (input[end] - offset);
                    }
                } else {
                    end = length;
                }
                // Pairs are processed only when at least two characters remain. Example: with
                // length 5, end is 4; pairs start at 0 and 2, and index 4 was handled above.
                if ((end > 1 ? 0 : 1) != 1) {
                    state.index = 0;
                    int loopStep = seqD + 25;
                    seqC = loopStep % 128;
                    int loopParity = loopStep % 2;
                    while (true) {
                        int index = state.index;
                        if (index >= end) {
                            break;
                        }
                        char first = input[index];
                        state.first = first;
                        char second = input[index + 1];
                        state.second = second;
                        // An identical pair needs no table lookup; both characters are simply
                        // shifted down by offset.
                        if (first == second) {
                            result[index] = (char) (first - offset);
                            index++;
                            result[index] = (char) (second - offset);
                        } else {
                            Map cache;
                            int column;
                            try {
                                // The reflected method receives the shared CipherState several
                                // times together with the key. Its return value is compared with
                                // state.secondColumn, and the row and column fields read below are
                                // whatever state holds after this call.
                                Object[] args = new Object[13];
                                args[12] = state;
                                args[11] = (int) key;
                                args[10] = state;
                                args[9] = state;
                                args[8] = (int) key;
                                args[7] = state;
                                args[6] = state;
                                args[5] = (int) key;
                                args[4] = state;
                                args[3] = state;
                                args[2] = (int) key;
                                args[1] = state;
                                args[0] = state;
                                cache = ReflectionCache.methods;
                                Object method = cache.get(-2029485309);
                                if (method == null) {
                                    Class type = (Class) ReflectionCache.loadClass(ImageFormat.getBitsPerPixel(0)
                                            + 49, (char) (MotionEvent.axisFromString("") + 1),
                                            2727 - TextUtils.indexOf("", '0', 0));
                                    byte lengthArg = (byte) 0;
                                    byte valueArg = (byte) (lengthArg + 1);
                                    Object[] nameOut = new Object[1];
                                    decodeName(lengthArg, valueArg, (byte) (valueArg - 1), nameOut);
                                    String name = (String) nameOut[0];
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
                                    method = type.getMethod(name, types);
                                    cache.put(-2029485309, method);
                                }
                                column = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                error = t;
                                break decode;
                            }
                            int secondColumn = state.secondColumn;
                            // Same-column case: the first character's table index comes from a
                            // second reflected method, while the second character's index is
                            // computed directly as secondRow*key+secondColumn.
                            if (column == secondColumn) {
                                int matchStep = seqC + 39;
                                seqD = matchStep % 128;
                                int matchParity = matchStep % 2;
                                int shiftedIndex;
                                try {
                                    Object[] args = new Object[11];
                                    args[10] = state;
                                    args[9] = (int) key;
                                    args[8] = state;
                                    args[7] = (int) key;
                                    args[6] = (int) key;
                                    args[5] = state;
                                    args[4] = state;
                                    args[3] = (int) key;
                                    args[2] = (int) key;
                                    args[1] = state;
                                    args[0] = state;
                                    Object method = cache.get(1124461150);
                                    if (method == null) {
                                        Class type = (Class) ReflectionCache.loadClass(View.combineMeasuredStates(0,
                                                0) + 53, (char) (ViewConfiguration.getWindowTouchSlop() >> 8),
                                                1053 - KeyEvent.normalizeMetaState(0));
                                        byte lengthArg = (byte) 0;
                                        byte valueArg = (byte) lengthArg;
                                        Object[] nameOut = new Object[1];
                                        decodeName(lengthArg, valueArg, (byte) valueArg, nameOut);
                                        String name = (String) nameOut[0];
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
                                        method = type.getMethod(name, types);
                                        cache.put(1124461150, method);
                                    }
                                    shiftedIndex = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable t) {
                                    error = t;
                                    break decode;
                                }
                                // Example: with key 5, secondRow 2 and secondColumn 3, the index
                                // is 2*5+3 = 13.
                                int secondIndex = state.secondRow * key + state.secondColumn;
                                int pos = state.index;
                                result[pos] = table[shiftedIndex];
                                result[pos + 1] = table[secondIndex];
                            } else {
                                int firstRow = state.firstRow;
                                int secondRow = state.secondRow;
                                // When the rows and columns both differ, each character keeps its
                                // own row but takes the other character's column. Example: with
                                // key 5, first at (1,4) and second at (3,0), the outputs are
                                // table[5] and table[19].
                                if ((firstRow == secondRow ? 70 : 33) != 70) {
                                    int secondIndex = secondRow * key + state.firstColumn;
                                    int pos = state.index;
                                    result[pos] = table[firstRow * key
                                            + secondColumn];
                                    result[pos + 1] = table[secondIndex];
                                } else {
                                    // Same row: both columns shift back by one.
                                    int firstColumn = state.firstColumn = (state.firstColumn + key - 1)
                                            % key;
                                    int shiftedSecond = state.secondColumn = (secondColumn + key - 1)
                                            % key;
                                    int pos = state.index;
                                    result[pos] = table[firstRow * key
                                            + firstColumn];
                                    result[pos + 1] = table[secondRow * key + shiftedSecond];
                                }
                            }
                        }
                        // Advances the shared index by two. The local index++ in the
                        // identical-pair branch changes only the local copy, so state.index still
                        // moves by exactly one pair.
                        state.index += 2;
                    }
                }
                // Applies a fixed XOR mask to every character, including an unpaired last one,
                // after all pairs are substituted.
                for (int i = 0; i < length; i++) {
                    result[i] ^= 0x359a;
                }
                out[0] = new String(result);
                return;
            }
            // Reflected methods report failures wrapped with a cause (InvocationTargetException).
            // Rethrowing that cause lets callers see the original exception; with no cause, the
            // error itself is thrown.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Advances seqA and seqB and chooses the returned size by the parity of step. Example: with
     * seqA at 12, step is 131, which is odd, so 193 is returned. args[0] must be a
     * CryptoProvider4, or the cast fails.
     */
    public static Object sizeOf(Object[] args, int selector, int check, int hash) {
        CryptoProvider4 provider = (CryptoProvider4) args[0];
        int step = seqA + 119;
        int next = step % 128;
        seqB = next;
        int size = (step % 2 != 0 ? 1 : 0) != 1 ? 3669 : 193;
        next += 121;
        seqA = next % 128;
        int parity = next % 2;
        return size;
    }

    /**
     * Fills the key and table that decodeString reads. The static initializer calls it before the
     * class is used.
     */
    static void initTables() {
        charKey = '\u59cd';
        charTable = new char[]{};
    }

    @Override
    public final KeyPair2 getInfinity() {
        // Advances the counters, then returns the same per-instance defaultPair every time.
        int step = seqA + 47;
        int next = seqB = step % 128;
        int parity = step % 2;
        ValueChain pair = this.defaultPair;
        int nextStep = next + 123;
        seqA = nextStep % 128;
        int nextParity = nextStep % 2;
        return pair;
    }

    @Override
    public final KeyPair2 createPoint(AsnPublicKey value, AsnPublicKey value2) {
        ValueChain pairFactoryImpl = new ValueChain(this, value, value2);
        int step = seqB + 51;
        seqA = step % 128;
        int parity = step % 2;
        return pairFactoryImpl;
    }

    @Override
    public final AsnPublicKey fromBigInteger(BigInteger bigInteger) {
        BinaryFieldElement2 bigintegervalue = new BinaryFieldElement2(bigInteger);
        int step = seqA + 93;
        seqB = step % 128;
        int parity = step % 2;
        return bigintegervalue;
    }

    @Override
    public final int getFieldSize() {
        // Boxes this into an argument array for sizeOf and unboxes the returned Integer.
        return ((Integer) sizeOf(new Object[]{this}, 1938037938, -1938037938,
                System.identityHashCode(this))).intValue();
    }

    @Override
    public final boolean supportsCoordinateSystem(int requested) {
        int step = seqA + 17;
        int next = step % 128;
        seqB = next;
        int parity = step % 2;
        if (requested != 6) {
            return false;
        }
        next += 83;
        seqA = next % 128;
        if ((next % 2 != 0 ? 1 : 0) != 0) {
            try {
                int trap = 14 / 0;
                return true;
            } catch (Throwable e) {
                throw e;
            }
        }
        return true;
    }

    @Override
    public final Context2 cloneCurve() {
        CryptoProvider4 pr = new CryptoProvider4();
        int step = seqB + 125;
        seqA = step % 128;
        if ((step % 2 != 0 ? 74 : 81) == 81) {
            return pr;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public CryptoProvider4() {
        // Decodes the parameters in order: A, B, then the group order. Each decoded string is
        // interned and turned into bytes by Codec.decode.
        super(193, 15, 0, 0);
        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        int firstLength = (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 50;
        byte firstOffset = (byte) (9 - Gravity.getAbsoluteGravity(0, 0));
        Object[] firstOut = new Object[1];
        decodeString("",
                firstLength, firstOffset, firstOut);
        byte[] firstBytes = Codec.decode(((String) firstOut[0]).intern());
        // BigInteger(1, bytes) reads the bytes as an unsigned big-endian magnitude, so a set high
        // bit in the first byte cannot make the value negative.
        coefficientA = fromBigInteger(new BigInteger(1, firstBytes));
        int secondLength = 50 - Drawable.resolveOpacity(0, 0);
        byte secondOffset = (byte) (6 - View.combineMeasuredStates(0, 0));
        Object[] secondOut = new Object[1];
        decodeString("",
                secondLength, secondOffset, secondOut);
        byte[] secondBytes = Codec.decode(((String) secondOut[0]).intern());
        coefficientB = fromBigInteger(new BigInteger(1, secondBytes));
        int thirdLength = TextUtils.getOffsetBefore("", 0) + 50;
        byte thirdOffset = (byte) (58 - TextUtils.indexOf("", "", 0, 0));
        Object[] thirdOut = new Object[1];
        decodeString("",
                thirdLength, thirdOffset, thirdOut);
        byte[] thirdBytes = Codec.decode(((String) thirdOut[0]).intern());
        // Unlike the coefficients, the order stays a plain BigInteger rather than a field element.
        order = new BigInteger(1, thirdBytes);
        cofactor = BigInteger.valueOf(2L);
        // Matches the only value that supportsCoordinateSystem accepts.
        coordinateSystem = 6;
    }

    // Rebuilds a reflective member name from the byte table.
    private static void decodeName(short lengthKey, short valueKey, int indexKey, Object[] out) {
        // The length drops by 3 per unit of lengthKey. With lengthKey 0 it is 1, so the loop
        // writes the starting value and returns without reading the table.
        int nameLength = 1 - lengthKey * 3;
        int value = valueKey * 2 + 112;
        byte[] source = nameTable;
        // index is incremented before each read, so the first table byte used is the one at
        // index+1.
        int index = 3 - indexKey * 4;
        byte[] bytes = new byte[nameLength];
        int pos;
        if (source == null) {
            value = nameLength + -index;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            // Each output byte is the running value; the next one is obtained by subtracting the
            // next table byte.
            bytes[pos] = (byte) value;
            if (++pos == nameLength) {
                // The String(byte[], int hibyte) constructor with hibyte 0 maps each byte straight
                // to a char in 0..255 without charset decoding.
                out[0] = new String(bytes, 0);
                return;
            }
            index++;
            value += -source[index];
        }
    }

    static void initNameTable() {
        // Sets the byte table used by decodeName and the nameSeed field.
        nameTable = new byte[]{};
        nameSeed = 150;
    }

    /**
     * The unchecked cast to T lets any Throwable escape without a throws clause, because T is
     * inferred as RuntimeException at the call site. The RuntimeException return type lets callers
     * write throw rethrow(...) to satisfy flow analysis, although this method never returns
     * normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
