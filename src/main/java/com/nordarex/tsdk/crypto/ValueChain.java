/*
 * Carries out group operations on curve points stored as x, a stored y and a single z. The stored
 * y is not the affine y, and branchFour converts it. Each public operation packs its operands into
 * an Object array and calls dispatch with two int constants. Their sum selects a private static
 * branch: negation, addition, doubling or recovery of the affine y. The branches read the x, y and
 * zs[0] fields directly, build results through the constructors, and return infinity or an operand
 * unchanged for degenerate inputs.
 */
package com.nordarex.tsdk.crypto;

public final class ValueChain extends KeyPair2.Binary {

    // Picks the operation from first + second; the identity argument does not change the choice.
    public static Object dispatch(Object[] args, int first, int second, int identity) {
        // Selector 1 maps to doubling, 2 to addition, 3 to negation, and every other value to the
        // affine y branch.
        int selector = first + second;
        return selector != 1
                ? selector != 2 ? selector != 3 ? branchFour(args) : branchOne(args)
                : branchTwo(args) : branchThree(args);
    }

    private ValueChain(Context2 group, Value condition, Value lhs, Value[] rhsVars) {
        // Arrays.copyOf with AsnPublicKey[].class builds a new array of that type, so an element
        // that is not an AsnPublicKey makes the copy throw ArrayStoreException. The casts on
        // condition and lhs throw ClassCastException likewise.
        super(group, (AsnPublicKey) condition, (AsnPublicKey) lhs, java.util.Arrays.copyOf(rhsVars, rhsVars.length, AsnPublicKey[].class));
    }

    ValueChain(Context2 group, Value condition, Value lhs) {
        // The branches use this constructor for results whose x is zero, paired with the square
        // root of the curve's b.
        super(group, (AsnPublicKey) condition, (AsnPublicKey) lhs);
    }

    @Override
    public final KeyPair2 negate() {
        // -1894551640 + 1894551643 = 3, so dispatch routes to branchOne.
        return (KeyPair2) dispatch(new Object[]{this}, -1894551640, 1894551643,
                System.identityHashCode(this));
    }

    @Override
    public final KeyPair2 twice() {
        // 1331317099 - 1331317098 = 1, which selects branchThree.
        return (KeyPair2) dispatch(new Object[]{this}, 1331317099, -1331317098,
                System.identityHashCode(this));
    }

    @Override
    public final KeyPair2 add(KeyPair2 viewNode) {
        // -1042777915 + 1042777917 = 2, which selects branchTwo with this as the left operand.
        return (KeyPair2) dispatch(new Object[]{this, viewNode}, -1042777915, 1042777917,
                System.identityHashCode(this));
    }

    @Override
    public final AsnPublicKey getYCoord() {
        // The constants sum to 0, which matches no other case, so dispatch falls through to
        // branchFour.
        return (AsnPublicKey) dispatch(new Object[]{this}, -866878457, 866878457,
                System.identityHashCode(this));
    }

    // Negation.
    private static Object branchOne(Object[] padGroup) {
        KeyPair2 leftNavExpr = (ValueChain) padGroup[0];
        // Infinity and points with x zero come back as is; otherwise the result keeps x and z and
        // replaces the stored y with y + z.
        if (!leftNavExpr.isInfinity()) {
            Value statsCondExpr = leftNavExpr.x;
            if (!statsCondExpr.isZero()) {
                Value y = leftNavExpr.y;
                Value z = leftNavExpr.zs[0];
                return new ValueChain(leftNavExpr.curve, statsCondExpr, y.add(z), new Value[]{z});
            }
            return leftNavExpr;
        }
        return leftNavExpr;
    }

    // Addition of two points.
    private static Object branchTwo(Object[] padGroup) {
        KeyPair2 leftNavExpr = (ValueChain) padGroup[0];
        KeyPair2 rightNavExpr = (KeyPair2) padGroup[1];
        if (leftNavExpr.isInfinity()) {
            return rightNavExpr;
        }
        if (rightNavExpr.isInfinity()) {
            return leftNavExpr;
        }
        Context2 leftGroupExpr = leftNavExpr.getCurve();
        Value statsCondExpr = leftNavExpr.x;
        Value otherX = rightNavExpr.getRawXCoord();
        // When this x is zero, the sum is infinity if the other x is also zero; otherwise the
        // operands are swapped so the other point's add does the work.
        if (statsCondExpr.isZero()) {
            if (otherX.isZero()) {
                return leftGroupExpr.getInfinity();
            }
            return rightNavExpr.add(leftNavExpr);
        }
        Value y = leftNavExpr.y;
        Value z = leftNavExpr.zs[0];
        Value otherY = rightNavExpr.getRawYCoord();
        Value otherZ = rightNavExpr.getZCoord(0);
        boolean zIsOne = z.isOne();
        Value scaledOtherY;
        Value scaledOtherX;
        // Each side is multiplied by the other point's z to bring both to a common denominator,
        // and the isOne checks skip multiplications by one.
        if (zIsOne) {
            scaledOtherY = otherY;
            scaledOtherX = otherX;
        } else {
            scaledOtherX = otherX.multiply(z);
            scaledOtherY = otherY.multiply(z);
        }
        boolean otherZIsOne = otherZ.isOne();
        Value scaledY;
        if (otherZIsOne) {
            scaledY = y;
        } else {
            statsCondExpr = statsCondExpr.multiply(otherZ);
            scaledY = y.multiply(otherZ);
        }
        Value sumY = scaledY.add(scaledOtherY);
        Value sumX = statsCondExpr.add(scaledOtherX);
        // Equal scaled x means the points share x: differing y gives infinity, while equal y is
        // the same point and goes to twice.
        if (sumX.isZero()) {
            if (!sumY.isZero()) {
                return leftGroupExpr.getInfinity();
            }
            return leftNavExpr.twice();
        }
        Value resultX;
        Value resultY;
        Value resultZ;
        // When the other x is zero, the left point is normalized and the result is formed in
        // affine terms, so resultZ is one.
        if (otherX.isZero()) {
            KeyPair2 normalized = leftNavExpr.normalize();
            Value normalX = normalized.getXCoord();
            Value normalY = normalized.getYCoord();
            Value slope = normalY.add(otherY).divide(normalX);
            resultX = slope.square().add(slope).add(normalX).add(leftGroupExpr.getA());
            if (resultX.isZero()) {
                return new ValueChain(leftGroupExpr, resultX, leftGroupExpr.getB().sqrt());
            }
            resultY = slope.multiply(normalX.add(resultX)).add(resultX).add(normalY)
                    .divide(resultX).add(resultX);
            resultZ = leftGroupExpr.fromBigInteger(Constants.ONE);
        } else {
            Value sumXSquared = sumX.square();
            Value productX = sumY.multiply(statsCondExpr);
            Value productOtherX = sumY.multiply(scaledOtherX);
            resultX = productX.multiply(productOtherX);
            // A zero result x returns the point with x zero and y equal to sqrt(b).
            if (resultX.isZero()) {
                return new ValueChain(leftGroupExpr, resultX, leftGroupExpr.getB().sqrt());
            }
            resultZ = sumY.multiply(sumXSquared);
            // resultZ picks up a factor of each input z, skipping the multiply when that z is one.
            if (!otherZIsOne) {
                resultZ = resultZ.multiply(otherZ);
            }
            resultY = productOtherX.add(sumXSquared).squarePlusProduct(resultZ, y.add(z));
            if (!zIsOne) {
                resultZ = resultZ.multiply(z);
            }
        }
        return new ValueChain(leftGroupExpr, resultX, resultY, new Value[]{resultZ});
    }

    // Doubling.
    private static Object branchThree(Object[] padGroup) {
        KeyPair2 leftNavExpr = (ValueChain) padGroup[0];
        if (leftNavExpr.isInfinity()) {
            return leftNavExpr;
        }
        Context2 leftGroupExpr = leftNavExpr.getCurve();
        Value statsCondExpr = leftNavExpr.x;
        // A point with x zero doubles to infinity.
        if (statsCondExpr.isZero()) {
            return leftGroupExpr.getInfinity();
        }
        Value y = leftNavExpr.y;
        Value z = leftNavExpr.zs[0];
        boolean zIsOne = z.isOne();
        Value scaledY;
        if (zIsOne) {
            scaledY = y;
        } else {
            scaledY = y.multiply(z);
        }
        Value zSquared;
        if (!zIsOne) {
            zSquared = z.square();
        } else {
            zSquared = z;
        }
        Value scaledA = leftGroupExpr.getA();
        if (!zIsOne) {
            scaledA = scaledA.multiply(zSquared);
        }
        // With scaledY = y·z and scaledA = a·z², sum is y² + y·z + a·z². A zero sum gives the
        // point with x zero and y sqrt(b).
        Value sum = y.square().add(scaledY).add(scaledA);
        if (sum.isZero()) {
            return new ValueChain(leftGroupExpr, sum, leftGroupExpr.getB().sqrt());
        }
        // resultX = sum², and resultZ = sum·z², or just sum when z is one.
        Value resultX = sum.square();
        Value resultZ;
        if (!zIsOne) {
            resultZ = sum.multiply(zSquared);
        } else {
            resultZ = sum;
        }
        if (!zIsOne) {
            // x is scaled by z only when z is not one, matching the scaling applied to y and a.
            statsCondExpr = statsCondExpr.multiply(z);
        }
        Value resultY = statsCondExpr.squarePlusProduct(sum, scaledY).add(resultX).add(resultZ);
        return new ValueChain(leftGroupExpr, resultX, resultY, new Value[]{resultZ});
    }

    // Affine y coordinate.
    private static Object branchFour(Object[] padGroup) {
        KeyPair2 leftNavExpr = (ValueChain) padGroup[0];
        Value statsCondExpr = leftNavExpr.x;
        Value rightNavExpr = leftNavExpr.y;
        // For a finite point with nonzero x, the affine y is (y + x)·x, divided by z unless z is
        // one. Infinity or x zero returns the stored y unchanged.
        if (!leftNavExpr.isInfinity()) {
            if (!statsCondExpr.isZero()) {
                Value conditionExpr = rightNavExpr.add(statsCondExpr).multiply(statsCondExpr);
                Value z = leftNavExpr.zs[0];
                if (!z.isOne()) {
                    conditionExpr = conditionExpr.divide(z);
                }
                return conditionExpr;
            }
        }
        return rightNavExpr;
    }
}
