/*
 * Stores a byte array and a key table in the same way as ByteCipherBlock, but passes false to
 * KeyedHolder. bytes and loadBytes both go to the static dispatch, each with its own int triple.
 * dispatch tests the first two ints and either returns ByteArrays.copy of the data directly or
 * re-enters itself with the loadBytes triple. Along the way it moves the static index and flag
 * counters.
 */
package com.nordarex.tsdk.crypto;

public final class ByteCipherBlockAlt extends KeyedHolder {

    private byte data[];

    public ByteCipherBlockAlt(ReflectiveKeyTable key, byte[] extractedKey) {
        super(false, key);
        this.data = ByteArrays.copy(extractedKey);
    }

    public final byte[] bytes() {
        Object objects[] = new Object[1];
        objects[0] = this;
        // This pair sums to 1, so dispatch takes its second branch, which calls dispatch again
        // with the loadBytes pair.
        return (byte[]) dispatch(objects, -144820513, 144820514, System.identityHashCode(this));
    }

    private byte[] loadBytes() {
        Object[] objects = new Object[1];
        objects[0] = this;
        return (byte[]) dispatch(objects, 450224209, -450224209, System.identityHashCode(this));
    }

    private static int flag = 1;
    private static int index;

    public static Object dispatch(Object[] args, int a0, int b0, int c0) {
        int notA = ~a0;
        int mask = ~(a0 | ~b0);
        byte[] result;
        // For any c0 the expression reduces to a0 + b0, so the test is a0 + b0 != 1. The loadBytes
        // pair sums to 0 and lands here, while the bytes pair, -144820513 + 144820514 = 1, goes to
        // the else branch.
        if (a0 * -520 + b0 * 522 + ~(notA | b0 | c0) * 521 + mask * -1042 + (mask | ~(b0 | (~c0 | notA))) * 521 != 1) {
            ByteCipherBlockAlt ByteCipherBlockAltObekt = (ByteCipherBlockAlt) args[0];
            int sh = ByteCipherBlockAlt.flag;
            // Equals flag + 1, so with flag at 1, index becomes 2.
            int x1 = (sh ^ 1) + ((sh & 1) << 1);
            index = x1 % 128;
            int parity1 = x1 % 2;
            result = ByteArrays.copy(ByteCipherBlockAltObekt.data);
            int x2 = index + 59;
            flag = x2 % 128;
            int parity2 = x2 % 2;
        } else {
            ByteCipherBlockAlt ByteCipherBlockAltObekt = (ByteCipherBlockAlt) args[0];
            int sh = ByteCipherBlockAlt.flag;
            // Equals flag + 0x49.
            int x1 = (sh & 0x49) - ~(sh | 0x49) - 1;
            index = x1 % 128;
            int parity1 = x1 % 2;
            // The loadBytes triple sums to 0, so this inner call takes the first branch and
            // recursion stops after one level.
            result = (byte[]) dispatch(new Object[]{ByteCipherBlockAltObekt}, 450224209, -450224209, System.identityHashCode(ByteCipherBlockAltObekt));
            int current = index;
            int both = current & 0x35;
            int either = current | 0x35;
            // Adds with carry and gives index + 0x35.
            int x2 = (both ^ either) + ((either & both) << 1);
            flag = x2 % 128;
            int parity2 = x2 % 2;
        }
        return result;
    }
}
