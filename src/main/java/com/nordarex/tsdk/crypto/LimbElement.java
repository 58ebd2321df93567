package com.nordarex.tsdk.crypto;

import java.math.BigInteger;

/**
 * An element of a prime field kept as 32-bit limbs, least significant limb first; the subclass names its
 * field's prime and builds its own elements.
 */
public abstract class LimbElement extends AsnPublicKey.PrimeElement {
    public final int[] words;

    LimbElement(int[] words) {
        this.words = words;
    }

    LimbElement(BigInteger value, BigInteger modulus, int limbs) {
        if (value == null || value.signum() < 0 || value.compareTo(modulus) >= 0) {
            throw new IllegalArgumentException();
        }
        this.words = new int[limbs];
        for (int i = 0; i < limbs; ++i) {
            words[i] = value.shiftRight(32 * i).intValue();
        }
    }

    abstract BigInteger modulus();

    abstract LimbElement create(BigInteger value);

    private LimbElement of(BigInteger value) {
        return create(value.mod(modulus()));
    }

    @Override
    public BigInteger toBigInteger() {
        BigInteger value = BigInteger.ZERO;
        for (int i = words.length - 1; i >= 0; --i) {
            value = value.shiftLeft(32).or(BigInteger.valueOf(words[i] & 0xFFFFFFFFL));
        }
        return value;
    }

    @Override
    public int getFieldSize() {
        return modulus().bitLength();
    }

    @Override
    public AsnPublicKey add(AsnPublicKey other) {
        return of(toBigInteger().add(other.toBigInteger()));
    }

    @Override
    public AsnPublicKey addOne() {
        return of(toBigInteger().add(BigInteger.ONE));
    }

    @Override
    public AsnPublicKey subtract(AsnPublicKey other) {
        return of(toBigInteger().subtract(other.toBigInteger()));
    }

    @Override
    public AsnPublicKey negate() {
        return of(toBigInteger().negate());
    }

    @Override
    public AsnPublicKey multiply(AsnPublicKey other) {
        return of(toBigInteger().multiply(other.toBigInteger()));
    }

    @Override
    public AsnPublicKey invert() {
        return of(toBigInteger().modInverse(modulus()));
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass()
                && toBigInteger().equals(((LimbElement) other).toBigInteger());
    }

    @Override
    public int hashCode() {
        return modulus().hashCode() ^ toBigInteger().hashCode();
    }

    /** A field's prime that the SDK decodes from its hidden string table; it is not decoded here. */
    static BigInteger hiddenModulus() {
        throw new UnsupportedOperationException("hidden string table");
    }
}
