/*
 * An IOException whose getCause returns its own private cause field instead of the one Throwable
 * stores. The call goes through dispatch and readCause, which also advances the class's shared
 * counters.
 */
package com.nordarex.tsdk.crypto;

import java.io.IOException;

public final class HexDecodeException extends IOException {
    private static int stateB;
    private static int stateA = 1;

    private Throwable cause;

    public static Object dispatch(Object[] args, int key1, int key2, int stamp) {
        return readCause(args);
    }

    private static Object readCause(Object[] args) {
        // args[0] must be a HexDecodeException, or the cast throws ClassCastException.
        HexDecodeException exception = (HexDecodeException) args[0];
        int base = stateA;
        int shared = base & 0x59;
        int xor = (base | 0x59) & ~shared;
        int doubled = -(-(shared << 1));
        // The bit steps add 0x59 to base, so counter is stateA + 89. With the initial stateA of 1,
        // that gives 90, whose even parity returns the cause.
        int counter = ((xor | doubled) << 1) - (xor ^ doubled);
        stateB = counter % 128;
        int parity = counter % 2 != 0 ? 1 : 0;
        Throwable cause = exception.cause;
        if (parity == 0) {
            return cause;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final Throwable getCause() {
        return (Throwable) dispatch(new Object[]{this}, -2119965327, 2119965327,
                System.identityHashCode(this));
    }
}
