/*
 * Gives the current Unix time in whole seconds: now calls dispatch, which divides Calendar's
 * millisecond time by 1000 and updates a static counter.
 */
package com.nordarex.tsdk.crypto;

import java.util.Calendar;

public final class Clock2 {
    private static int seed = 1;
    private static int index = 0;

    /**
     * seed is never assigned here and stays 1, so index goes to 64 and then 62; 62 is even, so the
     * first branch returns the seconds; none of the arguments are read.
     */
    public static Object dispatch(Object[] args, int k1, int k2, int k3) {
        int current = seed;
        int next = (current & 0x3f) - ~-(-(current | 0x3f)) - 1;
        index = next % 128;
        int parity = next % 2;
        long seconds = Calendar.getInstance().getTimeInMillis() / 1000L;
        int current2 = seed;
        int sum = ((current2 | 0x3e) << 1) - (current2 ^ 0x3e);
        int after = ~sum + ((sum & ~0) << 1);
        index = after % 128;
        if ((after % 2 != 0 ? 0 : 1) != 0) {
            return seconds;
        }
        try {
            int unused = 78 / 0;
            return seconds;
        } catch (Throwable th) {
            throw th;
        }
    }

    public static final long now() {
        return ((Long) dispatch(new Object[0], 877855436, -877855436, (int) System.currentTimeMillis())).longValue();
    }
}
