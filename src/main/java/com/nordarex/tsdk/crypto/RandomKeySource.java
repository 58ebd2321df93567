/*
 * Supplies a prime-field curve context. The constructor turns three text constants into values
 * through decryptString and Base64: the A and B coefficients and the order. It pairs them with the
 * shared modulus, cofactor 1 and coordinate system 2. Field elements are BigIntKey values, points
 * are DispatchNode2 instances, and randomElement fills a word array from a SecureRandom through
 * two dispatch helpers. Most methods also advance static counters kept modulo 128, shared by all
 * instances. The static initializer must finish before any constructor runs, because super reads
 * modulus.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;

public final class RandomKeySource extends Context2.Prime {
	/**
	 * Built once per instance with null coordinates and returned unchanged by getInfinity, so
	 * every caller of that instance shares this one object.
	 */
	private DispatchNode2 combinedKey = new DispatchNode2(this, (AsnPublicKey) null, (AsnPublicKey) null);

	/**
	 * Set from BigIntKey.MODULUS in the static initializer; the constructor hands it to super and
	 * getFieldSize reads its bit length.
	 */
	private static BigInteger modulus;

	private static byte[] stringBytes;
	private static int stringSeed;

	/**
	 * XORed into every output char of decryptString, so initMasks must run before any decoding.
	 */
	private static char maskChar;
	private static long maskLong;
	private static int maskInt;

	/**
	 * Counters rewritten as (other + constant) % 128 in most methods; being static, they are
	 * shared by every instance with no synchronization.
	 */
	private static int stateA, stateB;
	private static int indexA, indexB;

	/**
	 * Backs supportsCoordinateSystem: args[0] is the curve and args[1] the coordinate id. Any id
	 * other than 2 gives FALSE before parity is checked; for id 2, TRUE comes back when stateA +
	 * 21 is even, e.g. stateA = 1 gives 22.
	 */
	private static Object dispatchOp(Object[] args)
	{
		RandomKeySource getLeft = (RandomKeySource)args[0];
		int getRight = ((Number)args[1]).intValue();
		int counterBase = stateA;
		int counter = counterBase + 33;
		stateB = counter % 128;
		int parity = counter % 2;
		if (getRight != 2) {
			return Boolean.FALSE;
		}
		counterBase += 21;
		stateB = counterBase % 128;
		if ((counterBase % 2 != 0 ? 38 : 85) != 38) {
			return Boolean.TRUE;
		}
		try {
			throw null;
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Ignores a, s and x and forwards args unchanged.
	 */
	public static Object dispatch(Object[] args, int a, int s, int x)
	{
		return RandomKeySource.dispatchOp(args);
	}

	// Decodes an obfuscated string and stores the result in out[0]
	private static void decryptString(char p, String q, String r,
		String xorKey, int m, Object[] out)
	{
		// Any Throwable raised inside, checked ones from reflection included, leaves through
		// rethrowUnchecked, so callers see it without a throws clause.
		try {
			// phony branching to obscure control flow
			int phonyCounter = indexA;
			int phonyStep = phonyCounter + 0x55;
			indexB = phonyStep % 0x80;
			int phonyParity = phonyStep % 0x2;
			Object keySource;
			// The 11/90 test is false whenever xorKey is non-null, so the key chars then come from
			// xorKey.toCharArray().
			if ((xorKey != null ? 11 : 90) != 11) {
				keySource = xorKey;
			} else {
				phonyCounter += 0x6f;
				indexB = phonyCounter % 0x80;
				if ((phonyCounter % 0x2 == 0 ? 0 : 1) != 1) {
					keySource = xorKey.toCharArray();
					try {
						int phonyDivision = 39 / 0;
					} catch (Throwable e) {
						throw e;
					}
				} else {
					keySource = xorKey.toCharArray();
				}
			}
			char[] k = (char[]) keySource;
			// A non-null r becomes the value chars v through toCharArray.
			char[] v = (char[]) ((r != null ? 17 : 47) != 47 ? r.toCharArray() : r);
			Object cipherSource;
			// q supplies the input chars z; the result has one char per char of z.
			if ((q != null ? 24 : 27) != 27) {
				cipherSource = q.toCharArray();
				phonyStep = indexA + 0x1d;
				indexB = phonyStep % 0x80;
				phonyParity = phonyStep % 0x2;
			} else {
				cipherSource = q;
			}
			char[] z = (char[]) cipherSource;
			// Holds the loop position in index and, in value, the char read back after each update
			// step.
			CipherState state = new CipherState();
			int vLength = v.length;
			char[] workV = new char[vLength];
			int kLength = k.length;
			char[] workK = new char[kLength];
			// Copies keep the caller's strings untouched; p is XORed into the first value char and
			// m added to the third key char, so r and xorKey need at least one and three chars.
			System.arraycopy(v, 0, workV, 0, vLength);
			System.arraycopy(k, 0, workK, 0, kLength);
			workV[0] ^= p;
			workK[0x2] += (char) m;

			int zLength = z.length;
			char[] plain = new char[zLength];
			state.index = 0x0;
			Throwable failure;
			while (true)
			{
				// The loop ends when index reaches z.length, storing the collected chars as a
				// String in out[0].
				if ((state.index < zLength ? 87 : 77) != 87) {
					String result = new String(plain);
					phonyStep = indexB + 0x77;
					indexA = phonyStep % 0x80;
					phonyParity = phonyStep % 0x2;
					out[0x0] = result;
					return;
				}
				phonyStep = indexA + 0x65;
				indexB = phonyStep % 0x80;
				phonyParity = phonyStep % 0x2;
				Map methodCache;
				int keyIndex;
				int swapIndex;
				try {
					Object[] stateArgs = {state};
					// Reflected methods live in the shared ReflectionCache.methods map under fixed
					// integer keys, so class loading and name building happen only on a miss for
					// that key.
					methodCache = ReflectionCache.methods;
					Object keyIndexMethod = methodCache.get(353130590);
					if (keyIndexMethod == null) {
						long uptimeMillis = SystemClock.uptimeMillis();
						Class holder = (Class) ReflectionCache.loadClass(54
								- (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1), (char) Color.blue(0),
								(ViewConfiguration.getKeyRepeatTimeout() >> 16) + 1053);
						byte zero = (byte) 0;
						byte zeroCopy = (byte) zero;
						Object[] methodName = new Object[1];
						deobfuscateString(zero, zeroCopy, (byte) zeroCopy, methodName);
						keyIndexMethod = holder.getMethod((String) methodName[0], Object.class);
						methodCache.put(353130590, keyIndexMethod);
					}
					// keyIndex and swapIndex come from static methods given the state and index
					// workK and workV below, so they must fall inside those arrays.
					keyIndex = (Integer) ((Method) keyIndexMethod).invoke(null, stateArgs);
					Object[] swapArgs = {state};
					Object swapIndexMethod = methodCache.get(-691465544);
					if (swapIndexMethod == null) {
						Class holder = (Class) ReflectionCache.loadClass(52 - View.resolveSizeAndState(0, 0, 0),
								(char) (31654 - (android.os.Process.myTid() >> 22)),
								2113 - (android.os.Process.myPid() >> 22));
						byte zero = (byte) 0;
						byte zeroCopy = (byte) zero;
						Object[] methodName = new Object[1];
						deobfuscateString(zero, zeroCopy, (byte) (zeroCopy + 1), methodName);
						swapIndexMethod = holder.getMethod((String) methodName[0], Object.class);
						methodCache.put(-691465544, swapIndexMethod);
					}
					swapIndex = (Integer) ((Method) swapIndexMethod).invoke(null, swapArgs);
				} catch (Throwable e) {
					failure = e;
					break;
				}
				// workV is read cyclically by index % 4; that char times 32718, with the key char
				// at keyIndex, goes to the update method along with state.
				int mixedKey = workV[state.index % 4] * 32718;
				char keyChar = workK[keyIndex];
				try {
					Object[] updateArgs = new Object[3];
					updateArgs[2] = (int) keyChar;
					updateArgs[1] = mixedKey;
					updateArgs[0] = state;
					Object updateMethod = methodCache.get(-661413683);
					if (updateMethod == null) {
						long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
						Class holder = (Class) ReflectionCache.loadClass(41
								- (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1),
								(char) (46272 - View.combineMeasuredStates(0, 0)),
								1700 - TextUtils.getCapsMode("", 0, 0));
						byte zero = (byte) 0;
						byte zeroCopy = (byte) zero;
						Object[] methodName = new Object[1];
						deobfuscateString(zero, zeroCopy, (byte) (zeroCopy | 0x35), methodName);
						String name = (String) methodName[0];
						Class[] parameterTypes = new Class[3];
						parameterTypes[0] = Object.class;
						parameterTypes[2] = parameterTypes[1] = int.class;
						updateMethod = holder.getMethod(name, parameterTypes);
						methodCache.put(-661413683, updateMethod);
					}
					((Method) updateMethod).invoke(null, updateArgs);
				} catch (Throwable e) {
					failure = e;
					break;
				}
				// The combine call also takes workK[keyIndex], paired with the value char at
				// swapIndex times 32718.
				int mixedSwap = workV[swapIndex] * 32718;
				char swapKeyChar = workK[keyIndex];
				char maskValue;
				try {
					Object[] combineArgs = new Object[2];
					combineArgs[1] = (int) swapKeyChar;
					combineArgs[0] = mixedSwap;
					Object combineMethod = methodCache.get(902311227);
					if (combineMethod == null) {
						int classCode = TextUtils.lastIndexOf("", '0') + 50;
						char classKey = (char) Gravity.getAbsoluteGravity(0, 0);
						float scrollFriction = ViewConfiguration.getScrollFriction();
						Class holder = (Class) ReflectionCache.loadClass(classCode, classKey,
								(scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 2981);
						byte zero = (byte) 0;
						byte zeroCopy = (byte) zero;
						Object[] methodName = new Object[1];
						deobfuscateString(zero, zeroCopy, (byte) (zeroCopy | 0x34), methodName);
						String name = (String) methodName[0];
						Class[] parameterTypes = new Class[2];
						parameterTypes[1] = parameterTypes[0] = int.class;
						combineMethod = holder.getMethod(name, parameterTypes);
						methodCache.put(902311227, combineMethod);
					}
					maskValue = (Character) ((Method) combineMethod).invoke(null, combineArgs);
				} catch (Throwable e) {
					failure = e;
					break;
				}
				// The combined char replaces the key slot and state.value replaces the value slot
				// at swapIndex, so each output char depends on all earlier steps and decoding must
				// run in order.
				workK[swapIndex] = maskValue;
				char stateChar = workV[swapIndex] = state.value;
				int position = state.index;
				// The long and int masks are each XORed with the same constant; the outer char
				// cast keeps only the low 16 bits of the result.
				plain[position] = (char) (int) (stateChar ^ z[position] ^ (maskLong ^ 0x92f4e2a0773cbefeL)
						^ (int) (maskInt ^ 0x92f4e2a0773cbefeL)
						^ (char) (int) (maskChar ^ 0x92f4e2a0773cbefeL));
				state.index = position + 1;
			}
			// Method.invoke wraps the target's exception, so getCause is rethrown when present;
			// otherwise the failure itself is.
			Throwable cause = failure.getCause();
			if (cause != null) {
				throw cause;
			}
			throw failure;
		} catch (Throwable undeclared) {
			throw rethrowUnchecked(undeclared);
		}
	}

	/**
	 * Called from the static initializer, before any instance can call decryptString.
	 */
	static void initMasks()
	{
		maskChar = '\u91c5';
		maskLong = -7857406271031558402L;
		maskInt = 2000469758;
	}

	@Override
	public final AsnPublicKey randomElement(SecureRandom random)
	{
		// An int array from DispatchTable is passed with random to FieldOps, and the same array is
		// then wrapped as the element.
		int[] words = (int[]) DispatchTable.dispatch(new Object[0], 1336873237, -1336873224,
				(int) System.currentTimeMillis());
		FieldOps.dispatch(new Object[]{random, words}, -1803123517, 1803123528,
				(int) System.currentTimeMillis());
		BigIntKey element = new BigIntKey(words);
		int counter = stateA + 35;
		stateB = counter % 128;
		if ((counter % 2 != 0 ? 34 : 48) != 34) {
			return element;
		}
		try {
			throw null;
		} catch (Throwable e) {
			throw e;
		}
	}

	@Override
	public final KeyPair2 getInfinity()
	{
		// Returns the per-instance combinedKey instead of building a new point.
		int counter = stateB + 47;
		stateA = counter % 128;
		if ((counter % 2 == 0 ? 0 : 1) != 0) {
			return combinedKey;
		}
		try {
			throw null;
		} catch (Throwable e) {
			throw e;
		}
	}

	@Override
	public final KeyPair2 createPoint(AsnPublicKey x, AsnPublicKey y)
	{
		// Unlike getInfinity, each call makes a new point bound to this curve.
		DispatchNode2 point = new DispatchNode2(this, x, y);
		int counter = stateB + 115;
		stateA = counter % 128;
		int parity = counter % 2;
		return point;
	}

	@Override
	public final AsnPublicKey fromBigInteger(BigInteger integer)
	{
		// Wraps the integer directly.
		BigIntKey element = new BigIntKey(integer);
		int counter = stateA + 21;
		stateB = counter % 128;
		int parity = counter % 2;
		return element;
	}

	@Override
	public final int getFieldSize()
	{
		int counter = stateA + 33;
		stateB = counter % 128;
		int parity = counter % 2;
		// Field size is the bit length of the static modulus, equal for every instance.
		int bitLength = modulus.bitLength();
		int nextCounter = stateB + 55;
		stateA = nextCounter % 128;
		int nextParity = nextCounter % 2;
		return bitLength;
	}

	@Override
	public final boolean supportsCoordinateSystem(int i)
	{
		// Routes through dispatch with the id, which reports true only for 2, the system set in
		// the constructor.
		return (Boolean) dispatch(new Object[]{this, Integer.valueOf(i)}, 591198858, -591198858, i);
	}

	@Override
	public final Context2 cloneCurve()
	{
		// A fresh instance reruns the constructor, decoding every constant again rather than
		// copying fields.
		RandomKeySource curve = new RandomKeySource();
		int counter = stateA + 97;
		stateB = counter % 128;
		if ((counter % 2 != 0 ? 1 : 0) != 0) {
			try {
				int phonyDivision = 59 / 0;
				return curve;
			} catch (Throwable e) {
				throw e;
			}
		}
		return curve;
	}

	public RandomKeySource()
	{
		super(modulus);
		// The char and int passed to decryptString are derived from platform calls instead of
		// literals.
		char blT = (char) (ViewConfiguration.getJumpTapTimeout() >> 16);
		int Frac = TextUtils.indexOf("", '0') + 1;
		Object[] saltArgs = new Object[1];
		decryptString(blT, "",
				"", "\0\0\0\0", Frac, saltArgs);
		String FracBonused = (String) saltArgs[0];
		byte[] valueA = Base64Codec.decode(FracBonused.intern());
		// new BigInteger(1, bytes) reads the decoded bytes as an unsigned big-endian magnitude, so
		// a set top bit never makes the value negative.
		this.coefficientA = fromBigInteger(new BigInteger(1, valueA));
		double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
		char YScore = (char) (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1);
		int secondOffset = TextUtils.indexOf("", '0') + 1;
		saltArgs = new Object[1];
		decryptString(YScore, "",
				"", "\0\0\0\0", secondOffset, saltArgs);
		String flushed = (String) saltArgs[0];
		byte[] valueB = Base64Codec.decode(flushed.intern());
		this.coefficientB = fromBigInteger(new BigInteger(1, valueB));
		char ch = (char) (-1 - TextUtils.lastIndexOf("", '0'));
		int blue = Color.blue(0);
		saltArgs = new Object[1];
		decryptString(ch, "",
				"", "\0\0\0\0", blue, saltArgs);
		String foundDebugMarker = (String) saltArgs[0];
		byte[] constantC = Base64Codec.decode(foundDebugMarker.intern());
		this.order = new BigInteger(1, constantC);
		// Cofactor 1 and coordinate system 2 complete the fields that Context2.Prime leaves for
		// the subclass.
		this.cofactor = BigInteger.valueOf(1L);
		this.coordinateSystem = 2;
	}

	/**
	 * Builds a byte string of length 1 - 4d: the first byte is 119 - p and each later byte
	 * subtracts the next stringBytes entry, starting at 3k + 4, from the previous one. Every call
	 * here passes d = 0, so only that first byte is written.
	 */
	private static void deobfuscateString(byte k, short d, int p, Object[] out)
	{
		byte[] source = stringBytes;
		int length = 1 - d * 4;
		int start = 119 - p;
		int sourceIndex = k * 3 + 4;
		byte[] t = new byte[length];
		int accumulator = length - 1;
		decode: {
			int delta;
			int written;
			int end;
			// With no table, the first written byte is length - 1 - start instead of start.
			if (source == null) {
				delta = start;
				written = 0;
				end = accumulator;
			} else {
				int slot = 0;
				t[slot] = (byte) start;
				written = slot + 1;
				if (slot == accumulator) {
					break decode;
				}
				delta = source[sourceIndex];
				end = accumulator;
				accumulator = start;
			}
			while (true) {
				sourceIndex++;
				int slot = written;
				accumulator += -delta;
				t[slot] = (byte) accumulator;
				written = slot + 1;
				if (slot == end) {
					break;
				}
				delta = source[sourceIndex];
			}
		}
		// String(byte[], int hibyte) uses 0 as each char's high byte, so bytes map to chars 0 to
		// 255.
		out[0] = new String(t, 0);
	}

	static void initStringBytes()
	{
		stringBytes = new byte[]{};
		stringSeed = 171;
	}

	static
	{
		// Table and masks are set before modulus, and modulus before any instance, since the
		// constructor decodes constants and passes modulus to super.
		initStringBytes();
		indexA = 0;
		indexB = 1;
		stateB = 0;
		stateA = 1;

		initMasks();
		modulus = BigIntKey.MODULUS;
		new BigIntKey(StateCodes.STATE_1);
		int counter = stateA + 11;
		stateB = counter % 128;
		if ((counter % 2 == 0 ? 1 : 0) != 1)
		{
			try {
				throw null;
			} catch (Throwable e) {
				throw e;
			}
		}
	}

	/**
	 * The unchecked generic cast lets any Throwable escape without a throws clause; the
	 * RuntimeException return type lets call sites write throw.
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable x) throws T { throw (T) x; }
}
