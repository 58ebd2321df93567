/*
 * Builds a parameter object on top of Context2.Base. The constructor decodes three Base64 strings
 * into two field elements and a BigInteger order, then stores cofactor 1 and coordinate system 2.
 * Field elements are made by wrapping BigIntegers or random int words in KeyWrapper5, and points
 * by StageChain; a StageChain holding two nulls serves as the infinity value. Strings are
 * recovered at run time by decryptString, which maps a char table through reflectively found
 * methods cached in Reflector.methodCache. Many methods advance static counters mod 128, and all
 * instances share these counters.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;

public final class KeyGenerator3 extends com.nordarex.tsdk.crypto.Context2.Base {
    /**
     * Read by decodeString, which subtracts successive entries from a running value; a null table
     * makes decodeString pick a different start value instead.
     */
    private static byte[] decodeTable = null;
    private static int tableSize = 0;
    /**
     * Source table for decryptString; its entries are mapped into a fresh array on each call, so
     * lookups never change this array.
     */
    private static char[] charTable;
    /**
     * Mode flags for decryptString: skipByteDecode is checked first and selects the byte-input
     * path, and useCharTable selects the char-input path; the int-index path runs only when both
     * are false.
     */
    private static boolean useCharTable;
    private static boolean skipByteDecode;
    /**
     * Passed to a reflectively resolved int-to-int method; decryptString subtracts that method's
     * result from every char it looks up in the table.
     */
    private static int intKey;
    /**
     * Counters written by decryptString; every update takes a value mod 128, so they stay in
     * 0..127.
     */
    private static int stateA = 0;
    private static int stateB = 1;
    /**
     * Counters advanced by the instance and static methods; being static, they are shared by all
     * instances.
     */
    private static int flowCounter = 0;
    private static int flowIndex = 1;
    /**
     * Passed to the base constructor by every instance and read by getFieldSize, so all instances
     * report the same field size.
     */
    private static BigInteger modulus;
    /**
     * Built with null coordinates for each instance and returned by getInfinity, so one instance
     * always hands out the same infinity object.
     */
    private com.nordarex.tsdk.crypto.StageChain stageChain = new StageChain(this, null, null);

    static {
        // The decode table and the flags are set first, before anything in this block that could
        // reach the decoding helpers.
        initDecodeTable();

        initFlags();

        // This must be assigned before any constructor runs, because the constructor passes it to
        // super.
        modulus = com.nordarex.tsdk.crypto.KeyWrapper5.seed;
        new com.nordarex.tsdk.crypto.KeyWrapper5(com.nordarex.tsdk.crypto.StateCodes.STATE_1);
        int step = flowCounter + 13;
        flowIndex = step % 128;
        if (step % 2 == 0) {
            int i = 52 / 0;
        }
    }

    /**
     * Sets the inputs decryptString reads; because skipByteDecode is true, decryptString takes the
     * byte path and returns before checking useCharTable.
     */
    static void initFlags() {
        useCharTable = true;

        skipByteDecode = true;

        intKey = 1517327331;

        charTable = new char[]{};
    }

    static void initDecodeTable() {

        decodeTable = new byte[]{};

        tableSize = 255;
    }

    /**
     * Each of the three parameters goes through the same steps: compute an offset, decode a string
     * with decryptString, Base64-decode it, and read the bytes as an unsigned big-endian number.
     * Signum 1 keeps a leading byte with its top bit set from producing a negative value.
     */
    public KeyGenerator3() {
        super(modulus);
        int offset = 126 - TextUtils.indexOf("", '0', 0);
        Object[] decoded = new Object[1];
        decryptString(null, null, "", offset, decoded);
        byte[] decodedBytes = Base64Codec.decode(((String) decoded[0]).intern());
        // fromBigInteger routes the number through createKey, so both coefficients become
        // KeyWrapper5 elements.
        coefficientA = fromBigInteger(new BigInteger(1, decodedBytes));

        offset = 126 - TextUtils.lastIndexOf("", '0', 0);
        decoded = new Object[1];
        decryptString(null, null, "", offset, decoded);
        decodedBytes = Base64Codec.decode(((String) decoded[0]).intern());
        coefficientB = fromBigInteger(new BigInteger(1, decodedBytes));

        float minVolume = AudioTrack.getMinVolume();
        offset = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 127;
        decoded = new Object[1];
        decryptString(null, null, "", offset, decoded);
        decodedBytes = Base64Codec.decode(((String) decoded[0]).intern());
        // Unlike the two coefficients, the order is stored as a plain BigInteger.
        order = new BigInteger(1, decodedBytes);

        cofactor = BigInteger.valueOf(1L);

        // Matches supportsCoordinateSystem, where only mode 2 can return true.
        coordinateSystem = 2;
    }

    /**
     * Throws any Throwable without wrapping it. The unchecked cast to T lets a checked exception
     * pass as unchecked, and the declared RuntimeException return lets callers write throw
     * rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Writes into out[0] a string of count*4+1 chars. The first char is 106 - base, or count*4
     * minus that value when the table is null. Each later char subtracts the next decodeTable
     * entry, starting at index 4 - start*3. With count 0, the loop stores one char and returns on
     * its first pass.
     */
    private static void decodeString(short count, byte base, byte start, Object[] out) {
        int len = 4 - start * 3;
        byte[] decodeTable = KeyGenerator3.decodeTable;
        int c = 106 - base;
        int newLen = count;
        byte[] result = new byte[newLen * 4 + 1];

        int idx3 = newLen * 4;
        int idx2 = 0;
        if (decodeTable == null) {
            len++;
            c = idx3 - c;
        }
        while (true) {
            result[idx2] = (byte) c;
            if (idx2 == idx3) {
                // The hibyte-0 String constructor turns each byte into a char in 0..255 by taking
                // its low 8 bits, so byte -1 becomes char 255.
                out[0] = new String(result, 0);
                return;
            }
            idx2++;
            int step = decodeTable[len];
            len++;
            c -= step;
        }
    }

    /**
     * Static entry point that takes packed arguments: args[0] must be a KeyGenerator3 and args[1]
     * a BigInteger, or the casts throw ClassCastException. The value is wrapped in a new
     * KeyWrapper5.
     */
    public static java.lang.Object createKey(java.lang.Object[] args, int tag, int tagComplement, int hash) {
        KeyGenerator3 generator = (KeyGenerator3) args[0];
        BigInteger value = (BigInteger) args[1];

        KeyWrapper5 key = new com.nordarex.tsdk.crypto.KeyWrapper5(value);
        int step = flowCounter + 11;
        flowIndex = step % 128;
        int rem = step % 2;
        return key;
    }

    /**
     * Decodes one string into out[0]. It maps charTable into a copy, gets an int key by a
     * reflective call on intKey, then reads the selected input back to front. Each input value,
     * shifted by offset, is used as an index into the mapped table, and the key is subtracted from
     * the looked-up char. The flags choose which input is read, whatever arguments are non-null.
     * Every error, including reflective ones, is rethrown unchecked.
     */
    private static void decryptString(java.lang.String encodedChars, int[] indices, java.lang.String encodedBytes,
            int offset, java.lang.Object[] out) {
        try {
            Object source = encodedBytes;
            if (encodedBytes != null) {
                int newVal2 = stateB + 49;
                stateA = newVal2 % 128;
                int rem2 = newVal2 % 2;
                source = encodedBytes.getBytes("");
            }
            byte[] byteData = (byte[]) source;
            char[] charData = encodedChars != null ? encodedChars.toCharArray() : null;

            com.nordarex.tsdk.crypto.Cursor cursor = new com.nordarex.tsdk.crypto.Cursor();
            // Only the mapped copy is used below; charTable keeps its original entries.
            char[] table = charTable;
            if (table != null) {
                int v13 = stateA + 43;
                stateB = v13 % 128;
                int rem13 = v13 % 2;

                int length = table.length;
                char[] newArr = new char[length];

                int idx = 0;
                while (idx < length) {
                    v13 = stateA + 1;
                    stateB = v13 % 128;
                    rem13 = v13 % 2;

                    char val = table[idx];

                    // each table entry is mapped through a reflectively resolved and cached method
                    char c;
                    try {
                        Object[] callArgs = {(int) val};
                        Map methodCache = Reflector.methodCache;
                        // Lookups are keyed by a fixed int, so the class and method name are
                        // resolved once and then reused from the shared cache.
                        Object method = methodCache.get(437526885);
                        if (method == null) {
                            Class type = (Class) Reflector.resolveClass((ViewConfiguration.getEdgeSlop() >> 16) + 51,
                                    (char) (ExpandableListView.getPackedPositionGroup(0L) + 15254),
                                    (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 424);
                            byte first = (byte) 0;
                            byte second = (byte) (first + 3);
                            Object[] name = new Object[1];
                            decodeString(first, second, (byte) (second - 3), name);
                            method = type.getMethod((String) name[0], int.class);
                            methodCache.put(437526885, method);
                        }
                        c = (Character) ((Method) method).invoke(null, callArgs);
                    } catch (Throwable invokeError) {
                        // Reflective calls wrap the target's exception; unwrapping it means
                        // callers see the underlying cause rather than the reflection wrapper.
                        Throwable cause = invokeError.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw invokeError;
                    }
                    newArr[idx] = c;

                    idx++;
                    int newIdx = stateB + 99;
                    stateA = newIdx % 128;
                    int rem2 = newIdx % 2;
                }
                table = newArr;
            }

            // The key is computed once per call and applied to every output char.
            int key = KeyGenerator3.intKey;
            int iResult;
            try {
                Object[] callArgs = {key};
                Map methodCache = Reflector.methodCache;
                Object method = methodCache.get(-1505531103);
                if (method == null) {
                    int first = TextUtils.lastIndexOf("", '0', 0) + 43;
                    long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                    Class type = (Class) Reflector.resolveClass(first,
                            (char) (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1),
                            1152 - (ViewConfiguration.getMaximumFlingVelocity() >> 16));
                    byte zero = (byte) 0;
                    byte same = (byte) zero;
                    Object[] name = new Object[1];
                    decodeString(zero, same, (byte) same, name);
                    method = type.getMethod((String) name[0], int.class);
                    methodCache.put(-1505531103, method);
                }
                iResult = (Integer) ((Method) method).invoke(null, callArgs);
            } catch (Throwable invokeError) {
                Throwable cause = invokeError.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw invokeError;
            }

            if (skipByteDecode) {
                // Output length equals input length, and output position idx takes input position
                // length-1-idx. For three bytes, arr[0] comes from byteData[2] and arr[2] from
                // byteData[0]. Bytes are signed and offset is added, so with offset 127 a byte of
                // -5 selects table[122].
                char[] arr = new char[cursor.length = byteData.length];
                cursor.index = 0;
                while (cursor.index < cursor.length) {
                    int idx = cursor.index;
                    int last = cursor.length - 1;
                    arr[idx] = (char) (table[byteData[last - idx] + offset] - iResult);
                    // the cursor is advanced by a reflectively resolved method
                    try {
                        Object[] callArgs = new Object[2];
                        callArgs[1] = cursor;
                        callArgs[0] = cursor;
                        Map methodCache = Reflector.methodCache;
                        Object method = methodCache.get(1644889849);
                        if (method == null) {
                            float maxVolume = AudioTrack.getMaxVolume();
                            int first = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 32;
                            char second = (char) (Color.alpha(0) + 60900);
                            long timeout = ViewConfiguration.getGlobalActionKeyTimeout();
                            Class type = (Class) Reflector.resolveClass(first, second,
                                    1229 - (timeout < 0L ? -1 : timeout == 0L ? 0 : 1));
                            byte zero = (byte) 0;
                            byte two = (byte) (zero + 2);
                            Object[] name = new Object[1];
                            decodeString(zero, two, (byte) (two - 2), name);
                            method = type.getMethod((String) name[0], Object.class, Object.class);
                            methodCache.put(1644889849, method);
                        }
                        ((Method) method).invoke(null, callArgs);
                    } catch (Throwable invokeError) {
                        Throwable cause = invokeError.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw invokeError;
                    }
                }
                // Returning here means the char and index paths below run only when skipByteDecode
                // is false.
                out[0] = new String(arr);
                return;
            }

            // Same reversed walk as the byte path, but over chars, which are never negative, and
            // with offset subtracted instead of added.
            if (useCharTable) {
                int newVal8 = stateB + 3;
                stateA = newVal8 % 128;
                int rem8 = newVal8 % 2;

                char[] arr2 = new char[cursor.length = charData.length];
                cursor.index = 0;

                while (cursor.index < cursor.length) {
                    int idx = cursor.index;
                    int last = cursor.length - 1;
                    arr2[idx] = (char) (table[charData[last - idx] - offset] - iResult);

                    try {
                        Object[] callArgs = new Object[2];
                        callArgs[1] = cursor;
                        callArgs[0] = cursor;
                        Map methodCache = Reflector.methodCache;
                        Object method = methodCache.get(1644889849);
                        if (method == null) {
                            Class type = (Class) Reflector.resolveClass(32 - TextUtils.lastIndexOf("", '0', 0, 0),
                                    (char) (60900 - (android.os.Process.myPid() >> 22)),
                                    1228 - (ViewConfiguration.getWindowTouchSlop() >> 8));
                            byte zero = (byte) 0;
                            byte two = (byte) (zero + 2);
                            Object[] name = new Object[1];
                            decodeString(zero, two, (byte) (two - 2), name);
                            method = type.getMethod((String) name[0], Object.class, Object.class);
                            methodCache.put(1644889849, method);
                        }
                        ((Method) method).invoke(null, callArgs);
                    } catch (Throwable invokeError) {
                        Throwable cause = invokeError.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw invokeError;
                    }
                }
                out[0] = new String(arr2);
                return;
            }

            // Runs when both flags are false. It reads the int indices and advances the cursor
            // locally instead of through the reflective method.
            char[] arr3 = new char[cursor.length = indices.length];
            int idx = 0;
            while (true) {
                cursor.index = idx;
                idx = cursor.index;
                if (idx >= cursor.length) {
                    break;
                }
                int last = cursor.length - 1;
                arr3[idx] = (char) (table[indices[last - idx] - offset] - iResult);
                idx++;
            }
            out[0] = new String(arr3);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Gets an int array from Uint224.dispatch, passes it with the SecureRandom to
     * KeyRandomizer.randomize, and wraps the same array in a KeyWrapper5. The return value of
     * randomize is ignored, so the key holds whatever that call leaves in the array.
     */
    @java.lang.Override
    public final com.nordarex.tsdk.crypto.AsnPublicKey randomElement(java.security.SecureRandom random) {
        int[] words = (int[]) Uint224.dispatch(new Object[0], -1598071929, 1598071946,
                (int) System.currentTimeMillis());
        KeyRandomizer.randomize(new Object[]{random, words}, 826749751, -826749739,
                (int) System.currentTimeMillis());
        KeyWrapper5 key = new KeyWrapper5(words);
        int step = flowCounter + 59;
        flowIndex = step % 128;
        int rem = step % 2;
        return key;
    }

    @java.lang.Override
    public final com.nordarex.tsdk.crypto.KeyPair2 getInfinity() {
        int counter = flowCounter;
        int step = counter + 85;
        flowIndex = step % 128;
        int rem = step % 2;

        boolean finished = true;

        KeyPair2 keyPair2 = this.stageChain;
        int check = counter + 43;
        flowIndex = check % 128;
        if (check % 2 == 0) {
            finished = false;
        }

        if (finished) {
            return keyPair2;
        }
        throw null;
    }

    /**
     * Builds a fresh StageChain from the two coordinates on every call; the infinity value is the
     * same structure with both coordinates null.
     */
    @java.lang.Override
    public final com.nordarex.tsdk.crypto.KeyPair2 createPoint(com.nordarex.tsdk.crypto.AsnPublicKey first,
            com.nordarex.tsdk.crypto.AsnPublicKey second) {
        KeyPair2 keyPair2 = new StageChain(this, first, second);
        int step = flowIndex + 31;
        flowCounter = step % 128;
        int rem = step % 2;
        return keyPair2;
    }

    @java.lang.Override
    public final com.nordarex.tsdk.crypto.AsnPublicKey fromBigInteger(BigInteger value) {
        return (AsnPublicKey) createKey(new Object[]{this, value}, 1047225468, -1047225468,
                System.identityHashCode(this));
    }

    @java.lang.Override
    public final int getFieldSize() {
        int step = flowIndex + 119;
        flowCounter = step % 128;
        if (step % 2 == 0) {
            return modulus.bitLength();
        }
        modulus.bitLength();
        throw null;
    }

    @java.lang.Override
    public final boolean supportsCoordinateSystem(int mode) {
        int step = flowCounter + 65;
        int next = step % 128;
        flowIndex = next;

        if (step % 2 == 0) {
            throw null;
        }

        if (mode != 2) {
            next += 11;
            flowCounter = next % 128;
            if (next % 2 == 0) {
                return false;
            }

            int n = 95 / 0;
            return false;
        }
        return true;
    }

    @java.lang.Override
    public final com.nordarex.tsdk.crypto.Context2 cloneCurve() {
        com.nordarex.tsdk.crypto.KeyGenerator3 obj = new com.nordarex.tsdk.crypto.KeyGenerator3();
        int a = flowIndex;
        int newVal = a + 41;
        flowCounter = newVal % 128;
        int rem = newVal % 2;
        return obj;
    }
}
