package com.nordarex.tsdk.crypto;

final class HashMixer {

    private static int state = 1;
    private static int rounds;

    private int offset;
    private int count;
    private int stride;
    private boolean flag;

    private static Object computeHash(Object[] args) {
        // args[0] must be a HashMixer or the cast throws ClassCastException; the int result comes
        // back boxed.
        HashMixer mixer = (HashMixer) args[0];
        int previousRounds = rounds;
        // rotating counters kept in state and rounds
        int next = previousRounds + 0x3d;
        state = next % 128;

        boolean useOffset = mixer.flag;
        if (next % 2 == 0) {
            // an even counter fails with an ArithmeticException
            int failure = 47 / 0;
        }

        if (!useOffset) {
            int result = mixer.count * mixer.stride / 8;
            rounds = (state + 0x35) % 128;
            return result;
        }

        state = (previousRounds + 1) % 128;
        // Each division by 8 truncates on its own: count 3, offset 20 gives 3 * (2 - 0) = 6.
        int result = mixer.count * (mixer.offset / 8 - (mixer.count - 1) / 8);
        rounds = (state + 0x45) % 128;
        return result;
    }
}
