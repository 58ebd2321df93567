package com.nordarex.tsdk.crypto;

import java.math.BigInteger;

/**
 * An element of GF(2^409) reduced by x^409 + x^87 + 1, the field of {@link BinaryCurve409}; {@link Context2.BinaryField}'s
 * element does the arithmetic.
 */
public final class FieldElement409 extends AsnPublicKey.BinaryElement {
    private static final int M = 409;
    private static final BigInteger POLY = BigInteger.ONE.shiftLeft(M).setBit(87).setBit(0);

    private final BigInteger x;

    public FieldElement409(BigInteger x) {
        if (x == null || x.signum() < 0 || x.bitLength() > M) {
            throw new IllegalArgumentException("x value invalid for FieldElement409");
        }
        this.x = x;
    }

    private static FieldElement409 of(AsnPublicKey element) {
        return new FieldElement409(element.toBigInteger());
    }

    private AsnPublicKey field() {
        return new Context2.BinaryField.GfElement(M, POLY, x);
    }

    @Override public BigInteger toBigInteger() { return x; }
    @Override public int getFieldSize() { return M; }
    @Override public AsnPublicKey add(AsnPublicKey other) { return new FieldElement409(x.xor(other.toBigInteger())); }
    @Override public AsnPublicKey addOne() { return new FieldElement409(x.flipBit(0)); }
    @Override public AsnPublicKey subtract(AsnPublicKey other) { return add(other); }
    @Override public AsnPublicKey negate() { return this; }
    @Override public AsnPublicKey multiply(AsnPublicKey other) { return of(field().multiply(other)); }
    @Override public AsnPublicKey invert() { return of(field().invert()); }
    @Override public AsnPublicKey sqrt() { return of(field().sqrt()); }

    @Override
    public boolean equals(Object other) {
        return other instanceof FieldElement409 && x.equals(((FieldElement409) other).x);
    }

    @Override
    public int hashCode() {
        return x.hashCode();
    }
}
