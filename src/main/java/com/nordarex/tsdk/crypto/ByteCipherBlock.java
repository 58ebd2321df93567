/*
 * Stores a byte array, passed through ByteArrays.copy on construction, together with a key table
 * that goes to KeyedHolder with the flag true. keyBytes passes itself as args[0] to the static
 * dispatchBytes. dispatchBytes ignores its three int arguments, sets the static index from counter
 * and returns ByteArrays.copy of the stored data.
 */
package com.nordarex.tsdk.crypto;

public final class ByteCipherBlock extends KeyedHolder {

    private byte data[];

    public ByteCipherBlock(ReflectiveKeyTable key, byte[] extractedKey) {
        super(true, key);
        this.data = ByteArrays.copy(extractedKey);
    }

    public final byte[] keyBytes() {
        return (byte[]) dispatchBytes(new Object[]{this}, 327891908, -327891908, System.identityHashCode(this));
    }

    private static int counter = 1;
    private static int index;

    public static Object dispatchBytes(Object[] args, int a0, int b0, int c0) {
        ByteCipherBlock ClSss = (ByteCipherBlock) args[0];
        int start = ByteCipherBlock.counter;
        int merged = start | 0x6d;
        int doubled = merged << 1;
        int negated = -(~(start & 0x6d) & merged);
        // The bit steps add up to counter + 0x6d, so with counter at 1, sum is 110 and index
        // becomes 110.
        int sum = (doubled ^ negated) + ((negated & doubled) << 1);
        index = sum % 128;
        int parity = sum % 2;
        byte[] result = ByteArrays.copy(ClSss.data);
        int x1 = ByteCipherBlock.counter + 107 - 1 - 1;
        index = x1 % 128;
        int y = x1 % 2;
        return result;
    }

}
