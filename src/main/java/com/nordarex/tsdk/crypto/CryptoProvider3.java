/*
 * Supplies a curve context to its Context2.Provider parent. The constructor sets the coefficients,
 * order, cofactor and coordinate mode from static state built in the static initializer. The
 * overrides wrap values as BigNumber field elements and ViewNode points. Most methods also step
 * the shared counters seedA/seedB or phaseA/phaseB modulo 128, and some branch on the parity of
 * the stepped value. getInfinity reaches the per-instance node through dispatch and getNode.
 */
package com.nordarex.tsdk.crypto;

import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;

public final class CryptoProvider3 extends Context2.Provider {
    private static int phaseA = 0;
    private static int phaseB = 1;
    private static int seedA = 0;
    private static int seedB = 1;
    private static int keyOffset;
    private static byte[] keyBytes;
    private static long key;
    private static BigInteger modulus;

    /**
     * Point with null coordinates, built once per instance; getNode returns it for getInfinity, so
     * repeated calls on one instance yield the same object.
     */
    private ViewNode node = new ViewNode(this, null, null);

    /**
     * Ignores code, seed and timestamp and forwards args to getNode, whose first element must be a
     * CryptoProvider3.
     */
    public static Object dispatch(Object[] args, int code, int seed, int timestamp) {
        return getNode(args);
    }

    private static Object getNode(Object[] args) {
        CryptoProvider3 inst = (CryptoProvider3) args[0];
        int i = seedA + 67;
        seedB = i % 128;
        int even = i % 2 == 0 ? 1 : 0;
        ViewNode result = inst.node;
        if (even != 0) {
            int x = 21 / 0;
        }
        return result;
    }

    @Override
    public final AsnPublicKey randomElement(SecureRandom sr) {
        // Gets a word array from NatOps and passes it with sr to FieldOps before the words are
        // wrapped as a BigNumber.
        int[] words = (int[]) NatOps.call(new Object[0], 1336873237, -1336873224,
                (int) System.currentTimeMillis());
        FieldOps.dispatch(new Object[]{sr, words}, -1108388541, 1108388544, (int) System.currentTimeMillis());
        BigNumber xk = new BigNumber(words);
        int i = seedA + 105;
        seedB = i % 128;
        int parity = i % 2;
        return xk;
    }

    @Override
    public final KeyPair2 getInfinity() {
        return (KeyPair2) dispatch(new Object[]{this}, 1765695661, -1765695661, System.identityHashCode(this));
    }

    @Override
    public final KeyPair2 createPoint(AsnPublicKey priv, AsnPublicKey pub) {
        // Wraps priv and pub as the two coordinates of a new ViewNode bound to this context;
        // neither is checked here.
        ViewNode shared = new ViewNode(this, priv, pub);
        int i = seedB + 105;
        seedA = i % 128;
        int parity = i % 2;
        return shared;
    }

    @Override
    public final AsnPublicKey fromBigInteger(BigInteger raw) {
        BigNumber xk = new BigNumber(raw);
        int i = seedB + 31;
        seedA = i % 128;
        int parity = i % 2;
        return xk;
    }

    /** Bit length of the modulus. */
    @Override
    public final int getFieldSize() {
        // Steps seedB to (seedA + 53) mod 128; for example, seedA 0 gives 53, which is odd, so the
        // bit length is returned.
        int i = seedA + 53;
        seedB = i % 128;
        boolean bl = i % 2 == 0;
        if (!bl) {
            return modulus.bitLength();
        }
        modulus.bitLength();
        throw null;
    }

    /** Only mode 2 is supported. */
    @Override
    public final boolean supportsCoordinateSystem(int mode) {
        int i = seedB + 61;
        seedA = i % 128;
        boolean priEven = i % 2 == 0;
        if (!priEven) {
            throw null;
        }
        // Any mode other than 2 returns false before the second counter step is taken.
        if (mode != 2) {
            return false;
        }
        int j = seedA + 57;
        seedB = j % 128;
        boolean even = j % 2 == 0;
        if (even) {
            throw null;
        }
        return true;
    }

    @Override
    public final Context2 cloneCurve() {
        // The copy is built with the no-arg constructor, so it takes its curve values from the
        // shared static state rather than from this instance.
        Context2 ctx = new CryptoProvider3();
        int i = seedA + 25;
        seedB = i % 128;
        int parity = i % 2;
        return ctx;
    }

    public CryptoProvider3() {
        // modulus must already be set by the static initializer, because super receives it before
        // any field element is created.
        super(modulus);
        this.coefficientA = fromBigInteger(StateCodes.STATE_0);
        this.coefficientB = fromBigInteger(BigInteger.valueOf(7L));
        // The + binds before >>, so this is (priority + 20) >> 6; priorities from -20 to 19 give 0
        // to 39, and the offset is therefore 0.
        int offset = android.os.Process.getThreadPriority(0) + 20 >> 6;
        Object[] out = new Object[1];
        decrypt("", offset, out);
        String qHex = ((String) out[0]).intern();
        byte[] qBytes = Codec.decode(qHex);
        // Codec.decode turns the text into bytes, which the signum-1 constructor reads as a
        // non-negative big-endian value.
        this.order = new BigInteger(1, qBytes);
        this.cofactor = BigInteger.valueOf(1L);
        this.coordinateSystem = 2;
    }

    /** Builds a reflective method name from the encoded byte table. */
    private static void decodeBytes(int a, int b, byte n, Object[] out) {
        // Output holds n*3+1 bytes; with n equal to 0 that is a single byte and the table is never
        // read.
        int size = n * 3 + 1;
        byte[] encoded = keyBytes;
        int e = 4 - b * 4;      // encoded cursor
        // The first byte comes from a*2+113 truncated to a byte; each later byte subtracts the
        // next table entry from the running value.
        int value = a * 2 + 113;
        byte[] deriv = new byte[size];
        int last = size - 1;
        int i;
        // With a null table, the start value is lowered by last and the cursor begins one entry
        // further on.
        if (encoded == null) {
            value += -last;
            e++;
            i = 0;
        } else {
            i = 0;
        }
        while (true) {
            deriv[i] = (byte) value;
            int j = i + 1;
            if (i == last) {
                // The hibyte-0 String constructor maps each byte to the char of its unsigned
                // value.
                out[0] = new String(deriv, 0);
                return;
            }
            value += -encoded[e];
            e++;
            i = j;
        }
    }

    static {
        // initStatics and initKey must fill keyBytes, keyOffset and key before anything reads
        // them, and modulus is copied from BigNumber.limit before any constructor passes it to
        // super.
        initStatics();
        phaseA = 0;
        phaseB = 1;
        seedA = 0;
        seedB = 1;
        initKey();
        modulus = BigNumber.limit;
        new BigNumber(StateCodes.STATE_1);
        int i = seedA + 87;
        seedB = i % 128;
        int parity = i % 2;
    }

    static void initStatics() {
        keyBytes = new byte[]{};
        keyOffset = 175;
    }

    static void initKey() {
        key = 3049772193287123821L;
    }

    /** Decodes an obfuscated string into out[0]. */
    private static void decrypt(String encoded, int offset, Object[] out) {
        try {
            char[] keyChars;
            if (encoded != null) {
                int i = phaseA + 11;
                phaseB = i % 128;
                int parity = i % 2;
                keyChars = encoded.toCharArray();
            } else {
                keyChars = null;
            }
            DecodeState d = new DecodeState();
            // After transform, the first four chars of the work array serve only as mixing values:
            // output starts at index 4.
            keyChars = DecodeState.transform(key ^ 0x25344A1DF206043BL, keyChars, offset);
            d.index = 4;
            int i = phaseB + 39;
            phaseA = i % 128;
            int parity = i % 2;
            while (d.index < keyChars.length) {
                int pos = d.index;
                int k = d.offset = pos - 4;
                // Each char from index 4 on is XORed with one of the first four, chosen by pos mod
                // 4; for example, pos 9 uses entry 1.
                long k64 = keyChars[pos] ^ keyChars[pos % 4];
                Map methods = ReflectionCache.methods;
                try {
                    // Resolved Method objects are cached in ReflectionCache.methods under fixed
                    // integer keys, so each lookup runs only on first use.
                    Object transform = methods.get(-45983516);
                    if (transform == null) {
                        long cpu = android.os.Process.getElapsedCpuTime();
                        Class type = (Class) ReflectionCache.resolveClass(35 - View.MeasureSpec.getSize(0),
                                (char) (54923 - Long.compare(cpu, 0L)),
                                android.os.Process.getGidForName("") + 2694);
                        byte zero = (byte) 0;
                        Object[] nameOut = new Object[1];
                        decodeBytes(zero, zero, zero, nameOut);
                        transform = type.getMethod((String) nameOut[0], long.class, long.class, long.class);
                        methods.put(-45983516, transform);
                    }
                    // The static method receives the mixed value, the output position k (pos - 4)
                    // and key; its Character result replaces the entry.
                    keyChars[pos] = (Character) ((Method) transform).invoke(null, k64, (long) k, key);
                    // A second cached method receives the DecodeState twice; it must advance
                    // d.index, since nothing else in the loop changes it.
                    Object advance = methods.get(2129558084);
                    if (advance == null) {
                        advance = ((Class) ReflectionCache.resolveClass((ViewConfiguration.getEdgeSlop() >> 16) + 51,
                                (char) (ViewConfiguration.getWindowTouchSlop() >> 8),
                                (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 92))
                                .getMethod("", Object.class, Object.class);
                        methods.put(2129558084, advance);
                    }
                    ((Method) advance).invoke(null, d, d);
                } catch (Throwable e) {
                    // Reflective calls wrap thrown errors, so the cause is rethrown when present.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            // The four leading chars are dropped from the result.
            out[0] = new String(keyChars, 4, keyChars.length - 4);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
