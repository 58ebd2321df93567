/*
 * Immutable holder of a nullable Integer, tagged INTEGER for its superclass; getValue fetches it
 * through dispatch, which also steps two static counters.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.Nullable;

public final class IntValue extends BaseFlagHolder {
    @Nullable
    private final Integer value;
    private static int seed = 1;
    private static int index = 0;

    /**
     * seed becomes (index + 117) % 128 and index then (seed + 39) % 128, so index 0 yields seed
     * 117 and index 28; a null value comes back as null.
     */
    public static Object dispatch(Object[] args, int k1, int k2, int k3) {
        IntValue holder = (IntValue) args[0];
        int current = index;
        int next = (current & 0x76) + (current | 0x76) - 1;
        int nextSeed = next % 128;
        seed = nextSeed;
        int parity = next % 2;
        Integer value = holder.value;
        int both = nextSeed & 0x27;
        int either = nextSeed ^ 0x27 | both;
        int after = (both ^ either) + ((either & both) << 1);
        index = after % 128;
        int parity2 = after % 2;
        return value;
    }

    public IntValue(@Nullable Integer value) {
        super(ConfigFlags.INTEGER);
        this.value = value;
    }

    @Nullable
    public final Integer getValue() {
        return (Integer) dispatch(new Object[]{this}, -1621787191, 1621787191, System.identityHashCode(this));
    }
}
