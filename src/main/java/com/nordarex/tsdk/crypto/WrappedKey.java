/*
 * Plays the same role as KeyBytes but passes true as the FlagHolder flag. copyBytes always returns
 * ByteArrays.copy of the stored bytes, with no branch.
 */
package com.nordarex.tsdk.crypto;

/**
 * Key material with an origin label; hands out copies of its bytes.
 */
public final class WrappedKey extends KeyBase {
    private static int stateA = 1;
    private static int stateB;
    private final byte[] bytes;

    public static Object dispatch(Object[] _args, int _x, int _y, int _z) {
        WrappedKey key = (WrappedKey) _args[0];
        int a = stateA;
        int low = a & 0x7b;
        int rest = (a | 0x7b) & ~low;
        int carry = low << 1;
        // The steps sum to stateA + 123; stateA is 1 and never written here, so stateB becomes
        // 124.
        int _m = (rest ^ carry) + ((rest & carry) << 1);
        stateB = _m % 128;
        int parity = _m % 2;
        byte[] result = ByteArrays.copy(key.bytes);
        int a1 = stateA;
        // 2*(a | 0x51) - (a ^ 0x51) equals a + 0x51, so stateB is then set to 82.
        int _n = ((a1 ^ 0x51 | a1 & 0x51) << 1) - (~a1 & 0x51 | a1 & ~0x51);
        stateB = _n % 128;
        int parity1 = _n % 2;
        return result;
    }

    public final byte[] copyBytes() {
        return (byte[]) dispatch(new Object[]{this}, 862738426, -862738426, System.identityHashCode(this));
    }

    public WrappedKey(byte[] bytes, String origin) {
        super(true, origin);
        // Stores ByteArrays.copy of the input rather than the caller's array.
        this.bytes = ByteArrays.copy(bytes);
    }
}
