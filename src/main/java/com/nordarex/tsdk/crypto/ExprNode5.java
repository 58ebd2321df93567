/*
 * Negates, doubles and adds points of a KeyPair2.Base subtype, and derives its Y value, where x, y
 * and one z coordinate are field elements. The four public overrides at the end each send a key
 * pair to the static dispatch switch, which picks one private worker. Each worker reads the point
 * from args[0], and the addition worker reads its second operand from args[1]. Doubling and
 * addition mostly work on the raw long[] limbs of FieldElement571 values through Accumulator and
 * Dispatcher3 calls. They reuse a few scratch arrays in a fixed order and then wrap those arrays
 * as the new coordinates. Every worker also advances the static marker and sequence counters, and
 * the parity of those counters at set checkpoints decides whether a step continues, returns or
 * throws.
 */
package com.nordarex.tsdk.crypto;

/**
 * Other classes can reach only the three-argument constructor at the end, because the
 * four-argument one is private.
 */
public final class ExprNode5 extends KeyPair2.Base
{

    // Opaque counters advanced on every call.
    private static int marker = 1;
    /**
     * Starts at 0. The workers alternate writes between this counter and marker, usually setting
     * one to the other plus a constant.
     */
    private static int sequence;


    // Routes to the implementation selected by the key arguments.
    public static Object dispatch(Object[] args, int parent, int topCow, int skipSignature) {
        int notParent = ~parent;
        // The bitwise terms cancel, so nestedCow equals parent + topCow with int wraparound, and
        // skipSignature does not affect it. For example, negate passes 1029752999 and -1029752999,
        // which gives 0 and the default case. twice gives -1586814678 + 1586814680 = 2, add gives
        // 1 and getYCoord gives 3.
        int nestedCow = parent * 273 + topCow * -271 + (~(~topCow | notParent | ~skipSignature) | ~(parent | topCow | skipSignature)) * -272
                + (~(notParent | skipSignature) | ~(notParent | topCow)) * -272
                + (~(parent | skipSignature) | topCow) * 272;
        // Any sum other than 1, 2 or 3 goes to negatePoint, so a key pair that is off by one runs
        // negation instead of failing.
        switch (nestedCow) {
            case 1:
                return addPoints(args);
            case 2:
                return doublePoint(args);
            case 3:
                return computeYCoord(args);
            default:
                return negatePoint(args);
        }
    }


    /**
     * Backs getYCoord. A point that is not at infinity and has a nonzero x yields (y + x)·x,
     * divided by zs[0] unless that is one. At infinity, or with zero x, the stored y is returned
     * as it is.
     */
    private static Object computeYCoord(Object[] args) {
        KeyPair2 self = (ExprNode5) args[0];
        int start = marker;
        int masked = start & 0x19;
        // This equals marker + 25, because (start & 0x19) plus (start | 0x19) is start + 0x19.
        // From the initial marker of 1, sequence becomes 26.
        int next = masked - ~(start ^ 0x19 | masked) - 1;
        sequence = next % 128;
        int parity = next % 2;
        AsnPublicKey x = self.x;
        AsnPublicKey y = self.y;
        // A point at infinity skips the derivation and goes to the tail, which returns y.
        if ((!self.isInfinity() ? 36 : 90) == 36) {
            int current = sequence;
            int flipped = current & ~0x45 | ~current & 0x45;
            int carried = -(-((current & 0x45) << 1));
            // flipped plus carried is current + 0x45, so total = sequence + 69. With sequence 26
            // that is 95, which is odd, and the computation continues. An even total enters the
            // branch below, where throw null raises NullPointerException.
            int total = (flipped ^ carried) + ((carried & flipped) << 1);
            marker = total % 128;
            if ((total % 2 == 0 ? 0 : 1) == 0) {
                x.isZero();
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            if ((x.isZero() ? 0 : 1) != 0) {
                // Built from the stored y and x through AsnPublicKey add and multiply. This method
                // reads self's coordinate fields but never assigns them.
                AsnPublicKey result = y.add(x).multiply(x);
                AsnPublicKey z = self.zs[0];
                // When z is one no division is needed, so divide is called only for other z
                // values.
                if ((!z.isOne() ? 1 : 0) == 1) {
                    int counter = sequence;
                    int stepped = (counter ^ 0x35) + ((counter & 0x35) << 1);
                    marker = stepped % 128;
                    int steppedParity = stepped % 2;
                    result = result.divide(z);
                    // 41 - 1 - 0 - 1 reduces to 39, so marker becomes sequence + 39 and replaces
                    // the value set two lines above.
                    int bumped = sequence + 41 - 1 - 0 - 1;
                    marker = bumped % 128;
                    int bumpedParity = bumped % 2;
                }
                int counter = sequence;
                int shared = counter & 0x45;
                int exclusive = (counter | 0x45) & ~shared;
                int doubled = shared << 1;
                // exclusive + doubled is counter + 0x45, so marker ends as sequence + 69 whether
                // or not the division ran, because sequence is unchanged in that branch.
                int sum = ((exclusive | doubled) << 1) - (exclusive ^ doubled);
                marker = sum % 128;
                int sumParity = sum % 2;
                return result;
            }
        }
        int counter = marker;
        int doubledOr = ((counter | 0x20) << 1) - (counter ^ 0x20);
        // doubledOr is counter + 32 and adjusted is one less, counter + 31. An even value returns
        // y, while an odd value divides by zero and throws ArithmeticException.
        int adjusted = ((doubledOr | 0xffffffff) << 1) - ~doubledOr;
        sequence = adjusted % 128;
        if ((adjusted % 2 != 0 ? 0 : 1) != 1) {
            try {
                int trap = 50 / 0;
                return y;
            } catch (Throwable e) {
                throw e;
            }
        }
        return y;
    }


    /**
     * Doubling. At infinity it returns the same instance, and when x is zero the curve's infinity
     * is returned. Every coordinate must be a FieldElement571, or the casts below throw.
     */
    private static Object doublePoint(Object[] args) {
        KeyPair2 self = (ExprNode5) args[0];
        int start = sequence;
        int ored = start | 0x2d;
        int shifted = ored << 1;
        int negated = -(~(start & 0x2d) & ored);
        int one = 1;
        // shifted plus negated is 2·(start | 0x2d) − (start ^ 0x2d), which equals start + 45. From
        // sequence 0 this gives 45.
        int next = (shifted ^ negated) + ((negated & shifted) << 1);
        marker = next % 128;
        check: {
            // An odd next takes the isInfinity test, which can break out to the doubling code. An
            // even next takes the else branch, where 94 / 0 always throws ArithmeticException.
            // Doubling therefore proceeds only when sequence + 45 is odd.
            if ((next % 2 == 0 ? 0 : 1) != 0) {
                if ((self.isInfinity() ? 1 : 0) == 0) {
                    break check;
                }
            } else {
                boolean infinity = self.isInfinity();
                int flag;
                try {
                    int trap = 94 / 0;
                    flag = infinity ? 0 : 1;
                } catch (Throwable e) {
                    throw e;
                }
                if (flag == 1) {
                    break check;
                }
            }
            int current = marker;
            int sum = (current & 0x6a) + (current | 0x6a);
            // sum is current + 106 and adjusted is one less, current + 105. When adjusted is even
            // the same point is returned; when it is odd, 88 / 0 throws.
            int adjusted = ((sum | 0xffffffff) << 1) - ~sum;
            sequence = adjusted % 128;
            if ((adjusted % 2 != 0 ? 0 : one) == 0) {
                try {
                    int trap = 88 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return self;
        }
        Context2 curve = self.getCurve();
        FieldElement571 x = (FieldElement571) self.x;
        // With zero x the result is curve.getInfinity(), not a computed point.
        if ((x.isZero() ? 0 : 1) != 1) {
            int counter = sequence;
            // sum is counter + 0x36. (sum & ~0) is sum and (sum | -1) is -1, so adjusted = sum −
            // 1, which is counter + 53.
            int sum = (counter ^ 0x36) + ((counter & 0x36) << 1);
            int adjusted = (sum & ~0) + (sum | 0xffffffff);
            marker = adjusted % 128;
            int adjustedParity = adjusted % 2;
            KeyPair2 infinity = curve.getInfinity();
            int later = sequence;
            // mixed reduces to later + 121, since 2·(later | 0x79) minus (later ^ 0x79) is their
            // sum. An odd mixed returns infinity and an even one ends in throw null.
            int mixed = ((later ^ 0x79 | later & 0x79) << 1)
                    - ~-(~later & 0x79 | later & ~0x79) - 1;
            marker = mixed % 128;
            if ((mixed % 2 == 0 ? 4 : 89) == 89) {
                return infinity;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        FieldElement571 y = (FieldElement571) self.y;
        FieldElement571 z = (FieldElement571) self.zs[0];
        // Two long[] arrays from Dispatcher3 under the same key. yBuffer is what newX later wraps
        // and zBuffer is what newY wraps; zBuffer is also used for intermediate values before
        // that.
        long[] yBuffer = (long[]) Dispatcher3.dispatch(new Object[0], 1559149273, -1559149273, (int) System.currentTimeMillis());
        long[] zBuffer = (long[]) Dispatcher3.dispatch(new Object[0], 1559149273, -1559149273, (int) System.currentTimeMillis());
        long[] zPrecomp;
        // When z is one, zPrecomp stays null. The later steps test this and pass the raw y, z and
        // x limbs instead of the arrays derived with zPrecomp.
        if ((z.isOne() ? 0 : 1) != 1) {
            int bumped = marker + 81 - 1;
            // 81 - 1 makes bumped marker + 80, and adjusted is one less, marker + 79. An odd value
            // throws ArithmeticException before zPrecomp is set.
            int adjusted = (bumped & ~0) + (bumped | 0xffffffff);
            sequence = adjusted % 128;
            if ((adjusted % 2 != 0 ? 91 : 76) == 91) {
                try {
                    int trap = 74 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            }
            zPrecomp = null;
        } else {
            // The single-argument call returns the array kept as zPrecomp. It becomes the middle
            // argument of the two later calls keyed 1458243976, one for y and one for x.
            zPrecomp = (long[]) Accumulator.dispatch(new Object[]{z.value}, 973147710, -973147705,
                    (int) System.currentTimeMillis());
            int counter = sequence;
            int sum = (counter & 1) + (counter | 1);
            marker = sum % 128;
            int sumParity = sum % 2;
        }
        long[] yTerm;
        long[] zTerm;
        // With zPrecomp, yTerm and zTerm refer to yBuffer and zBuffer, the last arguments of the
        // two calls just below. Without it they alias y.value and z.value.
        if ((zPrecomp == null ? 0 : 1) != 0) {
            Accumulator.dispatch(new Object[]{y.value, zPrecomp, yBuffer}, 1458243976, -1458243964,
                    (int) System.currentTimeMillis());
            Accumulator.dispatch(new Object[]{z.value, zBuffer}, -2122112153, 2122112156,
                    (int) System.currentTimeMillis());
            int counter = sequence;
            int sum = (counter ^ 9) + ((counter & 9) << 1);
            marker = sum % 128;
            int sumParity = sum % 2;
            yTerm = yBuffer;
            zTerm = zBuffer;
        } else {
            int counter = marker;
            int masked = counter & 0x3b;
            // -(-v) is v, so combined is counter | 0x3b and sum is counter + 59. An odd sum throws
            // NullPointerException before yTerm is set.
            int combined = -(-(counter ^ 0x3b | masked));
            int sum = (masked & combined) + (combined | masked);
            sequence = sum % 128;
            if ((sum % 2 != 0 ? 21 : 24) != 24) {
                long[] peeked = y.value;
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            yTerm = y.value;
            zTerm = z.value;
        }
        // tBuffer is the last argument of both calls below, first after y.value and then after
        // yTerm and zTerm. Afterwards it is tested and wrapped as newZ.
        long[] tBuffer = (long[]) Dispatcher3.dispatch(new Object[0], 1559149273, -1559149273, (int) System.currentTimeMillis());
        Accumulator.dispatch(new Object[]{y.value, tBuffer}, -2122112153, 2122112156,
                (int) System.currentTimeMillis());
        Accumulator.dispatch(new Object[]{yTerm, zTerm, tBuffer}, 1901333666, -1901333652, (int) System.currentTimeMillis());
        // The Boolean from Dispatcher3 on tBuffer decides an early exit. When it is true, the
        // three-argument constructor builds the result with tBuffer as x and
        // NumericContext.ZERO_X_Y as y.
        if ((Boolean) Dispatcher3.dispatch(new Object[]{tBuffer}, -409698662, 409698663, (int) System.currentTimeMillis())) {
            ExprNode5 result = new ExprNode5(curve, new FieldElement571(tBuffer), NumericContext.ZERO_X_Y);
            int bumped = marker + 8;
            // adjusted is marker + 7. An odd value reaches 17 / 0 and throws instead of returning
            // the result.
            int adjusted = ((bumped | 0xffffffff) << 1) - ~bumped;
            sequence = adjusted % 128;
            if ((adjusted % 2 != 0 ? 1 : 0) != 0) {
                try {
                    int trap = 17 / 0;
                    return result;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return result;
        }
        // wideBuffer comes from a different Dispatcher3 key than the other scratch arrays. Here it
        // is passed only to the calls keyed 1958449593, 1027582394 and 2114454510.
        long[] wideBuffer = (long[]) Dispatcher3.dispatch(new Object[0], 1992494301, -1992494299, (int) System.currentTimeMillis());
        Accumulator.dispatch(new Object[]{tBuffer, yTerm, wideBuffer}, 1958449593, -1958449578, (int) System.currentTimeMillis());
        // After this point yBuffer and tBuffer are not named directly again; the steps below reach
        // them only through newX and newZ.
        FieldElement571 newX = new FieldElement571(yBuffer);
        Accumulator.dispatch(new Object[]{tBuffer, newX.value}, -2122112153, 2122112156,
                (int) System.currentTimeMillis());
        FieldElement571 newZ = new FieldElement571(tBuffer);
        int fallback = 81;
        // Only when z was not one does newZ.value go through the 1906699834 call, with zTerm,
        // which here is zBuffer.
        if ((zPrecomp != null ? 1 : 0) == 1) {
            int counter = sequence;
            int masked = counter & 0x73;
            // (~masked & (counter | 0x73)) is counter ^ 0x73, so sum = counter + 115. An even sum
            // still makes the same call but then throws NullPointerException; an odd sum
            // continues.
            int sum = (~masked & (counter | 0x73)) + (masked << 1);
            marker = sum % 128;
            if ((sum % 2 == 0 ? 71 : 81) == 71) {
                long[] zValue = newZ.value;
                Accumulator.dispatch(new Object[]{zValue, zTerm, zValue}, 1906699834,
                        -1906699825, (int) System.currentTimeMillis());
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            long[] zValue = newZ.value;
            Accumulator.dispatch(new Object[]{zValue, zTerm, zValue}, 1906699834,
                    -1906699825, (int) System.currentTimeMillis());
            int current = marker;
            int mixed = (current ^ 0x53) - ~-(-((current & 0x53) << 1)) - 1;
            sequence = mixed % 128;
            int mixedParity = mixed % 2;
        }
        long[] xTerm;
        // fallback is 81, so this test is the same as zPrecomp != null. zBuffer can be reused as
        // xTerm because its last read as zTerm was in the calls above.
        if ((zPrecomp == null ? 6 : fallback) != 6) {
            Accumulator.dispatch(new Object[]{x.value, zPrecomp, zBuffer}, 1458243976,
                    -1458243964, (int) System.currentTimeMillis());
            System.identityHashCode(self);
            System.identityHashCode(self);
            xTerm = zBuffer;
        } else {
            int current = marker;
            int doubled = (current ^ 0x3d | current & 0x3d) << 1;
            int negatedMix = -(~current & 0x3d | current & ~0x3d);
            // sum is current + 61. Both outcomes set xTerm to x.value, but an odd sum then throws
            // ArithmeticException.
            int sum = ((doubled | negatedMix) << 1) - (negatedMix ^ doubled);
            sequence = sum % 128;
            if ((sum % 2 != 0 ? 1 : 0) != 1) {
                xTerm = x.value;
            } else {
                xTerm = x.value;
                try {
                    int trap = 95 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            }
        }
        // Order matters here. xTerm, which may be zBuffer, is read together with wideBuffer before
        // the next call names zBuffer as its last argument. The final call takes newX, newZ and
        // zBuffer, and zBuffer then becomes newY.
        Accumulator.dispatch(new Object[]{xTerm, wideBuffer}, 1027582394, -1027582371, (int) System.currentTimeMillis());
        Accumulator.dispatch(new Object[]{wideBuffer, zBuffer}, 2114454510, -2114454510, (int) System.currentTimeMillis());
        Accumulator.dispatch(new Object[]{newX.value, newZ.value, zBuffer}, 1901333666,
                -1901333652, (int) System.currentTimeMillis());
        FieldElement571 newY = new FieldElement571(zBuffer);
        ExprNode5 result = new ExprNode5(curve, newX, newY, new AsnPublicKey[]{newZ});
        int counter = marker;
        // sum is counter + 7. Only an even value returns the doubled point; an odd one ends in
        // throw null.
        int sum = (counter & 7) + (counter | 7);
        sequence = sum % 128;
        if ((sum % 2 != 0 ? 0 : 1) == 1) {
            return result;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }


    /**
     * Backs add(other). If self is at infinity the other operand is returned, and if the other is
     * at infinity self is returned. If self has zero x, add is re-entered with the operands
     * swapped, or infinity is returned when both x values are zero. Otherwise the sum is computed
     * from both points' raw coordinates, with separate paths for zero and nonzero x2.
     */
    private static Object addPoints(Object[] args) {
        KeyPair2 self = (ExprNode5) args[0];
        KeyPair2 ayValue = (KeyPair2) args[1];
        int start = marker;
        // next is start + 57, since the xor part plus twice the and part adds 0x39. From marker 1
        // this gives 58, which is even and takes the first branch.
        int next = (start & ~0x39 | ~start & 0x39) - ~((start & 0x39) << 1) - 1;
        sequence = next % 128;
        check: {
            // The odd-next branch always throws ArithmeticException from 33 / 0, so addition
            // continues only when marker + 57 is even. On the even branch, a self at infinity
            // falls through to return ayValue.
            if ((next % 2 != 0 ? 1 : 0) != 1) {
                if ((self.isInfinity() ? 0 : 1) != 0) {
                    break check;
                }
            } else {
                boolean infinity = self.isInfinity();
                int flag;
                try {
                    int trap = 33 / 0;
                    flag = infinity ? 1 : 0;
                } catch (Throwable e) {
                    throw e;
                }
                if (flag == 0) {
                    break check;
                }
            }
            int current = marker;
            int masked = current & 0x3f;
            int combined = current ^ 0x3f | masked;
            int sum = (masked & combined) + (combined | masked);
            // sum is current + 63, so sequence is set to that; marker then becomes sequence + 125,
            // each reduced modulo 128.
            int reduced = sum % 128;
            sequence = reduced;
            int sumParity = sum % 2;
            int shared = reduced & 0x7d;
            int merged = reduced ^ 0x7d | shared;
            int total = (shared ^ merged) + ((merged & shared) << 1);
            marker = total % 128;
            int totalParity = total % 2;
            return ayValue;
        }
        // If the other operand is at infinity, control jumps to the tail. There marker becomes
        // sequence + 29, and an odd value returns self unchanged while an even value throws.
        if ((ayValue.isInfinity() ? 1 : 0) != 1) {
            Context2 curve = self.getCurve();
            FieldElement571 x1 = (FieldElement571) self.x;
            FieldElement571 x2 = (FieldElement571) ayValue.getRawXCoord();
            if ((x1.isZero() ? 1 : 0) != 1) {
                FieldElement571 l1 = (FieldElement571) self.y;
                FieldElement571 z1 = (FieldElement571) self.zs[0];
                FieldElement571 l2 = (FieldElement571) ayValue.getRawYCoord();
                FieldElement571 z2 = (FieldElement571) ayValue.getZCoord(0);
                // bufU1 and bufU2 are the last arguments of the x1 and x2 calls keyed 1458243976,
                // and bufA and bufB those of the l1 and l2 calls. All four are reused later: bufU1
                // is wrapped as x3, bufA as z3 and bufB as l3.
                long[] bufU1 = (long[]) Dispatcher3.dispatch(new Object[0], 1559149273, -1559149273, (int) System.currentTimeMillis());
                long[] bufU2 = (long[]) Dispatcher3.dispatch(new Object[0], 1559149273, -1559149273, (int) System.currentTimeMillis());
                long[] bufA = (long[]) Dispatcher3.dispatch(new Object[0], 1559149273, -1559149273, (int) System.currentTimeMillis());
                long[] bufB = (long[]) Dispatcher3.dispatch(new Object[0], 1559149273, -1559149273, (int) System.currentTimeMillis());
                long[] z1Prep;
                // When z1 is one, z1Prep stays null and x2 and l2 are used without the calls that
                // take z1Prep. The counter adds 83 here, and an odd result throws first.
                if ((z1.isOne() ? 30 : 58) != 58) {
                    int current = marker;
                    int ored = current | 0x53;
                    int shifted = ored << 1;
                    int negatedMix = -(~(current & 0x53) & ored);
                    int sum = (shifted & negatedMix) + (shifted | negatedMix);
                    sequence = sum % 128;
                    if ((sum % 2 != 0 ? 1 : 0) == 1) {
                        try {
                            int trap = 47 / 0;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    System.identityHashCode(self);
                    System.identityHashCode(self);
                    z1Prep = null;
                } else {
                    z1Prep = (long[]) Accumulator.dispatch(new Object[]{z1.value}, 973147710, -973147705,
                            (int) System.currentTimeMillis());
                    int counter = sequence;
                    int masked = counter & 0x6b;
                    // masked plus (counter ^ 0x6b | masked) is counter + 107.
                    int sum = masked + (counter ^ 0x6b | masked);
                    marker = sum % 128;
                    int sumParity = sum % 2;
                }
                long[] s2;
                long[] u2;
                // The 95/92 pair encodes z1Prep == null. In that case u2 and s2 alias x2.value and
                // l2.value; otherwise they are bufU2 and bufB, the last arguments of the calls
                // that use z1Prep.
                if ((z1Prep == null ? 95 : 92) != 92) {
                    int counter = sequence;
                    int sum = (counter ^ 0x1d) + ((counter & 0x1d) << 1);
                    int reduced = sum % 128;
                    marker = reduced;
                    int sumParity = sum % 2;
                    u2 = x2.value;
                    s2 = l2.value;
                    int total = (reduced ^ 0x4b) + ((reduced & 0x4b) << 1);
                    sequence = total % 128;
                    int totalParity = total % 2;
                } else {
                    Accumulator.dispatch(new Object[]{x2.value, z1Prep, bufU2}, 1458243976, -1458243964,
                            (int) System.currentTimeMillis());
                    Accumulator.dispatch(new Object[]{l2.value, z1Prep, bufB}, 1458243976, -1458243964,
                            (int) System.currentTimeMillis());
                    int counter = sequence;
                    int sum = ((counter | 3) << 1) - (counter ^ 3);
                    marker = sum % 128;
                    int sumParity = sum % 2;
                    s2 = bufB;
                    u2 = bufU2;
                }
                long[] z2Prep;
                // z2 is handled the same way as z1: a z2 that is not one yields z2Prep from the
                // single-argument call.
                if ((z2.isOne() ? 0 : 1) != 0) {
                    z2Prep = (long[]) Accumulator.dispatch(new Object[]{z2.value}, 973147710, -973147705,
                            (int) System.currentTimeMillis());
                    int counter = sequence;
                    int shared = counter & 0x4b;
                    int exclusive = (counter | 0x4b) & ~shared;
                    int doubled = shared << 1;
                    int sum = (exclusive & doubled) + (exclusive | doubled);
                    marker = sum % 128;
                    int sumParity = sum % 2;
                } else {
                    int counter = sequence;
                    int sum = (counter & 0x38) + (counter | 0x38);
                    // adjusted is counter + 55. When z2 is one, an even value throws
                    // NullPointerException before z2Prep is set to null.
                    int adjusted = ((sum | 0xffffffff) << 1) - ~sum;
                    marker = adjusted % 128;
                    if ((adjusted % 2 == 0 ? 1 : 0) != 0) {
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    z2Prep = null;
                }
                long[] s1;
                long[] u1;
                // u1 and s1 become bufU1 and bufA when z2Prep exists, and x1.value and l1.value
                // otherwise, matching u2 and s2.
                if ((z2Prep == null ? 1 : 0) != 1) {
                    Accumulator.dispatch(new Object[]{x1.value, z2Prep, bufU1},
                            1458243976, -1458243964, (int) System.currentTimeMillis());
                    Accumulator.dispatch(new Object[]{l1.value, z2Prep, bufA}, 1458243976,
                            -1458243964, (int) System.currentTimeMillis());
                    int counter = marker;
                    int flipped = counter & ~0x63 | ~counter & 0x63;
                    int carried = -(-((counter & 0x63) << 1));
                    int sum = (flipped & carried) + (carried | flipped);
                    sequence = sum % 128;
                    int sumParity = sum % 2;
                    s1 = bufA;
                    u1 = bufU1;
                } else {
                    int counter = marker;
                    int mixed = ((counter ^ 0x63 | counter & 0x63) << 1)
                            - (0x63 & ~counter | counter & ~0x63);
                    int reduced = mixed % 128;
                    sequence = reduced;
                    int mixedParity = mixed % 2;
                    u1 = x1.value;
                    s1 = l1.value;
                    int flipped = ~reduced & 0x2b | reduced & ~0x2b;
                    int carried = (reduced & 0x2b) << 1;
                    int total = (flipped ^ carried) + ((flipped & carried) << 1);
                    marker = total % 128;
                    int totalParity = total % 2;
                }
                // s1 may be bufA itself. s2 may be bufB, which the second call then names as its
                // last argument, so these two calls must stay in this order.
                Accumulator.dispatch(new Object[]{s1, s2, bufA}, 60745537, -60745527,
                        (int) System.currentTimeMillis());
                Accumulator.dispatch(new Object[]{u1, u2, bufB}, 60745537, -60745527,
                        (int) System.currentTimeMillis());
                // When the Dispatcher3 Boolean on bufB is true, the addition is not computed. A
                // false Boolean on bufA then yields curve.getInfinity(), and a true one yields
                // self.twice().
                if ((((Boolean) Dispatcher3.dispatch(new Object[]{bufB}, -409698662, 409698663, (int) System.currentTimeMillis()))
                        .booleanValue() ? 87 : 95) != 95) {
                    int counter = sequence;
                    int alternative = 66;
                    int sum = ((counter | 0x35) << 1) - (counter ^ 0x35);
                    marker = sum % 128;
                    int sumParity = sum % 2;
                    if ((((Boolean) Dispatcher3.dispatch(new Object[]{bufA}, -409698662, 409698663, (int) System.currentTimeMillis()))
                            .booleanValue() ? 1 : 0) != 1) {
                        KeyPair2 infinity = curve.getInfinity();
                        int current = marker;
                        int mixed = (current ^ 0x53) + ((current & 0x53) << 1);
                        sequence = mixed % 128;
                        // mixed is current + 83, and only an even value returns infinity.
                        if ((mixed % 2 != 0 ? 1 : 0) == 0) {
                            return infinity;
                        }
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    // 5 - 1 - 1 is 3, so sequence = marker + 3. An even value calls twice() and
                    // returns its result when marker, now sequence + 93, is odd. An odd bumped
                    // value calls twice() and then throws.
                    int bumped = marker + 5 - 1 - 1;
                    sequence = bumped % 128;
                    if ((bumped % 2 != 0 ? 29 : 68) != 29) {
                        KeyPair2 doubled = self.twice();
                        int raised = sequence + 94;
                        int adjusted = ~raised + ((raised & ~0) << 1);
                        marker = adjusted % 128;
                        if ((adjusted % 2 != 0 ? 43 : alternative) == 43) {
                            return doubled;
                        }
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    self.twice();
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                FieldElement571 x3;
                FieldElement571 z3;
                FieldElement571 l3;
                // A nonzero x2 keeps every step in limb arrays. A zero x2 uses the AsnPublicKey
                // path on the normalized self.
                if ((x2.isZero() ? 1 : 0) != 1) {
                    // Passing bufB twice makes it both the source and the last argument of the
                    // -2122112153 call. bPrep then comes from bufA and is the middle argument in
                    // the u1, u2 and bufB calls below.
                    Accumulator.dispatch(new Object[]{bufB, bufB}, -2122112153, 2122112156,
                            (int) System.currentTimeMillis());
                    long[] bPrep = (long[]) Accumulator.dispatch(new Object[]{bufA}, 973147710, -973147705,
                            (int) System.currentTimeMillis());
                    Accumulator.dispatch(new Object[]{u1, bPrep, bufU1}, 1458243976, -1458243964,
                            (int) System.currentTimeMillis());
                    Accumulator.dispatch(new Object[]{u2, bPrep, bufU2}, 1458243976, -1458243964,
                            (int) System.currentTimeMillis());
                    x3 = new FieldElement571(bufU1);
                    // x3 wraps bufU1, and x3.value is the last argument of the 1906699834 call on
                    // bufU1 and bufU2. A zero x3 returns a point made from x3 and
                    // NumericContext.ZERO_X_Y.
                    Accumulator.dispatch(new Object[]{bufU1, bufU2, x3.value}, 1906699834, -1906699825,
                            (int) System.currentTimeMillis());
                    if (x3.isZero()) {
                        ExprNode5 result = new ExprNode5(curve, x3, NumericContext.ZERO_X_Y);
                        int counter = sequence;
                        int masked = counter & 0x35;
                        int sum = ((counter ^ 0x35 | masked) << 1) - ((counter | 0x35) & ~masked);
                        marker = sum % 128;
                        int sumParity = sum % 2;
                        return result;
                    }
                    // z3 wraps bufA. z2Prep is applied to z3 before z3.value feeds the l3 steps,
                    // while z1Prep is applied only after l3 is formed.
                    z3 = new FieldElement571(bufA);
                    Accumulator.dispatch(new Object[]{bufB, bPrep, z3.value}, 1458243976, -1458243964,
                            (int) System.currentTimeMillis());
                    if ((z2Prep != null ? 0 : 1) == 0) {
                        int counter = marker;
                        int flipped = counter ^ 0x6b;
                        int carried = -(-((counter & 0x6b) << 1));
                        int sum = ((flipped | carried) << 1) - (carried ^ flipped);
                        // sum is counter + 107, and total later sets sequence to current + 93.
                        sequence = sum % 128;
                        int sumParity = sum % 2;
                        long[] zValue = z3.value;
                        Accumulator.dispatch(new Object[]{zValue, z2Prep, zValue},
                                1458243976, -1458243964, (int) System.currentTimeMillis());
                        int current = marker;
                        int masked = current & 0x5d;
                        int doubledPart = (current ^ 0x5d | masked) << 1;
                        int negatedPart = -((current | 0x5d) & ~masked);
                        int total = (doubledPart ^ negatedPart) + ((negatedPart & doubledPart) << 1);
                        sequence = total % 128;
                        int totalParity = total % 2;
                    }
                    // Each call below names, as its last argument, an array that a later call
                    // reads: bufB, wideBuffer, bufB, wideBuffer and finally l3.value. Reordering
                    // these calls changes l3.
                    long[] wideBuffer = (long[]) Dispatcher3.dispatch(new Object[0], 1992494301, -1992494299,
                            (int) System.currentTimeMillis());
                    Accumulator.dispatch(new Object[]{bufU2, bufB, bufB}, 60745537, -60745527,
                            (int) System.currentTimeMillis());
                    Accumulator.dispatch(new Object[]{bufB, wideBuffer}, 1027582394, -1027582371,
                            (int) System.currentTimeMillis());
                    // z1.value is passed here in its raw form, even when z1Prep exists.
                    Accumulator.dispatch(new Object[]{l1.value,
                            z1.value, bufB}, 60745537, -60745527, (int) System.currentTimeMillis());
                    Accumulator.dispatch(new Object[]{bufB, z3.value, wideBuffer}, 1958449593, -1958449578,
                            (int) System.currentTimeMillis());
                    l3 = new FieldElement571(bufB);
                    Accumulator.dispatch(new Object[]{wideBuffer, l3.value}, 2114454510, -2114454510,
                            (int) System.currentTimeMillis());
                    if ((z1Prep != null ? 66 : 41) == 66) {
                        // 55 - 1 - 0 - 1 is 53, so marker = sequence + 53. z3.value is then passed
                        // with z1Prep to the 1458243976 call.
                        int bumped = sequence + 55 - 1 - 0 - 1;
                        marker = bumped % 128;
                        int bumpedParity = bumped % 2;
                        long[] zValue = z3.value;
                        Accumulator.dispatch(new Object[]{zValue, z1Prep, zValue},
                                1458243976, -1458243964, (int) System.currentTimeMillis());
                        System.identityHashCode(self);
                        System.identityHashCode(self);
                    }
                } else {
                    int counter = marker;
                    int masked = counter & 0x77;
                    // combined is counter | 0x77, so sum is counter + 119.
                    int combined = -(-(counter ^ 0x77 | masked));
                    int sum = (masked ^ combined) + ((combined & masked) << 1);
                    sequence = sum % 128;
                    int sumParity = sum % 2;
                    // Uses AsnPublicKey arithmetic on the normalized self: slope = (py + l2) / px,
                    // and x3 = slope² + slope + px + 1.
                    KeyPair2 normalized = self.normalize();
                    AsnPublicKey px = (FieldElement571) normalized.getXCoord();
                    AsnPublicKey py = normalized.getYCoord();
                    AsnPublicKey slope = py.add(l2).divide(px);
                    x3 = (FieldElement571) slope.square().add(slope).add(px).addOne();
                    // A zero x3 returns a point built from x3 and NumericContext.ZERO_X_Y through
                    // the three-argument constructor.
                    if (x3.isZero()) {
                        ExprNode5 result = new ExprNode5(curve, x3, NumericContext.ZERO_X_Y);
                        int current = sequence;
                        int total = (current & 0x3d) + (current | 0x3d);
                        marker = total % 128;
                        int totalParity = total % 2;
                        return result;
                    }
                    // l3 = (slope·(px + x3) + x3 + py) / x3 + x3, evaluated left to right. z3 is
                    // the element that curve.fromBigInteger returns for StateCodes.STATE_1.
                    l3 = (FieldElement571) slope.multiply(px.add(x3)).add(x3).add(py)
                            .divide(x3).add(x3);
                    z3 = (FieldElement571) curve.fromBigInteger(StateCodes.STATE_1);
                    int bumped = marker + 87;
                    sequence = bumped % 128;
                    int bumpedParity = bumped % 2;
                }
                ExprNode5 result = new ExprNode5(curve, x3, l3, new AsnPublicKey[]{z3});
                // 72 - 1 is 71, so sequence = marker + 71. The returned point does not depend on
                // this update.
                int bumped = marker + 72 - 1;
                sequence = bumped % 128;
                int bumpedParity = bumped % 2;
                return result;
            }
            AsnPublicKey x2Element = x2;
            // The code here runs when x1 is zero. sum is counter + 31, and an odd sum continues.
            // If x2 is also zero the result is infinity; otherwise ayValue.add(self) makes the
            // point with nonzero x the receiver. An even sum throws.
            int counter = sequence;
            int masked = counter & 0x1f;
            int combined = counter ^ 0x1f | masked;
            int sum = (masked & combined) + (combined | masked);
            marker = sum % 128;
            if ((sum % 2 == 0 ? 68 : 9) == 9) {
                if ((x2Element.isZero() ? 1 : 0) != 0) {
                    KeyPair2 infinity = curve.getInfinity();
                    int current = sequence;
                    int shared = current & 0x39;
                    int either = current | 0x39;
                    int total = (shared ^ either) + ((either & shared) << 1);
                    marker = total % 128;
                    int totalParity = total % 2;
                    return infinity;
                }
                return ayValue.add(self);
            }
            x2Element.isZero();
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        int bumped = sequence + 30;
        // ~bumped + 2·bumped is bumped − 1, so adjusted is sequence + 29.
        int adjusted = ~bumped + ((bumped & ~0) << 1);
        marker = adjusted % 128;
        if ((adjusted % 2 == 0 ? 98 : 28) == 28) {
            return self;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }


    /**
     * Backs negate(). A point at infinity or with zero x returns self. Any other point returns a
     * new one with the same x, y replaced by y + z, and the same z object placed in a new
     * one-element array.
     */
    private static Object negatePoint(Object[] args) {
        int zero = 0;
        KeyPair2 self = (ExprNode5) args[0];
        int base = marker;
        // -(-v) is v and ~v is −v − 1, so next = (base & 0x11) + (base | 0x11) = base + 17. From
        // marker 1 this is 18.
        int next = (base & 0x11) - ~-(-(base | 0x11)) - 1;
        sequence = next % 128;
        int parity = next % 2;
        if ((self.isInfinity() ? 1 : 0) != 0) {
            // marker becomes sequence + 1, then sequence becomes marker + 95. An even total
            // returns self and an odd one throws ArithmeticException.
            int stepped = sequence + 2 - 1;
            int current = stepped % 128;
            marker = current;
            int steppedParity = stepped % 2;
            int flipped = current & ~0x5f | ~current & 0x5f;
            int carried = -(-((current & 0x5f) << 1));
            int total = (flipped ^ carried) + ((flipped & carried) << 1);
            sequence = total % 128;
            if ((total % 2 != 0 ? 76 : 22) != 76) {
                return self;
            }
            try {
                int trap = 36 / 0;
                return self;
            } catch (Throwable e) {
                throw e;
            }
        }
        AsnPublicKey x = self.x;
        // The 12/23 pair encodes the zero test: only a nonzero x builds the negated point.
        if ((x.isZero() ? 12 : 23) != 12) {
            AsnPublicKey y = self.y;
            AsnPublicKey z = self.zs[0];
            ExprNode5 negated = new ExprNode5(self.curve, x,
                    y.add(z), new AsnPublicKey[]{z});
            int current = sequence;
            int total = ((current | 0x2d) << 1) - (current ^ 0x2d);
            marker = total % 128;
            int totalParity = total % 2;
            return negated;
        }
        int current = sequence;
        int masked = current & 0x5d;
        // marker becomes sequence + 93 and sequence then marker + 25. An even combined returns
        // self; an odd one throws NullPointerException.
        int total = masked + (current ^ 0x5d | masked);
        int updated = total % 128;
        marker = updated;
        int totalParity = total % 2;
        int combined = (updated & 0x19) + (updated | 0x19);
        sequence = combined % 128;
        if ((combined % 2 != 0 ? 1 : zero) == 0) {
            return self;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }


    @Override
    public final KeyPair2 negate() {
        // The key pair sums to 0, the default case, so negation runs. identityHashCode only fills
        // the fourth argument, which does not change the routing.
        return (KeyPair2) dispatch(new Object[]{this}, 1029752999, -1029752999,
                System.identityHashCode(this));
    }

    @Override
    public final KeyPair2 twice() {
        // The key pair sums to 2, which selects doublePoint.
        return (KeyPair2) dispatch(new Object[]{this}, -1586814678, 1586814680,
                System.identityHashCode(this));
    }

    @Override
    public final KeyPair2 add(KeyPair2 other) {
        // The key pair sums to 1, which selects addPoints, with other passed in args[1].
        return (KeyPair2) dispatch(new Object[]{this, other}, -1281573553, 1281573554,
                System.identityHashCode(this));
    }

    @Override
    public final AsnPublicKey getYCoord() {
        // The key pair sums to 3, which selects computeYCoord. The result is the derived value,
        // not necessarily the stored y field.
        return (AsnPublicKey) dispatch(new Object[]{this}, -1476002240, 1476002243,
                System.identityHashCode(this));
    }

    /**
     * doublePoint, addPoints and negatePoint always pass a one-element array here, and their zs[0]
     * reads depend on that.
     */
    private ExprNode5(Context2 curve, AsnPublicKey x, AsnPublicKey y, AsnPublicKey[] zs) {
        super(curve, x, y, zs);
    }

    /**
     * doublePoint and addPoints use this constructor for the results they build with
     * NumericContext.ZERO_X_Y as y.
     */
    ExprNode5(Context2 curve, AsnPublicKey x, AsnPublicKey y) {
        super(curve, x, y);
    }
}
