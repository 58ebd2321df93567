/*
 * Holds a field value as a long[] word array and implements the AsnPublicKey.PolynomialElement
 * operations by handing word arrays to keyed helper calls on ArgResolver and Invoker2, which
 * allocate, convert and combine them. Most methods that return an element follow one sequence: get
 * a result array, have a helper fill it from this element's words and any operands, then wrap it
 * with the private constructor. Four methods go through the static dispatch method instead, whose
 * keys select equalsImpl, the degree case, powImpl or addImpl. Static counters shared by all
 * instances are advanced on most calls, and their parity picks between branches. decodeString and
 * decodeText build the message for the exception the BigInteger constructor throws on out-of-range
 * input, using reflective helpers cached in ClassResolver.methodCache.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

public final class BinaryFieldElement extends AsnPublicKey.PolynomialElement {

	/**
	 * Signed deltas read by decodeText, one for each output byte after the first; initTables
	 * assigns it during class initialization.
	 */
	private static byte[] stringTable = null;

	private static int stringSeed = 0;

	/**
	 * With dispatchNext, a counter updated inside decodeString; each update keeps the stored value
	 * in 0..127 by taking it modulo 128.
	 */
	private static int dispatchIndex;

	private static int dispatchNext;

	/**
	 * With stateB, a counter that most methods advance by a fixed step and reduce modulo 128;
	 * several methods branch on the parity of the new value. Both are static and updated without
	 * synchronization, so concurrent calls on any instances interleave their updates.
	 */
	private static int stateA;

	private static int stateB;

	/**
	 * Mapped by the same reflective char-to-char method as the entries of keys; the mapped value
	 * becomes keyLength, the row width of the key table in decodeString.
	 */
	private static char keyChar;

	/**
	 * Key table for decodeString, read as rows of keyLength columns, so index row * keyLength +
	 * column selects a cell.
	 */
	private static char[] keys;

	/**
	 * Storage of this element's value; the private constructor adopts the array it is given rather
	 * than copying it, so each method that returns an element wraps the array it has just filled.
	 */
	private long[] words;

	static {
		// Runs first so that stringTable is assigned before anything can reach decodeText.
		initTables();
		dispatchIndex = 0;
		dispatchNext = 1;
		stateA = 0;
		stateB = 1;
		keyChar = '\u59cc';
		keys = new char[] {};
	}

	/**
	 * Routes a call to one of the private implementations, selected by the
	 * three keys.
	 */
	public static Object dispatch(Object[] args, int keyA, int keyB, int keyC) {
		// The expression reduces to keyA + keyB: the paired bitwise terms are disjoint, so their
		// ORs act as sums that cancel, and keyC drops out. For example equals passes 189968640 and
		// -189968638, giving case 2; degree sums to 3, multiplyAddIndirect to 1, and pow to 0,
		// which reaches the default branch.
		int notB = ~keyB;
		int mixed = ~(~keyC | keyB);
		int notA = ~keyA;
		int opCode = keyA * -1939 + keyB * 971
				+ (~(notB | keyA) | mixed) * -970
				+ ~(keyB | notA) * 1940
				+ (~(notA | notB) | mixed) * 970;
		Object retCode;
		switch (opCode) {
		case 1: {
			retCode = addImpl(args);
			break;
		}

		case 2: {
			retCode = equalsImpl(args);
			break;
		}

		case 3: {
			BinaryFieldElement element = (BinaryFieldElement) args[0];
			int counter = stateB + 55;
			stateA = counter % 128;
			int parity = counter % 2;
			// The degree is computed by Invoker2 from the element's word array, and its boxed
			// Integer is returned through retCode.
			int degree = ((Integer) Invoker2.invoke(
					new Object[] { element.words }, -1198893731, 1198893733,
					(int) System.currentTimeMillis())).intValue();
			int counter2 = stateA + 111;
			stateB = counter2 % 128;
			int parity2 = counter2 % 2;
			retCode = degree;
			break;
		}

		// Any other sum, including 0 from pow, reaches powImpl, so an unmatched key pair still
		// runs an exponentiation instead of failing.
		default: {
			retCode = powImpl(args);
			break;
		}
		}

		return retCode;
	}

	/**
	 * Decodes {@code source} pairwise against the key table and stores the
	 * result in {@code dest[0]}.
	 */
	private static void decodeString(byte shift, String source, int length,
			Object[] dest) {
		try {
			char[] chars = source != null ? source.toCharArray() : null;
			DecodeState state = new DecodeState();
			char[] table = BinaryFieldElement.keys;
			Throwable error;
			decode: {
				// Each key table character is replaced by the result of a static method taking an
				// int and returning a char; the method is found once by reflection and cached in
				// ClassResolver.methodCache, so later calls skip the lookup.
				if (table != null) {
					int tableLength = table.length;
					char[] mapped = new char[tableLength];
					int i = 0;
					while (i < tableLength) {
						char c = table[i];
						char mappedChar;
						try {
							Object[] callArgs = { (int) c };
							Map methodCache = ClassResolver.methodCache;
							Object method = methodCache.get(-2089971396);
							if (method == null) {
								Class resolved = (Class) ClassResolver.loadClass(
										38 - (android.os.Process.myTid() >> 22),
										(char) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 58892),
										2036 - TextUtils.lastIndexOf("", '0', 0, 0));
								byte nameSeed = (byte) -1;
								byte nameIndex = (byte) (nameSeed + 1);
								Object[] name = new Object[1];
								decodeText(nameSeed, nameIndex, (byte) (nameIndex + 2), name);
								method = resolved.getMethod((String) name[0], int.class);
								methodCache.put(-2089971396, method);
							}
							mappedChar = (Character) ((Method) method).invoke(null, callArgs);
						} catch (Throwable t) {
							// Any failure, whether in the lookup or in the invoked method, leaves
							// the decode block; the code after the block rethrows it.
							error = t;
							break decode;
						}
						mapped[i] = mappedChar;
						i++;
						int counter = dispatchNext + 119;
						dispatchIndex = counter % 128;
						int parity = counter % 2;
					}
					table = mapped;
				}

				char keyLength;
				try {
					Object[] callArgs = { (int) BinaryFieldElement.keyChar };
					Map methodCache = ClassResolver.methodCache;
					Object method = methodCache.get(-2089971396);
					if (method == null) {
						Class resolved = (Class) ClassResolver.loadClass(
								38 - View.resolveSize(0, 0),
								(char) ((android.os.Process.myTid() >> 22) + 58892),
								TextUtils.indexOf("", "") + 2037);
						byte nameSeed = (byte) -1;
						byte nameIndex = (byte) (nameSeed + 1);
						Object[] name = new Object[1];
						decodeText(nameSeed, nameIndex, (byte) (nameIndex + 2), name);
						method = resolved.getMethod((String) name[0], int.class);
						methodCache.put(-2089971396, method);
					}
					keyLength = (Character) ((Method) method).invoke(null, callArgs);
				} catch (Throwable t) {
					error = t;
					break decode;
				}

				// Source characters are handled in pairs; for an odd length the last character has
				// no partner and is only shifted down by shift.
				char[] result = new char[length];
				int pairEnd;
				if (length % 2 != 0) {
					pairEnd = length - 1;
					result[pairEnd] = (char) (chars[pairEnd] - shift);
				} else {
					pairEnd = length;
				}

				if (pairEnd > 1) {
					state.index = 0;
					while (true) {
						int index = state.index;
						if (index >= pairEnd) {
							break;
						}
						char first = chars[index];
						state.charA = first;
						char second = chars[index + 1];
						state.charB = second;
						// A pair of identical characters is not looked up in the table; both are
						// only shifted down by shift.
						if (first == second) {
							result[index] = (char) (first - shift);
							index++;
							result[index] = (char) (second - shift);
						} else {
							Map methodCache;
							int column;
							try {
								// The helper receives the shared DecodeState and keyLength; the
								// row and column fields of state read after this call are set
								// nowhere else in this method, and its return value is compared
								// with state.columnB.
								Object[] callArgs = new Object[13];
								callArgs[12] = state;
								callArgs[11] = (int) keyLength;
								callArgs[10] = state;
								callArgs[9] = state;
								callArgs[8] = (int) keyLength;
								callArgs[7] = state;
								callArgs[6] = state;
								callArgs[5] = (int) keyLength;
								callArgs[4] = state;
								callArgs[3] = state;
								callArgs[2] = (int) keyLength;
								callArgs[1] = state;
								callArgs[0] = state;
								methodCache = ClassResolver.methodCache;
								Object method = methodCache.get(-2029485309);
								if (method == null) {
									int classKey = ExpandableListView.getPackedPositionChild(0L) + 49;
									float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
									Class resolved = (Class) ClassResolver.loadClass(classKey,
											(char) (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1),
											2727 - TextUtils.lastIndexOf("", '0', 0, 0));
									byte nameSeed = (byte) -1;
									byte nameIndex = (byte) (nameSeed + 1);
									Object[] name = new Object[1];
									decodeText(nameSeed, nameIndex, (byte) (nameIndex + 1), name);
									String methodName = (String) name[0];
									Class[] parameterTypes = new Class[13];
									parameterTypes[0] = Object.class;
									parameterTypes[1] = Object.class;
									Class<Integer> intType = int.class;
									parameterTypes[2] = intType;
									parameterTypes[3] = Object.class;
									parameterTypes[4] = Object.class;
									parameterTypes[5] = intType;
									parameterTypes[6] = Object.class;
									parameterTypes[7] = Object.class;
									parameterTypes[8] = intType;
									parameterTypes[9] = Object.class;
									parameterTypes[10] = Object.class;
									parameterTypes[11] = intType;
									parameterTypes[12] = Object.class;
									method = resolved.getMethod(methodName, parameterTypes);
									methodCache.put(-2029485309, method);
								}
								column = (Integer) ((Method) method).invoke(null, callArgs);
							} catch (Throwable t) {
								error = t;
								break decode;
							}

							int columnB = state.columnB;
							if (column != columnB) {
								int rowA = state.rowA;
								int rowB = state.rowB;
								if (rowA == rowB) {
									int counterBase = dispatchIndex;
									int counter = counterBase + 15;
									dispatchNext = counter % 128;
									int parity = counter % 2;
									// Same row: each column moves one step left with wraparound;
									// adding keyLength - 1 instead of subtracting 1 keeps the
									// dividend non-negative, so with keyLength 5 column 0 becomes
									// 4 and column 3 becomes 2.
									int shiftedA = state.columnA = (state.columnA + keyLength - 1)
											% keyLength;
									int shiftedB = state.columnB = (columnB + keyLength - 1)
											% keyLength;
									int position = state.index;
									result[position] = table[rowA * keyLength + shiftedA];
									result[position + 1] = table[rowB * keyLength + shiftedB];
									int counter2 = counterBase + 117;
									dispatchNext = counter2 % 128;
									int parity2 = counter2 % 2;
								} else {
									// Different rows and different columns: each output character
									// keeps its own row and takes the other character's column,
									// the opposite corners of the rectangle the two cells span.
									int secondIndex = rowB * keyLength + state.columnA;
									int position = state.index;
									result[position] = table[rowA * keyLength + columnB];
									result[position + 1] = table[secondIndex];
								}
							} else {
								// Matching columns: a second reflective helper returns the cell
								// index of the first output directly, while the second output uses
								// state.rowB and state.columnB as they stand after that call.
								int cell;
								try {
									Object[] callArgs = new Object[11];
									callArgs[10] = state;
									callArgs[9] = (int) keyLength;
									callArgs[8] = state;
									callArgs[7] = (int) keyLength;
									callArgs[6] = (int) keyLength;
									callArgs[5] = state;
									callArgs[4] = state;
									callArgs[3] = (int) keyLength;
									callArgs[2] = (int) keyLength;
									callArgs[1] = state;
									callArgs[0] = state;
									Object method = methodCache.get(1124461150);
									if (method == null) {
										Class resolved = (Class) ClassResolver.loadClass(53 - Color.green(0),
												(char) (Color.rgb(0, 0, 0) + 16777216),
												MotionEvent.axisFromString("") + 1054);
										byte nameSeed = (byte) -1;
										byte nameIndex = (byte) (nameSeed + 1);
										Object[] name = new Object[1];
										decodeText(nameSeed, nameIndex, (byte) nameIndex, name);
										String methodName = (String) name[0];
										Class[] parameterTypes = new Class[11];
										parameterTypes[0] = Object.class;
										parameterTypes[1] = Object.class;
										Class<Integer> intType = int.class;
										parameterTypes[2] = intType;
										parameterTypes[3] = intType;
										parameterTypes[4] = Object.class;
										parameterTypes[5] = Object.class;
										parameterTypes[6] = intType;
										parameterTypes[7] = intType;
										parameterTypes[8] = Object.class;
										parameterTypes[9] = intType;
										parameterTypes[10] = Object.class;
										method = resolved.getMethod(methodName, parameterTypes);
										methodCache.put(1124461150, method);
									}
									cell = (Integer) ((Method) method).invoke(null, callArgs);
								} catch (Throwable t) {
									error = t;
									break decode;
								}
								int secondIndex = state.rowB * keyLength + state.columnB;
								int position = state.index;
								result[position] = table[cell];
								result[position + 1] = table[secondIndex];
							}
						}
						// Advances by a whole pair; the index lives in state, so the helpers that
						// receive state can read the current position.
						state.index += 2;
					}
				}

				// Every output character, the unpaired last one included, is then XORed with the
				// same 16-bit mask.
				for (int j = 0; j < length; j++) {
					result[j] ^= 0x359a;
				}
				dest[0] = new String(result);
				return;
			}
			// Reflection wraps exceptions thrown by the invoked method, so the cause is thrown in
			// preference to the wrapper.
			Throwable cause = error.getCause();
			if (cause != null) {
				throw cause;
			}
			throw error;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	private static Object equalsImpl(Object[] args) {
		BinaryFieldElement self = (BinaryFieldElement) args[0];
		Object other = args[1];
		int counter = stateA + 111;
		stateB = counter % 128;
		int parity = counter % 2;

		// Identity short-circuits to TRUE; null and objects of other types fail instanceof and
		// give FALSE without touching any word array.
		if (other != self) {
			if (!(other instanceof BinaryFieldElement)) {
				return Boolean.FALSE;
			}
			BinaryFieldElement that = (BinaryFieldElement) other;
			// Equality of two distinct elements is decided by ArgResolver on their word arrays,
			// not by reference.
			boolean same = (Boolean) ArgResolver.resolve(
					new Object[] { self.words, that.words }, -1879808993,
					1879809006, (int) System.currentTimeMillis());
			int counter2 = stateB + 93;
			stateA = counter2 % 128;
			if (counter2 % 2 == 0) {
				return same;
			}
			throw null;
		}

		return Boolean.TRUE;
	}

	private static Object addImpl(Object[] args) {
		BinaryFieldElement self = (BinaryFieldElement) args[0];
		AsnPublicKey first = (AsnPublicKey) args[1];
		AsnPublicKey second = (AsnPublicKey) args[2];
		AsnPublicKey third = (AsnPublicKey) args[3];
		int counter = stateA + 105;
		stateB = counter % 128;
		int parity = counter % 2;

		// Reached from multiplyAddIndirect through dispatch case 1, so both entry points share the
		// arithmetic of multiplyAdd.
		AsnPublicKey result = self.multiplyAdd(first, second, third);
		int counter2 = stateA + 77;
		stateB = counter2 % 128;

		if (counter2 % 2 != 0) {
			return result;
		}
		throw null;
	}

	private static Object powImpl(Object[] args) {
		BinaryFieldElement self = (BinaryFieldElement) args[0];
		int exponent = ((Number) args[1]).intValue();
		int counter = stateB + 43;
		stateA = counter % 128;
		int parity = counter % 2;

		// A non-positive exponent returns this same instance, so for e <= 0 the caller gets no
		// separate element.
		if (exponent <= 0) {
			return self;
		}

		// The result array comes from the same ArgResolver key pair the public constructor uses;
		// Invoker2 then receives the source words, the exponent and that array, and the filled
		// array is wrapped.
		long[] wd = (long[]) ArgResolver.resolve(new Object[0],
				98820747, -98820741, (int) System.currentTimeMillis());
		Invoker2.invoke(
				new Object[] { self.words, Integer.valueOf(exponent), wd }, -222961432,
				222961443, exponent);
		BinaryFieldElement fe = new BinaryFieldElement(wd);
		int counter2 = stateB + 87;
		stateA = counter2 % 128;

		if (counter2 % 2 != 0) {
			throw null;
		}
		return fe;
	}

	@Override
	public final int hashCode() {
		int counter = stateB + 45;
		stateA = counter % 128;
		int parity = counter % 2;

		// The hash is ByteArrays.hash over the words with argument 3, XORed with a constant;
		// equals compares values through ArgResolver, so any change to how words are stored must
		// keep the two consistent.
		int hash = ByteArrays.hash(words, 3) ^ 0x27fb3;
		int counter2 = stateB + 69;
		stateA = counter2 % 128;
		int parity2 = counter2 % 2;

		return hash;
	}

	@Override
	public final boolean equals(Object another) {
		// keyA + keyB is 2, so this lands in equalsImpl; the identity hash passed as the third key
		// has no effect on the choice.
		return (Boolean) dispatch(new Object[] { this, another }, 189968640,
				-189968638, System.identityHashCode(this));
	}

	@Override
	public final AsnPublicKey copy() {
		// Shared pattern: get a result array with the key pair 98820747 and -98820741, let
		// Invoker2 fill it from this element's words with a method-specific key pair, then wrap
		// it.
		long[] wd = (long[]) ArgResolver.resolve(new Object[0],
				98820747, -98820741, (int) System.currentTimeMillis());
		Invoker2.invoke(new Object[] { words, wd },
				859627356, -859627349, (int) System.currentTimeMillis());

		BinaryFieldElement fe = new BinaryFieldElement(wd);
		int counter = stateB + 17;
		stateA = counter % 128;

		if (counter % 2 == 0) {
			return fe;
		}
		throw null;
	}

	@Override
	public final AsnPublicKey zero() {
		long[] wd = (long[]) ArgResolver.resolve(new Object[0],
				98820747, -98820741, (int) System.currentTimeMillis());
		Invoker2.invoke(new Object[] { words, wd },
				-236020002, 236020017, (int) System.currentTimeMillis());

		BinaryFieldElement fe = new BinaryFieldElement(wd);

		int counter = stateA + 33;
		stateB = counter % 128;
		int parity = counter % 2;

		return fe;
	}

	@Override
	public final int degree() {
		// The keys sum to 3, the case that calls Invoker2 on the words and returns the degree as
		// an Integer.
		return ((Integer) dispatch(new Object[] { this }, -1249898643,
				1249898646, System.identityHashCode(this))).intValue();
	}

	@Override
	public final boolean isOne() {
		int counter = stateB + 89;
		stateA = counter % 128;
		return !(counter % 2 != 0);
	}

	@Override
	public final AsnPublicKey copyAlt() {
		long[] wd = (long[]) ArgResolver.resolve(new Object[0],
				98820747, -98820741, (int) System.currentTimeMillis());
		Invoker2.invoke(new Object[] { words, wd },
				1314852827, -1314852819, (int) System.currentTimeMillis());

		BinaryFieldElement fe = new BinaryFieldElement(wd);

		int counter = stateB + 117;
		stateA = counter % 128;
		int parity = counter % 2;

		return fe;
	}

	@Override
	public final AsnPublicKey pow(int e) {
		// The keys sum to 0, so dispatch falls through to powImpl; e is also passed as keyC, which
		// does not change the choice.
		return (AsnPublicKey) dispatch(new Object[] { this, Integer.valueOf(e) },
				1041794717, -1041794717, e);
	}

	@Override
	public final AsnPublicKey add(AsnPublicKey addend1, AsnPublicKey addend2) {
		long[] wd = words;
		long[] wd1 = ((BinaryFieldElement) addend1).words;
		long[] wd2 = ((BinaryFieldElement) addend2).words;
		// This working buffer uses the key pair -1885396729 and 1885396746 rather than the
		// result-array pair; it is filled from this element's words, then the step keyed
		// 1381377117 is applied with both addends, and the step keyed 507237436 writes the buffer
		// into a result array.
		long[] wd3 = (long[]) ArgResolver.resolve(new Object[0],
				-1885396729, 1885396746, (int) System.currentTimeMillis());
		Invoker2.invoke(new Object[] { wd, wd3 },
				746224733, -746224721, (int) System.currentTimeMillis());
		Invoker2.invoke(
				new Object[] { wd1, wd2, wd3 }, 1381377117, -1381377100,
				(int) System.currentTimeMillis());
		long[] wd4 = (long[]) ArgResolver.resolve(new Object[0],
				98820747, -98820741, (int) System.currentTimeMillis());
		Invoker2.invoke(new Object[] { wd3, wd4 },
				507237436, -507237420, (int) System.currentTimeMillis());

		BinaryFieldElement fe = new BinaryFieldElement(wd4);

		int counter = stateB + 61;
		stateA = counter % 128;
		int parity = counter % 2;

		return fe;
	}

	@Override
	public final AsnPublicKey zeroAlt() {
		long[] wx = (long[]) ArgResolver.resolve(new Object[0],
				98820747, -98820741, (int) System.currentTimeMillis());
		Invoker2.invoke(new Object[] { words, wx },
				-233236913, 233236923, (int) System.currentTimeMillis());
		BinaryFieldElement fe = new BinaryFieldElement(wx);

		int counter = stateB + 103;
		stateA = counter % 128;
		int parity = counter % 2;

		return fe;
	}

	@Override
	public final AsnPublicKey self() {
		int counter = stateA + 37;
		int next = stateB = counter % 128;
		int parity = counter % 2;

		int counter2 = next + 23;
		stateA = counter2 % 128;
		int parity2 = counter2 % 2;

		return this;
	}

	@Override
	public final AsnPublicKey inverse(AsnPublicKey e) {
		int counter = stateB + 37;
		stateA = counter % 128;
		int marker = counter % 2 != 0 ? 28 : 48;

		// The result is this element multiplied by the value that e.zero() returns.
		AsnPublicKey inv = multiply(((BinaryFieldElement) e).zero());

		if (marker != 48) {
			int failure = 93 / 0;
		}

		return inv;
	}

	@Override
	public final AsnPublicKey multiplyAdd(AsnPublicKey e, AsnPublicKey e1, AsnPublicKey accumulator) {
		long[] wd = words;
		long[] wd1 = ((BinaryFieldElement) e).words;
		long[] wd2 = ((BinaryFieldElement) e1).words;
		long[] wd3 = ((BinaryFieldElement) accumulator).words;

		long[] wd4 = (long[]) ArgResolver.resolve(new Object[0],
				-1885396729, 1885396746, (int) System.currentTimeMillis());

		// The step keyed 1381377117 writes into the same buffer twice, first with this and e, then
		// with e1 and accumulator, before the buffer is written into a result array once.
		Invoker2.invoke(new Object[] { wd, wd1, wd4 },
				1381377117, -1381377100, (int) System.currentTimeMillis());
		Invoker2.invoke(
				new Object[] { wd2, wd3, wd4 }, 1381377117, -1381377100,
				(int) System.currentTimeMillis());
		long[] wd5 = (long[]) ArgResolver.resolve(new Object[0],
				98820747, -98820741, (int) System.currentTimeMillis());
		Invoker2.invoke(new Object[] { wd4, wd5 },
				507237436, -507237420, (int) System.currentTimeMillis());

		BinaryFieldElement fe = new BinaryFieldElement(wd5);
		int counter = stateB + 61;
		stateA = counter % 128;

		if (counter % 2 != 0) {
			throw null;
		}

		return fe;
	}

	@Override
	public final AsnPublicKey multiplyAddIndirect(AsnPublicKey x, AsnPublicKey y, AsnPublicKey z) {
		// The keys sum to 1, so dispatch runs addImpl, which calls multiplyAdd with x, y and z.
		return (AsnPublicKey) dispatch(new Object[] { this, x, y, z }, 972540473,
				-972540472, System.identityHashCode(this));
	}

	@Override
	public final AsnPublicKey multiply(AsnPublicKey e) {
		long[] wx = (long[]) ArgResolver.resolve(new Object[0],
				98820747, -98820741, (int) System.currentTimeMillis());
		Invoker2.invoke(new Object[] { words,
				((BinaryFieldElement) e).words, wx }, 1573441550, -1573441537,
				(int) System.currentTimeMillis());
		BinaryFieldElement fe = new BinaryFieldElement(wx);

		int counter = stateB + 61;
		stateA = counter % 128;

		if (counter % 2 != 0) {
			throw null;
		}

		return fe;
	}

	@Override
	public final AsnPublicKey square(AsnPublicKey e) {
		int counter = stateA + 5;
		stateB = counter % 128;
		int parity = counter % 2;
		// Delegates entirely to subtract with the same argument.
		AsnPublicKey result = subtract(e);
		int counter2 = stateA + 43;
		stateB = counter2 % 128;
		int parity2 = counter2 % 2;
		return result;
	}

	@Override
	public final AsnPublicKey one() {
		long[] wx = (long[]) ArgResolver.resolve(new Object[0],
				98820747, -98820741, (int) System.currentTimeMillis());
		Invoker2.invoke(new Object[] { words, wx },
				-1711769717, 1711769720, (int) System.currentTimeMillis());
		BinaryFieldElement fe = new BinaryFieldElement(wx);

		int counter = stateB + 25;
		stateA = counter % 128;
		int parity = counter % 2;

		return fe;
	}

	@Override
	public final AsnPublicKey subtract(AsnPublicKey e) {
		long[] wx = (long[]) ArgResolver.resolve(new Object[0],
				98820747, -98820741, (int) System.currentTimeMillis());
		Invoker2.invoke(new Object[] { words,
				((BinaryFieldElement) e).words, wx }, -1348625226, 1348625244,
				(int) System.currentTimeMillis());

		BinaryFieldElement fe = new BinaryFieldElement(wx);

		int counter = stateB + 79;
		stateA = counter % 128;
		int parity = counter % 2;

		return fe;
	}

	@Override
	public final int bitSize() {
		int counter = stateB + 79;
		stateA = counter % 128;

		if (counter % 2 != 0) {
			return 26004;
		}

		// 163 is the same bit-length limit the BigInteger constructor checks.
		return 163;
	}

	@Override
	public final BigInteger toBigInteger() {
		int counter = stateB + 111;
		stateA = counter % 128;

		BigInteger result;
		if (counter % 2 == 0) {
			result = (BigInteger) ArgResolver.resolve(
					new Object[] { words }, -835326649, 835326667,
					(int) System.currentTimeMillis());
		} else {
			result = (BigInteger) ArgResolver.resolve(
					new Object[] { words }, -835326649, 835326667,
					(int) System.currentTimeMillis());
			int failure = 33 / 0;
		}
		return result;
	}

	@Override
	public final boolean isOdd() {
		int counterBase = stateB;
		int counter = counterBase + 75;
		stateA = counter % 128;

		// On an even counter the result is bit 0 of words[0].
		if (counter % 2 == 0 ? (words[0] & 1L) != 0L
				: (words[0] * 0L != 0L ? 0 : 1) != 1) {
			counterBase += 31;
			stateA = counterBase % 128;
			int parity = counterBase % 2;
			return true;
		}

		return false;
	}

	@Override
	public final boolean isZero() {
		int counter = stateB + 57;
		stateA = counter % 128;
		int parity = counter % 2;

		// The zero test is delegated to ArgResolver with the word array.
		boolean res = (Boolean) ArgResolver.resolve(
				new Object[] { words }, 1709057883, -1709057874,
				(int) System.currentTimeMillis());
		int counter2 = stateA + 119;
		stateB = counter2 % 128;
		int parity2 = counter2 % 2;

		return res;
	}

	@Override
	public final boolean isReduced() {
		int counter = stateB + 109;
		stateA = counter % 128;
		int parity = counter % 2;

		if (parity == 0) {
			// ArgResolver decides from the word array, and its Boolean is returned as is.
			boolean res = (Boolean) ArgResolver.resolve(
					new Object[] { words }, -1397128676, 1397128696,
					(int) System.currentTimeMillis());
			int counter2 = stateA + 7;
			stateB = counter2 % 128;

			if (counter2 % 2 != 0) {
				return res;
			}
			throw null;
		}

		((Boolean) ArgResolver.resolve(
				new Object[] { words }, -1397128676, 1397128696,
				(int) System.currentTimeMillis())).booleanValue();
		throw null;
	}

	private BinaryFieldElement(long[] words) {
		this.words = words;
	}

	/**
	 * Creates an element backed by a freshly allocated word array.
	 */
	public BinaryFieldElement() {
		words = (long[]) ArgResolver.resolve(new Object[0], 98820747,
				-98820741, (int) System.currentTimeMillis());
	}

	/**
	 * Creates an element from {@code x}, which must be non-negative and at
	 * most 163 bits long.
	 * 
	 * @param x
	 *            the value from which the field element is to be constructed.
	 */
	public BinaryFieldElement(BigInteger x) {
		// Rejects null, negative values and values over 163 bits; for example 2^163 - 1 has
		// bitLength 163 and is accepted, while 2^163 has bitLength 164 and falls through to the
		// exception.
		if (x != null && x.signum() >= 0 && x.bitLength() <= 163) {
			// Conversion to words is done by Invoker2, whose returned array becomes this element's
			// storage.
			words = (long[]) Invoker2.invoke(new Object[] { x },
					-353698060, 353698065, (int) System.currentTimeMillis());
			return;
		}

		byte shift = (byte) (35 - MotionEvent.axisFromString(""));
		int length = 39 - (ViewConfiguration.getScrollBarSize() >> 8);
		Object[] args = new Object[1];
		// The exception message comes from decodeString and is interned before being thrown.
		decodeString(shift, "", length, args);
		String v = ((String) args[0]).intern();
		throw new IllegalArgumentException(v);
	}

	/**
	 * Builds a string from the byte table and stores it in {@code dest[0]}.
	 */
	private static void decodeText(byte seed, int count, int start,
			Object[] dest) {
		// The first byte comes from start, and each later byte subtracts the next table entry from
		// the running value, so count n yields 2n + 1 bytes, and with count 0 the table is never
		// read.
		int value = start * 2 + 112;
		int position = seed + 4;
		byte[] table = stringTable;
		int size = count * 2 + 1;
		byte[] out = new byte[size];
		int written;
		// Without a table, the start value is offset by the starting position.
		if (table == null) {
			written = 0;
			value = position + -value;
		} else {
			written = 0;
		}

		while (true) {
			int next = written + 1;
			out[written] = (byte) value;
			position++;
			if (next == size) {
				// The String constructor taking a high byte of 0 gives each char the unsigned
				// value of its byte.
				dest[0] = new String(out, 0);
				return;
			}
			byte delta = table[position];
			written = next;
			value += -delta;
		}
	}

	static void initTables() {
		// Called from the static initializer before the counters are set.
		stringTable = new byte[] {};
		stringSeed = 123;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable, checked or not, propagates
		// unchanged; the declared RuntimeException return only lets callers write throw
		// rethrow(t).
		throw (T) thrown;
	}
}
