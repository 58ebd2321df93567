/*
 * Wraps an ASN.1 sequence of TaggedDataSet entries. wrap builds an instance from an object that
 * Asn1Sequence.getInstance accepts, getDataSets converts each element when asked, toPayloadWriter
 * hands back the stored sequence, and toString joins decoded text with each entry. Text pieces
 * come from decode, a per-character stream cipher whose helper steps are reached through
 * Reflector, named by decodeName and cached by integer id. Static counters are advanced modulo 128
 * by decode, toString, toPayloadWriter, getDataSets and wrap, and their parity picks the branch a
 * method takes, so behaviour depends on the order of earlier calls.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * <pre>
 * StringTable ::= SEQUENCE OF TaggedDataSet
 * </pre>
 */
public final class StringTable
  extends Asn1Encodable
{
	/**
	 * Byte table whose entries decodeName subtracts from its running value; assigned by initKeys.
	 */
	private static byte[] decodeKey;
	private static int decodeSalt;
	/**
	 * Shared by every instance and thread; each update takes a sum modulo 128, and branches test
	 * only its parity.
	 */
	private static int flowIndex;
	private static int prevIndex;
	private static int stateA;
	private static int stateB;
	private static char keyChar;
	private static long keyLong;
	private static int keyInt;

	/**
	 * Stored as passed to the constructor and returned directly by toPayloadWriter.
	 */
	private final Asn1Sequence sequence;

	static
	{
		// Runs before any decodeName call can happen, since decodeName reads decodeKey.
		initKeys();
		flowIndex = 0;
		prevIndex = 1;
		stateA = 0;
		stateB = 1;
		keyChar = '\u3c6e';
		keyLong = -7857406271031558402L;
		keyInt = 2000469758;
	}

	/**
	 * Decodes an obfuscated string and stores the result in {@code out[0]}.
	 */
	private static void decode(int shift, String keyText, String tableText, String input, char seed, Object[] out)
	{
		try {
			// With prevIndex at its initial 1, 1 + 87 = 88 is even, so a first call takes the
			// decoding branch.
			int flow = prevIndex + 87;
			flowIndex = flow % 128;
			if (flow % 2 == 0) {
				char[] inputChars = (char[]) ((input != null ? 1 : 0) != 0 ? input.toCharArray() : input);
				char[] tableChars = (char[]) (tableText != null ? tableText.toCharArray() : tableText);
				char[] keyChars = (char[]) ((keyText != null ? 79 : 2) != 79 ? keyText : keyText.toCharArray());
				CipherState state = new CipherState();
				int keyLength = keyChars.length;
				char[] key = new char[keyLength];
				int tableLength = tableChars.length;
				char[] table = new char[tableLength];
				System.arraycopy(keyChars, 0, key, 0, keyLength);
				System.arraycopy(tableChars, 0, table, 0, tableLength);
				// The seed alters the first key char and the shift alters the third table char, so
				// one pair of tables gives different output for different seed and shift values.
				key[0] ^= seed;
				table[2] += (char) shift;
				int outputLength = inputChars.length;
				char[] output = new char[outputLength];
				state.index = 0;
				int flow2 = flowIndex + 93;
				prevIndex = flow2 % 128;
				int parity2 = flow2 % 2;
				// Produces one output char per input char; state.index is the cursor, and state is
				// passed to every reflected helper.
				while (state.index < outputLength) {
					int flow3 = prevIndex + 73;
					flowIndex = flow3 % 128;
					int parity3 = flow3 % 2;
					Throwable error;
					step: {
						Map methodCache;
						int firstIndex;
						int secondIndex;
						try {
							Object[] args = {state};
							methodCache = Reflector.methodCache;
							// Each helper Method is looked up once and cached in
							// Reflector.methodCache under a fixed id, so later iterations and
							// later calls reuse it.
							Object method = methodCache.get(353130590);
							if (method == null) {
								Class owner = (Class) Reflector.loadClass(TextUtils.getTrimmedLength("")
										+ 53, (char) Color.blue(0),
										1053 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
								byte zero = (byte) 0;
								Object[] name = new Object[1];
								decodeName(zero, (byte) (zero | 0x35), zero, name);
								method = owner.getMethod((String) name[0], Object.class);
								methodCache.put(353130590, method);
							}
							// The first helper's result indexes table and the second's indexes
							// key; both must lie inside those arrays or the accesses below throw.
							firstIndex = (Integer) ((Method) method).invoke(null, args);
							Object[] args2 = {state};
							Object method2 = methodCache.get(-691465544);
							if (method2 == null) {
								long uptimeMillis = SystemClock.uptimeMillis();
								int classId = 53 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
								char classKey = (char) (ImageFormat.getBitsPerPixel(0) + 31655);
								float scrollFriction = ViewConfiguration.getScrollFriction();
								Class owner = (Class) Reflector.loadClass(classId, classKey,
										2114 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1));
								byte zero = (byte) 0;
								Object[] name = new Object[1];
								decodeName(zero, (byte) (zero | 0x34), zero, name);
								method2 = owner.getMethod((String) name[0], Object.class);
								methodCache.put(-691465544, method2);
							}
							secondIndex = (Integer) ((Method) method2).invoke(null, args2);
						} catch (Throwable e) {
							error = e;
							break step;
						}
						// Uses the key char at index modulo 4, so only the first four key chars
						// feed this step; the third helper's effect is seen only through state.
						int mixed = key[state.index % 4] * 32718;
						char entry = table[firstIndex];
						try {
							Object[] args = new Object[3];
							args[2] = (int) entry;
							args[1] = mixed;
							args[0] = state;
							Object method = methodCache.get(-661413683);
							if (method == null) {
								int classId = (ViewConfiguration.getJumpTapTimeout() >> 16) + 40;
								char classKey = (char) (46272 - View.combineMeasuredStates(0, 0));
								float pointLength = PointF.length(0.0F, 0.0F);
								Class owner = (Class) Reflector.loadClass(classId, classKey,
										1700 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1));
								byte zero = (byte) 0;
								byte zeroCopy = (byte) zero;
								Object[] name = new Object[1];
								decodeName(zero, zeroCopy, (byte) zeroCopy, name);
								String methodName = (String) name[0];
								Class[] parameterTypes = new Class[3];
								parameterTypes[0] = Object.class;
								parameterTypes[2] = parameterTypes[1] = int.class;
								method = owner.getMethod(methodName, parameterTypes);
								methodCache.put(-661413683, method);
							}
							((Method) method).invoke(null, args);
						} catch (Throwable e) {
							error = e;
							break step;
						}
						// The fourth helper combines the key product with table[firstIndex], and
						// its result replaces table[secondIndex], so the table changes from one
						// char to the next.
						int mixed2 = key[secondIndex] * 32718;
						char entry2 = table[firstIndex];
						char swapped;
						try {
							Object[] args = new Object[2];
							args[1] = (int) entry2;
							args[0] = mixed2;
							Object method = methodCache.get(902311227);
							if (method == null) {
								float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
								long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
								Class owner = (Class) Reflector.loadClass((complexToFraction > 0.0F ? 1
										: complexToFraction == 0.0F ? 0 : -1) + 49,
										(char) ((currentThreadTimeMillis < -1L ? -1
										: currentThreadTimeMillis == -1L ? 0 : 1) - 1),
										2982 - (ViewConfiguration.getEdgeSlop() >> 16));
								byte zero = (byte) 0;
								byte one = (byte) (zero + 1);
								Object[] name = new Object[1];
								decodeName(zero, one, (byte) (one - 1), name);
								String methodName = (String) name[0];
								Class[] parameterTypes = new Class[2];
								parameterTypes[1] = parameterTypes[0] = int.class;
								method = owner.getMethod(methodName, parameterTypes);
								methodCache.put(902311227, method);
							}
							swapped = (Character) ((Method) method).invoke(null, args);
						} catch (Throwable e) {
							error = e;
							break step;
						}
						table[secondIndex] = swapped;
						// Writing state.value back into key makes each later char depend on the
						// ones before it.
						char value = key[secondIndex] = state.value;
						int index = state.index;
						// XORs state.value, the input char and three constants, each masked with
						// the same 64-bit value; the char cast keeps the low 16 bits.
						output[index] = (char) (int) (value ^ inputChars[index] ^ (keyLong ^ 0x92f4e2a0773cbefeL)
								^ (int) (keyInt ^ 0x92f4e2a0773cbefeL)
								^ (char) (int) (keyChar ^ 0x92f4e2a0773cbefeL));
						state.index = index + 1;
						continue;
					}
					// Unwrap reflection failures to their real cause
					Throwable cause = error.getCause();
					if (cause != null) {
						throw cause;
					}
					throw error;
				}
				// Callers read the decoded text from this slot.
				out[0] = new String(output);
				return;
			}
			try {
				throw null;
			} catch (Throwable e) {
				throw e;
			}
		} catch (Throwable undeclared) {
			// sneakyThrow rethrows any Throwable, checked or not, without wrapping it, so callers
			// see the original exception although decode declares none.
			throw sneakyThrow(undeclared);
		}
	}

	@Override
	public final String toString()
	{
		// Appends the decoded header and the separator str, then for each data set a decoded
		// prefix, the set's own text and str again; with no data sets only the header and str
		// remain.
		StringBuffer localStringBuffer = new StringBuffer();
		String str = StringDecoder21.getDecodedName();
		int shift = -1422651692 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
		char seed = (char) (16549 - KeyEvent.normalizeMetaState(0));
		Object[] out;
		Object[] header = out = new Object[1];
		decode(shift, "", "\0\0\0\0",
				"", seed, out);
		// Interning lets repeated calls share one String instance for each decoded piece.
		localStringBuffer.append(((String) header[0]).intern());
		localStringBuffer.append(str);
		TaggedDataSet[] dataSets = getDataSets();
		// Loops while i differs from the length, visiting each index exactly once.
		for (int i = 0; (i != dataSets.length ? 0 : 1) != 1; i++) {
			int flow = stateB + 121;
			stateA = flow % 128;
			int parity = flow % 2;
			int entryShift = ViewConfiguration.getKeyRepeatDelay() >> 16;
			char entrySeed = (char) (18207 - MotionEvent.axisFromString(""));
			Object[] entryOut;
			Object[] prefix = entryOut = new Object[1];
			decode(entryShift, "", "\0\0\0\0", "", entrySeed, entryOut);
			localStringBuffer.append(((String) prefix[0]).intern());
			localStringBuffer.append(dataSets[i]);
			localStringBuffer.append(str);
		}
		String result = localStringBuffer.toString();
		int flow = stateA + 119;
		stateB = flow % 128;
		int parity = flow % 2;
		return result;
	}

	@Override
	public final PayloadWriter toPayloadWriter()
	{
		// Returns the sequence only when stateB + 85 is even; for example, stateB at its initial 1
		// gives 86, so the sequence comes back if no earlier call has moved stateB.
		int flow = StringTable.stateB;
		int next = flow + 85;
		stateA = next % 128;
		if ((next % 2 != 0 ? 1 : 0) != 1) {
			Asn1Sequence sequence = this.sequence;
			flow += 9;
			stateA = flow % 128;
			int parity = flow % 2;
			return sequence;
		}
		try {
			throw null;
		} catch (Throwable e) {
			throw e;
		}
	}

	private TaggedDataSet[] getDataSets()
	{
		// Builds a new array on each call, sized to the sequence, and converts each element
		// through TaggedDataSet.getInstance; an empty sequence gives an empty array.
		TaggedDataSet[] dataSets = new TaggedDataSet[sequence.size()];
		int i = 0;
		while ((i != sequence.size() ? 64 : 63) != 63) {
			int flow = stateA + 109;
			stateB = flow % 128;
			int parity = flow % 2;
			dataSets[i] = TaggedDataSet.getInstance(sequence.getObjectAt(i));
			i++;
			int flow2 = stateA + 5;
			stateB = flow2 % 128;
			int parity2 = flow2 % 2;
		}
		return dataSets;
	}

	private StringTable(Asn1Sequence paramAsn1Sequence)
	{
		this.sequence = paramAsn1Sequence;
	}

	public static StringTable wrap(Object paramObject)
	{
		// Continues only when stateA + 81 is odd; stateA starts at 0, giving 81. For null input, 0
		// + 69 = 69 is odd, which selects the return of null.
		int flow = StringTable.stateA;
		int next = flow + 81;
		stateB = next % 128;
		if ((next % 2 == 0 ? 93 : 51) != 93) {
			if (paramObject != null) {
				return new StringTable(Asn1Sequence.getInstance(paramObject));
			}
			flow += 69;
			stateB = flow % 128;
			if ((flow % 2 == 0 ? 88 : 24) == 24) {
				return null;
			}
			try {
				throw null;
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
	 * Decodes a reflective member name from {@link #decodeKey} into {@code out[0]}.
	 */
	private static void decodeName(int length, short base, byte offset, Object[] out)
	{
		// Produces count = 2 * length + 1 bytes. The first byte is base + 66, and each later byte
		// is the previous one minus decodeKey[position], starting at position 4 - 3 * offset.
		byte[] key = decodeKey;
		int value = base + 66;
		int count = length * 2 + 1;
		int position = 4 - offset * 3;
		byte[] decoded = new byte[count];
		int index = -1;
		int last = count - 1;
		if (key == null) {
			value += -position;
			position++;
			index = -1;
		}
		while (true) {
			index++;
			decoded[index] = (byte) value;
			if (index == last) {
				// The String(byte[], int) constructor uses the given high byte, here 0, so each
				// char takes its low 8 bits from one decoded byte.
				out[0] = new String(decoded, 0);
				return;
			}
			value += -key[position];
			position++;
		}
	}

	static void initKeys()
	{
		decodeKey = new byte[]{};
		decodeSalt = 251;
	}

	/**
	 * The unchecked cast to T lets the compiler accept any Throwable. The method never returns
	 * normally, and its RuntimeException return type lets callers write throw sneakyThrow(...).
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
