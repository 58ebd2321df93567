package com.nordarex.tsdk.crypto;

import java.math.BigInteger;

/**
 * An element of GF(2^571) reduced by x^571 + x^10 + x^5 + x^2 + 1, the field of {@link ReflectiveCipher}'s and
 * {@link NumericContext}'s curves, in nine 64-bit words, least significant first (their points {@link PointFactory}
 * and {@link ExprNode5} read them as {@link #value}). {@link Context2.BinaryField}'s element does the arithmetic.
 */
public final class FieldElement571 extends AsnPublicKey.BinaryElement {
    private static final int M = 571;
    private static final BigInteger POLY = BigInteger.ONE.shiftLeft(M).setBit(10).setBit(5).setBit(2).setBit(0);

    final long[] value;

    FieldElement571(long[] value) {
        this.value = value;
    }

    public FieldElement571(BigInteger x) {
        if (x == null || x.signum() < 0 || x.bitLength() > M) {
            throw new IllegalArgumentException("x value invalid for FieldElement571");
        }
        value = new long[(M + 63) / 64];
        for (int i = 0; i < value.length; ++i) {
            value[i] = x.shiftRight(64 * i).longValue();
        }
    }

    private static FieldElement571 of(AsnPublicKey element) {
        return new FieldElement571(element.toBigInteger());
    }

    private AsnPublicKey field() {
        return new Context2.BinaryField.GfElement(M, POLY, toBigInteger());
    }

    @Override
    public BigInteger toBigInteger() {
        BigInteger x = BigInteger.ZERO;
        for (int i = value.length - 1; i >= 0; --i) {
            x = x.shiftLeft(64).or(new BigInteger(Long.toUnsignedString(value[i])));
        }
        return x;
    }

    @Override public int getFieldSize() { return M; }
    @Override public AsnPublicKey add(AsnPublicKey other) { return of(field().add(other)); }
    @Override public AsnPublicKey addOne() { return of(field().addOne()); }
    @Override public AsnPublicKey subtract(AsnPublicKey other) { return add(other); }
    @Override public AsnPublicKey negate() { return this; }
    @Override public AsnPublicKey multiply(AsnPublicKey other) { return of(field().multiply(other)); }
    @Override public AsnPublicKey invert() { return of(field().invert()); }
    @Override public AsnPublicKey sqrt() { return of(field().sqrt()); }

    @Override
    public boolean equals(Object other) {
        return other instanceof FieldElement571 && toBigInteger().equals(((FieldElement571) other).toBigInteger());
    }

    @Override
    public int hashCode() {
        return toBigInteger().hashCode();
    }
}
