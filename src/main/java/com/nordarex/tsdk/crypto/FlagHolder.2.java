package com.nordarex.tsdk.crypto;

/**
 * Holds one boolean that is fixed at construction.
 */
public final class FlagHolder extends FlagBase {

    private final boolean flag;
    private static int renderCount = 0;
    private static int traceOp = 1;

    /**
     * Returns args[0]'s flag boxed as a Boolean. The counter updates never change the value
     * returned.
     */
    public static Object readFlag(Object[] args, int i, int i2, int i3) {
        FlagHolder flagHolder = (FlagHolder) args[0];
        int i4 = renderCount;
        int i5 = (i4 & 61) + (i4 | 61);
        traceOp = i5 % 128;
        int i6 = 0;
        if (i5 % 2 != 0) {
            i6 = 1;
        }
        boolean value = flagHolder.flag;
        int i8 = i4 & 25;
        int i9 = (i4 ^ 25) | i8;
        int i10 = (i8 & i9) + (i9 | i8);
        traceOp = i10 % 128;
        int i11 = i10 % 2;
        return value;
    }

    public FlagHolder(boolean flag) {
        super(null);
        this.flag = flag;
    }

    public final boolean isFlag() {
        return ((Boolean) readFlag(new Object[]{this}, 469636212, -469636212, System.identityHashCode(this))).booleanValue();
    }
}
