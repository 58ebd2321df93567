/*
 * Converts an int to a byte. toByte boxes the argument and dispatch forwards it to convert.
 * convert truncates it, passes the byte through ByteEncoder.encode and returns the encoded result.
 */
package com.nordarex.tsdk.crypto;

public final class ByteConverter {
    private static int lastSequence;
    private static int sequence = 1;

    public static Object dispatch(Object[] args, int first, int second, int hash) {
        return convert(args);
    }

    private static Object convert(Object[] args) {
        int intValue = ((Number) args[0]).intValue();
        int current = ByteConverter.sequence;
        int common = current & 0x2d;
        int exclusive = (current | 0x2d) & ~common;
        int carry = common << 1;
        // The bit terms add up to sequence + 45. sequence is never assigned in this class and
        // stays 1, so next is 46, which is even, and flag is 1.
        int next = (exclusive ^ carry) + ((exclusive & carry) << 1);
        lastSequence = next % 128;
        int flag = next % 2 != 0 ? 0 : 1;
        // The cast keeps only the low 8 bits, so 300 becomes 44 and 255 becomes -1.
        byte b = (byte) intValue;
        if (flag != 0) {
            return ((Byte) ByteEncoder.encode(new Object[]{Byte.valueOf(b)}, 542381570,
                    -542381563, (int) System.currentTimeMillis())).byteValue();
        }
        ((Byte) ByteEncoder.encode(new Object[]{Byte.valueOf(b)}, 542381570, -542381563,
                (int) System.currentTimeMillis())).byteValue();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public static final byte toByte(int i) {
        return (Byte) dispatch(new Object[]{Integer.valueOf(i)}, 1548266394, -1548266394, i);
    }
}
