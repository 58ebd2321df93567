/*
 * Stores two int values read back through the static dispatch method, whose selector picks
 * readFirst or readSecond. Both readers keep two shared static counters in step, primaryCounter
 * odd and secondaryCounter even, and return the value only while that parity holds.
 */
package com.nordarex.tsdk.crypto;

public final class ForegroundHolder extends ContentValue {
    private static int secondaryCounter;
    private static int primaryCounter = 1;
    private final int first;
    private final int second;

    // selector 1 reads the first value, anything else the second
    public static Object dispatch(Object[] args, int key, int check, int identity) {
        // The selector depends on identity as well as on key and check.
        return key * 306 + 610 + check * 306 + (~(key | check) | ~(key | identity)) * 305
                + (~(key | ~identity) | ~check) * 305 != 1
                ? readSecond(args) : readFirst(args);
    }

    public ForegroundHolder(int first, int second) {
        super(null);
        this.first = first;
        this.second = second;
    }

    private static Object readFirst(Object[] args) {
        ForegroundHolder holder = (ForegroundHolder) args[0];
        int state = secondaryCounter;
        int low = state & 0x55;
        int high = state | 0x55;
        // next simplifies to secondaryCounter + 85, so an even counter gives an odd next and the
        // value is returned; from 0, primaryCounter becomes 85 and secondaryCounter then 54.
        int next = ((low | high) << 1) - (high ^ low);
        int reduced = next % 128;
        primaryCounter = reduced;
        int branch = next % 2 == 0 ? 43 : 42;
        int value = holder.first;
        if (branch != 42) {
            try {
                int trap = 77 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        int mask = reduced & 0x61;
        int merged = reduced ^ 0x61 | mask;
        int sum = (mask ^ merged) + ((mask & merged) << 1);
        secondaryCounter = sum % 128;
        int parity = sum % 2;
        return value;
    }

    private static Object readSecond(Object[] args) {
        ForegroundHolder holder = (ForegroundHolder) args[0];
        int next = primaryCounter + 114 - 1;
        int reduced = next % 128;
        secondaryCounter = reduced;
        int parity = next % 2;
        int value = holder.second;
        // sum simplifies to reduced + 51; with primaryCounter 1, next and secondaryCounter are 114
        // and primaryCounter becomes 165 mod 128 = 37, odd, so the value is returned.
        int sum = ((reduced ^ 0x33 | reduced & 0x33) << 1) - ~-(~reduced & 0x33 | reduced & ~0x33) - 1;
        primaryCounter = sum % 128;
        if ((sum % 2 == 0 ? 61 : 7) == 7) {
            return value;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public final int getSecond() {
        return ((Integer) dispatch(new Object[]{this}, 280379317, -280379317, System.identityHashCode(this)))
                .intValue();
    }

    public final int getFirst() {
        return ((Integer) dispatch(new Object[]{this}, -453819772, 453819773, System.identityHashCode(this)))
                .intValue();
    }
}
