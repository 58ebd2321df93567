/*
 * Performs bit and BCD operations on single bytes: testing, setting, clearing and masking one bit,
 * reading or replacing a bit field, unsigned right and masked left shifts, converting between
 * binary and packed BCD, and wrapping a byte in an EncodedByteString. Each public method packs its
 * arguments into an Object array and calls dispatch with two keys whose sum picks the case.
 * Several cases call dispatch again: select and combine get the field's lowest bit index from case
 * 8 and then shift through case 5 or 6, setBit goes through writeBit, and digitMix uses the
 * unsigned shift. The static mark and cursor counters are shared by all cases and rewritten on
 * every call.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

/**
 * Bit-field and BCD helpers for single bytes.
 * <p>
 * Every public helper goes through {@link #dispatch}, which picks its case from the sum of its two keys.
 * The {@code mark} and {@code cursor} counters only drive opaque branch checks.
 */
public final class ByteCipher {
    private static int mark;
    /**
     * Indexed by bit number 0 to 7, each entry holds only that bit, so bit 7 is stored as -128;
     * writeBit, maskWithBit and the bit test read it directly, and any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    @NotNull
    private static final byte[] bitMasks;
    private static int cursor;
    /**
     * Indexed by field length 0 to 8, entry n keeps the n lowest bits, with length 8 stored as -1
     * for all bits; select and combine index it with length, so lengths outside 0..8 throw
     * ArrayIndexOutOfBoundsException.
     */
    @NotNull
    private static final byte[] lowMasks;

    static {
        cursor = 1;
        bitMasks = new byte[]{1, 2, 4, 8, 16, 32, 64, -128};
        lowMasks = new byte[]{0, 1, 3, 7, 15, 31, 63, 127, -1};
        int next = ((0 | 0x69) << 1) - (0 ^ 0x69);
        cursor = next % 128;
        int parity = next % 2;
    }

    /**
     * The weighted terms fold to -721 * (key + keyOffset) + 1444 * (key & keyOffset) + 722 * (key
     * ^ keyOffset), because the two 1444 terms differ by exactly key & keyOffset for every noise
     * bit. Sums map as: 1 select, 2 combine, 3 setBit, 4 wrap, 5 unsigned shift, 6 left shift, 7
     * to BCD, 8 lowest bit index, 9 from BCD, 10 writeBit, 11 single-bit mask. Any other sum,
     * including 0 from isBitSet, falls to the bit test. Arguments are cast by position without
     * checks, so a wrong type or a short array throws.
     */
    public static Object dispatch(Object[] args, int key, int keyOffset, int noise) {
        int notKey = ~key;
        int notOffset = ~keyOffset;
        int neither = ~(key | keyOffset);
        Object result;
        // The selector evaluates to key + keyOffset whatever the noise is.
        switch (key * -721 + keyOffset * -721 + (~noise | ~(notKey | notOffset) | neither) * 1444
                + (~(noise | keyOffset) | (~(key | noise) | neither)) * -1444
                + (~(key | notOffset) | ~(keyOffset | notKey)) * 722) {
            // Reads a field: case 8 gives its lowest bit index, case 5 shifts value right by that
            // much without sign extension, and lowMasks keeps length bits. For value 0x68, start 5
            // and length 3, the shift is 3, 0x68 >>> 3 is 0x0D, and masking with 0x07 leaves 5,
            // which holds bits 5, 4 and 3.
            case 1:
                {
                    byte value = (Byte) args[0];
                    int start = ((Number) args[1]).intValue();
                    int length = ((Number) args[2]).intValue();
                    int markValue = ByteCipher.mark;
                    int doubledOr = (markValue | 5) << 1;
                    int negXor = -(~markValue & 5 | markValue & ~5);
                    int next = (doubledOr & negXor) + (negXor | doubledOr);
                    ByteCipher.cursor = next % 128;
                    int parity = next % 2;
                    int shift = ((Integer) dispatch(new Object[]{Integer.valueOf(start),
                            Integer.valueOf(length)}, -1505039234, 1505039242, start)).intValue();
                    byte shifted = (Byte) dispatch(new Object[]{Byte.valueOf(value),
                            Integer.valueOf(shift)}, -1867130548, 1867130553, shift);
                    byte selected = (byte) (lowMasks[length] & shifted);
                    int cursorValue = ByteCipher.cursor;
                    int andPart = cursorValue & 0x19;
                    int orPart = -(-(cursorValue | 0x19));
                    int nextAfter = ((andPart | orPart) << 1) - (orPart ^ andPart);
                    ByteCipher.mark = nextAfter % 128;
                    int parityAfter = nextAfter % 2;
                    result = selected;
                    break;
                }
            case 2:
                result = combine(args);
                break;
            case 3:
                result = setBit(args);
                break;
            case 4:
                result = wrapByte(args);
                break;
            case 5:
                result = unsignedShift(args);
                break;
            case 6:
                {
                    byte value = (Byte) args[0];
                    int shift = ((Number) args[1]).intValue();
                    int cursorValue = ByteCipher.cursor;
                    int andPart = cursorValue & 0x25;
                    int orPart = cursorValue | 0x25;
                    int next = (andPart ^ orPart) + ((orPart & andPart) << 1);
                    ByteCipher.mark = next % 128;
                    int parity = next % 2;
                    // Widening with & 0xff keeps the shift from working on a sign-extended int,
                    // and the cast back to byte drops bits moved past bit 7, so 0xC0 shifted by 1
                    // gives 0x80.
                    byte shifted = (byte) ((value & 0xff) << shift);
                    int cursorAfter = ByteCipher.cursor;
                    int andAfter = cursorAfter & 0x1f;
                    int orAfter = -(-(cursorAfter ^ 0x1f | andAfter));
                    int nextAfter = ((andAfter | orAfter) << 1) - (orAfter ^ andAfter);
                    ByteCipher.mark = nextAfter % 128;
                    int parityAfter = nextAfter % 2;
                    result = shifted;
                    break;
                }
            case 7:
                result = timeMix(args);
                break;
            case 8:
                {
                    // start - length + 1: index of the lowest bit of the field
                    int start = ((Number) args[0]).intValue();
                    int length = ((Number) args[1]).intValue();
                    int markValue = ByteCipher.mark;
                    int andPart = markValue & 0x1b;
                    int next = andPart + (markValue ^ 0x1b | andPart);
                    int nextCursor = next % 128;
                    ByteCipher.cursor = nextCursor;
                    int parity = next % 2;
                    int negLength = -length;
                    int common = start & negLength;
                    // Twice the OR of two ints minus their XOR is their sum, so difference is
                    // start - length.
                    int difference = ((start ^ negLength | common) << 1) - ((negLength | start) & ~common);
                    int lowFlipped = difference ^ 1;
                    int carry = -(-((difference & 1) << 1));
                    int cursorAnd = nextCursor & 0x2f;
                    int cursorOr = -(-(nextCursor ^ 0x2f | cursorAnd));
                    int nextAfter = (cursorAnd ^ cursorOr) + ((cursorAnd & cursorOr) << 1);
                    ByteCipher.mark = nextAfter % 128;
                    int parityAfter = nextAfter % 2;
                    // Adds 1 to difference: the XOR flips bit 0, and carry gives 2 back when bit 0
                    // was set. So 4 becomes 5 + 0 and 3 becomes 2 + 2 = 4.
                    result = (lowFlipped ^ carry) + ((lowFlipped & carry) << 1);
                    break;
                }
            case 9:
                result = digitMix(args);
                break;
            case 10:
                result = writeBit(args);
                break;
            case 11:
                result = maskWithBit(args);
                break;
            default:
                result = isBitSet(args);
                break;
        }
        return result;
    }

    /**
     * Uses case 11 to keep only bit index of value; a zero result leads to FALSE and a nonzero one
     * to TRUE. index must be 0 to 7 for the mask lookup.
     */
    private static Object isBitSet(Object[] args) {
        byte value = (Byte) args[0];
        int index = ((Number) args[1]).intValue();
        int cursorValue = ByteCipher.cursor;
        int next = (cursorValue & 0x6d) + (cursorValue | 0x6d);
        mark = next % 128;
        int parity = next % 2;
        int bitClear = ((Byte) dispatch(new Object[]{Byte.valueOf(value), Integer.valueOf(index)},
                2000822447, -2000822436, index)).byteValue() == 0 ? 1 : 0;
        int cursorAfter = ByteCipher.cursor;
        if (bitClear != 0) {
            int nextClear = ((cursorAfter | 0xb) << 1) - (cursorAfter ^ 0xb);
            mark = nextClear % 128;
            if ((nextClear % 2 != 0 ? 3 : 30) == 30) {
                return Boolean.FALSE;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        cursorAfter += 72;
        int nextSet = cursorAfter - 1;
        int markAfter = mark = nextSet % 128;
        int paritySet = nextSet % 2;
        int nextCursor = markAfter + 39;
        ByteCipher.cursor = nextCursor % 128;
        int parityCursor = nextCursor % 2;
        return Boolean.TRUE;
    }

    /**
     * Forwards to case 10 with set true, so the result is value with bit index turned on; for
     * example, 0x01 with index 3 gives 0x09.
     */
    private static Object setBit(Object[] args) {
        byte value = (Byte) args[0];
        int index = ((Number) args[1]).intValue();
        int markValue = ByteCipher.mark;
        int andPart = markValue & 0x2f;
        int xorPart = (markValue | 0x2f) & ~andPart;
        int carry = -(-(andPart << 1));
        int next = (xorPart & carry) + (xorPart | carry);
        cursor = next % 128;
        int parity = next % 2;
        byte updated = (Byte) dispatch(new Object[]{Byte.valueOf(value),
                Integer.valueOf(index), Boolean.TRUE}, -168078702, 168078712, index);
        int markAfter = ByteCipher.mark;
        int sum = (markAfter ^ 0x74) + ((markAfter & 0x74) << 1);
        int nextAfter = (sum & ~0) + (sum | 0xffffffff);
        cursor = nextAfter % 128;
        if ((nextAfter % 2 == 0 ? 1 : 0) != 1) {
            return updated;
        }
        try {
            int trap = 56 / 0;
            return updated;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns value with bit index forced to the requested state. When set is true it ORs in
     * bitMasks[index]; when it is false it ANDs with the complement of that mask.
     */
    private static Object writeBit(Object[] args) {
        byte value = (Byte) args[0];
        int index = ((Number) args[1]).intValue();
        int fallback = 2;
        boolean set = (Boolean) args[2];
        int cursorValue = ByteCipher.cursor;
        int andPart = cursorValue & 0x11;
        int xorPart = ~andPart & (cursorValue | 0x11);
        int carry = andPart << 1;
        int next = (xorPart & carry) + (carry | xorPart);
        mark = next % 128;
        if ((next % 2 != 0 ? 45 : 92) == 92) {
            // The mask is read before set is checked, so an index outside 0..7 throws in both
            // directions.
            byte bit = bitMasks[index];
            if ((set ? 15 : 80) != 15) {
                // clears the bit
                int negBit = -bit;
                // The chain down to cleared reduces to 255 - bit. offset is 630 * negBit + 884,
                // partial subtracts 629 times negBit's low byte, and lowTerm adds 629 * (~negBit |
                // 0xff), which is -629 * negBit - 629 plus that low byte again; together these
                // leave negBit + 255.
                int scaled = negBit * 630 - 160139;
                int scaledLess = ~scaled + ((scaled & ~0) << 1);
                int offset = ((scaledLess | 0x27500) << 1) - (0x27500 ^ scaledLess);
                int negCopy = negBit & ~0;
                int bitLess = ~negCopy;
                int widened = (negCopy | ~negBit) & (negCopy & 0 | bitLess & ~0) | 0xffffff00;
                int zeroPart = widened & 0;
                int inverted = (widened | 0xffffffff) & ~(widened & ~0) & ~0;
                int invertedTerm = (inverted & zeroPart | zeroPart ^ inverted) * -629;
                int sharedA = offset & invertedTerm;
                int doubledA = (offset ^ invertedTerm | sharedA) << 1;
                int negXorA = -((invertedTerm | offset) & ~sharedA);
                int partial = (doubledA & negXorA) + (negXorA | doubledA);
                int lowBits = (negBit | 0xffffffff) & bitLess;
                int lowByte = lowBits & 0xff;
                int lowTerm = -(-(((lowBits | 0xff) & ~lowByte | lowByte) * 629));
                int sharedB = partial & lowTerm;
                // After the byte cast, 255 - bit is the complement of bit. With bit 4 the mask is
                // 0xFB, so value 0x0F becomes 0x0B; for bit 7 (-128) the sum is 383, which
                // truncates to 0x7F.
                byte cleared = (byte) ((byte) (((lowTerm | partial) & ~sharedB) - ~-(-(sharedB << 1)) - 1) & value);
                cursorValue += 99;
                mark = cursorValue % 128;
                if ((cursorValue % 2 == 0 ? 28 : fallback) == 28) {
                    return cleared;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            int common = value & bit;
            int andOr = cursorValue & 0xb;
            int xorOr = ~andOr & (cursorValue | 0xb);
            int carryOr = andOr << 1;
            int nextOr = ((xorOr | carryOr) << 1) - (carryOr ^ xorOr);
            mark = nextOr % 128;
            int parityOr = nextOr % 2;
            // common | (value | bit) & ~common equals value | bit, so 0x0A with bit 4 gives 0x0E.
            return (byte) (common | (value | bit) & ~common);
        }
        byte bit = bitMasks[index];
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Replaces a field. Case 8 gives the field's lowest bit index, and case 6 shifts both the
     * length-bit mask and field left by it. value keeps its bits outside the mask, and field's
     * shifted bits inside the mask are ORed in, so field bits above length are dropped. For value
     * 0xFF, start 5, length 3 and field 2: shift 3, mask 0x38, kept 0xC7, inserted 0x10, result
     * 0xD7.
     */
    private static Object combine(Object[] args) {
        byte value = (Byte) args[0];
        int start = ((Number) args[1]).intValue();
        int length = ((Number) args[2]).intValue();
        byte field = (Byte) args[3];
        int markValue = ByteCipher.mark;
        int xorPart = markValue & ~0x73 | ~markValue & 0x73;
        int carry = (markValue & 0x73) << 1;
        int next = (xorPart ^ carry) + ((carry & xorPart) << 1);
        cursor = next % 128;
        if ((next % 2 == 0 ? 36 : 3) != 36) {
            int shift = ((Integer) dispatch(new Object[]{Integer.valueOf(start),
                    Integer.valueOf(length)}, -1505039234, 1505039242, start)).intValue();
            byte mask = (Byte) dispatch(new Object[]{Byte.valueOf(lowMasks[length]),
                    Integer.valueOf(shift)}, -192055184, 192055190, shift);
            // ~mask & ~0 | mask & 0 is just ~mask, which clears the field's old bits.
            byte kept = (byte) (value & (byte) (~mask & ~0 | mask & 0));
            byte inserted = (byte) (((Byte) dispatch(new Object[]{Byte.valueOf(field),
                    Integer.valueOf(shift)}, -192055184, 192055190, shift)).byteValue() & mask);
            int xorBoth = kept ^ inserted;
            int andBoth = inserted & kept;
            // (a & b) & (a ^ b) is zero and (a ^ b) ^ (a & b) is a | b, so merged is kept |
            // inserted.
            byte merged = (byte) (andBoth & xorBoth | xorBoth ^ andBoth);
            int nextAfter = ByteCipher.mark + 98 - 1;
            cursor = nextAfter % 128;
            if ((nextAfter % 2 == 0 ? 49 : 77) != 77) {
                try {
                    int trap = 89 / 0;
                    return merged;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return merged;
        }
        int shift = ((Integer) dispatch(new Object[]{Integer.valueOf(start),
                Integer.valueOf(length)}, -1505039234, 1505039242, start)).intValue();
        ((Byte) dispatch(new Object[]{Byte.valueOf(lowMasks[length]), Integer.valueOf(shift)},
                -192055184, 192055190, shift)).byteValue();
        ((Byte) dispatch(new Object[]{Byte.valueOf(field), Integer.valueOf(shift)}, -192055184,
                192055190, shift)).byteValue();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Keeps only bit index of value, giving either 0 or bitMasks[index]; both parity branches
     * compute the same masked byte.
     */
    private static Object maskWithBit(Object[] args) {
        byte value = (Byte) args[0];
        int index = ((Number) args[1]).intValue();
        int markValue = ByteCipher.mark;
        int andPart = markValue & 0x1f;
        int doubledOr = (markValue ^ 0x1f | andPart) << 1;
        int negXor = -(~andPart & (markValue | 0x1f));
        int next = (doubledOr & negXor) + (doubledOr | negXor);
        cursor = next % 128;
        byte masked;
        if ((next % 2 == 0 ? 0 : 1) != 0) {
            masked = (byte) (bitMasks[index] & value);
        } else {
            masked = (byte) (bitMasks[index] & value);
            try {
                int trap = 55 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        int nextAfter = ((markValue | 0x1f) << 1) - (markValue ^ 0x1f);
        cursor = nextAfter % 128;
        if ((nextAfter % 2 == 0 ? 69 : 88) != 88) {
            try {
                int trap = 68 / 0;
                return masked;
            } catch (Throwable e) {
                throw e;
            }
        }
        return masked;
    }

    /**
     * Packs the last two decimal digits of value into BCD: value / 10 % 10 goes into the high
     * nibble and value % 10 into the low one. So 47 gives 0x47 and 123 gives 0x23. Java division
     * truncates toward zero, so a negative value yields negative digits, and their sum wraps in
     * the byte cast.
     */
    private static Object timeMix(Object[] args) {
        byte value = (Byte) args[0];
        int markValue = ByteCipher.mark;
        int andPart = markValue & 0x2f;
        int next = ((markValue | 0x2f) & ~andPart) - ~(andPart << 1) - 1;
        cursor = next % 128;
        int parity = next % 2;
        // The shift by 4 puts the tens digit in bits 4 to 7, so tens is already 16 times the
        // digit.
        int tens = value / 10 % 10 << 4;
        int ones = value % 10;
        int noise = (int) System.currentTimeMillis();
        // mixed arithmetic that adds tens and ones; the noise terms cancel out
        int onesScaled = ones * -419;
        int tensScaled = tens * 421;
        int tensPlusOne = -((tensScaled | 0xffffffff) & ~(tensScaled & ~0));
        int notNoise = ~noise;
        int tensOrNoise = noise & tens | tens ^ noise;
        int partialA = ((onesScaled | tensPlusOne) << 1) - (onesScaled ^ tensPlusOne) - 1
                + ((~tensOrNoise & ~0 | tensOrNoise & 0) & ~0 | tensOrNoise & 0) * 420;
        int onesCopy = ones & ~0;
        int notOnes = ~onesCopy;
        int allOnes = ~ones | onesCopy;
        int notOnesMasked = notOnes & allOnes;
        int tensAndNotOnes = tens & notOnesMasked;
        int tensXorNotOnes = (notOnesMasked | tens) & ~tensAndNotOnes;
        int termB = -(-((tensXorNotOnes & tensAndNotOnes | tensXorNotOnes ^ tensAndNotOnes) * -420));
        int sharedB = partialA & termB;
        int unionB = partialA ^ termB | sharedB;
        int partialB = (sharedB ^ unionB) + ((unionB & sharedB) << 1);
        int notOnesAgain = allOnes & (0 & onesCopy | notOnes & ~0);
        int notTens = ~(tens & ~0) & (tens | 0xffffffff);
        int bothNot = notOnesAgain & notTens;
        int eitherNot = (notOnesAgain | notTens) & ~bothNot;
        int anyNot = eitherNot & bothNot | eitherNot ^ bothNot;
        int anyNotCopy = anyNot & ~0;
        int noneNot = (~anyNot | anyNotCopy) & ~anyNotCopy;
        int tensAndNotNoise = notNoise & tens;
        int tensXorNotNoise = (tens | notNoise) & ~tensAndNotNoise;
        int tensOrNotNoise = tensAndNotNoise & tensXorNotNoise | tensXorNotNoise ^ tensAndNotNoise;
        int zeroTerm = tensOrNotNoise & 0;
        int notTensOrNotNoise = (tensOrNotNoise | 0xffffffff) & ~(tensOrNotNoise & ~0) & ~0;
        int termCInput = notTensOrNotNoise & zeroTerm | zeroTerm ^ notTensOrNotNoise;
        int termC = -(-((noneNot & termCInput | (~termCInput & noneNot | ~noneNot & termCInput)) * 420));
        int sharedC = partialB & termC;
        int doubledC = (partialB ^ termC | sharedC) << 1;
        int negXorC = -((termC | partialB) & ~sharedC);
        // Folding the terms, partialA is -419 * ones + 421 * tens + 420 * (~tens & ~noise). termB
        // adds 420 + 420 * (ones & ~tens), and termC adds 420 * (ones & tens) + 420 * (~tens &
        // noise). The 420 terms sum to 420 * ones - 420 * tens, which leaves tens + ones.
        byte bcd = (byte) ((doubledC ^ negXorC) + ((negXorC & doubledC) << 1));
        int markAfter = ByteCipher.mark;
        int andAfter = markAfter & 0x71;
        int nextAfter = andAfter - ~-(-(markAfter ^ 0x71 | andAfter)) - 1;
        cursor = nextAfter % 128;
        if ((nextAfter % 2 == 0 ? 7 : 48) != 7) {
            return bcd;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Reads packed BCD as a number: case 5 shifts the high nibble down by 4 and it is multiplied
     * by 10, then the low nibble mod 10 is added. So 0x47 gives 47 and 0x4C gives 40 + 2 = 42. A
     * high nibble above 9 is not reduced, so 0xA0 gives 100.
     */
    private static Object digitMix(Object[] args) {
        byte value = (Byte) args[0];
        int cursorValue = ByteCipher.cursor;
        int andPart = cursorValue & 0x35;
        int orPart = -(-(cursorValue ^ 0x35 | andPart));
        int next = ((andPart | orPart) << 1) - (orPart ^ andPart);
        mark = next % 128;
        int parity = next % 2;
        int tens = ((Byte) dispatch(new Object[]{Byte.valueOf(value), Integer.valueOf(4)},
                -1867130548, 1867130553, 4)).byteValue() * 10;
        int ones = (byte) (value & 0xf) % 10;
        int noise = (int) System.currentTimeMillis();
        // mixed arithmetic that adds tens and ones; the noise terms cancel out
        int onesScaled = ones * 221;
        int tensScaled = -(-(tens * -219));
        int scaledSum = ((onesScaled | tensScaled) << 1) - (onesScaled ^ tensScaled);
        int onesCopy = ones & ~0;
        int notOnes = ~ones;
        int notOnesMasked = (onesCopy | notOnes) & (onesCopy & 0 | ~onesCopy & ~0);
        int notTens = ~tens;
        int notTensCopy = tens & 0 | notTens & ~0;
        int neitherDigit = notOnesMasked & notTensCopy;
        int oneDigit = (notOnesMasked | notTensCopy) & ~neitherDigit;
        int eitherNot = oneDigit & neitherDigit | oneDigit ^ neitherDigit;
        int eitherNotCopy = eitherNot & ~0;
        int bothDigits = (~eitherNot | eitherNotCopy) & (eitherNotCopy & 0 | ~eitherNotCopy & ~0);
        int noiseCopy = noise & ~0;
        int notNoise = (~noiseCopy & ~0 | noiseCopy & 0) & (noise | 0xffffffff);
        int onesAndNotNoise = notNoise & ones;
        int onesXorNotNoise = (notNoise | ones) & ~onesAndNotNoise;
        int onesOrNotNoise = onesXorNotNoise & onesAndNotNoise | onesXorNotNoise ^ onesAndNotNoise;
        int withTensAnd = onesOrNotNoise & tens;
        int withTensXor = (onesOrNotNoise | tens) & ~withTensAnd;
        int withTensOr = withTensXor & withTensAnd | withTensXor ^ withTensAnd;
        int notWithTens = (withTensOr | 0xffffffff) & ~(withTensOr & ~0);
        int sharedD = bothDigits & notWithTens;
        int xorD = (bothDigits | notWithTens) & ~sharedD;
        int termD = (xorD & sharedD | xorD ^ sharedD) * 220;
        int doubledD = (scaledSum | termD) << 1;
        int negXorD = -(termD ^ scaledSum);
        int zeroPart = noise & 0;
        int notNoiseCopy = ~noise & ~0;
        int notNoiseOr = zeroPart & notNoiseCopy | zeroPart ^ notNoiseCopy;
        int tensOrNotNoise = notNoiseOr & tens | notNoiseOr ^ tens;
        int tensOrNotNoiseCopy = tensOrNotNoise & ~0;
        int notTensOrNotNoise = (~tensOrNotNoise | tensOrNotNoiseCopy) & ~tensOrNotNoiseCopy;
        int onesXorE = ~notTensOrNotNoise & ones | notTensOrNotNoise & notOnes;
        int onesAndE = notTensOrNotNoise & ones;
        int digitsXor = ones & notTens | tens & notOnes;
        int digitsAnd = ones & tens;
        int digitsOr = digitsAnd & digitsXor | digitsXor ^ digitsAnd;
        int digitsAndNoise = digitsOr & noise;
        int digitsXorNoise = (digitsOr | noise) & ~digitsAndNoise;
        int termF = (digitsXorNoise & digitsAndNoise | digitsXorNoise ^ digitsAndNoise) * 220;
        // These lines fold to scaledSum + termD - 440 * (ones | (~tens & noise)) + termF. Checking
        // each bit of ones, tens and noise shows the total is tens + ones with noise gone: a bit
        // set only in ones gives 221 - 440 + 220 = 1, and a bit set in both gives 221 - 219 + 220
        // - 440 + 220 = 2.
        int number = (doubledD ^ negXorD) + ((negXorD & doubledD) << 1)
                + (onesAndE & onesXorE | onesXorE ^ onesAndE) * -440
                - ~-((termF | 0xffffffff) & ~(termF & ~0)) - 1 - 1;
        int nextAfter = mark + 50 - 1;
        ByteCipher.cursor = nextAfter % 128;
        if ((nextAfter % 2 == 0 ? 48 : 5) != 48) {
            return number;
        }
        try {
            int trap = 15 / 0;
            return number;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Masking to 0..255 before >>> keeps the sign bit from being copied in, so -128 (0x80) shifted
     * by 4 gives 8 rather than -8. Shifts from 8 to 31 give 0.
     */
    private static Object unsignedShift(Object[] args) {
        byte value = (Byte) args[0];
        int shift = ((Number) args[1]).intValue();
        int markValue = ByteCipher.mark;
        int next = (markValue ^ 0x59) + ((markValue & 0x59) << 1);
        cursor = next % 128;
        int parity = next % 2;
        byte shifted = (byte) ((value & 0xff) >>> shift);
        int markAfter = ByteCipher.mark;
        int andAfter = markAfter & 0x45;
        int doubledOr = (markAfter ^ 0x45 | andAfter) << 1;
        int negXor = -((markAfter | 0x45) & ~andAfter);
        int nextAfter = ((doubledOr | negXor) << 1) - (negXor ^ doubledOr);
        cursor = nextAfter % 128;
        if ((nextAfter % 2 == 0 ? 16 : 99) != 99) {
            try {
                int trap = 84 / 0;
                return shifted;
            } catch (Throwable e) {
                throw e;
            }
        }
        return shifted;
    }

    /**
     * Stores value in a new EncodedByteString, which dispatch returns as an Object and the public
     * wrapByte casts to EncodedValue.
     */
    private static Object wrapByte(Object[] args) {
        byte value = (Byte) args[0];
        EncodedByteString wrapped = new EncodedByteString(value);
        int next = mark + 93;
        cursor = next % 128;
        if ((next % 2 == 0 ? 53 : 80) == 80) {
            return wrapped;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * The keys sum to 4. The clock value passed as noise does not change the case.
     */
    @NotNull
    public static final EncodedValue wrapByte(byte value) {
        return (EncodedValue) dispatch(new Object[]{Byte.valueOf(value)}, -1975347748,
                1975347752, (int) System.currentTimeMillis());
    }

    /**
     * The keys sum to 6. Bits shifted past bit 7 are lost.
     */
    public static final byte shiftLeft(byte value, int shift) {
        return (Byte) dispatch(new Object[]{Byte.valueOf(value), Integer.valueOf(shift)}, -192055184, 192055190,
                shift);
    }

    /**
     * The keys sum to 5.
     */
    public static final byte unsignedShift(byte value, int shift) {
        return (Byte) dispatch(new Object[]{Byte.valueOf(value), Integer.valueOf(shift)}, -1867130548,
                1867130553, shift);
    }

    /** Reads a BCD byte as a number. */
    public static final int digitMix(byte value) {
        // The keys sum to 9. The clock value affects neither the case nor the result.
        return ((Integer) dispatch(new Object[]{Byte.valueOf(value)}, 282320550, -282320541,
                (int) System.currentTimeMillis())).intValue();
    }

    /** Writes the last two decimal digits of a number as a BCD byte. */
    public static final byte timeMix(byte value) {
        // The keys sum to 7. For value 123 the result is 0x23.
        return (Byte) dispatch(new Object[]{Byte.valueOf(value)}, 542381570, -542381563,
                (int) System.currentTimeMillis());
    }

    /**
     * The keys sum to 11, giving value with every bit except index cleared.
     */
    private static byte maskWithBit(byte value, int index) {
        return (Byte) dispatch(new Object[]{Byte.valueOf(value), Integer.valueOf(index)}, 2000822447,
                -2000822436, index);
    }

    /**
     * The keys sum to 8, giving start - length + 1; start 7 with length 8 gives 0, which covers
     * the whole byte.
     */
    private static final int lowBitIndex(int start, int length) {
        return ((Integer) dispatch(new Object[]{Integer.valueOf(start), Integer.valueOf(length)}, -1505039234,
                1505039242, start)).intValue();
    }

    /** Replaces the bit field of the given length ending at bit start with the low bits of field. */
    public static final byte combine(byte value, int start, int length, byte field) {
        // The keys sum to 2. start is the field's highest bit, so start below length - 1 makes the
        // shift count negative; start 3 with length 4 writes field into the low nibble.
        return (Byte) dispatch(new Object[]{Byte.valueOf(value), Integer.valueOf(start), Integer.valueOf(length),
                Byte.valueOf(field)}, -229038883, 229038885, start);
    }

    /** Reads the bit field of the given length ending at bit start. */
    public static final byte select(byte value, int start, int length) {
        // The keys sum to 1. With start 7 and length 4, 0xA5 gives 0x0A.
        return (Byte) dispatch(new Object[]{Byte.valueOf(value), Integer.valueOf(start), Integer.valueOf(length)},
                -1149744587, 1149744588, start);
    }

    /**
     * The keys sum to 3, which reaches case 10 with set true.
     */
    public static byte setBit(byte value, int index) {
        return (Byte) dispatch(new Object[]{Byte.valueOf(value), Integer.valueOf(index)}, -121662794, 121662797,
                index);
    }

    /**
     * The keys sum to 10.
     */
    public static final byte writeBit(byte value, int index, boolean set) {
        return (Byte) dispatch(new Object[]{Byte.valueOf(value), Integer.valueOf(index), Boolean.valueOf(set)},
                -168078702, 168078712, index);
    }

    /**
     * The keys sum to 0, which no case lists, so the default bit test runs.
     */
    public static final boolean isBitSet(byte value, int index) {
        return (Boolean) dispatch(new Object[]{Byte.valueOf(value), Integer.valueOf(index)}, -1494477945,
                1494477945, index);
    }
}
