/*
 * Holds an immutable long read by getValue through dispatch and readValue. Each read also steps
 * two static counters that all instances share.
 */
package com.nordarex.tsdk.crypto;

public final class LongHolder implements OverScrollHolder {
    private static int lastSequence = 1;
    private static int sequence;
    private final long value;

    public static Object dispatch(Object[] args, int first, int second, int hash) {
        return readValue(args);
    }

    public LongHolder(long value) {
        this.value = value;
    }

    private static Object readValue(Object[] args) {
        LongHolder holder = (LongHolder) args[0];
        int current = LongHolder.sequence;
        // ~-x equals x - 1, so next is (current & 0x23) + (current | 0x23), which is current + 35.
        int next = (current & 0x23) - ~-(-(current | 0x23)) - 1;
        int wrapped = next % 128;
        lastSequence = wrapped;
        long stored;
        if ((next % 2 == 0 ? 68 : 39) != 68) {
            stored = holder.value;
        } else {
            stored = holder.value;
            try {
                int unused = 90 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        int common = wrapped & 0x2d;
        int combined = wrapped ^ 0x2d | common;
        // after is common + combined, which is wrapped + 45. From sequence 0, next is 35 (odd, so
        // the value is taken), after is 80 and sequence becomes 80.
        int after = (common ^ combined) + ((common & combined) << 1);
        LongHolder.sequence = after % 128;
        if ((after % 2 != 0 ? 84 : 79) == 79) {
            return stored;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public final long getValue() {
        return ((Long) dispatch(new Object[]{this}, 1781161868, -1781161868,
                System.identityHashCode(this))).longValue();
    }
}
