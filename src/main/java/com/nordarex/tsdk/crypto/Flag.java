/*
 * Holds an immutable boolean read by isEnabled through dispatch and readValue. Each read also
 * steps two static counters that all Flag instances share.
 */
package com.nordarex.tsdk.crypto;

public final class Flag implements OverScrollHolder {
    private static int sequence;
    private static int lastSequence = 1;
    private final boolean value;

    public static Object dispatch(Object[] args, int first, int second, int hash) {
        return readValue(args);
    }

    public Flag(boolean value) {
        this.value = value;
    }

    private static Object readValue(Object[] args) {
        Flag flag = (Flag) args[0];
        int current = Flag.sequence;
        int common = current & 0x1b;
        // These terms reduce to current + 27. sequence starts at 0 and always stays even, so next
        // is always odd and oddBit is 1; for example, 0 gives next 27.
        int next = ((current ^ 0x1b | common) << 1) - ~-((current | 0x1b) & ~common) - 1;
        int wrapped = next % 128;
        lastSequence = wrapped;
        int oddBit = next % 2 == 0 ? 0 : 1;
        boolean stored = flag.value;
        if (oddBit != 1) {
            try {
                int unused = 79 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        int shared = wrapped & 9;
        // after is wrapped + 9, which is even for an odd wrapped value, so the stored value is
        // returned; 27 gives 36, and 36 becomes the new sequence.
        int after = shared + (wrapped ^ 9 | shared);
        Flag.sequence = after % 128;
        if ((after % 2 != 0 ? 92 : 6) != 92) {
            return stored;
        }
        try {
            int unused = 75 / 0;
            return stored;
        } catch (Throwable e) {
            throw e;
        }
    }

    public final boolean isEnabled() {
        return (Boolean) dispatch(new Object[]{this}, 555274031, -555274031, System.identityHashCode(this));
    }
}
