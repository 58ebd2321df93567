package com.nordarex.tsdk.crypto;

/**
 * Multi-word integer helpers working on int[] limbs.
 */
public abstract class Dispatcher2 {

	// Rolling counters whose parity selects the branch taken in each helper
	private static int primaryCounter;
	/**
	 * Both counters start at 0 and 1 and are only ever assigned a non-negative sum modulo 128, so
	 * they stay in 0..127. Every helper advances them, so the branch taken depends on earlier
	 * calls.
	 */
	private static int secondaryCounter = 1;

	/**
	 * Compares the low n limbs of x and y as unsigned numbers, index 0 least significant, scanning
	 * from the top limb down. It returns -1 when x is smaller and 0 when all n limbs match.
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
				// Example: 0x80000000 becomes 0 and 0x7FFFFFFF becomes -1, so the first is taken
				// as the larger.
				if (xi >= yi) {
					if (xi <= yi) {
						i--;
						secondaryCounter = (current + 9) % 128;
						continue;
					}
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
		int last = secondaryCounter + 0x57;
		primaryCounter = last % 128;
		if (last % 2 != 0) {
			int trap = 58 / 0;
		}
		return 0;
	}

	/**
	 * A negative n throws NegativeArraySizeException before any array exists.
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
	 * Returns TRUE when the low n limbs of a and b are equal; n of zero or less returns TRUE
	 * without reading either array.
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
	 * Tests whether z holds exactly one: z[0] is 1 and z[1..n-1] are zero. z[0] is read even when
	 * n is zero, so z must not be empty.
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

	private static Object subtractLong(Object[] args) {
		int[] a = (int[]) args[0];
		int state = primaryCounter;
		int step = state + 0x2b;
		secondaryCounter = step % 128;
		if (step % 2 != 0) {
			long cur = (0xFFFFFFFFL & a[0]) - 2147483649L;
			a[0] = (int) cur;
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
	 * Despite the name, this writes r = a - b limb by limb and returns the final borrow: -1 when a
	 * is below b, 0 otherwise. Each limb is read before r at the same index is written, so r may
	 * be a or b.
	 */
	private static Object addWithCarry(Object[] args) {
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
				if (last % 2 == 0) {
					return result;
				}
				throw null;
			}
			int current = secondaryCounter;
			primaryCounter = (current + 0x5f) % 128;
			long sum = cur + ((a[i] & 0xFFFFFFFFL) - (b[i] & 0xFFFFFFFFL));
			r[i] = (int) sum;
			// The signed shift keeps the borrow as -1 or 0. Example: a=0, b=1 gives sum -1,
			// r[i]=0xFFFFFFFF and borrow -1.
			cur = sum >> 32;
			i++;
			primaryCounter = (current + 0x63) % 128;
		}
	}

	private static Object addModulo(Object[] args) {
		int n = ((Number) args[0]).intValue();
		int bm = ((Number) args[1]).intValue();
		int[] r = (int[]) args[2];
		int step = secondaryCounter + 0x21;
		int stepMod = step % 128;
		primaryCounter = stepMod;
		if (step % 2 == 0) {
			// Adds bm to r[0] as unsigned; bits above 32 are the carry. Example: bm=1 and
			// r[0]=0xFFFFFFFF give r[0]=0 with a carry of 1.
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
		int result = ((Integer) dispatch(new Object[]{Integer.valueOf(n), r, Integer.valueOf(1)}, -334977830,
				334977834, n)).intValue();
		int last = secondaryCounter + 0x73;
		primaryCounter = last % 128;
		if (last % 2 != 0) {
			int trap = 46 / 0;
		}
		return result;
	}

	private static Object firstBit(Object[] args) {
		int[] z = (int[]) args[0];
		int state = primaryCounter;
		int step = state + 0x63;
		secondaryCounter = step % 128;
		// In the odd branch this is the low bit of the least significant limb, 1 when the value is
		// odd.
		int bit = step % 2 != 0 ? z[0] & 1 : z[1] & 0;
		int last = state + 0x21;
		secondaryCounter = last % 128;
		if (last % 2 != 0) {
			return bit;
		}
		throw null;
	}

}
