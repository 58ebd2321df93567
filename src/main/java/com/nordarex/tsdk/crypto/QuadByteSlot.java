/*
 * Keeps four byte arrays, each passed through BitOps2.cloneBytes when stored, and returns
 * cloneBytes results through four getters. Each getter passes itself, a fixed key pair and its
 * identity hash to the static dispatch, which folds them into a case number. Cases 1, 2 and 3
 * return the fourth, third and second arrays, and any other number goes to readFirst for the
 * first. On the way, the branches rewrite the static slot and counter fields, which every instance
 * shares.
 */
package com.nordarex.tsdk.crypto;

public final class QuadByteSlot extends ContextHolder2 {
    private static int slot = 1;
    private static int counter;
    private final byte[] first;
    private final byte[] second;
    private final byte[] third;
    private final byte[] fourth;

    public final byte[] getSlotA() {
        return (byte[]) dispatch(new Object[]{this}, 443102221, -443102219, System.identityHashCode(this));
    }

    public final byte[] getSlotB() {
        return (byte[]) dispatch(new Object[]{this}, 127271466, -127271463, System.identityHashCode(this));
    }

    public final byte[] getSlotC() {
        return (byte[]) dispatch(new Object[]{this}, -260246906, 260246906, System.identityHashCode(this));
    }

    public final byte[] getSlotD() {
        return (byte[]) dispatch(new Object[]{this}, -1138950913, 1138950914, System.identityHashCode(this));
    }

    /**
     * args[0] must be a QuadByteSlot, because every branch casts it, so any other type throws
     * ClassCastException.
     */
    public static Object dispatch(Object[] args, int key1, int key2, int key3) {
        int notKey1 = ~key1;
        // Selects the slot from the key pair
        int state = key1 * -380 + key2 * 382 + (key2 | key3 | notKey1) * -381
                + (~(key1 | key2) | (~(~key3 | key2) | ~(~key2 | notKey1))) * 381
                + ~(notKey1 | key2) * 381;
        Object result;
        switch (state) {
            case 1: {
                QuadByteSlot self = (QuadByteSlot) args[0];
                int raised = counter | 73;
                slot = ((raised << 1) - (~(counter & 73) & raised)) % 128;
                boolean odd = (slot % 2 != 0);
                // Whichever way the parity test goes, the result comes from the fourth array.
                result = odd ? BitOps2.cloneBytes(self.fourth) : BitOps2.cloneBytes(self.fourth);
                int next = ((counter | 36) << 1) - (counter ^ 36);
                slot = ((next & ~0) + (next | 0xffffffff)) % 128;
                break;
            }
            case 2: {
                QuadByteSlot self = (QuadByteSlot) args[0];
                int cur = counter;
                slot = (((cur | 65) << 1) - ~-(~cur & 65 | cur & ~65) - 1) % 128;
                result = BitOps2.cloneBytes(self.third);
                int low = slot & 61;
                int rest = (slot | 61) & ~low;
                int carry = low << 1;
                // rest plus carry equals slot + 61, so counter becomes (slot + 61) % 128; slot 1
                // gives 62.
                counter = (((rest | carry) << 1) - (rest ^ carry)) % 128;
                break;
            }
            case 3: {
                QuadByteSlot self = (QuadByteSlot) args[0];
                int low = slot & 97;
                // low plus (slot ^ 97 | low) equals slot + 97, and the next step adds 1 to
                // counter, so slot 1 gives counter 98 and then slot 99.
                counter = (low + (slot ^ 97 | low)) % 128;
                result = BitOps2.cloneBytes(self.second);
                int flipped = counter ^ 1;
                int carry = (counter & 1) << 1;
                slot = (((flipped | carry) << 1) - (carry ^ flipped)) % 128;
                break;
            }
            default:
                result = readFirst(args);
                break;
        }
        return result;
    }

    private static Object readFirst(Object[] args) {
        QuadByteSlot self = (QuadByteSlot) args[0];
        // temp is counter + 7, so with counter 0, slot becomes 7 and the odd branch is taken.
        int temp = counter + 8 - 1;
        slot = temp % 128;
        boolean odd = (slot % 2 != 0);
        byte[] data = self.first;
        byte[] result;
        if (odd) {
            result = BitOps2.cloneBytes(data);
        } else {
            result = BitOps2.cloneBytes(data);
            // even parity ends in an ArithmeticException
            int trap = 84 / 0;
        }
        return result;
    }

    /**
     * The getters return the cloneBytes result rather than the field itself.
     */
    public QuadByteSlot(ResultCode rc, byte[] s1, byte[] s2, byte[] s3, byte[] s4) {
        super(true, rc);
        this.first = BitOps2.cloneBytes(s1);
        this.second = BitOps2.cloneBytes(s2);
        this.third = BitOps2.cloneBytes(s3);
        this.fourth = BitOps2.cloneBytes(s4);
    }
}
