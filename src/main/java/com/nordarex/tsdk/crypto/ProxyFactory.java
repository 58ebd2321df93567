/*
 * Builds a PinpadTask or a DerSequence from an Asn1EncodableVector, and hands back a shared
 * default instance when the vector is empty. Both entry points go through dispatch, whose key pair
 * selects the builder. Each builder reads and rewrites the static counter and guard, whose parity
 * decides whether the build returns or throws.
 */
package com.nordarex.tsdk.crypto;

final class ProxyFactory {

    private static int counter = 1;

    private static int guard = 0;

    /**
     * Returned by wrap for an empty vector in place of a new sequence.
     */
    static final DerSequence defaultWrapper = new DerSequence();

    private static PinpadTask defaultTask = new PinpadTask();

    static {
        // Reduces to counter = (guard + 59) % 128. It runs after the field initializers, so from
        // guard 0 counter becomes 59, which is odd, and the division is skipped.
        int guardValue = guard;
        int common = guardValue & 0x3b;
        int rest = (guardValue | 0x3b) & ~common;
        int shiftedCommon = -(-(common << 1));
        int sum = (rest ^ shiftedCommon) + ((rest & shiftedCommon) << 1);

        counter = sum % 128;
        if ((sum % 2 != 0 ? 0 : 1) != 0) {
            int failure = 93 / 0;
        }
    }

    static PinpadTask task(Asn1EncodableVector payload) {

        // The two keys sum to 1, so dispatch calls makeTask; the time-based seed has no effect on
        // the choice.
        return (PinpadTask) dispatch(new Object[] {payload}, 1659006074, -1659006073, (int) System.currentTimeMillis());
    }

    private static Object makeTask(Object[] args) {
        Asn1EncodableVector payload = (Asn1EncodableVector) args[0];
        // step is guard + 69, and only an odd step reaches the size check without dividing; from
        // guard 0 it is 69, and counter becomes 69.
        int step = guard + 70 - 1;

        counter = step % 128;
        boolean nonEmpty;
        if ((step % 2 == 0 ? 90 : 46) != 90) {
            nonEmpty = payload.size() > 0;
        }
        else {
            int size = payload.size();
            int failure = 39 / 0;
            nonEmpty = size > 0;
        }

        if (!nonEmpty) {
            PinpadTask task = defaultTask;
            int counterValue = counter;
            // sum is counter + 115; with counter 69 it is 184, which is even, so the shared
            // default task is returned.
            int sum = (counterValue & 0x73) + (counterValue | 0x73);

            guard = sum % 128;
            if ((sum % 2 == 0 ? 4 : 1) == 4) {
                return task;
            }

            throw null;
        }

        // A non-empty vector gets a new task; sum is counter + 109, so with counter 69 it is 178
        // and guard becomes 50.
        PinpadTask created = new PinpadTask(payload);
        int counterValue = counter;
        int doubled = (counterValue ^ 0x6d | counterValue & 0x6d) << 1;
        int negated = -(~counterValue & 0x6d | counterValue & ~0x6d);
        int sum = (doubled & negated) + (negated | doubled);

        guard = sum % 128;
        if ((sum % 2 != 0 ? 0 : 1) != 0) {
            return created;
        }

        int failure = 10 / 0;
        return created;
    }

    static DerSequence wrap(Asn1EncodableVector payload) {

        return (DerSequence) dispatch(new Object[] {payload}, 1889493729, -1889493729, (int) System.currentTimeMillis());
    }

    private static Object makeWrapper(Object[] args) {

        Asn1EncodableVector payload = (Asn1EncodableVector) args[0];
        // step is counter + 71, and the build goes on only for an even step, that is an odd
        // counter; the initial 59 gives 130 and guard 2.
        int step = counter + 73 - 1 - 0 - 1;

        guard = step % 128;
        if ((step % 2 != 0 ? 1 : 0) != 1) {
            if ((payload.size() <= 0 ? 1 : 0) != 0) {
                // For an empty vector, counter becomes guard + 23; from guard 2 that is 25, which
                // is odd, so the shared wrapper is returned without the division.
                int next = guard + 24 - 1;
                counter = next % 128;
                int selector = next % 2 == 0 ? 0 : 1;
                DerSequence wrapper = defaultWrapper;
                if (selector == 0) {
                    int failure = 66 / 0;
                }

                return wrapper;
            }

            DerSequence created = new DerSequence(payload);
            int counterValue = counter;
            int common = counterValue & 0x4b;
            // sum is (counter & 0x4b) + (counter | 0x4b), which equals counter + 75; from 59 that
            // is 134, leaving guard at 6.
            int sum = common - ~(counterValue ^ 0x4b | common) - 1;
            guard = sum % 128;
            int parity = sum % 2;
            return created;
        }

        payload.size();
        throw null;
    }

    // The mixed arithmetic over the keys picks the builder: exactly 1 builds a task, anything else a wrapper.
    public static Object dispatch(Object[] args, int first, int second, int seed) {

        // The whole expression equals first + second and ignores seed. task passes 1659006074 and
        // -1659006073, which sum to 1, and wrap passes a key and its negation, which sum to 0.
        int firstNotSecond = ~(~first | second);
        int invertedSeed = ~seed;
        int invertedSecond = ~second;
        int seedNotFirst = ~(invertedSeed | first);
        return first * 595 + second * -1187 + (~(invertedSeed | second) | firstNotSecond) * -1188
                + (~(seed | invertedSecond) | firstNotSecond | seedNotFirst) * 594
                + (~(first | invertedSecond) | ~(invertedSecond | invertedSeed) | seedNotFirst) * 594 != 1
                ? makeWrapper(args) : makeTask(args);
    }
}
