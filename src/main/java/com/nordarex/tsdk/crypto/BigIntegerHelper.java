/*
 * Provides BigInteger helpers for the crypto package: random values of a given bit length or
 * within an inclusive range, conversion between unsigned big-endian bytes and BigInteger, a
 * range-checked int conversion, and modular inversion for an odd positive modulus through
 * Dispatcher2 and BlockWriter. Error messages are built at run time by decodeString, which maps a
 * character table through static methods found by reflection and cached in
 * ReflectCache.methodCache, then optionally chains, rotates, reverses and shifts the characters.
 * The seed fields are running counters mod 128 stepped by many methods, and in several methods
 * their parity picks which branch runs. The static initializer must fill encodedBytes and
 * decodeChars before any decode. RecentCache is a separate synchronized record of seen values with
 * an eight-slot ring of the latest ones.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Has no instance fields; everything outside the nested RecentCache is static and shares the
 * counters below.
 */
public final class BigIntegerHelper {

    /**
     * Byte table for getLookupName; decodeString also reads its third entry directly as a name
     * base.
     */
    private static byte[] encodedBytes = null;

    private static int encodedKey = 0;

    /**
     * Source table for decodeString, which maps it into a fresh local array on each call and
     * leaves this field itself unchanged.
     */
    private static char[] decodeChars;

    /**
     * seedCounter and seedZero step each other inside decodeString; each update takes a sum modulo
     * 128.
     */
    private static int seedCounter;

    private static int seedZero;

    /**
     * seedTwo and seedFive play the same roles as the pair above, but for the public helpers and
     * randomBytes.
     */
    private static int seedTwo;

    private static int seedFive;

    /**
     * ZERO is also the lower bound that randomInRange passes when it recurses on a shifted range.
     */
    public static final BigInteger ZERO;
    public static final BigInteger ONE;

    static {
        // Both tables are filled before the decode call below, because decodeString and
        // getLookupName read them.
        initEncodedBytes();
        seedCounter = 0;
        seedZero = 1;
        seedTwo = 0;
        seedFive = 1;
        initChars();
        ZERO = BigInteger.valueOf(0L);
        ONE = BigInteger.valueOf(1L);
        BigInteger.valueOf(2L);
        BigInteger.valueOf(3L);
        int[] params = {};
        Object[] out = new Object[1];
        decodeString(false, params, "", out);
        String hex = ((String) out[0]).intern();
        new BigInteger(hex, 16);
        BigInteger.valueOf(743L).bitLength();
        int next = seedFive + 123;
        seedTwo = next % 128;
        int parity = next % 2;
    }

    // Decodes an obfuscated string from the character table and stores it in out[0].
    private static void decodeString(boolean reverse, int[] params, String mask, Object[] out) {
        // params holds the table offset at [0], the slice length at [1], a per-character shift at
        // [2] and a rotation at [3]. A non-null mask turns on the chained stage, where each mask
        // byte picks one of two helpers.
        try {
            byte[] maskBytes = (byte[]) ((mask != null ? 16 : 74) != 74 ? mask.getBytes("") : mask);
            DecodeState state = new DecodeState();
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] source = decodeChars;
            Throwable error;
            // Any reflective failure sets error and leaves this block; a normal run returns from
            // inside it, so the code after the block only handles errors.
            decode: {
                if ((source != null ? 28 : 6) == 28) {
                    int next = seedCounter + 61;
                    seedZero = next % 128;
                    char[] mapped;
                    int sourceLength;
                    if (next % 2 == 0) {
                        sourceLength = source.length;
                        mapped = new char[sourceLength];
                    } else {
                        sourceLength = source.length;
                        mapped = new char[sourceLength];
                    }
                    // Each table character goes through a static int-to-char method found by
                    // reflection. The method is cached under a fixed key, so the lookup runs only
                    // while the cache has no entry for that key.
                    int index = 0;
                    while (index < sourceLength) {
                        int step = seedCounter + 81;
                        seedZero = step % 128;
                        if (step % 2 == 0) {
                            char c = source[index];
                            char charValue;
                            try {
                                Object[] args = {(int) c};
                                Map cache = ReflectCache.methodCache;
                                Object method = cache.get(436394827);
                                if (method == null) {
                                    Class type = (Class) ReflectCache.loadClass((byte) KeyEvent.getModifierMetaStateMask()
                                            + 52, (char) (TextUtils.indexOf("", '0', 0, 0) + 15255),
                                            (ViewConfiguration.getPressedStateDuration() >> 16) + 424);
                                    byte minusOne = (byte) -1;
                                    byte zero = (byte) (minusOne + 1);
                                    Object[] name = new Object[1];
                                    // With count 0 the lookup name is a single byte, and the
                                    // encoded table is not read.
                                    getLookupName(minusOne, zero, (byte) zero, name);
                                    method = type.getMethod((String) name[0], int.class);
                                    cache.put(436394827, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                error = e;
                                break decode;
                            }
                            mapped[index] = charValue;
                            index %= 1;
                        } else {
                            char c = source[index];
                            char charValue;
                            try {
                                Object[] args = {(int) c};
                                Map cache = ReflectCache.methodCache;
                                Object method = cache.get(436394827);
                                if (method == null) {
                                    Class type = (Class) ReflectCache.loadClass(ImageFormat.getBitsPerPixel(0)
                                            + 52, (char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 15254),
                                            424 - (ViewConfiguration.getTapTimeout() >> 16));
                                    byte minusOne = (byte) -1;
                                    byte zero = (byte) (minusOne + 1);
                                    Object[] name = new Object[1];
                                    getLookupName(minusOne, zero, (byte) zero, name);
                                    method = type.getMethod((String) name[0], int.class);
                                    cache.put(436394827, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                error = e;
                                break decode;
                            }
                            mapped[index] = charValue;
                            index++;
                        }
                    }
                    source = mapped;
                }
                // Takes length characters starting at offset from the mapped table; if offset +
                // length runs past its end, arraycopy throws, and the outer catch passes that on.
                char[] chars = new char[length];
                System.arraycopy(source, offset, chars, 0, length);
                // In the chained stage, each output character is computed from the current input
                // character and the previously decoded character, so the order matters and the
                // mask must be at least length bytes long.
                if ((maskBytes != null ? 0 : 1) != 1) {
                    char[] decoded = new char[length];
                    state.index = 0;
                    char previous = '\0';
                    while (true) {
                        int position = state.index;
                        if ((position < length ? 1 : 0) != 1) {
                            chars = decoded;
                            break;
                        }
                        // A mask byte equal to 1 selects the helper cached under 927710185; any
                        // other value selects the one under 2014389375.
                        if ((maskBytes[position] == 1 ? 57 : 80) != 57) {
                            char current = chars[position];
                            char charValue;
                            try {
                                Object[] args = new Object[2];
                                // previous starts as '\0', so the first character is combined with
                                // zero.
                                args[1] = (int) previous;
                                args[0] = (int) current;
                                Map cache = ReflectCache.methodCache;
                                Object method = cache.get(2014389375);
                                if (method == null) {
                                    Class type = (Class) ReflectCache.loadClass(69
                                            - (android.os.Process.myPid() >> 22),
                                            (char) ((android.os.Process.myPid() >> 22) + 32226),
                                            TextUtils.getCapsMode("", 0, 0) + 934);
                                    byte minusOne = (byte) -1;
                                    // Uses the third entry of encodedBytes as the base of the
                                    // lookup name.
                                    byte third = (byte) encodedBytes[2];
                                    Object[] name = new Object[1];
                                    getLookupName(minusOne, (byte) (minusOne + 1), third, name);
                                    String methodName = (String) name[0];
                                    Class[] parameterTypes = new Class[2];
                                    parameterTypes[1] = parameterTypes[0] = int.class;
                                    method = type.getMethod(methodName, parameterTypes);
                                    cache.put(2014389375, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                error = e;
                                break decode;
                            }
                            decoded[position] = charValue;
                        } else {
                            char current = chars[position];
                            char charValue;
                            try {
                                Object[] args = new Object[2];
                                args[1] = (int) previous;
                                args[0] = (int) current;
                                Map cache = ReflectCache.methodCache;
                                Object method = cache.get(927710185);
                                if (method == null) {
                                    Class type = (Class) ReflectCache.loadClass((ViewConfiguration.getTouchSlop()
                                            >> 8) + 34, (char) KeyEvent.keyCodeFromString(""),
                                            1194 - (ViewConfiguration.getScrollBarSize() >> 8));
                                    byte minusOne = (byte) -1;
                                    byte zero = (byte) (minusOne + 1);
                                    Object[] name = new Object[1];
                                    getLookupName(minusOne, zero, (byte) (zero + 1), name);
                                    String methodName = (String) name[0];
                                    Class[] parameterTypes = new Class[2];
                                    parameterTypes[1] = parameterTypes[0] = int.class;
                                    method = type.getMethod(methodName, parameterTypes);
                                    cache.put(927710185, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                error = e;
                                break decode;
                            }
                            decoded[position] = charValue;
                        }
                        // Feeds the character just written into the next step, so each decoded
                        // character depends on all earlier ones.
                        previous = decoded[state.index];
                        // Advances the decode position through the reflected helper.
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Map cache = ReflectCache.methodCache;
                            Object method = cache.get(625315228);
                            if (method == null) {
                                long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                method = ((Class) ReflectCache.loadClass(52
                                        - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1),
                                        (char) (ViewConfiguration.getTapTimeout() >> 16),
                                        41 - TextUtils.getTrimmedLength(""))).getMethod("", Object.class, Object.class);
                                cache.put(625315228, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            error = e;
                            break decode;
                        }
                    }
                }
                // Rotates left by rotation. For "abcde" with rotation 2, split is 3: "ab" moves to
                // positions 3 and 4 and "cde" moves to 0 through 2, giving "cdeab". Rotation must
                // not exceed length, or split goes negative.
                if ((rotation > 0 ? 32 : 2) != 2) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    int split = length - rotation;
                    System.arraycopy(copy, 0, chars, split, rotation);
                    System.arraycopy(copy, rotation, chars, 0, split);
                }
                // Writes the characters back to front, so "cdeab" becomes "baedc".
                if (reverse) {
                    int next = seedZero + 7;
                    seedCounter = next % 128;
                    int parity = next % 2;
                    char[] reversed = new char[length];
                    int position = 0;
                    while (true) {
                        state.index = position;
                        position = state.index;
                        if (position >= length) {
                            break;
                        }
                        int step = seedZero + 27;
                        seedCounter = step % 128;
                        int stepParity = step % 2;
                        reversed[position] = chars[length - position - 1];
                        position++;
                    }
                    chars = reversed;
                }
                if ((shift > 0 ? 34 : 47) == 34) {
                    int position = 0;
                    while (true) {
                        state.index = position;
                        position = state.index;
                        if (position >= length) {
                            break;
                        }
                        int step = seedCounter + 69;
                        seedZero = step % 128;
                        if (step % 2 == 0) {
                            chars[position] += params[5];
                            position--;
                            continue;
                        }
                        // On the odd-parity path, each character is lowered by params[2], the same
                        // value that was tested against zero above.
                        chars[position] -= params[2];
                        position++;
                    }
                }
                out[0] = new String(chars);
                return;
            }
            // Method.invoke wraps a helper's own exception as the cause of an
            // InvocationTargetException, so the cause is thrown when present instead of the
            // wrapper.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable undeclared) {
            // Passes any Throwable on unchanged, including checked ones, even though this method
            // declares none.
            throw rethrow(undeclared);
        }
    }

    // args[0] is the odd positive modulus, args[1] the value to invert.
    public static Object modOddInverse(Object[] args, int dispatchKey, int dispatchCheck, int seed) {
        BigInteger modulus = (BigInteger) args[0];
        BigInteger value = (BigInteger) args[1];
        int next = seedFive + 51;
        seedTwo = next % 128;
        int parity = next % 2;
        // The checks run in order: an even modulus gives IllegalArgumentException, an odd modulus
        // that is not positive gives ArithmeticException, and a value with no inverse gives
        // ArithmeticException too.
        if (modulus.testBit(0)) {
            if (modulus.signum() == 1) {
                // Brings the value into [0, modulus). With modulus 7, -3 becomes 4 and 10 becomes
                // 3; values already in range are left as they are.
                if ((value.signum() >= 0 ? 1 : 0) == 0 || value.compareTo(modulus) >= 0) {
                    value = value.mod(modulus);
                    int step = seedFive + 1;
                    seedTwo = step % 128;
                    int stepParity = step % 2;
                }
                int bitLength = modulus.bitLength();
                // Both operands are converted with the same dispatch keys and the modulus bit
                // length, so the value is sized by the modulus, not by its own length.
                int[] modulusWords = (int[]) Dispatcher2.dispatch(new Object[]{Integer.valueOf(bitLength), modulus},
                        -1994036753, 1994036774, bitLength);
                int[] valueWords = (int[]) Dispatcher2.dispatch(new Object[]{Integer.valueOf(bitLength), value},
                        -1994036753, 1994036774, bitLength);
                int length = modulusWords.length;
                // The result buffer is sized from the converted modulus array, not from the bit
                // length.
                int[] result = (int[]) Dispatcher2.dispatch(new Object[]{Integer.valueOf(length)}, -1585746473,
                        1585746509, length);
                // A nonzero return from BlockWriter counts as success, and result is then
                // converted back into a BigInteger; zero falls through to the ArithmeticException.
                if (BlockWriter.modOddInverse(modulusWords, valueWords, result) != 0) {
                    return (BigInteger) Dispatcher2.dispatch(new Object[]{Integer.valueOf(length), result}, 1399692685,
                            -1399692640, length);
                }
                int[] params = {};
                Object[] out = new Object[1];
                decodeString(true, params, "", out);
                String message = ((String) out[0]).intern();
                throw new ArithmeticException(message);
            }
            int[] params = {};
            Object[] out = new Object[1];
            decodeString(false, params, "", out);
            String message = ((String) out[0]).intern();
            throw new ArithmeticException(message);
        }
        int[] params = {};
        Object[] out = new Object[1];
        decodeString(false, params, "", out);
        String message = ((String) out[0]).intern();
        throw new IllegalArgumentException(message);
    }

    static void initChars() {
        decodeChars = new char[]{};
    }

    private static byte[] randomBytes(int bitLength, SecureRandom random) throws IllegalArgumentException {
        int next = seedTwo + 43;
        seedFive = next % 128;
        int parity = next % 2;
        if (bitLength > 0) {
            // Rounds the bit length up to whole bytes and masks off the surplus. For 12 bits: 2
            // bytes, 4 surplus bits, mask 255 >>> 4 = 0x0F, so the value is below 2^12. With no
            // surplus, the mask is 255 and nothing changes.
            int byteLength = (bitLength + 7) / 8;
            byte[] bytes = new byte[byteLength];
            random.nextBytes(bytes);
            // Clear the surplus high bits of the first byte.
            bytes[0] &= (byte) (255 >>> (byteLength << 3) - bitLength);
            int step = seedFive + 71;
            seedTwo = step % 128;
            int stepParity = step % 2;
            return bytes;
        }
        int[] params = {};
        Object[] out = new Object[1];
        decodeString(true, params, "", out);
        String message = ((String) out[0]).intern();
        throw new IllegalArgumentException(message);
    }

    public static BigInteger randomBigInteger(int bitLength, SecureRandom rng) {
        // Signum 1 reads the bytes as an unsigned magnitude, so the result lies in [0,
        // 2^bitLength).
        BigInteger bigInteger = new BigInteger(1, randomBytes(bitLength, rng));
        int next = seedFive + 21;
        seedTwo = next % 128;
        if ((next % 2 != 0 ? 0 : 1) != 0) {
            return bigInteger;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public static BigInteger modularOp(BigInteger a, BigInteger b) {
        // a becomes the modulus and b the value, so the result is the inverse of b modulo a, with
        // the same exceptions as modOddInverse.
        return (BigInteger) modOddInverse(new Object[]{a, b}, 690088089, -690088089,
                (int) System.currentTimeMillis());
    }

    public static int toIntChecked(BigInteger bigInteger) {
        int next = seedFive + 57;
        seedTwo = next % 128;
        // On the even-parity path, only values with bitLength at most 31 pass, which is exactly
        // the int range: -2^31 has bitLength 31 and passes, while 2^31 has bitLength 32 and raises
        // ArithmeticException.
        if ((next % 2 != 0 ? 51 : 14) != 14 ? bigInteger.bitLength() <= 56 : bigInteger.bitLength() <= 31) {
            int intValue = bigInteger.intValue();
            int step = seedTwo + 3;
            seedFive = step % 128;
            if ((step % 2 == 0 ? 1 : 0) != 1) {
                return intValue;
            }
            try {
                int quotient = 59 / 0;
                return intValue;
            } catch (Throwable e) {
                throw e;
            }
        }
        int[] params = {};
        Object[] out = new Object[1];
        decodeString(true, params, "", out);
        String message = ((String) out[0]).intern();
        throw new ArithmeticException(message);
    }

    public static BigInteger fromBytes(byte[] data, int offset, int length) {
        copy: {
            // When the whole array is asked for (offset 0, length equal to data.length), it is
            // passed on directly; any other window is copied into a slice first.
            if (offset == 0) {
                int next = seedFive + 103;
                seedTwo = next % 128;
                if ((next % 2 != 0 ? 44 : 23) == 44) {
                    int dataLength = data.length;
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                if (length == data.length) {
                    break copy;
                }
            }
            byte[] slice = new byte[length];
            System.arraycopy(data, offset, slice, 0, length);
            int next = seedFive + 13;
            seedTwo = next % 128;
            int parity = next % 2;
            data = slice;
        }
        // Reads the bytes as an unsigned big-endian magnitude, so {0xFF} gives 255, not -1.
        return new BigInteger(1, data);
    }

    public static BigInteger randomInRange(BigInteger min, BigInteger max, SecureRandom rng) {
        int compareTo = min.compareTo(max);
        // The range is inclusive: equal bounds return min, and min greater than max raises
        // IllegalArgumentException.
        if (compareTo >= 0) {
            if (compareTo <= 0) {
                return min;
            }
            int[] params = {};
            Object[] out = new Object[1];
            decodeString(true, params, "", out);
            String message = ((String) out[0]).intern();
            throw new IllegalArgumentException(message);
        }
        // A min that is small next to max is handled by rejection sampling. Otherwise the range is
        // shifted to [0, max - min] and sampled recursively, and the zero lower bound always takes
        // the sampling branch. Example: min 1000 and max 1023 have 10 bits each; since 10 > 5, the
        // code draws from [0, 23] with 5-bit candidates and adds 1000.
        if ((min.bitLength() > max.bitLength() / 2 ? 29 : 16) != 29) {
            int attempt = 0;
            while (true) {
                // After 1000 rejected draws, it falls back to a value one bit shorter than max -
                // min, plus min. That value is always below max, so the result stays in range but
                // not uniform.
                if ((attempt < 1000 ? 1 : 0) != 1) {
                    return randomBigInteger(max.subtract(min).bitLength() - 1, rng)
                            .add(min);
                }
                int next = seedFive + 7;
                seedTwo = next % 128;
                if (next % 2 == 0) {
                    // Candidates have the bit length of max and are kept only if they fall within
                    // [min, max].
                    BigInteger candidate = randomBigInteger(max.bitLength(), rng);
                    if ((candidate.compareTo(min) >= 0 ? 60 : 59) == 60) {
                        int step = seedTwo + 71;
                        seedFive = step % 128;
                        int parity = step % 2;
                        if ((candidate.compareTo(max) <= 0 ? 1 : 0) != 0) {
                            return candidate;
                        }
                    }
                    attempt++;
                    continue;
                }
                randomBigInteger(max.bitLength(), rng).compareTo(min);
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
        }
        return randomInRange(ZERO, max.subtract(min), rng).add(min);
    }

    public static byte[] toFixedLengthBytes(int fixedLength, BigInteger value) {
        int next = seedTwo + 45;
        seedFive = next % 128;
        if (next % 2 != 0) {
            // Produces exactly fixedLength big-endian bytes. An array already of that length is
            // returned as is on the even-parity inner path, and shorter magnitudes are padded with
            // leading zeros.
            byte[] byteArray = value.toByteArray();
            int sameLength = byteArray.length == fixedLength ? 11 : 27;
            int marker = 4;
            if (sameLength != 27) {
                int step = seedTwo + 39;
                seedFive = step % 128;
                if ((step % 2 != 0 ? 26 : marker) == 26) {
                    return byteArray;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // Skip the sign byte that toByteArray() may prepend.
            int start;
            if ((byteArray[0] == 0 ? 0 : 1) != 1 && (byteArray.length != 1 ? 1 : 0) != 0) {
                int step = seedTwo + 103;
                seedFive = step % 128;
                int parity = step % 2;
                start = 1;
            } else {
                start = 0;
            }
            // Example: 255 gives {0x00, 0xFF}. The sign byte is skipped, so count is 1, and
            // fixedLength 4 yields {0, 0, 0, 0xFF}.
            int count = byteArray.length - start;
            // A magnitude longer than fixedLength raises IllegalArgumentException rather than
            // being truncated.
            if (count <= fixedLength) {
                byte[] result = new byte[fixedLength];
                System.arraycopy(byteArray, start, result, fixedLength - count, count);
                return result;
            }
            int[] params = {};
            Object[] out = new Object[1];
            decodeString(true, params, "", out);
            String message = ((String) out[0]).intern();
            throw new IllegalArgumentException(message);
        }
        int byteCount = value.toByteArray().length;
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Builds a reflection lookup name from the encoded byte table and stores it in out[0].
    private static void getLookupName(int offset, int count, int base, Object[] out) {
        // Writes count * 3 + 1 bytes. The first byte is base * 3 + 65, and each later byte adds
        // the next table entry, starting at offset + 5. Every call in this class passes count 0,
        // so only the first byte is written and the table is never indexed.
        int length = count * 3 + 1;
        int index = offset + 4;
        byte[] table = encodedBytes;
        int value = base * 3 + 65;
        byte[] bytes = new byte[length];
        int position;
        if (table == null) {
            value = index + value;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            bytes[position] = (byte) value;
            if (++position == length) {
                // This String constructor takes a high byte of 0, so each byte becomes the char
                // with the same low 8 bits and no charset is used.
                out[0] = new String(bytes, 0);
                return;
            }
            index++;
            value += table[index];
        }
    }

    static void initEncodedBytes() {
        // encodedKey is set alongside the table; this must run before decodeString first reaches
        // the mask stage.
        encodedBytes = new byte[]{};
        encodedKey = 102;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the generic T is erased, so the Throwable leaves unchanged. The
        // RuntimeException return type only lets callers write throw rethrow(...), and this method
        // never returns normally.
        throw (T) thrown;
    }

    /**
     * Records BigIntegers that have been added and answers whether an equal value was seen before.
     */
    public static final class RecentCache {

        /**
         * Static counters shared by every instance, while synchronized locks only the instance, so
         * two caches can update them at the same moment.
         */
        private static int flowCounter = 1;

        private static int flowState;

        /**
         * Keys are matched by equals and hashCode. Weak keys let an entry vanish once nothing else
         * holds that BigInteger.
         */
        private final Map<BigInteger, Boolean> seen = new WeakHashMap<>();

        /**
         * Holds each added key strongly, so the latest additions stay in seen until their slot is
         * overwritten.
         */
        private final BigInteger[] recent = new BigInteger[8];

        /**
         * Ring position for the next write into recent.
         */
        private int next = 0;

        public final synchronized boolean contains(BigInteger k) {
            int state = flowState;
            // (s & 7) + (s | 7) equals s + 7, because a & b plus a | b is always a + b; for s = 3
            // this gives 10.
            int step = (state & 7) + (state | 7);
            flowCounter = step % 128;
            int parity = step % 2;
            boolean containsKey = seen.containsKey(k);
            int counter = flowCounter;
            int sum = (counter & 0x5c) + (counter | 0x5c);
            // Since sum | -1 is -1, this is -2 - ~sum, which equals sum - 1. So adjusted is
            // counter + 91.
            int adjusted = ((sum | 0xffffffff) << 1) - ~sum;
            flowState = adjusted % 128;
            int adjustedParity = adjusted % 2;
            return containsKey;
        }

        public final synchronized void add(BigInteger k) {
            int counter = flowCounter;
            int masked = counter & 0x2f;
            int combined = -(-(counter | 0x2f));
            // 2 * (c | 47) - (c ^ 47) equals c + 47, so step is flowCounter + 47. Its parity picks
            // the branch below.
            int step = ((masked | combined) << 1) - (combined ^ masked);
            flowState = step % 128;
            // The even-step branch stores k and advances the ring slot by one, wrapping after slot
            // 7.
            if ((step % 2 != 0 ? 5 : 24) != 5) {
                seen.put(k, Boolean.TRUE);
                BigInteger[] recent = this.recent;
                int slot = next;
                recent[slot] = k;
                // Equivalent to (slot + 1) % recent.length.
                int low = slot & 1;
                next = (low + (slot ^ 1 | low)) % recent.length;
            } else {
                seen.put(k, Boolean.TRUE);
                BigInteger[] recent = this.recent;
                int slot = next;
                recent[slot] = k;
                next = slot * 1 << recent.length;
            }
            int counterAfter = flowCounter;
            int maskedAfter = counterAfter & 0x7d;
            // By the same identity, 2 * (c | 125) - (c ^ 125) equals c + 125, so flowState becomes
            // (flowCounter + 125) mod 128.
            int result = ((counterAfter ^ 0x7d | maskedAfter) << 1)
                    - ((counterAfter | 0x7d) & ~maskedAfter);
            flowState = result % 128;
            int resultParity = result % 2;
        }
    }
}
