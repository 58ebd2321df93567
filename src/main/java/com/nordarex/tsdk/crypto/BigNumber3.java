/*
 * Wraps a BigInteger as a CurveParams3. Its value, dimension, hashCode and equals calls each put
 * the receiver, and for equals the other object, into an array and pass it to the static dispatch
 * with two codes whose sum picks the handler. Handlers read and advance two static counters shared
 * by every instance. Each handler returns its result only when a counter sum has the parity its
 * guard expects.
 */
package com.nordarex.tsdk.crypto;

import java.math.BigInteger;

final class BigNumber3 implements CurveParams3 {
    /**
     * The wrapped number; equality and hashing both come from it, so two wrappers of equal
     * BigIntegers compare equal and share a hash.
     */
    private BigInteger value;

    BigNumber3(BigInteger value) {
        this.value = value;
    }

    @Override
    public final BigInteger value() {
        int preserved = System.identityHashCode(this);
        Object[] variadic = new Object[] {this};
        // The codes sum to 0, which matches no branch in dispatch and falls through to dispatch2,
        // returning the wrapped number.
        return (BigInteger) dispatch(variadic, 836901367, -836901367, preserved);
    }

    @Override
    public final int dimension() {
        int preserved = System.identityHashCode(this);
        Object[] variadic = new Object[] {this};
        // The codes sum to 1, so dimension is answered by one and is the constant 1 on its
        // returning path.
        return (Integer) dispatch(variadic, -1313399708, 1313399709, preserved);
    }

    @Override
    public final int hashCode() {
        int preserved = System.identityHashCode(this);
        Object[] variadic = new Object[] {this};
        // The codes sum to 3, routing to hashValue.
        return (Integer) dispatch(variadic, 611410629, -611410626, preserved);
    }

    @Override
    public final boolean equals(Object other) {
        int preserved = System.identityHashCode(this);
        Object[] variadic = new Object[] {this, other};
        // The codes sum to 2, routing to equalValue with the other object in the second slot.
        return (Boolean) dispatch(variadic, 776282408, -776282406, preserved);
    }

    public static Object dispatch(Object[] args, int subCode, int subCompl, int selector) {
        // The operation code works out to the sum of the two codes; the selector has no effect on it.
        int opCode = subCode + subCompl;
        if ((opCode == 1)) return one(args);
        else if ((opCode == 2)) return equalValue(args);
        else if ((opCode == 3)) return hashValue(args);
        // Any other sum, 0 included, lands here.
        return dispatch2(args);
    }

    private static Object equalValue(Object[] args) {
        BigNumber3 type1 = ((BigNumber3) args[0]);
        Object type2 = args[1];
        // Starting from counterB = 1, seed is 10, so counterA becomes 10 and the guard passes; an
        // odd seed throws before any comparison.
        int start = counterB;
        int seed = start + 9;
        counterA = seed % 128;
        if (seed % 2 != 0) {
            throw new NullPointerException();
        }
        // The same reference returns true without reading the value.
        if ((type1 == type2)) {
            counterB = (counterA + 117) % 128;
            return true;
        }
        else {
            if ((type2 instanceof BigNumber3) == true)  {
                BigNumber3 sub = ((BigNumber3) type2);
                boolean equal = type1.value.equals(sub.value);
                // counterA was just set from an even seed, so counterA + 97 is odd and this path
                // returns the BigInteger comparison.
                seed = counterA + 97;
                counterB = seed % 128;
                if (seed % 2 != 0) {
                    return equal;
                }
                throw new NullPointerException();
            }
            else {
                // An argument that is not a BigNumber3, null included, goes to dispatch3, which
                // returns false.
                counterA = (start + 73) % 128;
                return dispatch3(args);
            }
        }
    }

    private static Object one(Object[] args) {
        BigNumber3 type1 = ((BigNumber3) args[0]);
        int start = counterA;
        counterB = (start + 11) % 128;
        // With counterA = 0, seed is 97, which is odd, so 1 is returned and counterB ends at 97.
        int seed = start + 97;
        counterB = seed % 128;
        if (seed % 2 != 0) {
            return 1;
        }
        throw new NullPointerException();
    }

    private static Object dispatch2(Object[] args) {
        BigNumber3 p1 = ((BigNumber3) args[0]);
        counterA = (counterB + 11) % 128;
        BigInteger value = p1.value;
        // counterA = counterB + 11 has the opposite parity to counterB, so an odd counterB such as
        // the initial 1 gives counterA 12 and seed 125, and the value is returned.
        int seed = counterA + 113;
        counterB = seed % 128;
        if (seed % 2 == 0) {
            throw new ArithmeticException("/ by zero");
        }
        return value;
    }

    private static Object hashValue(Object[] args) {
        BigNumber3 type1 = ((BigNumber3) args[0]);
        counterB = (counterA + 21) % 128;
        int leftHash = type1.value.hashCode();
        // counterB is counterA + 21, so an even counterA makes seed even and the BigInteger's hash
        // is returned.
        int seed = counterB + 69;
        counterA = seed % 128;
        if (seed % 2 == 0) {
            return leftHash;
        }
        throw new NullPointerException();
    }

    private static Object dispatch3(Object[] args) {
        BigNumber3 p1 = ((BigNumber3) args[0]);
        int v1 = System.identityHashCode(p1);
        int left = 262 * ((~(v1 | 0xc1793b7e) | 0x86780c0e) + ((v1 & ~0xc1793b7e) | 0x86780c0e))
                + 0x4bf02462 + 0x93f3b800;
        int right = 576 * ((~(v1 | 0xf1070530) | 0x38d88c) + ((v1 & ~0xf1070530 & ~0x5138dcac) | 0x51000420))
                + 0xf00d02bb + 0x7fe73b00;
        // Both sides reduce to constants, so this guard never holds.
        if (left > right) {
            throw new ArithmeticException("/ by zero");
        }
        return false;
    }

    // Rolling counters; their parity decides whether a guarded path throws.
    private static int counterA = 0;
    /**
     * counterB starts odd and counterA even, which are the parities the guards in equalValue, one,
     * dispatch2 and hashValue need in order to return.
     */
    private static int counterB = 1;
}
