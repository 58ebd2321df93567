/*
 * Supplies a binary-field context by extending Context2.Binary: the constructor passes 163, 3, 6
 * and 7 to the superclass, sets both coefficients to the element for 1, the cofactor to 2 and the
 * coordinate system to 6, and takes the order from a string run through decodeString and
 * Codec.decode. Field elements come from fromBigInteger, which packs its arguments for dispatch
 * and createElement; points come from createPoint as ExprNode2 objects. Static counters shared by
 * every instance advance on each call. The static initializer runs initKeys and initSeed first,
 * because buildString reads keyBytes and decodeString reads keySeed.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

public final class KeyProvider extends Context2.Binary {
    // Counters stepped on each call; their parity picks between the normal path and a failing one.
    private static int tempIndex;
    /**
     * Set by initSeed; decodeString XORs it with a constant to seed DecoderState.transform and
     * also passes it to the per-character helper.
     */
    private static long keySeed;
    private static int phase;
    /**
     * Byte table that buildString steps through; initKeys sets it to a non-null array.
     */
    private static byte[] keyBytes = null;
    private static int keyFlag = 0;
    private static int tempIndexAlt;
    private static int phaseNext;

    static {
        initKeys();
        tempIndex = 0;
        tempIndexAlt = 1;
        phase = 0;
        phaseNext = 1;
        initSeed();
        new BinaryFieldElement(StateCodes.STATE_1);
        // phase is 0 here, so tempPhase is 93 and phaseNext becomes 93; 93 is odd, so branchValue
        // is 43 and nothing is thrown.
        int tempPhase = phase + 93;
        phaseNext = tempPhase % 128;
        int modResult = tempPhase % 2;
        boolean condition = modResult == 0;
        int branchValue = condition ? 62 : 43;
        if (branchValue != 43) {
            try {
                throw null;
            } catch (Throwable throwable) {
                throw rethrow(throwable);
            }
        }
    }
    /**
     * Each instance's point with null parts, which getInfinity returns each time instead of
     * building a new one.
     */
    private ExprNode2 node = new ExprNode2(this, null, null);

    /**
     * Only params is read; opcode, salt and scopeHash do not affect the result.
     */
    public static Object dispatch(Object[] params, int opcode, int salt, int scopeHash) {
        return createElement(params);
    }

    // Decodes an obfuscated string; each character is transformed through reflectively resolved helpers.
    private static void decodeString(String input, int seed, Object[] output) {
        try {
            int currentIndex = tempIndexAlt;
            int nextIndex = currentIndex + 81;
            tempIndex = nextIndex % 128;
            int parity = nextIndex % 2;
            Object chars;
            if (input != null) {
                currentIndex += 79;
                tempIndex = currentIndex % 128;
                int inputParity = currentIndex % 2;
                chars = input.toCharArray();
            } else {
                chars = input;
            }
            char[] charInput = (char[]) chars;
            DecoderState decoder = new DecoderState();
            // The transformed array holds four leading characters that act as a key; the loop
            // starts at index 4 and the result leaves them out.
            char[] decodedChars = DecoderState.transform(keySeed ^ 0x25344a1df206043bL, charInput, seed);
            decoder.position = 4;
            while (true) {
                int i = decoder.position;
                if (i >= decodedChars.length) {
                    break;
                }
                int nextIndexAlt = tempIndexAlt + 83;
                tempIndex = nextIndexAlt % 128;
                int nextNextIndex = nextIndexAlt % 2;
                int shift = decoder.offset = i - 4;
                // Each character is XORed with one of the four key characters chosen by i % 4, so
                // index 6 uses index 2.
                long diff = decodedChars[i] ^ decodedChars[i % 4];
                long shiftValue = shift;
                long seedValue = keySeed;
                Map methodCache;
                char result;
                try {
                    Object[] charArgs = new Object[3];
                    charArgs[2] = seedValue;
                    charArgs[1] = shiftValue;
                    charArgs[0] = diff;
                    // Both resolved Method objects are cached under fixed integer keys, so class
                    // loading and lookup happen only on the first character of the first decode.
                    methodCache = ReflectionCache.methodCache;
                    Object method = methodCache.get(-45983516);
                    if (method == null) {
                        Class owner = (Class) ReflectionCache.loadClass(34
                                - TextUtils.indexOf("", '0', 0, 0), (char) (TextUtils.indexOf("", "", 0) + 54922),
                                2693 - TextUtils.getTrimmedLength(""));
                        byte zero = (byte) 0;
                        Object[] nameOutput = new Object[1];
                        buildString(zero, zero, zero, nameOutput);
                        String methodName = (String) nameOutput[0];
                        method = owner.getMethod(methodName, long.class, long.class, long.class);
                        methodCache.put(-45983516, method);
                    }
                    result = (Character) ((Method) method).invoke(null, charArgs);
                } catch (Throwable throwable) {
                    // Method.invoke wraps exceptions thrown by the target, so the cause is
                    // rethrown when present.
                    Throwable cause = throwable.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw throwable;
                }
                decodedChars[i] = result;
                try {
                    Object[] stepArgs = new Object[2];
                    stepArgs[1] = decoder;
                    stepArgs[0] = decoder;
                    Object method = methodCache.get(2129558084);
                    if (method == null) {
                        int classKey = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 51;
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        // Nothing else in the loop changes decoder.position, so the loop only ends
                        // because this call advances it.
                        method = ((Class) ReflectionCache.loadClass(classKey,
                                (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) - 1),
                                92 - Color.argb(0, 0, 0, 0))).getMethod("", Object.class, Object.class);
                        methodCache.put(2129558084, method);
                    }
                    ((Method) method).invoke(null, stepArgs);
                } catch (Throwable throwable) {
                    Throwable cause = throwable.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw throwable;
                }
            }
            // Characters from index 4 onward form the decoded string.
            output[0] = new String(decodedChars, 4, decodedChars.length - 4);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static Object createElement(Object[] params) {
        // The provider is cast but not used; only params[1] shapes the element.
        KeyProvider provider = (KeyProvider) params[0];
        BigInteger point = (BigInteger) params[1];
        BinaryFieldElement element = new BinaryFieldElement(point);
        // Advances phaseNext from phase; with phase 0 the sum 43 is odd, so the element is
        // returned.
        int nextPhase = phase + 43;
        phaseNext = nextPhase % 128;
        boolean shouldReturn = nextPhase % 2 != 0;
        if (shouldReturn) {
            return element;
        } else {
            try {
                throw null;
            } catch (Throwable throwable) {
                throw rethrow(throwable);
            }
        }
    }

    static void initSeed() {
        keySeed = -4962193014593645633L;
    }

    @Override
    public final KeyPair2 getInfinity() {
        // Both updates derive phase from the same phaseNext, so the second one replaces the first.
        int nextPhase = phaseNext;
        int updatedPhase = nextPhase + 113;
        phase = updatedPhase % 128;
        int modResult = updatedPhase % 2;
        ExprNode2 currentNode = this.node;
        int finalPhase = nextPhase + 99;
        phase = finalPhase % 128;
        int finalMod = finalPhase % 2;
        return currentNode;
    }

    @Override
    public final KeyPair2 createPoint(AsnPublicKey left, AsnPublicKey right) {
        // A new ExprNode2 is built on every call, unlike getInfinity's shared node.
        ExprNode2 newNode = new ExprNode2(this, left, right);
        int nextPhase = phase + 55;
        phaseNext = nextPhase % 128;
        boolean shouldReturn = (nextPhase % 2 != 0);
        if (shouldReturn) {
            return newNode;
        }
        try {
            throw null;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public final AsnPublicKey fromBigInteger(BigInteger value) {
        // Passes this and the value in the order createElement reads them, params[0] then
        // params[1].
        return (AsnPublicKey) dispatch(new Object[]{this, value}, -1734368131, 1734368131, System.identityHashCode(this));
    }

    @Override
    public final int getFieldSize() {
        int nextPhase = phaseNext;
        // The parity of phaseNext + 83 picks the result: phaseNext 43 gives 126, which is even, so
        // 163 is returned and 43 + 19 = 62 is also even.
        int updatedPhase = nextPhase + 83;
        phase = updatedPhase % 128;
        int result;
        if (updatedPhase % 2 != 0) {
            result = 8642;
        } else {
            result = 163;
        }
        int finalPhase = nextPhase + 19;
        phase = finalPhase % 128;
        boolean shouldReturn = finalPhase % 2 != 0;
        if (shouldReturn) {
            int dummy = 53 / 0;
        }
        return result;
    }

    @Override
    public final boolean supportsCoordinateSystem(int arg) {
        int nextPhase = phase + 41;
        phaseNext = nextPhase % 128;
        boolean modResult = (nextPhase % 2 != 0);
        // Only coordinate system 6, the one the constructor sets, is reported as supported.
        if (arg != 6) {
            return false;
        }
        int finalPhase = phaseNext + 19;
        phase = finalPhase % 128;
        boolean shouldReturn = finalPhase % 2 != 0;
        if (shouldReturn) {
            int dummy = 71 / 0;
        }
        return true;
    }

    @Override
    public final Context2 cloneCurve() {
        // Re-runs the full constructor, including the decode of the order, instead of copying this
        // instance's fields.
        KeyProvider newProvider = new KeyProvider();
        int nextPhase = phase + 121;
        phaseNext = nextPhase % 128;
        int modResult = nextPhase % 2;
        return newProvider;
    }

    public KeyProvider() {
        // 163 matches the even-parity result of getFieldSize.
        super(163, 3, 6, 7);
        AsnPublicKey p = fromBigInteger(BigInteger.valueOf(1));
        // Both coefficients share one element object built for 1.
        this.coefficientA = this.coefficientB = p;
        int prefix = Color.alpha(0);
        Object[] output = new Object[1];
        String keyData = "";
        decodeString(keyData, prefix, output);
        String keyStrPart = (String) output[0];
        // Interning makes equal decoded strings share one String instance before conversion to
        // bytes.
        String keyStr = keyStrPart.intern();
        byte[] keyBytes = Codec.decode(keyStr);
        // Signum 1 reads the bytes as an unsigned big-endian magnitude, so the order is never
        // negative even when the top bit is set.
        this.order = new BigInteger(1, keyBytes);
        BigInteger field = BigInteger.valueOf(2);
        this.cofactor = field;
        this.coordinateSystem = 6;
    }

    // Builds a string from the embedded byte table, used as a reflective method name.
    private static void buildString(short offset, short length, byte saltLow, Object[] output) {
        // The output holds length * 4 + 1 bytes; all-zero arguments give a single byte.
        int byteCount = length * 4 + 1;
        byte[] keyBytesLocal = keyBytes;
        // Each output byte is a running sum: it starts from offset and is increased by one table
        // byte per step.
        int firstByte = 113 - offset * 3;
        int secondIndex = saltLow * 3 + 4;
        byte[] buffer = new byte[byteCount];
        int bufferLength = byteCount - 1;
        int index;
        // A null table makes the start index add into the first byte and move forward once; with a
        // table present, the loop starts from the computed index.
        if (keyBytesLocal == null) {
            int step = secondIndex;
            secondIndex++;
            firstByte += step;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            buffer[index] = (byte) firstByte;
            int nextIndex = index + 1;
            // The last byte is stored before this check ends the loop, so the table is read only
            // byteCount - 1 times.
            if (index == bufferLength) {
                // This String constructor uses 0 as the high byte, so each char equals its byte
                // value read as unsigned.
                output[0] = new String(buffer, 0);
                return;
            }
            byte nextByte = keyBytesLocal[secondIndex];
            secondIndex++;
            firstByte += nextByte;
            index = nextIndex;
        }
    }

    static void initKeys() {
        // Called first by the static initializer, so buildString finds a non-null array.
        keyBytes = new byte[0];
        keyFlag = 88;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased at run time, so checked exceptions pass through this cast unchecked; callers
        // write throw rethrow(t) only so the compiler sees the path end, since this method never
        // returns.
        throw (T) thrown;
    }
}
