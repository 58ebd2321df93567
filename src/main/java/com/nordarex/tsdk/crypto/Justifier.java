/*
 * Wraps one immutable boolean for the Setting contract. isEnabled sends itself through dispatch,
 * which ignores its three ints and always calls readEnabled. The field is returned only while
 * flowCounter is odd, and this class never writes flowCounter, so it stays 1.
 */
package com.nordarex.tsdk.crypto;

public final class Justifier implements Setting {

    private final boolean enabled;

    private static int flowCounter = 1;
    private static int flowMirror = 0;

    public static Object dispatch(final Object[] args, final int seed, final int selector, final int salt) {
        return readEnabled(args);
    }

    private static Object readEnabled(final Object[] args) {
        Justifier justifier = (Justifier) args[0];
        int counter = flowCounter;
        // Works out to counter + 73; from 1, step is 74, which is even, so branch is 98 and the
        // returning path runs.
        int step = (counter & ~0x49 | ~counter & 0x49) + ((counter & 0x49) << 1);
        flowMirror = step % 128;
        int branch = step % 2 != 0 ? 80 : 98;
        boolean enabled = justifier.enabled;
        if (branch != 80) {
            int mixed = counter ^ 0x4d;
            // 2(counter | 77) - (counter ^ 77) is counter + 77, which gives 78 from 1; an even
            // next picks 2 and skips the division by zero.
            int next = ((counter & 0x4d | mixed) << 1) - ~-mixed - 1;
            flowMirror = next % 128;
            if ((next % 2 != 0 ? 70 : 2) != 2) {
                try {
                    int trap = 83 / 0;
                    return enabled;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return enabled;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public final boolean isEnabled() {
        return (Boolean) dispatch(new Object[]{this}, -1685995966, 1685995966, System.identityHashCode(this));
    }

    public Justifier(final boolean enabled) {
        this.enabled = enabled;
    }
}
