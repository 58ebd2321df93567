/*
 * Carries a blend mode, a padding value and its own BitMatrix on top of LabelBase, which is built
 * with false and the given string. Each getter does not read its field directly but calls dispatch
 * with a key pair, and dispatch picks one of three private readers. The readers also step the two
 * static counters, which all instances share.
 */
package com.nordarex.tsdk.crypto;

public final class SecureBlock2 extends LabelBase {

    private static int callStep = 1;
    private static int callCounter;
    /**
     * These three fields are set only in the constructor and read only through dispatch.
     */
    private int blendMode;
    private int padding;
    private BitMatrix matrix;

    /**
     * Returns the block's blendMode boxed as an Integer.
     */
    private static Object readBlendMode(Object[] os) {
        SecureBlock2 block = (SecureBlock2) os[0];
        int counter = callCounter;
        int i = (counter & 0x11) + (counter | 0x11);
        callStep = i % 128;
        int i1 = i % 2 == 0 ? 0 : 1;
        int blendMode = block.blendMode;
        if (i1 == 0) {
            int i2 = 22 / 0;
        }
        int i2 = counter ^ 0x45;
        int i3 = ((counter & 0x45 | i2) << 1) - ~-i2 - 1;
        callStep = i3 % 128;
        int i4 = i3 % 2;
        return blendMode;
    }

    /**
     * Returns the block's padding boxed as an Integer.
     */
    private static Object readPadding(Object[] os) {
        SecureBlock2 block = (SecureBlock2) os[0];
        int counter = callCounter;
        int i = counter | 0x4b;
        int i1 = i << 1;
        int i2 = -(i & ~(counter & 0x4b));
        int i3 = (i1 ^ i2) + ((i2 & i1) << 1);
        callStep = i3 % 128;
        int i4 = i3 % 2 == 0 ? 1 : 0;
        int padding = block.padding;
        if (i4 != 1) {
            int i5 = counter | 0x57;
            int i6 = (i5 << 1) - (~(counter & 0x57) & i5);
            callStep = i6 % 128;
            if ((i6 % 2 == 0 ? 51 : 55) != 51) {
                return padding;
            }
            int i7 = 93 / 0;
            return padding;
        }
        throw null;
    }

    /**
     * Returns the block's matrix, the instance built in the constructor.
     */
    private static Object readMatrix(Object[] os) {
        SecureBlock2 block = (SecureBlock2) os[0];
        int i = callStep + 89;
        callCounter = i % 128;
        int i1 = i % 2 == 0 ? 1 : 0;
        BitMatrix matrix = block.matrix;
        if (i1 != 0) {
            return matrix;
        }
        throw null;
    }

    // Selects the field reader from the two key arguments (the third does not change the result).
    public static Object dispatch(Object[] objArr, int i, int i2, int i3) {
        int i4 = ~i;
        int i5 = ~(~i3 | i4);
        int selector = i * -337 + i2 * 339 + (~(~i2 | i) | i5 | ~(i | i3)) * -338 + ~(i4 | i2) * 338
                + (~(i | i2 | i3) | i5) * 338;
        // A selector of 1 reads padding and 2 reads blendMode; any other value reads matrix, which
        // is the reader getMatrix relies on.
        return selector != 1 ? selector != 2 ? readMatrix(objArr) : readBlendMode(objArr) : readPadding(objArr);
    }

    public final BitMatrix getMatrix() {
        return (BitMatrix) dispatch(new Object[]{this}, -291347211, 291347211, System.identityHashCode(this));
    }

    public final int getPadding() {
        return ((Integer) dispatch(new Object[]{this}, -1904793849, 1904793850, System.identityHashCode(this))).intValue();
    }

    /**
     * The result is cast to Integer, so this key pair must select one of the two int readers.
     */
    public final int getBlendMode() {
        return ((Integer) dispatch(new Object[]{this}, 2130349145, -2130349143, System.identityHashCode(this))).intValue();
    }

    public SecureBlock2(int i, int i2, BitMatrix bitMatrix, String str) {
        super(false, str);
        this.blendMode = i;
        this.padding = i2;
        // The block stores a new BitMatrix built from the argument, not the argument itself.
        this.matrix = new BitMatrix(bitMatrix);
    }
}
