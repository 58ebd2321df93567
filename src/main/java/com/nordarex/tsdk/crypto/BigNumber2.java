/*
 * Represents an element bounded by the constant VALUE as an array of int words, and implements
 * field-style arithmetic by allocating a fresh result array and handing operand and result arrays
 * to FieldArithmetic.dispatch and IntArrayOps.dispatch, selected by numeric keys. Inversion,
 * multiplication and square root go through this class's own static dispatch, which picks a case
 * from the sum of its first two int arguments. The static initializer has to set the key bytes and
 * key characters before anything else, because decodeString and advance read them while building
 * VALUE and the exception message. Strings are produced by decodeString through reflected helper
 * methods that are cached in ReflectionCache.methodCache.
 */
package com.nordarex.tsdk.crypto;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

public final class BigNumber2 extends AsnPublicKey.Base
{
    /**
     * Exclusive upper bound for values accepted from a BigInteger; getFieldSize reports its bit
     * length, and hashCode mixes in its hash.
     */
    public static final BigInteger VALUE;
    /**
     * Word representation shared with the dispatch helpers; the protected constructor stores the
     * given array itself, so whoever passes an array must not reuse it afterwards.
     */
    protected int[] words;
    private static char keyCharC;
    private static char keyCharD;
    private static char keyCharB;
    private static char keyCharA;
    private static byte[] keyBytes;
    private static int keyIndex;

    static
    {
        // Key bytes and characters are set first, since the decodeString call below reads the key
        // characters on every round.
        initKeyBytes();
        initKeyChars();

        Object[] resultParams = new Object[1];
        decodeString("", 132, resultParams);
        byte[] bytes = Codec.decode(((String) resultParams[0]).intern());
        // Signum 1 reads the decoded bytes as an unsigned big-endian magnitude, so VALUE is never
        // negative.
        VALUE = new BigInteger(1, bytes);
    }

    public BigNumber2() {
        // Uses the same allocation keys as every arithmetic method, so new instances start from
        // the same freshly allocated array.
        this.words = ((int[]) IntArrayOps.dispatch(new Object[] { Integer.valueOf(0x11) }, -1585746473, 1585746509, 0x11));
    }

    protected BigNumber2(int[] words)
    {
        this.words = words;
    }

    public BigNumber2(BigInteger val)
    {
        // Accepts only values in the range 0 to VALUE minus one; for example, zero passes, while
        // VALUE itself and minus one are rejected.
        if ((val == null) || (val.signum() < 0) || (val.compareTo(VALUE) >= 0)) {
            Object[] resultParams = new Object[1];
            decodeString("", 41, resultParams);
            throw new IllegalArgumentException(((String) resultParams[0]).intern());
        }
        // Converts the BigInteger into its word form through FieldArithmetic.
        this.words = ((int[]) FieldArithmetic.dispatch(new Object[] { val }, 432681067, -432681066, (int) System.currentTimeMillis()));
    }

    @Override
    public final int hashCode()
    {
        // VALUE is static, so its hash is identical for every instance and only the words tell
        // instances apart.
        return this.VALUE.hashCode() ^ ByteArrays.hashCode(this.words, 17);
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BigNumber2)) {
            return false;
        }
        BigNumber2 other = (BigNumber2) obj;

        int temp[] = this.words;
        int temp1[] = other.words;

        // Compares the two word arrays with the same keys that sqrt uses to confirm a root, so
        // equals and the root check agree.
        return ((Boolean) IntArrayOps.dispatch(new Object[]{17, temp, temp1}, -1353633279, 1353633313, 17)).booleanValue();
    }

    @Override
    public final AsnPublicKey square()
    {
        int[] words1 = (int[]) IntArrayOps.dispatch(new Object[] { Integer.valueOf(17) }, -1585746473, 1585746509, 17);
        // The source words are only read; the result goes into the newly allocated words1, leaving
        // this instance unchanged.
        FieldArithmetic.dispatch(new Object[] { this.words, words1 }, 1587406764, -1587406764, (int) System.currentTimeMillis());
        return new BigNumber2(words1);
    }

    @Override
    public final AsnPublicKey divide(AsnPublicKey that) {
        int[] words1 = (int[]) IntArrayOps.dispatch(new Object[] { Integer.valueOf(17) }, -1585746473, 1585746509, 17);
        // inverts the divisor, then multiplies it with this value
        FieldArithmetic.dispatch(new Object[] { ((BigNumber2) that).words, words1 }, -274549332, 274549334, (int) System.currentTimeMillis());
        // Reuses words1 as both input and output, so the inverse is overwritten by the product and
        // no second array is needed.
        FieldArithmetic.dispatch(new Object[] { words1, this.words, words1 }, 1722281370, -1722281355, (int) System.currentTimeMillis());
        BigNumber2 result = new BigNumber2(words1);
        return result;
    }

    @Override
    public final AsnPublicKey invert()
    {
        // The keys add up to 1, which selects the inverse case in dispatch.
        AsnPublicKey result = (AsnPublicKey) dispatch(new Object[] { this }, -348432786, 348432787, System.identityHashCode(this));
        return result;
    }

    @Override
    public final AsnPublicKey sqrt()
    {
        // The keys add up to 0; no case matches that, so dispatch falls through to the square-root
        // branch.
        AsnPublicKey result = (AsnPublicKey) dispatch(new Object[] { this }, -351133868, 351133868, System.identityHashCode(this));
        return result;
    }

    @Override
    public final AsnPublicKey negate()
    {
        int[] words1 = (int[]) IntArrayOps.dispatch(new Object[] { Integer.valueOf(17) }, -1585746473, 1585746509, 17);
        FieldArithmetic.dispatch(new Object[] { this.words, words1 }, 1280025121, -1280025114, (int) System.currentTimeMillis());
        AsnPublicKey result = new BigNumber2(words1);
        return result;
    }

    @Override
    public final AsnPublicKey add(AsnPublicKey that)
    {
        int[] words1 = (int[]) IntArrayOps.dispatch(new Object[] { Integer.valueOf(17) }, -1585746473, 1585746509, 17);
        FieldArithmetic.dispatch(new Object[] { this.words, ((BigNumber2) that).words, words1 }, 321542858, -321542849, (int) System.currentTimeMillis());
        AsnPublicKey result = new BigNumber2(words1);
        return result;
    }

    @Override
    public final AsnPublicKey addOne()
    {
        int[] words1 = (int[]) IntArrayOps.dispatch(new Object[] { Integer.valueOf(17) }, -1585746473, 1585746509, 17);
        FieldArithmetic.dispatch(new Object[] { this.words, words1 }, 975181575, -975181569, (int) System.currentTimeMillis());
        AsnPublicKey result = new BigNumber2(words1);
        return result;
    }

    @Override
    public final AsnPublicKey subtract(AsnPublicKey that)
    {
        int[] words1 = (int[]) IntArrayOps.dispatch(new Object[] { Integer.valueOf(17) }, -1585746473, 1585746509, 17);
        FieldArithmetic.dispatch(new Object[] { this.words, ((BigNumber2) that).words, words1 }, -40647333, 40647338, (int) System.currentTimeMillis());
        AsnPublicKey result = new BigNumber2(words1);
        return result;
    }

    @Override
    public final AsnPublicKey multiply(AsnPublicKey that)
    {
        // The keys add up to 2, which selects the product case in dispatch.
        AsnPublicKey result = (AsnPublicKey) dispatch(new Object[] { this, that }, -1325409598, 1325409600, System.identityHashCode(this));
        return result;
    }

    @Override
    public final int getFieldSize()
    {
        return this.VALUE.bitLength();
    }

    @Override
    public final BigInteger toBigInteger()
    {
        return (BigInteger) IntArrayOps.dispatch(new Object[] { Integer.valueOf(0x11), this.words }, 1399692685, -1399692640, 17);
    }

    @Override
    public final boolean testBitZero()
    {
        int temp[] = this.words;
        // Bit zero counts as set only when the helper returns exactly 1.
        return (((Integer) IntArrayOps.dispatch(new Object[] { temp }, -1549720553, 1549720582, (int) System.currentTimeMillis())).intValue() == 1);
    }

    @Override
    public final boolean isOne()
    {
        int temp[] = this.words;
        boolean result = ((Boolean) IntArrayOps.dispatch(new Object[] { Integer.valueOf(0x11), temp }, -1519002500, 1519002533, 17)).booleanValue();
        return result;
    }

    @Override
    public final boolean isZero()
    {
        // Same keys as the zero test inside the square-root branch of dispatch.
        boolean temp = ((Boolean) IntArrayOps.dispatch(new Object[] { Integer.valueOf(0x11), words }, -1867411362, 1867411371, 17)).booleanValue();
        return temp;
    }

    public static Object dispatch(Object[] objArray, int i, int i2, int i3) {
        BigNumber2 bigNumber2;
        // the operation is chosen by the sum of the first two keys
        switch (i + i2)
        {
            case 1: {
                // inverse
                BigNumber2 source = (BigNumber2) objArray[0];
                int[] words1 = (int[]) IntArrayOps.dispatch(new Object[]{17}, -1585746473, 1585746509, 17);

                // Same FieldArithmetic keys as the first step of divide, so divide amounts to this
                // inverse followed by the product case.
                FieldArithmetic.dispatch(new Object[]{source.words, words1}, -274549332, 274549334, (int) System.currentTimeMillis());

                bigNumber2 = new BigNumber2(words1);
                break;
            }
            case 2: {
                // product
                BigNumber2 source = (BigNumber2) objArray[0];
                AsnPublicKey other = (AsnPublicKey) objArray[1];
                int[] words1 = (int[]) IntArrayOps.dispatch(new Object[]{17}, -1585746473, 1585746509, 17);

                FieldArithmetic.dispatch(new Object[]{source.words, ((BigNumber2) other).words, words1}, 1722281370, -1722281355, (int) System.currentTimeMillis());

                bigNumber2 = new BigNumber2(words1);
                break;
            }
            default: {
                // square root; zero and one are returned unchanged, null when there is no root
                bigNumber2 = (BigNumber2) objArray[0];
                int[] words1 = bigNumber2.words;
                // In this early exit bigNumber2 still refers to the argument itself, so the caller
                // gets back the same instance rather than a copy.
                if (((Boolean) IntArrayOps.dispatch(new Object[]{17, words1}, -1867411362, 1867411371, 17)).booleanValue()
                        || ((Boolean) IntArrayOps.dispatch(new Object[]{17, words1}, -1519002500, 1519002533, 17)).booleanValue()) {
                    break;
                }
                // A scratch array allocated with 33, next to the 17 used for root and check, is
                // shared by both calls that follow.
                int[] scratch = (int[]) IntArrayOps.dispatch(new Object[]{33}, -1585746473, 1585746509, 33);
                int[] root = (int[]) IntArrayOps.dispatch(new Object[]{17}, -1585746473, 1585746509, 17);
                int[] check = (int[]) IntArrayOps.dispatch(new Object[]{17}, -1585746473, 1585746509, 17);

                FieldArithmetic.dispatch(new Object[]{words1, 519, root, scratch}, 29515892, -29515881, 519);
                FieldArithmetic.dispatch(new Object[]{root, check, scratch}, 1269435850, -1269435842, (int) System.currentTimeMillis());

                // A candidate is accepted only if check equals the original words; this comparison
                // is how an input without a root is recognised.
                if (((Boolean) IntArrayOps.dispatch(new Object[]{17, words1, check}, -1353633279, 1353633313, 17)).booleanValue()) {
                    return new BigNumber2(root);
                }
                return null;
            }
        }
        return bigNumber2;
    }

    /**
     * Deciphers input two characters at a time in place: each pair goes through 16 rounds, each
     * round updates the second character from the first and then the first from the second, and z
     * starts at 58224 and drops by 40503 per round. The result is cut to bytesLength characters,
     * and any failure is rethrown unchecked.
     */
    private static void decodeString(String input, int bytesLength, Object[] resultParams) {
        try {
            char[] inputArray = input != null ? input.toCharArray() : null;
            CharCursor cursor = new CharCursor();

            char[] result = new char[inputArray.length];

            cursor.position = 0;
            char[] temp = new char[2];

            while (cursor.position < inputArray.length) {
                int position = cursor.position;
                temp[0] = inputArray[position];
                // Reads two characters per step, so the input is expected to have an even length.
                temp[1] = inputArray[position + 1];

                int z = 58224;
                for (int j = 0; j < 16; j++) {
                    char first = temp[0];
                    temp[1] = decipherRound(temp[1], first + z ^ (first << 4) + (char) (int) (keyCharB ^ 0x8c7f1b8cf2d29489L), first >>> 5, keyCharA);

                    char second = temp[1];
                    temp[0] = decipherRound(temp[0], second + z ^ (second << 4) + (char) (int) (keyCharC ^ 0x8c7f1b8cf2d29489L), second >>> 5, keyCharD);

                    z -= 40503;
                }

                result[cursor.position] = temp[0];
                result[(cursor.position + 1)] = temp[1];
                advance(cursor);
            }

            resultParams[0] = new String(result, 0, bytesLength);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Looks up a static four-int method by reflection once, caches it under a fixed key, and
     * invokes it for each round; the cause of a wrapped invocation failure is rethrown in place of
     * the wrapper.
     */
    private static char decipherRound(int value, int mixed, int shifted, int key) throws Throwable {
        try {
            Map methodCache = ReflectionCache.methodCache;
            Object method = methodCache.get(278554171);
            if (method == null) {
                Class cls = (Class) ReflectionCache.loadClass(43, (char) 52893, 339);
                method = cls.getMethod("", int.class, int.class, int.class, int.class);
                methodCache.put(278554171, method);
            }
            return (Character) ((Method) method).invoke(null, value, mixed, shifted, key);
        } catch (Throwable throwable) {
            Throwable cause = throwable.getCause();
            if (cause != null) {
                throw cause;
            }
            throw throwable;
        }
    }

    // moves the cursor on to the next pair of characters
    private static void advance(CharCursor cursor) throws Throwable {
        // The target method name is built from the first key byte by decodeBytesToString and
        // resolved only on the first call; later calls reuse the cached Method.
        try {
            Object[] args = new Object[] { cursor, cursor };
            Map methodCache = ReflectionCache.methodCache;
            Object method = methodCache.get(575768547);
            if (method == null) {
                Class cls = (Class) ReflectionCache.loadClass(39, (char) 0, 1740);
                byte seed = keyBytes[0];
                Object[] name = new Object[1];
                decodeBytesToString(seed, seed, seed, name);
                method = cls.getMethod((String) name[0], Object.class, Object.class);
                methodCache.put(575768547, method);
            }
            ((Method) method).invoke(null, args);
        } catch (Throwable throwable) {
            Throwable cause = throwable.getCause();
            if (cause != null) {
                throw cause;
            }
            throw throwable;
        }
    }

    static void initKeyChars()
    {
        keyCharA = 64515;
        keyCharB = 8640;
        keyCharC = 29709;
        keyCharD = 885;
    }

    static void initKeyBytes() {
        keyBytes = new byte[] {};
        keyIndex = 241;
    }

    /**
     * Builds a byte array of length 1 - 4*lengthSeed whose first byte is 3*valueSeed + 110 and
     * whose later bytes are running sums over keyBytes starting at index 5 - 3*offsetSeed; for
     * example, a seed of -1 gives a length of 5, a start of 107 and an offset of 8.
     */
    private static void decodeBytesToString(int lengthSeed, int valueSeed, int offsetSeed, Object[] resultParams) {
        byte[] bArr = keyBytes;
        int offset = 5 - offsetSeed * 3;
        int length = 1 - lengthSeed * 4;
        int value = valueSeed * 3 + 110;
        byte[] bArr2 = new byte[length];
        int index = 0;
        if (bArr == null) {
            value = length + value;
            offset++;
        }
        while (true) {
            int next = index + 1;
            bArr2[index] = (byte) value;
            if (next == length) {
                // This String constructor takes each byte as the low eight bits of a character and
                // zero as the high byte.
                resultParams[0] = new String(bArr2, 0);
                return;
            }
            value += bArr[offset];
            index = next;
            offset++;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
