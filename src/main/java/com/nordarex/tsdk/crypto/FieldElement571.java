package com.nordarex.tsdk.crypto;

import java.math.BigInteger;

/**
 * An element of GF(2^571) reduced by x^571 + x^10 + x^5 + x^2 + 1, the field of {@link ReflectiveCipher}'s and
 * {@link NumericContext}'s curves, in nine 64-bit words, least significant first (their points {@link PointFactory}
 * and {@link ExprNode5} read them as {@link #value}).
 */
public final class FieldElement571 extends ReducedBinaryElement {
    private static final int M = 571;
    private static final BigInteger POLY = BigInteger.ONE.shiftLeft(M).setBit(10).setBit(5).setBit(2).setBit(0);

    final long[] value;

    FieldElement571(long[] value) {
        super(M, POLY);
        this.value = value;
    }

    public FieldElement571(BigInteger x) {
        super(M, POLY);
        x = inRange(x);
        value = new long[(M + 63) / 64];
        for (int i = 0; i < value.length; ++i) {
            value[i] = x.shiftRight(64 * i).longValue();
        }
    }

    @Override
    ReducedBinaryElement create(BigInteger x) {
        return new FieldElement571(x);
    }

    @Override
    public BigInteger toBigInteger() {
        BigInteger x = BigInteger.ZERO;
        for (int i = value.length - 1; i >= 0; --i) {
            x = x.shiftLeft(64).or(new BigInteger(Long.toUnsignedString(value[i])));
        }
        return x;
    }
}
