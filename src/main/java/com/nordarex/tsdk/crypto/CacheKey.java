/*
 * Holds a scrambled seed, the raw seed and a seed-derived mask that KeySchedule packs together
 * once per schedule.
 */
package com.nordarex.tsdk.crypto;

final class CacheKey {
    private final int scrambled;
    private final int seed;
    private final long mask;

    CacheKey(int scrambled, int seed, long mask) {
        this.scrambled = scrambled;
        this.seed = seed;
        this.mask = mask;
    }
}
