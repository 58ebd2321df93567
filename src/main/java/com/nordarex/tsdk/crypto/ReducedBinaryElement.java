package com.nordarex.tsdk.crypto;

import java.math.BigInteger;

/**
 * An element of GF(2^m) reduced by a fixed polynomial, for which {@link Context2.BinaryField}'s element does the
 * multiplicative arithmetic; the subclass gives m, the polynomial and how it keeps its bits.
 */
public abstract class ReducedBinaryElement extends AsnPublicKey.BinaryElement {
    private final int m;
    private final BigInteger poly;

    ReducedBinaryElement(int m, BigInteger poly) {
        this.m = m;
        this.poly = poly;
    }

    /** x itself, if it is an element of this field. */
    final BigInteger inRange(BigInteger x) {
        if (x == null || x.signum() < 0 || x.bitLength() > m) {
            throw new IllegalArgumentException("x value invalid for " + getClass().getSimpleName());
        }
        return x;
    }

    abstract ReducedBinaryElement create(BigInteger x);

    private ReducedBinaryElement of(AsnPublicKey element) {
        return create(element.toBigInteger());
    }

    private AsnPublicKey field() {
        return new Context2.BinaryField.GfElement(m, poly, toBigInteger());
    }

    @Override public int getFieldSize() { return m; }
    @Override public AsnPublicKey add(AsnPublicKey other) { return create(toBigInteger().xor(other.toBigInteger())); }
    @Override public AsnPublicKey addOne() { return create(toBigInteger().flipBit(0)); }
    @Override public AsnPublicKey subtract(AsnPublicKey other) { return add(other); }
    @Override public AsnPublicKey negate() { return this; }
    @Override public AsnPublicKey multiply(AsnPublicKey other) { return of(field().multiply(other)); }
    @Override public AsnPublicKey invert() { return of(field().invert()); }
    @Override public AsnPublicKey sqrt() { return of(field().sqrt()); }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass()
                && toBigInteger().equals(((ReducedBinaryElement) other).toBigInteger());
    }

    @Override
    public int hashCode() {
        return toBigInteger().hashCode();
    }
}
