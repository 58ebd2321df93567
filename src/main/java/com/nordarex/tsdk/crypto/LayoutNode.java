/*
 * Implements group operations on points stored as an X value, an L value in the y slot and one Z
 * value. Field arithmetic comes from AsnPublicKey and the curve constants from Context2. Each of
 * the four public overrides boxes its arguments into an Object array and calls dispatch with two
 * integers whose sum selects negation, addition, doubling or affine y recovery. Every
 * implementation also reads and rewrites the shared static counters guardState and guardCounter,
 * and parity tests on those values decide between the normal return and a throwing branch.
 * Addition can call twice, normalize and the other point's add, so those calls pass through
 * dispatch again.
 */
package com.nordarex.tsdk.crypto;

/**
 * Point with coordinates (x, y, z) whose arithmetic is routed through {@link #dispatch}.
 */
public final class LayoutNode extends KeyPair2.Base {
    // Counters that drive the always-true/always-false branch checks below.
    private static int guardState;
    /**
     * guardCounter starts at 1 and guardState at 0. Every later assignment to either field reduces
     * its value with % 128, so Java's signed remainder keeps both between -127 and 127. The fields
     * are shared by all instances and all four operations, so the parity a call sees depends on
     * every earlier call.
     */
    private static int guardCounter = 1;

    // The selector works out to first + second.
    public static Object dispatch(Object[] args, int first, int second, int hash) {
        int notFirst = ~first;
        int notSecond = ~second;
        int secondOrNotFirst = second | notFirst;
        // The hash argument cancels out. The two 1504-weighted terms add and subtract the same
        // bits, first & ~second & ~hash. The remaining terms reduce to 1504·(first & second) +
        // 752·(first ^ second), which equals 752·(first + second), and adding -751·(first +
        // second) leaves the plain sum.
        int selector = first * -751 + second * -751 + (~(notFirst | notSecond) | ~(notFirst | hash)) * 1504
                + ~(hash | secondOrNotFirst) * -1504 + (~(first | notSecond) | ~secondOrNotFirst) * 752;
        // A selector of 1 runs negateImpl, 2 runs addImpl and 3 runs twiceImpl. Any other value,
        // including 0, runs getYImpl.
        return selector != 1 ? selector != 2 ? selector != 3 ? getYImpl(args) : twiceImpl(args) : addImpl(args)
                : negateImpl(args);
    }

    // Doubles the point.
    private static Object twiceImpl(Object[] args) {
        int zero = 0;
        // args[0] must be a LayoutNode, or the cast throws ClassCastException.
        KeyPair2 point = (LayoutNode) args[0];
        int entryCounter = LayoutNode.guardCounter;
        // Doubling (c | 0x6d) and subtracting c ^ 0x6d gives c + 0x6d. With the starting
        // guardCounter of 1 this is 218 - 108 = 110, so guardState becomes 110.
        int entryNext = ((entryCounter | 0x6d) << 1) - (entryCounter ^ 0x6d);
        LayoutNode.guardState = entryNext % 128;
        int entryParity = entryNext % 2;
        // Only a point that is not at infinity enters the doubling code. The point at infinity
        // drops to the end of the method, where it is returned unchanged if guardState + 3 is odd.
        if ((point.isInfinity() ? 0 : 1) != 0) {
            Context2 context = point.getContext();
            AsnPublicKey x1 = point.x;
            // If X1 is zero, the formulas are skipped and the result comes from
            // context.getInfinity() after this block.
            if ((x1.isZero() ? 75 : 27) != 75) {
                AsnPublicKey l1 = point.y;
                AsnPublicKey z1 = point.zs[0];
                boolean z1IsOne = z1.isOne();
                AsnPublicKey l1z1;
                // When Z1 is one, L1·Z1 is just L1, so no product is formed. If next is odd, this
                // branch instead throws a NullPointerException.
                if ((z1IsOne ? 0 : 1) != 1) {
                    int counter = LayoutNode.guardCounter;
                    int masked = counter & 0x3f;
                    int merged = -(-(counter ^ 0x3f | masked));
                    // masked plus merged, combined with XOR and a shifted carry, adds up to
                    // counter + 0x3f, the same value whatever the bits of counter are.
                    int next = (masked ^ merged) + ((merged & masked) << 1);
                    LayoutNode.guardState = next % 128;
                    if ((next % 2 != 0 ? 1 : 0) == 1) {
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    int hash = System.identityHashCode(point);
                    int mix1 = 0xdfc933dc & hash;
                    int mix2 = (0xdfc933dc | hash) & ~mix1;
                    int mix3 = mix2 & mix1 | mix2 ^ mix1;
                    int mix4 = ~mix3 & ~0 | mix3 & 0;
                    int mix5 = ~mix4 & 0x14cc01 | ~0x14cc01 & mix4;
                    int mix6 = mix4 & 0x14cc01;
                    int mix7 = (mix6 & mix5 | mix5 ^ mix6) * 1504;
                    int mix8 = 728394240 - ~-((mix7 | 0xffffffff) & ~(mix7 & ~0)) - 1 - 1;
                    int mix9 = ~hash & 0xdfddffdd | 0x20220022 & hash;
                    int mix10 = hash & 0xdfddffdd;
                    int mix11 = mix10 & mix9 | mix9 ^ mix10;
                    int mix12 = mix11 & ~0;
                    int mix13 = ((~mix11 | mix12) & (~(mix12 & ~0) & (mix12 | 0xffffffff))) * -1504;
                    int mix14 = mix8 & mix13;
                    int mix15 = mix13 | mix8;
                    int mix16 = ((mix14 | mix15) << 1) - (mix15 ^ mix14);
                    int mix17 = ((mix16 | 0xc872da20) << 1) - (0xc872da20 ^ mix16);
                    int hash2 = System.identityHashCode(point);
                    int mix18 = 0x7205c9ae & hash2;
                    int mix19 = ~mix18 & (0x7205c9ae | hash2);
                    int mix20 = mix18 & mix19 | mix19 ^ mix18;
                    int mix21 = mix20 & 0;
                    int mix22 = (~mix20 & ~0 | mix20 & 0) & ~0;
                    int mix23 = -(-((mix22 & mix21 | mix21 ^ mix22) * 216));
                    int mix24 = 0xc9664b65 ^ mix23;
                    int mix25 = (mix23 & 0xc9664b65 | mix24) << 1;
                    int mix26 = -mix24;
                    int mix27 = (mix25 ^ mix26) + ((mix25 & mix26) << 1);
                    int mix28 = hash2 & ~0;
                    int mix29 = (~hash2 | mix28) & (mix28 & 0 | ~mix28 & ~0);
                    int mix30 = 0xf61fc9fe & mix29;
                    int mix31 = ((0xf61fc9fe | mix29) & ~mix30 | mix30) * -216;
                    int mix32 = mix27 ^ mix31;
                    int mix33 = ((mix31 & mix27 | mix32) << 1) - mix32;
                    int mix34 = mix29 & 0x7205c9ae;
                    int mix35 = (mix29 | 0x7205c9ae) & ~mix34;
                    int mix36 = mix35 & mix34 | mix35 ^ mix34;
                    int mix37 = ~mix36 & ~0 | mix36 & 0;
                    int mix38 = 0x2be5378f ^ mix37;
                    int mix39 = mix37 & 0x2be5378f;
                    int mix40 = -(-((mix39 & mix38 | mix38 ^ mix39) * 216));
                    int mix41 = mix33 & mix40;
                    int mix42 = ((mix33 ^ mix40 | mix41) << 1) - ((mix40 | mix33) & ~mix41);
                    // Here L1Z1 is L1, because Z1 equals one.
                    l1z1 = l1;
                } else {
                    // In the general case L1Z1 = L1·Z1. It feeds both T and the final L3.
                    l1z1 = l1.multiply(z1);
                    int counter = LayoutNode.guardCounter;
                    // XOR plus the shifted AND is carry-free addition, so next = counter + 0x27.
                    // For counter 1: 38 + 2 = 40.
                    int next = (counter ^ 0x27) + ((counter & 0x27) << 1);
                    LayoutNode.guardState = next % 128;
                    int parity = next % 2;
                }
                AsnPublicKey z1Sq;
                // Z1² is needed for both a·Z1² and Z3. When Z1 is one, Z1 itself stands in for its
                // square.
                if ((z1IsOne ? 1 : 0) != 1) {
                    z1Sq = z1.square();
                    int state = LayoutNode.guardState;
                    int masked = state & 0x2b;
                    // (state & k) + (state | k) equals state + k, so guardCounter becomes
                    // guardState + 0x2b reduced modulo 128.
                    int next = masked + (state ^ 0x2b | masked);
                    LayoutNode.guardCounter = next % 128;
                    int parity = next % 2;
                } else {
                    int state = LayoutNode.guardState;
                    int masked = state & 0x47;
                    int shifted = (state ^ 0x47 | masked) << 1;
                    int negated = -((state | 0x47) & ~masked);
                    int next = (shifted & negated) + (negated | shifted);
                    int reduced = next % 128;
                    LayoutNode.guardCounter = reduced;
                    // An even next reaches 25 / 0 and rethrows the ArithmeticException. An odd or
                    // negative-odd next continues.
                    if ((next % 2 == 0 ? 0 : 1) != 1) {
                        try {
                            int trap = 25 / 0;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    int doubled = (reduced ^ 0x3f | reduced & 0x3f) << 1;
                    int negated2 = -(~reduced & 0x3f | reduced & ~0x3f);
                    int next2 = ((doubled | negated2) << 1) - (negated2 ^ doubled);
                    LayoutNode.guardState = next2 % 128;
                    int parity = next2 % 2;
                    z1Sq = z1;
                }
                // aZ1Sq starts as the curve coefficient a. It becomes a·Z1² only when Z1 is not
                // one.
                AsnPublicKey aZ1Sq = context.getA();
                if ((z1IsOne ? 0 : 1) != 0) {
                    aZ1Sq = aZ1Sq.multiply(z1Sq);
                    int counter = LayoutNode.guardCounter;
                    int flipped = counter ^ 0x77;
                    int next = ((counter & 0x77 | flipped) << 1) - ~-flipped - 1;
                    LayoutNode.guardState = next % 128;
                    int parity = next % 2;
                } else {
                    int counter = LayoutNode.guardCounter;
                    int next = (counter & 0x3b) + (counter | 0x3b);
                    LayoutNode.guardState = next % 128;
                    // (counter & 0x3b) + (counter | 0x3b) is counter + 59. An odd sum throws a
                    // NullPointerException before T is formed.
                    if ((next % 2 != 0 ? 1 : 0) == 1) {
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                }
                // T = L1² + L1·Z1 + a·Z1². A zero T returns the affine point whose x is that zero
                // T and whose y is sqrt(b), built with the three-argument constructor.
                AsnPublicKey t = l1.square().add(l1z1).add(aZ1Sq);
                if (t.isZero()) {
                    LayoutNode result = new LayoutNode(context, t, context.getB().sqrt());
                    int state = LayoutNode.guardState;
                    int next = ((state | 0x79) << 1) - (state ^ 0x79);
                    LayoutNode.guardCounter = next % 128;
                    int parity = next % 2;
                    return result;
                }
                // X3 = T².
                AsnPublicKey x3 = t.square();
                int marker = 47;
                AsnPublicKey z3;
                // Z3 = T·Z1², or just T when Z1 is one. The 98/47 test takes the first branch
                // exactly when Z1 is not one.
                if ((z1IsOne ? 98 : 47) != 98) {
                    z3 = t.multiply(z1Sq);
                    int state = LayoutNode.guardState;
                    int masked = state & 0x7d;
                    int next = masked - ~(state ^ 0x7d | masked) - 1;
                    LayoutNode.guardCounter = next % 128;
                    int parity = next % 2;
                } else {
                    int state = LayoutNode.guardState;
                    int next = ((state | 0x2f) << 1)
                            - ~-(~state & 0x2f | state & ~0x2f) - 1;
                    int reduced = next % 128;
                    LayoutNode.guardCounter = reduced;
                    // An even next throws a NullPointerException. An odd next goes on to set Z3 =
                    // T.
                    if ((next % 2 == 0 ? 8 : 91) != 91) {
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    int sum = ((reduced | 0x74) << 1) - (reduced ^ 0x74);
                    // sum | 0xffffffff is -1, and sum & ~0 is sum, so next2 = sum - 1.
                    int next2 = (sum & ~0) + (sum | 0xffffffff);
                    LayoutNode.guardState = next2 % 128;
                    int parity = next2 % 2;
                    z3 = t;
                }
                int tail;
                // X1 is replaced by X1·Z1 before the L3 step. When Z1 is one, X1 keeps its
                // original value.
                if ((z1IsOne ? 1 : 0) != 1) {
                    x1 = x1.multiply(z1);
                    int counter = LayoutNode.guardCounter;
                    tail = ((counter ^ 0x69 | counter & 0x69) << 1)
                            - (~counter & 0x69 | counter & ~0x69);
                } else {
                    int counter = LayoutNode.guardCounter;
                    int masked = counter & 0x75;
                    int merged = -(-(counter ^ 0x75 | masked));
                    int next = (masked & merged) + (masked | merged);
                    LayoutNode.guardState = next % 128;
                    // The local marker is 47, so this test throws ArithmeticException through 64 /
                    // 0 when next is odd.
                    if ((next % 2 == 0 ? 38 : marker) != 38) {
                        try {
                            int trap = 64 / 0;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    int combined = counter | 0x5d;
                    int shifted = combined << 1;
                    int negated = -(~(counter & 0x5d) & combined);
                    tail = (shifted & negated) + (negated | shifted);
                }
                // tail, from whichever branch ran, ends up in guardState.
                LayoutNode.guardState = tail % 128;
                int tailParity = tail % 2;
                // L3 is the squarePlusProduct of X1·Z1 with T and L1·Z1, then plus X3 plus Z3. It
                // reads X3, Z3 and the rescaled x1, so it must follow the branches that set them.
                AsnPublicKey l3 = x1.squarePlusProduct(t, l1z1).add(x3).add(z3);
                // The doubled point keeps the input's context and stores Z3 as its only Z value.
                LayoutNode result = new LayoutNode(context, x3, l3, new AsnPublicKey[]{z3});
                int exitCounter = LayoutNode.guardCounter;
                int exitMasked = exitCounter & 0x2b;
                int exitNext = ((exitCounter ^ 0x2b | exitMasked) << 1) - ((exitCounter | 0x2b) & ~exitMasked);
                LayoutNode.guardState = exitNext % 128;
                // An even exitNext returns the doubled point. An odd one throws a
                // NullPointerException.
                if ((exitNext % 2 != 0 ? 18 : 29) == 29) {
                    return result;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // guardState becomes guardCounter + 5. Its parity decides whether the infinity point
            // is returned or 91 / 0 is thrown after fetching it.
            int next = LayoutNode.guardCounter + 6 - 1;
            LayoutNode.guardState = next % 128;
            KeyPair2 infinity;
            if ((next % 2 != 0 ? 0 : 1) != 0) {
                infinity = context.getInfinity();
            } else {
                infinity = context.getInfinity();
                try {
                    int trap = 91 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            }
            int counter = LayoutNode.guardCounter;
            // next2 is counter + 15: subtracting ~(counter | 0xf) and then 1 adds counter | 0xf.
            int next2 = (counter & 0xf) - ~(counter | 0xf) - 1;
            LayoutNode.guardState = next2 % 128;
            int parity = next2 % 2;
            return infinity;
        }
        int sum = LayoutNode.guardState + 4;
        // ((-1) << 1) - ~sum is -2 + sum + 1, so next = guardState + 3. An odd value returns the
        // point at infinity unchanged, and an even one throws.
        int next = ((sum | 0xffffffff) << 1) - ~sum;
        LayoutNode.guardCounter = next % 128;
        if ((next % 2 == 0 ? 1 : zero) == 0) {
            return point;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Adds the second point to the first.
    private static Object addImpl(Object[] args) {
        // args[0] must be a LayoutNode. args[1] can be any KeyPair2, read only through getRawX,
        // getRawY, getZ(0) and, when X1 is zero, its own add.
        KeyPair2 point = (LayoutNode) args[0];
        KeyPair2 other = (KeyPair2) args[1];
        // guardState becomes guardCounter + 47 reduced modulo 128.
        int entryNext = LayoutNode.guardCounter + 47;
        LayoutNode.guardState = entryNext % 128;
        int entryParity = entryNext % 2;
        // If this point is at infinity, the sum is other. It is returned at the end of the method
        // when guardState + 45 is odd.
        if ((point.isInfinity() ? 84 : 60) != 84) {
            // If other is at infinity, this point is returned unchanged. The second assignment to
            // guardState replaces the first.
            if ((other.isInfinity() ? 0 : 1) != 1) {
                int counter = LayoutNode.guardCounter;
                int sum = counter + 65;
                LayoutNode.guardState = sum % 128;
                int parity = sum % 2;
                int masked = counter & 0x73;
                int next = ((counter | 0x73) & ~masked) - ~(masked << 1) - 1;
                LayoutNode.guardState = next % 128;
                int parity2 = next % 2;
                return point;
            }
            Context2 context = point.getContext();
            AsnPublicKey x1 = point.x;
            AsnPublicKey x2 = other.getRawX();
            // A nonzero X1 takes the general formulas below. X1 equal to zero is handled after
            // this block.
            if ((x1.isZero() ? 86 : 48) != 86) {
                AsnPublicKey l1 = point.y;
                AsnPublicKey z1 = point.zs[0];
                AsnPublicKey l2 = other.getRawY();
                AsnPublicKey z2 = other.getZ(0);
                boolean z1IsOne = z1.isOne();
                AsnPublicKey u2;
                AsnPublicKey s2;
                // With Z1 equal to one, U2 = X2 and S2 = L2. Otherwise both come from multiplying
                // by Z1.
                if ((!z1IsOne ? 1 : 0) != 1) {
                    u2 = x2;
                    s2 = l2;
                } else {
                    int state = LayoutNode.guardState;
                    int flipped = ~state & 0x5d | state & ~0x5d;
                    int carry = (state & 0x5d) << 1;
                    int next = (flipped & carry) + (flipped | carry);
                    LayoutNode.guardCounter = next % 128;
                    // An even next computes both products, discards them and throws a
                    // NullPointerException. An odd next recomputes them into U2 and S2.
                    if ((next % 2 == 0 ? 33 : 7) == 33) {
                        x2.multiply(z1);
                        l2.multiply(z1);
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    u2 = x2.multiply(z1);
                    s2 = l2.multiply(z1);
                    int next2 = LayoutNode.guardCounter + 98 - 1;
                    LayoutNode.guardState = next2 % 128;
                    int parity = next2 % 2;
                }
                boolean z2IsOne = z2.isOne();
                AsnPublicKey s1;
                // With Z2 equal to one, S1 = L1 and X1 is left alone. Otherwise X1 and L1 are both
                // multiplied by Z2, so from here x1 holds X1·Z2.
                if ((!z2IsOne ? 0 : 1) != 0) {
                    s1 = l1;
                } else {
                    int state = LayoutNode.guardState;
                    int sum = ((state | 0x4c) << 1) - (state ^ 0x4c);
                    int next = ~sum + ((sum & ~0) << 1);
                    LayoutNode.guardCounter = next % 128;
                    if ((next % 2 == 0 ? 89 : 48) == 89) {
                        x1.multiply(z2);
                        l1.multiply(z2);
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    x1 = x1.multiply(z2);
                    s1 = l1.multiply(z2);
                }
                // A = S1 + S2 and B = X1 + U2. When B is zero the scaled X values match: a zero A
                // then means the points are equal and are doubled, and a nonzero A gives the point
                // at infinity.
                AsnPublicKey sSum = s1.add(s2);
                AsnPublicKey xSum = x1.add(u2);
                if ((xSum.isZero() ? 64 : 99) != 99) {
                    int state = LayoutNode.guardState;
                    int next = (state ^ 0x25) + ((state & 0x25) << 1);
                    LayoutNode.guardCounter = next % 128;
                    doubling: {
                        // An even next evaluates A, runs 97 / 0 and rethrows. An odd next tests A
                        // directly. Breaking out of the labelled block leads to twice, and falling
                        // through returns infinity.
                        if ((next % 2 == 0 ? 61 : 81) != 81) {
                            boolean sumIsZero = sSum.isZero();
                            int flag;
                            try {
                                int trap = 97 / 0;
                                flag = sumIsZero ? 0 : 1;
                            } catch (Throwable e) {
                                throw e;
                            }
                            if (flag != 1) {
                                break doubling;
                            }
                        } else if ((sSum.isZero() ? 32 : 98) == 32) {
                            break doubling;
                        }
                        KeyPair2 infinity = context.getInfinity();
                        int counter = LayoutNode.guardCounter;
                        int masked = counter & 0x67;
                        int shifted = (counter ^ 0x67 | masked) << 1;
                        int negated = -((counter | 0x67) & ~masked);
                        int next2 = (shifted ^ negated) + ((negated & shifted) << 1);
                        LayoutNode.guardState = next2 % 128;
                        int parity = next2 % 2;
                        return infinity;
                    }
                    // point.twice re-enters dispatch with selector 3, so the doubling code and its
                    // counter updates run inside this call.
                    KeyPair2 doubled = point.twice();
                    int next2 = LayoutNode.guardState + 8 - 1;
                    LayoutNode.guardCounter = next2 % 128;
                    if ((next2 % 2 == 0 ? 1 : 0) == 0) {
                        return doubled;
                    }
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                AsnPublicKey x3;
                AsnPublicKey l3;
                AsnPublicKey z3;
                // When X2 is zero, this point is normalized to its affine x and y. Then λ = (y +
                // L2)/x and X3 = λ² + λ + x + a.
                if ((x2.isZero() ? 90 : 53) != 53) {
                    int sum = LayoutNode.guardState + 81;
                    LayoutNode.guardCounter = sum % 128;
                    int parity = sum % 2;
                    KeyPair2 normalized = point.normalize();
                    AsnPublicKey nx = normalized.getXCoord();
                    AsnPublicKey ny = normalized.getYCoord();
                    AsnPublicKey lambda = ny.add(l2).divide(nx);
                    x3 = lambda.square().add(lambda).add(nx).add(context.getA());
                    // A zero X3 returns the affine point (X3, sqrt(b)) without a Z array.
                    if (x3.isZero()) {
                        LayoutNode result = new LayoutNode(context, x3, context.getB().sqrt());
                        int counter = LayoutNode.guardCounter;
                        int next = ((counter | 0x6d) << 1) - (counter ^ 0x6d);
                        LayoutNode.guardState = next % 128;
                        // An even next returns the special point. An odd one divides 43 by zero
                        // and rethrows.
                        if ((next % 2 != 0 ? 1 : 0) != 1) {
                            return result;
                        }
                        try {
                            int trap = 43 / 0;
                            return result;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    // L3 = (λ·(x + X3) + X3 + y)/X3 + X3. X3 is nonzero here, because the zero
                    // case returned above.
                    l3 = lambda.multiply(nx.add(x3)).add(x3).add(ny)
                            .divide(x3).add(x3);
                    // Z3 comes from context.fromValue with StateCodes.STATE_1.
                    z3 = context.fromValue(StateCodes.STATE_1);
                    int state = LayoutNode.guardState;
                    int next = (state & 0x70) + (state | 0x70) - 1;
                    LayoutNode.guardCounter = next % 128;
                    int parity2 = next % 2;
                } else {
                    // In the general case X3 = (A·X1)·(A·U2) and Z3 = A·B². Z3 is then multiplied
                    // by Z2 and by Z1 whenever each is not one.
                    AsnPublicKey xSumSq = xSum.square();
                    AsnPublicKey sTimesX1 = sSum.multiply(x1);
                    AsnPublicKey sTimesU2 = sSum.multiply(u2);
                    x3 = sTimesX1.multiply(sTimesU2);
                    // A zero X3 again returns (X3, sqrt(b)). An odd next returns it, and an even
                    // next throws ArithmeticException.
                    if (x3.isZero()) {
                        LayoutNode result = new LayoutNode(context, x3, context.getB().sqrt());
                        int next = LayoutNode.guardState + 40 - 0 - 1;
                        LayoutNode.guardCounter = next % 128;
                        if ((next % 2 == 0 ? 14 : 68) != 14) {
                            return result;
                        }
                        try {
                            int trap = 79 / 0;
                            return result;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    z3 = sSum.multiply(xSumSq);
                    // Z3 takes the factor Z2 when Z2 is not one. On an odd next, the product is
                    // formed once, discarded, and a NullPointerException follows.
                    if ((!z2IsOne ? 0 : 1) == 0) {
                        int counter = LayoutNode.guardCounter;
                        int doubled = (counter ^ 0x25 | counter & 0x25) << 1;
                        int negated = -(0x25 & ~counter | counter & ~0x25);
                        int next = (doubled & negated) + (negated | doubled);
                        LayoutNode.guardState = next % 128;
                        if ((next % 2 != 0 ? 83 : 3) == 83) {
                            z3.multiply(z2);
                            try {
                                throw null;
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                        z3 = z3.multiply(z2);
                    }
                    // L3 is the squarePlusProduct of A·U2 + B² with Z3 and L1 + Z1. L1 and Z1 are
                    // this point's original y and Z, not the scaled S1.
                    l3 = sTimesU2.add(xSumSq).squarePlusProduct(z3, l1.add(z1));
                    // Z3 gets its Z1 factor only after L3 has been formed. Doing it earlier would
                    // feed the extra factor into L3.
                    if ((!z1IsOne ? 1 : 0) != 0) {
                        int counter = LayoutNode.guardCounter;
                        int masked = counter & 0x73;
                        int merged = -(-(counter ^ 0x73 | masked));
                        int next = (masked ^ merged) + ((merged & masked) << 1);
                        LayoutNode.guardState = next % 128;
                        int parity = next % 2;
                        z3 = z3.multiply(z1);
                        int state = LayoutNode.guardState;
                        int next2 = ((state | 0xf) << 1) - (state ^ 0xf);
                        LayoutNode.guardCounter = next2 % 128;
                        int parity2 = next2 % 2;
                    }
                }
                // The sum carries the context of this point and stores Z3 as its single Z value.
                LayoutNode result = new LayoutNode(context, x3, l3, new AsnPublicKey[]{z3});
                int counter = LayoutNode.guardCounter;
                int masked = counter & 3;
                int shifted = (counter ^ 3 | masked) << 1;
                int negated = -((counter | 3) & ~masked);
                int next = (shifted ^ negated) + ((negated & shifted) << 1);
                LayoutNode.guardState = next % 128;
                int parity = next % 2;
                return result;
            }
            int state = LayoutNode.guardState;
            int masked = state & 0x4d;
            // (state & k) + (state | k) is state + k, so guardCounter becomes guardState + 77
            // reduced modulo 128.
            int merged = -(-(state | 0x4d));
            int next = (masked ^ merged) + ((merged & masked) << 1);
            LayoutNode.guardCounter = next % 128;
            int parity = next % 2;
            // If X2 is also zero, the sum is the point at infinity.
            if ((x2.isZero() ? 0 : 1) != 1) {
                int counter = LayoutNode.guardCounter;
                int sum = ((counter | 0x4f) << 1) - (counter ^ 0x4f);
                LayoutNode.guardState = sum % 128;
                int sumParity = sum % 2;
                KeyPair2 infinity = context.getInfinity();
                int counter2 = LayoutNode.guardCounter;
                int flipped = counter2 ^ 0x1d;
                int carry = (counter2 & 0x1d) << 1;
                int next2 = (flipped & carry) + (carry | flipped);
                LayoutNode.guardState = next2 % 128;
                if ((next2 % 2 != 0 ? 29 : 72) != 29) {
                    return infinity;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // Otherwise the operands are swapped so the point with nonzero X leads. If other is a
            // LayoutNode, this re-enters addImpl with this point as args[1].
            KeyPair2 swapped = other.add(point);
            int state2 = LayoutNode.guardState;
            int next2 = (state2 & 0x3a) + (state2 | 0x3a) - 1;
            LayoutNode.guardCounter = next2 % 128;
            int parity2 = next2 % 2;
            return swapped;
        }
        int state = LayoutNode.guardState;
        // next is guardState + 45. An odd value returns other, and an even value throws a
        // NullPointerException.
        int next = (state & 0x2e) + (state | 0x2e) - 0 - 1;
        LayoutNode.guardCounter = next % 128;
        if ((next % 2 == 0 ? 1 : 0) == 0) {
            return other;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Negates the point.
    private static Object negateImpl(Object[] args) {
        int zero = 0;
        KeyPair2 point = (LayoutNode) args[0];
        // Two values derived from this point's identity hash are compared. Negation runs only when
        // the left value is not greater. Otherwise the method calls isInfinity and throws a
        // NullPointerException.
        int hash = System.identityHashCode(point);
        int mix1 = 0x8683d340 & hash | 0x8683d340 ^ hash;
        int mix2 = (~mix1 & ~0 | mix1 & 0) & ~0 | mix1 & 0 | 0x280c0c88;
        int mix3 = hash & ~0;
        int mix4 = (mix3 | 0xffffffff) & ~(mix3 & ~0) & (hash | 0xffffffff);
        int mix5 = mix4 ^ 0x288d8ec8;
        int mix6 = mix4 & 0x288d8ec8;
        int mix7 = mix6 & mix5 | mix5 ^ mix6;
        int mix8 = mix7 & 0x797c2cbf;
        int mix9 = (mix7 | 0x797c2cbf) & ~mix8 | mix8;
        int mix10 = mix9 & 0;
        int mix11 = (mix9 | 0xffffffff) & ~(mix9 & ~0) & ~0;
        int mix12 = mix11 & mix10 | mix10 ^ mix11;
        int mix13 = mix2 & mix12;
        int mix14 = (mix2 | mix12) & ~mix13;
        int mix15 = -(-((mix14 & mix13 | mix14 ^ mix13) * -470));
        int mix16 = (0x2828bd37 & mix15) + (mix15 | 0x2828bd37);
        int mix17 = ~hash;
        int mix18 = 0xae8fdfc8 & mix17 | 0x51702037 & hash;
        int mix19 = 0xae8fdfc8 & hash;
        int mix20 = mix19 & mix18 | mix18 ^ mix19;
        int mix21 = mix20 & ~0;
        int mix22 = (~mix20 | mix21) & (~(mix21 & ~0) & (mix21 | 0xffffffff));
        int mix23 = hash & 0;
        int mix24 = (hash & 0 | mix17 & ~0) & ~0;
        int mix25 = mix24 & mix23 | mix23 ^ mix24;
        int mix26 = mix25 & 0x288d8ec8;
        int mix27 = (mix25 | 0x288d8ec8) & ~mix26;
        int mix28 = mix27 & mix26 | mix27 ^ mix26;
        int mix29 = mix28 & 0x797c2cbf;
        int mix30 = (mix28 | 0x797c2cbf) & ~mix29 | mix29;
        int mix31 = mix30 & 0;
        int mix32 = (mix30 | 0xffffffff) & ~(mix30 & ~0) & ~0;
        int mix33 = mix32 & mix31 | mix31 ^ mix32;
        int mix34 = mix22 & mix33;
        int mix35 = (mix33 | mix22) & ~mix34;
        int mix36 = (mix35 & mix34 | mix35 ^ mix34) * 470;
        int mix37 = mix16 & mix36;
        int mix38 = mix36 ^ mix16 | mix37;
        int mix39 = ((mix37 | mix38) << 1) - (mix38 ^ mix37);
        int hash2 = System.identityHashCode(point);
        int mix40 = 0x5b147bcc & hash2;
        int mix41 = ~mix40 & (0x5b147bcc | hash2);
        int mix42 = ~(mix40 & mix41 | mix41 ^ mix40);
        int mix43 = -(-((mix42 & 0x84ea8413 | (~mix42 & 0x84ea8413 | 0x7b157bec & mix42)) * 576));
        int mix44 = -(~mix43 & ~0 | mix43 & 0);
        int mix45 = (0x9c479aca ^ mix44) + ((mix44 & 0x9c479aca) << 1);
        int mix46 = (mix45 & ~0) + (mix45 | 0xffffffff);
        int mix47 = hash2 & 0 | ~hash2 & ~0;
        int mix48 = 0x5b147bcc ^ mix47;
        int mix49 = mix47 & 0x5b147bcc;
        int mix50 = mix49 & mix48 | mix48 ^ mix49;
        int mix51 = 0x390102e8 & mix50 | ~mix50 & 0xc6fefd17;
        int mix52 = mix50 & 0xc6fefd17;
        int mix53 = mix52 & mix51 | mix51 ^ mix52;
        int mix54 = mix53 & 0;
        int mix55 = ~mix53 & ~0;
        int mix56 = mix55 & mix54 | mix54 ^ mix55;
        int mix57 = ~mix56 & 0x42147904 | 0xbdeb86fb & mix56;
        int mix58 = mix56 & 0x42147904;
        int mix59 = -(-((mix58 & mix57 | mix57 ^ mix58) * 576));
        int mix60 = mix46 & mix59;
        int mix61 = (mix46 ^ mix59 | mix60) << 1;
        int mix62 = -((mix59 | mix46) & ~mix60);
        int mix63 = (mix61 ^ mix62) + ((mix62 & mix61) << 1);
        int mix64 = mix63 & 0xfa92ac0;
        int mix65 = (0xfa92ac0 | mix63) & ~mix64;
        int mix66 = mix64 << 1;
        if ((mix39 > (mix65 ^ mix66) + ((mix65 & mix66) << 1) ? 1 : 0) != 1) {
            // A point at infinity is its own negation here. It is returned when next is odd, and
            // an even next throws.
            if ((point.isInfinity() ? 80 : 56) != 56) {
                int state = LayoutNode.guardState;
                int masked = state & 0x37;
                int next = (~masked & (state | 0x37)) - ~-(-(masked << 1)) - 1;
                LayoutNode.guardCounter = next % 128;
                if ((next % 2 == 0 ? 1 : zero) == 0) {
                    int masked2 = state & 0x65;
                    int merged = -(-(state | 0x65));
                    // merged is state | 0x65, so next2 = (state & 0x65) + (state | 0x65), which is
                    // state + 0x65.
                    int next2 = ((masked2 | merged) << 1) - (masked2 ^ merged);
                    LayoutNode.guardCounter = next2 % 128;
                    int parity = next2 % 2;
                    return point;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            AsnPublicKey x = point.x;
            // For nonzero X, negation keeps X and Z and replaces L with L + Z. The new node takes
            // point.curve as its context, not getContext().
            if ((x.isZero() ? 44 : 39) != 44) {
                AsnPublicKey l = point.y;
                AsnPublicKey z = point.zs[0];
                LayoutNode result = new LayoutNode(point.curve, x,
                        l.add(z), new AsnPublicKey[]{z});
                int state = LayoutNode.guardState;
                int flipped = state & ~3 | ~state & 3;
                int carry = (state & 3) << 1;
                int next = (flipped & carry) + (carry | flipped);
                LayoutNode.guardCounter = next % 128;
                int parity = next % 2;
                return result;
            }
            // For zero X, the point is returned unchanged. The second guardState assignment,
            // counter + 67, replaces the first.
            int counter = LayoutNode.guardCounter;
            int masked = counter & 3;
            int merged = counter ^ 3 | masked;
            int next = (masked & merged) + (masked | merged);
            LayoutNode.guardState = next % 128;
            int parity = next % 2;
            int next2 = counter + 68 - 1;
            LayoutNode.guardState = next2 % 128;
            int parity2 = next2 % 2;
            return point;
        }
        point.isInfinity();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Computes the affine y coordinate.
    private static Object getYImpl(Object[] args) {
        int zero = 0;
        KeyPair2 point = (LayoutNode) args[0];
        // guardState becomes guardCounter + 119. An even value reads x and y and tests for
        // infinity. An odd value reads them, then reaches 39 / 0 and rethrows.
        int entryNext = LayoutNode.guardCounter + 119;
        LayoutNode.guardState = entryNext % 128;
        AsnPublicKey l;
        rawY: {
            AsnPublicKey x;
            if ((entryNext % 2 != 0 ? 90 : 66) != 90) {
                x = point.x;
                l = point.y;
                // A point at infinity leaves the labelled block and returns its stored y value
                // unchanged.
                if ((!point.isInfinity() ? 72 : 18) == 18) {
                    break rawY;
                }
            } else {
                x = point.x;
                l = point.y;
                boolean infinity = point.isInfinity();
                int flag;
                try {
                    int trap = 39 / 0;
                    flag = !infinity ? 81 : 18;
                } catch (Throwable e) {
                    throw e;
                }
                if (flag == 18) {
                    break rawY;
                }
            }
            int state = LayoutNode.guardState;
            int masked = state & 0x71;
            int shifted = (state ^ 0x71 | masked) << 1;
            int negated = -((state | 0x71) & ~masked);
            int next = (shifted ^ negated) + ((negated & shifted) << 1);
            LayoutNode.guardCounter = next % 128;
            int parity = next % 2;
            // For nonzero X, y = (L + X)·X. A zero X leaves the block, so the stored y is returned
            // as is.
            if ((x.isZero() ? 1 : 0) == 0) {
                AsnPublicKey y = l.add(x)
                        .multiply(x);
                AsnPublicKey z = point.zs[0];
                // The quotient by Z is taken only when Z is not one. With Z equal to one, (L +
                // X)·X is already the result.
                if ((!z.isOne() ? 23 : 12) != 12) {
                    int sum = LayoutNode.guardCounter + 87;
                    LayoutNode.guardState = sum % 128;
                    int sumParity = sum % 2;
                    y = y.divide(z);
                    int counter = LayoutNode.guardCounter;
                    int next2 = (counter & 0x14) + (counter | 0x14) - 0 - 1;
                    LayoutNode.guardState = next2 % 128;
                    int parity2 = next2 % 2;
                }
                int state2 = LayoutNode.guardState;
                int masked2 = state2 & 0x53;
                int next2 = ((state2 | 0x53) & ~masked2) + (masked2 << 1);
                LayoutNode.guardCounter = next2 % 128;
                // An odd next2 returns the computed y. An even one throws a NullPointerException.
                if ((next2 % 2 == 0 ? 98 : 48) == 48) {
                    return y;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
        }
        int counter = LayoutNode.guardCounter;
        int masked = counter & 0x55;
        int merged = -(-(counter | 0x55));
        // next is counter + 0x55. An even value returns the stored y, and an odd value throws.
        int next = (masked ^ merged) + ((merged & masked) << 1);
        LayoutNode.guardState = next % 128;
        if ((next % 2 != 0 ? 1 : zero) == 0) {
            return l;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * -754602697 + 754602698 = 1, which selects negateImpl. The identity hash passed third does
     * not affect the selector.
     */
    @Override
    public final KeyPair2 negate() {
        return (KeyPair2) dispatch(new Object[]{this}, -754602697, 754602698, System.identityHashCode(this));
    }

    /**
     * -2013685736 + 2013685739 = 3, which selects twiceImpl.
     */
    @Override
    public final KeyPair2 twice() {
        return (KeyPair2) dispatch(new Object[]{this}, -2013685736, 2013685739,
                System.identityHashCode(this));
    }

    /**
     * -632426328 + 632426330 = 2, which selects addImpl, with other in args[1].
     */
    @Override
    public final KeyPair2 add(KeyPair2 other) {
        return (KeyPair2) dispatch(new Object[]{this, other}, -632426328, 632426330,
                System.identityHashCode(this));
    }

    /**
     * The two constants sum to 0, which matches no case, so dispatch falls through to getYImpl.
     */
    @Override
    public final AsnPublicKey getYCoord() {
        return (AsnPublicKey) dispatch(new Object[]{this}, -1660858027, 1660858027,
                System.identityHashCode(this));
    }

    /**
     * Used for every projective result of doubling, addition and negation, each passing a
     * single-element Z array.
     */
    private LayoutNode(Context2 context2, AsnPublicKey asn1Key, AsnPublicKey asn1Key2, AsnPublicKey[] asn1KeyArr) {
        super(context2, asn1Key, asn1Key2, asn1KeyArr);
    }

    /**
     * Passes no Z array. Used for the special results whose x is zero and whose y is sqrt(b).
     */
    LayoutNode(Context2 context2, AsnPublicKey asn1Key, AsnPublicKey asn1Key2) {
        super(context2, asn1Key, asn1Key2);
    }
}
