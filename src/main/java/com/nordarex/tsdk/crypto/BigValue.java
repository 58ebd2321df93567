/*
 * Holds one element of a characteristic-two field of 113-bit values as a long[] of words, and
 * implements the Value arithmetic by getting a result array from NatOps.call, filling it with
 * DispatchTable.dispatch and wrapping it in a new BigValue. equals, halfTrace, multiplyPlusProduct
 * and toBigInteger all go through the static dispatch method, which picks a private implementation
 * from the sum of two of its integer arguments. The static counters stateA and stateB are shared
 * by all instances and moved modulo 128 by many methods; in several of them, the parity of that
 * step picks which return path runs. Strings, such as the constructor's error message and the
 * names of reflected methods, are built at run time by decodeString and decodeSlice from the
 * static tables. Methods found by reflection are looked up once and kept in
 * ReflectionCache.methodCache.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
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
 * Every method that returns a Value gives back a new BigValue, except negate and squarePow with a
 * non-positive power, which return this; words is assigned only in constructors.
 */
public final class BigValue extends Value.Binary {

    /**
     * Source of the byte differences that decodeSlice reads; initStatics sets it.
     */
    private static byte[] encodedBytes = null;
    /**
     * The static block zeroes this and then calls initStatics, which sets it to 223; decodeString
     * uses its low two bits as a decodeSlice seed.
     */
    private static int decodeKey;
    /**
     * Only decodeString updates these, and each update takes the other counter plus a constant,
     * modulo 128.
     */
    private static int cursorA;
    private static int cursorB;
    /**
     * Each update takes one of these counters plus a constant modulo 128, so both stay between 0
     * and 127.
     */
    private static int stateA;
    private static int stateB;
    /**
     * Key entries that decodeString reads on every decode; each entry goes through a reflected
     * int-to-int method before it is used.
     */
    private static int[] encodedInts;

    /**
     * The lowest bit of the value is bit 0 of words[0], which is where testBitZero reads it.
     */
    private long[] words;

    static {
        // Order matters: initStatics runs after decodeKey is zeroed, so its value is the one that
        // stays, and it runs before encodedInts is assigned.
        decodeKey = 0;
        initStatics();
        cursorA = 0;
        cursorB = 1;
        stateA = 0;
        stateB = 1;
        encodedInts = new int[]{};
    }

    /**
     * One signature serves four operations: args holds the receiver first and any operands after
     * it, and the caller casts the Object result.
     */
    public static Object dispatch(Object[] args, int callType, int a, int b) {
        // Mixed boolean-arithmetic expression choosing which operation runs.
        int notCallType = ~callType;
        int notA = ~a;
        int nand = notCallType | notA;
        // Checked bit by bit, the expression reduces to callType + a, and b cancels out. equals
        // passes -1392531017 and 1392531019, which gives 2; toBigInteger's arguments sum to 1 and
        // halfTrace's to 3. multiplyPlusProduct's 1647757340 and -1647757340 sum to 0, which falls
        // to the last branch.
        int selector = callType * -344 + a * -344 + (~nand | ~(notCallType | b)) * 345
                + (~(callType | notA) | ~(notCallType | ~b)) * 345 + ~(nand | b) * 345;
        Object result;
        if (selector != 1) {
            if (selector != 2) {
                if (selector != 3) {
                    result = multiplyPlusProductImpl(args);
                } else {
                    // Branch 3 serves halfTrace: it fills a fresh array from self.words and wraps
                    // it in a new BigValue.
                    BigValue self = (BigValue) args[0];
                    long[] target = (long[]) NatOps.call(new Object[0], 1057038555, -1057038536,
                            (int) System.currentTimeMillis());
                    DispatchTable.dispatch(new Object[]{self.words, target}, -1812208616, 1812208625,
                            (int) System.currentTimeMillis());
                    result = new BigValue(target);
                    int next = stateB + 19;
                    stateA = next % 128;
                    int parity = next % 2;
                }
            } else {
                result = equalsImpl(args);
            }
        } else {
            result = toBigIntegerImpl(args);
        }
        return result;
    }

    // Decrypts packed int pairs with a 16-round block cipher and stores the resulting string in out[0].
    private static void decodeString(int[] encoded, int length, Object[] out) {
        // Every failure inside, including errors from reflection, ends in rethrow, which throws
        // the Throwable unchecked so the method needs no throws clause.
        try {
            CipherState state = new CipherState();
            char[] block = new char[4];
            char[] chars = new char[encoded.length * 2];
            int[] keys = encodedInts;
            Throwable error;
            decode: {
                // The first pass decodes every entry of encodedInts, but only its length is used
                // afterwards: roundKeys is filled from the second pass.
                if ((keys != null ? 1 : 0) != 0) {
                    int keyCount = keys.length;
                    int[] decodedKeys = new int[keyCount];
                    for (int k = 0; (k < keyCount ? 94 : 7) != 7; k++) {
                        int key = keys[k];
                        int value;
                        try {
                            Object[] callArgs = {key};
                            // The Method is found once, from a class given by
                            // ReflectionCache.loadClass and a name built by decodeSlice, and is
                            // then cached under the same integer key, so later calls skip the
                            // lookup.
                            Map methodCache = ReflectionCache.methodCache;
                            Object method = methodCache.get(2088758631);
                            if (method == null) {
                                Class owner = (Class) ReflectionCache.loadClass(View.resolveSizeAndState(0, 0,
                                        0) + 34, (char) (TextUtils.indexOf("", '0') + 1),
                                        1194 - View.MeasureSpec.makeMeasureSpec(0, 0));
                                byte seed = (byte) encodedBytes.length;
                                byte start = (byte) (seed - 4);
                                Object[] name = new Object[1];
                                decodeSlice(seed, start, (byte) start, name);
                                method = owner.getMethod((String) name[0], int.class);
                                methodCache.put(2088758631, method);
                            }
                            // The invoke is static, with a null receiver, and its Integer result
                            // is unboxed into the decoded key.
                            value = (Integer) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable thrown) {
                            // The break leaves the whole labelled block, which skips the decode,
                            // and the error or its cause is rethrown after the block.
                            error = thrown;
                            break decode;
                        }
                        decodedKeys[k] = value;
                    }
                    keys = decodedKeys;
                }
                int keyCount = keys.length;
                int[] roundKeys = new int[keyCount];
                int[] sourceKeys = encodedInts;
                // The second pass repeats the decoding of encodedInts and moves cursorA and
                // cursorB at each step.
                if (sourceKeys != null) {
                    int sourceCount = sourceKeys.length;
                    int[] decodedKeys = new int[sourceCount];
                    int next = cursorA + 47;
                    cursorB = next % 128;
                    int parity = next % 2;
                    int k = 0;
                    while (k < sourceCount) {
                        int key = sourceKeys[k];
                        int value;
                        try {
                            Object[] callArgs = {key};
                            Map methodCache = ReflectionCache.methodCache;
                            Object method = methodCache.get(2088758631);
                            if (method == null) {
                                Class owner = (Class) ReflectionCache.loadClass((android.os.Process.myPid()
                                        >> 22) + 34, (char) (ViewConfiguration.getJumpTapTimeout() >> 16),
                                        1193 - ImageFormat.getBitsPerPixel(0));
                                byte seed = (byte) encodedBytes.length;
                                byte start = (byte) (seed - 4);
                                Object[] name = new Object[1];
                                decodeSlice(seed, start, (byte) start, name);
                                method = owner.getMethod((String) name[0], int.class);
                                methodCache.put(2088758631, method);
                            }
                            value = (Integer) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable thrown) {
                            error = thrown;
                            break decode;
                        }
                        decodedKeys[k] = value;
                        k++;
                        int step = cursorA + 55;
                        cursorB = step % 128;
                        int stepParity = step % 2;
                    }
                    int last = cursorB + 39;
                    cursorA = last % 128;
                    int lastParity = last % 2;
                    sourceKeys = decodedKeys;
                }
                // Exactly keyCount entries are copied, so both passes must give arrays of the same
                // length.
                System.arraycopy(sourceKeys, 0, roundKeys, 0, keyCount);
                state.index = 0;
                blocks: while (true) {
                    int index = state.index;
                    // Each block reads encoded[index] and encoded[index + 1], so an array of odd
                    // length fails on its last block.
                    if (index < encoded.length) {
                        int word = encoded[index];
                        // Each int is split into two 16-bit chars, high half first; the cast to
                        // char keeps the low 16 bits.
                        char high = block[0] = (char) (word >> 16);
                        char low = block[1] = (char) word;
                        char nextHigh = block[2] = (char) (encoded[index + 1] >> 16);
                        index++;
                        char nextLow = block[3] = (char) encoded[index];
                        // The two halves are joined back into 32-bit left and right words, which
                        // the rounds work on.
                        state.left = (high << 16) + low;
                        state.right = (nextHigh << 16) + nextLow;
                        // prepareKeys runs on roundKeys both before and after the rounds of each
                        // block.
                        CipherState.prepareKeys(roundKeys);
                        // These are sixteen swap-style rounds: left is XORed with the round key
                        // and mixed by roundFunction. The reflected call turns that into the new
                        // right, and the old right becomes left.
                        for (int round = 0; round < 16; round++) {
                            int mixed = CipherState.roundFunction(state.left ^= roundKeys[round]);
                            int value;
                            try {
                                Object[] callArgs = new Object[4];
                                callArgs[3] = state;
                                callArgs[2] = state;
                                callArgs[1] = mixed;
                                callArgs[0] = state;
                                Map methodCache = ReflectionCache.methodCache;
                                Object method = methodCache.get(-525720768);
                                if (method == null) {
                                    float minVolume = AudioTrack.getMinVolume();
                                    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                                    Class owner = (Class) ReflectionCache.loadClass(51
                                            - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                                            (char) ((elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1)
                                            + 9556),
                                            3030
                                            - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1));
                                    byte seed = (byte) 0;
                                    byte start = (byte) seed;
                                    Object[] name = new Object[1];
                                    decodeSlice(seed, start, (byte) start, name);
                                    method = owner.getMethod((String) name[0], Object.class, int.class, Object.class,
                                            Object.class);
                                    methodCache.put(-525720768, method);
                                }
                                value = (Integer) ((Method) method).invoke(null, callArgs);
                            } catch (Throwable thrown) {
                                error = thrown;
                                break blocks;
                            }
                            state.left = state.right;
                            state.right = value;
                        }
                        // After the rounds the halves are swapped back and XORed with
                        // roundKeys[16] and roundKeys[17], so roundKeys needs at least 18 entries.
                        int left = state.left;
                        int right = state.right;
                        int newRight = left ^ roundKeys[16];
                        state.right = newRight;
                        int newLeft = right ^ roundKeys[17];
                        state.left = newLeft;
                        block[0] = (char) (newLeft >>> 16);
                        block[1] = (char) newLeft;
                        block[2] = (char) (newRight >>> 16);
                        block[3] = (char) newRight;
                        CipherState.prepareKeys(roundKeys);
                        // The four output chars go to chars[2*index] through chars[2*index + 3],
                        // using state.index as it stood before the closing call of the block.
                        int position = state.index;
                        chars[position * 2] = block[0];
                        chars[position * 2 + 1] = block[1];
                        chars[position * 2 + 2] = block[2];
                        chars[position * 2 + 3] = block[3];
                        // Nothing in the loop body assigns state.index directly; the reflected
                        // calls, which receive state, are what move it forward so that the loop
                        // can end.
                        try {
                            Object[] callArgs = new Object[2];
                            callArgs[1] = state;
                            callArgs[0] = state;
                            Map methodCache = ReflectionCache.methodCache;
                            Object method = methodCache.get(-1688645334);
                            if (method == null) {
                                Class owner = (Class) ReflectionCache.loadClass((ViewConfiguration.getMinimumFlingVelocity()
                                        >> 16) + 52,
                                        (char) (31654 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)),
                                        Color.argb(0, 0, 0, 0) + 2113);
                                byte seed = (byte) (decodeKey & 3);
                                byte start = (byte) (seed - 3);
                                Object[] name = new Object[1];
                                decodeSlice(seed, start, (byte) start, name);
                                method = owner.getMethod((String) name[0], Object.class, Object.class);
                                methodCache.put(-1688645334, method);
                            }
                            ((Method) method).invoke(null, callArgs);
                            continue;
                        } catch (Throwable thrown) {
                            error = thrown;
                            break;
                        }
                    }
                    // Only the first length chars form the string, so any chars after them in the
                    // last block are dropped.
                    out[0] = new String(chars, 0, length);
                    return;
                }
            }
            // Reflection wraps exceptions thrown by the invoked method, so the cause, when there
            // is one, is rethrown instead of the wrapper.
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
     * args[0] is the receiver and args[1] the object compared with it. A null or non-BigValue
     * argument gives FALSE, and another BigValue is compared by passing both word arrays to
     * NatOps.call.
     */
    private static Object equalsImpl(Object[] args) {
        BigValue self = (BigValue) args[0];
        Object other = args[1];
        int counter = BigValue.stateB;
        int next = counter + 91;
        int nextState = next % 128;
        stateA = nextState;
        int parity = next % 2;
        // The identity check comes first, so comparing an instance with itself never reaches the
        // comparison of words.
        if ((other == self ? 49 : 28) != 49) {
            if (!(other instanceof BigValue)) {
                counter += 91;
                stateA = counter % 128;
                int counterParity = counter % 2;
                return Boolean.FALSE;
            }
            BigValue that = (BigValue) other;
            return ((Boolean) NatOps.call(new Object[]{self.words, that.words},
                    -330410060, 330410060, (int) System.currentTimeMillis())).booleanValue();
        }
        int step = nextState + 71;
        BigValue.stateB = step % 128;
        int stepParity = step % 2;
        nextState += 59;
        BigValue.stateB = nextState % 128;
        if (nextState % 2 != 0) {
            return true;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Converts words to a BigInteger through NatOps.call; the parity of the counter step picks
     * which path returns it.
     */
    private static Object toBigIntegerImpl(Object[] args) {
        BigValue self = (BigValue) args[0];
        int next = stateA + 123;
        stateB = next % 128;
        int odd = next % 2 == 0 ? 0 : 1;
        long[] words = self.words;
        if (odd != 0) {
            BigInteger value = (BigInteger) NatOps.call(new Object[]{words}, 482211482,
                    -482211472, (int) System.currentTimeMillis());
            int step = stateA + 39;
            stateB = step % 128;
            int parity = step % 2;
            return value;
        }
        BigInteger value = (BigInteger) NatOps.call(new Object[]{words}, 482211482,
                -482211472, (int) System.currentTimeMillis());
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * b, x and y are cast to BigValue, so any other Value implementation throws
     * ClassCastException. Both products go through the same call into one product buffer, and only
     * then does a last call write the result words into a separate array, so the buffer never
     * leaves the method.
     */
    private static Object multiplyPlusProductImpl(Object[] args) {
        BigValue self = (BigValue) args[0];
        Value b = (Value) args[1];
        Value x = (Value) args[2];
        Value y = (Value) args[3];
        long[] aWords = self.words;
        long[] bWords = ((BigValue) b).words;
        long[] xWords = ((BigValue) x).words;
        long[] yWords = ((BigValue) y).words;
        long[] product = (long[]) NatOps.call(new Object[0], -624988175, 624988190,
                (int) System.currentTimeMillis());
        DispatchTable.dispatch(new Object[]{aWords, bWords, product}, 2040973985, -2040973977,
                (int) System.currentTimeMillis());
        DispatchTable.dispatch(new Object[]{xWords, yWords, product}, 2040973985, -2040973977,
                (int) System.currentTimeMillis());
        long[] reduced = (long[]) NatOps.call(new Object[0], 1057038555, -1057038536,
                (int) System.currentTimeMillis());
        DispatchTable.dispatch(new Object[]{product, reduced}, 1784769525, -1784769515, (int) System.currentTimeMillis());
        BigValue result = new BigValue(reduced);
        int next = stateA + 109;
        stateB = next % 128;
        if ((next % 2 == 0 ? 35 : 27) != 27) {
            try {
                int crash = 40 / 0;
                return result;
            } catch (Throwable e) {
                throw e;
            }
        }
        return result;
    }

    /**
     * Hashes two words of the array and XORs the result with a fixed constant; the counter updates
     * have no effect on the value returned.
     */
    @Override
    public final int hashCode() {
        int next = stateA + 25;
        stateB = next % 128;
        int parity = next % 2;
        int hash = BitOps2.hashLongs(words, 2) ^ 0x1b971;
        int step = stateB + 25;
        stateA = step % 128;
        int stepParity = step % 2;
        return hash;
    }

    @Override
    public final boolean equals(Object obj) {
        // The selector sum is 2, which reaches equalsImpl; the identity hash passed last cannot
        // change the selector.
        return (Boolean) dispatch(new Object[]{this, obj}, -1392531017, 1392531019,
                System.identityHashCode(this));
    }

    @Override
    public final Value square() {
        long[] target = (long[]) NatOps.call(new Object[0], 1057038555, -1057038536,
                (int) System.currentTimeMillis());
        DispatchTable.dispatch(new Object[]{words, target}, 1151081312, -1151081297, (int) System.currentTimeMillis());
        BigValue result = new BigValue(target);
        int next = stateB + 7;
        stateA = next % 128;
        if ((next % 2 != 0 ? 1 : 0) == 0) {
            return result;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final Value invert() {
        long[] target = (long[]) NatOps.call(new Object[0], 1057038555, -1057038536,
                (int) System.currentTimeMillis());
        DispatchTable.dispatch(new Object[]{words, target}, -1505210886, 1505210890, (int) System.currentTimeMillis());
        BigValue result = new BigValue(target);
        int next = stateA + 19;
        stateB = next % 128;
        if ((next % 2 == 0 ? 1 : 0) != 1) {
            return result;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final int trace() {
        int next = stateB + 93;
        stateA = next % 128;
        int parity = next % 2;
        int value = ((Integer) DispatchTable.dispatch(new Object[]{words}, 149302122, -149302110,
                (int) System.currentTimeMillis())).intValue();
        int step = stateA + 19;
        stateB = step % 128;
        int stepParity = step % 2;
        return value;
    }

    @Override
    public final boolean hasFastTrace() {
        int next = stateB + 95;
        stateA = next % 128;
        int parity = next % 2;
        return true;
    }

    @Override
    public final Value sqrt() {
        long[] target = (long[]) NatOps.call(new Object[0], 1057038555, -1057038536,
                (int) System.currentTimeMillis());
        DispatchTable.dispatch(new Object[]{words, target}, -855176350, 855176367, (int) System.currentTimeMillis());
        BigValue result = new BigValue(target);
        int next = stateA + 39;
        stateB = next % 128;
        int parity = next % 2;
        return result;
    }

    @Override
    public final Value squarePow(int pow) {
        if ((pow <= 0 ? 1 : 0) != 1) {
            long[] target = (long[]) NatOps.call(new Object[0], 1057038555, -1057038536,
                    (int) System.currentTimeMillis());
            DispatchTable.dispatch(new Object[]{words, Integer.valueOf(pow), target}, -734382865, 734382876, pow);
            BigValue result = new BigValue(target);
            int next = stateA + 97;
            stateB = next % 128;
            if ((next % 2 == 0 ? 30 : 37) != 30) {
                return result;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        int next = stateA + 65;
        stateB = next % 128;
        int parity = next % 2;
        return this;
    }

    @Override
    public final Value squarePlusProduct(Value x, Value y) {
        long[] aWords = this.words;
        long[] xWords = ((BigValue) x).words;
        long[] yWords = ((BigValue) y).words;
        long[] product = (long[]) NatOps.call(new Object[0], -624988175, 624988190,
                (int) System.currentTimeMillis());
        DispatchTable.dispatch(new Object[]{aWords, product}, -997273498, 997273500, (int) System.currentTimeMillis());
        DispatchTable.dispatch(new Object[]{xWords, yWords, product}, 2040973985, -2040973977,
                (int) System.currentTimeMillis());
        long[] reduced = (long[]) NatOps.call(new Object[0], 1057038555, -1057038536,
                (int) System.currentTimeMillis());
        DispatchTable.dispatch(new Object[]{product, reduced}, 1784769525, -1784769515, (int) System.currentTimeMillis());
        BigValue result = new BigValue(reduced);
        int next = stateA + 111;
        stateB = next % 128;
        int parity = next % 2;
        return result;
    }

    @Override
    public final Value halfTrace() {
        // The selector sum is 3, which reaches the third branch of dispatch.
        return (Value) dispatch(new Object[]{this}, -67241853, 67241856, System.identityHashCode(this));
    }

    // In characteristic two every element is its own negative.
    @Override
    public final Value negate() {
        int next = stateB + 5;
        stateA = next % 128;
        if ((next % 2 != 0 ? 0 : 1) != 1) {
            try {
                int crash = 70 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        // The receiver itself is returned, not a new instance.
        return this;
    }

    @Override
    public final Value divide(Value other) {
        int next = stateB + 59;
        stateA = next % 128;
        int branch = next % 2 != 0 ? 61 : 90;
        Value inverse = other.invert();
        if (branch != 61) {
            return multiply(inverse);
        }
        multiply(inverse);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final Value multiplyPlusProduct(Value b, Value x, Value y) {
        // The selector sum is 0, which reaches multiplyPlusProductImpl.
        return (Value) dispatch(new Object[]{this, b, x, y}, 1647757340, -1647757340,
                System.identityHashCode(this));
    }

    @Override
    public final Value multiplyMinusProduct(Value b, Value x, Value y) {
        int next = stateA + 5;
        stateB = next % 128;
        int parity = next % 2;
        Value result = multiplyPlusProduct(b, x, y);
        int step = stateA + 63;
        stateB = step % 128;
        int stepParity = step % 2;
        return result;
    }

    @Override
    public final Value multiply(Value that) {
        long[] target = (long[]) NatOps.call(new Object[0], 1057038555, -1057038536,
                (int) System.currentTimeMillis());
        DispatchTable.dispatch(new Object[]{words, ((BigValue) that).words, target}, 1129098321, -1129098308,
                (int) System.currentTimeMillis());
        BigValue result = new BigValue(target);
        int next = stateB + 19;
        stateA = next % 128;
        int parity = next % 2;
        return result;
    }

    @Override
    public final Value subtract(Value negativity) {
        int next = stateA + 103;
        stateB = next % 128;
        int parity = next % 2;
        Value result = add(negativity);
        int step = stateB + 47;
        stateA = step % 128;
        if ((step % 2 != 0 ? 0 : 1) == 1) {
            return result;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final Value addOne() {
        long[] target = (long[]) NatOps.call(new Object[0], 1057038555, -1057038536,
                (int) System.currentTimeMillis());
        DispatchTable.dispatch(new Object[]{words, target}, -1715159605, 1715159608, (int) System.currentTimeMillis());
        BigValue result = new BigValue(target);
        int next = stateB + 83;
        stateA = next % 128;
        int parity = next % 2;
        return result;
    }

    @Override
    public final Value add(Value sub) {
        long[] target = (long[]) NatOps.call(new Object[0], 1057038555, -1057038536,
                (int) System.currentTimeMillis());
        DispatchTable.dispatch(new Object[]{words, ((BigValue) sub).words, target}, 371765574, -371765569,
                (int) System.currentTimeMillis());
        BigValue result = new BigValue(target);
        int next = stateA + 49;
        stateB = next % 128;
        int parity = next % 2;
        return result;
    }

    @Override
    public final int getFieldSize() {
        int counter = BigValue.stateA;
        int next = counter + 123;
        stateB = next % 128;
        int parity = next % 2;
        int step = counter + 121;
        stateB = step % 128;
        int stepParity = step % 2;
        return 113;
    }

    @Override
    public final BigInteger toBigInteger() {
        return (BigInteger) dispatch(new Object[]{this}, -380934425, 380934426,
                System.identityHashCode(this));
    }

    @Override
    public final boolean testBitZero() {
        // Looks only at bit 0 of words[0]: for example, an element built from BigInteger 5 would
        // have that bit set.
        if (((words[0] & 1L) != 0L ? 1 : 0) != 1) {
            int next = stateB + 29;
            stateA = next % 128;
            if ((next % 2 != 0 ? 38 : 78) != 38) {
                return false;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        int next = stateB + 93;
        stateA = next % 128;
        int parity = next % 2;
        return true;
    }

    @Override
    public final boolean isOne() {
        int next = stateB + 21;
        stateA = next % 128;
        int parity = next % 2;
        // Delegates the test to NatOps.call on words and unboxes the Boolean it returns.
        boolean result = (Boolean) NatOps.call(new Object[]{words}, 1524198690,
                -1524198678, (int) System.currentTimeMillis());
        int step = stateA + 119;
        stateB = step % 128;
        if ((step % 2 == 0 ? 0 : 1) != 0) {
            return result;
        }
        try {
            int crash = 36 / 0;
            return result;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final boolean isZero() {
        int next = stateB + 41;
        stateA = next % 128;
        int parity = next % 2;
        // Delegates the test to NatOps.call on words and unboxes the Boolean it returns.
        boolean result = (Boolean) NatOps.call(new Object[]{words}, -1133532511,
                1133532517, (int) System.currentTimeMillis());
        int step = stateA + 69;
        stateB = step % 128;
        int stepParity = step % 2;
        return result;
    }

    private BigValue(long[] v) {
        // Stores the array reference as given; every caller passes an array it has just filled.
        this.words = v;
    }

    public BigValue() {
        // Starts from the array that NatOps.call returns for the same call code that the
        // arithmetic methods use for result arrays.
        words = (long[]) NatOps.call(new Object[0], 1057038555, -1057038536,
                (int) System.currentTimeMillis());
    }

    public BigValue(BigInteger value) {
        // Only non-negative values of at most 113 bits are accepted: 2^113 - 1 passes, while
        // 2^113, whose bitLength is 114, is rejected, as are null and negative values.
        if (value != null && value.signum() >= 0 && value.bitLength() <= 113) {
            words = (long[]) DispatchTable.dispatch(new Object[]{value}, 1949929142, -1949929142,
                    (int) System.currentTimeMillis());
            return;
        }
        // Every rejected value ends here, where the exception message is built at run time and
        // then thrown.
        int[] encoded = {};
        int length = 39 - (ViewConfiguration.getJumpTapTimeout() >> 16);
        Object[] out = new Object[1];
        decodeString(encoded, length, out);
        String message = ((String) out[0]).intern();
        throw new IllegalArgumentException(message);
    }

    // Builds a string from running differences over encodedBytes and stores it in target[0].
    private static void decodeSlice(byte seed, byte start, short count, Object[] target) {
        // count sets the output length to 1 - 3*count, so count = -2 gives 7 bytes. The first byte
        // is seed + 117 cut to a byte, and each next byte subtracts source[index] from the value
        // before it, with index starting at 4 - 4*start.
        byte[] source = encodedBytes;
        int length = 1 - count * 3;
        int value = seed + 117;
        int index = 3 - start * 4;
        byte[] result = new byte[length];
        int last = length - 1;
        int position;
        if (source == null) {
            value = -index + last;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            index++;
            result[position] = (byte) value;
            int nextPosition = position + 1;
            if (position == last) {
                // String(byte[], int hibyte) with hibyte 0 turns each byte into a char whose high
                // byte is zero, so a byte of -1 becomes the char 0xFF.
                target[0] = new String(result, 0);
                return;
            }
            byte delta = source[index];
            position = nextPosition;
            value = -delta + value;
        }
    }

    static void initStatics() {
        // Sets the table that decodeSlice reads and the key whose low bits decodeString uses as a
        // seed; the static initializer calls it once.
        encodedBytes = new byte[]{};
        decodeKey = 223;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // T is inferred as RuntimeException, so the cast is unchecked and the original Throwable,
        // checked or not, passes through unchanged. The RuntimeException return type only lets
        // callers write throw rethrow(t).
        throw (T) t;
    }

}
