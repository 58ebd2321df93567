/*
 * Immutable triple of ints whose getters all go through one static dispatch, which picks the field
 * from its key arguments and steps the shared seed and index counters. readThird holds the path
 * for the third field and returns only while seed is odd, which every write to seed keeps true.
 */
package com.nordarex.tsdk.crypto;

public final class IntTriple3 {
    private final int first;
    private final int second;
    private final int third;
    private static int seed = 1;
    private static int index = 0;

    // the selector works out to k1 + k2
    public static Object dispatch(Object[] args, int k1, int k2, int k3) {
        int notK1 = ~k1;
        int notK3 = ~k3;
        // getFirst passes keys summing to 1, getSecond to 2 and getThird to 0; any other sum takes
        // the third field, and k3 never changes the choice.
        int selector = k1 * -563 + k2 * 565 + (~(~k2 | notK3) | notK1 | ~(k2 | k3)) * -564 + ~(k3 | (notK1 | k2)) * 1128
                + (~(k1 | k2) | ~(notK1 | notK3)) * 564;
        Object result;
        if (selector != 1) {
            if (selector != 2) {
                result = readThird(args);
            } else {
                // Selector 2: seed ends as (index + 27) % 128, odd whenever index is even; index 0
                // gives seed 27.
                IntTriple3 intTriple3 = (IntTriple3) args[0];
                int current = index;
                int next = current + 47;
                seed = next % 128;
                int parity = next % 2;
                int second = intTriple3.second;
                int both = current & 0x1b;
                int either = current ^ 0x1b | both;
                int sum = (both ^ either) + ((either & both) << 1);
                seed = sum % 128;
                int parity2 = sum % 2;
                result = second;
            }
        } else {
            // Selector 1: seed becomes index + 1 and index becomes (seed + 89) % 128, so an odd
            // seed leaves index even; index 0 gives seed 1 and index 90.
            IntTriple3 intTriple3 = (IntTriple3) args[0];
            int current = index;
            int next = (current & 1) + (current | 1);
            int nextSeed = seed = next % 128;
            int parity = next % 2;
            int first = intTriple3.first;
            int after = nextSeed + 91 - 1 - 1;
            index = after % 128;
            int parity2 = after % 2;
            result = first;
        }
        return result;
    }

    public IntTriple3(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Returns third only when seed + 89 is even, that is when seed is odd; seed starts at 1 and
     * the other branches set it to an even index plus an odd number, so it stays odd. From seed 1,
     * index becomes 120 and then 90.
     */
    private static Object readThird(Object[] args) {
        IntTriple3 intTriple3 = (IntTriple3) args[0];
        int current = seed;
        int both = current & 0x77;
        int doubled = (current ^ 0x77 | both) << 1;
        int negated = -(~both & (current | 0x77));
        int next = (doubled ^ negated) + ((doubled & negated) << 1);
        index = next % 128;
        int parity = next % 2;
        int third = intTriple3.third;
        int both2 = current & 0x59;
        int doubled2 = (current ^ 0x59 | both2) << 1;
        int negated2 = -((current | 0x59) & ~both2);
        int sum = (doubled2 & negated2) + (negated2 | doubled2);
        index = sum % 128;
        if ((sum % 2 != 0 ? 46 : 32) == 32) {
            return third;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    public final int getFirst() {
        return ((Integer) dispatch(new Object[]{this}, -2033417340, 2033417341, System.identityHashCode(this))).intValue();
    }

    public final int getSecond() {
        return ((Integer) dispatch(new Object[]{this}, 165906458, -165906456, System.identityHashCode(this))).intValue();
    }

    public final int getThird() {
        return ((Integer) dispatch(new Object[]{this}, 229517243, -229517243, System.identityHashCode(this))).intValue();
    }
}
