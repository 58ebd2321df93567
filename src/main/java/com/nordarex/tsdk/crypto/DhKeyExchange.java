/*
 * Defines curve parameters over a prime field: the modulus comes from KeyWrapper4.MODULUS, two
 * coefficients and the order are decoded from embedded constants, and the cofactor is fixed at 8.
 * Field elements are KeyWrapper4 instances and points are FieldElementHolder instances bound to
 * this object. The static initializer must fill nameTable and keyTable before any decodeString
 * call, because decodeString and decodeName read them. Each constant goes through a 16-round
 * Feistel routine whose round steps are found by reflection and cached in
 * ClassResolver.methodCache. The resulting text is then handed to Codec.decode and read as an
 * unsigned BigInteger.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;

/**
 * Curve parameters over a prime field with cofactor 8.
 * The constants are kept encoded and decoded when the class is loaded.
 */
public final class DhKeyExchange extends Context2.Params {
    /**
     * Byte table read by decodeName, which walks it to build method names for the reflective
     * lookups.
     */
    private static byte[] nameTable = null;
    private static int nameSeed;
    /**
     * Raw round keys for decodeString. Each entry is passed through a reflectively resolved static
     * int-to-int method before use. Decoding reads roundKeys[16] and roundKeys[17], so the table
     * needs at least 18 entries.
     */
    private static int[] keyTable;
    private static int decodeCounter;
    private static int decodeParity;
    private static int callCounter;
    private static int callParity;
    /**
     * Field prime shared by every instance. It is assigned in the static block, so it is ready
     * before any constructor passes it to super.
     */
    private static BigInteger modulus;
    /**
     * Decoded once at class load; the constructor uses primeP as coefficientA and primeQ as
     * coefficientB.
     */
    private static final BigInteger primeP;
    private static final BigInteger primeQ;
    /**
     * Built by the field initializer, which runs after super(modulus) returns but before the
     * constructor body assigns the coefficients and order. getInfinity returns this same object on
     * every call.
     */
    private FieldElementHolder sessionState = new FieldElementHolder(this, null, null);

    static {
        nameSeed = 0;
        // Both tables are filled before the first decodeString call below, because decoding reads
        // keyTable and decodeName reads nameTable; moving these steps after the decoding would
        // fail during class loading.
        initNameTable();
        decodeCounter = 0;
        decodeParity = 1;
        callCounter = 0;
        callParity = 1;
        initKeyTable();
        modulus = KeyWrapper4.MODULUS;
        int[] encodedP = {};
        int lengthP = 64 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
        Object[] resultP = new Object[1];
        decodeString(encodedP, lengthP, resultP);
        // Codec.decode turns the decoded text into bytes, and BigInteger(1, bytes) reads them as a
        // non-negative big-endian magnitude, so a set top bit never makes the value negative.
        byte[] bytesP = Codec.decode(((String) resultP[0]).intern());
        primeP = new BigInteger(1, bytesP);
        int[] encodedQ = {};
        long threadTime = SystemClock.currentThreadTimeMillis();
        // The comparison maps the thread time to -1, 0 or 1. For any time of zero or more it
        // yields 1, so 65 - 1 = 64 characters are kept.
        int lengthQ = 65 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1);
        Object[] resultQ = new Object[1];
        decodeString(encodedQ, lengthQ, resultQ);
        byte[] bytesQ = Codec.decode(((String) resultQ[0]).intern());
        primeQ = new BigInteger(1, bytesQ);
        BigInteger base = StateCodes.STATE_1;
        new KeyWrapper4(base);
        new KeyWrapper4(primeP);
        int next = callParity + 5;
        callCounter = next % 128;
        int parity = next % 2;
    }

    /**
     * Decodes an encoded string with the key table; the result is stored in result[0].
     */
    private static void decodeString(int[] encoded, int length, Object[] result) {
        // A failure in any reflective step is stored in e and the labelled blocks are left. The
        // code after them throws the cause when there is one, and the outer catch passes
        // everything through rethrow so checked exceptions leave without a throws clause.
        try {
            CipherState state = new CipherState();
            char[] block = new char[4];
            // Each block of two input ints yields four chars, so the buffer holds twice as many
            // chars as there are ints.
            char[] output = new char[encoded.length * 2];
            int[] keys = DhKeyExchange.keyTable;
            Throwable e;
            l1: {
                // Runs only when keyTable is non-null. Each key is replaced by the result of a
                // static int-to-int method found by reflection.
                if ((keys != null ? 29 : 30) != 30) {
                    int next = decodeCounter + 69;
                    decodeParity = next % 128;
                    int keyCount;
                    int[] resolved;
                    int index;
                    if (next % 2 == 0) {
                        keyCount = keys.length;
                        resolved = new int[keyCount];
                        index = 1;
                    } else {
                        keyCount = keys.length;
                        resolved = new int[keyCount];
                        index = 0;
                    }
                    for (; index < keyCount; index++) {
                        int key = keys[index];
                        int intValue;
                        try {
                            Object[] args = {key};
                            Map methodCache = ClassResolver.methodCache;
                            // The Method is looked up once and stored under a fixed integer key,
                            // so later keys and later decodeString calls reuse it.
                            Object o = methodCache.get(2088758631);
                            if (o == null) {
                                Class resolvedClass = (Class) ClassResolver.resolve(TextUtils.lastIndexOf("", '0',
                                        0, 0) + 35, (char) (-16777216 - Color.rgb(0, 0, 0)),
                                        TextUtils.lastIndexOf("", '0') + 1195);
                                byte seed = (byte) 0;
                                byte count = (byte) seed;
                                Object[] nameResult = new Object[1];
                                decodeName(seed, count, (byte) count, nameResult);
                                o = resolvedClass.getMethod((String) nameResult[0], int.class);
                                methodCache.put(2088758631, o);
                            }
                            // The target is static, hence the null receiver. The result is
                            // unboxed, so a null return throws inside the try and is handled like
                            // any other failure.
                            intValue = (Integer) ((Method) o).invoke(null, args);
                        } catch (Throwable e1) {
                            e = e1;
                            break l1;
                        }
                        resolved[index] = intValue;
                    }
                    keys = resolved;
                }
                // roundKeys is sized from the already transformed keys. The copy below takes that
                // many entries from a second transformed pass over keyTable, so the two arrays
                // must have matching lengths.
                int keyCount = keys.length;
                int[] roundKeys = new int[keyCount];
                int[] tableKeys = DhKeyExchange.keyTable;
                if (tableKeys != null) {
                    int next = decodeCounter + 81;
                    decodeParity = next % 128;
                    int parity = next % 2;
                    int tableLength = tableKeys.length;
                    int[] resolvedKeys = new int[tableLength];
                    for (int index = 0; index < tableLength; index++) {
                        int key = tableKeys[index];
                        int intValue;
                        try {
                            Object[] args = {key};
                            Map methodCache = ClassResolver.methodCache;
                            Object o = methodCache.get(2088758631);
                            if (o == null) {
                                int classId = Color.green(0) + 34;
                                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                Class resolvedClass = (Class) ClassResolver.resolve(classId,
                                        (char) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) - 1),
                                        MotionEvent.axisFromString("") + 1195);
                                byte seed = (byte) 0;
                                byte count = (byte) seed;
                                Object[] nameResult = new Object[1];
                                decodeName(seed, count, (byte) count, nameResult);
                                o = resolvedClass.getMethod((String) nameResult[0], int.class);
                                methodCache.put(2088758631, o);
                            }
                            intValue = (Integer) ((Method) o).invoke(null, args);
                        } catch (Throwable e1) {
                            e = e1;
                            break l1;
                        }
                        resolvedKeys[index] = intValue;
                    }
                    tableKeys = resolvedKeys;
                }
                // A tableKeys shorter than keyCount makes this copy throw. With matching lengths,
                // roundKeys ends up equal to the second transformed table.
                System.arraycopy(tableKeys, 0, roundKeys, 0, keyCount);
                // Within this method state.index is only set here. The loop ends when state.index
                // reaches encoded.length, which depends on the reflective call after each block,
                // or when a call fails.
                state.index = 0;
                l2: while (true) {
                    int index = state.index;
                    if (index < encoded.length) {
                        int next = decodeCounter + 81;
                        decodeParity = next % 128;
                        int parity = next % 2;
                        int word = encoded[index];
                        // Each block takes two consecutive ints split into 16-bit halves, so
                        // encoded[index + 1] must exist and encoded needs an even length. For
                        // example, the word 0x12345678 gives 0x1234 and 0x5678, and the next
                        // assignments join them back into the same int.
                        char high1 = block[0] = (char) (word >> 16);
                        char low1 = block[1] = (char) word;
                        char high2 = block[2] = (char) (encoded[index + 1] >> 16);
                        index++;
                        char low2 = block[3] = (char) encoded[index];
                        state.left = (high1 << 16) + low1;
                        state.right = (high2 << 16) + low2;
                        CipherState.process(roundKeys);
                        // Sixteen Feistel rounds. Left is XORed with the round key and mixed, the
                        // reflective call turns the mix and the state into a new right half, and
                        // the old right becomes the new left.
                        for (int round = 0; (round < 16 ? 0 : 1) != 1; round++) {
                            int roundNext = decodeCounter + 77;
                            decodeParity = roundNext % 128;
                            int roundParity = roundNext % 2;
                            int mixed = CipherState.mix(state.left ^= roundKeys[round]);
                            int intValue;
                            try {
                                Object[] args = new Object[4];
                                args[3] = state;
                                args[2] = state;
                                args[1] = mixed;
                                args[0] = state;
                                Map methodCache = ClassResolver.methodCache;
                                Object o = methodCache.get(-525720768);
                                if (o == null) {
                                    Class resolvedClass = (Class) ClassResolver.resolve(View.MeasureSpec.getSize(0)
                                            + 51, (char) (9557 - TextUtils.indexOf("", "")),
                                            View.getDefaultSize(0, 0) + 3031);
                                    byte seed = (byte) nameTable.length;
                                    byte count = (byte) (seed - 4);
                                    Object[] nameResult = new Object[1];
                                    decodeName(seed, count, (byte) count, nameResult);
                                    o = resolvedClass.getMethod((String) nameResult[0], Object.class, int.class,
                                            Object.class, Object.class);
                                    methodCache.put(-525720768, o);
                                }
                                intValue = (Integer) ((Method) o).invoke(null, args);
                            } catch (Throwable e1) {
                                e = e1;
                                break l2;
                            }
                            state.left = state.right;
                            state.right = intValue;
                        }
                        int left = state.left;
                        int right = state.right;
                        // After the rounds the halves are swapped and XORed with roundKeys[16] and
                        // roundKeys[17].
                        int newRight = left ^ roundKeys[16];
                        state.right = newRight;
                        int newLeft = right ^ roundKeys[17];
                        state.left = newLeft;
                        // Unsigned shifts split each half back into two chars. They are stored at
                        // twice state.index, matching the two ints consumed per block.
                        block[0] = (char) (newLeft >>> 16);
                        block[1] = (char) newLeft;
                        block[2] = (char) (newRight >>> 16);
                        block[3] = (char) newRight;
                        CipherState.process(roundKeys);
                        int outIndex = state.index;
                        output[outIndex * 2] = block[0];
                        output[outIndex * 2 + 1] = block[1];
                        output[outIndex * 2 + 2] = block[2];
                        output[outIndex * 2 + 3] = block[3];
                        // This call receives the state as both arguments and runs after the block
                        // is written. A failure here leaves the loop and is rethrown below.
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Map methodCache = ClassResolver.methodCache;
                            Object o = methodCache.get(-1688645334);
                            if (o == null) {
                                Class resolvedClass = (Class) ClassResolver.resolve(52
                                        - View.MeasureSpec.getMode(0),
                                        (char) (TextUtils.indexOf("", '0', 0, 0) + 31655),
                                        2112 - TextUtils.lastIndexOf("", '0', 0));
                                byte seed = (byte) (nameSeed & 1);
                                byte count = (byte) (seed - 1);
                                Object[] nameResult = new Object[1];
                                decodeName(seed, count, (byte) count, nameResult);
                                o = resolvedClass.getMethod((String) nameResult[0], Object.class, Object.class);
                                methodCache.put(-1688645334, o);
                            }
                            ((Method) o).invoke(null, args);
                            continue;
                        } catch (Throwable e1) {
                            e = e1;
                            break;
                        }
                    }
                    // Only the first length chars are kept, so length must not exceed
                    // encoded.length * 2.
                    String s = new String(output, 0, length);
                    int next = decodeParity + 125;
                    decodeCounter = next % 128;
                    if (next % 2 == 0) {
                        result[0] = s;
                        return;
                    }
                    try {
                        throw null;
                    } catch (Throwable e1) {
                        throw e1;
                    }
                }
            }
            // A reflective call wraps an exception thrown by its target in
            // InvocationTargetException, so the cause is thrown when present to surface the
            // target's own error.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw cause;
            }
            throw e;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Returns a new instance built by the constructor. The object in args[0] is cast but none of
     * its state is copied, so the result carries only the values every instance receives.
     */
    public static Object dispatchClone(Object[] args, int selector, int check, int identity) {
        DhKeyExchange source = (DhKeyExchange) args[0];
        DhKeyExchange copy = new DhKeyExchange();
        int next = callCounter + 77;
        callParity = next % 128;
        int parity = next % 2;
        return copy;
    }

    static void initKeyTable() {
        keyTable = new int[]{};
    }

    @Override
    public final AsnPublicKey randomElement(SecureRandom random) {
        // Gets a word array from DispatchTable, hands it with the random source to FieldOps, and
        // wraps the words in a new KeyWrapper4. The current time is passed as the last argument of
        // each dispatch.
        int[] words = (int[]) DispatchTable.dispatch(new Object[0], 1336873237, -1336873224,
                (int) System.currentTimeMillis());
        FieldOps.dispatch(new Object[]{random, words}, 1514005430, -1514005414,
                (int) System.currentTimeMillis());
        KeyWrapper4 element = new KeyWrapper4(words);
        int next = callParity + 105;
        callCounter = next % 128;
        int parity = next % 2;
        return element;
    }

    @Override
    public final KeyPair2 getInfinity() {
        int parityBase = DhKeyExchange.callParity;
        int next = parityBase + 49;
        callCounter = next % 128;
        int parity = next % 2;
        // Returns the shared holder created with null coordinates instead of building a new point,
        // so every caller receives the same object.
        FieldElementHolder sessionState = this.sessionState;
        int after = parityBase + 7;
        callCounter = after % 128;
        int afterParity = after % 2;
        return sessionState;
    }

    @Override
    public final KeyPair2 createPoint(AsnPublicKey x, AsnPublicKey y) {
        // Each point is bound to this curve instance; the coordinates are passed on as given.
        FieldElementHolder point = new FieldElementHolder(this, x, y);
        int next = callCounter + 117;
        callParity = next % 128;
        int parity = next % 2;
        return point;
    }

    @Override
    public final AsnPublicKey fromBigInteger(BigInteger value) {
        // Wraps the value as a field element. The constructor relies on this for both
        // coefficients.
        KeyWrapper4 element = new KeyWrapper4(value);
        int next = callCounter + 41;
        callParity = next % 128;
        if ((next % 2 == 0 ? 0 : 1) == 1) {
            return element;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final int getFieldSize() {
        int next = callParity + 123;
        callCounter = next % 128;
        int parity = next % 2;
        // The field size is the bit length of the static modulus, so it is identical for every
        // instance.
        int bitLength = modulus.bitLength();
        int after = callParity + 79;
        callCounter = after % 128;
        int afterParity = after % 2;
        return bitLength;
    }

    @Override
    public final boolean supportsCoordinateSystem(int system) {
        int next = callCounter + 5;
        int counter = next % 128;
        callParity = counter;
        if ((next % 2 == 0 ? 0 : 1) == 1) {
            // Only system 4 is accepted, the same value the constructor stores in
            // coordinateSystem.
            if (system != 4) {
                counter += 49;
                callCounter = counter % 128;
                int parity = counter % 2;
                return false;
            }
            return true;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final Context2 cloneCurve() {
        // Cloning goes through dispatchClone with this object as args[0] and its identity hash as
        // the last argument.
        return (Context2) dispatchClone(new Object[]{this}, -1439066227, 1439066227, System.identityHashCode(this));
    }

    public DhKeyExchange() {
        super(modulus);
        // Calls fromBigInteger on this instance, so both coefficients are KeyWrapper4 elements of
        // this field.
        coefficientA = fromBigInteger(primeP);
        coefficientB = fromBigInteger(primeQ);
        int[] encodedOrder = {};
        // Thread priorities range from -20 to 19. Adding 20 gives 0 to 39, and the shift by 6
        // gives 0, leaving a length of 64.
        int orderLength = 64 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
        Object[] result = new Object[1];
        decodeString(encodedOrder, orderLength, result);
        byte[] orderBytes = Codec.decode(((String) result[0]).intern());
        order = new BigInteger(1, orderBytes);
        // By the usual definition, the curve's point count is this cofactor times the order.
        cofactor = BigInteger.valueOf(8L);
        coordinateSystem = 4;
    }

    /**
     * Decodes a method name from the name table; the result is stored in result[0].
     */
    private static void decodeName(byte seed, int count, byte start, Object[] result) {
        // The first byte is 121 minus seed. Each later byte subtracts the next table entry from
        // the previous value, and the table is read from position 4 - 2 * start onward.
        int value = 121 - seed;
        // The name has 1 - 3 * count bytes, so count must be zero or negative. With seed, count
        // and start all 0, one byte is written and the table is never read.
        int size = 1 - count * 3;
        byte[] table = nameTable;
        int position = 3 - start * 2;
        byte[] bytes = new byte[size];
        int last = size - 1;
        int index;
        if (table == null) {
            value = -last + position;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            position++;
            bytes[index] = (byte) value;
            if (index == last) {
                // new String(bytes, 0) maps each byte to a char whose high byte is 0, so the bytes
                // are read as values 0 to 255.
                result[0] = new String(bytes, 0);
                return;
            }
            byte delta = table[position];
            index++;
            value = -delta + value;
        }
    }

    static void initNameTable() {
        nameTable = new byte[]{};
        nameSeed = 55;
    }

    /**
     * Throws the given throwable unchanged. T is inferred as an unchecked type at the call site,
     * so checked exceptions pass without a throws clause. The method never returns; its return
     * type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
