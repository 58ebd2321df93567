/*
 * Reads and writes numbers in byte arrays, and reverses the bits of a short. Every package-level
 * helper boxes its arguments into an Object[] and calls dispatch with fixed first and second keys,
 * passing the offset or mode as the third. dispatch folds the three keys into a selector and
 * switches to one of five private methods. Reads of ints, longs and shorts delegate to
 * BufferCodec.dispatch, while writing a long is done inline. Each private method advances the
 * shared stepNext/stepIndex counters modulo 128 and picks its exit by the new value's parity.
 */
package com.nordarex.tsdk.crypto;

final class PackedBytes {

    /**
     * Counters shared by every operation in this class, each kept between 0 and 127.
     */
    private static int stepNext;
    private static int stepIndex;

    static {
        stepNext = 1;
    }

    // The three keys select which operation runs.
    public static Object dispatch(Object[] args, int first, int second, int third) {
        int notSecond = ~second;
        switch (first * -167 + second * -167 + (~(~first | notSecond) | ~(notSecond | third)) * 336
                + (~(second | first) | ~(first | third)) * -168 + (~(first | ~third) | notSecond) * 168) {
            case 1:
                return decodeInt(args);

            case 2:
                return decodeMaskedShort(args);

            case 3:
                return decodeLong(args);

            case 4:
                return encodeLong(args);
        }
        // Any selector outside 1 to 4 falls through to the bit reversal.
        return reverseShortBits(args);
    }


    /**
     * Stores value little-endian into bytes[offset] through bytes[offset + 7]. For example,
     * writing 0x0102030405060708 at offset 0 gives 0x08, 0x07 ... 0x01. The array needs eight
     * bytes from offset.
     */
    private static Object encodeLong(Object[] args) {
        byte[] bytes = (byte[]) args[0];
        int offset = ((Number) args[1]).intValue();
        long value = ((Number) args[2]).longValue();
        int current = stepNext;
        int and = current & 0xd;
        int or = -(-(current | 0xd));
        int next = (and ^ or) + ((or & and) << 1);
        int step = next % 128;
        stepIndex = step;
        int parity = next % 2;
        bytes[offset] = (byte) (int) (value & 0xffL);
        // Because a ^ b + ((a & b) << 1) equals a + b, this index is offset + 2 - 1, which is
        // offset + 1.
        bytes[(offset ^ 2) + ((offset & 2) << 1) - 1] = (byte) (int) (value >> 8 & 0xffL);
        int and2 = offset & 2;
        int or2 = -(-(offset ^ 2 | and2));
        bytes[(and2 & or2) + (and2 | or2)] = (byte) (int) (value >> 16 & 0xffL);
        int notOffset = ~offset;
        // Since 2 * (offset | 3) - (offset ^ 3) equals offset + 3, this byte is written at offset
        // + 3.
        bytes[((offset ^ 3 | offset & 3) << 1) - (offset & ~3 | 3 & notOffset)] = (byte) (int) (value >> 24 & 0xffL);
        bytes[(offset ^ 5) + ((offset & 5) << 1) - 0 - 1] = (byte) (int) (value >> 32 & 0xffL);
        bytes[(offset & 5) + (offset | 5)] = (byte) (int) (value >> 40 & 0xffL);
        int and6 = offset & 6;
        int doubled6 = (offset ^ 6 | and6) << 1;
        int negated6 = -(~and6 & (offset | 6));
        // d + n with d = 2 * (offset | 6) and n = -(offset ^ 6) gives offset + 6.
        bytes[((doubled6 | negated6) << 1) - (doubled6 ^ negated6)] = (byte) (int) (value >> 48 & 0xffL);
        int zero = offset & 0;
        int notOffsetOrZero = notOffset & ~0 | zero;
        int scaledSeven = (notOffsetOrZero | 7) * -988;
        // The terms from here to the final store reduce to offset + 7. For offset 0, partA is 4454
        // and base is 3959, the subtracted product term is 3951, and the index is 3959 - 3951 - 1
        // = 7.
        int partA = 3465 - ~-(-(offset * -493)) - 1 - ((scaledSeven | 0xffffffff) & ~(scaledSeven & ~0));
        int partB = ~partA + ((partA & ~0) << 1);
        int highBits = offset & ~7;
        int highMix = ~highBits & (offset | 0xfffffff8);
        int highFull = highMix ^ highBits | highBits & highMix;
        int highXor = ~highFull & notOffsetOrZero | ~notOffsetOrZero & highFull;
        int highAnd = highFull & notOffsetOrZero;
        int scaledHigh = -(-((highXor & highAnd | highXor ^ highAnd) * 494));
        int negatedHigh = -((scaledHigh | 0xffffffff) & ~(scaledHigh & ~0));
        int sumHigh = (partB & negatedHigh) + (negatedHigh | partB);
        int base = ~sumHigh + ((sumHigh & ~0) << 1);
        int offsetCopy = offset & ~0;
        int maskedLow = (notOffset | offsetCopy) & (~(offsetCopy & ~0) & (offsetCopy | 0xffffffff)) | 0xfffffff8;
        int maskedLowCopy = maskedLow & ~0;
        int notOffsetCopy = ~offsetCopy & (offset | 0xffffffff) & ~0;
        int mergedZero = notOffsetCopy & zero | zero ^ notOffsetCopy;
        int overlap = mergedZero & offset;
        int merged = (mergedZero | offset) & ~overlap | overlap;
        int combined = (merged | 0xffffffff) & ~(merged & ~0) | (~maskedLow | maskedLowCopy) & ~maskedLowCopy;
        int low7 = offset & 7;
        int xor7 = (offset | 7) & ~low7;
        int or7 = xor7 & low7 | xor7 ^ low7;
        int or7Copy = or7 & ~0;
        int notOr7 = (~or7 | or7Copy) & ~or7Copy;
        bytes[base - ~-(-((notOr7 & combined | combined ^ notOr7) * 494)) - 1] = (byte) (int) (value >> 56 & 0xffL);
        int and1d = step & 0x1d;
        int or1d = step ^ 0x1d | and1d;
        int following = (and1d ^ or1d) + ((and1d & or1d) << 1);
        stepNext = following % 128;
        // An odd counter returns null, and writeLong ignores the return value.
        if (following % 2 != 0) {
            return null;
        }
        throw null;
    }

    /**
     * Reads a long through BufferCodec.dispatch with the same array and offset. The byte order
     * depends on that codec.
     */
    private static Object decodeLong(Object[] args) {
        byte[] bytes = (byte[]) args[0];
        int offset = ((Number) args[1]).intValue();
        int current = stepIndex;
        int and = current & 0x7d;
        int or = -(-(current | 0x7d));
        int next = ((and | or) << 1) - (or ^ and);
        stepNext = next % 128;
        int parity = next % 2;
        // The result is cast to Long, so the codec must return a boxed long for these keys.
        long value = ((Long) BufferCodec.dispatch(new Object[]{bytes, Integer.valueOf(offset)}, -1076236622,
                1076236632, offset)).longValue();
        int updated = stepNext;
        int xor = updated ^ 0x6d;
        int carry = (updated & 0x6d) << 1;
        int following = (xor & carry) + (carry | xor);
        stepIndex = following % 128;
        if (following % 2 == 0) {
            return value;
        }
        throw null;
    }

    /**
     * Reads a short through BufferCodec.dispatch and ANDs it with mask. For example, a mask of
     * 0xff keeps only the low eight bits.
     */
    private static Object decodeMaskedShort(Object[] args) {
        byte[] bytes = (byte[]) args[0];
        int offset = ((Number) args[1]).intValue();
        int mask = ((Number) args[2]).intValue();
        int current = stepNext;
        int doubled = (current | 0x77) << 1;
        int negated = -(current ^ 0x77);
        int next = (doubled ^ negated) + ((negated & doubled) << 1);
        stepIndex = next % 128;
        if (next % 2 == 0) {
            return (short) (mask & ((Short) BufferCodec.dispatch(new Object[]{bytes, Integer.valueOf(offset)},
                    -520851131, 520851144, offset)).shortValue());
        }
        ((Short) BufferCodec.dispatch(new Object[]{bytes, Integer.valueOf(offset)}, -520851131, 520851144, offset))
                .shortValue();
        throw null;
    }

    private static Object decodeInt(Object[] args) {
        byte[] bytes = (byte[]) args[0];
        int offset = ((Number) args[1]).intValue();
        int sum = stepNext + 120;
        // (sum | -1) << 1 is -2, and subtracting ~sum adds sum + 1, so next is stepNext + 119.
        // With stepNext at its initial 1, next is 120 and the even branch returns.
        int next = ((sum | 0xffffffff) << 1) - ~sum;
        stepIndex = next % 128;
        Object[] codecArgs = new Object[2];
        if (next % 2 == 0) {
            codecArgs[0] = bytes;
            codecArgs[1] = offset;
            return ((Integer) BufferCodec.dispatch(codecArgs, 249073685, -249073676, offset)).intValue();
        }
        codecArgs[0] = bytes;
        codecArgs[1] = offset;
        ((Integer) BufferCodec.dispatch(codecArgs, 249073685, -249073676, offset)).intValue();
        throw null;
    }

    /**
     * Reverses all 16 bits of input by swapping bytes, then nibbles, then bit pairs, then single
     * bits. It then shifts the result right, by 4 when mode is 12 and by 3 otherwise.
     */
    private static Object reverseShortBits(Object[] args) {
        short input = (Short) args[0];
        int mode = ((Number) args[1]).intValue();
        int current = stepIndex;
        int and = current & 0x1b;
        int next = and + (current ^ 0x1b | and);
        int step = next % 128;
        stepNext = step;
        int parity = next % 2;
        // Byte swap: 0x1234 becomes 0x3412.
        short swapped = (short) (input >> 8 & 0xff | (input & 0xff) << 8);
        int nibbleHigh = (swapped & 0xf0f) << 4;
        int nibbleLow = (swapped & 0xf0f0) >> 4;
        int nibbleBoth = nibbleHigh & nibbleLow;
        // The two halves never share bits, so this expression equals their OR.
        short nibbles = (short) ((nibbleLow | nibbleHigh) & ~nibbleBoth | nibbleBoth);
        int pairHigh = (nibbles & 0x3333) << 2;
        int pairLow = (nibbles & 0xcccc) >> 2;
        int pairBoth = pairHigh & pairLow;
        int pairEither = (pairLow | pairHigh) & ~pairBoth;
        short pairs = (short) (pairEither & pairBoth | pairEither ^ pairBoth);
        int bitHigh = (pairs & 0x5555) << 1;
        int bitLow = (pairs & 0xaaaa) >> 1;
        int bitEither = ~bitLow & bitHigh | ~bitHigh & bitLow;
        int bitBoth = bitLow & bitHigh;
        // Again this reduces to bitHigh | bitLow, completing the reversal. For example, 0x0001
        // becomes 0x8000.
        short reversed = (short) (bitBoth & bitEither | bitEither ^ bitBoth);
        if (mode == 12) {
            int inner = (current & ~0x1b | ~current & 0x1b) - ~((current & 0x1b) << 1) - 1;
            int innerStep = inner % 128;
            stepNext = innerStep;
            int innerParity = inner % 2;
            // The shift is arithmetic on the sign-extended value. A reversed 0x8000, which is
            // -32768, shifted by 4 gives -2048, which is 0xF800.
            short shifted = (short) (reversed >> 4);
            int last = (innerStep & 0x15) + (innerStep | 0x15);
            stepIndex = last % 128;
            if (last % 2 == 0) {
                return shifted;
            }
            throw null;
        }
        int tail = (step & ~0x29 | ~step & 0x29) - ~((step & 0x29) << 1) - 1;
        stepIndex = tail % 128;
        int tailParity = tail % 2;
        return (short) (reversed >> 3);
    }

    /**
     * The short and mode are boxed, and the mode is also passed as the third key, so it affects
     * both the case chosen and the shift.
     */
    static short reverseBits(short s, int i) {
        return (Short) dispatch(new Object[]{Short.valueOf(s), Integer.valueOf(i)}, 255440541, -255440541, i);
    }

    static long readLong(byte[] bytes, int i) {
        return ((Long) dispatch(new Object[]{bytes, Integer.valueOf(i)}, -997109687, 997109690, i)).longValue();
    }

    static void writeLong(byte[] bytes, int i, long value) {
        dispatch(new Object[]{bytes, Integer.valueOf(i), Long.valueOf(value)}, -149506398, 149506402, i);
    }

    static int readInt(byte[] bytes, int i) {
        return ((Integer) dispatch(new Object[]{bytes, Integer.valueOf(i)}, -294371798, 294371799, i)).intValue();
    }

    /**
     * mask is applied after the codec read, so bits outside it are always cleared.
     */
    static short readShort(byte[] bytes, int i, int mask) {
        return (Short) dispatch(new Object[]{bytes, Integer.valueOf(i), Integer.valueOf(mask)}, 1864778683, -1864778681, i);
    }
}
