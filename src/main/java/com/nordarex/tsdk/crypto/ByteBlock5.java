/*
 * Holds a byte array, taken through ByteArrays.copy at construction, and returns a further
 * ByteArrays.copy of it from getBytes. The keys go up to Dispatcher4 with the flag false. getBytes
 * and loadBytes call dispatchBytes, whose selector picks the implementation. getBytesImpl writes
 * stepCount and then re-enters dispatchBytes for loadBytesImpl. loadBytesImpl reads that stepCount
 * and writes stepState, which getBytesImpl reads back afterwards. Both counters are static, so all
 * instances share them.
 */
package com.nordarex.tsdk.crypto;

public final class ByteBlock5 extends Dispatcher4 {

    private static int stepCount;

    private static int stepState = 1;

    private final byte[] data;

    public ByteBlock5(StringKeys keys, byte[] data) {
        super(false, keys);
        this.data = ByteArrays.copy(data);
    }

    public final byte[] getBytes() {
        return (byte[]) dispatchBytes(new Object[]{this}, -314312578, 314312579, System.identityHashCode(this));
    }

    private byte[] loadBytes() {
        return (byte[]) dispatchBytes(new Object[]{this}, 471531774, -471531774, System.identityHashCode(this));
    }

    // Routes to the operation selected by the key arguments
    public static Object dispatchBytes(Object[] args, int key, int mask, int seed) {
        // The selector works out to key + mask, with the seed cancelling out. getBytes passes
        // -314312578 + 314312579 = 1 and reaches getBytesImpl, while loadBytes passes 471531774 -
        // 471531774 = 0 and reaches loadBytesImpl.
        int notMask = ~mask;
        return key * -963 - 964 + mask * 965 + (~key | ~(notMask | seed)) * -964
                + (~(key | notMask) | ~(~seed | notMask)) * -964 != 1
                ? loadBytesImpl(args) : getBytesImpl(args);
    }

    private static Object getBytesImpl(Object[] args) {
        ByteBlock5 self = (ByteBlock5) args[0];
        int state = ByteBlock5.stepState;
        // t3 equals stepState + 101, so from the initial stepState of 1 the stepCount read by
        // loadBytesImpl is 102.
        int t1 = state & 0x65;
        int t2 = -(-(state ^ 0x65 | t1));
        int t3 = ((t1 | t2) << 1) - (t2 ^ t1);
        stepCount = t3 % 128;
        int t4 = t3 % 2;
        byte[] bytes = (byte[]) dispatchBytes(new Object[]{self}, 471531774, -471531774, System.identityHashCode(self));
        int state1 = ByteBlock5.stepState;
        int t5 = (state1 & 0x55) - ~-(-(state1 | 0x55)) - 1;
        stepCount = t5 % 128;
        if ((t5 % 2 != 0 ? 67 : 40) != 67) {
            return bytes;
        }
        try {
            int t6 = 27 / 0;
            return bytes;
        } catch (Throwable e) {
            throw e;
        }
    }

    private static Object loadBytesImpl(Object[] args) {
        ByteBlock5 self = (ByteBlock5) args[0];
        int count = ByteBlock5.stepCount;
        // t2 equals stepCount + 119. With stepCount 102, stepState becomes 221 % 128 = 93 and
        // parity is 0. Then t3 = 93 + 35 = 128 is even, so the copy is returned.
        int t1 = ((count | 0x78) << 1) - (count ^ 0x78);
        int t2 = ~t1 + ((t1 & ~0) << 1);
        ByteBlock5.stepState = t2 % 128;
        int parity = t2 % 2 == 0 ? 1 : 0;
        byte[] data = self.data;
        if (parity != 1) {
            byte[] bytes = ByteArrays.copy(data);
            int state = ByteBlock5.stepState;
            int t3 = ((state ^ 0x23 | state & 0x23) << 1) - (~state & 0x23 | state & ~0x23);
            ByteBlock5.stepCount = t3 % 128;
            if ((t3 % 2 != 0 ? 61 : 68) != 61) {
                return bytes;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        ByteArrays.copy(data);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }
}
