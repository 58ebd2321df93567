/*
 * Records settings taken from a ModeState: three integers read through ModeState.dispatch, each
 * with its own pair of arguments, the mode's padded flag, and the fixed values 256, 10 and 32. The
 * constructor sets every field once.
 */
package com.nordarex.tsdk.crypto;

@SuppressWarnings("FieldCanBeLocal")
final class CipherParams {
    private final int capacity;
    private final int firstValue;
    private final int secondValue;
    private final int thirdValue;
    private final int count;
    private final int width;
    private final boolean enabled;

    public CipherParams(ModeState mode) {
        this.capacity = 256;
        // Each call passes the mode's identity hash as the third argument, and the boxed Integer
        // result is unboxed.
        this.firstValue = ((Integer) ModeState.dispatch(new Object[]{mode}, 1079801793, -1079801793,
                System.identityHashCode(mode))).intValue();
        this.secondValue = ((Integer) ModeState.dispatch(new Object[]{mode}, -1057043909, 1057043911,
                System.identityHashCode(mode))).intValue();
        this.thirdValue = ((Integer) ModeState.dispatch(new Object[]{mode}, -1684982910, 1684982913,
                System.identityHashCode(mode))).intValue();
        this.count = 10;
        this.width = 32;
        this.enabled = mode.padded;
    }
}
