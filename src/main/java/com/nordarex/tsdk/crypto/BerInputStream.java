/*
 * Decodes BER-encoded ASN.1 data from a stream into element objects. readNext reads one identifier
 * octet, readTag extends high tag numbers, and readLength parses the length through dispatch and
 * decodeLength. dispatch and readValue then build the element: tagged elements go to readTagged,
 * constructed universal elements are parsed as children by a nested BerInputStream in readChild,
 * and primitive universal elements are built by readObject. Indefinite-length constructed elements
 * are handed to IndefiniteSource and Source2 instead. All static fields are shared by every
 * instance, and a nested stream receives its parent's buffer cache and lenient flag.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Map;

@SuppressWarnings("unchecked")
public final class BerInputStream extends FilterInputStream
{
	/**
	 * Byte table read by decodeName while it builds method names for the reflective lookups;
	 * initKeys assigns it before any method can run.
	 */
	private static byte[] keys;
	private static int offset;
	private static int cursorA;
	private static int cursorB;
	private static int stateA;
	private static int stateB;
	/**
	 * Together with xorLong and xorInt, each first XORed with the same 64-bit mask in buildMessage
	 * and then folded into every output character.
	 */
	private static char xorChar;
	private static long xorLong;
	private static int xorInt;
	/**
	 * Source characters for decodeMessage, which converts every entry and then cuts a slice out of
	 * the converted copy.
	 */
	private static char[] charTable;

	/**
	 * Length limit handed to decodeLength by readLength, so a definite length at or above it
	 * fails; it also bounds the LengthLimitedInputStream and IndefiniteSource wrappers created for
	 * child content.
	 */
	private final int length;
	/**
	 * When true, the definite-length contents of a universal SEQUENCE (tag 16) are kept as raw
	 * bytes in a ByteEntryList instead of being parsed into children; readChild passes it on to
	 * nested streams.
	 */
	private final boolean lenient;
	/**
	 * Reusable content buffers indexed by content size, filled by readContents for sizes below its
	 * length; readChild shares the same array with nested streams, so one buffer per size serves
	 * the whole parse.
	 */
	private final byte[][] cache;

	static
	{
		// Runs first because decodeName reads keys, and decodeName can be reached from any
		// decoding method.
		initKeys();
		cursorA = 0;
		cursorB = 1;
		stateA = 0;
		stateB = 1;
		xorChar = '\u617e';
		xorLong = -7857406271031558402L;
		xorInt = 2000469758;
		charTable = new char[]{};
	}

	// Routes to length decoding or object construction depending on the selector arguments.
	public static Object dispatch(Object[] args, int i, int j, int n)
	{
		int notI = ~i;
		int notN = ~n;
		// For the selector pairs used in this class the expression works out to i + j, whatever n
		// is: readValue callers pass -166190771 and 166190772 (sum 1, so readValue runs), and
		// decodeLength callers pass -884856532 and 884856532 (sum 0, so decodeLength runs). With i
		// = 1, j = 0, n = 0, for example, the terms are -665 + 666 - 333 + 333 = 1.
		return i * -665 + j * 334 + notI * -333 + (~(notI | notN) | ~(j | n)) * 333 + (~(notI | n) | ~(j | notN)) * 333 != 1
				? decodeLength(args) : readValue(args);
	}

	/**
	 * Produces a string of suffix's length in parameters[0]. It copies table and prefix, alters
	 * the first table character with seed and the third prefix character with shift, and then for
	 * each position gets two indices and a mixed character from reflected methods that share a
	 * DecodeState. The output character is the state value XORed with the suffix character and the
	 * three static constants. A null suffix, table or prefix makes the array accesses throw, and
	 * the rethrow at the end passes that on unchecked.
	 */
	private static void buildMessage(int shift, String table, String prefix, String suffix, char seed, Object[] parameters)
	{
		try
		{
			Object suffixValue;
			if ((suffix != null ? 0 : 1) != 1)
			{
				int counter = cursorB + 5;
				cursorA = counter % 128;
				int parity = counter % 2;
				suffixValue = suffix.toCharArray();
			}
			else
			{
				suffixValue = suffix;
			}
			char[] xorKey = (char[]) suffixValue;
			Object prefixValue;
			if (prefix != null)
			{
				int counter = cursorB + 43;
				cursorA = counter % 128;
				int parity = counter % 2;
				prefixValue = prefix.toCharArray();
				int counter2 = cursorB + 103;
				cursorA = counter2 % 128;
				int parity2 = counter2 % 2;
			}
			else
			{
				prefixValue = prefix;
			}
			char[] keyBytes = (char[]) prefixValue;
			Object tableValue;
			if (table != null)
			{
				int counter = cursorB + 23;
				cursorA = counter % 128;
				int parity = counter % 2;
				tableValue = table.toCharArray();
				int counter2 = cursorA + 45;
				cursorB = counter2 % 128;
				int parity2 = counter2 % 2;
			}
			else
			{
				tableValue = table;
			}
			char[] tableChars = (char[]) tableValue;
			DecodeState state = new DecodeState();

			int tableLength = tableChars.length;
			char[] paramArray = new char[tableLength];
			int keyLength = keyBytes.length;
			char[] keyArray = new char[keyLength];
			System.arraycopy(tableChars, 0, paramArray, 0, tableLength);
			System.arraycopy(keyBytes, 0, keyArray, 0, keyLength);
			// The table copy needs at least one character and the key copy at least three, because
			// index 0 and index 2 are changed before the loop.
			paramArray[0] ^= seed;
			keyArray[2] += (char) shift;

			int resultLength = xorKey.length;
			char[] resultArray = new char[resultLength];
			state.index = 0;
			while ((state.index < resultLength ? 36 : 95) != 95)
			{
				Throwable error;
				step:
				{
					Map methods;
					int keyIndex;
					int paramIndex;
					try
					{
						Object[] stateArgs = {state};
						// ReflectionCache.methods caches the reflected Method objects under fixed
						// integer keys, so loadClass and decodeName run only the first time each
						// method is needed.
						methods = ReflectionCache.methods;
						Object method = methods.get(353130590);
						if (method == null)
						{
							Class type = (Class) ReflectionCache.loadClass(53 - (android.os.Process.myPid() >> 22),
									(char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
									TextUtils.getCapsMode("", 0, 0) + 1053);
							byte zero = (byte) 0;
							Object[] name = new Object[1];
							decodeName(zero, (byte) (zero | 0x36), (byte) -1, name);
							method = type.getMethod((String) name[0], Object.class);
							methods.put(353130590, method);
						}
						// The returned value is used as an index into keyArray, so it must stay
						// inside the prefix copy.
						keyIndex = (Integer) ((Method) method).invoke(null, stateArgs);
						Object[] stateArgs2 = {state};
						Object method2 = methods.get(-691465544);
						if (method2 == null)
						{
							Class type = (Class) ReflectionCache.loadClass((byte) KeyEvent.getModifierMetaStateMask() + 53,
									(char) (31654 - Color.green(0)),
									(ViewConfiguration.getJumpTapTimeout() >> 16) + 2113);
							byte zero = (byte) 0;
							Object[] name = new Object[1];
							decodeName(zero, (byte) (zero | 0x35), (byte) -1, name);
							method2 = type.getMethod((String) name[0], Object.class);
							methods.put(-691465544, method2);
						}
						paramIndex = (Integer) ((Method) method2).invoke(null, stateArgs2);
					}
					catch (Throwable t)
					{
						error = t;
						break step;
					}
					// The table copy is read cyclically through index % 4 here, while paramIndex
					// below addresses it directly.
					int product = paramArray[state.index % 4] * 32718;
					char keyChar = keyArray[keyIndex];
					try
					{
						Object[] mixArgs = new Object[3];
						mixArgs[2] = (int) keyChar;
						mixArgs[1] = product;
						mixArgs[0] = state;
						Object method = methods.get(-661413683);
						if (method == null)
						{
							Class type = (Class) ReflectionCache.loadClass(Color.argb(0, 0, 0, 0) + 40,
									(char) (46272 - KeyEvent.getDeadChar(0, 0)), 1700 - TextUtils.indexOf("", "", 0, 0));
							byte zero = (byte) 0;
							byte one = (byte) (zero + 1);
							Object[] name = new Object[1];
							decodeName(zero, one, (byte) -one, name);
							String methodName = (String) name[0];
							Class[] types = new Class[3];
							types[0] = Object.class;
							types[2] = types[1] = int.class;
							method = type.getMethod(methodName, types);
							methods.put(-661413683, method);
						}
						((Method) method).invoke(null, mixArgs);
					}
					catch (Throwable t)
					{
						error = t;
						break step;
					}
					int product2 = paramArray[paramIndex] * 32718;
					char keyChar2 = keyArray[keyIndex];
					char mixed;
					try
					{
						Object[] mixArgs = new Object[2];
						mixArgs[1] = (int) keyChar2;
						mixArgs[0] = product2;
						Object method = methods.get(902311227);
						if (method == null)
						{
							float pointLength = PointF.length(0.0F, 0.0F);
							float scrollFriction = ViewConfiguration.getScrollFriction();
							Class type = (Class) ReflectionCache.loadClass(49
									- (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1),
									(char) (1 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)),
									2982 - TextUtils.getOffsetBefore("", 0));
							byte zero = (byte) 0;
							byte two = (byte) (zero + 2);
							Object[] name = new Object[1];
							decodeName(zero, two, (byte) (two - 3), name);
							String methodName = (String) name[0];
							Class[] types = new Class[2];
							types[1] = types[0] = int.class;
							method = type.getMethod(methodName, types);
							methods.put(902311227, method);
						}
						mixed = (Character) ((Method) method).invoke(null, mixArgs);
					}
					catch (Throwable t)
					{
						error = t;
						break step;
					}
					// Both working arrays are updated in place, so every later position depends on
					// the results of all earlier ones.
					keyArray[paramIndex] = mixed;
					// state.value is read after the reflected calls that received state, and it
					// becomes both the new table entry and the base of this output character.
					char value = paramArray[paramIndex] = state.value;
					int position = state.index;
					// Each static constant is XORed with the same 64-bit mask and narrowed before
					// it joins the character; the int and char casts keep only the low bits of
					// each term.
					resultArray[position] = (char) (int) (value ^ xorKey[position] ^ (xorLong ^ 0x92f4e2a0773cbefeL)
							^ (int) (xorInt ^ 0x92f4e2a0773cbefeL)
							^ (char) (int) (xorChar ^ 0x92f4e2a0773cbefeL));
					state.index = position + 1;
					continue;
				}
				// Method.invoke wraps the called method's exception in an
				// InvocationTargetException, so the cause is unwrapped first and callers see the
				// exception the called method actually threw.
				Throwable cause = error.getCause();
				if (cause != null)
				{
					throw cause;
				}
				throw error;
			}
			parameters[0] = new String(resultArray);
		}
		catch (Throwable th)
		{
			// rethrowUnchecked lets checked throwables leave this method, which declares none.
			throw rethrowUnchecked(th);
		}
	}

	/**
	 * Builds a string from charTable and writes it into output[0]. params[0] is the start offset,
	 * params[1] the character count, params[2] a value subtracted from each character and
	 * params[3] a left rotation. Steps run in a fixed order: convert the table, slice, transform
	 * with chaining when key is non-null, rotate, reverse when normalDecoding is true, subtract,
	 * then build the String.
	 */
	private static void decodeMessage(boolean normalDecoding, int[] params, String key, Object[] output)
	{
		try
		{
			int counter = cursorA + 7;
			cursorB = counter % 128;
			int parity = counter % 2;
			// The key bytes are indexed by output position, so a non-null key must have at least
			// count bytes.
			byte[] topKey = (byte[]) (key != null ? key.getBytes("") : key);
			IndexHolder idx = new IndexHolder();

			int offset = params[0];
			int count = params[1];
			int shiftRight = params[2];
			int shiftLeft = params[3];

			char[] tab = charTable;
			Throwable error;
			decode:
			{
				// Every table character goes through the reflected int-to-char method into a fresh
				// array, so charTable itself is never modified.
				if (tab != null)
				{
					int tabLength = tab.length;
					char[] newTab = new char[tabLength];
					for (int si = 0; (si < tabLength ? 1 : 0) != 0; si++)
					{
						int loopCounter = cursorA + 107;
						cursorB = loopCounter % 128;
						int loopParity = loopCounter % 2;
						char c = tab[si];
						char converted;
						try
						{
							Object[] charArgs = {(int) c};
							Map methods = ReflectionCache.methods;
							Object method = methods.get(436394827);
							if (method == null)
							{
								int classIndex = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 51;
								long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
								Class type = (Class) ReflectionCache.loadClass(classIndex,
										(char) (15255 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)),
										424 - View.MeasureSpec.getSize(0));
								byte zero = (byte) 0;
								byte same = (byte) zero;
								Object[] name = new Object[1];
								decodeName(zero, same, (byte) (same - 1), name);
								method = type.getMethod((String) name[0], int.class);
								methods.put(436394827, method);
							}
							converted = (Character) ((Method) method).invoke(null, charArgs);
						}
						catch (Throwable t)
						{
							error = t;
							break decode;
						}
						newTab[si] = converted;
					}
					tab = newTab;
				}
				char[] resultBuf = new char[count];
				// Throws if offset plus count runs past the converted table.
				System.arraycopy(tab, offset, resultBuf, 0, count);

				if (topKey != null)
				{
					char[] tmp = new char[count];
					idx.index = 0;
					char last = '\0';
					while (true)
					{
						int position = idx.index;
						if ((position < count ? 1 : 0) == 0)
						{
							resultBuf = tmp;
							break;
						}
						// A key byte equal to 1 selects one reflected converter and any other
						// value selects the second; both receive the current character and the
						// previous output character.
						if ((topKey[position] == 1 ? 1 : 0) != 0)
						{
							char current = resultBuf[position];
							char converted;
							try
							{
								Object[] pair = new Object[2];
								pair[1] = (int) last;
								pair[0] = (int) current;
								Map methods = ReflectionCache.methods;
								Object method = methods.get(927710185);
								if (method == null)
								{
									Class type = (Class) ReflectionCache.loadClass((ViewConfiguration.getTouchSlop()
											>> 8) + 34, (char) TextUtils.indexOf("", ""),
											1242 - AndroidCharacter.getMirror('0'));
									byte zero = (byte) 0;
									byte three = (byte) (zero + 3);
									Object[] name = new Object[1];
									decodeName(zero, three, (byte) (three - 4), name);
									String methodName = (String) name[0];
									Class[] types = new Class[2];
									types[1] = types[0] = int.class;
									method = type.getMethod(methodName, types);
									methods.put(927710185, method);
								}
								converted = (Character) ((Method) method).invoke(null, pair);
							}
							catch (Throwable t)
							{
								error = t;
								break decode;
							}
							tmp[position] = converted;
						}
						else
						{
							char current = resultBuf[position];
							char converted;
							try
							{
								Object[] pair = new Object[2];
								pair[1] = (int) last;
								pair[0] = (int) current;
								Map methods = ReflectionCache.methods;
								Object method = methods.get(2014389375);
								if (method == null)
								{
									int classIndex = ImageFormat.getBitsPerPixel(0) + 70;
									long uptime = SystemClock.uptimeMillis();
									Class type = (Class) ReflectionCache.loadClass(classIndex,
											(char) (32227 - (uptime < 0L ? -1 : uptime == 0L ? 0 : 1)),
											934 - (KeyEvent.getMaxKeyCode() >> 16));
									byte zero = (byte) 0;
									Object[] name = new Object[1];
									decodeName(zero, (byte) (zero | 0x39), (byte) -1, name);
									String methodName = (String) name[0];
									Class[] types = new Class[2];
									types[1] = types[0] = int.class;
									method = type.getMethod(methodName, types);
									methods.put(2014389375, method);
								}
								converted = (Character) ((Method) method).invoke(null, pair);
							}
							catch (Throwable t)
							{
								error = t;
								break decode;
							}
							tmp[position] = converted;
						}
						// Chains the transform: the character just produced becomes "last" for the
						// next position, and the first position uses '\0'.
						last = tmp[idx.index];
						// The index advances only through this reflected call on idx; the loop has
						// no other increment, so it would never end if this call did not move
						// idx.index forward.
						try
						{
							Object[] pair = new Object[2];
							pair[1] = idx;
							pair[0] = idx;
							Map methods = ReflectionCache.methods;
							Object method = methods.get(625315228);
							if (method == null)
							{
								int classIndex = Color.green(0) + 51;
								long elapsedNanos = SystemClock.elapsedRealtimeNanos();
								double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
								method = ((Class) ReflectionCache.loadClass(classIndex,
										(char) (1 - (elapsedNanos < 0L ? -1 : elapsedNanos == 0L ? 0 : 1)),
										(degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 41))
										.getMethod("", Object.class, Object.class);
								methods.put(625315228, method);
							}
							((Method) method).invoke(null, pair);
						}
						catch (Throwable t)
						{
							error = t;
							break decode;
						}
					}
				}

				// Rotates left by shiftLeft; for example, count 5, shiftLeft 2 and "abcde" give
				// "cdeab", with the first two characters copied to positions 3 and 4 and the rest
				// moved to positions 0 to 2.
				if (shiftLeft > 0)
				{
					char[] tempBuf = new char[count];
					System.arraycopy(resultBuf, 0, tempBuf, 0, count);
					int shiftInts = count - shiftLeft;
					System.arraycopy(tempBuf, 0, resultBuf, shiftInts, shiftLeft);
					System.arraycopy(tempBuf, shiftLeft, resultBuf, 0, shiftInts);
				}

				// Reverses the buffer, so after the rotation example above "cdeab" becomes
				// "baedc".
				if (normalDecoding)
				{
					int reverseCounter = cursorA + 89;
					cursorB = reverseCounter % 128;
					int reverseParity = reverseCounter % 2;
					char[] tmp = new char[count];
					idx.index = 0;
					while (true)
					{
						int position = idx.index;
						if ((position < count ? 35 : 23) != 35)
						{
							resultBuf = tmp;
							break;
						}
						tmp[position] = resultBuf[count - position - 1];
						position++;
						idx.index = position;
						int stepCounter = cursorB + 67;
						cursorA = stepCounter % 128;
						int stepParity = stepCounter % 2;
					}
				}

				// Subtracts params[2] from every character; zero or a negative value skips this
				// step.
				if ((shiftRight > 0 ? 61 : 50) == 61)
				{
					int position = 0;
					while (true)
					{
						idx.index = position;
						position = idx.index;
						if ((position < count ? 56 : 13) == 13)
						{
							break;
						}
						resultBuf[position] -= params[2];
						position++;
					}
				}
				String resultStr = new String(resultBuf);
				int endCounter = cursorB + 105;
				cursorA = endCounter % 128;
				int endParity = endCounter % 2;
				output[0] = resultStr;
				return;
			}
			Throwable cause = error.getCause();
			if (cause != null)
			{
				throw cause;
			}
			throw error;
		}
		catch (Throwable th)
		{
			throw rethrowUnchecked(th);
		}
	}

	/**
	 * Each stream built here gets its own 11-slot cache, so readContents reuses buffers for
	 * content sizes 0 to 10.
	 */
	private BerInputStream(InputStream in, int count, boolean ber)
	{
		this(in, count, ber, new byte[11][]);
	}

	/**
	 * The byte argument only selects this overload, which sets the lenient flag; the length limit
	 * comes from StreamLengths.compute applied to the stream.
	 */
	public BerInputStream(InputStream in, byte dummy)
	{
		this(in, ((Integer) StreamLengths.compute(new Object[]{in}, -245010852, 245010852, (int) System.currentTimeMillis())).intValue(), true);
	}

	/**
	 * Every constructor ends here; the parent stream is stored by FilterInputStream, whose read
	 * methods readNext and decodeLength use.
	 */
	private BerInputStream(InputStream in, int count, boolean ber, byte[][] outCache)
	{
		super(in);
		this.length = count;
		this.lenient = ber;
		this.cache = outCache;
	}

	private BerInputStream(InputStream in, int count)
	{
		this(in, count, false);
	}

	/**
	 * The array length is the length limit, so a definite length equal to or above the array size
	 * fails in decodeLength; the byte argument only selects the lenient variant.
	 */
	public BerInputStream(byte[] src, byte dummy)
	{
		this(new ByteArrayInputStream(src), src.length, true);
	}

	public BerInputStream(byte[] src)
	{
		this(new ByteArrayInputStream(src), src.length);
	}

	/**
	 * Non-lenient counterpart of the InputStream constructor, with the limit again coming from
	 * StreamLengths.compute.
	 */
	public BerInputStream(InputStream in)
	{
		this(in, ((Integer) StreamLengths.compute(new Object[]{in}, -245010852, 245010852, (int) System.currentTimeMillis())).intValue());
	}

	/**
	 * Builds one definite-length element. args holds the stream, the identifier octet, the tag
	 * number and the content length. The content is wrapped in a LengthLimitedInputStream of that
	 * length, so every decoder below reads exactly the element's bytes.
	 */
	private static Object readValue(Object[] args)
	{
		try
		{
			boolean never = false;
			BerInputStream in = (BerInputStream) args[0];
			int tag = ((Number) args[1]).intValue();
			int tagNo = ((Number) args[2]).intValue();
			int limit = ((Number) args[3]).intValue();

			LengthLimitedInputStream sub = new LengthLimitedInputStream(in, limit, in.length);
			if (((tag & 0xe0) == 0 ? 1 : 0) != 1)
			{
				// Any non-universal class (application, context-specific or private) is handed to
				// readTagged with the limited content.
				int tagClass = tag & 0xc0;
				if (tagClass != 0)
				{
					int counter = stateB + 125;
					stateA = counter % 128;
					return in.readTagged(tagClass, tagNo,
							(counter % 2 != 0 ? (tag & 5) != 0 : ((tag & 0x20) != 0 ? 1 : 0) != 0) ? true : never,
							sub);
				}

				// Constructed universal elements: tags 3 and 4 join their children into one string
				// value, 8 builds a DerSequence and converts it, 16 is SEQUENCE and 17 is SET.
				switch (tagNo)
				{
					case 3:
						// Every child must be an Asn1OctetString; toOctetArray throws
						// DecodeException otherwise.
						return toOctetArray(in.readChild(sub));
					case 4:
						// Every child must be a ByteResource; toKeyArray throws DecodeException
						// otherwise.
						return toKeyArray(in.readChild(sub));
					case 8:
					{
						DerSequence descriptor = (DerSequence) ProxyFactory.dispatch(new Object[]{in.readChild(sub)},
								1889493729, -1889493729, (int) System.currentTimeMillis());
						return (BaseNode) DerSequence.dispatch(new Object[]{descriptor}, -1078954034, 1078954036,
								System.identityHashCode(descriptor));
					}
					case 16:
						// Empty sequence contents yield the shared ProxyFactory.defaultWrapper
						// instead of a new object.
						if (sub.remaining() <= 0)
						{
							int counter = stateA + 81;
							stateB = counter % 128;
							if (counter % 2 != 0 ? true : never)
							{
								return ProxyFactory.defaultWrapper;
							}
							DerSequence empty = ProxyFactory.defaultWrapper;
							try
							{
								throw null;
							}
							catch (Throwable e)
							{
								throw e;
							}
						}
						// In lenient mode the sequence body is kept as raw bytes, so malformed
						// children are not detected here.
						if (in.lenient)
						{
							ByteEntryList list = new ByteEntryList((byte[]) LengthLimitedInputStream.toByteArray(new Object[]{sub},
									466982093, -466982093, System.identityHashCode(sub)));
							int counter = stateB + 17;
							stateA = counter % 128;
							int parity = counter % 2;
							return list;
						}
						return (DerSequence) ProxyFactory.dispatch(new Object[]{in.readChild(sub)},
								1889493729, -1889493729, (int) System.currentTimeMillis());
					case 17:
						return (PinpadTask) ProxyFactory.dispatch(new Object[]{in.readChild(sub)},
								1659006074, -1659006073, (int) System.currentTimeMillis());
				}
				// Any other constructed universal tag fails with an IOException whose message
				// includes the tag number.
				StringBuilder builder = new StringBuilder();
				int shift = Color.green(0);
				char seed = (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16);
				Object[] obj = new Object[1];
				buildMessage(shift, "", "", "", seed, obj);
				StringBuilder withTag = builder.append(((String) obj[0]).intern()).append(tagNo);
				int[] key = {};
				Object[] suffix = new Object[1];
				decodeMessage(true, key, "", suffix);
				String message = withTag.append(((String) suffix[0]).intern()).toString();
				throw new IOException(message);
			}
			return readObject(tagNo, sub, in.cache);
		}
		catch (Throwable th)
		{
			throw rethrowUnchecked(th);
		}
	}

	/**
	 * Parses a BER length. args holds the stream, the limit and a flag. A byte below 0x80 is the
	 * length itself, 0x80 returns -1 for indefinite length, and 0xFF or end of stream fails. Any
	 * other byte gives, in its low seven bits, the count of big-endian length octets that follow;
	 * for example 0x82 0x01 0x00 gives a count of 2 and a length of 0x0100 = 256.
	 */
	private static Object decodeLength(Object[] args)
	{
		try
		{
			InputStream in = (InputStream) args[0];
			int one = 1;
			int limit = ((Number) args[1]).intValue();
			boolean oidParsing = (Boolean) args[2];

			int size = in.read();
			if ((size >>> 7 == 0 ? 0 : 1) != 0)
			{
				if (128 == size)
				{
					return -1;
				}
				if (size >= 0)
				{
					if (255 != size)
					{
						int sz = size & 0x7f;
						int len = 0;
						int count = 0;
						while (true)
						{
							int b = in.read();
							if (b >= 0)
							{
								// Refuses another shift once bits above bit 22 are set, because
								// shifting left by 8 would then overflow past 31 bits; it throws
								// IOException instead of wrapping to a negative length.
								if (len >>> 23 == 0)
								{
									len = (len << 8) + b;
									if (++count >= sz)
									{
										int counter = stateB + 7;
										int next = counter % 128;
										stateA = next;
										int parity = counter % 2;
										// A length at or above the limit is returned only when the
										// flag is true; otherwise the IOException message carries
										// both the length and the limit.
										if ((len >= limit ? 1 : 0) != 0)
										{
											next += 15;
											stateB = next % 128;
											if (next % 2 == 0)
											{
												try
												{
													int failure = 11 / 0;
												}
												catch (Throwable e)
												{
													throw e;
												}
												if (oidParsing)
												{
													return len;
												}
											}
											else if (oidParsing)
											{
												return len;
											}
											StringBuilder builder = new StringBuilder();
											int[] key = {};
											Object[] obj = new Object[1];
											decodeMessage(false, key, "", obj);
											StringBuilder withLength = builder.append(((String) obj[0]).intern())
													.append(len);
											int[] key2 = {};
											Object[] obj2 = new Object[1];
											decodeMessage(true, key2, "", obj2);
											String message = withLength.append(((String) obj2[0]).intern()).append(limit)
													.toString();
											throw new IOException(message);
										}
										return len;
									}
									continue;
								}
								int shift = android.os.Process.getGidForName("") - 1025382462;
								char seed = (char) (58618 - View.getDefaultSize(0, 0));
								Object[] obj = new Object[1];
								buildMessage(shift, "", "", "", seed, obj);
								String message = ((String) obj[0]).intern();
								throw new IOException(message);
							}
							// The stream ended before all announced length octets arrived.
							int[] key = {};
							Object[] obj = new Object[1];
							decodeMessage(false, key, "", obj);
							String message = ((String) obj[0]).intern();
							throw new EOFException(message);
						}
					}
					int shift = TextUtils.getOffsetAfter("", 0);
					char seed = (char) (TextUtils.indexOf("", '0', 0) + 1);
					Object[] obj = new Object[1];
					buildMessage(shift, "", "", "", seed, obj);
					String message = ((String) obj[0]).intern();
					throw new IOException(message);
				}
				long threadTime = SystemClock.currentThreadTimeMillis();
				int shift = (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) - 1;
				char seed = (char) (20595 - Color.green(0));
				Object[] obj = new Object[1];
				buildMessage(shift, "", "", "", seed, obj);
				String message = ((String) obj[0]).intern();
				throw new EOFException(message);
			}
			// Short form: for example, a first byte of 0x05 returns length 5.
			int counter = stateB + 5;
			int next = counter % 128;
			stateA = next;
			if ((counter % 2 != 0 ? 0 : 1) == 0)
			{
				try
				{
					int failure = 69 / 0;
				}
				catch (Throwable e)
				{
					throw e;
				}
			}
			next += 85;
			stateB = next % 128;
			if ((next % 2 != 0 ? 0 : one) != 0)
			{
				try
				{
					int failure = 5 / 0;
					return size;
				}
				catch (Throwable e)
				{
					throw e;
				}
			}
			return size;
		}
		catch (Throwable th)
		{
			throw rethrowUnchecked(th);
		}
	}

	/**
	 * Builds a primitive universal element from its limited content according to the tag number,
	 * following the standard ASN.1 universal numbering (1 BOOLEAN, 2 INTEGER, 6 OBJECT IDENTIFIER,
	 * 30 BMPString and so on). Most cases copy the full content with
	 * LengthLimitedInputStream.toByteArray. Tags 1, 6 and 10 use readContents, so their array may
	 * be a cached buffer that is reused. IllegalArgumentException and IllegalStateException from
	 * the factories become DecodeException.
	 */
	static PayloadWriter readObject(int tagNo, LengthLimitedInputStream sub, byte[][] cache) throws IOException
	{
		int one = 1;
		int zero = 0;
		BmpText bmpText;
		bmp:
		{
			UniversalText universalText;
			universal:
			{
				BytesValue teletexText;
				try
				{
					switch (tagNo)
					{
						case 1:
							// The array from readContents may be the cache slot for this size, so
							// its bytes change the next time content of the same size is read
							// through the same cache.
							return BooleanValue.fromContents(readContents(sub, cache));
						case 2:
							return ByteNumber.fromContents((byte[]) LengthLimitedInputStream.toByteArray(new Object[]{sub}, 466982093,
									-466982093, System.identityHashCode(sub)));
						case 3:
							return Asn1OctetString.fromContents((byte[]) LengthLimitedInputStream.toByteArray(new Object[]{sub}, 466982093,
									-466982093, System.identityHashCode(sub)));
						case 4:
							return ByteResource.fromContents((byte[]) LengthLimitedInputStream.toByteArray(new Object[]{sub}, 466982093,
									-466982093, System.identityHashCode(sub)));
						case 5:
							return StringDecoder4.fromBytes((byte[]) LengthLimitedInputStream.toByteArray(new Object[]{sub},
									466982093, -466982093, System.identityHashCode(sub)));
						case 6:
							return Key2.fromContents(readContents(sub, cache), true);
						case 7:
							return SourceWrapper.wrap((byte[]) LengthLimitedInputStream.toByteArray(new Object[]{sub},
									466982093, -466982093, System.identityHashCode(sub)));
						case 10:
							return EnumeratedValue.fromContents(readContents(sub, cache), true);
						case 12:
							return (ByteBlock) ByteBlock.dispatch(new Object[]{(byte[]) LengthLimitedInputStream.toByteArray(new Object[]{sub},
									466982093, -466982093, System.identityHashCode(sub))}, -1700542153, 1700542156,
									(int) System.currentTimeMillis());
						case 13:
							return (RelativeIdentifier) RelativeIdentifier.create(new Object[]{(byte[]) LengthLimitedInputStream.toByteArray(new Object[]{sub},
									466982093, -466982093, System.identityHashCode(sub))}, 63250113, -63250111,
									(int) System.currentTimeMillis());
						// These tag numbers are rejected explicitly with an IOException that names
						// the tag, the same as unknown numbers in the default case.
						case 14:
						case 31:
						case 32:
						case 33:
						case 34:
						case 35:
						case 36:
						{
							StringBuilder builder = new StringBuilder();
							int[] key = {};
							Object[] obj = new Object[1];
							decodeMessage(false, key, "", obj);
							StringBuilder withTag = builder.append(((String) obj[0]).intern()).append(tagNo);
							int[] key2 = {};
							Object[] obj2 = new Object[1];
							decodeMessage(true, key2, "", obj2);
							String message = withTag.append(((String) obj2[0]).intern()).toString();
							throw new IOException(message);
						}
						case 18:
							return (NumericText) NumericText.create(new Object[]{(byte[]) LengthLimitedInputStream.toByteArray(new Object[]{sub},
									466982093, -466982093, System.identityHashCode(sub))}, 493546945, -493546941,
									(int) System.currentTimeMillis());
						case 19:
							return (PrintableText) PrintableText.create(new Object[]{(byte[]) LengthLimitedInputStream.toByteArray(new Object[]{sub},
									466982093, -466982093, System.identityHashCode(sub))}, -2060092163, 2060092163,
									(int) System.currentTimeMillis());
						case 20:
							teletexText = (BytesValue) BytesValue.dispatch(new Object[]{(byte[]) LengthLimitedInputStream.toByteArray(new Object[]{sub},
									466982093, -466982093, System.identityHashCode(sub))}, -1623754908, 1623754913,
									(int) System.currentTimeMillis());
							break;
						case 21:
							return (VideotexText) VideotexText.create(new Object[]{(byte[]) LengthLimitedInputStream.toByteArray(new Object[]{sub},
									466982093, -466982093, System.identityHashCode(sub))}, 71929532, -71929531,
									(int) System.currentTimeMillis());
						case 22:
							return ByteString.fromBytes((byte[]) LengthLimitedInputStream.toByteArray(new Object[]{sub}, 466982093,
									-466982093, System.identityHashCode(sub)));
						case 23:
							return TextCodec.create((byte[]) LengthLimitedInputStream.toByteArray(new Object[]{sub},
									466982093, -466982093, System.identityHashCode(sub)));
						case 24:
							return Reference2.fromContents((byte[]) LengthLimitedInputStream.toByteArray(new Object[]{sub},
									466982093, -466982093, System.identityHashCode(sub)));
						case 25:
							return AbstractByteString.fromBytes((byte[]) LengthLimitedInputStream.toByteArray(new Object[]{sub},
									466982093, -466982093, System.identityHashCode(sub)));
						case 26:
							return (VisibleText) VisibleText.create(new Object[]{(byte[]) LengthLimitedInputStream.toByteArray(new Object[]{sub},
									466982093, -466982093, System.identityHashCode(sub))}, 1721816642, -1721816640,
									(int) System.currentTimeMillis());
						case 27:
							return (GeneralText) GeneralText.create(new Object[]{(byte[]) LengthLimitedInputStream.toByteArray(new Object[]{sub},
									466982093, -466982093, System.identityHashCode(sub))}, 1498499624, -1498499623,
									(int) System.currentTimeMillis());
						case 28:
							universalText = UniversalText.fromContents((byte[]) LengthLimitedInputStream.toByteArray(new Object[]{sub},
									466982093, -466982093, System.identityHashCode(sub)));
							break universal;
						case 30:
							// BMPString content is decoded into UTF-16 code units by readChars
							// before BmpText sees it.
							bmpText = BmpText.fromChars(readChars(sub));
							break bmp;
						default:
						{
							StringBuilder builder = new StringBuilder();
							int shift = ViewConfiguration.getEdgeSlop() >> 16;
							char seed = (char) (ViewConfiguration.getPressedStateDuration() >> 16);
							Object[] obj = new Object[1];
							buildMessage(shift, "", "", "", seed, obj);
							StringBuilder withTag = builder.append(((String) obj[0]).intern()).append(tagNo);
							int[] key = {};
							Object[] obj2 = new Object[1];
							decodeMessage(true, key, "", obj2);
							String message = withTag.append(((String) obj2[0]).intern()).toString();
							throw new IOException(message);
						}
					}
				}
				catch (IllegalArgumentException e)
				{
					// Keeps the factory's message and adds the original exception as the cause, so
					// callers catch a single exception type for content errors.
					String message = e.getMessage();
					throw new DecodeException(message, e);
				}
				catch (IllegalStateException e)
				{
					String message = e.getMessage();
					throw new DecodeException(message, e);
				}
				int counter = stateA + 25;
				stateB = counter % 128;
				if ((counter % 2 != 0 ? 0 : one) == 0)
				{
					return teletexText;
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
			int counter = stateB + 33;
			stateA = counter % 128;
			if ((counter % 2 != 0 ? 1 : zero) != 1)
			{
				return universalText;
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
		int counter = stateB + 41;
		stateA = counter % 128;
		int parity = counter % 2;
		return bmpText;
	}

	/**
	 * Decodes BMPString content as big-endian 16-bit characters. An odd byte count fails with
	 * IOException through the invalid block. Data is read eight bytes (four characters) at a time
	 * and then as a final tail; for example, 10 bytes give one block of four characters plus a
	 * 2-byte tail holding one character, for 5 = 10 / 2 in total.
	 */
	private static char[] readChars(LengthLimitedInputStream sub) throws IOException
	{
		int counter = stateB + 7;
		stateA = counter % 128;
		int parity = counter % 2;
		int byteIndex = 0;
		invalid:
		{
			int remaining;
			if (parity != 0)
			{
				remaining = sub.remaining();
				if (1 != (remaining & 0))
				{
					break invalid;
				}
			}
			else
			{
				remaining = sub.remaining();
				// An odd remaining length cannot form whole characters, so control leaves for the
				// IOException at the end of the method.
				if ((remaining & 1) != 0)
				{
					break invalid;
				}
			}
			int charCount = remaining / 2;
			char[] chars = new char[charCount];
			byte[] buf = new byte[8];
			int charIndex = 0;
			while (remaining >= 8)
			{
				int loopCounter = stateB + 95;
				stateA = loopCounter % 128;
				int loopParity = loopCounter % 2;
				if (StreamUtils.readInto(sub, buf, 8) == 8)
				{
					// The high byte is shifted into place and the low byte is masked with 0xff, so
					// sign extension of a negative byte cannot overwrite the high bits; the char
					// cast keeps 16 bits.
					chars[charIndex] = (char) (buf[0] << 8 | buf[1] & 0xff);
					chars[charIndex + 1] = (char) (buf[2] << 8 | buf[3] & 0xff);
					chars[charIndex + 2] = (char) (buf[4] << 8 | buf[5] & 0xff);
					chars[charIndex + 3] = (char) (buf[6] << 8 | buf[7] & 0xff);
					charIndex += 4;
					remaining -= 8;
					int nextCounter = stateA + 95;
					stateB = nextCounter % 128;
					int nextParity = nextCounter % 2;
					continue;
				}
				int[] key = {};
				Object[] obj = new Object[1];
				decodeMessage(false, key, "", obj);
				String message = ((String) obj[0]).intern();
				throw new EOFException(message);
			}
			if (remaining > 0)
			{
				int tailCounter = stateB + 49;
				stateA = tailCounter % 128;
				if ((tailCounter % 2 != 0 ? 26 : 41) != 41)
				{
					StreamUtils.readInto(sub, buf, remaining);
					try
					{
						throw null;
					}
					catch (Throwable e)
					{
						throw e;
					}
				}
				// A short read of the tail means the stream ended early, reported as EOFException.
				if (StreamUtils.readInto(sub, buf, remaining) != remaining)
				{
					int[] key = {};
					Object[] obj = new Object[1];
					decodeMessage(false, key, "", obj);
					String message = ((String) obj[0]).intern();
					throw new EOFException(message);
				}
				// The tail always holds an even number of bytes below 8, because blocks of 8 were
				// taken first and the total was checked to be even.
				do
				{
					int next = byteIndex + 1;
					int high = buf[byteIndex] << 8;
					byteIndex = next + 1;
					chars[charIndex] = (char) (buf[next] & 0xff | high);
					charIndex++;
				}
				while (byteIndex < remaining);
			}
			// Succeeds only if the content stream is fully used and exactly remaining / 2
			// characters were written; anything else throws IllegalStateException, which
			// readObject turns into DecodeException.
			if ((sub.remaining() == 0 ? 73 : 9) == 73)
			{
				int endCounter = stateB + 27;
				stateA = endCounter % 128;
				int endParity = endCounter % 2;
				if (charCount == charIndex)
				{
					return chars;
				}
			}
			throw new IllegalStateException();
		}
		int[] key = {};
		Object[] obj = new Object[1];
		decodeMessage(true, key, "", obj);
		String message = ((String) obj[0]).intern();
		throw new IOException(message);
	}

	/**
	 * Returns the element's whole content. Sizes at or above the cache length get a fresh array.
	 * Smaller sizes reuse one buffer per size, created the first time that size is seen, so
	 * callers must not keep the array and expect it to stay unchanged.
	 */
	private static byte[] readContents(LengthLimitedInputStream sub, byte[][] cache) throws IOException
	{
		int size = sub.remaining();
		int cacheLength = cache.length;
		int zero = 0;
		if (size >= cacheLength)
		{
			int counter = stateA + 21;
			stateB = counter % 128;
			int parity = counter % 2;
			byte[] contents = (byte[]) LengthLimitedInputStream.toByteArray(new Object[]{sub}, 466982093, -466982093,
					System.identityHashCode(sub));
			int counter2 = stateA + 113;
			stateB = counter2 % 128;
			if ((counter2 % 2 == 0 ? 1 : zero) == 0)
			{
				return contents;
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
		byte[] buffer = cache[size];
		if ((buffer == null ? 0 : 1) == 0)
		{
			int counter = stateA + 49;
			stateB = counter % 128;
			if ((counter % 2 == 0 ? 0 : 1) != 1)
			{
				buffer = new byte[size];
				cache[size] = buffer;
				try
				{
					int failure = 63 / 0;
				}
				catch (Throwable e)
				{
					throw e;
				}
			}
			else
			{
				buffer = new byte[size];
				cache[size] = buffer;
			}
		}
		// readFully fills exactly size bytes, matching the buffer chosen for this size.
		sub.readFully(buffer);
		return buffer;
	}

	/**
	 * Static entry to decodeLength: the selector pair sums to 0, and the digest flag becomes the
	 * flag that lets lengths at or above i be returned instead of rejected.
	 */
	static int readLengthValue(InputStream in, int i, boolean digest)
			throws IOException
	{
		return ((Integer) dispatch(new Object[]{in, Integer.valueOf(i), Boolean.valueOf(digest)}, -884856532,
				884856532, i)).intValue();
	}

	/**
	 * Returns the tag number from an identifier octet. The low five bits are the number unless
	 * they equal 31, in which case the following bytes carry seven bits each, with bit 0x80
	 * marking that another byte follows. For example, 0x1F 0x81 0x05 gives 1, then (1 << 7) | 5 =
	 * 133.
	 */
	static int readTag(InputStream in, int tag)
			throws IOException
	{
		int tagNo = tag & 0x1f;
		if ((tagNo == 31 ? 0 : 1) == 0)
		{
			int b = in.read();
			// A first continuation byte below 31, including the -1 that marks end of stream, is
			// not parsed; it leads to EOFException for -1 and IOException otherwise.
			if ((b < 31 ? 1 : 40) != 1)
			{
				tagNo = b & 0x7f;
				// A first continuation byte of 0x80 carries no value bits, so that leading zero
				// group is rejected with IOException.
				if (tagNo != 0)
				{
					while (((b & 0x80) != 0 ? 8 : 2) == 8)
					{
						// Another seven-bit shift is allowed only while the top eight bits are
						// clear, so the tag number cannot overflow an int.
						if (tagNo >>> 24 == 0)
						{
							int shifted = tagNo << 7;
							b = in.read();
							if (b >= 0)
							{
								int counter = stateB + 91;
								stateA = counter % 128;
								int parity = counter % 2;
								tagNo = shifted | b & 0x7f;
								continue;
							}
							int shift = -818797524 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
							char seed = (char) (24967 - (ViewConfiguration.getTapTimeout() >> 16));
							Object[] obj = new Object[1];
							buildMessage(shift, "", "", "", seed, obj);
							String message = ((String) obj[0]).intern();
							throw new EOFException(message);
						}
						int shift = ViewConfiguration.getWindowTouchSlop() >> 8;
						char seed = (char) ((ViewConfiguration.getTouchSlop() >> 8) + 32158);
						Object[] obj = new Object[1];
						buildMessage(shift, "", "", "", seed, obj);
						String message = ((String) obj[0]).intern();
						throw new IOException(message);
					}
					return tagNo;
				}
				int[] key = {};
				Object[] obj = new Object[1];
				decodeMessage(false, key, "", obj);
				String message = ((String) obj[0]).intern();
				throw new IOException(message);
			}
			int counter = stateB + 1;
			stateA = counter % 128;
			readable:
			{
				if (counter % 2 != 0)
				{
					try
					{
						int failure = 97 / 0;
					}
					catch (Throwable e)
					{
						throw e;
					}
					if (b >= 0)
					{
						break readable;
					}
				}
				else if (b >= 0)
				{
					break readable;
				}
				int shift = -818797524 - TextUtils.indexOf("", "", 0);
				char seed = (char) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 24967);
				Object[] obj = new Object[1];
				buildMessage(shift, "", "", "", seed, obj);
				String message = ((String) obj[0]).intern();
				throw new EOFException(message);
			}
			long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
			int shift = (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 1857301757;
			double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
			char seed = (char) (8001 - (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1));
			Object[] obj = new Object[1];
			buildMessage(shift, "", "", "", seed, obj);
			String message = ((String) obj[0]).intern();
			throw new IOException(message);
		}
		return tagNo;
	}

	/**
	 * Parses the children of a definite-length constructed element. A nested stream runs over the
	 * limited content with the remaining length as its limit and the same lenient flag and cache,
	 * then readAll collects its elements. Empty content gives an empty vector without creating a
	 * nested stream.
	 */
	private Asn1EncodableVector readChild(LengthLimitedInputStream limitedSub)
			throws IOException
	{
		int counter = stateB + 61;
		stateA = counter % 128;
		if ((counter % 2 != 0 ? 0 : 1) != 0)
		{
			int len = limitedSub.remaining();
			if (len <= 0)
			{
				Asn1EncodableVector empty = new Asn1EncodableVector(0);
				int next = stateB + 23;
				stateA = next % 128;
				int parity = next % 2;
				return empty;
			}
			return new BerInputStream(limitedSub, len, lenient, cache).readAll();
		}
		limitedSub.remaining();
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
	 * Reads elements until readNext returns null at end of stream; if there is no element at all,
	 * a zero-capacity vector is returned.
	 */
	final Asn1EncodableVector readAll()
			throws IOException
	{
		PayloadWriter obj = readNext();
		if (obj == null)
		{
			Asn1EncodableVector empty = new Asn1EncodableVector(0);
			int counter = stateB + 33;
			stateA = counter % 128;
			int parity = counter % 2;
			return empty;
		}
		Asn1EncodableVector v = new Asn1EncodableVector();
		int counter = stateA + 59;
		stateB = counter % 128;
		int parity = counter % 2;
		do
		{
			v.add(obj);
			obj = readNext();
		}
		while ((obj == null ? 1 : 0) != 1);
		return v;
	}

	/**
	 * Tagged element: constructed content is parsed into children and passed to Source3.makeNode,
	 * while primitive content is copied raw to Source3.makeBytesNode.
	 */
	private PayloadWriter readTagged(int tagClass, int tagNo, boolean constructed, LengthLimitedInputStream limitedSub)
			throws IOException
	{
		if ((!constructed ? 14 : 43) != 14)
		{
			return Source3.makeNode(tagClass, tagNo, readChild(limitedSub));
		}
		int counter = stateB + 13;
		stateA = counter % 128;
		int parity = counter % 2;
		int one = 1;
		PayloadWriter result;
		if (parity != 0)
		{
			result = Source3.makeBytesNode(tagClass, tagNo,
					(byte[]) LengthLimitedInputStream.toByteArray(new Object[]{limitedSub}, 466982093, -466982093,
					System.identityHashCode(limitedSub)));
			try
			{
				int failure = 76 / 0;
			}
			catch (Throwable e)
			{
				throw e;
			}
		}
		else
		{
			result = Source3.makeBytesNode(tagClass, tagNo,
					(byte[]) LengthLimitedInputStream.toByteArray(new Object[]{limitedSub}, 466982093, -466982093,
					System.identityHashCode(limitedSub)));
		}
		int next = stateA + 53;
		stateB = next % 128;
		if ((next % 2 != 0 ? 0 : one) == 0)
		{
			return result;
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

	/**
	 * Checks each child in order and stops at the first that is not a ByteResource with a
	 * DecodeException naming its class; otherwise it wraps all children in a ByteBody.
	 */
	private static ByteResource toKeyArray(Asn1EncodableVector vector)
			throws IOException
	{
		int count = vector.size();
		ByteResource[] objs = new ByteResource[count];
		int idx = 0;
		while ((idx != count ? 93 : 91) != 91)
		{
			int counter = stateB + 53;
			stateA = counter % 128;
			int parity = counter % 2;
			Asn1Element obj = vector.get(idx);
			if ((obj instanceof ByteResource ? 1 : 0) == 1)
			{
				int current = stateB;
				int next = current + 123;
				stateA = next % 128;
				int nextParity = next % 2;
				objs[idx] = (ByteResource) obj;
				int after = current + 115;
				int updated = stateA = after % 128;
				int afterParity = after % 2;
				idx++;
				int last = updated + 3;
				stateB = last % 128;
				int lastParity = last % 2;
				continue;
			}
			StringBuilder builder = new StringBuilder();
			int[] key = {};
			Object[] busy = new Object[1];
			decodeMessage(false, key, "", busy);
			String message = builder.append(((String) busy[0]).intern()).append(obj.getClass()).toString();
			throw new DecodeException(message);
		}
		return new ByteBody(objs);
	}

	/**
	 * Same check as toKeyArray but for Asn1OctetString children, which are wrapped in a
	 * ChunkedBytes.
	 */
	private static Asn1OctetString toOctetArray(Asn1EncodableVector vec)
			throws IOException
	{
		int count = vec.size();
		Asn1OctetString[] v = new Asn1OctetString[count];
		int i = 0;
		while (i != count)
		{
			int counter = stateB + 25;
			stateA = counter % 128;
			int parity = counter % 2;
			Asn1Element val = vec.get(i);
			// The condition is true when val is an Asn1OctetString; any other child goes to the
			// DecodeException below.
			if ((val instanceof Asn1OctetString ? 0 : 1) != 1)
			{
				v[i] = (Asn1OctetString) val;
				int next = stateB + 27;
				stateA = next % 128;
				if ((next % 2 != 0 ? 1 : 0) != 1)
				{
					i++;
					continue;
				}
				i += 126;
				continue;
			}
			StringBuilder builder = new StringBuilder();
			int shift = KeyEvent.keyCodeFromString("");
			char seed = (char) (29924 - KeyEvent.keyCodeFromString(""));
			Object[] busy = new Object[1];
			buildMessage(shift, "", "", "", seed, busy);
			String message = builder.append(((String) busy[0]).intern()).append(val.getClass()).toString();
			throw new DecodeException(message);
		}
		return new ChunkedBytes(v);
	}

	/**
	 * Reads one complete element, or returns null at end of stream. The order is fixed: identifier
	 * octet, tag number, length, then content. A definite length goes to readValue through
	 * dispatch, with a selector sum of 1. A length of -1 (indefinite) is accepted only for
	 * constructed elements and is parsed through IndefiniteSource and Source2.
	 */
	public final PayloadWriter readNext() throws IOException
	{
		int counter = stateA + 7;
		stateB = counter % 128;
		int parity = counter % 2;
		int first = read();
		int zero = 0;
		// Zero and -1 skip parsing: -1 (end of stream) later returns null, while a zero identifier
		// octet fails with IOException.
		if ((first <= 0 ? 93 : 88) != 93)
		{
			int tagNo = readTag(this, first);
			int size = readLength();
			if (size >= 0)
			{
				try
				{
					return (PayloadWriter) dispatch(new Object[]{this, Integer.valueOf(first), Integer.valueOf(tagNo),
							Integer.valueOf(size)}, -166190771, 166190772, first);
				}
				catch (IllegalArgumentException e)
				{
					int shift = (ViewConfiguration.getLongPressTimeout() >> 16) + 531062864;
					char seed = (char) TextUtils.indexOf("", "");
					Object[] obj = new Object[1];
					buildMessage(shift, "", "", "", seed, obj);
					String message = ((String) obj[0]).intern();
					throw new DecodeException(message, e);
				}
			}
			if ((first & 0x20) != 0)
			{
				// Indefinite-length content has no byte count, so IndefiniteSource reads from this
				// stream directly and Source2 parses it using the same limit and cache.
				IndefiniteSource limitedSub = new IndefiniteSource(this, length);
				Source2 inner = new Source2(limitedSub, length, cache);
				int tagClass = first & 0xc0;
				if ((tagClass != 0 ? 27 : 41) != 27)
				{
					// Universal indefinite-length types accepted here are 3, 4, 8, 16 and 17; any
					// other number fails with IOException.
					switch (tagNo)
					{
						case 3:
							return DirectIndexedParcelable.parse(inner);
						case 4:
							return EncryptedDataSource.readBody(inner);
						case 8:
						{
							HeaderedRequest external = ResourceOpener.createRequest(inner);
							int next = stateA + 83;
							stateB = next % 128;
							int nextParity = next % 2;
							return external;
						}
						case 16:
							return (ProxyDispatcher) DelegatingCipher.dispatch(new Object[]{inner}, 1168677912,
									-1168677912, (int) System.currentTimeMillis());
						case 17:
							return (PinpadTask) ProxyFactory.dispatch(new Object[]{inner.readVector()}, 1659006074, -1659006073,
									(int) System.currentTimeMillis());
					}
					int shift = ViewConfiguration.getKeyRepeatTimeout() >> 16;
					long threadTime = SystemClock.currentThreadTimeMillis();
					char seed = (char) ((threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 25313);
					Object[] obj = new Object[1];
					buildMessage(shift, "", "", "", seed, obj);
					String message = ((String) obj[0]).intern();
					throw new IOException(message);
				}
				int next = stateB + 77;
				stateA = next % 128;
				if ((next % 2 != 0 ? 1 : zero) != 1)
				{
					return inner.readTagged(tagClass, tagNo);
				}
				inner.readTagged(tagClass, tagNo);
				try
				{
					throw null;
				}
				catch (Throwable e)
				{
					throw e;
				}
			}
			int[] key = {};
			Object[] obj = new Object[1];
			decodeMessage(true, key, "", obj);
			String message = ((String) obj[0]).intern();
			throw new IOException(message);
		}
		int next = stateA + 7;
		stateB = next % 128;
		if ((next % 2 == 0 ? 3 : 85) != 3)
		{
			if (first != 0)
			{
				return null;
			}
		}
		else
		{
			try
			{
				int failure = 63 / 0;
			}
			catch (Throwable e)
			{
				throw e;
			}
			if (first != 0)
			{
				return null;
			}
		}
		int[] key = {};
		Object[] obj = new Object[1];
		decodeMessage(true, key, "", obj);
		String message = ((String) obj[0]).intern();
		throw new IOException(message);
	}

	private PayloadWriter readTaggedObject(int tag, int tagNo, int size)
			throws IOException
	{
		return (PayloadWriter) dispatch(new Object[]{this, Integer.valueOf(tag), Integer.valueOf(tagNo), Integer.valueOf(size)},
				-166190771, 166190772, tag);
	}

	/**
	 * Uses this stream's limit with the flag false, so a definite length at or above the limit
	 * throws; the result is -1 for indefinite length. Both branches make the same call.
	 */
	private int readLength() throws IOException
	{
		int counter = stateA + 115;
		stateB = counter % 128;
		Object value;
		if ((counter % 2 == 0 ? 1 : 0) != 1)
		{
			int limit = this.length;
			value = dispatch(new Object[]{this, Integer.valueOf(limit), Boolean.FALSE}, -884856532, 884856532, limit);
		}
		else
		{
			int limit = this.length;
			value = dispatch(new Object[]{this, Integer.valueOf(limit), Boolean.FALSE}, -884856532, 884856532, limit);
		}
		return ((Integer) value).intValue();
	}

	/**
	 * Returns the limit given at construction, the value readLength checks against.
	 */
	final int getLength()
	{
		int current = stateB;
		int counter = current + 63;
		stateA = counter % 128;
		int parity = counter % 2;
		int limit = this.length;
		int next = current + 65;
		stateA = next % 128;
		if ((next % 2 != 0 ? 98 : 50) != 98)
		{
			return limit;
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

	// Builds a method name from the key bytes for the reflective lookups.
	private static void decodeName(short count, short start, int position, Object[] output)
	{
		// The output has count * 3 + 1 bytes; the first byte is start + 65 and each later byte
		// subtracts the next keys entry, starting from keys[position + 5]. With count 0, as at
		// every call shown here, one byte is written and the method returns before any keys entry
		// is read.
		int size = count * 3 + 1;
		byte[] data = keys;
		int value = start + 65;
		int index = position + 4;
		byte[] result = new byte[size];
		int written;
		if (data == null)
		{
			value = size + -value;
			written = 0;
		}
		else
		{
			written = 0;
		}
		while (true)
		{
			index++;
			int next = written + 1;
			result[written] = (byte) value;
			if (next == size)
			{
				// The String(byte[], int) constructor makes each byte a char whose high byte is
				// the given 0.
				output[0] = new String(result, 0);
				return;
			}
			value += -data[index];
			written = next;
		}
	}

	/**
	 * Called from the static initializer before any other static method can run.
	 */
	static void initKeys()
	{
		keys = new byte[]{};
		offset = 241;
	}

	/**
	 * The cast to T is erased, so the original throwable is thrown unchanged even when it is
	 * checked; the RuntimeException return type only lets callers write "throw
	 * rethrowUnchecked(th)", and the method never returns.
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
