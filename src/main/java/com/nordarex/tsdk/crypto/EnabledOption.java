/*
 * Holds one boolean flag that isEnabled reads through dispatch and readEnabled, which also advance
 * the static counters stateIndex and stateSeed.
 */
package com.nordarex.tsdk.crypto;

public final class EnabledOption extends Option {

    private final boolean enabled;
    private static int stateIndex = 0;
    private static int stateSeed = 1;

    /**
     * a, b and c play no part: readEnabled runs for every call.
     */
    public static Object dispatch(Object[] args, int a, int b, int c) { return readEnabled(args); }

    /**
     * sum reduces to stateSeed + 87 and next to index + 99, and the flag is returned when next is
     * odd; from stateSeed 1, sum and index are 88, next is 187 and stateSeed becomes 59.
     */
    private static Object readEnabled(Object[] array) {
        EnabledOption obj = (EnabledOption) array[0];
        int current = stateSeed;
        int common = current & 0b1010111;
        int doubled = ((current ^ 0b1010111) | common) << 1;
        int negated = -((current | 0b1010111) & ~common);
        int sum = (doubled & negated) + (negated | doubled);
        int index = sum % 128;
        stateIndex = index;
        boolean cond = sum % 2 != 0;
        boolean value = obj.enabled;
        if (cond == true) {
            try {
                int divided = 89 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }

        int low = index & 0b1100011;
        int high = -(-((index ^ 0b1100011) | low));
        int next = ((low | high) << 1) - (low ^ high);
        stateSeed = next % 128;
        if (next % 2 != 0) {
            return value;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }


    public EnabledOption(boolean enabled_) {
        super(null);
        this.enabled = enabled_;
    }

    public final boolean isEnabled() {
        return (Boolean) EnabledOption.dispatch(new Object[] {this}, 409964633, -409964633, System.identityHashCode(this));
    }
}
