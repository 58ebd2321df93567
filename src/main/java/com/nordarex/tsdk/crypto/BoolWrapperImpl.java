/*
 * Gives a boolean's text form as a TextSource: text passes this instance to dispatch, which
 * ignores its int selectors and calls run, and run returns String.valueOf of the stored value when
 * its parity check passes.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public final class BoolWrapperImpl implements TextSource {
    private boolean value;

    private static int counter = 1;
    private static int mask;

    public static Object dispatch(Object[] args, int code, int key, int noise) {
        return run(args);
    }

    BoolWrapperImpl(boolean value) { this.value = value; }

    private static Object run(Object[] args) {
        BoolWrapperImpl wrapper = (BoolWrapperImpl) args[0];
        int state = mask;
        int both = state & 0x67;
        int either = (state | 0x67) & ~both;
        int doubled = both << 1;
        // The carry arithmetic adds 0x67 (103) to state, with either as the xor and doubled as the
        // carries; mask is never written in this class, so it stays 0, sum is 103, counter becomes
        // 103, and the odd sum takes the return below.
        int sum = (either ^ doubled) + ((either & doubled) << 1);
        counter = sum % 128;
        int odd = sum % 2 != 0 ? 1 : 0;
        boolean bool = wrapper.value;
        if (odd != 0) {
            return String.valueOf(bool);
        }
        String.valueOf(bool);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    @NotNull
    public final String text() {
        return (String)dispatch(new Object[] { this }, 112256820, -112256820, System.identityHashCode(this));
    }
}
