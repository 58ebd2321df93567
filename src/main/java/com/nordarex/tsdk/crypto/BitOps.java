/*
 * Wraps java.lang.Integer bit operations behind one static entry point: each public method packs
 * its ints into an Object array, passes two selector constants to call, and unboxes the Integer it
 * returns. The sum of the constants picks the operation, and the third argument never changes the
 * chosen case.
 */
package com.nordarex.tsdk.crypto;

/**
 * Các phép toán bit trên int, gọi qua bộ điều phối {@link #call}.
 */
public final class BitOps {

    public static Integer box(int x) {
        // The constants sum to 1, which selects boxOp and returns x unchanged as an Integer.
        return (Integer) call(new Object[]{Integer.valueOf(x)},
                1232476270, -1232476269, x);
    }
    public static int rotateLeft(int v, int n) {
        // The constants sum to 3, which selects rotateLeftOp; Integer.rotateLeft uses only the low
        // five bits of n, so rotateLeft(1, 33) returns 2.
        return ((Integer) call(new Object[]{Integer.valueOf(v), Integer.valueOf(n)},
                -418638204, 418638207, v)).intValue();
    }
    public static int numberOfTrailingZeros(int v) {
        // The constants sum to 2, which selects the trailing-zero count; v = 0 gives 32 and v = 8
        // gives 3.
        return ((Integer) call(new Object[]{Integer.valueOf(v)},
                -914522993, 914522995, v)).intValue();
    }
    public static int numberOfLeadingZeros(int v) {
        // The constants sum to 0 and fall to the default case; v = 0 gives 32, and any negative v
        // gives 0.
        return ((Integer) call(new Object[]{Integer.valueOf(v)},
                -563223988, 563223988, v)).intValue();
    }

    public static Object call(Object[] args, int p1, int p2, int p3) {
        try {
            // Biểu thức rút gọn thành p1 + p2.
            int __disp = p1 * -183
                    + p2 * -183
                    + (~((~p1 | ~p3) | p2) | ~((~p3 | ~p2) | p1)) * -184
                    + (~(~p3 | ~p2) | (~(~p1 | ~p2) | ~(~p1 | ~p3))) * 184
                    + (p1 | p2) * 184;
            // Int addition wraps, so the sum is taken modulo 2^32, and any value other than 1, 2
            // or 3 reaches numberOfLeadingZerosOp.
            switch (__disp) {
                case 1: return boxOp(args);
                case 2: return numberOfTrailingZerosOp(args);
                case 3: return rotateLeftOp(args);
                default: return numberOfLeadingZerosOp(args);
            }
        } catch (Throwable t) {
            throw t;
        }
    }

    private static Object boxOp(Object[] args) {
        try {
            return Integer.valueOf(((Number) args[0]).intValue());
        } catch (Throwable t) {
            throw t;
        }
    }

    private static Object rotateLeftOp(Object[] args) {
        try {
            return Integer.valueOf(Integer.rotateLeft(
                    ((Number) args[0]).intValue(), ((Number) args[1]).intValue()));
        } catch (Throwable t) {
            throw t;
        }
    }

    private static Object numberOfLeadingZerosOp(Object[] args) {
        try {
            return Integer.valueOf(Integer.numberOfLeadingZeros(((Number) args[0]).intValue()));
        } catch (Throwable t) {
            throw t;
        }
    }

    private static Object numberOfTrailingZerosOp(Object[] args) {
        try {
            return Integer.valueOf(Integer.numberOfTrailingZeros(((Number) args[0]).intValue()));
        } catch (Throwable t) {
            throw t;
        }
    }
}
