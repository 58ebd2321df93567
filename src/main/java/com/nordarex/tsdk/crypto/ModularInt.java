package com.nordarex.tsdk.crypto;

import java.math.BigInteger;

/**
 * Element of the {@link EcRandomProvider} field, the integers modulo p = 2^224 - 2^32 - 6803 (the prime
 * {@link LimbOps} works on), kept as seven 32-bit limbs, least significant limb first.
 */
public final class ModularInt extends LimbElement {
    public static final BigInteger modulus = BigInteger.ONE.shiftLeft(224).subtract(BigInteger.ONE.shiftLeft(32))
            .subtract(BigInteger.valueOf(6803L));

    ModularInt(int[] words) {
        super(words);
    }

    public ModularInt(BigInteger value) {
        super(value, modulus, 7);
    }

    @Override
    BigInteger modulus() {
        return modulus;
    }

    @Override
    LimbElement create(BigInteger value) {
        return new ModularInt(value);
    }
}
