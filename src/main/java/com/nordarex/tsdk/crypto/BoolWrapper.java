/*
 * Wraps a boolean as a TextSource: of boxes the value and calls dispatch, which ignores its three
 * int selectors and hands the array to create, where a BoolWrapperImpl is built and returned.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public final class BoolWrapper {
    public static Object dispatch(Object[] args, int code, int key, int noise) {
        return create(args);
    }

    private static int counter = 1;

    private static int mask;

    private static Object create(Object[] args) {
        boolean bool = (Boolean) args[0];
        BoolWrapperImpl wrapper = new BoolWrapperImpl(bool);
        int next = counter + 87 - 1;
        // counter is never reassigned in this class, so next is always 87, and sum, which is next
        // plus -1, is 86; mask becomes 86 and the even sum skips the branch below.
        int sum = (next & ~0) + (next | 0xFFFFFFFF);
        mask = sum % 128;
        if ((sum % 2 != 0 ? 9 : 42) != 42) {
            try {
                int unused = 77 / 0;
                return wrapper;
            } catch (Throwable e) {
                throw e;
            }
        }
        return wrapper;
    }

    @NotNull
    public static final TextSource of(boolean bool) {
        return (TextSource)dispatch(new Object[] { bool }, -1136085814, 1136085814, (int)System.currentTimeMillis());
    }
}
