/*
 * Configures a Context2.Base subclass with fixed parameters and builds its values. The constructor
 * passes base settings to the superclass, sets coefficients 0 and 1, cofactor 4 and coordinate
 * system 6, and reads the order from a decoded Base64 string. The overrides wrap BigIntegers in
 * BinaryFieldElement3 and build ExprNode3 nodes bound to this instance. decodeString turns
 * characters into pairs and runs each pair through 16 rounds of a mixing method found by
 * reflection and cached in ReflectCache.cache under fixed integer keys. Most methods also step the
 * static counters, whose parity picks the branch taken, so those counters are state shared by all
 * instances and calls.
 */
package com.nordarex.tsdk.crypto;

import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

public final class CryptoParams extends Context2.Base
{
    /**
     * initTables fills this with an empty array, so decodeBytes never takes its null branch once
     * the class is initialised.
     */
    private static byte[] decodeTable = null;
    private static int decodeSeed = 0;
    private static char keyA;
    private static char keyB;
    private static char keyC;
    private static char keyD;
    private static int stateA;
    private static int stateB;
    /**
     * Each update stores a non-negative sum mod 128, so both counters stay in 0..127. Their parity
     * decides the branches in dispatchOp, getInfinity, createPoint, supportsCoordinateSystem and
     * cloneCurve.
     */
    private static int counterA;
    private static int counterB;
    /**
     * Built once per instance with two null values and handed back by getInfinity, so repeated
     * calls on one instance return the same node.
     */
    private ExprNode3 exprNode = new ExprNode3(this, null, null);

    static {
        // initTables must run before decodeBytes, and initKeys before decodeString. This block
        // does both before any constructor can decode the order.
        initTables();
        stateA = 0;
        stateB = 1;
        counterA = 0;
        counterB = 1;
        initKeys();
        new BinaryFieldElement3(Constants.ONE);
        int var = counterB + 109;
        counterA = var % 128;
        int rem = var % 2;
    }

    /**
     * The three int arguments are ignored. The array's first element must be a CryptoParams, or
     * dispatchOp throws ClassCastException.
     */
    public static Object dispatch(Object[] args, int arg1, int arg2, int arg3) {
        return dispatchOp(args);
    }

    // Decodes an obfuscated string; each char pair runs through 16 mixing rounds
    // done by helper methods that are resolved by reflection and cached.
    private static void decodeString(String arg1, int size, Object[] output) {
        try {
            Object obj;
            // A null arg1 leaves enc null, so enc.length throws a NullPointerException, which the
            // outer catch passes on through rethrow.
            if (arg1 != null) {
                int num = stateA + 41;
                stateB = num % 128;
                int rem = num % 2;
                obj = arg1.toCharArray();
            } else {
                obj = arg1;
            }
            char[] enc = (char[]) obj;
            Cursor cur = new Cursor();
            char[] data = new char[enc.length];
            cur.index = 0;
            char[] hol = new char[2];
            while (true) {
                int r10 = cur.index;
                // The comparison yields 36 only while characters remain. Once cur.index reaches
                // enc.length, the first size chars of data become the result.
                if ((r10 < enc.length ? 36 : 43) != 36) {
                    output[0] = new String(data, 0, size);
                    return;
                }
                int step = stateA + 81;
                stateB = step % 128;
                int stepRem = step % 2;
                hol[0] = enc[r10];
                r10++;
                // Reads index+1 without a bound check, so enc must have an even length.
                hol[1] = enc[r10];
                // Restarts at 58224 for every pair and drops by 40503 per round in int arithmetic,
                // e.g. 58224, 17721, -22782 for the first three rounds.
                int rembSize = 58224;
                int k = 0;
                while (true) {
                    boolean b;
                    if (k < 16) {
                        b = true;
                    } else {
                        b = false;
                    }

                    // After 16 rounds the pair is stored at cur.index and cur.index+1, and then
                    // the cached advance method is invoked with cur in both slots. The outer loop
                    // depends on that call to move cur.index, since nothing else here changes it.
                    if (!b) {
                        int pos = cur.index;
                        data[pos] = hol[0];
                        data[pos + 1] = hol[1];
                        try {
                            Object[] args = new Object[2];
                            args[1] = cur;
                            args[0] = cur;
                            Map cache = ReflectCache.cache;
                            Object advance = cache.get(575768547);
                            if (advance == null) {
                                float maxVolume = AudioTrack.getMaxVolume();
                                // Runs only on a cache miss. Later calls reuse the stored Method.
                                Class cls = (Class) ReflectCache.findClass((maxVolume > 0.0F ? 1
                                        : maxVolume == 0.0F ? 0 : -1) + 38,
                                        (char) (android.os.Process.getThreadPriority(0) + 20 >> 6),
                                        (ViewConfiguration.getFadingEdgeLength() >> 16) + 1740);
                                byte zero = (byte) 0;
                                byte zero2 = zero;
                                Object[] name = new Object[1];
                                // Three zero arguments make decodeBytes emit a single byte, which
                                // becomes the method name.
                                decodeBytes(zero, zero2, zero2, name);
                                advance = cls.getMethod((String) name[0], Object.class, Object.class);
                                cache.put(575768547, advance);
                            }
                            ((Method) advance).invoke(null, args);
                        } catch (Throwable th) {
                            // Method.invoke wraps exceptions from the target in
                            // InvocationTargetException, so the cause is thrown to surface the
                            // real error. A throwable without a cause is thrown as it is.
                            Throwable cause = th.getCause();
                            if (cause == null) {
                                throw th;
                            } else {
                                throw cause;
                            }
                        }
                        int doneNum = stateA + 119;
                        stateB = doneNum % 128;
                        int doneRem = doneNum % 2;
                        break;
                    }
                    char c = hol[1];
                    char c2 = hol[0];
                    // + binds tighter than ^, so this is (c2 + rembSize) ^ ((c2 << 4) + k).
                    // Casting the long XOR to char keeps only its low 16 bits.
                    int mixed = c2 + rembSize
                            ^ (c2 << 4) + (char) (int) (keyA ^ 0x8c7f1b8cf2d29489L);
                    int shifted = c2 >>> 5;
                    char key = keyD;
                    Map cache;
                    char charValue;
                    try {
                        Object[] args = new Object[4];
                        args[3] = (int) key;
                        args[2] = shifted;
                        args[1] = mixed;
                        args[0] = (int) c;
                        cache = ReflectCache.cache;
                        Object mix = cache.get(278554171);
                        // The second half-round below uses the same cache key, so whichever lookup
                        // runs first fills it for both.
                        if (mix == null) {
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            int first = 44 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
                            char second = (char) (View.combineMeasuredStates(0, 0) + 52893);
                            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                            Class cls = (Class) ReflectCache.findClass(first, second,
                                    (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 339);
                            Class[] types = new Class[4];
                            Class<Integer> intType = int.class;
                            types[0] = intType;
                            types[1] = intType;
                            types[2] = intType;
                            types[3] = intType;
                            mix = cls.getMethod("", types);
                            cache.put(278554171, mix);
                        }
                        charValue = (Character) ((Method) mix).invoke(null, args);
                    } catch (Throwable th2) {
                        Throwable cause = th2.getCause();
                        if (cause == null) {
                            throw th2;
                        } else {
                            throw cause;
                        }
                    }
                    // The new second char feeds the second half-round. It mixes the first char
                    // with keyC and keyB in the same way keyA and keyD mixed the second.
                    hol[1] = charValue;
                    char c3 = hol[0];
                    int mixed2 = charValue + rembSize
                            ^ (charValue << 4) + (char) (int) (keyC ^ 0x8c7f1b8cf2d29489L);
                    int shifted2 = charValue >>> 5;
                    char key2 = keyB;
                    char charValue2;
                    try {
                        Object[] args = new Object[4];
                        args[3] = (int) key2;
                        args[2] = shifted2;
                        args[1] = mixed2;
                        args[0] = (int) c3;
                        Object mix = cache.get(278554171);
                        if (mix == null) {
                            Class cls = (Class) ReflectCache.findClass(43
                                    - (android.os.Process.getThreadPriority(0) + 20 >> 6),
                                    (char) (View.getDefaultSize(0, 0) + 52893),
                                    TextUtils.lastIndexOf("", '0') + 340);
                            Class[] types = new Class[4];
                            Class<Integer> intType = int.class;
                            types[0] = intType;
                            types[1] = intType;
                            types[2] = intType;
                            types[3] = intType;
                            mix = cls.getMethod("", types);
                            cache.put(278554171, mix);
                        }
                        charValue2 = (Character) ((Method) mix).invoke(null, args);
                    } catch (Throwable th3) {
                        Throwable cause = th3.getCause();
                        if (cause == null) {
                            throw th3;
                        } else {
                            throw cause;
                        }
                    }
                    hol[0] = charValue2;
                    rembSize -= 40503;
                    k++;
                }
            }
        } catch (Throwable th4) {
            throw rethrow(th4);
        }
    }

    private static Object dispatchOp(Object[] var0) {
        CryptoParams var1 = (CryptoParams) var0[0];
        // 128 is even and counterA is non-negative, so var and var % 128 share parity, and var2
        // has the opposite parity. The return happens only when var is odd, which selects 283. For
        // example, counterA 0 gives var 91 and var2 92, so 283 is returned.
        int var = counterA + 91;
        int next = counterB = var % 128;
        int result = (var % 2 == 0 ? 1 : 0) != 0 ? 9420 : 283;
        int var2 = next + 1;
        counterA = var2 % 128;
        if ((var2 % 2 == 0 ? 1 : 0) == 1) {
            return result;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Read by decodeString: keyA and keyD in the first half-round, keyC and keyB in the second.
     */
    static void initKeys() {
        keyD = '\u463c';
        keyA = '\u29da';
        keyC = '\u0a9a';
        keyB = '\ub8a7';
    }

    @Override
    public final KeyPair2 getInfinity() {
        int var = counterB + 105;
        int next = counterA = var % 128;
        int rem = var % 2;
        // Returns the per-instance node, not a new one. The counter steps only choose the branch.
        ExprNode3 exprNode = this.exprNode;
        int var2 = next + 59;
        counterB = var2 % 128;
        if ((var2 % 2 == 0 ? 0 : 1) != 0) {
            return exprNode;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public final KeyPair2 createPoint(AsnPublicKey value, AsnPublicKey value2) {
        // Each call binds a new node to this context with the two given values. No check is made
        // on them here.
        ExprNode3 node = new ExprNode3(this, value, value2);
        int var = counterA + 125;
        counterB = var % 128;
        if ((var % 2 == 0 ? 1 : 0) != 1) {
            return node;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public final AsnPublicKey fromBigInteger(BigInteger bigInteger) {
        // Wraps the value as given, with no range check in this method.
        BinaryFieldElement3 value = new BinaryFieldElement3(bigInteger);
        int var = counterB + 63;
        counterA = var % 128;
        int rem = var % 2;
        return value;
    }

    @Override
    public final int getFieldSize() {
        // The identity hash is ignored by dispatch. By the dispatchOp trace, the value returned
        // here is 283.
        return ((Integer) dispatch(new Object[]{this}, -1330857017, 1330857017, System.identityHashCode(this))).intValue();
    }

    @Override
    public final boolean supportsCoordinateSystem(int arg1) {
        // Proceeds only when counterB is odd (rem 0). base = counterB + 115 is then even, so any
        // value other than 6 returns false and 6 returns true, matching the constructor's
        // coordinateSystem. For example, counterB 1 gives var 46; with arg1 3, base is 116, so the
        // result is false.
        int base = counterB;
        int var = base + 45;
        counterA = var % 128;
        int rem = var % 2;
        int one = 1;
        if ((rem != 0 ? 1 : 0) == 0) {
            if (arg1 != 6) {
                base += 115;
                counterA = base % 128;
                if ((base % 2 == 0 ? 0 : one) == 0) {
                    return false;
                }
                try {
                    throw null;
                } catch (Throwable th) {
                    throw th;
                }
            }
            return true;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public final Context2 cloneCurve() {
        // A fresh instance reruns the constructor, so the order is decoded and parsed again
        // instead of being shared.
        CryptoParams obj = new CryptoParams();
        int var = counterA + 51;
        counterB = var % 128;
        if ((var % 2 == 0 ? 14 : 2) != 2) {
            try {
                int unused = 61 / 0;
                return obj;
            } catch (Throwable th) {
                throw th;
            }
        }
        return obj;
    }

    public CryptoParams() {
        super(283, 5, 7, 12);
        // Set through fromBigInteger so the coefficients share the element type of values created
        // later.
        this.coefficientA = fromBigInteger(BigInteger.valueOf(0L));
        this.coefficientB = fromBigInteger(BigInteger.valueOf(1L));
        int len = 72 - TextUtils.indexOf("", "", 0);
        Object[] decoded = new Object[1];
        decodeString("",
                len, decoded);
        // signum 1 makes BigInteger treat the decoded bytes as an unsigned big-endian magnitude,
        // so a set top bit cannot make the order negative.
        byte[] bytes = Base64Codec.decode(((String) decoded[0]).intern());
        this.order = new BigInteger(1, bytes);
        this.cofactor = BigInteger.valueOf(4L);
        // The only value that supportsCoordinateSystem accepts.
        this.coordinateSystem = 6;
    }

    /**
     * Produces 1 - index*3 bytes. Each step writes offset, then subtracts the next table byte from
     * it. With index 0 only one byte is written, and the loop returns before reading the table, so
     * the empty decodeTable is never indexed.
     */
    private static void decodeBytes(byte count, short initial, byte index, Object[] buffer) {
        byte[] table = decodeTable;
        int smallKey = 3 - count * 3;
        int offset = initial * 4 + 110;
        int size = 1 - index * 3;
        byte[] bytes = new byte[size];
        int i = -1;
        int reverseI = size - 1;
        if (table == null) {
            offset = -smallKey + reverseI;
            i = -1;
        }
        while (true) {
            i++;
            smallKey++;
            bytes[i] = (byte) offset;
            if (i == reverseI) {
                // The (bytes, hibyte) constructor gives each char a zero high byte and the byte's
                // unsigned value as its low byte.
                buffer[0] = new String(bytes, 0);
                return;
            }
            offset = -table[smallKey] + offset;
        }
    }

    static void initTables() {
        decodeTable = new byte[]{};
        decodeSeed = 195;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked at run time, so a checked throwable leaves unchanged
        // with no throws clause. The RuntimeException return type lets callers write throw
        // rethrow(x) so flow analysis treats the call as ending the branch.
        throw (T) thrown;
    }
}
