/*
 * Negation, doubling, addition and a y value for LayoutNode2 instances, built from add, multiply,
 * square, divide and sqrt calls on AsnPublicKey values read from the inherited x, y and zs fields.
 * The four public overrides pack their operands into an Object array and call dispatch, which
 * turns its integer arguments into an index and routes to yCoord, addPoint, negatePoint or
 * twicePoint. Each implementation reads and rewrites the static mixState and mixSeed pair, and the
 * parity of those values chooses between branches, so how one call runs depends on the state left
 * by earlier calls on any instance. addPoint can call other.add, point.twice, point.normalize and
 * getYCoord, so one addition may pass through dispatch several times.
 */
package com.nordarex.tsdk.crypto;

/**
 * Final subclass of KeyPair2.Binary that overrides negate, twice, add and getYCoord; results are
 * made through the two constructors at the end, both of which hand their arguments straight to the
 * superclass.
 */
public final class LayoutNode2 extends KeyPair2.Binary {
    // Opaque-predicate state, rewritten on every call.
    private static int mixState;
    /**
     * Starts at 1, and both fields are static, so every instance and every call reads and rewrites
     * the same pair with no per-object copy.
     */
    private static int mixSeed = 1;

    // Routes to one of the implementations below; the index is encoded in the integer arguments.
    public static Object dispatch(Object[] args, int selector, int offset, int hash) {
        int notSelector = ~selector;
        // The index reduces to selector + offset for any hash: checking each combination of bits
        // shows the terms with offset | hash and the final OR cancel against the others. For
        // example negate passes 46574525 and -46574524, giving 1.
        int index = selector * -419 + offset * 421 + ~(offset | hash) * 420 + (offset | notSelector) * -420
                + (~(notSelector | ~offset) | ~(offset | ~hash)) * 420;
        // Index 1 goes to negatePoint, 2 to addPoint and 3 to yCoord; every other index, including
        // the 0 that twice produces, falls through to twicePoint.
        return index != 1 ? index != 2 ? index != 3 ? twicePoint(args) : yCoord(args) : addPoint(args)
                : negatePoint(args);
    }

    /**
     * Returns y unchanged when point is at infinity or its x is zero; otherwise it returns (y + x)
     * * x, divided by zs[0] unless that element is one.
     */
    private static Object yCoord(Object[] args) {
        int zero = 0;
        KeyPair2 point = (LayoutNode2) args[0];
        int seed = mixSeed;
        int one = 1;
        // This and the next two lines add 0x4f to the seed through OR, XOR and negation. Starting
        // from mixSeed 1, doubled is 158 and negated is -78, so sum is 80, mixState becomes 80 and
        // parity is 0.
        int doubled = (seed ^ 0x4f | seed & 0x4f) << 1;
        int negated = -(~seed & 0x4f | seed & ~0x4f);
        int sum = (doubled ^ negated) + ((negated & doubled) << 1);
        mixState = sum % 128;
        int parity = sum % 2;
        AsnPublicKey x = point.x;
        AsnPublicKey y = point.y;
        returnRawY: {
            // The computation runs only for a point that is not at infinity; an infinity point
            // skips the labelled block and reaches the shared exit that returns y.
            if ((!point.isInfinity() ? 0 : 1) != 1) {
                int next = mixState + 80 - 1;
                mixSeed = next % 128;
                if ((next % 2 == 0 ? 0 : 1) != 1) {
                    boolean xIsZero = x.isZero();
                    int zeroFlag;
                    try {
                        int trap = 23 / 0;
                        zeroFlag = xIsZero ? 1 : 0;
                    } catch (Throwable e) {
                        throw e;
                    }
                    if (zeroFlag != 0) {
                        // A zero x leaves the labelled block, so the raw y is returned without any
                        // multiplication or division.
                        break returnRawY;
                    }
                } else if ((x.isZero() ? 0 : 1) == 0) {
                    break returnRawY;
                }
                // The addition comes before the multiplication, so the result is (y + x) * x and
                // not y + x * x.
                AsnPublicKey result = y.add(x)
                        .multiply(x);
                AsnPublicKey z = point.zs[0];
                // Dividing is skipped when z is one, because dividing by one would leave the
                // result as it is.
                if ((!z.isOne() ? 0 : 1) == 0) {
                    int nextA = mixSeed + 71;
                    mixState = nextA % 128;
                    int parityA = nextA % 2;
                    result = result.divide(z);
                    int nextB = mixState + 125;
                    mixSeed = nextB % 128;
                    int parityB = nextB % 2;
                }
                int seedNow = mixSeed;
                int sumC = (seedNow & ~0x7d | ~seedNow & 0x7d)
                        + ((seedNow & 0x7d) << 1);
                mixState = sumC % 128;
                if ((sumC % 2 != 0 ? 0 : one) != 0) {
                    return result;
                }
                try {
                    int trap = 85 / 0;
                    return result;
                } catch (Throwable e) {
                    throw e;
                }
            }
        }
        // Shared exit for an infinity point or a zero x; it updates mixState, and on the even
        // branch it returns the y read before any arithmetic.
        int seedNow = mixSeed;
        int masked = seedNow & 0x1f;
        int sumD = ((seedNow ^ 0x1f | masked) << 1) - ((seedNow | 0x1f) & ~masked);
        mixState = sumD % 128;
        if ((sumD % 2 != 0 ? 1 : zero) != 1) {
            return y;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Adds other to point. Cases: either operand at infinity returns the other one; a zero x on
     * point is handled first; then other's values are scaled by point's zs[0] and point's by
     * other's z before the sum or a special case is built.
     */
    private static Object addPoint(Object[] args) {
        int zero = 0;
        KeyPair2 point = (LayoutNode2) args[0];
        KeyPair2 other = (KeyPair2) args[1];
        int seed = mixSeed;
        int common = seed & 0x17;
        int doubled = (seed ^ 0x17 | common) << 1;
        int negated = -((seed | 0x17) & ~common);
        int sum = (doubled & negated) + (negated | doubled);
        mixState = sum % 128;
        int parity = sum % 2;
        // A point at infinity skips everything and reaches the final block, which returns other.
        if ((point.isInfinity() ? 1 : 0) != 1) {
            // If other is at infinity, control drops to the block near the end that returns point
            // itself.
            if ((other.isInfinity() ? 0 : 1) != 0) {
                Context2 curve = point.getCurve();
                AsnPublicKey x1 = point.x;
                // Uses other's raw x and, below, raw y and getZCoord(0), so other is not
                // normalized before the mix.
                AsnPublicKey x2 = other.getRawXCoord();
                // A zero x1 is handled here. If x2 is zero too the sum is infinity; otherwise the
                // operands are swapped.
                if ((x1.isZero() ? 18 : 19) != 19) {
                    int seedA = mixSeed;
                    int commonA = seedA & 0x45;
                    int xorA = (seedA | 0x45) & ~commonA;
                    int carryA = commonA << 1;
                    int sumA = (xorA & carryA) + (xorA | carryA);
                    mixState = sumA % 128;
                    int parityA = sumA % 2;
                    if ((x2.isZero() ? 1 : zero) != 0) {
                        int seedB = mixSeed;
                        int commonB = seedB & 0x79;
                        int sumB = commonB + (seedB ^ 0x79 | commonB);
                        mixState = sumB % 128;
                        int parityB = sumB % 2;
                        KeyPair2 infinity = curve.getInfinity();
                        int nextC = mixState + 11 - 1;
                        int sumC = ((nextC | 0xffffffff) << 1) - ~nextC;
                        mixSeed = sumC % 128;
                        int parityC = sumC % 2;
                        return infinity;
                    }
                    // Calling other.add(point) puts the operand with a nonzero x first; the call
                    // runs other's own add, which re-enters dispatch if other is a LayoutNode2.
                    KeyPair2 swapped = other.add(point);
                    int stateD = mixState;
                    int sumD = (stateD & ~0x5f | ~stateD & 0x5f)
                            + ((stateD & 0x5f) << 1);
                    mixSeed = sumD % 128;
                    int parityD = sumD % 2;
                    return swapped;
                }
                AsnPublicKey y1 = point.y;
                AsnPublicKey z1 = point.zs[0];
                // From here on x1 is nonzero.
                AsnPublicKey y2 = other.getRawYCoord();
                AsnPublicKey z2 = other.getZCoord(0);
                boolean z1IsOne = z1.isOne();
                AsnPublicKey u2;
                AsnPublicKey s2;
                // When z1 is one, u2 and s2 take x2 and y2 directly; otherwise both are multiplied
                // by z1 in the else branch.
                if ((!z1IsOne ? 10 : 32) != 10) {
                    u2 = x2;
                    s2 = y2;
                } else {
                    int stateE = mixState;
                    int commonE = stateE & 0x6d;
                    int xorE = ~commonE & (stateE | 0x6d);
                    int carryE = -(-(commonE << 1));
                    int sumE = (xorE & carryE) + (xorE | carryE);
                    mixSeed = sumE % 128;
                    if ((sumE % 2 == 0 ? 0 : 1) == 0) {
                        x2.multiply(z1);
                        y2.multiply(z1);
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    // Both products by z1 are formed here so that s2 and u2 carry the same factor.
                    u2 = x2.multiply(z1);
                    s2 = y2.multiply(z1);
                    int nextF = mixSeed + 36 - 1;
                    mixState = nextF % 128;
                    int parityF = nextF % 2;
                }
                // Mirrors the z1 step: when z2 is one, s1 is y1 and x1 is kept; otherwise both are
                // multiplied by z2.
                boolean z2IsOne = z2.isOne();
                AsnPublicKey s1;
                if ((!z2IsOne ? 71 : 27) != 71) {
                    s1 = y1;
                } else {
                    int stateG = mixState;
                    int sumG = (stateG & 0x33) + (stateG | 0x33);
                    mixSeed = sumG % 128;
                    if ((sumG % 2 == 0 ? 29 : 35) != 29) {
                        // x1 is reassigned, so au1 below uses the value scaled by z2, not the raw
                        // x field.
                        x1 = x1.multiply(z2);
                        s1 = y1.multiply(z2);
                    } else {
                        x1 = x1.multiply(z2);
                        s1 = y1.multiply(z2);
                        try {
                            int trap = 57 / 0;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                }
                // a combines the scaled y values and b the scaled x values; whether b is zero
                // decides between a real sum and the same-x cases handled after this branch.
                AsnPublicKey a = s1.add(s2);
                AsnPublicKey b = x1.add(u2);
                // Only a nonzero b enters here; a zero b goes to the end, where a zero a doubles
                // point and any other a gives infinity.
                if ((b.isZero() ? 1 : 0) != 1) {
                    AsnPublicKey x3;
                    AsnPublicKey l3;
                    AsnPublicKey z3;
                    // A zero x2 with a nonzero x1 takes a separate route that works on point's
                    // normalized values instead of the cross-multiplied ones.
                    if ((x2.isZero() ? 1 : 0) != 0) {
                        int hash = System.identityHashCode(point);
                        int xorK = 0x58f38b7d ^ hash;
                        int andK = 0x58f38b7d & hash;
                        int orK = xorK & andK | xorK ^ andK;
                        int notOrK = (orK | 0xffffffff) & ~(orK & ~0);
                        int andM = 0xa60c1400 & notOrK;
                        int xorM = (notOrK | 0xa60c1400) & ~andM;
                        int orM = xorM & andM | xorM ^ andM;
                        int orN = 0x49e3699a & hash | 0x49e3699a ^ hash;
                        int notOrN = (~orN & ~0 | orN & 0) & ~0 | orN & 0;
                        int andP = orM & notOrN;
                        int xorP = (orM | notOrN) & ~andP;
                        int termP = (xorP & andP | xorP ^ andP) * -880;
                        int partialP = (0x9a3e84f7 ^ termP) + ((termP & 0x9a3e84f7) << 1);
                        int hashLow = hash & 0;
                        int notHash = ~hash;
                        int notHashMasked = notHash & ~0;
                        int notHashOr = hashLow & notHashMasked | hashLow ^ notHashMasked;
                        int orQ = notHashOr & 0x58f38b7d | 0x58f38b7d ^ notHashOr;
                        int lowQ = orQ & 0;
                        int notOrQ = (~orQ & ~0 | orQ & 0) & ~0;
                        int mergedQ = notOrQ & lowQ | lowQ ^ notOrQ;
                        int andR = 0xb61c9665 & mergedQ;
                        int xorR = (mergedQ | 0xb61c9665) & ~andR;
                        int orR = xorR & andR | xorR ^ andR;
                        int andS = 0xa70c7482 & hash;
                        int xorS = ~andS & (0xa70c7482 | hash);
                        int orS = xorS & andS | xorS ^ andS;
                        int maskedS = orS & ~0;
                        int notOrS = (orS | 0xffffffff) & (~maskedS & ~0 | maskedS & 0);
                        int andT = orR & notOrS;
                        int termT = ((orR | notOrS) & ~andT | andT) * -880;
                        int partialT = (partialP & termT) + (termT | partialP);
                        int selectU = hash & 0x58f38b7d | 0xa70c7482 & notHash;
                        int orU = selectU & andS | selectU ^ andS;
                        int termU = -(-((~orU & ~0 | orU & 0) * 880));
                        int andV = partialT & termU;
                        int mixedHash = ((partialT ^ termU | andV) << 1) - ((termU | partialT) & ~andV);
                        int hashAgain = System.identityHashCode(point);
                        int notHashAgain = ~(hashAgain & ~0) & (hashAgain | 0xffffffff);
                        int partialW = -683685603 + (0x3e37760e ^ notHashAgain | 0x3e37760e & notHashAgain) * 495;
                        int mergedW = hashAgain & 0 | notHashAgain & ~0;
                        int xorW = 0xc1c889f1 & mergedW | ~mergedW & 0x3e37760e;
                        int andW = mergedW & 0x3e37760e;
                        int orW = andW & xorW | xorW ^ andW;
                        int maskedW = orW & ~0;
                        int notOrW = (~orW | maskedW) & (maskedW & 0 | ~maskedW & ~0);
                        int termW = (notOrW & 0x3c107008 | 0x3c107008 ^ notOrW) * 495;
                        int mixedHashAgain = ((partialW | termW) << 1) - (termW ^ partialW);
                        // getYCoord on the normalized point goes through dispatch with index 3, so
                        // yCoord runs inside this addition and changes the shared state before the
                        // arithmetic below.
                        KeyPair2 normalized = point.normalize();
                        AsnPublicKey normalizedX = normalized.getXCoord();
                        AsnPublicKey normalizedY = normalized.getYCoord();
                        // lambda = (normalizedY + y2) / normalizedX; normalizedX is nonzero here
                        // because x1 was nonzero.
                        AsnPublicKey lambda = normalizedY.add(y2).divide(normalizedX);
                        // x3 = lambda squared + lambda + normalizedX, then addOne adds one to the
                        // result.
                        x3 = lambda.square().add(lambda).add(normalizedX).addOne();
                        // When x3 is zero the result is built with the three-argument constructor
                        // and the square root of curve.getB() as y, with no zs array given.
                        if (x3.isZero()) {
                            LayoutNode2 result = new LayoutNode2(curve, x3, curve.getB().sqrt());
                            int stateH = mixState;
                            int sumH = (stateH ^ 0x47) - ~((stateH & 0x47) << 1) - 1;
                            mixSeed = sumH % 128;
                            if ((sumH % 2 == 0 ? 5 : 17) == 17) {
                                return result;
                            }
                            try {
                                throw null;
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                        // Reached only with x3 nonzero, since a zero x3 returns or throws above,
                        // so the division by x3 cannot be by zero.
                        l3 = lambda.multiply(normalizedX.add(x3)).add(x3).add(normalizedY)
                                .divide(x3).add(x3);
                        // The z value for this route is taken from curve.fromBigInteger with
                        // StateCodes.STATE_1 instead of being computed from lambda.
                        z3 = curve.fromBigInteger(StateCodes.STATE_1);
                        int stateI = mixState;
                        int xoredI = stateI ^ 0x51;
                        int doubledI = (stateI & 0x51 | xoredI) << 1;
                        int negatedI = -xoredI;
                        int sumI = ((doubledI | negatedI) << 1) - (doubledI ^ negatedI);
                        mixSeed = sumI % 128;
                        int parityI = sumI % 2;
                    } else {
                        // General case with a nonzero b and a nonzero x2: b is squared once and
                        // reused for both z3 and l3.
                        AsnPublicKey bSquared = b.square();
                        AsnPublicKey au1 = a.multiply(x1);
                        AsnPublicKey au2 = a.multiply(u2);
                        // x3 is the product a*x1 * a*u2, using the x1 already scaled by z2.
                        x3 = au1.multiply(au2);
                        if (x3.isZero()) {
                            // A zero x3 gets the same special result as the x2-zero route:
                            // three-argument constructor, y from the square root of curve.getB().
                            LayoutNode2 result = new LayoutNode2(curve, x3, curve.getB().sqrt());
                            int stateJ = mixState;
                            int sumJ = (stateJ & ~0xf | 0xf & ~stateJ)
                                    - ~-(-((stateJ & 0xf) << 1)) - 1;
                            mixSeed = sumJ % 128;
                            if ((sumJ % 2 == 0 ? 1 : zero) == 0) {
                                return result;
                            }
                            try {
                                throw null;
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                        // z3 starts as a * b^2 and gains the z2 factor next if z2 is not one.
                        z3 = a.multiply(bSquared);
                        if ((!z2IsOne ? 2 : 30) == 2) {
                            int seedK = mixSeed;
                            int commonK = seedK & 0xf;
                            int sumK = ((seedK ^ 0xf | commonK) << 1)
                                    - ~-((seedK | 0xf) & ~commonK) - 1;
                            mixState = sumK % 128;
                            if ((sumK % 2 != 0 ? 0 : 1) != 1) {
                                z3.multiply(z2);
                                try {
                                    throw null;
                                } catch (Throwable e) {
                                    throw e;
                                }
                            }
                            z3 = z3.multiply(z2);
                            int stateL = mixState;
                            int xoredL = stateL ^ 0x71;
                            int carryL = (stateL & 0x71) << 1;
                            int sumL = (xoredL & carryL) + (carryL | xoredL);
                            mixSeed = sumL % 128;
                            int parityL = sumL % 2;
                        }
                        // l3 is computed after z3 has gained its z2 factor but before the z1
                        // factor below, so moving the z1 multiplication above this line would
                        // change l3.
                        l3 = au2.add(bSquared).squarePlusProduct(z3, y1.add(z1));
                        // The z1 factor is applied to z3 last, only when z1 is not one.
                        if ((!z1IsOne ? 0 : 1) == 0) {
                            int seedM = mixSeed;
                            int sumM = (seedM & 0x4b) - ~(seedM | 0x4b) - 1;
                            mixState = sumM % 128;
                            if ((sumM % 2 != 0 ? 0 : 1) != 1) {
                                z3.multiply(z1);
                                try {
                                    throw null;
                                } catch (Throwable e) {
                                    throw e;
                                }
                            }
                            z3 = z3.multiply(z1);
                        }
                    }
                    // The sum uses the four-argument constructor, with z3 as the only element of
                    // zs.
                    LayoutNode2 sumPoint = new LayoutNode2(curve, x3, l3, new AsnPublicKey[]{z3});
                    int nextN = mixState + 119;
                    mixSeed = nextN % 128;
                    if ((nextN % 2 == 0 ? 58 : 37) != 58) {
                        return sumPoint;
                    }
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                // Same-x case (b is zero): the parity test picks the branch that checks a.
                int stateO = mixState;
                int sumO = (stateO & 0x65) + (stateO | 0x65);
                mixSeed = sumO % 128;
                if ((sumO % 2 == 0 ? 31 : 89) != 31) {
                    // A zero a means the operands agree on both combined values, so the sum is
                    // point doubled; a nonzero a gives infinity.
                    if ((a.isZero() ? 9 : 40) != 40) {
                        int seedP = mixSeed;
                        int sumP = ((seedP | 0x4a) << 1) - (seedP ^ 0x4a);
                        int nextP = ((sumP | 0xffffffff) << 1) - ~sumP;
                        mixState = nextP % 128;
                        int parityP = nextP % 2;
                        // point.twice() re-enters dispatch with index 0 and runs twicePoint.
                        KeyPair2 doubledPoint = point.twice();
                        int stateQ = mixState;
                        int sumQ = ((stateQ | 0xf) << 1) - (stateQ ^ 0xf);
                        mixSeed = sumQ % 128;
                        int parityQ = sumQ % 2;
                        return doubledPoint;
                    }
                    // A nonzero a with a zero b yields the curve's infinity from
                    // curve.getInfinity().
                    KeyPair2 infinity = curve.getInfinity();
                    int nextR = mixSeed + 105;
                    mixState = nextR % 128;
                    int parityR = nextR % 2;
                    return infinity;
                }
                a.isZero();
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // Reached when other is at infinity: the sum is point itself.
            int nextS = mixSeed + 83;
            int stateS = mixState = nextS % 128;
            int parityS = nextS % 2;
            int nextT = stateS + 47;
            mixSeed = nextT % 128;
            int parityT = nextT % 2;
            return point;
        }
        int hash = System.identityHashCode(point);
        int hashLow = hash & 0;
        int notHash = (hash & 0 | ~hash & ~0) & ~0;
        int mergedA = notHash & hashLow | hashLow ^ notHash;
        int orA = mergedA ^ 0x3ed25187 | mergedA & 0x3ed25187;
        int maskedA = orA & ~0;
        int notOrA = (~orA | maskedA) & ~maskedA;
        int xorB = ~notOrA & 0x656ccc8e | 0x9a933371 & notOrA;
        int andB = notOrA & 0x656ccc8e;
        int termB = -(-((andB & xorB | xorB ^ andB) * 764));
        int negTermB = -((termB | 0xffffffff) & ~(termB & ~0));
        int xorC = mergedA ^ 0x656ccc8e;
        int andC = mergedA & 0x656ccc8e;
        int orC = andC & xorC | xorC ^ andC;
        int maskedC = orC & ~0;
        int notOrC = (~orC | maskedC) & (~(maskedC & ~0) & (maskedC | 0xffffffff));
        int partialC = ((0xbe857d69 | negTermB) << 1) - (negTermB ^ 0xbe857d69) - 0 - 1
                + (notOrC & 0x1a921101 | (~notOrC & 0x1a921101 | 0xe56deefe & notOrC)) * -1528;
        int notHashD = (hash | 0xffffffff) & ~(hash & ~0) & ~0;
        int orD = notHashD & hashLow | hashLow ^ notHashD | 0x3ed25187;
        int notOrD = ~orD & ~0 | orD & 0;
        int andD = 0x5bbe9d09 & notOrD;
        int xorD = (notOrD | 0x5bbe9d09) & ~andD;
        int termD = (xorD & andD | xorD ^ andD) * 764;
        int andE = partialC & termD;
        int left = ((partialC ^ termD | andE) << 1) - ((termD | partialC) & ~andE);
        int hashAgain = System.identityHashCode(point);
        int notHashAgain = ~(hashAgain & ~0) & (hashAgain | 0xffffffff);
        int xorF = ~notHashAgain & 0xdffedefd | 0x20012102 & notHashAgain;
        int andF = notHashAgain & 0xdffedefd;
        int termF = (andF & xorF | xorF ^ andF) * 494;
        int partialF = (0x8c64c4d5 & termF) + (termF | 0x8c64c4d5);
        int lowG = hashAgain & 0;
        int notHashG = (~hashAgain & ~0 | lowG) & ~0;
        int mergedG = notHashG & lowG | lowG ^ notHashG;
        int andG = mergedG & 0x5ffc9cfd;
        int xorG = (mergedG | 0x5ffc9cfd) & ~andG;
        int orG = xorG & andG | xorG ^ andG;
        int notOrG = (orG | 0xffffffff) & ~(orG & ~0);
        int xorH = ~notOrG & 0x43789878 | 0xbc876787 & notOrG;
        int andH = notOrG & 0x43789878;
        int orH = andH & xorH | xorH ^ andH;
        int andI = orH & 0x80024200;
        int xorI = (orH | 0x80024200) & ~andI;
        int termI = -(-((xorI & andI | xorI ^ andI) * 494));
        int andJ = partialF & termI;
        int orJ = termI | partialF;
        if ((left > (andJ & orJ) + (orJ | andJ) ? 66 : 35) != 35) {
            try {
                int trap = 27 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        // Reached when point is at infinity: the result is other, returned as it is, including
        // when other is also at infinity.
        return other;
    }

    /**
     * Infinity comes back as point itself, and so does a zero x when the method returns. Otherwise
     * it returns a new LayoutNode2 with the same x and z and y replaced by y + z.
     */
    private static Object negatePoint(Object[] args) {
        int zero = 0;
        KeyPair2 point = (LayoutNode2) args[0];
        int seed = mixSeed;
        int xored = seed ^ 0x79;
        int doubled = (seed & 0x79 | xored) << 1;
        int negated = -xored;
        int sum = (doubled ^ negated) + ((doubled & negated) << 1);
        mixState = sum % 128;
        int parity = sum % 2;
        // An infinity point is its own result; mixSeed is written twice here and the second value
        // is the one kept.
        if ((point.isInfinity() ? 1 : 0) != 0) {
            int state = mixState;
            int sumA = (state ^ 0x19) + ((state & 0x19) << 1);
            mixSeed = sumA % 128;
            int parityA = sumA % 2;
            int commonB = state & 0x6f;
            int sumB = commonB + (state ^ 0x6f | commonB);
            mixSeed = sumB % 128;
            int parityB = sumB % 2;
            return point;
        }
        AsnPublicKey x = point.x;
        // Zero-x case: the even branch of sumB returns point unchanged.
        if ((x.isZero() ? 0 : 1) != 1) {
            int state = mixState;
            int common = state & 0x59;
            int doubledA = (state ^ 0x59 | common) << 1;
            int negatedA = -(~common & (state | 0x59));
            int sumA = (doubledA ^ negatedA) + ((doubledA & negatedA) << 1);
            mixSeed = sumA % 128;
            if ((sumA % 2 == 0 ? 0 : 1) != 0) {
                int commonB = state & 9;
                int sumB = commonB + (state ^ 9 | commonB);
                mixSeed = sumB % 128;
                if ((sumB % 2 == 0 ? 1 : zero) != 1) {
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
        AsnPublicKey y = point.y;
        AsnPublicKey z = point.zs[0];
        // The new zs array holds the same z object as point, not a new value, and the curve is
        // read from point.curve.
        LayoutNode2 negatedPoint = new LayoutNode2(point.curve, x,
                y.add(z), new AsnPublicKey[]{z});
        int seedC = mixSeed;
        int sumC = (seedC ^ 5) + ((seedC & 5) << 1);
        mixState = sumC % 128;
        if ((sumC % 2 != 0 ? 33 : 12) == 12) {
            return negatedPoint;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Doubles point. Infinity returns point and a zero x returns curve infinity; otherwise t = y^2
     * + y*z + z^2, with the z factors dropped when z is one. The result has x = t^2, z = t*z^2 and
     * a third value built from x*z, t and y*z.
     */
    private static Object twicePoint(Object[] args) {
        int zero = 0;
        KeyPair2 point = (LayoutNode2) args[0];
        int next = mixState + 124 - 1;
        mixSeed = next % 128;
        int parity = next % 2;
        // An infinity point skips the computation and reaches the end, where it is returned as is.
        int infinityFlag = point.isInfinity() ? 98 : 6;
        int seventyFour = 74;
        if (infinityFlag != 98) {
            Context2 curve = point.getCurve();
            AsnPublicKey x1 = point.x;
            int zeroFlag = x1.isZero() ? 45 : 13;
            int fortyTwo = 42;
            // A zero x1 doubles to infinity: the odd branch returns curve.getInfinity().
            if (zeroFlag != 13) {
                int nextA = mixState + 116 - 1;
                mixSeed = nextA % 128;
                if ((nextA % 2 != 0 ? 1 : zero) == 1) {
                    KeyPair2 infinity = curve.getInfinity();
                    int state = mixState;
                    int xored = state ^ 0x23;
                    int sumB = ((state & 0x23 | xored) << 1) - ~-xored - 1;
                    mixSeed = sumB % 128;
                    if ((sumB % 2 != 0 ? 43 : fortyTwo) == 43) {
                        return infinity;
                    }
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                curve.getInfinity();
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            AsnPublicKey l1 = point.y;
            AsnPublicKey z1 = point.zs[0];
            boolean z1IsOne = z1.isOne();
            AsnPublicKey l1z1;
            // When z1 is one, l1z1 is l1 itself, which saves a multiplication.
            if ((z1IsOne ? 80 : 49) != 49) {
                int state = mixState;
                int common = state & 0x1f;
                int xored = ~common & (state | 0x1f);
                int carry = -(-(common << 1));
                int sumC = (xored & carry) + (carry | xored);
                mixSeed = sumC % 128;
                int parityC = sumC % 2;
                int sumD = ((state | 0x5e) << 1) - (state ^ 0x5e);
                int nextD = ~sumD + ((sumD & ~0) << 1);
                mixSeed = nextD % 128;
                int parityD = nextD % 2;
                l1z1 = l1;
            } else {
                l1z1 = l1.multiply(z1);
                int nextE = mixSeed + 11;
                mixState = nextE % 128;
                int parityE = nextE % 2;
            }
            AsnPublicKey z1Squared;
            // When z1 is one, the else branch uses z1 in place of its square, since one squared is
            // one.
            if ((z1IsOne ? 0 : 1) != 0) {
                z1Squared = z1.square();
                int seed = mixSeed;
                int common = seed & 0x17;
                int doubled = (seed ^ 0x17 | common) << 1;
                int negated = -(~common & (seed | 0x17));
                int sumF = (doubled & negated) + (negated | doubled);
                mixState = sumF % 128;
                int parityF = sumF % 2;
            } else {
                int seed = mixSeed;
                int sumG = (seed & 0x71) + (seed | 0x71);
                int stateG = sumG % 128;
                mixState = stateG;
                if ((sumG % 2 != 0 ? 26 : 81) != 81) {
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                int sumH = ((stateG | 0x5e) << 1) - (stateG ^ 0x5e);
                int nextH = ((sumH | 0xffffffff) << 1) - ~sumH;
                mixSeed = nextH % 128;
                int parityH = nextH % 2;
                z1Squared = z1;
            }
            // t = l1^2 + l1*z1 + z1^2, each term formed as above.
            AsnPublicKey t = l1.square().add(l1z1).add(z1Squared);
            // A zero t gives the special result with t as x and the square root of curve.getB() as
            // y, built with the three-argument constructor.
            if (t.isZero()) {
                LayoutNode2 result = new LayoutNode2(curve, t, curve.getB().sqrt());
                int nextI = mixState + 102 - 1;
                mixSeed = nextI % 128;
                int parityI = nextI % 2;
                return result;
            }
            // x3 is t squared whatever z1 is.
            AsnPublicKey x3 = t.square();
            AsnPublicKey z3;
            // z3 is t * z1^2 when z1 is not one, and t itself when it is.
            if ((z1IsOne ? 74 : 21) != 74) {
                z3 = t.multiply(z1Squared);
                int nextJ = mixSeed + 113;
                mixState = nextJ % 128;
                int parityJ = nextJ % 2;
            } else {
                int state = mixState;
                int sumK = ((state | 6) << 1) - (state ^ 6);
                int nextK = ~sumK + ((sumK & ~0) << 1);
                mixSeed = nextK % 128;
                if ((nextK % 2 == 0 ? 0 : 1) == 0) {
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                int xoredL = state & ~0x51 | ~state & 0x51;
                int carryL = (state & 0x51) << 1;
                int sumL = (xoredL & carryL) + (carryL | xoredL);
                mixSeed = sumL % 128;
                int parityL = sumL % 2;
                z3 = t;
            }
            int finalSum;
            // x1 is scaled by z1 only now, after t, x3 and z3 are fixed, and only the l3 line
            // below uses the scaled value.
            if ((z1IsOne ? 23 : 55) != 23) {
                x1 = x1.multiply(z1);
                int state = mixState;
                int common = state & 0x55;
                int ored = -(-(state ^ 0x55 | common));
                finalSum = (common ^ ored) + ((ored & common) << 1);
                mixSeed = finalSum % 128;
            } else {
                int state = mixState;
                int common = state & 0x47;
                int ored = state ^ 0x47 | common;
                int sumM = (common ^ ored) + ((ored & common) << 1);
                int seedM = sumM % 128;
                mixSeed = seedM;
                int parityM = sumM % 2;
                int xoredN = seedM ^ 0x71;
                int doubledN = (seedM & 0x71 | xoredN) << 1;
                int negatedN = -xoredN;
                finalSum = (doubledN ^ negatedN) + ((doubledN & negatedN) << 1);
                mixState = finalSum % 128;
            }
            int finalParity = finalSum % 2;
            // l3 is x1.squarePlusProduct(t, l1z1) plus x3 plus z3, using the scaled x1 and the
            // l1z1 from the first step.
            AsnPublicKey l3 = x1.squarePlusProduct(t, l1z1).add(x3).add(z3);
            LayoutNode2 doubledPoint = new LayoutNode2(curve, x3, l3, new AsnPublicKey[]{z3});
            int state = mixState;
            int sumO = (state ^ 0x2a) + ((state & 0x2a) << 1);
            int nextO = (sumO & ~0) + (sumO | 0xffffffff);
            mixSeed = nextO % 128;
            int parityO = nextO % 2;
            return doubledPoint;
        }
        int seed = mixSeed;
        int common = seed & 0x73;
        int sumP = common - ~-(-(seed ^ 0x73 | common)) - 1;
        mixState = sumP % 128;
        if ((sumP % 2 == 0 ? 93 : seventyFour) != 93) {
            try {
                int trap = 1 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        // Infinity case: the input point is returned unchanged.
        return point;
    }

    @Override
    public final KeyPair2 negate() {
        // 46574525 + -46574524 = 1, so dispatch runs negatePoint; the identity hash does not
        // change the index.
        return (KeyPair2) dispatch(new Object[]{this}, 46574525, -46574524, System.identityHashCode(this));
    }

    @Override
    public final KeyPair2 twice() {
        // -554333480 + 554333480 = 0, which dispatch treats like any index other than 1, 2 or 3
        // and sends to twicePoint.
        return (KeyPair2) dispatch(new Object[]{this}, -554333480, 554333480, System.identityHashCode(this));
    }

    @Override
    public final KeyPair2 add(KeyPair2 other) {
        // -1798818918 + 1798818920 = 2, so dispatch runs addPoint with this and other in that
        // order.
        return (KeyPair2) dispatch(new Object[]{this, other}, -1798818918, 1798818920,
                System.identityHashCode(this));
    }

    @Override
    public final AsnPublicKey getYCoord() {
        // -481937798 + 481937801 = 3, so dispatch runs yCoord; addPoint reaches this method
        // through normalize().getYCoord().
        return (AsnPublicKey) dispatch(new Object[]{this}, -481937798, 481937801, System.identityHashCode(this));
    }

    /**
     * Used for the general results of add, twice and negate, which all pass a one-element zs
     * array.
     */
    private LayoutNode2(Context2 curve, AsnPublicKey x, AsnPublicKey y, AsnPublicKey[] zs) {
        super(curve, x, y, zs);
    }

    /**
     * Used for the special results whose x is zero, where y is the square root of curve.getB() and
     * no zs array is given.
     */
    LayoutNode2(Context2 curve, AsnPublicKey x, AsnPublicKey y) {
        super(curve, x, y);
    }
}
