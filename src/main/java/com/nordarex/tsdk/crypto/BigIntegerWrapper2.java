package com.nordarex.tsdk.crypto;

import java.math.BigInteger;

/**
 * Element of the 128-bit prime field of the {@link CipherProvider2} curve, kept as four 32-bit limbs, least
 * significant limb first. The prime is one of the SDK's hidden constants.
 */
public final class BigIntegerWrapper2 extends LimbElement {
    public static final BigInteger MODULUS = hiddenModulus();

    BigIntegerWrapper2(int[] words) {
        super(words);
    }

    public BigIntegerWrapper2(BigInteger value) {
        super(value, MODULUS, 4);
    }

    @Override
    BigInteger modulus() {
        return MODULUS;
    }

    @Override
    LimbElement create(BigInteger value) {
        return new BigIntegerWrapper2(value);
    }
}
