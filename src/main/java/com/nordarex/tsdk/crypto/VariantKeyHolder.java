/*
 * Base for holders that pair a CipherVariant with the flag passed to FlagHolder. variant() goes
 * through the static dispatch, which returns the stored variant itself and updates cursorB from
 * cursorA.
 */
package com.nordarex.tsdk.crypto;

/**
 * Holds a cipher variant.
 */
public abstract class VariantKeyHolder extends FlagHolder {
    private static int cursorB = 1;
    private static int cursorA;
    private final CipherVariant variant;

    public static Object dispatch(Object[] args, int i, int i1, int i2) {
        VariantKeyHolder holder = (VariantKeyHolder) args[0];
        int a = VariantKeyHolder.cursorA;
        int i3 = a & 0x5b;
        // Equals cursorA plus 91; cursorA is never assigned in this class, so it stays 0.
        int i4 = i3 - ~(a ^ 0x5b | i3) - 1;
        cursorB = i4 % 128;
        int i5 = i4 % 2;
        CipherVariant result = holder.variant;
        int i6 = a ^ 0x3f;
        int i7 = (a & 0x3f | i6) << 1;
        int i8 = -i6;
        // Equals cursorA plus 63, overwriting the value just stored in cursorB.
        int i9 = ((i7 | i8) << 1) - (i7 ^ i8);
        cursorB = i9 % 128;
        int i10 = i9 % 2;
        return result;
    }

    VariantKeyHolder(boolean bit16, CipherVariant variant1) {
        //noinspection ConstantConditions
        super((bit16) ? true : false);
        variant = variant1;
    }

    public final CipherVariant variant() {
        return (CipherVariant) dispatch(new Object[]{this}, -430399330, 430399330, System.identityHashCode(this));
    }
}
