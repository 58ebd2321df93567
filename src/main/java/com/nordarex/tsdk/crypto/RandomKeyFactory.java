/*
 * Builds a parameter context over the static modulus taken from FieldElement.bound. The
 * constructor fills coefficientA, coefficientB and order by running decodeString, passing its
 * output to Codec.decode and reading the bytes as unsigned BigIntegers; cofactor is fixed at 1 and
 * coordinateSystem at 2. The overriding methods wrap values in FieldElement and FieldElementHolder
 * instances, and most of them advance the shared static counters stateA and stateB modulo 128,
 * with several throwing when the new counter has the wrong parity. decodeString resolves helper
 * methods by reflection, caches them in ReflectionCache.methodCache and names them through
 * stringDecode.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Factory for field elements over a fixed modulus.
 */
public final class RandomKeyFactory extends Context2.Factory {

	private static int cipherOffset;
	/**
	 * Alphabet read by decodeString, which maps every entry through a reflected helper into a new
	 * local array and leaves this array itself unchanged.
	 */
	private static char[] table;
	/**
	 * Together with useBytes, selects the decodeString source: bytes are tried first, then chars,
	 * and otherwise the int array.
	 */
	private static boolean useChars;
	private static boolean useBytes;
	/**
	 * Passed to a reflected helper in decodeString to get the shift that is subtracted from each
	 * output character.
	 */
	private static int seed;
	/**
	 * Shared by all instances; the superclass constructor and getFieldSize both read it.
	 */
	private static BigInteger modulus;

	/**
	 * default key pair holding no elements
	 */
	private FieldElementHolder keyPair = new FieldElementHolder(this, null, null);

	/**
	 * Delta table read by stringDecode, starting at offset*2+4.
	 */
	private static byte[] keyBytes;

	/**
	 * counterA is read by decodeString but is never written again after the static block.
	 */
	private static int counterA;
	private static int counterB;
	private static int stateA;
	private static int stateB;

	static {
		// keyBytes is set here, before any stringDecode call can read it.
		initKeys();
		counterA = 0;
		counterB = 1;
		stateA = 0;
		stateB = 1;
		initFlags();
		// This must be set before any instance is built, because the constructor passes modulus to
		// super.
		modulus = FieldElement.bound;
		new FieldElement(StateCodes.STATE_1);
		// parity check on the state counters
		int i = stateB + 9;
		// stateB is 1 here, so i is 10 and stateA becomes 10; the even value skips the throw.
		stateA = i % 128;
		if (i % 2 != 0) {
			throw new NullPointerException();
		}
	}

	/**
	 * Writes its result to dst[0]. Each output position index takes the source element at
	 * length-1-index, so input is read in reverse. That element is offset by cipherSeed (added on
	 * the byte path, subtracted on the char and int paths), looked up in the alphabet and lowered
	 * by shift.
	 */
	private static void decodeString(String src, int[] src3, String src2,
			int cipherSeed, Object[] dst) {
		try {
			byte[] bytes = src2 != null ? src2.getBytes("") : null;
			char[] chars = src != null ? src.toCharArray() : null;
			DecodeCursor cursor = new DecodeCursor();
			char[] alphabet = table;

			// unmask the alphabet through a reflectively resolved helper
			if (alphabet != null) {
				char[] decoded = new char[alphabet.length];
				for (int i = 0; i < alphabet.length; i++) {
					char key = alphabet[i];
					char result;

					try {
						// The helper Method is looked up once and cached under a fixed integer
						// key, so later calls skip the reflective lookup.
						Method md = (Method) ReflectionCache.methodCache
								.get(437526885);
						if (md == null) {
							Class<?> owner = (Class<?>) ReflectionCache
									.loadClass(
											(android.os.Process.myTid() >> 22) + 51,
											(char) (15254 - (ViewConfiguration
													.getTouchSlop() >> 8)),
											Long.signum(ExpandableListView
													.getPackedPositionForChild(0, 0)) + 425);
							Object[] name = new Object[1];
							stringDecode((byte) 0, 0, (byte) 0, name);
							md = owner.getMethod((String) name[0], int.class);
							ReflectionCache.methodCache.put(437526885, md);
						}

						result = (Character) md.invoke(null, (int) key);
					} catch (Throwable t) {
						// Reflective invocation wraps the helper's exception, so the cause is
						// rethrown when present, which surfaces the helper's own exception without
						// a checked wrapper.
						Throwable cause = t.getCause();
						if (cause != null) {
							throw sneakyThrow(cause);
						} else {
							throw sneakyThrow(t);
						}
					}

					decoded[i] = result;
				}
				alphabet = decoded;
			}

			// derive the character shift from the seed
			int shift;
			try {
				Method md = (Method) ReflectionCache.methodCache.get(-1505531103);
				if (md == null) {
					Class<?> owner = (Class<?>) ReflectionCache
							.loadClass(
									42 - TextUtils.indexOf("", "", 0, 0),
									(char) Color.green(0),
									(ViewConfiguration
											.getKeyRepeatTimeout() >> 16) + 1152);
					Object[] name = new Object[1];
					stringDecode((byte) 0, 0, (byte) 3, name);
					md = owner.getMethod((String) name[0], int.class);
					ReflectionCache.methodCache.put(-1505531103, md);
				}

				shift = (Integer) md.invoke(null, seed);
			} catch (Throwable t) {
				Throwable cause = t.getCause();
				if (cause != null) {
					throw sneakyThrow(cause);
				} else {
					throw sneakyThrow(t);
				}
			}

			if (useBytes) {
				int counter = counterA + 125;
				counterB = counter % 128;

				// cursor.length is assigned inline; a null src2 leaves bytes null and fails here
				// with NullPointerException.
				char[] output = new char[cursor.length = bytes.length];
				cursor.index = 0;
				while (true) {
					int index = cursor.index;
					int length = cursor.length;
					if (index >= length) {
						dst[0] = new String(output);
						return;
					}
					length--;
					// Example: with index 0 and length 5, length drops to 4 and bytes[4] is used,
					// so the first output char comes from the last input byte.
					output[index] = (char) (alphabet[bytes[length - index] + cipherSeed] - shift);

					// step the cursor through the resolved helper
					try {
						Method md = (Method) ReflectionCache.methodCache.get(1644889849);
						if (md == null) {
							Class<?> owner = (Class<?>) ReflectionCache.loadClass(
									32 - MotionEvent.axisFromString(""),
									(char) (60900 - Gravity.getAbsoluteGravity(0, 0)),
									1228 - (ViewConfiguration
											.getMinimumFlingVelocity() >> 16));
							Object[] name = new Object[1];
							stringDecode((byte) 0, 0, (byte) 1, name);
							md = owner.getMethod((String) name[0],
									Object.class, Object.class);
							ReflectionCache.methodCache.put(1644889849, md);
						}

						md.invoke(null, cursor, cursor);
					} catch (Throwable t) {
						Throwable cause = t.getCause();
						if (cause != null) {
							throw sneakyThrow(cause);
						} else {
							throw sneakyThrow(t);
						}
					}
				}
			}

			if (useChars) {
				char[] output = new char[cursor.length = chars.length];
				cursor.index = 0;
				while (true) {
					int index = cursor.index;
					int length = cursor.length;
					if (index >= length) {
						dst[0] = new String(output);
						return;
					}
					int counter = counterA + 125;
					counterB = counter % 128;
					length--;
					output[index] = (char) (alphabet[chars[length - index] - cipherSeed] - shift);

					// step the cursor through the resolved helper
					try {
						Method md = (Method) ReflectionCache.methodCache.get(1644889849);
						if (md == null) {
							float scrollFriction = ViewConfiguration.getScrollFriction();
							Class<?> owner = (Class<?>) ReflectionCache
									.loadClass(
											33 - Color.blue(0),
											(char) (60900 - (ViewConfiguration
													.getScrollBarFadeDuration() >> 16)),
											1229 - (scrollFriction > 0.0F ? 1
													: scrollFriction == 0.0F ? 0 : -1));
							Object[] name = new Object[1];
							stringDecode((byte) 0, 0, (byte) 1, name);
							md = owner.getMethod((String) name[0],
									Object.class, Object.class);
							ReflectionCache.methodCache.put(1644889849, md);
						}

						md.invoke(null, cursor, cursor);
					} catch (Throwable t) {
						Throwable cause = t.getCause();
						if (cause != null) {
							throw sneakyThrow(cause);
						} else {
							throw sneakyThrow(t);
						}
					}
				}
			}

			int[] ints = src3;

			// Unlike the byte and char paths, this loop advances cursor.index itself.
			char[] output = new char[cursor.length = ints.length];
			cursor.index = 0;
			while (true) {
				int index = cursor.index;
				int length = cursor.length;
				if (index >= length) {
					break;
				}
				int base = counterA;
				counterB = (base + 29) % 128;
				length--;
				output[index] = (char) (alphabet[ints[length - index] - cipherSeed] - shift);
				index++;
				cursor.index = index;
				counterB = (base + 25) % 128;
			}

			dst[0] = new String(output);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/** Sole constructor. */
	public RandomKeyFactory() {
		// All three decoded parameters follow the same path: decodeString, then Codec.decode on
		// the interned string, then an unsigned BigInteger.
		super(modulus);

		long timeout = ViewConfiguration.getGlobalActionKeyTimeout();
		Object[] arr = new Object[1];
		decodeString(null, null,
				"", 128 - Long.signum(timeout), arr);
		byte[] bytes = Codec
				.decode(((String) arr[0]).intern());
		// BigInteger(1, bytes) treats the bytes as a non-negative magnitude, so a set leading bit
		// does not make the value negative.
		this.coefficientA = fromBigInteger(new BigInteger(1, bytes));

		Object[] arr2 = new Object[1];
		decodeString(null, null,
				"", Gravity.getAbsoluteGravity(0, 0) + 127, arr2);
		bytes = Codec
				.decode(((String) arr2[0]).intern());
		this.coefficientB = fromBigInteger(new BigInteger(1, bytes));

		Object[] arr3 = new Object[1];
		decodeString(null, null,
				"", TextUtils.lastIndexOf("", '0', 0) + 128,
				arr3);
		bytes = Codec
				.decode(((String) arr3[0]).intern());
		// order is kept as a raw BigInteger rather than wrapped through fromBigInteger.
		this.order = new BigInteger(1, bytes);

		this.cofactor = BigInteger.valueOf(1);
		this.coordinateSystem = 2;
	}

	@Override
	public AsnPublicKey randomElement(SecureRandom prng) {
		// The array from NatOps.call is passed together with prng to LimbArithmetic.call before it
		// is wrapped. The current time is the last argument to both calls.
		int[] key = (int[]) NatOps.call(new Object[0],
				1336873237, -1336873224, (int) System.currentTimeMillis());

		LimbArithmetic.call(new Object[] {
				prng, key }, 1711293175,
				-1711293162, (int) System.currentTimeMillis());

		FieldElement element = new FieldElement(key);
		int i = stateB + 15;
		stateA = i % 128;
		return element;
	}

	@Override
	public KeyPair2 getInfinity() {
		// Returns the shared empty holder only when stateA + 5 is odd, that is when stateA is
		// even; otherwise it throws.
		int i = stateA + 5;
		stateB = i % 128;
		if (i % 2 != 0) {
			return this.keyPair;
		}
		throw new NullPointerException();
	}

	@Override
	public KeyPair2 createPoint(AsnPublicKey publicKey,
			AsnPublicKey privateKey) {
		// A new holder is built on every call, and unlike getInfinity this method has no throwing
		// branch.
		FieldElementHolder holder = new FieldElementHolder(this, publicKey, privateKey);
		int i = stateA + 43;
		stateB = i % 128;
		return holder;
	}

	@Override
	public AsnPublicKey fromBigInteger(BigInteger value) {
		FieldElement element = new FieldElement(value);
		int i = stateA + 27;
		stateB = i % 128;
		if (i % 2 != 0) {
			return element;
		}
		throw new NullPointerException();
	}

	@Override
	public int getFieldSize() {
		// Returns the modulus bit length only when stateB + 71 is even and stateA + 95 is then
		// odd. Example: stateB 1 gives 72, so stateA becomes 72; then 167 is odd and the bit
		// length is returned.
		int i = stateB + 71;
		stateA = i % 128;
		int bitLength = modulus.bitLength();
		if (i % 2 != 0) {
			throw new ArithmeticException("/ by zero");
		}
		int next = stateA + 95;
		stateB = next % 128;
		if (next % 2 != 0) {
			return bitLength;
		}
		throw new NullPointerException();
	}

	@Override
	public boolean supportsCoordinateSystem(int input) {
		// isTwo reads only args[1], so this is true exactly for 2, the value the constructor
		// stores in coordinateSystem.
		return (Boolean) isTwo(new Object[] { this, Integer.valueOf(input) },
				-735134902, 735134902, input);
	}

	@Override
	public Context2 cloneCurve() {
		// Builds a fresh instance, so the three decoded parameters are computed again rather than
		// copied.
		RandomKeyFactory factory = new RandomKeyFactory();
		int i = stateA + 21;
		stateB = i % 128;
		return factory;
	}

	public static Object isTwo(Object[] args, int selector, int mask, int input) {
		// args[0] must be a RandomKeyFactory, or this cast throws ClassCastException.
		RandomKeyFactory factory = (RandomKeyFactory) args[0];
		Boolean result;
		if (((Number) args[1]).intValue() != 2) {
			int i = stateB + 45;
			stateA = i % 128;
			result = Boolean.FALSE;
		} else {
			int i = stateA + 81;
			stateB = i % 128;
			result = Boolean.TRUE;
		}
		return result;
	}

	static void initFlags() {
		// useBytes is true and nothing in the shown code changes it, so decodeString takes the
		// byte path.
		useBytes = true;
		useChars = true;
		seed = 1517327337;
		table = new char[]{};
	}

	// builds a method name from the key bytes
	private static void stringDecode(byte count, int offset, byte start, Object[] out) {
		byte[] source = keyBytes;
		int index = offset * 2 + 4;
		int value = start + 103;
		int size = count * 4 + 1;
		byte[] result = new byte[size];
		int last = size - 1;
		int pos = 0;
		if (source == null) {
			index++;
			value = last + value;
		}
		while (true) {
			result[pos] = (byte) value;
			if (pos == last) {
				// The hibyte constructor makes each char from one byte as its low eight bits, with
				// the high byte 0.
				out[0] = new String(result, 0);
				return;
			}
			byte delta = source[index];
			index++;
			pos++;
			value += delta;
		}
	}

	static void initKeys() {
		keyBytes = new byte[]{};
		cipherOffset = 34;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
