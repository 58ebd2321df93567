package com.nordarex.tsdk.crypto;

import java.math.BigInteger;

/**
 * Element of the 224-bit prime field of the {@link KeyGenerator3} curve, kept as seven 32-bit limbs, least
 * significant limb first, the form {@link StageChain}'s point arithmetic reads. The prime ({@link #seed}) is one of
 * the SDK's hidden constants.
 */
public final class KeyWrapper5 extends LimbElement {
    public static final BigInteger seed = hiddenModulus();

    KeyWrapper5(int[] words) {
        super(words);
    }

    public KeyWrapper5(BigInteger value) {
        super(value, seed, 7);
    }

    @Override
    BigInteger modulus() {
        return seed;
    }

    @Override
    LimbElement create(BigInteger value) {
        return new KeyWrapper5(value);
    }
}
