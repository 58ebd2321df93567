/*
 * Wraps an immutable long behind a getter that goes through a static dispatch method. The method
 * returns the value and also advances two class-wide counters that every instance shares.
 */
package com.nordarex.tsdk.crypto;

public final class Baseline extends AbstractValue {
    private static int lastSequence = 1;
    private static int sequence;
    private final long value;

    public static Object dispatch(Object[] args, int first, int second, int hash) {
        Baseline baseline = (Baseline) args[0];
        int current = Baseline.sequence;
        int exclusive = current & ~0x57 | ~current & 0x57;
        int carry = (current & 0x57) << 1;
        // exclusive is current XOR 0x57 and carry is their shared bits doubled, so next equals
        // current + 87. From sequence 0, next is 87 and lastSequence becomes 87; after is 87 + 109
        // = 196, so sequence becomes 68.
        int next = (exclusive & carry) + (carry | exclusive);
        int wrapped = next % 128;
        lastSequence = wrapped;
        int parity = next % 2;
        long stored = baseline.value;
        int after = (wrapped & 0x6d) + (wrapped | 0x6d);
        Baseline.sequence = after % 128;
        int afterParity = after % 2;
        return stored;
    }

    public Baseline(long value) {
        super(null);
        this.value = value;
    }

    public final long getValue() {
        return ((Long) dispatch(new Object[]{this}, -1438011862, 1438011862,
                System.identityHashCode(this))).longValue();
    }
}
