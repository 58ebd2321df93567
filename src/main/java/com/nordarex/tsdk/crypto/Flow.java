/*
 * Implements negation, addition, doubling and y recovery for a KeyPair2.BinaryPoint subclass whose
 * instances hold AsnPublicKey values in x, y and the array zs. Each public override packs its
 * operands into an Object array and passes two integer keys and its identity hash to dispatch,
 * which computes a selector and runs one of four static implementations. These implementations
 * share the static counters slotA and slotB and rewrite them at most steps, so the counter values
 * depend on every earlier call on any instance. Several return points test the parity of a freshly
 * mixed counter and either return the result or end in a rethrown exception. Results are new Flow
 * objects, points from Context2, or points returned by other KeyPair2 calls.
 */
package com.nordarex.tsdk.crypto;

/**
 * Final subclass; each of its four overrides routes through the same static dispatcher instead of
 * computing inline, and all field reads go straight to the inherited x, y and zs.
 */
public final class Flow extends KeyPair2.BinaryPoint {

    /**
     * Slot 0 of the array always holds this, and each implementation casts slot 0 back to Flow, so
     * the array layout is the contract between these overrides and the implementations.
     */
    @Override
    public final KeyPair2 negate() {
        return (KeyPair2) dispatch(new Object[] { this }, 82527493, -82527490, System.identityHashCode(this));
    }

    @Override
    public final KeyPair2 twice() {
        return (KeyPair2) dispatch(new Object[] { this }, -1106439482, 1106439483, System.identityHashCode(this));
    }

    /**
     * The implementation that reads two slots takes the receiver from slot 0 and the other operand
     * from slot 1, so this order must not be swapped.
     */
    @Override
    public final KeyPair2 add(KeyPair2 val) {
        return (KeyPair2) dispatch(new Object[] { this, val }, 941352943, -941352941, System.identityHashCode(this));
    }

    @Override
    public final AsnPublicKey getYCoord() {
        return (AsnPublicKey) dispatch(new Object[] { this }, -1753522211, 1753522211, System.identityHashCode(this));
    }

    /**
     * Used for every full result built below (negation, sum, double), always with a one-element
     * array holding the new z value.
     */
    private Flow(Context2 context, AsnPublicKey modulus, AsnPublicKey privateExponent, AsnPublicKey[] primes) {
        super(context, modulus, privateExponent, primes);
    }

    /*package*/ Flow(Context2 context, AsnPublicKey modulus, AsnPublicKey publicExponent) {
        // Used for the special results whose computed first coordinate is zero, passing
        // curve.getB() as the third argument.
        super(context, modulus, publicExponent);
    }

    // Counters that are mixed on every call to obscure the control flow.
    private static int slotA; private static int slotB;

    static { slotA = 1; slotB = 0; }

    // Picks the implementation from the two keys; the hash cancels out of the selector.
    private static Object dispatch(Object[] slots, int first, int second, int hash) {
        // Reads and writes neither counter; it returns whatever the chosen implementation returns,
        // so the cast in each override must match that implementation's result type.
        int notSecond = ~second;
        // All products and sums are int arithmetic, which Java wraps modulo 2^32 on overflow
        // instead of failing.
        int selector = first * 367 + second * 367 + (first | second) * -366 + (~(notSecond | hash) | first) * -366
                + (~(first | notSecond | hash) | ~(second | ~first)) * 366;
        // Selector 1 runs twiceImpl, 2 runs addImpl, 3 runs negateImpl and any other value runs
        // getYCoordImpl.
        return selector != 1 ? selector != 2 ? selector != 3 ? getYCoordImpl(slots) : negateImpl(slots) : addImpl(slots)
                : twiceImpl(slots);
    }

    /**
     * Builds the negated point by adding the first z value to y while keeping x and z; infinity
     * and a zero x are returned as the same object.
     */
    private static Object negateImpl(Object[] slots) {
        int zero = 0;
        KeyPair2 point = (Flow) slots[0];
        int stateB = slotB;
        // mix2 is stateB XOR 0x5f and mix4 twice their AND, so mix5 equals stateB + 0x5f; with
        // slotB = 0 this sets slotA to 95.
        int mix1 = stateB & 0x5f;
        int mix2 = (stateB | 0x5f) & ~mix1;
        int one = 1;
        int mix4 = mix1 << 1;
        int mix5 = (mix2 & mix4) + (mix2 | mix4);
        slotA = mix5 % 128;
        int mix6 = mix5 % 2;
        // For infinity, mix7 works out to slotA + 0x49: an even value returns the point, an odd
        // one reaches throw null, whose NullPointerException the catch rethrows.
        if ((point.isInfinity() ? 60 : 62) != 62) {
            int stateA = slotA;
            int mix7 = ((stateA | 0x49) << 1) - (stateA ^ 0x49);
            slotB = mix7 % 128;
            if ((mix7 % 2 == 0 ? 1 : zero) != 0) {
                return point;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        AsnPublicKey x = point.x;
        // mix9 reduces to slotA + 0x75 and an odd value hits 61 / 0, which throws
        // ArithmeticException. Example: slotA = 1 gives 118, even, so the code goes on.
        if ((x.isZero() ? 39 : 19) != 19) {
            int stateA = slotA;
            int mix7 = stateA & 0x75;
            int mix8 = stateA ^ 0x75 | mix7;
            int mix9 = (mix7 & mix8) + (mix7 | mix8);
            slotB = mix9 % 128;
            if ((mix9 % 2 != 0 ? 44 : 59) == 44) {
                try {
                    int mix10 = 61 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // Adding 96 and then forming ~s + 2s yields slotA + 95; continuing the slotA = 1
            // example, slotB becomes 96, even, and the point is returned.
            stateA += 96;
            int mix10 = ~stateA + ((stateA & ~0) << 1);
            slotB = mix10 % 128;
            if ((mix10 % 2 != 0 ? 0 : one) != 0) {
                return point;
            }
            try {
                int mix11 = 6 / 0;
                return point;
            } catch (Throwable e) {
                throw e;
            }
        }
        AsnPublicKey y = point.y;
        AsnPublicKey z = point.zs[0];
        // The result shares the x and z references of the input point and only the second value is
        // new.
        Flow negated = new Flow(point.curve, x, y.add(z), new AsnPublicKey[] { z });
        int stateB1 = slotB;
        // mix7 reduces to slotB + 0xd; odd returns the negated point, even ends in a
        // NullPointerException.
        int mix7 = (stateB1 ^ 0xd) + ((stateB1 & 0xd) << 1);
        slotA = mix7 % 128;
        if ((mix7 % 2 != 0 ? 1 : zero) != 0) {
            return negated;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Adds slot 0 and slot 1; branches cover either operand at infinity, a zero x on either side,
     * equal inputs (delegated to twice), and a projective path for nonzero x2 or an affine path
     * through normalize when x2 is zero.
     */
    private static Object addImpl(Object[] slots) {
        KeyPair2 point = (Flow) slots[0];
        int one = 1;
        KeyPair2 other = (KeyPair2) slots[1];
        int stateA = slotA;
        // mix3 reduces to slotA + 0x67; only an even value enters the addition, while an odd one
        // drops to the exception at the end. Example: slotA = 1 gives 104, even.
        int mix1 = stateA & 0x67;
        int mix2 = stateA ^ 0x67 | mix1;
        int mix3 = (mix1 ^ mix2) + ((mix2 & mix1) << 1);
        slotB = mix3 % 128;
        if ((mix3 % 2 != 0 ? 1 : 0) == 0) {
            if ((point.isInfinity() ? 1 : 0) != 0) {
                int stateB = slotB;
                int mix4 = (stateB | 0x27) << 1;
                int mix5 = -(stateB ^ 0x27);
                int mix6 = (mix4 & mix5) + (mix5 | mix4);
                slotA = mix6 % 128;
                int mix7 = mix6 % 2;
                return other;
            }
            // Here slotA is written twice and the second value, slotB + 5, decides: odd returns
            // point, even hits 58 / 0 and its ArithmeticException is rethrown.
            if ((other.isInfinity() ? 38 : 45) != 45) {
                int stateB = slotB;
                int mix4 = stateB + 109 - 1 - 0 - 1;
                slotA = mix4 % 128;
                int mix5 = mix4 % 2;
                int mix6 = stateB & 5;
                int mix7 = stateB ^ 5 | mix6;
                int mix8 = ((mix6 | mix7) << 1) - (mix7 ^ mix6);
                slotA = mix8 % 128;
                if ((mix8 % 2 == 0 ? 1 : 0) != 1) {
                    return point;
                }
                try {
                    int mix9 = 58 / 0;
                    return point;
                } catch (Throwable e) {
                    throw e;
                }
            }
            Context2 curve = point.getCurve();
            AsnPublicKey x1 = point.x;
            AsnPublicKey x2 = other.getRawXCoord();
            // Only a nonzero x1 takes the main path; a zero x1 is handled after this block by
            // returning infinity or swapping operands.
            if ((x1.isZero() ? 1 : 0) != 1) {
                AsnPublicKey l1 = point.y;
                AsnPublicKey z1 = point.zs[0];
                AsnPublicKey l2 = other.getRawYCoord();
                AsnPublicKey z2 = other.getZCoord(0);
                boolean z1IsOne = z1.isOne();
                AsnPublicKey u2;
                AsnPublicKey s2;
                // The test is true when z1 is one, which skips both multiplications by z1.
                if ((!z1IsOne ? 1 : 0) != 1) {
                    u2 = x2;
                    s2 = l2;
                } else {
                    int stateB1 = slotB;
                    int mix4 = ((stateB1 | 2) << 1) - (stateB1 ^ 2) - 0 - 1;
                    slotA = mix4 % 128;
                    int mix5 = mix4 % 2;
                    u2 = x2.multiply(z1);
                    s2 = l2.multiply(z1);
                    int stateB2 = slotB;
                    int mix6 = (stateB2 | 0x51) << 1;
                    int mix7 = -(stateB2 & ~0x51 | 0x51 & ~stateB2);
                    int mix8 = ((mix6 | mix7) << 1) - (mix7 ^ mix6);
                    slotA = mix8 % 128;
                    int mix9 = mix8 % 2;
                }
                boolean z2IsOne = z2.isOne();
                AsnPublicKey s1;
                // The test is true when z2 is one; otherwise x1 and l1 are both scaled by z2 so
                // the two sides share a common factor before comparison.
                if ((!z2IsOne ? 0 : 1) != 0) {
                    s1 = l1;
                } else {
                    int stateA1 = slotA;
                    int mix4 = (stateA1 | 0xb) << 1;
                    int mix5 = -(stateA1 & ~0xb | 0xb & ~stateA1);
                    int mix6 = (mix4 ^ mix5) + ((mix4 & mix5) << 1);
                    slotB = mix6 % 128;
                    int mix7 = mix6 % 2;
                    // x1 now holds U1 = X1 * Z2
                    x1 = x1.multiply(z2);
                    s1 = l1.multiply(z2);
                    int mix8 = slotB + 52 - 0 - 1;
                    slotA = mix8 % 128;
                    int mix9 = mix8 % 2;
                }
                // a compares the scaled second values and b the scaled first values; the field add
                // is the only combining step used here.
                AsnPublicKey a = s1.add(s2);
                AsnPublicKey b = x1.add(u2);
                // b zero means the scaled first values match: a zero as well sends the point to
                // twice, otherwise the sum is curve infinity. Both exits are gated by counter
                // parity.
                if ((b.isZero() ? 1 : 0) != 0) {
                    int stateA1 = slotA;
                    int mix4 = ((stateA1 | 0x70) << 1) - (stateA1 ^ 0x70) - 0 - 1;
                    slotB = mix4 % 128;
                    int mix5 = mix4 % 2;
                    if ((a.isZero() ? 7 : 80) != 80) {
                        int stateB2 = slotB;
                        // mix6 equals slotB + 0x3d, since (s AND k) + (s OR k) is s + k.
                        int mix6 = (stateB2 & 0x3d) + (stateB2 | 0x3d);
                        slotA = mix6 % 128;
                        int mix7 = mix6 % 2;
                        KeyPair2 doubled = point.twice();
                        int stateA2 = slotA;
                        int mix8 = stateA2 & 0x1d;
                        int mix9 = stateA2 ^ 0x1d | mix8;
                        int mix10 = (mix8 & mix9) + (mix9 | mix8);
                        slotB = mix10 % 128;
                        if ((mix10 % 2 != 0 ? 0 : 1) == 1) {
                            return doubled;
                        }
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    KeyPair2 infinity = curve.getInfinity();
                    int stateB2 = slotB;
                    // mix6 reduces to slotB + 0x77; odd returns infinity, even hits 67 / 0.
                    int mix6 = (stateB2 & ~0x77 | ~stateB2 & 0x77)
                            - ~((stateB2 & 0x77) << 1) - 1;
                    slotA = mix6 % 128;
                    if ((mix6 % 2 == 0 ? 0 : one) != 0) {
                        return infinity;
                    }
                    try {
                        int mix7 = 67 / 0;
                        return infinity;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                AsnPublicKey z3;
                AsnPublicKey l3;
                AsnPublicKey x3;
                // The test is true when x2 is nonzero, which selects the projective formulas; a
                // zero x2 goes to the normalize branch instead.
                if ((x2.isZero() ? 1 : 0) != 1) {
                    AsnPublicKey bSquared = b.square();
                    AsnPublicKey au1 = a.multiply(x1);
                    AsnPublicKey au2 = a.multiply(u2);
                    x3 = au1.multiply(au2);
                    // A zero x3 returns a three-argument Flow with curve.getB(). slotB becomes
                    // slotA + 21 there: with slotA = 1 that is 22, even, so the result is
                    // returned; odd values hit 48 / 0.
                    if (x3.isZero()) {
                        Flow result = new Flow(curve, x3, curve.getB());
                        int stateA1 = slotA;
                        int mix4 = (stateA1 ^ 0x16) + ((stateA1 & 0x16) << 1);
                        int mix5 = ((mix4 | 0xffffffff) << 1) - ~mix4;
                        slotB = mix5 % 128;
                        if ((mix5 % 2 != 0 ? 0 : one) != 0) {
                            return result;
                        }
                        try {
                            int mix6 = 48 / 0;
                            return result;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    // z3 starts as a times b squared; the following block multiplies in z2 only
                    // when z2 is not one.
                    z3 = a.multiply(bSquared);
                    if ((!z2IsOne ? 0 : 1) != 1) {
                        // The values below are never used; they only obscure the path.
                        int identityHashCode = System.identityHashCode(point);
                        int mix4 = identityHashCode & 0;
                        int mix5 = ~identityHashCode;
                        int mix6 = (mix5 & ~0 | mix4) & ~0;
                        int mix7 = mix4 & mix6 | mix4 ^ mix6;
                        int mix8 = 0x43269c7 & ~mix7 | mix7 & 0xfbcd9638;
                        int mix9 = 0x43269c7 & mix7;
                        int mix10 = mix8 ^ mix9 | mix9 & mix8;
                        int mix11 = mix10 & ~0;
                        int mix12 = ~(mix11 & ~0) & (mix11 | 0xffffffff) & (~mix10 | mix11);
                        int mix13 = identityHashCode & 0 | mix6;
                        int mix14 = ~mix13 & 0xa107a7a1 | mix13 & 0x5ef8585e;
                        int mix15 = mix13 & 0xa107a7a1;
                        int mix16 = mix14 ^ mix15 | mix15 & mix14;
                        int mix17 = mix16 & 0;
                        int mix18 = (mix16 & 0 | ~mix16 & ~0) & ~0;
                        int mix19 = mix17 ^ mix18 | mix18 & mix17;
                        int mix20 = mix12 & mix19;
                        int mix21 = (mix12 | mix19) & ~mix20;
                        int mix22 = -~((mix21 & mix20 | mix21 ^ mix20) * -867);
                        int mix23 = ((0xc71cf498 | mix22) << 1) - (mix22 ^ 0xc71cf498) - 1;
                        int mix24 = 0x43269c7 ^ identityHashCode;
                        int mix25 = 0x43269c7 & identityHashCode;
                        int mix26 = mix24 & mix25 | mix24 ^ mix25;
                        int mix27 = (mix26 | 0xffffffff) & ~(mix26 & ~0);
                        int mix28 = mix27 & 0x5ac81018 | (~mix27 & 0x5ac81018 | mix27 & 0xa537efe7);
                        int mix29 = 0xa107a7a1 & mix5 | identityHashCode & 0x5ef8585e;
                        int mix30 = 0xa107a7a1 & identityHashCode;
                        int mix31 = mix29 ^ mix30 | mix30 & mix29;
                        int mix32 = mix31 & 0;
                        int mix33 = ~(mix31 & ~0) & (mix31 | 0xffffffff) & ~0;
                        int mix34 = mix33 & mix32 | mix32 ^ mix33;
                        int mix35 = mix28 ^ mix34;
                        int mix36 = mix28 & mix34;
                        int mix37 = (mix36 & mix35 | mix35 ^ mix36) * -1734;
                        int mix38 = mix23 | mix37;
                        int mix39 = mix38 << 1;
                        int mix40 = -(~(mix37 & mix23) & mix38);
                        int mix41 = ((mix39 | mix40) << 1) - (mix40 ^ mix39);
                        int mix42 = ~(identityHashCode & ~0) & (identityHashCode | 0xffffffff);
                        int mix43 = 0xa537efe7 & mix42 | 0xa537efe7 ^ mix42;
                        int mix44 = ~mix43 & ~0 | mix43 & 0;
                        int mix45 = 0x5efa79df & identityHashCode;
                        int mix46 = (0x5efa79df | identityHashCode) & ~mix45;
                        int mix47 = mix46 & mix45 | mix46 ^ mix45;
                        int mix48 = mix47 & ~0;
                        int mix49 = (~mix47 | mix48) & (~(mix48 & ~0) & (mix48 | 0xffffffff));
                        int mix50 = ~mix49 & mix44 | ~mix44 & mix49;
                        int mix51 = mix44 & mix49;
                        int mix52 = mix51 & mix50 | mix50 ^ mix51;
                        int mix53 = mix5 & 0xfbcfb7b9 | 0x4304846 & identityHashCode;
                        int mix54 = identityHashCode & 0xfbcfb7b9;
                        int mix55 = mix54 & mix53 | mix53 ^ mix54;
                        int mix56 = mix55 & 0;
                        int mix57 = ~mix55 & ~0;
                        int mix58 = mix57 & mix56 | mix56 ^ mix57;
                        int mix59 = mix52 ^ mix58;
                        int mix60 = mix52 & mix58;
                        int mix61 = -(-((mix60 & mix59 | mix59 ^ mix60) * 867));
                        int mix62 = -(~mix61 & ~0 | mix61 & 0);
                        int mix63 = (mix41 & mix62) + (mix62 | mix41);
                        int mix64 = ~mix63 + ((mix63 & ~0) << 1);
                        int identityHashCode1 = System.identityHashCode(point);
                        int mix65 = 0x2e16bf48 & identityHashCode1;
                        int mix66 = ~mix65 & (0x2e16bf48 | identityHashCode1);
                        int mix67 = ~identityHashCode1;
                        int mix68 = mix65 & mix66 | mix66 ^ mix65;
                        int mix69 = (mix68 | 0xffffffff) & ~(mix68 & ~0) | 0xd0014007;
                        int mix70 = identityHashCode1 & 0;
                        int mix71 = (identityHashCode1 & 0 | mix67 & ~0) & ~0;
                        int mix72 = mix70 & mix71 | mix70 ^ mix71;
                        int mix73 = mix72 & 0xf615e547 | mix72 ^ 0xf615e547;
                        int mix74 = 0x2e16bf48 & mix73 | 0xd1e940b7 & ~mix73;
                        int mix75 = mix73 & 0xd1e940b7;
                        int mix76 = mix74 & mix75 | mix74 ^ mix75;
                        int mix77 = mix76 & 0;
                        int mix78 = (~mix76 & ~0 | mix77) & ~0;
                        int mix79 = mix78 & mix77 | mix77 ^ mix78;
                        int mix80 = mix69 & mix79;
                        int mix81 = (mix79 | mix69) & ~mix80;
                        int mix82 = -1438108648 - ~((mix81 & mix80 | mix81 ^ mix80) * 886) - 1;
                        int mix83 = identityHashCode1 & ~0;
                        int mix84 = (mix83 | mix67) & (~(mix83 & ~0) & (mix83 | 0xffffffff));
                        int mix85 = mix84 ^ 0xd1e940b7;
                        int mix86 = mix84 & 0xd1e940b7;
                        int mix87 = mix85 & mix86 | mix85 ^ mix86;
                        int mix88 = ~mix87 & ~0 | mix87 & 0;
                        int mix89 = -~((mix88 & 0xf615e547 | (~mix88 & 0xf615e547 | mix88 & 0x9ea1ab8)) * -1772);
                        int mix90 = (mix82 & mix89) + (mix89 | mix82);
                        int mix91 = (mix90 & ~0) + (mix90 | 0xffffffff);
                        int mix92 = mix84 & 0x9ea1ab8 | ~mix84 & 0xf615e547;
                        int mix93 = mix84 & 0xf615e547;
                        int mix94 = mix93 & mix92 | mix92 ^ mix93;
                        int mix95 = mix94 & 0;
                        int mix96 = ~mix94 & ~0;
                        int mix97 = (mix96 & mix95 | mix95 ^ mix96) * 886;
                        int mix98 = mix91 & mix97;
                        int mix99 = (mix97 | mix91) & ~mix98;
                        int mix100 = mix98 << 1;
                        int mix101 = ((mix99 | mix100) << 1) - (mix99 ^ mix100);
                        // This is the only statement in the block that affects the point; the rest
                        // only changes slotA at the end.
                        z3 = z3.multiply(z2);
                        int stateB2 = slotB;
                        int mix102 = stateB2 & 0xd;
                        int mix103 = (stateB2 ^ 0xd | mix102) << 1;
                        int mix104 = -((stateB2 | 0xd) & ~mix102);
                        int mix105 = (mix103 & mix104) + (mix104 | mix103);
                        slotA = mix105 % 128;
                        int mix106 = mix105 % 2;
                    }
                    // l3 is computed before z3 is multiplied by z1, so it uses z3 without the z1
                    // factor; moving the z1 step above this line would change l3.
                    l3 = au2.add(bSquared).squarePlusProduct(z3, l1.add(z1));
                    // True when z1 is not one. The check below reduces to slotA + 13: odd computes
                    // a product that is discarded and throws a NullPointerException, even
                    // multiplies z3 by z1.
                    if ((!z1IsOne ? 77 : 10) != 10) {
                        int stateA1 = slotA;
                        int mix4 = stateA1 | 0xd;
                        int mix5 = mix4 << 1;
                        int mix6 = -(~(stateA1 & 0xd) & mix4);
                        int mix7 = ((mix5 | mix6) << 1) - (mix6 ^ mix5);
                        slotB = mix7 % 128;
                        if ((mix7 % 2 != 0 ? 0 : 1) == 0) {
                            z3.multiply(z1);
                            try {
                                throw null;
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                        z3 = z3.multiply(z1);
                    }
                } else {
                    int stateA1 = slotA;
                    int mix4 = stateA1 & 0x43;
                    int mix5 = mix4 - ~-(-(stateA1 ^ 0x43 | mix4)) - 1;
                    slotB = mix5 % 128;
                    int mix6 = mix5 % 2;
                    // With x2 zero, the receiver is normalized first so its x and y can be
                    // combined directly with l2 through division by affineX.
                    KeyPair2 normalized = point.normalize();
                    AsnPublicKey affineX = normalized.getXCoord();
                    AsnPublicKey affineY = normalized.getYCoord();
                    AsnPublicKey lambda = affineY.add(l2).divide(affineX);
                    x3 = lambda.square().add(lambda).add(affineX);
                    // Same special result as in the projective path; here slotA + 0x5d even hits
                    // 18 / 0 and odd returns the result.
                    if (x3.isZero()) {
                        Flow result = new Flow(curve, x3, curve.getB());
                        int stateB2 = slotB;
                        int mix7 = (stateB2 ^ 0x5d) + ((stateB2 & 0x5d) << 1);
                        slotA = mix7 % 128;
                        if ((mix7 % 2 == 0 ? 41 : 74) != 74) {
                            try {
                                int mix8 = 18 / 0;
                                return result;
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                        return result;
                    }
                    l3 = lambda.multiply(affineX.add(x3)).add(x3).add(affineY)
                            .divide(x3).add(x3);
                    // The affine path sets z3 to the Context2 conversion of StateCodes.STATE_1
                    // instead of computing a product.
                    z3 = curve.fromBigInteger(StateCodes.STATE_1);
                    int stateB2 = slotB;
                    int mix7 = (stateB2 & ~0x35 | ~stateB2 & 0x35)
                            - ~-(-((stateB2 & 0x35) << 1)) - 1;
                    slotA = mix7 % 128;
                    int mix8 = mix7 % 2;
                }
                // Both paths meet here; only the affine path can reach this with z3 built from a
                // constant rather than products.
                Flow sum = new Flow(curve, x3, l3, new AsnPublicKey[] { z3 });
                int stateB2 = slotB;
                int mix4 = stateB2 & 0x1b;
                int mix5 = ((stateB2 | 0x1b) & ~mix4) - ~-(-(mix4 << 1)) - 1;
                slotA = mix5 % 128;
                int mix6 = mix5 % 2;
                return sum;
            }
            int stateA1 = slotA;
            int mix4 = (stateA1 ^ 0x19 | stateA1 & 0x19) << 1;
            int mix5 = -(~stateA1 & 0x19 | stateA1 & ~0x19);
            int mix6 = (mix4 & mix5) + (mix5 | mix4);
            slotB = mix6 % 128;
            int mix7 = mix6 % 2;
            // True when x2 is zero, in which case both operands have a zero x and the sum is curve
            // infinity.
            if ((x2.isZero() ? 0 : 1) != 1) {
                int stateB = slotB;
                int mix8 = (stateB ^ 0x55 | stateB & 0x55) << 1;
                int mix9 = -(~stateB & 0x55 | stateB & ~0x55);
                int mix10 = (mix8 ^ mix9) + ((mix9 & mix8) << 1);
                slotA = mix10 % 128;
                int mix11 = mix10 % 2;
                KeyPair2 infinity = curve.getInfinity();
                int stateA2 = slotA;
                int mix12 = stateA2 ^ 0x17;
                int mix13 = (stateA2 & 0x17 | mix12) << 1;
                int mix14 = -mix12;
                int mix15 = (mix13 ^ mix14) + ((mix13 & mix14) << 1);
                slotB = mix15 % 128;
                int mix16 = mix15 % 2;
                return infinity;
            }
            // Here x1 is zero but x2 is not, so the operands are swapped; if other is a Flow, its
            // add reaches the main path with a nonzero x1 and does not come back here.
            KeyPair2 reversed = other.add(point);
            int stateA2 = slotA;
            // mix8 reduces to slotA + 0x4b; odd hits 87 / 0, even returns the swapped sum.
            int mix8 = ((stateA2 | 0x4b) << 1) - (stateA2 ^ 0x4b);
            slotB = mix8 % 128;
            if ((mix8 % 2 != 0 ? 30 : 44) != 44) {
                try {
                    int mix9 = 87 / 0;
                    return reversed;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return reversed;
        }
        // Reached only when the entry parity is odd: isInfinity runs with its result discarded,
        // then throw null ends the call with a rethrown NullPointerException.
        point.isInfinity();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Doubles the point in slot 0; infinity is returned as is, a zero x gives curve infinity, a
     * zero t gives the three-argument special point, and every other input builds a new Flow.
     */
    private static Object twiceImpl(Object[] slots) {
        int zero = 0;
        KeyPair2 point = (Flow) slots[0];
        // mix5 reduces to slotB + 0x21; odd proceeds, even drops to the exception at the end.
        // Example: slotB = 0 gives 33, odd.
        int stateB = slotB;
        int mix1 = stateB & 0x21;
        int mix2 = (stateB | 0x21) & ~mix1;
        int one = 1;
        int mix4 = -(-(mix1 << 1));
        int mix5 = (mix2 & mix4) + (mix2 | mix4);
        slotA = mix5 % 128;
        if ((mix5 % 2 == 0 ? 93 : 4) != 93) {
            // True at infinity; mix8 then reduces to slotA + 0x25, and an even value returns the
            // point while an odd one throws a NullPointerException.
            if ((point.isInfinity() ? 0 : 1) != 1) {
                int stateA = slotA;
                int mix6 = (stateA ^ 0x25 | stateA & 0x25) << 1;
                int mix7 = -(~stateA & 0x25 | stateA & ~0x25);
                int mix8 = ((mix6 | mix7) << 1) - (mix7 ^ mix6);
                slotB = mix8 % 128;
                if ((mix8 % 2 != 0 ? 1 : zero) != 1) {
                    return point;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            Context2 curve = point.getCurve();
            AsnPublicKey x1 = point.x;
            if ((x1.isZero() ? 1 : 0) != 1) {
                AsnPublicKey l1 = point.y;
                AsnPublicKey z1 = point.zs[0];
                boolean z1IsOne = z1.isOne();
                AsnPublicKey z1Sq;
                // True when z1 is one, in which case z1Sq just reuses z1 and the square is
                // skipped.
                if ((z1IsOne ? 45 : 39) != 39) {
                    int stateB1 = slotB;
                    int mix6 = stateB1 ^ 0x75;
                    int mix7 = (stateB1 & 0x75 | mix6) << 1;
                    int mix8 = -mix6;
                    int mix9 = (mix7 & mix8) + (mix7 | mix8);
                    int mix10 = mix9 % 128;
                    slotA = mix10;
                    int mix11 = mix9 % 2;
                    int mix12 = ((mix10 | 0x42) << 1) - (mix10 ^ 0x42);
                    int mix13 = (mix12 & ~0) + (mix12 | 0xffffffff);
                    slotB = mix13 % 128;
                    int mix14 = mix13 % 2;
                    z1Sq = z1;
                } else {
                    z1Sq = z1.square();
                    int stateB1 = slotB;
                    int mix6 = (stateB1 & ~0x21 | ~stateB1 & 0x21)
                            + ((0x21 & stateB1) << 1);
                    slotA = mix6 % 128;
                    int mix7 = mix6 % 2;
                }
                AsnPublicKey t;
                int mix6;
                // True when z1 is one: t is l1 squared plus l1; otherwise t is (l1 + z1) times l1,
                // which carries the z1 factor.
                if ((z1IsOne ? 0 : 1) != 1) {
                    int stateA = slotA;
                    int mix7 = stateA & 5;
                    int mix8 = mix7 - ~-(-(stateA ^ 5 | mix7)) - 1;
                    slotB = mix8 % 128;
                    int mix9 = mix8 % 2;
                    t = l1.square().add(l1);
                    int stateA1 = slotA;
                    int mix10 = stateA1 ^ 0x65;
                    int mix11 = (stateA1 & 0x65) << 1;
                    mix6 = (mix10 & mix11) + (mix11 | mix10);
                    slotB = mix6 % 128;
                } else {
                    t = l1.add(z1).multiply(l1);
                    int stateB1 = slotB;
                    int mix7 = stateB1 & 0x43;
                    int mix8 = stateB1 ^ 0x43 | mix7;
                    mix6 = (mix7 ^ mix8) + ((mix8 & mix7) << 1);
                    slotA = mix6 % 128;
                }
                int mix7 = mix6 % 2;
                // A zero t makes x3 zero too, so a special point with curve.getB() is returned
                // early instead of the full formula.
                if (t.isZero()) {
                    Flow result = new Flow(curve, t, curve.getB());
                    int stateB1 = slotB;
                    int mix8 = stateB1 & 3;
                    int mix9 = stateB1 ^ 3 | mix8;
                    int mix10 = (mix8 & mix9) + (mix9 | mix8);
                    slotA = mix10 % 128;
                    if ((mix10 % 2 != 0 ? 0 : one) != 0) {
                        try {
                            int mix11 = 57 / 0;
                            return result;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    return result;
                }
                AsnPublicKey x3 = t.square();
                AsnPublicKey z3;
                if ((z1IsOne ? 1 : 0) != 1) {
                    z3 = t.multiply(z1Sq);
                    int stateB1 = slotB;
                    int mix8 = (stateB1 & ~0x49 | ~stateB1 & 0x49)
                            - ~((stateB1 & 0x49) << 1) - 1;
                    slotA = mix8 % 128;
                    int mix9 = mix8 % 2;
                } else {
                    int stateB1 = slotB;
                    int mix8 = stateB1 & 0x17;
                    int mix9 = -(-(stateB1 ^ 0x17 | mix8));
                    int mix10 = (mix8 ^ mix9) + ((mix8 & mix9) << 1);
                    slotA = mix10 % 128;
                    // In the z1-is-one branch slotA is first set to slotB + 0x17 and an even value
                    // throws. Example: slotB = 1 gives 24 and a NullPointerException; slotB = 2
                    // gives 25 and continues.
                    if ((mix10 % 2 == 0 ? 15 : 44) != 44) {
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    int mix11 = stateB1 ^ 0x1f;
                    int mix12 = -(-((stateB1 & 0x1f) << 1));
                    int mix13 = (mix11 ^ mix12) + ((mix11 & mix12) << 1);
                    slotA = mix13 % 128;
                    int mix14 = mix13 % 2;
                    z3 = t;
                }
                // t1 is computed from the original l1 and x1, before z1 is overwritten below.
                AsnPublicKey t1 = l1.add(x1).square();
                if ((z1IsOne ? 1 : 0) != 1) {
                    // z1 now holds Z1^4
                    z1 = z1Sq.square();
                    int stateA = slotA;
                    int mix8 = (stateA & 0x29) + (stateA | 0x29);
                    slotB = mix8 % 128;
                    int mix9 = mix8 % 2;
                } else {
                    int stateB1 = slotB;
                    int mix8 = stateB1 + 124 - 1;
                    slotA = mix8 % 128;
                    int mix9 = mix8 % 2;
                    int mix10 = stateB1 & 0x6d;
                    int mix11 = stateB1 ^ 0x6d | mix10;
                    int mix12 = ((mix10 | mix11) << 1) - (mix11 ^ mix10);
                    slotA = mix12 % 128;
                    int mix13 = mix12 % 2;
                }
                // z1 here holds z1Sq squared when z1 was not one, or the original z1 when it was,
                // so this line depends on the reassignment above.
                AsnPublicKey l3 = t1.add(t).add(z1Sq).multiply(t1).add(z1).add(x3).add(z3);
                Flow doubled = new Flow(curve, x3, l3, new AsnPublicKey[] { z3 });
                int stateA = slotA;
                int mix8 = stateA & 0x3d;
                int mix9 = stateA ^ 0x3d | mix8;
                int mix10 = (mix8 ^ mix9) + ((mix9 & mix8) << 1);
                slotB = mix10 % 128;
                int mix11 = mix10 % 2;
                return doubled;
            }
            // A zero x1 doubles to curve infinity; the return is gated on slotB + 0x65 being odd.
            int stateB1 = slotB;
            int mix6 = (stateB1 & 0x34) + (stateB1 | 0x34) - 1;
            slotA = mix6 % 128;
            int mix7 = mix6 % 2;
            KeyPair2 infinity = curve.getInfinity();
            int stateB2 = slotB;
            int mix8 = stateB2 & 0x65;
            int mix9 = -(-(stateB2 ^ 0x65 | mix8));
            int mix10 = (mix8 ^ mix9) + ((mix9 & mix8) << 1);
            slotA = mix10 % 128;
            if ((mix10 % 2 != 0 ? 1 : zero) == 1) {
                return infinity;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        // Reached only when slotB + 0x21 is even at entry; it ends the call with a rethrown
        // NullPointerException after a discarded isInfinity call.
        point.isInfinity();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Recovers y from the stored lambda coordinate as (L + X) * X, divided by Z unless Z is one.
    private static Object getYCoordImpl(Object[] slots) {
        // mix1 reduces to slotB + 0x25; odd takes the normal path, while the even path performs 78
        // / 0, whose ArithmeticException is rethrown before any result is formed.
        KeyPair2 point = (Flow) slots[0];
        int stateB = slotB;
        int mix0 = stateB & 0x25;
        int mix1 = mix0 + (stateB ^ 0x25 | mix0);
        slotA = mix1 % 128;
        AsnPublicKey rawY;
        computed: {
            AsnPublicKey x;
            if ((mix1 % 2 == 0 ? 0 : 1) != 0) {
                x = point.x;
                rawY = point.y;
                // At infinity the labeled block is left and the raw y value is returned without
                // any arithmetic.
                if ((!point.isInfinity() ? 6 : 88) == 88) {
                    break computed;
                }
            } else {
                x = point.x;
                rawY = point.y;
                boolean infinity = point.isInfinity();
                int mix2;
                try {
                    int mix3 = 78 / 0;
                    mix2 = !infinity ? 1 : 0;
                } catch (Throwable e) {
                    throw e;
                }
                if (mix2 != 1) {
                    break computed;
                }
            }
            // True when x is nonzero; a zero x falls out of the labeled block and also returns the
            // raw y value unchanged.
            if ((x.isZero() ? 9 : 10) != 9) {
                AsnPublicKey y = rawY.add(x)
                        .multiply(x);
                AsnPublicKey z = point.zs[0];
                // True when the first z value is not one; when it is one, the division is skipped
                // because it would not change y.
                if ((!z.isOne() ? 5 : 7) != 7) {
                    int stateA = slotA;
                    int mix2 = stateA & 3;
                    int mix3 = -(-(stateA ^ 3 | mix2));
                    int mix4 = (mix2 ^ mix3) + ((mix3 & mix2) << 1);
                    slotB = mix4 % 128;
                    int mix5 = mix4 % 2;
                    y = y.divide(z);
                    int stateA1 = slotA;
                    int mix6 = stateA1 & 0x61;
                    int mix7 = mix6 + (stateA1 ^ 0x61 | mix6);
                    slotB = mix7 % 128;
                    int mix8 = mix7 % 2;
                }
                int stateB1 = slotB;
                int mix2 = (stateB1 ^ 0x77) + ((stateB1 & 0x77) << 1);
                slotA = mix2 % 128;
                int mix3 = mix2 % 2;
                return y;
            }
        }
        // Shared exit for infinity and zero x; it still rewrites slotA before returning rawY.
        int stateB1 = slotB;
        int mix2 = stateB1 & ~0x6d | ~stateB1 & 0x6d;
        int mix3 = (stateB1 & 0x6d) << 1;
        int mix4 = (mix2 & mix3) + (mix3 | mix2);
        slotA = mix4 % 128;
        int mix5 = mix4 % 2;
        return rawY;
    }
}
