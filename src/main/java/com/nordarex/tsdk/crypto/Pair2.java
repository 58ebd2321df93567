/*
 * Immutable pair of a nullable TerminalSession4 and a nullable SerializableSource. Both getters go
 * through dispatch, which sends a key sum of 1 to readSecond and any other sum to readFirst. Each
 * reader steps the shared seed and index counters and returns its field only on a parity that
 * those counters keep.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.Nullable;

public final class Pair2 {
    @Nullable
    private final TerminalSession4 first;
    @Nullable
    private final SerializableSource second;
    private static int index = 0;
    private static int seed = 1;

    // the selector works out to k1 + k2
    public static Object dispatch(Object[] args, int k1, int k2, int k3) {
        int notK1 = ~k1;
        int k1AndK3 = ~(~k3 | notK1);
        // getFirst's keys sum to 0 and getSecond's to 1; k3 has no effect on the choice.
        return k1 * -337 + k2 * 339 + (~(~k2 | k1) | k1AndK3 | ~(k1 | k3)) * -338 + ~(notK1 | k2) * 338
                + (~(k1 | k2 | k3) | k1AndK3) * 338 != 1 ? readFirst(args) : readSecond(args);
    }

    public Pair2(@Nullable TerminalSession4 terminalSession4, @Nullable SerializableSource serializableSource) {
        this.first = terminalSession4;
        this.second = serializableSource;
    }

    /**
     * Returns first only when index + 37 is odd, that is when index is even; index starts at 0 and
     * is written only here, as an odd seed plus 97, so it stays even. Index 0 gives seed 37 and
     * index 6.
     */
    private static Object readFirst(Object[] args) {
        Pair2 pair = (Pair2) args[0];
        int current = index;
        int sum = (current ^ 0x26) + ((current & 0x26) << 1);
        int next = (sum & ~0) + (sum | 0xffffffff);
        int nextSeed = next % 128;
        seed = nextSeed;
        int odd = next % 2 != 0 ? 1 : 0;
        TerminalSession4 terminalSession4 = pair.first;
        if (odd != 0) {
            int both = nextSeed & 0x61;
            int after = both + (nextSeed ^ 0x61 | both);
            index = after % 128;
            int parity = after % 2;
            return terminalSession4;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Writes only seed, ending at (index + 73) % 128; because index stays even this sum is odd and
     * second is returned, so index 0 gives seed 73.
     */
    private static Object readSecond(Object[] args) {
        Pair2 pair = (Pair2) args[0];
        int current = index;
        int next = current + 18 - 1;
        seed = next % 128;
        int parity = next % 2;
        SerializableSource serializableSource = pair.second;
        int sum = (current ^ 0x49) + ((current & 0x49) << 1);
        seed = sum % 128;
        if ((sum % 2 == 0 ? 12 : 1) != 12) {
            return serializableSource;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Nullable
    public final TerminalSession4 getFirst() {
        return (TerminalSession4) dispatch(new Object[]{this}, 1379489350, -1379489350, System.identityHashCode(this));
    }

    @Nullable
    public final SerializableSource getSecond() {
        return (SerializableSource) dispatch(new Object[]{this}, -9510583, 9510584, System.identityHashCode(this));
    }
}
