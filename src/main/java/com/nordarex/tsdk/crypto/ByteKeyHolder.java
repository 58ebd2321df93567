/*
 * Stores a byte array passed through ByteArrays.copy and, on each keys() call, returns
 * ByteArrays.copy of it. keys() goes through the static dispatch into copyKeys, which also steps
 * the static counters cursorA and cursorB that all instances share. The superclass receives false
 * here.
 */
package com.nordarex.tsdk.crypto;

/**
 * Hold 8-bit (byte) keys.
 */
public final class ByteKeyHolder extends FlagHolder {
    private static int cursorB = 1;
    private static int cursorA;
    private byte[] keys;

    public static Object dispatch(Object[] args, int i, int i1, int i2) {
        return copyKeys(args);
    }

    private static Object copyKeys(Object[] args) {
        ByteKeyHolder holder = (ByteKeyHolder) args[0];
        int b = ByteKeyHolder.cursorB;
        // i and i1 together add 23 to cursorB: from the starting 1, i is 25 and i1 is 24, so
        // cursorA becomes 24 and i2 is 0.
        int i = (b & 0x18) + (b | 0x18);
        int i1 = ~i + ((i & ~0) << 1);
        cursorA = i1 % 128;
        int i2 = i1 % 2 != 0 ? 1 : 0;
        byte[] source = holder.keys;
        byte[] bs;
        if (i2 != 0) {
            bs = ByteArrays.copy(source);
            try {
                int i3 = 58 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            bs = ByteArrays.copy(source);
        }
        // This adds 87 to cursorA, so from 24 cursorB becomes 111.
        int i3 = cursorA + 88 - 1;
        ByteKeyHolder.cursorB = i3 % 128;
        int i4 = i3 % 2;
        return bs;
    }

    public ByteKeyHolder(byte[] keys1) {
        super(false);
        keys = ByteArrays.copy(keys1);
    }

    public final byte[] keys() {
        return (byte[]) dispatch(new Object[]{this}, 2050456261, -2050456261, System.identityHashCode(this));
    }
}
