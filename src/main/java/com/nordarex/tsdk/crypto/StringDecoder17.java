/*
 * Holds twelve constant instances of a ByteSource4 type, each pairing an id from 1 to 12 with a
 * string built once by one of two decoding routines while the class is initialized. The static
 * blocks run in textual order, so initKeys and initStatics must fill the key bytes, tables and
 * flags before the constants are built from them. decode maps each input character through a
 * converted charTable using an offset and a value derived from magic. decodeChars works on
 * character pairs placed on a grid whose width comes from seedChar, then XORs every result
 * character. Both routines look up helper methods by reflection on first use, cache them in
 * MethodCache.methods under fixed integer keys, take the method names from decodeBytes, and
 * rethrow any failure unchecked after unwrapping its cause.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class StringDecoder17 implements ByteSource4
{
	/**
	 * Running offsets that decodeBytes adds to its first byte value; filled by initKeys, which
	 * must run before any decoding.
	 */
	private static byte[] keyBytes = null;
	private static int keyOffset = 0;
	/**
	 * Must come before the static blocks below, because building the constants reads keyBytes and
	 * keyOffset through decodeBytes.
	 */
	static 
	{
		initKeys();
	}
	
	/**
	 * Rolling counters kept modulo 128 during decoding; their parity picks between alternative
	 * branches in several places.
	 */
	private static int counterA = 0;
	private static int counterB = 1;
	private static int guardA = 0;
	private static int guardB = 1;
	
	/**
	 * Branch selectors for decode: useTextBytes picks the byte-array path, otherwise useKeyChars
	 * picks the keys path over the int-list path.
	 */
	private static boolean useKeyChars;
	private static boolean useTextBytes;
	/**
	 * Passed to a reflectively resolved method whose result is subtracted from every character
	 * decode produces.
	 */
	private static int magic;
	private static char[] charTable;
	private static char seedChar;
	private static char[] pairTable;
	/**
	 * Runs after initKeys but before the constant block below, which depends on every field set
	 * here.
	 */
	static 
	{
		initStatics();
	}
	
	public static final StringDecoder17 VALUE_1;
	public static final StringDecoder17 VALUE_2;
	public static final StringDecoder17 VALUE_3;
	public static final StringDecoder17 VALUE_4;
	public static final StringDecoder17 VALUE_5;
	public static final StringDecoder17 VALUE_6;
	public static final StringDecoder17 VALUE_7;
	public static final StringDecoder17 VALUE_8;
	public static final StringDecoder17 VALUE_9;
	public static final StringDecoder17 VALUE_10;
	public static final StringDecoder17 VALUE_11;
	public static final StringDecoder17 VALUE_12;

	/**
	 * The decoded, interned string and the number of the constant it belongs to.
	 */
	private final String value;
	private final int id;

	static
	{
		// Each constant uses a one-element array as an out parameter: the routine stores its
		// string in slot 0, which is then interned so equal values share one instance.
		Object[] decoded1 = new Object[1];
		decode(null, "", null, View.MeasureSpec.getSize(0) + 127, decoded1);
		VALUE_1 = new StringDecoder17(((String) decoded1[0]).intern(), 1);

		Object[] decoded2 = new Object[1];
		decodeChars((byte) (34 - View.resolveSizeAndState(0, 0, 0)), "", android.os.Process.getGidForName("") + 11, decoded2);
		VALUE_2 = new StringDecoder17(((String) decoded2[0]).intern(), 2);

		Object[] decoded3 = new Object[1];
		decode(null, "", null, 126 - TextUtils.indexOf("", '0'), decoded3);
		VALUE_3 = new StringDecoder17(((String) decoded3[0]).intern(), 3);

		Object[] decoded4 = new Object[1];
		decodeChars((byte) (TextUtils.lastIndexOf("", '0') + 116), "", (ViewConfiguration.getWindowTouchSlop() >> 8) + 10, decoded4);
		VALUE_4 = new StringDecoder17(((String) decoded4[0]).intern(), 4);

		float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
		Object[] decoded5 = new Object[1];
		decode(null, "", null, 127 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1), decoded5);
		VALUE_5 = new StringDecoder17(((String) decoded5[0]).intern(), 5);

		Object[] decoded6 = new Object[1];
		decodeChars((byte) (TextUtils.indexOf("", '0') + 121), "", 10 - (ViewConfiguration.getScrollBarSize() >> 8), decoded6);
		VALUE_6 = new StringDecoder17(((String) decoded6[0]).intern(), 6);

		float scrollFriction = ViewConfiguration.getScrollFriction();
		Object[] decoded7 = new Object[1];
		decode(null, "", null, 128 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1), decoded7);
		VALUE_7 = new StringDecoder17(((String) decoded7[0]).intern(), 7);

		Object[] decoded8 = new Object[1];
		decode(null, "", null, 127 - (KeyEvent.getMaxKeyCode() >> 16), decoded8);
		VALUE_8 = new StringDecoder17(((String) decoded8[0]).intern(), 8);

		Object[] decoded9 = new Object[1];
		decode(null, "", null, TextUtils.lastIndexOf("", '0', 0) + 128, decoded9);
		VALUE_9 = new StringDecoder17(((String) decoded9[0]).intern(), 9);

		Object[] decoded10 = new Object[1];
		decodeChars((byte) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 84), "", 12 - (ViewConfiguration.getScrollDefaultDelay() >> 16), decoded10);
		VALUE_10 = new StringDecoder17(((String) decoded10[0]).intern(), 10);

		long threadTime = SystemClock.currentThreadTimeMillis();
		Object[] decoded11 = new Object[1];
		decodeChars((byte) (23 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1)), "", 11 - android.os.Process.getGidForName(""), decoded11);
		VALUE_11 = new StringDecoder17(((String) decoded11[0]).intern(), 11);

		Object[] decoded12 = new Object[1];
		decodeChars((byte) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 1), "", 12 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), decoded12);
		VALUE_12 = new StringDecoder17(((String) decoded12[0]).intern(), 12);

		// With guardA at its initial 0, guard is 107, which is odd, so guardB becomes 107 and the
		// branch below is skipped.
		int guard = guardA + 107;
		guardB = guard % 128;
		if (guard % 2 == 0)
		{
			throw null;
		}
	}
        
    private StringDecoder17(String value, int id) {
        this.value = value;
        this.id = id;
    }
    
    /**
     * Sets the key bytes read by decodeBytes and keyOffset, which decodeChars shifts right by 2
     * (46 >>> 2 is 11) to choose a method name.
     */
    static void initKeys()
	{
		keyBytes = new byte[]{};
		keyOffset = 46;
	}

	/**
	 * Sets the decode flags, the magic seed and the two lookup tables used by decode and
	 * decodeChars.
	 */
	static void initStatics()
	{
		useKeyChars = true;
		useTextBytes = true;
		magic = 1517326970;
		charTable = new char[]{};
		seedChar = '\u59cd';
		pairTable = new char[]{};
	}
	
	/**
	 * Builds one string from data bytes, key characters or an int list, depending on the flags,
	 * and writes it to outStrings[0]; delta shifts each table index.
	 */
	private static void decode(String keys, String data, int[] list, int delta, Object[] outStrings)
	{
		try
		{
			byte[] byteArr = null;
			if (data != null)
			{
				int guard = counterA + 7;
				counterB = guard % 128;
				if (guard % 2 != 0)
				{
					byteArr = data.getBytes("");
				}
				else
				{
					byteArr = data.getBytes("");
					int trap = 2 / 0;
				}
			}
			// Only needed on the key-character path; a null keys reaches that path only when
			// useTextBytes is false.
			char[] keyArr = keys != null ? keys.toCharArray() : null;
			// Shares index and length with a reflectively invoked helper that is passed this
			// object twice on each step.
			DecodeState decoder = new DecodeState();
			char[] tempCharTable = charTable;
			Throwable error;
			decoding:
			{
				// Each table entry is passed through a cached int-to-Character method before use,
				// so the static table itself is never modified.
				if (tempCharTable != null)
				{
					int length = tempCharTable.length;
					char[] convertedTable = new char[length];
					int i = 0;
					while (i < length)
					{
						int guard = counterA + 119;
						counterB = guard % 128;
						char converted;
						try
						{
							Object[] args = {(int) tempCharTable[i]};
							Map methods = MethodCache.methods;
							Object method = methods.get(437526885);
							if (method == null)
							{
								// the conversion method is resolved by reflection and cached
								Class owner;
								// The owning class is located by one of two argument sets, chosen
								// by the parity of the counter.
								if (guard % 2 == 0)
								{
									int classIndex = (ViewConfiguration.getTapTimeout() >> 16) + 51;
									float scrollFriction = ViewConfiguration.getScrollFriction();
									double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
									owner = (Class) MethodCache.loadClass(classIndex,
											(char) (15255 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)),
											(degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 424);
								}
								else
								{
									owner = (Class) MethodCache.loadClass(TextUtils.lastIndexOf("", '0', 0, 0) + 52,
											(char) (15254 - ExpandableListView.getPackedPositionGroup(0L)),
											424 - Color.alpha(0));
								}
								Object[] name = new Object[1];
								decodeBytes(0, (byte) 0, -1, name);
								method = owner.getMethod((String) name[0], int.class);
								methods.put(437526885, method);
							}
							converted = (Character) ((Method) method).invoke(null, args);
						}
						catch (Throwable t)
						{
							// Any reflection failure leaves the labelled block, landing on the
							// cause-unwrapping code after it.
							error = t;
							break decoding;
						}
						convertedTable[i] = converted;
						i++;
					}
					tempCharTable = convertedTable;
				}

				// Resolved once and cached under its own key; the result is subtracted from every
				// output character below.
				int magicVal;
				try
				{
					Object[] args = {magic};
					Map methods = MethodCache.methods;
					Object method = methods.get(-1505531103);
					if (method == null)
					{
						Class owner = (Class) MethodCache.loadClass(41 - (byte) KeyEvent.getModifierMetaStateMask(),
								(char) (-1 - ImageFormat.getBitsPerPixel(0)),
								(android.os.Process.getThreadPriority(0) + 20 >> 6) + 1152);
						Object[] name = new Object[1];
						decodeBytes(3, (byte) 0, -1, name);
						method = owner.getMethod((String) name[0], int.class);
						methods.put(-1505531103, method);
					}
					magicVal = (Integer) ((Method) method).invoke(null, args);
				}
				catch (Throwable t)
				{
					error = t;
					break decoding;
				}

				if (useTextBytes)
				{
					// Output length equals input length; the loop ends only when decoder.index
					// reaches decoder.length, and on this path only the invoked helper changes
					// decoder.index.
					char[] decoded = new char[decoder.length = byteArr.length];
					decoder.index = 0;
					while (true)
					{
						int index = decoder.index;
						int length = decoder.length;
						if (index >= length)
						{
							outStrings[0] = new String(decoded);
							return;
						}
						int guard = counterA + 125;
						counterB = guard % 128;
						if (guard % 2 != 0)
						{
							length--;
							// Because length is decremented first, position index reads
							// byteArr[length - 1 - index], so the output is reversed: with 3
							// bytes, index 0 reads byteArr[2] and index 2 reads byteArr[0].
							decoded[index] = (char) (tempCharTable[byteArr[length - index] + delta] - magicVal);
						}
						else
						{
							decoded[index] = (char) (tempCharTable[byteArr[length << index] % delta] * magicVal);
						}
						try
						{
							Object[] args = {decoder, decoder};
							Map methods = MethodCache.methods;
							Object method = methods.get(1644889849);
							if (method == null)
							{
								Class owner;
								if (guard % 2 != 0)
								{
									owner = (Class) MethodCache.loadClass((android.os.Process.myTid() >> 22) + 33,
											(char) (60900 - (ViewConfiguration.getJumpTapTimeout() >> 16)),
											1228 - TextUtils.indexOf("", "", 0));
								}
								else
								{
									int classIndex = 33 - (ViewConfiguration.getJumpTapTimeout() >> 16);
									char classKey = (char) ((ViewConfiguration.getEdgeSlop() >> 16) + 60900);
									long uptimeMillis = SystemClock.uptimeMillis();
									owner = (Class) MethodCache.loadClass(classIndex, classKey,
											1229 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1));
								}
								Object[] name = new Object[1];
								decodeBytes(1, (byte) 0, -1, name);
								method = owner.getMethod((String) name[0], Object.class, Object.class);
								methods.put(1644889849, method);
							}
							((Method) method).invoke(null, args);
						}
						catch (Throwable t)
						{
							error = t;
							break decoding;
						}
					}
				}
				else
				{
					// This int-list path advances its own index and makes no helper call; it
					// subtracts delta where the byte path adds it.
					if (!useKeyChars)
					{
						char[] decoded = new char[decoder.length = list.length];
						decoder.index = 0;
						while (true)
						{
							int index = decoder.index;
							int length = decoder.length;
							if (index >= length)
							{
								break;
							}
							length--;
							// Same reversal as the byte path: with 4 entries, output index 1 reads
							// list[2].
							decoded[index] = (char) (tempCharTable[list[length - index] - delta] - magicVal);
							index++;
							decoder.index = index;
						}
						outStrings[0] = new String(decoded);
						return;
					}
					// Reads keyArr in reverse, subtracting delta, and like the byte path depends
					// on the helper below to advance decoder.index.
					char[] decoded = new char[decoder.length = keyArr.length];
					decoder.index = 0;
					while (true)
					{
						int index = decoder.index;
						int length = decoder.length;
						if (index >= length)
						{
							outStrings[0] = new String(decoded);
							return;
						}
						int guard = counterB + 55;
						counterA = guard % 128;
						length--;
						decoded[index] = (char) (tempCharTable[keyArr[length - index] - delta] - magicVal);
						try
						{
							Object[] args = {decoder, decoder};
							Map methods = MethodCache.methods;
							Object method = methods.get(1644889849);
							if (method == null)
							{
								int classIndex = 33 - TextUtils.getCapsMode("", 0, 0);
								long realtimeNanos = SystemClock.elapsedRealtimeNanos();
								Class owner = (Class) MethodCache.loadClass(classIndex,
										(char) ((realtimeNanos < 0L ? -1 : realtimeNanos == 0L ? 0 : 1) + 60899),
										1228 - Color.alpha(0));
								Object[] name = new Object[1];
								decodeBytes(1, (byte) 0, -1, name);
								method = owner.getMethod((String) name[0], Object.class, Object.class);
								methods.put(1644889849, method);
							}
							((Method) method).invoke(null, args);
						}
						catch (Throwable t)
						{
							error = t;
							break decoding;
						}
					}
				}
			}
			// Method.invoke wraps exceptions thrown by the target in InvocationTargetException, so
			// the cause is rethrown when present to surface the helper's own exception.
			Throwable cause = error.getCause();
			if (cause != null)
			{
				throw cause;
			}
			throw error;
		}
		catch (Throwable t)
		{
			// Lets checked exceptions leave without a throws clause.
			throw rethrow(t);
		}
	}

	/**
	 * Produces delta characters from the first delta characters of data, so data must hold at
	 * least that many; shift is subtracted from characters that bypass the grid.
	 */
	private static void decodeChars(byte shift, String data, int delta, Object[] outStrings)
	{
		try
		{
			char[] keyArr = data != null ? data.toCharArray() : null;
			// Holds the pair index, both characters and row and column values that the reflective
			// helpers receive and that are read back after their calls.
			PairState callback = new PairState();
			char[] tempPairTable = pairTable;
			Throwable error;
			decoding:
			{
				if (tempPairTable != null)
				{
					int length = tempPairTable.length;
					char[] convertedTable = new char[length];
					int guard = counterB + 79;
					counterA = guard % 128;
					for (int i = 0; i < length; i++)
					{
						char converted;
						try
						{
							Object[] args = {(int) tempPairTable[i]};
							Map methods = MethodCache.methods;
							// Shares its cache key with the seedChar conversion below, so
							// whichever lookup runs first supplies the method for both.
							Object method = methods.get(-2089971396);
							if (method == null)
							{
								int classIndex = 37 - ExpandableListView.getPackedPositionChild(0L);
								float pointLength = PointF.length(0.0F, 0.0F);
								Class owner = (Class) MethodCache.loadClass(classIndex,
										(char) ((pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 58892),
										(ViewConfiguration.getMinimumFlingVelocity() >> 16) + 2037);
								Object[] name = new Object[1];
								decodeBytes(13, (byte) 0, -1, name);
								method = owner.getMethod((String) name[0], int.class);
								methods.put(-2089971396, method);
							}
							converted = (Character) ((Method) method).invoke(null, args);
						}
						catch (Throwable t)
						{
							error = t;
							break decoding;
						}
						convertedTable[i] = converted;
					}
					tempPairTable = convertedTable;
				}

				// width of the pair table grid
				char width;
				try
				{
					Object[] args = {(int) seedChar};
					Map methods = MethodCache.methods;
					Object method = methods.get(-2089971396);
					if (method == null)
					{
						int classIndex = View.MeasureSpec.getSize(0) + 38;
						char classKey = (char) (TextUtils.indexOf("", '0', 0) + 58893);
						long cpuTime = android.os.Process.getElapsedCpuTime();
						Class owner = (Class) MethodCache.loadClass(classIndex, classKey,
								2038 - (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1));
						Object[] name = new Object[1];
						decodeBytes(13, (byte) 0, -1, name);
						method = owner.getMethod((String) name[0], int.class);
						methods.put(-2089971396, method);
					}
					width = (Character) ((Method) method).invoke(null, args);
				}
				catch (Throwable t)
				{
					error = t;
					break decoding;
				}

				// Output buffer of exactly delta characters; the pair loop then covers only the
				// even prefix.
				char[] decPairs = new char[delta];
				int pairCount;
				// an odd trailing character is only shifted, not decoded as a pair
				if (delta % 2 != 0)
				{
					int guard = counterB + 109;
					int nextCounter = guard % 128;
					counterA = nextCounter;
					if (guard % 2 != 0)
					{
						pairCount = delta + 91;
						decPairs[pairCount] = (char) (keyArr[pairCount] + shift);
					}
					else
					{
						// For delta 5, pairCount is 4: keyArr[4] is only shifted, and pairs cover
						// indexes 0 to 3.
						pairCount = delta - 1;
						decPairs[pairCount] = (char) (keyArr[pairCount] - shift);
					}
					nextCounter += 61;
					counterB = nextCounter % 128;
				}
				else
				{
					pairCount = delta;
				}

				// Steps two characters at a time; each pair is written to the same two positions
				// it was read from.
				if (pairCount > 1)
				{
					callback.index = 0;
					int guard = counterA + 99;
					counterB = guard % 128;
					while (callback.index < pairCount)
					{
						int index = callback.index;
						char ch1 = keyArr[index];
						callback.first = ch1;
						char ch2 = keyArr[index + 1];
						callback.second = ch2;

						// Equal characters are not placed on the grid; both are just shifted back
						// by shift.
						if (ch1 == ch2)
						{
							decPairs[index] = (char) (ch1 - shift);
							decPairs[index + 1] = (char) (ch2 - shift);
						}
						else
						{
							Map methods;
							int calculated1;
							try
							{
								// The helper receives the shared state and the grid width; its
								// result is compared with callback.col2 to choose the case below.
								Object[] args = {callback, callback, (int) width, callback, callback, (int) width,
										callback, callback, (int) width, callback, callback, (int) width, callback};
								methods = MethodCache.methods;
								Object method = methods.get(-2029485309);
								if (method == null)
								{
									long threadTime = SystemClock.currentThreadTimeMillis();
									int classIndex = 49 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1);
									char classKey = (char) TextUtils.getOffsetAfter("", 0);
									float complexValue = TypedValue.complexToFloat(0);
									Class owner = (Class) MethodCache.loadClass(classIndex, classKey,
											2728 - (complexValue > 0.0F ? 1 : complexValue == 0.0F ? 0 : -1));
									Object[] name = new Object[1];
									decodeBytes((byte) (keyOffset >>> 2), (byte) 0, -1, name);
									Class[] parameterTypes = {Object.class, Object.class, int.class, Object.class,
											Object.class, int.class, Object.class, Object.class, int.class,
											Object.class, Object.class, int.class, Object.class};
									method = owner.getMethod((String) name[0], parameterTypes);
									methods.put(-2029485309, method);
								}
								calculated1 = (Integer) ((Method) method).invoke(null, args);
							}
							catch (Throwable t)
							{
								error = t;
								break decoding;
							}

							// When the result equals col2, a second helper supplies the first
							// table index, and the second character comes from row2 and col2.
							int col2 = callback.col2;
							if (calculated1 == col2)
							{
								int calculated2;
								try
								{
									Object[] args = {callback, callback, (int) width, (int) width, callback, callback,
											(int) width, (int) width, callback, (int) width, callback};
									Object method = methods.get(1124461150);
									if (method == null)
									{
										Class owner = (Class) MethodCache.loadClass(
												52 - ExpandableListView.getPackedPositionChild(0L),
												(char) Color.green(0), 1053 - TextUtils.getTrimmedLength(""));
										Object[] name = new Object[1];
										decodeBytes(9, (byte) 0, -1, name);
										Class[] parameterTypes = {Object.class, Object.class, int.class, int.class,
												Object.class, Object.class, int.class, int.class, Object.class,
												int.class, Object.class};
										method = owner.getMethod((String) name[0], parameterTypes);
										methods.put(1124461150, method);
									}
									calculated2 = (Integer) ((Method) method).invoke(null, args);
								}
								catch (Throwable t)
								{
									error = t;
									break decoding;
								}
								int relIndex = callback.row2 * width + callback.col2;
								int target = callback.index;
								decPairs[target] = tempPairTable[calculated2];
								decPairs[target + 1] = tempPairTable[relIndex];
							}
							else
							{
								int row1 = callback.row1;
								int row2 = callback.row2;
								// Same row: each column moves one place left, wrapping, and adding
								// width - 1 keeps the modulo non-negative; with width 5, column 0
								// becomes 4.
								if (row1 == row2)
								{
									int col1 = callback.col1 = (callback.col1 + width - 1) % width;
									int shiftedCol2 = callback.col2 = (col2 + width - 1) % width;
									int target = callback.index;
									decPairs[target] = tempPairTable[row1 * width + col1];
									decPairs[target + 1] = tempPairTable[row2 * width + shiftedCol2];
								}
								else
								{
									// Different rows and columns: the columns swap, so the first
									// character takes row1 with col2 and the second takes row2
									// with col1.
									int relIndex = row2 * width + callback.col1;
									int target = callback.index;
									decPairs[target] = tempPairTable[row1 * width + col2];
									decPairs[target + 1] = tempPairTable[relIndex];
								}
							}
						}
						callback.index += 2;
					}
				}

				// XORs every output character, including an odd trailing one, after the pairs are
				// filled.
				for (int i = 0; i < delta; i++)
				{
					int guard = counterA + 55;
					counterB = guard % 128;
					decPairs[i] ^= 0x359a;
				}
				outStrings[0] = new String(decPairs);
				return;
			}
			Throwable cause = error.getCause();
			if (cause != null)
			{
				throw cause;
			}
			throw error;
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	/**
	 * Builds a string of type * 4 + 1 bytes starting from index + 103, adding keyBytes entries
	 * from position subtype + 5 onward; it is used for the reflective method names.
	 */
	private static void decodeBytes(int index, byte type, int subtype, Object[] outStrings)
	{
		byte[] keys = keyBytes;
		int loc = index + 103;
		int finalpos = type * 4 + 1;
		int pos = subtype + 4;
		byte[] arr = new byte[finalpos];
		int count2 = -1;
		int last = finalpos - 1;

		// Moves the start value by last when no key array is set; for type 0, last is 0 and
		// nothing changes.
		if (keys == null)
		{
			loc += last;
			count2 = -1;
		}
    
		while (true)
		{
			// With type 0 and subtype -1, as in every call here, finalpos is 1 and last is 0, so
			// one byte is stored and the method returns before keys is ever indexed.
			count2++;
			pos++;
			arr[count2] = (byte) loc;
			if (count2 == last)
			{
				// The high-byte constructor with 0 makes each char the unsigned value of its byte.
				outStrings[0] = new String(arr, 0);
				return;
			}
			loc += keys[pos];
		}
	}

    /**
     * The unchecked cast to T is erased, so any Throwable, checked or not, propagates without
     * being declared; the return type only lets callers write throw rethrow(t), and the method
     * never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
