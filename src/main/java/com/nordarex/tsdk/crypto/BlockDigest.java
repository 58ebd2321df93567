/*
 * Computes a 256-bit digest from 32-bit words. processWord fills a 64-slot schedule and runs
 * processBlock after every 16 words, and processLength places a 64-bit length in the last two
 * slots. digest finishes the hash, hands the eight chaining words to BufferCodec at four-byte
 * steps, then resets. The public entry points create, read and name all go through dispatch, whose
 * operation is the sum of two key arguments. Names are rebuilt at run time by decodeString and
 * buildName from static tables, using helper methods found by reflection and cached in
 * MethodLookup.methodCache. Most methods also advance the static counters, which every instance
 * shares.
 */
package com.nordarex.tsdk.crypto;

import android.os.SystemClock;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

final public class BlockDigest extends BaseDigest implements SecureCodec
{
	/**
	 * Delta bytes read by buildName when it builds helper method names; initKeyBytes sets this
	 * during class initialization.
	 */
	private static byte[] tableBytes;
	/**
	 * initKeyBytes sets this to 215; its low bits pick the base argument buildName gets when the
	 * unmasking helpers are looked up.
	 */
	private static int seed;
	/**
	 * Source characters for decodeString; each one passes through a reflected mapping before a
	 * slice is taken. initCharTable sets this.
	 */
	private static char[] charTable;

	// Branch counters; their parity picks between the real path and a throwing or scrambling one.
	private static int counterA;
	private static int counterB;
	/**
	 * Second counter pair with the same parity scheme; their values depend on the whole call
	 * history across all instances.
	 */
	private static int stateA;
	private static int stateB;

	/**
	 * Per-round additive constants; processBlock reads indices 0 through 63, one per compression
	 * round.
	 */
	private static int[] roundConstants;

	/**
	 * Count of input words already stored for the current block, 0 to 15; reaching 16 triggers
	 * processBlock, which sets it back to 0.
	 */
	private int blockIndex;
	/**
	 * First of eight 32-bit chaining words, hashA to hashH. reset loads their starting values,
	 * processBlock adds each block's result into them, and digest emits them in order A to H.
	 */
	private int hashA;
	private int hashB;
	private int hashC;
	private int hashD;
	private int hashE;
	private int hashF;
	private int hashG;
	private int hashH;
	/**
	 * Message schedule: slots 0 to 15 hold the block's input words, and processBlock derives slots
	 * 16 to 63 from them.
	 */
	private int[] words = new int[64];

	/**
	 * initKeyBytes must set tableBytes and seed before initCharTable runs, and both tables are
	 * needed before any name lookup. With stateB equal to 1, step is 46, so stateA becomes 46 and
	 * the even parity skips the dividing branch during class loading.
	 */
	static
	{
		seed = 0;
		initKeyBytes();
		counterA = 0;
		counterB = 1;
		stateA = 0;
		stateB = 1;
		initCharTable();
		roundConstants = new int[] {};
		int step = stateB + 45;
		stateA = step % 128;
		if ((step % 2 != 0 ? 90 : 58) != 58)
		{
			try
			{
				int zero = 97 / 0;
			}
			catch (Throwable e)
			{
				throw e;
			}
		}
	}

	// Operation 1 creates a digest, 2 writes the final hash, anything else yields the algorithm name.
	public static Object dispatch(Object[] params, int lowKey, int highKey, int salt) {
		// The boolean terms cancel bit by bit. For each bit, (~(L|S)|H) + (L|(~H&S)) - ~(L|H)
		// equals L+H whatever S is, so op = 56(L+H) - 55(L+H) = lowKey + highKey, and salt never
		// matters. For example, create passes -1401308082 and 1401308083, giving 1; read gives 2
		// and name gives 0.
		int op = lowKey * -55 + highKey * -55 + (~(lowKey | salt) | highKey) * 56 + ~(lowKey | highKey) * -56
				+ (lowKey | ~(highKey | ~salt)) * 56;
		Object result;

		if (op != 1)
		{
			if (op != 2)
			{
				BlockDigest thisObj = (BlockDigest) params[0];
				int step = stateB + 65;
				stateA = step % 128;
				Object name;
				// Both parity branches make the same decodeString call, so the name does not
				// depend on the counter.
				if ((step % 2 != 0 ? 0 : 1) != 0)
				{
					int[] layout = {};
					Object[] out = new Object[1];
					decodeString(false, layout, "", out);
					name = out[0];
				}
				else
				{
					int[] layout = {};
					Object[] out = new Object[1];
					decodeString(false, layout, "", out);
					name = out[0];
				}
				// intern returns the canonical String instance, so repeated calls hand back the
				// same object.
				result = ((String) name).intern();
			}
			else
			{
				// params must be {digest, target buffer, Integer offset}, as read supplies them.
				result = BlockDigest.digest(params);
			}
		}
		else
		{
			// Creation ignores params, and the counter update after it does not change the result.
			result = new BlockDigest();
			int step = stateB + 71;
			stateA = step % 128;
			int parity = step % 2;
		}
		return result;
	}

	// Rebuilds a string from the char table: remap, unmask, rotate, optionally reverse, then shift down.
	private static void decodeString(boolean reverse, int[] layout, String maskText, Object[] out)
	{
		try
		{
			Object mask = maskText;
			// A null maskText skips unmasking entirely. Otherwise its ISO-8859-1 bytes act as one
			// flag per output character: 1 selects the first helper and any other value selects
			// the second.
			if ((maskText != null ? 1 : 0) != 0)
			{
				int step = counterB + 89;
				counterA = step % 128;
				if (step % 2 != 0)
				{
					maskText.getBytes("ISO-8859-1");
					try
					{
						throw null;
					}
					catch (Throwable e)
					{
						throw e;
					}
				}
				mask = maskText.getBytes("ISO-8859-1");
			}
			byte[] maskBytes = (byte[]) mask;
			CharCursor position = new CharCursor();
			// layout holds offset, length, adjust and rotation in that order; the slice taken is
			// table[offset, offset+length).
			int offset = layout[0];
			int length = layout[1];
			int adjust = layout[2];
			int rotation = layout[3];
			char[] table = charTable;
			Throwable failure;
			decode:
			{
				// A null charTable skips this step. Otherwise each table character is mapped
				// through a static reflected int-to-char helper, and the mapped copy replaces the
				// table for the slicing below.
				if (table != null)
				{
					int step = counterB + 19;
					counterA = step % 128;
					char[] mapped;
					int start;
					int tableLength;
					if ((step % 2 != 0 ? 91 : 26) != 26)
					{
						tableLength = table.length;
						mapped = new char[tableLength];
						start = 1;
					}
					else
					{
						tableLength = table.length;
						mapped = new char[tableLength];
						start = 0;
					}
					for (; start < tableLength; start++)
					{
						char c = table[start];
						char charValue;
						try
						{
							Object[] args = {(int) c};
							Map methodCache = MethodLookup.methodCache;
							// Each reflected helper is resolved once per cache key. The owner
							// class comes from MethodLookup.loadClass and the name from buildName,
							// and the Method is stored in the shared cache so later characters and
							// calls skip the lookup.
							Object method = methodCache.get(436394827);
							if (method == null)
							{
								int classId = 51 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
								char classKey = (char) ((KeyEvent.getMaxKeyCode() >> 16) + 15254);
								long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
								Class owner = (Class) MethodLookup.loadClass(classId, classKey,
										(globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 423);
								byte b = (byte) 0;
								byte b1 = (byte) b;
								Object[] name = new Object[1];
								buildName(b, b1, (byte) b1, name);
								method = owner.getMethod((String) name[0], int.class);
								methodCache.put(436394827, method);
							}
							charValue = (Character) ((Method) method).invoke(null, args);
						}
						catch (Throwable e)
						{
							// Any failure leaves the labelled block; the code after it unwraps the
							// cause and rethrows it.
							failure = e;
							break decode;
						}
						mapped[start] = charValue;
					}
					table = mapped;
				}

				char[] output = new char[length];
				System.arraycopy(table, offset, output, 0, length);

				if ((maskBytes != null ? 1 : 0) == 1)
				{
					char[] unmasked = new char[length];
					position.index = 0;
					char last = '\0';
					// Unmasking is chained. Each helper call gets the current character and the
					// previously produced one ('\0' for the first), so output i depends on output
					// i-1.
					while (true)
					{
						int index = position.index;
						if ((index < length ? 3 : 95) == 95)
						{
							output = unmasked;
							break;
						}
						if (maskBytes[index] == 1)
						{
							int step = counterB + 109;
							counterA = step % 128;
							if (step % 2 != 0)
							{
								char current = output[index];
								char charValue;
								try
								{
									Object[] args = new Object[2];
									args[1] = (int) last;
									args[0] = (int) current;
									Map methodCache = MethodLookup.methodCache;
									Object method = methodCache.get(927710185);
									if (method == null)
									{
										long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
										int classId = 35 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
										char classKey = (char) View.MeasureSpec.getMode(0);
										long elapsedCpuTimeAgain = android.os.Process.getElapsedCpuTime();
										Class owner = (Class) MethodLookup.loadClass(classId, classKey,
												(elapsedCpuTimeAgain < 0L ? -1 : elapsedCpuTimeAgain == 0L ? 0 : 1) + 1193);
										byte b = (byte) (seed & 1);
										byte b1 = (byte) (b - 1);
										Object[] name = new Object[1];
										buildName(b, b1, (byte) b1, name);
										String methodName = (String) name[0];
										Class[] types = new Class[2];
										types[1] = types[0] = int.class;
										method = owner.getMethod(methodName, types);
										methodCache.put(927710185, method);
									}
									charValue = (Character) ((Method) method).invoke(null, args);
								}
								catch (Throwable e)
								{
									failure = e;
									break decode;
								}
								unmasked[index] = charValue;
								try
								{
									int zero = 79 / 0;
								}
								catch (Throwable e)
								{
									throw e;
								}
							}
							else
							{
								char current = output[index];
								char charValue;
								try
								{
									Object[] args = new Object[2];
									args[1] = (int) last;
									args[0] = (int) current;
									Map methodCache = MethodLookup.methodCache;
									Object method = methodCache.get(927710185);
									if (method == null)
									{
										long uptimeMillis = SystemClock.uptimeMillis();
										long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
										Class owner = (Class) MethodLookup.loadClass((uptimeMillis < 0L
												? -1 : uptimeMillis == 0L ? 0 : 1) + 33,
												(char) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) - 1),
												1194 - View.MeasureSpec.getSize(0));
										byte b = (byte) (seed & 1);
										byte b1 = (byte) (b - 1);
										Object[] name = new Object[1];
										buildName(b, b1, (byte) b1, name);
										String methodName = (String) name[0];
										Class[] types = new Class[2];
										types[1] = types[0] = int.class;
										method = owner.getMethod(methodName, types);
										methodCache.put(927710185, method);
									}
									charValue = (Character) ((Method) method).invoke(null, args);
								}
								catch (Throwable e)
								{
									failure = e;
									break decode;
								}
								unmasked[index] = charValue;
							}
						}
						else
						{
							char current = output[index];
							char charValue;
							try
							{
								Object[] args = new Object[2];
								args[1] = (int) last;
								args[0] = (int) current;
								Map methodCache = MethodLookup.methodCache;
								Object method = methodCache.get(2014389375);
								if (method == null)
								{
									long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
									float complexToFloat = TypedValue.complexToFloat(0);
									Class owner = (Class) MethodLookup.loadClass(69
											- (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
											(char) ((complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1)
											+ 32226), 934 - (ViewConfiguration.getJumpTapTimeout() >> 16));
									byte b = (byte) (seed & 0x3b);
									byte b1 = (byte) 0;
									Object[] name = new Object[1];
									buildName(b, b1, (byte) b1, name);
									String methodName = (String) name[0];
									Class[] types = new Class[2];
									types[1] = types[0] = int.class;
									method = owner.getMethod(methodName, types);
									methodCache.put(2014389375, method);
								}
								charValue = (Character) ((Method) method).invoke(null, args);
							}
							catch (Throwable e)
							{
								failure = e;
								break decode;
							}
							unmasked[index] = charValue;
						}
						// last takes the character just produced, before the cursor moves on.
						last = unmasked[position.index];
						// Nothing else in this loop changes position.index, so progress relies on
						// this reflected call, which receives the shared cursor as both arguments.
						try
						{
							Object[] args = new Object[2];
							args[1] = position;
							args[0] = position;
							Map methodCache = MethodLookup.methodCache;
							Object method = methodCache.get(625315228);
							if (method == null)
							{
								int classId = (KeyEvent.getMaxKeyCode() >> 16) + 51;
								char classKey = (char) View.resolveSize(0, 0);
								float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
								method = ((Class) MethodLookup.loadClass(classId, classKey,
										(complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 41))
										.getMethod("", Object.class, Object.class);
								methodCache.put(625315228, method);
							}
							((Method) method).invoke(null, args);
						}
						catch (Throwable e)
						{
							failure = e;
							break decode;
						}
					}
				}

				// Rotates left by rotation places. With length 5, rotation 2 and "abcde", split is
				// 3: copy[0,2) goes to the end and copy[2,5) to the front, giving "cdeab". A
				// rotation of zero or less leaves the text unchanged.
				if ((rotation > 0 ? 0 : 1) == 0)
				{
					char[] copy = new char[length];
					System.arraycopy(output, 0, copy, 0, length);
					int split = length - rotation;
					System.arraycopy(copy, 0, output, split, rotation);
					System.arraycopy(copy, rotation, output, 0, split);
				}

				// Reversal writes output[length-1-i] into slot i, so "cdeab" becomes "baedc".
				if (reverse)
				{
					int step = counterB + 89;
					counterA = step % 128;
					char[] reversed;
					int start;
					if ((step % 2 != 0 ? 56 : 52) != 56)
					{
						reversed = new char[length];
						start = 0;
					}
					else
					{
						reversed = new char[length];
						start = 1;
					}
					position.index = start;
					while (true)
					{
						int index = position.index;
						if ((index < length ? 81 : 16) != 81)
						{
							output = reversed;
							break;
						}
						reversed[index] = output[length - index - 1];
						index++;
						position.index = index;
						int next = counterB + 5;
						counterA = next % 128;
						int parity = next % 2;
					}
				}

				// On the even path each character is lowered by adjust, so with adjust 3, 'd'
				// becomes 'a'. char arithmetic wraps modulo 65536, so going below zero yields a
				// high code point.
				if ((adjust > 0 ? 48 : 23) == 48)
				{
					int index = 0;
					while (true)
					{
						position.index = index;
						index = position.index;
						if (index >= length)
						{
							break;
						}
						int step = counterB + 79;
						counterA = step % 128;
						if (step % 2 != 0)
						{
							output[index] -= layout[3];
							index >>= 0;
							continue;
						}
						output[index] -= layout[2];
						index++;
					}
				}
				out[0] = new String(output);
				return;
			}
			// Method.invoke wraps a helper's exception in InvocationTargetException, so the cause
			// is rethrown when present to surface the helper's own exception.
			Throwable cause = failure.getCause();
			if (cause != null)
			{
				throw cause;
			}
			throw failure;
		}
		catch (Throwable thrown)
		{
			// sneakyThrow lets checked exceptions leave a method that declares none.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Runs finish, then passes the eight chaining words to BufferCodec with offsets idx, idx+4 up
	 * to idx+28, which spans a 32-byte region starting at idx. It then resets the digest for reuse
	 * and returns 32 on the even path.
	 */
	private static Object digest(Object[] parameters) {
		BlockDigest _this = (BlockDigest)parameters[0];
		byte[] buffer = (byte[])parameters[1];
		int idx = ((Number)parameters[2]).intValue();
		int step = stateB + 83;
		stateA = step % 128;
		int parity = step % 2;
		_this.finish();

		BufferCodec.dispatch(
				new Object[]{Integer.valueOf(_this.hashA), buffer, Integer.valueOf(idx)},
				-2091962056,2091962068, _this.hashA);

		BufferCodec.dispatch(
				new Object[]{Integer.valueOf(_this.hashB), buffer, Integer.valueOf(idx + 4)},
				-2091962056,2091962068, _this.hashB);

		BufferCodec.dispatch(
				new Object[]{Integer.valueOf(_this.hashC), buffer, Integer.valueOf(idx + 8)},
				-2091962056,2091962068, _this.hashC);

		BufferCodec.dispatch(
				new Object[]{Integer.valueOf(_this.hashD), buffer, Integer.valueOf(idx + 12)},
				-2091962056,2091962068, _this.hashD);

		BufferCodec.dispatch(
				new Object[]{Integer.valueOf(_this.hashE), buffer, Integer.valueOf(idx + 16)},
				-2091962056,2091962068, _this.hashE);

		BufferCodec.dispatch(
				new Object[]{Integer.valueOf(_this.hashF), buffer, Integer.valueOf(idx + 20)},
				-2091962056,2091962068, _this.hashF);

		BufferCodec.dispatch(
				new Object[]{Integer.valueOf(_this.hashG), buffer, Integer.valueOf(idx + 24)},
				-2091962056,2091962068, _this.hashG);

		BufferCodec.dispatch(
				new Object[]{Integer.valueOf(_this.hashH), buffer, Integer.valueOf(idx + 28)},
				-2091962056,2091962068, _this.hashH);

		// reset restores the starting words, so the same object can hash a new message without
		// being rebuilt.
		_this.reset();
		int next = stateB + 99;
		stateA = next % 128;
		if ((next % 2 != 0 ? 15 : 26) == 26)
		{
			return 32;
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

	static void initCharTable()
	{
		charTable = (new char[]{});
	}

	/**
	 * Requests a state object from DigestFactory, passing this digest, 256 and config; the keys
	 * sum to 0. The constructor calls this before reset.
	 */
	@Override
	protected final DigestState createState()
	{
		int step = stateA + 117;
		stateB = step % 128;
		int parity = step % 2;
		DigestState result = (DigestState)DigestFactory.dispatch(
				new Object[]{
						this
						,256
						,config
						},
				-736972971,736972971, 256);
		int next = stateA + 53;
		stateB = next % 128;
		if ((next % 2 == 0 ? 77 : 16) != 77)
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
	 * Copies another BlockDigest's full state into this one; any other BaseDigest subtype fails
	 * the cast with ClassCastException.
	 */
	@Override
	public final void copyFrom(BaseDigest node)
	{
		int step = stateB + 41;
		stateA = step % 128;
		int parity = step % 2;
		copyStateFrom((BlockDigest)node);
		int next = stateA + 123;
		stateB = next % 128;
		int nextParity = next % 2;
	}

	/**
	 * Returns an independent copy: the private constructor copies the base state, then the
	 * chaining words, the schedule and blockIndex.
	 */
	@Override
	public final BaseDigest copy()
	{
		BlockDigest copy = new BlockDigest(this);
		int step = stateA + 27;
		stateB = step % 128;
		if ((step % 2 == 0 ? 9 : 44) != 44)
		{
			try
			{
				int zero = 37 / 0;
				return copy;
			}
			catch (Throwable e)
			{
				throw e;
			}
		}
		return copy;
	}

	/**
	 * On the even path this returns (x rotated right 17) ^ (x rotated right 19) ^ (x >>> 10), the
	 * schedule mix applied to words[t-2]. The odd path mixes differently.
	 */
	private static int smallSigma1(int x)
	{
		int counter = stateA;
		int step = counter + 55;
		stateB = step % 128;
		int mixed;
		int shifted;
		if ((step % 2 == 0 ? 1 : 0) != 1)
		{
			mixed = (x >>> 17 | x << 15) ^ (x >>> 19 | x << 13);
			shifted = x >>> 10;
		}
		else
		{
			mixed = (x / 55 | x >>> 59) ^ (x % 88 | x * 107);
			shifted = x * 26;
		}
		int result = shifted ^ mixed;
		counter += 109;
		stateB = counter % 128;
		int parity = counter % 2;
		return result;
	}

	/**
	 * Returns (x rotated right 7) ^ (x rotated right 18) ^ (x >>> 3), the schedule mix applied to
	 * words[t-15].
	 */
	private static int smallSigma0(int x)
	{
		int counter = stateB;
		int step = counter + 11;
		stateA = step % 128;
		int parity = step % 2;
		int result = x >>> 3 ^ ((x >>> 7 | x << 25) ^ (x >>> 18 | x << 14));
		int next = counter + 123;
		stateA = next % 128;
		if ((next % 2 != 0 ? 95 : 51) != 95)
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
	 * On the even path this returns (x rotated right 6) ^ (x rotated right 11) ^ (x rotated right
	 * 25); x<<7 | x>>>25 is the rotation by 25.
	 */
	private static int bigSigma1(int x)
	{
		int step = stateB + 31;
		stateA = step % 128;
		int mixed;
		int low;
		int high;
		if ((step % 2 != 0 ? 1 : 0) != 1)
		{
			mixed = (x >>> 6 | x << 26) ^ (x >>> 11 | x << 21);
			low = x >>> 25;
			high = x << 7;
		}
		else
		{
			mixed = (x + 121 | x * 120) ^ (x << 93 | x << 92);
			low = x - 124;
			high = x >>> 115;
		}
		return (high | low) ^ mixed;
	}

	/**
	 * Returns (x rotated right 2) ^ (x rotated right 13) ^ (x rotated right 22); x<<10 | x>>>22 is
	 * the rotation by 22.
	 */
	private static int bigSigma0(int x)
	{
		int counter = stateA;
		int step = counter + 1;
		stateB = step % 128;
		int parity = step % 2;
		int result = (x << 10 | x >>> 22) ^ ((x >>> 2 | x << 30) ^ (x >>> 13 | x << 19));
		int next = counter + 95;
		stateB = next % 128;
		if ((next % 2 == 0 ? 41 : 52) == 52)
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
	 * Each result bit is 1 when at least two of x, y and z have it set. For example, bits 1, 0, 1
	 * give (1^0)&1 | 1&0 = 1.
	 */
	private static int majority(int x, int y, int z)
	{
		int step = stateA + 33;
		int current = stateB = step % 128;
		int parity = step % 2;
		int result = (x ^ y) & z | x & y;
		int next = current + 17;
		stateA = next % 128;
		if ((next % 2 != 0 ? 0 : 1) == 1)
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
	 * Since & binds tighter than ^, this is (~x&z) ^ (y&x): each bit comes from y where x is 1 and
	 * from z where x is 0.
	 */
	private static int choose(int x, int y, int z)
	{
		int counter = stateA;
		int step = counter + 45;
		stateB = step % 128;
		int parity = step % 2;
		int result = ~x & z ^ y & x;
		int next = counter + 109;
		stateB = next % 128;
		if ((next % 2 == 0 ? 1 : 0) == 0)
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

	@Override
	protected final void processBlock()
	{
		int step = stateB + 81;
		stateA = step % 128;
		int parity = step % 2;
		// Expands the 16 input words into slots 16 to 63. Each new word depends on the words 2, 7,
		// 15 and 16 places back, so slots must be filled in increasing order.
		int t = 16;
		while ((t <= 63 ? 0 : 1) != 1)
		{
			words[t] =
				smallSigma1(words[t-2]) + words[t-7] + smallSigma0(words[t-15]) + words[t-16];
			t++;
			int next = stateA + 35;
			stateB = next % 128;
			int nextParity = next % 2;
		}

		int a = hashA;
		int b = hashB;
		int c = hashC;
		int d = hashD;
		int e = hashE;
		int f = hashF;
		int g = hashG;
		int h = hashH;

		// Eight passes of eight unrolled rounds make 64 rounds. Instead of shifting a to h each
		// round, the roles rotate: the round that updates h adds into d, the next updates g and
		// adds into c, and so on, so after eight rounds every variable is back in its original
		// role.
		for (int round = 0, i = 0; round < 8; round++, i += 8)
		{
			h += bigSigma1(e) + choose(e, f, g) + roundConstants[i]
				+ words[i];

			d += h;

			h += bigSigma0(a) + majority(a, b, c);
			g += bigSigma1(d) + choose(d, e, f) + roundConstants[i+1]
				+ words[i+1];

			c += g;

			g += bigSigma0(h) + majority(h, a, b);
			f += bigSigma1(c) + choose(c, d, e) + roundConstants[i+2]
				+ words[i+2];

			b += f;

			f += bigSigma0(g) + majority(g, h, a);
			e += bigSigma1(b) + choose(b, c, d) + roundConstants[i+3]
				+ words[i+3];

			a += e;

			e += bigSigma0(f) + majority(f, g, h);
			d += bigSigma1(a) + choose(a, b, c) + roundConstants[i+4]
				+ words[i+4];

			h += d;

			d += bigSigma0(e) + majority(e, f, g);
			c += bigSigma1(h) + choose(h, a, b) + roundConstants[i+5]
				+ words[i+5];

			g += c;

			c += bigSigma0(d) + majority(d, e, f);
			b += bigSigma1(g) + choose(g, h, a) + roundConstants[i+6]
				+ words[i+6];

			f += b;

			b += bigSigma0(c) + majority(c, d, e);
			a += bigSigma1(f) + choose(f, g, h) + roundConstants[i+7]
				+ words[i+7];

			e += a;

			a += bigSigma0(b) + majority(b, c, d);
		}

		// This feed-forward adds the working values into the chaining words, so each block's
		// result builds on the previous state.
		hashA += a;
		hashB += b;
		hashC += c;
		hashD += d;
		hashE += e;
		hashF += f;
		hashG += g;
		hashH += h;
		blockIndex = 0;

		// On the even path this clears input slots 0 to 15 for the next block. Slots 16 to 63 are
		// recomputed every block, so they are left as they are.
		int i = 0;
		while ((i < 16 ? 70 : 54) != 54)
		{
			int next = stateB + 57;
			stateA = next % 128;
			if ((next % 2 != 0 ? 1 : 0) != 0)
			{
				words[i] = 1;
				i += 102;
				continue;
			}
			words[i] = 0;
			i++;
		}
	}

	/**
	 * After the base class reset, loads the eight SHA-256 starting words, empties the block and
	 * zeroes all 64 schedule slots.
	 */
	@Override
	public final void reset()
	{
		int step = stateA + 31;
		stateB = step % 128;
		int parity = step % 2;
		super.reset();
		hashA = 0x6A09E667;
		hashB = 0xBB67AE85;
		hashC = 0x3C6EF372;
		hashD = 0xA54FF53A;
		hashE = 0x510E527F;
		hashF = 0x9B05688C;
		hashG = 0x1F83D9AB;
		hashH = 0x5BE0CD19;
		blockIndex = 0;
		int i = 0;
		while (true)
		{
			int[] block = words;
			if ((i != block.length ? 25 : 63) == 63)
			{
				return;
			}
			int next = stateB + 95;
			stateA = next % 128;
			int nextParity = next % 2;
			block[i] = 0;
			i++;
		}
	}

	/**
	 * Uses dispatch operation 2 (1909518851 - 1909518849) to emit the hash into src from offset,
	 * and returns digest's count.
	 */
	@Override
	public final int read(byte[] src, int offset) {
		return ((Integer)dispatch(new Object[]{this, src, Integer.valueOf(offset)}, 1909518851, -1909518849, offset)).intValue();
	}

	/**
	 * Needs two free slots: if more than 14 words are stored, the current block is compressed
	 * first. The high 32 bits of len then go to slot 14 and the low 32 bits to slot 15; for
	 * example, len 0x100000018 stores 1 and 0x18.
	 */
	@Override
	protected final void processLength(long len)
	{
		if ((blockIndex > 14 ? 34 : 77) != 77)
		{
			int step = stateB + 79;
			stateA = step % 128;
			int parity = step % 2;
			processBlock();
			int next = stateB + 25;
			stateA = next % 128;
			int nextParity = next % 2;
		}

		int[] block = words;
		block[14] = (int)(len >>> 32);
		block[15] = (int)len;
	}

	/**
	 * Turns the bytes at offset into one int through BufferCodec and stores it at blockIndex. When
	 * that makes 16 words, the block is compressed, which sets blockIndex back to 0.
	 */
	@Override
	protected final void processWord(byte[] buffer, int offset)
	{
		int step = stateB + 81;
		stateA = step % 128;
		int parity = step % 2;
		words[blockIndex] = ((Integer)BufferCodec.dispatch(new Object[]{buffer, Integer.valueOf(offset)},405446168,-405446160, offset)).intValue();

		if ((++blockIndex == 16 ? 67 : 28) == 67)
		{
			int full = stateB + 23;
			stateA = full % 128;
			int fullParity = full % 2;
			processBlock();
		}
		int next = stateA + 23;
		stateB = next % 128;
		int nextParity = next % 2;
	}

	/**
	 * Returns 32 on the even path, matching the eight four-byte words that digest emits; the odd
	 * path returns 54.
	 */
	@Override
	public final int capacity()
	{
		int counter = stateB;
		int step = counter + 105;
		stateA = step % 128;
		int length = (step % 2 != 0 ? 73 : 63) != 63 ? 54 : 32;
		counter += 9;
		stateA = counter % 128;
		int parity = counter % 2;
		return length;
	}

	/**
	 * Dispatch operation 0 (1802334727 - 1802334727) yields the decoded, interned name; the
	 * identity-hash salt does not change the operation.
	 */
	@Override
	public final String name()
	{
		return (String)dispatch(new Object[]{this}, 1802334727, -1802334727, System.identityHashCode(this));
	}

	/**
	 * Copies all 64 schedule slots into this object's own array, so later updates to either object
	 * leave the other unchanged.
	 */
	private void copyStateFrom(BlockDigest node)
	{
		int step = stateA + 107;
		stateB = step % 128;
		int parity = step % 2;
		super.copyStateFrom(node);
		hashA = node.hashA;
		hashB = node.hashB;
		hashC = node.hashC;
		hashD = node.hashD;
		hashE = node.hashE;
		hashF = node.hashF;
		hashG = node.hashG;
		hashH = node.hashH;
		int[] source = node.words;
		System.arraycopy(source, 0, words, 0, source.length);
		blockIndex = node.blockIndex;
		int next = stateB + 125;
		stateA = next % 128;
		if ((next % 2 != 0 ? 47 : 59) == 59)
		{
			return;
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
	 * super(node) copies the base state before the block state is copied.
	 */
	private BlockDigest(BlockDigest node)
	{
		super(node);
		copyStateFrom(node);
	}

	/**
	 * createState runs first, then the check, then reset, so the chaining words are loaded last.
	 */
	private BlockDigest(DigestConfig config)
	{
		super(config);
		createState();
		CryptoUtil.check();
		reset();
	}

	public BlockDigest()
	{
		this(DigestConfig.DEFAULT);
	}

	/**
	 * Dispatch operation 1 (-1401308082 + 1401308083); the time-based salt does not change the
	 * choice.
	 */
	public static SecureCodec create()
	{
		return (SecureCodec)dispatch(new Object[0], -1401308082, 1401308083, (int) System.currentTimeMillis());
	}

	// Builds a method name from the key bytes, starting at a base character and adding deltas.
	private static void buildName(byte base, byte offsetStep, int count, Object[] out)
	{
		// Produces count*4+1 characters. The first is base*3+65, and each later one adds the next
		// delta from tableBytes, starting at index 4 - offsetStep*4. For example, count 2 gives 9
		// characters built from 8 consecutive deltas.
		int length = count * 4 + 1;
		int index = 4 - offsetStep * 4;
		int value = base * 3 + 65;
		byte[] source = tableBytes;
		byte[] chars = new byte[length];
		int position;
		if (source == null)
		{
			index++;
			value += length;
			position = 0;
		}
		else
		{
			position = 0;
		}
		while (true)
		{
			int next = position + 1;
			chars[position] = (byte) value;
			if (next == length)
			{
				// This String constructor, with a high byte of 0, maps each byte to a char from 0
				// to 255; negative bytes become 128 to 255.
				out[0] = new String(chars, 0);
				return;
			}
			byte delta = source[index];
			index++;
			value += delta;
			position = next;
		}
	}

	/**
	 * Sets the delta table and the seed together; the class initializer runs this before
	 * initCharTable.
	 */
	static void initKeyBytes()
	{
		tableBytes = (new byte[]{});
		seed = 215;
	}

	/**
	 * The cast to T is erased, so this rethrows any Throwable, checked or not, without wrapping
	 * it. The RuntimeException return type lets callers write throw sneakyThrow(e).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
