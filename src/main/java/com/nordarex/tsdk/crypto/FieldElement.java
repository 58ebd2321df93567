/*
 * Represents a prime field element as an int[] of limbs and implements the AsnPublicKey.Base
 * arithmetic by passing those limbs to NatOps and LimbArithmetic, each operation chosen by a pair
 * of numeric keys. Most operations get an output int[] from NatOps, have LimbArithmetic fill it
 * from the operands, and wrap it in a new FieldElement. Inversion, multiplication and the square
 * root go through dispatch, which reduces its key arguments to a selector. The static initializer
 * runs initStringTable and then initDecodeKeys before decodeString, which assembles the text that
 * becomes the exclusive upper limit bound. Many methods also advance the shared
 * predicateFirst/predicateSecond counters.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

/**
 * Prime field element held as an int[] of limbs; the arithmetic itself is
 * delegated to {@link LimbArithmetic} and {@link NatOps}.
 */
public final class FieldElement extends AsnPublicKey.Base
{
	/**
	 * Byte deltas that decodeName adds one after another to its seed value; set by
	 * initStringTable.
	 */
	private static byte[] nameTable;
	private static int nameTableSeed;
	private static short[] encodedShorts;
	/**
	 * decodeKey, decodeOffset and decodeSeed are set by initDecodeKeys and read only by
	 * decodeString, so they must be assigned before the first decodeString call.
	 */
	private static int decodeKey;
	private static int decodeOffset;
	private static int decodeSeed;
	/**
	 * Encoded byte table that decodeString reads instead of encodedShorts when it is non-null and
	 * the counter parity selects it.
	 */
	private static byte[] encodedBytes;
	private static int stringPredicateFirst;
	private static int stringPredicateSecond;
	/**
	 * Shared counters; each update stores (other counter + constant) % 128, which keeps both
	 * values in 0..127.
	 */
	private static int predicateFirst;
	private static int predicateSecond;
	/**
	 * Exclusive upper limit for values accepted by the BigInteger constructor; also gives
	 * getFieldSize its bit length and is mixed into hashCode.
	 */
	public static final BigInteger bound;
	/**
	 * Limb array of this element; the protected constructor stores the caller's array itself, so
	 * it is shared with that caller.
	 */
	protected int[] limbs;

	static
	{
		// Must run first: decodeName reads nameTable, and decodeString calls decodeName when it
		// resolves methods.
		initStringTable();
		int zero = 0;
		stringPredicateFirst = 0;
		stringPredicateSecond = 1;
		predicateFirst = 0;
		predicateSecond = 1;
		// Sets the keys decodeString reads; calling decodeString before this would use zero keys
		// and a null encodedBytes.
		initDecodeKeys();
		// The decode parameters are built from platform values combined with fixed offsets; the
		// platform terms shift the offsets by small amounts, such as a sign of -1, 0 or 1.
		byte mask = (byte) (ViewConfiguration.getTouchSlop() >> 8);
		int lengthKey = (ViewConfiguration.getDoubleTapTimeout() >> 16) - 127;
		long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
		int firstCharKey = 1941142849 + (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
		int start = -1141471580 - View.getDefaultSize(0, 0);
		short shift = (short) View.getDefaultSize(0, 0);
		Object[] result = new Object[1];
		decodeString(mask, lengthKey, firstCharKey, start, shift, result);
		// The decoded text is turned into bytes by Codec.decode before it is read as a number.
		byte[] boundBytes = Codec.decode(((String) result[0]).intern());
		// Signum 1 reads the bytes as an unsigned magnitude, so bound is non-negative even when
		// the first byte has its top bit set.
		bound = new BigInteger(1, boundBytes);
		int next = predicateFirst + 99;
		predicateSecond = next % 128;
		if ((next % 2 != 0 ? 1 : zero) == 0)
		{
			try
			{
				throw null;
			}
			catch (Throwable e)
			{
				throw e;
			}
		}
	}

	/**
	 * Selects the operation from the key arguments: inversion, multiplication
	 * or, by default, the square root.
	 */
	public static Object dispatch(Object[] args, int first, int second, int third)
	{
		int notFirst = ~first;
		int notThird = ~third;
		int mixed = ~(notFirst | second);
		// Reduces the keys to a selector. For invert()'s keys the second key equals the complement
		// of the first except in bit 1, and the expression simplifies to 397 - 396 * (first +
		// second) = 397 - 396 * 1 = 1, whatever third is; the third argument cancels out.
		int selector = first * 398 + second * -396 + (~(notThird | second) | (~(notFirst | notThird) | mixed)) * -397 + mixed * -397
				+ (~(first | ~second) | (third | mixed)) * 397;
		Object result;
		if (selector != 1)
		{
			if (selector != 2)
			{
				// Any selector other than 1 or 2 takes the square root, which may return null.
				result = squareRoot(args);
			}
			else
			{
				FieldElement element = (FieldElement) args[0];
				Value other = (Value) args[1];
				// Output buffer for the product; LimbArithmetic writes args[0] times args[1] into
				// it.
				int[] limbs = (int[]) NatOps.call(new Object[0], 1336873237, -1336873224,
						(int) System.currentTimeMillis());
				// The same multiply key appears in squareRoot and divide; the result goes into a
				// new FieldElement, and neither operand's wrapper is replaced.
				LimbArithmetic.call(new Object[]{element.limbs, ((FieldElement) other).limbs, limbs}, -508576848,
						508576852, (int) System.currentTimeMillis());
				result = new FieldElement(limbs);
				int next = predicateSecond + 121;
				predicateFirst = next % 128;
				int parity = next % 2;
			}
		}
		else
		{
			FieldElement element = (FieldElement) args[0];
			int[] limbs = (int[]) NatOps.call(new Object[0], 1336873237, -1336873224,
					(int) System.currentTimeMillis());
			// Selector 1 inverts args[0] into a new limb array; divide uses the same key to invert
			// its divisor.
			LimbArithmetic.call(new Object[]{element.limbs, limbs}, -1336867188, 1336867191,
					(int) System.currentTimeMillis());
			result = new FieldElement(limbs);
			int next = predicateSecond + 57;
			predicateFirst = next % 128;
			int parity = next % 2;
		}
		return result;
	}

	/**
	 * Assembles a string from encodedBytes or encodedShorts: a reflected method gives the length,
	 * a second reflected call writes the first character, and each later character is the previous
	 * one plus a masked, shifted table value. Results come back through out[0]; any failure goes
	 * out through rethrow.
	 */
	private static void decodeString(byte mask, int lengthKey, int firstCharKey, int start, short shift, Object[] out)
	{
		try
		{
			DecodeState state = new DecodeState();
			StringBuilder builder = new StringBuilder();
			// Snapshot of decodeKey that is passed, with lengthKey, to the reflected length
			// method.
			int key = decodeKey;
			Throwable failure;
			decode:
			{
				int length;
				int marker;
				try
				{
					Object[] args = new Object[2];
					args[1] = key;
					args[0] = lengthKey;
					Map methodCache = ClassRegistry.methodCache;
					// Methods are cached in ClassRegistry.methodCache under fixed integer keys, so
					// the ClassRegistry.loadClass and getMethod lookup runs only while the entry
					// is absent.
					Object method = methodCache.get(1450409688);
					if (method == null)
					{
						float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
						Class type = (Class) ClassRegistry.loadClass((complexToFraction > 0.0F ? 1
								: complexToFraction == 0.0F ? 0 : -1) + 67,
								(char) (TextUtils.indexOf("", '0', 0) + 38945),
								829 - (ViewConfiguration.getTouchSlop() >> 8));
						byte zero = (byte) 0;
						byte copy = (byte) zero;
						Object[] name = new Object[1];
						decodeName(zero, copy, (byte) (copy + 1), name);
						String methodName = (String) name[0];
						Class[] parameterTypes = new Class[2];
						parameterTypes[1] = parameterTypes[0] = int.class;
						method = type.getMethod(methodName, parameterTypes);
						methodCache.put(1450409688, method);
					}
					length = (Integer) ((Method) method).invoke(null, args);
					// A result of -1 sets marker to 75, which takes the table-based length path;
					// any other result is used as the length directly.
					marker = length == -1 ? 75 : 43;
				}
				catch (Throwable thrown)
				{
					failure = thrown;
					break decode;
				}
				int fromTable;
				if (marker != 75)
				{
					fromTable = 0;
				}
				else
				{
					fromTable = 1;
				}
				if (fromTable != 0)
				{
					// The table is transformed byte by byte through a reflected single-int method
					// before use; a null table skips this and takes the encodedShorts path below.
					byte[] bytes = encodedBytes;
					if ((bytes != null ? 0 : 1) == 0)
					{
						int count = bytes.length;
						byte[] decoded = new byte[count];
						int index = 0;
						while (index < count)
						{
							int next = stringPredicateSecond + 125;
							stringPredicateFirst = next % 128;
							if (next % 2 != 0)
							{
								byte value = bytes[index];
								byte decodedValue;
								try
								{
									Object[] args = {(int) value};
									Map methodCache = ClassRegistry.methodCache;
									Object method = methodCache.get(41066018);
									if (method == null)
									{
										Class type = (Class) ClassRegistry.loadClass(26
												- TextUtils.indexOf("", '0'),
												(char) (52586 - AndroidCharacter.getMirror('0')),
												2164 - ImageFormat.getBitsPerPixel(0));
										byte zero = (byte) 0;
										byte copy = (byte) zero;
										Object[] name = new Object[1];
										decodeName(zero, copy, (byte) copy, name);
										method = type.getMethod((String) name[0], int.class);
										methodCache.put(41066018, method);
									}
									decodedValue = (Byte) ((Method) method).invoke(null, args);
								}
								catch (Throwable thrown)
								{
									failure = thrown;
									break decode;
								}
								decoded[index] = decodedValue;
								index--;
							}
							else
							{
								byte value = bytes[index];
								byte decodedValue;
								try
								{
									Object[] args = {(int) value};
									Map methodCache = ClassRegistry.methodCache;
									Object method = methodCache.get(41066018);
									if (method == null)
									{
										Class type = (Class) ClassRegistry.loadClass(KeyEvent.normalizeMetaState(0)
												+ 27, (char) (52538 - Color.red(0)), 2165 - Color.argb(0, 0, 0, 0));
										byte zero = (byte) 0;
										byte copy = (byte) zero;
										Object[] name = new Object[1];
										decodeName(zero, copy, (byte) copy, name);
										method = type.getMethod((String) name[0], int.class);
										methodCache.put(41066018, method);
									}
									decodedValue = (Byte) ((Method) method).invoke(null, args);
								}
								catch (Throwable thrown)
								{
									failure = thrown;
									break decode;
								}
								decoded[index] = decodedValue;
								index++;
							}
						}
						// Swaps in the transformed copy, so encodedBytes itself is not modified
						// here.
						bytes = decoded;
					}
					if (bytes != null)
					{
						int next = stringPredicateFirst + 5;
						stringPredicateSecond = next % 128;
						int decodedLength;
						if ((next % 2 == 0 ? 0 : 1) != 1)
						{
							byte[] table = encodedBytes;
							int offset = decodeOffset;
							int position;
							try
							{
								Object[] args = new Object[2];
								args[1] = offset;
								args[0] = start;
								Map methodCache = ClassRegistry.methodCache;
								Object method = methodCache.get(1450409688);
								if (method == null)
								{
									Class type = (Class) ClassRegistry.loadClass(66
											- ImageFormat.getBitsPerPixel(0),
											(char) (38944 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)),
											(ViewConfiguration.getPressedStateDuration() >> 16) + 829);
									byte zero = (byte) 0;
									byte copy = (byte) zero;
									Object[] name = new Object[1];
									decodeName(zero, copy, (byte) (copy + 1), name);
									String methodName = (String) name[0];
									Class[] parameterTypes = new Class[2];
									parameterTypes[1] = parameterTypes[0] = int.class;
									method = type.getMethod(methodName, parameterTypes);
									methodCache.put(1450409688, method);
								}
								// The reflected two-int method maps start and decodeOffset to a
								// position in the table, from which the length byte is read.
								position = (Integer) ((Method) method).invoke(null, args);
							}
							catch (Throwable thrown)
							{
								failure = thrown;
								break decode;
							}
							decodedLength = (byte) (int) (table[position] / -1106683041972352391L)
									>> (int) (decodeKey / -1106683041972352391L);
						}
						else
						{
							byte[] table = encodedBytes;
							int offset = decodeOffset;
							int position;
							try
							{
								Object[] args = new Object[2];
								args[1] = offset;
								args[0] = start;
								Map methodCache = ClassRegistry.methodCache;
								Object method = methodCache.get(1450409688);
								if (method == null)
								{
									Class type = (Class) ClassRegistry.loadClass((android.os.Process.myTid()
											>> 22) + 67, (char) (38944 - (ViewConfiguration.getKeyRepeatDelay() >> 16)),
											829 - (KeyEvent.getMaxKeyCode() >> 16));
									byte zero = (byte) 0;
									byte copy = (byte) zero;
									Object[] name = new Object[1];
									decodeName(zero, copy, (byte) (copy + 1), name);
									String methodName = (String) name[0];
									Class[] parameterTypes = new Class[2];
									parameterTypes[1] = parameterTypes[0] = int.class;
									method = type.getMethod(methodName, parameterTypes);
									methodCache.put(1450409688, method);
								}
								position = (Integer) ((Method) method).invoke(null, args);
							}
							catch (Throwable thrown)
							{
								failure = thrown;
								break decode;
							}
							// The length byte and decodeKey are each XORed with the same 64-bit
							// key, and the low bits of the two results are added.
							decodedLength = (byte) (int) (table[position] ^ 0xf0a445a3044a0a79L)
									+ (int) (decodeKey ^ 0xf0a445a3044a0a79L);
						}
						length = (byte) decodedLength;
					}
					else
					{
						// Without a byte table the length comes from encodedShorts at start plus
						// the unmasked decodeOffset.
						length = (short) ((short) (int) (encodedShorts[start
								+ (int) (decodeOffset ^ 0xf0a445a3044a0a79L)] ^ 0xf0a445a3044a0a79L)
								+ (int) (decodeKey ^ 0xf0a445a3044a0a79L));
					}
				}
				// A length of zero or less skips decoding, and out[0] then receives an empty
				// string.
				if (length > 0)
				{
					// Index of the last encoded character; the loop below walks the table
					// backwards from here.
					int base = start + length - 2 + (int) (decodeOffset ^ 0xf0a445a3044a0a79L);
					int adjust;
					if (fromTable != 0)
					{
						int next = stringPredicateFirst + 121;
						stringPredicateSecond = next % 128;
						int parity = next % 2;
						adjust = 1;
					}
					else
					{
						adjust = 0;
					}
					// On the table path the start index is one further along than on the shorts
					// path.
					state.index = base + adjust;
					int seed = decodeSeed;
					Object appended;
					try
					{
						Object[] args = new Object[4];
						args[3] = builder;
						args[2] = seed;
						args[1] = firstCharKey;
						args[0] = state;
						Map methodCache = ClassRegistry.methodCache;
						Object method = methodCache.get(1865008631);
						if (method == null)
						{
							int first = Color.blue(0) + 41;
							long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
							Class type = (Class) ClassRegistry.loadClass(first,
									(char) (1
									- (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)),
									TextUtils.getOffsetBefore("", 0) + 182);
							Class[] parameterTypes = new Class[4];
							parameterTypes[0] = Object.class;
							parameterTypes[2] = parameterTypes[1] = int.class;
							parameterTypes[3] = Object.class;
							method = type.getMethod("", parameterTypes);
							methodCache.put(1865008631, method);
						}
						// The reflected four-argument method receives the state, firstCharKey,
						// decodeSeed and the builder; it returns the builder and leaves the first
						// character in state.current.
						appended = ((Method) method).invoke(null, args);
					}
					catch (Throwable thrown)
					{
						failure = thrown;
						break decode;
					}
					((StringBuilder) appended).append(state.current);
					// Each following character is built on the one before it, so previous must be
					// set before the loop.
					state.previous = state.current;
					byte[] bytes = encodedBytes;
					if ((bytes != null ? 35 : 93) != 93)
					{
						int count = bytes.length;
						byte[] decoded = new byte[count];
						int index = 0;
						while (index < count)
						{
							// XORing each byte with the 64-bit key keeps only its low byte after
							// the cast, giving a decoded copy of the table.
							decoded[index] = (byte) (int) (bytes[index] ^ 0xf0a445a3044a0a79L);
							index++;
							int next = stringPredicateFirst + 91;
							stringPredicateSecond = next % 128;
							int parity = next % 2;
						}
						bytes = decoded;
					}
					int useBytes;
					// useBytes is set only when a byte table exists and the counter sum is even;
					// otherwise characters come from encodedShorts.
					if (bytes != null)
					{
						int next = stringPredicateSecond + 97;
						stringPredicateFirst = next % 128;
						if (next % 2 == 0)
						{
							useBytes = 1;
						}
						else
						{
							useBytes = 0;
						}
					}
					else
					{
						useBytes = 0;
					}
					// Starts at 1 because the first character is already appended, so a length of
					// 3 adds two more.
					state.position = 1;
					while (state.position < length)
					{
						int next = stringPredicateFirst + 53;
						stringPredicateSecond = next % 128;
						int parity = next % 2;
						if (useBytes != 0)
						{
							byte value = (byte) (int) (encodedBytes[state.index--] ^ 0xf0a445a3044a0a79L);
							// Example: previous 100, table value 3, shift 0 and mask 0 give 100 +
							// 3 = 103 as the next character.
							state.current = (char) (state.previous + ((byte) (value + shift) ^ mask));
						}
						else
						{
							short value = (short) (int) (encodedShorts[state.index--]
									^ 0xf0a445a3044a0a79L);
							state.current = (char) (state.previous + ((short) (value + shift) ^ mask));
						}
						builder.append(state.current);
						state.previous = state.current;
						state.position++;
					}
				}
				out[0] = builder.toString();
				return;
			}
			// Method.invoke wraps a thrown exception in InvocationTargetException, so its cause is
			// rethrown when present.
			Throwable cause = failure.getCause();
			if (cause != null)
			{
				throw cause;
			}
			throw failure;
		}
		catch (Throwable thrown)
		{
			// Passes any Throwable on unchanged, checked ones included, without declaring them.
			throw rethrow(thrown);
		}
	}

	/**
	 * Square root through a fixed chain of squarings and multiplications;
	 * returns null when the result does not pass the final check.
	 */
	private static Object squareRoot(Object[] args)
	{
		// Returns the element itself for zero and one, a new root when the chain's result passes
		// the final check, and null otherwise.
		FieldElement element = (FieldElement) args[0];
		int[] limbs = element.limbs;
		// Uses the same NatOps key as isZero; a zero input skips to the end and returns element
		// unchanged.
		if ((!((Boolean) NatOps.call(new Object[]{limbs}, 1580231516, -1580231486,
				(int) System.currentTimeMillis())).booleanValue() ? 0 : 1) == 0)
		{
			int next = predicateSecond + 121;
			predicateFirst = next % 128;
			if ((next % 2 != 0 ? 68 : 38) != 38)
			{
				boolean one = (Boolean) NatOps.call(new Object[]{limbs}, 73487044,
						-73487011, (int) System.currentTimeMillis());
				try
				{
					int trap = 47 / 0;
				}
				catch (Throwable e)
				{
					throw e;
				}
				if (one)
				{
					return element;
				}
			}
			else if ((((Boolean) NatOps.call(new Object[]{limbs}, 73487044, -73487011,
					(int) System.currentTimeMillis())).booleanValue() ? 0 : 1) != 1)
			{
				// An input for which the isOne key returns true is returned as its own root.
				return element;
			}
			// Output buffer for the first temporary; t2, t3 and t4 are obtained the same way as
			// the chain needs them.
			int[] t1 = (int[]) NatOps.call(new Object[0], 1336873237, -1336873224,
					(int) System.currentTimeMillis());
			// This key is the one square() uses, so t1 first holds the input squared and then,
			// after the multiply, the input cubed.
			LimbArithmetic.call(new Object[]{limbs, t1}, 1039890385, -1039890373, (int) System.currentTimeMillis());
			LimbArithmetic.call(new Object[]{t1, limbs, t1}, -508576848, 508576852,
					(int) System.currentTimeMillis());
			int[] t2 = (int[]) NatOps.call(new Object[0], 1336873237, -1336873224,
					(int) System.currentTimeMillis());
			// This key takes a count both as an argument and as the last key; the counts 2, 6, 12,
			// 31, 32, 62 and 4 set how far each step of the chain goes.
			LimbArithmetic.call(new Object[]{t1, Integer.valueOf(2), t2}, -2072209850, 2072209867, 2);
			LimbArithmetic.call(new Object[]{t2, t1, t2}, -508576848, 508576852, (int) System.currentTimeMillis());
			int[] t3 = (int[]) NatOps.call(new Object[0], 1336873237, -1336873224,
					(int) System.currentTimeMillis());
			LimbArithmetic.call(new Object[]{t2, Integer.valueOf(2), t3}, -2072209850, 2072209867, 2);
			LimbArithmetic.call(new Object[]{t3, t1, t3}, -508576848, 508576852, (int) System.currentTimeMillis());
			LimbArithmetic.call(new Object[]{t3, Integer.valueOf(6), t1}, -2072209850, 2072209867, 6);
			LimbArithmetic.call(new Object[]{t1, t3, t1}, -508576848, 508576852, (int) System.currentTimeMillis());
			int[] t4 = (int[]) NatOps.call(new Object[0], 1336873237, -1336873224,
					(int) System.currentTimeMillis());
			LimbArithmetic.call(new Object[]{t1, Integer.valueOf(12), t4}, -2072209850, 2072209867, 12);
			LimbArithmetic.call(new Object[]{t4, t1, t4}, -508576848, 508576852, (int) System.currentTimeMillis());
			LimbArithmetic.call(new Object[]{t4, Integer.valueOf(6), t1}, -2072209850, 2072209867, 6);
			LimbArithmetic.call(new Object[]{t1, t3, t1}, -508576848, 508576852, (int) System.currentTimeMillis());
			// The chain mixes squares, the counted steps and multiplications by t1, t2, t3 and the
			// input; their order fixes the final value, so steps cannot be reordered.
			LimbArithmetic.call(new Object[]{t1, t3}, 1039890385, -1039890373, (int) System.currentTimeMillis());
			LimbArithmetic.call(new Object[]{t3, limbs, t3}, -508576848, 508576852,
					(int) System.currentTimeMillis());
			LimbArithmetic.call(new Object[]{t3, Integer.valueOf(31), t4}, -2072209850, 2072209867, 31);
			LimbArithmetic.call(new Object[]{t4, t3, t1}, -508576848, 508576852, (int) System.currentTimeMillis());
			LimbArithmetic.call(new Object[]{t4, Integer.valueOf(32), t4}, -2072209850, 2072209867, 32);
			LimbArithmetic.call(new Object[]{t4, t1, t4}, -508576848, 508576852, (int) System.currentTimeMillis());
			LimbArithmetic.call(new Object[]{t4, Integer.valueOf(62), t4}, -2072209850, 2072209867, 62);
			LimbArithmetic.call(new Object[]{t4, t1, t4}, -508576848, 508576852, (int) System.currentTimeMillis());
			LimbArithmetic.call(new Object[]{t4, Integer.valueOf(4), t4}, -2072209850, 2072209867, 4);
			LimbArithmetic.call(new Object[]{t4, t2, t4}, -508576848, 508576852, (int) System.currentTimeMillis());
			LimbArithmetic.call(new Object[]{t4, Integer.valueOf(32), t4}, -2072209850, 2072209867, 32);
			LimbArithmetic.call(new Object[]{t4, limbs, t4}, -508576848, 508576852,
					(int) System.currentTimeMillis());
			LimbArithmetic.call(new Object[]{t4, Integer.valueOf(62), t4}, -2072209850, 2072209867, 62);
			// Squares the candidate root into t2 for the check.
			LimbArithmetic.call(new Object[]{t4, t2}, 1039890385, -1039890373, (int) System.currentTimeMillis());
			// Uses the comparison key from equals: the candidate t4 is accepted only when its
			// square equals the input.
			if ((Boolean) NatOps.call(new Object[]{limbs, t2}, 1508606170, -1508606138,
					(int) System.currentTimeMillis()))
			{
				FieldElement root = new FieldElement(t4);
				int check = predicateSecond + 43;
				predicateFirst = check % 128;
				int parity = check % 2;
				return root;
			}
			// The input has no root that passes the check; callers of sqrt() must handle null.
			return null;
		}
		return element;
	}

	static void initDecodeKeys()
	{
		// Fixed decode keys for decodeString; encodedBytes is set to an empty array here.
		decodeOffset = 1078162428;
		decodeKey = 71961095;
		decodeSeed = -2012837507;
		encodedBytes = new byte[]{};
	}

	@Override
	public final int hashCode()
	{
		int next = predicateFirst + 1;
		predicateSecond = next % 128;
		int parity = next % 2;
		// Mixes the hash of bound with a hash of the limb array, so the result depends on the
		// limbs' values and not on array identity.
		int hashCode = bound.hashCode() ^ ArrayHashes.hash(limbs, 8);
		int check = predicateFirst + 53;
		predicateSecond = check % 128;
		if ((check % 2 == 0 ? 36 : 20) == 20)
		{
			return hashCode;
		}
		try
		{
			throw null;
		}
		catch (Throwable e)
		{
			throw e;
		}
	}

	@Override
	public final boolean equals(Object other)
	{
		int next = predicateSecond + 43;
		predicateFirst = next % 128;
		if (next % 2 != 0)
		{
			int marker;
			try
			{
				int trap = 72 / 0;
				// Identical references are equal without comparing limbs.
				marker = other == this ? 38 : 33;
			}
			catch (Throwable e)
			{
				throw e;
			}
			if (marker != 33)
			{
				return true;
			}
		}
		else if ((other == this ? 1 : 0) != 0)
		{
			return true;
		}
		// Anything that is not a FieldElement, null included, is unequal.
		if ((!(other instanceof FieldElement) ? 52 : 59) != 59)
		{
			return false;
		}
		FieldElement that = (FieldElement) other;
		// Compares the two limb arrays with the same key that squareRoot uses to check its root.
		boolean same = (Boolean) NatOps.call(new Object[]{limbs,
				that.limbs}, 1508606170, -1508606138, (int) System.currentTimeMillis());
		int check = predicateSecond + 23;
		predicateFirst = check % 128;
		int parity = check % 2;
		return same;
	}

	@Override
	public final AsnPublicKey sqrt()
	{
		// The keys sum to 0 and the second equals the complement of the first except in bit 0; the
		// selector then reduces to -396 * 0 = 0, which selects the square root.
		return (AsnPublicKey) dispatch(new Object[]{this}, 1226549763, -1226549763, System.identityHashCode(this));
	}

	@Override
	public final AsnPublicKey invert()
	{
		// Selector 1, traced at dispatch, selects inversion.
		return (AsnPublicKey) dispatch(new Object[]{this}, 1182686594, -1182686593, System.identityHashCode(this));
	}

	@Override
	public final AsnPublicKey square()
	{
		int[] result = (int[]) NatOps.call(new Object[0], 1336873237, -1336873224,
				(int) System.currentTimeMillis());
		// Writes limbs squared into a fresh buffer; the key is the squaring key used in
		// squareRoot.
		LimbArithmetic.call(new Object[]{limbs, result}, 1039890385, -1039890373, (int) System.currentTimeMillis());
		FieldElement element = new FieldElement(result);
		int next = predicateSecond + 87;
		predicateFirst = next % 128;
		int parity = next % 2;
		return element;
	}

	@Override
	public final AsnPublicKey negate()
	{
		int[] result = (int[]) NatOps.call(new Object[0], 1336873237, -1336873224,
				(int) System.currentTimeMillis());
		// Writes the negation of limbs into the result buffer and wraps it in a new element.
		LimbArithmetic.call(new Object[]{limbs, result}, 512205309, -512205304, (int) System.currentTimeMillis());
		FieldElement element = new FieldElement(result);
		int next = predicateFirst + 61;
		predicateSecond = next % 128;
		if ((next % 2 == 0 ? 15 : 31) != 15)
		{
			return element;
		}
		try
		{
			int trap = 86 / 0;
			return element;
		}
		catch (Throwable e)
		{
			throw e;
		}
	}

	@Override
	public final AsnPublicKey divide(AsnPublicKey other)
	{
		int[] result = (int[]) NatOps.call(new Object[0], 1336873237, -1336873224,
				(int) System.currentTimeMillis());
		// Division as multiplication by an inverse: other is first inverted into result with
		// dispatch's inversion key, then result is multiplied by this element's limbs in place.
		LimbArithmetic.call(new Object[]{((FieldElement) other).limbs, result}, -1336867188, 1336867191,
				(int) System.currentTimeMillis());
		LimbArithmetic.call(new Object[]{result, limbs, result}, -508576848, 508576852, (int) System.currentTimeMillis());
		FieldElement element = new FieldElement(result);
		int next = predicateSecond + 85;
		predicateFirst = next % 128;
		int parity = next % 2;
		return element;
	}

	@Override
	public final AsnPublicKey multiply(AsnPublicKey other)
	{
		// Passes this and other to dispatch, whose selector 2 branch multiplies args[0] by
		// args[1].
		return (AsnPublicKey) dispatch(new Object[]{this, other}, -176547875, 176547877, System.identityHashCode(this));
	}

	@Override
	public final AsnPublicKey add(AsnPublicKey other)
	{
		int[] result = (int[]) NatOps.call(new Object[0], 1336873237, -1336873224,
				(int) System.currentTimeMillis());
		// other must be a FieldElement; any other AsnPublicKey fails the cast with
		// ClassCastException.
		LimbArithmetic.call(new Object[]{limbs, ((FieldElement) other).limbs, result}, -1076441467, 1076441467,
				(int) System.currentTimeMillis());
		FieldElement element = new FieldElement(result);
		int next = predicateSecond + 73;
		predicateFirst = next % 128;
		if ((next % 2 == 0 ? 0 : 1) != 0)
		{
			try
			{
				int trap = 53 / 0;
				return element;
			}
			catch (Throwable e)
			{
				throw e;
			}
		}
		return element;
	}

	@Override
	public final AsnPublicKey addOne()
	{
		int[] result = (int[]) NatOps.call(new Object[0], 1336873237, -1336873224,
				(int) System.currentTimeMillis());
		// One-operand key that writes its result into a fresh buffer, like negate and square.
		LimbArithmetic.call(new Object[]{limbs, result}, 1367412333, -1367412324, (int) System.currentTimeMillis());
		FieldElement element = new FieldElement(result);
		int next = predicateSecond + 87;
		predicateFirst = next % 128;
		int parity = next % 2;
		return element;
	}

	@Override
	public final AsnPublicKey subtract(AsnPublicKey other)
	{
		int[] result = (int[]) NatOps.call(new Object[0], 1336873237, -1336873224,
				(int) System.currentTimeMillis());
		// Operand order matters: limbs comes first and other's limbs second.
		LimbArithmetic.call(new Object[]{limbs, ((FieldElement) other).limbs, result}, 1244536303, -1244536293,
				(int) System.currentTimeMillis());
		FieldElement element = new FieldElement(result);
		int next = predicateSecond + 17;
		predicateFirst = next % 128;
		if ((next % 2 != 0 ? 1 : 0) == 0)
		{
			return element;
		}
		try
		{
			throw null;
		}
		catch (Throwable e)
		{
			throw e;
		}
	}

	@Override
	public final int getFieldSize()
	{
		int next = predicateFirst + 115;
		predicateSecond = next % 128;
		if ((next % 2 == 0 ? 1 : 0) == 0)
		{
			// Field size is the bit count of bound, not of this element's value.
			int bitLength = bound.bitLength();
			int check = predicateFirst + 89;
			predicateSecond = check % 128;
			if ((check % 2 == 0 ? 1 : 0) != 1)
			{
				return bitLength;
			}
			try
			{
				int trap = 92 / 0;
				return bitLength;
			}
			catch (Throwable e)
			{
				throw e;
			}
		}
		bound.bitLength();
		try
		{
			throw null;
		}
		catch (Throwable e)
		{
			throw e;
		}
	}

	@Override
	public final BigInteger toBigInteger()
	{
		int next = predicateFirst + 123;
		predicateSecond = next % 128;
		int parity = next % 2;
		// Converts the limb array into a BigInteger via NatOps.
		BigInteger value = (BigInteger) NatOps.call(new Object[]{limbs}, 1228459227,
				-1228459219, (int) System.currentTimeMillis());
		int check = predicateSecond + 121;
		predicateFirst = check % 128;
		int checkParity = check % 2;
		return value;
	}

	@Override
	public final boolean testBitZero()
	{
		int next = predicateSecond + 35;
		predicateFirst = next % 128;
		// Both arms test the same NatOps result: the odd arm computes (r == 1 ? 0 : 1) != 1, which
		// is r == 1, and the even arm tests r == 1 directly, so true means the key returned 1.
		if ((next % 2 != 0 ? 0 : 1) != 1
				? (((Integer) NatOps.call(new Object[]{limbs}, -1146319312, 1146319322,
				(int) System.currentTimeMillis())).intValue() == 1 ? 0 : 1) != 1
				: ((Integer) NatOps.call(new Object[]{limbs}, -1146319312, 1146319322,
				(int) System.currentTimeMillis())).intValue() == 1)
		{
			int check = predicateFirst + 53;
			predicateSecond = check % 128;
			int parity = check % 2;
			return true;
		}
		return false;
	}

	@Override
	public final boolean isOne()
	{
		int next = predicateFirst + 109;
		predicateSecond = next % 128;
		if ((next % 2 == 0 ? 0 : 1) != 0)
		{
			// The isOne key is also used by squareRoot to return 1 as its own root.
			return (Boolean) NatOps.call(new Object[]{limbs}, 73487044, -73487011,
					(int) System.currentTimeMillis());
		}
		((Boolean) NatOps.call(new Object[]{limbs}, 73487044, -73487011,
				(int) System.currentTimeMillis())).booleanValue();
		try
		{
			throw null;
		}
		catch (Throwable e)
		{
			throw e;
		}
	}

	@Override
	public final boolean isZero()
	{
		int next = predicateSecond + 49;
		predicateFirst = next % 128;
		if ((next % 2 != 0 ? 0 : 1) != 0)
		{
			// The isZero key is also used by squareRoot to return 0 unchanged.
			boolean zero = (Boolean) NatOps.call(new Object[]{limbs}, 1580231516,
					-1580231486, (int) System.currentTimeMillis());
			int check = predicateSecond + 27;
			predicateFirst = check % 128;
			int parity = check % 2;
			return zero;
		}
		((Boolean) NatOps.call(new Object[]{limbs}, 1580231516, -1580231486,
				(int) System.currentTimeMillis())).booleanValue();
		try
		{
			throw null;
		}
		catch (Throwable e)
		{
			throw e;
		}
	}

	/**
	 * Stores the array without copying; callers must not reuse it after handing it over.
	 */
	protected FieldElement(int[] limbs)
	{
		this.limbs = limbs;
	}

	public FieldElement()
	{
		// Starts from an int[] obtained from NatOps with the same key the arithmetic methods use
		// for their output buffers.
		limbs = (int[]) NatOps.call(new Object[0], 1336873237, -1336873224,
				(int) System.currentTimeMillis());
	}

	public FieldElement(BigInteger value)
	{
		// Accepts 0 <= value < bound; for example value equal to bound gives compareTo 0 and is
		// rejected, and a negative value fails the signum test.
		if ((value != null) && (value.signum() >= 0) && (value.compareTo(bound) < 0))
		{
			limbs = (int[]) LimbArithmetic.call(new Object[]{value}, 1055740137, -1055740136,
					(int) System.currentTimeMillis());
			return;
		}
		byte mask = (byte) View.MeasureSpec.getSize(0);
		long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
		int lengthKey = (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) - 128;
		int firstCharKey = View.resolveSize(0, 0) + 1941142900;
		int start = -1141471621 - KeyEvent.normalizeMetaState(0);
		short shift = (short) (ViewConfiguration.getLongPressTimeout() >> 16);
		Object[] result = new Object[1];
		// Rejected input (null, negative or too large) builds the exception message with
		// decodeString before throwing.
		decodeString(mask, lengthKey, firstCharKey, start, shift, result);
		String errorMessage = ((String) result[0]).intern();
		throw new IllegalArgumentException(errorMessage);
	}

	/**
	 * Builds a string of 1 - 3 * length bytes, starting from 105 - 3 * base and adding one
	 * nameTable delta per further byte; with length 0 only the starting byte is written, and the
	 * table is not read.
	 */
	private static void decodeName(short length, int offset, byte base, Object[] out)
	{
		byte[] table = nameTable;
		// Deltas are read from index offset * 2 + 4 onward, so offset 0 starts at index 4.
		int position = offset * 2 + 4;
		int size = 1 - length * 3;
		int value = 105 - base * 3;
		byte[] chars = new byte[size];
		int last = size - 1;
		int index;
		// Without a table the start value is raised by the position and the read position moves
		// one ahead.
		if (table == null)
		{
			int next = position;
			next++;
			index = 0;
			value = position + value;
			position = next;
		}
		else
		{
			index = 0;
		}
		while (true)
		{
			chars[index] = (byte) value;
			if (index == last)
			{
				// The deprecated String(byte[], int) constructor with high byte 0 maps each byte b
				// to the char (b & 0xff).
				out[0] = new String(chars, 0);
				return;
			}
			index++;
			byte delta = table[position];
			position++;
			value = delta + value;
		}
	}

	static void initStringTable()
	{
		// Must run before decodeName is used; the static initializer calls it first.
		nameTable = new byte[]{};
		nameTableSeed = 189;
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The unchecked cast to T is erased, so any Throwable leaves unchanged; the
		// RuntimeException return type lets callers write throw rethrow(...).
		throw (T) thrown;
	}
}
