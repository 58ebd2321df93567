/*
 * Negates, doubles and adds curve points whose coordinates are SegmentElement values, with a
 * single z coordinate held in zs[0]. Each of the three public operations calls dispatch with a key
 * pair that sums to 1, 0 or 2, and dispatch sends the call to resolveFirst, resolveDivider or
 * resolveTint. Those workers read and update the two static counters, whose parity decides whether
 * a path returns its point or throws. The field work runs through FieldOps and Limbs calls on int
 * arrays that Limbs also supplies. Addition hands off to twice() when both operands are the same
 * object, and again when the Limbs checks on its two differences both report true.
 */
package com.nordarex.tsdk.crypto;

/**
 * Curve point whose coordinates are {@link SegmentElement} values. Every point operation is
 * routed through {@link #dispatch}; the two static counters only feed opaque branch conditions.
 */
public final class ChainResolver extends KeyPair2.Base {

    /**
     * Starts at 1 and is shared by every instance and call. Each path stores a remainder mod 128
     * here, so the value stays within -127..127. The branch checks mostly test its parity: an odd
     * value lets resolveTint and the final step of resolveDivider return normally.
     */
    private static int flowState = 1;
    /**
     * Starts at 0 and is shared in the same way as flowState. The paths that return normally are
     * mostly the ones taken when this value is even.
     */
    private static int flowShadow = 0;

    /**
     * Used for every result point built by negate, add and twice, each of which passes its own zs
     * array. A doubled or summed point gets a one-element array holding its new z.
     */
    private ChainResolver(Context2 transportConfig,
               AsnPublicKey initializer,
               AsnPublicKey onAutoErrorCorrectChanged,
               AsnPublicKey[] ixModules) {
        super(transportConfig, initializer, onAutoErrorCorrectChanged, ixModules);
    }

    ChainResolver(Context2 transportConfig,
               AsnPublicKey initializer,
               AsnPublicKey onAutoErrorCorrectChanged) {
        super(transportConfig, initializer, onAutoErrorCorrectChanged);
    }

    @Override
    public final KeyPair2 negate() {
        return (KeyPair2) dispatch(new Object[]{this},
                2032510393,
                -2032510392, System.identityHashCode(this));
    }

    @Override
    public final KeyPair2 twice() {
        return (KeyPair2) dispatch(new Object[]{this},
                108756971,
                -108756971, System.identityHashCode(this));
    }

    @Override
    public final KeyPair2 add(KeyPair2 parking) {
        return (KeyPair2) dispatch(new Object[]{this, parking},
                -1617470609,
                1617470611, System.identityHashCode(this));
    }

    // The selector works out to key + offset: 1 negates, 2 adds, anything else doubles.
    public static Object dispatch(Object[] args, int key, int offset, int noise) {
        // noise only appears in the first 1504 term, as key & ~noise, and in the -1504 term, as
        // key & ~noise & ~offset. Those two terms differ by exactly key & offset, so noise cancels
        // out. The 752 term reduces to key ^ offset. That leaves -751(key+offset) +
        // 1504(key&offset) + 752(key^offset), and since key+offset = (key^offset) + 2(key&offset),
        // the total is the plain sum. Int overflow wraps modulo 2^32 throughout, so the identity
        // still holds for the large keys the callers pass.
        int notKey = ~key;
        int notOffset = ~offset;
        int mixed = offset | notKey;
        int selector = key * -751 + offset * -751 + (~(notKey | notOffset) | ~(notKey | noise)) * 1504
                + ~(noise | mixed) * -1504 + (~(key | notOffset) | ~mixed) * 752;
        return selector != 1 ? selector != 2 ? resolveDivider(args) : resolveTint(args) : resolveFirst(args);
    }

    /**
     * Produces the negation of args[0]. The branch that leads to a result depends on a comparison
     * computed only from the identity hash code of self. If that comparison fails, the method
     * throws instead.
     */
    private static Object resolveFirst(Object[] args) {
        ChainResolver self = (ChainResolver) args[0];
        int identityHashCode = System.identityHashCode(self);
        int mix = ~identityHashCode;
        int mix1 = 0x8fbb9303 & mix | ~mix & 0x70446cfc;
        int mix2 = mix & 0x70446cfc;
        int mix3 = mix2 & mix1 | mix1 ^ mix2;
        int mix4 = mix3 & 0;
        int mix5 = (mix3 | 0xffffffff) & ~(mix3 & ~0) & ~0;
        int mix6 = mix5 & mix4 | mix4 ^ mix5;
        int mix7 = mix6 ^ 0x83939303;
        int mix8 = mix6 & 0x83939303;
        int mix9 = (mix8 & mix7 | mix7 ^ mix8) * 529;
        int mix10 = ((0x98bdc62a ^ mix9 | 0x98bdc62a & mix9) << 1) - (mix9 & 0x674239d5 | 0x98bdc62a & ~mix9);
        int mix11 = 0x70446cfc ^ identityHashCode;
        int mix12 = identityHashCode & 0x70446cfc;
        int mix13 = mix12 & mix11 | mix11 ^ mix12;
        int mix14 = mix13 & ~0;
        int mix15 = (mix13 | 0xffffffff) & (~mix14 & ~0 | mix14 & 0);
        int mix16 = 0xf3d7df17 & mix15;
        int mix17 = (mix15 | 0xf3d7df17) & ~mix16;
        int mix18 = -(-((mix17 & mix16 | mix17 ^ mix16) * 529));
        int mix19 = mix10 & mix18;
        int mix20 = mix18 | mix10;
        int mix21 = (mix19 & mix20) + (mix20 | mix19);
        // identityHashCode returns the same value for the same object throughout its lifetime, so
        // rehash equals identityHashCode. Both feeds into the comparison therefore come from a
        // single number.
        int rehash = System.identityHashCode(self);
        int mix22 = ~(rehash & ~0) & (rehash | 0xffffffff);
        int mix23 = mix22 & 0x4087bb02;
        int mix24 = (mix22 | 0x4087bb02) & ~mix23;
        int mix25 = mix24 & mix23 | mix24 ^ mix23;
        int mix26 = (mix25 | 0xffffffff) & ~(mix25 & ~0);
        int mix27 = -(-((mix26 & 0x18302 | 0x18302 ^ mix26) * -970));
        int mix28 = ((0xf1c4be3f | mix27) << 1) - (mix27 ^ 0xf1c4be3f);
        int mix29 = mix28 & 0x30e36f04;
        int mix30 = (0x30e36f04 | mix28) & ~mix29;
        int mix31 = mix29 << 1;
        int mix32 = (mix30 & mix31) + (mix30 | mix31);
        int mix33 = rehash & 0;
        int mix34 = ~rehash & ~0;
        int mix35 = mix34 & mix33 | mix33 ^ mix34;
        int mix36 = mix35 ^ 0x4087bb02;
        int mix37 = mix35 & 0x4087bb02;
        int mix38 = mix37 & mix36 | mix36 ^ mix37;
        int mix39 = ~mix38 & ~0 | mix38 & 0;
        int mix40 = 0x40863800 ^ mix39;
        int mix41 = mix39 & 0x40863800;
        int mix42 = -(-((mix41 & mix40 | mix40 ^ mix41) * 970));
        // Only when mix21 is strictly greater than the right-hand expression does the method reach
        // a return. Otherwise control drops to the throw at the end.
        if ((mix21 <= ((mix32 | mix42) << 1) - ~-(mix42 & ~mix32 | ~mix42 & mix32) - 1 ? 0 : 1) == 1) {
            // A finite point is negated, and the point at infinity is returned as it is.
            if ((self.isInfinity() ? 0 : 1) != 0) {
                // The new point is built from self's curve, x and zs with y.negate() in place of
                // y. self is not altered.
                ChainResolver negated = new ChainResolver(self.curve, self.x,
                        self.y.negate(), self.zs);
                int shadow = ChainResolver.flowShadow;
                // mix43 reduces to shadow + 60, and mix44 to mix43 - 1. Starting from flowShadow
                // 0, flowState becomes 59.
                int mix43 = (shadow ^ 0x3c) + ((shadow & 0x3c) << 1);
                int mix44 = ~mix43 + ((mix43 & ~0) << 1);
                flowState = mix44 % 128;
                int mix45 = mix44 % 2;
                return negated;
            }
            int shadow = ChainResolver.flowShadow;
            // (a & b) + (a | b) equals a + b, so mix43 is flowShadow + 91. It is odd, and self is
            // returned, exactly when flowShadow is even. With shadow 0 the value is 91.
            int mix43 = (shadow & 0x5b) + (shadow | 0x5b);
            flowState = mix43 % 128;
            if ((mix43 % 2 == 0 ? 1 : 0) != 1) {
                return self;
            }
            try {
                // The division by zero throws ArithmeticException, and the catch rethrows it
                // unchanged. So an even mix43 ends the call with that exception.
                int mix44 = 5 / 0;
                return self;
            } catch (Throwable e) {
                throw e;
            }
        }
        // The isInfinity result is discarded. Throwing null raises a NullPointerException, which
        // the catch passes on.
        self.isInfinity();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Adds args[1] to args[0]. The order of checks matters. A self at infinity yields other, an
     * other at infinity yields self, and the same object yields self.twice(). Only two distinct
     * finite points go through the field arithmetic, which returns a new point with a fresh z.
     */
    private static Object resolveTint(Object[] args) {
        ChainResolver self = (ChainResolver) args[0];
        KeyPair2 other = (KeyPair2) args[1];
        int entryState = ChainResolver.flowState;
        // mix is flowState + 81. Starting from flowState 1, flowShadow becomes 82, which is even,
        // so the body runs. An even flowState makes mix odd and sends control to the throw at the
        // bottom.
        int mix = (entryState & 0x51) + (entryState | 0x51);
        ChainResolver.flowShadow = mix % 128;
        if ((mix % 2 != 0 ? 0 : 1) != 0) {
            if ((self.isInfinity() ? 0 : 1) != 0) {
                // If other is at infinity, control skips ahead to the block that returns self.
                if ((other.isInfinity() ? 52 : 40) != 52) {
                    // The test compares references only. Two distinct objects holding the same
                    // coordinates still go through the general addition.
                    if ((self == other ? 52 : 4) != 52) {
                        Context2 curve = self.getCurve();
                        SegmentElement x1 = (SegmentElement) self.x;
                        SegmentElement y1 = (SegmentElement) self.y;
                        // other must carry SegmentElement coordinates. Any other AsnPublicKey
                        // type throws ClassCastException on these casts.
                        SegmentElement x2 = (SegmentElement) other.getXCoord();
                        SegmentElement y2 = (SegmentElement) other.getYCoord();
                        SegmentElement z1 = (SegmentElement) self.zs[0];
                        SegmentElement z2 = (SegmentElement) other.getZCoord(0);
                        // ext comes from a different Limbs key than t1 to t4. It later holds thisX
                        // when z2 is not one, and it is also the buffer passed with y3 and t1 near
                        // the end.
                        int[] ext = (int[]) Limbs.dispatch(new Object[0], -1036918383, 1036918396,
                                (int) System.currentTimeMillis());
                        int[] t1 = (int[]) Limbs.dispatch(new Object[0], 367428770, -367428764,
                                (int) System.currentTimeMillis());
                        int[] t2 = (int[]) Limbs.dispatch(new Object[0], 367428770, -367428764,
                                (int) System.currentTimeMillis());
                        int[] t3 = (int[]) Limbs.dispatch(new Object[0], 367428770, -367428764,
                                (int) System.currentTimeMillis());
                        // When z1 is one, other's x and y arrays are used without change.
                        // Otherwise they are first combined with z1, and the results are kept in
                        // t1 and t2.
                        boolean z1IsOne = z1.isOne();
                        int[] otherX;
                        int[] otherY;
                        if ((z1IsOne ? 1 : 0) != 0) {
                            int state = ChainResolver.flowState;
                            int mix1 = state ^ 0x33;
                            int mix2 = ((mix1 | state & 0x33) << 1) - ~-mix1 - 1;
                            ChainResolver.flowShadow = mix2 % 128;
                            int mix3 = mix2 % 2;
                            // These alias x2's and y2's own arrays. From here on they appear only
                            // as inputs, never as an output slot.
                            otherX = x2.digits;
                            otherY = y2.digits;
                            int mix4 = state & 0x37;
                            int mix5 = (state ^ 0x37 | mix4) << 1;
                            int mix6 = -((state | 0x37) & ~mix4);
                            int mix7 = (mix5 & mix6) + (mix6 | mix5);
                            ChainResolver.flowShadow = mix7 % 128;
                            int mix8 = mix7 % 2;
                        } else {
                            // Four calls fill t2 from z1 and then use it together with x2, z1 and
                            // y2. otherX becomes t1 and otherY becomes t2, so both temporaries are
                            // in use until the subtraction-style calls below.
                            FieldOps.dispatch(new Object[]{z1.digits, t2}, -1931818108, 1931818109,
                                    (int) System.currentTimeMillis());
                            FieldOps.dispatch(new Object[]{t2, x2.digits, t1}, -3989520, 3989520,
                                    (int) System.currentTimeMillis());
                            FieldOps.dispatch(new Object[]{t2, z1.digits, t2}, -3989520, 3989520,
                                    (int) System.currentTimeMillis());
                            FieldOps.dispatch(new Object[]{t2, y2.digits, t2}, -3989520, 3989520,
                                    (int) System.currentTimeMillis());
                            int state = ChainResolver.flowState;
                            int mix1 = ((state | 0x4d) << 1) - (state ^ 0x4d);
                            ChainResolver.flowShadow = mix1 % 128;
                            int mix2 = mix1 % 2;
                            otherY = t2;
                            otherX = t1;
                        }
                        boolean z2IsOne = z2.isOne();
                        int[] thisY;
                        int[] thisX;
                        // With z2 one, x1.digits and y1.digits are read in place. Otherwise the
                        // scaled values go into ext and t3, leaving self's arrays untouched.
                        if ((z2IsOne ? 45 : 35) != 45) {
                            FieldOps.dispatch(new Object[]{z2.digits, t3}, -1931818108, 1931818109,
                                    (int) System.currentTimeMillis());
                            FieldOps.dispatch(new Object[]{t3, x1.digits, ext}, -3989520,
                                    3989520, (int) System.currentTimeMillis());
                            FieldOps.dispatch(new Object[]{t3, z2.digits, t3}, -3989520, 3989520,
                                    (int) System.currentTimeMillis());
                            FieldOps.dispatch(new Object[]{t3, y1.digits, t3}, -3989520, 3989520,
                                    (int) System.currentTimeMillis());
                            int state = ChainResolver.flowState;
                            int mix1 = state & 0x29;
                            int mix2 = ((state | 0x29) & ~mix1) + (mix1 << 1);
                            ChainResolver.flowShadow = mix2 % 128;
                            int mix3 = mix2 % 2;
                            thisY = t3;
                            thisX = ext;
                        } else {
                            int state = ChainResolver.flowState;
                            int mix1 = (state ^ 0x5b) + ((state & 0x5b) << 1);
                            int mix2 = mix1 % 128;
                            ChainResolver.flowShadow = mix2;
                            int mix3 = mix1 % 2;
                            thisX = x1.digits;
                            thisY = y1.digits;
                            int mix4 = mix2 & 0x47;
                            int mix5 = (mix2 | 0x47) & ~mix4;
                            int mix6 = mix4 << 1;
                            int mix7 = (mix5 ^ mix6) + ((mix5 & mix6) << 1);
                            ChainResolver.flowState = mix7 % 128;
                            int mix8 = mix7 % 2;
                        }
                        int[] t4 = (int[]) Limbs.dispatch(new Object[0], 367428770, -367428764,
                                (int) System.currentTimeMillis());
                        // t4 takes the combination of thisX and otherX. This must come before the
                        // next call because otherX may be t1, and the next call writes its result
                        // into t1.
                        FieldOps.dispatch(new Object[]{thisX, otherX, t4}, -568222864, 568222869,
                                (int) System.currentTimeMillis());
                        // Here t1 is overwritten, and otherY, possibly t2, is read for the last
                        // time before t2 is reused below.
                        FieldOps.dispatch(new Object[]{thisY, otherY, t1}, -568222864, 568222869,
                                (int) System.currentTimeMillis());
                        // When the Limbs check on t4 reports true, the general formula is skipped.
                        // The outcome then depends on the same check applied to t1.
                        if ((((Boolean) Limbs.dispatch(new Object[]{t4}, 1951421750, -1951421746,
                                (int) System.currentTimeMillis())).booleanValue() ? 0 : 1) != 1) {
                            int state = ChainResolver.flowState;
                            int mix1 = state & 0x11;
                            int mix2 = state ^ 0x11 | mix1;
                            // mix3 reduces to flowState + 17. An odd flowState makes it even and
                            // lets the nested checks run.
                            int mix3 = ((mix1 | mix2) << 1) - (mix2 ^ mix1);
                            ChainResolver.flowShadow = mix3 % 128;
                            if ((mix3 % 2 != 0 ? 0 : 1) != 0) {
                                // If t1's check reports false, the result is the curve's infinity
                                // point. If it reports true, the result is self.twice().
                                if ((((Boolean) Limbs.dispatch(new Object[]{t1}, 1951421750,
                                        -1951421746, (int) System.currentTimeMillis())).booleanValue() ? 77 : 2) != 77) {
                                    KeyPair2 infinity = curve.getInfinity();
                                    int identityHashCode = System.identityHashCode(self);
                                    int mix4 = identityHashCode & ~0;
                                    int mix5 = ~mix4;
                                    int mix6 = (identityHashCode | 0xffffffff) & mix5;
                                    int mix7 = ~mix6 & 0x93a87e4e | mix6 & 0x6c5781b1;
                                    int mix8 = 0x93a87e4e & mix6;
                                    int mix9 = mix7 & mix8 | mix7 ^ mix8;
                                    int mix10 = mix9 & ~0;
                                    int mix11 = (~mix9 | mix10) & (mix10 & 0 | ~mix10 & ~0);
                                    int mix12 = ~mix11 & 0x28158130 | 0xd7ea7ecf & mix11;
                                    int mix13 = mix11 & 0x28158130;
                                    int mix14 = mix13 & mix12 | mix12 ^ mix13;
                                    int mix15 = ~identityHashCode;
                                    int mix16 = (mix4 | mix15) & (mix5 & ~0 | mix4 & 0);
                                    int mix17 = ~mix16 & 0x466200c5 | mix16 & 0xb99dff3a;
                                    int mix18 = 0x466200c5 & mix16;
                                    int mix19 = mix17 & mix18 | mix17 ^ mix18;
                                    int mix20 = mix19 & ~0;
                                    int mix21 = (~mix19 | mix20) & (mix20 & 0 | ~mix20 & ~0);
                                    int mix22 = -(-((mix21 & mix14 | mix14 ^ mix21) * -1136));
                                    int mix23 = ((0x5eab8a53 | mix22) << 1) - (mix22 ^ 0x5eab8a53);
                                    int mix24 = 0x93a87e4e & identityHashCode;
                                    int mix25 = mix24 | ~mix24 & (0x93a87e4e | identityHashCode);
                                    int mix26 = mix25 & 0;
                                    int mix27 = (mix25 | 0xffffffff) & ~(mix25 & ~0) & ~0;
                                    int mix28 = mix27 & mix26 | mix26 ^ mix27;
                                    int mix29 = 0x466200c5 ^ identityHashCode;
                                    int mix30 = 0x466200c5 & identityHashCode;
                                    int mix31 = mix29 & mix30 | mix29 ^ mix30;
                                    int mix32 = mix31 & 0;
                                    int mix33 = (~mix31 & ~0 | mix32) & ~0;
                                    int mix34 = mix33 & mix32 | mix32 ^ mix33;
                                    int mix35 = mix28 & mix34;
                                    int mix36 = (mix28 | mix34) & ~mix35;
                                    int mix37 = mix36 & mix35 | mix36 ^ mix35;
                                    int mix38 = mix16 ^ 0x6c5781b1;
                                    int mix39 = mix16 & 0x6c5781b1;
                                    int mix40 = mix39 & mix38 | mix38 ^ mix39;
                                    int mix41 = mix40 & 0xb99dff3a | mix40 ^ 0xb99dff3a;
                                    int mix42 = ~mix41 & ~0 | mix41 & 0;
                                    int mix43 = ~mix42 & mix37 | ~mix37 & mix42;
                                    int mix44 = mix42 & mix37;
                                    int mix45 = (mix44 & mix43 | mix43 ^ mix44) * -568;
                                    int mix46 = mix23 ^ mix45;
                                    int mix47 = -(-((mix45 & mix23) << 1));
                                    int mix48 = ((mix46 | mix47) << 1) - (mix47 ^ mix46);
                                    int mix49 = mix6 & 0x6c5781b1;
                                    int mix50 = ~mix49 & (mix6 | 0x6c5781b1);
                                    int mix51 = mix49 & mix50 | mix50 ^ mix49;
                                    int mix52 = mix51 & ~0;
                                    int mix53 = mix15 & 0x466200c5 | ~mix15 & 0xb99dff3a;
                                    int mix54 = mix15 & 0xb99dff3a;
                                    int mix55 = mix53 & mix54 | mix53 ^ mix54;
                                    int mix56 = (~mix51 | mix52) & (~(mix52 & ~0) & (mix52 | 0xffffffff)) | (~mix55 & ~0 | mix55 & 0);
                                    int mix57 = 0xd7ea7ecf & identityHashCode;
                                    int mix58 = (identityHashCode | 0xd7ea7ecf) & ~mix57;
                                    int mix59 = mix58 & mix57 | mix58 ^ mix57;
                                    int mix60 = (~mix59 & ~0 | mix59 & 0) & ~0 | mix59 & 0;
                                    int mix61 = -(-((mix60 & mix56 | mix56 ^ mix60) * 568));
                                    int mix62 = ~mix61 & mix48 | ~mix48 & mix61;
                                    int mix63 = (mix61 & mix48) << 1;
                                    int mix64 = (mix62 ^ mix63) + ((mix63 & mix62) << 1);
                                    int rehash = System.identityHashCode(self);
                                    int mix65 = 0xe1af6703 & rehash;
                                    int mix66 = ~mix65 & (0xe1af6703 | rehash);
                                    int mix67 = mix65 & mix66 | mix66 ^ mix65;
                                    int mix68 = mix67 & 0;
                                    int mix69 = (~mix67 & ~0 | mix67 & 0) & ~0;
                                    int mix70 = -(-((mix69 & mix68 | mix68 ^ mix69) * 216));
                                    int mix71 = 0x6d288c2f & mix70;
                                    int mix72 = (0x6d288c2f ^ mix70 | mix71) << 1;
                                    int mix73 = -((mix70 | 0x6d288c2f) & ~mix71);
                                    int mix74 = (mix72 ^ mix73) + ((mix73 & mix72) << 1);
                                    int mix75 = rehash & ~0;
                                    int mix76 = ~mix75;
                                    int mix77 = rehash | 0xffffffff;
                                    int mix78 = (mix75 & 0 | mix76 & ~0) & mix77;
                                    int mix79 = 0xfdeff7fb & mix78;
                                    int mix80 = (mix78 | 0xfdeff7fb) & ~mix79;
                                    int mix81 = (mix80 & mix79 | mix80 ^ mix79) * -216;
                                    int mix82 = (~mix81 & mix74 | ~mix74 & mix81) - ~((mix74 & mix81) << 1) - 1;
                                    int mix83 = mix77 & mix76;
                                    int mix84 = 0x1e5098fc & mix83 | ~mix83 & 0xe1af6703;
                                    int mix85 = mix83 & 0xe1af6703;
                                    int mix86 = mix85 & mix84 | mix84 ^ mix85;
                                    int mix87 = mix86 & 0;
                                    int mix88 = (~mix86 & ~0 | mix86 & 0) & ~0;
                                    int mix89 = mix88 & mix87 | mix87 ^ mix88;
                                    int mix90 = -(-((mix89 & 0xe2160e04 | 0xe2160e04 ^ mix89) * 216));
                                    // As in resolveFirst, this comparison depends only on self's
                                    // identity hash. If it yields 0, the division below throws
                                    // ArithmeticException. Otherwise infinity is returned.
                                    if ((mix64 <= ((mix82 ^ mix90 | mix82 & mix90) << 1) - ~-(mix90 & ~mix82 | ~mix90 & mix82) - 1 ? 0 : 1)
                                            != 1) {
                                        try {
                                            int mix91 = 67 / 0;
                                            return infinity;
                                        } catch (Throwable e) {
                                            throw e;
                                        }
                                    }
                                    return infinity;
                                }
                                int innerState = ChainResolver.flowState;
                                // mix4 is flowState + 5, and mix7 reduces to flowShadow + 57.
                                // Starting from flowState 1, flowShadow becomes 6 and mix7 becomes
                                // 63, which is odd, so doubled is returned. An even mix7 throws
                                // ArithmeticException.
                                int mix4 = (innerState & 5) + (innerState | 5);
                                ChainResolver.flowShadow = mix4 % 128;
                                int mix5 = mix4 % 2;
                                KeyPair2 doubled = self.twice();
                                int mix6 = ChainResolver.flowShadow + 59 - 1;
                                int mix7 = ((mix6 | 0xffffffff) << 1) - ~mix6;
                                ChainResolver.flowState = mix7 % 128;
                                if ((mix7 % 2 == 0 ? 1 : 0) != 0) {
                                    try {
                                        int mix8 = 62 / 0;
                                        return doubled;
                                    } catch (Throwable e) {
                                        throw e;
                                    }
                                }
                                return doubled;
                            }
                            ((Boolean) Limbs.dispatch(new Object[]{t1}, 1951421750, -1951421746,
                                    (int) System.currentTimeMillis())).booleanValue();
                            try {
                                throw null;
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                        // t2 is reused as an output. otherY, which may share it, was last read
                        // when t1 was filled.
                        FieldOps.dispatch(new Object[]{t4, t2}, -1931818108, 1931818109, (int) System.currentTimeMillis());
                        int[] t5 = (int[]) Limbs.dispatch(new Object[0], 367428770, -367428764,
                                (int) System.currentTimeMillis());
                        // t5 is filled from t2 and t4. After that, t2 is overwritten in place
                        // using thisX, whose last read this is when thisX is ext.
                        FieldOps.dispatch(new Object[]{t2, t4, t5}, -3989520, 3989520, (int) System.currentTimeMillis());
                        FieldOps.dispatch(new Object[]{t2, thisX, t2}, -3989520, 3989520, (int) System.currentTimeMillis());
                        FieldOps.dispatch(new Object[]{t5, t5}, 518683631, -518683629, (int) System.currentTimeMillis());
                        // thisY, which may be t3, is read here for the last time. The next lines
                        // can then build x3 from t3.
                        Limbs.dispatch(new Object[]{thisY, t5, ext}, 1620387914, -1620387903,
                                (int) System.currentTimeMillis());
                        // The int returned by this Limbs call is passed straight back to FieldOps
                        // along with t5. It serves both as the first argument and as the noise
                        // value.
                        int carry = ((Integer) Limbs.dispatch(new Object[]{t2, t2, t5},
                                -789698418, 789698433, (int) System.currentTimeMillis())).intValue();
                        FieldOps.dispatch(new Object[]{Integer.valueOf(carry), t5}, 1914392973, -1914392966, carry);
                        // x3 is created from t3, and its digits then receive the combination of t1
                        // and t5. This relies on t3 no longer being needed as thisY.
                        SegmentElement x3 = new SegmentElement(t3);
                        FieldOps.dispatch(new Object[]{t1, x3.digits}, -1931818108, 1931818109,
                                (int) System.currentTimeMillis());
                        int[] x3Words = x3.digits;
                        FieldOps.dispatch(new Object[]{x3Words, t5, x3Words}, -568222864, 568222869,
                                (int) System.currentTimeMillis());
                        // y3 is created from t5 after t5's last read. Its digits are computed from
                        // t2 and x3, then combined with t1 into ext, and finally written back from
                        // ext.
                        SegmentElement y3 = new SegmentElement(t5);
                        FieldOps.dispatch(new Object[]{t2, x3.digits, y3.digits}, -568222864,
                                568222869, (int) System.currentTimeMillis());
                        FieldOps.dispatch(new Object[]{y3.digits, t1, ext}, 167497804, -167497792,
                                (int) System.currentTimeMillis());
                        FieldOps.dispatch(new Object[]{ext, y3.digits}, 1044433323, -1044433313,
                                (int) System.currentTimeMillis());
                        // z3 starts from t4, whose last read was when t5 was filled. It is then
                        // scaled in place by each z that is not one.
                        SegmentElement z3 = new SegmentElement(t4);
                        if ((!z1IsOne ? 1 : 0) != 0) {
                            // mix2 is flowState + 101, and mix4 is flowShadow + 89. These values
                            // only update the counters and do not affect z3.
                            int state = ChainResolver.flowState;
                            int mix1 = state ^ 0x65;
                            int mix2 = ((state & 0x65 | mix1) << 1) - ~-mix1 - 1;
                            ChainResolver.flowShadow = mix2 % 128;
                            int mix3 = mix2 % 2;
                            int[] z3Words = z3.digits;
                            FieldOps.dispatch(new Object[]{z3Words, z1.digits,
                                    z3Words}, -3989520, 3989520, (int) System.currentTimeMillis());
                            int mix4 = ChainResolver.flowShadow + 89;
                            ChainResolver.flowState = mix4 % 128;
                            int mix5 = mix4 % 2;
                        }
                        if ((!z2IsOne ? 1 : 0) != 0) {
                            int state = ChainResolver.flowState;
                            int mix1 = state & 0x51;
                            int mix2 = ((state | 0x51) & ~mix1) + (mix1 << 1);
                            ChainResolver.flowShadow = mix2 % 128;
                            int mix3 = mix2 % 2;
                            int[] z3Words = z3.digits;
                            FieldOps.dispatch(new Object[]{z3Words, z2.digits,
                                    z3Words}, -3989520, 3989520, (int) System.currentTimeMillis());
                            int mix4 = ChainResolver.flowShadow + 32 - 1;
                            ChainResolver.flowState = mix4 % 128;
                            int mix5 = mix4 % 2;
                        }
                        // The sum gets a new one-element z array, so self's and other's zs arrays
                        // are never handed on.
                        AsnPublicKey[] zs = {z3};
                        ChainResolver sum = new ChainResolver(curve, x3, y3, zs);
                        int shadow = ChainResolver.flowShadow;
                        // mix2 reduces to flowShadow + 107. The sum is returned when flowShadow is
                        // even. An odd flowShadow leads to the division below, which throws
                        // ArithmeticException.
                        int mix1 = (shadow & 0x6c) + (shadow | 0x6c);
                        int mix2 = ((mix1 | 0xffffffff) << 1) - ~mix1;
                        ChainResolver.flowState = mix2 % 128;
                        if ((mix2 % 2 == 0 ? 64 : 56) != 64) {
                            return sum;
                        }
                        try {
                            int mix3 = 48 / 0;
                            return sum;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    int state = ChainResolver.flowState;
                    // mix3 is flowState + 123. An odd flowState gives an even value, which doubles
                    // self. An even flowState skips to the NullPointerException further down.
                    int mix1 = state & ~0x7b | ~state & 0x7b;
                    int mix2 = (state & 0x7b) << 1;
                    int mix3 = (mix1 & mix2) + (mix2 | mix1);
                    ChainResolver.flowShadow = mix3 % 128;
                    if ((mix3 % 2 != 0 ? 0 : 1) != 0) {
                        KeyPair2 doubled = self.twice();
                        int shadow = ChainResolver.flowShadow;
                        // mix7 reduces to flowShadow + 25. flowShadow was just set from an even
                        // value, so mix7 is odd and doubled is returned without reaching the
                        // division.
                        int mix4 = shadow ^ 0x19;
                        int mix5 = (shadow & 0x19 | mix4) << 1;
                        int mix6 = -mix4;
                        int mix7 = ((mix5 | mix6) << 1) - (mix5 ^ mix6);
                        ChainResolver.flowState = mix7 % 128;
                        if ((mix7 % 2 == 0 ? 93 : 50) != 50) {
                            try {
                                int mix8 = 51 / 0;
                                return doubled;
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                        return doubled;
                    }
                    // The doubled point is computed and discarded before the NullPointerException
                    // is thrown.
                    self.twice();
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                // Reached when other is at infinity. The counters are updated, and self is
                // returned as it is.
                int mix1 = ChainResolver.flowState + 83 - 1;
                int mix2 = ~mix1 + ((mix1 & ~0) << 1);
                int mix3 = mix2 % 128;
                ChainResolver.flowShadow = mix3;
                int mix4 = mix2 % 2;
                int mix5 = mix3 & 0x7b;
                int mix6 = (mix3 | 0x7b) & ~mix5;
                int mix7 = mix5 << 1;
                int mix8 = (mix6 ^ mix7) + ((mix6 & mix7) << 1);
                ChainResolver.flowState = mix8 % 128;
                int mix9 = mix8 % 2;
                return self;
            }
            // Reached when self is at infinity. flowState becomes (flowShadow + 59) mod 128, and
            // other is returned without being checked.
            int mix1 = ChainResolver.flowShadow + 61 - 1 - 0 - 1;
            ChainResolver.flowState = mix1 % 128;
            int mix2 = mix1 % 2;
            return other;
        }
        // Reached when the entry parity check fails. isInfinity is still called, and then a
        // NullPointerException is thrown.
        self.isInfinity();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Doubles args[0]. A point at infinity is returned as it is, and a point whose y is zero gives
     * the curve's infinity point. Every other point is computed into fresh temporaries, and self's
     * coordinate arrays are only read.
     */
    private static Object resolveDivider(Object[] args) {
        // The boxed zero is passed as the third argument of both Dispatcher2 calls below.
        Integer zero = 0;
        ChainResolver self = (ChainResolver) args[0];
        int shadow = ChainResolver.flowShadow;
        // The expression reduces to flowShadow + 87. Starting from flowShadow 0, flowState becomes
        // 87, which is odd, so the body runs. An odd flowShadow sends control to the final throw.
        int mix = (shadow & 0x57) - ~-(-(shadow | 0x57)) - 1;
        ChainResolver.flowState = mix % 128;
        if ((mix % 2 == 0 ? 35 : 26) == 26) {
            // For a point at infinity, mix1 is flowShadow + 81. self is returned when that is odd.
            // Otherwise a NullPointerException is thrown.
            if ((self.isInfinity() ? 0 : 1) != 1) {
                int innerShadow = ChainResolver.flowShadow;
                int mix1 = (innerShadow & 0x51) + (innerShadow | 0x51);
                ChainResolver.flowState = mix1 % 128;
                if ((mix1 % 2 == 0 ? 71 : 24) != 71) {
                    return self;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            Context2 curve = self.getCurve();
            SegmentElement y1 = (SegmentElement) self.y;
            // When y1's isZero reports true, the code skips to the block that returns the curve's
            // infinity point.
            if ((y1.isZero() ? 0 : 1) != 0) {
                SegmentElement x1 = (SegmentElement) self.x;
                SegmentElement z1 = (SegmentElement) self.zs[0];
                int[] t1 = (int[]) Limbs.dispatch(new Object[0], 367428770, -367428764,
                        (int) System.currentTimeMillis());
                int[] t2 = (int[]) Limbs.dispatch(new Object[0], 367428770, -367428764,
                        (int) System.currentTimeMillis());
                int[] t3 = (int[]) Limbs.dispatch(new Object[0], 367428770, -367428764,
                        (int) System.currentTimeMillis());
                // t3 is filled from y1, and t4 from t3. t4 is not read again until the second
                // Dispatcher2 call.
                FieldOps.dispatch(new Object[]{y1.digits, t3}, -1931818108, 1931818109,
                        (int) System.currentTimeMillis());
                int[] t4 = (int[]) Limbs.dispatch(new Object[0], 367428770, -367428764,
                        (int) System.currentTimeMillis());
                FieldOps.dispatch(new Object[]{t3, t4}, -1931818108, 1931818109, (int) System.currentTimeMillis());
                boolean z1IsOne = z1.isOne();
                int[] zFactor = z1.digits;
                // zFactor stays z1.digits, read only, when z1 is one. Otherwise it is replaced by
                // t2, filled from z1.
                if ((!z1IsOne ? 1 : 0) != 0) {
                    // mix1 is flowShadow + 51. An even value still fills t2 but then throws a
                    // NullPointerException. An odd value fills t2 and continues.
                    int mix1 = ChainResolver.flowShadow + 52 - 0 - 1;
                    ChainResolver.flowState = mix1 % 128;
                    if ((mix1 % 2 == 0 ? 65 : 8) != 8) {
                        FieldOps.dispatch(new Object[]{zFactor, t2}, -1931818108, 1931818109,
                                (int) System.currentTimeMillis());
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    FieldOps.dispatch(new Object[]{zFactor, t2}, -1931818108, 1931818109,
                            (int) System.currentTimeMillis());
                    int state = ChainResolver.flowState;
                    int mix2 = state | 0x35;
                    // mix3 reduces to flowState + 53, because twice (state | 0x35) minus (state ^
                    // 0x35) equals the sum.
                    int mix3 = (mix2 << 1) - ~-(~(state & 0x35) & mix2) - 1;
                    ChainResolver.flowShadow = mix3 % 128;
                    int mix4 = mix3 % 2;
                    zFactor = t2;
                }
                // Two different FieldOps keys are applied to the same inputs, x1 and zFactor. One
                // writes t1 and the other writes t2. zFactor may be t2, so it is read here before
                // t2 is overwritten.
                FieldOps.dispatch(new Object[]{x1.digits, zFactor, t1},
                        -568222864, 568222869, (int) System.currentTimeMillis());
                FieldOps.dispatch(new Object[]{x1.digits, zFactor, t2},
                        -313700254, 313700257, (int) System.currentTimeMillis());
                // t2 is combined with t1 in place. The Limbs call on three copies of t2 then
                // returns an int, which is passed back to FieldOps with t2, in the same pattern as
                // the addition path.
                FieldOps.dispatch(new Object[]{t2, t1, t2}, -3989520, 3989520, (int) System.currentTimeMillis());
                int carry = ((Integer) Limbs.dispatch(new Object[]{t2, t2, t2}, -789698418,
                        789698433, (int) System.currentTimeMillis())).intValue();
                FieldOps.dispatch(new Object[]{Integer.valueOf(carry), t2}, 1914392973, -1914392966, carry);
                FieldOps.dispatch(new Object[]{t3, x1.digits, t3}, -3989520, 3989520,
                        (int) System.currentTimeMillis());
                // Each Dispatcher2 call takes 5, an array and the boxed zero, and the second call
                // also takes t1. The int it returns goes to FieldOps together with the array that
                // follows it. The first call works on t3 and the second on t1.
                int shiftCarry = ((Integer) Dispatcher2.dispatch(new Object[]{Integer.valueOf(5), t3, zero}, 192775584,
                        -192775578, 5)).intValue();
                FieldOps.dispatch(new Object[]{Integer.valueOf(shiftCarry), t3}, 1914392973, -1914392966, shiftCarry);
                int extraCarry = ((Integer) Dispatcher2.dispatch(new Object[]{Integer.valueOf(5), t4, zero, t1}, 1073866653,
                        -1073866639, 5)).intValue();
                FieldOps.dispatch(new Object[]{Integer.valueOf(extraCarry), t1}, 1914392973, -1914392966, extraCarry);
                // x3 is created from t4 after t4's last read in the Dispatcher2 call above. Its
                // digits receive a value from t2 and are then combined with t3 twice in place.
                SegmentElement x3 = new SegmentElement(t4);
                FieldOps.dispatch(new Object[]{t2, x3.digits}, -1931818108, 1931818109,
                        (int) System.currentTimeMillis());
                int[] x3Words = x3.digits;
                FieldOps.dispatch(new Object[]{x3Words, t3, x3Words}, -568222864, 568222869,
                        (int) System.currentTimeMillis());
                int[] x3Out = x3.digits;
                FieldOps.dispatch(new Object[]{x3Out, t3, x3Out}, -568222864, 568222869,
                        (int) System.currentTimeMillis());
                // y3 is created from t3 after the last use of x3 with t3. It is computed from t3
                // and x3, then from t2 in place, and finally from t1.
                SegmentElement y3 = new SegmentElement(t3);
                FieldOps.dispatch(new Object[]{t3, x3.digits, y3.digits}, -568222864, 568222869,
                        (int) System.currentTimeMillis());
                int[] y3Words = y3.digits;
                FieldOps.dispatch(new Object[]{y3Words, t2, y3Words}, -3989520, 3989520,
                        (int) System.currentTimeMillis());
                int[] y3Out = y3.digits;
                FieldOps.dispatch(new Object[]{y3Out, t1, y3Out}, -568222864, 568222869,
                        (int) System.currentTimeMillis());
                // t2 becomes z3 after its last read above. z3 is written from y1 and, when z1 is
                // not one, scaled in place by z1. z1.digits is never written.
                SegmentElement z3 = new SegmentElement(t2);
                FieldOps.dispatch(new Object[]{y1.digits, z3.digits}, -962729733,
                        962729742, (int) System.currentTimeMillis());
                if ((!z1IsOne ? 57 : 99) != 99) {
                    int innerShadow = ChainResolver.flowShadow;
                    // mix2 reduces to flowShadow + 23. Either branch scales z3 by z1. Only the
                    // even branch then throws ArithmeticException.
                    int mix1 = (innerShadow & 0x18) + (innerShadow | 0x18);
                    int mix2 = ~mix1 + ((mix1 & ~0) << 1);
                    ChainResolver.flowState = mix2 % 128;
                    if ((mix2 % 2 == 0 ? 78 : 60) != 60) {
                        int[] z3Words = z3.digits;
                        FieldOps.dispatch(new Object[]{z3Words, z1.digits, z3Words},
                                -3989520, 3989520, (int) System.currentTimeMillis());
                        try {
                            int mix3 = 70 / 0;
                        } catch (Throwable e) {
                            throw e;
                        }
                    } else {
                        int[] z3Words = z3.digits;
                        FieldOps.dispatch(new Object[]{z3Words, z1.digits, z3Words},
                                -3989520, 3989520, (int) System.currentTimeMillis());
                    }
                }
                // The result gets a new one-element z array built around z3.
                ChainResolver doubled = new ChainResolver(curve, x3, y3, new AsnPublicKey[]{z3});
                int state = ChainResolver.flowState;
                // mix1 is flowState + 113. doubled is returned when that is even, which means
                // flowState is odd. Otherwise a NullPointerException is thrown.
                int mix1 = (state ^ 0x71) + ((state & 0x71) << 1);
                ChainResolver.flowShadow = mix1 % 128;
                if ((mix1 % 2 != 0 ? 9 : 18) != 9) {
                    return doubled;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            int innerShadow = ChainResolver.flowShadow;
            // Both assignments to flowState come from flowShadow, plus 23 and then plus 91. The
            // later one replaces the earlier one.
            int mix1 = (innerShadow ^ 0x17) + ((innerShadow & 0x17) << 1);
            ChainResolver.flowState = mix1 % 128;
            int mix2 = mix1 % 2;
            KeyPair2 infinity = curve.getInfinity();
            int laterShadow = ChainResolver.flowShadow;
            int mix3 = (laterShadow ^ 0x5b) + ((laterShadow & 0x5b) << 1);
            ChainResolver.flowState = mix3 % 128;
            int mix4 = mix3 % 2;
            return infinity;
        }
        // Reached when the entry parity check fails. isInfinity is evaluated, and then a
        // NullPointerException is thrown.
        self.isInfinity();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

}
