package com.nordarex.tsdk.crypto;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * The probabilistic primality test {@link PrimeFinder} runs on a prime for the rounds its property allows; its rounds
 * and the verdict it leaves in a {@link Result} run through the hidden method table, so both throw, as
 * {@link FieldDispatch#dispatch} does.
 */
public final class PrimalityTest {
    private PrimalityTest() {
    }

    public static Result run(BigInteger candidate, SecureRandom random, int rounds) {
        throw new UnsupportedOperationException("hidden method table");
    }

    /** The outcome of one {@link #run}; it holds nothing readable here. */
    public static final class Result {
        private Result() {
        }

        public static Object invoke(Object[] args, int key, int check, int seed) {
            throw new UnsupportedOperationException("hidden method table");
        }
    }
}
