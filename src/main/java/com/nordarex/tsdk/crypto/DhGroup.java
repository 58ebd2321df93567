/*
 * Defines curve parameters on top of Context2.Base. The constructor passes 233, 74, 0, 0 to the
 * base and sets coefficient A to one. It decodes coefficient B and the order from Base64 text
 * returned by decryptString, then fixes the cofactor at two and the coordinate system at 6. Field
 * elements are wrapped in BigIntegerHolder by fromBigInteger, points are TreeNode2 objects from
 * createPoint, and each instance keeps one TreeNode2 with null coordinates as its infinity point.
 * Almost every method also advances the static counters stateA/stateB or sequence/sequenceNext
 * modulo 128, so these counters are shared by all instances.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

public final class DhGroup extends Context2.Base {
    /**
     * Byte table read by unscramble. initStrings sets it, and the static initializer runs
     * initStrings before anything can call unscramble.
     */
    private static byte[] stateTable = null;
    private static int foreignCount = 0;
    /**
     * Mixed by XOR into every value that decryptString produces, so initKey must run before the
     * first decode.
     */
    private static long key;
    private static int sequence;
    private static int sequenceNext;
    private static int stateA;
    private static int stateB;
    /**
     * Point with both coordinates null, built once per instance and returned by getInfinity.
     */
    private TreeNode2 treeNode = new TreeNode2(this, null, null);

    static {
        // Order matters here: initStrings and initKey both run before the BigIntegerHolder below
        // is built, so any decoding triggered from there already sees the table and the key.
        initStrings();
        sequence = 0;
        sequenceNext = 1;
        stateA = 0;
        stateB = 1;
        initKey();
        new BigIntegerHolder(Constants.ONE);
        int step = stateA + 53;
        stateB = step % 128;
        int parity = step % 2;
    }

    /**
     * Decodes an obfuscated string: each character is transformed through reflectively
     * resolved helpers and the result is stored in {@code args[0]}.
     */
    private static void decryptString(String first, int second, Object[] args) {
        try {
            int step = sequence + 95;
            int next = step % 128;
            sequenceNext = next;
            int parity = step % 2;
            Object obj;
            // A null input leaves obj null, so chars.length below throws a NullPointerException,
            // which the outer catch passes to rethrow.
            if (first != null) {
                next += 87;
                sequence = next % 128;
                if ((next % 2 != 0 ? 0 : 1) != 1) {
                    first.toCharArray();
                    try {
                        throw null;
                    } catch (Throwable th) {
                        throw th;
                    }
                }
                obj = first.toCharArray();
            } else {
                obj = first;
            }
            char[] chars = (char[]) obj;
            // The cursor carries the seed from second and the shared loop index into the reflected
            // helpers. Neither loop increments index itself, so each loop advances only through
            // the helper cached under -1317872680.
            DecodeCursor cursor = new DecodeCursor();
            cursor.offset = second;
            int length = chars.length;
            // First pass: each input character becomes a 64-bit value here. Second pass: each
            // value is narrowed back to a char.
            long[] longs = new long[length];
            cursor.index = 0;
            Throwable failure;
            while (true) {
                int index = cursor.index;
                if ((index < chars.length ? 0 : 1) != 0) {
                    char[] result = new char[length];
                    cursor.index = 0;
                    while (true) {
                        int outIndex = cursor.index;
                        if ((outIndex < chars.length ? 1 : 0) != 1) {
                            // The decoded text is returned through args[0] rather than as a return
                            // value.
                            args[0] = new String(result);
                            return;
                        }
                        int step2 = sequence + 15;
                        sequenceNext = step2 % 128;
                        int parity2 = step2 % 2;
                        // The cast to char keeps only the low 16 bits of the mixed value.
                        result[outIndex] = (char) (int) longs[outIndex];
                        try {
                            Object[] callArgs = new Object[2];
                            callArgs[1] = cursor;
                            callArgs[0] = cursor;
                            Map methods = ReflectionHelper.methods;
                            // Resolved Method objects are cached in ReflectionHelper.methods under
                            // integer keys, so the class lookup and name building run only on a
                            // cache miss.
                            Object method = methods.get(-1317872680);
                            if (method == null) {
                                Class type = (Class) ReflectionHelper.findClass((KeyEvent.getMaxKeyCode() >> 16)
                                        + 46, (char) (TextUtils.getOffsetAfter("", 0) + 43184),
                                        android.os.Process.getGidForName("") + 1107);
                                byte b = (byte) -1;
                                byte b1 = (byte) (b + 1);
                                Object[] nameHolder = new Object[1];
                                unscramble(b, b1, (byte) b1, nameHolder);
                                method = type.getMethod((String) nameHolder[0], Object.class, Object.class);
                                methods.put(-1317872680, method);
                            }
                            ((Method) method).invoke(null, callArgs);
                        } catch (Throwable th) {
                            // Any failure from the lookup or the call is saved and the loops are
                            // left, so it is handled in one place below.
                            failure = th;
                            break;
                        }
                    }
                    break;
                }
                char c = chars[index];
                Map methods;
                long longValue;
                try {
                    Object[] callArgs = new Object[3];
                    callArgs[2] = cursor;
                    callArgs[1] = cursor;
                    callArgs[0] = (int) c;
                    methods = ReflectionHelper.methods;
                    Object method = methods.get(-948056705);
                    if (method == null) {
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        Class type = (Class) ReflectionHelper.findClass((scrollFriction > 0.0F ? 1
                                : scrollFriction == 0.0F ? 0 : -1) + 68, (char) (View.MeasureSpec.getSize(0) + 32226),
                                934 - TextUtils.getOffsetAfter("", 0));
                        byte b = (byte) -1;
                        byte b1 = (byte) (b + 1);
                        Object[] nameHolder = new Object[1];
                        unscramble(b, b1, (byte) (b1 + 1), nameHolder);
                        method = type.getMethod((String) nameHolder[0], int.class, Object.class, Object.class);
                        methods.put(-948056705, method);
                    }
                    longValue = (Long) ((Method) method).invoke(null, callArgs);
                } catch (Throwable th) {
                    failure = th;
                    break;
                }
                // Mix the transformed character with the class key
                longs[index] = longValue ^ (key ^ 0x34278295192ff578L);
                try {
                    Object[] callArgs = new Object[2];
                    callArgs[1] = cursor;
                    callArgs[0] = cursor;
                    Object method = methods.get(-1317872680);
                    if (method == null) {
                        Class type = (Class) ReflectionHelper.findClass(46 - Color.argb(0, 0, 0, 0),
                                (char) (43184 - Color.red(0)),
                                (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 1106);
                        byte b = (byte) -1;
                        byte b1 = (byte) (b + 1);
                        Object[] nameHolder = new Object[1];
                        unscramble(b, b1, (byte) b1, nameHolder);
                        method = type.getMethod((String) nameHolder[0], Object.class, Object.class);
                        methods.put(-1317872680, method);
                    }
                    ((Method) method).invoke(null, callArgs);
                    continue;
                } catch (Throwable th) {
                    failure = th;
                }
                break;
            }
            // Unwrap reflective invocation failures
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable th) {
            // Goes through rethrow so checked throwables leave this method without a throws
            // clause.
            throw rethrow(th);
        }
    }

    public static Object create(Object[] args, int x, int y, int p) {
        // The cast throws ClassCastException when args[0] is not a DhGroup. The result is always a
        // new default instance, not a copy of args[0].
        DhGroup casted1 = (DhGroup) args[0];
        DhGroup group = new DhGroup();
        int step = stateB + 1;
        stateA = step % 128;
        int parity = step % 2;
        return group;
    }

    static void initKey() {
        key = -678001319579067193L;
    }

    @Override
    public final KeyPair2 getInfinity() {
        int step = stateA + 47;
        int next = stateB = step % 128;
        int parity = step % 2;
        // Returns the same per-instance node on every successful call, so callers can compare
        // against it by identity.
        TreeNode2 node = this.treeNode;
        int step2 = next + 97;
        stateA = step2 % 128;
        if ((step2 % 2 != 0 ? 33 : 92) == 92) {
            return node;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public final KeyPair2 createPoint(AsnPublicKey p, AsnPublicKey o) {
        // Each call allocates a new point that refers back to this curve. Both coordinates are
        // stored as given.
        TreeNode2 treeNode = new TreeNode2(this, p, o);
        int step = stateA + 97;
        stateB = step % 128;
        int parity = step % 2;
        return treeNode;
    }

    @Override
    public final AsnPublicKey fromBigInteger(BigInteger value) {
        // Wraps the value as-is. No reduction or range check is done here.
        BigIntegerHolder x = new BigIntegerHolder(value);
        int step = stateB + 39;
        stateA = step % 128;
        int parity = step % 2;
        return x;
    }

    @Override
    public final int getFieldSize() {
        int current = DhGroup.stateA;
        int step = current + 113;
        stateB = step % 128;
        int next = (step % 2 == 0 ? 66 : 60) != 60 ? 1069 : 233;
        current += 39;
        stateB = current % 128;
        int parity = current % 2;
        return next;
    }

    @Override
    public final boolean supportsCoordinateSystem(int x) {
        int step = stateB + 41;
        int next = step % 128;
        stateA = next;
        if ((step % 2 != 0 ? 0 : 1) == 1) {
            // Only coordinate system 6 is accepted, which matches the value the constructor stores
            // in coordinateSystem.
            if (x != 6) {
                return false;
            }
            next += 107;
            stateB = next % 128;
            if ((next % 2 == 0 ? 98 : 21) != 98) {
                return true;
            }
            try {
                int quotient = 66 / 0;
                return true;
            } catch (Throwable th) {
                throw th;
            }
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public final Context2 cloneCurve() {
        // Builds a fresh instance through create. The new instance's parameters are rebuilt by the
        // constructor, not copied from this object.
        return (Context2) create(new Object[]{this}, 1941382058, -1941382058, System.identityHashCode(this));
    }

    public DhGroup() {
        // 233 is also the value getFieldSize returns on its odd branch.
        super(233, 74, 0, 0);
        // Coefficient A is always one.
        this.coefficientA = fromBigInteger(BigInteger.valueOf(1L));
        int offset = ImageFormat.getBitsPerPixel(0) + 20022;
        Object[] args = new Object[1];
        decryptString("", offset, args);
        // The decoded text is Base64. BigInteger(1, bytes) reads the bytes as an unsigned
        // big-endian magnitude, so a set top bit cannot make the coefficient negative.
        byte[] bytes = Base64Codec.decode(((String) args[0]).intern());
        this.coefficientB = fromBigInteger(new BigInteger(1, bytes));
        long uptimeMillis = SystemClock.uptimeMillis();
        // The signum of uptimeMillis selects the seed passed to decryptString, so the seed varies
        // by -1, 0 or +1 around 7716.
        int offset2 = (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 7716;
        Object[] args2 = new Object[1];
        decryptString("", offset2, args2);
        byte[] bytes2 = Base64Codec.decode(((String) args2[0]).intern());
        // The order is decoded the same way as coefficient B: Base64 bytes read as an unsigned
        // magnitude.
        this.order = new BigInteger(1, bytes2);
        this.cofactor = BigInteger.valueOf(2L);
        this.coordinateSystem = 6;
    }

    private static void unscramble(short offset, byte count, byte seed, Object[] out) {
        byte[] table = stateTable;
        int index = offset + 4;
        int value = 98 - seed;
        // Output length is count * 4 + 1. Every call in this class passes count 0, so size is 1
        // and last is 0. The loop then writes a single byte and returns before it reads the table.
        int size = count * 4 + 1;
        byte[] bytes = new byte[size];
        int position = -1;
        int last = size - 1;
        if (table == null) {
            // This branch applies only when stateTable is null. initStrings assigns an empty
            // array, not null, so after static initialization value stays 98 - seed.
            value = last + -index;
            position = -1;
        }
        while (true) {
            position++;
            bytes[position] = (byte) value;
            if (position == last) {
                // The hibyte constructor with 0 turns each byte into a char whose high byte is
                // zero.
                out[0] = new String(bytes, 0);
                return;
            }
            index++;
            value += -table[index];
        }
    }

    static void initStrings() {
        // An empty table is still safe for unscramble while count is 0, because no table entry is
        // read before it returns.
        stateTable = new byte[]{};
        foreignCount = 27;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged. The
        // RuntimeException return type lets callers write throw rethrow(th) to end a code path.
        throw (T) thrown;
    }
}
