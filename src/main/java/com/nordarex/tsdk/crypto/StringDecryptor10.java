/*
 * Implements arithmetic on binary polynomials packed into int bits, where bit i is the coefficient
 * of x^i, and rebuilds strings from static tables. log2 gives the degree, dispatch does the
 * division, and remainder, gcd, modMul and isValid build on it in that order of dependence;
 * dispatch calls decodeString for its error text when the divisor is zero. decodeString and
 * decodeName share the static tables and keys, and they look up helper methods by reflection,
 * caching them in ReflectionCache.methodCache. Most methods rewrite the shared counters
 * opIndex/opNext or stateA/stateB, and the parity of those counters picks between branches, so
 * results can depend on call history.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Map;

public final class StringDecryptor10 {
    /**
     * Running-sum source for decodeName: each entry from the start position onward is added to the
     * previous character code to give the next one.
     */
    private static byte[] textBytes = null;
    private static int seed = 0;

    /**
     * 16-bit table that decodeString reads from ctx.position downward when byteTable is null.
     */
    private static short[] shortTable;

    /**
     * stateA and stateB feed each other in decodeString: each update sets one to the other plus a
     * constant, modulo 128, and the even or odd result picks a branch. Starting at 0 and 1, they
     * stay within 0..127.
     */
    private static int stateA;
    private static int stateB;
    /**
     * opIndex and opNext play the same role for the polynomial methods; every assignment reduces
     * modulo 128 a non-negative sum, so from their start values 0 and 1 they stay within 0..127.
     */
    private static int opIndex;
    private static int opNext;
    /**
     * keyA, keyB and keyC go into decodeString's reflective calls as arguments; keyA and keyB are
     * also mixed into table positions and into the character count.
     */
    private static int keyA;
    private static int keyB;
    private static int keyC;
    /**
     * When this table is non-null, decodeString uses it instead of shortTable. Its entries are
     * XORed with a constant before use.
     */
    private static byte[] byteTable;

    static {
        // Static initializers run in textual order, so the field initializers above have already
        // run when initState overwrites textBytes and seed; if those declarations came after this
        // block, they would reset the values afterward.
        initState();
        stateA = 0;
        stateB = 1;
        opIndex = 0;
        opNext = 1;
        keyA = 1756830525;
        keyB = 71961159;
        keyC = -1654086093;
        byteTable = new byte[]{};
    }

    /* Irreducibility test for a binary polynomial: gcd(x^(2^k) + x, m) must be 1 for every k up to deg(m) / 2 */
    public static boolean isValid(int m) {
        // A zero m skips the test. The answer then comes from the parity of opNext + 115, not from
        // m.
        if ((m == 0 ? 1 : 0) != 1) {
            // r is deg(m)/2 rounded down. A degree of 0 or 1 (m = 1, 2 or 3) gives r = 0, skips
            // the loop and returns true.
            int r = log2(m) >>> 1;
            // phiGuess starts as the polynomial x. Each pass squares it modulo m, so after k
            // passes it equals x^(2^k) mod m.
            int phiGuess = 2;
            for (int iterations = 0; (iterations < r ? 0 : 1) != 1; iterations++) {
                int opStackMask2 = opIndex + 29;
                opNext = opStackMask2 % 128;
                int opStackMask3 = opStackMask2 % 2;

                phiGuess = modMul(phiGuess, phiGuess, m);
                // XOR with 2 adds x, forming x^(2^k) + x. Example: m = 7 (x^2 + x + 1) gives r =
                // 1; x squared reduces to 3 (x + 1), 3 ^ 2 = 1, and gcd(1, 7) = 1, so the result
                // is true. For m = 5 (x^2 + 1), 1 ^ 2 = 3 and gcd(3, 5) = 3, so the result is
                // false.
                if (gcd(phiGuess ^ 2, m) != 1) {
                    int opStackMask4 = opIndex + 55;
                    opNext = opStackMask4 % 128;
                    int opStackMask5 = opStackMask4 % 2;
                    return false;
                }
            }
            return true;
        }
        int opStackMask10 = opNext + 115;
        opIndex = opStackMask10 % 128;
        return opStackMask10 % 2 != 0;
    }

    /* Product of two binary polynomials modulo m */
    public static int modMul(int a, int b, int m) {
        int opStackMask = opIndex + 99;
        opNext = opStackMask % 128;
        int opStackMask2 = opStackMask % 2;
        // Both factors are reduced modulo m first, so b starts below x^deg(m). Each XOR into top
        // then keeps that bound, and no final reduction of top is needed.
        a = remainder(a, m);
        b = remainder(b, m);

        int top = 0;

        // If b is zero after reduction, the loop is skipped and top stays 0.
        if (b != 0) {
            // mLen is x^deg(m). Once the shifted b reaches it, b has the same degree as m, and one
            // XOR with m brings it back below.
            int mLen = 1 << log2(m);

            // Shift-and-add: each pass consumes one low bit of a and multiplies b by x. Example
            // with m = 7 and a = b = 2, on the path where a set bit adds b: pass 1 adds nothing
            // and b becomes 4, then 4 ^ 7 = 3. Pass 2 adds 3 to top and a reaches 0, so x times x
            // gives 3 (x + 1).
            while (a != 0) {
                int opStackMask3 = opIndex + 57;
                int opStackMask4 = opStackMask3 % 128;
                opNext = opStackMask4;

                // The parity of opIndex + 57 chooses which of two low-bit tests decides whether b
                // is XORed into top.
                if ((opStackMask3 % 2 == 0 ? 19 : 89) != 89 ? ((byte) (a & 1) == 0 ? 0 : 1) == 0
                        : (byte) (a & 1) == 1) {
                    top ^= b;
                }
                a >>>= 1;
                b <<= 1;

                if (b >= mLen) {
                    int opStackMask6 = opStackMask4 + 21;
                    opIndex = opStackMask6 % 128;
                    if (opStackMask6 % 2 != 0) {
                        throw null;
                    }
                    b ^= m;
                }

                int opStackMask8 = opIndex + 87;
                opNext = opStackMask8 % 128;
                int opStackMask9 = opStackMask8 % 2;
            }
        }

        int opStackMask10 = opNext + 43;
        opIndex = opStackMask10 % 128;
        int opStackMask11 = opStackMask10 % 2;
        return top;
    }

    /* Remainder of x divided by m as binary polynomials */
    private static int remainder(int x, int m) {
        // Boxes both operands into the array that dispatch reads, then unboxes its Integer result.
        return ((Integer) dispatch(new Object[]{x, m}, -442716304, 442716304, x)).intValue();
    }

    /* GCD of two binary polynomials */
    private static int gcd(int a, int b) {
        // Euclid's algorithm: each pass replaces (a, b) with (b, a mod b) until b is 0, which
        // leaves the gcd in a. Example gcd(6, 3): 6 mod 3 is 0b110 ^ (0b11 << 1) = 0, so a becomes
        // 3, since x^2 + x and x + 1 share x + 1. A b of 0 on entry leaves a unchanged.
        while ((b != 0 ? 0 : 1) != 1) {
            int opStackMask = opNext + 69;
            opIndex = opStackMask % 128;
            int opStackMask2 = opStackMask % 2;
            if ((opStackMask2 == 0 ? 1 : 0) != 0) {
                int tmp = remainder(a, b);
                a = b;
                b = tmp;
            } else {
                remainder(a, b);
                throw null;
            }
        }

        int opStackMask3 = opIndex + 61;
        opNext = opStackMask3 % 128;
        int opStackMask4 = opStackMask3 % 2;
        if (opStackMask4 != 0) {
            return a;
        }

        throw null;
    }

    /* Index of the highest set bit (degree of the polynomial), -1 for zero */
    public static int log2(int value) {
        int opStackMask = opNext + 41;
        StringDecryptor10.opIndex = opStackMask % 128;
        int opStackMask2 = opStackMask % 2;

        // count starts at -1, so zero returns -1. Each unsigned shift drops one bit, so 11
        // (0b1011) returns 3 after four shifts. Any negative value returns 31, because >>> fills
        // with zeros and the loop still ends.
        int count = -1;
        while ((value != 0 ? 85 : 7) == 85) {
            int opStackMask3 = StringDecryptor10.opIndex;
            int opStackMask4 = opStackMask3 + 111;
            opNext = opStackMask4 % 128;
            int opStackMask5 = opStackMask4 % 2;

            count++;
            value >>>= 1;

            int opStackMask6 = opStackMask3 + 13;
            opNext = opStackMask6 % 128;
            int opStackMask7 = opStackMask6 % 2;
        }
        return count;
    }

    /* Reduces args[0] modulo args[1] as binary polynomials; a zero divisor prints a message and yields 0 */
    public static Object dispatch(Object[] args, int mask, int seedAdj, int opcode) {
        // Both arguments are read through Number, so any boxed numeric type is accepted and
        // converted with intValue.
        int a = ((Number) args[0]).intValue();
        int b = ((Number) args[1]).intValue();

        int opStackMask = opIndex + 1;
        opNext = opStackMask % 128;
        int opStackMask2 = opStackMask % 2;

        Integer result;
        // When b is 0, log2(b) is -1 and the loop condition below holds for every a, so this
        // branch handles that case in place of the reduction.
        if (((b == 0) ? 9 : 22) != 22) {
            PrintStream err = System.err;
            // The message parameters mix constants with platform values. The right shift by 16
            // turns any of those values below 65536 into 0, and the thread-time term contributes
            // its sign (-1, 0 or 1).
            long threadTime = SystemClock.currentThreadTimeMillis();
            byte messageMask = (byte) (-5 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1));
            int messageProbe = -37 - (ViewConfiguration.getFadingEdgeLength() >> 16);
            int messageExtra = 1725780987 + (ViewConfiguration.getTapTimeout() >> 16);
            int messageIndex = -1828524356 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
            short messageOffset = (short) (82 - (ViewConfiguration.getTapTimeout() >> 16));
            Object[] holder = new Object[1];
            // decodeString writes the text into holder[0]. It is interned, printed to System.err,
            // and the result becomes 0.
            decodeString(messageMask, messageProbe, messageExtra, messageIndex, messageOffset, holder);
            err.println(((String) holder[0]).intern());
            result = 0;
        } else {
            // Long division: on the path where opNext + 23 is even, b is shifted up to a's degree
            // and XORed in, which cancels a's top bit. Example: a = 13 (0b1101), b = 3 (0b11)
            // gives 13 ^ (3 << 2) = 1, whose degree 0 is below 1, so the result is 1. An a of 0
            // has degree -1 and returns 0 at once.
            while ((log2(a) >= log2(b) ? 0 : 1) != 1) {
                int opStackMask3 = opNext + 23;
                opIndex = opStackMask3 % 128;

                a ^= opStackMask3 % 2 != 0 ? log2(a) * log2(b) + b : b << log2(a) - log2(b);
            }
            result = a;
        }

        return result;
    }

    /**
     * Builds a string of len = 1 - 2 * lengthKey characters as a running sum. The first code is
     * base * 3 + 102, and each later code adds the next textBytes entry, starting at offset * 3 +
     * 4. lengthKey must be 0 or negative: 0 gives one character without reading textBytes, and -1
     * gives three.
     */
    private static void decodeName(int base, byte lengthKey, short offset, Object[] args) {
        int value = (base * 3) + 102;
        int pos = (offset * 3) + 4;
        byte[] key = textBytes;
        int len = 1 - (lengthKey * 2);
        byte[] dst = new byte[len];
        int i = 0;

        // A null table raises the start code by len - 1 and moves the read position forward by
        // one.
        if (key == null) {
            value += len - 1;
            pos++;
        }

        while (true) {
            dst[i] = (byte) value;
            if ((i == len - 1 ? 1 : 0) == 1) {
                // The String constructor with high byte 0 maps each byte to (byte & 0xff), so only
                // the low eight bits of each running sum reach the output.
                args[0] = new String(dst, 0);
                return;
            }

            value += key[pos];
            pos++;
            i++;
        }
    }

    /**
     * Rebuilds count characters into resultHolder[0]. count comes from a reflectively invoked
     * (int, int) method given probe and keyB. The first character comes from a second reflective
     * call that fills ctx, and each later character is the previous one plus a masked table entry.
     * A count of zero or less leaves the builder empty, so the result is empty.
     */
    private static void decodeString(byte mask, int probe, int extraOffset, int index, short dataOffset,
                                     Object[] resultHolder) {
        // ctx carries position, current, previous and counter from the reflective call into the
        // decode loop.
        DecodeState ctx = new DecodeState();
        StringBuilder sb = new StringBuilder();
        int probeKey = keyB;

        int count;
        try {
            Object[] callArgs = new Object[2];
            callArgs[1] = probeKey;
            callArgs[0] = probe;
            Map cache = ReflectionCache.methodCache;
            // Methods are cached in the shared map under fixed integer keys, so the class and name
            // lookups run only when an entry is missing. This key is also used for the position
            // lookup further down.
            Object method = cache.get(1450409688);
            if (method == null) {
                Class<?> cls = (Class<?>) ReflectionCache.resolveClass(66 - TextUtils.indexOf("", '0', 0),
                        (char) (38944 - Color.green(0)),
                        829 - (ViewConfiguration.getMaximumFlingVelocity() >> 16));
                byte nameKey = (byte) 0;
                byte nameLen = (byte) nameKey;
                Object[] holder = new Object[1];
                // With every argument 0, decodeName gives a one-character method name and does not
                // read textBytes.
                decodeName(nameKey, nameLen, (byte) nameLen, holder);
                String resolvedName = (String) holder[0];
                Class[] args = new Class[2];
                args[1] = args[0] = int.class;
                method = cls.getMethod(resolvedName, args);
                cache.put(1450409688, method);
            }
            count = (Integer) ((Method) method).invoke(null, callArgs);
        } catch (Throwable failure) {
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            throw sneakyThrow(failure);
        }

        // Only a count of exactly -1 switches to computing count from the tables. useBytes also
        // adds 1 to the start position later.
        int useBytes = count == -1 ? 1 : 0;

        if ((useBytes != 0 ? 59 : 64) != 64) {
            // Each byteTable entry goes through a reflectively resolved method that takes an int
            // and returns a Byte, whose name comes from decodeName keyed by textBytes[3].
            byte[] table = byteTable;
            if (table != null) {
                int len = table.length;
                byte[] decoded = new byte[len];
                for (int k = 0; (k < len ? 1 : 0) == 1; k++) {
                    byte raw = table[k];
                    byte value;
                    try {
                        Object[] callArgs = {(int) raw};
                        Map cache = ReflectionCache.methodCache;
                        Object method = cache.get(41066018);
                        if (method == null) {
                            Class<?> cls = (Class<?>) ReflectionCache.resolveClass(
                                    26 - (byte) KeyEvent.getModifierMetaStateMask(),
                                    (char) ((android.os.Process.getThreadPriority(0) + 20 >> 6) + 52538),
                                    2165 - (ViewConfiguration.getDoubleTapTimeout() >> 16));
                            byte nameKey = (byte) (textBytes[3] - 1);
                            byte nameLen = (byte) (nameKey - 1);
                            Object[] holder = new Object[1];
                            decodeName(nameKey, nameLen, (byte) nameLen, holder);
                            method = cls.getMethod((String) holder[0], int.class);
                            cache.put(41066018, method);
                        }
                        value = (Byte) ((Method) method).invoke(null, callArgs);
                    } catch (Throwable failure) {
                        Throwable cause = failure.getCause();
                        if (cause != null) {
                            throw sneakyThrow(cause);
                        }
                        throw sneakyThrow(failure);
                    }
                    decoded[k] = value;
                }
                table = decoded;
            }
            // The position comes from the cached (int, int) method applied to index and keyA.
            // count is then the byteTable entry there XORed with a constant, plus keyB mixed with
            // the same constant, truncated to a byte.
            if (table != null) {
                byte[] source = byteTable;
                int startKey = keyA;
                int position;
                try {
                    Object[] callArgs = new Object[2];
                    callArgs[1] = startKey;
                    callArgs[0] = index;
                    Map cache = ReflectionCache.methodCache;
                    Object method = cache.get(1450409688);
                    if (method == null) {
                        int classKey = 66 - TextUtils.lastIndexOf("", '0', 0, 0);
                        char classChar = (char) (38992 - AndroidCharacter.getMirror('0'));
                        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                        Class<?> cls = (Class<?>) ReflectionCache.resolveClass(classKey, classChar,
                                (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 829);
                        byte nameKey = (byte) 0;
                        byte nameLen = (byte) nameKey;
                        Object[] holder = new Object[1];
                        decodeName(nameKey, nameLen, (byte) nameLen, holder);
                        String resolvedName = (String) holder[0];
                        Class[] args = new Class[2];
                        args[1] = args[0] = int.class;
                        method = cls.getMethod(resolvedName, args);
                        cache.put(1450409688, method);
                    }
                    position = (Integer) ((Method) method).invoke(null, callArgs);
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw sneakyThrow(cause);
                    }
                    throw sneakyThrow(failure);
                }
                count = (byte) ((byte) (int) (source[position] ^ 0xf0a445a3044a0a79L)
                        + (int) (StringDecryptor10.keyB ^ 0xf0a445a3044a0a79L));
            } else {
                // With no byte table, count is read from shortTable at index offset by keyA and
                // truncated to a short.
                count = (short) ((short) (int) (shortTable[index
                        + (int) (StringDecryptor10.keyA ^ 0xf0a445a3044a0a79L)]
                        ^ 0xf0a445a3044a0a79L) + (int) (StringDecryptor10.keyB ^ 0xf0a445a3044a0a79L));
            }
        }

        if (count > 0) {
            // stateA + 107 sets stateB, and its parity picks the formula for the start position;
            // both branches add useBytes as flag.
            int step = stateA + 107;
            stateB = step % 128;
            int combined;
            int flag;
            if (step % 2 == 0) {
                combined = index << count >> 2 >> (int) (StringDecryptor10.keyA * -1106683041972352391L);
                if (useBytes == 0) {
                    flag = 0;
                } else {
                    flag = 1;
                }
            } else {
                combined = index + count - 2 + (int) (StringDecryptor10.keyA ^ 0xf0a445a3044a0a79L);
                if (useBytes == 0) {
                    flag = 0;
                } else {
                    flag = 1;
                }
            }
            ctx.position = combined + flag;

            // The four-argument reflective call receives ctx, extraOffset, keyC and the builder.
            // Its result must be a StringBuilder, and ctx.current is appended to it as the first
            // character.
            int appendKey = keyC;
            Object appended;
            try {
                Object[] callArgs = new Object[4];
                callArgs[3] = sb;
                callArgs[2] = appendKey;
                callArgs[1] = extraOffset;
                callArgs[0] = ctx;
                Map cache = ReflectionCache.methodCache;
                Object method = cache.get(1865008631);
                if (method == null) {
                    Class<?> cls = (Class<?>) ReflectionCache.resolveClass(
                            40 - android.os.Process.getGidForName(""),
                            (char) (ViewConfiguration.getScrollDefaultDelay() >> 16),
                            182 - KeyEvent.keyCodeFromString(""));
                    Class[] args = new Class[4];
                    args[0] = Object.class;
                    args[2] = args[1] = int.class;
                    args[3] = Object.class;
                    method = cls.getMethod("", args);
                    cache.put(1865008631, method);
                }
                appended = ((Method) method).invoke(null, callArgs);
            } catch (Throwable failure) {
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw sneakyThrow(cause);
                }
                throw sneakyThrow(failure);
            }
            ((StringBuilder) appended).append(ctx.current);
            // previous seeds the running sum that the loop below continues.
            ctx.previous = ctx.current;

            byte[] bufferKey = byteTable;
            if ((bufferKey != null ? 44 : 73) != 73) {
                int tmp = stateB + 81;
                stateA = tmp % 128;
                int tmpParity = tmp % 2;
                int len = bufferKey.length;
                byte[] decoded = new byte[len];
                for (int k = 0; (k < len ? 64 : 37) != 37; k++) {
                    int tmp2 = stateB + 125;
                    stateA = tmp2 % 128;
                    int tmp2Parity = tmp2 % 2;
                    decoded[k] = (byte) (int) (bufferKey[k] ^ 0xf0a445a3044a0a79L);
                }
                bufferKey = decoded;
            }
            // decodeState depends only on whether byteTable is non-null; the loop reads byteTable
            // directly.
            int decodeState = (bufferKey != null) ? 1 : 0;
            // counter starts at 1 because the first character was already appended, so the loop
            // adds count - 1 more.
            ctx.counter = 1;
            while ((ctx.counter < count ? 57 : 10) == 57) {
                // On the branch where stateB + 31 is even, each character is the previous one plus
                // ((entry + dataOffset) ^ mask), using the XORed entry at ctx.position, and the
                // position then moves down by one. For example, previous 97, entry 3, dataOffset 0
                // and mask 0 give 100. The odd branch divides instead and halves the position.
                if ((decodeState != 0 ? 52 : 81) != 81) {
                    int n = stateB + 31;
                    stateA = n % 128;
                    int next;
                    if ((n % 2 != 0 ? 0 : 1) != 0) {
                        byte tmpByte = (byte) (int) (StringDecryptor10.byteTable[ctx.position--]
                                ^ 0xf0a445a3044a0a79L);
                        next = ctx.previous + ((byte) (tmpByte + dataOffset) ^ mask);
                    } else {
                        byte[] source = StringDecryptor10.byteTable;
                        int pos = ctx.position;
                        ctx.position = pos >>> 1;
                        byte tmpByte = (byte) (int) (source[pos] - -1106683041972352391L);
                        next = ctx.previous / ((byte) (tmpByte * dataOffset) ^ mask);
                    }
                    ctx.current = (char) next;
                } else {
                    // Without a byte table, shortTable supplies the entry under the same additive
                    // rule, as a 16-bit value; the char cast keeps the low 16 bits.
                    short v1_3 = (short) (int) (shortTable[ctx.position--] ^ 0xf0a445a3044a0a79L);
                    ctx.current = (char) (ctx.previous + ((short) (v1_3 + dataOffset) ^ mask));
                }
                sb.append(ctx.current);
                ctx.previous = ctx.current;
                ctx.counter++;
            }
        }

        // sb gets the first character only if the reflective call returned sb itself, while every
        // loop character is appended to sb.
        resultHolder[0] = sb.toString();
    }


    /**
     * Instances hold no state, since every field and method in the class is static.
     */
    public StringDecryptor10() {
        super();
    }

    /**
     * Run from the static block before the counters and keys are set. Because it is
     * package-visible, another call resets textBytes to an empty array and seed to 148.
     */
    static void initState() {
        textBytes = new byte[]{};
        seed = 148;
    }

    /**
     * The cast to the type variable is unchecked, so a checked Throwable gets past the compiler.
     * Callers write throw sneakyThrow(x) so that the statement cannot complete normally, and the
     * method itself never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
