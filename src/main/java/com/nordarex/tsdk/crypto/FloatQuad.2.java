package com.nordarex.tsdk.crypto;

import java.io.Serializable;

/**
 * Immutable four-float value. Each getter goes through dispatch, which also updates the static
 * seed and index counters.
 */
public final class FloatQuad implements Serializable {
    /**
     * seed stays odd and index stays even, both in 0..127. Every reader below writes only values
     * that keep this, and the readers return only under it.
     */
    private static int seed = 1;
    private static int index = 0;
    private final float x;
    private final float y;
    private final float z;
    private final float w;

    // the selector works out to k1 + k2
    public static Object dispatch(Object[] args, int k1, int k2, int k3) {
        int notK1 = ~k1;
        int notK2 = ~k2;
        int notK1OrNotK2 = notK1 | notK2;
        int notK3 = ~k3;
        int k1OrNotK3 = k1 | notK3;
        int selector = k1 * 569 + k2 * 569 + (~notK1OrNotK2 | ~(notK1 | notK3) | ~(notK2 | notK3)) * -1136
                + (~(notK1 | k3) | ~(notK2 | k3) | ~(k1OrNotK3 | k2)) * -568 + (~k1OrNotK3 | ~(k2 | notK3) | ~(notK1OrNotK2 | k3)) * 568;
        // Selector 1 reads x, 2 reads w, 3 reads y, anything else reads z. For example, getX
        // passes 1547048728 + -1547048727 = 1.
        return selector != 1
                ? selector != 2 ? selector != 3 ? readZ(args) : readY(args)
                : readW(args) : readX(args);
    }

    public FloatQuad(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    private static Object readW(Object[] args) {
        FloatQuad quad = (FloatQuad) args[0];
        // seed + 39 is even exactly when seed is odd. From seed 1 this gives 40, so w is returned
        // and seed becomes (40 + 23) % 128 = 63.
        int next = seed + 41 - 1 - 1;
        int nextIndex = next % 128;
        index = nextIndex;
        int odd = next % 2 != 0 ? 1 : 0;
        float w = quad.w;
        if (odd == 0) {
            nextIndex += 25;
            int nextSeed = nextIndex - 1 - 1;
            seed = nextSeed % 128;
            int parity = nextSeed % 2;
            return w;
        }
        try {
            // throw null raises NullPointerException; this is reached only if seed were even.
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    private static Object readZ(Object[] args) {
        FloatQuad quad = (FloatQuad) args[0];
        int current = seed;
        int both = current & 0x77;
        int either = (current | 0x77) & ~both;
        int carry = -(-(both << 1));
        // next equals seed + 119, so index gets an even value while seed is odd.
        int next = (either ^ carry) + ((either & carry) << 1);
        index = next % 128;
        int even = next % 2 == 0 ? 1 : 0;
        float z = quad.z;
        if (even != 0) {
            return z;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    public final float getX() {
        return ((Float) dispatch(new Object[]{this}, 1547048728, -1547048727, System.identityHashCode(this)))
                .floatValue();
    }

    private static Object readY(Object[] args) {
        FloatQuad quad = (FloatQuad) args[0];
        int current = index;
        // next equals index + 3, so seed is set odd again while index is even.
        int next = (current ^ 3) + ((current & 3) << 1);
        seed = next % 128;
        int flag = next % 2 == 0 ? 25 : 60;
        float y = quad.y;
        if (flag == 60) {
            return y;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    private static Object readX(Object[] args) {
        FloatQuad quad = (FloatQuad) args[0];
        int current = seed;
        // next equals seed + 57. An odd result would hit the division by zero and throw
        // ArithmeticException.
        int next = ((current | 0x39) << 1) - (current ^ 0x39);
        index = next % 128;
        int odd = next % 2 == 0 ? 0 : 1;
        float x = quad.x;
        if (odd != 0) {
            try {
                int unused = 46 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        int both = current & 0x6b;
        // sum equals seed + 107, which is even for an odd seed, so x is returned.
        int sum = both + (current ^ 0x6b | both);
        index = sum % 128;
        if ((sum % 2 != 0 ? 72 : 57) != 72) {
            return x;
        }
        try {
            int unused = 92 / 0;
            return x;
        } catch (Throwable th) {
            throw th;
        }
    }

    public final float getY() {
        return ((Float) dispatch(new Object[]{this}, 977944027, -977944024, System.identityHashCode(this)))
                .floatValue();
    }

    public final float getW() {
        return ((Float) dispatch(new Object[]{this}, 81549792, -81549790, System.identityHashCode(this)))
                .floatValue();
    }

    public final float getZ() {
        return ((Float) dispatch(new Object[]{this}, -896181686, 896181686, System.identityHashCode(this)))
                .floatValue();
    }
}
