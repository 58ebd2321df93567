/*
 * Unsigned multi-word arithmetic on little-endian arrays, where word 0 holds the lowest 32 or 64
 * bits: carry-propagating add, borrow-propagating subtract, single-word increment and decrement, a
 * 16-word multiply-accumulate into an upper half, fixed bit shifts, unsigned comparison, and
 * splitting a BigInteger into 64-bit words. Private helpers read positional arguments from an
 * Object[]. The public overloads pack their parameters into an Object[] and pass it to dispatch
 * with a pair of int keys and a seed, which is either one of their int arguments or the low 32
 * bits of the current time. Three pairs of static counters are stepped modulo 128 as helpers run,
 * and each parity test reads values left by earlier calls, so whether a call returns or throws
 * depends on the order of all previous calls. Some helpers pass part of their work, such as a
 * carry or borrow leaving word 0, on through dispatch.
 */
package com.nordarex.tsdk.crypto;

import java.math.BigInteger;

// Static helpers for multi-word integer arithmetic on int and long arrays. Each helper takes
// its arguments packed in an Object[] and also advances the two shared counters below. The
// parity of a counter value decides between the normal result and a failing path.
public abstract class Dispatcher2 {
    /** The hidden dispatch table's entry point, which picks the helper from the keys; the table is not available. */
    public static Object dispatch(Object[] args, int key, int check, int seed) {
        throw new UnsupportedOperationException();
    }

    /**
     * Both counters start at 0 and 1, and every write stores a value reduced modulo 128, so they
     * stay in 0..127. Each helper from checkSlots to shiftLongs reads and rewrites them.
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
        // When start + 0x25 is even, the division by zero throws ArithmeticException before any
        // slot is read or written, so the array is left unchanged on that path.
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
            // seen is an exclusive upper bound on the index, so a start index already at or past
            // it returns -1 without touching slots.
            if (expected >= seen) {
                seed = (current + 0x73) % 128;
                return -1;
            }
            int step = (current + 0x35) % 128;
            seed = step;
            // A word that was 0 becomes -1 (0xFFFFFFFF) and the borrow moves to the next word. For
            // example, slots {0, 0, 5} with expected 0 and seen 3 become {-1, -1, 4}, and the loop
            // stops at word 2.
            if (--slots[expected] == -1) {
                expected++;
                seed = (current + 0x19) % 128;
                continue;
            }
            phase = (step + 0x67) % 128;
            int next = step + 0x3f;
            phase = next % 128;
            // The decrement has already been stored when this parity test runs, so the
            // NullPointerException path still leaves the array changed.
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
        // Each step adds three unsigned words plus a carry of at most 2, which is at most 3 *
        // 0xFFFFFFFF + 2 and fits easily in a long. The low 32 bits go to out and the rest becomes
        // the next carry.
        long acc = 0L;
        for (int word = 0; word < seen;) {
            phase = (seed + 0x77) % 128;
            acc += (hi1[word] & 0xFFFFFFFFL) + (hi2[word] & 0xFFFFFFFFL) + (out[word] & 0xFFFFFFFFL);
            out[word] = (int) acc;
            // The unsigned shift keeps the carry in 0..2. For example, three words of 0xFFFFFFFF
            // sum to 0x2FFFFFFFD, which stores 0xFFFFFFFD and carries 2.
            acc >>>= 32;
            word += 2 - 0 - 1;
            phase = (seed + 0x0f) % 128;
        }
        int result = (int) acc;
        int mixed = seed + 49;
        phase = mixed % 128;
        // The carry is returned only when seed + 49 is even; out has already been fully written
        // either way.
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
        // Masking with 0xFFFFFFFFL reads both multipliers as unsigned, so a negative int such as
        // -1 counts as 0xFFFFFFFF.
        long cursor = seen & 0xFFFFFFFFL;
        long scaleHi = scaleLo & 0xFFFFFFFFL;
        seed = (step + 0x35) % 128;
        long acc = 0L;
        int lane = 0;
        do {
            // With every term at most 0xFFFFFFFF, (2^32 - 1)^2 + 2 * (2^32 - 1) equals 2^64 - 1.
            // So sum fits in 64 unsigned bits and the >>> shifts below read it correctly; part has
            // the same bound.
            long sum = (hi1[lane] & 0xFFFFFFFFL) * cursor + (out[lane + 16] & 0xFFFFFFFFL)
                    + (acc & 0xFFFFFFFFL);
            long part = (hi2[lane] & 0xFFFFFFFFL) * scaleHi + (sum & 0xFFFFFFFFL);
            out[lane + 16] = (int) part;
            // The carry is kept in two pieces. Its low half is added into the next lane's sum and
            // its high half goes directly into the next carry, so no intermediate exceeds 64
            // unsigned bits.
            acc = (sum >>> 32) + (part >>> 32) + (acc >>> 32);
            lane++;
        } while (lane < 16);
        int mixed = (phase + 0x3b) % 128;
        seed = mixed;
        // Only the low 32 bits of the last carry are returned; any higher bits are dropped.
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
        // Words are processed from 15 down to 0 so that each output word takes its top 9 bits from
        // the low 9 bits of the word above, held in carry. Word 15 takes them from keep.
        int word = 16;
        while (true) {
            word--;
            if (word < 0) {
                // After the loop, carry holds hi1[16], so its low 9 bits, which the shift dropped,
                // come back in the top 9 bits of the result.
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
            // For example, hi1[31] = 0x200 with keep 0 gives shifted[15] = 1. Any of the low bits
            // 0x1FF in hi1[31] move into the top 9 bits of shifted[14].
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
        // The scan starts at word 0 only when seed + 0x1d is even; otherwise word 0 is skipped and
        // the scan starts at word 1.
        int word = start % 2 != 0 ? 1 : 0;
        while (word < 16) {
            int current = seed;
            int mixed = current + 0x41;
            int step = mixed % 128;
            phase = step;
            boolean wrapped;
            if (mixed % 2 == 0) {
                // The same borrow rule as checkSlots, over a fixed 16 words. For example, {0, 0,
                // 3, ...} becomes {-1, -1, 2, ...} and the method returns at word 2.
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
            // Returning 0 needs next to be odd; otherwise NullPointerException is thrown with the
            // decrement already stored.
            if (next % 2 != 0) {
                return 0;
            }
            throw new NullPointerException();
        }
        // Reaching here means every visited word wrapped to -1; -1 is returned only when seed + 79
        // is even.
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
        // The loop runs from the low word to the high word, so carry holds the previous source
        // word and its top bit becomes the next word's bottom bit.
        while (word < 9) {
            int current = (phase + 0x15) % 128;
            seed = current;
            long next = hi1[keep + word];
            // For example, next = 0x8000000000000001 with carry 0 stores 2, and the following word
            // receives 1 in its bottom bit.
            shifted[word + bit] = next << 1 | carry >>> 63;
            word++;
            phase = (current + 3) % 128;
            carry = next;
        }
        // tail is the top bit of hi1[keep + 8], the bit pushed out of the window. It is returned
        // only when seed + 0x7d is even.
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

	// Rolling counters whose parity selects the branch taken in each helper
	private static int primaryCounter;
	private static int secondaryCounter = 1;

	/**
	 * Compares x and y word by word from a top index downward as unsigned numbers and returns 1,
	 * -1 or 0 like compareTo. Equal words are skipped.
	 */
	private static Object findMismatch(Object[] args) {
		int n = ((Number) args[0]).intValue();
		int[] x = (int[]) args[1];
		int[] y = (int[]) args[2];
		int state = primaryCounter;
		int step = state + 0x17;
		secondaryCounter = step % 128;
		int i;
		if (step % 2 == 0) {
			n += 77;
			i = n - 1;
		} else {
			i = n - 1;
		}
		secondaryCounter = (state + 0x4d) % 128;
		while (i >= 0) {
			int current = primaryCounter;
			int check = current + 0x4b;
			secondaryCounter = check % 128;
			if (check % 2 != 0) {
				// unsigned comparison by flipping the sign bit
				int xi = x[i] ^ Integer.MIN_VALUE;
				int yi = y[i] ^ Integer.MIN_VALUE;
				// For example, x[i] = 0xFFFFFFFF and y[i] = 1 become 0x7FFFFFFF and 0x80000001.
				// The first is the larger signed int, matching the unsigned order.
				if (xi >= yi) {
					if (xi <= yi) {
						i--;
						secondaryCounter = (current + 9) % 128;
						continue;
					}
					// Whenever this branch returns, result is 1: returning needs last to be even,
					// which makes nextMod and next odd, so the ternary yields 1.
					int next = current + 29;
					int nextMod = next % 128;
					secondaryCounter = nextMod;
					int result = next % 2 != 0 ? 1 : 0;
					int last = nextMod + 0x1d;
					primaryCounter = last % 128;
					if (last % 2 == 0) {
						return result;
					}
					throw null;
				}
				// x[i] below y[i] returns -1, or throws ArithmeticException when current + 0x17 is
				// even.
				int next = current + 0x17;
				secondaryCounter = next % 128;
				if (next % 2 == 0) {
					int trap = 99 / 0;
				}
				return -1;
			}
			int xi = x[i];
			int yi = y[i];
			throw null;
		}
		// Reached only when every compared word matched; 0 is returned when secondaryCounter +
		// 0x57 is even.
		int last = secondaryCounter + 0x57;
		primaryCounter = last % 128;
		if (last % 2 != 0) {
			int trap = 58 / 0;
		}
		return 0;
	}

	/**
	 * Allocates n zero-filled words. A negative n throws NegativeArraySizeException, and the array
	 * is returned only when primaryCounter + 61 is odd.
	 */
	private static Object allocateInts(Object[] args) {
		int n = ((Number) args[0]).intValue();
		int step = primaryCounter + 61;
		secondaryCounter = step % 128;
		boolean odd = step % 2 != 0;
		int[] words = new int[n];
		if (!odd) {
			int trap = 30 / 0;
		}
		return words;
	}

	/**
	 * Tests word-by-word equality from index n - 1 down to 0. An n of zero or less returns TRUE at
	 * once, and the first differing word returns FALSE.
	 */
	private static Object compareArrays(Object[] args) {
		int n = ((Number) args[0]).intValue();
		int[] a = (int[]) args[1];
		int[] b = (int[]) args[2];
		int step = secondaryCounter + 15;
		int state = primaryCounter = step % 128;
		int i = n - 1;
		secondaryCounter = (state + 39) % 128;
		while (true) {
			if (i < 0) {
				primaryCounter = (secondaryCounter + 9) % 128;
				return Boolean.TRUE;
			}
			int current = secondaryCounter;
			int check = current + 121;
			primaryCounter = check % 128;
			// Only an even check compares the words; an odd one reads them and then throws
			// NullPointerException.
			if (check % 2 == 0) {
				if (a[i] != b[i]) {
					primaryCounter = (current + 0x6d) % 128;
					primaryCounter = (current + 0x3f) % 128;
					return Boolean.FALSE;
				}
				i--;
				primaryCounter = (current + 0x3d) % 128;
				continue;
			}
			int ai = a[i];
			int bi = b[i];
			throw null;
		}
	}

	/**
	 * Tests whether the little-endian value in z[0..n) equals one: z[0] must be 1 and z[1] through
	 * z[n - 1] must be zero, so {1, 0, 0} with n 3 gives TRUE and {1, 0, 4} gives FALSE. z[0] is
	 * read before n is checked, so z needs at least one element even when n is zero.
	 */
	private static Object scanFlags(Object[] args) {
		int n = ((Number) args[0]).intValue();
		int[] z = (int[]) args[1];
		int state = primaryCounter;
		int step = state + 0x73;
		int stepMod = step % 128;
		secondaryCounter = stepMod;
		if (z[0] == 1) {
			primaryCounter = (stepMod + 0x31) % 128;
			int i = 1;
			while (true) {
				if (i >= n) {
					primaryCounter = (secondaryCounter + 0x5b) % 128;
					return Boolean.TRUE;
				}
				int current = primaryCounter;
				int check = current + 0x75;
				int checkMod = check % 128;
				secondaryCounter = checkMod;
				boolean nonZero;
				// Only an odd check reaches the plain comparison; an even one throws
				// ArithmeticException after reading z[i].
				if (check % 2 == 0) {
					int zi = z[i];
					int trap = 32 / 0;
					nonZero = zi != 0;
				} else {
					nonZero = z[i] != 0;
				}
				if (nonZero) {
					primaryCounter = (checkMod + 1) % 128;
					return Boolean.FALSE;
				}
				i++;
				secondaryCounter = (current + 0x13) % 128;
			}
		}
		int next = state + 1;
		secondaryCounter = next % 128;
		boolean result = next % 2 == 0;
		secondaryCounter = (state + 0x6f) % 128;
		return result;
	}

	/**
	 * On the odd-step path, subtracts the constant 2147483649 (2^31 + 1) from the little-endian
	 * value in a, handling word 0 here and passing any borrow on.
	 */
	private static Object subtractLong(Object[] args) {
		int[] a = (int[]) args[0];
		int state = primaryCounter;
		int step = state + 0x2b;
		secondaryCounter = step % 128;
		if (step % 2 != 0) {
			// Word 0 is read unsigned before subtracting. 0xFFFFFFFF leaves 0x7FFFFFFE with no
			// borrow, while 0 gives -2147483649, stores 0x7FFFFFFF and leaves -1 in the upper
			// half.
			long cur = (0xFFFFFFFFL & a[0]) - 2147483649L;
			a[0] = (int) cur;
			// A zero upper half means no borrow left word 0, so the method returns without
			// touching the other words.
			if (cur >> 32 == 0L) {
				int next = state + 49;
				secondaryCounter = next % 128;
				return (next % 2 != 0 ? 1 : 0) ^ 1;
			}
		} else {
			long cur = a[0] * 4294967295L & 0x80000001L;
			a[1] = (int) cur;
			if (cur << 17 == 1L) {
				int next = state + 49;
				secondaryCounter = next % 128;
				return (next % 2 != 0 ? 1 : 0) ^ 1;
			}
		}
		// On borrow, passes word count 5, a and start index 1, the argument shape checkSlots
		// reads, with the same key pair as apply(int, int[], int). The value returned is whatever
		// that call returns.
		int result = ((Integer) dispatch(new Object[]{Integer.valueOf(5), a, Integer.valueOf(1)}, -476253622, 476253668,
				5)).intValue();
		int last = secondaryCounter + 0x33;
		primaryCounter = last % 128;
		if (last % 2 != 0) {
			int trap = 8 / 0;
		}
		return result;
	}

	/**
	 * Writes r = a - b limb by limb and returns the final borrow: -1 when a
	 * is below b, 0 otherwise. Each limb is read before r at the same index is written, so r may
	 * be a or b.
	 */
	private static Object subtractWithBorrow(Object[] args) {
		int n = ((Number) args[0]).intValue();
		int[] a = (int[]) args[1];
		int[] b = (int[]) args[2];
		int[] r = (int[]) args[3];
		primaryCounter = (secondaryCounter + 39) % 128;
		long cur = 0L;
		int i = 0;
		while (true) {
			if (i >= n) {
				int result = (int) cur;
				int last = secondaryCounter + 0x39;
				primaryCounter = last % 128;
				// The borrow is returned only when secondaryCounter + 0x39 is even; r is fully
				// written either way.
				if (last % 2 == 0) {
					return result;
				}
				throw null;
			}
			int current = secondaryCounter;
			primaryCounter = (current + 0x5f) % 128;
			// Both limbs are widened unsigned, so each sum lies between -2^32 and 2^32 - 1 and
			// never overflows. For example, a = {0} and b = {1} store 0xFFFFFFFF and leave a
			// borrow of -1.
			long sum = cur + ((a[i] & 0xFFFFFFFFL) - (b[i] & 0xFFFFFFFFL));
			r[i] = (int) sum;
			// The signed shift turns the high half into 0 or -1, the borrow taken into the next
			// limb.
			cur = sum >> 32;
			i++;
			primaryCounter = (current + 0x63) % 128;
		}
	}

	/**
	 * On the even-step path, adds the single unsigned word bm into the little-endian value in r,
	 * handling word 0 here and passing any carry on.
	 */
	private static Object addModulo(Object[] args) {
		int n = ((Number) args[0]).intValue();
		int bm = ((Number) args[1]).intValue();
		int[] r = (int[]) args[2];
		int step = secondaryCounter + 0x21;
		int stepMod = step % 128;
		primaryCounter = stepMod;
		if (step % 2 == 0) {
			// For example, r[0] = 0xFFFFFFFF and bm = 1 give 0x100000000: r[0] becomes 0 and the
			// carry goes to word 1.
			long cur = (bm & 0xFFFFFFFFL) + (0xFFFFFFFFL & r[0]);
			r[0] = (int) cur;
			if (cur >>> 32 == 0L) {
				int next = stepMod + 0x61;
				secondaryCounter = next % 128;
				return (next % 2 != 0 ? 1 : 0) ^ 1;
			}
		} else {
			long cur = bm % 4294967295L % (0xFFFFFFFFL | r[1]);
			r[0] = (int) cur;
			if (cur >> 116 == 1L) {
				int next = stepMod + 0x61;
				secondaryCounter = next % 128;
				return (next % 2 != 0 ? 1 : 0) ^ 1;
			}
		}
		// On carry, passes n, r and start index 1, the argument shape do_compare_and_replace
		// reads, with the same key pair as compute(int, int[], int).
		int result = ((Integer) dispatch(new Object[]{Integer.valueOf(n), r, Integer.valueOf(1)}, -334977830,
				334977834, n)).intValue();
		int last = secondaryCounter + 0x73;
		primaryCounter = last % 128;
		if (last % 2 != 0) {
			int trap = 46 / 0;
		}
		return result;
	}

	/**
	 * On the odd-step path, returns the low bit of z[0], which is 1 exactly when the little-endian
	 * value in z is odd.
	 */
	private static Object firstBit(Object[] args) {
		int[] z = (int[]) args[0];
		int state = primaryCounter;
		int step = state + 0x63;
		secondaryCounter = step % 128;
		int bit = step % 2 != 0 ? z[0] & 1 : z[1] & 0;
		int last = state + 0x21;
		secondaryCounter = last % 128;
		// The bit is returned only when state + 0x21 is odd.
		if (last % 2 != 0) {
			return bit;
		}
		throw null;
	}

    
    // Control-flow counters shared by the methods of this class
    private static int flowState;
    private static int flowSeed = 1;
    
    // Adds one to outputArray[loopIndex], carrying into the following words while a word wraps to zero.
    // Returns 0 once the carry is absorbed and 1 when it runs past count.
    private static Object do_compare_and_replace(Object[] data){
        Integer result = 0;
        int count = ((Number) data[0]).intValue();
        int[] outputArray = (int[]) data[1];
        int loopIndex = ((Number) data[2]).intValue();
        // An even entry throws ArithmeticException before any word is written.
        int entry = flowState + 0x23;
        flowSeed = entry % 128;
        if (entry % 2 == 0) {
            int trap = 19 / 0;
        }
        while (loopIndex < count) {
            int state = (flowSeed + 0x1d) % 128;
            flowState = state;
            // Adding 1 wraps 0xFFFFFFFF to 0, which is when the carry continues. For example,
            // {0xFFFFFFFF, 0xFFFFFFFF, 7} from index 0 with count 3 becomes {0, 0, 8}.
            outputArray[loopIndex] = outputArray[loopIndex] + 1;
            if (outputArray[loopIndex] != 0) {
                flowSeed = (state + 0x65) % 128;
                int check = state + 0x6d;
                flowSeed = check % 128;
                // The increment is already stored when this test runs, so the ArithmeticException
                // path below still leaves the array changed.
                if (check % 2 != 0) {
                    return result;
                }
                int trap = 16 / 0;
                return result;
            }
            loopIndex = loopIndex + 1;
            flowSeed = (state + 0x23) % 128;
        }
        // Reached when every word from loopIndex to count - 1 wrapped, or when loopIndex already
        // equals or exceeds count; the 1 returned is the carry out of the top word.
        int exit = flowSeed + 0x57;
        flowState = exit % 128;
        if (exit % 2 == 0) {
            return 1;
        }
        throw null;
    }

    // Allocates a zero-filled long array of the requested length.
    private static Object do_expand_and_fill(Object[] data){
        int digitCount = ((Number) data[0]).intValue();
        // This local seed shadows the static field of the same name, so only flowSeed and
        // flowState are written here.
        int seed = (flowState + 0x63) % 128;
        flowSeed = seed;
        // Java zero-fills the new array; a negative digitCount throws NegativeArraySizeException.
        long[] xor2 = new long[digitCount];
        int next = seed + 0x5d;
        flowState = next % 128;
        if (next % 2 == 0) {
            return xor2;
        }
        int trap = 31 / 0;
        return xor2;
    }

    // Splits a non-negative value of at most digitCount bits into 64-bit words, lowest word first.
    private static Object do_split_to_xor1(Object[] data){
        int digitCount = ((Number) data[0]).intValue();
        BigInteger xor1Total = (BigInteger) data[1];
        flowState = (flowSeed + 0x75) % 128;
        // A negative value skips straight to the IllegalArgumentException below, as does one whose
        // bit length exceeds digitCount.
        if (xor1Total.signum() >= 0) {
            int check = flowState + 0x13;
            flowSeed = check % 128;
            if (check % 2 == 0) {
                xor1Total.bitLength();
                throw null;
            }
            if (xor1Total.bitLength() <= digitCount) {
                // number of 64-bit words needed for digitCount bits
                int chunks = (digitCount + 63) >> 6;
                // Allocates through dispatch with the one-element argument shape
                // do_expand_and_fill reads and the same key pair as apply(int).
                long[] xor2 = (long[]) dispatch(new Object[]{chunks}, -105210407, 105210409, chunks);
                flowState = (flowSeed + 3) % 128;
                int i = 0;
                while (i < chunks) {
                    int step = flowSeed + 0x4b;
                    flowState = step % 128;
                    if (step % 2 == 0) {
                        // longValue keeps the low 64 bits, so 2^64 + 5 with digitCount 128 yields
                        // {5, 1}.
                        xor2[i] = xor1Total.longValue();
                        xor1Total = xor1Total.shiftRight(64);
                        // Adding 2 here and taking 1 at the end of the loop body moves on by
                        // exactly one word.
                        i += 2;
                    } else {
                        xor2[i] = xor1Total.longValue();
                        xor1Total = xor1Total.shiftRight(108);
                        i += 107;
                    }
                    i--;
                    flowState = (flowSeed + 0xf) % 128;
                }
                flowState = (flowSeed + 0x1d) % 128;
                return xor2;
            }
        }
        throw new IllegalArgumentException();
    }

    public static void invoke(int[] inputArray){
        dispatch(new Object[]{inputArray}, 1962690199, -1962690192, (int)System.currentTimeMillis());
    }

   
    public static BigInteger invoke(int arrayLength, int[] inputArray){
        return (BigInteger)dispatch(new Object[]{arrayLength, inputArray}, 1399692685, -1399692640, arrayLength);
    }

    public static int apply(int[] inputArray){
        // The (int) cast on the Object result unboxes through Integer, so a null result throws
        // NullPointerException and any other boxed type throws ClassCastException.
        return (int)dispatch(new Object[]{inputArray}, 1202632830, -1202632798, (int)System.currentTimeMillis());
    }

    public static int apply(int count, int[] pad, int[]st, int loopIndex){
        return (int)dispatch(new Object[]{count, pad, st,loopIndex}, 185501673, -185501654, count);
    }

    
    public static int process(int count, int[] responseArray, int[] pad){
        return (int)dispatch(new Object[]{count,responseArray,pad}, -393169457, 393169465, count);
    }

    
    public static int run(int count, int loopIndex, int[] responseArray){
        return (int)dispatch(new Object[]{count,loopIndex,responseArray}, 1436372731, -1436372714, count);
    }

    public static int compute(int count, int[] st, int[] pad, int[] responseArray){
        return (int)dispatch(new Object[]{count,st,pad, responseArray}, 1163609639, -1163609608, count);
    }

    public static long call(long[] data, long otp, long[] expectedArray)
    {
        // The (long) cast needs a Long result in the same way, and this overload seeds with the
        // current time rather than a count.
        return (long)dispatch(new Object[]{data,otp, expectedArray}, -571982284, 571982309, (int)System.currentTimeMillis());
    }


    public static int compute(int count, int[] responseArray, int loopIndex, int[] e){
         return (int)dispatch(new Object[]{count, responseArray, loopIndex, e}, 1073866653, -1073866639, count);
  
    }

    public static long run(int dataArrayLength, long[] dataArray, long otp)
    {
        return (long)dispatch(new Object[]{dataArrayLength, dataArray,otp}, 1649898033, -1649898022, dataArrayLength);
   
    }

    public static int run(int count, int[] e, int otp){
        return (int)dispatch(new Object[]{count, e, otp}, 192775584, -192775578, count);
    }

    public static long call(long[] data, int index, long otp, long[] expectedArray, int ignore){
        
        return (long)dispatch(new Object[]{data,index,otp, expectedArray,ignore}, 455830954, -455830916, index);
 
    }

    public static int compute(int[] data, int sIndex, int[] responseArray){
        return (int)dispatch(new Object[]{data,sIndex,responseArray}, -658859354, 658859372, sIndex);
    }


    public static int invoke(int count, int[] data, int startOffset, int[] responseArray){
        return (int)dispatch(new Object[]{count,data,startOffset,responseArray}, -203449177, 203449177, count);
    }


    public static int invoke(int count, int[] data, int loopIndex){
        return (int)dispatch(new Object[]{count,data,loopIndex}, -922866614, 922866637, count);
    }

    public static int call(int[] data, int index, int[] responseArray){
        return (int)dispatch(new Object[]{data,index,responseArray}, 1096457433, -1096457392, index);
    }

    public static int apply( int count, int[] data, int startOffset, int responseIndex){
        return (int)dispatch(new Object[]{count, data, startOffset, responseIndex}, 82580875, -82580835, count);
    }

    public static int apply( int[] response, int startOffset){
        // Seeds with startOffset, the only int parameter.
        return (int)dispatch(new Object[]{response, startOffset}, 1537513003, -1537512998, startOffset);
    }

    public static int lookup(int count, int[] destData, int[] responseArray){
        return (int)dispatch(new Object[]{count, destData, responseArray}, 1042525156, -1042525146, count);
    }

     public static int call(int count, int[] dataArray, int startOffset, int[] st, int[] response){
        return (int)dispatch(new Object[]{count, dataArray, startOffset, st, response}, 181686940, -181686898, count);
    }


    public static int fetch(int count, int[] data, int[] st){
        return (int)dispatch(new Object[]{count,data, st}, -1389925196, 1389925224, count);
    }

    public static boolean run(int count, int[] data){
        // The boolean cast needs a Boolean result, the type compareArrays and scanFlags return.
        return (boolean)dispatch(new Object[]{count,data}, -1867411362, 1867411371, count);
    }

    public static boolean compute(int count, int[] data){
        return (boolean)dispatch(new Object[]{count,data}, -1519002500, 1519002533, count);
    }

    public static int run(int count, int[] data, int startOffset, int endOffset){
        return (int)dispatch(new Object[]{count,data,startOffset,endOffset}, -1267098202, 1267098218, count);
    }

    public static int compute(int count, int[] dataArray, int startOffset){
        // Uses the key pair addModulo passes when a carry leaves word 0, with the same argument
        // order of count, array and start index.
        return (int)dispatch(new Object[]{count,dataArray,startOffset}, -334977830, 334977834, count);
    }
    

    public static int call(int count, int[] dataArray, int[] responseArray)
    { 
        return (int)dispatch(new Object[]{count, dataArray, responseArray}, 45434559, -45434544, count);
    }

    public static int run(int[] dataArray)
    { 
        return (int)dispatch(new Object[]{dataArray}, 566536039, -566536019, (int)System.currentTimeMillis());
    }


    public static boolean compute(int ignore, int[] dataArray, int[] recomputedDataArray)
    { 
        return (boolean)dispatch(new Object[]{ignore, dataArray, recomputedDataArray}, -1494727237, 1494727263, ignore);
    }

   public static int call(int[] dataArray)
    { 
        return (int)dispatch(new Object[]{dataArray}, -1549720553, 1549720582, (int)System.currentTimeMillis());
    }

    public static long[] apply(int ignore, BigInteger bigInteger)
    { 
        // Takes the (int, BigInteger) argument shape that do_split_to_xor1 reads, and is declared
        // to return long[].
        return (long[])dispatch(new Object[]{ignore, bigInteger}, -118712739, 118712740, ignore);
    }

    public static int[] call(int ignore, BigInteger currentTimeInMillis)
    { 
        return (int[])dispatch(new Object[]{ignore, currentTimeInMillis}, -1994036753, 1994036774, ignore);
    }

    public static int apply(int ignore, int[] dataArray)
    { 
        return (int)dispatch(new Object[]{ignore, dataArray}, 1476391094, -1476391050, ignore);
    }

    public static int call(int arrayLength, int[] inputArray){
        
         return (int)dispatch(new Object[]{arrayLength, inputArray}, -448638961, 448638988, arrayLength);
    }

    public static boolean invoke(int ignore, int[] dataArray, int[] recomputedDataArray){  
          return (boolean)dispatch(new Object[]{ignore, dataArray, recomputedDataArray}, -1353633279, 1353633313, ignore);
        
    }

   
    public static int apply(int arrayLength, int[] inputArray, int secretMessage){
        // Same key pair and argument order as subtractLong's borrow call, where the count is 5 and
        // the start index is 1.
        return (int)dispatch(new Object[]{arrayLength,inputArray,secretMessage}, -476253622, 476253668, arrayLength);
    }

    
    public static int compute(int[] dataArray)
    { 
        return (int)dispatch(new Object[]{dataArray}, -445496399, 445496438, (int)System.currentTimeMillis());
    }

    public static long[] apply(int arrayLength)
    {
        // Same key pair as the word allocation in do_split_to_xor1, and declared to return long[].
        return (long[])dispatch(new Object[]{arrayLength}, -105210407, 105210409, arrayLength);
    }

    public static int[] compute(int arrayLength)
    {
        // Takes a single length like allocateInts and is declared to return int[].
        return (int[])dispatch(new Object[]{arrayLength}, -1585746473, 1585746509, arrayLength);
    }

    public static int run(int ignore, int[] dataArray, int[] validationArray){
                return (int)dispatch(new Object[]{ignore, dataArray,validationArray}, 1026010017, -1026009980, ignore);   
    }

    public static int invoke(int ignore, int[] dataArray, int[] validationArray, int[] recomputedDataArray){
        return (int)dispatch(new Object[]{ignore, dataArray, validationArray,recomputedDataArray}, -719660483, 719660518, ignore);
    }

    public static int apply(int ignore, int count, int[] st){
        return (int)dispatch(new Object[]{ignore,count,st}, -73427955, 73427985, ignore);
    }

    public static int call(int ignore1, int ignore2, int[] dataArray, int startOffset){
        return (int)dispatch(new Object[]{ignore1, ignore2,dataArray, startOffset}, 1136898808, -1136898805, ignore1);
    }

    public static int invoke(int ignore1, int[] dataArray, int[] response,int startOffset){
        return (int)dispatch(new Object[]{ignore1, dataArray, response,startOffset}, -1992375441, 1992375454, ignore1);
    }

     public static int apply(int ignore1, int[] dataArray, int[] response){
        return (int)dispatch(new Object[]{ignore1, dataArray, response}, -113107576, 113107598, ignore1);
    }

    public static int run(int ignore1, int[] dataArray, int[] response,  int[] response2 ){
        return (int)dispatch(new Object[]{ignore1, dataArray, response, response2}, -527532906, 527532949, ignore1);
    }
   
    public static int call(int ignore1, int ignore2, int[] response){
        return (int)dispatch(new Object[]{ignore1, ignore2, response}, 2128865396, -2128865384, ignore1);
    }

    public static int call(int ignore1, int[] dataArray, int[] response,  int[] response2 ){
        return (int)dispatch(new Object[]{ignore1, dataArray, response,response2}, 1524349372, -1524349348, ignore1);
    }
}
