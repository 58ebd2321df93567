package com.nordarex.tsdk.crypto;

import java.math.BigInteger;

/**
 * Element of the {@link EcRandomProvider} field, the integers modulo p = 2^224 - 2^32 - 6803 (the prime
 * {@link LimbOps} works on), kept as seven 32-bit limbs, least significant limb first.
 */
public final class ModularInt extends AsnPublicKey.PrimeElement {
    public static final BigInteger modulus = BigInteger.ONE.shiftLeft(224).subtract(BigInteger.ONE.shiftLeft(32))
            .subtract(BigInteger.valueOf(6803L));

    private static final int LIMBS = 7;

    final int[] words;

    ModularInt(int[] words) {
        this.words = words;
    }

    public ModularInt(BigInteger value) {
        if (value == null || value.signum() < 0 || value.compareTo(modulus) >= 0) {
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

    private static ModularInt of(BigInteger value) {
        return new ModularInt(value.mod(modulus));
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
        return modulus.bitLength();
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
        return of(toBigInteger().modInverse(modulus));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ModularInt && toBigInteger().equals(((ModularInt) other).toBigInteger());
    }

    @Override
    public int hashCode() {
        return modulus.hashCode() ^ toBigInteger().hashCode();
    }
}
