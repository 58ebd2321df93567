/*
 * Sets up a prime-field group object on the shared modulus BigIntegerWrapper2.MODULUS. The
 * constructor turns three stored strings into numbers through decodeString and Base64Codec, and
 * puts them in the inherited coefficientA, coefficientB and order fields, with cofactor 1 and
 * coordinate system 2. decodeString runs each character through a method found by reflection and
 * kept in ReflectionCache.methods, so that lookup happens once per process. Points are TreeNode
 * objects, and the one with null coordinates serves as this instance's infinity value.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.nordarex.tsdk.crypto.TreeNode;
import com.nordarex.tsdk.crypto.ArrayUtils;
import com.nordarex.tsdk.crypto.Dispatcher2;
import com.nordarex.tsdk.crypto.BigIntegerWrapper2;
import com.nordarex.tsdk.crypto.Constants;
import com.nordarex.tsdk.crypto.Base64Codec;
import com.nordarex.tsdk.crypto.AsnPublicKey;
import com.nordarex.tsdk.crypto.KeyPair2;
import com.nordarex.tsdk.crypto.Context2;
import com.nordarex.tsdk.crypto.DecodeState;
import com.nordarex.tsdk.crypto.ReflectionCache;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;

public final class CipherProvider2 extends Context2.Prime {

	private static byte[] nameTable;
	private static int nameTableKey;
	private static long decodeKey;
	private static BigInteger sharedValue;
	private TreeNode treeNode;

	static {
		initNameTable();
		initDecodeKey();
		sharedValue = BigIntegerWrapper2.MODULUS;
		new BigIntegerWrapper2(StateCodes.STATE_1);
	}

	// Decodes an obfuscated string constant into out[0].
	private static void decodeString(String encoded, int seed, Object[] out) {
		try {
			char[] chars = encoded != null ? encoded.toCharArray() : null;
			DecodeState state = new DecodeState();
			char[] buffer = DecodeState.prepare(decodeKey ^ 0x25344a1df206043bL, chars, seed);
			// Indexes 0 to 3 of the prepared buffer act as a four-char key: each later char is
			// XORed with buffer[index % 4] before the reflective transform, so index 5 uses
			// buffer[1].
			state.index = 4;
			while (true) {
				int index = state.index;
				if (index >= buffer.length) {
					break;
				}
				state.offset = index - 4;
				long current = buffer[index] ^ buffer[index % 4];
				long position = index - 4;
				long key = decodeKey;
				try {
					Map cache = ReflectionCache.methods;
					Object method = cache.get(-45983516);
					// The transform is looked up once and cached under a fixed key, so later
					// characters and later calls skip class loading.
					if (method == null) {
						int classCode = View.MeasureSpec.getSize(0) + 35;
						long packed = ExpandableListView.getPackedPositionForChild(0, 0);
						long uptime = SystemClock.uptimeMillis();
						Class<?> type = (Class<?>) ReflectionCache.loadClass(classCode,
								(char) ((packed < 0L ? -1 : packed == 0L ? 0 : 1) + 54923),
								(uptime < 0L ? -1 : uptime == 0L ? 0 : 1) + 2692);
						Object[] name = new Object[1];
						buildMethodName((byte) 0, (byte) 0, (byte) 0, name);
						method = type.getMethod((String) name[0], long.class, long.class, long.class);
						cache.put(-45983516, method);
					}
					char result = (Character) ((Method) method).invoke(null, current, position, key);
					buffer[index] = result;

					// advances state.index to the next character
					Object advance = cache.get(2129558084);
					if (advance == null) {
						advance = ((Class<?>) ReflectionCache.loadClass(ExpandableListView.getPackedPositionType(0L) + 51,
								(char) (ViewConfiguration.getWindowTouchSlop() >> 8), Color.blue(0) + 92))
								.getMethod("", Object.class, Object.class);
						cache.put(2129558084, advance);
					}
					((Method) advance).invoke(null, state, state);
				} catch (Throwable e) {
					// Reflective calls wrap failures in InvocationTargetException; throwing its
					// cause surfaces the underlying error, which rethrow then passes on unchecked.
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
			}
			// Drops the four key chars, so the result is buffer.length - 4 chars long.
			out[0] = new String(buffer, 4, buffer.length - 4);
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Gives the same result as createPoint, with args unpacked as group, first and second
	 * coordinate; the three int parameters are ignored.
	 */
	public static Object createTreeNode(Object[] args, int code, int adjust, int identity) {
		CipherProvider2 group = (CipherProvider2) args[0];
		AsnPublicKey first = (AsnPublicKey) args[1];
		AsnPublicKey second = (AsnPublicKey) args[2];
		return new TreeNode(group, first, second);
	}

	static void initDecodeKey() {
		decodeKey = -521161497350490312L;
	}

	@Override
	public final AsnPublicKey randomElement(SecureRandom r) {
		int[] z;
		// The int array from ArrayUtils.dispatch is handed with r to Dispatcher2.dispatch and then
		// wrapped as the new element.
		z = (int[]) ArrayUtils.dispatch(new Object[0], 367242681, -367242673, (int) System.currentTimeMillis());
		Dispatcher2.dispatch(new Object[]{r, z}, -1866334630, 1866334646, (int) System.currentTimeMillis());
		return new BigIntegerWrapper2(z);
	}

	@Override
	public final KeyPair2 getInfinity() {
		// Returns the same TreeNode on every call, built in the constructor with null coordinates.
		return treeNode;
	}

	@Override
	public final KeyPair2 createPoint(final AsnPublicKey c1, final AsnPublicKey c2) {
		return new TreeNode(this, c1, c2);
	}

	@Override
	public final AsnPublicKey fromBigInteger(BigInteger point) {
		return new BigIntegerWrapper2(point);
	}

	@Override
	public final int getFieldSize() {
		// Bit length of the shared modulus, which is the same for every instance.
		return sharedValue.bitLength();
	}

	@Override
	public final boolean supportsCoordinateSystem(int padding) {
		// Only coordinate system 2 is accepted, which is the one the constructor stores.
		if (padding == 2) {
			return true;
		}
		return false;
	}

	@Override
	public final Context2 cloneCurve() {
		// A fresh instance repeats all three decodes rather than copying fields.
		return new CipherProvider2();
	}


	public CipherProvider2() {
		super(sharedValue);
		// Created after super so it can reference this; getInfinity returns it.
		treeNode = new TreeNode(this, null, null);

		int firstSeed = 1 - (ViewConfiguration.getScrollBarSize() >> 8);
		Object[] firstDecoded = new Object[1];
		decodeString("", firstSeed, firstDecoded);
		byte[] firstBytes = Base64Codec.decode(((String) firstDecoded[0]).intern());
		// The sign argument 1 reads the bytes as a non-negative magnitude, so a leading byte of
		// 0x80 or above still yields a positive number.
		coefficientA = fromBigInteger(new BigInteger(1, firstBytes));

		int secondSeed = -TextUtils.lastIndexOf("", '0');
		Object[] secondDecoded = new Object[1];
		decodeString("", secondSeed, secondDecoded);
		byte[] secondBytes = Base64Codec.decode(((String) secondDecoded[0]).intern());
		coefficientB = fromBigInteger(new BigInteger(1, secondBytes));

		int orderSeed = 1 - View.resolveSizeAndState(0, 0, 0);
		Object[] orderDecoded = new Object[1];
		decodeString("", orderSeed, orderDecoded);
		byte[] orderBytes = Base64Codec.decode(((String) orderDecoded[0]).intern());
		order = new BigInteger(1, orderBytes);
		cofactor = BigInteger.valueOf(1);
		coordinateSystem = 2;
	}

	// Builds a reflective method name from the name table.
	private static void buildMethodName(short start, int length, int seed, Object[] out) {
		// With all-zero arguments, as decodeString passes, size is 1, so the loop stores the
		// starting value once and returns before reading the table; longer names subtract each
		// table byte from the running value.
		int position = start * 3 + 4;
		int value = seed * 3 + 113;
		int size = length * 3 + 1;
		byte[] table = nameTable;
		byte[] bytes = new byte[size];
		int last = size - 1;
		int index = 0;
		if (table == null) {
			value = -position + value;
			position++;
		}
		while (true) {
			bytes[index] = (byte) value;
			if (index == last) {
				// The hibyte constructor with 0 maps each byte to a char whose high byte is zero.
				out[0] = new String(bytes, 0);
				return;
			}
			byte b = table[position];
			index++;
			position++;
			value = -b + value;
		}
	}

	static void initNameTable() {
		nameTable = new byte[]{};
		nameTableKey = 109;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
