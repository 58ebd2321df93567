/*
 * Holds four immutable floats that are read through public getters. Each getter boxes this into an
 * argument array and calls dispatch with two selector constants and its identity hash. dispatch
 * turns the selectors into a branch number and calls one of four private readers, each of which
 * returns one field as a Float. The readers also rewrite the static counter and mask shared by all
 * instances, and every write keeps counter odd and mask even within 0..127, which is the condition
 * under which the first, third and fourth readers return.
 */
package com.nordarex.tsdk.crypto;

import java.io.Serializable;

public final class FloatQuad implements Serializable {
    private final float first;

    private final float second;

    private final float third;

    private final float fourth;

    /**
     * Starts at 1 and only ever receives odd values: first stores a value with the parity of the
     * counter it read, and second stores mask + 5 computed from an even mask.
     */
    private static int counter = 1;

    private static int mask;

    // Opaque arithmetic on the selector arguments picks which component is returned.
    public static Object dispatch(Object[] args, int code, int key, int noise) {
        Object result;
        int notCode = ~code;
        int notNoise = ~noise;
        int notKey = ~key;
        int notEither = notCode | notKey;
        // Working bit by bit, each term reduces to code plus key whatever noise holds, so branch
        // equals code + key with int wraparound.
        int branch = code * 868 + key * 868 + (~(notCode | notNoise) | ~(notKey | notNoise)) * -867
                + (~notEither | ~(notCode | noise) | ~(notKey | noise)) * -1734
                + (~(code | notKey | noise) | (~(key | notCode | noise) | ~(notNoise | notEither))) * 867;
        switch (branch) {
            default:
                result = first(args);
                return result;
            case 3:
                return fourth(args);
            case 2:
                result = second(args);
                return result;
            case 1:
                break;
        }
        return third(args);
    }

    public FloatQuad(float first, float second, float third, float fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    private static Object second(Object[] args) {
        FloatQuad obj = (FloatQuad) args[0];
        int state = mask;
        int both = state & 5;
        int doubled = (state ^ 5 | both) << 1;
        int negated = -((state | 5) & ~both);
        // sum works out to mask + 5 and result to next + 111; this reader returns its value with
        // no parity check.
        int sum = (doubled ^ negated) + ((negated & doubled) << 1);
        int next = sum % 128;
        counter = next;
        int parity = sum % 2;
        float value = obj.second;
        int low = next & 0x6F;
        int result = ((next | 0x6F) & ~low) - ~(low << 1) - 1;
        mask = result % 128;
        int resultParity = result % 2;
        return value;
    }

    private static Object first(Object[] args) {
        FloatQuad obj = (FloatQuad) args[0];
        int state = counter;
        int both = state & 0x41;
        // sum is counter + 65 and result is next + 81, so result keeps counter's parity; for
        // example, counter 1 gives mask 66 and counter 147 % 128 = 19, and the odd result takes
        // the return.
        int sum = ((state | 0x41) & ~both) + (both << 1);
        int next = sum % 128;
        mask = next;
        int parity = sum % 2;
        float value = obj.first;
        int low = next & 0x51;
        int result = low - ~-(-(next ^ 0x51 | low)) - 1;
        counter = result % 128;
        if ((result % 2 == 0 ? 95 : 15) == 15) {
            return value;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private static Object third(Object[] args) {
        FloatQuad obj = (FloatQuad) args[0];
        int state = counter;
        int doubled = ((state | 0x60) << 1) - (state ^ 0x60);
        // Both sums equal counter + 95, so mask gets the same value twice; counter 1 gives mask
        // 96, an even next, and the value is returned.
        int sum = ((doubled | 0xFFFFFFFF) << 1) - ~doubled;
        mask = sum % 128;
        int parity = sum % 2;
        float value = obj.third;
        int next = (state ^ 0x5F) + ((state & 0x5F) << 1);
        mask = next % 128;
        if ((next % 2 != 0 ? 1 : 0) != 1) {
            return value;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * The selectors sum to 3, so dispatch takes case 3 and this returns the fourth field.
     */
    public final float getThird() {
        return ((Float)dispatch(new Object[] { this }, -1631023388, 1631023391, System.identityHashCode(this))).floatValue();
    }

    /**
     * The selectors sum to 1, which breaks out of the switch and returns the third field.
     */
    public final float getFirst() {
        return ((Float)dispatch(new Object[] { this }, 59308120, -59308119, System.identityHashCode(this))).floatValue();
    }

    /**
     * The selectors sum to 2, which returns the second field.
     */
    public final float getSecond() {
        return ((Float)dispatch(new Object[] { this }, 269088873, -269088871, System.identityHashCode(this))).floatValue();
    }

    /**
     * The selectors sum to 0, which falls to default and returns the first field.
     */
    public final float getFourth() {
        return ((Float)dispatch(new Object[] { this }, -602678401, 602678401, System.identityHashCode(this))).floatValue();
    }

    private static Object fourth(Object[] args) {
        FloatQuad obj = (FloatQuad) args[0];
        int state = counter;
        int both = state & 0x23;
        int either = ~both & (state | 0x23);
        int doubled = -(-(both << 1));
        // sum is counter + 35, but mask is then overwritten with counter + 111; counter 1 gives
        // 112, which is even, so the value is returned.
        int sum = (either & doubled) + (doubled | either);
        mask = sum % 128;
        int parity = sum % 2;
        float value = obj.fourth;
        int next = state + 112 - 1;
        mask = next % 128;
        if ((next % 2 == 0 ? 1 : 0) != 0) {
            return value;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }
}
