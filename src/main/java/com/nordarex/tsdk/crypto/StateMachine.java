/*
 * Carries out four operations, negate, getYCoord, twice and add, by sending each public override
 * through one static dispatch method, which picks one of four private resolvers. Each resolver
 * reads the node's x, y and zs[0] fields, and for add also the other operand's coordinates. It
 * combines these AsnPublicKey values with add, multiply, square, divide and squarePlusProduct. It
 * then returns a new StateMachine, an existing node or ctx.getInfinity(). The two static counters
 * stateA and stateB are shared by every instance and every call, and each resolver rewrites them
 * and tests their parity before it returns, so whether a call returns or throws depends on what
 * earlier calls left in them.
 */
package com.nordarex.tsdk.crypto;

/**
 * Instance data is held by KeyPair2.Base; the resolvers read it back as node.x, node.y, node.zs
 * and node.curve, and getContext().
 */
public final class StateMachine extends KeyPair2.Base {
    /**
     * Starts at 1, and every later write stores some int % 128, so the value stays within
     * -127..127, with negative values possible because Java's % keeps the sign of the dividend.
     */
    private static int stateA = 1;
    /**
     * Starts at 0 by default and, like stateA, is only ever assigned a value reduced by % 128.
     */
    private static int stateB;

    /**
     * Used for results that carry an explicit one-element child array: the copies made by negate
     * and the new nodes built by twice and add.
     */
    private StateMachine(Context2 context, AsnPublicKey left, AsnPublicKey op, AsnPublicKey[] children) {
        super(context, left, op, children);
    }

    /**
     * Within this class it is used only for the zero-case results, whose second value is
     * ctx.getB().sqrt().
     */
    StateMachine(Context2 context, AsnPublicKey left, AsnPublicKey op) {
        super(context, left, op);
    }

    /**
     * The selectors sum to 1, so dispatch runs resolveThird; the identity hash has no effect on
     * the branch.
     */
    @Override public final KeyPair2 negate() { return (KeyPair2) dispatch(new Object[]{this}, -822605055, 822605056, System.identityHashCode(this)); }

    /**
     * The selectors sum to 3, so dispatch runs resolveFirst.
     */
    @Override public final AsnPublicKey getYCoord() { return (AsnPublicKey) dispatch(new Object[]{this}, -514190406, 514190409, System.identityHashCode(this)); }

    /**
     * The selectors sum to 2, so dispatch runs resolveSecond.
     */
    @Override public final KeyPair2 twice() { return (KeyPair2) dispatch(new Object[]{this}, 1090690118, -1090690116, System.identityHashCode(this)); }

    /**
     * The selectors sum to 0, which is the default case, so resolveFourth runs with this node as
     * args[0] and other as args[1].
     */
    @Override public final KeyPair2 add(KeyPair2 other) { return (KeyPair2) dispatch(new Object[]{this, other}, 813734602, -813734602, System.identityHashCode(this)); }

    // The selector arguments are reduced to a branch number that picks the implementation.
    public static Object dispatch(Object[] args, int magic, int magic2, int idHash) {
        int notMagic = ~magic;
        int notMagic2 = ~magic2;
        int eitherNot = notMagic | notMagic2;
        int notHash = ~idHash;
        int magicOrNotHash = magic | notHash;
        // Checked bit by bit over all eight combinations of magic, magic2 and idHash bits, the
        // three weighted OR groups add up to -568 * (magic + magic2) whatever idHash holds. That
        // leaves branch = magic + magic2 under int wraparound; for negate, -822605055 + 822605056
        // gives 1.
        int branch = magic * 569 + magic2 * 569
                + (~eitherNot | ~(notMagic | notHash) | ~(notMagic2 | notHash)) * -1136
                + (~(notMagic | idHash) | ~(notMagic2 | idHash) | ~(magicOrNotHash | magic2)) * -568
                + (~magicOrNotHash | ~(magic2 | notHash) | ~(eitherNot | idHash)) * 568;
        // Any value other than 1, 2 or 3 goes to resolveFourth, so add's 0 lands in the default
        // arm.
        switch (branch) {
            case 1: return resolveThird(args);
            case 2: return resolveSecond(args);
            case 3: return resolveFirst(args);
            default: return resolveFourth(args);
        }
    }

    /**
     * Backs getYCoord. For a node that is not at infinity and whose x is nonzero, the result is (y
     * + x) * x, divided by zs[0] when that child is nonzero; every other case returns y.
     */
    private static Object resolveFirst(Object[] args) {
        int zero = 0;
        KeyPair2 node = (StateMachine) args[0];
        int state = stateB;
        // The XOR plus the doubled AND is plain addition, so count is stateB + 47, for example 47
        // when stateB is 0; only its % 128 is kept, in stateA.
        int count = (state ^ 0x2f) + ((state & 0x2f) << 1);
        stateA = count % 128;
        int parity = count % 2;
        AsnPublicKey left = node.x;
        AsnPublicKey op = node.y;
        // Only a node whose isInfinity() is false reaches the arithmetic. A valid node falls through
        // to return op.
        if ((!node.isInfinity() ? 65 : 87) == 65) {
            int step = stateB + 101 - 1;
            // ~step + 2 * step is step - 1, so next is stateB + 99; with stateB at 0 it is 99,
            // which is odd, and the arithmetic goes ahead.
            int next = ~step + ((step & ~0) << 1);
            stateA = next % 128;
            if ((next % 2 == 0 ? 59 : 90) == 59) {
                // When next is even, left.isZero() runs for nothing, and throw null raises a
                // NullPointerException.
                left.isZero();
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // A zero x skips all the arithmetic and ends at the final return of op.
            if ((left.isZero() ? 94 : 12) == 12) {
                // The sum op + left is formed first and then multiplied by left, so left enters
                // the product twice.
                AsnPublicKey result = op.add(left).multiply(left);
                AsnPublicKey child = node.zs[0];
                boolean childIsZero = child.isZero();
                int marker = 68;
                // The divide runs only for a nonzero zs[0], so a zero child is never used as a
                // divisor here and the undivided product is returned instead.
                if ((!childIsZero ? 68 : 26) == 68) {
                    int current = stateB;
                    // This is current + 47. The divide below runs only when that sum is odd; an
                    // even sum ends in a NullPointerException.
                    int mixed = (current & 0x2f) + (current | 0x2f);
                    stateA = mixed % 128;
                    if ((mixed % 2 != 0 ? 41 : marker) != 41) {
                        result.divide(child);
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    result = result.divide(child);
                }
                // after is stateB + 77, and result is returned only when that is odd, that is when
                // stateB is even; for stateB 0 it is 77.
                int after = stateB + 78 - 1;
                stateA = after % 128;
                if ((after % 2 == 0 ? 1 : zero) == 0) {
                    return result;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
        }
        // last is stateB + 125 and goes into stateA; this exit returns op with no parity test.
        int current = stateB;
        int last = (current ^ 0x7d) + ((current & 0x7d) << 1);
        stateA = last % 128;
        int lastParity = last % 2;
        return op;
    }

    /**
     * Backs twice. Once the entry test passes, an infinity node comes back unchanged and a zero x
     * gives ctx.getInfinity(). Any other node yields a new node built from node.x, node.y and
     * zs[0].
     */
    private static Object resolveSecond(Object[] args) {
        KeyPair2 node = (StateMachine) args[0];
        // count is stateB + 119. The body runs only when it is odd, that is when stateB is even;
        // an even count falls through to the exception at the end of the method.
        int count = stateB + 120 - 0 - 1;
        stateA = count % 128;
        if ((count % 2 == 0 ? 95 : 82) == 82) {
            // The test holds only for a node at infinity, which is returned as it is after stateB
            // is set to stateA + 35.
            if ((node.isInfinity() ? 13 : 65) != 65) {
                int state = stateA;
                int high = (state ^ 0x23 | state & 0x23) << 1;
                int low = -(~state & 0x23 | state & ~0x23);
                // Doubling the OR and subtracting the XOR gives high + low, which works out to
                // stateA + 35.
                int sum = ((high | low) << 1) - (low ^ high);
                stateB = sum % 128;
                int parity = sum % 2;
                return node;
            }
            Context2 ctx = node.getContext();
            AsnPublicKey leftKey = node.x;
            int isLeftNull = leftKey.isZero() ? 67 : 99;
            int marker = 32;
            // A null left skips to ctx.getInfinity() further down.
            if (isLeftNull != 67) {
                AsnPublicKey opKey = node.y;
                AsnPublicKey child = node.zs[0];
                boolean childIsZero = child.isZero();
                AsnPublicKey scaledOp;
                // A nonzero child scales node.y into scaledOp. A zero child leaves node.y as
                // scaledOp, but only when sum = stateB + 33 is odd, because an even sum reaches 37
                // / 0 and raises an ArithmeticException.
                if ((childIsZero ? 1 : 0) != 1) {
                    scaledOp = opKey.multiply(child);
                    int state = stateB;
                    int sum = (state & 0x70) + (state | 0x70) - 0 - 1;
                    stateA = sum % 128;
                    int parity = sum % 2;
                } else {
                    int state = stateB;
                    int sum = (state & 0x21) + (state | 0x21);
                    stateA = sum % 128;
                    if ((sum % 2 == 0 ? 0 : 1) != 1) {
                        try {
                            int trap = 37 / 0;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    scaledOp = opKey;
                }
                AsnPublicKey negChild;
                // negChild is the child itself when it is zero and its square otherwise; it feeds
                // fKey and, for a nonzero child, resultKey.
                if ((childIsZero ? 1 : 0) != 0) {
                    int state = stateA;
                    int sum = (state & 0x28) + (state | 0x28);
                    int next = ~sum + ((sum & ~0) << 1);
                    int reduced = next % 128;
                    stateB = reduced;
                    int parity = next % 2;
                    int overlap = reduced & 0x47;
                    int merged = -(-(reduced ^ 0x47 | overlap));
                    int total = ((overlap | merged) << 1) - (overlap ^ merged);
                    stateA = total % 128;
                    int totalParity = total % 2;
                    negChild = child;
                } else {
                    negChild = child.square();
                    int state = stateA;
                    int either = state | 0x7b;
                    int doubled = either << 1;
                    int diff = -(~(state & 0x7b) & either);
                    int total = (doubled ^ diff) + ((diff & doubled) << 1);
                    stateB = total % 128;
                    int parity = total % 2;
                }
                // fKey = y squared + scaledOp + negChild; the whole second half of the method
                // depends on whether this is zero.
                AsnPublicKey fKey = opKey.square().add(scaledOp).add(negChild);
                // A zero fKey returns at once with a two-value node whose second value is
                // ctx.getB().sqrt(), before negKey, resultKey or the rescaled leftKey are
                // computed.
                if (fKey.isZero()) {
                    StateMachine zeroCase = new StateMachine(ctx, fKey, ctx.getB().sqrt());
                    int state = stateB;
                    int high = (state ^ 0x5b | state & 0x5b) << 1;
                    int low = -(~state & 0x5b | state & ~0x5b);
                    int total = (high & low) + (low | high);
                    stateA = total % 128;
                    int parity = total % 2;
                    return zeroCase;
                }
                AsnPublicKey negKey = fKey.square();
                AsnPublicKey resultKey;
                // The test holds only for a zero child, which takes fKey as resultKey; a nonzero
                // child takes fKey * negChild in the else arm.
                if ((!childIsZero ? 27 : marker) != 27) {
                    int step = stateA + 53 - 1;
                    // (step | -1) << 1 is -2 and -~step is step + 1, so next is step - 1, which is
                    // stateA + 51; the path continues only when that is even.
                    int next = ((step | 0xffffffff) << 1) - ~step;
                    int reduced = next % 128;
                    stateB = reduced;
                    if ((next % 2 != 0 ? 55 : 30) != 30) {
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    int flipped = reduced ^ 0x35;
                    int carry = -(-((reduced & 0x35) << 1));
                    int total = ((flipped | carry) << 1) - (flipped ^ carry);
                    stateA = total % 128;
                    int parity = total % 2;
                    resultKey = fKey;
                } else {
                    resultKey = fKey.multiply(negChild);
                    int state = stateB;
                    int high = (state ^ 0xf | state & 0xf) << 1;
                    int low = -(~state & 0xf | state & ~0xf);
                    int total = (high ^ low) + ((low & high) << 1);
                    stateA = total % 128;
                    int parity = total % 2;
                }
                if ((childIsZero ? 1 : 0) != 0) {
                    int state = stateB;
                    int step = state + 5;
                    stateA = step % 128;
                    if ((step % 2 == 0 ? 84 : 51) != 51) {
                        try {
                            int trap = 8 / 0;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    int overlap = state & 0x45;
                    int merged = state ^ 0x45 | overlap;
                    int total = (overlap ^ merged) + ((merged & overlap) << 1);
                    stateA = total % 128;
                    int parity = total % 2;
                } else {
                    // leftKey is reassigned here, so the squarePlusProduct below sees node.x times
                    // zs[0] for a nonzero child and the unscaled node.x for a zero child.
                    leftKey = leftKey.multiply(child);
                    int step = stateA + 8;
                    int next = (step & ~0) + (step | 0xffffffff);
                    stateB = next % 128;
                    int parity = next % 2;
                }
                // addTwo becomes the new node's second value; negKey (fKey squared) becomes the
                // first value and resultKey the only child.
                AsnPublicKey addTwo = leftKey.squarePlusProduct(fKey, scaledOp).add(negKey).add(resultKey);
                StateMachine machineVal = new StateMachine(ctx, negKey, addTwo, new AsnPublicKey[]{resultKey});
                int state = stateB;
                int total = (state ^ 7) + ((state & 7) << 1);
                stateA = total % 128;
                int parity = total % 2;
                return machineVal;
            }
            int state = stateB;
            // Subtracting 0 and then 1 from the AND plus the OR leaves stateB + 31, which is
            // stored in stateA before the infinity result is fetched.
            int sum = (state & 0x20) + (state | 0x20) - 0 - 1;
            stateA = sum % 128;
            int parity = sum % 2;
            KeyPair2 result = ctx.getInfinity();
            int loopState = stateB;
            int shifted = (loopState ^ 0x38) + ((loopState & 0x38) << 1);
            // The expression reduces to shifted - 1, that is, stateB + 55. ctx.getInfinity() is
            // returned only when this is odd.
            int next = (shifted & ~0) + (shifted | 0xffffffff);
            stateA = next % 128;
            if ((next % 2 == 0 ? 26 : 49) != 26) {
                return result;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        // Reached when stateB + 119 is even; the isInfinity() result is not used before the throw.
        node.isInfinity();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Backs negate. A node not at infinity whose x is nonzero yields a new node with the same x
     * and child and a second value of y + zs[0]. A zero x or an infinity node returns the node
     * itself.
     */
    private static Object resolveThird(Object[] args) {
        KeyPair2 node = (StateMachine) args[0];
        int storedVal = stateB;
        int cVal = storedVal & 3;
        // (s | 3) & ~(s & 3) is s ^ 3, and subtracting ~(c << 1) and then 1 adds c << 1, so cVal2
        // is stateB + 3; the method goes on only when this is odd, for example 3 when stateB is 0.
        int cVal2 = ((storedVal | 3) & ~cVal) - ~(cVal << 1) - 1;
        stateA = cVal2 % 128;
        if ((cVal2 % 2 == 0 ? 1 : 0) != 1) {
            // Only a node whose isInfinity() is false is copied. A valid node is returned as it is,
            // once stateB + 121 is odd.
            if ((node.isInfinity() ? 0 : 1) != 0) {
                AsnPublicKey leftVal = node.x;
                if ((leftVal.isZero() ? 80 : 18) != 80) {
                    AsnPublicKey right = node.y;
                    AsnPublicKey childZero = node.zs[0];
                    // The same zs[0] object goes into the new child array and is also added into
                    // the second value. The context is taken from node.curve rather than
                    // getContext().
                    StateMachine newSM = new StateMachine(node.curve, leftVal, right.add(childZero), new AsnPublicKey[]{childZero});
                    int state = stateA;
                    int doubled = ((state | 0x3e) << 1) - (state ^ 0x3e);
                    // doubled is stateA + 62 and adding (doubled | -1) subtracts one, so count is
                    // stateA + 61. For stateB 0, stateA is 3, count is 64 and even, and newSM is
                    // returned with stateB left at 64.
                    int count = (doubled & ~0) + (doubled | 0xffffffff);
                    stateB = count % 128;
                    if ((count % 2 != 0 ? 43 : 96) != 43) {
                        return newSM;
                    }
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                int state = stateA;
                int high = (state | 0x29) << 1;
                int low = -(~state & 0x29 | state & ~0x29);
                // sum = high + low = stateA + 41, which becomes stateB; markVal is then stateB +
                // 59, and an even markVal reaches 11 / 0.
                int sum = (high & low) + (low | high);
                int reduced = sum % 128;
                stateB = reduced;
                int parity = sum % 2;
                int markVal = (reduced & 0x3b) + (reduced | 0x3b);
                stateA = markVal % 128;
                if ((markVal % 2 == 0 ? 0 : 1) != 1) {
                    try {
                        int trap = 11 / 0;
                        return node;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                return node;
            }
            int state = stateB;
            int key = state & 0x79;
            int keyVal = state | 0x79;
            // key ^ keyVal plus twice key & keyVal is stateB + 121; the infinity node is returned
            // only when that is odd.
            int result = (key ^ keyVal) + ((keyVal & key) << 1);
            stateA = result % 128;
            if ((result % 2 == 0 ? 2 : 7) != 2) {
                return node;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        // Reached when stateB + 3 is even; the isInfinity() result is discarded.
        node.isInfinity();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Backs add, with args[0] as this node (named right) and args[1] as the other operand (named
     * left). It handles either operand at infinity, then a zero x on either side. Otherwise it
     * scales each side's values by the other's child and compares the sums.
     */
    private static Object resolveFourth(Object[] args) {
        int zero = 0;
        KeyPair2 right = (StateMachine) args[0];
        KeyPair2 left = (KeyPair2) args[1];
        int hash = System.identityHashCode(right);
        int mix1 = 0xb6ba1ccc & hash;
        int mix2 = ~mix1 & (0xb6ba1ccc | hash);
        int mix3 = ~hash;
        int mix4 = (mix1 & mix2 | mix2 ^ mix1) * -859;
        int mix5 = 0xa8992dea & mix4;
        int mix6 = mix4 ^ 0xa8992dea | mix5;
        int mix7 = ((mix5 | mix6) << 1) - (mix6 ^ mix5);
        int mix8 = hash & 0;
        int mix9 = mix3 & ~0;
        int mix10 = mix8 ^ mix9 | mix8 & mix9;
        int mix11 = ~(0xb6ba1ccc & mix10 | mix10 ^ 0xb6ba1ccc);
        int mix12 = mix3 & 0x6f7fe733 | 0x908018cc & hash;
        int mix13 = 0x6f7fe733 & hash;
        int mix14 = mix12 & mix13 | mix12 ^ mix13;
        int mix15 = mix14 & ~0;
        int mix16 = (mix14 | 0xffffffff) & ((mix15 | 0xffffffff) & ~(mix15 & ~0));
        int mix17 = mix11 ^ mix16;
        int mix18 = mix11 & mix16;
        int mix19 = -(-((mix18 & mix17 | mix17 ^ mix18) * 859));
        int mix20 = mix7 & mix19;
        int mix21 = ((mix7 ^ mix19 | mix20) << 1) - ((mix19 | mix7) & ~mix20);
        int mix22 = hash & 0;
        int mix23 = (mix8 | mix9) & ~0;
        int mix24 = mix22 & mix23 | mix22 ^ mix23;
        int mix25 = ~mix24 & 0x677a2520 | 0x9885dadf & mix24;
        int mix26 = mix24 & 0x677a2520;
        int mix27 = mix26 & mix25 | mix25 ^ mix26;
        int mix28 = mix27 & ~0;
        int mix29 = (mix27 | 0xffffffff) & ((mix28 | 0xffffffff) & ~(mix28 & ~0));
        int mix30 = mix29 ^ 0x805c213;
        int mix31 = mix29 & 0x805c213;
        int mix32 = (mix31 & mix30 | mix30 ^ mix31) * 859;
        int mix33 = mix21 & mix32;
        int mix34 = -(-(mix32 ^ mix21 | mix33));
        int mix35 = (mix33 & mix34) + (mix34 | mix33);
        int rehash = System.identityHashCode(right);
        int mix36 = ~rehash & 0xf9fbf6fd | 0x6040902 & rehash | 0xf9fbf6fd & rehash;
        int mix37 = (mix36 | 0xffffffff) & ~(mix36 & ~0);
        int mix38 = 0xa0011200 & mix37;
        int mix39 = (mix37 | 0xa0011200) & ~mix38;
        int mix40 = -(-((mix39 & mix38 | mix39 ^ mix38) * 501));
        int mix41 = 0x52098310 & mix40;
        int mix42 = mix40 ^ 0x52098310 | mix41;
        int mix43 = ((mix41 | mix42) << 1) - (mix42 ^ mix41);
        int mix44 = (mix43 ^ 0x6dbe3ef2) + ((0x6dbe3ef2 & mix43) << 1);
        int mix45 = rehash & 0;
        int mix46 = (rehash | 0xffffffff) & ~(rehash & ~0) & ~0;
        int mix47 = mix46 & mix45 | mix45 ^ mix46;
        int mix48 = mix47 & 0xf91bb608 | 0xf91bb608 ^ mix47;
        int mix49 = mix48 & 0xa0e152f5 | mix48 ^ 0xa0e152f5;
        int mix50 = mix49 & ~0;
        int mix51 = -(-(((~mix49 | mix50) & (mix50 & 0 | ~mix50 & ~0)) * 501));
        int mix52 = mix44 & mix51;
        int mix53 = mix51 ^ mix44 | mix52;
        int mix54 = (mix52 ^ mix53) + ((mix53 & mix52) << 1);
        // If this node is at infinity, the other operand comes back unchanged, provided stateB +
        // 45 is odd.
        if ((right.isInfinity() ? 0 : 1) != 1) {
            int state = stateB;
            // Subtracting ~-(-(s | 0x2d)) adds (s | 0x2d) + 1, and the trailing - 1 cancels the
            // +1, so count is stateB + 45.
            int count = (state & 0x2d) - ~-(-(state | 0x2d)) - 1;
            stateA = count % 128;
            if ((count % 2 == 0 ? 1 : zero) == 0) {
                int overlap = state & 0x49;
                int merged = state ^ 0x49 | overlap;
                int total = (overlap ^ merged) + ((overlap & merged) << 1);
                stateA = total % 128;
                int parity = total % 2;
                return left;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        // If only the other operand is at infinity, this node is returned. stateB becomes (stateA
        // + 1) % 128, which must be even to avoid 47 / 0, and stateA then becomes that value plus
        // 71.
        if ((left.isInfinity() ? 41 : 21) != 21) {
            int count = stateA + 1;
            int reduced = count % 128;
            stateB = reduced;
            if ((count % 2 != 0 ? 0 : 1) == 0) {
                try {
                    int trap = 47 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            }
            reduced += 72;
            int next = reduced - 1;
            stateA = next % 128;
            int parity = next % 2;
            return right;
        }
        Context2 ctx = right.getContext();
        AsnPublicKey leftKey = right.x;
        // The other operand's values come through getRawXCoord, getRawYCoord and getZCoord(0)
        // rather than through its fields, so it may be any KeyPair2.
        AsnPublicKey otherLeft = left.getRawXCoord();
        // When this node's left is null, the result depends on the other side. If both lefts are
        // null, ctx.getInfinity() is returned. Otherwise the call is repeated with the operands
        // swapped. Both need stateB + 121 to be odd.
        if ((leftKey.isZero() ? 0 : 1) != 1) {
            int state = stateB;
            int flipped = state ^ 0x79;
            int carry = (state & 0x79) << 1;
            int count = (flipped & carry) + (carry | flipped);
            stateA = count % 128;
            if ((count % 2 == 0 ? 12 : 76) != 12) {
                if ((otherLeft.isZero() ? 0 : 1) != 1) {
                    int current = stateA;
                    int sum = (current & 0x12) + (current | 0x12);
                    int next = (sum & ~0) + (sum | 0xffffffff);
                    stateB = next % 128;
                    int parity = next % 2;
                    KeyPair2 result = ctx.getInfinity();
                    int latest = stateB;
                    int total = ((latest | 0x25) << 1) - (latest ^ 0x25);
                    stateA = total % 128;
                    if ((total % 2 == 0 ? 1 : zero) == 0) {
                        return result;
                    }
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                // The result is whatever the other operand's add returns when given this node.
                KeyPair2 result = left.add(right);
                int latest = stateB;
                int overlap = latest & 0x37;
                int merged = latest ^ 0x37 | overlap;
                int total = (overlap ^ merged) + ((merged & overlap) << 1);
                stateA = total % 128;
                int parity = total % 2;
                return result;
            }
            otherLeft.isZero();
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        AsnPublicKey opKey = right.y;
        AsnPublicKey child = right.zs[0];
        AsnPublicKey otherOp = left.getRawYCoord();
        AsnPublicKey otherChild = left.getZCoord(0);
        boolean childIsZero = child.isZero();
        AsnPublicKey scaledLeft;
        AsnPublicKey scaledOp;
        // For a nonzero child of this node, the other side's x and y are both multiplied by zs[0].
        // count is stateB + 89 and must be odd, because an even count reaches 99 / 0 after the
        // products are formed.
        if ((!childIsZero ? 1 : 0) != 0) {
            int state = stateB;
            int count = (state & 0x59) + (state | 0x59);
            stateA = count % 128;
            if ((count % 2 == 0 ? 52 : 84) != 84) {
                scaledLeft = otherLeft.multiply(child);
                scaledOp = otherOp.multiply(child);
                try {
                    int trap = 99 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            } else {
                scaledLeft = otherLeft.multiply(child);
                scaledOp = otherOp.multiply(child);
            }
            int latest = stateB;
            int flipped = latest ^ 0x2d;
            int doubled = (latest & 0x2d | flipped) << 1;
            int negated = -flipped;
            int total = (doubled & negated) + (negated | doubled);
            stateA = total % 128;
            int parity = total % 2;
        } else {
            scaledLeft = otherLeft;
            scaledOp = otherOp;
        }
        boolean otherChildIsZero = otherChild.isZero();
        AsnPublicKey adjustedOp;
        // The test holds for a nonzero other child: this side's x and y are multiplied by it.
        // count is stateA + 5 and must be even, because an odd count ends in an exception.
        if ((!otherChildIsZero ? 66 : 11) != 11) {
            int state = stateA;
            int overlap = state & 5;
            int count = overlap + (state ^ 5 | overlap);
            stateB = count % 128;
            if ((count % 2 != 0 ? 62 : 51) == 62) {
                leftKey.multiply(otherChild);
                opKey.multiply(otherChild);
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            leftKey = leftKey.multiply(otherChild);
            adjustedOp = opKey.multiply(otherChild);
            int latest = stateA;
            int flipped = latest & ~0x45 | 0x45 & ~latest;
            int carry = -(-((latest & 0x45) << 1));
            // flipped + carry is stateA + 69, which is stored in stateB.
            int total = ((flipped | carry) << 1) - (flipped ^ carry);
            stateB = total % 128;
            int parity = total % 2;
        } else {
            adjustedOp = opKey;
        }
        // opDiff and leftDiff decide the outcome. A non-null leftDiff builds a new node. A null
        // leftDiff with a null opDiff delegates to getOnEditorAction. A null leftDiff with a
        // non-null opDiff yields ctx.getInfinity().
        AsnPublicKey opDiff = adjustedOp.add(scaledOp);
        AsnPublicKey leftDiff = leftKey.add(scaledLeft);
        // The test holds for a nonzero leftDiff, which builds a new node.
        if ((leftDiff.isZero() ? 49 : 41) != 49) {
            AsnPublicKey resultLeft;
            AsnPublicKey resultChild;
            AsnPublicKey resultOp;
            int low;
            int high;
            int sum;
            // A null otherLeft takes the else branch, which works from right.normalize() instead
            // of the cross products.
            if ((otherLeft.isZero() ? 1 : 0) != 1) {
                AsnPublicKey leftSquared = leftDiff.square();
                AsnPublicKey crossA = opDiff.multiply(leftKey);
                AsnPublicKey crossB = opDiff.multiply(scaledLeft);
                // resultLeft is opDiff squared times leftKey times scaledLeft, built from the two
                // cross products so that crossB can be reused for resultOp.
                resultLeft = crossA.multiply(crossB);
                if (resultLeft.isZero()) {
                    StateMachine zeroCase = new StateMachine(ctx, resultLeft, ctx.getB().sqrt());
                    int checkHash = System.identityHashCode(right);
                    int mix58 = ~checkHash;
                    int mix59 = 0xef3ff7fb & mix58;
                    int mix60 = (0xef3ff7fb | mix58) & ~mix59 | mix59;
                    int mix61 = (mix60 | 0xffffffff) & ~(mix60 & ~0);
                    int mix62 = mix58 & 0xb8c49974 | 0x473b668b & checkHash;
                    int mix63 = 0xb8c49974 & checkHash;
                    int mix64 = mix62 & mix63 | mix62 ^ mix63;
                    int mix65 = (~mix64 & ~0 | mix64 & 0) & ~0 | mix64 & 0;
                    int mix66 = -894823118 - ~-~((mix65 & mix61 | mix61 ^ mix65) * 520) - 1;
                    int mix67 = ((mix66 | 0xffffffff) << 1) - ~mix66;
                    int mix68 = checkHash & ~0;
                    int mix69 = checkHash | 0xffffffff;
                    int mix70 = ~mix68 & mix69;
                    int mix71 = 0x473b668b ^ mix70;
                    int mix72 = mix70 & 0x473b668b;
                    int mix73 = mix72 & mix71 | mix71 ^ mix72;
                    int mix74 = mix73 & ~0;
                    int mix75 = (~mix73 | mix74) & (~(mix74 & ~0) & (mix74 | 0xffffffff));
                    int mix76 = 0x11e0288e & checkHash;
                    int mix77 = ~mix76 & (0x11e0288e | checkHash);
                    int mix78 = mix77 & mix76 | mix77 ^ mix76;
                    int mix79 = mix78 & 0;
                    int mix80 = (~mix78 & ~0 | mix79) & ~0;
                    int mix81 = mix80 & mix79 | mix79 ^ mix80;
                    int mix82 = mix75 ^ mix81;
                    int mix83 = mix75 & mix81;
                    int mix84 = (mix83 & mix82 | mix82 ^ mix83) * -1040;
                    int mix85 = mix67 & mix84;
                    int mix86 = mix67 | mix84;
                    int mix87 = (mix85 ^ mix86) + ((mix86 & mix85) << 1);
                    int mix88 = ~(mix68 & ~0) & (mix68 | 0xffffffff) & mix69;
                    int mix89 = ~(mix88 & 0xee1fd771 | (~mix88 & 0xee1fd771 | mix88 & 0x11e0288e));
                    int mix90 = mix89 & 0xa8049170;
                    int mix91 = (mix89 | 0xa8049170) & ~mix90;
                    int mix92 = mix91 & mix90 | mix91 ^ mix90;
                    int mix93 = checkHash ^ 0x11e0288e;
                    int mix94 = mix93 & mix76 | mix93 ^ mix76;
                    int mix95 = (mix94 | 0xffffffff) & ~(mix94 & ~0);
                    int mix96 = (mix95 & mix92 | (~mix95 & mix92 | ~mix92 & mix95)) * 520;
                    int mix97 = mix87 & mix96;
                    int mix98 = mix97 - ~(mix96 ^ mix87 | mix97) - 1;
                    int checkRehash = System.identityHashCode(right);
                    int mix99 = checkRehash & 0;
                    int mix100 = ~checkRehash;
                    int mix101 = mix100 & ~0 | mix99;
                    int mix102 = mix101 & ~0;
                    int mix103 = mix99 & mix102 | mix99 ^ mix102;
                    int mix104 = ~mix103 & 0xc54aa826 | 0x3ab557d9 & mix103;
                    int mix105 = mix103 & 0xc54aa826;
                    int mix106 = mix105 & mix104 | mix104 ^ mix105;
                    int mix107 = mix106 & ~0;
                    int mix108 = (mix106 | 0xffffffff) & (~mix107 & ~0 | mix107 & 0);
                    int mix109 = 0xac57f64a & checkRehash | 0xac57f64a ^ checkRehash;
                    int mix110 = mix109 & 0;
                    int mix111 = ~mix109 & ~0;
                    int mix112 = mix111 & mix110 | mix110 ^ mix111;
                    int mix113 = mix108 & mix112 | (~mix112 & mix108 | ~mix108 & mix112);
                    int mix114 = checkRehash & ~0;
                    int mix115 = (mix100 | mix114) & ~mix114;
                    int mix116 = mix115 & 0x53a809b5 | mix115 ^ 0x53a809b5;
                    int mix117 = (mix116 | 0xffffffff) & ~(mix116 & ~0) & ~0 | mix116 & 0;
                    int mix118 = mix113 & mix117;
                    int mix119 = (mix113 | mix117) & ~mix118;
                    int mix120 = (mix119 & mix118 | mix119 ^ mix118) * 959;
                    int mix121 = -((mix120 | 0xffffffff) & ~(mix120 & ~0));
                    int mix122 = ((0x3e8cee9c | mix121) << 1) - (mix121 ^ 0x3e8cee9c);
                    int mix123 = ~mix122 + ((mix122 & ~0) << 1);
                    int mix124 = (mix123 ^ 0x8a6a9882) + ((mix123 & 0x8a6a9882) << 1);
                    int mix125 = 0xac57f64a ^ mix101;
                    int mix126 = 0xac57f64a & mix101;
                    int mix127 = mix126 & mix125 | mix125 ^ mix126;
                    int mix128 = ~mix127 & ~0 | mix127 & 0;
                    int mix129 = 0xc54aa826 & checkRehash | 0xc54aa826 ^ checkRehash;
                    int mix130 = mix129 & ~0;
                    int mix131 = (mix129 | 0xffffffff) & ((mix130 | 0xffffffff) & ~(mix130 & ~0));
                    int mix132 = mix128 & mix131;
                    int mix133 = (mix128 | mix131) & ~mix132;
                    int mix134 = mix133 & mix132 | mix133 ^ mix132;
                    int mix135 = checkRehash | 0x53a809b5;
                    int mix136 = ~mix135 & ~0 | mix135 & 0;
                    int mix137 = (mix136 & mix134 | mix134 ^ mix136) * 959;
                    // The zero-case node is returned only when mix98, derived from this node's
                    // identity hash, is greater than the value derived from the second hash chain;
                    // otherwise this path ends in a NullPointerException.
                    if ((mix98 <= ((mix124 | mix137) << 1) - (mix137 ^ mix124) ? 13 : 66) != 13) {
                        return zeroCase;
                    }
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                // resultChild starts as opDiff * leftDiff squared and may be scaled by otherChild
                // and then by this node's child.
                resultChild = opDiff.multiply(leftSquared);
                if ((!otherChildIsZero ? 1 : 0) != 0) {
                    int state = stateA;
                    int flip = state & ~0x23 | ~state & 0x23;
                    int carry = (state & 0x23) << 1;
                    int count = (flip ^ carry) + ((carry & flip) << 1);
                    stateB = count % 128;
                    int parity = count % 2;
                    resultChild = resultChild.multiply(otherChild);
                    int next = stateB + 74 - 1;
                    stateA = next % 128;
                    int nextParity = next % 2;
                }
                // resultOp reads resultChild after the otherChild scaling but before the scaling
                // by child just below, so swapping these steps would change resultOp.
                resultOp = crossB.add(leftSquared).squarePlusProduct(resultChild, opKey.add(child));
                if ((!childIsZero ? 42 : 64) != 64) {
                    int count = stateB + 1;
                    stateA = count % 128;
                    int parity = count % 2;
                    resultChild = resultChild.multiply(child);
                    int state = stateB;
                    low = state ^ 0x41;
                    high = (state & 0x41) << 1;
                    sum = low + high;
                    stateA = sum % 128;
                    int sumParity = sum % 2;
                }
            } else {
                int state = stateB;
                int hi = (state ^ 0x43 | state & 0x43) << 1;
                int lo = -(~state & 0x43 | state & ~0x43);
                int count = ((hi | lo) << 1) - (lo ^ hi);
                stateA = count % 128;
                int parity = count % 2;
                // Only this path reads normalized values from this node; the other side
                // contributes only otherOp.
                KeyPair2 reduced = right.normalize();
                AsnPublicKey reducedKey = reduced.getAffineXCoord();
                AsnPublicKey reducedValue = reduced.getYCoord();
                // sumKey = (normalized y + otherOp) / normalized x.
                AsnPublicKey sumKey = reducedValue.add(otherOp).divide(reducedKey);
                // resultLeft = sumKey squared + sumKey + normalized x + 1; if it is zero, the
                // zero-case node is returned before resultOp is formed.
                resultLeft = sumKey.square().add(sumKey).add(reducedKey).addOne();
                if (resultLeft.isZero()) {
                    StateMachine zeroCase = new StateMachine(ctx, resultLeft, ctx.getB().sqrt());
                    int latest = stateB;
                    int flip = latest & ~0x5f | 0x5f & ~latest;
                    int carry = (latest & 0x5f) << 1;
                    int total = (flip & carry) + (carry | flip);
                    stateA = total % 128;
                    int totalParity = total % 2;
                    return zeroCase;
                }
                // resultOp = (sumKey * (x + resultLeft) + resultLeft + y) / resultLeft +
                // resultLeft, using the normalized x and y; resultLeft is known to be nonzero
                // here.
                resultOp = sumKey.multiply(reducedKey.add(resultLeft)).add(resultLeft).add(reducedValue)
                        .divide(resultLeft).add(resultLeft);
                // On this path the child is always the key looked up for StateCodes.STATE_1.
                resultChild = ctx.fromBigInteger(StateCodes.STATE_1);
                int next = stateB + 59 - 1;
                low = next & ~0;
                high = next | 0xffffffff;
                sum = low + high;
                stateA = sum % 128;
                int sumParity = sum % 2;
            }
            // The new node takes resultLeft, resultOp and resultChild from whichever branch ran;
            // stateA then becomes stateB + 103.
            StateMachine machineVal = new StateMachine(ctx, resultLeft, resultOp, new AsnPublicKey[]{resultChild});
            int state = stateB;
            int total = (state ^ 0x67) + ((state & 0x67) << 1);
            stateA = total % 128;
            int parity = total % 2;
            return machineVal;
        }
        int zeroMarker = 0;
        int state = stateA;
        // Twice the OR minus the XOR is stateA + 95, which is stored in stateB; the zero-leftDiff
        // handling runs only when it is even.
        int count = ((state ^ 0x5f | state & 0x5f) << 1) - (0x5f & ~state | state & ~0x5f);
        stateB = count % 128;
        if ((count % 2 != 0 ? 88 : 34) == 34) {
            // When opDiff is zero as well, the result is right.twice(), which goes back through
            // dispatch with selectors summing to 2 and so runs resolveSecond.
            if ((opDiff.isZero() ? 1 : 0) != 0) {
                int latest = stateB;
                int shifted = (latest ^ 0x6c) + ((latest & 0x6c) << 1);
                // (shifted | -1) << 1 is -2 and -~shifted is shifted + 1, so next is stateB + 107.
                int next = ((shifted | 0xffffffff) << 1) - ~shifted;
                stateA = next % 128;
                int parity = next % 2;
                KeyPair2 doubled = right.twice();
                int current = stateA;
                int flipped = current ^ 0x59;
                int carry = -(-((current & 0x59) << 1));
                int total = (flipped ^ carry) + ((carry & flipped) << 1);
                stateB = total % 128;
                int totalParity = total % 2;
                return doubled;
            }
            KeyPair2 result = ctx.getInfinity();
            // This is stateA + 55. ctx.getInfinity() is returned only when that is even.
            int next = stateA + 56 - 1;
            stateB = next % 128;
            if ((next % 2 == 0 ? 1 : zeroMarker) == 1) {
                return result;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        // Reached when stateA + 95 is odd; the isZero() result is not used before the throw.
        opDiff.isZero();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }
}
