/*
 * Defines a fixed parameter set over the shared modulus taken from BigNumber2.VALUE. The
 * constructor recovers two coefficients and an order from encoded text, sets the cofactor to 1 and
 * fixes coordinate system 2, and the overrides build values and points on top of that. Encoded
 * text goes through decryptString, a per-character loop whose steps are Methods looked up once by
 * reflection and cached in MethodLookup.cache; Codec.decode then turns the result into bytes. Many
 * methods also step two static counters, stateA and stateB, by adding a constant to one and
 * storing the sum modulo 128 in the other, and some branch on that sum's parity.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;

public final class SecureKeyProvider extends Context2.Base {

	static {
		// The tables, masks and modulus are all set here because the constructor and decryptString
		// read them, so this block must finish before any instance is built.
		decodeSeed = 0;
		initDecodeTables();
		decryptStateA = 0;
		decryptStateB = 1;
		stateA = 0;
		stateB = 1;
		initConstants();
		modulus = BigNumber2.VALUE;
		new BigNumber2(StateCodes.STATE_1);
		// Traced: stateB is 1, so step is 76 and stateA becomes 76.
		final int step = SecureKeyProvider.stateB + 75;
		stateA = step % 128;
		final int parity = step % 2;
	}

	public SecureKeyProvider() {
		// The pair field initializer runs right after super returns, before the rest of this body,
		// so pair already refers to this instance.
		super(modulus);
		// A packed position of 0 has group 0, so this seed is 53562.
		final char firstSeed = (char) (53562 - ExpandableListView.getPackedPositionGroup(0L));
		final int firstOffset = TextUtils.getOffsetAfter("", 0);
		final Object[] firstOut = new Object[1];
		decryptString(firstSeed, "", "", "", firstOffset, firstOut);
		// The signum 1 makes BigInteger read the bytes as an unsigned big-endian magnitude, so a
		// lone byte 0xFF gives 255 rather than -1.
		final byte[] firstBytes = Codec.decode(((String) firstOut[0]).intern());
		this.coefficientA = this.fromBigInteger(new BigInteger(1, firstBytes));
		final float length = PointF.length(0.0F, 0.0F);
		// PointF.length(0, 0) is 0, so the sign term is 0 and the seed is 7193.
		final char secondSeed = (char) (7193 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1));
		final int secondOffset = ExpandableListView.getPackedPositionGroup(0L);
		final Object[] secondOut = new Object[1];
		decryptString(secondSeed, "", "", "", secondOffset, secondOut);
		final byte[] secondBytes = Codec.decode(((String) secondOut[0]).intern());
		this.coefficientB = this.fromBigInteger(new BigInteger(1, secondBytes));
		final char thirdSeed = (char) (19467 - TextUtils.lastIndexOf("", '0'));
		final int thirdOffset = View.resolveSize(0, 0);
		final Object[] thirdOut = new Object[1];
		decryptString(thirdSeed, "", "", "", thirdOffset, thirdOut);
		final byte[] thirdBytes = Codec.decode(((String) thirdOut[0]).intern());
		this.order = new BigInteger(1, thirdBytes);
		// Cofactor 1 and coordinate system 2 are fixed here; supportsCoordinateSystem accepts only
		// that same value 2.
		this.cofactor = BigInteger.valueOf(1L);
		this.coordinateSystem = 2;
	}
	@Override
	public final AsnPublicKey randomElement(SecureRandom secureRandom) {
		return (AsnPublicKey) SecureKeyProvider.createBigNumber(new Object[]{this, secureRandom}, 1226291152, -1226291152, System.identityHashCode(this));
	}
	@Override
	public final KeyPair2 getInfinity() {
		// When step is odd the shared pair is returned; when it is even, throw null raises a
		// NullPointerException. Just after static init, stateA is 76, so step is 151 (odd) and
		// stateB becomes 23.
		final int step = SecureKeyProvider.stateA + 75;
		SecureKeyProvider.stateB = step % 128;
		if (step % 2 != 0) {
			return this.pair;
		}
		throw null;
	}
	@Override
	public final KeyPair2 createPoint(AsnPublicKey asnPublicKey, AsnPublicKey asnPublicKey1) {
		// The holder is built before the parity check, so its constructor runs even on the branch
		// that throws.
		FieldElementHolder res = new FieldElementHolder(this, asnPublicKey, asnPublicKey1);
		final int step = SecureKeyProvider.stateA + 101;
		SecureKeyProvider.stateB = step % 128;
		if (step % 2 != 0) {
			return res;
		}
		throw null;
	}
	@Override
	public final AsnPublicKey fromBigInteger(BigInteger bi) {
		AsnPublicKey res = new BigNumber2(bi);
		// The parity is computed but not tested, so the wrapped value is returned whatever the
		// counters hold.
		final int step = SecureKeyProvider.stateA + 59;
		SecureKeyProvider.stateB = step % 128;
		final int parity = step % 2;
		return res;
	}
	@Override
	public final int getFieldSize() {
		final int step = SecureKeyProvider.stateB + 125;
		SecureKeyProvider.stateA = step % 128;
		// An even step returns the bit length of the shared modulus; an odd step evaluates it and
		// then throws a NullPointerException.
		if (step % 2 == 0) {
			return SecureKeyProvider.modulus.bitLength();
		}
		SecureKeyProvider.modulus.bitLength();
		throw null;
	}
	@Override
	public final boolean supportsCoordinateSystem(int n) {
		int current = SecureKeyProvider.stateB;
		final int step = current + 31;
		SecureKeyProvider.stateA = step % 128;
		final int parity = step % 2;
		if (n != 2) {
			current += 11;
			SecureKeyProvider.stateA = current % 128;
			final int otherParity = current % 2;
			return false;
		}
		return true;
	}
	@Override
	public final Context2 cloneCurve() {
		// The copy reruns the full constructor, decoding again, rather than copying this
		// instance's fields.
		SecureKeyProvider newInstance = new SecureKeyProvider();
		final int step = SecureKeyProvider.stateB + 101;
		SecureKeyProvider.stateA = step % 128;
		final int parity = step % 2;
		return newInstance;
	}
	/**
	 * Builds a key from 17 random words.
	 *
	 * @param args the provider and the {@link SecureRandom} to draw the words from
	 */
	public static Object createBigNumber(final Object[] args, final int code, final int check, final int seed) {
		// randomElement packs the provider first and the random source second, matching these
		// casts.
		final SecureKeyProvider secureKeyProvider = (SecureKeyProvider) args[0];
		final SecureRandom secureRandom = (SecureRandom) args[1];
		final int[] words = (int[]) Dispatcher2.dispatch(new Object[]{Integer.valueOf(17)}, -1585746473, 1585746509, 17);
		FieldArithmetic.dispatch(new Object[]{secureRandom, words}, -1406607651, 1406607654, (int) System.currentTimeMillis());
		// BigNumber2 is built from the 17-element word array after FieldArithmetic.dispatch has
		// been given that array and the random source.
		final BigNumber2 res = new BigNumber2(words);
		final int step = SecureKeyProvider.stateB + 35;
		SecureKeyProvider.stateA = step % 128;
		final int parity = step % 2;
		return res;
	}

	static void initConstants() {
		// decryptString folds these three masks into every output character, so they must be set
		// before the first decryption.
		SecureKeyProvider.maskChar = '\ubefe';
		SecureKeyProvider.maskLong = -7117261167032433311L;
		SecureKeyProvider.maskInt = 2000469758;
	}

	/* Rebuilds a method name from the decode table, starting at the given base value. */
	private static void decodeString(byte base, byte lengthSeed, byte offsetSeed, Object[] out) {
		final byte[] table = SecureKeyProvider.decodeTable;
		// The start value is 119 minus base, the index is 2 * offsetSeed + 4, and the length is 3
		// * lengthSeed + 1. Every call in this file passes lengthSeed 0, so the length is 1: one
		// byte is written and the method returns without reading the table.
		int value = 119 - base;
		int index = offsetSeed * 2 + 4;
		final int length = lengthSeed * 3 + 1;
		final byte[] decodeKey = new byte[length];
		int position = -1;
		final int last = length - 1;
		if (table == null) {
			value += index;
			index++;
			position = -1;
		}
		while (true) {
			position++;
			decodeKey[position] = (byte) value;
			if (position == last) {
				// The hibyte constructor sets each char's high byte to 0, so byte -1 becomes char
				// 0x00FF.
				out[0] = new String(decodeKey, 0);
				return;
			}
			value = table[index] + value;
			index++;
		}
	}

	static void initDecodeTables() {
		SecureKeyProvider.decodeTable = new byte[]{};
		// decodeSeed 55 yields the name bases used below: 55 & 1 = 1, 55 - 2 = 53 and 55 - 3 = 52.
		SecureKeyProvider.decodeSeed = 55;
	}
	/* Decrypts data with a rolling key and table; the mixing steps are reached through reflection. */
	private static void decryptString(final char seed, final String data, final String keyText, final String tableText, final int offset, final Object[] out) {
		try {
			// The counters step as elsewhere; on the data path an even dataStep throws a
			// NullPointerException instead of converting.
			int state = SecureKeyProvider.decryptStateB;
			final int entryStep = state + 111;
			SecureKeyProvider.decryptStateA = entryStep % 128;
			final int entryParity = entryStep % 2;
			final Object tableObject;
			if (tableText != null) {
				state += 39;
				SecureKeyProvider.decryptStateA = state % 128;
				final int tableParity = state % 2;
				tableObject = tableText.toCharArray();
			} else {
				tableObject = tableText;
			}
			final char[] tableChars = (char[]) tableObject;
			final char[] keyChars = (char[]) (keyText != null ? keyText.toCharArray() : keyText);
			final Object dataObject;
			if (data == null) {
				dataObject = data;
			} else {
				final int dataStep = SecureKeyProvider.decryptStateA + 107;
				SecureKeyProvider.decryptStateB = dataStep % 128;
				if (dataStep % 2 == 0) {
					data.toCharArray();
					throw null;
				}
				dataObject = data.toCharArray();
			}
			final char[] dataChars = (char[]) dataObject;
			final Cursor cursor = new Cursor();
			final int keyLength = keyChars.length;
			final char[] down = new char[keyLength];
			final int tableLength = tableChars.length;
			final char[] down2 = new char[tableLength];
			// Work on copies so the per-round updates to key and table stay local to this call.
			System.arraycopy(keyChars, 0, down, 0, keyLength);
			System.arraycopy(tableChars, 0, down2, 0, tableLength);
			// The seed is XORed into the first key char and the offset is added to the third table
			// char, so the key needs at least one char and the table at least three.
			down[0] ^= seed;
			down2[2] += (char) offset;
			final int dataLength = dataChars.length;
			final char[] bs = new char[dataLength];
			cursor.pos = 0;
			final int loopStep = SecureKeyProvider.decryptStateB + 111;
			SecureKeyProvider.decryptStateA = loopStep % 128;
			final int loopParity = loopStep % 2;
			// The loop yields one output char per data char; the cursor is advanced only at the
			// end of a successful round.
			while (cursor.pos < dataLength) {
				final int roundStep = SecureKeyProvider.decryptStateB + 13;
				SecureKeyProvider.decryptStateA = roundStep % 128;
				final int roundParity = roundStep % 2;
				try {
					// Each Method is cached under a fixed int key, so class lookup, name building
					// and getMethod happen only on the first miss.
					final Map cache = MethodLookup.cache;
					Object tableIndexMethod = cache.get(353130590);
					if (tableIndexMethod == null) {
						final Class owner = (Class) MethodLookup.findClass(52
								- ExpandableListView.getPackedPositionChild(0L),
								(char) (-1 - ExpandableListView.getPackedPositionChild(0L)),
								Drawable.resolveOpacity(0, 0) + 1053);
						final byte nameBase = (byte) 0;
						final byte nameLength = (byte) nameBase;
						final Object[] name = new Object[1];
						decodeString(nameBase, nameLength, (byte) nameLength, name);
						tableIndexMethod = owner.getMethod((String) name[0], Object.class);
						cache.put(353130590, tableIndexMethod);
					}
					final int pos = (Integer) ((Method) tableIndexMethod).invoke(null, new Object[] { cursor });
					Object keyIndexMethod = cache.get(-691465544);
					if (keyIndexMethod == null) {
						// Color.rgb(0, 0, 0) is 0xFF000000, or -16777216, so the first argument is
						// 52.
						final Class owner = (Class) MethodLookup.findClass(-16777164 - Color.rgb(0, 0, 0),
								(char) (31654 - (ViewConfiguration.getPressedStateDuration() >> 16)),
								(android.os.Process.myTid() >> 22) + 2113);
						final byte nameBase = (byte) (SecureKeyProvider.decodeSeed & 1);
						final byte nameLength = (byte) (nameBase - 1);
						final Object[] name = new Object[1];
						decodeString(nameBase, nameLength, (byte) nameLength, name);
						keyIndexMethod = owner.getMethod((String) name[0], Object.class);
						cache.put(-691465544, keyIndexMethod);
					}
					final int keyIndex = (Integer) ((Method) keyIndexMethod).invoke(null, new Object[] { cursor });
					// The key index is cursor.pos % 4, so the key must hold at least four chars.
					final int cur = down[cursor.pos % 4] * 32718;
					final char tableChar = down2[pos];
					Object advanceMethod = cache.get(-661413683);
					if (advanceMethod == null) {
						final Class owner = (Class) MethodLookup.findClass(40
								- (android.os.Process.myTid() >> 22),
								(char) (Gravity.getAbsoluteGravity(0, 0) + 46272),
								Gravity.getAbsoluteGravity(0, 0) + 1700);
						final byte nameBase = (byte) (SecureKeyProvider.decodeSeed - 2);
						final byte nameLength = (byte) 0;
						final Object[] name = new Object[1];
						decodeString(nameBase, nameLength, (byte) nameLength, name);
						advanceMethod = owner.getMethod((String) name[0], Object.class, int.class, int.class);
						cache.put(-661413683, advanceMethod);
					}
					((Method) advanceMethod).invoke(null, new Object[] { cursor, cur, (int) tableChar });
					final int product = down[keyIndex] * 32718;
					final char tableChar2 = down2[pos];
					Object mixMethod = cache.get(902311227);
					if (mixMethod == null) {
						final int classCode = View.MeasureSpec.getMode(0) + 49;
						final char classSeed = (char) (ViewConfiguration.getWindowTouchSlop() >> 8);
						final long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
						final Class owner = (Class) MethodLookup.findClass(classCode, classSeed,
								(packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 2982);
						final byte nameBase = (byte) (SecureKeyProvider.decodeSeed - 3);
						final byte nameLength = (byte) 0;
						final Object[] name = new Object[1];
						decodeString(nameBase, nameLength, (byte) nameLength, name);
						mixMethod = owner.getMethod((String) name[0], int.class, int.class);
						cache.put(902311227, mixMethod);
					}
					// The mixed result is written back into the table copy at keyIndex, so it
					// affects later rounds.
					down2[keyIndex] = (Character) ((Method) mixMethod).invoke(null, new Object[] { product, (int) tableChar2 });
					final char current = down[keyIndex] = cursor.value;
					final int n2 = cursor.pos;
					// Each output char XORs the updated key char, the data char and the three
					// masks, each combined with the same constant, then truncates to char.
					bs[n2] = (char) (int) (current ^ dataChars[n2] ^ (SecureKeyProvider.maskLong ^ 0x92f4e2a0773cbefeL)
							^ (int) (SecureKeyProvider.maskInt ^ 0x92f4e2a0773cbefeL)
							^ (char) (int) (SecureKeyProvider.maskChar ^ 0x92f4e2a0773cbefeL));
					cursor.pos = n2 + 1;
				}
				catch (Throwable t2) {
					// Method.invoke wraps a thrown exception in InvocationTargetException, so the
					// cause is unwrapped to surface the original error.
					final Throwable cause = t2.getCause();
					if (cause != null) {
						throw cause;
					}
					throw t2;
				}
			}
			out[0] = new String(bs);
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		// T is erased, so this unchecked cast does nothing at runtime, and any Throwable, checked
		// ones included, leaves without a throws clause.
		throw (T) thrown;
	}
	/**
	 * Returned as is by getInfinity; both coordinates are null.
	 */
	private FieldElementHolder pair = new FieldElementHolder(this, null, null);
	private static byte[] decodeTable;
	private static int decodeSeed;
	private static char maskChar;
	private static long maskLong;
	private static int maskInt;
	/**
	 * Counter pair stepped only inside decryptString.
	 */
	private static int decryptStateA;
	private static int decryptStateB;
	/**
	 * Counter pair stepped by the instance methods and the static block.
	 */
	private static int stateA;
	private static int stateB;
	/**
	 * Shared by every instance: passed to super and measured by getFieldSize.
	 */
	private static BigInteger modulus;
}
