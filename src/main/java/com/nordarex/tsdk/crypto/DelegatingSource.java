/*
 * Holds another Host and a byte array and returns either one through a single static select
 * method. select adds opcode and operand to choose the path: getInner goes to innerOf and getBytes
 * reads the array directly. Both paths move the shared flowState counter, working from flowSeed.
 */
package com.nordarex.tsdk.crypto;

public final class DelegatingSource implements Host {
    /**
     * Returned by getInner through innerOf.
     */
    private Host inner;

    public final Host getInner() {
        return (Host) select(new Object[]{this}, 1446066020, -1446066019, System.identityHashCode(this));
    }

    public final byte[] getBytes() {
        return (byte[]) select(new Object[]{this}, -1783751134, 1783751134, System.identityHashCode(this));
    }

    // The opcode and operand pair picks which field is returned.
    public static Object select(Object[] args, int opcode, int operand, int identity) {
        // The long test reduces bit by bit to opcode + operand != 1, whatever identity is.
        // getBytes passes -1783751134 and 1783751134, which sum to 0, so it takes this branch and
        // gets the array. getInner's pair sums to 1, so it goes to innerOf.
        int notOperand = ~operand;
        Object result;
        if (opcode * 367 + operand * 367 + (opcode | operand) * -366 + (~(notOperand | identity) | opcode) * -366
                + (~(opcode | notOperand | identity) | ~(operand | ~opcode)) * 366 != 1) {
            DelegatingSource instance = (DelegatingSource) args[0];
            int seed = flowSeed;
            int low = seed & 3;
            int mixed = ~low & (seed | 3);
            int doubled = -(-(low << 1));
            // next works out to seed + 3, which is 4 for a seed of 1.
            int next = ((mixed | doubled) << 1) - (doubled ^ mixed);
            flowState = next % 128;
            int parity = next % 2;
            result = instance.data;
            // flowState is overwritten with (seed + 0x71) % 128, which is 114 for a seed of 1, so
            // the 4 stored above does not outlast the call.
            int shifted = (seed ^ 0x71 | seed & 0x71) << 1;
            int negated = -(~seed & 0x71 | seed & ~0x71);
            int sum = (shifted ^ negated) + ((negated & shifted) << 1);
            flowState = sum % 128;
            int sumParity = sum % 2;
        } else {
            result = innerOf(args);
        }
        return result;
    }

    private static Object innerOf(Object[] args) {
        DelegatingSource instance = (DelegatingSource) args[0];
        int seed = flowSeed;
        // The expression computes seed + 0x77, which is 120 when seed is 1. An even result sets
        // branch to 1, and that leads straight to the update below and the return of inner.
        int next = ((seed | 0x77) << 1) - (seed ^ 0x77);
        flowState = next % 128;
        int branch = next % 2 != 0 ? 0 : 1;
        Host inner = instance.inner;
        if (branch != 1) {
            try {
                int trap = 67 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        int low = seed & 0x2b;
        // sum reduces to (seed & 0x2b) - (seed | 0x2b). For a seed of 1 that is 1 - 43 = -42, and
        // flowState stays -42 because Java's % keeps the sign of the dividend.
        int sum = low - ~-(-(seed ^ 0x2b | low)) - 1;
        flowState = sum % 128;
        int parity = sum % 2;
        return inner;
    }

    /**
     * Array that select returns directly to getBytes callers.
     */
    private byte[] data;

    // Control-flow counters.
    private static int flowState;
    private static int flowSeed = 1;
}
