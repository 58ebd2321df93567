/*
 * Wraps a BigInteger after checking it against a CurveParams group, using curve.getOrder() as the
 * modulus and curve.getB() as the subgroup order. checkRange rejects null, rejects values outside
 * [2, mod - 2], and, when a subgroup order is present, rejects values that are not in that
 * subgroup. The subgroup test uses modPow, or the Jacobi symbol computed by modExp when the
 * modulus is 2n + 1. Each rejection builds its exception message with decodeString, which reads
 * charTable through methods looked up by reflection and cached in ReflectionCache.methodCache.
 * Most methods also update the shared static counters flowState, flowStep, decodeCounter and
 * decodeStep modulo 128.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

/**
 * A value modulo the prime p of a group. On construction the value is checked
 * to lie in [2, p - 2] and in the subgroup of order q.
 */
public final class ModularValue extends CurveHolder {

	/**
	 * ONE is the expected result of the modPow membership test; TWO sets both ends of the accepted
	 * range.
	 */
	private static final BigInteger ONE = BigInteger.valueOf(1);
	private static final BigInteger TWO = BigInteger.valueOf(2);

	// Tables used to decode the exception messages
	private static long seedValue;
	private static char [] charTable;
	private static byte [] stringData = null;
	private static int stringKey=0;

	// Counters that steer the control flow
	private static int decodeCounter;
	private static int decodeStep;
	private static int flowState;
	private static int flowStep;

	/**
	 * Set only in the constructor, from the return value of checkRange.
	 */
	private BigInteger value;

	static {
		// With flowStep set to 1 just below, step works out to 38, which is even, so the block
		// finishes without throwing.
		initStringData();
		decodeCounter = 0;
		decodeStep = 1;
		flowState = 0;
		flowStep = 1;
		initSeed();
		int step = flowStep + 37;
		flowState = step % 128;
		if (step % 2 != 0) {
			throw null;
		}
	}

	/**
	 * super(curve) runs first, and checkRange then either returns the value or throws
	 * NullPointerException or IllegalArgumentException, so no instance holds an unchecked value.
	 */
	public ModularValue(BigInteger value, CurveParams curve) {
		super(curve);
		this.value =  checkRange(value, curve);
	}

	/**
	 * Computes the Jacobi symbol of args[0] modulo args[1]; returns 1, -1 or 0.
	 */
	private static Object modExp(Object[] args) {
		Integer zero = 0;
		BigInteger number = (BigInteger) args[0]; 
		BigInteger modulus = (BigInteger) args[1]; 

		int step = flowStep + 37;
		flowState = step % 128;

		// Both operands are turned into int arrays sized by the modulus bit length; rb is the
		// count of words still in use.
		int bits = modulus.bitLength();
		int[] rn = (int[]) Dispatcher2.dispatch(new Object[] { Integer.valueOf(bits), number }, -1994036753, 1994036774, bits);
		int[] rm = (int[]) Dispatcher2.dispatch(new Object[] { Integer.valueOf(bits), modulus }, -1994036753, 1994036774, bits);
		int rb = rm.length;
		int signBits = 0;

		for (;;) {
			int low = rn[0];
			Object outcome;
			if (low == 0) {
				int next = flowStep + 73;
				flowState = next % 128;
				outcome = Dispatcher2.dispatch(new Object[] { Integer.valueOf(rb), rn, zero }, -922866614, 922866637, rb);
			} else {
				int m = ((Integer) BitOps.call(new Object[] { Integer.valueOf(low) }, -914522993, 914522995, low)).intValue();
				if (m > 0) {
					((Integer) Dispatcher2.dispatch(new Object[] { Integer.valueOf(rb), rn, Integer.valueOf(m), zero }, 82580875, -82580835, rb)).intValue();
					int u1 = rm[0];
					// Bit 1 of u1 ^ (u1 >>> 1) is set when rm's low word is 3 or 5 mod 8, and m <<
					// 1 keeps it only for an odd shift count m; together these flip the sign bit
					// for the factor of two.
					signBits ^= m << 1 & (u1 ^ u1 >>> 1);
				}
				int cmp = ((Integer) Dispatcher2.dispatch(new Object[] { Integer.valueOf(rb), rn, rm }, 1026010017, -1026009980, rb)).intValue();
				if (cmp == 0) {
					if (((Boolean) Dispatcher2.dispatch(new Object[] { Integer.valueOf(rb), rm }, -1519002500, 1519002533, rb)).booleanValue()) {
						int next = flowStep + 25;
						int state = flowState = next % 128;
						// The sign is kept in bit 1 of signBits, so signBits 0 gives 1 and
						// signBits 2 gives 1 - 2 = -1.
						int symbol = 1 - (signBits & 2);
						int after = state + 65;
						flowStep = after % 128;
						if (after % 2 == 0) {
							int trap = 96 / 0;
							return symbol;
						}
						return symbol;
					}
					// Equal operands that fail the test on rm give symbol 0.
					return zero;
				}

				if (cmp < 0) {
					int next = flowStep + 21;
					flowState = next % 128;
					int first;
					int second;
					if (next % 2 != 0) {
						first = rn[1];
						second = rm[1];
					} else {
						first = rn[0];
						second = rm[0];
					}
					// Before the swap that keeps rn the larger operand, bit 1 of signBits flips
					// when bit 1 is set in both chosen words, which is the reciprocity sign change
					// for two operands that are both 3 mod 4.
					signBits ^= first & second;
					int[] rxm = rn;
					rn = rm;
					rm = rxm;
				}
				// Shrinks rb while the top word of rn is zero, so later calls skip the leading
				// zero words.
				while (rn[rb - 1] == 0) {
					rb--;
					int next = flowState + 11;
					flowStep = next % 128;
				}
				// rn is passed as both an input and the last argument, and the loop then goes on
				// with the new rn.
				outcome = Dispatcher2.dispatch(new Object[] { Integer.valueOf(rb), rn, rm, rn }, 1163609639, -1163609608, rb);
			}
			((Integer) outcome).intValue();
		}
	}

	static void initSeed() {
		// seedValue is passed to the second reflective call in decodeString, and charTable is the
		// source that decodeString indexes.
		seedValue = 9097798139511474338L;
		charTable = new char[] {};
	}

	private static int modExpSeeded(BigInteger number, BigInteger modulus) {
		// dispatch ignores its last three arguments, so the time value has no effect on the symbol
		// returned.
		Integer result = (Integer) dispatch(new Object[] {number, modulus}, -845084160, 845084160, (int) System.currentTimeMillis());
		return result.intValue();
	}

	/**
	 * Which path runs depends on the parity of flowState + 117: odd reaches the comparison and
	 * even throws. For a non-ModularValue argument, flowState 0 gives step 117, then state 107,
	 * which is odd, so the method returns false.
	 */
	@Override
	public boolean equals(Object obj) {
		int state = flowState;
		int step = state + 117;
		flowStep = step % 128;
		if (step % 2 != 0) {
			if (!(obj instanceof ModularValue)) {
				state += 107;
				flowStep = state % 128;
				return state % 2 == 0;
			}
			ModularValue other = (ModularValue) obj;
			if (other.getValue().equals(value) && super.equals(obj)) {
				int next = flowStep + 97;
				flowState = next % 128;
				return true;
			}
			return false;
		}
		throw null;
	}

	/**
	 * XORs the value hash with the superclass hash, matching equals, which compares both.
	 */
	@Override
	public int hashCode() {
		int step = flowStep + 95;
		flowState = step % 128;
		int hash = value.hashCode() ^ super.hashCode();
		int next = flowStep + 119;
		flowState = next % 128;
		return hash;
	}

	private BigInteger getValue() {
		// Besides returning value, this reads flowState and writes flowStep.
		int step = flowState + 15;
		flowStep = step % 128;
		BigInteger result = value;
		if (step % 2 == 0) {
			int trap = 50 / 0;
		}
		return result;
	}

	/**
	 * Precondition: curve.getOrder() must be non-null, since it is used without a check. A null
	 * curve.getB() skips the subgroup test entirely.
	 */
	private static BigInteger checkRange(BigInteger value, CurveParams curve) {
		int step = flowStep + 99;
		flowState = step % 128;
		if (value == null ) {
			// The message arguments come from platform calls, and the decoded text becomes the
			// exception message.
			int length = TextUtils.indexOf("", '0', 0) + 23;
			int offset = -1 - MotionEvent.axisFromString("");
			char xorKey = (char) TextUtils.indexOf("", "", 0);
			Object[] message = new Object[1];
			decodeString(length, offset, xorKey, message);
			throw new NullPointerException(((String) message[0]).intern());
		}
		BigInteger mod = curve.getOrder();
		// Inclusive range: with modulus 23, values 2 to 21 pass while 1 and 22 are rejected.
		if ((value.compareTo(TWO) < 0 || value.compareTo(mod.subtract(TWO)) > 0)) {
			long timeout = ViewConfiguration.getGlobalActionKeyTimeout();
			int length = 22 - (timeout < 0L ? -1 : timeout == 0L ? 0 : 1);
			int offset = ImageFormat.getBitsPerPixel(0) + 23;
			char xorKey = (char) Color.green(0);
			Object[] message = new Object[1];
			decodeString(length, offset, xorKey, message);
			throw new IllegalArgumentException(((String) message[0]).intern());
		}

		BigInteger n = curve.getB();
		if (n != null) {
			subgroupCheck: {
				// When the modulus is odd, one bit longer than n, and equal to 2n + 1, membership
				// in the order-n subgroup is the same as having Jacobi symbol 1. With modulus 23
				// and n = 11, the value 5 has symbol -1 and is rejected without calling modPow.
				if (mod.testBit(0) && mod.bitLength() - 1 == n.bitLength()) {
					int next = flowStep + 107;
					flowState = next % 128;
					// Safe prime: membership follows from the Jacobi symbol
					if (mod.shiftRight(1).equals(n)) {
						if (1 == modExpSeeded(value, mod)) {
							return value;
						}
						// Breaking here skips modPow and falls through to the throw.
						break subgroupCheck;
					}
				}
				// General test value^n mod mod == 1. With modulus 23 and n = 11, 2^11 = 2048 = 89
				// * 23 + 1, so 2 is accepted.
				if (ONE.equals(value.modPow(n, mod))) {
					return value;
				}
			}
			int length = 46 - (ViewConfiguration.getFadingEdgeLength() >> 16);
			int offset = (ViewConfiguration.getTapTimeout() >> 16) + 43;
			char xorKey = (char) (AndroidCharacter.getMirror('0') - 48);
			Object[] message = new Object[1];
			decodeString(length, offset, xorKey, message);
			throw new IllegalArgumentException(((String) message[0]).intern());
		}
		return value;

	}

	/**
	 * Produces len = 1 - 3 * xorKey bytes: the first is keyDiff + 99 and each later one subtracts
	 * the next cipher byte. With xorKey 0 the length is 1, so cipher is never read. The
	 * String(byte[], int) constructor uses each byte as a char with high byte 0.
	 */
	private static void unpackString(short xorKey, short keyDiff, int length, Object[] resultHolder) {
		byte[] cipher = stringData;
		int iv = keyDiff + 99;
		int len = 1 - xorKey * 3;
		int offset = 4 - length * 4;
		byte[] res = new byte[len];
		int i = 0;
		if (cipher == null) {
			iv = -len + offset++;
		}

		while (true) {
			int next = i + 1;
			res[i] = (byte) iv;
			if (next == len) {
				resultHolder[0] = new String(res, 0);
				return;
			}
			byte b = cipher[offset];
			offset++;
			i = next;
			iv = -b + iv;
		}
	}

	/**
	 * The unchecked cast lets any Throwable, checked ones included, escape without being declared,
	 * with T inferred as RuntimeException at the call site.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { //NOSONAR
		throw (T) t;
	}

	/**
	 * key, mask and id are not used, and every call goes straight to modExp.
	 */
	public static Object dispatch(Object[] args, int key, int mask, int id) {
		return modExp(args);
	}

	static void initStringData() {
		stringData = new byte[] {};
		stringKey = 178;
	}

	/**
	 * First pass: each char from charTable[key + position] goes through two reflectively found
	 * static methods, which also receive the index, seedValue and xorKey. A third method is called
	 * with state; nothing else here advances state.index, so both loops rely on that call to end.
	 * The second pass narrows each long to a char.
	 */
	private static void decodeString(int length, int key, char xorKey, Object[] res) {
		try {
			DecodeState state = new DecodeState();
			long[] decoded = new long[length];
			state.index = 0;

			while (state.index < length) {
				int position = state.index;
				int step = decodeStep + 95;
				decodeCounter = step % 128;
				char encoded = charTable[key + position];
				try {
					Map cache = ReflectionCache.methodCache;
					Object method = cache.get(1073987954);
					if (method == null) {
						int classId = (ViewConfiguration.getTouchSlop() >> 8) + 35;
						char classKey = (char) (ImageFormat.getBitsPerPixel(0) + 54923);
						float zeroLength = PointF.length(0.0F, 0.0F);
						Class owner = (Class) ReflectionCache.findClass(classId, classKey,
								(zeroLength > 0.0F ? 1 : zeroLength == 0.0F ? 0 : -1) + 2693);
						Object[] name = new Object[1];
						unpackString((short) 0, (short) 1, 0, name);
						method = owner.getMethod((String) name[0], int.class);
						cache.put(1073987954, method);
					}
					// Methods are looked up by name only on a cache miss and stored under a fixed
					// integer key, so later calls skip reflection.
					long base = (Long) ((Method) method).invoke(null, new Object[] { (int) encoded });

					long index = state.index;
					long seed = seedValue;
					method = cache.get(1625422853);
					if (method == null) {
						long timeout = ViewConfiguration.getGlobalActionKeyTimeout();
						int classId = 48 - (timeout < 0L ? -1 : timeout == 0L ? 0 : 1);
						char classKey = (char) ((ViewConfiguration.getKeyRepeatDelay() >> 16) + 60672);
						float zeroLength = PointF.length(0.0F, 0.0F);
						Class owner = (Class) ReflectionCache.findClass(classId, classKey,
								(zeroLength > 0.0F ? 1 : zeroLength == 0.0F ? 0 : -1) + 2431);
						Object[] name = new Object[1];
						unpackString((short) 0, (short) 0, 0, name);
						method = owner.getMethod((String) name[0], long.class, long.class, long.class, int.class);
						cache.put(1625422853, method);
					}
					decoded[position] = (Long) ((Method) method).invoke(null, new Object[] { base, index, seed, (int) xorKey });

					method = cache.get(-9173745);
					if (method == null) {
						Class owner = (Class) ReflectionCache.findClass((ViewConfiguration.getTouchSlop() >> 8) + 38,
								(char) (-1 - ExpandableListView.getPackedPositionChild(0L)),
								895 - TextUtils.indexOf("", '0', 0, 0));
						Object[] name = new Object[1];
						unpackString((short) 0, (short) 2, 0, name);
						method = owner.getMethod((String) name[0], Object.class, Object.class);
						cache.put(-9173745, method);
					}
					((Method) method).invoke(null, new Object[] { state, state });
				} catch (Throwable e) {
					// Unwraps the reflective call's wrapper, such as InvocationTargetException, so
					// the callee's own exception surfaces.
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
			}

			char[] resChars = new char[length];
			state.index = 0;
			while (state.index < length) {
				int position = state.index;
				resChars[position] = (char) decoded[position];
				try {
					Map cache = ReflectionCache.methodCache;
					Object method = cache.get(-9173745);
					if (method == null) {
						Class owner = (Class) ReflectionCache.findClass(38
								- (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
								(char) (android.os.Process.myTid() >> 22),
								View.MeasureSpec.getMode(0) + 896);
						Object[] name = new Object[1];
						unpackString((short) 0, (short) 2, 0, name);
						method = owner.getMethod((String) name[0], Object.class, Object.class);
						cache.put(-9173745, method);
					}
					((Method) method).invoke(null, new Object[] { state, state });
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
			}

			String result = new String(resChars);
			int step = decodeStep + 121;
			decodeCounter = step % 128;
			if (step % 2 == 0) {
				res[0] = result;
				return;
			}
			throw null;
		} catch (Throwable e) {
			// Passes any failure on unchecked, so decodeString declares no checked exceptions.
			throw rethrow(e);
		}

	}
}
