/*
 * Implements doubling, negation and addition for KeyPair2 points whose coordinates are KeyWrapper5
 * word arrays, with the third coordinate kept in zs[0]. Each public method packs its operands into
 * an Object array and passes two integers to dispatch, which adds them to choose a branch: twice
 * reaches branchA, negate branchB and add branchC. Each branch reads and rewrites the static seed
 * and cursor fields. The parity of values derived from those fields decides whether the branch
 * returns or throws, so the outcome of a call depends on what earlier calls left there. Word
 * arithmetic is done by handing arrays to the dispatch methods of Uint224, IntArrayMath and
 * Dispatcher2.
 */
package com.nordarex.tsdk.crypto;

/**
 * {@link KeyPair2} whose negation, doubling and addition are all routed through
 * {@link #dispatch(Object[], int, int, int)}, working on {@link KeyWrapper5} coordinates.
 */
public final class StageChain extends KeyPair2.Base {

    /**
     * The two constants sum to 2, so dispatch sends this call to branchA with args {this}; the
     * identity hash fills rawSeed, which the selector ignores.
     */
    @Override
    public final KeyPair2 twice() {
        return (KeyPair2) dispatch(new Object[]{this}, -1406108851, 1406108853, System.identityHashCode(this));
    }

    /**
     * 178997137 + -178997136 = 1, so this call reaches branchB, which builds a point from the same
     * x and zs and y.negate().
     */
    @Override
    public final KeyPair2 negate() {
        return (KeyPair2) dispatch(new Object[]{this}, 178997137, -178997136, System.identityHashCode(this));
    }

    /**
     * The constants cancel to 0, which no case matches, so the default branchC runs with args
     * {this, other}; the second point is read there only through its getters.
     */
    @Override
    public final KeyPair2 add(KeyPair2 other) {
        return (KeyPair2) dispatch(new Object[]{this, other}, -281949875, 281949875, System.identityHashCode(this));
    }

    /**
     * Takes an explicit zs array; each branch uses it to return its new coordinates, with the new
     * third coordinate as zs[0].
     */
    private StageChain(Context2 context, AsnPublicKey x, AsnPublicKey y, AsnPublicKey[] zs) {
        super(context, x, y, zs);
    }

    /**
     * Package-private form that passes only x and y to the base constructor.
     */
    StageChain(Context2 context, AsnPublicKey x, AsnPublicKey y) {
        super(context, x, y);
    }

    /**
     * Static, so every instance and caller reads and writes the same value; it starts at 0.
     * Branches store some value % 128 here, which keeps it between -127 and 127. Its parity on
     * entry decides whether a branch proceeds.
     */
    private static int seed;
    /**
     * Partner of seed, starting at 1. Steps alternate, deriving one field from the other, so each
     * step sees whatever the previous step of this call or an earlier one left.
     */
    private static int cursor = 1;

    /**
     * Static entry for the three public operations; args[0] must be a StageChain or the cast in
     * the chosen branch throws ClassCastException, and branchC also reads args[1]. Callers cast
     * the returned Object back to KeyPair2.
     */
    public static Object dispatch(Object[] args, int opEnc, int altOpEnc, int rawSeed) {
        int notOp = ~opEnc;
        int notSeed = ~rawSeed;
        int neither = ~(opEnc | altOpEnc);
        int notBoth = notOp | ~altOpEnc;
        // The selector always equals opEnc + altOpEnc; rawSeed has no effect on it.
        int selector = opEnc * -716 + altOpEnc * 1435 + (altOpEnc | notOp) * -1434
                + (~(notSeed | altOpEnc) | neither | ~(notBoth | rawSeed)) * 717
                + (neither | ~(notBoth | notSeed) | ~(altOpEnc | rawSeed)) * 717;
        // Worked values: twice passes -1406108851 and 1406108853, which sum to 2 (case 2); negate
        // sums to 1 (case 1); add sums to 0 and falls to default.
        switch (selector) {
            case 1: return branchB(args);
            case 2: return branchA(args);
            default: return branchC(args);
        }
    }

    /**
     * Doubles args[0]. sum is s + 0x50 by the identity (a|b)*2 - (a^b) = a + b, and next subtracts
     * one because (sum | -1) is -1, so next = s + 79. The doubling runs only for odd next, which
     * means an even seed: with the initial seed 0, next is 79 and cursor becomes 79.
     */
    private static Object branchA(Object[] args) {
        // Boxed once and passed as the last element to both Dispatcher2 calls.
        Integer zero = 0;
        KeyPair2 point = (StageChain) args[0];
        int s = StageChain.seed;
        int marker = 80;
        int sum = ((s | 0x50) << 1) - (s ^ 0x50);
        int next = (sum & ~0) + (sum | 0xffffffff);
        StageChain.cursor = next % 128;
        if ((next % 2 == 0 ? 74 : 87) == 87) {
            // A point at infinity skips the arithmetic and goes to the tail, which returns point
            // unchanged.
            if ((point.isInfinity() ? 1 : 0) != 1) {
                Context2 context = point.getContext();
                KeyWrapper5 y = (KeyWrapper5) point.y;
                // A zero y yields the context identity. step reduces to current + 19, because
                // (c^0x13 | c&0x13) is c|0x13 and (c|0x13)&~(c&0x13) is c^0x13. The identity is
                // returned when step is odd (even seed); otherwise getIdentity() runs and an
                // exception follows.
                if ((y.isZero() ? 75 : 43) != 43) {
                    int current = StageChain.seed;
                    int low = current & 0x13;
                    int step = ((current ^ 0x13 | low) << 1) - ((current | 0x13) & ~low);
                    StageChain.cursor = step % 128;
                    if ((step % 2 == 0 ? 58 : marker) != 58) {
                        return context.getIdentity();
                    }
                    context.getIdentity();
                    try {
                        // throw null raises NullPointerException, which the catch rethrows
                        // unchanged.
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                // x and y come from the fields and z from zs[0]; all three are cast to
                // KeyWrapper5, so other coordinate types fail here with ClassCastException.
                KeyWrapper5 x = (KeyWrapper5) point.x;
                KeyWrapper5 z = (KeyWrapper5) point.zs[0];
                int[] t0 = (int[]) Uint224.dispatch(new Object[0], -1598071929, 1598071946,
                        (int) System.currentTimeMillis());
                int[] t1 = (int[]) Uint224.dispatch(new Object[0], -1598071929, 1598071946,
                        (int) System.currentTimeMillis());
                int[] t2 = (int[]) Uint224.dispatch(new Object[0], -1598071929, 1598071946,
                        (int) System.currentTimeMillis());
                // y.words is paired with t2, then t2 is paired with t3 under the same operation
                // code. t3 is next read by the second Dispatcher2 call, and newX is later built on
                // it.
                IntArrayMath.dispatch(new Object[]{y.words, t2},
                        268115914, -268115899, (int) System.currentTimeMillis());
                int[] t3 = (int[]) Uint224.dispatch(new Object[0], -1598071929, 1598071946,
                        (int) System.currentTimeMillis());
                IntArrayMath.dispatch(new Object[]{t2, t3}, 268115914, -268115899,
                        (int) System.currentTimeMillis());
                // Captured once and reused at the end to decide whether newZ is combined with
                // z.words.
                boolean zIsOne = z.isOne();
                int[] zWords = z.words;
                // For z not one, t1 is filled from z.words and zWords is redirected to t1, so
                // z.words is only read. c is cursor + 66 and step = ~c + 2c = c - 1 = cursor + 65.
                // cursor is odd here because entry needed an odd next, so step is even and the
                // path without the exception runs.
                if ((!zIsOne ? 1 : 0) == 1) {
                    int c = StageChain.cursor + 67 - 1;
                    int step = ~c + ((c & ~0) << 1);
                    StageChain.seed = step % 128;
                    if ((step % 2 != 0 ? 0 : 1) == 0) {
                        IntArrayMath.dispatch(new Object[]{zWords, t1}, 268115914,
                                -268115899, (int) System.currentTimeMillis());
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    IntArrayMath.dispatch(new Object[]{zWords, t1}, 268115914,
                            -268115899, (int) System.currentTimeMillis());
                    zWords = t1;
                }
                // x.words and zWords feed t0 and t1 under two operation codes, then t1 is combined
                // with t0 in place. t0 has to be filled first, since zWords may be t1 itself.
                IntArrayMath.dispatch(new Object[]{x.words, zWords, t0}, -937749349, 937749358,
                        (int) System.currentTimeMillis());
                IntArrayMath.dispatch(new Object[]{x.words, zWords, t1}, 210204827, -210204810,
                        (int) System.currentTimeMillis());
                IntArrayMath.dispatch(new Object[]{t1, t0, t1}, -1962565050, 1962565060,
                        (int) System.currentTimeMillis());
                // The Uint224 step on {t1, t1, t1} returns an int carry. That carry goes to
                // IntArrayMath together with t1, both as the boxed first argument and as rawSeed.
                int carry = ((Integer) Uint224.dispatch(new Object[]{t1, t1, t1}, -1071850028,
                        1071850033, (int) System.currentTimeMillis())).intValue();
                IntArrayMath.dispatch(new Object[]{Integer.valueOf(carry), t1}, -1146052979, 1146052987,
                        carry);
                IntArrayMath.dispatch(new Object[]{t2, x.words, t2}, -1962565050, 1962565060,
                        (int) System.currentTimeMillis());
                // Dispatcher2 takes the count 7, t2 and the boxed zero. Its int result goes to the
                // same carry code, this time with t2. The second call adds t0 as a fourth array
                // and reads t3.
                int shiftCarry = ((Integer) Dispatcher2.dispatch(new Object[]{Integer.valueOf(7), t2, zero}, 192775584,
                        -192775578, 7)).intValue();
                IntArrayMath.dispatch(new Object[]{Integer.valueOf(shiftCarry), t2}, -1146052979, 1146052987,
                        shiftCarry);
                int shiftCarry2 = ((Integer) Dispatcher2.dispatch(new Object[]{Integer.valueOf(7), t3, zero, t0}, 1073866653,
                        -1073866639, 7)).intValue();
                IntArrayMath.dispatch(new Object[]{Integer.valueOf(shiftCarry2), t0}, -1146052979, 1146052987,
                        shiftCarry2);
                // newX is built on t3, which is not read again as an intermediate after the
                // Dispatcher2 call above. t1 then feeds newX.words, which is combined in place
                // with t2 twice under the same code.
                KeyWrapper5 newX = new KeyWrapper5(t3);
                IntArrayMath.dispatch(new Object[]{t1, newX.words}, 268115914,
                        -268115899, (int) System.currentTimeMillis());
                int[] newXWords = newX.words;
                IntArrayMath.dispatch(new Object[]{newXWords, t2, newXWords}, -937749349, 937749358,
                        (int) System.currentTimeMillis());
                int[] newXWordsAgain = newX.words;
                IntArrayMath.dispatch(new Object[]{newXWordsAgain, t2, newXWordsAgain}, -937749349, 937749358,
                        (int) System.currentTimeMillis());
                int[] newYBuffer;
                // t2 is kept as newYBuffer and passed first, with newX.words as the second input
                // and newY.words as the output. newY.words is then combined in place with t1 and
                // with t0.
                KeyWrapper5 newY = new KeyWrapper5(newYBuffer = t2);
                IntArrayMath.dispatch(new Object[]{newYBuffer, newX.words, newY.words}, -937749349, 937749358,
                        (int) System.currentTimeMillis());
                int[] newYWords = newY.words;
                IntArrayMath.dispatch(new Object[]{newYWords, t1, newYWords}, -1962565050, 1962565060,
                        (int) System.currentTimeMillis());
                int[] newYWordsAgain = newY.words;
                IntArrayMath.dispatch(new Object[]{newYWordsAgain, t0, newYWordsAgain}, -937749349, 937749358,
                        (int) System.currentTimeMillis());
                // newZ is built on t1, which no later step reads as an intermediate; y.words is
                // paired with newZ.words under its own operation code.
                KeyWrapper5 newZ = new KeyWrapper5(t1);
                IntArrayMath.dispatch(new Object[]{y.words, newZ.words}, -281055019, 281055022,
                        (int) System.currentTimeMillis());
                // Only a non-one z is combined into newZ. step is seed + 25, since (c^0x19) +
                // 2(c&0x19) = c + 25. The seed left by the earlier non-one-z step is even, which
                // makes step odd, so the path without the exception runs.
                if ((!zIsOne ? 38 : 34) != 34) {
                    int current = StageChain.seed;
                    int diff = current & ~0x19 | ~current & 0x19;
                    int doubled = -(-((current & 0x19) << 1));
                    int step = (diff ^ doubled) + ((doubled & diff) << 1);
                    StageChain.cursor = step % 128;
                    if ((step % 2 == 0 ? 80 : 84) != 84) {
                        int[] newZWords = newZ.words;
                        IntArrayMath.dispatch(new Object[]{newZWords, z.words, newZWords}, -1962565050,
                                1962565060, (int) System.currentTimeMillis());
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    int[] newZWords = newZ.words;
                    IntArrayMath.dispatch(new Object[]{newZWords, z.words, newZWords}, -1962565050, 1962565060,
                            (int) System.currentTimeMillis());
                    // Sets seed to cursor + 109 (after - 1); the parity is computed but not
                    // checked.
                    int after = StageChain.cursor + 110;
                    int afterStep = (after & ~0) + (after | 0xffffffff);
                    StageChain.seed = afterStep % 128;
                    int parity = afterStep % 2;
                }
                // The result keeps the context and the three new coordinates, with newZ as zs[0].
                // total reduces to cursor + 7, since c^7 plus twice c&7 equals c + 7. It is
                // returned when total is even (cursor odd); otherwise 78 / 0 throws
                // ArithmeticException.
                StageChain result = new StageChain(context, newX, newY, new AsnPublicKey[]{newZ});
                int c = StageChain.cursor;
                int xor = c ^ 7;
                int shiftedAnd = (c & 7) << 1;
                int total = ((xor | shiftedAnd) << 1) - (shiftedAnd ^ xor);
                StageChain.seed = total % 128;
                if ((total % 2 != 0 ? 94 : 85) != 94) {
                    return result;
                }
                try {
                    int trap = 78 / 0;
                    return result;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // Infinity tail: total is seed + 61. For the even seed this branch requires, total is
            // odd and point is returned as-is; otherwise NullPointerException is thrown.
            int current = StageChain.seed;
            int left = (current ^ 0x3d | current & 0x3d) << 1;
            int right = -(~current & 0x3d | current & ~0x3d);
            int total = (left ^ right) + ((right & left) << 1);
            StageChain.cursor = total % 128;
            if ((total % 2 == 0 ? 72 : 2) != 72) {
                return point;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        // Reached only with an odd seed. isInfinity() runs for its call only, then
        // NullPointerException is thrown.
        point.isInfinity();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Negates args[0]. sum is s + 61: (s&0x3e) + (s|0x3e) = s + 62, minus one. For odd sum (even
     * seed) the infinity test decides the path. For even sum the else path calls isInfinity(), and
     * then 13 / 0 throws ArithmeticException before flag is set.
     */
    private static Object branchB(Object[] args) {
        KeyPair2 point = (StageChain) args[0];
        int s = StageChain.seed;
        int sum = (s & 0x3e) + (s | 0x3e) - 1;
        cursor = sum % 128;
        // Breaking out of this labelled block skips the negation and goes to the tail that returns
        // point unchanged.
        checked: {
            if ((sum % 2 == 0 ? 94 : 68) != 94) {
                if ((point.isInfinity() ? 46 : 9) == 46) {
                    break checked;
                }
            } else {
                boolean isIdentity = point.isInfinity();
                int flag;
                try {
                    int trap = 13 / 0;
                    flag = isIdentity ? 35 : 91;
                } catch (Throwable e) {
                    throw e;
                }
                if (flag == 35) {
                    break checked;
                }
            }
            // Same context, x and zs, with y.negate(). total reduces to seed + 59. result is
            // returned for odd total (even seed); otherwise NullPointerException is thrown.
            StageChain result = new StageChain(point.curve, point.x,
                    point.y.negate(), point.zs);
            int current = StageChain.seed;
            int left = (current ^ 0x3b | current & 0x3b) << 1;
            int right = -(~current & 0x3b | current & ~0x3b);
            int total = ((left | right) << 1) - (right ^ left);
            cursor = total % 128;
            if ((total % 2 == 0 ? 56 : 33) != 56) {
                return result;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        // Infinity tail: mixed is c | 0x77, so total = (c & 0x77) + (c | 0x77) = c + 119. Even
        // total (odd seed) runs 94 / 0 and throws ArithmeticException; odd total returns point
        // unchanged.
        int current = StageChain.seed;
        int low = current & 0x77;
        int mixed = current ^ 0x77 | low;
        int total = (low & mixed) + (mixed | low);
        cursor = total % 128;
        if ((total % 2 == 0 ? 1 : 0) == 1) {
            try {
                int trap = 94 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return point;
    }

    /**
     * Adds args[0] and args[1]. sum is seed + 19, so the addition proceeds only for even seed, and
     * cursor is then set to an odd value.
     */
    private static Object branchC(Object[] args) {
        KeyPair2 point = (StageChain) args[0];
        KeyPair2 other = (KeyPair2) args[1];
        int sum = StageChain.seed + 21 - 1 - 1;
        StageChain.cursor = sum % 128;
        if ((sum % 2 == 0 ? 1 : 0) != 1) {
            // An infinite first operand leads to the tail that returns other; an infinite second
            // operand leads to the tail that returns point.
            if ((point.isInfinity() ? 71 : 50) != 71) {
                if ((other.isInfinity() ? 38 : 72) != 38) {
                    // Reference equality only: distinct objects with equal coordinates go through
                    // the general path below.
                    if ((point == other ? 1 : 0) != 1) {
                        Context2 context = point.getContext();
                        KeyWrapper5 x1 = (KeyWrapper5) point.x;
                        KeyWrapper5 y1 = (KeyWrapper5) point.y;
                        // The second point is read through getRawX, getRawY and getZ(0) rather
                        // than fields, and each result is cast to KeyWrapper5.
                        KeyWrapper5 x2 = (KeyWrapper5) other.getRawX();
                        KeyWrapper5 y2 = (KeyWrapper5) other.getRawY();
                        KeyWrapper5 z1 = (KeyWrapper5) point.zs[0];
                        KeyWrapper5 z2 = (KeyWrapper5) other.getZ(0);
                        // wide comes from a different Uint224 code than t1 to t3. It later serves
                        // as scaledX1 and as an operand in the final y3 steps.
                        int[] wide = (int[]) Uint224.dispatch(new Object[0], 544753576, -544753574,
                                (int) System.currentTimeMillis());
                        int[] t1 = (int[]) Uint224.dispatch(new Object[0], -1598071929, 1598071946,
                                (int) System.currentTimeMillis());
                        int[] t2 = (int[]) Uint224.dispatch(new Object[0], -1598071929, 1598071946,
                                (int) System.currentTimeMillis());
                        int[] t3 = (int[]) Uint224.dispatch(new Object[0], -1598071929, 1598071946,
                                (int) System.currentTimeMillis());
                        boolean z1IsOne = z1.isOne();
                        int[] scaledY2;
                        int[] scaledX2;
                        // When z1 is not one, t2 and t1 take values derived from z1, x2 and y2 and
                        // become scaledY2 and scaledX2; when z1 is one, x2 and y2's words are used
                        // directly.
                        if ((z1IsOne ? 1 : 0) != 1) {
                            IntArrayMath.dispatch(new Object[]{z1.words, t2},
                                    268115914, -268115899, (int) System.currentTimeMillis());
                            IntArrayMath.dispatch(new Object[]{t2, x2.words, t1},
                                    -1962565050, 1962565060, (int) System.currentTimeMillis());
                            IntArrayMath.dispatch(new Object[]{t2, z1.words, t2},
                                    -1962565050, 1962565060, (int) System.currentTimeMillis());
                            IntArrayMath.dispatch(new Object[]{t2, y2.words, t2},
                                    -1962565050, 1962565060, (int) System.currentTimeMillis());
                            // next reduces to seed + 19, because ~-v is v - 1; it only sets
                            // cursor, and its parity is not checked.
                            int base = StageChain.seed;
                            int low = base & 0x13;
                            int next = ((base ^ 0x13 | low) << 1) - ~-((base | 0x13) & ~low)
                                    - 1;
                            StageChain.cursor = next % 128;
                            int parity = next % 2;
                            scaledY2 = t2;
                            scaledX2 = t1;
                        } else {
                            // base is seed + 100 and next = ((base | -1) << 1) - ~base = base - 1
                            // = seed + 99. With the even seed required on entry, next is odd, so
                            // the exception path is skipped.
                            int base = StageChain.seed + 100;
                            int next = ((base | 0xffffffff) << 1) - ~base;
                            StageChain.cursor = next % 128;
                            if ((next % 2 == 0 ? 15 : 67) == 15) {
                                int[] x2Words = x2.words;
                                int[] y2Words = y2.words;
                                try {
                                    throw null;
                                } catch (Throwable e) {
                                    throw e;
                                }
                            }
                            scaledX2 = x2.words;
                            scaledY2 = y2.words;
                            int hash = System.identityHashCode(point);
                            int mix3 = hash & 0;
                            int mix4 = hash & ~0;
                            int mix5 = ~mix4 & (hash | 0xffffffff) & ~0;
                            int mix6 = mix3 ^ mix5 | mix3 & mix5;
                            int mix7 = mix6 ^ 0x871ce297 | mix6 & 0x871ce297;
                            int mix8 = mix7 & 0;
                            int mix9 = (mix7 & 0 | ~mix7 & ~0) & ~0;
                            int mix10 = mix8 ^ mix9 | mix8 & mix9;
                            int mix11 = mix10 & 0x8210d00;
                            int mix12 = ~mix11 & (mix10 | 0x8210d00);
                            int mix13 = mix11 & mix12 | mix12 ^ mix11;
                            int mix14 = 0xfcf7bf6e & hash;
                            int mix15 = mix14 | ~mix14 & (0xfcf7bf6e | hash);
                            int mix16 = ~mix15 & ~0 | mix15 & 0;
                            int mix17 = mix13 & mix16;
                            int mix18 = (mix13 | mix16) & ~mix17;
                            int mix19 = (mix18 & mix17 | mix18 ^ mix17) * 717;
                            int mix20 = -(~mix19 & ~0 | mix19 & 0);
                            int mix21 = (0x241f982b & mix20) + (mix20 | 0x241f982b);
                            int mix22 = ~mix21 + ((mix21 & ~0) << 1);
                            int mix23 = (~hash | mix4) & (~(mix4 & ~0) & (mix4 | 0xffffffff));
                            int mix24 = mix23 & 0xfcf7bf6e | 0xfcf7bf6e ^ mix23;
                            int mix25 = mix24 & ~0;
                            int mix26 = (~mix24 | mix25) & (mix25 & 0 | ~mix25 & ~0);
                            int mix27 = mix26 & 0x8210d00 | mix26 ^ 0x8210d00;
                            int mix28 = 0x871ce297 & hash;
                            int mix29 = (0x871ce297 | hash) & ~mix28 | mix28;
                            int mix30 = mix29 & ~0;
                            int mix31 = (~mix29 | mix30) & (~(mix30 & ~0) & (mix30 | 0xffffffff));
                            int mix32 = ~mix31 & mix27 | ~mix27 & mix31;
                            int mix33 = mix27 & mix31;
                            int mix34 = -(-((mix33 & mix32 | mix32 ^ mix33) * 717));
                            int mix35 = mix22 - ((mix34 | 0xffffffff) & ~(mix34 & ~0));
                            int mix36 = ((mix35 | 0xffffffff) << 1) - ~mix35;
                            int hashAgain = System.identityHashCode(point);
                            int mix37 = 0x1e009f34 | hashAgain;
                            int mix38 = mix37 & 0;
                            int mix39 = (mix37 | 0xffffffff) & ~(mix37 & ~0) & ~0;
                            int mix40 = mix39 & mix38 | mix38 ^ mix39;
                            int mix41 = 0x80fc2001 & mix40;
                            int mix42 = (mix40 | 0x80fc2001) & ~mix41 | mix41;
                            int mix43 = 0x6103d4fa ^ hashAgain | 0x6103d4fa & hashAgain;
                            int mix44 = mix43 & ~0;
                            int mix45 = ~(mix44 & ~0) & (mix44 | 0xffffffff) & (~mix43 | mix44);
                            int mix46 = 669320023 - ~((mix45 & mix42 | mix42 ^ mix45) * -754) - 1;
                            int mix47 = ~hashAgain;
                            int mix48 = 0x7f03dffe & mix47 | 0x80fc2001 & hashAgain | 0x7f03dffe & hashAgain;
                            int mix49 = mix48 & ~0;
                            int mix50 = hashAgain & ~0;
                            int mix51 = (mix50 | mix47) & (~(mix50 & ~0) & (mix50 | 0xffffffff)) | 0xe1ff60cb;
                            int mix52 = mix51 & 0x6103d4fa;
                            int mix53 = mix52 | ~mix52 & (mix51 | 0x6103d4fa);
                            int mix54 = ((~mix53 & ~0 | mix53 & 0) & ~0 | mix53 & 0 | (~mix48 | mix49) & (mix49 & 0 | ~mix49 & ~0))
                                    * -754;
                            int mix55 = ~mix54 & mix46 | ~mix46 & mix54;
                            int mix56 = (mix54 & mix46) << 1;
                            int mix57 = (mix55 & mix56) + (mix56 | mix55);
                            int mix58 = hashAgain & 0;
                            int mix59 = (mix47 & ~0 | mix58) & ~0;
                            int mix60 = mix58 & mix59 | mix58 ^ mix59;
                            int mix61 = -(-((mix60 & 0x1e009f34 | 0x1e009f34 ^ mix60) * 754));
                            int mix62 = (mix57 ^ mix61) + ((mix61 & mix57) << 1);
                        }
                        boolean z2IsOne = z2.isOne();
                        int[] scaledY1;
                        int[] scaledX1;
                        // Mirrors the z1 step for the first point: for a non-one z2, t3 and wide
                        // become scaledY1 and scaledX1. seed becomes cursor + 1, since (c^1) +
                        // 2(c&1) = c + 1. The other path stores cursor + 97 and then overwrites it
                        // with cursor + 57.
                        if ((z2IsOne ? 28 : 92) != 28) {
                            IntArrayMath.dispatch(new Object[]{z2.words, t3},
                                    268115914, -268115899, (int) System.currentTimeMillis());
                            IntArrayMath.dispatch(new Object[]{t3, x1.words, wide}, -1962565050,
                                    1962565060, (int) System.currentTimeMillis());
                            IntArrayMath.dispatch(new Object[]{t3, z2.words, t3},
                                    -1962565050, 1962565060, (int) System.currentTimeMillis());
                            IntArrayMath.dispatch(new Object[]{t3, y1.words, t3}, -1962565050, 1962565060,
                                    (int) System.currentTimeMillis());
                            int c = StageChain.cursor;
                            int next = (c & ~1 | ~c & 1) + ((c & 1) << 1);
                            StageChain.seed = next % 128;
                            int parity = next % 2;
                            scaledY1 = t3;
                            scaledX1 = wide;
                        } else {
                            int c = StageChain.cursor;
                            int next = (c ^ 0x61) + ((c & 0x61) << 1);
                            StageChain.seed = next % 128;
                            int parity = next % 2;
                            scaledX1 = x1.words;
                            scaledY1 = y1.words;
                            int after = c + 58 - 1;
                            StageChain.seed = after % 128;
                            int afterParity = after % 2;
                        }
                        // t4 takes the result from scaledX1 and scaledX2, then t1 the result from
                        // scaledY1 and scaledY2. scaledX2 may be t1, so t4 has to be computed
                        // first.
                        int[] t4 = (int[]) Uint224.dispatch(new Object[0], -1598071929, 1598071946,
                                (int) System.currentTimeMillis());
                        IntArrayMath.dispatch(new Object[]{scaledX1, scaledX2, t4}, -937749349, 937749358,
                                (int) System.currentTimeMillis());
                        IntArrayMath.dispatch(new Object[]{scaledY1, scaledY2, t1}, -937749349, 937749358,
                                (int) System.currentTimeMillis());
                        // When a Boolean Uint224 test holds on t4, the general formula is skipped.
                        // If the same test also holds on t1, the sum comes from point.twice();
                        // otherwise the context identity is returned.
                        if ((((Boolean) Uint224.dispatch(new Object[]{t4}, 60622774, -60622759,
                                (int) System.currentTimeMillis())).booleanValue() ? 58 : 59) != 59) {
                            int base = StageChain.seed;
                            int next = (base ^ 0x35) + ((base & 0x35) << 1);
                            StageChain.cursor = next % 128;
                            int parity = next % 2;
                            if ((((Boolean) Uint224.dispatch(new Object[]{t1}, 60622774, -60622759,
                                    (int) System.currentTimeMillis())).booleanValue() ? 8 : 49) != 49) {
                                // total reduces to seed + 87. twice() is returned when total is
                                // odd (even seed); otherwise twice() still runs and
                                // NullPointerException follows.
                                int current = StageChain.seed;
                                int low = current & 0x57;
                                int left = (current ^ 0x57 | low) << 1;
                                int right = -((current | 0x57) & ~low);
                                int total = ((left | right) << 1) - (right ^ left);
                                StageChain.cursor = total % 128;
                                if ((total % 2 == 0 ? 24 : 8) != 24) {
                                    return point.twice();
                                }
                                point.twice();
                                try {
                                    throw null;
                                } catch (Throwable e) {
                                    throw e;
                                }
                            }
                            // The identity is returned whatever the parity; total = seed + 23 only
                            // updates cursor.
                            KeyPair2 identity = context.getIdentity();
                            int current = StageChain.seed;
                            int total = (current ^ 0x17) + ((current & 0x17) << 1);
                            StageChain.cursor = total % 128;
                            int totalParity = total % 2;
                            return identity;
                        }
                        // t3 and wide may be scaledY1 and scaledX1. scaledX1 is last read when
                        // combined into t2, and scaledY1 when passed to Uint224 with t5 and wide,
                        // both before x3 is built on t3 and wide is reused.
                        IntArrayMath.dispatch(new Object[]{t4, t2}, 268115914, -268115899,
                                (int) System.currentTimeMillis());
                        int[] t5 = (int[]) Uint224.dispatch(new Object[0], -1598071929, 1598071946,
                                (int) System.currentTimeMillis());
                        IntArrayMath.dispatch(new Object[]{t2, t4, t5}, -1962565050, 1962565060,
                                (int) System.currentTimeMillis());
                        IntArrayMath.dispatch(new Object[]{t2, scaledX1, t2}, -1962565050, 1962565060,
                                (int) System.currentTimeMillis());
                        IntArrayMath.dispatch(new Object[]{t5, t5}, 266960851, -266960846,
                                (int) System.currentTimeMillis());
                        Uint224.dispatch(new Object[]{scaledY1, t5, wide}, -11289032, 11289040,
                                (int) System.currentTimeMillis());
                        // The carry from the Uint224 step on t2, t2 and t5 goes with t5 to the
                        // same carry code branchA uses, before y3 is built on t5.
                        int carry = ((Integer) Uint224.dispatch(new Object[]{t2, t2, t5},
                                -1071850028, 1071850033, (int) System.currentTimeMillis())).intValue();
                        IntArrayMath.dispatch(new Object[]{Integer.valueOf(carry), t5}, -1146052979,
                                1146052987, carry);
                        // x3 is built on t3, filled from t1 and combined in place with t5. y3 is
                        // then built on t5 and receives t2 combined with x3.words. y3.words and t1
                        // go into wide, which is passed back with y3.words.
                        KeyWrapper5 x3 = new KeyWrapper5(t3);
                        IntArrayMath.dispatch(new Object[]{t1, x3.words}, 268115914,
                                -268115899, (int) System.currentTimeMillis());
                        int[] x3Words = x3.words;
                        IntArrayMath.dispatch(new Object[]{x3Words, t5,
                                x3Words}, -937749349, 937749358, (int) System.currentTimeMillis());
                        KeyWrapper5 y3 = new KeyWrapper5(t5);
                        IntArrayMath.dispatch(new Object[]{t2, x3.words,
                                y3.words}, -937749349, 937749358,
                                (int) System.currentTimeMillis());
                        IntArrayMath.dispatch(new Object[]{y3.words, t1, wide},
                                1546891168, -1546891161, (int) System.currentTimeMillis());
                        IntArrayMath.dispatch(new Object[]{wide, y3.words}, -1071251278,
                                1071251278, (int) System.currentTimeMillis());
                        // z3 is built on t4 and then combined in place with z1.words and with
                        // z2.words, each only when that z is not one.
                        KeyWrapper5 z3 = new KeyWrapper5(t4);
                        // total is cursor + 89, since (c&0x59) + (c|0x59) = c + 89. When total is
                        // odd the combination runs and NullPointerException follows, so the call
                        // continues only for an even cursor. Afterwards cursor becomes seed + 27.
                        if ((!z1IsOne ? 82 : 61) == 82) {
                            int c = StageChain.cursor;
                            int low = c & 0x59;
                            int mixed = -(-(c ^ 0x59 | low));
                            int total = ((low | mixed) << 1) - (mixed ^ low);
                            StageChain.seed = total % 128;
                            if ((total % 2 != 0 ? 1 : 0) == 1) {
                                int[] z3Words = z3.words;
                                IntArrayMath.dispatch(new Object[]{z3Words,
                                        z1.words, z3Words}, -1962565050,
                                        1962565060, (int) System.currentTimeMillis());
                                try {
                                    throw null;
                                } catch (Throwable e) {
                                    throw e;
                                }
                            }
                            int[] z3Words = z3.words;
                            IntArrayMath.dispatch(new Object[]{z3Words,
                                    z1.words, z3Words}, -1962565050,
                                    1962565060, (int) System.currentTimeMillis());
                            int base = StageChain.seed;
                            int baseLow = base & 0x1b;
                            int baseMixed = base ^ 0x1b | baseLow;
                            int step = (baseLow & baseMixed) + (baseMixed | baseLow);
                            StageChain.cursor = step % 128;
                            int parity = step % 2;
                        }
                        // cursor becomes seed + 119, from (base ^ 0x77) + 2(base & 0x77), before
                        // the combination. seed becomes cursor + 41 after it. Neither parity is
                        // checked.
                        if ((!z2IsOne ? 1 : 0) != 0) {
                            int base = StageChain.seed;
                            int low = base & 0x77;
                            int high = (base | 0x77) & ~low;
                            int doubled = low << 1;
                            int total = (high ^ doubled) + ((high & doubled) << 1);
                            StageChain.cursor = total % 128;
                            int parity = total % 2;
                            int[] z3Words = z3.words;
                            IntArrayMath.dispatch(new Object[]{z3Words,
                                    z2.words, z3Words}, -1962565050,
                                    1962565060, (int) System.currentTimeMillis());
                            int c = StageChain.cursor;
                            int cLow = c & 0x29;
                            int left = (c ^ 0x29 | cLow) << 1;
                            int right = -((c | 0x29) & ~cLow);
                            int step = ((left | right) << 1) - (right ^ left);
                            StageChain.seed = step % 128;
                            int stepParity = step % 2;
                        }
                        // result wraps x3, y3 and z3 with the same context. total is seed + 5:
                        // even total (odd seed) runs 25 / 0 and throws ArithmeticException, and
                        // odd total returns result.
                        AsnPublicKey[] zs = {z3};
                        StageChain result = new StageChain(context, x3, y3, zs);
                        int base = StageChain.seed;
                        int total = (base & 5) + (base | 5);
                        StageChain.cursor = total % 128;
                        if ((total % 2 == 0 ? 4 : 82) != 82) {
                            try {
                                int trap = 25 / 0;
                                return result;
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                        return result;
                    }
                    // Same object on both sides: shifted = cursor + 52 and next = shifted - 1 =
                    // cursor + 51. With the odd cursor set on entry next is even, so point.twice()
                    // is returned; for odd next, twice() still runs and NullPointerException
                    // follows.
                    int c = StageChain.cursor;
                    int shifted = (c & 0x34) + (c | 0x34);
                    int next = ((shifted | 0xffffffff) << 1) - ~shifted;
                    StageChain.seed = next % 128;
                    if ((next % 2 != 0 ? 0 : 1) != 0) {
                        return point.twice();
                    }
                    point.twice();
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                // Second operand at infinity: total = base + 119 sets cursor, then step = cursor +
                // 65 sets seed, using (n&0x41) + (n|0x41) = n + 65. An odd cursor makes step even,
                // and point is returned.
                int base = StageChain.seed;
                int low = base & 0x77;
                int high = base | 0x77;
                int total = (low & high) + (high | low);
                int newCursor = total % 128;
                StageChain.cursor = newCursor;
                int parity = total % 2;
                int step = (newCursor & 0x41) + (newCursor | 0x41);
                StageChain.seed = step % 128;
                if ((step % 2 != 0 ? 31 : 71) == 71) {
                    return point;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // First operand at infinity: cursor is first set to base + 21 and then overwritten
            // with step = base + 41, where shifted = base + 42, minus one. With the even base
            // required on entry, step is odd and other is returned.
            int base = StageChain.seed;
            int diff = base & ~0x15 | ~base & 0x15;
            int doubled = (base & 0x15) << 1;
            int total = (diff & doubled) + (diff | doubled);
            StageChain.cursor = total % 128;
            int parity = total % 2;
            int shifted = ((base | 0x2a) << 1) - (base ^ 0x2a);
            int step = (shifted & ~0) + (shifted | 0xffffffff);
            StageChain.cursor = step % 128;
            if ((step % 2 == 0 ? 0 : 1) != 0) {
                return other;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        // Reached only with an even sum. isInfinity() runs for its call only, then
        // NullPointerException is thrown.
        point.isInfinity();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }
}
