/*
 * Multiplies, squares and reduces 13-bit values as polynomials over GF(2) modulo x^13 + x^4 + x^3
 * + x + 1. Each instance method boxes its operands and calls the static dispatch with two keys,
 * and their sum picks a case. A case unboxes the operands, computes, and may call dispatch again
 * for sub-steps. Products build a wide intermediate that is handed to pickShort (case 5) to cut it
 * to 13 bits. The static counters X and Y are shared by all instances; each step rewrites one from
 * the other modulo 128, and the parity of the new value chooses between branches.
 */
package com.nordarex.tsdk.crypto;

final class ShortOps2 extends ShortSource {
    /**
     * Step counter kept in 0..127, written as Y plus a fixed constant modulo 128 by cases 1, 2 and
     * 6 and by multiplyImpl and expandReduceTwiceImpl.
     */
    private static int X;
    /**
     * Step counter kept in 0..127, starting at 1, written as X plus a fixed constant modulo 128 by
     * the *Impl helpers and by case 6.
     */
    private static int Y = 1;

    @Override
    protected final short combineShorts(short s, short s2) {
        // Keys sum to 3, so multiplyImpl forms the carry-less product of s and s2 and reduces it.
        return ((Short) dispatch(new Object[]{this, Short.valueOf(s), Short.valueOf(s2)}, 2075385662, -2075385659, System.identityHashCode(this))).shortValue();
    }

    @Override
    protected final short foldShort(short s) {
        // Keys sum to 1, so case 1 handles this call.
        return ((Short) dispatch(new Object[]{this, Short.valueOf(s)}, -982709731, 982709732, System.identityHashCode(this))).shortValue();
    }

    @Override
    protected final short mixShort(short s) {
        // Keys sum to 4, so expandReduceImpl runs s through WordExpander and then through case 5.
        return ((Short) dispatch(new Object[]{this, Short.valueOf(s)}, -583447798, 583447802, System.identityHashCode(this))).shortValue();
    }

    @Override
    protected final short pickShort(int i) {
        // Keys sum to 5, so reduceImpl folds i into 13 bits; i is passed as the fourth argument,
        // which does not change the case chosen.
        return ((Short) dispatch(new Object[]{this, Integer.valueOf(i)}, 1073769257, -1073769252, i)).shortValue();
    }

    @Override
    protected final short flipShort(short s) {
        // Keys sum to 2, so case 2 builds its chain of narrow and wide products from s.
        return ((Short) dispatch(new Object[]{this, Short.valueOf(s)}, -369312680, 369312682, System.identityHashCode(this))).shortValue();
    }

    private short productWide(short s, short s2) {
        // Keys sum to 7; case 7 returns s^4 · s2 reduced, e.g. s = 2 (x), s2 = 1 gives 16 (x^4).
        return ((Short) dispatch(new Object[]{this, Short.valueOf(s), Short.valueOf(s2)}, -1158314965, 1158314972, System.identityHashCode(this))).shortValue();
    }

    private short productNarrow(short s, short s2) {
        // Keys sum to 6; case 6 returns s^2 · s2 reduced, e.g. s = 2 (x), s2 = 1 gives 4 (x^2).
        return ((Short) dispatch(new Object[]{this, Short.valueOf(s), Short.valueOf(s2)}, 1930665577, -1930665571, System.identityHashCode(this))).shortValue();
    }

    private short expandReduceTwice(short s) {
        // Keys sum to 0, which matches no case label, so the default branch calls
        // expandReduceTwiceImpl.
        return ((Short) dispatch(new Object[]{this, Short.valueOf(s)}, -1631747126, 1631747126, System.identityHashCode(this))).shortValue();
    }

    // The switch expression always evaluates to i + i1, so the two keys select the operation.
    public static Object dispatch(Object[] os, int i, int i1, int i2) {
        // Case map by key sum: 1 foldShort, 2 flipShort, 3 combineShorts, 4 mixShort, 5 pickShort,
        // 6 productNarrow, 7 productWide; any other sum goes to expandReduceTwiceImpl.
        int i3 = ~i;
        int i4 = ~i2;
        Object o;
        switch (i * 302 + i1 * 603 + (~(i3 | i4) | i1) * -602 + (~(i | i4 | i1) | (~(i2 | i3) | ~(~i1 | i3))) * -301
                + ~(i4 | i1) * 301) {
            case 1:
                {
                    ShortOps2 self = (ShortOps2) os[0];
                    short shortValue = (Short) os[1];
                    int identityHashCode = System.identityHashCode(self);
                    int i5 = identityHashCode & 0;
                    int i6 = ~(identityHashCode & ~0) & (identityHashCode | 0xffffffff) & ~0;
                    int i7 = i5 & i6 | i5 ^ i6;
                    int i8 = 0xb764e23e & i7;
                    int i9 = (0xb764e23e | i7) & ~i8;
                    int i10 = ~(i9 & i8 | i9 ^ i8);
                    int i11 = ~identityHashCode & 0xa0b7f70 | identityHashCode & 0xf5f4808f;
                    int i12 = 0xa0b7f70 & identityHashCode;
                    int i13 = ~(i11 & i12 | i11 ^ i12);
                    int i14 = i10 & i13;
                    int i15 = ((i10 | i13) & ~i14 | i14) * 210;
                    int i16 = 0xe2e02a82 & i15;
                    int i17 = (0xe2e02a82 ^ i15 | i16) << 1;
                    int i18 = -((i15 | 0xe2e02a82) & ~i16);
                    int i19 = ((i17 | i18) << 1) - (i18 ^ i17);
                    int i20 = 0xa0b7f70 & ~i7 | i7 & 0xf5f4808f;
                    int i21 = i7 & 0xa0b7f70;
                    int i22 = i21 & i20 | i20 ^ i21;
                    int i23 = i22 & 0x489b1dc1;
                    int i24 = (i22 | 0x489b1dc1) & ~i23 | i23;
                    int i25 = i24 & ~0;
                    int i26 = (~(identityHashCode & 0xf7f4e2bf | 0xf7f4e2bf ^ identityHashCode)
                            | (i24 | 0xffffffff) & (~i25 & ~0 | i25 & 0)) * 210;
                    int i27 = (i19 & i26) + (i26 | i19);
                    int identityHashCode1 = System.identityHashCode(self);
                    int i28 = identityHashCode1 & ~0;
                    int i29 = ~identityHashCode1;
                    int i30 = (i28 | i29) & (~(i28 & ~0) & (i28 | 0xffffffff)) | 0x163849;
                    int i31 = i30 & 0;
                    int i32 = ~i30 & ~0;
                    int i33 = i32 & i31 | i31 ^ i32;
                    int i34 = 0x71a80662 & i29;
                    int i35 = 0x8e57f99d & identityHashCode1 | i34;
                    int i36 = 0x71a80662 & identityHashCode1;
                    int i37 = i36 & i35 | i35 ^ i36;
                    int i38 = ~i37 & ~0 | i37 & 0;
                    int i39 = i33 & i38;
                    int i40 = -(-(((i33 | i38) & ~i39 | i39) * 333));
                    int i41 = 0x66095521 & i40;
                    int i42 = ((i40 | 0x66095521) & ~i41) + (i41 << 1);
                    int i43 = identityHashCode1 | 0x163849;
                    int i44 = i43 & ~0;
                    int i45 = (~i43 | i44) & (i44 & 0 | ~i44 & ~0);
                    int i46 = i29 ^ 0x71a80662 | i34;
                    int i47 = ~i46 & ~0 | i46 & 0;
                    int i48 = ~i47 & i45 | ~i45 & i47;
                    int i49 = i45 & i47;
                    int i50 = (i49 & i48 | i48 ^ i49) * 333;
                    int i51 = i42 & i50;
                    int i52 = (i42 ^ i50 | i51) << 1;
                    int i53 = -((i50 | i42) & ~i51);
                    int i54 = (i52 & i53) + (i53 | i52);
                    // Only this exponentiate result becomes o, so foldShort(s) equals
                    // flipShort(s).
                    short shortValue1 = (Short) dispatch(new Object[]{self, Short.valueOf(shortValue)}, -369312680,
                            369312682, System.identityHashCode(self));
                    // i55 | i56 is y | 0x75 and i56 ^ i55 is y ^ 0x75, so i57 = 2(y | b) - (y ^ b)
                    // = y + 117; with Y = 1, X becomes 118.
                    int y = Y;
                    int i55 = y & 0x75;
                    int i56 = -(-(y ^ 0x75 | i55));
                    int i57 = ((i55 | i56) << 1) - (i56 ^ i55);
                    X = i57 % 128;
                    int i58 = i57 % 2;
                    o = shortValue1;
                    break;
                }
            case 2:
                {
                    ShortOps2 self = (ShortOps2) os[0];
                    short shortValue = (Short) os[1];
                    int y = Y;
                    // i5 is y ^ 0x13 and i6 the carries (y & 0x13) << 1, so i7 = y + 19; with Y =
                    // 1, X becomes 20, which is even and takes the second arm.
                    int i5 = y & ~0x13 | ~y & 0x13;
                    int i6 = -(-((y & 0x13) << 1));
                    int i7 = ((i5 | i6) << 1) - (i6 ^ i5);
                    X = i7 % 128;
                    Object o1;
                    // The two arms run the same chain and differ only in the last operand passed
                    // to the narrow product, 0 or 1, chosen by the parity of i7.
                    if ((i7 % 2 != 0 ? 51 : 61) != 61) {
                        // By case 6, squaring-times-self gives shortValue^3; the wide product of
                        // that with itself (case 7) gives its fifth power, which every later step
                        // reuses as the fixed operand.
                        short shortValue1 = (Short) dispatch(new Object[]{self, Short.valueOf(shortValue),
                                Short.valueOf(shortValue)}, 1930665577, -1930665571, System.identityHashCode(self));
                        short shortValue2 = (Short) dispatch(new Object[]{self, Short.valueOf(shortValue1),
                                Short.valueOf(shortValue1)}, -1158314965, 1158314972, System.identityHashCode(self));
                        // Innermost call first: expandReduceTwice(s2), wide product with s2,
                        // expandReduceTwice again, wide product with s2 again, then the narrow
                        // product with the constant.
                        o1 = dispatch(new Object[]{self,
                                Short.valueOf(((Short) dispatch(new Object[]{self,
                                Short.valueOf(((Short) dispatch(new Object[]{self,
                                Short.valueOf(((Short) dispatch(new Object[]{self,
                                Short.valueOf(((Short) dispatch(new Object[]{self, Short.valueOf(shortValue2)}, -1631747126,
                                1631747126, System.identityHashCode(self))).shortValue()), Short.valueOf(shortValue2)},
                                -1158314965, 1158314972, System.identityHashCode(self))).shortValue())}, -1631747126,
                                1631747126, System.identityHashCode(self))).shortValue()), Short.valueOf(shortValue2)},
                                -1158314965, 1158314972, System.identityHashCode(self))).shortValue()),
                                Short.valueOf((short) 0)}, 1930665577, -1930665571, System.identityHashCode(self));
                    } else {
                        // With operand 1, the final narrow product (a^2 · 1) is the square of the
                        // last wide product.
                        short shortValue1 = (Short) dispatch(new Object[]{self, Short.valueOf(shortValue),
                                Short.valueOf(shortValue)}, 1930665577, -1930665571, System.identityHashCode(self));
                        short shortValue2 = (Short) dispatch(new Object[]{self, Short.valueOf(shortValue1),
                                Short.valueOf(shortValue1)}, -1158314965, 1158314972, System.identityHashCode(self));
                        o1 = dispatch(new Object[]{self,
                                Short.valueOf(((Short) dispatch(new Object[]{self,
                                Short.valueOf(((Short) dispatch(new Object[]{self,
                                Short.valueOf(((Short) dispatch(new Object[]{self,
                                Short.valueOf(((Short) dispatch(new Object[]{self, Short.valueOf(shortValue2)}, -1631747126,
                                1631747126, System.identityHashCode(self))).shortValue()), Short.valueOf(shortValue2)},
                                -1158314965, 1158314972, System.identityHashCode(self))).shortValue())}, -1631747126,
                                1631747126, System.identityHashCode(self))).shortValue()), Short.valueOf(shortValue2)},
                                -1158314965, 1158314972, System.identityHashCode(self))).shortValue()),
                                Short.valueOf((short) 1)}, 1930665577, -1930665571, System.identityHashCode(self));
                    }
                    // Unboxing here keeps o a Short, the type every caller casts to.
                    o = ((Short) o1).shortValue();
                    break;
                }
            case 3:
                o = multiplyImpl(os);
                break;
            case 4:
                o = expandReduceImpl(os);
                break;
            case 5:
                o = reduceImpl(os);
                break;
            case 6:
                {
                    ShortOps2 self = (ShortOps2) os[0];
                    short shortValue = (Short) os[1];
                    short shortValue1 = (Short) os[2];
                    int y = Y;
                    // Adding the xor and the shifted carries is plain addition, so X = (Y + 57) %
                    // 128.
                    int i5 = (y ^ 0x39) + ((y & 0x39) << 1);
                    X = i5 % 128;
                    int i6 = i5 % 2;
                    // Widening to long leaves room for the product, whose highest bit is 36.
                    long l = shortValue;
                    long l1 = shortValue1;
                    // The copy shifted by 7 places bits 7..12 of l at 14..19, so each mask below
                    // picks bit k and bit 7 + k of l together.
                    long l2 = l ^ l << 7;
                    // Bit j of l contributes l1 << 2j, so l3 is l1 times l(x^2), the carry-less
                    // product l^2 · l1. Each multiplier has one bit or two bits 14 apart, and l1
                    // spans 13 bits, so the integer products never carry.
                    long l3 = (l1 << 3) * (0x20008L & l2) ^ ((l1 << 6) * (0x40L & l) ^ (0x4001L & l2) * l1
                            ^ (l1 << 1) * (0x8002L & l2) ^ (l1 << 2) * (0x10004L & l2)) ^ (l1 << 4) * (0x40010L & l2)
                            ^ (l1 << 5) * (l2 & 0x80020L);
                    // Bits 26..36 are folded down by shifts 26, 24, 20 and 18, applying x^26 = x^8
                    // + x^6 + x^2 + 1, the square of the reduction polynomial; one fold suffices
                    // because the highest landing bit is 18.
                    long l4 = 0x1ffc000000L & l3;
                    int i7 = (int) (l3 ^ (l4 >>> 26 ^ (l4 >>> 18 ^ l4 >>> 20 ^ l4 >>> 24))) & 0x3ffffff;
                    // The 26-bit remainder is cut to 13 bits by case 5.
                    short shortValue2 = (Short) dispatch(new Object[]{self, Integer.valueOf(i7)}, 1073769257, -1073769252,
                            i7);
                    int x = X;
                    // i8 - (x ^ 0x63) equals 2(x | b) - (x ^ b) = x + 99, so Y = (X + 99) % 128.
                    int i8 = (x ^ 0x63 | x & 0x63) << 1;
                    int i9 = -(~x & 0x63 | x & ~0x63);
                    int i10 = (i8 ^ i9) + ((i9 & i8) << 1);
                    Y = i10 % 128;
                    int i11 = i10 % 2;
                    o = shortValue2;
                    break;
                }
            case 7:
                o = productWideImpl(os);
                break;
            default:
                o = expandReduceTwiceImpl(os);
                break;
        }
        return o;
    }

    private static Object productWideImpl(Object[] os) {
        int i = 0;
        ShortOps2 self = (ShortOps2) os[0];
        short shortValue = (Short) os[1];
        short shortValue1 = (Short) os[2];
        int x = X;
        // i1 = x + 58, and ((i1 | -1) << 1) - ~i1 equals -2 + i1 + 1, so Y = (X + 57) % 128.
        int i1 = (x ^ 0x3a) + ((x & 0x3a) << 1);
        int i2 = ((i1 | 0xffffffff) << 1) - ~i1;
        Y = i2 % 128;
        int i3 = i2 % 2;
        long l = shortValue;
        long l1 = shortValue1;
        // Shifting by 21 puts bits 7..12 of l at 28..33, next to bits 0..5 in each paired mask.
        long l2 = l ^ l << 21;
        // Bit j of l contributes l1 << 4j, so l3 is the carry-less l^4 · l1, reaching bit 60; the
        // bit pairs lie 28 apart, so no integer carries arise.
        long l3 = (l1 << 18) * (0x40L & l) ^ (0x10000001L & l2) * l1 ^ (l1 << 3) * (0x20000002L & l2)
                ^ (l1 << 6) * (0x40000004L & l2) ^ (l1 << 9) * (0x80000008L & l2) ^ (l1 << 12) * (0x100000010L & l2)
                ^ (l1 << 15) * (l2 & 0x200000020L);
        // Two folds are needed: bits 43..60 drop into 25..42, then bits 26..42 drop below bit 26,
        // each by the same x^26 rule as case 6.
        long l4 = 0x1ffff80000000000L & l3;
        long l5 = l3 ^ (l4 >>> 26 ^ (l4 >>> 18 ^ l4 >>> 20 ^ l4 >>> 24));
        long l6 = 0x7fffc000000L & l5;
        int i4 = (int) (l5 ^ (l6 >>> 26 ^ (l6 >>> 18 ^ l6 >>> 20 ^ l6 >>> 24))) & 0x3ffffff;
        // Final cut to 13 bits by case 5.
        short shortValue2 = (Short) dispatch(new Object[]{self, Integer.valueOf(i4)}, 1073769257, -1073769252, i4);
        int y = Y;
        int i5 = y & 0x1b;
        int i6 = (y ^ 0x1b | i5) << 1;
        int i7 = -((y | 0x1b) & ~i5);
        // i6 + i7 is 2(y | b) - (y ^ b) = y + 27, so X = (Y + 27) % 128, and the product is
        // returned when that value is even.
        int i8 = (i6 ^ i7) + ((i7 & i6) << 1);
        X = i8 % 128;
        if ((i8 % 2 == 0 ? 1 : i) != 0) {
            return shortValue2;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Reduces the value modulo x^13 + x^4 + x^3 + x + 1, folding the high bits twice.
    private static Object reduceImpl(Object[] os) {
        ShortOps2 self = (ShortOps2) os[0];
        // Reading through Number lets the key-5 callers pass the Integer they box.
        int intValue = ((Number) os[1]).intValue();
        int x = X;
        int i = x & 0x5d;
        // ~i & (x | 0x5d) is x ^ 0x5d and i << 1 the carries, so Y = (X + 93) % 128.
        int i1 = (~i & (x | 0x5d)) + (i << 1);
        Y = i1 % 128;
        int i2 = i1 % 2;
        // Splits the input into the low 13 coefficients and the part h above x^12.
        int i3 = intValue & 0x1fff;
        int i4 = intValue >>> 13;
        int i5 = i4 << 4;
        int i6 = i4 << 3;
        // i7 and i8 together form i5 ^ i6, and the (p ^ q | r) & ~r pattern with r = p & q is p ^
        // q, so i12 = h<<4 ^ h<<3 ^ h<<1; together with the h xored in below, this is h times x^4
        // + x^3 + x + 1.
        int i7 = (i6 & 0 | ~i6 & ~0) & i5;
        int i8 = (i5 | 0xffffffff) & ~(i5 & ~0) & i6;
        int i9 = i8 & i7 | i7 ^ i8;
        int i10 = i4 << 1;
        int i11 = i9 & i10;
        int i12 = (i9 ^ i10 | i11) & (i11 & 0 | ~i11 & ~0);
        // For inputs below 2^26, h < 2^13, i12 < 2^17, so i13 < 16 and its fold i21 < 2^8; the
        // second fold therefore leaves 13 bits.
        int i13 = i12 >>> 13;
        int i14 = i12 & 0x1fff;
        int i15 = i13 << 4;
        int i16 = i13 << 3;
        int i17 = i15 & i16;
        int i18 = (i15 ^ i16 | i17) & (~(i17 & ~0) & (i17 | 0xffffffff));
        int i19 = i13 << 1;
        int i20 = i18 & i19;
        int i21 = (i18 ^ i19 | i20) & (~(i20 & ~0) & (i20 | 0xffffffff));
        // The result is low ^ h ^ i13 ^ i14 ^ i21; for x^13 (8192), h = 1, i12 = 26, i13 = 0,
        // giving 0 ^ 1 ^ 26 = 27, which is x^4 + x^3 + x + 1.
        int i22 = i3 & i4;
        int i23 = (i4 ^ i3 | i22) & (i22 & 0 | ~i22 & ~0);
        int i24 = ~(i13 & ~0) & (i13 | 0xffffffff) & i23;
        int i25 = (~i23 & ~0 | i23 & 0) & i13;
        int i26 = i25 & i24 | i24 ^ i25;
        int i27 = (i26 | 0xffffffff) & ~(i26 & ~0) & i14 | ~(i14 & ~0) & (i14 | 0xffffffff) & i26;
        int i28 = i27 & i21;
        short s = (short) ((i27 ^ i21 | i28) & ~i28);
        int i29 = x & 0x15;
        // -~a - 1 equals a, so i30 = (x & 0x15) + (x | 0x15) = X + 21, computed from the X read on
        // entry; this overwrites the Y stored above.
        int i30 = i29 - ~(x ^ 0x15 | i29) - 1;
        Y = i30 % 128;
        if ((i30 % 2 == 0 ? 28 : 59) != 28) {
            return s;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private static Object expandReduceImpl(Object[] os) {
        ShortOps2 self = (ShortOps2) os[0];
        short shortValue = (Short) os[1];
        int x = X;
        // (x & b) + (x | b) equals x + b, so Y = (X + 115) % 128.
        int i = (x & 0x73) + (x | 0x73);
        Y = i % 128;
        if ((i % 2 == 0 ? 1 : 0) != 1) {
            // The expanded word goes to case 5, which yields 13 bits only for values below 2^26.
            int intValue = ((Integer) WordExpander.dispatch(new Object[]{Integer.valueOf(shortValue)},
                    -574211975, 574211980, shortValue)).intValue();
            short shortValue1 = (Short) dispatch(new Object[]{self, Integer.valueOf(intValue)}, 1073769257, -1073769252,
                    intValue);
            int y = Y;
            // i2 is y ^ 0x3d and i3 the carries, so X = (Y + 61) % 128, and the result is returned
            // when that value is even.
            int i1 = y & 0x3d;
            int i2 = (y | 0x3d) & ~i1;
            int i3 = -(-(i1 << 1));
            int i4 = ((i2 | i3) << 1) - (i2 ^ i3);
            X = i4 % 128;
            if ((i4 % 2 != 0 ? 18 : 87) != 18) {
                return shortValue1;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        int intValue = ((Integer) WordExpander.dispatch(new Object[]{Integer.valueOf(shortValue)},
                -574211975, 574211980, shortValue)).intValue();
        ((Short) dispatch(new Object[]{self, Integer.valueOf(intValue)}, 1073769257, -1073769252, intValue)).shortValue();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Shift-and-xor product of the two operands over the low 13 bits, then reduced.
    private static Object multiplyImpl(Object[] os) {
        ShortOps2 self = (ShortOps2) os[0];
        short shortValue = (Short) os[1];
        short shortValue1 = (Short) os[2];
        int x = X;
        // Reduces to 2(x | 0x2d) - (x ^ 0x2d) = X + 45, which is stored in Y.
        int i = ((x ^ 0x2d | x & 0x2d) << 1) - ~-(x & ~0x2d | ~x & 0x2d) - 1;
        Y = i % 128;
        int i1;
        if ((i % 2 == 0 ? 0 : 1) != 1) {
            i1 = shortValue >>> (shortValue1 & 0);
        } else {
            // (shortValue1 & 1) * shortValue is shortValue or 0, the x^0 term of the product.
            i1 = (shortValue1 & 1) * shortValue;
        }
        // The xor plus the shifted carries give X + 101 from the X read on entry.
        int i2 = (x & ~0x65 | ~x & 0x65) + ((x & 0x65) << 1);
        Y = i2 % 128;
        int i3 = i2 % 2;
        int i4 = 1;
        // Runs while i4 < 13, covering bits 1..12 of shortValue1.
        while ((i4 < 13 ? 0 : 1) != 1) {
            // X = (Y + 51) % 128 for this pass, and its parity picks the arm.
            int i5 = Y + 52 - 1;
            int i6 = i5 % 128;
            X = i6;
            if ((i5 % 2 != 0 ? 1 : 0) != 0) {
                int i7 = (1 >>> i4 & shortValue1) * shortValue;
                int i8 = i1 & i7;
                i1 = (i1 ^ i7 | i8) & (i8 & 0 | ~i8 & ~0);
                int i9 = i4 ^ 0x65;
                int i10 = (i4 & 0x65 | i9) << 1;
                int i11 = -i9;
                i4 = ((i10 | i11) << 1) - (i10 ^ i11);
            } else {
                // 1 << i4 & shortValue1 is 0 or 2^i4, so the multiply shifts shortValue left by i4
                // or gives 0; the masked update is i1 ^= i7. For 3 · 3: i1 = 3, then bit 1 adds 6,
                // giving 5 (x^2 + 1).
                int i7 = (1 << i4 & shortValue1) * shortValue;
                int i8 = i1 & i7;
                i1 = (i1 ^ i7 | i8) & ~i8;
                i4++;
            }
            // i6 + 104 - 1 sets Y = (X + 103) % 128 for the next pass.
            i6 += 104;
            int i7 = i6 - 1;
            Y = i7 % 128;
            int i8 = i7 % 2;
        }
        // The accumulator reaches at most bit 24, inside the 26-bit range case 5 fully reduces.
        short shortValue2 = (Short) dispatch(new Object[]{self, Integer.valueOf(i1)}, 1073769257, -1073769252, i1);
        int y = Y;
        // i5 + i6 with i6 = y | 0x79 sums to y + 121, so X = (Y + 121) % 128.
        int i5 = y & 0x79;
        int i6 = y ^ 0x79 | i5;
        int i7 = (i5 ^ i6) + ((i6 & i5) << 1);
        X = i7 % 128;
        if ((i7 % 2 != 0 ? 21 : 96) != 21) {
            return shortValue2;
        }
        try {
            int i8 = 9 / 0;
            return shortValue2;
        } catch (Throwable e) {
            throw e;
        }
    }

    private static Object expandReduceTwiceImpl(Object[] os) {
        ShortOps2 self = (ShortOps2) os[0];
        short shortValue = (Short) os[1];
        int y = Y;
        // (y & 0x53) + (y | 0x53) is Y + 83, stored in X.
        int i = y & 0x53;
        int i1 = -(-(y ^ 0x53 | i));
        int i2 = (i & i1) + (i1 | i);
        X = i2 % 128;
        if ((i2 % 2 != 0 ? 8 : 10) != 8) {
            // Each round expands through WordExpander and reduces through case 5, and the second
            // round starts from the first round's 13-bit result.
            int intValue = ((Integer) WordExpander.dispatch(new Object[]{Integer.valueOf(shortValue)},
                    -574211975, 574211980, shortValue)).intValue();
            short shortValue1 = (Short) dispatch(new Object[]{self, Integer.valueOf(intValue)}, 1073769257, -1073769252,
                    intValue);
            int intValue1 = ((Integer) WordExpander.dispatch(new Object[]{Integer.valueOf(shortValue1)},
                    -574211975, 574211980, shortValue1)).intValue();
            short shortValue2 = (Short) dispatch(new Object[]{self, Integer.valueOf(intValue1)}, 1073769257, -1073769252,
                    intValue1);
            int x = X;
            // Reduces to 2(x | 0x39) - (x ^ 0x39) = X + 57, stored in Y; the result is returned
            // when that value is odd.
            int i3 = ((x | 0x39) << 1) - ~-(x ^ 0x39) - 1;
            Y = i3 % 128;
            if ((i3 % 2 == 0 ? 90 : 11) == 11) {
                return shortValue2;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        // Repeats the same two expand-and-reduce rounds as the first arm.
        int intValue = ((Integer) WordExpander.dispatch(new Object[]{Integer.valueOf(shortValue)},
                -574211975, 574211980, shortValue)).intValue();
        short shortValue1 = (Short) dispatch(new Object[]{self, Integer.valueOf(intValue)}, 1073769257, -1073769252,
                intValue);
        int intValue1 = ((Integer) WordExpander.dispatch(new Object[]{Integer.valueOf(shortValue1)},
                -574211975, 574211980, shortValue1)).intValue();
        ((Short) dispatch(new Object[]{self, Integer.valueOf(intValue1)}, 1073769257, -1073769252, intValue1)).shortValue();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }
}
