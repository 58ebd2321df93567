/*
 * Stores a short array passed through ByteArrays.copy and returns ByteArrays.copy of it from
 * keys(). keys() goes through dispatch into copyKeys, which steps the static counters cursorA and
 * cursorB. The superclass receives true.
 */
package com.nordarex.tsdk.crypto;

/**
 * Hold 16-bit (short) keys.
 */
public final class ShortKeyHolder extends FlagHolder {
    private static int cursorA;
    private static int cursorB = 1;
    private short[] keys;

    public static Object dispatch(Object[] args, int i, int i1, int i2) {
        return copyKeys(args);
    }

    private static Object copyKeys(Object[] args) {
        ShortKeyHolder holder = (ShortKeyHolder) args[0];
        int b = ShortKeyHolder.cursorB;
        int i = b ^ 0x1b;
        // The bit operations amount to cursorB plus 27, so from the starting 1 cursorA becomes 28.
        int i1 = ((b & 0x1b | i) << 1) - ~-i - 1;
        ShortKeyHolder.cursorA = i1 % 128;
        int i2 = i1 % 2;
        short[] copy = ByteArrays.copy(holder.keys);
        int a = ShortKeyHolder.cursorA;
        int i3 = (a ^ 0x4d | a & 0x4d) << 1;
        int i4 = -(~a & 0x4d | a & ~0x4d);
        // This sum is cursorA plus 77, so from 28 cursorB becomes 105. That is odd, which selects
        // the return of the copy.
        int i5 = (i3 & i4) + (i4 | i3);
        ShortKeyHolder.cursorB = i5 % 128;
        if ((i5 % 2 == 0 ? 19 : 39) == 39) {
            return copy;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public ShortKeyHolder(short[] keys1) {
        super(true);
        keys = ByteArrays.copy(keys1);
    }

    public final short[] keys() {
        return (short[]) dispatch(new Object[]{this}, -1303138590, 1303138590, System.identityHashCode(this));
    }
}
