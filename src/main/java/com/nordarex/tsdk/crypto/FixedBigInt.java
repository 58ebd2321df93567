/*
 * Holds a 239-bit unsigned value as a long[] of limbs and implements the
 * AsnPublicKey.BinaryElement arithmetic on it. Operations hand the limb arrays to the
 * BinaryLimbOps and Limbs dispatchers, each with its own selector code. Most operations get a
 * fresh array from Limbs, let BinaryLimbOps fill it from the operand limbs, and wrap it in a new
 * instance, so no instance method reassigns an existing bits array. Subtraction reuses addition,
 * negation returns the receiver, and division multiplies by the inverse. Most methods also advance
 * the shared static counters branchCounter and branchCounterNext modulo 128, and the static
 * initializer prepares the byte table and character keys that decryptString uses to build the
 * constructor's error message.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

/** Fixed-size unsigned integer representation */
public final class FixedBigInt extends AsnPublicKey.BinaryElement {
	/**
	 * Limb storage. The private constructor keeps the array it is given, the public ones get it
	 * from Limbs or BinaryLimbOps, and no instance method reassigns it afterwards.
	 */
	private long[] bits;

	/**
	 * Stores the array without copying it; every caller in this class passes a freshly filled
	 * local array and keeps no other reference to it.
	 */
	private FixedBigInt(long[] bits) {
		this.bits = bits;
	}

	/**
	 * Picks one of four operations from x and y. The salt changes the intermediate bit terms but
	 * not the selector's value, and tofix carries the operands.
	 */
	public static Object dispatch(Object[] tofix, int x, int y, int salt) {
		int notY = ~y;
		int notSalt = ~salt;
		int notX = ~x;
		// The selector always equals x + y; salt only hides that.
		int selector = x * -958 + y * -958 + (~(notY | notSalt) | ~(notX | salt) | ~(notSalt | x)) * 959
				+ ~(y | x) * -959 + (~(x | salt) | (~(notX | notSalt) | ~(notY | salt))) * 959;
		Object result;
		// Worked selectors: hashCode sends 989299056 + (-989299055) = 1, multiplyPlusProduct sends
		// 2, square sends -553809128 + 553809131 = 3, and sqrt sends 2101448251 - 2101448251 = 0,
		// which matches no case.
		switch (selector) {
		case 1: {
			// Hash path: hashes the limb array with ArrayHashes and XORs in a fixed constant; the
			// int is autoboxed here and unboxed by hashCode.
			final FixedBigInt value = (FixedBigInt) tofix[0];
			int step = branchCounterNext + 53;
			branchCounter = step % 128;
			int marker = step % 2 != 0 ? 64 : 38;
			final long[] limbs = value.bits;
			result = (marker != 38 ? ArrayHashes.hash(limbs, 2) : ArrayHashes.hash(limbs, 4)) ^ 0x16caffe;
			break;
		}
		case 2:
			result = multiplyPlusProductOf(tofix);
			break;
		case 3: {
			// Square path: fills a fresh standard-size array from the operand's limbs through
			// BinaryLimbOps and wraps it in a new instance.
			final FixedBigInt value = (FixedBigInt) tofix[0];
			final long[] out = (long[]) Limbs.dispatch(new Object[0], 1669404140, -1669404124,
					(int) System.currentTimeMillis());
			BinaryLimbOps.dispatch(new Object[]{value.bits, out}, -168267438, 168267452,
					(int) System.currentTimeMillis());
			result = new FixedBigInt(out);
			int step = branchCounter + 9;
			branchCounterNext = step % 128;
			int parity = step % 2;
			break;
		}
		default:
			// Any selector outside 1 to 3 lands here, which is how sqrt reaches sqrtOf.
			result = sqrtOf(tofix);
			break;
		}
		return result;
	}

	/**
	 * Expects tofix as {this, x, y, xvar}, all of which must really be FixedBigInt, or the second
	 * cast throws ClassCastException. The pairs (this, x) and (y, xvar) go through the same
	 * BinaryLimbOps selector into one shared accumulator, and a final call maps that accumulator
	 * into a standard-size array.
	 */
	private static Object multiplyPlusProductOf(Object[] tofix) {
		final FixedBigInt y = (FixedBigInt) tofix[0];
		final Value first = (Value) tofix[1];
		final Value second = (Value) tofix[2];
		final Value third = (Value) tofix[3];
		final long[] tmp1 = y.bits;
		final long[] tmp2 = ((FixedBigInt) first).bits;
		final long[] tmp3 = ((FixedBigInt) second).bits;
		final long[] tmp4 = ((FixedBigInt) third).bits;
		// Allocated through a different Limbs selector from every other result array in this
		// class; both pair calls below write into this one buffer before it is read.
		final long[] result = (long[]) Limbs.dispatch(new Object[0], 1502832219, -1502832197,
				(int) System.currentTimeMillis());

		BinaryLimbOps.dispatch(new Object[]{tmp1, tmp2, result}, 605152316, -605152311,
				(int) System.currentTimeMillis());
		BinaryLimbOps.dispatch(new Object[]{tmp3, tmp4, result}, 605152316, -605152311,
				(int) System.currentTimeMillis());

		// Standard-size array from the same Limbs selector the no-argument constructor uses; the
		// next call fills it from the accumulator.
		final long[] output = (long[]) Limbs.dispatch(new Object[0], 1669404140, -1669404124,
				(int) System.currentTimeMillis());
		BinaryLimbOps.dispatch(new Object[]{result, output}, -588877842, 588877854, (int) System.currentTimeMillis());

		FixedBigInt value = new FixedBigInt(output);
		int step = branchCounter + 57;
		branchCounterNext = step % 128;
		if ((step % 2 == 0 ? 87 : 56) == 56) {
			return value;
		}
		try {
			throw null;
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Square-root path reached from sqrt: fills a fresh standard-size array from x's limbs through
	 * a BinaryLimbOps selector of its own and wraps it.
	 */
	private static Object sqrtOf(Object[] tofix) {
		final FixedBigInt x = (FixedBigInt) tofix[0];
		final long[] output = (long[]) Limbs.dispatch(new Object[0], 1669404140, -1669404124,
				(int) System.currentTimeMillis());

		BinaryLimbOps.dispatch(new Object[]{x.bits, output}, 238483432, -238483417, (int) System.currentTimeMillis());

		FixedBigInt value = new FixedBigInt(output);
		int step = branchCounter + 9;
		branchCounterNext = step % 128;
		if ((step % 2 == 0 ? 60 : 17) == 17) {
			return value;
		}
		try {
			throw null;
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * The limbs come straight from the standard Limbs selector, the same one most operations use
	 * for their result arrays.
	 */
	public FixedBigInt() {
		bits = (long[]) Limbs.dispatch(new Object[0], 1669404140, -1669404124, (int) System.currentTimeMillis());
	}

	/**
	 * Accepts only non-null, non-negative values that fit in BIT_LEN bits. For example, 2^238
	 * (bitLength 239) passes, while null, -1 and 2^239 (bitLength 240) throw
	 * IllegalArgumentException with a message decoded by decryptString and interned.
	 */
	public FixedBigInt(BigInteger x) {
		if (x != null && x.signum() >= 0 && x.bitLength() <= BIT_LEN) {
			this.bits = (long[]) BinaryLimbOps.dispatch(new Object[]{x}, -951924663, 951924669,
					(int) System.currentTimeMillis());
		} else {
			int length = (ViewConfiguration.getPressedStateDuration() >> 16) + 39;
			Object[] out = new Object[1];
			decryptString("", length, out);
			String message = ((String) out[0]).intern();
			throw new IllegalArgumentException(message);
		}
	}

	@Override
	public final int getFieldSize() {
		int step = branchCounter + 47;
		branchCounterNext = step % 128;
		return (step % 2 == 0 ? 3 : 94) != 94 ? 18998 : 239;
	}

	/**
	 * The result is a new instance built by one BinaryLimbOps selector from this limb array; the
	 * receiver keeps its own limbs.
	 */
	@Override
	public final AsnPublicKey addOne() {
		final long[] result = (long[]) Limbs.dispatch(new Object[0], 1669404140, -1669404124,
				(int) System.currentTimeMillis());
		BinaryLimbOps.dispatch(new Object[]{bits, result}, 1687107994, -1687107985, (int) System.currentTimeMillis());
		FixedBigInt value = new FixedBigInt(result);
		int step = branchCounterNext + 39;
		branchCounter = step % 128;
		int parity = step % 2;
		return value;
	}

	@Override
	public final BigInteger toBigInteger() {
		int step = branchCounterNext + 95;
		branchCounter = step % 128;
		int parity = step % 2;
		BigInteger integer = (BigInteger) Limbs.dispatch(new Object[]{bits}, -1943447353, 1943447358,
				(int) System.currentTimeMillis());
		int nextStep = branchCounter + 61;
		branchCounterNext = nextStep % 128;
		int nextParity = nextStep % 2;
		return integer;
	}

	/**
	 * Reads only the lowest bit of bits[0], so bits must be non-empty; bits[0] = 6 gives false and
	 * 7 gives true.
	 */
	@Override
	public final boolean testBitZero() {
		int step = branchCounterNext + 81;
		int next = step % 128;
		branchCounter = next;
		int parity = step % 2;
		if (((bits[0] & 1L) != 0L ? 1 : 0) != 1) {
			return false;
		}
		next += 3;
		branchCounterNext = next % 128;
		int nextParity = next % 2;
		return true;
	}

	/**
	 * Delegated to Limbs on the raw limb array; isZero uses the same pattern with another
	 * selector, and the Boolean result is unboxed.
	 */
	@Override
	public final boolean isOne() {
		int step = branchCounter + 27;
		branchCounterNext = step % 128;
		int parity = step % 2;
		boolean result = (Boolean) Limbs.dispatch(new Object[]{bits}, 829405843, -829405814,
				(int) System.currentTimeMillis());
		int nextStep = branchCounter + 27;
		branchCounterNext = nextStep % 128;
		int nextParity = nextStep % 2;
		return result;
	}

	@Override
	public final boolean isZero() {
		int step = branchCounter + 79;
		branchCounterNext = step % 128;
		int parity = step % 2;
		boolean result = (Boolean) Limbs.dispatch(new Object[]{bits}, 1919727432, -1919727407,
				(int) System.currentTimeMillis());
		int nextStep = branchCounterNext + 105;
		branchCounter = nextStep % 128;
		if ((nextStep % 2 != 0 ? 60 : 68) == 68) {
			return result;
		}
		try {
			throw null;
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Fresh array filled by BinaryLimbOps from this limb array; divide uses this for its divisor.
	 */
	@Override
	public final AsnPublicKey invert() {
		final long[] inverted = (long[]) Limbs.dispatch(new Object[0], 1669404140, -1669404124,
				(int) System.currentTimeMillis());
		BinaryLimbOps.dispatch(new Object[]{bits, inverted}, -277496743, 277496762, (int) System.currentTimeMillis());
		FixedBigInt value = new FixedBigInt(inverted);
		int step = branchCounterNext + 85;
		branchCounter = step % 128;
		int parity = step % 2;
		return value;
	}

	/**
	 * The other operand must be a FixedBigInt, or the cast throws ClassCastException; the product
	 * goes into the fresh array passed as the third argument.
	 */
	@Override
	public final AsnPublicKey multiply(AsnPublicKey other) {
		long[] product = (long[]) Limbs.dispatch(new Object[0], 1669404140, -1669404124,
				(int) System.currentTimeMillis());
		BinaryLimbOps.dispatch(new Object[]{bits, ((FixedBigInt) other).bits, product}, 1545090793, -1545090793,
				(int) System.currentTimeMillis());
		FixedBigInt value = new FixedBigInt(product);
		int step = branchCounterNext + 19;
		branchCounter = step % 128;
		int parity = step % 2;
		return value;
	}

	/**
	 * Same three-array pattern as multiply with a different selector; a non-FixedBigInt operand
	 * fails the cast.
	 */
	@Override
	public final AsnPublicKey add(AsnPublicKey other) {
		long[] sum = (long[]) Limbs.dispatch(new Object[0], 1669404140, -1669404124,
				(int) System.currentTimeMillis());
		BinaryLimbOps.dispatch(new Object[]{bits, ((FixedBigInt) other).bits, sum}, -839879170, 839879187,
				(int) System.currentTimeMillis());
		FixedBigInt value = new FixedBigInt(sum);
		int step = branchCounterNext + 71;
		branchCounter = step % 128;
		if ((step % 2 != 0 ? 91 : 17) == 17) {
			return value;
		}
		try {
			throw null;
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Routed through dispatch with selector 718653858 - 718653856 = 2 and this instance's identity
	 * hash as salt; the array order {this, x, y, xvar} is what multiplyPlusProductOf reads.
	 */
	@Override
	public final AsnPublicKey multiplyPlusProduct(AsnPublicKey x, AsnPublicKey y, AsnPublicKey xvar) {
		return (AsnPublicKey) dispatch(new Object[]{this, x, y, xvar}, 718653858, -718653856,
				System.identityHashCode(this));
	}

	/**
	 * Returns add(other), which agrees with negate returning this: the class treats each value as
	 * its own negative.
	 */
	@Override
	public final AsnPublicKey subtract(AsnPublicKey other) {
		int step = branchCounterNext + 65;
		branchCounter = step % 128;
		if ((step % 2 != 0 ? 52 : 81) == 81) {
			AsnPublicKey difference = add(other);
			int nextStep = branchCounter + 75;
			branchCounterNext = nextStep % 128;
			int parity = nextStep % 2;
			return difference;
		}
		add(other);
		try {
			throw null;
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * A non-positive val returns this unchanged. A positive val is passed to BinaryLimbOps both
	 * boxed among the arguments and as the salt, and the result goes into a fresh array.
	 */
	@Override
	public final AsnPublicKey squarePow(int val) {
		int step = branchCounterNext + 3;
		int next = step % 128;
		branchCounter = next;
		compute: {
			if ((step % 2 != 0 ? 65 : 36) != 36) {
				int marker;
				try {
					int trap = 9 / 0;
					marker = val <= 0 ? 77 : 97;
				} catch (Throwable e) {
					throw e;
				}
				if (marker == 97) {
					break compute;
				}
			} else if ((val <= 0 ? 0 : 1) == 1) {
				break compute;
			}
			next += 41;
			branchCounterNext = next % 128;
			if (next % 2 == 0) {
				try {
					int trap = 6 / 0;
				} catch (Throwable e) {
					throw e;
				}
			}
			return this;
		}
		final long[] out = (long[]) Limbs.dispatch(new Object[0], 1669404140, -1669404124,
				(int) System.currentTimeMillis());
		BinaryLimbOps.dispatch(new Object[]{bits, Integer.valueOf(val), out}, -98428717, 98428730, val);
		return new FixedBigInt(out);
	}

	/**
	 * Selector -553809128 + 553809131 = 3 reaches the square path in dispatch.
	 */
	@Override
	public final AsnPublicKey square() {
		return (AsnPublicKey) dispatch(new Object[]{this}, -553809128, 553809131, System.identityHashCode(this));
	}

	/**
	 * Gives the same result as multiplyPlusProduct, just as subtract gives the same result as add.
	 */
	@Override
	public final AsnPublicKey multiplyMinusProduct(AsnPublicKey x, AsnPublicKey y, AsnPublicKey xvar) {
		int step = branchCounter + 63;
		branchCounterNext = step % 128;
		int parity = step % 2;
		AsnPublicKey result = multiplyPlusProduct(x, y, xvar);
		int nextStep = branchCounterNext + 55;
		branchCounter = nextStep % 128;
		int nextParity = nextStep % 2;
		return result;
	}

	/**
	 * Follows the accumulator pattern of multiplyPlusProductOf. This limb array enters the
	 * accumulator through one selector, x and y are added into it with the pair selector shared
	 * with multiplyPlusProductOf, and the same final call maps it into a standard-size array.
	 */
	@Override
	public final AsnPublicKey squarePlusProduct(AsnPublicKey x, AsnPublicKey y) {
		final long[] self = this.bits;
		final long[] left = ((FixedBigInt) x).bits;
		final long[] right = ((FixedBigInt) y).bits;

		final long[] in = (long[]) Limbs.dispatch(new Object[0], 1502832219, -1502832197,
				(int) System.currentTimeMillis());
		BinaryLimbOps.dispatch(new Object[]{self, in}, 1573622722, -1573622718, (int) System.currentTimeMillis());
		BinaryLimbOps.dispatch(new Object[]{left, right, in}, 605152316, -605152311, (int) System.currentTimeMillis());
		long[] outv = (long[]) Limbs.dispatch(new Object[0], 1669404140, -1669404124,
				(int) System.currentTimeMillis());
		BinaryLimbOps.dispatch(new Object[]{in, outv}, -588877842, 588877854, (int) System.currentTimeMillis());

		FixedBigInt result = new FixedBigInt(outv);
		int step = branchCounterNext + 59;
		branchCounter = step % 128;
		if ((step % 2 != 0 ? 71 : 57) != 71) {
			return result;
		}
		try {
			int trap = 59 / 0;
			return result;
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * An identical reference gives true, and a non-FixedBigInt (null included) gives false; two
	 * distinct instances are compared limb array against limb array by Limbs.
	 */
	@Override
	public final boolean equals(Object other) {
		int step = branchCounterNext + 41;
		int next = step % 128;
		branchCounter = next;
		if ((step % 2 != 0 ? 10 : 82) != 10) {
			if ((other == this ? 40 : 90) != 40) {
				if (!(other instanceof FixedBigInt)) {
					next += 3;
					branchCounterNext = next % 128;
					int parity = next % 2;
					return false;
				}
				FixedBigInt that = (FixedBigInt) other;
				return (Boolean) Limbs.dispatch(new Object[]{bits, that.bits}, -836618817, 836618840,
						(int) System.currentTimeMillis());
			}
			next += 97;
			branchCounterNext = next % 128;
			int parity = next % 2;
			return true;
		}
		try {
			throw null;
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Selector 989299056 - 989299055 = 1 picks the ArrayHashes path in dispatch, and the boxed
	 * Integer is unboxed here.
	 */
	@Override
	public final int hashCode() {
		return ((Integer) dispatch(new Object[]{this}, 989299056, -989299055, System.identityHashCode(this)))
				.intValue();
	}

	/**
	 * The value is computed from the limbs by BinaryLimbOps and returned as a boxed Integer.
	 */
	@Override
	public final int trace() {
		int step = branchCounterNext + 117;
		branchCounter = step % 128;
		if ((step % 2 != 0 ? 72 : 32) == 32) {
			int value = ((Integer) BinaryLimbOps.dispatch(new Object[]{bits}, -112721560, 112721567,
					(int) System.currentTimeMillis())).intValue();
			int nextStep = branchCounter + 107;
			branchCounterNext = nextStep % 128;
			int parity = nextStep % 2;
			return value;
		}
		((Integer) BinaryLimbOps.dispatch(new Object[]{bits}, -112721560, 112721567,
				(int) System.currentTimeMillis())).intValue();
		try {
			throw null;
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * The counter update has no effect on the result, which is true on every call.
	 */
	@Override
	public final boolean hasFastTrace() {
		int step = branchCounter + 39;
		branchCounterNext = step % 128;
		int parity = step % 2;
		return true;
	}

	/**
	 * The result array is filled by BinaryLimbOps from this limb array with its own selector and
	 * wrapped in a new instance.
	 */
	@Override
	public final AsnPublicKey halfTrace() {
		final long[] result = (long[]) Limbs.dispatch(new Object[0], 1669404140, -1669404124,
				(int) System.currentTimeMillis());
		BinaryLimbOps.dispatch(new Object[]{bits, result}, -866575538, 866575548, (int) System.currentTimeMillis());
		FixedBigInt value = new FixedBigInt(result);
		int step = branchCounter + 51;
		branchCounterNext = step % 128;
		if ((step % 2 == 0 ? 12 : 32) != 12) {
			return value;
		}
		try {
			throw null;
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Selector 2101448251 - 2101448251 = 0 matches no case, so dispatch falls to its default and
	 * calls sqrtOf.
	 */
	@Override
	public final AsnPublicKey sqrt() {
		return (AsnPublicKey) dispatch(new Object[]{this}, 2101448251, -2101448251, System.identityHashCode(this));
	}

	/**
	 * Returns the receiver itself, not a copy, so the result shares its limb array with it.
	 */
	@Override
	public final AsnPublicKey negate() {
		int counter = branchCounterNext;
		int step = counter + 89;
		branchCounter = step % 128;
		int parity = step % 2;
		int nextStep = counter + 69;
		branchCounter = nextStep % 128;
		if ((nextStep % 2 != 0 ? 14 : 2) == 2) {
			return this;
		}
		try {
			throw null;
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * The quotient is this times the inverse of other; other must be a FixedBigInt because
	 * multiply casts it.
	 */
	@Override
	public final AsnPublicKey divide(AsnPublicKey other) {
		int step = branchCounter + 49;
		branchCounterNext = step % 128;
		int marker = step % 2 == 0 ? 26 : 57;
		AsnPublicKey quotient = multiply(other.invert());
		if (marker != 57) {
			try {
				int trap = 43 / 0;
			} catch (Throwable e) {
				throw e;
			}
		}
		return quotient;
	}

	/**
	 * Largest bit length the BigInteger constructor accepts.
	 */
	private static final int BIT_LEN = 239;

	/**
	 * Byte table read by buildString; init assigns it from the static initializer.
	 */
	private static byte[] nameData = null;

	private static int nameOffset = 0;

	// Control-flow counters of the string decoder
	static private int decodeCounter = 0;

	static private int decodeCounterNext = 1;

	// Control-flow counters of the value operations
	static private int branchCounter = 0;

	static private int branchCounterNext = 1;

	/**
	 * Keys mixed into each decryptString round: keySecond and keyThird feed the mixed sums, while
	 * keyFirst and keyFourth go to the reflected round method as its fourth argument.
	 */
	private static char keyFirst;

	private static char keySecond;

	private static char keyThird;

	private static char keyFourth;

	static {
		// init runs first so nameData is in place before anything can reach buildString; the
		// counters and keys are set after it.
		init();
		decodeCounter = 0;
		decodeCounterNext = 1;

		branchCounter = 0;
		branchCounterNext = 1;
		keyFirst = '\u017a';
		keySecond = '\u8c43';
		keyThird = '\ud836';
		keyFourth = '\ue3de';
	}

	/**
	 * Decodes an obfuscated string two chars at a time; the cipher rounds run through
	 * methods looked up by reflection.
	 */
	private static void decryptString(String encoded, int length, Object[] out) {
		try {
			Object source;
			// A null input stays null and is then cast, so in.length throws NullPointerException,
			// which the outer catch passes on through rethrow.
			if ((encoded != null ? 1 : 0) != 0) {
				int step = decodeCounter + 87;
				decodeCounterNext = step % 128;
				if (step % 2 == 0) {
					encoded.toCharArray();
					try {
						throw null;
					} catch (Throwable e) {
						throw e;
					}
				}
				source = encoded.toCharArray();
			} else {
				source = encoded;
			}
			char[] in = (char[]) source;
			Cursor index = new Cursor();
			// The output buffer has the input's length; the final String takes only its first
			// length chars.
			char[] plain = new char[in.length];
			index.position = 0;
			char[] block = new char[2];
			int step = decodeCounter + 103;
			decodeCounterNext = step % 128;
			int parity = step % 2;
			// Each pass decodes one two-char block at index.position. The loop ends only when the
			// cursor reaches the input length, and only the reflected call after the rounds can
			// move it, since the local position++ never writes back to index.
			blocks: while (true) {
				int position = index.position;
				if ((position < in.length ? 92 : 29) == 29) {
					break;
				}
				int roundStep = decodeCounterNext + 113;
				decodeCounter = roundStep % 128;
				int round;
				if (roundStep % 2 != 0) {
					block[0] = in[position];
					block[1] = in[position % 0];
					round = 1;
				} else {
					block[0] = in[position];
					position++;
					block[1] = in[position];
					round = 0;
				}
				// The rounds run while round is below 16. sum starts at 58224 and drops by 40503
				// after each round (58224, 17721, ...), with int wrap-around allowed.
				int sum = 58224;
				Throwable failure;
				while (true) {
					if ((round < 16 ? 7 : 78) == 7) {
						char second = block[1];
						char first = block[0];
						// Each round rebuilds block[1] from block[0] first, then block[0] from the
						// new block[1]; both steps pass four ints to a reflected static method
						// that returns the new char.
						int mixed = first + sum ^ (first << 4) + (char) (int) (keySecond ^ 0x8c7f1b8cf2d29489L);
						int shifted = first >>> 5;
						char key = keyFirst;
						Map methods;
						char decoded;
						try {
							Object[] callArgs = new Object[4];
							callArgs[3] = (int) key;
							callArgs[2] = shifted;
							callArgs[1] = mixed;
							callArgs[0] = (int) second;
							// Looked-up methods are cached in ReflectionCache.methods under an int
							// key, so loadClass and getMethod run only while the key is absent.
							methods = ReflectionCache.methods;
							Object method = methods.get(278554171);
							if (method == null) {
								long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
								Class target = (Class) ReflectionCache.loadClass(43
										- (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1),
										(char) (KeyEvent.keyCodeFromString("") + 52893),
										338 - ExpandableListView.getPackedPositionChild(0L));
								Class[] types = new Class[4];
								Class<Integer> intType = int.class;
								types[0] = intType;
								types[1] = intType;
								types[2] = intType;
								types[3] = intType;
								method = target.getMethod("", types);
								methods.put(278554171, method);
							}
							decoded = (Character) ((Method) method).invoke(null, callArgs);
						} catch (Throwable e) {
							failure = e;
							break;
						}
						block[1] = decoded;
						char firstAgain = block[0];
						int mixedAgain = decoded + sum
								^ (decoded << 4) + (char) (int) (keyThird ^ 0x8c7f1b8cf2d29489L);
						int shiftedAgain = decoded >>> 5;
						char keyAgain = keyFourth;
						char decodedAgain;
						try {
							Object[] callArgs = new Object[4];
							callArgs[3] = (int) keyAgain;
							callArgs[2] = shiftedAgain;
							callArgs[1] = mixedAgain;
							callArgs[0] = (int) firstAgain;
							// Same cache key as the first half, so both halves call one method,
							// and it is already cached by this point.
							Object method = methods.get(278554171);
							if (method == null) {
								float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
								Class target = (Class) ReflectionCache.loadClass((fraction > 0.0F ? 1
										: fraction == 0.0F ? 0 : -1) + 43,
										(char) ((android.os.Process.getThreadPriority(0) + 20 >> 6) + 52893),
										Color.alpha(0) + 339);
								Class[] types = new Class[4];
								Class<Integer> intType = int.class;
								types[0] = intType;
								types[1] = intType;
								types[2] = intType;
								types[3] = intType;
								method = target.getMethod("", types);
								methods.put(278554171, method);
							}
							decodedAgain = (Character) ((Method) method).invoke(null, callArgs);
						} catch (Throwable e) {
							failure = e;
							break;
						}
						block[0] = decodedAgain;
						sum -= 40503;
						round++;
						continue;
					}
					// The decoded pair goes into the cursor's slot and the one after it.
					int slot = index.position;
					plain[slot] = block[0];
					plain[slot + 1] = block[1];
					// The cursor is passed in both argument slots of this cached two-argument
					// method.
					try {
						Object[] callArgs = new Object[2];
						callArgs[1] = index;
						callArgs[0] = index;
						Map methods = ReflectionCache.methods;
						Object method = methods.get(575768547);
						if (method == null) {
							int classId = 39 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
							long uptime = SystemClock.elapsedRealtimeNanos();
							Class target = (Class) ReflectionCache.loadClass(classId,
									(char) (1 - (uptime < 0L ? -1 : uptime == 0L ? 0 : 1)),
									1739 - android.os.Process.getGidForName(""));
							byte start = (byte) -1;
							byte count = (byte) (start + 1);
							Object[] name = new Object[1];
							buildString(start, count, (byte) count, name);
							method = target.getMethod((String) name[0], Object.class, Object.class);
							methods.put(575768547, method);
						}
						((Method) method).invoke(null, callArgs);
						continue blocks;
					} catch (Throwable e) {
						failure = e;
					}
					break;
				}
				// Method.invoke wraps exceptions thrown by the target in
				// InvocationTargetException, so the cause is thrown when there is one.
				Throwable cause = failure.getCause();
				if (cause != null) {
					throw cause;
				}
				throw failure;
			}
			// Only the first length chars become the result, so trailing decoded chars are
			// dropped.
			out[0] = new String(plain, 0, length);
		} catch (Throwable thrown) {
			// rethrow lets any Throwable, checked or not, leave this method without a throws
			// clause.
			throw rethrow(thrown);
		}
	}

	/**
	 * Builds a method name from nameData.
	 */
	private static void buildString(int baseIdx, int length, int seed, Object[] out) {
		int value = seed * 4 + 110;
		int offset = baseIdx + 4;
		int size = length * 3 + 1;
		byte[] data = nameData;
		byte[] cbuf = new byte[size];
		int last = size - 1;
		int pos;
		if (data == null) {
			pos = 0;
			value = last + value;
		} else {
			pos = 0;
		}
		while (true) {
			offset++;
			cbuf[pos] = (byte) value;
			if (pos == last) {
				out[0] = new String(cbuf, 0);
				return;
			}
			pos++;
			value = data[offset] + value;
		}
	}

	/**
	 * Called from the static initializer before the counters and keys are set; it replaces
	 * nameData and nameOffset every time it runs.
	 */
	static void init() {
		nameData = new byte[] {};

		nameOffset = 120;
	}

	/**
	 * T is inferred as an unchecked type at the call site, so the unchecked cast lets the original
	 * Throwable escape undeclared; the RuntimeException return type lets callers write throw
	 * rethrow(e) for flow analysis.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
