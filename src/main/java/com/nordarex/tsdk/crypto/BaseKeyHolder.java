/*
 * Holds an Algorithm next to the FlagHolder flag. fetchAlgorithm returns it by going through the
 * static dispatch to getAlgorithm, and each call also moves the two class-wide counters.
 */
package com.nordarex.tsdk.crypto;

public class BaseKeyHolder extends FlagHolder {

    public final Algorithm fetchAlgorithm() {
        return (Algorithm) dispatch(new Object[]{this}, 484251600, -484251600, System.identityHashCode(this));
    }

    private static int counterA = 0;
    private static int counterB = 1;

    public static Object dispatch(Object[] args, int a, int b, int c) {
        return getAlgorithm(args);
    }

    private static Object getAlgorithm(Object[] args) {
        BaseKeyHolder _self = (BaseKeyHolder) args[0];
        // counterA becomes (counterB + 23) mod 128, then counterB becomes (counterA + 95) mod 128.
        // counterB starts odd and gains an even 118 per call, so both parity tests lead to
        // returning the field, e.g. 1 → 24 → 119.
        int stateB = counterB;
        int masked = stateB & 0x17;
        int merged = stateB ^ 0x17 | masked;
        int sum = (masked & merged) + (merged | masked);
        int next = sum % 128;
        counterA = next;
        int branch = sum % 2 != 0 ? 1 : 0;
        Algorithm value = _self.algorithm;
        if (branch != 1) {
            int masked2 = next & 0x5f;
            int merged2 = next ^ 0x5f | masked2;
            int sum2 = (masked2 ^ merged2) + ((merged2 & masked2) << 1);
            counterB = sum2 % 128;
            if ((sum2 % 2 == 0 ? 1 : 0) != 1) {
                return value;
            }
            throw null;
        }
        throw null;
    }

    private Algorithm algorithm;

    public BaseKeyHolder(boolean success, Algorithm algorithm) {
        super(success);
        this.algorithm = algorithm;
    }
}
