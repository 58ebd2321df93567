/*
 * Supplies the parameters and element factories of one elliptic-curve field setting to the
 * Context2.Factory base. The static initializer fills the lookup table, counters, key mask and
 * modulus before any instance exists. The constructor then turns three encoded constants into
 * coefficient A, coefficient B and the group order. It does this through decryptString, whose
 * reflective helpers are found by name via decodeBytes and cached in ReflectionCache.methods. The
 * factory methods wrap values as FieldElement2 and points as FlowStep. Most methods also step the
 * shared static counters, each kept in 0..127 by a modulo 128.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;

/**
 * Each instance keeps a single point for getInfinity. All other state is static and shared by
 * every instance and thread.
 */
public final class KeyMaterialProvider extends Context2.Factory {
    /**
     * Source of per-byte deltas for decodeBytes. initTables sets it to an empty array, so only
     * names that never index it can be built.
     */
    private static byte[] decodeTable = null;
    private static int keyIndex;
    /**
     * Mixed into each decoded character value in decryptString, by multiplication or XOR depending
     * on the parity of a counter. initKey must set it before the first decryptString call.
     */
    private static long keyMask;
    /**
     * cursorA and cursorB are advanced only inside decryptString, while stateA and stateB are
     * advanced by the factory methods and dispatchFlag. Each new value is (old + constant) % 128,
     * and its parity picks a branch.
     */
    private static int cursorA;
    private static int cursorB;
    private static int stateA;
    private static int stateB;
    /**
     * Copied from FieldElement2.MODULUS. The constructor hands it to the base class, and
     * getFieldSize reports its bit length.
     */
    private static BigInteger modulus;
    /**
     * Built with both coordinates null and returned unchanged by every getInfinity call on this
     * instance.
     */
    private FlowStep flowStep = new FlowStep(this, null, null);

    static {
        // initTables and initKey run here, before modulus is read, so the first constructor call
        // finds the table, key mask and modulus ready.
        initTables();
        cursorA = 0;
        cursorB = 1;
        stateA = 0;
        stateB = 1;
        initKey();
        modulus = FieldElement2.MODULUS;
        new FieldElement2(StateCodes.STATE_1);
        int i = stateB + 79;
        stateA = i % 128;
        if ((i % 2 != 0 ? 66 : 10) != 10) {
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * The three int arguments are ignored. Only the array reaches dispatchFlag, which expects
     * os[0] to be this provider and os[1] a Number.
     */
    public static Object dispatch(Object[] os, int i, int i1, int i2) {
        return dispatchFlag(os);
    }

    // Decodes an obfuscated string constant; the result is stored in out[0].
    private static void decryptString(String encoded, int key, Object[] out) {
        // There are two passes over a shared CipherState. The first pass turns each input char
        // into a long through a cached reflective method keyed -948056705 and mixes in keyMask.
        // The second pass narrows each long to a char. After every position, both passes call a
        // second cached method keyed -1317872680 with the state. Nothing else in the loops changes
        // state.index, so the loops end only if that method moves it forward.
        try {
            int i = cursorB;
            int i1 = i + 63;
            cursorA = i1 % 128;
            // Example: with cursorB 0, i1 is 63 and odd, so control skips the decoding block.
            if ((i1 % 2 != 0 ? 36 : 47) == 47) {
                Object source;
                if ((encoded != null ? 5 : 92) != 5) {
                    source = encoded;
                } else {
                    i += 13;
                    cursorA = i % 128;
                    if (i % 2 != 0) {
                        encoded.toCharArray();
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    source = encoded.toCharArray();
                }
                char[] chars = (char[]) source;
                CipherState state = new CipherState();
                state.key = key;
                int length = chars.length;
                long[] values = new long[length];
                state.index = 0;
                Throwable e;
                while (true) {
                    int index = state.index;
                    // Once state.index reaches the input length, the first pass is done.
                    // state.index is reset to 0 so the same state can drive the second pass.
                    if (index >= chars.length) {
                        char[] result = new char[length];
                        state.index = 0;
                        int i2 = cursorA + 55;
                        cursorB = i2 % 128;
                        int i3 = i2 % 2;
                        while (true) {
                            int position = state.index;
                            if (position >= chars.length) {
                                out[0] = new String(result);
                                return;
                            }
                            // The cast keeps only the low 16 bits of each long, which gives one
                            // UTF-16 char per input char.
                            result[position] = (char) (int) values[position];
                            try {
                                Object[] args = new Object[2];
                                args[1] = state;
                                args[0] = state;
                                Map cache = ReflectionCache.methods;
                                // Each reflective method is resolved once and then reused from the
                                // cache. The class comes from ReflectionCache.loadClass, and the
                                // name from decodeBytes(0, 1, 0).
                                Object method = cache.get(-1317872680);
                                if (method == null) {
                                    // In each lookup of the same cache key, the added platform
                                    // terms come to zero for ordinary values, so every branch asks
                                    // for the same class arguments.
                                    Class owner = (Class) ReflectionCache.loadClass((ViewConfiguration.getScrollBarFadeDuration()
                                            >> 16) + 46,
                                            (char) ((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 43184),
                                            View.combineMeasuredStates(0, 0) + 1106);
                                    byte b = (byte) 0;
                                    byte b1 = (byte) (b + 1);
                                    Object[] name = new Object[1];
                                    decodeBytes(b, b1, (byte) (b1 - 1), name);
                                    method = owner.getMethod((String) name[0], Object.class, Object.class);
                                    cache.put(-1317872680, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable e1) {
                                e = e1;
                                break;
                            }
                        }
                        break;
                    }
                    int i2 = cursorB + 61;
                    cursorA = i2 % 128;
                    // The parity of (cursorB + 61) chooses how keyMask is mixed. Odd values
                    // multiply by keyMask plus a constant, and even values XOR with keyMask XOR a
                    // different constant. The products wrap around in 64-bit arithmetic.
                    if (i2 % 2 != 0) {
                        char c = chars[index];
                        Map cache;
                        long longValue;
                        try {
                            Object[] args = new Object[3];
                            args[2] = state;
                            args[1] = state;
                            args[0] = (int) c;
                            cache = ReflectionCache.methods;
                            Object method = cache.get(-948056705);
                            if (method == null) {
                                float scrollFriction = ViewConfiguration.getScrollFriction();
                                Class owner = (Class) ReflectionCache.loadClass((scrollFriction > 0.0F ? 1
                                        : scrollFriction == 0.0F ? 0 : -1) + 68,
                                        (char) ((ViewConfiguration.getDoubleTapTimeout() >> 16) + 32226),
                                        934 - KeyEvent.getDeadChar(0, 0));
                                byte b = (byte) 0;
                                byte b1 = (byte) b;
                                Object[] name = new Object[1];
                                decodeBytes(b, b1, (byte) b1, name);
                                method = owner.getMethod((String) name[0], int.class, Object.class, Object.class);
                                cache.put(-948056705, method);
                            }
                            // The reflective result is unboxed as a Long, so the target method
                            // must return a long.
                            longValue = (Long) ((Method) method).invoke(null, args);
                        } catch (Throwable e1) {
                            e = e1;
                            break;
                        }
                        values[index] = longValue * (keyMask + 3758115990948279672L);
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Object method = cache.get(-1317872680);
                            if (method == null) {
                                Class owner = (Class) ReflectionCache.loadClass((ViewConfiguration.getKeyRepeatTimeout()
                                        >> 16) + 46, (char) (43183 - MotionEvent.axisFromString("")),
                                        TextUtils.indexOf("", '0', 0, 0) + 1107);
                                byte b = (byte) 0;
                                byte b1 = (byte) (b + 1);
                                Object[] name = new Object[1];
                                decodeBytes(b, b1, (byte) (b1 - 1), name);
                                method = owner.getMethod((String) name[0], Object.class, Object.class);
                                cache.put(-1317872680, method);
                            }
                            ((Method) method).invoke(null, args);
                            continue;
                        } catch (Throwable e1) {
                            e = e1;
                        }
                    } else {
                        char c = chars[index];
                        Map cache;
                        long longValue;
                        try {
                            Object[] args = new Object[3];
                            args[2] = state;
                            args[1] = state;
                            args[0] = (int) c;
                            cache = ReflectionCache.methods;
                            Object method = cache.get(-948056705);
                            if (method == null) {
                                Class owner = (Class) ReflectionCache.loadClass(69 - Color.alpha(0),
                                        (char) ((ViewConfiguration.getDoubleTapTimeout() >> 16) + 32226),
                                        (ViewConfiguration.getTapTimeout() >> 16) + 934);
                                byte b = (byte) 0;
                                byte b1 = (byte) b;
                                Object[] name = new Object[1];
                                decodeBytes(b, b1, (byte) b1, name);
                                method = owner.getMethod((String) name[0], int.class, Object.class, Object.class);
                                cache.put(-948056705, method);
                            }
                            longValue = (Long) ((Method) method).invoke(null, args);
                        } catch (Throwable e1) {
                            e = e1;
                            break;
                        }
                        values[index] = longValue ^ (keyMask ^ 0x34278295192ff578L);
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Object method = cache.get(-1317872680);
                            if (method == null) {
                                Class owner = (Class) ReflectionCache.loadClass((android.os.Process.myPid()
                                        >> 22) + 46,
                                        (char) (43184 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)),
                                        (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 1106);
                                byte b = (byte) 0;
                                byte b1 = (byte) (b + 1);
                                Object[] name = new Object[1];
                                decodeBytes(b, b1, (byte) (b1 - 1), name);
                                method = owner.getMethod((String) name[0], Object.class, Object.class);
                                cache.put(-1317872680, method);
                            }
                            ((Method) method).invoke(null, args);
                            continue;
                        } catch (Throwable e1) {
                            e = e1;
                        }
                    }
                    break;
                }
                // A failure inside an invoked method arrives wrapped by Method.invoke. Its cause
                // is rethrown so callers see the exception the target method raised.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable undeclared) {
            // Passes any Throwable, checked or not, to the caller without declaring it.
            throw rethrow(undeclared);
        }
    }

    /**
     * Answers whether a coordinate system id is supported. Only 2 returns TRUE, which matches the
     * coordinateSystem value set in the constructor.
     */
    private static Object dispatchFlag(Object[] os) {
        KeyMaterialProvider self = (KeyMaterialProvider) os[0];
        int intValue = ((Number) os[1]).intValue();
        int counter = KeyMaterialProvider.stateB;
        int i = counter + 111;
        stateA = i % 128;
        int i1 = i % 2;
        if (intValue != 2) {
            counter += 63;
            stateA = counter % 128;
            if ((counter % 2 != 0 ? 38 : 86) != 86) {
                try {
                    int i2 = 71 / 0;
                    return Boolean.FALSE;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    static void initKey() {
        // This fixed mask feeds both mixing formulas in decryptString. Any change alters every
        // constant that decryptString yields.
        keyMask = -9092126900205954908L;
    }

    @Override
    public final AsnPublicKey randomElement(SecureRandom random) {
        // The word array comes from Dispatcher2 with argument 12. It is passed by reference to
        // Cipher3 with the SecureRandom, and then that same array is wrapped in a FieldElement2,
        // so any change Cipher3 makes to it carries into the element. The last argument is the
        // clock time cut down to an int.
        int[] words = (int[]) Dispatcher2.dispatch(new Object[]{Integer.valueOf(12)}, -1585746473, 1585746509, 12);
        Cipher3.dispatch(new Object[]{random, words}, -1091963557, 1091963576, (int) System.currentTimeMillis());
        FieldElement2 element = new FieldElement2(words);
        int i = stateA + 7;
        stateB = i % 128;
        if ((i % 2 != 0 ? 0 : 1) == 0) {
            return element;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final KeyPair2 getInfinity() {
        // Returns the shared point with null coordinates instead of allocating one, so callers
        // that get the point at infinity share one object per provider.
        int i = stateB + 1;
        int i1 = stateA = i % 128;
        int i2 = i % 2;
        FlowStep step = flowStep;
        int i3 = i1 + 31;
        stateB = i3 % 128;
        if ((i3 % 2 == 0 ? 0 : 1) != 1) {
            try {
                int i4 = 63 / 0;
                return step;
            } catch (Throwable e) {
                throw e;
            }
        }
        return step;
    }

    @Override
    public final KeyPair2 createPoint(AsnPublicKey first, AsnPublicKey second) {
        // Makes a new point for each call and does not check the coordinates. This provider is
        // passed as the point's curve context.
        FlowStep step = new FlowStep(this, first, second);
        int i = stateB + 29;
        stateA = i % 128;
        if ((i % 2 != 0 ? 1 : 0) != 1) {
            return step;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final AsnPublicKey fromBigInteger(BigInteger integer) {
        // Wraps the integer without checking that it lies below modulus.
        FieldElement2 element = new FieldElement2(integer);
        int i = stateA + 125;
        stateB = i % 128;
        int i1 = i % 2;
        return element;
    }

    @Override
    public final int getFieldSize() {
        int i = stateB + 25;
        stateA = i % 128;
        if ((i % 2 != 0 ? 0 : 1) == 1) {
            // The field size in bits is the bit length of the shared modulus.
            return modulus.bitLength();
        }
        modulus.bitLength();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final boolean supportsCoordinateSystem(int i) {
        // The id is boxed into the array for dispatchFlag. The int constants only satisfy
        // dispatch's signature, which ignores them.
        return (Boolean) dispatch(new Object[]{this, Integer.valueOf(i)}, 1804708619, -1804708619, i);
    }

    @Override
    public final Context2 cloneCurve() {
        // A clone is a new instance, so the constructor runs again and re-decodes all three
        // parameters.
        KeyMaterialProvider provider = new KeyMaterialProvider();
        int i = stateA + 83;
        stateB = i % 128;
        if ((i % 2 == 0 ? 1 : 0) == 0) {
            return provider;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * The base class receives modulus first, and then the parameters are filled in. Each parameter
     * is built the same way: decryptString with an integer key, then Codec.decode, then new
     * BigInteger with signum 1, so the bytes are read as an unsigned big-endian number. The terms
     * added to each key evaluate to zero, so the keys are the bare constants.
     */
    public KeyMaterialProvider() {
        super(modulus);
        int i = View.getDefaultSize(0, 0) + 39079;
        Object[] os = new Object[1];
        decryptString("",
                i, os);
        byte[] bs = Codec.decode(((String) os[0]).intern());
        // fromBigInteger can already be called here because it uses only FieldElement2 and the
        // static counters, not instance fields.
        coefficientA = fromBigInteger(new BigInteger(1, bs));
        int i1 = View.MeasureSpec.getMode(0) + 55399;
        Object[] os1 = new Object[1];
        decryptString("",
                i1, os1);
        byte[] bs1 = Codec.decode(((String) os1[0]).intern());
        coefficientB = fromBigInteger(new BigInteger(1, bs1));
        int i2 = 15607 - (ViewConfiguration.getTapTimeout() >> 16);
        Object[] os2 = new Object[1];
        decryptString("",
                i2, os2);
        byte[] bs2 = Codec.decode(((String) os2[0]).intern());
        order = new BigInteger(1, bs2);
        // The cofactor is fixed at 1 here, not decoded like the other parameters.
        cofactor = BigInteger.valueOf(1L);
        // This must stay 2, because supportsCoordinateSystem, through dispatchFlag, accepts only
        // 2.
        coordinateSystem = 2;
    }

    // Builds a reflective method name from decodeTable; the result is stored in out[0].
    private static void decodeBytes(byte seed, int start, short count, Object[] out) {
        int offset = seed * 2 + 4;
        byte[] table = decodeTable;
        int length = 1 - count * 4;
        int value = start + 97;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int pos;
        if (table == null) {
            value = offset + last;
            offset++;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            bytes[pos] = (byte) value;
            int next = pos + 1;
            // The loop stores a byte before it tests for the end, so a length of 1 finishes
            // without reading the table.
            if (pos == last) {
                out[0] = new String(bytes, 0);
                return;
            }
            byte delta = table[offset];
            offset++;
            pos = next;
            value = delta + value;
        }
    }

    static void initTables() {
        // Sets the shared table and keyIndex. The static initializer calls this first, before
        // anything reads decodeTable.
        decodeTable = new byte[]{};
        keyIndex = 127;
    }

    /**
     * Throws the given Throwable unchanged, using an unchecked generic cast. The declared
     * RuntimeException return type lets callers write throw rethrow(x) and satisfy Java's
     * definite-return rules, though the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
