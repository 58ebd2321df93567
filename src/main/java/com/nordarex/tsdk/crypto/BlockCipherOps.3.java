package com.nordarex.tsdk.crypto;

/**
 * Static helpers that take their operands in an Object[] and return null or throw. Both methods
 * read and update the shared mixCounter and mixState fields.
 */
public abstract class BlockCipherOps {

    /*-----------------------------
     * block transform
     *-----------------------------*/
    private static int mixState;
    /**
     * Both methods add an even amount to this counter before reducing it modulo 128: mixBlock adds
     * 114 and storeBytes adds 140. The parity therefore never changes, and starting from 1 the
     * counter stays odd in these two methods.
     */
    private static int mixCounter = 1;

    // Transforms the 16 limbs of args[0] into args[1], carrying between limbs in steps of 28 bits.
    // Throws a NullPointerException when the updated counter is even.
    private static Object mixBlock(Object[] args) {
        // args[0] and args[1] must be int arrays of at least 16 elements, or the casts and
        // indexing throw before anything is written.
        int[] in = (int[]) args[0];
        int[] out = (int[]) args[1];
        int state = mixCounter;
        // (a ^ b) + ((a & b) << 1) equals a + b, so next is mixCounter + 3. With the initial 1
        // this gives 4.
        int next = (state ^ 4) + ((state & 4) << 1) - 1;
        mixState = next % 128;
        int parity = next % 2;
        // All 16 input limbs are copied into locals before the first write to out, so args[0] and
        // args[1] may be the same array.
        int x0 = in[0];
        int x1 = in[1];
        int x2 = in[2];
        int x3 = in[3];
        int x4 = in[4];
        int x5 = in[5];
        int x6 = in[6];
        int x7 = in[7];
        int x8 = in[8];
        int x9 = in[9];
        int x10 = in[10];
        int x11 = in[11];
        int x12 = in[12];
        int x13 = in[13];
        int x14 = in[14];
        int x15 = in[15];
        // Each d value is twice its limb, which supplies the factor of 2 in the off-diagonal
        // products of the squaring below.
        int d0 = x0 << 1;
        int d1 = x1 << 1;
        int d2 = x2 << 1;
        int d3 = x3 << 1;
        int d4 = x4 << 1;
        int d5 = x5 << 1;
        int d6 = x6 << 1;
        int d8 = x8 << 1;
        int d9 = x9 << 1;
        int d10 = x10 << 1;
        int d11 = x11 << 1;
        int d12 = x12 << 1;
        int d13 = x13 << 1;
        int d14 = x14 << 1;
        int sum0Now = (int) System.currentTimeMillis();
        int sum0Part1 = x8 * 677;
        int sum0Part2 = x0 * -675;
        int sum0Part3 = sum0Part1 & sum0Part2;
        int sum0Part4 = sum0Part3 - ~-(-(sum0Part2 ^ sum0Part1 | sum0Part3)) - 1;
        int sum0Part5 = x8 ^ sum0Now;
        int sum0Part6 = ~sum0Now;
        int sum0Part7 = x8 ^ sum0Part6;
        int sum0Part8 = x8 & sum0Now;
        int sum0Part9 = sum0Part5 ^ sum0Part8 | sum0Part5 & sum0Part8;
        int sum0Part10 = x0 & 0;
        int sum0Part11 = ~x0;
        int sum0Part12 = sum0Part11 & ~0;
        int sum0Part13 = sum0Part10 | sum0Part12;
        int sum0Part14 = sum0Part9 & sum0Part13;
        int sum0Part15 = (sum0Part9 | sum0Part13) & ~sum0Part14;
        int sum0Part16 = -(-((sum0Part15 & sum0Part14 | sum0Part15 ^ sum0Part14) * -676));
        int sum0Part17 = (~sum0Part16 & sum0Part4 | ~sum0Part4 & sum0Part16) + ((sum0Part16 & sum0Part4) << 1);
        int sum0Part18 = x0 & 0;
        int sum0Part19 = x0 & ~0;
        int sum0Part20 = ~sum0Part19;
        int sum0Part21 = sum0Part20 & (x0 | 0xffffffff) & ~0;
        int sum0Part22 = sum0Part18 ^ sum0Part21 | sum0Part18 & sum0Part21;
        int sum0Part23 = sum0Part22 & x8;
        int sum0Part24 = sum0Part23 | (sum0Part22 | x8) & ~sum0Part23;
        int sum0Part25 = sum0Part24 & ~0;
        int sum0Part26 = (~sum0Part24 | sum0Part25) & ~sum0Part25;
        int sum0Part27 = sum0Part6 & x8;
        int sum0Part28 = sum0Part7 & sum0Part27 | sum0Part7 ^ sum0Part27;
        int sum0Part29 = sum0Part28 & 0;
        int sum0Part30 = (~sum0Part28 & ~0 | sum0Part29) & ~0 | sum0Part29;
        int sum0Part31 = sum0Part26 & sum0Part30;
        int sum0Part32 = -(-(((sum0Part26 | sum0Part30) & ~sum0Part31 | sum0Part31) * 676));
        int sum0Part33 = sum0Part17 ^ sum0Part32;
        int sum0Part34 = (sum0Part32 & sum0Part17 | sum0Part33) << 1;
        int sum0Part35 = -sum0Part33;
        int sum0Part36 = (sum0Part34 ^ sum0Part35) + ((sum0Part34 & sum0Part35) << 1);
        int sum0Part37 = ~(x8 & ~0) & (x8 | 0xffffffff);
        int sum0Part38 = (sum0Part11 | sum0Part19) & sum0Part20;
        int sum0Part39 = sum0Part37 & sum0Part38;
        int sum0Part40 = (sum0Part37 | sum0Part38) & ~sum0Part39;
        int sum0Part41 = ~(sum0Part40 & sum0Part39 | sum0Part40 ^ sum0Part39);
        int sum0Part42 = sum0Part10 ^ sum0Part12 | sum0Part10 & sum0Part12;
        int sum0Part43 = sum0Now & 0;
        int sum0Part44 = (sum0Part6 & ~0 | sum0Part43) & ~0;
        int sum0Part45 = sum0Part43 & sum0Part44 | sum0Part43 ^ sum0Part44;
        int sum0Part46 = sum0Part42 & sum0Part45 | (~sum0Part45 & sum0Part42 | ~sum0Part42 & sum0Part45);
        int sum0Part47 = sum0Part46 & 0;
        int sum0Part48 = (~sum0Part46 & ~0 | sum0Part46 & 0) & ~0;
        int sum0Part49 = sum0Part48 & sum0Part47 | sum0Part47 ^ sum0Part48;
        int sum0Part50 = sum0Part41 & sum0Part49;
        int sum0Part51 = (sum0Part41 | sum0Part49) & ~sum0Part50;
        int sum0Part52 = sum0Part51 & sum0Part50 | sum0Part51 ^ sum0Part50;
        int sum0Part53 = x8 ^ x0 | x8 & x0;
        int sum0Part54 = sum0Part53 & sum0Part6 | ~sum0Part53 & sum0Now;
        int sum0Part55 = sum0Part53 & sum0Now;
        int sum0Part56 = sum0Part55 & sum0Part54 | sum0Part54 ^ sum0Part55;
        int sum0Part57 = sum0Part56 & ~0;
        int sum0Part58 = (~sum0Part56 | sum0Part57) & (~(sum0Part57 & ~0) & (sum0Part57 | 0xffffffff));
        int sum0Part59 = ~sum0Part58 & sum0Part52 | ~sum0Part52 & sum0Part58;
        int sum0Part60 = sum0Part52 & sum0Part58;
        int sum0Part61 = (sum0Part60 & sum0Part59 | sum0Part59 ^ sum0Part60) * 676;
        int sum0Part62 = sum0Part36 & sum0Part61;
        int sum0 = sum0Part62 + (sum0Part61 ^ sum0Part36 | sum0Part62);
        int sum1Part1 = -(-x9);
        int sum1Part2 = (x1 | sum1Part1) << 1;
        int sum1Part3 = -(sum1Part1 & ~x1 | ~sum1Part1 & x1);
        // 2 * (x1 | x9) - (x1 ^ x9) equals x1 + x9. For example, 5 and 3 give 2 * 7 - 6 = 8. sum2,
        // sum3, sum4 and sum6 likewise hold x[i] + x[i + 8].
        int sum1 = (sum1Part2 & sum1Part3) + (sum1Part3 | sum1Part2);
        int sum2 = x2 + x10;
        int sum3Part1 = x3 & x11;
        int sum3 = sum3Part1 + (x3 ^ x11 | sum3Part1);
        int sum4Part1 = -~-(-x12);
        // sum4Part1 is x12 + 1, and the trailing - 1 cancels it, leaving x4 + x12.
        int sum4 = (x4 & sum4Part1) + (x4 | sum4Part1) - 0 - 1;
        int sum5Now = (int) System.currentTimeMillis();
        int sum5Part1 = -(-(x5 * -55));
        int sum5Part2 = x13 * -55 - ~-((sum5Part1 | 0xffffffff) & ~(sum5Part1 & ~0)) - 1;
        int sum5Part3 = ~sum5Part2 + ((sum5Part2 & ~0) << 1);
        int sum5Part4 = x13 & sum5Now;
        int sum5Part5 = ~sum5Part4 & (x13 | sum5Now);
        int sum5Part6 = sum5Part5 ^ sum5Part4 | sum5Part4 & sum5Part5;
        int sum5Part7 = (sum5Part6 | 0xffffffff) & ~(sum5Part6 & ~0);
        int sum5Part8 = (x5 & sum5Part7 | x5 ^ sum5Part7) * 56;
        int sum5Part9 = sum5Part3 & sum5Part8;
        int sum5Part10 = sum5Part8 ^ sum5Part3 | sum5Part9;
        int sum5Part11 = (sum5Part9 & sum5Part10) + (sum5Part10 | sum5Part9);
        int sum5Part12 = x13 & x5;
        int sum5Part13 = ~sum5Part12 & (x13 | x5);
        int sum5Part14 = sum5Part13 ^ sum5Part12 | sum5Part12 & sum5Part13;
        int sum5Part15 = sum5Part14 & ~0;
        int sum5Part16 = (~(sum5Part15 & ~0) & (sum5Part15 | 0xffffffff) & (sum5Part14 | 0xffffffff)) * -56;
        int sum5Part17 = sum5Now & ~0;
        int sum5Part18 = (~sum5Part17 & ~0 | sum5Part17 & 0) & (sum5Now | 0xffffffff);
        int sum5Part19 = sum5Part18 & x5;
        int sum5Part20 = (sum5Part18 | x5) & ~sum5Part19;
        int sum5Part21 = sum5Part20 & sum5Part19 | sum5Part20 ^ sum5Part19;
        int sum5Part22 = sum5Part21 & ~0;
        int sum5Part23 = (~sum5Part21 | sum5Part22) & (sum5Part22 & 0 | ~sum5Part22 & ~0);
        int sum5Part24 = x13 ^ sum5Part23;
        int sum5Part25 = x13 & sum5Part23;
        int sum5Part26 = (sum5Part25 & sum5Part24 | sum5Part24 ^ sum5Part25) * 56;
        int sum5 = (~sum5Part16 & sum5Part11 | ~sum5Part11 & sum5Part16) + ((sum5Part16 & sum5Part11) << 1) - ((sum5Part26 | 0xffffffff) & ~(sum5Part26 & ~0)) - 1;
        int sum6Part1 = -(-x14);
        int sum6Part2 = x6 & sum6Part1;
        int sum6Part3 = x6 ^ sum6Part1 | sum6Part2;
        int sum6 = (sum6Part2 ^ sum6Part3) + ((sum6Part3 & sum6Part2) << 1);
        int sum7Now = (int) System.currentTimeMillis();
        int sum7Part1 = x15 * 905;
        int sum7Part2 = -(-(x7 * -903));
        int sum7Part3 = (sum7Part1 ^ sum7Part2 | sum7Part1 & sum7Part2) << 1;
        int sum7Part4 = -(~sum7Part2 & sum7Part1 | sum7Part2 & ~sum7Part1);
        int sum7Part5 = (sum7Part3 ^ sum7Part4) + ((sum7Part3 & sum7Part4) << 1);
        int sum7Part6 = x15 & ~0;
        int sum7Part7 = (sum7Part6 & 0 | ~sum7Part6 & ~0) & (x15 | 0xffffffff);
        int sum7Part8 = sum7Part7 ^ sum7Now;
        int sum7Part9 = sum7Part7 & sum7Now;
        int sum7Part10 = sum7Part8 ^ sum7Part9 | sum7Part9 & sum7Part8;
        int sum7Part11 = sum7Part10 & 0;
        int sum7Part12 = (sum7Part10 & 0 | ~sum7Part10 & ~0) & ~0;
        int sum7Part13 = sum7Part11 ^ sum7Part12 | sum7Part12 & sum7Part11;
        int sum7Part14 = sum7Now & 0;
        int sum7Part15 = ~sum7Now;
        int sum7Part16 = (sum7Now & 0 | sum7Part15 & ~0) & ~0;
        int sum7Part17 = sum7Part14 ^ sum7Part16 | sum7Part14 & sum7Part16;
        int sum7Part18 = sum7Part17 ^ x7 | sum7Part17 & x7;
        int sum7Part19 = sum7Part18 & 0;
        int sum7Part20 = (sum7Part19 | ~sum7Part18 & ~0) & ~0;
        int sum7Part21 = sum7Part19 ^ sum7Part20 | sum7Part19 & sum7Part20;
        int sum7Part22 = sum7Part13 ^ sum7Part21;
        int sum7Part23 = sum7Part13 & sum7Part21;
        int sum7Part24 = (sum7Part22 & sum7Part23 | sum7Part22 ^ sum7Part23) * -1808;
        int sum7Part25 = sum7Part5 - ((sum7Part24 | 0xffffffff) & ~(sum7Part24 & ~0)) - 0 - 1;
        int sum7Part26 = ~x15;
        int sum7Part27 = (sum7Part6 | sum7Part26) & (~(sum7Part6 & ~0) & (sum7Part6 | 0xffffffff));
        int sum7Part28 = ~x7 & ~0 | x7 & 0;
        int sum7Part29 = sum7Part27 ^ sum7Part28;
        int sum7Part30 = sum7Part28 & sum7Part27;
        int sum7Part31 = sum7Part29 ^ sum7Part30 | sum7Part30 & sum7Part29 | sum7Now;
        int sum7Part32 = ~sum7Part31 & ~0 | sum7Part31 & 0;
        int sum7Part33 = sum7Now & ~0;
        int sum7Part34 = ~sum7Part33 & (sum7Now | 0xffffffff);
        int sum7Part35 = sum7Part34 & x15;
        int sum7Part36 = (sum7Part34 | x15) & ~sum7Part35;
        int sum7Part37 = sum7Part36 & sum7Part35 | sum7Part36 ^ sum7Part35;
        int sum7Part38 = sum7Part37 & x7 | sum7Part37 ^ x7;
        int sum7Part39 = ~sum7Part38 & ~0 | sum7Part38 & 0;
        int sum7Part40 = sum7Part25 - ~((sum7Part32 & sum7Part39 | sum7Part32 ^ sum7Part39) * 904) - 1;
        int sum7Part41 = sum7Part27 & x7;
        int sum7Part42 = (sum7Part27 | x7) & ~sum7Part41;
        int sum7Part43 = sum7Part42 & sum7Part41 | sum7Part42 ^ sum7Part41;
        int sum7Part44 = ~sum7Part43 & ~0 | sum7Part43 & 0;
        int sum7Part45 = x7 & ~0;
        int sum7Part46 = (~sum7Part45 & ~0 | sum7Part45 & 0) & (x7 | 0xffffffff);
        int sum7Part47 = sum7Part46 & sum7Part15 | ~sum7Part46 & sum7Now;
        int sum7Part48 = sum7Part46 & sum7Now;
        int sum7Part49 = sum7Part48 & sum7Part47 | sum7Part47 ^ sum7Part48;
        int sum7Part50 = (sum7Part49 | 0xffffffff) & ~(sum7Part49 & ~0);
        int sum7Part51 = sum7Part44 & sum7Part50 | sum7Part44 ^ sum7Part50;
        int sum7Part52 = ~(sum7Part33 & ~0) & (sum7Part33 | 0xffffffff) & (sum7Part33 | sum7Part15);
        int sum7Part53 = sum7Part52 & x15 | (sum7Part52 & sum7Part26 | ~sum7Part52 & x15);
        int sum7Part54 = (sum7Part53 | 0xffffffff) & ~(sum7Part53 & ~0) & ~0 | sum7Part53 & 0;
        int sum7Part55 = sum7Part51 & sum7Part54;
        int sum7Part56 = (sum7Part51 | sum7Part54) & ~sum7Part55;
        int sum7Part57 = (sum7Part56 & sum7Part55 | sum7Part56 ^ sum7Part55) * 904;
        int sum7Part58 = sum7Part40 & sum7Part57;
        int sum7Part59 = (sum7Part57 | sum7Part40) & ~sum7Part58;
        int sum7Part60 = -(-(sum7Part58 << 1));
        int sum7 = (sum7Part59 ^ sum7Part60) + ((sum7Part59 & sum7Part60) << 1);
        int dsum0 = sum0 << 1;
        int dsum1 = sum1 << 1;
        int dsum2 = sum2 << 1;
        int dsum3 = sum3 << 1;
        long lx0 = x0;
        long x0Sq = lx0 * lx0;
        int dsum5 = sum5 << 1;
        int dsum6 = sum6 << 1;
        long lx7 = x7;
        long lx6 = x6;
        int dsum4 = sum4 << 1;
        long ld2 = d2;
        long lx5 = x5;
        long ld3 = d3;
        long lx4 = x4;
        long ld1;
        long cross0 = lx7 * (ld1 = d1) + lx6 * ld2 + lx5 * ld3 + lx4 * lx4;
        long lx8 = x8;
        long lx15 = x15;
        long x8Sq = lx8 * lx8;
        long lx14 = x14;
        long ld10 = d10;
        long lx13 = x13;
        long ld11 = d11;
        long lx12 = x12;
        long lsum0 = sum0;
        long lsum7 = sum7;
        long lsum6 = sum6;
        // Doubled sums are widened as unsigned 32-bit values. With 28-bit limbs a sum is below
        // 2^29 and its double is below 2^30, so the mask does not change the value.
        long ldsum2 = dsum2 & 0xffffffffL;
        long lsum5 = sum5;
        long ldsum3 = dsum3 & 0xffffffffL;
        long lsum4 = sum4;
        long ldsum1;
        long crossMid0 = lsum7 * (ldsum1 = dsum1 & 0xffffffffL) + lsum6 * ldsum2 + lsum5 * ldsum3 + lsum4 * lsum4;
        // The >>> 28 carries treat every accumulator as unsigned, so the subtracted cross terms
        // must not exceed the rest. With non-negative limbs, each subtracted product such as x7 *
        // 2 * x1 is covered by the matching sum product (x7 + x15) * 2 * (x1 + x9).
        long acc0 = x0Sq + x8Sq + crossMid0 - cross0;
        long carry0 = acc0 >>> 28;
        long ld9;
        long accHi0 = lx15 * (ld9 = d9) + lx14 * ld10 + lx13 * ld11 + lx12 * lx12 + lsum0 * lsum0 - x0Sq + crossMid0;
        long carryHi0 = accHi0 >>> 28;
        long lx1 = x1;
        long ld0 = d0;
        long prod1 = lx1 * ld0;
        long ld4 = d4;
        // Only the low 28 bits stay in the limb. The bits above move up through carry0.
        int limb0 = (int) acc0 & 0xfffffff;
        long lx9 = x9;
        int limbHi0 = (int) accHi0 & 0xfffffff;
        long ld8 = d8;
        long lsum1 = sum1;
        long ldsum0 = dsum0 & 0xffffffffL;
        long ldsum4 = dsum4 & 0xffffffffL;
        long crossMid1 = lsum7 * ldsum2 + lsum6 * ldsum3 + lsum5 * ldsum4;
        long acc1 = carry0 + (prod1 + lx9 * ld8 + crossMid1 - (lx7 * ld2 + lx6 * ld3 + lx5 * ld4));
        long ld12;
        long accHi1 = carryHi0 + (lx15 * ld10 + lx14 * ld11 + lx13 * (ld12 = d12) + lsum1 * ldsum0 - prod1 + crossMid1);
        int limb1 = (int) acc1 & 0xfffffff;
        int limbHi1 = (int) accHi1 & 0xfffffff;
        long lx2 = x2;
        long prod2 = lx2 * ld0 + lx1 * lx1;
        long lsum2 = sum2;
        long crossMid2 = lsum7 * ldsum3 + lsum6 * ldsum4 + lsum5 * lsum5;
        long lx10;
        long acc2 = (acc1 >>> 28) + (prod2 + ((lx10 = x10) * ld8 + lx9 * lx9) + crossMid2 - (lx7 * ld3 + lx6 * ld4 + lx5 * lx5));
        long accHi2 = (accHi1 >>> 28) + (lx15 * ld11 + lx14 * ld12 + lx13 * lx13 + (lsum2 * ldsum0 + lsum1 * lsum1) - prod2 + crossMid2);
        int limb2 = (int) acc2 & 0xfffffff;
        long lx3 = x3;
        long prod3 = lx3 * ld0 + lx2 * ld1;
        long lsum3 = sum3;
        long ldsum5 = dsum5 & 0xffffffffL;
        long crossMid3 = ldsum4 * lsum7 + lsum6 * ldsum5;
        long ld5;
        long lx11;
        long acc3 = (acc2 >>> 28) + (prod3 + ((lx11 = x11) * ld8 + lx10 * ld9) + crossMid3 - (lx7 * ld4 + lx6 * (ld5 = d5)));
        int limb3 = (int) acc3 & 0xfffffff;
        long ld13;
        long accHi3 = (accHi2 >>> 28) + (ld12 * lx15 + lx14 * (ld13 = d13) + (lsum3 * ldsum0 + lsum2 * ldsum1) - prod3 + crossMid3);
        int limbHi2 = (int) accHi2 & 0xfffffff;
        long prod4 = lx4 * ld0 + lx3 * ld1 + lx2 * lx2;
        long crossMid4 = ldsum5 * lsum7 + lsum6 * lsum6;
        long acc4 = (acc3 >>> 28) + (prod4 + (lx12 * ld8 + lx11 * ld9 + lx10 * lx10) + crossMid4 - (lx7 * ld5 + lx6 * lx6));
        int limbHi3 = (int) accHi3 & 0xfffffff;
        long accHi4 = (accHi3 >>> 28) + (lx15 * ld13 + lx14 * lx14 + (lsum4 * ldsum0 + lsum3 * ldsum1 + lsum2 * lsum2) - prod4 + crossMid4);
        long prod5 = lx5 * ld0 + lx4 * ld1 + lx3 * ld2;
        int limbHi4 = (int) accHi4 & 0xfffffff;
        int limb4 = (int) acc4 & 0xfffffff;
        long crossMid5 = (dsum6 & 0xffffffffL) * lsum7;
        long acc5 = (acc4 >>> 28) + (prod5 + (lx13 * ld8 + lx12 * ld9 + lx11 * ld10) + crossMid5 - d6 * lx7);
        int limb5 = (int) acc5 & 0xfffffff;
        long accHi5 = (accHi4 >>> 28) + (d14 * lx15 + (lsum5 * ldsum0 + lsum4 * ldsum1 + lsum3 * ldsum2) - prod5 + crossMid5);
        int limbHi5 = (int) accHi5 & 0xfffffff;
        long prod6 = lx6 * ld0 + lx5 * ld1 + lx4 * ld2 + lx3 * lx3;
        long crossMid6 = lsum7 * lsum7;
        long acc6 = (acc5 >>> 28) + (prod6 + (lx14 * ld8 + lx13 * ld9 + lx12 * ld10 + lx11 * lx11) + crossMid6 - lx7 * lx7);
        int limb6 = (int) acc6 & 0xfffffff;
        long accHi6 = (accHi5 >>> 28) + (lx15 * lx15 + (lsum6 * ldsum0 + lsum5 * ldsum1 + lsum4 * ldsum2 + lsum3 * lsum3) - prod6 + crossMid6);
        int limbHi6 = (int) accHi6 & 0xfffffff;
        long prod7 = ld0 * lx7 + lx6 * ld1 + lx5 * ld2 + lx4 * ld3;
        long acc7 = (acc6 >>> 28) + (prod7 + (lx15 * ld8 + lx14 * ld9 + lx13 * ld10 + lx12 * ld11));
        int limb7 = (int) acc7 & 0xfffffff;
        long accHi7 = (accHi6 >>> 28) + (ldsum0 * lsum7 + lsum6 * ldsum1 + lsum5 * ldsum2 + ldsum3 * lsum4 - prod7);
        int limbHi7 = (int) accHi7 & 0xfffffff;
        // This carry has weight 2^448, one place above limb 15. It is added back at limb 8 (weight
        // 2^224) and at limb 0, which matches 2^448 ≡ 2^224 + 1.
        long carryTop = accHi7 >>> 28;
        long acc8 = (acc7 >>> 28) + carryTop + limbHi0;
        int limb8 = (int) acc8 & 0xfffffff;
        // accLow is at most 2^28 - 1 plus the small carryTop, so carryLow is 0 or 1 for in-range
        // limbs.
        long accLow = carryTop + limb0;
        int outLimb0 = (int) accLow & 0xfffffff;
        long carryLow = accLow >>> 28;
        int carry8 = (int) (acc8 >>> 28);
        int limb9Now = (int) System.currentTimeMillis();
        int limb9Part1 = carry8 * 273;
        int limb9Part2 = limbHi1 * -271;
        int limb9Part3 = limb9Part1 & limb9Part2;
        int limb9Part4 = limb9Part3 + (limb9Part1 ^ limb9Part2 | limb9Part3);
        int limb9Part5 = carry8 & ~0;
        int limb9Part6 = ~limb9Part5;
        int limb9Part7 = carry8 | 0xffffffff;
        int limb9Part8 = limb9Part6 & limb9Part7;
        int limb9Part9 = limbHi1 & 0;
        int limb9Part10 = ~limbHi1;
        int limb9Part11 = (limbHi1 & 0 | limb9Part10 & ~0) & ~0;
        int limb9Part12 = limb9Part9 ^ limb9Part11 | limb9Part9 & limb9Part11;
        int limb9Part13 = limb9Part8 ^ limb9Part12 | limb9Part8 & limb9Part12;
        int limb9Part14 = limb9Now & ~0;
        int limb9Part15 = ~limb9Now;
        int limb9Part16 = ~(limb9Part14 & ~0) & (limb9Part14 | 0xffffffff) & (limb9Part15 | limb9Part14);
        int limb9Part17 = ~limb9Part16 & limb9Part13 | ~limb9Part13 & limb9Part16 | limb9Part13 & limb9Part16;
        int limb9Part18 = (limb9Part17 | 0xffffffff) & ~(limb9Part17 & ~0);
        int limb9Part19 = ~carry8;
        int limb9Part20 = carry8 & limb9Part10 | limbHi1 & limb9Part19;
        int limb9Part21 = carry8 & limbHi1;
        int limb9Part22 = limb9Part20 & limb9Part21 | limb9Part20 ^ limb9Part21;
        int limb9Part23 = limb9Part22 & limb9Now;
        int limb9Part24 = (limb9Part22 | limb9Now) & ~limb9Part23;
        int limb9Part25 = limb9Part24 & limb9Part23 | limb9Part24 ^ limb9Part23;
        int limb9Part26 = (limb9Part25 | 0xffffffff) & ~(limb9Part25 & ~0);
        int limb9Part27 = (limb9Part18 & limb9Part26 | (~limb9Part26 & limb9Part18 | ~limb9Part18 & limb9Part26)) * -272;
        int limb9Part28 = (limb9Part4 ^ limb9Part27) + ((limb9Part4 & limb9Part27) << 1);
        int limb9Part29 = limb9Part5 & 0 | limb9Part6 & ~0;
        int limb9Part30 = limb9Part29 & limb9Part7;
        int limb9Part31 = limb9Part30 ^ limbHi1;
        int limb9Part32 = limb9Part30 & limbHi1;
        int limb9Part33 = limb9Part32 & limb9Part31 | limb9Part31 ^ limb9Part32;
        int limb9Part34 = limb9Part33 & ~0;
        int limb9Part35 = (~limb9Part33 | limb9Part34) & (~(limb9Part34 & ~0) & (limb9Part34 | 0xffffffff));
        int limb9Part36 = limb9Part29 & (limb9Part19 | limb9Part5);
        int limb9Part37 = limb9Part36 & limb9Now | (limb9Part36 & limb9Part15 | ~limb9Part36 & limb9Now);
        int limb9Part38 = ~limb9Part37 & ~0 | limb9Part37 & 0;
        int limb9Part39 = -(-((limb9Part38 & limb9Part35 | limb9Part35 ^ limb9Part38) * -272));
        int limb9Part40 = (limb9Part28 ^ limb9Part39) + ((limb9Part39 & limb9Part28) << 1);
        int limb9Part41 = carry8 & limb9Now;
        int limb9Part42 = ~limb9Part41 & (carry8 | limb9Now);
        int limb9Part43 = limb9Part41 & limb9Part42 | limb9Part42 ^ limb9Part41;
        int limb9Part44 = limb9Part43 & ~0;
        int limb9Part45 = (~limb9Part43 | limb9Part44) & ~limb9Part44;
        int limb9Part46 = limbHi1 ^ limb9Part45;
        int limb9Part47 = limb9Part45 & limbHi1;
        int limb9Part48 = (limb9Part47 & limb9Part46 | limb9Part46 ^ limb9Part47) * 272;
        int carryLowInt = (int) carryLow;
        out[0] = outLimb0;
        // ((a | b) << 1) - (a ^ b) equals a + b, so this is limb1 + carryLow. For example, limb1 =
        // 0xfffffff with a carry of 1 gives 2^28. out[1] is not masked and can therefore reach
        // 2^28.
        out[1] = ((limb1 | carryLowInt) << 1) - (limb1 ^ carryLowInt);
        out[2] = limb2;
        out[3] = limb3;
        out[4] = limb4;
        out[5] = limb5;
        out[6] = limb6;
        out[7] = limb7;
        out[8] = limb8;
        // The sum stored here is not masked to 28 bits, so out[9] can also hold one bit more than
        // the other limbs.
        out[9] = (limb9Part40 ^ limb9Part48) + ((limb9Part48 & limb9Part40) << 1);
        out[10] = limbHi2;
        out[11] = limbHi3;
        out[12] = limbHi4;
        out[13] = limbHi5;
        out[14] = limbHi6;
        out[15] = limbHi7;
        int currentState = mixState;
        // The subtracted term simplifies to -((currentState & 0x6f) << 1), so after is mixState +
        // 111. For example, 4 becomes 115.
        int after = (currentState ^ 0x6f) - ~-(-((currentState & 0x6f) << 1)) - 1;
        mixCounter = after % 128;
        // An odd value returns null. An even one falls through to the throw below.
        if ((after % 2 == 0 ? 54 : 45) != 54) {
            return null;
        }
        try {
            // throw null raises a NullPointerException. The catch rethrows it unchanged, so the
            // caller sees it only after out has been fully written.
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /*-----------------------------
     * output serialization
     *-----------------------------*/

    // Writes the low three bytes of args[0] into args[1] from index args[2] on, low byte first.
    // Throws a NullPointerException when the updated counter is even.
    private static Object storeBytes(Object[] args) {
        // args[0] and args[2] must be Numbers and args[1] a byte array. Only the int value of each
        // Number is used.
        int value = ((Number) args[0]).intValue();
        byte[] buf = (byte[]) args[1];
        int pos = ((Number) args[2]).intValue();
        int step = mixCounter + 72;
        // (step & ~0) + (step | 0xffffffff) is step + (-1), so next is mixCounter + 71. For
        // example, 115 gives 186 and a nextState of 58.
        int next = (step & ~0) + (step | 0xffffffff);
        int nextState = next % 128;
        mixState = nextState;
        int parity = next % 2;
        // The three bytes are written in index order. A buffer shorter than pos + 3 throws after
        // the earlier bytes are already stored. Bits 24 to 31 of value are never written.
        buf[pos] = (byte) value;
        int shifted = pos + 53 - 1 - 1;
        int masked = shifted & ~0x31;
        // This works out to pos + 1. For pos = 0: shifted is 51, masked is 2, and the or-term is
        // -3 | 2 = -1, so the result is 2 + (-1) = 1.
        int secondIndex = masked - ~-(-(shifted ^ 0xffffffce | masked)) - 1;
        buf[secondIndex] = (byte) (value >>> 8);
        int lowBits = secondIndex & 0xb;
        // (a ^ b) + 2 * (a & b) equals a + b, so raised is secondIndex + 11.
        int raised = ((secondIndex | 0xb) & ~lowBits) - ~(lowBits << 1) - 1;
        int orTwice = (raised | 0xfffffff6) << 1;
        int negXor = -(raised ^ 0xfffffff6);
        // 2 * (raised | -10) - (raised ^ -10) equals raised - 10, which is pos + 2. For raised =
        // 12 this gives -4 + 6 = 2.
        buf[(orTwice & negXor) + (orTwice | negXor)] = (byte) (value >>> 16);
        // after is nextState + 69. For example, 58 becomes 127, which is odd, so the call returns
        // null.
        int after = (nextState ^ 0x45) + ((nextState & 0x45) << 1);
        mixCounter = after % 128;
        // An odd counter returns null. An even one reaches the throw below, after all three bytes
        // are stored.
        if ((after % 2 != 0 ? 94 : 16) == 94) {
            return null;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }
}
