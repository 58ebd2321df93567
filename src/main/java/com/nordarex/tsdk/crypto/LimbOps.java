/*
 * Arithmetic modulo the 224-bit prime p, on int arrays of seven limbs. Each public method boxes
 * its operands into an Object array and calls dispatch with two selectors; only their sum picks
 * the operation. Results go into a caller-supplied output array, except fromBigInteger and the
 * internal zero test, which return values. Operations reuse each other through dispatch: multiply,
 * square and squareN send their product buffer through the sum-2 reduction; randomNonZero repeats
 * the sum-11 draw and the sum-1 zero test; negate uses the zero test. Most paths end with the same
 * correction, a UintN call given limb count 7 and the constant 6803 from p.
 */
package com.nordarex.tsdk.crypto;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Arithmetic modulo p = 2^224 - 2^32 - 6803 on seven 32-bit limbs, least significant limb first.
 * Operations are selected through {@link #dispatch} by the sum of its two selector arguments.
 */
public final class LimbOps {
	// p = 2^224 - 2^32 - 6803
	private static int[] p = { -6803, -2, -1, -1, -1, -1, -1 };
	// p^2 as fourteen limbs
	private static final int[] pExt = { 46280809, 13606, 1, 0, 0, 0, 0, -13606, -3, -1, -1, -1, -1, -1 };
	// 2^448 - p^2
	private static final int[] pExtInv = { -46280809, -13607, -2, -1, -1, -1, -1, 13605, 2 };

	/**
	 * Only selectorA + selectorB matters, so a pair such as 1478274514 and -1478274511 (sum 3)
	 * reaches addOneImpl. Any sum outside 1..15, including the 0 that addExt passes, falls to
	 * addExtImpl. Cases 6, 11 and 13 write args[1] in place and return null; case 9 returns a new
	 * array.
	 */
	public static Object dispatch(Object[] args, int selectorA, int selectorB, int ignored) {
		// Boxed because both travel inside Object arrays to UintN.
		Integer reductionConstant = 6803;
		Integer limbCount = 7;
		switch (selectorA + selectorB) {
			case 1:
				return isZeroImpl(args);
			case 2:
				return reduceImpl(args);
			case 3:
				return addOneImpl(args);
			case 4:
				return multiplyImpl(args);
			case 5:
				return negateImpl(args);
			case 6: {
				SecureRandom random = (SecureRandom) args[0];
				int[] z = (int[]) args[1];
				// draw until the value is non-zero
				do {
					// Each pass runs the whole sum-11 draw, itself a retry loop, then the sum-1
					// zero test. The loop exits once that test returns 0, meaning some limb is
					// non-zero.
					dispatch(new Object[]{random, z}, 1264834414, -1264834403, (int) System.currentTimeMillis());
				} while (((Integer) dispatch(new Object[]{z}, 2125822202, -2125822201,
						(int) System.currentTimeMillis())).intValue() != 0);
				break;
			}
			case 7:
				return subtractImpl(args);
			case 8:
				return squareNImpl(args);
			case 9: {
				BigInteger value = (BigInteger) args[0];
				// The BigInteger becomes seven limbs through Uint224 before the single correction
				// check below.
				int[] z = (int[]) Uint224.dispatch(new Object[]{value}, -1540262386, 1540262393,
						(int) System.currentTimeMillis());
				// Checking z[6] == -1 first skips the comparison for most values. p's top limb is
				// -1, which is 0xFFFFFFFF, so a value whose top limb is smaller, read unsigned, is
				// already below p.
				if (z[6] == -1 && ((Boolean) Uint224.dispatch(new Object[]{z, p}, -1068230942, 1068230958,
						(int) System.currentTimeMillis())).booleanValue()) {
					((Integer) UintN.dispatch(new Object[]{limbCount, reductionConstant, z}, 2128865396, -2128865384, 7))
							.intValue();
				}
				return z;
			}
			case 10:
				return squareImpl(args);
			case 11: {
				Random random = (SecureRandom) args[0];
				int[] z = (int[]) args[1];
				// 28 bytes are exactly seven 4-byte limbs, 224 bits, matching the width of p.
				byte[] bytes = new byte[28];
				// draw until the value is below p
				do {
					// The same buffer is refilled on every retry, so only the last draw survives
					// in z.
					random.nextBytes(bytes);
					BytePacking.dispatch(new Object[]{bytes, Integer.valueOf(0), z, limbCount}, -1260634503,
							1260634517, 0);
				} while (((Integer) UintN.dispatch(new Object[]{limbCount, z, p}, -1389925196, 1389925224,
						7)).intValue() == 0);
				break;
			}
			case 12:
				return invertImpl(args);
			case 13: {
				// twice lands here with selector sum 13. x and z go to a 7-limb UintN call; a
				// non-zero result, or the top-limb test against p, triggers the sum-12 correction
				// on z.
				int[] x = (int[]) args[0];
				int[] z = (int[]) args[1];
				if (((Integer) UintN.dispatch(new Object[]{limbCount, x, z}, 45434559, -45434544, 7)).intValue() != 0
						|| (z[6] == -1 && ((Boolean) Uint224.dispatch(new Object[]{z, p}, -1068230942, 1068230958,
						(int) System.currentTimeMillis())).booleanValue())) {
					((Integer) UintN.dispatch(new Object[]{limbCount, reductionConstant, z}, 2128865396, -2128865384, 7))
							.intValue();
				}
				break;
			}
			case 14:
				return addImpl(args);
			case 15:
				return reduce32Impl(args);
			default:
				return addExtImpl(args);
		}
		return null;
	}

	private static Object reduce32Impl(Object[] args) {
		int x = ((Number) args[0]).intValue();
		int[] z = (int[]) args[1];
		// When x is 0 the Uint224 call is skipped, and only the top-limb test against p decides
		// whether z is corrected.
		if ((x != 0 && ((Integer) Uint224.dispatch(new Object[]{Integer.valueOf(x), z}, -233481885, 233481904, x))
				.intValue() != 0)
				|| (z[6] == -1 && ((Boolean) Uint224.dispatch(new Object[]{z, p}, -1068230942, 1068230958,
				(int) System.currentTimeMillis())).booleanValue())) {
			((Integer) UintN.dispatch(new Object[]{Integer.valueOf(7), Integer.valueOf(6803), z}, 2128865396,
					-2128865384, 7)).intValue();
		}
		return null;
	}

	private static Object addImpl(Object[] args) {
		int[] x = (int[]) args[0];
		int[] y = (int[]) args[1];
		int[] z = (int[]) args[2];
		// A non-zero Uint224 result, or a top limb of -1 with the p comparison holding, triggers
		// the 6803 correction once.
		if (((Integer) Uint224.dispatch(new Object[]{x, y, z}, 1913542556, -1913542538,
				(int) System.currentTimeMillis())).intValue() != 0
				|| (z[6] == -1 && ((Boolean) Uint224.dispatch(new Object[]{z, p}, -1068230942, 1068230958,
				(int) System.currentTimeMillis())).booleanValue())) {
			((Integer) UintN.dispatch(new Object[]{Integer.valueOf(7), Integer.valueOf(6803), z}, 2128865396,
					-2128865384, 7)).intValue();
		}
		return null;
	}

	private static Object invertImpl(Object[] args) {
		int[] x = (int[]) args[0];
		int[] z = (int[]) args[1];
		// p is odd because its low limb, -6803, is odd. That matches the odd modulus the called
		// method is named for.
		BlockWriter.modOddInverse(p, x, z);
		return null;
	}

	private static Object squareImpl(Object[] args) {
		int[] x = (int[]) args[0];
		int[] z = (int[]) args[1];
		// The argument-less Uint224 call supplies the product buffer, which the sum-13 call fills
		// from x. The sum-2 dispatch, reduceImpl, then folds it into z.
		int[] product = (int[]) Uint224.dispatch(new Object[0], 544753576, -544753574,
				(int) System.currentTimeMillis());
		Uint224.dispatch(new Object[]{x, product}, -1259158590, 1259158603, (int) System.currentTimeMillis());
		dispatch(new Object[]{product, z}, -1891530929, 1891530931, (int) System.currentTimeMillis());
		return null;
	}

	private static Object squareNImpl(Object[] args) {
		int[] x = (int[]) args[0];
		int n = ((Number) args[1]).intValue();
		int[] z = (int[]) args[2];
		int[] product = (int[]) Uint224.dispatch(new Object[0], 544753576, -544753574,
				(int) System.currentTimeMillis());
		Uint224.dispatch(new Object[]{x, product}, -1259158590, 1259158603, (int) System.currentTimeMillis());
		dispatch(new Object[]{product, z}, -1891530929, 1891530931, (int) System.currentTimeMillis());
		// The first pass works on x, and each later pass works on z, reusing one buffer. n = 3
		// gives three passes. An n of 1 or less still gives exactly one, because --n > 0 is false
		// at once.
		while (--n > 0) {
			Uint224.dispatch(new Object[]{z, product}, -1259158590, 1259158603, (int) System.currentTimeMillis());
			dispatch(new Object[]{product, z}, -1891530929, 1891530931, (int) System.currentTimeMillis());
		}
		return null;
	}

	private static Object subtractImpl(Object[] args) {
		int[] x = (int[]) args[0];
		int[] y = (int[]) args[1];
		int[] z = (int[]) args[2];
		// The correction here uses selector sum 17, unlike the sum-12 call of the addition paths,
		// and it has no top-limb test.
		if (((Integer) Uint224.dispatch(new Object[]{x, y, z}, -118288567, 118288568,
				(int) System.currentTimeMillis())).intValue() != 0) {
			((Integer) UintN.dispatch(new Object[]{Integer.valueOf(7), Integer.valueOf(6803), z}, 1436372731,
					-1436372714, 7)).intValue();
		}
		return null;
	}

	private static Object negateImpl(Object[] args) {
		int[] x = (int[]) args[0];
		int[] z = (int[]) args[1];
		// The zero test returns 0 for a non-zero x, taking the branch that passes p and x. An
		// all-zero x passes p in both operand places instead.
		if (((Integer) dispatch(new Object[]{x}, 2125822202, -2125822201, (int) System.currentTimeMillis()))
				.intValue() == 0) {
			((Integer) Uint224.dispatch(new Object[]{p, x, z}, -118288567, 118288568,
					(int) System.currentTimeMillis())).intValue();
			return null;
		}
		((Integer) Uint224.dispatch(new Object[]{p, p, z}, -118288567, 118288568,
				(int) System.currentTimeMillis())).intValue();
		return null;
	}

	private static Object multiplyImpl(Object[] args) {
		int[] x = (int[]) args[0];
		int[] y = (int[]) args[1];
		int[] z = (int[]) args[2];
		int[] product = (int[]) Uint224.dispatch(new Object[0], 544753576, -544753574,
				(int) System.currentTimeMillis());
		// Selector sum 8 fills the product from x and y; reduceImpl then writes the reduced value
		// into z.
		Uint224.dispatch(new Object[]{x, y, product}, -11289032, 11289040, (int) System.currentTimeMillis());
		dispatch(new Object[]{product, z}, -1891530929, 1891530931, (int) System.currentTimeMillis());
		return null;
	}

	private static Object addOneImpl(Object[] args) {
		int[] x = (int[]) args[0];
		int[] z = (int[]) args[1];
		// UintN receives limb count 7, x, the value 0 and z. Its non-zero result, or the top-limb
		// test, triggers the sum-12 correction.
		if (((Integer) UintN.dispatch(new Object[]{Integer.valueOf(7), x, Integer.valueOf(0), z}, -203449177,
				203449177, 7)).intValue() != 0
				|| (z[6] == -1 && ((Boolean) Uint224.dispatch(new Object[]{z, p}, -1068230942, 1068230958,
				(int) System.currentTimeMillis())).booleanValue())) {
			((Integer) UintN.dispatch(new Object[]{Integer.valueOf(7), Integer.valueOf(6803), z}, 2128865396,
					-2128865384, 7)).intValue();
		}
		return null;
	}

	private static Object reduceImpl(Object[] args) {
		int[] xx = (int[]) args[0];
		int[] z = (int[]) args[1];
		// The inner Uint224 call takes xx twice plus z and returns a long. That long is re-boxed
		// and passed with z to a second call, whose non-zero int result, or the top-limb test,
		// triggers the correction.
		if (((Integer) Uint224.dispatch(new Object[]{Long.valueOf(((Long) Uint224.dispatch(new Object[]{xx, xx, z},
				-738203228, 738203239, (int) System.currentTimeMillis())).longValue()), z}, -1943625676, 1943625686,
				(int) System.currentTimeMillis())).intValue() != 0
				|| (z[6] == -1 && ((Boolean) Uint224.dispatch(new Object[]{z, p}, -1068230942, 1068230958,
				(int) System.currentTimeMillis())).booleanValue())) {
			((Integer) UintN.dispatch(new Object[]{Integer.valueOf(7), Integer.valueOf(6803), z}, 2128865396,
					-2128865384, 7)).intValue();
		}
		return null;
	}

	private static Object isZeroImpl(Object[] args) {
		int[] x = (int[]) args[0];
		int bits = 0;
		for (int i = 0; i < 7; i++) {
			bits |= x[i];
		}
		// Folding bit 0 back after the unsigned shift clears the sign bit while keeping bits
		// non-zero exactly when it was. For bits = -1 this gives 0x7FFFFFFF, so bits - 1 stays
		// non-negative and the result is 0. Unshifted, -1 - 1 = -2 would give -1.
		bits = (bits >>> 1) | (bits & 1);
		// -1 when every limb is zero, otherwise 0
		return (bits - 1) >> 31;
	}

	private static Object addExtImpl(Object[] args) {
		int[] xx = (int[]) args[0];
		int[] yy = (int[]) args[1];
		int[] zz = (int[]) args[2];
		// Works on 14 limbs: the top-limb test reads zz[13] and compares against pExt. The
		// correction first runs a UintN call over the 9 limbs of pExtInv into zz. Only if that
		// returns non-zero does a 14-limb call carrying the count 9 follow.
		if (((Integer) Uint224.dispatch(new Object[]{xx, yy, zz}, -1082268236, 1082268250,
				(int) System.currentTimeMillis())).intValue() != 0
				|| (zz[13] == -1 && ((Boolean) UintN.dispatch(new Object[]{Integer.valueOf(14), zz, pExt}, -1494727237,
				1494727263, 14)).booleanValue())) {
			int length = pExtInv.length;
			if (((Integer) UintN.dispatch(new Object[]{Integer.valueOf(length), pExtInv, zz}, -113107576, 113107598,
					length)).intValue() != 0) {
				((Integer) UintN.dispatch(new Object[]{Integer.valueOf(14), zz, Integer.valueOf(pExtInv.length)},
						-334977830, 334977834, 14)).intValue();
			}
		}
		return null;
	}

	public static void addOne(int[] x, int[] z) {
		dispatch(new Object[]{x, z}, 1478274514, -1478274511, (int) System.currentTimeMillis());
	}

	public static void subtract(int[] x, int[] y, int[] z) {
		dispatch(new Object[]{x, y, z}, 1881102462, -1881102455, (int) System.currentTimeMillis());
	}

	public static void squareN(int[] x, int n, int[] z) {
		// n is copied into both the argument array and the fourth parameter; squareNImpl reads it
		// from the array.
		dispatch(new Object[]{x, Integer.valueOf(n), z}, 1917208515, -1917208507, n);
	}

	public static void square(int[] x, int[] z) {
		dispatch(new Object[]{x, z}, 689921524, -689921514, (int) System.currentTimeMillis());
	}

	public static void reduce32(int x, int[] z) {
		dispatch(new Object[]{Integer.valueOf(x), z}, 1244747718, -1244747703, x);
	}

	public static void reduce(int[] xx, int[] z) {
		dispatch(new Object[]{xx, z}, -1891530929, 1891530931, (int) System.currentTimeMillis());
	}

	public static void randomNonZero(SecureRandom random, int[] z) {
		// Selector sum 6 reaches the inline retry loop in dispatch rather than a helper method.
		dispatch(new Object[]{random, z}, -1676953257, 1676953263, (int) System.currentTimeMillis());
	}

	private static void random(SecureRandom random, int[] z) {
		dispatch(new Object[]{random, z}, 1264834414, -1264834403, (int) System.currentTimeMillis());
	}

	public static void negate(int[] x, int[] z) {
		dispatch(new Object[]{x, z}, 1158066924, -1158066919, (int) System.currentTimeMillis());
	}

	public static void addExt(int[] xx, int[] yy, int[] zz) {
		// The selectors cancel to 0, which reaches the default branch.
		dispatch(new Object[]{xx, yy, zz}, 585598808, -585598808, (int) System.currentTimeMillis());
	}

	public static void multiply(int[] x, int[] y, int[] z) {
		dispatch(new Object[]{x, y, z}, -1053534005, 1053534009, (int) System.currentTimeMillis());
	}

	private static int isZero(int[] x) {
		// Returns -1 when every limb is zero and 0 otherwise, so callers compare with 0 rather
		// than with 1.
		return ((Integer) dispatch(new Object[]{x}, 2125822202, -2125822201, (int) System.currentTimeMillis())).intValue();
	}

	public static void invert(int[] x, int[] z) {
		dispatch(new Object[]{x, z}, -838746241, 838746253, (int) System.currentTimeMillis());
	}

	public static int[] fromBigInteger(BigInteger value) {
		// The only wrapper that returns an array: the one built in case 9.
		return (int[]) dispatch(new Object[]{value}, 166391043, -166391034, (int) System.currentTimeMillis());
	}

	public static void twice(int[] x, int[] z) {
		// Selector sum 13 routes to the inline case 13, which writes z in place.
		dispatch(new Object[]{x, z}, -1773823038, 1773823051, (int) System.currentTimeMillis());
	}

	public static void add(int[] x, int[] y, int[] z) {
		dispatch(new Object[]{x, y, z}, 1002548892, -1002548878, (int) System.currentTimeMillis());
	}
}
