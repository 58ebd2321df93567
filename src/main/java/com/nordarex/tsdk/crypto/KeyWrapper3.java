/*
 * Keeps the KeyPair2 that parent resolves from base at construction. handle() returns it by
 * passing this through the static invoke and resolve, which also overwrite the static stateNext
 * counter.
 */
package com.nordarex.tsdk.crypto;

public final class KeyWrapper3 extends ViewAnimator {
    private final KeyPair2 pair;
    private static int phase = 0;
    private static int stateNext = 1;

    public static Object invoke(Object[] params, int flags, int delta, int instanceHash) {
        return resolve(params);
    }

    private static Object resolve(Object[] response) {
        KeyWrapper3 wrapper = (KeyWrapper3) response[0];
        final int token = phase;
        // phase is private and never written, so token is 0 and calc = (1 << 1) - ~-1 - 1 = 2 - 0
        // - 1 = 1, which leaves parity false and skips the block below.
        final int calc = ((token ^ 1 | token & 1) << 1) - ~-(token & ~1 | ~token & 1) - 1;
        stateNext = calc % 128;
        final boolean parity = calc % 2 == 0;

        final KeyPair2 stored = wrapper.pair;
        if (parity) {
            try {
                int fault = 79 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }

        final int mark = 41; // 0x29
        // (x ^ y) + ((x & y) << 1) equals x + y, so spread is token + 41, which is 41.
        final int spread = ((token ^ mark) + ((token & mark) << 1)) - 1 + 1;
        stateNext = spread % 128;
        final int parityFlag = spread % 2;
        return stored;
    }

    public final KeyPair2 handle() {
        return (KeyPair2) invoke(new Object[]{this}, -1922933244, 1922933244, System.identityHashCode(this));
    }

    public KeyWrapper3(KeyPair2 base, KeyParams2 parent) {
        super(parent);
        // The pair is resolved once, and handle() returns this same reference.
        pair = parent.resolveKeyPair(base);
    }
}
