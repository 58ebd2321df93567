/*
 * Turns a BigInteger's bit length into a fixed strength figure using a small table of tiers.
 * computeMaskedValue passes the number into compute, which reads its bit length and calls compute
 * again with an Integer. That second call is routed to securityStrength, which picks the tier.
 * securityStrength reads and rewrites the static shift field, and shift decides which threshold it
 * tests, so every call shares that state.
 */
package com.nordarex.tsdk.crypto;

import java.math.BigInteger;

public final class BitMath {
    /**
     * Starts at 1, and every store to it below produces an odd value. So mixed in securityStrength
     * (shift + 63) is always even, and the 2048-bit threshold is the one tested.
     */
    private static int shift = 1;
    private static int offset = 0;

    /**
     * Routes on x and y only: args carries the payload and z has no effect on the branch. Both
     * branches return a boxed Integer strength.
     */
    public static Object compute(Object[] args, int x, int y, int z) {
        int notY = ~y;
        int notZ = ~z;
        Object result;
        // Each bit term cancels, so the whole sum equals x + y wrapped to 32 bits. For example, x
        // = y = z = 0 gives 0 + 676 - 676 = 0. computeMaskedValue passes 1112741412 + -1112741412
        // = 0 and takes this branch. computeHelper passes 426700731 + -426700730 = 1 and goes to
        // securityStrength.
        if (x * 677 + y * -675 + (x | z | notY) * -676 + (~(notY | x) | ~(notZ | x)) * 676
                + (~(x | y | z) | (~(~x | notY) | ~(notY | notZ))) * 676 != 1) {
            // args[0] must hold a BigInteger on this path, or the cast throws ClassCastException.
            BigInteger value = (BigInteger) args[0];
            int current = BitMath.shift;
            int masked = current & 0x51;
            int next = masked - ~-(-(current ^ 0x51 | masked)) - 1;
            offset = next % 128;
            int parity = next % 2;
            // bitLength excludes the sign bit of the minimal two's-complement form, so a 2048-bit
            // modulus gives 2048 and zero gives 0.
            int bits = value.bitLength();
            // Re-enters compute with selectors summing to 1, so the bit count goes to
            // securityStrength and its tier becomes this call's result.
            int strength = ((Integer) compute(new Object[]{Integer.valueOf(bits)}, 426700731, -426700730, bits))
                    .intValue();
            int currentAgain = BitMath.shift;
            int maskedAgain = currentAgain & 0x63;
            int negated = -(-(currentAgain ^ 0x63 | maskedAgain));
            int nextAgain = ((maskedAgain | negated) << 1) - (negated ^ maskedAgain);
            offset = nextAgain % 128;
            int parityAgain = nextAgain % 2;
            result = strength;
        } else {
            result = securityStrength(args);
        }
        return result;
    }

    // Maps a key length in bits to a strength value.
    private static Object securityStrength(Object[] args) {
        int zero = 0;
        // Any Number is accepted in args[0]; only its int value is used.
        int bits = ((Number) args[0]).intValue();
        int current = BitMath.shift;
        int low = current & 0x3f;
        // These three lines reduce to mixed = current + 63. With shift 1, mixed is 64, which is
        // even, so odd below is 0.
        int doubled = (current ^ 0x3f | low) << 1;
        int negated = -(~low & (current | 0x3f));
        int mixed = (doubled ^ negated) + ((doubled & negated) << 1);
        int counter = mixed % 128;
        offset = counter;
        int odd = mixed % 2 != 0 ? 1 : 0;
        int fallback = 20;
        // With odd at 0 this tests bits >= 2048. Smaller counts drop to the 1024 check near the
        // end, which returns 80 or 20.
        if (odd != 0 ? (bits >= 27255 ? 77 : 40) != 40 : (bits >= 2048 ? 1 : 0) != 0) {
            int strength;
            // The tiers from here are: 3072 to 7679 bits give 128, 7680 to 15359 give 192, 15360
            // and up give 256. The else branch covers 2048 to 3071 and gives 112.
            if ((bits >= 3072 ? 97 : 33) != 33) {
                int masked = counter & 0x55;
                int combined = -(-(counter ^ 0x55 | masked));
                int sum = (masked ^ combined) + ((masked & combined) << 1);
                // sum is counter + 85, so an even counter yields an odd state. For example,
                // counter 64 gives 149, stored as 21.
                int state = sum % 128;
                BitMath.shift = state;
                int sumParity = sum % 2;
                if ((bits >= 7680 ? 27 : fallback) != 27) {
                    // An odd state plus 89 is even, so the check below selects 12 and the method
                    // returns the 128 tier.
                    state += 89;
                    offset = state % 128;
                    if ((state % 2 == 0 ? 12 : zero) != 12) {
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    strength = 128;
                } else {
                    // step reduces to state + 75; with state 21 it is 96.
                    int step = ((state ^ 0x4b | state & 0x4b) << 1) - ~-(state & ~0x4b | ~state & 0x4b) - 1;
                    int stepCounter = step % 128;
                    offset = stepCounter;
                    int stepParity = step % 2;
                    if ((bits >= 15360 ? 1 : 0) != 0) {
                        int flipped = state & ~0x27 | ~state & 0x27;
                        int carry = -(-((state & 0x27) << 1));
                        // total reduces to state + 39, which is even for an odd state, so
                        // highStrength is set to 256.
                        int total = (flipped & carry) + (flipped | carry);
                        int totalCounter = total % 128;
                        offset = totalCounter;
                        int highStrength;
                        if ((total % 2 != 0 ? 83 : 58) != 83) {
                            highStrength = 256;
                        } else {
                            highStrength = 18053;
                        }
                        int lowBits = totalCounter & 0x1f;
                        int doubledLow = (totalCounter ^ 0x1f | lowBits) << 1;
                        int negatedLow = -((totalCounter | 0x1f) & ~lowBits);
                        // finalStep is totalCounter + 31. It is odd because totalCounter is even,
                        // so the check below does not fire and shift stays odd. For example, 60
                        // gives 91.
                        int finalStep = ((doubledLow | negatedLow) << 1) - (negatedLow ^ doubledLow);
                        BitMath.shift = finalStep % 128;
                        if ((finalStep % 2 == 0 ? 76 : 1) != 1) {
                            try {
                                int failure = 59 / 0;
                                return highStrength;
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                        return highStrength;
                    }
                    // stepCounter is even here, so adding 35 and then subtracting 2 leaves an odd
                    // shift. For example, 96 becomes 129, stored as 1.
                    stepCounter += 35;
                    int adjusted = stepCounter - 1 - 1;
                    BitMath.shift = adjusted % 128;
                    int adjustedParity = adjusted % 2;
                    strength = 192;
                }
            } else {
                // sum is current + 37. Only offset changes on this path; shift keeps its value.
                int sum = (current & 0x25) + (current | 0x25);
                offset = sum % 128;
                int sumParity = sum % 2;
                strength = 112;
            }
            return strength;
        }
        if ((bits >= 1024 ? 0 : 1) != 1) {
            // An odd shift plus 109 is even, which selects 80 for 1024 to 2047 bits. mixedNext is
            // that counter plus 115, so shift is odd again.
            current += 109;
            int currentCounter = current % 128;
            offset = currentCounter;
            int strength = (current % 2 == 0 ? 1 : zero) != 0 ? 80 : 42;
            int mixedNext = (currentCounter ^ 0x73) + ((currentCounter & 0x73) << 1);
            BitMath.shift = mixedNext % 128;
            int mixedParity = mixedNext % 2;
            return strength;
        }
        current += 98;
        int adjusted = current - 1;
        offset = adjusted % 128;
        int adjustedParity = adjusted % 2;
        // Any count under 1024, including 0 and negative values, yields 20.
        return 20;
    }

    /**
     * Selectors sum to 1, so compute forwards the int bit count straight to securityStrength.
     */
    private static int computeHelper(int num) {
        return ((Integer) compute(new Object[]{Integer.valueOf(num)}, 426700731, -426700730, num)).intValue();
    }

    /**
     * Returns the tier for value's bit length; a 3072-bit number yields 128. The timestamp only
     * fills z, which does not affect routing.
     */
    public static int computeMaskedValue(BigInteger value) {
        return ((Integer) compute(new Object[]{value}, 1112741412, -1112741412, (int) System.currentTimeMillis()))
                .intValue();
    }
}
