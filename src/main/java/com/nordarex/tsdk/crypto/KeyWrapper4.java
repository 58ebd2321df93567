package com.nordarex.tsdk.crypto;

import java.math.BigInteger;

/**
 * Element of the 256-bit prime field of the {@link DhKeyExchange} curve, kept as eight 32-bit limbs, least
 * significant limb first. The prime is one of the SDK's hidden constants.
 */
public final class KeyWrapper4 extends AsnPublicKey.PrimeElement {
    public static final BigInteger MODULUS = hiddenModulus();

    private static final int LIMBS = 8;

    final int[] words;

    KeyWrapper4(int[] words) {
        this.words = words;
    }

    public KeyWrapper4(BigInteger value) {
        if (value == null || value.signum() < 0 || value.compareTo(MODULUS) >= 0) {
            throw new IllegalArgumentException();
        }
        this.words = toWords(value);
    }

    private static int[] toWords(BigInteger value) {
        int[] z = new int[LIMBS];
        for (int i = 0; i < LIMBS; ++i) {
            z[i] = value.shiftRight(32 * i).intValue();
        }
        return z;
    }

    private static KeyWrapper4 of(BigInteger value) {
        return new KeyWrapper4(value.mod(MODULUS));
    }

    @Override
    public BigInteger toBigInteger() {
        BigInteger value = BigInteger.ZERO;
        for (int i = LIMBS - 1; i >= 0; --i) {
            value = value.shiftLeft(32).or(BigInteger.valueOf(words[i] & 0xFFFFFFFFL));
        }
        return value;
    }

    @Override
    public int getFieldSize() {
        return MODULUS.bitLength();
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
        return of(toBigInteger().modInverse(MODULUS));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof KeyWrapper4 && toBigInteger().equals(((KeyWrapper4) other).toBigInteger());
    }

    @Override
    public int hashCode() {
        return MODULUS.hashCode() ^ toBigInteger().hashCode();
    }

    /** The field's prime, which the SDK decodes from its hidden string table; it is not decoded here. */
    private static BigInteger hiddenModulus() {
        throw new UnsupportedOperationException("hidden string table");
    }
}
