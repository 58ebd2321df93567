/*
 * Immutable holder of a nullable byte array, tagged BYTES for its Response2 superclass; getValue
 * reaches the field through dispatch and readValue, which update the static seed counter on the
 * way.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.Nullable;

public final class BytesValue2 extends Response2 {
    @Nullable
    private final byte[] value;
    private static int seed = 1;
    private static int index = 0;

    public static Object dispatch(Object[] args, int k1, int k2, int k3) {
        return readValue(args);
    }

    public BytesValue2(@Nullable byte[] value) {
        super(ConfigFlags.BYTES);
        this.value = value;
    }

    /**
     * index is never assigned in this class and stays 0, so seed goes to 53 and then 115; after is
     * 115, which is odd, so the first branch returns the array as held, null included, without
     * entering the try block.
     */
    private static Object readValue(Object[] args) {
        BytesValue2 holder = (BytesValue2) args[0];
        int current = index;
        int both = current & 0x35;
        int either = ~both & (current | 0x35);
        int carry = -(-(both << 1));
        int next = (either & carry) + (carry | either);
        seed = next % 128;
        int parity = next % 2;
        byte[] value = holder.value;
        int sum = (current & 0x74) + (current | 0x74);
        int after = ((sum | 0xffffffff) << 1) - ~sum;
        seed = after % 128;
        if ((after % 2 == 0 ? 6 : 15) != 6) {
            return value;
        }
        try {
            int unused = 54 / 0;
            return value;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Nullable
    public final byte[] getValue() {
        return (byte[]) dispatch(new Object[]{this}, 1594436334, -1594436334, System.identityHashCode(this));
    }
}
