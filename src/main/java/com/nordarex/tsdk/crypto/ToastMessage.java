package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.Nullable;

public interface ToastMessage {

    final class Checker {

        // Checks a single value, passing null as the second argument.
        public static boolean run(ToastMessage checker, String value) {
            return checker.check(value, null);
        }
    }

    /**
     * Implementations must accept null in either argument; Checker.run never supplies other.
     */
    boolean check(@Nullable String value, @Nullable String other);
}
