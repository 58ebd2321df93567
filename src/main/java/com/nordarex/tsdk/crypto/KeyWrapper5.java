package com.nordarex.tsdk.crypto;

import java.math.BigInteger;

/**
 * An element of {@link KeyGenerator3}'s prime field in seven 32-bit words, the form {@link StageChain}'s point
 * arithmetic reads. The prime ({@link #seed}) and the word arithmetic sit in the SDK's hidden tables, so what needs
 * them throws.
 */
public final class KeyWrapper5 extends AsnPublicKey.PrimeElement {
    public static final BigInteger seed = hiddenPrime();

    final int[] words;

    KeyWrapper5(int[] words) {
        this.words = words;
    }

    public KeyWrapper5(BigInteger x) {
        throw new UnsupportedOperationException("hidden method table");
    }

    private static BigInteger hiddenPrime() {
        throw new UnsupportedOperationException("hidden prime");
    }

    @Override
    public BigInteger toBigInteger() {
        throw new UnsupportedOperationException("hidden method table");
    }

    @Override
    public AsnPublicKey add(AsnPublicKey other) {
        throw new UnsupportedOperationException("hidden method table");
    }

    @Override
    public AsnPublicKey multiply(AsnPublicKey other) {
        throw new UnsupportedOperationException("hidden method table");
    }
}
