/*
 * Base for input streams that wrap another InputStream and keep an offset. Both helpers route
 * through the static dispatch, where code plus delta selects the handler. readNext (sum 1)
 * forwards a call with Boolean.TRUE to ToggleStream.dispatch when the wrapped stream is a
 * ToggleStream, and getOffset (sum 0) reads the stored offset. The static state and lastState
 * counters are advanced on each call and decide whether readOffset returns or throws.
 */
package com.nordarex.tsdk.crypto;

import java.io.InputStream;

abstract class WrappedInputStream extends InputStream {
    // The mixed boolean-arithmetic expression evaluates to code + delta
    public static Object dispatch(Object[] o, int code, int delta, int hash) {
        int codeOnly = ~(~code | delta);
        int notHash = ~hash;
        int notDelta = ~delta;
        int hashOnly = ~(notHash | code);
        Object result;
        // Only a sum of 1 takes the ToggleStream path and returns null; any other sum reads the
        // offset.
        if (code * 595 + delta * -1187 + (~(notHash | delta) | codeOnly) * -1188 + (~(hash | notDelta) | codeOnly | hashOnly) * 594
                + (~(code | notDelta) | ~(notDelta | notHash) | hashOnly) * 594 != 1) {
            result = readOffset(o);
        } else {
            WrappedInputStream stream = (WrappedInputStream) o[0];
            int current = state;
            int common = current & 0x41;
            int differing = (current | 0x41) & ~common;
            int carry = -(-(common << 1));
            // This adds 0x41 to state, so starting from 1, next is 66.
            int next = (differing ^ carry) + ((differing & carry) << 1);
            int low = next % 128;
            lastState = low;
            int parity = next % 2;
            InputStream wrapped = stream.wrapped;
            // Wrapped streams of any other type are left alone.
            if ((wrapped instanceof ToggleStream ? 0 : 1) == 0) {
                int toggled = (low & 0x73) + (low | 0x73);
                state = toggled % 128;
                int even = toggled % 2 == 0 ? 1 : 0;
                ToggleStream toggle = (ToggleStream) wrapped;
                if (even != 0) {
                    // Code and delta sum to 3; the even test only picks between two identical
                    // calls.
                    ToggleStream.dispatch(new Object[]{toggle, Boolean.TRUE}, -666628451, 666628454,
                            System.identityHashCode(toggle));
                } else {
                    ToggleStream.dispatch(new Object[]{toggle, Boolean.TRUE}, -666628451, 666628454,
                            System.identityHashCode(toggle));
                }
            }
            int previous = lastState;
            int shared = previous & 0x3d;
            int distinct = (previous | 0x3d) & ~shared;
            int shifted = shared << 1;
            // after is lastState + 0x3d, and it replaces the state set in the ToggleStream branch.
            int after = ((distinct | shifted) << 1) - (distinct ^ shifted);
            state = after % 128;
            int afterParity = after % 2;
            result = null;
        }
        return result;
    }

    private static Object readOffset(Object[] o) {
        WrappedInputStream stream = (WrappedInputStream) o[0];
        int previous = lastState;
        // next is lastState + 0x33 and after is that value mod 128 plus 9, so from lastState 0
        // they are 51 and 60.
        int next = (previous ^ 0x33) - ~((previous & 0x33) << 1) - 1;
        int low = next % 128;
        state = low;
        int parity = next % 2;
        int offset = stream.offset;
        int after = ((low | 9) << 1) - (low ^ 9);
        lastState = after % 128;
        // Starting from state 1 and lastState 0, each path here leaves state odd and lastState
        // even, so after is even and the offset is returned instead of reaching the throw below.
        if ((after % 2 != 0 ? 55 : 62) != 55) {
            return offset;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private static int lastState = 0;
    private static int state = 1;

    protected final InputStream wrapped;
    /**
     * Set by the constructor and returned boxed by readOffset.
     */
    private int offset;

    protected final void readNext() {
        // A sum of 1 selects the ToggleStream branch, and the null result is discarded.
        WrappedInputStream.dispatch(new Object[]{this}, 850622395, -850622394, System.identityHashCode(this));
    }

    final int getOffset() {
        // A sum of 0 selects readOffset, whose Integer result is unboxed here.
        return ((Integer) WrappedInputStream.dispatch(new Object[]{this}, 2083624025, -2083624025, System.identityHashCode(this))).intValue();
    }

    WrappedInputStream(InputStream inputStream, int offset) {
        this.wrapped = inputStream;
        this.offset = offset;
    }
}
