/*
 * Immutable holder of a nullable String, tagged STRING for its superclass; getValue reads it
 * through dispatch and readValue, which step the static counters.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.Nullable;

public final class SessionIdResult extends BaseFlagHolder {
    @Nullable
    private final String value;
    private static int seed = 1;
    private static int index = 0;

    public static Object dispatch(Object[] args, int k1, int k2, int k3) {
        return readValue(args);
    }

    public SessionIdResult(@Nullable String value) {
        super(ConfigFlags.STRING);
        this.value = value;
    }

    /**
     * index becomes (seed + 13) % 128 and seed then (index + 83) % 128; the value returns only
     * while the new seed is odd, and since seed starts at 1 an odd seed always yields an odd one.
     * From seed 1: index 14, seed 97.
     */
    private static Object readValue(Object[] args) {
        SessionIdResult result = (SessionIdResult) args[0];
        int next = seed + 13;
        int nextIndex = next % 128;
        index = nextIndex;
        int parity = next % 2;
        String value = result.value;
        int sum = ((nextIndex | 0x54) << 1) - (nextIndex ^ 0x54);
        int after = ~sum + ((sum & ~0) << 1);
        seed = after % 128;
        if ((after % 2 != 0 ? 1 : 0) == 1) {
            return value;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Nullable
    public final String getValue() {
        return (String) dispatch(new Object[]{this}, 103145750, -103145750, System.identityHashCode(this));
    }
}
