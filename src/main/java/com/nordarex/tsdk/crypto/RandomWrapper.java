package com.nordarex.tsdk.crypto;

import java.math.BigInteger;

/**
 * Element of the 160-bit prime field of the {@link RandomSource2} and {@link SecureRandomFactory} curves, kept as
 * five 32-bit limbs, least significant limb first. The prime is one of the SDK's hidden constants.
 */
public final class RandomWrapper extends LimbElement {
    public static final BigInteger modulus = hiddenModulus();

    RandomWrapper(int[] words) {
        super(words);
    }

    public RandomWrapper(BigInteger value) {
        super(value, modulus, 5);
    }

    @Override
    BigInteger modulus() {
        return modulus;
    }

    @Override
    LimbElement create(BigInteger value) {
        return new RandomWrapper(value);
    }
}
