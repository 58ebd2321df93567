/*
 * Implements the five short operations of ShortSource through one static dispatch method. Each
 * override boxes its receiver and arguments and passes a key and mask whose sum selects the
 * branch. pickShort folds an int into a short, and mixShort sends a value through WordExpander and
 * then pickShort. combineShorts forms a carry-less product and reduces it with pickShort,
 * flipShort chains mixShort and combineShorts, and foldShort combines flipShort's result with 1.
 */
package com.nordarex.tsdk.crypto;

final class ShortOps extends ShortSource {

    @Override
    protected final short mixShort(short value) {
        return (Short) dispatch(new Object[]{this, Short.valueOf(value)}, -303344977, 303344979, System.identityHashCode(this));
    }

    @Override
    protected final short pickShort(int bits) {
        return (Short) dispatch(new Object[]{this, Integer.valueOf(bits)}, -256328747, 256328748, bits);
    }

    @Override
    protected final short combineShorts(short a, short b) {
        return (Short) dispatch(new Object[]{this, Short.valueOf(a), Short.valueOf(b)}, -404668251, 404668254, System.identityHashCode(this));
    }

    @Override
    protected final short flipShort(short value) {
        return (Short) dispatch(new Object[]{this, Short.valueOf(value)}, 2125713695, -2125713691, System.identityHashCode(this));
    }

    @Override
    protected final short foldShort(short value) {
        return (Short) dispatch(new Object[]{this, Short.valueOf(value)}, -1691884251, 1691884251, System.identityHashCode(this));
    }

    /**
     * stepState and stepCount are class-wide counters that the operations rewrite as a value plus
     * a constant, reduced % 128. Java's % keeps the sign, so they stay within -127 to 127.
     */
    private static int stepState = 1;

    private static int stepCount;

    // Routes to the operation selected by the key arguments
    public static Object dispatch(Object[] args, int key, int mask, int seed) {
        // The selector equals key + mask, with the seed cancelling out. The overrides pass sums 1
        // (pickShort), 2 (mixShort), 3 (combineShorts), 4 (flipShort) and 0 (foldShort), and any
        // sum other than 1 to 4 goes to foldImpl.
        int notMask = ~mask;
        int notSeed = ~seed;
        int selector = key * 934 + mask * -932 + (~(~key | notSeed) | notMask) * -933
                + (~(notSeed | notMask) | ~(notMask | key)) * 933 + ~(key | mask) * 933;
        Object result;
        if (selector != 1) {
            if (selector != 2) {
                result = selector != 3 ? selector != 4 ? foldImpl(args) : flipImpl(args) : combineImpl(args);
            } else {
                ShortOps self = (ShortOps) args[0];
                short value = (Short) args[1];
                int state = ShortOps.stepState;
                int t6 = state & 0x3f;
                int t7 = ((state ^ 0x3f | t6) << 1) - ((state | 0x3f) & ~t6);
                stepCount = t7 % 128;
                int t8 = t7 % 2;
                // The short is widened with its sign to an Integer before WordExpander.dispatch.
                // The int it returns goes back through this dispatch with pickShort's keys (sum 1)
                // to become a short.
                int expanded = ((Integer) WordExpander.dispatch(new Object[]{Integer.valueOf(value)},
                        -574211975, 574211980, value)).intValue();
                short mixed = (Short) dispatch(new Object[]{self, Integer.valueOf(expanded)},
                        -256328747, 256328748, expanded);
                int state1 = ShortOps.stepState;
                int t9 = state1 | 0x73;
                int t10 = (t9 << 1) - (~(state1 & 0x73) & t9);
                stepCount = t10 % 128;
                int t11 = t10 % 2;
                result = mixed;
            }
        } else {
            ShortOps self = (ShortOps) args[0];
            int value = ((Number) args[1]).intValue();
            int state = ShortOps.stepState;
            int t6 = (state & 0x26) + (state | 0x26) - 0 - 1;
            stepCount = t6 % 128;
            int t7 = t6 % 2;
            // Folds the wide value back into a short by xoring its bit groups
            int lowBits = value & 0xfff;
            // Five groups are xored together: bits 0-11, all bits from 12 up, bits 12-20 moved to
            // start at bit 3, bits 21-23 moved to start at bit 3, and all bits from 21 up. The t13
            // and t15 steps reduce to plain xor, and the cast keeps the low 16 bits. For 0x1000
            // this gives 0 ^ 1 ^ 8 ^ 0 ^ 0 = 9.
            int shifted12 = value >>> 12;
            int midBits = (0x1ff000 & value) >>> 9;
            int highBits = (0xe00000 & value) >>> 18;
            int t12 = lowBits & shifted12;
            int t13 = (lowBits ^ shifted12 | t12) & (~(t12 & ~0) & (t12 | 0xffffffff));
            int t14 = t13 & midBits;
            int t15 = (t13 ^ midBits | t14) & (~(t14 & ~0) & (t14 | 0xffffffff));
            int t16 = t15 & highBits;
            int t17 = ((state ^ 0x27 | state & 0x27) << 1)
                    - ~-(~state & 0x27 | state & ~0x27) - 1;
            stepCount = t17 % 128;
            int t18 = t17 % 2;
            result = (short) (value >>> 21 ^ (t15 ^ highBits | t16) & (t16 & 0 | ~t16 & ~0));
        }
        return result;
    }

    private static Object flipImpl(Object[] args) {
        ShortOps self = (ShortOps) args[0];
        short value = (Short) args[1];
        int count = ShortOps.stepCount;
        // stepState becomes (stepCount + 53) % 128, since t1 + t2 is the sum of stepCount and
        // 0x35.
        int t1 = count ^ 0x35;
        int t2 = -(-((count & 0x35) << 1));
        int t3 = ((t1 | t2) << 1) - (t2 ^ t1);
        ShortOps.stepState = t3 % 128;
        int t4 = t3 % 2;
        // first is combineShorts(mixShort(value), value), and second is
        // combineShorts(mixShort(mixShort(first)), first). Inner calls run before outer ones, so
        // mixShort results enter each combine as its first argument.
        short first = (Short) dispatch(new Object[]{self,
                Short.valueOf(((Short) dispatch(new Object[]{self, Short.valueOf(value)},
                -303344977, 303344979, System.identityHashCode(self))).shortValue()), Short.valueOf(value)},
                -404668251, 404668254, System.identityHashCode(self));
        short second = (Short) dispatch(new Object[]{self,
                Short.valueOf(((Short) dispatch(new Object[]{self,
                Short.valueOf(((Short) dispatch(new Object[]{self, Short.valueOf(first)},
                -303344977, 303344979, System.identityHashCode(self))).shortValue())}, -303344977, 303344979,
                System.identityHashCode(self))).shortValue()), Short.valueOf(first)}, -404668251, 404668254,
                System.identityHashCode(self));
        // Read from the innermost call outward. x = combineShorts(mixShort applied four times to
        // second, second), then y = combineShorts(mixShort(mixShort(x)), first), then z =
        // combineShorts(mixShort(y), value), and third = mixShort(z).
        short third = (Short) dispatch(new Object[]{self,
                Short.valueOf(((Short) dispatch(new Object[]{self,
                Short.valueOf(((Short) dispatch(new Object[]{self,
                Short.valueOf(((Short) dispatch(new Object[]{self,
                Short.valueOf(((Short) dispatch(new Object[]{self,
                Short.valueOf(((Short) dispatch(new Object[]{self,
                Short.valueOf(((Short) dispatch(new Object[]{self,
                Short.valueOf(((Short) dispatch(new Object[]{self,
                Short.valueOf(((Short) dispatch(new Object[]{self,
                Short.valueOf(((Short) dispatch(new Object[]{self,
                Short.valueOf(((Short) dispatch(new Object[]{self, Short.valueOf(second)},
                -303344977, 303344979, System.identityHashCode(self))).shortValue())}, -303344977, 303344979,
                System.identityHashCode(self))).shortValue())}, -303344977, 303344979, System.identityHashCode(self)))
                .shortValue())}, -303344977, 303344979, System.identityHashCode(self))).shortValue()),
                Short.valueOf(second)}, -404668251, 404668254, System.identityHashCode(self))).shortValue())},
                -303344977, 303344979, System.identityHashCode(self))).shortValue())}, -303344977, 303344979,
                System.identityHashCode(self))).shortValue()), Short.valueOf(first)}, -404668251, 404668254,
                System.identityHashCode(self))).shortValue())}, -303344977, 303344979, System.identityHashCode(self)))
                .shortValue()), Short.valueOf(value)}, -404668251, 404668254, System.identityHashCode(self)))
                .shortValue())}, -303344977, 303344979, System.identityHashCode(self));
        int state = ShortOps.stepState;
        int t5 = ((state | 0x79) << 1) - (state ^ 0x79);
        ShortOps.stepCount = t5 % 128;
        if ((t5 % 2 != 0 ? 30 : 67) != 30) {
            return third;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private static Object combineImpl(Object[] args) {
        int zero = 0;
        ShortOps self = (ShortOps) args[0];
        short a = (Short) args[1];
        short b = (Short) args[2];
        int state = ShortOps.stepState;
        int t1 = (state ^ 0x5f) + ((state & 0x5f) << 1);
        ShortOps.stepCount = t1 % 128;
        int t2 = t1 % 2;
        // Carry-less product over the low 12 bits of b
        int product = (b & 1) * a;
        int t4 = (state ^ 0x4a) + ((state & 0x4a) << 1) - 1;
        ShortOps.stepCount = t4 % 128;
        int t5 = t4 % 2;
        int bit = 1;
        // The loop runs for bit = 1 through 11. Each pass xors in a << bit when that bit of b is
        // set, since t13 and t14 together make product ^ term, and bit += 2 followed by bit--
        // advances by one. For a = 3 and b = 3, product is 3 ^ 6 = 5, and pickShort(5) returns 5.
        while ((bit < 12 ? 31 : 1) != 1) {
            int state1 = ShortOps.stepState;
            int t7 = state1 & ~0x53 | ~state1 & 0x53;
            int t8 = -(-((state1 & 0x53) << 1));
            int t9 = (t7 ^ t8) + ((t8 & t7) << 1);
            int t10 = t9 % 128;
            ShortOps.stepCount = t10;
            int t11 = t9 % 2;
            int term = (1 << bit & b) * a;
            int t13 = (term & 0 | ~term & ~0) & product;
            int t14 = (product | 0xffffffff) & ~(product & ~0) & term;
            product = t14 & t13 | t13 ^ t14;
            bit += 2;
            bit--;
            int t15 = ((t10 ^ 0x7d | t10 & 0x7d) << 1) - (~t10 & 0x7d | t10 & ~0x7d);
            ShortOps.stepState = t15 % 128;
            int t16 = t15 % 2;
        }
        short result = (Short) dispatch(new Object[]{self, Integer.valueOf(product)}, -256328747,
                256328748, product);
        int count = ShortOps.stepCount;
        int t17 = ((count | 0x75) << 1) - (count ^ 0x75);
        ShortOps.stepState = t17 % 128;
        if ((t17 % 2 == 0 ? 1 : zero) == 0) {
            return result;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private static Object foldImpl(Object[] args) {
        int zero = 0;
        ShortOps self = (ShortOps) args[0];
        Short one = (short) 1;
        short value = (Short) args[1];
        int count = ShortOps.stepCount;
        int t1 = count ^ 0xf;
        int t2 = (count & 0xf) << 1;
        int t3 = (t1 ^ t2) + ((t2 & t1) << 1);
        stepState = t3 % 128;
        // Both arms build the same call, combineShorts(flipShort(value), 1), after stepState
        // became stepCount + 15 (reduced % 128). With b = 1, combineImpl's product is just the
        // flipped value, so the result is pickShort applied to flipShort(value).
        short result = (Short) ((t3 % 2 == 0 ? 1 : 0) != 1
                ? dispatch(new Object[]{self,
                Short.valueOf(((Short) dispatch(new Object[]{self, Short.valueOf(value)},
                2125713695, -2125713691, System.identityHashCode(self))).shortValue()), one}, -404668251, 404668254,
                System.identityHashCode(self))
                : dispatch(new Object[]{self,
                Short.valueOf(((Short) dispatch(new Object[]{self, Short.valueOf(value)},
                2125713695, -2125713691, System.identityHashCode(self))).shortValue()), one}, -404668251, 404668254,
                System.identityHashCode(self)));
        int count1 = ShortOps.stepCount;
        int t4 = (count1 & 0xf) + (count1 | 0xf);
        stepState = t4 % 128;
        if ((t4 % 2 == 0 ? 1 : zero) != 1) {
            return result;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }
}
