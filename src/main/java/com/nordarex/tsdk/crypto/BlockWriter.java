package com.nordarex.tsdk.crypto;

import java.math.BigInteger;

/** Modular arithmetic on numbers held as 32-bit words, least significant word first. */
final class BlockWriter {
    private BlockWriter() {
    }

    /**
     * Writes the inverse of x modulo the odd m into z (as many words as m) and returns -1; returns
     * 0, leaving z alone, when x has no inverse.
     */
    static int modOddInverse(int[] m, int[] x, int[] z) {
        BigInteger modulus = toBigInteger(m);
        BigInteger value = toBigInteger(x).mod(modulus);
        if (value.signum() == 0 || !value.gcd(modulus).equals(BigInteger.ONE)) {
            return 0;
        }
        BigInteger inverse = value.modInverse(modulus);
        for (int i = 0; i < m.length; i++) {
            z[i] = inverse.shiftRight(32 * i).intValue();
        }
        return -1;
    }

    private static BigInteger toBigInteger(int[] words) {
        BigInteger result = BigInteger.ZERO;
        for (int i = words.length - 1; i >= 0; i--) {
            result = result.shiftLeft(32).or(BigInteger.valueOf(words[i] & 0xFFFFFFFFL));
        }
        return result;
    }
}
