/*
 * Wraps a boolean read through dispatch, which forwards to readOk whatever its other arguments;
 * readOk advances two shared static counters and returns the flag when secondaryCounter starts
 * even.
 */
package com.nordarex.tsdk.crypto;

public final class ScrollFlag implements ScrollSetting {
    private static int primaryCounter = 1;
    private static int secondaryCounter;
    private final boolean ok;

    public static Object dispatch(Object[] args, int key, int check, int identity) {
        return readOk(args);
    }

    public ScrollFlag(boolean ok) {
        this.ok = ok;
    }

    private static Object readOk(Object[] args) {
        ScrollFlag flag = (ScrollFlag) args[0];
        int state = secondaryCounter;
        // next is secondaryCounter + 15 and sum is reduced + 99; from 0 this gives 15 then 114,
        // keeping secondaryCounter even.
        int next = (state ^ 0xf) + ((state & 0xf) << 1);
        int reduced = next % 128;
        primaryCounter = reduced;
        int parity = next % 2;
        boolean ok = flag.ok;
        int mask = reduced & 0x63;
        int sum = mask + (reduced ^ 0x63 | mask);
        secondaryCounter = sum % 128;
        if ((sum % 2 != 0 ? 96 : 48) != 96) {
            return ok;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public final boolean isOk() {
        return (Boolean) dispatch(new Object[]{this}, -467180491, 467180491,
                System.identityHashCode(this));
    }
}
