/*
 * Represents an element of a binary field of size 131, stored as an array of 64-bit words. Each
 * arithmetic method gets a new word array from ArgResolver.resolve with the key pair
 * 98820747/-98820741. It fills that array through WordArrayOps.apply or ArgResolver.resolve, using
 * a key pair specific to the operation, and wraps it in a new LimbNumber. sqrt, halfTrace, divide
 * and multiplyPlusProduct go through dispatch, which picks a private implementation from the two
 * keys. Negation returns the element itself and subtraction is addition. Most methods also rewrite
 * the static counters branchSeed and branchState, which all instances share, while decodeString
 * and decodeText produce the message and method names the code needs at run time.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

public final class LimbNumber extends AsnPublicKey.BinaryElement {
    /**
     * Byte deltas read by decodeText. initTables sets this to an empty array, and with the length
     * key of zero used at every call here, decodeText stops after its first byte without reading
     * it.
     */
    private static byte[] decodeTable = null;
    private static int decodeBase = 0;
    // Counters that drive the opaque branch predicates of the string decoder.
    private static int decodeStep;
    private static int decodeState;
    // Counters that drive the opaque branch predicates of the arithmetic methods.
    private static int branchSeed;
    private static int branchState;
    // Key parts XOR-ed into every decoded character.
    private static char charKey;
    private static long longKey;
    private static int intKey;

    /**
     * The value's words. Other instances read them directly through ((LimbNumber) other).words,
     * and the private constructor stores a caller's array here as is.
     */
    private long[] words;

    static {
        // initTables must run before any decodeText call because decodeText reads decodeTable.
        // Running it first in the static block ensures that for every use of the class.
        initTables();
        decodeStep = 0;
        decodeState = 1;
        branchSeed = 0;
        branchState = 1;
        // These three parts stay fixed after class loading and are XORed into every character that
        // decodeString produces.
        charKey = '\ubefe';
        longKey = -2906792556914178847L;
        intKey = 2000469758;
    }

    /**
     * Routes to one of the private implementations; the selector is derived from the two keys.
     */
    public static Object dispatch(Object[] args, int first, int second, int seed) {
        int notSecond = ~second;
        // Bit by bit, the weighted OR and AND terms cancel, so the selector equals first + second
        // with int wraparound, whatever seed is. For example, divide passes 105840989 and
        // -105840986, which gives 3 and divideImpl. sqrt's pair sums to 1, multiplyPlusProduct's
        // to 2 and halfTrace's to 0.
        int selector = first * -501 + second * 503 + (~(second | first) | ~(notSecond | seed)) * -502
                + ~(~seed | notSecond | first) * -502 + (~(~first | seed) | notSecond) * 502;
        // Any selector other than 1, 2 or 3, including the 0 from halfTrace, reaches
        // halfTraceImpl. A mismatched key pair therefore computes a half-trace rather than
        // failing.
        return selector != 1 ? selector != 2 ? selector != 3 ? halfTraceImpl(args) : divideImpl(args)
                : multiplyPlusProductImpl(args) : sqrtImpl(args);
    }

    /**
     * Decodes an obfuscated string; the result is stored in {@code out[0]}.
     */
    private static void decodeString(int shift, String key, String table, String encoded, char seed, Object[] out) {
        try {
            // decodeStep and decodeState advance modulo 128 as a side effect and have no part in
            // the characters produced.
            int next = decodeStep + 13;
            int mixed = next % 128;
            decodeState = mixed;
            int parity = next % 2;
            Object encodedValue;
            if (encoded != null) {
                mixed += 61;
                decodeStep = mixed % 128;
                int parity2 = mixed % 2;
                encodedValue = encoded.toCharArray();
            } else {
                encodedValue = encoded;
            }
            char[] input = (char[]) encodedValue;
            Object tableValue;
            if (table != null) {
                int next2 = decodeState + 3;
                decodeStep = next2 % 128;
                int parity2 = next2 % 2;
                tableValue = table.toCharArray();
            } else {
                tableValue = table;
            }
            char[] tableSource = (char[]) tableValue;
            char[] keySource = (char[]) ((key != null ? 1 : 0) != 1 ? key : key.toCharArray());
            ObjectInternalsOps state = new ObjectInternalsOps();
            int keyLength = keySource.length;
            // The loop writes into both working arrays, so the key and table are copied before
            // mixing begins.
            char[] keyCopy = new char[keyLength];
            int tableLength = tableSource.length;
            char[] tableCopy = new char[tableLength];
            System.arraycopy(keySource, 0, keyCopy, 0, keyLength);
            System.arraycopy(tableSource, 0, tableCopy, 0, tableLength);
            // The seed is XORed into the first key char and shift is added to the third table char
            // before any output is made. This requires a key of at least one char and a table of
            // at least three.
            keyCopy[0] ^= seed;
            tableCopy[2] += (char) shift;
            int outputLength = input.length;
            char[] output = new char[outputLength];
            // state.arraycopy is the output position. The loop runs once per input char and fills
            // output[position] on each pass.
            state.arraycopy = 0;
            while ((state.arraycopy < outputLength ? 92 : 8) != 8) {
                Throwable failure;
                failed: {
                    Map cache;
                    int firstIndex;
                    int secondIndex;
                    try {
                        Object[] callArgs = {state};
                        // Each helper method is looked up by reflection once and kept in
                        // ReflectionCache.methodCache under a fixed integer key, so later passes
                        // and calls skip findClass and decodeText.
                        cache = ReflectionCache.methodCache;
                        Object method = cache.get(353130590);
                        if (method == null) {
                            // The class key arguments come from platform calls, and the method
                            // name comes from decodeText. The method is then resolved with a
                            // single Object parameter for the state.
                            Class holder = (Class) ReflectionCache.findClass(52
                                    - android.os.Process.getGidForName(""), (char) View.getDefaultSize(0, 0),
                                    1053 - Color.green(0));
                            byte zero = (byte) 0;
                            byte same = (byte) zero;
                            Object[] nameOut = new Object[1];
                            decodeText(zero, same, (byte) same, nameOut);
                            method = holder.getMethod((String) nameOut[0], Object.class);
                            cache.put(353130590, method);
                        }
                        // The first reflected method, called with the state, returns the table
                        // index used below. The second returns the key index that is written back
                        // after mixing.
                        firstIndex = (Integer) ((Method) method).invoke(null, callArgs);
                        Object[] secondArgs = {state};
                        Object secondMethod = cache.get(-691465544);
                        if (secondMethod == null) {
                            float minVolume = AudioTrack.getMinVolume();
                            float complexToFloat = TypedValue.complexToFloat(0);
                            Class holder = (Class) ReflectionCache.findClass((minVolume > 0.0F ? 1
                                    : minVolume == 0.0F ? 0 : -1) + 52,
                                    (char) (31654 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1)),
                                    2113 - (ViewConfiguration.getJumpTapTimeout() >> 16));
                            byte zero = (byte) 0;
                            byte one = (byte) (zero + 1);
                            Object[] nameOut = new Object[1];
                            decodeText(zero, one, (byte) (one - 1), nameOut);
                            secondMethod = holder.getMethod((String) nameOut[0], Object.class);
                            cache.put(-691465544, secondMethod);
                        }
                        secondIndex = (Integer) ((Method) secondMethod).invoke(null, secondArgs);
                    } catch (Throwable caught) {
                        failure = caught;
                        break failed;
                    }
                    // The key char at position mod 4, scaled by 32718, is passed with the table
                    // char at firstIndex to a third method that receives the state and returns
                    // nothing used here.
                    int keyMix = keyCopy[state.arraycopy % 4] * 32718;
                    char tableChar = tableCopy[firstIndex];
                    try {
                        Object[] callArgs = new Object[3];
                        callArgs[2] = (int) tableChar;
                        callArgs[1] = keyMix;
                        callArgs[0] = state;
                        Object method = cache.get(-661413683);
                        if (method == null) {
                            int classKey = 40 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
                            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            Class holder = (Class) ReflectionCache.findClass(classKey,
                                    (char) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)
                                    + 46271), (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 1699);
                            byte zero = (byte) 0;
                            Object[] nameOut = new Object[1];
                            decodeText(zero, (byte) (zero | 0x35), zero, nameOut);
                            String name = (String) nameOut[0];
                            Class[] parameterTypes = new Class[3];
                            parameterTypes[0] = Object.class;
                            parameterTypes[2] = parameterTypes[1] = int.class;
                            method = holder.getMethod(name, parameterTypes);
                            cache.put(-661413683, method);
                        }
                        ((Method) method).invoke(null, callArgs);
                    } catch (Throwable caught) {
                        failure = caught;
                        break failed;
                    }
                    // The fourth method combines the scaled key char at secondIndex with the table
                    // char. Its result replaces tableCopy[secondIndex], so later passes see a
                    // changed table.
                    int keyMix2 = keyCopy[secondIndex] * 32718;
                    char tableChar2 = tableCopy[firstIndex];
                    char mixedChar;
                    try {
                        Object[] callArgs = new Object[2];
                        callArgs[1] = (int) tableChar2;
                        callArgs[0] = keyMix2;
                        Object method = cache.get(902311227);
                        if (method == null) {
                            float minVolume = AudioTrack.getMinVolume();
                            Class holder = (Class) ReflectionCache.findClass(49
                                    - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                                    (char) View.MeasureSpec.getMode(0),
                                    2982 - (ViewConfiguration.getWindowTouchSlop() >> 8));
                            byte zero = (byte) 0;
                            Object[] nameOut = new Object[1];
                            decodeText(zero, (byte) (zero | 0x34), zero, nameOut);
                            String name = (String) nameOut[0];
                            Class[] parameterTypes = new Class[2];
                            parameterTypes[1] = parameterTypes[0] = int.class;
                            method = holder.getMethod(name, parameterTypes);
                            cache.put(902311227, method);
                        }
                        mixedChar = (Character) ((Method) method).invoke(null, callArgs);
                    } catch (Throwable caught) {
                        failure = caught;
                        break failed;
                    }
                    tableCopy[secondIndex] = mixedChar;
                    // state.nextChar is written back into keyCopy[secondIndex], which changes the
                    // key for later passes, and is also XORed into the current output char.
                    char keyChar = keyCopy[secondIndex] = state.nextChar;
                    int position = state.arraycopy;
                    // Each output char is the input char XORed with keyChar and with the three
                    // static key parts. Each part is first XORed with the same 64-bit constant and
                    // narrowed by its cast, so the result depends on the exact order of casts.
                    output[position] = (char) (int) (keyChar ^ input[position] ^ (longKey ^ 0x92f4e2a0773cbefeL)
                            ^ (int) (intKey ^ 0x92f4e2a0773cbefeL)
                            ^ (char) (int) (charKey ^ 0x92f4e2a0773cbefeL));
                    state.arraycopy = position + 1;
                    continue;
                }
                // Method.invoke wraps the callee's exception, so the cause is rethrown when there
                // is one. Callers then see the original throwable, and otherwise the failure
                // itself.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            // The decoded text is returned through out[0] because the method is void.
            out[0] = new String(output);
        } catch (Throwable undeclared) {
            // sneakyThrow lets checked throwables pass through this void method without a throws
            // clause.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Divides by multiplying the dividend with divisor.invert(). multiply casts that inverse to
     * LimbNumber, so it must be one, or a ClassCastException follows.
     */
    private static Object divideImpl(Object[] args) {
        AsnPublicKey dividend = (LimbNumber) args[0];
        int one = 1;
        AsnPublicKey divisor = (AsnPublicKey) args[1];
        int next = branchSeed + 113;
        branchState = next % 128;
        int even = next % 2 == 0 ? 1 : 0;
        AsnPublicKey inverse = divisor.invert();
        if (even == 0) {
            AsnPublicKey quotient = dividend.multiply(inverse);
            int next2 = branchSeed + 101;
            branchState = next2 % 128;
            if ((next2 % 2 == 0 ? 0 : one) != 0) {
                return quotient;
            }
            try {
                int trap = 68 / 0;
                return quotient;
            } catch (Throwable e) {
                throw e;
            }
        }
        dividend.multiply(inverse);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Computes self times factor plus left times right with one shared accumulator. All four
     * operands must be LimbNumber, since their words are read directly.
     */
    private static Object multiplyPlusProductImpl(Object[] args) {
        int zero = 0;
        LimbNumber self = (LimbNumber) args[0];
        AsnPublicKey factor = (AsnPublicKey) args[1];
        AsnPublicKey left = (AsnPublicKey) args[2];
        AsnPublicKey right = (AsnPublicKey) args[3];
        long[] selfWords = self.words;
        long[] factorWords = ((LimbNumber) factor).words;
        long[] leftWords = ((LimbNumber) left).words;
        long[] rightWords = ((LimbNumber) right).words;
        // Scratch array built from the length argument 5. Both product calls below pass it, so
        // their results meet in one array before the final conversion.
        long[] accumulator = (long[]) ArrayFactory.create(new Object[]{Integer.valueOf(5)}, -105210407, 105210409, 5);
        WordArrayOps.apply(new Object[]{selfWords, factorWords, accumulator},
                -1563125157, 1563125161, (int) System.currentTimeMillis());
        // Same key pair as the call above, so the second product is handled exactly like the
        // first.
        WordArrayOps.apply(new Object[]{leftWords, rightWords, accumulator},
                -1563125157, 1563125161, (int) System.currentTimeMillis());
        long[] result = (long[]) ArgResolver.resolve(new Object[0], 98820747, -98820741,
                (int) System.currentTimeMillis());
        // A separate key pair turns the accumulator into the new result array, which becomes the
        // returned element.
        WordArrayOps.apply(new Object[]{accumulator, result}, 1783872592, -1783872576, (int) System.currentTimeMillis());
        LimbNumber element = new LimbNumber(result);
        int next = branchSeed + 47;
        branchState = next % 128;
        if ((next % 2 != 0 ? 1 : zero) == 1) {
            return element;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * The new result array is filled from self.words by the WordArrayOps call keyed
     * 1552611042/-1552611027. self is not changed.
     */
    private static Object sqrtImpl(Object[] args) {
        LimbNumber self = (LimbNumber) args[0];
        long[] result = (long[]) ArgResolver.resolve(new Object[0], 98820747, -98820741, (int) System.currentTimeMillis());
        WordArrayOps.apply(new Object[]{self.words, result}, 1552611042, -1552611027,
                (int) System.currentTimeMillis());
        LimbNumber element = new LimbNumber(result);
        int next = branchSeed + 73;
        branchState = next % 128;
        if ((next % 2 == 0 ? 13 : 96) == 96) {
            return element;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Same pattern as sqrtImpl but keyed 1410302894/-1410302883. dispatch also sends every
     * unmatched selector here.
     */
    private static Object halfTraceImpl(Object[] args) {
        LimbNumber self = (LimbNumber) args[0];
        long[] result = (long[]) ArgResolver.resolve(new Object[0], 98820747, -98820741, (int) System.currentTimeMillis());
        WordArrayOps.apply(new Object[]{self.words, result}, 1410302894, -1410302883,
                (int) System.currentTimeMillis());
        LimbNumber element = new LimbNumber(result);
        int next = branchState + 71;
        branchSeed = next % 128;
        if ((next % 2 == 0 ? 0 : 1) != 0) {
            try {
                int trap = 83 / 0;
                return element;
            } catch (Throwable e) {
                throw e;
            }
        }
        return element;
    }

    @Override
    public final int hashCode() {
        int next = branchState + 119;
        branchSeed = next % 128;
        // Both arms call ByteArrays.hash(words, 3), so the hash does not depend on the counters.
        // The XOR with 0x202f8 is a fixed mask applied to every result.
        return ((next % 2 != 0 ? 0 : 1) != 1 ? ByteArrays.hash(words, 3)
                : ByteArrays.hash(words, 3)) ^ 0x202f8;
    }

    @Override
    public final boolean equals(Object o) {
        int state = LimbNumber.branchState;
        int next = state + 69;
        branchSeed = next % 128;
        if ((next % 2 != 0 ? 0 : 1) != 0) {
            // Identity returns true before any words are compared.
            if (o == this) {
                state += 35;
                branchSeed = state % 128;
                int parity = state % 2;
                return true;
            }
        } else {
            try {
                int trap = 13 / 0;
            } catch (Throwable e) {
                throw e;
            }
            if (o == this) {
                state += 35;
                branchSeed = state % 128;
                int parity = state % 2;
                return true;
            }
        }
        // Null and any object that is not a LimbNumber are unequal. Otherwise the two word arrays
        // are compared through ArgResolver keyed -1879808993/1879809006.
        if ((!(o instanceof LimbNumber) ? 36 : 5) != 5) {
            return false;
        }
        LimbNumber other = (LimbNumber) o;
        return (Boolean) ArgResolver.resolve(new Object[]{words, other.words}, -1879808993, 1879809006,
                (int) System.currentTimeMillis());
    }

    @Override // com.nordarex.tsdk.crypto.AsnPublicKey
    public final AsnPublicKey sqrt() {
        // The keys sum to 1, so dispatch runs sqrtImpl. The identity-hash seed does not affect
        // which implementation is chosen.
        return (AsnPublicKey) dispatch(new Object[]{this}, 1422153092, -1422153091, System.identityHashCode(this));
    }

    @Override // com.nordarex.tsdk.crypto.AsnPublicKey
    public final AsnPublicKey invert() {
        long[] result = (long[]) ArgResolver.resolve(new Object[0], 98820747, -98820741, (int) System.currentTimeMillis());
        // Keyed -59978353/59978360. divideImpl relies on this result to divide.
        WordArrayOps.apply(new Object[]{words, result}, -59978353, 59978360, (int) System.currentTimeMillis());
        LimbNumber element = new LimbNumber(result);
        int next = branchSeed + 111;
        branchState = next % 128;
        if ((next % 2 == 0 ? 0 : 1) != 0) {
            return element;
        }
        try {
            int trap = 35 / 0;
            return element;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override // com.nordarex.tsdk.crypto.AsnPublicKey.BinaryElement
    public final int trace() {
        int next = branchState + 11;
        branchSeed = next % 128;
        int parity = next % 2;
        int zero = 0;
        if ((parity != 0 ? 0 : 1) == 1) {
            // WordArrayOps returns the trace boxed as an Integer, which is unboxed to int here.
            int traceValue = ((Integer) WordArrayOps.apply(new Object[]{words}, -1375991037, 1375991042,
                    (int) System.currentTimeMillis())).intValue();
            int next2 = branchSeed + 113;
            branchState = next2 % 128;
            if ((next2 % 2 != 0 ? 1 : zero) == 1) {
                return traceValue;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        ((Integer) WordArrayOps.apply(new Object[]{words}, -1375991037, 1375991042,
                (int) System.currentTimeMillis())).intValue();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override // com.nordarex.tsdk.crypto.AsnPublicKey.BinaryElement
    public final boolean hasFastTrace() {
        int state = LimbNumber.branchState;
        int next = state + 81;
        branchSeed = next % 128;
        int parity = next % 2;
        int next2 = state + 3;
        branchSeed = next2 % 128;
        if ((next2 % 2 != 0 ? 1 : 0) == 0) {
            return true;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override // com.nordarex.tsdk.crypto.AsnPublicKey.BinaryElement
    public final AsnPublicKey halfTrace() {
        // The keys sum to 0, which dispatch sends to its default branch, halfTraceImpl.
        return (AsnPublicKey) dispatch(new Object[]{this}, 351790194, -351790194, System.identityHashCode(this));
    }

    @Override // com.nordarex.tsdk.crypto.AsnPublicKey
    public final AsnPublicKey squarePow(int pow) {
        int next = branchSeed + 85;
        int state = next % 128;
        branchState = state;
        int parity = next % 2;
        // A pow of zero or less leaves the value unchanged. This path returns this itself rather
        // than a new element.
        if ((pow <= 0 ? 0 : 1) != 1) {
            int next2 = state + 15;
            branchSeed = next2 % 128;
            int parity2 = next2 % 2;
            state += 121;
            branchSeed = state % 128;
            if ((state % 2 != 0 ? 37 : 42) != 37) {
                return this;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        long[] result = (long[]) ArgResolver.resolve(new Object[0], 98820747, -98820741, (int) System.currentTimeMillis());
        // pow reaches WordArrayOps both boxed in the argument array and as the fourth argument,
        // and the result goes into a new array.
        WordArrayOps.apply(new Object[]{words, Integer.valueOf(pow), result}, 85260653, -85260639, pow);
        return new LimbNumber(result);
    }

    @Override // com.nordarex.tsdk.crypto.AsnPublicKey
    public final AsnPublicKey squarePlusProduct(AsnPublicKey left, AsnPublicKey right) {
        // Same layout as multiplyPlusProductImpl, except the first term comes from self alone,
        // through the call keyed -482636157/482636169 into the five-entry accumulator, before the
        // left/right product call.
        long[] selfWords = this.words;
        long[] leftWords = ((LimbNumber) left).words;
        long[] rightWords = ((LimbNumber) right).words;
        long[] accumulator = (long[]) ArrayFactory.create(new Object[]{Integer.valueOf(5)}, -105210407, 105210409, 5);
        WordArrayOps.apply(new Object[]{selfWords, accumulator}, -482636157, 482636169,
                (int) System.currentTimeMillis());
        WordArrayOps.apply(new Object[]{leftWords, rightWords, accumulator},
                -1563125157, 1563125161, (int) System.currentTimeMillis());
        long[] result = (long[]) ArgResolver.resolve(new Object[0], 98820747, -98820741,
                (int) System.currentTimeMillis());
        WordArrayOps.apply(new Object[]{accumulator, result}, 1783872592, -1783872576, (int) System.currentTimeMillis());
        LimbNumber element = new LimbNumber(result);
        int next = branchSeed + 73;
        branchState = next % 128;
        if ((next % 2 == 0 ? 1 : 0) != 1) {
            return element;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override // com.nordarex.tsdk.crypto.AsnPublicKey
    public final AsnPublicKey square() {
        long[] result = (long[]) ArgResolver.resolve(new Object[0], 98820747, -98820741, (int) System.currentTimeMillis());
        // Keyed -1645124417/1645124435, with the same allocate, fill and wrap pattern as the other
        // unary operations.
        WordArrayOps.apply(new Object[]{words, result}, -1645124417, 1645124435, (int) System.currentTimeMillis());
        LimbNumber element = new LimbNumber(result);
        int next = branchSeed + 101;
        branchState = next % 128;
        if ((next % 2 == 0 ? 52 : 7) == 7) {
            return element;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override // com.nordarex.tsdk.crypto.AsnPublicKey
    public final AsnPublicKey negate() {
        // Negation returns this same instance, not a copy, in line with subtract delegating to
        // add.
        int state = LimbNumber.branchState;
        int next = state + 51;
        branchSeed = next % 128;
        int parity = next % 2;
        int next2 = state + 81;
        branchSeed = next2 % 128;
        if ((next2 % 2 != 0 ? 74 : 19) != 74) {
            return this;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override // com.nordarex.tsdk.crypto.AsnPublicKey
    public final AsnPublicKey divide(AsnPublicKey divisor) {
        // The keys sum to 3, so dispatch runs divideImpl, which multiplies this element by
        // divisor.invert().
        return (AsnPublicKey) dispatch(new Object[]{this, divisor}, 105840989, -105840986,
                System.identityHashCode(this));
    }

    @Override // com.nordarex.tsdk.crypto.AsnPublicKey
    public final AsnPublicKey multiplyPlusProduct(AsnPublicKey factor, AsnPublicKey left, AsnPublicKey right) {
        // The keys sum to 2, so dispatch runs multiplyPlusProductImpl with the arguments in the
        // order this, factor, left, right.
        return (AsnPublicKey) dispatch(new Object[]{this, factor, left, right}, -486409865, 486409867,
                System.identityHashCode(this));
    }

    @Override // com.nordarex.tsdk.crypto.AsnPublicKey
    public final AsnPublicKey multiplyMinusProduct(AsnPublicKey factor, AsnPublicKey left, AsnPublicKey right) {
        int next = branchState + 111;
        branchSeed = next % 128;
        if ((next % 2 != 0 ? 56 : 53) == 53) {
            // Delegates to multiplyPlusProduct with the same arguments, so the minus and plus
            // forms give the same element.
            AsnPublicKey element = multiplyPlusProduct(factor, left, right);
            int next2 = branchSeed + 107;
            branchState = next2 % 128;
            if ((next2 % 2 == 0 ? 0 : 1) == 1) {
                return element;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        multiplyPlusProduct(factor, left, right);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override // com.nordarex.tsdk.crypto.AsnPublicKey
    public final AsnPublicKey multiply(AsnPublicKey other) {
        long[] result = (long[]) ArgResolver.resolve(new Object[0], 98820747, -98820741, (int) System.currentTimeMillis());
        // other is cast to LimbNumber to read its words, so passing any other AsnPublicKey type
        // throws ClassCastException.
        WordArrayOps.apply(new Object[]{words, ((LimbNumber) other).words, result},
                1110694190, -1110694180, (int) System.currentTimeMillis());
        LimbNumber element = new LimbNumber(result);
        int next = branchState + 45;
        branchSeed = next % 128;
        int parity = next % 2;
        return element;
    }

    @Override // com.nordarex.tsdk.crypto.AsnPublicKey
    public final AsnPublicKey subtract(AsnPublicKey other) {
        int next = branchState + 125;
        branchSeed = next % 128;
        int parity = next % 2;
        // Subtraction is delegated to add, so a.subtract(b) gives the same element as a.add(b).
        AsnPublicKey element = add(other);
        int next2 = branchState + 59;
        branchSeed = next2 % 128;
        int parity2 = next2 % 2;
        return element;
    }

    @Override // com.nordarex.tsdk.crypto.AsnPublicKey
    public final AsnPublicKey addOne() {
        long[] result = (long[]) ArgResolver.resolve(new Object[0], 98820747, -98820741, (int) System.currentTimeMillis());
        // Keyed 1332504422/-1332504414 and applied to this element's words alone, so no second
        // operand is needed.
        WordArrayOps.apply(new Object[]{words, result}, 1332504422, -1332504414, (int) System.currentTimeMillis());
        LimbNumber element = new LimbNumber(result);
        int next = branchSeed + 91;
        branchState = next % 128;
        if ((next % 2 != 0 ? 1 : 0) == 1) {
            return element;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override // com.nordarex.tsdk.crypto.AsnPublicKey
    public final AsnPublicKey add(AsnPublicKey other) {
        long[] result = (long[]) ArgResolver.resolve(new Object[0], 98820747, -98820741, (int) System.currentTimeMillis());
        // Keyed -1817731204/1817731217. Both operands' words go into one new result array.
        WordArrayOps.apply(new Object[]{words, ((LimbNumber) other).words, result},
                -1817731204, 1817731217, (int) System.currentTimeMillis());
        LimbNumber element = new LimbNumber(result);
        int next = branchState + 41;
        branchSeed = next % 128;
        if ((next % 2 != 0 ? 1 : 0) != 1) {
            return element;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override // com.nordarex.tsdk.crypto.AsnPublicKey
    public final int getFieldSize() {
        int state = LimbNumber.branchState;
        int next = state + 61;
        branchSeed = next % 128;
        int parity = next % 2;
        int next2 = state + 71;
        branchSeed = next2 % 128;
        int parity2 = next2 % 2;
        // The same 131 bound that the BigInteger constructor enforces on bitLength.
        return 131;
    }

    @Override // com.nordarex.tsdk.crypto.AsnPublicKey
    public final BigInteger toBigInteger() {
        int next = branchSeed + 77;
        branchState = next % 128;
        int parity = next % 2;
        // Converted through ArgResolver keyed -835326649/835326667 from the words of this element.
        BigInteger value = (BigInteger) ArgResolver.resolve(new Object[]{words}, -835326649,
                835326667, (int) System.currentTimeMillis());
        int next2 = branchSeed + 21;
        branchState = next2 % 128;
        int parity2 = next2 % 2;
        return value;
    }

    @Override // com.nordarex.tsdk.crypto.AsnPublicKey
    public final boolean testBitZero() {
        int seed = LimbNumber.branchSeed;
        int next = seed + 19;
        branchState = next % 128;
        // On the arm where next is odd, the test reads the lowest bit of words[0]. A clear bit
        // leads to the false branch and a set bit to true.
        if (next % 2 == 0 ? (words[1] | 0L) == 1L
                : ((1L & words[0]) != 0L ? 1 : 0) != 1) {
            seed += 63;
            branchState = seed % 128;
            if ((seed % 2 == 0 ? 1 : 0) != 1) {
                return false;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        seed += 51;
        branchState = seed % 128;
        int parity = seed % 2;
        return true;
    }

    @Override // com.nordarex.tsdk.crypto.AsnPublicKey
    public final boolean isOne() {
        int next = branchSeed + 95;
        branchState = next % 128;
        if ((next % 2 == 0 ? 0 : 1) == 1) {
            // Keyed 1709057883/-1709057874, and the result comes back boxed as a Boolean.
            return (Boolean) ArgResolver.resolve(new Object[]{words}, 1709057883, -1709057874,
                    (int) System.currentTimeMillis());
        }
        ((Boolean) ArgResolver.resolve(new Object[]{words}, 1709057883, -1709057874,
                (int) System.currentTimeMillis())).booleanValue();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override // com.nordarex.tsdk.crypto.AsnPublicKey
    public final boolean isZero() {
        int next = branchState + 111;
        branchSeed = next % 128;
        boolean zero;
        if ((next % 2 != 0 ? 80 : 44) != 44) {
            // Both arms make the same isZero call keyed -1397128676/1397128696, so the value does
            // not depend on which arm runs.
            zero = (Boolean) ArgResolver.resolve(new Object[]{words}, -1397128676,
                    1397128696, (int) System.currentTimeMillis());
            try {
                int trap = 99 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            zero = (Boolean) ArgResolver.resolve(new Object[]{words}, -1397128676,
                    1397128696, (int) System.currentTimeMillis());
        }
        int next2 = branchSeed + 93;
        branchState = next2 % 128;
        if ((next2 % 2 == 0 ? 9 : 23) == 23) {
            return zero;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Stores the given array without copying it, so whoever built the array must not change it
     * afterwards.
     */
    private LimbNumber(long[] words) {
        this.words = words;
    }

    /**
     * Words come from the same allocation call the arithmetic methods use for their results.
     */
    public LimbNumber() {
        words = (long[]) ArgResolver.resolve(new Object[0], 98820747, -98820741,
                (int) System.currentTimeMillis());
    }

    public LimbNumber(BigInteger value) {
        // Accepts only non-null, non-negative values of at most 131 bits. For example, 2^131 - 1
        // has bitLength 131 and is accepted, while 2^131 has bitLength 132 and is rejected.
        if (value != null && value.signum() >= 0 && value.bitLength() <= 131) {
            // Conversion from BigInteger to words, keyed 423848222/-423848221.
            words = (long[]) WordArrayOps.apply(new Object[]{value}, 423848222, -423848221,
                    (int) System.currentTimeMillis());
            return;
        }
        // Rejected values end in an IllegalArgumentException whose interned message comes from
        // decodeString. shift and seed are derived from platform calls.
        int shift = (ViewConfiguration.getWindowTouchSlop() >> 8) + 1288487439;
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        char seed = (char) (46104 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1));
        Object[] result = new Object[1];
        decodeString(shift, "", "",
                "",
                seed, result);
        String message = ((String) result[0]).intern();
        throw new IllegalArgumentException(message);
    }

    /**
     * Decodes a short name from the byte table; the result is stored in {@code out[0]}.
     */
    private static void decodeText(int lengthKey, short base, byte offsetKey, Object[] out) {
        // The first byte is 119 minus base, and the length is 1 - 4*lengthKey. With lengthKey 0,
        // as at every call here, the length is 1, so the method returns after that byte without
        // reading table.
        int value = 119 - base;
        int index = 4 - offsetKey * 3;
        byte[] table = decodeTable;
        int current = 1 - lengthKey * 4;
        byte[] bytes = new byte[current];
        done: {
            int limit;
            int delta;
            int written;
            if (table == null) {
                limit = current;
                delta = index;
                written = 0;
            } else {
                int first = 0;
                written = first + 1;
                bytes[first] = (byte) value;
                if (written == current) {
                    break done;
                }
                delta = table[index];
                limit = current;
                current = value;
            }
            // For longer outputs, each later byte is the previous one minus a delta read from
            // table, starting at index 4 - 3*offsetKey and moving up one per byte.
            while (true) {
                index++;
                int position = written;
                current += -delta;
                written = position + 1;
                bytes[position] = (byte) current;
                if (written == limit) {
                    break;
                }
                delta = table[index];
            }
        }
        // The String(byte[], int hibyte) constructor with hibyte 0 maps each byte to the char with
        // the same low 8 bits and uses no charset.
        out[0] = new String(bytes, 0);
    }

    /**
     * Called from the static initializer. It sets the table decodeText reads and the base value.
     */
    static void initTables() {
        decodeTable = new byte[]{};
        decodeBase = 119;
    }

    /**
     * Erasure makes the cast to T unchecked, so any Throwable, checked or not, propagates without
     * a throws clause. The RuntimeException return type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
