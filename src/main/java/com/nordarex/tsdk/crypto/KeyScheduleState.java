/*
 * Stores three seeds and values derived from them, namely rates 5 and 3, half of seedB, size 32,
 * two byte counts and a BitVector2 sized by seedA; the last three constructor arguments are
 * unused.
 */
package com.nordarex.tsdk.crypto;

final class KeyScheduleState {
    private int seedA;
    private int seedB;
    private int seedC;
    private final BitVector2 bits;
    private int rateA;
    private int rateB;
    private int halfB;
    private int sizeA;
    private int shiftA;
    private int shiftB;

    public KeyScheduleState(int seedA, int seedB, int seedC, int ignoredFirst, int ignoredSecond, int ignoredThird) {
        this.seedA = seedA;
        this.seedB = seedB;
        this.seedC = seedC;
        this.rateA = 5;
        this.rateB = 3;
        // Integer division truncates toward zero, so seedB 7 gives 3 and -7 gives -3.
        this.halfB = seedB / 2;
        this.sizeA = 32;
        // seedA and twice seedA, rounded up to whole bytes
        this.shiftA = (seedA + 7) >>> 3;
        // With seedA 12, shiftA is (12 + 7) >>> 3 = 2 and shiftB is (24 + 7) >>> 3 = 3.
        this.shiftB = (seedA * 2 + 7) >>> 3;
        this.bits = new BitVector2(seedA);
    }
}
