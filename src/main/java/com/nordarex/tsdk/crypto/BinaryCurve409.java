/*
 * Models a binary-field elliptic curve with field size 409, coefficient a of 1, cofactor 2 and
 * coordinate system 6. The constructor builds coefficient b and the order from strings that
 * decryptStrings produces and Codec.decode turns into unsigned bytes. decryptStrings runs a
 * 16-round Feistel network over int pairs and calls helper methods found by reflection, whose
 * names come from decodeString and are cached in Constants.methodCache. Most methods also step the
 * shared static counters modulo 128 without synchronization, and some branches depend on their
 * parity.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

public final class BinaryCurve409 extends Context2.Binary {

    /**
     * Byte table that decodeString walks as running deltas; its length is also passed as one of
     * the name arguments in the round loop.
     */
    private static byte[] encodedData = null;
    /**
     * Set to 5 by initStatics, so every keyOffset - 5 passed to decodeString is 0 once static init
     * has run.
     */
    private static int keyOffset = 0;
    /**
     * Key table that decryptStrings maps through a reflective int-to-int method before copying it
     * into the per-call round keys.
     */
    private static int[] keys = null;
    /**
     * Point with null coordinates, created once per instance and returned by every getInfinity
     * call.
     */
    private ValueChain dispatcher;
    /**
     * Counters shared by all instances and threads and stepped modulo 128, so they stay in 0..127.
     */
    private static int stateA = 0;
    private static int stateB = 1;
    private static int seqA = 0;
    private static int seqB = 1;

    static {
        // initStatics and initKeys must run before anything that calls decryptStrings or
        // decodeString, because both read encodedData, keyOffset and keys.
        initStatics();
        initKeys();
        // The element is built and then dropped, so only the side effects of its constructor
        // matter.
        new FieldElement409(StateCodes.STATE_1);
        // With seqB starting at 1, next is 48, so seqA becomes 48 and the parity check below does
        // not throw.
        int next = seqB + 47;
        seqA = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    /**
     * Wraps x in a FieldElement409 through wrapValue, passing this curve and x in the argument
     * array.
     */
    @Override
    public final AsnPublicKey fromBigInteger(BigInteger x) {
        return (AsnPublicKey) wrapValue(new Object[]{this, x}, -2083677729, 2083677729,
                System.identityHashCode(this));
    }

    /**
     * Returns the same dispatcher object on every call instead of a new point, so callers share
     * one instance.
     */
    @Override
    public final KeyPair2 getInfinity() {
        int tmp = seqB;
        seqA = (tmp + 7) % 128;
        ValueChain d = dispatcher;
        seqB = (seqA + 11) % 128;
        return d;
    }

    /**
     * Builds a new point each call from the two given elements; only the counter update depends on
     * shared state.
     */
    @Override
    public final KeyPair2 createPoint(AsnPublicKey priv, AsnPublicKey pub) {
        ValueChain d = new ValueChain(this, priv, pub);
        int tmp = seqB;
        seqA = (tmp + 65) % 128;
        if (((tmp + 65) % 2 != 0)) {
            // Always throws ArithmeticException on this branch.
            int quotient = 80 / 0;
        }
        return d;
    }

    /**
     * Returns the constant field size; the counter writes do not affect the result.
     */
    @Override
    public final int getFieldSize() {
        seqB = (seqA + 57) % 128;
        seqB = (seqA + 67) % 128;
        return 409;
    }

    /**
     * Only coordinate system 6 is supported, the value the constructor stores in coordinateSystem.
     */
    @Override
    public final boolean supportsCoordinateSystem(int curveType) {
        int tmp = seqB;
        seqA = (tmp + 73) % 128;
        if (((tmp + 73) % 2 != 0)) {
            // Always throws ArithmeticException on this branch.
            int quotient = 82 / 0;
        }
        if (curveType == 6) {
            return true;
        }
        seqA = (tmp + 45) % 128;
        return false;
    }

    /**
     * Runs the full constructor again, including both decryptions, so the copy shares no elements
     * with this curve.
     */
    @Override
    public final Context2 cloneCurve() {
        BinaryCurve409 g = new BinaryCurve409();
        seqA = (seqB + 109) % 128;
        return g;
    }

    /**
     * Passes 409 and 87 with two zero terms to the binary curve base, then fills coefficients,
     * order, cofactor and coordinate system.
     */
    public BinaryCurve409() {
        super(409, 87, 0, 0);
        this.dispatcher = new ValueChain(this, null, null);
        this.coefficientA = fromBigInteger(BigInteger.valueOf(1L));

        int[] encodedB = {};
        // TextUtils.indexOf of an empty needle returns the start index 0, so 104 chars are kept
        // from the decrypted text.
        int lengthB = TextUtils.indexOf("", "") + 104;
        Object[] outB = new Object[1];
        decryptStrings(encodedB, lengthB, outB);
        // The interned string is decoded to bytes, and the signum 1 below makes the BigInteger
        // non-negative whatever the top bit.
        byte[] bytesB = Codec.decode(((String) outB[0]).intern());
        this.coefficientB = fromBigInteger(new BigInteger(1, bytesB));

        int[] encodedOrder = {};
        // Finding '0' in an empty range gives -1, so this length is also 104.
        int lengthOrder = TextUtils.indexOf("", '0', 0, 0) + 105;
        Object[] outOrder = new Object[1];
        decryptStrings(encodedOrder, lengthOrder, outOrder);
        byte[] bytesOrder = Codec.decode(((String) outOrder[0]).intern());
        this.order = new BigInteger(1, bytesOrder);

        // Cofactor 2 means the curve has twice as many points as the subgroup order set above.
        this.cofactor = BigInteger.valueOf(2L);
        this.coordinateSystem = 6;
    }

    static void initKeys() {
        keys = new int[]{};
    }

    static void initStatics() {
        encodedData = new byte[]{};
        keyOffset = 5;
    }

    /**
     * Decrypts a string stored as pairs of ints with a keyed 16-round Feistel network
     * and puts the first {@code outLen} chars into {@code args[0]}.
     */
    @SuppressWarnings("unchecked")
    private static void decryptStrings(int[] encoded, int outLen, Object[] args) {
        // Each int holds two 16-bit chars, so the output buffer has two chars per encoded int and
        // each block fills four.
        try {
            CipherState ctx = new CipherState();
            char[] tmp = new char[4];
            char[] mutable = new char[encoded.length * 2];
            int[] keyTable = keys;
            Throwable failure;
            // Any reflective failure while mapping keys breaks out of this block to the unwrapping
            // code after it.
            prepare: {
                if (keyTable != null) {
                    int length = keyTable.length;
                    int[] mapped = new int[length];
                    int i = 0;
                    while (i < length) {
                        int value;
                        try {
                            Object[] callArgs = {keyTable[i]};
                            Map cache = Constants.methodCache;
                            // Both key-mapping loops use cache key 2088758631, so the Method
                            // resolved by whichever runs first is reused.
                            Object method = cache.get(2088758631);
                            if (method == null) {
                                Class type = (Class) Constants.loadClass(34 - TextUtils.getTrimmedLength(""),
                                        (char) (ViewConfiguration.getFadingEdgeLength() >> 16),
                                        1194 - TextUtils.getOffsetBefore("", 0));
                                byte first = (byte) (keyOffset - 5);
                                byte second = first;
                                Object[] name = new Object[1];
                                decodeString(first, second, second, name);
                                method = type.getMethod((String) name[0], int.class);
                                cache.put(2088758631, method);
                            }
                            value = (Integer) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable e) {
                            failure = e;
                            break prepare;
                        }
                        mapped[i] = value;
                        i++;
                        stateB = (stateA + 85) % 128;
                    }
                    // The mapped values replace the table, and its length sets the size of the
                    // round-key array below.
                    keyTable = mapped;
                }

                int length = keyTable.length;
                int[] auxKeys = new int[length];
                int[] live = keys;
                if (live != null) {
                    int seed = stateB + 29;
                    stateA = seed % 128;
                    int count;
                    int[] loaded;
                    int j;
                    // The parity of stateB + 29 picks the start index; when it is 1, loaded[0]
                    // stays 0 and that zero goes into the round keys.
                    if (seed % 2 != 0) {
                        count = live.length;
                        loaded = new int[count];
                        j = 1;
                    } else {
                        count = live.length;
                        loaded = new int[count];
                        j = 0;
                    }
                    for (; j < count; j++) {
                        int value;
                        try {
                            Object[] callArgs = {live[j]};
                            Map cache = Constants.methodCache;
                            Object method = cache.get(2088758631);
                            if (method == null) {
                                int classId = TextUtils.getOffsetAfter("", 0) + 34;
                                char classKey = (char) KeyEvent.keyCodeFromString("");
                                float minVolume = AudioTrack.getMinVolume();
                                Class type = (Class) Constants.loadClass(classId, classKey,
                                        (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 1194);
                                byte first = (byte) (keyOffset - 5);
                                byte second = first;
                                Object[] name = new Object[1];
                                decodeString(first, second, second, name);
                                method = type.getMethod((String) name[0], int.class);
                                cache.put(2088758631, method);
                            }
                            value = (Integer) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable e) {
                            failure = e;
                            break prepare;
                        }
                        loaded[j] = value;
                    }
                    live = loaded;
                }

                // Only the first length entries are copied, so live must have at least as many
                // entries as keyTable.
                System.arraycopy(live, 0, auxKeys, 0, length);
                ctx.position = 0;

                blocks:
                while (true) {
                    int pos = ctx.position;
                    // Each block reads encoded[pos] and encoded[pos + 1], and the loop ends when
                    // position reaches encoded.length.
                    if (pos < encoded.length) {
                        stateB = (stateA + 125) % 128;
                        int word = encoded[pos];
                        char c0 = tmp[0] = (char) (word >> 16);
                        char c1 = tmp[1] = (char) word;
                        char c2 = tmp[2] = (char) (encoded[pos + 1] >> 16);
                        pos++;
                        char c3 = tmp[3] = (char) encoded[pos];

                        // The char casts keep both halves unsigned, so left rebuilds the first int
                        // exactly; for 0x00010002, c0 = 1 and c1 = 2 give left 65538.
                        ctx.left = (c0 << 16) + c1;
                        ctx.right = (c2 << 16) + c3;

                        // The round keys are mixed before the rounds and again after the output
                        // step, so each block uses the array left by the one before.
                        CipherState.mixKeys(auxKeys);

                        for (int i = 0; i < 16; i++) {
                            stateA = (stateB + 107) % 128;
                            // Each round XORs left with round key i, applies roundFunction,
                            // combines the result through the reflective call, then shifts right
                            // into left and the result into right.
                            int mixed = CipherState.roundFunction(ctx.left ^= auxKeys[i]);
                            int result;
                            try {
                                Object[] callArgs = new Object[4];
                                callArgs[3] = ctx;
                                callArgs[2] = ctx;
                                callArgs[1] = mixed;
                                callArgs[0] = ctx;
                                Map cache = Constants.methodCache;
                                Object method = cache.get(-525720768);
                                if (method == null) {
                                    Class type = (Class) Constants.loadClass((ViewConfiguration.getTapTimeout() >> 16) + 51,
                                            (char) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 9557),
                                            (ViewConfiguration.getKeyRepeatDelay() >> 16) + 3031);
                                    byte first = (byte) (keyOffset - 5);
                                    byte second = (byte) encodedData.length;
                                    Object[] name = new Object[1];
                                    decodeString(first, second, (byte) (second - 4), name);
                                    method = type.getMethod((String) name[0], Object.class, int.class, Object.class,
                                            Object.class);
                                    cache.put(-525720768, method);
                                }
                                result = (Integer) ((Method) method).invoke(null, callArgs);
                            } catch (Throwable e) {
                                failure = e;
                                break blocks;
                            }
                            ctx.left = ctx.right;
                            ctx.right = result;
                        }

                        // After the rounds the halves swap back and get XORed with round keys 16
                        // and 17, so the key array needs at least 18 entries.
                        int left = ctx.left;
                        int right = ctx.right;
                        int last = left ^ auxKeys[16];
                        ctx.right = last;
                        int first = right ^ auxKeys[17];
                        ctx.left = first;

                        // The unsigned shift and char casts split each half back into two 16-bit
                        // chars in the order they were read.
                        tmp[0] = (char) (first >>> 16);
                        tmp[1] = (char) first;
                        tmp[2] = (char) (last >>> 16);
                        tmp[3] = (char) last;

                        CipherState.mixKeys(auxKeys);

                        int outPos = ctx.position;
                        mutable[outPos * 2] = tmp[0];
                        mutable[outPos * 2 + 1] = tmp[1];
                        mutable[outPos * 2 + 2] = tmp[2];
                        mutable[outPos * 2 + 3] = tmp[3];

                        // Advances the block position.
                        try {
                            // The reflective call gets the state twice and is the only step that
                            // moves position forward, so the loop depends on it to end.
                            Object[] callArgs = new Object[2];
                            callArgs[1] = ctx;
                            callArgs[0] = ctx;
                            Map cache = Constants.methodCache;
                            Object method = cache.get(-1688645334);
                            if (method == null) {
                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                Class type = (Class) Constants.loadClass((elapsedRealtime < 0L ? -1
                                                : elapsedRealtime == 0L ? 0 : 1) + 51,
                                        (char) ((ViewConfiguration.getJumpTapTimeout() >> 16) + 31654),
                                        2113 - Color.blue(0));
                                byte nameFirst = (byte) (keyOffset - 5);
                                byte nameSecond = (byte) (nameFirst + 1);
                                Object[] name = new Object[1];
                                decodeString(nameFirst, nameSecond, (byte) (nameSecond - 1), name);
                                method = type.getMethod((String) name[0], Object.class, Object.class);
                                cache.put(-1688645334, method);
                            }
                            ((Method) method).invoke(null, callArgs);
                            continue;
                        } catch (Throwable e) {
                            failure = e;
                            // A failure here leaves the loop and is rethrown below, not returned
                            // as a partial string.
                            break;
                        }
                    }
                    // Only outLen chars are kept, which drops any padding in the last block.
                    args[0] = new String(mutable, 0, outLen);
                    return;
                }
            }
            // Method.invoke wraps exceptions in InvocationTargetException, so the cause is thrown
            // when there is one, keeping the original exception type.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            // rethrow always throws; the throw here only lets the compiler see that the method
            // ends.
            throw rethrow(undeclared);
        }
    }

    /**
     * Static so it can take one Object array; it reads only the element at index 1 and steps seqB.
     */
    public static Object wrapValue(Object[] args, int ctx1, int ctx2, int ctx3) {
        BinaryCurve409 curve = (BinaryCurve409) args[0];
        BigInteger x = (BigInteger) args[1];
        FieldElement409 wrapped = new FieldElement409(x);
        seqB = (seqA + 9) % 128;
        return wrapped;
    }

    /**
     * Builds a string from a running byte sum over {@link #encodedData}.
     */
    private static void decodeString(short length, int base, int position, Object[] out) {
        // idx is incremented before each read, so the first delta comes from encodedData[4 - 4 *
        // position].
        int idx = 3 - position * 4;
        int value = 121 - base;
        byte[] data = encodedData;
        // The byte count is 1 - 4 * length, so length must be zero or negative; -1 gives 5 bytes.
        int outLen = 1 - length * 4;
        byte[] res = new byte[outLen];
        int lastIdx = outLen - 1;
        int i;
        // Both branches start at index 0; a null table only shifts the starting value by lastIdx.
        if (data == null) {
            i = 0;
            value = lastIdx + value;
        } else {
            i = 0;
        }
        while (true) {
            idx++;
            // The first byte is 121 - base, and each later byte is the one before it plus the next
            // table byte.
            res[i] = (byte) value;
            int next = i + 1;
            if (i == lastIdx) {
                // String(byte[], int hibyte) turns each byte into a char with high byte 0.
                out[0] = new String(res, 0);
                return;
            }
            byte delta = data[idx];
            i = next;
            value += delta;
        }
    }

    // Throws any Throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so nothing is checked at run time, and checked
        // exceptions pass through callers that do not declare them.
        throw (T) thrown;
    }
}
