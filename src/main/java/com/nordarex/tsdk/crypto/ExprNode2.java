/*
 * Implements negation, doubling, addition and y recovery for a KeyPair2.Base point type whose
 * state is an x, a y and a z array, of which only zs[0] is read here. Each public override packs
 * its operands into an Object array and calls dispatch, which picks one of four private routines
 * from two integer keys. The routines read the receiver's fields directly and the other operand
 * through its getters. They return new ExprNode2 instances, the curve's infinity or an operand,
 * and never modify an existing point. The static counters flowState and flowShadow are shared by
 * all instances and rewritten on the way through every routine.
 */
package com.nordarex.tsdk.crypto;

/**
 * Only the two constructors at the bottom create results, so a point's coordinates stay fixed
 * after construction.
 */
public final class ExprNode2 extends KeyPair2.Base {
    // Opaque counters; the parity of each update selects the trap branches below.
    private static int flowState = 1;
    private static int flowShadow;

    /**
     * Routes on key1 + key2 alone: 1 doubles, 2 negates, 3 derives y, and any other value,
     * including the 0 sent by add, sums two points. args[0] must be an ExprNode2, or the cast in
     * the chosen routine throws ClassCastException.
     */
    public static Object dispatch(Object[] args, int key1, int key2, int key3) {
        // Opaque mix of the keys; evaluates to key1 + key2.
        int mixed = ~key1 | ~key3;
        // Checked bit by bit over all eight combinations of key1, key2 and key3 bits, the five
        // bitwise terms total key1 + key2, so key3 never affects the selector and the identity
        // hash callers pass has no effect.
        int selector = key1 * -518 + key2 * -518 + (~mixed | key2) * 519
                + (~(mixed | key2) | ~(key1 | key2 | key3)) * -519 + (key1 | ~(key2 | key3)) * 519;
        switch (selector) {
            case 1:
                return computeTwice(args);
            case 2:
                return computeNegation(args);
            case 3:
                return computeYCoord(args);
            default:
                return computeSum(args);
        }
    }

    /**
     * For a point that is not at infinity and has nonzero x, the result is (y + x)·x, divided by
     * zs[0] unless that z is one. Otherwise the stored y is returned unchanged.
     */
    private static Object computeYCoord(Object[] args) {
        KeyPair2 point = (ExprNode2) args[0];
        int step = flowShadow + 25;
        flowState = step % 128;
        AsnPublicKey x = point.x;
        AsnPublicKey y = point.y;
        if (!point.isInfinity()) {
            step = flowShadow + 61;
            flowState = step % 128;
            if (step % 2 == 0) {
                x.isZero();
                throw new ArithmeticException("/ by zero");
            }
            // A zero x skips the formula and falls through to return the raw y, just as infinity
            // does.
            if (!x.isZero()) {
                AsnPublicKey result = y.add(x).multiply(x);
                AsnPublicKey z = point.zs[0];
                // When z is one the product is already final, so the divide call is skipped.
                if (!z.isOne()) {
                    step = flowState + 73;
                    flowShadow = step % 128;
                    if (step % 2 != 0) {
                        result.divide(z);
                        throw null;
                    }
                    result = result.divide(z);
                }
                step = flowState + 107;
                flowShadow = step % 128;
                if (step % 2 == 0) {
                    return result;
                }
                throw null;
            }
        }
        step = flowShadow + 21;
        flowState = step % 128;
        return y;
    }

    /**
     * Negation keeps x and z and replaces y with y + z. Infinity and points with zero x are
     * returned as the same object.
     */
    private static Object computeNegation(Object[] args) {
        KeyPair2 point = (ExprNode2) args[0];
        int step = flowState + 111;
        flowShadow = step % 128;
        if (!point.isInfinity()) {
            AsnPublicKey x = point.x;
            if (!x.isZero()) {
                AsnPublicKey y = point.y;
                AsnPublicKey z = point.zs[0];
                // A fresh one-element array holds the receiver's z, so the result shares that
                // element but not the array.
                ExprNode2 negated = new ExprNode2(point.curve, x, y.add(z), new AsnPublicKey[]{z});
                step = flowShadow + 111;
                flowState = step % 128;
                return negated;
            }
            step = flowState + 67;
            flowShadow = step % 128;
            if (step % 2 == 0) {
                return point;
            }
            throw null;
        }
        step = flowShadow + 23;
        flowState = step % 128;
        if (step % 2 != 0) {
            step = flowShadow + 23;
            flowState = step % 128;
            return point;
        }
        throw null;
    }

    /**
     * Doubling with l1 = y and z1 = zs[0]: t = l1² + l1·z1 + z1², x3 = t², z3 = t·z1², and l3 =
     * s·(s + t + z1²) + x3 where s = (l1 + x1)².
     */
    private static Object computeTwice(Object[] args) {
        KeyPair2 point = (ExprNode2) args[0];
        int step = flowShadow + 59;
        flowState = step % 128;
        if (!point.isInfinity()) {
            Context2 curve = point.getCurve();
            AsnPublicKey x1 = point.x;
            if (!x1.isZero()) {
                AsnPublicKey l1 = point.y;
                AsnPublicKey z1 = point.zs[0];
                // isOne is tested once and reused three times. For z1 = 1, l1·z1 and z1² are taken
                // as l1 and z1 without multiplying, so t becomes l1² + l1 + 1.
                boolean z1IsOne = z1.isOne();
                AsnPublicKey l1z1;
                if (z1IsOne) {
                    step = flowShadow + 105;
                    flowState = step % 128;
                    if (step % 2 == 0) {
                        throw null;
                    }
                    l1z1 = l1;
                } else {
                    l1z1 = l1.multiply(z1);
                    step = flowState + 97;
                    flowShadow = step % 128;
                }
                // Starts as z1 and is replaced by z1.square() only when z1 is not one, since 1² =
                // 1.
                AsnPublicKey z1Squared = z1;
                if (z1IsOne) {
                    step = flowShadow + 3;
                    flowState = step % 128;
                    if (step % 2 == 0) {
                        throw null;
                    }
                } else {
                    z1Squared = z1.square();
                    step = flowState + 57;
                    flowShadow = step % 128;
                }
                AsnPublicKey t = l1.square().add(l1z1).add(z1Squared);
                // A zero t gives a result from the three-argument constructor, with x = t (zero)
                // and y = the curve's coefficient B, and no z array.
                if (t.isZero()) {
                    ExprNode2 doubled = new ExprNode2(curve, t, curve.getCoefficientB());
                    step = flowState + 119;
                    flowShadow = step % 128;
                    return doubled;
                }
                AsnPublicKey x3 = t.square();
                AsnPublicKey z3;
                if (z1IsOne) {
                    step = flowState + 63;
                    flowShadow = step % 128;
                    if (step % 2 != 0) {
                        throw null;
                    }
                    step = flowState + 37;
                    flowShadow = step % 128;
                    z3 = t;
                } else {
                    z3 = t.multiply(z1Squared);
                    step = flowShadow + 29;
                    flowState = step % 128;
                }
                AsnPublicKey sumSquared = l1.add(x1).square();
                AsnPublicKey l3 = sumSquared.add(t).add(z1Squared).multiply(sumSquared).add(x3);
                ExprNode2 doubled = new ExprNode2(curve, x3, l3, new AsnPublicKey[]{z3});
                step = flowState + 75;
                flowShadow = step % 128;
                return doubled;
            }
            // On its returning path, a finite point with zero x doubles to the curve's infinity.
            step = flowState + 41;
            flowShadow = step % 128;
            if (step % 2 == 0) {
                KeyPair2 infinity = curve.getInfinity();
                step = flowShadow + 41;
                flowState = step % 128;
                return infinity;
            }
            curve.getInfinity();
            throw null;
        }
        // Doubling infinity returns the receiver itself.
        step = flowState + 25;
        flowShadow = step % 128;
        if (step % 2 == 0) {
            step = flowShadow + 71;
            flowState = step % 128;
            return point;
        }
        throw null;
    }

    /**
     * Adds other to the receiver. Each side's x and y are multiplied by the opposite side's z, a
     * step skipped when that z is one, so both pairs share one scale before sSum = s1 + s2 and
     * uSum = x1 + u2 are formed.
     */
    private static Object computeSum(Object[] args) {
        KeyPair2 point = (ExprNode2) args[0];
        KeyPair2 other = (KeyPair2) args[1];
        int step = flowShadow + 5;
        flowState = step % 128;
        if (step % 2 == 0) {
            point.isInfinity();
            throw new ArithmeticException("/ by zero");
        }
        if (!point.isInfinity()) {
            // Receiver plus infinity is the receiver. The opposite case, infinity plus other,
            // returns other at the end of the method.
            if (other.isInfinity()) {
                step = flowShadow + 37;
                flowState = step % 128;
                if (step % 2 == 0) {
                    throw new ArithmeticException("/ by zero");
                }
                return point;
            }
            Context2 curve = point.getCurve();
            AsnPublicKey x1 = point.x;
            AsnPublicKey x2 = other.getRawXCoord();
            // On its returning paths, two zero-x points sum to infinity. Otherwise
            // other.add(point) swaps the operands, so the receiver of that call has a nonzero x.
            if (x1.isZero()) {
                step = flowShadow + 13;
                flowState = step % 128;
                if (step % 2 != 0) {
                    if (x2.isZero()) {
                        KeyPair2 infinity = curve.getInfinity();
                        step = flowState + 35;
                        flowShadow = step % 128;
                        return infinity;
                    }
                    KeyPair2 swapped = other.add(point);
                    step = flowState + 31;
                    flowShadow = step % 128;
                    if (step % 2 == 0) {
                        return swapped;
                    }
                    throw null;
                }
                x2.isZero();
                throw null;
            }
            AsnPublicKey l1 = point.y;
            AsnPublicKey z1 = point.zs[0];
            AsnPublicKey l2 = other.getRawYCoord();
            AsnPublicKey z2 = other.getZCoord(0);
            boolean z1IsOne = z1.isOne();
            AsnPublicKey u2;
            AsnPublicKey s2;
            // u2 and s2 are other's raw x and y scaled by z1, matching x1 and s1 scaled by z2
            // below.
            if (z1IsOne) {
                u2 = x2;
                s2 = l2;
            } else {
                step = flowShadow + 123;
                flowState = step % 128;
                u2 = x2.multiply(z1);
                s2 = l2.multiply(z1);
                if (step % 2 == 0) {
                    throw new ArithmeticException("/ by zero");
                }
            }
            boolean z2IsOne = z2.isOne();
            AsnPublicKey s1;
            if (!z2IsOne) {
                step = flowState + 85;
                flowShadow = step % 128;
                x1 = x1.multiply(z2);
                s1 = l1.multiply(z2);
                if (step % 2 != 0) {
                    throw new ArithmeticException("/ by zero");
                }
            } else {
                s1 = l1;
            }
            AsnPublicKey sSum = s1.add(s2);
            AsnPublicKey uSum = x1.add(u2);
            // A nonzero uSum means the scaled x values differ, so a new point is computed.
            if (!uSum.isZero()) {
                AsnPublicKey x3;
                AsnPublicKey l3;
                AsnPublicKey z3;
                // With x2 nonzero, x3 = (sSum·x1)·(sSum·u2), and z3 = sSum·uSum², multiplied by z2
                // when z2 is not one.
                if (!x2.isZero()) {
                    AsnPublicKey uSumSquared = uSum.square();
                    AsnPublicKey au1 = sSum.multiply(x1);
                    AsnPublicKey au2 = sSum.multiply(u2);
                    x3 = au1.multiply(au2);
                    // A zero x3 is handled as in doubling: x stays zero and y becomes coefficient
                    // B.
                    if (x3.isZero()) {
                        ExprNode2 result = new ExprNode2(curve, x3, curve.getCoefficientB());
                        step = flowState + 123;
                        flowShadow = step % 128;
                        return result;
                    }
                    z3 = sSum.multiply(uSumSquared);
                    if (!z2IsOne) {
                        step = flowShadow + 103;
                        flowState = step % 128;
                        z3 = z3.multiply(z2);
                        step = flowShadow + 109;
                        flowState = step % 128;
                    }
                    // l3 comes from squarePlusProduct on au2 + uSum², with z3 and l1 + z1. It must
                    // run before z3 picks up the z1 factor, because it uses z3 scaled by z2 only.
                    l3 = au2.add(uSumSquared).squarePlusProduct(z3, l1.add(z1));
                    if (!z1IsOne) {
                        step = flowShadow + 61;
                        flowState = step % 128;
                        if (step % 2 == 0) {
                            z3.multiply(z1);
                            throw null;
                        }
                        z3 = z3.multiply(z1);
                    }
                } else {
                    // When other's x is zero, normalize() supplies the receiver's normX and normY.
                    // Then slope = (normY + l2) / normX and x3 = slope² + slope + normX + 1.
                    step = flowShadow + 39;
                    flowState = step % 128;
                    KeyPair2 normalized = point.normalize();
                    AsnPublicKey normX = normalized.getXCoord();
                    AsnPublicKey normY = normalized.getYCoord();
                    AsnPublicKey slope = normY.add(l2).divide(normX);
                    x3 = slope.square().add(slope).add(normX).addOne();
                    if (x3.isZero()) {
                        ExprNode2 result = new ExprNode2(curve, x3, curve.getCoefficientB());
                        step = flowState + 103;
                        flowShadow = step % 128;
                        if (step % 2 == 0) {
                            return result;
                        }
                        throw new ArithmeticException("/ by zero");
                    }
                    // l3 = (slope·(normX + x3) + x3 + normY) / x3 + x3. x3 has just been checked
                    // nonzero, so the divisor is nonzero. z3 comes from the curve's fromBigInteger
                    // applied to StateCodes.STATE_1.
                    l3 = slope.multiply(normX.add(x3)).add(x3).add(normY).divide(x3).add(x3);
                    z3 = curve.fromBigInteger(StateCodes.STATE_1);
                    step = flowShadow + 35;
                    flowState = step % 128;
                }
                ExprNode2 result = new ExprNode2(curve, x3, l3, new AsnPublicKey[]{z3});
                step = flowState + 79;
                flowShadow = step % 128;
                return result;
            }
            // Equal scaled x values: on the returning path, a nonzero sSum gives infinity, while a
            // zero sSum means both scaled pairs match, so the sum is handed to twice().
            step = flowState + 111;
            flowShadow = step % 128;
            if (step % 2 == 0) {
                if (!sSum.isZero()) {
                    KeyPair2 infinity = curve.getInfinity();
                    step = flowShadow + 3;
                    flowState = step % 128;
                    return infinity;
                }
                KeyPair2 doubled = point.twice();
                step = flowState + 55;
                flowShadow = step % 128;
                return doubled;
            }
            sSum.isZero();
            throw null;
        }
        // Infinity plus other returns other unchanged.
        step = flowState + 103;
        flowShadow = step % 128;
        if (step % 2 == 0) {
            return other;
        }
        throw null;
    }

    /**
     * The keys 2127910948 and -2127910946 sum to 2, so dispatch runs computeNegation.
     */
    @Override
    public final KeyPair2 negate() {
        return (KeyPair2) dispatch(new Object[]{this}, 2127910948, -2127910946, System.identityHashCode(this));
    }

    /**
     * The keys -1593004154 and 1593004155 sum to 1, so dispatch runs computeTwice.
     */
    @Override
    public final KeyPair2 twice() {
        return (KeyPair2) dispatch(new Object[]{this}, -1593004154, 1593004155, System.identityHashCode(this));
    }

    /**
     * The keys -166684183 and 166684183 sum to 0, which falls to the default case and runs
     * computeSum with other as args[1].
     */
    @Override
    public final KeyPair2 add(KeyPair2 other) {
        return (KeyPair2) dispatch(new Object[]{this, other}, -166684183, 166684183, System.identityHashCode(this));
    }

    /**
     * The keys -2034641681 and 2034641684 sum to 3, so dispatch runs computeYCoord.
     */
    @Override
    public final AsnPublicKey getYCoord() {
        return (AsnPublicKey) dispatch(new Object[]{this}, -2034641681, 2034641684, System.identityHashCode(this));
    }

    /**
     * Used for every result that carries an explicit z, always wrapped in a one-element array.
     */
    private ExprNode2(Context2 context, AsnPublicKey left, AsnPublicKey right, AsnPublicKey[] extras) {
        super(context, left, right, extras);
    }

    /**
     * Takes no z array. Here it builds only the zero-x results whose y is coefficient B.
     */
    ExprNode2(Context2 context, AsnPublicKey left, AsnPublicKey right) {
        super(context, left, right);
    }
}
