/*
 * Wraps an int and renders it as decimal text for the Describable contract. describe passes the
 * instance to the static dispatch, which ignores its key arguments. dispatch advances the
 * branchCounter and branchState remainders modulo 128, formats the value field with String.valueOf
 * and returns that text.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public final class ValueWrappers$IntWrapper implements Describable {
    private static int branchState = 1;
    private static int branchCounter;
    private int value;

    // Formats the wrapped value of the instance passed in args[0].
    public static Object dispatch(Object[] args, int key, int offset, int salt) {
        ValueWrappers$IntWrapper wrapper = (ValueWrappers$IntWrapper) args[0];
        int state = ValueWrappers$IntWrapper.branchState;
        int i3 = state & 0x7b;
        int i4 = (state | 0x7b) & ~i3;
        int i5 = -(-(i3 << 1));
        int i6 = ((i4 | i5) << 1) - (i4 ^ i5);
        branchCounter = i6 % 128;
        int i7 = i6 % 2;
        // Negative values keep their minus sign, so -7 becomes "-7".
        String text = String.valueOf(wrapper.value);
        int counter = branchCounter;
        int i8 = (counter & 0x54) + (counter | 0x54);
        int i9 = (i8 & ~0) + (i8 | 0xffffffff);
        ValueWrappers$IntWrapper.branchState = i9 % 128;
        int i10 = i9 % 2;
        return text;
    }

    /**
     * The constructor is package-private, so instances are created inside this package, for
     * example by ValueWrappers.
     */
    ValueWrappers$IntWrapper(int value) {
        this.value = value;
    }

    @Override
    @NotNull
    public final String describe() {
        return (String) dispatch(new Object[]{this}, -794862265, 794862265,
                System.identityHashCode(this));
    }
}
