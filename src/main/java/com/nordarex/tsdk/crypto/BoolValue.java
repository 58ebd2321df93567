/*
 * Immutable holder of one boolean, tagged BOOLEAN for its superclass; getValue reads the field
 * through dispatch, which also steps two shared static counters before returning it.
 */
package com.nordarex.tsdk.crypto;

public final class BoolValue extends PayloadHolder {
    private final boolean value;
    private static int index = 0;
    private static int seed = 1;

    /**
     * Reads args[0] as a BoolValue and ignores k1, k2 and k3; seed becomes (index + 115) % 128,
     * then index becomes (seed + 35) % 128, so from index 0 seed is 115 and index 22.
     */
    public static Object dispatch(Object[] args, int k1, int k2, int k3) {
        BoolValue holder = (BoolValue) args[0];
        int current = index;
        int both = current & 0x73;
        int either = -(-(current | 0x73));
        int next = ((both | either) << 1) - (either ^ both);
        int nextSeed = next % 128;
        seed = nextSeed;
        int parity = next % 2;
        boolean value = holder.value;
        int both2 = nextSeed & 0x23;
        int after = ((nextSeed | 0x23) & ~both2) - ~-(-(both2 << 1)) - 1;
        index = after % 128;
        int parity2 = after % 2;
        return value;
    }

    public BoolValue(boolean value) {
        super(BaseTag.BOOLEAN);
        this.value = value;
    }

    public final boolean getValue() {
        return ((Boolean) dispatch(new Object[]{this}, -1580683482, 1580683482, System.identityHashCode(this))).booleanValue();
    }
}
