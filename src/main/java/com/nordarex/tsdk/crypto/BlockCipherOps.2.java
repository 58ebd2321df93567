package com.nordarex.tsdk.crypto;

/**
 * Helpers over arrays of 28-bit limbs and little-endian byte buffers.
 * Every call also steps the {@code seq} and {@code mark} counters.
 */
public abstract class BlockCipherOps {
    /**
     * Both counters start non-negative and every update adds a positive constant and takes % 128,
     * so they stay in 0..127.
     */
    private static int seq = 1;
    private static int mark;

    /**
     * Adds the bits above limb 15 plus {@code args[1]} back into the low limbs,
     * propagating 28-bit carries up to limb 15.
     */
    private static Object foldTopAndCarry(Object[] args) {
        int[] limbs = (int[]) args[0];
        int extra = ((Number) args[1]).intValue();
        int counter = seq;
        mark = (counter + 43) % 128;
        int top = limbs[15];
        int topLow = top & 0xfffffff;
        int topHigh = top >>> 28;
        // Everything from bit 28 of limb 15 up is folded; for example, top 0x30000005 gives topLow
        // 5 and topHigh 3.
        long addend = topHigh + extra;
        mark = (counter + 55) % 128;
        int index = 0;
        long carry = addend;
        while (index < 8) {
            int current = seq;
            mark = (current + 107) % 128;
            // The mask reads the limb as unsigned, so a limb with bit 31 set adds as a large
            // positive value.
            long sum = carry + (limbs[index] & 0xffffffffL);
            limbs[index] = (int) sum & 0xfffffff;
            // The arithmetic shift keeps the carry correct even if a sum were negative.
            carry = sum >> 28;
            index++;
            mark = (current + 69) % 128;
        }
        // The folded value enters again at limb 8.
        carry += addend;
        int afterFirstPass = seq;
        mark = (afterFirstPass + 31) % 128;
        while (index < 15) {
            int step = mark + 49;
            seq = step % 128;
            long sum = carry + (limbs[index] & 0xffffffffL);
            limbs[index] = (int) sum & 0xfffffff;
            carry = sum >> 28;
            index++;
            mark = (seq + 39) % 128;
        }
        // Limb 15 keeps its low 28 bits and absorbs the last carry, so it may go past 28 bits
        // again.
        limbs[15] = topLow + (int) carry;
        int state = mark + 69;
        seq = state % 128;
        if (state % 2 != 0) {
            return null;
        }
        throw null;
    }

    /**
     * Runs a fixed sequence of limb operations on the two inputs and copies the
     * candidate into {@code args[2]} when the final check succeeds.
     */
    private static Object computeAndCopyIfValid(Object[] args) {
        int[] first = (int[]) args[0];
        int[] second = (int[]) args[1];
        int[] output = (int[]) args[2];
        int state = mark + 59;
        seq = state % 128;
        // Each call gets fresh work buffers, so nothing carries over between calls.
        int[] work1 = (int[]) dispatch(new Object[0], -2039039753, 2039039756, (int) System.currentTimeMillis());
        int[] work2 = (int[]) dispatch(new Object[0], -2039039753, 2039039756, (int) System.currentTimeMillis());
        dispatch(new Object[]{first, work1}, -1610096567, 1610096576, (int) System.currentTimeMillis());
        dispatch(new Object[]{work1, second, work1}, 523572158, -523572136, (int) System.currentTimeMillis());
        dispatch(new Object[]{work1, work2}, -1610096567, 1610096576, (int) System.currentTimeMillis());
        dispatch(new Object[]{work1, first, work1}, 523572158, -523572136, (int) System.currentTimeMillis());
        dispatch(new Object[]{work2, first, work2}, 523572158, -523572136, (int) System.currentTimeMillis());
        dispatch(new Object[]{work2, second, work2}, 523572158, -523572136, (int) System.currentTimeMillis());
        int[] candidate = (int[]) dispatch(new Object[0], -2039039753, 2039039756, (int) System.currentTimeMillis());
        dispatch(new Object[]{work2, candidate}, -1756678452, 1756678468, (int) System.currentTimeMillis());
        dispatch(new Object[]{candidate, work1, candidate}, 523572158, -523572136, (int) System.currentTimeMillis());
        int[] check = (int[]) dispatch(new Object[0], -2039039753, 2039039756, (int) System.currentTimeMillis());
        dispatch(new Object[]{candidate, check}, -1610096567, 1610096576, (int) System.currentTimeMillis());
        dispatch(new Object[]{check, second, check}, 523572158, -523572136, (int) System.currentTimeMillis());
        dispatch(new Object[]{first, check, check}, 399073112, -399073110, (int) System.currentTimeMillis());
        dispatch(new Object[]{check}, 608823317, -608823313, (int) System.currentTimeMillis());
        // The output is written only when this check passes; on failure it is left unchanged and
        // FALSE is returned.
        if (((Boolean) dispatch(new Object[]{check}, 763945410, -763945403, (int) System.currentTimeMillis())).booleanValue()) {
            int current = seq;
            mark = (current + 115) % 128;
            dispatch(new Object[]{candidate, output, Integer.valueOf(0)}, 354926651, -354926641, 0);
            seq = (mark + 31) % 128;
            return Boolean.TRUE;
        }
        int failState = mark + 43;
        seq = failState % 128;
        if (failState % 2 != 0) {
            return Boolean.FALSE;
        }
        throw null;
    }

    /** Reads four bytes at {@code args[1]} as a little-endian int. */
    private static Object readInt32LittleEndian(Object[] args) {
        byte[] bytes = (byte[]) args[0];
        int offset = ((Number) args[1]).intValue();
        int state = (mark + 109) % 128;
        seq = state;
        int value = bytes[offset] & 0xff;
        value |= (bytes[offset + 1] & 0xff) << 8;
        value |= (bytes[offset + 2] & 0xff) << 16;
        // No mask is needed because the shift by 24 pushes out any sign bits; bytes 01 02 03 80
        // give 0x80030201, which is negative.
        value |= bytes[offset + 3] << 24;
        int next = state + 49;
        mark = next % 128;
        if (next % 2 == 0) {
            return value;
        }
        throw null;
    }

    /** Applies one operation from input into output, then repeats it on output until the count runs out. */
    private static Object applyRepeatedly(Object[] args) {
        int[] input = (int[]) args[0];
        int count = ((Number) args[1]).intValue();
        int[] output = (int[]) args[2];
        int state = seq + 5;
        mark = state % 128;
        if (state % 2 != 0) {
            dispatch(new Object[]{input, output}, -1610096567, 1610096576, (int) System.currentTimeMillis());
            throw null;
        }
        dispatch(new Object[]{input, output}, -1610096567, 1610096576, (int) System.currentTimeMillis());
        seq = (mark + 45) % 128;
        while (true) {
            // The first application always happens, so a count of 1, 0 or less applies the
            // operation exactly once.
            count--;
            if (count <= 0) {
                seq = (mark + 65) % 128;
                return null;
            }
            int step = seq + 35;
            mark = step % 128;
            dispatch(new Object[]{output, output}, -1610096567, 1610096576, (int) System.currentTimeMillis());
            if (step % 2 != 0) {
                throw null;
            }
            seq = (mark + 75) % 128;
        }
    }

    /** Reads three bytes at {@code args[1]} as a little-endian 24-bit value. */
    private static Object readInt24LittleEndian(Object[] args) {
        byte[] bytes = (byte[]) args[0];
        int offset = ((Number) args[1]).intValue();
        int current = mark;
        seq = (current + 85) % 128;
        // The caller must leave three readable bytes from the offset, or the array access throws.
        int value = bytes[offset] & 0xff;
        value |= (bytes[offset + 1] & 0xff) << 8;
        value |= (bytes[offset + 2] & 0xff) << 16;
        int state = current + 115;
        seq = state % 128;
        if (state % 2 != 0) {
            return value;
        }
        throw null;
    }

    /** Returns -1 when all 16 limbs are zero, otherwise 0. */
    private static Object zeroMask(Object[] args) {
        int[] limbs = (int[]) args[0];
        int current = mark;
        seq = (current + 113) % 128;
        seq = (current + 73) % 128;
        int index = 0;
        int bits = 0;
        while (index < 16) {
            int counter = seq;
            mark = (counter + 7) % 128;
            bits |= limbs[index];
            index++;
            mark = (counter + 39) % 128;
        }
        // Keeps the value non-negative while staying non-zero for any set bit.
        int folded = (bits >>> 1) | (bits & 1);
        // The arithmetic shift gives -1 only when folded is 0, and 0 otherwise, without branching.
        // For example, bits 0x80000000 folds to 0x40000000, so the result is 0.
        int result = (folded - 1) >> 31;
        int state = mark + 121;
        seq = state % 128;
        if (state % 2 != 0) {
            return result;
        }
        throw null;
    }
}
