/*
 * Wraps a long and renders it as decimal text for Describable. describe hands the instance to
 * dispatch, which ignores its key arguments and forwards it to describeValue. describeValue
 * updates the branchCounter remainder from branchState and converts the value with String.valueOf.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public final class ValueWrappers$LongWrapper implements Describable {
    private static int branchState = 1;
    private static int branchCounter;
    private long value;

    public static Object dispatch(Object[] args, int key, int offset, int salt) {
        return describeValue(args);
    }

    ValueWrappers$LongWrapper(long value) {
        this.value = value;
    }

    private static Object describeValue(Object[] args) {
        ValueWrappers$LongWrapper wrapper = (ValueWrappers$LongWrapper) args[0];
        int state = ValueWrappers$LongWrapper.branchState;
        int i = state & 0x27;
        int i1 = -(-(state ^ 0x27 | i));
        int i2 = ((i | i1) << 1) - (i1 ^ i);
        branchCounter = i2 % 128;
        if ((i2 % 2 != 0 ? 51 : 61) != 51) {
            // The full 64-bit value is converted with no narrowing to int, so Long.MIN_VALUE
            // becomes "-9223372036854775808".
            return String.valueOf(wrapper.value);
        }
        String.valueOf(wrapper.value);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    @NotNull
    public final String describe() {
        return (String) dispatch(new Object[]{this}, 1607774871, -1607774871,
                System.identityHashCode(this));
    }
}
