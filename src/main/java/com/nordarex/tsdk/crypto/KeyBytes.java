/*
 * Keeps ByteArrays.copy of the input with an origin label, and toBytes returns another copy
 * through dispatch, which ignores its integer arguments.
 */
package com.nordarex.tsdk.crypto;

/**
 * Key material with an origin label; hands out copies of its bytes.
 */
public final class KeyBytes extends KeyBase {
    private static int stateA = 1;
    private static int stateB;
    private final byte[] bytes;

    public static Object dispatch(Object[] _args, int _x, int _y, int _z) {
        return readBytes(_args);
    }

    private static Object readBytes(Object[] _s) {
        KeyBytes k = (KeyBytes) _s[0];
        int _m = stateA + 109 - 1;
        // Reduces to stateA + 107; stateA is 1 and never written here, so this is always 108,
        // which is even, and the copy branch runs.
        int _n = ~_m + ((_m & ~0) << 1);
        stateB = _n % 128;
        int branch = _n % 2 != 0 ? 39 : 15;
        byte[] bytes = k.bytes;
        if (branch != 39) {
            return ByteArrays.copy(bytes);
        }
        ByteArrays.copy(bytes);
        throw null;
    }

    public final byte[] toBytes() {
        return (byte[]) dispatch(new Object[]{this}, -1203708322, 1203708322, System.identityHashCode(this));
    }

    public KeyBytes(byte[] bytes, String origin) {
        // Passes false as the flag and stores ByteArrays.copy of the input rather than the
        // caller's array.
        super(false, origin);
        this.bytes = ByteArrays.copy(bytes);
    }
}
