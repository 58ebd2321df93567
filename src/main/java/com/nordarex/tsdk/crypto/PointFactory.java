/*
 * Implements point addition, doubling, negation and a derived second coordinate for curve points
 * whose coordinates are field elements. Each public override packs its arguments into an Object
 * array and calls the static dispatch, which picks one of four private workers from key + offset.
 * The workers read the point's x, y, zs[0] and curve, combine them with field add, multiply,
 * square and divide, and return either a new PointFactory or an existing point. Addition also
 * works directly on the elements' long arrays through Accumulator and Dispatcher3. The workers all
 * update the static guard and token counters, which are shared by every instance.
 */
package com.nordarex.tsdk.crypto;

/**
 * The x, y, zs and curve fields that the workers read belong to the KeyPair2 hierarchy, so they
 * are reached through a KeyPair2-typed local.
 */
public final class PointFactory extends KeyPair2.Binary {
    // Counters mixed on every call; their parity steers the guarded branches below.
    private static int guard = 0;
    private static int token = 1;

    /**
     * Used for results that carry an explicit z array; each worker passes a fresh one-element
     * array holding the new z.
     */
    private PointFactory(Context2 group, AsnPublicKey value, AsnPublicKey y, AsnPublicKey[] children) {
        super(group, value, y, children);
    }

    /**
     * The workers use this two-argument form only for degenerate results whose second coordinate
     * is group.getB().
     */
    PointFactory(Context2 group, AsnPublicKey value, AsnPublicKey y) {
        super(group, value, y);
    }

    @Override
    public final KeyPair2 add(KeyPair2 other) {
        // 445117010 + (-445117009) = 1, so dispatch routes to computeCombined with this point at
        // args[0] and other at args[1]; the identity hash has no effect on the choice.
        return ((KeyPair2) dispatch(new Object[]{this, other}, 445117010, -445117009, System.identityHashCode(this)));
    }

    @Override
    public final AsnPublicKey getYCoord() {
        // 1556368522 + (-1556368520) = 2 selects computeValue.
        return ((AsnPublicKey) dispatch(new Object[]{this}, 1556368522, -1556368520, System.identityHashCode(this)));
    }

    @Override
    public final KeyPair2 negate() {
        // -776413411 + 776413414 = 3 selects computeLeft.
        return ((KeyPair2) dispatch(new Object[]{this}, -776413411, 776413414, System.identityHashCode(this)));
    }

    @Override
    public final KeyPair2 twice() {
        // The two constants cancel to 0, which no case lists, so the default branch runs
        // computeRight.
        return ((KeyPair2) dispatch(new Object[]{this}, 1976533476, -1976533476, System.identityHashCode(this)));
    }

    // The selector works out to key + offset; seed only takes part in the mixing.
    public static Object dispatch(Object[] args, int key, int offset, int seed) {
        // The seed cancels because ~(offset|seed) and the ~offset&seed half of the last OR sum to
        // -(offset|seed) - 1 + (~offset & seed), and the two bit sets being ORed there never
        // overlap; the remaining terms reduce to key + offset.
        int notKey = ~key;
        switch (key * -419 + offset * 421 + ~(offset | seed) * 420 + (offset | notKey) * -420
                + (~(notKey | ~offset) | ~(offset | ~seed)) * 420) {
            case 1:
                return computeCombined(args);
            case 2:
                return computeValue(args);
            case 3:
                return computeLeft(args);
            // Selector 0 and any other unlisted sum land here.
            default:
                return computeRight(args);
        }
    }

    /**
     * Negation: the point at infinity and a point with zero x are returned as is; otherwise the
     * result keeps x and z and replaces y with y + z.
     */
    private static Object computeLeft(Object[] args) {
        int zero = 0;
        KeyPair2 point = (PointFactory) args[0];
        int state = token;
        // With mixed = state | 5, next = (low & mixed) + (mixed | low) equals state + 5; for
        // example token 1 gives next 6 and guard 6.
        int low = state & 5;
        int mixed = state ^ 5 | low;
        int next = (low & mixed) + (mixed | low);
        guard = next % 128;
        if ((next % 2 != 0 ? 1 : 0) == 0) {
            // An infinite point skips to the counter updates at the end of this branch and is
            // returned unchanged.
            if ((point.isInfinity() ? 1 : 0) != 1) {
                AsnPublicKey x = point.x;
                // A zero x makes the point its own negation here, so the input object is returned.
                if ((x.isZero() ? 1 : 0) != 0) {
                    int counter = token;
                    int step = ((counter | 0x25) << 1) - (counter ^ 0x25);
                    guard = step % 128;
                    if ((step % 2 == 0 ? 1 : zero) == 1) {
                        counter += 40;
                        int after = counter - 1;
                        guard = after % 128;
                        int parity = after % 2;
                        return point;
                    }
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                AsnPublicKey y = point.y;
                AsnPublicKey z = point.zs[0];
                // The result shares the x and z objects of the input; only y changes, to y + z.
                PointFactory result = new PointFactory(point.curve, x, y.add(z), new AsnPublicKey[]{z});
                int counter = guard;
                int flipped = counter ^ 0x4f;
                int doubled = (counter & 0x4f | flipped) << 1;
                int negated = -flipped;
                int step = ((doubled | negated) << 1) - (doubled ^ negated);
                token = step % 128;
                if ((step % 2 == 0 ? 1 : 0) != 1) {
                    return result;
                }
                try {
                    int fault = 27 / 0;
                    return result;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // This and the following steps only advance guard and token; the value returned is
            // still the input point.
            int counter = guard;
            int sum = (counter ^ 0x22) + ((counter & 0x22) << 1);
            int step = ((sum | 0xffffffff) << 1) - ~sum;
            int updated = step % 128;
            token = updated;
            int parity = step % 2;
            int after = (updated & 0x59) + (updated | 0x59);
            guard = after % 128;
            int parity2 = after % 2;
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
     * Second coordinate: returns the stored y for an infinite point or a zero x; otherwise returns
     * (y + x) * x, divided by z unless z is one.
     */
    private static Object computeValue(Object[] args) {
        KeyPair2 point = (PointFactory) args[0];
        int state = guard;
        int flipped = state & ~0x35 | ~state & 0x35;
        int carry = (state & 0x35) << 1;
        // Because 2(a|b) - (a^b) = a + b, next equals state + 0x35; guard 6 gives 59, which is odd
        // and takes the else branch.
        int next = ((flipped | carry) << 1) - (carry ^ flipped);
        token = next % 128;
        AsnPublicKey y;
        check: {
            AsnPublicKey x;
            if ((next % 2 == 0 ? 1 : 0) != 0) {
                x = point.x;
                y = point.y;
                boolean infinity = point.isInfinity();
                int flag;
                try {
                    int fault = 93 / 0;
                    flag = !infinity ? 0 : 1;
                } catch (Throwable e) {
                    throw e;
                }
                if (flag != 0) {
                    break check;
                }
            } else {
                x = point.x;
                y = point.y;
                // 78 is chosen only when the point is not infinite; 36 leaves the block, so y is
                // returned unchanged.
                if ((!point.isInfinity() ? 78 : 36) != 78) {
                    break check;
                }
            }
            // A zero x also leaves the block, returning the raw y.
            if ((x.isZero() ? 0 : 1) == 1) {
                AsnPublicKey result = y.add(x).multiply(x);
                AsnPublicKey z = point.zs[0];
                // 86 means z is not one, and only then is the product divided by z; with z equal
                // to one the product is returned as computed.
                if ((!z.isOne() ? 86 : 90) == 86) {
                    int counter = guard;
                    int low = counter & 0x6d;
                    int step = low + (counter ^ 0x6d | low);
                    token = step % 128;
                    int odd = step % 2;
                    result = result.divide(z);
                    int counter2 = guard;
                    int flipped2 = counter2 & ~0x17 | ~counter2 & 0x17;
                    int carry2 = -(-((counter2 & 0x17) << 1));
                    int step2 = ((flipped2 | carry2) << 1) - (carry2 ^ flipped2);
                    token = step2 % 128;
                    int odd2 = step2 % 2;
                }
                int counter = token;
                int doubled = (counter | 0x65) << 1;
                int negated = -(~counter & 0x65 | counter & ~0x65);
                int step = (doubled ^ negated) + ((negated & doubled) << 1);
                guard = step % 128;
                if ((step % 2 != 0 ? 82 : 71) != 71) {
                    try {
                        int fault = 9 / 0;
                        return result;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                return result;
            }
        }
        // Reached only for an infinite point or a zero x.
        int counter = guard;
        int step = (counter & ~0x45 | ~counter & 0x45) + ((counter & 0x45) << 1);
        token = step % 128;
        int odd = step % 2;
        return y;
    }

    /**
     * Addition: handles infinity and zero-x inputs first, then either works in affine form when
     * other's x is zero, or scales both points by each other's z through Accumulator on long
     * arrays and assembles a result with a new z.
     */
    private static Object computeCombined(Object[] args) {
        KeyPair2 point = (PointFactory) args[0];
        KeyPair2 other = (KeyPair2) args[1];
        int state = guard;
        // (a & b) + (a | b) = a + b, so next is state + 2 - 1 = state + 1.
        int next = (state & 2) + (state | 2) - 0 - 1;
        token = next % 128;
        int parity = next % 2;
        // An infinite first operand yields the other operand itself.
        if ((point.isInfinity() ? 1 : 0) != 0) {
            int counter = guard;
            int step = (counter & 0x44) + (counter | 0x44) - 0 - 1;
            token = step % 128;
            if ((step % 2 == 0 ? 63 : 4) != 63) {
                return other;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        // An infinite other operand skips to the end, where this point is returned.
        if ((other.isInfinity() ? 1 : 0) != 1) {
            Context2 group = point.getCurve();
            FieldElement571 x1 = (FieldElement571) point.x;
            // Other's coordinates are read through getRawXCoord, getRawYCoord and getZCoord(0), so
            // they are taken as stored, without normalizing.
            FieldElement571 x2 = (FieldElement571) other.getRawXCoord();
            if ((x1.isZero() ? 1 : 0) != 1) {
                FieldElement571 y1 = (FieldElement571) point.y;
                FieldElement571 z1 = (FieldElement571) point.zs[0];
                FieldElement571 y2 = (FieldElement571) other.getRawYCoord();
                FieldElement571 z2 = (FieldElement571) other.getZCoord(0);
                // Selector 0 of Dispatcher3 (1559149273 - 1559149273) yields the four long arrays
                // used as output buffers for the Accumulator calls; which value each holds changes
                // as the steps proceed.
                long[] tmp1 = (long[]) Dispatcher3.dispatch(new Object[0], 1559149273, -1559149273, (int) System.currentTimeMillis());
                long[] tmp2 = (long[]) Dispatcher3.dispatch(new Object[0], 1559149273, -1559149273, (int) System.currentTimeMillis());
                long[] tmp3 = (long[]) Dispatcher3.dispatch(new Object[0], 1559149273, -1559149273, (int) System.currentTimeMillis());
                long[] tmp4 = (long[]) Dispatcher3.dispatch(new Object[0], 1559149273, -1559149273, (int) System.currentTimeMillis());
                long[] z1Factor;
                // 67 means z1 is one; then z1Factor stays null and other's coordinates are used
                // unscaled. Otherwise Accumulator selector 5 (973147710 - 973147705) derives the
                // factor from z1.value.
                if ((z1.isOne() ? 67 : 70) != 70) {
                    int counter = token;
                    int step = counter + 105;
                    guard = step % 128;
                    if ((step % 2 != 0 ? 98 : 88) == 98) {
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    int step2 = (counter & ~0x73 | ~counter & 0x73) + ((counter & 0x73) << 1);
                    guard = step2 % 128;
                    int odd = step2 % 2;
                    z1Factor = null;
                } else {
                    z1Factor = (long[]) Accumulator.dispatch(new Object[]{z1.value}, 973147710, -973147705,
                            (int) System.currentTimeMillis());
                    int step = guard + 43;
                    token = step % 128;
                    int odd = step % 2;
                }
                long[] scaledY2;
                long[] scaledX2;
                // With a factor present, other's x and y go through Accumulator selector 12
                // (1458243976 - 1458243964) with z1Factor into tmp2 and tmp4. Without one,
                // scaledX2 and scaledY2 are the very arrays of x2 and y2.
                if ((z1Factor == null ? 1 : 0) != 1) {
                    Accumulator.dispatch(new Object[]{x2.value, z1Factor, tmp2}, 1458243976, -1458243964,
                            (int) System.currentTimeMillis());
                    Accumulator.dispatch(new Object[]{y2.value, z1Factor, tmp4}, 1458243976, -1458243964,
                            (int) System.currentTimeMillis());
                    int counter = guard;
                    int low = counter & 0x31;
                    int high = -(-(counter ^ 0x31 | low));
                    int step = (low ^ high) + ((high & low) << 1);
                    token = step % 128;
                    int odd = step % 2;
                    scaledY2 = tmp4;
                    scaledX2 = tmp2;
                } else {
                    int counter = token;
                    int step = counter + 102 - 1;
                    guard = step % 128;
                    int odd = step % 2;
                    scaledX2 = x2.value;
                    scaledY2 = y2.value;
                    int flipped = counter & ~0x6f | ~counter & 0x6f;
                    int carry = -(-((counter & 0x6f) << 1));
                    int step2 = (flipped & carry) + (carry | flipped);
                    guard = step2 % 128;
                    int odd2 = step2 % 2;
                }
                long[] z2Factor;
                // The test is true when z2 is one, leaving z2Factor null; otherwise selector 5
                // derives it from z2.value as above.
                if ((z2.isOne() ? 0 : 1) != 1) {
                    int counter = guard;
                    int low = counter & 1;
                    int doubled = (counter ^ 1 | low) << 1;
                    int negated = -((counter | 1) & ~low);
                    int step = (doubled & negated) + (doubled | negated);
                    int updated = step % 128;
                    token = updated;
                    int odd = step % 2;
                    int low2 = updated & 0x11;
                    int high2 = (updated | 0x11) & ~low2;
                    int carry = -(-(low2 << 1));
                    int step2 = (high2 ^ carry) + ((high2 & carry) << 1);
                    guard = step2 % 128;
                    int odd2 = step2 % 2;
                    z2Factor = null;
                } else {
                    z2Factor = (long[]) Accumulator.dispatch(new Object[]{z2.value}, 973147710, -973147705,
                            (int) System.currentTimeMillis());
                    int counter = token;
                    int low = counter & 0x4b;
                    int doubled = (counter ^ 0x4b | low) << 1;
                    int negated = -((counter | 0x4b) & ~low);
                    int step = (doubled ^ negated) + ((negated & doubled) << 1);
                    guard = step % 128;
                    int odd = step % 2;
                }
                long[] scaledY1;
                long[] scaledX1;
                // 38 means z2Factor exists, and this point's x and y are then scaled into tmp1 and
                // tmp3; otherwise their own arrays are used.
                if ((z2Factor == null ? 24 : 38) != 24) {
                    Accumulator.dispatch(new Object[]{x1.value, z2Factor, tmp1}, 1458243976, -1458243964,
                            (int) System.currentTimeMillis());
                    Accumulator.dispatch(new Object[]{y1.value, z2Factor, tmp3}, 1458243976, -1458243964,
                            (int) System.currentTimeMillis());
                    scaledY1 = tmp3;
                    scaledX1 = tmp1;
                } else {
                    int counter = guard;
                    int low = counter & 0x6d;
                    int high = counter ^ 0x6d | low;
                    int step = (low ^ high) + ((high & low) << 1);
                    token = step % 128;
                    if ((step % 2 == 0 ? 1 : 0) != 0) {
                        long[] bits = y1.value;
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    scaledX1 = x1.value;
                    scaledY1 = y1.value;
                }
                // Selector 10 combines the two y arrays into tmp3. When z2 is not one, scaledY1 is
                // tmp3 itself, so the call reads and writes the same array. It must run before the
                // next call, which overwrites tmp4, the array holding scaledY2 when z1 is not one.
                Accumulator.dispatch(new Object[]{scaledY1, scaledY2, tmp3}, 60745537, -60745527,
                        (int) System.currentTimeMillis());
                Object[] xArgs = {scaledX1, scaledX2, tmp4};
                // xValue is other's x, so the branch test further down checks x2, not a computed
                // value.
                AsnPublicKey xValue = x2;
                Accumulator.dispatch(xArgs, 60745537, -60745527, (int) System.currentTimeMillis());
                // When Dispatcher3 selector 1 (-409698662 + 409698663) reports true for tmp4, the
                // same test on tmp3 decides between doubling this point and returning the group's
                // infinity; when false the general formulas below run.
                if ((((Boolean) Dispatcher3.dispatch(new Object[]{tmp4}, -409698662, 409698663, (int) System.currentTimeMillis()))
                        .booleanValue() ? 0 : 1) != 1) {
                    int counter = token;
                    int low = counter & 0x6b;
                    int high = (counter | 0x6b) & ~low;
                    int carry = -(-(low << 1));
                    int step = (high & carry) + (high | carry);
                    guard = step % 128;
                    int odd = step % 2;
                    if ((((Boolean) Dispatcher3.dispatch(new Object[]{tmp3}, -409698662, 409698663, (int) System.currentTimeMillis()))
                            .booleanValue() ? 58 : 6) != 6) {
                        int counter2 = guard;
                        int step2 = ((counter2 ^ 0x11 | counter2 & 0x11) << 1)
                                - ~-(~counter2 & 0x11 | counter2 & ~0x11) - 1;
                        token = step2 % 128;
                        int odd2 = step2 % 2;
                        // Goes through this class's twice, that is dispatch selector 0 and
                        // computeRight.
                        KeyPair2 right = point.twice();
                        int step3 = token + 114 - 1;
                        guard = step3 % 128;
                        if ((step3 % 2 != 0 ? 0 : 1) != 0) {
                            return right;
                        }
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    KeyPair2 infinity = group.getInfinity();
                    int counter2 = guard;
                    int low2 = counter2 & 0x75;
                    int step2 = low2 - ~-(-(counter2 ^ 0x75 | low2)) - 1;
                    token = step2 % 128;
                    int odd2 = step2 % 2;
                    return infinity;
                }
                AsnPublicKey resultX;
                FieldElement571 resultY;
                FieldElement571 resultZ;
                // 7 means other's x is zero; this branch normalizes this point and works with
                // plain field operations instead of the long-array buffers.
                if ((xValue.isZero() ? 7 : 15) != 15) {
                    int counter = guard;
                    int step = (counter & 0x4b) + (counter | 0x4b);
                    token = step % 128;
                    int odd = step % 2;
                    KeyPair2 paired = point.normalize();
                    AsnPublicKey pairedX = (FieldElement571) paired.getXCoord();
                    AsnPublicKey pairedY = paired.getYCoord();
                    // product = (y + y2) / x using the normalized coordinates of this point and
                    // other's raw y.
                    AsnPublicKey product = pairedY.add(y2).divide(pairedX);
                    // For example the new x is product² + product + x, all additions in the field.
                    resultX = (FieldElement571) product.square().add(product).add(pairedX);
                    // A zero new x yields a point whose second coordinate is group.getB(), built
                    // with the two-argument constructor.
                    if (resultX.isZero()) {
                        PointFactory result = new PointFactory(group, resultX, group.getB());
                        int counter2 = token;
                        int flipped = counter2 & ~0x5f | ~counter2 & 0x5f;
                        int carry = -(-((counter2 & 0x5f) << 1));
                        int step2 = ((flipped | carry) << 1) - (carry ^ flipped);
                        guard = step2 % 128;
                        int odd2 = step2 % 2;
                        return result;
                    }
                    // The new y is (product·(x + newX) + newX + y) / newX + newX.
                    resultY = (FieldElement571) product.multiply(pairedX.add(resultX)).add(resultX).add(pairedY)
                            .divide(resultX).add(resultX);
                    // The z stored in the result comes from
                    // group.fromBigInteger(StateCodes.STATE_1).
                    resultZ = (FieldElement571) group.fromBigInteger(StateCodes.STATE_1);
                    int counter2 = guard;
                    int flipped = counter2 ^ 0x2d;
                    int carry = (counter2 & 0x2d) << 1;
                    int step2 = ((flipped | carry) << 1) - (carry ^ flipped);
                    token = step2 % 128;
                    int odd2 = step2 % 2;
                } else {
                    // General case: selector 3 runs on tmp4 with itself, selector 5 on tmp3 gives
                    // factor, and selector 12 applies factor to both scaled x arrays into tmp1 and
                    // tmp2; when scaledX1 is tmp1, the first of those calls reads and writes one
                    // array.
                    Accumulator.dispatch(new Object[]{tmp4, tmp4}, -2122112153, 2122112156,
                            (int) System.currentTimeMillis());
                    long[] factor = (long[]) Accumulator.dispatch(new Object[]{tmp3}, 973147710, -973147705,
                            (int) System.currentTimeMillis());
                    Accumulator.dispatch(new Object[]{scaledX1, factor, tmp1}, 1458243976, -1458243964,
                            (int) System.currentTimeMillis());
                    Accumulator.dispatch(new Object[]{scaledX2, factor, tmp2}, 1458243976, -1458243964,
                            (int) System.currentTimeMillis());
                    long[] reused;
                    // x3 wraps tmp1, which stays reachable as reused; selector 9 (1906699834 -
                    // 1906699825) then combines tmp1 and tmp2 into x3.value.
                    FieldElement571 x3 = new FieldElement571(reused = tmp1);
                    Accumulator.dispatch(new Object[]{reused, tmp2, x3.value}, 1906699834, -1906699825,
                            (int) System.currentTimeMillis());
                    // A zero x3 returns a point with group.getB() as its second coordinate.
                    if (x3.isZero()) {
                        PointFactory result = new PointFactory(group, x3, group.getB());
                        int counter = guard;
                        int low = counter & 0x63;
                        int step = low + (counter ^ 0x63 | low);
                        token = step % 128;
                        int odd = step % 2;
                        return result;
                    }
                    // tmp3 was last read when factor was derived from it, so it can now back the
                    // new z, filled by selector 12 from tmp4 and factor.
                    resultZ = new FieldElement571(tmp3);
                    Accumulator.dispatch(new Object[]{tmp4, factor, resultZ.value}, 1458243976, -1458243964,
                            (int) System.currentTimeMillis());
                    // Scales the new z in place by z2Factor when z2 was not one; the step further
                    // down does the same with z1Factor, so with both inputs' z equal to one
                    // neither scaling runs.
                    if ((z2Factor != null ? 83 : 11) != 11) {
                        int counter = token;
                        int sum = ((counter | 0x18) << 1) - (counter ^ 0x18);
                        int step = ((sum | 0xffffffff) << 1) - ~sum;
                        guard = step % 128;
                        int odd = step % 2;
                        long[] zBits = resultZ.value;
                        Accumulator.dispatch(new Object[]{zBits, z2Factor, zBits}, 1458243976,
                                -1458243964, (int) System.currentTimeMillis());
                        int counter2 = guard;
                        int low = counter2 & 0x53;
                        int high = -(-(counter2 ^ 0x53 | low));
                        int step2 = ((low | high) << 1) - (high ^ low);
                        token = step2 % 128;
                        int odd2 = step2 % 2;
                    }
                    // Dispatcher3 selector 2 yields a further array, extended, which serves as a
                    // second accumulator next to tmp4.
                    long[] extended = (long[]) Dispatcher3.dispatch(new Object[0], 1992494301, -1992494299,
                            (int) System.currentTimeMillis());
                    // The order below matters: tmp4 is combined with tmp2 and fed into extended by
                    // selector 23 before selector 10 overwrites tmp4 with the raw y1 and z1
                    // arrays.
                    Accumulator.dispatch(new Object[]{tmp2, tmp4, tmp4}, 60745537, -60745527,
                            (int) System.currentTimeMillis());
                    Accumulator.dispatch(new Object[]{tmp4, extended}, 1027582394, -1027582371,
                            (int) System.currentTimeMillis());
                    // Unlike earlier steps this uses this point's stored y1 and z1 arrays, not the
                    // scaled copies.
                    Accumulator.dispatch(new Object[]{y1.value, z1.value, tmp4}, 60745537, -60745527,
                            (int) System.currentTimeMillis());
                    // Selector 15 (1958449593 - 1958449578) combines tmp4 with the new z into
                    // extended, and selector 0 then writes the outcome from extended into the new
                    // y, which wraps tmp4.
                    Accumulator.dispatch(new Object[]{tmp4, resultZ.value, extended}, 1958449593, -1958449578,
                            (int) System.currentTimeMillis());
                    resultY = new FieldElement571(tmp4);
                    Accumulator.dispatch(new Object[]{extended, resultY.value}, 2114454510, -2114454510,
                            (int) System.currentTimeMillis());
                    if ((z1Factor != null ? 13 : 4) == 13) {
                        int counter = token;
                        int step = ((counter | 0x3d) << 1)
                                - (~counter & 0x3d | counter & ~0x3d);
                        guard = step % 128;
                        int odd = step % 2;
                        long[] zBits = resultZ.value;
                        Accumulator.dispatch(new Object[]{zBits, z1Factor, zBits}, 1458243976,
                                -1458243964, (int) System.currentTimeMillis());
                        int sum = guard + 40;
                        int step2 = ~sum + ((sum & ~0) << 1);
                        token = step2 % 128;
                        int odd2 = step2 % 2;
                    }
                    resultX = x3;
                }
                // The result stores the new z in a fresh one-element array.
                PointFactory result = new PointFactory(group, resultX, resultY, new AsnPublicKey[]{resultZ});
                int counter = guard;
                int low = counter & 0x3f;
                int doubled = (counter ^ 0x3f | low) << 1;
                int negated = -((counter | 0x3f) & ~low);
                int step = (doubled ^ negated) + ((negated & doubled) << 1);
                token = step % 128;
                int odd = step % 2;
                return result;
            }
            // This point's x is zero: step = (counter & 0xf) + (counter | 0xf), which is counter +
            // 15.
            int counter = token;
            int step = (counter & 0xf) + (counter | 0xf);
            guard = step % 128;
            int odd = step % 2;
            // When both x values are zero the group's infinity is returned.
            if ((x2.isZero() ? 62 : 9) != 9) {
                int counter2 = token;
                int flipped = counter2 ^ 0x61;
                int carry = (counter2 & 0x61) << 1;
                int step2 = (flipped & carry) + (carry | flipped);
                guard = step2 % 128;
                int odd2 = step2 % 2;
                KeyPair2 infinity = group.getInfinity();
                int counter3 = token;
                int step3 = (counter3 & 0x59) + (counter3 | 0x59);
                guard = step3 % 128;
                if ((step3 % 2 != 0 ? 13 : 24) != 13) {
                    return infinity;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // Swaps the operands so the one with nonzero x comes first; if other is a PointFactory
            // this comes back to computeCombined and takes the main path.
            KeyPair2 combined = other.add(point);
            int counter2 = token;
            int step2 = (counter2 & 0x6b) + (counter2 | 0x6b);
            guard = step2 % 128;
            int odd2 = step2 % 2;
            return combined;
        }
        // Other is at infinity, so the sum is this point.
        int counter = token;
        int step = (counter & 0x57) + (counter | 0x57);
        guard = step % 128;
        if ((step % 2 != 0 ? 0 : 1) != 1) {
            try {
                int fault = 17 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return point;
    }

    /**
     * Doubling: infinity is returned as is, a zero x gives the group's infinity, and otherwise the
     * new x, y and z are built from y, x and z, with cheaper forms when z is one.
     */
    private static Object computeRight(Object[] args) {
        int zero = 0;
        KeyPair2 point = (PointFactory) args[0];
        // token becomes (guard + 87) % 128; guard 0 gives 87.
        int next = guard + 87;
        token = next % 128;
        int parity = next % 2;
        boolean infinity = point.isInfinity();
        int marker = 23;
        // The value 23 marks an infinite point, which falls through to return the input unchanged.
        if ((infinity ? 23 : 58) != 23) {
            Context2 group = point.getCurve();
            AsnPublicKey x = point.x;
            // A zero x doubles to the group's infinity.
            if ((x.isZero() ? 0 : 1) != 1) {
                int counter = guard;
                int flipped = counter ^ 0x53;
                int carry = -(-((counter & 0x53) << 1));
                int step = (flipped ^ carry) + ((carry & flipped) << 1);
                token = step % 128;
                if ((step % 2 == 0 ? 3 : 27) == 27) {
                    KeyPair2 result = group.getInfinity();
                    int counter2 = token;
                    int step2 = ((counter2 | 0x4b) << 1) - (counter2 ^ 0x4b);
                    guard = step2 % 128;
                    int odd = step2 % 2;
                    return result;
                }
                group.getInfinity();
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            AsnPublicKey y = point.y;
            AsnPublicKey z = point.zs[0];
            // zFlag is read once and decides four later branches; z one allows the squarings and
            // products that involve z to be skipped.
            boolean zFlag = z.isOne();
            int altMarker = 57;
            AsnPublicKey z2;
            // The test is false when z is one, so z2 keeps z; otherwise z2 = z².
            if ((zFlag ? 0 : 1) != 1) {
                int counter = token;
                int sum = ((counter | 0x12) << 1) - (counter ^ 0x12);
                int step = (sum & ~0) + (sum | 0xffffffff);
                guard = step % 128;
                if ((step % 2 != 0 ? 57 : 77) != 77) {
                    try {
                        int fault = 73 / 0;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                z2 = z;
            } else {
                z2 = z.square();
                int counter = guard;
                int step = ((counter | 0x67) << 1) - (counter ^ 0x67);
                token = step % 128;
                int odd = step % 2;
            }
            AsnPublicKey combined;
            // With z one the term is y² + y; otherwise it is (y + z)·y.
            if ((zFlag ? 24 : altMarker) != 24) {
                combined = y.add(z).multiply(y);
                int counter = guard;
                int low = counter & 0x4b;
                int high = (counter | 0x4b) & ~low;
                int carry = low << 1;
                int step = (high & carry) + (high | carry);
                token = step % 128;
                int odd = step % 2;
            } else {
                int counter = token;
                int step = ((counter | 0x29) << 1) - (counter ^ 0x29);
                guard = step % 128;
                int odd = step % 2;
                combined = y.square().add(y);
                int counter2 = token;
                int step2 = (counter2 & ~0x65 | ~counter2 & 0x65) - ~((counter2 & 0x65) << 1)
                        - 1;
                guard = step2 % 128;
                int odd2 = step2 % 2;
            }
            // A zero term gives a point with x equal to that zero term and group.getB() as second
            // coordinate.
            if (combined.isZero()) {
                PointFactory result = new PointFactory(group, combined, group.getB());
                int counter = guard;
                int step = ((counter | 0x65) << 1) - (counter ^ 0x65);
                token = step % 128;
                if ((step % 2 == 0 ? 1 : zero) == 0) {
                    return result;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // The new x is the square of that term.
            AsnPublicKey newX = combined.square();
            AsnPublicKey newZ;
            // The test holds when z is one, so newZ is the term itself; otherwise it is the term
            // times z2.
            if ((!zFlag ? 1 : marker) != 1) {
                int counter = token;
                int low = counter & 0x71;
                int step = low + (counter ^ 0x71 | low);
                int updated = step % 128;
                guard = updated;
                if ((step % 2 != 0 ? 15 : 43) == 15) {
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                int flipped = updated ^ 0x77;
                int carry = (updated & 0x77) << 1;
                int step2 = (flipped ^ carry) + ((carry & flipped) << 1);
                token = step2 % 128;
                int odd = step2 % 2;
                newZ = combined;
            } else {
                newZ = combined.multiply(z2);
                int counter = token;
                int sum = (counter ^ 0x6e) + ((counter & 0x6e) << 1);
                int step = ((sum | 0xffffffff) << 1) - ~sum;
                guard = step % 128;
                int odd = step % 2;
            }
            // xTerm = (y + x)², with addition in the field.
            AsnPublicKey xTerm = y.add(x).square();
            // When z is not one the local z is overwritten with z2², the fourth power of the
            // original z; earlier uses of z have already run, so moving this up would change those
            // results.
            if ((zFlag ? 1 : 0) != 0) {
                int step = token + 13 - 1 - 0 - 1;
                int updated = step % 128;
                guard = updated;
                if ((step % 2 != 0 ? 72 : 71) != 71) {
                    try {
                        int fault = 72 / 0;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                int low = updated & 0x6f;
                int high = (updated | 0x6f) & ~low;
                int carry = low << 1;
                int step2 = (high & carry) + (carry | high);
                token = step2 % 128;
                int odd = step2 % 2;
            } else {
                z = z2.square();
                int counter = guard;
                int sum = (counter & 0x7e) + (counter | 0x7e);
                int step = ((sum | 0xffffffff) << 1) - ~sum;
                token = step % 128;
                int odd = step % 2;
            }
            // newY = ((xTerm + term + z2)·xTerm) + z + newX + newZ, with z either one or the
            // fourth power from the previous step.
            AsnPublicKey newY = xTerm.add(combined).add(z2).multiply(xTerm).add(z).add(newX).add(newZ);
            PointFactory result = new PointFactory(group, newX, newY, new AsnPublicKey[]{newZ});
            int counter = guard;
            int sum = (counter & 0x1a) + (counter | 0x1a);
            int step = ((sum | 0xffffffff) << 1) - ~sum;
            token = step % 128;
            int odd = step % 2;
            return result;
        }
        // Infinite input: only the counters move, and the input point is returned.
        int counter = token;
        int sum = ((counter | 2) << 1) - (counter ^ 2);
        int step = ~sum + ((sum & ~0) << 1);
        guard = step % 128;
        if ((step % 2 != 0 ? 36 : 60) == 36) {
            try {
                int fault = 84 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return point;
    }
}
