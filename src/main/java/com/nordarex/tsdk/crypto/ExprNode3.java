/*
 * Implements negation, doubling, addition and affine y recovery for a curve point stored as x, a
 * lambda-style middle coordinate y and one projective z in zs[0]. Field sums stand in for
 * differences, so the formulas are those of a characteristic-two curve. Each public override wraps
 * its arguments in an Object array and calls dispatch, which folds selector and offset into a case
 * number and runs one static implementation. Every implementation also reads and rewrites the
 * static counters flowSeed and flowPhase, so calls on any instance step the same shared state.
 */
package com.nordarex.tsdk.crypto;

public final class ExprNode3 extends KeyPair2.Base {
    // Counters stepped on every call; their parity selects the branches below.
    private static int flowSeed = 1;
    private static int flowPhase = 0;

    // Picks the implementation from selector + offset; the hash does not change the result.
    public static Object dispatch(Object[] args, int selector, int offset, int hash) {
        // Because masked is offset & ~hash, 245*(selector|masked) - 245*masked - 244*selector
        // leaves selector minus 245*(selector & masked). That part and the other -245 term
        // together cover exactly the bits of offset, so the switch value is selector + offset.
        int inverted = ~offset;
        int masked = ~(inverted | hash);
        switch (selector * -244 + offset * 246 + (~(~hash | inverted) | ~(inverted | selector)) * -245 + masked * -245 + (selector | masked) * 245) {
            // getYCoord passes -1597172185 and 1597172186, which sum to 1.
            case 1:
                return yCoordImpl(args);
            // twice passes -1907293591 and 1907293593, which sum to 2.
            case 2:
                return twiceImpl(args);
            // add passes -2135299276 and 2135299279, which sum to 3.
            case 3:
                return addImpl(args);
            // negate passes 1984982203 and its negation, which sum to 0; any other sum also lands
            // here.
            default:
                return negateImpl(args);
        }
    }

    /**
     * args[0] must be an ExprNode3 and args[1] a KeyPair2, or the casts fail. Special cases run
     * first: an infinite operand returns the other, a zero x on the receiver swaps the operands or
     * yields infinity, and matching projections lead to doubling or infinity. Only then does the
     * general formula run.
     */
    private static Object addImpl(Object[] args) {
        int zero = 0;
        KeyPair2 point = (ExprNode3) args[0];
        KeyPair2 other = (KeyPair2) args[1];
        // mixed works out to seed + 0x43. For flowSeed 1, mask is 1 and mixed = ((66|1)<<1) - (67
        // & ~1) = 134 - 66 = 68, so flowPhase becomes 68.
        int seed = flowSeed;
        int mask = seed & 0x43;
        int mixed = ((seed ^ 0x43 | mask) << 1) - ((seed | 0x43) & ~mask);
        flowPhase = mixed % 128;
        int parity = mixed % 2;
        // The test holds when the receiver is not infinity; an infinite receiver is handled at the
        // end, which returns other.
        if ((point.isInfinity() ? 38 : 34) != 38) {
            // Other is infinity, so the sum is the receiver unchanged.
            if ((other.isInfinity() ? 1 : 0) != 0) {
                int phase = flowPhase;
                int step = (phase & 0x57) - ~-(-(phase | 0x57)) - 1;
                flowSeed = step % 128;
                if ((step % 2 == 0 ? 59 : 10) != 59) {
                    int next = phase & 0x7b;
                    int carry = next + (phase ^ 0x7b | next);
                    flowSeed = carry % 128;
                    if ((carry % 2 == 0 ? 21 : 18) != 21) {
                        return point;
                    }
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // x2 is read raw from other, not normalized, so it pairs with other's own z when
            // scaled below.
            Context2 context = point.getContext();
            AsnPublicKey x1 = point.x;
            AsnPublicKey x2 = other.getRawX();
            // Only a receiver with nonzero x takes the general path; a zero x is handled after
            // this block.
            if ((x1.isZero() ? 1 : 0) != 1) {
                AsnPublicKey l1 = point.y;
                AsnPublicKey z1 = point.zs[0];
                AsnPublicKey l2 = other.getRawY();
                AsnPublicKey z2 = other.getZ(0);
                // A z equal to one skips its multiplications. Otherwise the cross products bring
                // both points to a common denominator: u2 = x2*z1 and s2 = l2*z1, and later x1 and
                // s1 pick up a z2 factor.
                boolean z1IsOne = z1.isOne();
                AsnPublicKey u2;
                AsnPublicKey s2;
                if ((!z1IsOne ? 40 : 7) != 7) {
                    int current = flowSeed;
                    int step = current & 0x15;
                    int next = (~step & (current | 0x15)) + (step << 1);
                    flowPhase = next % 128;
                    int carry = next % 2;
                    u2 = x2.multiply(z1);
                    s2 = l2.multiply(z1);
                    int phase = flowPhase;
                    int total = phase ^ 0x79;
                    int shifted = (phase & 0x79) << 1;
                    int result = (total & shifted) + (total | shifted);
                    flowSeed = result % 128;
                    int check = result % 2;
                } else {
                    u2 = x2;
                    s2 = l2;
                }
                boolean z2IsOne = z2.isOne();
                AsnPublicKey s1;
                if ((!z2IsOne ? 0 : 1) != 0) {
                    s1 = l1;
                } else {
                    int phase = flowPhase;
                    int step = ((phase | 0x32) << 1) - (phase ^ 0x32);
                    int next = ~step + ((step & ~0) << 1);
                    flowSeed = next % 128;
                    if ((next % 2 == 0 ? 5 : 21) != 5) {
                        // x1 is overwritten with x1*z2, so every later use of x1 sees the scaled
                        // value.
                        x1 = x1.multiply(z2);
                        s1 = l1.multiply(z2);
                    } else {
                        x1 = x1.multiply(z2);
                        s1 = l1.multiply(z2);
                        try {
                            int carry = 65 / 0;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    int current = flowSeed;
                    int carry = current & ~0x77 | 0x77 & ~current;
                    int total = -(-((current & 0x77) << 1));
                    int shifted = (carry & total) + (carry | total);
                    flowPhase = shifted % 128;
                    int result = shifted % 2;
                }
                // Sums act as differences: sDiff is s1 - s2 and uDiff is x1 - u2, so a zero means
                // the two projections agree.
                AsnPublicKey sDiff = s1.add(s2);
                AsnPublicKey uDiff = x1.add(u2);
                // Equal scaled x values: matching scaled lambdas mean the same point and a
                // doubling; otherwise the points are negatives and the sum is infinity.
                if ((uDiff.isZero() ? 22 : 47) != 47) {
                    int step = flowSeed + 55 - 1 - 0 - 1;
                    flowPhase = step % 128;
                    if ((step % 2 != 0 ? 0 : 1) == 1) {
                        // A nonzero sDiff means opposite points, so the result is the context's
                        // infinity.
                        if ((sDiff.isZero() ? 44 : 83) != 44) {
                            KeyPair2 infinity = context.getInfinity();
                            int phase = flowPhase;
                            int next = ((phase | 0x4f) << 1) - (phase ^ 0x4f);
                            flowSeed = next % 128;
                            if ((next % 2 != 0 ? 1 : zero) == 1) {
                                return infinity;
                            }
                            try {
                                throw null;
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                        // A zero sDiff means the same point, so the receiver's twice() runs, going
                        // back through dispatch as case 2.
                        KeyPair2 doubled = point.twice();
                        int phase = flowPhase;
                        int next = phase & 0x2d;
                        int carry = phase ^ 0x2d | next;
                        int total = (next & carry) + (carry | next);
                        flowSeed = total % 128;
                        if ((total % 2 == 0 ? 1 : zero) != 1) {
                            return doubled;
                        }
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    sDiff.isZero();
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                AsnPublicKey x3;
                AsnPublicKey z3;
                AsnPublicKey l3;
                // A nonzero x2 uses the projective formula; a zero x2 takes the affine branch
                // below.
                if ((x2.isZero() ? 1 : 0) != 1) {
                    // x3 = (sDiff*x1)*(sDiff*u2); bSquared keeps uDiff squared for z3 and l3.
                    AsnPublicKey bSquared = uDiff.square();
                    AsnPublicKey aX1 = sDiff.multiply(x1);
                    AsnPublicKey aU2 = sDiff.multiply(u2);
                    x3 = aX1.multiply(aU2);
                    // A zero x3 yields a point from the two-argument constructor, with
                    // context.getB() as its second coordinate instead of a lambda.
                    if (x3.isZero()) {
                        ExprNode3 created = new ExprNode3(context, x3, context.getB());
                        int current = flowSeed;
                        int step = current & 0x65;
                        int next = (current | 0x65) & ~step;
                        int carry = -(-(step << 1));
                        int total = (next & carry) + (next | carry);
                        flowPhase = total % 128;
                        if ((total % 2 != 0 ? 56 : 18) == 18) {
                            return created;
                        }
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    // z3 = sDiff*uDiff^2, scaled by z2 when z2 is not one.
                    z3 = sDiff.multiply(bSquared);
                    if ((!z2IsOne ? 1 : 0) == 1) {
                        int step = flowSeed + 118 - 1;
                        flowPhase = step % 128;
                        int next = step % 2;
                        z3 = z3.multiply(z2);
                        int current = flowSeed;
                        int carry = current & 0x17;
                        int total = (current ^ 0x17 | carry) << 1;
                        int shifted = -((current | 0x17) & ~carry);
                        int result = ((total | shifted) << 1) - (shifted ^ total);
                        flowPhase = result % 128;
                        int check = result % 2;
                    }
                    // l3 comes from (aU2 + bSquared), z3 and l1 + z1 through squarePlusProduct. It
                    // must run before z3 picks up the z1 factor in the next step.
                    l3 = aU2.add(bSquared).squarePlusProduct(z3, l1.add(z1));
                    if ((!z1IsOne ? 62 : 42) != 42) {
                        int current = flowSeed;
                        int step = (current ^ 0x43 | current & 0x43) << 1;
                        int next = -(~current & 0x43 | current & ~0x43);
                        int carry = (step & next) + (next | step);
                        flowPhase = carry % 128;
                        int total = carry % 2 != 0 ? 25 : 5;
                        z3 = z3.multiply(z1);
                        if (total == 25) {
                            try {
                                int shifted = 32 / 0;
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                        int latest = flowSeed;
                        int shifted = (latest & 0x6f) + (latest | 0x6f);
                        flowPhase = shifted % 128;
                        int result = shifted % 2;
                    }
                } else {
                    int current = flowSeed;
                    int step = (current ^ 0x23 | current & 0x23) << 1;
                    int next = -(~current & 0x23 | current & ~0x23);
                    int carry = (step ^ next) + ((next & step) << 1);
                    flowPhase = carry % 128;
                    int total = carry % 2;
                    // With x2 zero, the receiver is normalized and its affine x and y are read
                    // from the result; getYCoord goes through dispatch case 1.
                    KeyPair2 normalized = point.normalize();
                    AsnPublicKey normX = normalized.getXCoord();
                    AsnPublicKey normY = normalized.getYCoord();
                    // slope = (y1 + l2) / x1, then x3 = slope^2 + slope + x1.
                    AsnPublicKey slope = normY.add(l2).divide(normX);
                    x3 = slope.square().add(slope).add(normX);
                    if (x3.isZero()) {
                        ExprNode3 created = new ExprNode3(context, x3, context.getB());
                        int latest = flowSeed;
                        int shifted = ((latest | 9) << 1)
                                - ~-(~latest & 9 | latest & ~9) - 1;
                        flowPhase = shifted % 128;
                        int result = shifted % 2;
                        return created;
                    }
                    // l3 = (slope*(x1 + x3) + x3 + y1) / x3 + x3; x3 is nonzero here because the
                    // zero case returned above.
                    l3 = slope.multiply(normX.add(x3)).add(x3).add(normY)
                            .divide(x3).add(x3);
                    // z3 is built by the context from StateCodes.STATE_1, so the affine result is
                    // stored with that z.
                    z3 = context.fromNumber(StateCodes.STATE_1);
                    int shifted = flowSeed + 93;
                    flowPhase = shifted % 128;
                    int result = shifted % 2;
                }
                // The general result carries a new one-element zs array holding z3.
                ExprNode3 created = new ExprNode3(context, x3, l3, new AsnPublicKey[]{z3});
                int current = flowSeed;
                int step = current ^ 0x49;
                int next = (current & 0x49) << 1;
                int carry = ((step | next) << 1) - (next ^ step);
                flowPhase = carry % 128;
                if ((carry % 2 != 0 ? 1 : zero) == 0) {
                    return created;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // The receiver's x is zero. If other's x is nonzero, the operands swap, so other
            // becomes the receiver and takes the general path. Two zero-x points sum to infinity.
            int step = flowSeed + 62 - 1;
            flowPhase = step % 128;
            int next = step % 2;
            if ((x2.isZero() ? 1 : 0) != 1) {
                KeyPair2 combined = other.add(point);
                int current = flowSeed;
                int carry = current & 1;
                int total = -(-(current ^ 1 | carry));
                int shifted = ((carry | total) << 1) - (total ^ carry);
                flowPhase = shifted % 128;
                int result = shifted % 2;
                return combined;
            }
            int current = flowSeed;
            int carry = current & 0x45;
            int total = (current | 0x45) & ~carry;
            int shifted = carry << 1;
            int result = (total ^ shifted) + ((total & shifted) << 1);
            flowPhase = result % 128;
            KeyPair2 infinity;
            if ((result % 2 != 0 ? 19 : 13) != 13) {
                infinity = context.getInfinity();
                try {
                    int check = 24 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            } else {
                infinity = context.getInfinity();
            }
            return infinity;
        }
        // The receiver is infinity, so the sum is other, returned as given.
        int phase = flowPhase;
        int step = (phase ^ 1 | phase & 1) << 1;
        int next = -(phase & ~1 | ~phase & 1);
        int carry = (step ^ next) + ((step & next) << 1);
        flowSeed = carry % 128;
        if ((carry % 2 == 0 ? 26 : 69) == 69) {
            phase += 114;
            int total = phase - 1;
            flowSeed = total % 128;
            int shifted = total % 2;
            return other;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Doubles args[0]. Infinity returns the point itself, a zero x gives infinity, and otherwise
     * term = l^2 + l*z, x3 = term^2 and z3 = term*z^2, with the z factors dropped when z is one.
     */
    private static Object twiceImpl(Object[] args) {
        KeyPair2 point = (ExprNode3) args[0];
        // step is phase + 0x44 and next is step - 1. For flowPhase 0, step = 136 - 68 = 68 and
        // next = -2 - (-69) = 67, so flowSeed becomes 67 and oddFlag is 1.
        int phase = flowPhase;
        int step = ((phase | 0x44) << 1) - (phase ^ 0x44);
        int next = ((step | 0xffffffff) << 1) - ~step;
        flowSeed = next % 128;
        int oddFlag = next % 2 == 0 ? 0 : 1;
        int marker = 89;
        infinite: {
            if (oddFlag != 1) {
                boolean atInfinity = point.isInfinity();
                int carry;
                try {
                    int total = 61 / 0;
                    carry = atInfinity ? 49 : 20;
                } catch (Throwable e) {
                    throw e;
                }
                if (carry == 49) {
                    break infinite;
                }
            } else if ((point.isInfinity() ? 58 : 99) == 58) {
                break infinite;
            }
            Context2 context = point.getContext();
            AsnPublicKey x = point.x;
            // A point with zero x doubles to the context's infinity.
            if ((!x.isZero() ? 53 : marker) != 53) {
                int seed = flowSeed;
                int carry = (seed & 0x2f) + (seed | 0x2f);
                flowPhase = carry % 128;
                if ((carry % 2 != 0 ? 45 : 75) == 75) {
                    return context.getInfinity();
                }
                context.getInfinity();
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            AsnPublicKey l = point.y;
            AsnPublicKey z = point.zs[0];
            // When z is one, zSquared stays z and term becomes l^2 + l, skipping multiplications
            // by one.
            boolean zIsOne = z.isOne();
            int carry = 83;
            AsnPublicKey zSquared;
            if ((zIsOne ? 0 : 1) != 1) {
                int seed = flowSeed;
                int total = seed & 0x37;
                int shifted = ((seed ^ 0x37 | total) << 1) - ~-((seed | 0x37) & ~total) - 1;
                int result = shifted % 128;
                flowPhase = result;
                if ((shifted % 2 != 0 ? 84 : 26) == 84) {
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                int check = result & 0x5d;
                int tail = ((result ^ 0x5d | check) << 1) - ~-((result | 0x5d) & ~check) - 1;
                flowSeed = tail % 128;
                int rest = tail % 2;
                zSquared = z;
            } else {
                zSquared = z.square();
                int seed = flowSeed;
                int total = (seed ^ 0x53) + ((seed & 0x53) << 1);
                flowPhase = total % 128;
                int shifted = total % 2;
            }
            AsnPublicKey term;
            if ((zIsOne ? 1 : 0) != 1) {
                term = l.add(z).multiply(l);
                int current = flowPhase;
                int total = current & 0x6b;
                int shifted = ((current ^ 0x6b | total) << 1) - ~-((current | 0x6b) & ~total) - 1;
                flowSeed = shifted % 128;
                int result = shifted % 2;
            } else {
                int current = flowPhase;
                int total = current ^ 0x35;
                int shifted = (0x35 & current | total) << 1;
                int result = -total;
                int check = (shifted ^ result) + ((shifted & result) << 1);
                flowSeed = check % 128;
                if ((check % 2 == 0 ? 3 : 93) != 93) {
                    l.square().add(l);
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                term = l.square().add(l);
            }
            // A zero term gives the point (term, getB()) through the two-argument constructor.
            if (term.isZero()) {
                ExprNode3 doubled = new ExprNode3(context, term, context.getB());
                int current = flowPhase;
                int total = (current & 0x2c) + (current | 0x2c);
                int shifted = ((total | 0xffffffff) << 1) - ~total;
                flowSeed = shifted % 128;
                if ((shifted % 2 == 0 ? 12 : 6) != 12) {
                    return doubled;
                }
                try {
                    int result = 35 / 0;
                    return doubled;
                } catch (Throwable e) {
                    throw e;
                }
            }
            AsnPublicKey x3 = term.square();
            AsnPublicKey z3;
            // carry is 83, so the test is true exactly when z is one: z3 = term in that case, else
            // term*zSquared.
            if ((!zIsOne ? 25 : carry) != 25) {
                int seed = flowSeed;
                int total = seed & 0x43;
                int shifted = ((seed ^ 0x43 | total) << 1) - ~-(~total & (seed | 0x43)) - 1;
                flowPhase = shifted % 128;
                if ((shifted % 2 != 0 ? 24 : 72) == 24) {
                    try {
                        int result = 92 / 0;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                int result = (seed & 0x4a) + (seed | 0x4a);
                int check = (result & ~0) + (result | 0xffffffff);
                flowPhase = check % 128;
                int tail = check % 2;
                z3 = term;
            } else {
                z3 = term.multiply(zSquared);
                int total = flowPhase + 125 - 1;
                int shifted = ~total + ((total & ~0) << 1);
                flowSeed = shifted % 128;
                int result = shifted % 2;
            }
            // sumSquared = (l + x)^2.
            AsnPublicKey sumSquared = l.add(x).square();
            int total;
            if ((zIsOne ? 1 : 0) != 1) {
                // z is reused to hold z^4 when z is not one; when z is one it stays one, which is
                // also its fourth power.
                z = zSquared.square();
                int seed = flowSeed;
                int shifted = seed & 0x61;
                int result = (seed | 0x61) & ~shifted;
                int check = shifted << 1;
                total = ((result | check) << 1) - (result ^ check);
                flowPhase = total % 128;
            } else {
                int current = flowPhase;
                int shifted = ((current | 0x28) << 1) - (current ^ 0x28) - 1;
                flowSeed = shifted % 128;
                int result = shifted % 2;
                total = (current & ~0x63 | ~current & 0x63)
                        + ((0x63 & current) << 1);
                flowSeed = total % 128;
            }
            int shifted = total % 2;
            // l3 = sumSquared*(sumSquared + term + z^2) + z^4 + x3 + z3, using the reused z.
            AsnPublicKey l3 = sumSquared.add(term).add(zSquared).multiply(sumSquared).add(z).add(x3).add(z3);
            ExprNode3 doubled = new ExprNode3(context, x3, l3, new AsnPublicKey[]{z3});
            int seed = flowSeed;
            int result = (seed ^ 0x3d) - ~((seed & 0x3d) << 1) - 1;
            flowPhase = result % 128;
            if ((result % 2 != 0 ? 33 : 23) != 33) {
                return doubled;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        // Reached only through break infinite, when the point is infinity; it is returned
        // unchanged.
        int current = flowPhase;
        int carry = current ^ 0x59;
        int total = ((current & 0x59 | carry) << 1) - ~-carry - 1;
        flowSeed = total % 128;
        int shifted = total % 2;
        return point;
    }

    /**
     * Recovers y from x and lambda as (l + x)*x, divided by z when z is not one. For infinity or a
     * zero x, the raw l is returned as is.
     */
    private static Object yCoordImpl(Object[] args) {
        KeyPair2 point = (ExprNode3) args[0];
        // flowSeed 1 gives step 112, so flowPhase becomes 112.
        int step = flowSeed + 112 - 1;
        flowPhase = step % 128;
        int next = step % 2;
        AsnPublicKey x = point.x;
        AsnPublicKey l = point.y;
        if ((!point.isInfinity() ? 0 : 1) != 1) {
            int seed = flowSeed;
            int carry = seed & 0x21;
            int total = carry + (seed ^ 0x21 | carry);
            flowPhase = total % 128;
            int shifted = total % 2;
            if ((x.isZero() ? 85 : 49) == 49) {
                AsnPublicKey y = l.add(x)
                        .multiply(x);
                AsnPublicKey z = point.zs[0];
                // The test holds when z is not one, and only then is y divided by z.
                if ((!z.isOne() ? 0 : 1) != 1) {
                    int phase = flowPhase;
                    int result = (phase & 0x5b) + (phase | 0x5b);
                    flowSeed = result % 128;
                    int check = result % 2 == 0 ? 8 : 1;
                    y = y.divide(z);
                    if (check != 1) {
                        try {
                            int tail = 52 / 0;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                }
                int current = flowSeed;
                int result = ((current | 0x36) << 1) - (current ^ 0x36);
                int check = ((result | 0xffffffff) << 1) - ~result;
                flowPhase = check % 128;
                int tail = check % 2;
                return y;
            }
        }
        // Infinity or a zero x: the stored middle coordinate is returned with no conversion.
        int seed = flowSeed;
        int carry = seed & ~0x47 | ~seed & 0x47;
        int total = -(-((seed & 0x47) << 1));
        int shifted = ((carry | total) << 1) - (total ^ carry);
        flowPhase = shifted % 128;
        int result = shifted % 2;
        return l;
    }

    /**
     * Negates args[0] by keeping x and z and replacing l with l + z. Infinity and a zero-x point
     * are their own negatives and return the same object.
     */
    private static Object negateImpl(Object[] args) {
        int zero = 0;
        KeyPair2 point = (ExprNode3) args[0];
        // step = 2*(phase | 0x2b) - (phase ^ 0x2b) = phase + 0x2b. For flowPhase 0 that is 43,
        // which is odd, so the main branch runs.
        int phase = flowPhase;
        int step = ((phase | 0x2b) << 1)
                - (~phase & 0x2b | phase & ~0x2b);
        flowSeed = step % 128;
        if ((step % 2 == 0 ? 0 : 1) == 1) {
            if ((point.isInfinity() ? 1 : 0) != 1) {
                AsnPublicKey x = point.x;
                // A zero x is its own negative, so the point itself is returned.
                if ((x.isZero() ? 0 : 1) != 1) {
                    int next = flowSeed + 52 - 1;
                    int carry = flowPhase = next % 128;
                    int total = next % 2;
                    int shifted = carry + 22 - 1;
                    flowSeed = shifted % 128;
                    if ((shifted % 2 == 0 ? 1 : zero) != 1) {
                        return point;
                    }
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                AsnPublicKey l = point.y;
                AsnPublicKey z = point.zs[0];
                // The new point is built from point.curve and reuses the same x and z references;
                // only the middle coordinate is new.
                ExprNode3 negated = new ExprNode3(point.curve, x,
                        l.add(z), new AsnPublicKey[]{z});
                int next = flowPhase + 34 - 1;
                flowSeed = next % 128;
                if ((next % 2 == 0 ? 1 : zero) != 1) {
                    return negated;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            int seed = flowSeed;
            int next = (seed & ~0x2f | ~seed & 0x2f) + ((seed & 0x2f) << 1);
            flowPhase = next % 128;
            int carry = next % 2;
            int total = seed & 0x65;
            int shifted = total + (seed ^ 0x65 | total);
            flowPhase = shifted % 128;
            int result = shifted % 2;
            return point;
        }
        point.isInfinity();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Dispatch case 0; the identity hash is passed but drops out of the switch value.
     */
    @Override
    public final KeyPair2 negate() {
        return (KeyPair2) dispatch(new Object[]{this}, 1984982203, -1984982203,
                System.identityHashCode(this));
    }

    /**
     * Dispatch case 2.
     */
    @Override
    public final KeyPair2 twice() {
        return (KeyPair2) dispatch(new Object[]{this}, -1907293591, 1907293593,
                System.identityHashCode(this));
    }

    /**
     * Dispatch case 3; this instance is args[0] and other is args[1].
     */
    @Override
    public final KeyPair2 add(KeyPair2 other) {
        return (KeyPair2) dispatch(new Object[]{this, other}, -2135299276, 2135299279,
                System.identityHashCode(this));
    }

    /**
     * Dispatch case 1; returns the affine y rather than the stored lambda.
     */
    @Override
    public final AsnPublicKey getYCoord() {
        return (AsnPublicKey) dispatch(new Object[]{this}, -1597172185, 1597172186,
                System.identityHashCode(this));
    }

    /**
     * Builds a point with explicit z coordinates; every result of the general add and twice
     * formulas comes through here.
     */
    private ExprNode3(Context2 context, AsnPublicKey x, AsnPublicKey y, AsnPublicKey[] zs) {
        super(context, x, y, zs);
    }

    /**
     * Builds a point without zs; used here for degenerate results whose second coordinate is
     * context.getB().
     */
    ExprNode3(Context2 context, AsnPublicKey x, AsnPublicKey y) {
        super(context, x, y);
    }
}
