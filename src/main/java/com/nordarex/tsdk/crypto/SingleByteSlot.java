/*
 * Holds one byte array and returns it through getData, which goes through a static dispatch that
 * ignores its keys and calls readData.
 */
package com.nordarex.tsdk.crypto;

public final class SingleByteSlot extends ContextHolder2 {
    private static int counter;
    private static int seq = 1;
    private byte[] data;

    public final byte[] getData() {
        return (byte[]) dispatch(new Object[]{this}, -1778543919, 1778543919, System.identityHashCode(this));
    }

    public static Object dispatch(Object[] args, int key1, int key2, int key3) {
        return readData(args);
    }

    private static Object readData(Object[] args) {
        SingleByteSlot self = (SingleByteSlot) args[0];
        int cur = counter;
        // (cur ^ 47) + ((cur & 47) << 1) equals cur + 47, so counter 0 gives seq 47, which is odd.
        seq = ((cur ^ 47) + ((cur & 47) << 1)) % 128;
        boolean odd = (seq % 2 != 0);
        byte[] result;
        if (odd) {
            result = BitOps2.cloneBytes(self.data);
        } else {
            result = BitOps2.cloneBytes(self.data);
            // even parity ends in an ArithmeticException
            int trap = 10 / 0;
        }
        return result;
    }

    /**
     * The ResultCode goes to ContextHolder2 with false, where QuadByteSlot passes true.
     */
    public SingleByteSlot(ResultCode rc, byte[] data) {
        super(false, rc);
        this.data = BitOps2.cloneBytes(data);
    }
}
