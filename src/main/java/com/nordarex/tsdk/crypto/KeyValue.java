package com.nordarex.tsdk.crypto;

import java.math.BigInteger;

/**
 * Element of the 192-bit prime field of the {@link DhKeyParams} curve, kept as six 32-bit limbs, least
 * significant limb first. The prime is one of the SDK's hidden constants.
 */
public final class KeyValue extends LimbElement {
    public static final BigInteger modulus = hiddenModulus();

    public KeyValue(int[] words) {
        super(words);
    }

    public KeyValue(BigInteger value) {
        super(value, modulus, 6);
    }

    @Override
    BigInteger modulus() {
        return modulus;
    }

    @Override
    LimbElement create(BigInteger value) {
        return new KeyValue(value);
    }
}
