/*
 * Holds a byte array and exposes it as an encodable payload. Each public or overriding method
 * packs its arguments into an Object array and calls dispatch with a pair of keys, and dispatch
 * picks a private worker from those keys. Equality compares the arrays, hashCode hashes them,
 * getString and toString decode them through StringDecoder21, and encode writes them with the
 * value 20. The static block registers a ByteCodec for this class with the same value 20; it reads
 * bytes from a ReflectiveCodec and wraps them through the same path as of. Two static counters are
 * stepped on most calls, and their parity decides whether a worker returns.
 */
package com.nordarex.tsdk.crypto;

import java.io.IOException;

public abstract class BytesValue extends PayloadWriter implements Asn1String
{

    /**
     * Stays even: every write adds an odd constant to counterB and takes the result modulo 128,
     * which keeps parity because both counters stay non-negative.
     */
    private static int counterA;
    /**
     * Stays odd: every write adds an odd constant to the even counterA; the parity tests in the
     * workers depend on this pairing.
     */
    private static int counterB;

    // Routes a call by a value mixed from the three keys; the trailing "throw null" paths end in a NullPointerException
    public static Object dispatch(Object[] args, int methodId, int check, int counter) {
        try {
            int notCheck = ~check;
            int notCounter = ~counter;
            int mixed = ~(notCounter | methodId);
            Object result;
            // The key expression reduces to methodId + check because the counter terms cancel. For
            // example, of passes -1623754908 and 1623754913, which gives 5 and reaches wrapBytes;
            // contentEquals passes opposite keys, which gives 0 and reaches the default.
            switch (methodId * -711 + check * 713 + (~(notCheck | methodId) | mixed) * -712
                    + (~(methodId | check | counter) | ~(notCheck | notCounter | methodId)) * -712
                    + (notCheck | mixed) * 712) {
            case 1:
                result = encodeLength(args);
                break;
            // Key 2 comes from encode: it writes the raw array with the caller's flag and the
            // value 20, and returns null.
            case 2:
                {
                    BytesValue instance = (BytesValue) args[0];
                    CodedOutputStream out = (CodedOutputStream) args[1];
                    boolean flag = (Boolean) args[2];
                    int state = BytesValue.counterB;
                    int andBits = state & 0x1f;
                    int xorBits = (state | 0x1f) & ~andBits;
                    int carry = andBits << 1;
                    // The add-with-carry steps reduce to state + 31, so counterA becomes (counterB
                    // + 31) % 128, which is even.
                    int next = (xorBits ^ carry) + ((xorBits & carry) << 1);
                    BytesValue.counterA = next % 128;
                    int parity = next % 2;
                    out.writeBytes(flag, 20, instance.me);
                    int after = BytesValue.counterB + 111 - 1;
                    // ~after + 2 * after equals after - 1, so counterA ends as (counterB + 109) %
                    // 128.
                    int adjusted = ~after + ((after & ~0) << 1);
                    BytesValue.counterA = adjusted % 128;
                    int afterParity = adjusted % 2;
                    result = null;
                    break;
                }
            // Key 3 comes from isConstructed and always yields false.
            case 3:
                {
                    BytesValue instance = (BytesValue) args[0];
                    int next = BytesValue.counterB + 81;
                    BytesValue.counterA = next % 128;
                    int parity = next % 2;
                    result = false;
                    break;
                }
            case 4:
                {
                    BytesValue instance = (BytesValue) args[0];
                    int state = BytesValue.counterA;
                    int andBits = state & 0x55;
                    int doubled = (state ^ 0x55 | andBits) << 1;
                    int negated = -((state | 0x55) & ~andBits);
                    // These steps reduce to counterA + 85, and the later ones to counterA + 113;
                    // both offsets are odd, so counterB stays odd.
                    int next = (doubled ^ negated) + ((negated & doubled) << 1);
                    BytesValue.counterB = next % 128;
                    int parity = next % 2;
                    // Key 4 serves both getString and toString.
                    result = StringDecoder21.decodeBytes(instance.me);
                    int current = BytesValue.counterA;
                    int after = ((current | 0x71) << 1) - (current ^ 0x71);
                    BytesValue.counterB = after % 128;
                    int afterParity = after % 2;
                    break;
                }
            case 5:
                result = wrapBytes(args);
                break;
            case 6:
                result = lengthOf(args);
                break;
            // Every other key sum, including the 0 from contentEquals, lands here.
            default:
                result = bytesEqual(args);
                break;
            }
            return result;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }

    }

    /**
     * The keys sum to 5, so this returns the ByteArrayGamma that wrapBytes builds around data. The
     * time-based counter does not affect the choice.
     */
    static BytesValue of(byte[] data) {
        return (BytesValue) dispatch(new Object[] { data }, -1623754908, 1623754913, (int) System.currentTimeMillis());
    }

    private static Object bytesEqual(Object[] args) {
        BytesValue a = (BytesValue) args[0];
        PayloadWriter other = (PayloadWriter) args[1];
        int state = BytesValue.counterA;
        // (x | y) * 2 - (x ^ y) equals x + y, so next is counterA + 115. With counterA even, next
        // is odd and the comparison branch runs.
        int next = ((state | 0x73) << 1) - (state ^ 0x73);
        BytesValue.counterB = next % 128;
        if ((next % 2 == 0 ? 49 : 24) == 24) {
            // If other is not a BytesValue, the result is false. Otherwise the two arrays are
            // compared with ByteArrays.equals.
            if ((!(other instanceof BytesValue) ? 81 : 86) != 81) {
                BytesValue b = (BytesValue) other;
                boolean equal = ByteArrays.equals(a.me, b.me);
                int current = BytesValue.counterB;
                int after = (current & 0x69) + (current | 0x69);
                BytesValue.counterA = after % 128;
                // after is counterB + 105, and counterB was just set odd, so after is even and
                // equal is returned.
                if ((after % 2 != 0 ? 64 : 47) != 64) {
                    return equal;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            state += 101;
            BytesValue.counterB = state % 128;
            int parity = state % 2;
            return Boolean.FALSE;
        }
        boolean isBytesValue = other instanceof BytesValue;
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final String getString() {
        // The keys sum to 4, which runs StringDecoder21.decodeBytes on the stored array.
        return (String) dispatch(new Object[] { this }, -1095786669, 1095786673, System.identityHashCode(this));
    }

    @Override
    public final int hashCode() {
        // The keys sum to 6, which reaches lengthOf; it returns ByteArrays.hashCode of the stored
        // array.
        return ((Integer) dispatch(new Object[] { this }, 1045280213, -1045280207, System.identityHashCode(this))).intValue();
    }

    /**
     * Every worker reads this array. encodeLength dereferences it, so a null array fails there.
     */
    private final byte[] me;

    @Override
    final boolean contentEquals(PayloadWriter other) {
        // The keys sum to 0, which takes the default branch to bytesEqual.
        return (Boolean) dispatch(new Object[] { this, other }, -1582213069, 1582213069, System.identityHashCode(this));
    }

    /**
     * Keeps the caller's array reference without copying, so later changes to that array show
     * through.
     */
    BytesValue(byte[] data, boolean flag) {
        me = data;
    }

    @Override
    public String toString() {
        // Sets counterA to (counterB + 13) % 128 and then to (counterB + 59) % 128, keeping it
        // even. The text comes from the same keys as getString.
        int next = counterB + 14 - 1;
        counterA = next % 128;
        int parity = next % 2;
        String s = (String) dispatch(new Object[] { this }, -1095786669, 1095786673, System.identityHashCode(this));
        int after = counterB + 61 - 1;
        int adjusted = ((after | 0xffffffff) << 1) - ~after;
        counterA = adjusted % 128;
        int afterParity = adjusted % 2;
        return s;
    }

    @Override
    final void encode(CodedOutputStream out, boolean flag) throws IOException {
        // The keys sum to 2, which writes through the CodedOutputStream.
        dispatch(new Object[] { this, out, Boolean.valueOf(flag) }, -828926842, 828926844, System.identityHashCode(this));
    }

    @Override
    final int encodedLength(boolean flag) {
        // The keys sum to 1, which reaches encodeLength with the flag.
        return ((Integer) dispatch(new Object[] { this, Boolean.valueOf(flag) }, -1596384906, 1596384907,
                System.identityHashCode(this))).intValue();
    }

    @Override
    final boolean isConstructed() {
        // The keys sum to 3, which yields false.
        return (Boolean) dispatch(new Object[] { this }, -72620241, 72620244, System.identityHashCode(this));
    }

    /**
     * Wraps the array before touching the counters. next is counterB + 13, which is even while
     * counterB is odd, so the 77 branch returns the wrapper.
     */
    private static Object wrapBytes(Object[] args) {
        byte[] bytes = (byte[]) args[0];
        ByteArrayGamma g = new ByteArrayGamma(bytes);
        int state = BytesValue.counterB;
        int xorBits = state & ~0xd | ~state & 0xd;
        int carry = -(-((state & 0xd) << 1));
        int next = (xorBits ^ carry) + ((carry & xorBits) << 1);
        counterA = next % 128;
        if ((next % 2 != 0 ? 90 : 77) != 90) {
            return g;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    static {
        // Set here, then overwritten from counterA after the codec is registered.
        counterB = 1;
        // Registers the reader side with the same value 20 that encode passes to writeBytes. Its
        // fromReader turns a ReflectiveCodec back into a BytesValue.
        new ByteCodec(BytesValue.class, 20) {
            // These shadow the outer counters and belong only to this codec. counterA starts at 1
            // and stays odd.
            private static int counterA = 1;
            private static int counterB;

            // Ignores all three keys and always runs readValue.
            public static Object dispatch(Object[] args, int methodId, int check, int counter) {
                return readValue(args);
            }

            private static Object readValue(Object[] args) {
                ByteCodec codec = (ByteCodec) args[0];
                ReflectiveCodec reader = (ReflectiveCodec) args[1];
                int state = counterA;
                int sum = (state & 0x1c) + (state | 0x1c);
                // sum is state + 28, and adding sum | -1 subtracts one, so next is counterA + 27.
                // An odd counterA makes next even, so the first branch returns; for example,
                // counterA 1 gives 28.
                int next = (sum & ~0) + (sum | 0xffffffff);
                counterB = next % 128;
                if ((next % 2 != 0 ? 79 : 69) != 79) {
                    // Reads raw bytes from the reader through ByteResource.dispatch, then builds
                    // the value with the same keys as of.
                    BytesValue instance = (BytesValue) BytesValue.dispatch(new Object[]{(byte[]) ByteResource.dispatch(
                            new Object[]{reader}, -1479481065, 1479481065, System.identityHashCode(reader))},
                            -1623754908, 1623754913, (int) System.currentTimeMillis());
                    int current = counterB;
                    int doubled = (current ^ 0x5f | current & 0x5f) << 1;
                    int negated = -(~current & 0x5f | current & ~0x5f);
                    // after is counterB + 95 with counterB even, so counterA stays odd; for
                    // example, counterB 28 gives 123.
                    int after = (doubled & negated) + (negated | doubled);
                    counterA = after % 128;
                    int parity = after % 2;
                    return instance;
                }
                BytesValue instance = (BytesValue) BytesValue.dispatch(new Object[]{(byte[]) ByteResource.dispatch(
                        new Object[]{reader}, -1479481065, 1479481065, System.identityHashCode(reader))},
                        -1623754908, 1623754913, (int) System.currentTimeMillis());
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }

            @Override
            final PayloadWriter fromReader(ReflectiveCodec reflectiveCodec) {
                // Goes through this codec's own dispatch, which ignores the keys.
                return (PayloadWriter) dispatch(new Object[]{this, reflectiveCodec}, -1882068038, 1882068038,
                        System.identityHashCode(this));
            }
        };
        int state = counterA;
        // Reduces to counterA + 71. counterA is even, so next is odd and the division below is
        // skipped; with counterA 0, counterB becomes 71.
        int next = ((state ^ 0x47 | state & 0x47) << 1)
                - ~-(~state & 0x47 | state & ~0x47) - 1;
        counterB = next % 128;
        if ((next % 2 == 0 ? 1 : 0) == 1) {
            try {
                int failure = 35 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Asks CodedOutputStream.dispatch for the encoded size, passing the flag and the array length;
     * the length also serves as the counter argument.
     */
    private static Object encodeLength(Object[] args) {
        BytesValue instance = (BytesValue) args[0];
        boolean writeEquals = (Boolean) args[1];
        int state = BytesValue.counterB;
        int andBits = state & 0xb;
        int xorBits = (state | 0xb) & ~andBits;
        int carry = -(-(andBits << 1));
        // ((x | c) << 1) - (x ^ c) equals x + c, so next is counterB + 11.
        int next = ((xorBits | carry) << 1) - (xorBits ^ carry);
        counterA = next % 128;
        int parity = next % 2;
        int length = instance.me.length;
        int encoded = ((Integer) CodedOutputStream.dispatch(new Object[] { Boolean.valueOf(writeEquals), Integer.valueOf(length) },
                -554989280, 554989282, length)).intValue();
        int current = BytesValue.counterB;
        int doubled = (current ^ 0x43 | current & 0x43) << 1;
        int negated = -(~current & 0x43 | current & ~0x43);
        // after is counterB + 67, which is even while counterB is odd, so the 66 branch returns
        // encoded.
        int after = (doubled ^ negated) + ((negated & doubled) << 1);
        counterA = after % 128;
        if ((after % 2 != 0 ? 92 : 66) == 66) {
            return encoded;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private static Object lengthOf(Object[] args) {
        int zero = 0;
        BytesValue instance = (BytesValue) args[0];
        int state = BytesValue.counterA;
        int andBits = state & 0x75;
        int orBits = state ^ 0x75 | andBits;
        // andBits | orBits is state | 0x75 and orBits ^ andBits is state ^ 0x75, so next is
        // counterA + 117. That is odd, even is 0, and the hash branch runs.
        int next = ((andBits | orBits) << 1) - (orBits ^ andBits);
        BytesValue.counterB = next % 128;
        int even = next % 2 == 0 ? 1 : 0;
        byte[] a = instance.me;
        if (even == 0) {
            int h = ByteArrays.hashCode(a);
            int current = BytesValue.counterB;
            int andMask = current & 0x67;
            int orMask = -(-(current | 0x67));
            // after is counterB + 103, and counterB was just set odd, so after is even and h is
            // returned.
            int after = (andMask ^ orMask) + ((orMask & andMask) << 1);
            BytesValue.counterA = after % 128;
            if ((after % 2 == 0 ? 1 : zero) != 0) {
                return h;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        ByteArrays.hashCode(a);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Rethrows any Throwable, checked ones included, without wrapping. The return type lets
     * callers write "throw sneakyThrow(e)" so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
