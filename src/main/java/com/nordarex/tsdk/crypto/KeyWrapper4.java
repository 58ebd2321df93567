package com.nordarex.tsdk.crypto;

import java.math.BigInteger;

/**
 * Element of the 256-bit prime field of the {@link DhKeyExchange} curve, kept as eight 32-bit limbs, least
 * significant limb first. The prime is one of the SDK's hidden constants.
 */
public final class KeyWrapper4 extends LimbElement {
    public static final BigInteger MODULUS = hiddenModulus();

    KeyWrapper4(int[] words) {
        super(words);
    }

    public KeyWrapper4(BigInteger value) {
        super(value, MODULUS, 8);
    }

    @Override
    BigInteger modulus() {
        return MODULUS;
    }

    @Override
    LimbElement create(BigInteger value) {
        return new KeyWrapper4(value);
    }
}
