/*
 * Provides negation, doubling and addition for a curve point whose coordinates are BigIntKey word
 * arrays with a single z value in zs[0]. The three public overrides put their operands in an
 * Object array and call dispatch, which computes a selector and runs doNegate, doTwice or doAdd.
 * The helpers get scratch int arrays from DispatchTable and run each field step through
 * FieldDispatch or WordArithmetic. They write the results into new BigIntKey objects for the
 * returned point. They also read and rewrite the two static counters modulo 128, and several
 * branches throw depending on whether a counter sum is even or odd, so earlier calls affect later
 * ones.
 */
package com.nordarex.tsdk.crypto;

public final class DispatchNode2 extends KeyPair2.FieldPoint
{
    // Rolling state used by the opaque branch checks below.
    private static int primaryState;
    private static int secondaryState;

    static {
        // The counters are static, so every instance shares them. These starting values fix the
        // first parity results. For example, a first doNegate computes 0 + 123 = 123, which is
        // odd, so it skips the entry throw.
        primaryState = 0;
        secondaryState = 1;
    }

    /**
     * Takes an explicit z array, which the helpers use to return results carrying a computed z.
     * The three-argument form passes no z array to the superclass.
     */
    private DispatchNode2(final Context2 curve, final AsnPublicKey x, final AsnPublicKey y, final AsnPublicKey[] zs) {
        super(curve, x, y, zs);
    }

    DispatchNode2(final Context2 curve, final AsnPublicKey x, final AsnPublicKey y) {
        super(curve, x, y);
    }

    @Override
    public final KeyPair2 negate() {
        // The third int is this point's identity hash. The cast relies on the chosen arm returning
        // a point.
        return (KeyPair2)dispatch(new Object[] { this }, 567609809, -567609808, System.identityHashCode(this));
    }

    @Override
    public final KeyPair2 twice() {
        return (KeyPair2)dispatch(new Object[] { this }, -1964039684, 1964039686, System.identityHashCode(this));
    }

    @Override
    public final KeyPair2 add(final KeyPair2 other) {
        return (KeyPair2)dispatch(new Object[] { this, other }, -304736618, 304736618, System.identityHashCode(this));
    }

    // Selector 1 negates, selector 2 doubles, any other selector adds args[1].
    public static Object dispatch(final Object[] args, final int first, final int second, final int third) {
        // These ints feed only the selector expression, which uses NOT, OR and int multiplication
        // that wraps on overflow.
        final int notFirst = ~first;
        final int notSecond = ~second;
        final int notFirstOrNotSecond = notFirst | notSecond;
        final int notThird = ~third;
        final int selector = first * -1529 + second * -764
                + (~(second | notFirst | third) | ~(notFirstOrNotSecond | notThird) | ~(notSecond | first | third)) * 765
                + (~notFirstOrNotSecond | ~(notFirst | notThird)) * 1530
                + (~(first | (notSecond | notThird)) | ~(notFirst | third)) * 765;
        // Any selector other than 1 or 2 goes to doAdd, which reads args[1]. A one-element args
        // array then throws ArrayIndexOutOfBoundsException.
        return selector != 1 ? (selector != 2 ? doAdd(args) : doTwice(args)) : doNegate(args);
    }

    private static Object doTwice(final Object[] args) {
        // The cast needs args[0] to be a DispatchNode2; any other KeyPair2 subtype gives
        // ClassCastException.
        final KeyPair2 point = (DispatchNode2)args[0];
        // An even sum here calls isInfinity and then throws NullPointerException. With
        // primaryState at 0 the sum is 83, which is odd, so execution goes on.
        final int entry = DispatchNode2.primaryState + 0x53;
        DispatchNode2.secondaryState = entry % 128;
        if (entry % 2 == 0) {
            point.isInfinity();
            throw new NullPointerException();
        }
        // The point at infinity is returned as the same object only when secondaryState + 77 is
        // even. For example, 83 + 77 = 160 returns it; an odd sum throws.
        if (point.isInfinity()) {
            final int next = DispatchNode2.secondaryState + 0x4D;
            DispatchNode2.primaryState = next % 128;
            if (next % 2 == 0) {
                return point;
            }
            throw new NullPointerException();
        }
        final Context2 curve = point.getCurve();
        final BigIntKey y1 = (BigIntKey)point.y;
        // A zero y returns the curve's infinity point instead of running the field steps. The
        // parity of secondaryState + 47 decides between returning it and throwing.
        if (y1.isZero()) {
            final int next = DispatchNode2.secondaryState + 0x2F;
            DispatchNode2.primaryState = next % 128;
            if (next % 2 == 0) {
                return curve.getInfinity();
            }
            curve.getInfinity();
            throw new NullPointerException();
        }
        final BigIntKey x1 = (BigIntKey)point.x;
        final BigIntKey z1 = (BigIntKey)point.zs[0];
        // ext comes from a different selector pair than the other buffers. It is the last argument
        // of every FieldDispatch call whose first selector is 1825009192 or 1237521497. The fourth
        // argument is the low 32 bits of the clock, so it differs from call to call.
        final int[] ext = (int[])DispatchTable.dispatch(new Object[0], -1644873350, 1644873356, (int)System.currentTimeMillis());
        final int[] diff = (int[])DispatchTable.dispatch(new Object[0], 1336873237, -1336873224, (int)System.currentTimeMillis());
        final int[] work = (int[])DispatchTable.dispatch(new Object[0], 1336873237, -1336873224, (int)System.currentTimeMillis());
        final int[] ySquared = (int[])DispatchTable.dispatch(new Object[0], 1336873237, -1336873224, (int)System.currentTimeMillis());
        FieldDispatch.dispatch(new Object[] { y1.words, ySquared, ext }, 1825009192, -1825009190, (int)System.currentTimeMillis());
        final int[] yFourth = (int[])DispatchTable.dispatch(new Object[0], 1336873237, -1336873224, (int)System.currentTimeMillis());
        FieldDispatch.dispatch(new Object[] { ySquared, yFourth, ext }, 1825009192, -1825009190, (int)System.currentTimeMillis());
        // When z1 is one, the squaring call is skipped and zSquared stays the very array z1.words,
        // not a copy.
        final boolean zIsOne = z1.isOne();
        int[] zSquared = z1.words;
        if (!zIsOne) {
            final int next = DispatchNode2.primaryState + 0x5F;
            DispatchNode2.secondaryState = next % 128;
            if (next % 2 == 0) {
                FieldDispatch.dispatch(new Object[] { zSquared, work, ext }, 1825009192, -1825009190, (int)System.currentTimeMillis());
                throw new NullPointerException();
            }
            FieldDispatch.dispatch(new Object[] { zSquared, work, ext }, 1825009192, -1825009190, (int)System.currentTimeMillis());
            // On the odd path primaryState is set from secondaryState + 1. zSquared is then
            // pointed at work, the buffer passed to the squaring call.
            DispatchNode2.primaryState = (DispatchNode2.secondaryState + 1) % 128;
            zSquared = work;
        }
        FieldDispatch.dispatch(new Object[] { x1.words, zSquared, diff }, 369093198, -369093191, (int)System.currentTimeMillis());
        FieldDispatch.dispatch(new Object[] { x1.words, zSquared, work }, -164128924, 164128934, (int)System.currentTimeMillis());
        FieldDispatch.dispatch(new Object[] { work, diff, work, ext }, 1237521497, -1237521480, (int)System.currentTimeMillis());
        // The Integer returned is a carry word. It goes straight to the next call, both inside the
        // array and as the fourth argument, and the two WordArithmetic steps below repeat this
        // pattern.
        final int carry = ((Integer)DispatchTable.dispatch(new Object[] { work, work, work }, 1558616421, -1558616412, (int)System.currentTimeMillis())).intValue();
        FieldDispatch.dispatch(new Object[] { carry, work }, -1980672789, 1980672794, carry);
        FieldDispatch.dispatch(new Object[] { ySquared, x1.words, ySquared, ext }, 1237521497, -1237521480, (int)System.currentTimeMillis());
        // WordArithmetic is given the length 8 both as the first array element and as the fourth
        // argument.
        final int ySquaredCarry = ((Integer)WordArithmetic.dispatch(new Object[] { 8, ySquared, 0 }, 192775584, -192775578, 8)).intValue();
        FieldDispatch.dispatch(new Object[] { ySquaredCarry, ySquared }, -1980672789, 1980672794, ySquaredCarry);
        final int yFourthCarry = ((Integer)WordArithmetic.dispatch(new Object[] { 8, yFourth, 0, diff }, 1073866653, -1073866639, 8)).intValue();
        FieldDispatch.dispatch(new Object[] { yFourthCarry, diff }, -1980672789, 1980672794, yFourthCarry);
        // newX, newY and newZ are seeded from yFourth, ySquared and work, then updated in place
        // through their words fields. newY reads newX.words only after the two calls that update
        // newX, so these steps must keep their order.
        final BigIntKey newX = new BigIntKey(yFourth);
        FieldDispatch.dispatch(new Object[] { work, newX.words, ext }, 1825009192, -1825009190, (int)System.currentTimeMillis());
        FieldDispatch.dispatch(new Object[] { newX.words, ySquared, newX.words }, 369093198, -369093191, (int)System.currentTimeMillis());
        FieldDispatch.dispatch(new Object[] { newX.words, ySquared, newX.words }, 369093198, -369093191, (int)System.currentTimeMillis());
        final BigIntKey newY = new BigIntKey(ySquared);
        FieldDispatch.dispatch(new Object[] { ySquared, newX.words, newY.words }, 369093198, -369093191, (int)System.currentTimeMillis());
        FieldDispatch.dispatch(new Object[] { newY.words, work, newY.words, ext }, 1237521497, -1237521480, (int)System.currentTimeMillis());
        FieldDispatch.dispatch(new Object[] { newY.words, diff, newY.words }, 369093198, -369093191, (int)System.currentTimeMillis());
        // newZ is seeded from work and combined with y1.words. It is combined with z1.words as
        // well only when z1 is not one.
        final BigIntKey newZ = new BigIntKey(work);
        FieldDispatch.dispatch(new Object[] { y1.words, newZ.words }, -4029472, 4029491, (int)System.currentTimeMillis());
        if (!zIsOne) {
            final int next = DispatchNode2.primaryState + 0x57;
            DispatchNode2.secondaryState = next % 128;
            if (next % 2 == 0) {
                FieldDispatch.dispatch(new Object[] { newZ.words, z1.words, newZ.words, ext }, 1237521497, -1237521480, (int)System.currentTimeMillis());
                throw new NullPointerException();
            }
            FieldDispatch.dispatch(new Object[] { newZ.words, z1.words, newZ.words, ext }, 1237521497, -1237521480, (int)System.currentTimeMillis());
        }
        // The result is built before the last parity check. An odd secondaryState + 93 discards it
        // and throws ArithmeticException with a division-by-zero message.
        final DispatchNode2 result = new DispatchNode2(curve, newX, newY, new AsnPublicKey[] { newZ });
        final int next = DispatchNode2.secondaryState + 0x5D;
        DispatchNode2.primaryState = next % 128;
        if (next % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
        return result;
    }

    private static Object doNegate(final Object[] args) {
        final KeyPair2 point = (DispatchNode2)args[0];
        final int entry = DispatchNode2.primaryState + 123;
        DispatchNode2.secondaryState = entry % 128;
        if (entry % 2 == 0) {
            point.isInfinity();
            throw new NullPointerException();
        }
        if (point.isInfinity()) {
            // Opaque check on the identity hash; a failing check throws.
            final int hash = System.identityHashCode(point);
            // left and right come from the same identity hash with fixed masks and multipliers.
            // Only their comparison decides between returning the infinity point unchanged and
            // throwing.
            final int left = 0x262F3B25 + ((hash & ~0x4180D362) | 0xB2750C1C) * -160
                    + ((hash & ~0xB3F50C7C) | 0x4180D362) * 160;
            final int sameHash = System.identityHashCode(point);
            final int right = -1797740823 + ((sameHash & ~0xE2E5270E) | ~(0x1FACF6CC | sameHash)) * 333
                    + ((sameHash & ~0x1FACF6CC) | ~(0xE2E5270E | sameHash)) * 333;
            if (left <= right) {
                return point;
            }
            throw new NullPointerException();
        }
        // Only y is replaced, by y.negate(). The curve, x and zs are passed through from the
        // original point.
        final DispatchNode2 negated = new DispatchNode2(point.curve, point.x, point.y.negate(), point.zs);
        // Here an odd sum returns and an even one throws, the reverse of the entry check. With
        // primaryState at 0 the sum is 99, so the negated point is returned.
        final int next = DispatchNode2.primaryState + 99;
        DispatchNode2.secondaryState = next % 128;
        if (next % 2 != 0) {
            return negated;
        }
        throw new NullPointerException();
    }

    private static Object doAdd(final Object[] args) {
        final KeyPair2 point = (DispatchNode2)args[0];
        final KeyPair2 other = (KeyPair2)args[1];
        // secondaryState is always set on entry. With primaryState at 0 it becomes 59.
        DispatchNode2.secondaryState = (DispatchNode2.primaryState + 0x3B) % 128;
        // Adding to infinity returns other as it is when secondaryState + 91 is even, for example
        // 59 + 91 = 150. An odd sum throws ArithmeticException.
        if (point.isInfinity()) {
            final int next = DispatchNode2.secondaryState + 0x5B;
            DispatchNode2.primaryState = next % 128;
            if (next % 2 != 0) {
                throw new ArithmeticException("/ by zero");
            }
            return other;
        }
        if (other.isInfinity()) {
            final int state = DispatchNode2.secondaryState;
            DispatchNode2.primaryState = (state + 0x3B) % 128;
            // This overwrites the write just before it, so only secondaryState + 9 remains in
            // primaryState.
            DispatchNode2.primaryState = (state + 9) % 128;
            return point;
        }
        // This is reference equality only. A distinct object with the same coordinates takes the
        // general path below, whose dx and scratch checks can also lead to twice().
        if (point == other) {
            DispatchNode2.primaryState = (DispatchNode2.secondaryState + 0x4F) % 128;
            // twice() goes back through dispatch, so it rewrites the shared counters in the middle
            // of this call.
            final KeyPair2 doubled = point.twice();
            DispatchNode2.secondaryState = (DispatchNode2.primaryState + 0x13) % 128;
            return doubled;
        }
        final Context2 curve = point.getCurve();
        final BigIntKey x1 = (BigIntKey)point.x;
        final BigIntKey y1 = (BigIntKey)point.y;
        final BigIntKey x2 = (BigIntKey)other.getRawXCoord();
        final BigIntKey y2 = (BigIntKey)other.getRawYCoord();
        final BigIntKey z1 = (BigIntKey)point.zs[0];
        final BigIntKey z2 = (BigIntKey)other.getZCoord(0);
        final int[] ext = (int[])DispatchTable.dispatch(new Object[0], -1644873350, 1644873356, (int)System.currentTimeMillis());
        final int[] wideProduct = (int[])DispatchTable.dispatch(new Object[0], -1644873350, 1644873356, (int)System.currentTimeMillis());
        final int[] scratch = (int[])DispatchTable.dispatch(new Object[0], 1336873237, -1336873224, (int)System.currentTimeMillis());
        final int[] z1Power = (int[])DispatchTable.dispatch(new Object[0], 1336873237, -1336873224, (int)System.currentTimeMillis());
        final int[] z2Power = (int[])DispatchTable.dispatch(new Object[0], 1336873237, -1336873224, (int)System.currentTimeMillis());
        // Each side is scaled by the opposite z. If z1 is not one, otherX and otherY become
        // scratch and z1Power after combining z1 with x2 and y2. Otherwise they are other's own
        // coordinate arrays. The z2 block below does the same with this point's coordinates.
        final boolean z1IsOne = z1.isOne();
        final int[] otherX;
        final int[] otherY;
        if (!z1IsOne) {
            FieldDispatch.dispatch(new Object[] { z1.words, z1Power, ext }, 1825009192, -1825009190, (int)System.currentTimeMillis());
            FieldDispatch.dispatch(new Object[] { z1Power, x2.words, scratch, ext }, 1237521497, -1237521480, (int)System.currentTimeMillis());
            FieldDispatch.dispatch(new Object[] { z1Power, z1.words, z1Power, ext }, 1237521497, -1237521480, (int)System.currentTimeMillis());
            FieldDispatch.dispatch(new Object[] { z1Power, y2.words, z1Power, ext }, 1237521497, -1237521480, (int)System.currentTimeMillis());
            DispatchNode2.secondaryState = (DispatchNode2.primaryState + 7) % 128;
            otherY = z1Power;
            otherX = scratch;
        }
        else {
            final int state = DispatchNode2.primaryState;
            DispatchNode2.secondaryState = (state + 0x63) % 128;
            otherX = x2.words;
            otherY = y2.words;
            // This replaces the value written two lines above.
            DispatchNode2.secondaryState = (state + 0x41) % 128;
        }
        final boolean z2IsOne = z2.isOne();
        final int[] thisX;
        final int[] thisY;
        if (!z2IsOne) {
            FieldDispatch.dispatch(new Object[] { z2.words, z2Power, ext }, 1825009192, -1825009190, (int)System.currentTimeMillis());
            FieldDispatch.dispatch(new Object[] { z2Power, x1.words, wideProduct, ext }, 1237521497, -1237521480, (int)System.currentTimeMillis());
            FieldDispatch.dispatch(new Object[] { z2Power, z2.words, z2Power, ext }, 1237521497, -1237521480, (int)System.currentTimeMillis());
            FieldDispatch.dispatch(new Object[] { z2Power, y1.words, z2Power, ext }, 1237521497, -1237521480, (int)System.currentTimeMillis());
            // The identity hash results are discarded and do not touch the arithmetic.
            System.identityHashCode(point);
            System.identityHashCode(point);
            thisY = z2Power;
            thisX = wideProduct;
        }
        else {
            // With z2 equal to one, an even primaryState + 27 throws before thisX and thisY are
            // assigned.
            final int next = DispatchNode2.primaryState + 0x1B;
            DispatchNode2.secondaryState = next % 128;
            if (next % 2 == 0) {
                throw new NullPointerException();
            }
            thisX = x1.words;
            thisY = y1.words;
        }
        // otherX may be the scratch array itself, so dx must be computed before the call that
        // passes scratch with the y values.
        final int[] dx = (int[])DispatchTable.dispatch(new Object[0], 1336873237, -1336873224, (int)System.currentTimeMillis());
        FieldDispatch.dispatch(new Object[] { thisX, otherX, dx }, 369093198, -369093191, (int)System.currentTimeMillis());
        FieldDispatch.dispatch(new Object[] { thisY, otherY, scratch }, 369093198, -369093191, (int)System.currentTimeMillis());
        // The body runs when the DispatchTable check on dx returns false. When the check returns
        // true, a second check on scratch chooses between twice() and the curve's infinity point.
        if (!((Boolean)DispatchTable.dispatch(new Object[] { dx }, 1580231516, -1580231486, (int)System.currentTimeMillis())).booleanValue()) {
            // z1Power is reused as working storage. otherY, which may be z1Power, has already been
            // consumed by the scratch call above.
            FieldDispatch.dispatch(new Object[] { dx, z1Power, ext }, 1825009192, -1825009190, (int)System.currentTimeMillis());
            final int[] temp = (int[])DispatchTable.dispatch(new Object[0], 1336873237, -1336873224, (int)System.currentTimeMillis());
            FieldDispatch.dispatch(new Object[] { z1Power, dx, temp, ext }, 1237521497, -1237521480, (int)System.currentTimeMillis());
            FieldDispatch.dispatch(new Object[] { z1Power, thisX, z1Power, ext }, 1237521497, -1237521480, (int)System.currentTimeMillis());
            FieldDispatch.dispatch(new Object[] { temp, temp }, 841314202, -841314196, (int)System.currentTimeMillis());
            // thisX may be wideProduct, so its last read comes before wideProduct is passed here.
            DispatchTable.dispatch(new Object[] { thisY, temp, wideProduct }, -1749407267, 1749407269, (int)System.currentTimeMillis());
            final int carry = ((Integer)DispatchTable.dispatch(new Object[] { z1Power, z1Power, temp }, 1558616421, -1558616412, (int)System.currentTimeMillis())).intValue();
            FieldDispatch.dispatch(new Object[] { carry, temp }, -1980672789, 1980672794, carry);
            // newX is seeded from z2Power, which may be thisY, only after thisY's last use.
            final BigIntKey newX = new BigIntKey(z2Power);
            FieldDispatch.dispatch(new Object[] { scratch, newX.words, ext }, 1825009192, -1825009190, (int)System.currentTimeMillis());
            FieldDispatch.dispatch(new Object[] { newX.words, temp, newX.words }, 369093198, -369093191, (int)System.currentTimeMillis());
            final BigIntKey newY = new BigIntKey(temp);
            FieldDispatch.dispatch(new Object[] { z1Power, newX.words, newY.words }, 369093198, -369093191, (int)System.currentTimeMillis());
            FieldDispatch.dispatch(new Object[] { newY.words, scratch, wideProduct }, -1495438608, 1495438616, (int)System.currentTimeMillis());
            FieldDispatch.dispatch(new Object[] { wideProduct, newY.words }, 1615854571, -1615854558, (int)System.currentTimeMillis());
            // newZ starts from dx and is combined with z1 and with z2 only for the z values that
            // are not one.
            final BigIntKey newZ = new BigIntKey(dx);
            if (!z1IsOne) {
                final int next = DispatchNode2.secondaryState + 0x17;
                DispatchNode2.primaryState = next % 128;
                // In this branch an odd sum throws after the z1 step, and an even sum goes on.
                if (next % 2 != 0) {
                    FieldDispatch.dispatch(new Object[] { newZ.words, z1.words, newZ.words, ext }, 1237521497, -1237521480, (int)System.currentTimeMillis());
                    throw new NullPointerException();
                }
                FieldDispatch.dispatch(new Object[] { newZ.words, z1.words, newZ.words, ext }, 1237521497, -1237521480, (int)System.currentTimeMillis());
                DispatchNode2.primaryState = (DispatchNode2.secondaryState + 0x53) % 128;
            }
            if (!z2IsOne) {
                // primaryState is written on both sides of the z2 step; only the later value
                // remains.
                DispatchNode2.primaryState = (DispatchNode2.secondaryState + 0x5D) % 128;
                FieldDispatch.dispatch(new Object[] { newZ.words, z2.words, newZ.words, ext }, 1237521497, -1237521480, (int)System.currentTimeMillis());
                DispatchNode2.primaryState = (DispatchNode2.secondaryState + 0x15) % 128;
            }
            final AsnPublicKey[] zs = { newZ };
            final DispatchNode2 result = new DispatchNode2(curve, newX, newY, zs);
            DispatchNode2.primaryState = (DispatchNode2.secondaryState + 5) % 128;
            return result;
        }
        // This is reached only when the dx check returned true.
        final int next = DispatchNode2.primaryState + 0x27;
        DispatchNode2.secondaryState = next % 128;
        if (next % 2 == 0) {
            ((Boolean)DispatchTable.dispatch(new Object[] { scratch }, 1580231516, -1580231486, (int)System.currentTimeMillis())).booleanValue();
            throw new NullPointerException();
        }
        if (((Boolean)DispatchTable.dispatch(new Object[] { scratch }, 1580231516, -1580231486, (int)System.currentTimeMillis())).booleanValue()) {
            final int twiceNext = DispatchNode2.primaryState + 0x13;
            DispatchNode2.secondaryState = twiceNext % 128;
            // An odd primaryState + 19 returns twice(). An even sum calls twice(), which still
            // updates the counters, and then throws.
            if (twiceNext % 2 != 0) {
                return point.twice();
            }
            point.twice();
            throw new NullPointerException();
        }
        // The remaining case, where the scratch check is false, returns the curve's infinity
        // point.
        final KeyPair2 infinity = curve.getInfinity();
        DispatchNode2.primaryState = (DispatchNode2.secondaryState + 0x63) % 128;
        return infinity;
    }
}
