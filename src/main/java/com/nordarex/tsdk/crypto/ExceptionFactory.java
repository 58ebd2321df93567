/*
 * Builds exceptions that carry a message and a cause through one dispatcher: each factory passes
 * its constants to call, and their sum picks the constructor. The exception is returned, not
 * thrown. The current time passed as the third argument cancels out of the sum, so it never
 * affects the case.
 */
package com.nordarex.tsdk.crypto;

import java.io.IOException;

/**
 * Factory cho exceptions, gọi qua bộ điều phối {@link #call}.
 */
public final class ExceptionFactory {

    public static IOException ioException(String msg, Throwable cause) {
        // The constants sum to 0, which reaches the default IOException branch.
        return (IOException) call(new Object[]{msg, cause},
                731663303, -731663303,
                (int) System.currentTimeMillis());
    }

    public static IllegalStateException illegalState(String msg, Throwable cause) {
        return (IllegalStateException) call(new Object[]{msg, cause},
                -1738076364, 1738076365,
                (int) System.currentTimeMillis());
    }

    public static Object call(Object[] args, int p1, int p2, int p3) {
        try {
            // Biểu thức rút gọn thành p1 + p2.
            int __disp = p1 * -1939
                    + p2 * 971
                    + (~(~p2 | p1) | ~(~p3 | p2)) * -970
                    + ~(p2 | ~p1) * 1940
                    + (~(~p1 | ~p2) | ~(~p3 | p2)) * 970;
            // Only a sum of 1 builds an IllegalStateException; every other value, including the 0
            // from ioException, builds an IOException.
            switch (__disp) {
                case 1: return illegalStateOp(args);
                default: return ioExceptionOp(args);
            }
        } catch (Throwable t) {
            throw t;
        }
    }

    private static Object ioExceptionOp(Object[] args) {
        try {
            return new IOException((String) args[0], (Throwable) args[1]);
        } catch (Throwable t) {
            throw t;
        }
    }

    private static Object illegalStateOp(Object[] args) {
        try {
            return new IllegalStateException((String) args[0], (Throwable) args[1]);
        } catch (Throwable t) {
            throw t;
        }
    }
}
