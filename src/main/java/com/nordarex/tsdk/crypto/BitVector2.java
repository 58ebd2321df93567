/*
 * Builds, for an odd width below 65536, a map of precomputed values keyed by shift amounts, and
 * offers a static dispatch that either fills such a map or computes one multiply-and-shift
 * reduction. The constructor checks the width, derives a 64-bit word count and its double, then
 * calls dispatch with keys that send it to fill. fill walks indices up to a limit derived from
 * bits - 2 and, for each qualifying shift not yet in the map, calls dispatch again to compute the
 * stored value. Two static counters shared by all instances move on each call, and their parity
 * picks branches, including the starting value of the product.
 */
package com.nordarex.tsdk.crypto;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a width that must be odd and below 65536, plus a map filled once at construction. Its keys
 * come from BitOps.call of shift amounts, and its values come from the multiply-shift branch
 * of dispatch.
 */
final class BitVector2 {
    // Opaque control-flow counters
    private static int flowState = 1;
    private static int flowCounter;
    /**
     * Filled by the constructor through fill; an entry is added only when its key is absent, so an
     * existing key keeps its first value.
     */
    private final Map<Integer, Integer> entries = new HashMap<>();
    /**
     * Checked by the constructor: odd, non-negative and below 65536.
     */
    private final int bits;
    /**
     * Number of 64-bit words needed for bits, rounded up as (bits + 63) >>> 6, so bits 129 gives
     * 3.
     */
    private final int words;
    /**
     * Twice words, so bits 129 gives 6.
     */
    private final int doubled;

    /**
     * The selector below works bit by bit and reduces to key1 + key2, with key3 dropping out. A
     * sum of exactly 1 selects the multiply-shift branch over args {value, factor, shift} and
     * returns an Integer. Any other sum passes args {map, bits} to fill. The callers in this class
     * use key pairs that sum to 0 and to 1.
     */
    public static Object dispatch(Object[] args, int key1, int key2, int key3) {
        int notKey1 = ~key1;
        int notKey2 = ~key2;
        Object result;
        // Selects the operation from the key arguments
        if (key1 * 70 + key2 * -68 + (~(notKey1 | notKey2 | key3) | ~(key1 | key2 | key3)) * 69 + (~(key2 | key3) | (~(notKey1 | key3) | ~(notKey1 | key2))) * -69
                + ~(key1 | notKey2) * 69 != 1) {
            // Reached when key1 + key2 is not 1, as with the constructor's -586020067 + 586020067
            // = 0.
            result = fill(args);
        } else {
            // Multiply-shift branch: args must hold three Numbers, read as ints.
            int value = ((Number) args[0]).intValue();
            int factor = ((Number) args[1]).intValue();
            int shift = ((Number) args[2]).intValue();
            int counter = BitVector2.flowCounter;
            int step = counter + 26 - 1;
            BitVector2.flowState = step % 128;
            int product;
            // step is flowCounter + 25. An odd step, including a negative odd one where Java's %
            // gives -1, starts product at 1, and an even step starts it at 0. A zero product stays
            // zero through the 32-bit step on the odd path and through the final step.
            if ((step % 2 == 0 ? 21 : 97) != 21) {
                product = 1;
            } else {
                product = 0;
            }
            counter += 15;
            BitVector2.flowState = counter % 128;
            int parity = counter % 2;
            // Consumes the shift in steps of 32 bits
            while ((shift >= 32 ? 1 : 0) != 0) {
                // (c & 0x23) + (c | 0x23) equals c + 0x23, so loopStep is flowCounter + 35;
                // flowCounter is not written inside the loop, so every pass takes the same path.
                int loopCounter = BitVector2.flowCounter;
                int loopStep = (loopCounter & 0x23) + (loopCounter | 0x23);
                BitVector2.flowState = loopStep % 128;
                if ((loopStep % 2 == 0 ? 91 : 96) != 91) {
                    // m is factor * product taken as an unsigned 32-bit long, and (m * value +
                    // product) >>> 32 is computed in long, so the multiply cannot overflow for
                    // value below 65536.
                    product = (int) ((factor * product & 0xffffffffL) * value + product >>> 32);
                    // (a | b) * 2 - (a ^ b) is a + b; with b = 0xffffffe1 = -31 and one more taken
                    // off, shift drops by 32.
                    shift = ((shift | 0xffffffe1) << 1) - (shift ^ 0xffffffe1) - 0 - 1;
                } else {
                    product = (int) ((factor / product + 4294967295L) / value % product >>> 104);
                    shift = (shift & ~0xf | ~shift & 0xf) + ((shift & 0xf) << 1);
                }
            }
            // The loop only exits once shift is below 32, so this runs for a shift of 1 to 31; a
            // zero or negative shift leaves product as it is.
            if ((shift > 0 ? 0 : 1) == 0) {
                int state = BitVector2.flowState;
                // flowCounter becomes (flowState + 0x3d) % 128 here, the only write to it in this
                // branch, which comes after the loop, so the loop's parity was fixed for the whole
                // call.
                int stateStep = (state & 0x3d) + (state | 0x3d);
                int stateCounter = stateStep % 128;
                BitVector2.flowCounter = stateCounter;
                int stateParity = stateStep % 2;
                // -1 >>> -shift uses only the low five bits of -shift, which is 32 - shift, so it
                // masks the low shift bits of factor * product. Example: value 3, factor 21, shift
                // 6, product 1 gives mask 63, m = 21 and (21 * 3 + 1) >>> 6 = 64 >>> 6 = 1.
                product = (int) ((factor * product & -1 >>> -shift & 0xffffffffL) * value + product >>> shift);
                int nextStep = ((stateCounter | 0x42) << 1) - (stateCounter ^ 0x42) - 0 - 1;
                BitVector2.flowState = nextStep % 128;
                int nextParity = nextStep % 2;
            }
            int finalCounter = BitVector2.flowCounter;
            int overlap = finalCounter & 0x21;
            int union = -(-(finalCounter ^ 0x21 | overlap));
            int finalStep = ((overlap | union) << 1) - (union ^ overlap);
            BitVector2.flowState = finalStep % 128;
            int finalParity = finalStep % 2;
            result = product;
        }
        return result;
    }

    /**
     * Registers an entry for each power of two from 64 up and for each low-bit prefix of bits - 2
     * that is at least 64. Each entry is the multiply-shift result with value = bits and factor =
     * IntMath.transform(-bits), and keys and values both pass through BitOps.call. On normal
     * completion it returns null; the results live only in the map.
     */
    private static Object fill(Object[] args) {
        // Raw Map, so the Integer keys and values from BitOps.call are put without generic checks.
        Map map = (Map) args[0];
        int bits = ((Number) args[1]).intValue();
        int counter = BitVector2.flowCounter;
        int masked = counter & 7;
        int step = masked + (counter ^ 7 | masked);
        BitVector2.flowState = step % 128;
        int parity = step % 2;
        // ~bits is -bits - 1 and the shifted term adds 2 * bits, and one more is taken off, so
        // this is bits - 2; bits 201 gives 199.
        int reduced = ~bits + ((bits & ~0) << 1) - 0 - 1;
        int negatedWidth = -((Integer) BitOps.call(new Object[]{Integer.valueOf(reduced)}, -563223988,
                563223988, reduced)).intValue();
        // ~-x is x - 1 and ~n is -n - 1, so limit is 32 + negatedWidth. That is 32 minus the
        // BitOps.call result for reduced.
        int limit = 32 - ~-(~negatedWidth & ~0 | negatedWidth & 0) - 1 - 1;
        // Passed as factor to every multiply-shift below, with value = bits and the candidate as
        // shift.
        int inverse = IntMath.transform(-bits);
        int counterBeforeLoop = BitVector2.flowCounter;
        int loopEntryStep = ((counterBeforeLoop ^ 0x67 | counterBeforeLoop & 0x67) << 1)
                - ~-(~counterBeforeLoop & 0x67 | counterBeforeLoop & ~0x67) - 1;
        BitVector2.flowState = loopEntryStep % 128;
        int loopEntryParity = loopEntryStep % 2;
        // index grows by 1 per pass and the loop stops at limit, so a limit of 1 or less adds no
        // entries.
        int index = 1;
        // Registers an entry per qualifying power of two
        while ((index < limit ? 89 : 79) != 79) {
            int loopCounter = BitVector2.flowCounter;
            int loopStep = (loopCounter & 0x71) + (loopCounter | 0x71);
            int loopState = loopStep % 128;
            BitVector2.flowState = loopState;
            int loopParity = loopStep % 2;
            // power is 1 << (index - 1) and first reaches 64 at index 7; Java takes the shift
            // count modulo 32, so index 32 gives Integer.MIN_VALUE, which fails the test below.
            int power = 1 << index + 0 - 1;
            if ((power >= 64 ? 27 : 81) == 27) {
                int powerStep = ((loopState | 0x1d) << 1) - (loopState ^ 0x1d);
                BitVector2.flowCounter = powerStep % 128;
                int powerParity = powerStep % 2;
                // A power whose key is already in the map is skipped, so it is not computed again.
                if ((!map.containsKey((Integer) BitOps.call(new Object[]{Integer.valueOf(power)},
                        1232476270, -1232476269, power)) ? 2 : 15) == 2) {
                    int powerState = BitVector2.flowState;
                    int powerSum = (powerState & 0x1e) + (powerState | 0x1e);
                    int powerDecrement = (powerSum & ~0) + (powerSum | 0xffffffff);
                    BitVector2.flowCounter = powerDecrement % 128;
                    if ((powerDecrement % 2 != 0 ? 2 : 11) == 2) {
                        Integer key = (Integer) BitOps.call(new Object[]{Integer.valueOf(power)},
                                1232476270, -1232476269, power);
                        int entry = ((Integer) dispatch(new Object[]{bits, inverse, power}, -288447555, 288447556,
                                bits)).intValue();
                        map.put(key,
                                (Integer) BitOps.call(new Object[]{Integer.valueOf(entry)},
                                1232476270, -1232476269, entry));
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    // Shift = power: the key is the BitOps.call form of power, and the value is
                    // the BitOps.call form of the multiply-shift of bits, inverse and power.
                    Integer key = (Integer) BitOps.call(new Object[]{Integer.valueOf(power)},
                            1232476270, -1232476269, power);
                    int entry = ((Integer) dispatch(new Object[]{bits, inverse, power}, -288447555, 288447556, bits))
                            .intValue();
                    map.put(key,
                            (Integer) BitOps.call(new Object[]{Integer.valueOf(entry)},
                            1232476270, -1232476269, entry));
                    int powerStateNext = BitVector2.flowState;
                    int powerNext = ((powerStateNext ^ 0x79 | powerStateNext & 0x79) << 1)
                            - ~-(~powerStateNext & 0x79 | powerStateNext & ~0x79) - 1;
                    BitVector2.flowCounter = powerNext % 128;
                    int powerNextParity = powerNext % 2;
                }
            }
            // Tests bit index of bits - 2; when it is set, the bits of bits - 2 below it form a
            // second candidate shift.
            int bit = 1 << index;
            if (((reduced & bit) != 0 ? 81 : 89) != 89) {
                int notBits = ~bits;
                int lowBlend = 0x9ea74c7d & notBits | bits & 0x6158b382;
                int highMask = 0x9ea74c7d & bits;
                int scaledBlend = ~(lowBlend ^ highMask | lowBlend & highMask) * 216;
                int scaledOverlap = 0xfdf251ca & scaledBlend;
                int scaledUnion = -(-(0xfdf251ca ^ scaledBlend | scaledOverlap));
                int firstSum = (scaledOverlap ^ scaledUnion) + ((scaledOverlap & scaledUnion) << 1);
                int complement = ~(bits & ~0) & (bits | 0xffffffff);
                int complementMask = 0x9faf5f7f & complement;
                int complementRest = ~complementMask & (0x9faf5f7f | complement);
                int complementProduct = -(-((complementRest ^ complementMask | complementMask & complementRest) * -216));
                int sumOverlap = firstSum & complementProduct;
                int sumUnion = firstSum ^ complementProduct | sumOverlap;
                int secondSum = (sumOverlap ^ sumUnion) + ((sumUnion & sumOverlap) << 1);
                int cleared = bits & 0;
                int clearedNot = (bits & 0 | notBits & ~0) & ~0;
                int clearedUnion = cleared ^ clearedNot | clearedNot & cleared;
                int constantXor = clearedUnion ^ 0x9ea74c7d;
                int constantAnd = clearedUnion & 0x9ea74c7d;
                int constantUnion = constantXor & constantAnd | constantXor ^ constantAnd;
                int thirdProduct = -(-(((constantUnion | 0xffffffff) & ~(constantUnion & ~0) | 0x7676e8cd) * 216));
                int thirdOverlap = secondSum & thirdProduct;
                int thirdUnion = -(-(secondSum ^ thirdProduct | thirdOverlap));
                int thirdSum = ((thirdOverlap | thirdUnion) << 1) - (thirdUnion ^ thirdOverlap);
                int wideUnion = 0x2dffd59e ^ complement | 0x2dffd59e & complement;
                int wideInverted = wideUnion & 0 | ~wideUnion & ~0;
                int splitBlend = 0xf3006a69 & notBits | bits & 0xcff9596 | 0xf3006a69 & bits;
                int splitMasked = splitBlend & ~0;
                int splitInverted = (splitMasked | ~splitBlend) & (splitMasked & 0 | ~splitMasked & ~0);
                int pairXor = wideInverted ^ splitInverted;
                int pairAnd = splitInverted & wideInverted;
                int pairProduct = (pairAnd & pairXor | pairXor ^ pairAnd) * 520;
                int offsetXor = 0xd11d350a ^ pairProduct;
                int offsetShifted = (pairProduct & 0xd11d350a | offsetXor) << 1;
                int offsetNegated = -offsetXor;
                int fourthSum = (offsetShifted ^ offsetNegated) + ((offsetShifted & offsetNegated) << 1);
                int narrowMask = 0xcff9596 & complement;
                int narrowRest = ~narrowMask & (0xcff9596 | complement);
                int narrowUnion = narrowMask & narrowRest | narrowRest ^ narrowMask;
                int narrowMasked = narrowUnion & ~0;
                int narrowInverted = (narrowUnion | 0xffffffff) & ((narrowMasked | 0xffffffff) & ~(narrowMasked & ~0));
                int tailBlend = notBits & 0xde533a61 | bits & 0x21acc59e;
                int tailMask = 0xde533a61 & bits;
                int tailUnion = tailBlend ^ tailMask | tailBlend & tailMask;
                int tailCleared = tailUnion & 0;
                int tailInverted = (tailUnion & 0 | ~tailUnion & ~0) & ~0;
                int tailMerged = tailCleared ^ tailInverted | tailCleared & tailInverted;
                int tailProduct = (narrowInverted ^ tailMerged | narrowInverted & tailMerged) * -1040;
                int fifthShifted = (fourthSum ^ tailProduct | fourthSum & tailProduct) << 1;
                int fifthNegated = -(tailProduct & ~fourthSum | ~tailProduct & fourthSum);
                int fifthSum = (fifthShifted & fifthNegated) + (fifthNegated | fifthShifted);
                int complementCopy = complement & ~0;
                int complementMerged = complementCopy & cleared | cleared ^ complementCopy;
                int complementInverted = ~(complementMerged & 0x21acc59e | 0x21acc59e ^ complementMerged);
                int spreadBlend = 0xdeffbff7 & complementInverted | ~complementInverted & 0x21004008;
                int spreadMask = complementInverted & 0x21004008;
                int spreadUnion = spreadMask & spreadBlend | spreadBlend ^ spreadMask;
                int valueUnion = 0xde533a61 ^ bits | tailMask;
                int valueInverted = ~valueUnion & ~0 | valueUnion & 0;
                int finalOverlap = spreadUnion & valueInverted;
                int finalExclusive = (spreadUnion | valueInverted) & ~finalOverlap;
                int finalProduct = (finalExclusive & finalOverlap | finalExclusive ^ finalOverlap) * 520;
                int finalShifted = (fifthSum ^ finalProduct | fifthSum & finalProduct) << 1;
                int finalNegated = -(finalProduct & ~fifthSum | ~finalProduct & fifthSum);
                int mixedTotal = (finalShifted ^ finalNegated) + ((finalNegated & finalShifted) << 1);
                // bit + (bit | -1) is bit - 1, so lowerBits = reduced & (bit - 1). With bits 201
                // (reduced 199), index 7 gives 199 & 127 = 71, which is at least 64 and gets an
                // entry; index 6 gives 199 & 63 = 7 and is skipped.
                int lowerBits = (bit & ~0) + (bit | 0xffffffff) & reduced;
                if ((lowerBits >= 64 ? 0 : 1) != 1) {
                    int innerCounter = BitVector2.flowCounter;
                    int innerSum = (innerCounter ^ 0x50) + ((innerCounter & 0x50) << 1);
                    int innerStep = ((innerSum | 0xffffffff) << 1) - ~innerSum;
                    BitVector2.flowState = innerStep % 128;
                    int innerParity = innerStep % 2;
                    if ((!map.containsKey((Integer) BitOps.call(new Object[]{Integer.valueOf(lowerBits)},
                            1232476270, -1232476269, lowerBits)) ? 47 : 76) == 47) {
                        int checkCounter = BitVector2.flowCounter;
                        int checkOverlap = checkCounter & 0x7d;
                        int checkExclusive = (checkCounter | 0x7d) & ~checkOverlap;
                        int checkCarry = -(-(checkOverlap << 1));
                        int checkStep = (checkExclusive & checkCarry) + (checkExclusive | checkCarry);
                        BitVector2.flowState = checkStep % 128;
                        if ((checkStep % 2 == 0 ? 74 : 80) != 80) {
                            Integer key = (Integer) BitOps.call(new Object[]{Integer.valueOf(lowerBits)},
                                    1232476270, -1232476269, lowerBits);
                            int entry = ((Integer) dispatch(new Object[]{bits, inverse, lowerBits}, -288447555, 288447556,
                                    bits)).intValue();
                            map.put(key,
                                    (Integer) BitOps.call(new Object[]{Integer.valueOf(entry)},
                                    1232476270, -1232476269, entry));
                            try {
                                throw null;
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                        Integer key = (Integer) BitOps.call(new Object[]{Integer.valueOf(lowerBits)},
                                1232476270, -1232476269, lowerBits);
                        int entry = ((Integer) dispatch(new Object[]{bits, inverse, lowerBits}, -288447555, 288447556,
                                bits)).intValue();
                        map.put(key,
                                (Integer) BitOps.call(new Object[]{Integer.valueOf(entry)},
                                1232476270, -1232476269, entry));
                    }
                }
            }
            // The carry and negated-difference terms add to index + 0x56, taking 84 leaves index +
            // 2, and the next line's ((s | -1) << 1) - ~s is s - 1, so index grows by exactly 1.
            int indexCarry = (index ^ 0x56 | index & 0x56) << 1;
            int indexDiff = -(index & ~0x56 | ~index & 0x56);
            int indexSum = (indexCarry & indexDiff) + (indexCarry | indexDiff) - 84;
            index = ((indexSum | 0xffffffff) << 1) - ~indexSum;
            int counterStep = BitVector2.flowCounter + 84;
            int counterNext = ~counterStep + ((counterStep & ~0) << 1);
            BitVector2.flowState = counterNext % 128;
            int counterParity = counterNext % 2;
        }
        int endState = BitVector2.flowState;
        int endOverlap = endState & 0x6f;
        // endOverlap + (endState ^ 0x6f | endOverlap) is the sum of both operands, so endStep is
        // flowState + 0x6f; an even endStep returns null.
        int endStep = endOverlap - ~(endState ^ 0x6f | endOverlap) - 1;
        BitVector2.flowCounter = endStep % 128;
        if ((endStep % 2 != 0 ? 71 : 0) == 0) {
            return null;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Keys sum to 0, so dispatch takes the fill path with this map and width.
     */
    private static void initEntries(Map<Integer, Integer> map, int bits) {
        dispatch(new Object[]{map, bits}, -586020067, 586020067, bits);
    }

    /**
     * Keys sum to 1, so dispatch takes the multiply-shift branch, and the boxed Integer is
     * unboxed.
     */
    private static int computeValue(int value, int factor, int shift) {
        return ((Integer) dispatch(new Object[]{value, factor, shift}, -288447555, 288447556, value)).intValue();
    }

    BitVector2(int bits) {
        // ~0xfffe is 0xffff0001, so only a value with bit 0 set and bits 16 to 31 clear passes: 3
        // passes, while 2 and 65537 throw.
        if ((~0xfffe & bits) != 1) {
            throw new IllegalArgumentException();
        }
        this.bits = bits;
        words = bits + 63 >>> 6;
        doubled = words << 1;
        // Keys sum to 0, which routes to fill and populates entries from this width.
        dispatch(new Object[]{entries, bits}, -586020067, 586020067, bits);
    }
}
