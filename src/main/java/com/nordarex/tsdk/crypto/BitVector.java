/*
 * Represents one element of a prime field whose modulus is LIMIT, stored as an int array that
 * helper dispatch calls create, combine and read. Each arithmetic method follows one pattern: it
 * gets a fresh word array from ArgResolver.dispatch, passes its own words and any operand's words
 * to Invoker.dispatch with an operation selector, and wraps the filled array in a new BitVector.
 * The helpers choose their operation from the sum of their first two ints, so each pair of
 * constants picks one operation. Four static counters, shared by all instances and methods, are
 * stepped modulo 128 on most calls and pick between branches. A private string decoder, fed by a
 * character table and by method lookups that Reflector caches, produces the modulus text and the
 * constructor's error message.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

/**
 * Prime field element held as int words; the field modulus is {@link #LIMIT}.
 */
public final class BitVector extends AsnPublicKey.PrimeElement {
    /**
     * Byte source that decodeName reads while building reflective method names; initKeys sets it
     * before anything else in the static block runs.
     */
    private static byte[] keyBytes = null;
    private static int keySalt = 0;
    /**
     * Character grid that decode first maps character by character and then indexes as rows times
     * gridSize plus column; initTable must set it before decode runs.
     */
    private static char[] table;
    /**
     * Passed through the same reflected method as the table characters, and its result becomes the
     * grid width used in decode.
     */
    private static char keyChar;
    /**
     * Counter pair stepped only inside decode, kept in the range 0..127 by the modulo 128 after
     * each step.
     */
    private static int decodeStateA;
    private static int decodeStateB;
    /**
     * Counter pair stepped by the arithmetic and comparison methods, also kept in 0..127; its
     * parity picks the branch several methods take.
     */
    private static int stateA;
    private static int stateB;
    /**
     * Field modulus, built once from unsigned bytes, so it is never negative; the BigInteger
     * constructor accepts only values from 0 up to LIMIT minus 1.
     */
    public static final BigInteger LIMIT;
    /**
     * Word array that every operation hands to the helper dispatch calls; instances built from an
     * existing array share that array.
     */
    protected int[] words;

    static {
        // Must run first, because decode calls decodeName, which reads keyBytes.
        initKeys();
        int i = 0;
        decodeStateA = 0;
        decodeStateB = 1;
        stateA = 0;
        stateB = 1;
        // Sets table and keyChar, which the decode call below reads, so it has to come before that
        // call.
        initTable();
        long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
        byte key = (byte) (113 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1));
        int length = 48 - (ViewConfiguration.getTapTimeout() >> 16);
        Object[] result = new Object[1];
        // Decodes the modulus text into result[0]; the key and length come from platform calls
        // with fixed inputs.
        decode(key, "",
                length, result);
        byte[] modulusBytes = Codec.decode(((String) result[0]).intern());
        // Signum 1 reads the bytes as an unsigned big-endian magnitude, so a set top bit does not
        // make LIMIT negative.
        LIMIT = new BigInteger(1, modulusBytes);
        // Steps the shared counter once while the class loads, so later parity checks start from
        // this value.
        int next = stateB + 7;
        stateA = next % 128;
        if ((next % 2 != 0 ? 1 : i) == 1) {
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Computes a selector from the three ints and runs hashCode (1), equals (2) or divide (otherwise).
     */
    public static Object dispatch(Object[] args, int a, int b, int c) {
        // The complements and the ors below feed a bitwise identity whose value is a plus b for
        // every c, taken modulo 2 to the 32nd power.
        int notA = ~a;
        int notC = ~c;
        int notB = ~b;
        int aOrNotC = a | notC;
        // Checked bit by bit over all eight cases, the weighted sum reduces to a plus b. hashCode
        // passes 1910522119 and -1910522118, which gives selector 1. equals passes 248551593 and
        // -248551591, which gives 2. divide passes 191553516 and -191553516, which gives 0 and
        // falls through to the division branch.
        int selector = a * 905 + b * -903 + (~(notA | c) | ~(notC | b)) * -1808
                + (~(aOrNotC | b) | ~(notA | notB | c)) * 904
                + (~aOrNotC | (~(b | notA) | ~(c | notB))) * 904;
        int one = 1;
        Object result;
        if (selector != 1) {
            if (selector != 2) {
                // Division: the quotient array first receives the result of the same call that
                // invert uses on the divisor's words, and then the same multiply call that
                // multiply uses, with self's words.
                BitVector self = (BitVector) args[0];
                AsnPublicKey other = (AsnPublicKey) args[1];
                // Selector sum 30 is the no-argument allocation that the default constructor also
                // uses for its words.
                int[] quotient = (int[]) ArgResolver.dispatch(new Object[0], -1099021077, 1099021107,
                        (int) System.currentTimeMillis());
                // Selector sum 5 is the same call invert makes, applied here to the divisor, and
                // it writes into quotient.
                Invoker.dispatch(new Object[]{((BitVector) other).words, quotient}, 1307986576,
                        -1307986571, (int) System.currentTimeMillis());
                // Selector sum 14 is the multiply call; quotient is both an input and the output,
                // so the divisor's result must already be in it.
                Invoker.dispatch(new Object[]{quotient, self.words, quotient}, 237696436, -237696422,
                        (int) System.currentTimeMillis());
                result = new BitVector(quotient);
                int next = stateB + 123;
                stateA = next % 128;
                int parity = next % 2;
            } else {
                // Selector 2 goes to compare, which returns a Boolean for equals to unbox.
                result = compare(args);
            }
        } else {
            // Selector 1 builds the hash code; the counter parity picks 6 or 46 as the second
            // argument to ArrayHashes.hash.
            BitVector self = (BitVector) args[0];
            int next = stateA + 123;
            stateB = next % 128;
            int odd = next % 2 == 0 ? 0 : one;
            // Mixing in the modulus hash ties the code to the field as well as to the words; the
            // int result is boxed for hashCode to unbox.
            int hashCode = LIMIT.hashCode();
            int[] words = self.words;
            result = (odd != 0 ? ArrayHashes.hash(words, 6)
                    : ArrayHashes.hash(words, 46)) ^ hashCode;
        }
        return result;
    }

    /**
     * Decodes an obfuscated string of the given length into out[0].
     */
    private static void decode(byte key, String encoded, int length, Object[] out) {
        try {
            Object source;
            // A null string is passed through as is, so the char array cast below receives null.
            if (encoded != null) {
                int next = decodeStateB + 7;
                decodeStateA = next % 128;
                if (next % 2 != 0) {
                    source = encoded.toCharArray();
                    try {
                        int unused = 95 / 0;
                    } catch (Throwable e) {
                        throw e;
                    }
                } else {
                    source = encoded.toCharArray();
                }
            } else {
                source = encoded;
            }
            char[] input = (char[]) source;
            // Holds the current pair's position, its two characters and their rows and columns,
            // which the reflected helpers fill and read.
            DigraphState digraph = new DigraphState();
            char[] table = BitVector.table;
            Throwable error;
            decoding: {
                // Builds a mapped copy of the grid, one reflected call per character, and decoding
                // then uses the copy in place of the static table.
                if (table != null) {
                    int next = decodeStateB + 97;
                    decodeStateA = next % 128;
                    int size;
                    char[] mapped;
                    int index;
                    if (next % 2 != 0) {
                        size = table.length;
                        mapped = new char[size];
                        index = 1;
                    } else {
                        size = table.length;
                        mapped = new char[size];
                        index = 0;
                    }
                    for (; index < size; index++) {
                        char c = table[index];
                        char charValue;
                        try {
                            Object[] callArgs = {(int) c};
                            // Reflector.methods caches Method objects under int keys; on a miss
                            // the owner class and method name are resolved once, then stored under
                            // the same key.
                            Map methods = Reflector.methods;
                            Object method = methods.get(-2089971396);
                            if (method == null) {
                                int classId = TextUtils.indexOf("", "", 0) + 38;
                                float maxVolume = AudioTrack.getMaxVolume();
                                Class owner = (Class) Reflector.loadClass(classId,
                                        (char) (58893 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)),
                                        2037 - (android.os.Process.myTid() >> 22));
                                byte start = (byte) -1;
                                byte zero = (byte) (start + 1);
                                Object[] name = new Object[1];
                                decodeName(start, zero, (byte) zero, name);
                                method = owner.getMethod((String) name[0], int.class);
                                methods.put(-2089971396, method);
                            }
                            // The reflected method is static, which is why the receiver is null,
                            // and it returns a Character that is unboxed into the mapped grid.
                            charValue = (Character) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable thrown) {
                            error = thrown;
                            break decoding;
                        }
                        mapped[index] = charValue;
                    }
                    table = mapped;
                }
                // The grid width comes from the same reflected method, applied to keyChar.
                char keyChar = BitVector.keyChar;
                char gridSize;
                try {
                    Object[] callArgs = {(int) keyChar};
                    Map methods = Reflector.methods;
                    Object method = methods.get(-2089971396);
                    if (method == null) {
                        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        Class owner = (Class) Reflector.loadClass(39
                                - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1),
                                (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 58891),
                                2037 - Color.blue(0));
                        byte start = (byte) -1;
                        byte zero = (byte) (start + 1);
                        Object[] name = new Object[1];
                        decodeName(start, zero, (byte) zero, name);
                        method = owner.getMethod((String) name[0], int.class);
                        methods.put(-2089971396, method);
                    }
                    gridSize = (Character) ((Method) method).invoke(null, callArgs);
                } catch (Throwable thrown) {
                    error = thrown;
                    break decoding;
                }
                // An odd length leaves one character with no partner, so the last one is decoded
                // on its own by subtracting key, and only the first length minus 1 characters are
                // handled in pairs.
                char[] output = new char[length];
                int pairLength;
                if (length % 2 != 0) {
                    pairLength = length - 1;
                    output[pairLength] = (char) (input[pairLength] - key);
                } else {
                    pairLength = length;
                }
                // With fewer than two paired characters the loop is skipped, and only the final
                // XOR pass runs.
                if (pairLength > 1) {
                    int next = decodeStateB + 105;
                    int state = decodeStateA = next % 128;
                    int parity = next % 2;
                    digraph.index = 0;
                    int step = state + 71;
                    decodeStateB = step % 128;
                    int stepParity = step % 2;
                    while (true) {
                        int index = digraph.index;
                        if ((index < pairLength ? 1 : 0) == 0) {
                            break;
                        }
                        int round = decodeStateB + 11;
                        decodeStateA = round % 128;
                        if ((round % 2 != 0 ? 7 : 35) != 35
                                ? (digraph.first = input[index])
                                == (digraph.second = input[index << 1])
                                : ((digraph.first = input[index])
                                == (digraph.second = input[index + 1]) ? 37 : 91)
                                != 91) {
                            // A pair of two equal characters takes no grid lookup; each character
                            // simply has key subtracted from it.
                            output[index] = (char) (digraph.first - key);
                            index++;
                            output[index] = (char) (digraph.second - key);
                        } else {
                            Map methods;
                            int column;
                            try {
                                Object[] callArgs = new Object[13];
                                callArgs[12] = digraph;
                                callArgs[11] = (int) gridSize;
                                callArgs[10] = digraph;
                                callArgs[9] = digraph;
                                callArgs[8] = (int) gridSize;
                                callArgs[7] = digraph;
                                callArgs[6] = digraph;
                                callArgs[5] = (int) gridSize;
                                callArgs[4] = digraph;
                                callArgs[3] = digraph;
                                callArgs[2] = (int) gridSize;
                                callArgs[1] = digraph;
                                callArgs[0] = digraph;
                                methods = Reflector.methods;
                                Object method = methods.get(-2029485309);
                                if (method == null) {
                                    Class owner = (Class) Reflector.loadClass(47
                                            - TextUtils.lastIndexOf("", '0'),
                                            (char) (-1 - TextUtils.lastIndexOf("", '0')),
                                            2728 - (ViewConfiguration.getJumpTapTimeout() >> 16));
                                    byte start = (byte) -1;
                                    byte zero = (byte) (start + 1);
                                    Object[] name = new Object[1];
                                    decodeName(start, zero, (byte) (zero + 1), name);
                                    String lookupName = (String) name[0];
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
                                    method = owner.getMethod(lookupName, types);
                                    methods.put(-2029485309, method);
                                }
                                // The returned value is compared with the pair's second column to
                                // choose a case, so this call is expected to have set the row and
                                // column fields of the digraph.
                                column = (Integer) ((Method) method).invoke(null, callArgs);
                            } catch (Throwable thrown) {
                                error = thrown;
                                break decoding;
                            }
                            int secondColumn = digraph.secondColumn;
                            // Same column: the first output index comes from a further reflected
                            // call, while the second is plain row times gridSize plus column.
                            if (column == secondColumn) {
                                int firstIndex;
                                try {
                                    Object[] callArgs = new Object[11];
                                    callArgs[10] = digraph;
                                    callArgs[9] = (int) gridSize;
                                    callArgs[8] = digraph;
                                    callArgs[7] = (int) gridSize;
                                    callArgs[6] = (int) gridSize;
                                    callArgs[5] = digraph;
                                    callArgs[4] = digraph;
                                    callArgs[3] = (int) gridSize;
                                    callArgs[2] = (int) gridSize;
                                    callArgs[1] = digraph;
                                    callArgs[0] = digraph;
                                    Object method = methods.get(1124461150);
                                    if (method == null) {
                                        Class owner = (Class) Reflector.loadClass(TextUtils.lastIndexOf("",
                                                '0', 0, 0) + 54, (char) View.resolveSizeAndState(0, 0, 0),
                                                1053 - Color.red(0));
                                        byte start = (byte) -1;
                                        byte zero = (byte) (start + 1);
                                        Object[] name = new Object[1];
                                        decodeName(start, zero, (byte) (zero + 2), name);
                                        String lookupName = (String) name[0];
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
                                        method = owner.getMethod(lookupName, types);
                                        methods.put(1124461150, method);
                                    }
                                    firstIndex = (Integer) ((Method) method).invoke(null, callArgs);
                                } catch (Throwable thrown) {
                                    error = thrown;
                                    break decoding;
                                }
                                // Flattens the grid position into a table index, for example row 2
                                // and column 3 with gridSize 5 give 2 * 5 + 3 = 13.
                                int secondIndex = digraph.secondRow * gridSize + digraph.secondColumn;
                                int at = digraph.index;
                                output[at] = table[firstIndex];
                                output[at + 1] = table[secondIndex];
                            } else {
                                int firstRow = digraph.firstRow;
                                int secondRow = digraph.secondRow;
                                // Same row: both columns shift one place left and wrap around
                                // within the row.
                                if (firstRow == secondRow) {
                                    // Adding gridSize minus 1 instead of subtracting 1 keeps the
                                    // value non-negative before the modulo. With gridSize 5,
                                    // column 0 becomes (0 + 4) % 5 = 4 and column 3 becomes 7 % 5
                                    // = 2.
                                    int firstColumn = digraph.firstColumn = (digraph.firstColumn + gridSize - 1)
                                            % gridSize;
                                    int shiftedColumn = digraph.secondColumn = (secondColumn + gridSize - 1)
                                            % gridSize;
                                    int at = digraph.index;
                                    output[at] = table[firstRow * gridSize
                                            + firstColumn];
                                    output[at + 1] = table[secondRow * gridSize + shiftedColumn];
                                } else {
                                    // Different row and column: the columns are swapped across the
                                    // two rows. With gridSize 5, rows 1 and 3 and columns 2 and 4
                                    // give the indices 1 * 5 + 4 = 9 and 3 * 5 + 2 = 17.
                                    int secondIndex = secondRow * gridSize + digraph.firstColumn;
                                    int at = digraph.index;
                                    output[at] = table[firstRow * gridSize
                                            + secondColumn];
                                    output[at + 1] = table[secondIndex];
                                }
                            }
                        }
                        // Advances past both characters of the pair; the loop stops once the
                        // cursor reaches pairLength.
                        digraph.index += 2;
                    }
                }
                // Runs over the whole output, including the unpaired last character, after all
                // pair decoding is done.
                for (int index = 0; index < length; index++) {
                    output[index] ^= 0x359a;
                }
                out[0] = new String(output);
                return;
            }
            // Errors from Method.invoke come wrapped, so a present cause is rethrown in place of
            // the wrapper.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable undeclared) {
            // Passes any throwable on without declaring it, so checked exceptions from reflection
            // leave the method unchanged.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Compares two elements: the same reference is equal at once, a non-BitVector is unequal, and
     * otherwise the word arrays are compared by the call with selector sum 24.
     */
    private static Object compare(Object[] args) {
        BitVector self = (BitVector) args[0];
        Object other = args[1];
        int stateB = BitVector.stateB;
        int next = stateB + 61;
        stateA = next % 128;
        if (next % 2 == 0) {
            if (other == self) {
                return Boolean.TRUE;
            }
            if ((!(other instanceof BitVector) ? 88 : 6) != 6) {
                stateB += 17;
                int state = stateA = stateB % 128;
                int parity = stateB % 2;
                int step = state + 115;
                BitVector.stateB = step % 128;
                if ((step % 2 == 0 ? 85 : 20) != 85) {
                    return Boolean.FALSE;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // The other object is known to be a BitVector here, so its words can be read directly.
            BitVector that = (BitVector) other;
            return ((Boolean) ArgResolver.dispatch(new Object[]{self.words,
                    that.words}, 1611075061, -1611075037, (int) System.currentTimeMillis()))
                    .booleanValue();
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Resets the grid and keyChar; decode reads both, so this has to run before any decode call.
     */
    static void initTable() {
        keyChar = '\u59cc';
        table = new char[]{};
    }

    @Override
    public final int hashCode() {
        // Selector 1 returns a boxed Integer; the identity hash goes in as the third argument,
        // which the selector does not depend on.
        return ((Integer) dispatch(new Object[]{this}, 1910522119, -1910522118, System.identityHashCode(this))).intValue();
    }

    @Override
    public final boolean equals(Object other) {
        // Selector 2 sends the call to compare.
        return (Boolean) dispatch(new Object[]{this, other}, 248551593, -248551591, System.identityHashCode(this));
    }

    @Override
    public final AsnPublicKey sqrt() {
        // Zero and one are each their own square root, so both return this with no further work.
        int[] words = this.words;
        int one = 1;
        // Selector sum 22 is the same zero test that isZero uses.
        if ((!((Boolean) ArgResolver.dispatch(new Object[]{words}, 547563742, -547563720,
                (int) System.currentTimeMillis())).booleanValue() ? 0 : 46) == 0) {
            int next = stateA + 65;
            stateB = next % 128;
            int parity = next % 2;
            // Selector sum 8 is the same test that isOne uses.
            if ((((Boolean) ArgResolver.dispatch(new Object[]{words}, 2008038629, -2008038621,
                    (int) System.currentTimeMillis())).booleanValue() ? 0 : 1) == 1) {
                // Two working arrays are needed, because the chain below keeps swapping which of
                // them holds the input and which the output.
                int[] root = (int[]) ArgResolver.dispatch(new Object[0], -1099021077, 1099021107,
                        (int) System.currentTimeMillis());
                int[] scratch = (int[]) ArgResolver.dispatch(new Object[0], -1099021077, 1099021107,
                        (int) System.currentTimeMillis());
                // Squares the value into root and then multiplies by the original words; after
                // that, each round passes a count of 2, 4, 8, 16, 32 and 64 to the call with
                // selector sum 15, then multiplies by the previous value.
                Invoker.dispatch(new Object[]{words, root}, 1389951036, -1389951027,
                        (int) System.currentTimeMillis());
                Invoker.dispatch(new Object[]{root, words, root}, 237696436, -237696422,
                        (int) System.currentTimeMillis());
                Invoker.dispatch(new Object[]{root, Integer.valueOf(2), scratch}, -129906378, 129906393, 2);
                Invoker.dispatch(new Object[]{scratch, root, scratch}, 237696436, -237696422,
                        (int) System.currentTimeMillis());
                Invoker.dispatch(new Object[]{scratch, Integer.valueOf(4), root}, -129906378, 129906393, 4);
                Invoker.dispatch(new Object[]{root, scratch, root}, 237696436, -237696422,
                        (int) System.currentTimeMillis());
                Invoker.dispatch(new Object[]{root, Integer.valueOf(8), scratch}, -129906378, 129906393, 8);
                Invoker.dispatch(new Object[]{scratch, root, scratch}, 237696436, -237696422,
                        (int) System.currentTimeMillis());
                Invoker.dispatch(new Object[]{scratch, Integer.valueOf(16), root}, -129906378, 129906393, 16);
                Invoker.dispatch(new Object[]{root, scratch, root}, 237696436, -237696422,
                        (int) System.currentTimeMillis());
                Invoker.dispatch(new Object[]{root, Integer.valueOf(32), scratch}, -129906378, 129906393, 32);
                Invoker.dispatch(new Object[]{scratch, root, scratch}, 237696436, -237696422,
                        (int) System.currentTimeMillis());
                Invoker.dispatch(new Object[]{scratch, Integer.valueOf(64), root}, -129906378, 129906393, 64);
                Invoker.dispatch(new Object[]{root, scratch, root}, 237696436, -237696422,
                        (int) System.currentTimeMillis());
                // The last round uses a count of 62 and writes straight back into root, and then
                // root is squared into scratch for the check below.
                Invoker.dispatch(new Object[]{root, Integer.valueOf(62), root}, -129906378, 129906393, 62);
                Invoker.dispatch(new Object[]{root, scratch}, 1389951036, -1389951027,
                        (int) System.currentTimeMillis());
                // The candidate is a root only if its square gives back the original value
                if ((Boolean) ArgResolver.dispatch(new Object[]{words, scratch}, 1611075061, -1611075037,
                        (int) System.currentTimeMillis())) {
                    // The check passed, so root becomes the result; if the check fails the method
                    // returns null, which tells callers there is no root.
                    BitVector result = new BitVector(root);
                    int step = stateA + 35;
                    stateB = step % 128;
                    if ((step % 2 != 0 ? 0 : one) == 0) {
                        return result;
                    }
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                return null;
            }
        }
        return this;
    }

    @Override
    public final AsnPublicKey invert() {
        // Same call as the first step of divide, applied here to this element's words.
        int[] result = (int[]) ArgResolver.dispatch(new Object[0], -1099021077, 1099021107,
                (int) System.currentTimeMillis());
        Invoker.dispatch(new Object[]{words, result}, 1307986576, -1307986571,
                (int) System.currentTimeMillis());
        BitVector inverse = new BitVector(result);
        int next = stateA + 83;
        stateB = next % 128;
        if ((next % 2 != 0 ? 1 : 0) != 0) {
            return inverse;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final AsnPublicKey square() {
        int[] result = (int[]) ArgResolver.dispatch(new Object[0], -1099021077, 1099021107,
                (int) System.currentTimeMillis());
        // Selector sum 9 is the squaring call; sqrt also uses it for its first step and for its
        // final check.
        Invoker.dispatch(new Object[]{words, result}, 1389951036, -1389951027,
                (int) System.currentTimeMillis());
        BitVector squared = new BitVector(result);
        int next = stateB + 61;
        stateA = next % 128;
        if ((next % 2 == 0 ? 1 : 0) != 0) {
            return squared;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final AsnPublicKey negate() {
        int[] result = (int[]) ArgResolver.dispatch(new Object[0], -1099021077, 1099021107,
                (int) System.currentTimeMillis());
        // Selector sum 16; the input is this element alone.
        Invoker.dispatch(new Object[]{words, result}, -1151205576, 1151205592,
                (int) System.currentTimeMillis());
        BitVector negated = new BitVector(result);
        int next = stateA + 123;
        stateB = next % 128;
        int parity = next % 2;
        return negated;
    }

    @Override
    public final AsnPublicKey divide(AsnPublicKey other) {
        // Selector 0 goes to the division branch of dispatch, which reads this as args[0] and the
        // divisor as args[1].
        return (AsnPublicKey) dispatch(new Object[]{this, other}, 191553516, -191553516, System.identityHashCode(this));
    }

    @Override
    public final AsnPublicKey multiply(AsnPublicKey other) {
        int[] result = (int[]) ArgResolver.dispatch(new Object[0], -1099021077, 1099021107,
                (int) System.currentTimeMillis());
        // Casts the operand to BitVector to reach its words, so an AsnPublicKey of another kind
        // fails with ClassCastException.
        Invoker.dispatch(new Object[]{words, ((BitVector) other).words, result},
                237696436, -237696422, (int) System.currentTimeMillis());
        BitVector product = new BitVector(result);
        int next = stateA + 11;
        stateB = next % 128;
        if ((next % 2 == 0 ? 1 : 0) != 1) {
            return product;
        }
        try {
            int unused = 83 / 0;
            return product;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final AsnPublicKey subtract(AsnPublicKey other) {
        int[] result = (int[]) ArgResolver.dispatch(new Object[0], -1099021077, 1099021107,
                (int) System.currentTimeMillis());
        // Selector sum 17; the argument order is this element's words, then the operand's words,
        // then the output.
        Invoker.dispatch(new Object[]{words, ((BitVector) other).words, result},
                -928843381, 928843398, (int) System.currentTimeMillis());
        BitVector difference = new BitVector(result);
        int next = stateB + 15;
        stateA = next % 128;
        int parity = next % 2;
        return difference;
    }

    @Override
    public final AsnPublicKey addOne() {
        int[] result = (int[]) ArgResolver.dispatch(new Object[0], -1099021077, 1099021107,
                (int) System.currentTimeMillis());
        // Selector sum 2; the input is this element alone.
        Invoker.dispatch(new Object[]{words, result}, -1009915577, 1009915579,
                (int) System.currentTimeMillis());
        BitVector incremented = new BitVector(result);
        int next = stateB + 51;
        stateA = next % 128;
        int parity = next % 2;
        return incremented;
    }

    @Override
    public final AsnPublicKey add(AsnPublicKey other) {
        int[] result = (int[]) ArgResolver.dispatch(new Object[0], -1099021077, 1099021107,
                (int) System.currentTimeMillis());
        // Selector sum 10; the operand is cast to BitVector in the same way as in multiply and
        // subtract.
        Invoker.dispatch(new Object[]{words, ((BitVector) other).words, result},
                -845287781, 845287791, (int) System.currentTimeMillis());
        BitVector sum = new BitVector(result);
        int next = stateB + 3;
        stateA = next % 128;
        int parity = next % 2;
        return sum;
    }

    @Override
    public final int getFieldSize() {
        int next = stateB + 85;
        stateA = next % 128;
        int bitLength;
        if ((next % 2 != 0 ? 1 : 0) != 0) {
            // The field size is the bit length of the modulus; for example, any modulus between 2
            // to the 254th and 2 to the 255th minus 1 gives 255.
            bitLength = LIMIT.bitLength();
            try {
                int unused = 34 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            bitLength = LIMIT.bitLength();
        }
        return bitLength;
    }

    @Override
    public final BigInteger toBigInteger() {
        int next = stateA + 67;
        stateB = next % 128;
        if ((next % 2 == 0 ? 1 : 0) == 0) {
            // Selector sum 28 turns the words into a BigInteger.
            return (BigInteger) ArgResolver.dispatch(new Object[]{words}, -1669009313, 1669009341,
                    (int) System.currentTimeMillis());
        }
        BigInteger integer = (BigInteger) ArgResolver.dispatch(new Object[]{words}, -1669009313,
                1669009341, (int) System.currentTimeMillis());
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final boolean testBitZero() {
        // Selector sum 19; the method returns true only when that call gives exactly 1.
        if ((((Integer) ArgResolver.dispatch(new Object[]{words}, -1468265172, 1468265191,
                (int) System.currentTimeMillis())).intValue() == 1 ? 53 : 12) != 53) {
            int next = stateB + 121;
            stateA = next % 128;
            if ((next % 2 != 0 ? 12 : 17) != 12) {
                return false;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        int next = stateA + 41;
        stateB = next % 128;
        int parity = next % 2;
        return true;
    }

    @Override
    public final boolean isOne() {
        int next = stateB + 35;
        stateA = next % 128;
        if ((next % 2 != 0 ? 1 : 0) == 0) {
            // Same call that sqrt uses for its one test.
            return (Boolean) ArgResolver.dispatch(new Object[]{words}, 2008038629, -2008038621,
                    (int) System.currentTimeMillis());
        }
        ((Boolean) ArgResolver.dispatch(new Object[]{words}, 2008038629, -2008038621,
                (int) System.currentTimeMillis())).booleanValue();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final boolean isZero() {
        int next = stateA + 115;
        stateB = next % 128;
        int parity = next % 2;
        // Same zero test that sqrt uses before anything else.
        boolean booleanValue = (Boolean) ArgResolver.dispatch(new Object[]{words}, 547563742,
                -547563720, (int) System.currentTimeMillis());
        int step = stateA + 25;
        stateB = step % 128;
        if ((step % 2 == 0 ? 43 : 11) != 43) {
            return booleanValue;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    protected BitVector(int[] bits) {
        // Keeps the given array itself, so the caller must not change it afterwards.
        this.words = bits;
    }

    public BitVector() {
        // Fills the words by the same allocation every arithmetic method uses for its result
        // array.
        this.words = (int[]) ArgResolver.dispatch(new Object[0], -1099021077, 1099021107,
                (int) System.currentTimeMillis());
    }

    public BitVector(BigInteger value) {
        // Accepts only values from 0 up to LIMIT minus 1; null, a negative value or a value equal
        // to LIMIT or above falls through to the exception.
        if (value != null && value.signum() >= 0 && value.compareTo(LIMIT) < 0) {
            // Selector sum 3 turns the BigInteger into words.
            this.words = (int[]) Invoker.dispatch(new Object[]{value}, 1931247992,
                    -1931247989, (int) System.currentTimeMillis());
            return;
        }
        byte key = (byte) ((ViewConfiguration.getScrollBarSize() >> 8) + 37);
        int length = TextUtils.getOffsetBefore("", 0) + 41;
        Object[] result = new Object[1];
        // The error message is decoded at the moment of failure, with its own key and length.
        decode(key, "",
                length, result);
        String message = ((String) result[0]).intern();
        throw new IllegalArgumentException(message);
    }

    /**
     * Builds a reflective lookup name from {@link #keyBytes} into out[0].
     */
    private static void decodeName(int offset, int lengthFactor, short seed, Object[] out) {
        // Builds a byte string whose first byte comes from seed and whose later bytes each
        // subtract the next source byte from the running value.
        byte[] source = keyBytes;
        int position = offset + 4;
        // The length is 1 minus three times lengthFactor, so every caller here, which passes 0,
        // gets one byte.
        int length = 1 - lengthFactor * 3;
        int value = 116 - seed * 2;
        byte[] bytes = new byte[length];
        int index;
        if (source == null) {
            index = 0;
            // With no source array, the start value comes from the position and the length instead
            // of the seed.
            value = -position + length;
        } else {
            index = 0;
        }
        while (true) {
            bytes[index] = (byte) value;
            if (++index == length) {
                // The hibyte String constructor sets each char's high byte to 0 and its low byte
                // to the byte itself.
                out[0] = new String(bytes, 0);
                return;
            }
            position++;
            // The position moves forward before each read, so the first byte read is at offset
            // plus 5.
            value = -source[position] + value;
        }
    }

    /**
     * Must run before any decodeName call, because decodeName reads keyBytes.
     */
    static void initKeys() {
        keyBytes = new byte[]{};
        keySalt = 40;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so any throwable leaves the method without a throws
        // clause; the RuntimeException return type lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
