/*
 * Immutable holder of one float, tagged FLOAT for its superclass; getValue boxes the field through
 * dispatch, which steps two static counters.
 */
package com.nordarex.tsdk.crypto;

public final class FloatValue extends BaseFlagHolder {
    private final float value;
    private static int index = 0;
    private static int seed = 1;

    /**
     * index becomes (seed + 1) % 128 and seed then (index + 113) % 128; from the starting seed of
     * 1 that gives index 2 and seed 115. The int arguments are not read.
     */
    public static Object dispatch(Object[] args, int k1, int k2, int k3) {
        FloatValue holder = (FloatValue) args[0];
        int current = seed;
        int both = current & 1;
        int next = ((current | 1) & ~both) + (both << 1);
        int nextIndex = next % 128;
        index = nextIndex;
        int parity = next % 2;
        float value = holder.value;
        int sum = (nextIndex ^ 0x72) + ((nextIndex & 0x72) << 1);
        int after = (sum & ~0) + (sum | 0xffffffff);
        seed = after % 128;
        int parity2 = after % 2;
        return value;
    }

    public FloatValue(float value) {
        super(ConfigFlags.FLOAT);
        this.value = value;
    }

    public final float getValue() {
        return ((Float) dispatch(new Object[]{this}, -224801313, 224801313, System.identityHashCode(this))).floatValue();
    }
}
