/*
 * Cuts a byte array down to at most a requested length. prefix packs its arguments into an Object
 * array and passes them to dispatch, which picks an implementation from key plus offset. A sum of
 * 1 runs truncate; any other sum runs prefixViaDispatch, which re-enters dispatch with a sum of 1.
 * The static fields branchState and branchCounter are rewritten from each other as remainders
 * modulo 128 and steer internal branches.
 */
package com.nordarex.tsdk.crypto;

import kotlin.collections.ArraysKt;
import kotlin.ranges.RangesKt;

public final class ByteArrayOps {
    private static int branchState = 1;
    private static int branchCounter;

    // Routes the call to one of the implementations below, chosen by the key arguments.
    public static Object dispatch(Object[] args, int key, int offset, int salt) {
        int i3 = ~key;
        int i4 = ~offset;
        int i5 = ~salt;
        // This expression reduces to key + offset, and salt drops out of it. prefix passes
        // 315874623 and -315874623, which sum to 0 and select prefixViaDispatch. 468527726 and
        // -468527725 sum to 1 and select truncate.
        return key * -183 + offset * 185 + (offset | i3) * -368 + (key | i4 | i5) * 184
                + (~(key | offset) | (~(i5 | key) | ~(i3 | i4))) * 184 != 1 ? prefixViaDispatch(args) : truncate(args);
    }

    private static Object prefixViaDispatch(Object[] args) {
        byte[] bytes = (byte[]) args[0];
        int length = ((Number) args[1]).intValue();
        int state = ByteArrayOps.branchState;
        int i = ((state ^ 0x37 | state & 0x37) << 1) - ~-(~state & 0x37 | state & ~0x37) - 1;
        ByteArrayOps.branchCounter = i % 128;
        if ((i % 2 != 0 ? 8 : 86) == 86) {
            // Re-enters dispatch with keys summing to 1, so truncate does the work. length is
            // passed as salt, which cannot change the choice.
            byte[] prefix = (byte[]) dispatch(new Object[]{bytes, Integer.valueOf(length)}, 468527726, -468527725,
                    length);
            int counter = ByteArrayOps.branchCounter;
            int i1 = counter & 0x37;
            int i2 = (counter ^ 0x37 | i1) << 1;
            int i3 = -((counter | 0x37) & ~i1);
            int i4 = (i2 & i3) + (i3 | i2);
            ByteArrayOps.branchState = i4 % 128;
            int i5 = i4 % 2;
            return prefix;
        }
        byte[] prefix = (byte[]) dispatch(new Object[]{bytes, Integer.valueOf(length)}, 468527726, -468527725,
                length);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Returns the array itself when it is not longer than the requested length, otherwise its first bytes.
    private static Object truncate(Object[] args) {
        byte[] bytes = (byte[]) args[0];
        int length = ((Number) args[1]).intValue();
        int i = ByteArrayOps.branchCounter + 30;
        int i1 = ~i + ((i & ~0) << 1);
        int i2 = i1 % 128;
        branchState = i2;
        slice: {
            if ((i1 % 2 == 0 ? 81 : 48) != 48) {
                int size = bytes.length;
                int i3;
                try {
                    int i4 = 68 / 0;
                    i3 = size > length ? 0 : 1;
                } catch (Throwable e) {
                    throw e;
                }
                if (i3 == 0) {
                    break slice;
                }
            } else if ((bytes.length > length ? 4 : 43) == 4) {
                break slice;
            }
            int i3 = i2 & 0x37;
            int i4 = -(-(i2 ^ 0x37 | i3));
            int i5 = (i3 & i4) + (i3 | i4);
            ByteArrayOps.branchCounter = i5 % 128;
            if ((i5 % 2 != 0 ? 67 : 71) == 71) {
                // Returns the caller's own array rather than a copy, so later writes to the result
                // also change the input.
                return bytes;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        // Copies indices 0 until length into a new array. With 5 bytes and length 3, the result
        // holds indices 0, 1 and 2.
        byte[] prefix = ArraysKt.sliceArray(bytes, RangesKt.until(0, length));
        int counter = ByteArrayOps.branchCounter;
        int i3 = ((counter | 0x3d) << 1) - (counter ^ 0x3d);
        branchState = i3 % 128;
        int i4 = i3 % 2;
        return prefix;
    }

    public static final byte[] prefix(byte[] bytes, int length) {
        // The keys sum to 0, so this call passes through prefixViaDispatch before reaching
        // truncate.
        return (byte[]) dispatch(new Object[]{bytes, Integer.valueOf(length)}, 315874623, -315874623, length);
    }

    private static final byte[] prefixInternal(byte[] bytes, int length) {
        // The keys sum to 1, so this reaches truncate directly, without the extra hop that prefix
        // makes.
        return (byte[]) dispatch(new Object[]{bytes, Integer.valueOf(length)}, 468527726, -468527725, length);
    }
}
