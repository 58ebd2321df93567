/*
 * Factory that produces Describable wrappers around int or long values. wrapInt and wrapLong box
 * their argument into an Object array and call dispatch, which selects by key plus offset. A sum
 * of 1 builds an IntWrapper; any other sum builds a LongWrapper. Each factory method also advances
 * the static branchState remainder modulo 128 from branchCounter.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public final class ValueWrappers {
    private static int branchState = 1;
    private static int branchCounter;

    // Routes the call to the int or long wrapper factory, chosen by the key arguments.
    public static Object dispatch(Object[] args, int key, int offset, int salt) {
        int i3 = ~offset;
        int i4 = ~(key | salt);
        int i5 = ~key;
        int i6 = ~(i5 | offset);
        // This reduces to key + offset, independent of salt. wrapInt's keys sum to 1 and
        // wrapLong's sum to 0.
        return key * -813 + offset * 408 + (~(i3 | key) | i4) * -814 + (~(i3 | ~salt) | i6 | i4) * 407
                + (~(i5 | salt) | i6 | ~(offset | salt)) * 407 != 1 ? newLongWrapper(args) : newIntWrapper(args);
    }

    private static Object newIntWrapper(Object[] args) {
        // Reads the value through Number, so any boxed numeric type is narrowed to int here.
        int value = ((Number) args[0]).intValue();
        ValueWrappers$IntWrapper wrapper = new ValueWrappers$IntWrapper(value);
        int counter = ValueWrappers.branchCounter;
        int i = ((counter | 0x34) << 1) - (counter ^ 0x34) - 0 - 1;
        branchState = i % 128;
        if ((i % 2 == 0 ? 57 : 25) != 57) {
            return wrapper;
        }
        try {
            int i1 = 85 / 0;
            return wrapper;
        } catch (Throwable e) {
            throw e;
        }
    }

    private static Object newLongWrapper(Object[] args) {
        // wrapLong boxes a Long, and longValue keeps all 64 bits of it.
        long value = ((Number) args[0]).longValue();
        ValueWrappers$LongWrapper wrapper = new ValueWrappers$LongWrapper(value);
        int counter = ValueWrappers.branchCounter;
        int i = counter & 0x37;
        int i1 = counter ^ 0x37 | i;
        int i2 = (i ^ i1) + ((i1 & i) << 1);
        branchState = i2 % 128;
        if ((i2 % 2 == 0 ? 44 : 12) != 12) {
            try {
                int i3 = 36 / 0;
                return wrapper;
            } catch (Throwable e) {
                throw e;
            }
        }
        return wrapper;
    }

    @NotNull
    public static final Describable wrapLong(long value) {
        return (Describable) dispatch(new Object[]{value}, -902560848, 902560848,
                (int) System.currentTimeMillis());
    }

    @NotNull
    public static final Describable wrapInt(int value) {
        // The value itself is passed as salt, but it cannot change the selection because salt
        // drops out of the sum.
        return (Describable) dispatch(new Object[]{value}, 1949768429, -1949768428, value);
    }
}
