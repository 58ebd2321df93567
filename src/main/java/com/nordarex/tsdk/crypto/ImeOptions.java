/*
 * Holds two immutable ints, flags and actionId, set once by the constructor. Each getter passes
 * itself in a one-element array to dispatch, with two keys whose sum picks the reader: 1 for
 * getActionId and 0 for getFlags. Both readers step the shared static counters and return only
 * while flowMirror is even. readActionId keeps flowMirror's parity and readFlags never writes it,
 * so starting from 0 both getters return their field.
 */
package com.nordarex.tsdk.crypto;

public final class ImeOptions {
    private static int flowCounter = 1;
    private static int flowMirror;
    private final int flags;
    private final int actionId;

    // The arithmetic reduces to key + selector: 1 reads actionId, anything else reads flags.
    public static Object dispatch(final Object[] args, final int key, final int selector, final int seed) {
        final int notKey = ~key;
        final int notSelector = ~selector;
        return key * -700 + selector * 702 + ~(notKey | notSelector) * 701 + (notKey | selector) * -701
                + notSelector * 701 != 1 ? readFlags(args) : readActionId(args);
    }

    public ImeOptions(final int flags, final int actionId) {
        this.flags = flags;
        this.actionId = actionId;
    }

    private static Object readFlags(final Object[] args) {
        ImeOptions options = (ImeOptions) args[0];
        int mirror = flowMirror;
        // ((m | 25) << 1) - (m ^ 25) equals m + 25; with flowMirror 0, step is 25, which is odd,
        // so branch becomes 8.
        int step = ((mirror | 0x19) << 1) - (mirror ^ 0x19);
        flowCounter = step % 128;
        int branch = step % 2 == 0 ? 80 : 8;
        int flags = options.flags;
        // The odd-step path returns flags; an even step, which needs an odd flowMirror, falls
        // through to throw null and raises NullPointerException.
        if (branch == 8) {
            int shared = mirror & 0x57;
            int merged = -(-(mirror ^ 0x57 | shared));
            // shared is a subset of merged (mirror | 0x57), so next is their sum, mirror + 87.
            int next = (shared & merged) + (merged | shared);
            flowCounter = next % 128;
            int parity = next % 2;
            return flags;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private static Object readActionId(final Object[] args) {
        ImeOptions options = (ImeOptions) args[0];
        int mirror = flowMirror;
        // (m ^ 95) + ((m & 95) << 1) is m + 95; from flowMirror 0, step and flowCounter are both
        // 95.
        int step = (mirror ^ 0x5f) + ((mirror & 0x5f) << 1);
        int counter = step % 128;
        flowCounter = counter;
        int parity = step % 2;
        int actionId = options.actionId;
        int mixed = counter ^ 0x4d;
        int carry = -(-((counter & 0x4d) << 1));
        // Reduces to counter + 77: 95 + 77 = 172, so flowMirror becomes 44, which is even, and the
        // division by zero is skipped.
        int next = ((mixed | carry) << 1) - (carry ^ mixed);
        flowMirror = next % 128;
        // An odd next, which follows from an odd flowMirror, reaches 34 / 0 and throws
        // ArithmeticException.
        if ((next % 2 != 0 ? 0 : 1) != 1) {
            try {
                int trap = 34 / 0;
                return actionId;
            } catch (Throwable e) {
                throw e;
            }
        }
        return actionId;
    }

    public final int getActionId() {
        // -1520465293 + 1520465294 = 1 routes to readActionId; the identity hash fills seed, which
        // the route ignores.
        return ((Integer) dispatch(new Object[]{this}, -1520465293, 1520465294, System.identityHashCode(this))).intValue();
    }

    public final int getFlags() {
        // 1661286131 + -1661286131 = 0, which is not 1, so dispatch calls readFlags.
        return ((Integer) dispatch(new Object[]{this}, 1661286131, -1661286131, System.identityHashCode(this))).intValue();
    }
}
