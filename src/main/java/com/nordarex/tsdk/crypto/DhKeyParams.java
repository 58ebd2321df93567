/*
 * Sets up the parameters of an elliptic curve over a prime field: the modulus, coefficient a from
 * GroupConstants, coefficient b as 3, an order read from an encoded string, cofactor 1 and
 * coordinate system 2. Elements are KeyValue wrappers of BigIntegers or int arrays, and points are
 * FieldElementHolder pairs. The constructor gets the order's text from decryptString, which
 * rebuilds characters one at a time through methods looked up reflectively and cached in
 * ReflectionCache.methodCache. Static fields hold the decoding seed, the byte table and step
 * counters that every instance shares.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;

public final class DhKeyParams extends Context2.KeyFactory {
    /**
     * Decoding key: decryptString XORs it with a constant to seed CharCipherState.decode, and
     * passes it unchanged to the per-character method.
     */
    private static long seed;
    /**
     * Table of signed increments that decodeBytes adds to a running byte value.
     */
    private static byte[] encodedKey;
    private static int keyOffset;
    /**
     * Field modulus, copied from KeyValue.modulus during class initialisation and shared by all
     * instances.
     */
    private static BigInteger prime;

    /**
     * Point holder with both coordinates null; getInfinity returns this same object on every call.
     */
    private FieldElementHolder chain = new FieldElementHolder(this, null, null);

    static void initEncodedKey() {
        encodedKey = new byte[]{};
        keyOffset = 112;
    }

    /**
     * Step counters shared across calls; each update adds a constant and reduces modulo 128, so
     * the values stay within 0..127. decryptString uses the decode pair and the other methods use
     * the branch pair.
     */
    private static int decodeState;
    private static int decodeStep;
    private static int branchState = 0;
    private static int branchStep = 1;

    static {
        // The table, counters and seed must be set before any instance is created, because the
        // constructor decodes through them and passes prime to the superclass.
        initEncodedKey();
        decodeState = 0;
        decodeStep = 1;
        branchState = 0;
        branchStep = 1;
        initSeed();
        prime = KeyValue.modulus;
        new KeyValue(GroupConstants.defaultElement);

        // With branchStep at 1, step is 12, so branchState becomes 12.
        int step = branchStep + 11;
        branchState = step % 128;
        if (step % 2 != 0) {
            int unused = 82 / 0;
        }
    }

    public DhKeyParams() {
        super(prime);
        coefficientA = fromBigInteger(GroupConstants.baseCoefficient);
        coefficientB = fromBigInteger(BigInteger.valueOf(3L));
        // Any double-tap timeout below 65536 ms shifts to 0, so the length is 1.
        int length = 1 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
        Object[] result = new Object[1];
        decryptString("", length, result);
        byte[] orderBytes = Codec.decode(((String) result[0]).intern());
        // Signum 1 reads the decoded bytes as an unsigned magnitude, so a leading high bit cannot
        // make the order negative.
        order = new BigInteger(1, orderBytes);
        cofactor = BigInteger.valueOf(1L);
        // The value 2 is the only mode that supportsCoordinateSystem accepts.
        coordinateSystem = 2;
    }

    static void initSeed() {
        seed = -4766770151583719232L;
    }

    /**
     * Reads only args[0] and args[1]. It takes an int array from Dispatcher2.dispatch and hands it
     * to FieldArithmetic.dispatch together with the random source, then wraps that array in a
     * KeyValue.
     */
    public static Object buildPair(Object[] args, int first, int second, int third) {
        DhKeyParams params = (DhKeyParams) args[0];
        SecureRandom random = (SecureRandom) args[1];
        int[] values = (int[]) Dispatcher2.dispatch(new Object[0], -1099021077, 1099021107,
                (int) System.currentTimeMillis());
        FieldArithmetic.dispatch(new Object[]{random, values}, -1755442533, 1755442536, (int) System.currentTimeMillis());
        KeyValue value = new KeyValue(values);
        int step = branchState + 63;
        branchStep = step % 128;
        int parity = step % 2;
        return value;
    }

    @Override
    public final AsnPublicKey randomElement(SecureRandom random) {
        // KeyValue is assignable to AsnPublicKey, as fromBigInteger shows, so the cast of
        // buildPair's result holds.
        return (AsnPublicKey) buildPair(new Object[]{this, random}, 1254835958, -1254835958, System.identityHashCode(this));
    }

    @Override
    public final KeyPair2 getInfinity() {
        int step = branchState + 117;
        int nextStep = branchStep = step % 128;
        int parity = step % 2;
        FieldElementHolder chain = this.chain;
        int finalStep = nextStep + 5;
        branchState = finalStep % 128;
        int finalParity = finalStep % 2;
        return chain;
    }

    @Override
    public final KeyPair2 createPoint(AsnPublicKey first, AsnPublicKey second) {
        // Pairs the two coordinates with this curve, so the point keeps a reference to its
        // parameters.
        FieldElementHolder pair = new FieldElementHolder(this, first, second);
        int step = branchStep + 107;
        branchState = step % 128;
        if (step % 2 == 0) {
            return pair;
        } else {
            throw null;
        }
    }

    @Override
    public final AsnPublicKey fromBigInteger(BigInteger value) {
        AsnPublicKey wrapped = new KeyValue(value);
        int step = branchState + 75;
        branchStep = step % 128;
        if (step % 2 != 0) {
            return wrapped;
        } else {
            throw null;
        }
    }

    @Override
    public final int getFieldSize() {
        int step = branchStep + 101;
        branchState = step % 128;
        int bitLength;
        if (step % 2 != 0) {
            // Gives the field size in bits, taken from the shared modulus.
            bitLength = prime.bitLength();
            int unused = 73 / 0;
        } else {
            bitLength = prime.bitLength();
        }
        return bitLength;
    }

    @Override
    public final boolean supportsCoordinateSystem(int mode) {
        int currentStep = branchStep;
        int step = currentStep + 101;
        branchState = step % 128;
        if (step % 2 == 0) {
            // Matches the coordinateSystem value of 2 set in the constructor.
            if (mode != 2) {
                currentStep += 51;
                branchState = currentStep % 128;
                int parity = currentStep % 2;
                return false;
            }
            return true;
        } else {
            throw null;
        }
    }

    @Override
    public final Context2 cloneCurve() {
        // A new instance runs the constructor again, which decodes the order once more; the
        // modulus stays the shared static value.
        DhKeyParams params = new DhKeyParams();
        int step = branchState + 41;
        branchStep = step % 128;
        if (step % 2 == 0) {
            int unused = 7 / 0;
            return params;
        }
        return params;
    }

    // Builds a short string from the encoded table; used to look up reflective method names.
    private static void decodeBytes(short offsetSeed, int valueSeed, byte lengthSeed, Object[] result) {
        // The arguments map linearly to length, start index and first byte; an argument of 0 gives
        // length 1, start index 3 and starting value 113.
        int length = 1 - lengthSeed * 3;
        int position = 3 - offsetSeed * 4;
        byte[] table = encodedKey;
        int value = 113 - valueSeed * 2;
        byte[] bytes = new byte[length];
        int index = 0;
        // Without a table, the first byte is derived from position and length instead.
        if (table == null) {
            value = position + length;
        }
        while (true) {
            position++;
            bytes[index] = (byte) value;
            if (++index == length) {
                // This constructor uses 0 as the high byte, so each char is the byte read as
                // unsigned, from 0 to 255.
                result[0] = new String(bytes, 0);
                return;
            }
            value += table[position];
        }
    }

    // Decodes an obfuscated string; each character is transformed by a reflectively resolved method.
    private static void decryptString(String str, int length, Object[] result) {
        try {
            int step = decodeState + 57;
            decodeStep = step % 128;
            int parity = step % 2;
            char[] chars = str != null ? str.toCharArray() : null;
            CharCipherState state = new CharCipherState();
            // The first four decoded chars act as a header; they are XORed into later chars and
            // left out of the result.
            char[] decoded = CharCipherState.decode(seed ^ 0x25344a1df206043bL, chars, length);
            state.index = 4;
            int nextStep = decodeStep + 31;
            decodeState = nextStep % 128;
            int nextParity = nextStep % 2;
            Throwable error;
            while (true) {
                int index = state.index;
                if (index >= decoded.length) {
                    // Once every char from index 4 on has been replaced, the result is the decoded
                    // array minus its four-char header.
                    result[0] = new String(decoded, 4, decoded.length - 4);
                    return;
                }
                int offset = state.offset = index - 4;
                // Each char is mixed with one header char picked by index modulo 4, so index 6
                // uses decoded[2].
                long mixed = decoded[index] ^ decoded[index % 4];
                long position = offset;
                long key = seed;
                Map methodCache;
                char decodedChar;
                try {
                    Object[] args = new Object[3];
                    args[2] = key;
                    args[1] = position;
                    args[0] = mixed;
                    methodCache = ReflectionCache.methodCache;
                    // The Method is looked up by an integer key and cached, so reflection resolves
                    // it only on the first character.
                    Object method = methodCache.get(-45983516);
                    if (method == null) {
                        Class target = (Class) ReflectionCache.loadClass((ViewConfiguration.getLongPressTimeout() >> 16) + 35,
                                (char) (54922 - Color.red(0)), (android.os.Process.myTid() >> 22) + 2693);
                        Object[] nameHolder = new Object[1];
                        // All-zero arguments give a one-char method name, because length = 1 - 0 *
                        // 3.
                        decodeBytes((byte) 0, (byte) 0, (byte) 0, nameHolder);
                        String methodName = (String) nameHolder[0];
                        Class[] parameterTypes = new Class[]{long.class, long.class, long.class};
                        method = target.getMethod(methodName, parameterTypes);
                        methodCache.put(-45983516, method);
                    }
                    decodedChar = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    error = t;
                    break;
                }
                decoded[index] = decodedChar;
                try {
                    Object[] args = new Object[2];
                    // The loop reads state.index again after this call, so moving through the
                    // array depends on this call updating it.
                    args[1] = state;
                    args[0] = state;
                    Object method = methodCache.get(2129558084);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass(TextUtils.getOffsetBefore("", 0) + 51,
                                (char) View.MeasureSpec.getSize(0),
                                (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 92))
                                .getMethod("", Object.class, Object.class);
                        methodCache.put(2129558084, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    error = t;
                    break;
                }
            }
            // Reflective calls wrap exceptions, so the cause is rethrown when one exists, and the
            // wrapper itself is rethrown when it does not.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
