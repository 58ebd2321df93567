/*
 * Reverses the bit order of a long, so bit 0 becomes bit 63. The value goes through call boxed in
 * an Object array and comes back as a Long.
 */
package com.nordarex.tsdk.crypto;

/**
 * Đảo thứ tự bit của long, gọi qua bộ điều phối {@link #call}.
 */
public final class LongBitReverser {

    public static long reverse(long v) {
        return ((Long) call(new Object[]{Long.valueOf(v)},
                -2137000850, 2137000850, (int) System.currentTimeMillis()))
                .longValue();
    }

    public static Object call(Object[] args, int p1, int p2, int p3) {
        try {
            // The three int arguments are ignored, so every call reverses args[0].
            return reverseOp(args);
        } catch (Throwable t) {
            throw t;
        }
    }

    private static Object reverseOp(Object[] args) {
        try {
            return Long.valueOf(Long.reverse(((Number) args[0]).longValue()));
        } catch (Throwable t) {
            throw t;
        }
    }
}
