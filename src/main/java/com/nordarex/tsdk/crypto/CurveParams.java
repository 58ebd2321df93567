/*
 * Holds a set of elliptic-curve style parameters (a prime, coefficients a and b, a bit length, a
 * certainty, an order and a digest) and checks them when it is built. Equality and hashing depend
 * only on prime, a and b. Constructor error messages and an override key come from decryptString,
 * which resolves helper methods by reflection and caches them by integer key in
 * DynamicClasses.methodCache. The static initializer must run initTables first, because every
 * reflective name lookup derives its seeds from nameSeed.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

public class CurveParams implements ByteSource4
{
	/**
	 * Delta table that decodeName walks to rebuild method names; initTables sets it.
	 */
	private static byte[] nameTable = null;
	private static int nameSeed;
	/**
	 * Together with useByteInput, this flag picks which decryptString input is decoded; bytes win
	 * when both are set.
	 */
	private static boolean useCharInput;
	private static boolean useByteInput;
	/**
	 * Passed to a reflectively resolved method whose int result is subtracted from every decoded
	 * character.
	 */
	private static int offsetSeed;
	/**
	 * Base lookup table; decryptString transforms a copy per call and never writes the copy back
	 * here.
	 */
	private static char[] charTable;

	private BigInteger a;
	private BigInteger prime;
	private BigInteger b;
	private int bitLength;
	private int certainty;
	private BigInteger order;
	private CipherDigest digest;

	static {
		// nameSeed is set to 0 and then to 5 by initTables; callers compute lengthSeed as nameSeed
		// - 5.
		nameSeed = 0;
		initTables();
		useCharInput = true;
		useByteInput = true;
		offsetSeed = 1517326974;
		charTable = new char[]{};
	}

	// Decodes an obfuscated string into output1[0]; the source is chosen by the static flags.
	private static void decryptString(String input1, String input2, int[] intArray, int aLong, Object[] output1) {
		try {
			byte[] preQihoo10 = input2 != null ? input2.getBytes("") : null;
			char[] preUCS = input1 != null ? input1.toCharArray() : null;
			DecodeState nameId = new DecodeState();
			// Only the local reference is replaced after the per-character transform, so the
			// static table stays unchanged between calls.
			char[] table = charTable;
			Throwable failure;
			decode:
			{
				if (table != null) {
					int key00 = table.length;
					char[] keyParam00 = new char[key00];
					for (int i = 0; i < key00; i++) {
						char c = table[i];
						char value;
						try {
							Object[] args = {(int) c};
							Map cache = DynamicClasses.methodCache;
							// Resolved Method objects are cached under fixed integer keys, so
							// class loading and name decoding run once per key across all calls.
							Object method = cache.get(437526885);
							if (method == null) {
								int classSeed = 51 - View.combineMeasuredStates(0, 0);
								long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
								Class<?> owner = (Class<?>) DynamicClasses.loadClass(classSeed,
										(char) ((elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1)
										+ 15253), ExpandableListView.getPackedPositionType(0L) + 424);
								byte lengthSeed = (byte) (nameSeed - 5);
								byte valueSeed = (byte) (lengthSeed + 3);
								Object[] name = new Object[1];
								decodeName(lengthSeed, valueSeed, (byte) (valueSeed - 3), name);
								method = owner.getMethod((String) name[0], int.class);
								cache.put(437526885, method);
							}
							value = (Character) ((Method) method).invoke(null, args);
						} catch (Throwable t) {
							failure = t;
							break decode;
						}
						keyParam00[i] = value;
					}
					table = keyParam00;
				}
				int offset;
				try {
					Object[] args = {offsetSeed};
					Map cache = DynamicClasses.methodCache;
					Object method = cache.get(-1505531103);
					if (method == null) {
						Class<?> owner = (Class<?>) DynamicClasses.loadClass((ViewConfiguration.getDoubleTapTimeout()
								>> 16) + 42, (char) (ViewConfiguration.getJumpTapTimeout() >> 16),
								1152 - TextUtils.getTrimmedLength(""));
						byte lengthSeed = (byte) (nameSeed - 5);
						byte valueSeed = lengthSeed;
						Object[] name = new Object[1];
						decodeName(lengthSeed, valueSeed, valueSeed, name);
						method = owner.getMethod((String) name[0], int.class);
						cache.put(-1505531103, method);
					}
					// Any reflective failure leaves the labelled block with failure set, and the
					// code after the block rethrows it.
					offset = (Integer) ((Method) method).invoke(null, args);
				} catch (Throwable t) {
					failure = t;
					break decode;
				}
				if (useByteInput) {
					// Output is built in reverse: slot index reads source element length-1-index.
					// On this byte path the shift aLong is added before the table lookup, while
					// the char and int paths subtract it.
					char[] keyParam00 = new char[nameId.length = preQihoo10.length];
					nameId.index = 0;
					while (true) {
						int index = nameId.index;
						int length = nameId.length;
						if (index >= length) {
							output1[0] = new String(keyParam00);
							return;
						}
						length--;
						keyParam00[index] = (char) (table[preQihoo10[length - index] + aLong] - offset);
						// Advances nameId.index
						try {
							Object[] args = new Object[2];
							args[1] = nameId;
							args[0] = nameId;
							Map cache = DynamicClasses.methodCache;
							Object method = cache.get(1644889849);
							if (method == null) {
								long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
								Class<?> owner = (Class<?>) DynamicClasses.loadClass(34
										- (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1),
										(char) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 60900),
										Color.blue(0) + 1228);
								byte lengthSeed = (byte) (nameSeed - 5);
								byte valueSeed = (byte) (lengthSeed + 2);
								Object[] name = new Object[1];
								decodeName(lengthSeed, valueSeed, (byte) (valueSeed - 2), name);
								method = owner.getMethod((String) name[0], Object.class, Object.class);
								cache.put(1644889849, method);
							}
							((Method) method).invoke(null, args);
						} catch (Throwable t) {
							failure = t;
							break decode;
						}
					}
				}
				if (useCharInput) {
					char[] keyParam00 = new char[nameId.length = preUCS.length];
					nameId.index = 0;
					while (true) {
						int index = nameId.index;
						int length = nameId.length;
						if (index >= length) {
							output1[0] = new String(keyParam00);
							return;
						}
						length--;
						// Reached only when useByteInput is false, since the byte path always
						// returns or breaks out.
						keyParam00[index] = (char) (table[preUCS[length - index] - aLong] - offset);
						// Advances nameId.index
						try {
							Object[] args = new Object[2];
							args[1] = nameId;
							args[0] = nameId;
							Map cache = DynamicClasses.methodCache;
							Object method = cache.get(1644889849);
							if (method == null) {
								float maxVolume = AudioTrack.getMaxVolume();
								Class<?> owner = (Class<?>) DynamicClasses.loadClass(34
										- (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
										(char) (60900 - (android.os.Process.getThreadPriority(0) + 20 >> 6)),
										(ViewConfiguration.getWindowTouchSlop() >> 8) + 1228);
								byte lengthSeed = (byte) (nameSeed - 5);
								byte valueSeed = (byte) (lengthSeed + 2);
								Object[] name = new Object[1];
								decodeName(lengthSeed, valueSeed, (byte) (valueSeed - 2), name);
								method = owner.getMethod((String) name[0], Object.class, Object.class);
								cache.put(1644889849, method);
							}
							((Method) method).invoke(null, args);
						} catch (Throwable t) {
							failure = t;
							break decode;
						}
					}
				}
				// Fallback path that decodes intArray; unlike the other two paths, it advances the
				// index locally instead of by reflection.
				int index = 0;
				char[] keyParam00 = new char[nameId.length = intArray.length];
				while (true) {
					nameId.index = index;
					index = nameId.index;
					int length = nameId.length;
					if (index >= length) {
						break;
					}
					length--;
					keyParam00[index] = (char) (table[intArray[length - index] - aLong] - offset);
					index++;
				}
				output1[0] = new String(keyParam00);
				return;
			}
			// An exception thrown inside an invoked method arrives wrapped, so its cause is thrown
			// when present, otherwise the failure itself.
			Throwable cause = failure.getCause();
			if (cause != null) {
				throw cause;
			}
			throw failure;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	@Override
	public int hashCode()
	{
		// b may be null (the three-argument constructor passes null), so it contributes 0 in that
		// case, which matches equals treating two null b values as equal.
		int hash = getOrder().hashCode() ^ getA().hashCode();
		int bHash = 0;
		if (getB() != null) {
			bHash = getB().hashCode();
		}
		return hash ^ bHash;
	}

	@Override
	public boolean equals(final Object object)
	{
		if (!(object instanceof CurveParams)) {
			return false;
		}
		CurveParams curve = (CurveParams) object;
		if (getB() != null) {
			if (!getB().equals(curve.getB())) {
				return false;
			}
		} else if (curve.getB() != null) {
			return false;
		}
		// bitLength, certainty, order and digest are not compared, so curves that differ only in
		// those fields are equal.
		return curve.getOrder().equals(this.prime) && curve.getA().equals(this.a);
	}


	public final BigInteger getB()
	{
		return (this).b;
	}

	private BigInteger getA()
	{
		return (this).a;
	}

	/**
	 * Returns the prime field, not order; equals and hashCode both go through this accessor.
	 */
	public final BigInteger getOrder()
	{
		return (this).prime;
	}

	public CurveParams(final BigInteger primeParam, final BigInteger aParam, final BigInteger bParam, final int bLenParam, final int certParam, final BigInteger orderParam, final CipherDigest digest)
	{
		// A certainty of 0 skips both certainty checks. Otherwise it must not exceed the prime's
		// bit length and must be at least bLenParam. A null primeParam fails here with a
		// NullPointerException.
		if (certParam != 0) {
			if (certParam > primeParam.bitLength()) {
				int shift = 127 - TextUtils.getOffsetAfter("", 0);
				Object []objc00 = new Object[1];
				decryptString(null, "", null, shift, objc00);
				throw new IllegalArgumentException(((String)objc00[0]).intern());
			}
			if (certParam < bLenParam) {
				long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
				int shift = 128 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
				Object []objc = new Object[1];
				decryptString(null, "", null, shift, objc);
				throw new IllegalArgumentException(((String)objc[0]).intern());
			}
		}
		// A bit length wider than the prime is accepted only if OverrideProperties reports the
		// decoded key as set. For example, a 128-bit prime passed through the five-argument
		// constructor (length 160) throws unless that override is set.
		if (bLenParam > primeParam.bitLength()) {
			int shift = Color.alpha(0) + 127;
			Object []overrideKey = new Object[1];
			decryptString(null, "", null, shift, overrideKey);
			if (!OverrideProperties.isOverrideSet(((String)overrideKey[0]).intern())) {
				int messageShift = 127 - KeyEvent.normalizeMetaState(0);
				Object []objc_ = new Object[1];
				decryptString(null, "", null, messageShift, objc_);
				throw new IllegalArgumentException(((String)objc_[0]).intern());
			}
		}
		// Fields are assigned only after every check passes, so a rejected argument leaves no
		// partly built object.
		this.a = aParam;
		this.prime = primeParam;
		this.b = bParam;
		this.bitLength = bLenParam;
		this.certainty = certParam;
		this.order = orderParam;
		this.digest = digest;
	}


	public CurveParams(final BigInteger paramP, final BigInteger paramA, final BigInteger paramB,final BigInteger paramN, final CipherDigest d)
	{
		// Certainty 0 means only the bit-length-versus-prime check applies.
		this(paramP, paramA, paramB, 160, 0, paramN, d);
	}


	public CurveParams(final BigInteger paramP, final BigInteger paramA, final int bitLen)
	{
		// bitLen becomes the certainty and its capped value the bit length, so the certainty <
		// bLen check can never fail. For example, 200 gives bit length 160 and certainty 200, and
		// 0 gives bit length 160 with the certainty checks skipped.
		this(paramP, paramA, null, normalizeBits ( bitLen), bitLen, null, null);
	}

	// Caps the bit length at 160; zero also yields 160.
	private static int normalizeBits(int bits) {
		// Negative values are returned unchanged.
		if (bits == 0) {
			return 160;
		}
		if (bits >= 160) {
			return 160;
		}
		return bits;
	}

	// Decodes a reflective method name from nameTable into output[0].
	private static void decodeName(byte lengthSeed, short valueSeed, byte indexSeed, Object[] output) {
		// A positive lengthSeed makes the length negative and array creation throws
		// NegativeArraySizeException. A lengthSeed of zero gives a one-byte result.
		int length = 1 - lengthSeed * 4;
		int index = 3 - indexSeed * 3;
		int value = 106 - valueSeed;
		byte[] table = nameTable;
		byte[] result = new byte[length];
		int last = length - 1;
		int position;
		if (table == null) {
			// With no table, the first byte is derived from last and index instead of valueSeed.
			value = last + -index;
			position = 0;
		} else {
			position = 0;
		}
		while (true) {
			index++;
			result[position] = (byte) value;
			if (position == last) {
				// This String constructor sets each char's high byte to 0 and its low byte to the
				// stored byte.
				output[0] = new String(result, 0);
				return;
			}
			// index is pre-incremented before each read, so the first delta read is at 4 -
			// 3*indexSeed. Each later byte is the previous byte minus that delta.
			byte step = table[index];
			position++;
			value += -step;
		}
	}

	/**
	 * The unchecked cast lets checked throwables pass without a throws clause. It never returns,
	 * and the RuntimeException return type only lets callers write throw rethrow(t).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	static void initTables() {
		// Must run before any decryptString call, since the name lookups read both nameTable and
		// nameSeed.
		nameTable = new byte[]{};
		nameSeed = 5;
	}
}
