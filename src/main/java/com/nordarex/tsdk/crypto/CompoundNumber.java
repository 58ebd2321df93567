/*
 * Pairs a CurveParams3 with a WordSource and answers CompoundValue calls from them. value is the
 * curve's value, dimension is the curve's dimension times the word's last(), and equality and
 * hashing combine both parts. Each public method routes through a static dispatch keyed by the sum
 * of two codes. Handlers advance two static counters shared by all instances, and the guarded ones
 * return only when a counter sum has the expected parity.
 */
package com.nordarex.tsdk.crypto;

import java.math.BigInteger;

final class CompoundNumber implements CompoundValue {
    /**
     * The curve supplies value and dimension and is the first half of both equality and the hash.
     */
    private CurveParams3 curve;
    /**
     * The word is returned by word(), supplies last() for dimension, and is the second half of
     * both equality and the hash.
     */
    private WordSource word;

    CompoundNumber(CurveParams3 curve, WordSource word) {
        this.curve = curve;
        this.word = word;
    }

    @Override
    public final WordSource word() {
        int preserved = System.identityHashCode(this);
        Object[] variadic = new Object[] {this};
        // The codes sum to 0, which matches no branch and falls through to wordOf.
        return (WordSource) dispatch(variadic, 251410232, -251410232, preserved);
    }

    @Override
    public final BigInteger value() {
        int preserved = System.identityHashCode(this);
        Object[] variadic = new Object[] {this};
        // The codes sum to 4, routing to returnInstance21.
        return (BigInteger) dispatch(variadic, 1235433892, -1235433888, preserved);
    }

    @Override
    public final int dimension() {
        int preserved = System.identityHashCode(this);
        Object[] variadic = new Object[] {this};
        // The codes sum to 2, routing to dimensionOf.
        return (Integer) dispatch(variadic, 178913178, -178913176, preserved);
    }

    @Override
    public final boolean equals(Object other) {
        int preserved = System.identityHashCode(this);
        Object[] variados = new Object[] {this, other};
        // The codes sum to 1, routing to equalPair.
        return (Boolean) dispatch(variados, 483102908, -483102907, preserved);
    }

    @Override
    public final int hashCode() {
        int preserved = System.identityHashCode(this);
        Object[] variadic = new Object[] {this};
        // The codes sum to 3, routing to hashPair.
        return (Integer) dispatch(variadic, -417489870, 417489873, preserved);
    }

    public static Object dispatch(Object[] args, int subCode, int subCompl, int selector) {
        // The operation code works out to the sum of the two codes; the selector has no effect on it.
        int opCode = subCode + subCompl;
        if ((opCode == 1)) return equalPair(args);
        else if ((opCode == 2)) return dimensionOf(args);
        else if ((opCode == 3)) return hashPair(args);
        else if ((opCode == 4)) return returnInstance21(args);
        return wordOf(args);
    }

    private static Object returnInstance21(Object[] args) {
        CompoundNumber r = ((CompoundNumber) args[0]);
        counterB = (counterA + 59) % 128;
        // No parity guard applies here; the value is taken from the curve unchanged.
        BigInteger sum = r.curve.value();
        counterA = (counterB + 125) % 128;
        return sum;
    }

    private static Object dimensionOf(Object[] args) {
        CompoundNumber r = ((CompoundNumber) args[0]);
        counterA = (counterB + 25) % 128;
        // This is plain int multiplication, so a curve dimension of 1 times a last() of 8 gives 8,
        // and large factors wrap around.
        int product = r.curve.dimension() * r.word.last();
        counterB = (counterA + 39) % 128;
        return product;
    }

    private static Object hashPair(Object[] args) {
        CompoundNumber cp = ((CompoundNumber) args[0]);
        counterA = (counterB + 47) % 128;
        int innerHash = cp.curve.hashCode();
        int outerHash = cp.word.hashCode();
        // The word's hash and 16 go through BitOps.call with codes summing to 3, and the result is
        // XORed with the curve's hash.
        int mixed = (Integer) BitOps.call(new Object[] {outerHash, 16}, -418638204, 418638207, outerHash);
        int sum = innerHash ^ mixed;
        // seed = counterB + 41 is odd only for an even counterB, which is the case in which the
        // hash is returned.
        int seed = counterB + 41;
        counterA = seed % 128;
        if (seed % 2 != 0) {
            return sum;
        }
        throw new ArithmeticException("/ by zero");
    }

    private static Object equalPair(Object[] args) {
        CompoundNumber a = ((CompoundNumber) args[0]);
        Object b = args[1];
        int start = counterA;
        counterB = (start + 5) % 128;
        // Identical references are equal without touching the curve or the word.
        if ((a == b) == true)  {
            counterA = (counterB + 59) % 128;
            counterB = (counterA + 25) % 128;
            return true;
        } else {
            if ((b instanceof CompoundNumber) == false)  {
                counterB = (start + 29) % 128;
                // With counterA at its initial 1, seed is 22, which is even, so an argument that
                // is not a CompoundNumber, null included, yields false.
                int seed = start + 21;
                counterB = seed % 128;
                if (seed % 2 != 0) {
                    throw new ArithmeticException("/ by zero");
                }
                return false;
            }
            CompoundNumber bc = ((CompoundNumber) b);
            // Both the curve and the word must be equal; a curve mismatch skips the word check.
            if (a.curve.equals(bc.curve)) {
                counterA = (counterB + 61) % 128;
                if (a.word.equals(bc.word)) {
                    counterA = (counterB + 73) % 128;
                    return true;
                }
            }
            // If counterA was odd on entry, counterB = start + 5 is even, so counterA stays odd
            // whether or not it was reset to counterB + 61. seed is then even and the mismatch
            // returns false.
            int seed = counterA + 121;
            counterB = seed % 128;
            if (seed % 2 == 0) {
                return false;
            }
            throw new NullPointerException();
        }
    }

    private static Object wordOf(Object[] args) {
        CompoundNumber r = ((CompoundNumber) args[0]);
        // From the initial counterB of 0, seed is 113, which is odd, so the word is returned and
        // counterA becomes 113.
        int seed = counterB + 113;
        counterA = seed % 128;
        WordSource word = r.word;
        if (seed % 2 != 0) {
            return word;
        }
        throw new NullPointerException();
    }

    // Rolling counters; their parity decides whether a guarded path throws.
    private static int counterA = 1;
    /**
     * The starting values, counterA odd and counterB even, are the parities that let equalPair,
     * hashPair and wordOf reach their returns.
     */
    private static int counterB = 0;
}
