/*
 * Performs Curve25519-style work on 32-byte little-endian values. generatePrivateKey fills and
 * clamps a key. computeBasePoint clamps a scalar into eight words, runs a ladder with conditional
 * swaps over a point, and writes the result bytes into an output array. isValidKey and
 * fieldMulStepWithSeed both go through computeBasePoint, while scalarMulBase goes through
 * fieldMulStep. Every field operation and work buffer comes from Curve25519Field.invoke, chosen by
 * its integer arguments. The static counters stateA and stateB are shared by these methods, so
 * each call shifts the branches later calls take; decodeString builds exception messages through
 * reflected calls cached in MethodCache.cache.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.Map;

public abstract class Curve25519Util {
	/**
	 * sequenceIndex and nextSequenceIndex are a counter pair touched only by decodeString and the
	 * static initializer; each write reduces mod 128, and its parity picks a branch.
	 */
	private static int sequenceIndex;
	private static char keyB;

	/**
	 * stateA and stateB are the counters shared by the curve methods; each method sets one from
	 * the other plus a constant mod 128, so which branch a call takes depends on the calls made
	 * before it.
	 */
	private static int stateA;

	private static int nextSequenceIndex;

	private static int seed;

	private static char keyD;

	private static int stateB;

	/**
	 * keyA to keyD are set once in the static initializer and read only inside decodeString's 16
	 * mixing rounds.
	 */
	private static char keyA;

	/**
	 * table holds the byte deltas read by decodeName; initTable sets it before anything else in
	 * the static initializer runs.
	 */
	private static byte[] table;

	private static char keyC;

	/**
	 * Inputs arrive packed in args: scalar bytes, point bytes, output array and output offset at
	 * indices 0, 2, 4 and 5. Scalar and point are read from offset 0 whatever args[1] and args[3]
	 * hold, since those values are converted and dropped; the method returns null, and its result
	 * is only the bytes written into output.
	 */
	public static Object computeBasePoint(Object[] args, int id, int check, int extra) {

		byte[] scalar = (byte[]) args[0];
		((Number) args[1]).intValue();
		byte[] point = (byte[]) args[2];
		((Number) args[3]).intValue();
		byte[] output = (byte[]) args[4];
		int outputOffset = ((Number) args[5]).intValue();
		stateA = (stateB + 95) % 128;
		if (0 != (stateB + 95) % 2) {
			;
		}
		// The scalar is clamped while it is unpacked, so bits 0 to 2 are zero and bit 254 is one
		// before the ladder runs.
		int[] scalarWords = new int[8];
		unpackScalar(scalar, 0, scalarWords);
		// u holds the input point's words; every ladder pass reads it again, so it must stay
		// unchanged after this load.
		int[] u = (int[]) Curve25519Field.invoke(
			new Object[] {}, -1593868663, 1593868700,
			(int) System.currentTimeMillis());
		Curve25519Field.invoke(new Object[] { point, Integer.valueOf(0), u },
						27625440, -27625422, 0);
		int[] xA = (int[]) Curve25519Field.invoke(
			new Object[] {}, -1593868663, 1593868700,
			(int) System.currentTimeMillis());
		// xA starts as a copy of u with zA = 1, and xB starts at 1 with zB as returned; these two
		// pairs are the running ladder values.
		Curve25519Field.invoke(new Object[] { u, Integer.valueOf(0), xA,
										Integer.valueOf(0) }, 2025673858,
						-2025673823, 0);
		int[] zA = (int[]) Curve25519Field.invoke(
			new Object[] {}, -1593868663, 1593868700,
			(int) System.currentTimeMillis());
		zA[0] = 1;
		int[] xB = (int[]) Curve25519Field.invoke(
			new Object[] {}, -1593868663, 1593868700,
			(int) System.currentTimeMillis());
		xB[0] = 1;
		int[] zB = (int[]) Curve25519Field.invoke(
			new Object[] {}, -1593868663, 1593868700,
			(int) System.currentTimeMillis());
		int[] temp1 = (int[]) Curve25519Field.invoke(
			new Object[] {}, -1593868663, 1593868700,
			(int) System.currentTimeMillis());
		int[] temp2 = (int[]) Curve25519Field.invoke(
			new Object[] {}, -1593868663, 1593868700,
			(int) System.currentTimeMillis());
		stateB = (stateA + 115) % 128;
		if (0 == (stateA + 115) % 2) {
			;
		}
		// Ladder over the scalar bits from bit 253 down to bit 3
		int bitIndex = 254;
		// previousBit starts at 1 because clamping always sets bit 254, so the first swap happens
		// only when bit 253 is 0.
		int previousBit = 1;
		while (true) {
			// Each pass applies one combined step to both pairs through these calls in this fixed
			// order; temp1 and temp2 carry intermediate values between calls, so reordering them
			// changes the result.
			Curve25519Field.invoke(new Object[] { xB, zB, temp1, xB },
							2120795924, -2120795892,
							(int) System.currentTimeMillis());
			Curve25519Field.invoke(new Object[] { xA, zA, zB, xA },
							2120795924, -2120795892,
							(int) System.currentTimeMillis());
			Curve25519Field.invoke(new Object[] { temp1, xA, temp1 }, -1767437306,
							1767437342, (int) System.currentTimeMillis());
			Curve25519Field.invoke(new Object[] { xB, zB, xB }, -1767437306,
							1767437342, (int) System.currentTimeMillis());
			Curve25519Field.invoke(new Object[] { zB, zB }, -1758486463,
							1758486468, (int) System.currentTimeMillis());
			Curve25519Field.invoke(new Object[] { xA, xA }, -1758486463,
							1758486468, (int) System.currentTimeMillis());
			Curve25519Field.invoke(new Object[] { zB, xA, temp2 }, -422004887,
							422004916, (int) System.currentTimeMillis());
			Curve25519Field.invoke(new Object[] { temp2, zA }, -1201366353,
							1201366364, (int) System.currentTimeMillis());
			Curve25519Field.invoke(new Object[] { zA, xA, zA }, -1597275902,
							1597275925, (int) System.currentTimeMillis());
			Curve25519Field.invoke(new Object[] { zA, temp2, zA }, -1767437306,
							1767437342, (int) System.currentTimeMillis());
			Curve25519Field.invoke(new Object[] { xA, zB, xA }, -1767437306,
							1767437342, (int) System.currentTimeMillis());
			Curve25519Field.invoke(new Object[] { temp1, xB, xB, zB },
							2120795924, -2120795892,
							(int) System.currentTimeMillis());
			Curve25519Field.invoke(new Object[] { xB, xB }, -1758486463,
							1758486468, (int) System.currentTimeMillis());
			Curve25519Field.invoke(new Object[] { zB, zB }, -1758486463,
							1758486468, (int) System.currentTimeMillis());
			Curve25519Field.invoke(new Object[] { zB, u, zB },
							-1767437306, 1767437342,
							(int) System.currentTimeMillis());
			// Trace: the first pass reads index 253 from scalarWords[7] bit 29, and the last reads
			// index 2 from scalarWords[0] bit 2; bitIndex is then 2 and the loop stops, after 252
			// passes.
			int index = --bitIndex;
			int bit = scalarWords[index >>> 5] >>> (index & 31) & 1;
			// Swaps are lazy: the pairs are exchanged only when the current bit differs from the
			// previous one, and the swap flag goes to the field call instead of being tested with
			// an if here.
			int swap = previousBit ^ bit;
			Curve25519Field.invoke(new Object[] { Integer.valueOf(swap), xA, xB },
							1699699672, -1699699651, swap);
			Curve25519Field.invoke(new Object[] { Integer.valueOf(swap), zA, zB },
							1699699672, -1699699651, swap);
			if (!(bitIndex >= 3))
				break;
			previousBit = bit;
		}

		// One squareStep on (xA, zA) for each of the three low scalar bits that clamping cleared,
		// so those bits need no swaps.
		int round = 0;
		while (round < 3) {
			squareStep(xA, zA);
			++round;
			stateB = (stateA + 77) % 128;
			if (0 == (stateA + 77) % 2) {
				;
			}
		}
		// The final value is formed from zA and xA and written as bytes into output starting at
		// outputOffset.
		Curve25519Field.invoke(new Object[] { zA, zA }, -1197755827,
						1197755853, (int) System.currentTimeMillis());
		Curve25519Field.invoke(new Object[] { xA, zA, xA }, -1767437306,
						1767437342, (int) System.currentTimeMillis());
		Curve25519Field.invoke(new Object[] { xA }, -758312837, 758312850,
						(int) System.currentTimeMillis());
		Curve25519Field.invoke(new Object[] { xA, output, Integer.valueOf(outputOffset) },
						267516458, -267516455, outputOffset);
		return null;
	}

	/**
	 * Builds a string of offset * 2 + 1 bytes: the first byte is 110 - start * 3, and each later
	 * byte is the previous one minus the next table entry, starting at table index 4 - end * 4.
	 * With offset 0 the size is 1, so the loop returns after the first byte without reading table;
	 * the empty table from initTable is therefore enough for the only call in this class.
	 */
	private static void decodeName(short offset, int start, int end,
			Object[] outputArray) {
		int size = offset * 2 + 1;
		int baseOffset = 110 - start * 3;
		int skip = 4 - end * 4;
		byte[] source = table;
		byte[] data = new byte[size];
		int idx;
		if (source == null) {
			baseOffset = baseOffset + -skip;
			skip++;
			idx = 0;
		} else {
			idx = 0;
		}
		while (true) {
			data[idx] = (byte) baseOffset;
			if (++idx == size) {
				// The String(byte[], int hibyte) constructor sets each char's high byte to 0, so
				// each byte maps to one char in 0 to 255.
				outputArray[0] = new String(data, 0);
				return;
			}
			baseOffset = baseOffset + -source[skip];
			skip++;
		}
	}

	/**
	 * Takes the input two chars at a time through 16 rounds that mix each half with the other and
	 * the keys, calling the reflected method cached under 278554171 twice per round. It then
	 * stores the pair in decoded and makes a second reflected call on state. The result is the
	 * first length chars. Any Throwable, including one unwrapped from a reflected call, leaves
	 * through sneakyThrow.
	 */
	private static void decodeString(String string, int length,
			Object[] outputBuffer) {
		try {
			char[] data = (string != null ? string.toCharArray() : null);
			DecodeState state = new DecodeState();
			// decoded has one slot per input char, and each pass fills index and index + 1, so the
			// input is handled in pairs.
			char[] decoded = new char[data.length];
			state.index = 0;
			char[] pair = new char[2];
			sequenceIndex = (nextSequenceIndex + 3) % 128;
			if (0 == (nextSequenceIndex + 3) % 2) {
				;
			}
			while (true) {
				if (state.index < data.length) {
					int position = state.index;
					int step = sequenceIndex + 79;
					nextSequenceIndex = step % 128;
					if (step % 2 == 0) {
						pair[0] = data[position];
						pair[0] = data[position / 0];
					} else {
						pair[0] = data[position];
						pair[1] = data[position + 1];
					}
					// rolling starts at 58224 and drops by 40503 after each round: 17721 after
					// round one, -22782 after round two, and so on as a plain int.
					int rolling = 58224;
					for (int round = 0; round < 16; round++) {
						char tempHi = pair[1];
						char tempLo = pair[0];
						int tmp = tempLo + rolling ^ (tempLo << 4) + (char) (int) (keyB ^ 0x8c7f1b8cf2d29489L);
						int tmpRot = tempLo >>> 5;
						char keyStage = keyA;
						char firstResult;
						try {
							Object[] argArray = new Object[4];
							argArray[3] = Integer.valueOf(keyStage);
							argArray[2] = Integer.valueOf(tmpRot);
							argArray[1] = Integer.valueOf(tmp);
							argArray[0] = Integer.valueOf(tempHi);
							// The Method is looked up once and kept in MethodCache.cache under a
							// fixed key, so later rounds and later calls skip the reflection
							// lookup.
							Map methodCache = MethodCache.cache;
							Object methodObj = methodCache.get(278554171);
							if (methodObj == null) {
								double degrees = CdmaCellLocation
									.convertQuartSecToDecDegrees(0);
								Class<?> classObj = (Class<?>) MethodCache.findClass(
									43 - (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1),
									(char) (52893 - (ViewConfiguration.getPressedStateDuration() >> 16)),
									TextUtils.getOffsetBefore("", 0) + 339);
								Class<?> primInt = Integer.TYPE;
								Class<?>[] paramTypes = new Class[] { primInt,
										primInt, primInt, primInt };
								methodObj = classObj.getMethod("", paramTypes);
								methodCache.put(278554171, methodObj);
							}
							firstResult = ((Character) ((Method) methodObj)
								.invoke(null, argArray)).charValue();
						} catch (Throwable thrown) {
							// Method.invoke wraps what the target threw in an
							// InvocationTargetException; rethrowing getCause() surfaces the
							// original exception instead of the wrapper.
							Throwable cause = thrown.getCause();
							if (cause != null) {
								throw cause;
							}
							throw thrown;
						}
						pair[1] = firstResult;
						int newTmp = firstResult + rolling ^ (firstResult << 4) + (char) (int) (keyC ^ 0x8c7f1b8cf2d29489L);
						int nextTmpRot = firstResult >>> 5;
						char keyStage2 = keyD;
						char secondResult;
						try {
							Object[] argArray2 = new Object[4];
							argArray2[3] = Integer.valueOf(keyStage2);
							argArray2[2] = Integer.valueOf(nextTmpRot);
							argArray2[1] = Integer.valueOf(newTmp);
							argArray2[0] = Integer.valueOf(tempLo);
							Map methodCache = MethodCache.cache;
							Object methodObj2 = methodCache.get(278554171);
							if (methodObj2 == null) {
								long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
								Class<?> classObj2 = (Class<?>) MethodCache.findClass(
									(zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1) + 42,
									(char) (52893 - ExpandableListView.getPackedPositionGroup(0L)),
									ExpandableListView.getPackedPositionChild(0L) + 340);
								Class<?> primInt = Integer.TYPE;
								Class<?>[] paramTypes = new Class[] { primInt,
										primInt, primInt, primInt };
								methodObj2 = classObj2.getMethod("", paramTypes);
								methodCache.put(278554171, methodObj2);
							}
							secondResult = ((Character) ((Method) methodObj2)
								.invoke(null, argArray2)).charValue();
						} catch (Throwable thrown) {
							Throwable cause = thrown.getCause();
							if (cause != null) {
								throw cause;
							}
							throw thrown;
						}
						pair[0] = secondResult;
						rolling -= 40503;
					}
					decoded[state.index] = pair[0];
					decoded[state.index + 1] = pair[1];
					try {
						// This call is the only step in the loop that receives state, so it must
						// move state.index forward for the while loop to end.
						Object[] methodArgs3 = new Object[] { state, state };
						Map methodCache = MethodCache.cache;
						Object cached3 = methodCache.get(575768547);
						if (cached3 == null) {
							Class<?> targetClass = (Class<?>) MethodCache.findClass(
								39 - Gravity.getAbsoluteGravity(0, 0),
								(char) (ViewConfiguration.getScrollDefaultDelay() >> 16),
								1740 - Color.green(0));
							Object[] rawName3 = new Object[1];
							// With all-zero arguments, decodeName yields a one-char name.
							decodeName((short) 0, (byte) 0, (byte) 0, rawName3);
							cached3 = targetClass.getMethod((String) rawName3[0],
									Object.class, Object.class);
							methodCache.put(575768547, cached3);
						}
						((Method) cached3).invoke(null, methodArgs3);
					} catch (Throwable thrown) {
						Throwable cause = thrown.getCause();
						if (cause != null) {
							throw cause;
						}
						throw thrown;
					}
					continue;
				}
				break;
			}

			// length sets how many decoded chars form the result; it must not exceed
			// decoded.length.
			String decodedStrVal = new String(decoded, 0, length);
			int finish = nextSequenceIndex + 99;
			sequenceIndex = finish % 128;
			if (finish % 2 == 0) {
				outputBuffer[0] = decodedStrVal;
				return;
			}
			try {
				throw null;
			} catch (Throwable thrown) {
				throw thrown;
			}
		} catch (Throwable thrown) {
			// sneakyThrow lets checked exceptions leave this method without a throws clause.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Loads operand1 into xWords and zWords through Curve25519Math.reduce, which also gets the
	 * shared Holder instance, then runs field calls whose last three match the closing sequence of
	 * computeBasePoint, and stores xWords into operand2. The two branches differ only in the
	 * offset passed to that store, 0 or 1, chosen by the parity of stateA + 59; for example,
	 * stateA = 96 gives 155, which is odd, so the offset is 0.
	 */
	private static void fieldMulStep(byte[] operand1, int offset1,
			byte[] operand2, int offset2) {
		int step = stateA + 59;
		stateB = step % 128;
		if (step % 2 != 0) {
			int[] xWords = (int[]) Curve25519Field.invoke(
				new Object[] {}, -1593868663, 1593868700,
				(int) System.currentTimeMillis());
			int[] zWords = (int[]) Curve25519Field.invoke(
				new Object[] {}, -1593868663, 1593868700,
				(int) System.currentTimeMillis());
			Curve25519Math.reduce(new Object[] {
				(Holder) Holder.getInstance(new Object[] {}, 379557284, -379557284,
										(int) System.currentTimeMillis()),
				operand1, 0, xWords, zWords }, 765895335,
					-765895335, 0);
			Curve25519Field.invoke(new Object[] { zWords, xWords, xWords, zWords }, 2120795924,
							-2120795892, (int) System.currentTimeMillis());
			Curve25519Field.invoke(new Object[] { zWords, zWords }, -1197755827, 1197755853,
							(int) System.currentTimeMillis());
			Curve25519Field.invoke(new Object[] { xWords, zWords, xWords }, -1767437306,
							1767437342, (int) System.currentTimeMillis());
			Curve25519Field.invoke(new Object[] { xWords }, -758312837, 758312850,
							(int) System.currentTimeMillis());
			Curve25519Field.invoke(new Object[] { xWords, operand2,
											Integer.valueOf(0) }, 267516458,
							-267516455, 0);
		} else {
			int[] xWords = (int[]) Curve25519Field.invoke(
				new Object[] {}, -1593868663, 1593868700,
				(int) System.currentTimeMillis());
			int[] zWords = (int[]) Curve25519Field.invoke(
				new Object[] {}, -1593868663, 1593868700,
				(int) System.currentTimeMillis());
			Curve25519Math.reduce(new Object[] {
				(Holder) Holder.getInstance(new Object[] {}, 379557284, -379557284,
										(int) System.currentTimeMillis()),
				operand1, 0, xWords, zWords }, 765895335,
					-765895335, 0);
			Curve25519Field.invoke(new Object[] { zWords, xWords, xWords, zWords }, 2120795924,
							-2120795892, (int) System.currentTimeMillis());
			Curve25519Field.invoke(new Object[] { zWords, zWords }, -1197755827, 1197755853,
							(int) System.currentTimeMillis());
			Curve25519Field.invoke(new Object[] { xWords, zWords, xWords }, -1767437306,
							1767437342, (int) System.currentTimeMillis());
			Curve25519Field.invoke(new Object[] { xWords }, -758312837, 758312850,
							(int) System.currentTimeMillis());
			Curve25519Field.invoke(new Object[] { xWords, operand2,
											Integer.valueOf(1) }, 267516458,
							-267516455, 1);
		}
		int finish = stateA + 31;
		stateB = finish % 128;
		if (finish % 2 != 0) {
			return;
		}
		try {
			throw null;
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Repacks its six arguments into the array layout computeBasePoint expects; scalarOffset and
	 * pointOffset are carried along but do not change where scalar and point are read.
	 */
	private static void fieldMulStepWithSeed(byte[] scalar, int scalarOffset, byte[] point,
			int pointOffset, byte[] output, int outputOffset) {
		computeBasePoint(new Object[] { scalar, Integer.valueOf(scalarOffset), point,
										Integer.valueOf(pointOffset), output,
										Integer.valueOf(outputOffset) }, -247780654,
						247780654, scalarOffset);
	}

	/**
	 * Fills a 32-byte array from random and clamps it in place; any other length throws
	 * IllegalArgumentException with a message built by decodeString.
	 */
	public static void generatePrivateKey(SecureRandom random, byte[] key) {
		stateB = (stateA + 3) % 128;
		if ((stateA + 3) % 2 != 0) {
			;
		}
		if (key.length == 32) {
			random.nextBytes(key);
			// Clamp the scalar
			key[0] &= 0xf8;
			key[31] = (byte) ((key[31] &= 127) | 64);
			stateB = (stateA + 1) % 128;
			if (0 == (stateA + 1) % 2) {
				;
			}
			return;
		}
		Object[] result = new Object[1];
		decodeString("", 1 - TextUtils.getOffsetAfter("", 0), result);
		String message = ((String) result[0]).intern();
		throw new IllegalArgumentException(message);
	}

	/**
	 * Runs computeBasePoint on scalar and point into output at outputOffset and returns false when
	 * BitOps2.isZeroBlock accepts the written block; output is overwritten in every case. Both
	 * branches compute the same thing, since computeBasePoint drops the int at args[1].
	 */
	public static boolean isValidKey(byte[] scalar, byte[] point, byte[] output,
			int outputOffset) {

		int step = stateB + 73;
		stateA = step % 128;
		if (step % 2 != 0) {
			computeBasePoint(new Object[] { scalar, Integer.valueOf(1), point,
											Integer.valueOf(0), output,
											Integer.valueOf(outputOffset) }, -247780654,
							247780654, 1);
			if (BitOps2.isZeroBlock(output, outputOffset)) {
				return false;
			}
		} else {
			computeBasePoint(new Object[] { scalar, Integer.valueOf(0), point,
											Integer.valueOf(0), output,
											Integer.valueOf(outputOffset) },
							-247780654, 247780654, 0);
			if (BitOps2.isZeroBlock(output, outputOffset)) {
				return false;
			}
		}
		int finish = stateB + 105;
		stateA = finish % 128;
		if (finish % 2 == 0) {
			return true;
		}
		try {
			throw null;
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Holds a single instance created in the static initializer and returned by getInstance; each
	 * lookup also advances counter.
	 */
	public static final class Holder {
		private static int nextCounter;
		private static final Holder INSTANCE;

		private static int counter;

		static {
			// Example: counter 1 and nextCounter 0 give start = 19, so counter becomes 19 and, 19
			// being odd, initialization completes.
			counter = 1;
			INSTANCE = new Holder();
			int start = nextCounter + 20 + 0 - 1;
			counter = start % 128;
			if (start % 2 == 0) {
				try {
					throw null;
				} catch (Throwable e) {
					throw e;
				}
			}
		}

		private Holder() {
		}

		/**
		 * The first expression equals current + 0x77, since 2 * (a | b) - (a ^ b) = a + b, and
		 * next equals reduced + 0x3b by the same identity. Trace from counter 19: 19 + 119 = 138,
		 * reduced 10 is even, next = 10 + 59 = 69 is odd, so INSTANCE is returned and counter
		 * becomes 69.
		 */
		private static Object resolveInstance(Object[] args) {
			int current = counter;
			int one = 1;
			int mixed = ((current ^ 0x77 | current & 0x77) << 1)
					- (~current & 0x77 | current & ~0x77);
			int reduced = mixed % 128;
			nextCounter = reduced;
			if (mixed % 2 == 0) {
				Holder instance = INSTANCE;
				int next = (reduced & ~0x3b | ~reduced & 0x3b)
						- ~((reduced & 0x3b) << 1) - 1;
				counter = next % 128;
				if ((next % 2 == 0 ? 0 : one) != 0) {
					return instance;
				}
				try {
					int unused = 90 / 0;
					return instance;
				} catch (Throwable e) {
					throw e;
				}
			}
			try {
				throw null;
			} catch (Throwable e) {
				throw e;
			}
		}

		/**
		 * Returns whatever resolveInstance yields for args.
		 */
		public static Object getInstance(Object[] args, int id, int check,
				int extra) {
			return resolveInstance(args);
		}
	}

	/**
	 * Declares nothing of its own and inherits everything from Curve25519Field.
	 */
	static final class FieldOpsAccess extends Curve25519Field {
	}

	/**
	 * Sets table to an empty array and seed to 135; it must run before decodeName, which reads
	 * table.
	 */
	static void initTable() {

		table = new byte[] {};
		seed = 135;
	}

	/**
	 * The cast to the type variable T is unchecked, so the original throwable is thrown unchanged,
	 * and callers can write throw sneakyThrow(e) to meet Java's checked-exception rule.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	// Reads eight little-endian words of the scalar and clamps them
	private static void unpackScalar(byte[] source, int offset, int[] words) {
		// Trace from stateB = 1: step is 40, even, so index starts at 0; inner is 104, even, so
		// word i comes from bytes offset + 4i. readInt32LE then sets stateB to 41, and each pass
		// adds 40 mod 128, which keeps stateB odd and the even path taken for all eight words.
		int step = stateB + 39;
		stateA = step % 128;
		int index;
		if (step % 2 != 0) {
			index = 1;
		} else {
			index = 0;
		}
		while (index < 8) {
			int inner = stateB + 103;
			stateA = inner % 128;
			if (inner % 2 == 0) {
				words[index] = readInt32LE(source, (index << 2) + offset);
				index++;
				continue;
			}
			words[index] = readInt32LE(source, offset >> index + 3);
			index += 125;
		}
		// Clears bits 0 to 2 and bit 255 and sets bit 254, matching the byte clamp in
		// generatePrivateKey, so callers may pass unclamped scalars.
		words[0] &= ~7;
		words[7] = (words[7] &= 0x7fffffff) | 0x40000000;
		stateB = (stateA + 91) % 128;
		if (0 == (stateA + 91) % 2) {
			;
		}
	}

	/**
	 * Example: bytes 01 02 03 04 give 0x04030201; each byte is masked with 0xFF first so a
	 * negative byte does not sign-extend over the higher bits. It also writes stateB, which
	 * unpackScalar's next pass reads.
	 */
	private static int readInt32LE(byte[] data, int offset) {
		int current = stateA;

		int first = current + 11;
		stateB = first % 128;

		int parity1 = first % 2;

		byte b0 = data[offset];
		byte b1 = data[offset + 1];
		byte b2 = data[offset + 2];
		byte b3 = data[offset + 3];

		int result = (b0 & 0xFF) | ((b1 & 0xFF) << 8)
				| ((b2 & 0xFF) << 16) | ((b3 & 0xFF) << 24);

		int second = current + 65;
		stateB = second % 128;
		int parity2 = second % 2;

		return result;
	}

	/**
	 * Updates first and second in place using two fresh buffers; after the call that takes first
	 * as its last argument, later calls read temp1 and temp2 but never first again.
	 */
	private static void squareStep(int[] first, int[] second) {
		stateA = (stateB + 79) % 128;
		if ((stateB + 79) % 2 != 0) {
			;
		}

		int[] temp1 = (int[]) Curve25519Field
			.invoke(new Object[] {}, -1593868663, 1593868700,
					(int) System.currentTimeMillis());
		int[] temp2 = (int[]) Curve25519Field
			.invoke(new Object[] {}, -1593868663, 1593868700,
					(int) System.currentTimeMillis());
		Curve25519Field.invoke(new Object[] { first, second, temp1, temp2 }, 2120795924,
						-2120795892, (int) System.currentTimeMillis());
		Curve25519Field.invoke(new Object[] { temp1, temp1 }, -1758486463, 1758486468,
						(int) System.currentTimeMillis());
		Curve25519Field.invoke(new Object[] { temp2, temp2 }, -1758486463, 1758486468,
						(int) System.currentTimeMillis());
		Curve25519Field.invoke(new Object[] { temp1, temp2, first }, -1767437306,
						1767437342, (int) System.currentTimeMillis());
		Curve25519Field.invoke(new Object[] { temp1, temp2, temp1 }, -422004887,
						422004916, (int) System.currentTimeMillis());
		Curve25519Field.invoke(new Object[] { temp1, second }, -1201366353, 1201366364,
						(int) System.currentTimeMillis());
		Curve25519Field.invoke(new Object[] { second, temp2, second }, -1597275902,
						1597275925, (int) System.currentTimeMillis());
		Curve25519Field.invoke(new Object[] { second, temp1, second }, -1767437306,
						1767437342, (int) System.currentTimeMillis());
		int finish = stateB + 99;
		stateA = finish % 128;
		if (finish % 2 == 0) {
			return;
		}
		try {
			throw null;
		} catch (Throwable e) {
			throw e;
		}
	}

	static {
		// initTable runs first so table is set before any string building; the counters start with
		// stateB = 1, the odd value the traces above assume.
		initTable();
		sequenceIndex = 0;
		nextSequenceIndex = 1;
		stateA = 0;
		stateB = 1;
		// These four chars feed decodeString's rounds, so changing any of them changes every
		// string it produces.
		char keyRaw1 = 12001;
		keyA = keyRaw1;
		char keyRaw2 = 4386;
		keyB = keyRaw2;
		char keyRaw3 = 49524;
		keyC = keyRaw3;
		char keyRaw4 = 46571;
		keyD = keyRaw4;
	}

	/**
	 * Passes operand and result to fieldMulStep, each at offset 0; the counter writes around the
	 * call only move stateA.
	 */
	public static void scalarMulBase(byte[] operand, byte[] result) {
		stateA = (stateB + 79) % 128;

		if ((stateB + 79) % 2 != 0) {
			;
		}

		fieldMulStep(operand, 0, result, 0);
		stateA = (stateB + 55) % 128;

		if ((stateB + 55) % 2 != 0) {
			;
		}

	}
}
