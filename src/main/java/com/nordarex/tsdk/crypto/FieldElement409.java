package com.nordarex.tsdk.crypto;

import java.math.BigInteger;

/** An element of GF(2^409) reduced by x^409 + x^87 + 1, the field of {@link BinaryCurve409}. */
public final class FieldElement409 extends ReducedBinaryElement {
    private static final int M = 409;
    private static final BigInteger POLY = BigInteger.ONE.shiftLeft(M).setBit(87).setBit(0);

    private final BigInteger x;

    public FieldElement409(BigInteger x) {
        super(M, POLY);
        this.x = inRange(x);
    }

    @Override
    ReducedBinaryElement create(BigInteger x) {
        return new FieldElement409(x);
    }

    @Override
    public BigInteger toBigInteger() {
        return x;
    }
}
