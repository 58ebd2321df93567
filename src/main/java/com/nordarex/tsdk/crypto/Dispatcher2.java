package com.nordarex.tsdk.crypto;

// Static helpers for multi-word integer arithmetic on int and long arrays. Each helper takes
// its arguments packed in an Object[] and also advances the two shared counters below. The
// parity of a counter value decides between the normal result and a failing path.
public abstract class Dispatcher2 {
    /**
     * Both counters only ever take values in 0..127, because every assignment is a non-negative
     * sum reduced with % 128.
     */
    private static int phase;
    private static int seed = 1;

    // Decrements slots[expected], slots[expected + 1], ... with borrow while the words wrap
    // to -1. Returns 0 once a word does not wrap, -1 when the index reaches seen.
    private static Object checkSlots(Object[] args) {
        int seen = ((Number) args[0]).intValue();
        int[] slots = (int[]) args[1];
        int expected = ((Number) args[2]).intValue();
        int start = phase;
        int mixed = start + 0x25;
        seed = mixed % 128;
        // An even value here always ends in an ArithmeticException from 40 / 0, which the catch
        // rethrows unchanged.
        if (mixed % 2 == 0) {
            try {
                int zero = 40 / 0;
            } catch (Throwable end) {
                throw end;
            }
        }
        seed = (start + 0x77) % 128;
        while (true) {
            int current = phase;
            if (expected >= seen) {
                seed = (current + 0x73) % 128;
                return -1;
            }
            int step = (current + 0x35) % 128;
            seed = step;
            // Borrow runs upward: a word at 0 becomes -1 (0xFFFFFFFF) and the next word is
            // decremented too, like subtracting 1 from a multi-word number.
            if (--slots[expected] == -1) {
                expected++;
                seed = (current + 0x19) % 128;
                continue;
            }
            phase = (step + 0x67) % 128;
            int next = step + 0x3f;
            phase = next % 128;
            // Reaching a non-wrapping word returns 0 only on an even counter; an odd counter
            // throws NullPointerException instead.
            if (next % 2 == 0) {
                return 0;
            }
            throw new NullPointerException();
        }
    }

    // out[i] = hi1[i] + hi2[i] + out[i] with carry for i in [0, seen); returns the final carry.
    private static Object addWithCarry(Object[] args) {
        int seen = ((Number) args[0]).intValue();
        int[] hi1 = (int[]) args[1];
        int[] hi2 = (int[]) args[2];
        int[] out = (int[]) args[3];
        long acc = 0L;
        for (int word = 0; word < seen;) {
            phase = (seed + 0x77) % 128;
            // Masking with 0xFFFFFFFFL treats each word as unsigned. Three all-ones words sum to
            // 0x2FFFFFFFD, so out gets 0xFFFFFFFD and the carry is 2; the carry never exceeds 2.
            acc += (hi1[word] & 0xFFFFFFFFL) + (hi2[word] & 0xFFFFFFFFL) + (out[word] & 0xFFFFFFFFL);
            out[word] = (int) acc;
            acc >>>= 32;
            word += 2 - 0 - 1;
            phase = (seed + 0x0f) % 128;
        }
        int result = (int) acc;
        int mixed = seed + 49;
        phase = mixed % 128;
        if (mixed % 2 == 0) {
            return result;
        }
        throw new NullPointerException();
    }

    // Adds hi1 * seen + hi2 * scaleLo (16 words each, unsigned) into out[16..32) and returns
    // the carry out of the top word.
    private static Object multiplyAccumulate(Object[] args) {
        int seen = ((Number) args[0]).intValue();
        int[] hi1 = (int[]) args[1];
        int scaleLo = ((Number) args[2]).intValue();
        int[] hi2 = (int[]) args[3];
        int[] out = (int[]) args[4];
        int step = (seed + 113) % 128;
        phase = step;
        // The multipliers are zero-extended, so a negative int counts as a value up to 2^32 - 1.
        long cursor = seen & 0xFFFFFFFFL;
        long scaleHi = scaleLo & 0xFFFFFFFFL;
        seed = (step + 0x35) % 128;
        long acc = 0L;
        int lane = 0;
        do {
            // Only the low 16 words of hi1 and hi2 are read, while out is read and written at lane
            // + 16.
            long sum = (hi1[lane] & 0xFFFFFFFFL) * cursor + (hi2[lane] & 0xFFFFFFFFL) * scaleHi
                    + (out[lane + 16] & 0xFFFFFFFFL) + acc;
            out[lane + 16] = (int) sum;
            acc = sum >>> 32;
            lane++;
        } while (lane < 16);
        int mixed = (phase + 0x3b) % 128;
        seed = mixed;
        int result = (int) acc;
        int next = mixed + 0x41;
        phase = next % 128;
        if (next % 2 == 0) {
            return result;
        }
        throw new NullPointerException();
    }

    // Shifts the 16 words hi1[16..32) right by 9 bits into shifted[0..16), filling the top
    // word's high bits from keep. Returns the low 9 bits of hi1[16] moved to the top.
    private static Object shiftCopy(Object[] args) {
        int[] hi1 = (int[]) args[0];
        int keep = ((Number) args[1]).intValue();
        int[] shifted = (int[]) args[2];
        int carry = keep;
        int step = (phase + 0x7b) % 128;
        seed = step;
        phase = (step + 0x79) % 128;
        int word = 16;
        while (true) {
            word--;
            if (word < 0) {
                // When the loop ends, carry holds hi1[16], so its low 9 bits land in the top 9
                // bits of the result.
                int result = carry << 23;
                int mixed = seed + 105;
                phase = mixed % 128;
                if (mixed % 2 == 0) {
                    return result;
                }
                throw new NullPointerException();
            }
            int current = (phase + 0x79) % 128;
            seed = current;
            int next = hi1[word + 16];
            // The 9 bits dropped from one word enter the top of the word below. For example,
            // hi1[17] = 0x1FF puts 0xFF800000 into the high bits of shifted[0].
            shifted[word] = (next >>> 9) | (carry << 23);
            phase = (current + 0x23) % 128;
            carry = next;
        }
    }

    // Decrements the 16 words of slots with borrow while they wrap to -1. Returns 0 once a
    // word does not wrap, -1 when all of them wrapped.
    private static Object decrementArray(Object[] args) {
        int[] slots = (int[]) args[0];
        int start = seed + 0x1d;
        phase = start % 128;
        int word = start % 2 != 0 ? 1 : 0;
        while (word < 16) {
            int current = seed;
            int mixed = current + 0x41;
            int step = mixed % 128;
            phase = step;
            boolean wrapped;
            if (mixed % 2 == 0) {
                wrapped = --slots[word] == -1;
            } else {
                wrapped = (slots[word] %= 1) == -1;
            }
            if (wrapped) {
                word++;
                phase = (current + 0x29) % 128;
                continue;
            }
            int next = step + 0x69;
            seed = next % 128;
            if (next % 2 != 0) {
                return 0;
            }
            throw new NullPointerException();
        }
        int mixed = seed + 79;
        phase = mixed % 128;
        if (mixed % 2 == 0) {
            return -1;
        }
        throw new NullPointerException();
    }

    // Shifts 9 longs hi1[keep..keep + 9) left by one bit into shifted[bit..bit + 9), taking the
    // incoming low bit from the top of carry. Returns the bit shifted out of the last word.
    private static Object shiftLongs(Object[] args) {
        long[] hi1 = (long[]) args[0];
        int keep = ((Number) args[1]).intValue();
        long carry = ((Number) args[2]).longValue();
        long[] shifted = (long[]) args[3];
        int bit = ((Number) args[4]).intValue();
        int step = (seed + 9) % 128;
        phase = step;
        seed = (step + 27) % 128;
        int word = 0;
        while (word < 9) {
            int current = (phase + 0x15) % 128;
            seed = current;
            long next = hi1[keep + word];
            // carry >>> 63 brings in the top bit of the previous word. With carry =
            // 0x8000000000000000 and next = 1, the stored word is 3.
            shifted[word + bit] = next << 1 | carry >>> 63;
            word++;
            phase = (current + 3) % 128;
            carry = next;
        }
        long tail = carry >>> 63;
        int mixed = seed + 0x7d;
        phase = mixed % 128;
        if (mixed % 2 != 0) {
            try {
                int zero = 47 / 0;
                return tail;
            } catch (Throwable end) {
                throw end;
            }
        }
        return tail;
    }
}
