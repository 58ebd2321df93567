/*
 * Holds one byte array for a KeyHolder built with false and hands out copies through getData,
 * which goes through read and copyData.
 */
package com.nordarex.tsdk.crypto;

public final class ByteKey extends KeyHolder {
    // Opaque control-flow counters
    private static int flowState = 1;
    private static int flowCounter;
    private byte[] data;

    public static Object read(Object[] args, int key1, int key2, int key3) {
        return copyData(args);
    }

    private static Object copyData(Object[] args) {
        ByteKey key = (ByteKey) args[0];
        int counter = ByteKey.flowCounter;
        // (c & 0x5d) + (c | 0x5d) is c + 93. flowCounter is private and never assigned, so it
        // stays 0, step is always 93 (odd), and branch 70 returns the copy.
        int step = (counter & 0x5d) + (counter | 0x5d);
        flowState = step % 128;
        int branch = step % 2 == 0 ? 53 : 70;
        byte[] data = key.data;
        if (branch == 70) {
            return BitOps2.cloneBytes(data);
        }
        BitOps2.cloneBytes(data);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public final byte[] getData() {
        return (byte[]) read(new Object[]{this}, -1359923937, 1359923937,
                System.identityHashCode(this));
    }

    /**
     * The constructor stores BitOps2.cloneBytes of the input, and getData also returns BitOps2.cloneBytes of
     * the stored array.
     */
    public ByteKey(KeyConstants constants, byte[] data) {
        super(false, constants);
        this.data = BitOps2.cloneBytes(data);
    }
}
