/*
 * Rebuilds a parent node from two child nodes, and folds a table of byte values into one node by
 * combining neighbours level by level. It also rebuilds the messages of the exceptions thrown on
 * bad input. splitBlocks wraps each table value in a SecretKeyHolder and calls combineBlocks on
 * adjacent pairs, rebuilding a SecureBlock address for each pair and each level. combineBlocks
 * turns three variants of that address into a key and two masks through the cipher's transform
 * step. It masks both children, then runs the cipher's process step over their concatenation.
 * decode and decodeName rebuild text from static tables and memoize reflective Method lookups in
 * ReflectCache.cache. All counters are static and shared by every call.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Holds only static state; callers use combineBlocks and splitBlocks, while decode, decodeName and
 * rethrow serve them internally.
 */
final class StringDecryptor9 {
	/**
	 * Delta table read by decodeName; each byte is added to the running character value.
	 */
	private static byte[] dataBytes;
	private static int keySeed;
	/**
	 * Sixteen-bit encoded values that decode reads, walking state.index downward, whenever
	 * keyBytes is null.
	 */
	private static short[] shortTable;
	/**
	 * Rolling counters kept in 0..127 by the % 128 steps inside decode; the parity of indexA
	 * decides the adjust branch.
	 */
	private static int indexA;
	private static int indexB;
	/**
	 * Counters kept in 0..127 by combineBlocks and splitBlocks; the parity of counterB plus a
	 * fixed step decides whether those methods return.
	 */
	private static int counterA;
	private static int counterB;
	/**
	 * Used only after XOR with a 64-bit constant; the later (int) or (byte) cast keeps just the
	 * low 32 or 8 bits of that result.
	 */
	private static int offsetKey;
	private static int seedKey;
	/**
	 * Passed as the third argument of the reflective append call in decode.
	 */
	private static int offset;
	/**
	 * Encoded bytes for decode; when non-null, decode reads characters from here instead of from
	 * shortTable.
	 */
	private static byte[] keyBytes;

	static {
		// initTables runs first, so dataBytes is filled before any later step that might call
		// decodeName.
		initTables();
		indexA = 0;
		indexB = 1;
		counterA = 0;
		counterB = 1;
		offsetKey = -944209449;
		seedKey = 71961129;
		offset = 1480127250;
		keyBytes = new byte[]{};
	}

	// Decodes an encoded message and stores it in result[0].
	private static void decode(byte xorKey, int lengthKey, int appendKey, int start, short addKey, Object[] result) {
		// Every Throwable, checked or not, leaves through rethrow, so this method needs no throws
		// clause.
		try {
			// DecodeState carries index, current, previous and count between this method and the
			// reflective append call it is passed to.
			DecodeState state = new DecodeState();
			StringBuilder builder = new StringBuilder();
			int seed = StringDecryptor9.seedKey;
			Throwable error;
			decoding: {
				int charCount;
				try {
					// The slots are filled in reverse, but by index, so the call receives
					// (lengthKey, seedKey) as two ints.
					Object[] args = new Object[2];
					args[1] = seed;
					args[0] = lengthKey;
					Map cache = ReflectCache.cache;
					// The Method is memoized under a fixed int key, so the class lookup and name
					// decoding run only when the map has no entry for that key yet.
					Object method = cache.get(1450409688);
					if (method == null) {
						int classKey = 67 - View.getDefaultSize(0, 0);
						float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
						// Each sign comparison maps a platform value to -1, 0 or 1, so every
						// lookup argument differs from its literal by at most one.
						Class type = (Class) ReflectCache.lookup(classKey,
								(char) ((complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 38944),
								829 - View.resolveSizeAndState(0, 0, 0));
						byte lengthArg = (byte) 0;
						byte valueArg = (byte) (lengthArg + 1);
						Object[] nameResult = new Object[1];
						decodeName(lengthArg, valueArg, (byte) (valueArg - 1), nameResult);
						String name = (String) nameResult[0];
						Class[] parameterTypes = new Class[2];
						// The chained assignment sets both parameter types to int, matching the
						// two ints placed in args.
						parameterTypes[1] = parameterTypes[0] = int.class;
						method = type.getMethod(name, parameterTypes);
						cache.put(1450409688, method);
					}
					// A null receiver means the target is a static method; its boxed result is
					// cast to Integer, and any failure is caught just below.
					charCount = (Integer) ((Method) method).invoke(null, args);
				} catch (Throwable thrown) {
					// Reflection wraps exceptions from the target in InvocationTargetException;
					// leaving the labelled block with error lets the code after it unwrap the
					// cause.
					error = thrown;
					break decoding;
				}
				int adjust;
				// adjust is 1 only when the count is -1 and indexA + 7 is odd; indexB records that
				// step.
				if (charCount == -1) {
					int step = indexA + 7;
					indexB = step % 128;
					if (step % 2 != 0) {
						adjust = 1;
					} else {
						adjust = 0;
					}
				} else {
					adjust = 0;
				}
				if (adjust != 0) {
					int step = indexA + 1;
					indexB = step % 128;
					// This point is reached only with indexA even, because adjust needs indexA + 7
					// to be odd and indexA has not changed since. So indexA + 1 is odd and the
					// throw is skipped.
					if (step % 2 == 0) {
						try {
							throw null;
						} catch (Throwable thrown) {
							throw thrown;
						}
					}
					// When keyBytes is non-null, each byte is passed through a second reflective
					// static method taking one int, building a decoded copy.
					byte[] table = keyBytes;
					if (table != null) {
						int length = table.length;
						byte[] decoded = new byte[length];
						for (int position = 0; position < length; position++) {
							int tick = indexB + 81;
							indexA = tick % 128;
							int parity = tick % 2;
							byte encoded = table[position];
							byte decodedByte;
							try {
								// Widening the byte sign-extends it, so negative table bytes
								// arrive as negative ints.
								Object[] args = {(int) encoded};
								Map cache = ReflectCache.cache;
								Object method = cache.get(41066018);
								if (method == null) {
									Class type = (Class) ReflectCache.lookup(27
											- (ViewConfiguration.getScrollBarSize() >> 8),
											(char) (52538 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)),
											(ViewConfiguration.getTapTimeout() >> 16) + 2165);
									byte lengthArg = (byte) 0;
									byte valueArg = (byte) lengthArg;
									Object[] nameResult = new Object[1];
									decodeName(lengthArg, valueArg, (byte) valueArg, nameResult);
									method = type.getMethod((String) nameResult[0], int.class);
									cache.put(41066018, method);
								}
								decodedByte = (Byte) ((Method) method).invoke(null, args);
							} catch (Throwable thrown) {
								error = thrown;
								break decoding;
							}
							decoded[position] = decodedByte;
						}
						table = decoded;
					}
					// With a table, the count is read from keyBytes at an index that the same
					// two-int method computes from (start, offsetKey). Without one, shortTable is
					// indexed directly.
					if (table != null) {
						byte[] source = keyBytes;
						int offsetValue = StringDecryptor9.offsetKey;
						int tableIndex;
						try {
							Object[] args = new Object[2];
							args[1] = offsetValue;
							args[0] = start;
							Map cache = ReflectCache.cache;
							Object method = cache.get(1450409688);
							if (method == null) {
								Class type = (Class) ReflectCache.lookup((ViewConfiguration.getPressedStateDuration()
										>> 16) + 67, (char) (38944 - TextUtils.indexOf("", "", 0, 0)),
										829 - (ViewConfiguration.getWindowTouchSlop() >> 8));
								byte lengthArg = (byte) 0;
								byte valueArg = (byte) (lengthArg + 1);
								Object[] nameResult = new Object[1];
								decodeName(lengthArg, valueArg, (byte) (valueArg - 1), nameResult);
								String name = (String) nameResult[0];
								Class[] parameterTypes = new Class[2];
								parameterTypes[1] = parameterTypes[0] = int.class;
								method = type.getMethod(name, parameterTypes);
								cache.put(1450409688, method);
							}
							tableIndex = (Integer) ((Method) method).invoke(null, args);
						} catch (Throwable thrown) {
							error = thrown;
							break decoding;
						}
						// The sum is narrowed to byte, so this count lies in -128..127; in the
						// shortTable branch it is narrowed to short instead.
						charCount = (byte) ((byte) (int) (source[tableIndex]
								^ 0xf0a445a3044a0a79L) + (int) (StringDecryptor9.seedKey ^ 0xf0a445a3044a0a79L));
					} else {
						charCount = (short) ((short) (int) (shortTable[start + (int) (StringDecryptor9.offsetKey ^ 0xf0a445a3044a0a79L)]
								^ 0xf0a445a3044a0a79L) + (int) (StringDecryptor9.seedKey ^ 0xf0a445a3044a0a79L));
					}
				}
				// A zero or negative count skips all decoding, and result[0] gets an empty string.
				if (charCount > 0) {
					// The loop below reads charCount - 1 entries downward from this index.
					// Example: start 10, count 4, offset term 0, adjust 0 gives index 12, and the
					// loop reads 12, 11 and 10.
					state.index = start + charCount - 2 + (int) (StringDecryptor9.offsetKey ^ 0xf0a445a3044a0a79L)
							+ (adjust != 0 ? 1 : 0);
					int appendOffset = StringDecryptor9.offset;
					Object appended;
					try {
						// The four arguments are state, appendKey, offset and the builder,
						// matching parameter types (Object, int, int, Object).
						Object[] args = new Object[4];
						args[3] = builder;
						args[2] = appendOffset;
						args[1] = appendKey;
						args[0] = state;
						Map cache = ReflectCache.cache;
						Object method = cache.get(1865008631);
						if (method == null) {
							long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
							Class type = (Class) ReflectCache.lookup((packedPositionForGroup < 0L ? -1
									: packedPositionForGroup == 0L ? 0 : 1) + 41,
									(char) TextUtils.indexOf("", "", 0, 0),
									(ViewConfiguration.getScrollBarSize() >> 8) + 182);
							Class[] parameterTypes = new Class[4];
							parameterTypes[0] = Object.class;
							parameterTypes[2] = parameterTypes[1] = int.class;
							parameterTypes[3] = Object.class;
							method = type.getMethod("", parameterTypes);
							cache.put(1865008631, method);
						}
						appended = ((Method) method).invoke(null, args);
					} catch (Throwable thrown) {
						error = thrown;
						break decoding;
					}
					((StringBuilder) appended).append(state.current);
					state.previous = state.current;
					byte[] table = keyBytes;
					if (table != null) {
						int length = table.length;
						byte[] decoded = new byte[length];
						// The ternary form is just position < length; each byte is XORed with the
						// low 8 bits of the constant.
						for (int position = 0; (position < length ? 0 : 1) != 1; position++) {
							int tick = indexB + 93;
							indexA = tick % 128;
							int parity = tick % 2;
							decoded[position] = (byte) (int) (table[position] ^ 0xf0a445a3044a0a79L);
						}
						table = decoded;
					}
					int hasTable = table != null ? 1 : 0;
					// count starts at 1 because the first character was already appended above.
					state.count = 1;
					while (state.count < charCount) {
						if ((hasTable != 0 ? 0 : 1) != 1) {
							// The post-decrement moves state.index one entry down for the next
							// character.
							byte value = (byte) (int) (keyBytes[state.index--]
									^ 0xf0a445a3044a0a79L);
							// Each character is the previous one plus the masked entry, narrowed
							// to char. Example: previous 65, value 3, addKey 0, xorKey 0 gives 68.
							state.current = (char) (state.previous + ((byte) (value + addKey) ^ xorKey));
						} else {
							short value = (short) (int) (shortTable[state.index--] ^ 0xf0a445a3044a0a79L);
							state.current = (char) (state.previous + ((short) (value + addKey) ^ xorKey));
						}
						builder.append(state.current);
						state.previous = state.current;
						state.count++;
					}
				}
				// The string leaves through result[0] rather than a return value, which is how
				// every caller in this file reads it.
				result[0] = builder.toString();
				return;
			}
			// An unwrapped cause is thrown in place of the reflection wrapper; when there is none,
			// the error itself is thrown.
			Throwable cause = error.getCause();
			if (cause != null) {
				throw cause;
			}
			throw error;
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	// Hashes two sibling nodes into their parent, using a key and masks derived from the address.
	static SecretKeyHolder combineBlocks(BlockCipher2 cipher, SecretKeyHolder left, SecretKeyHolder right, BinaryRecord address) {
		// current starts as the given address. An address that is neither SecureBlock nor Payload2
		// is used unchanged for all three transform calls, so key and both masks then come from
		// the same bytes.
		BinaryRecord current = address;
		// This counter step runs on every call, including those that end in an exception.
		int entry = counterB + 121;
		counterA = entry % 128;
		int entryParity = entry % 2;
		int oddMarker = 1;
		if (left != null) {
			if (right != null) {
				// Both children must give the same Integer from the dispatch call with these ids;
				// otherwise the call fails with IllegalStateException.
				if (((Integer) SecretKeyHolder.dispatch(new Object[]{left}, -1126281785, 1126281785, System.identityHashCode(left)))
						.intValue() == ((Integer) SecretKeyHolder.dispatch(new Object[]{right}, -1126281785, 1126281785,
						System.identityHashCode(right))).intValue()) {
					if (address != null) {
						// The same cipher table is the first input to all three transform calls
						// below.
						byte[] seed = cipher.getTable();
						if (address instanceof SecureBlock) {
							SecureBlock block = (SecureBlock) address;
							// Copies the two leading fields of the address into a fresh builder;
							// the three dispatch steps then copy header, body and footer offsets,
							// and withValueC(0) marks this variant.
							SecureBlock.Part builder = (SecureBlock.Part) ((SecureBlock.Part) new SecureBlock.Part()
									.withValueA(((Integer) BinaryRecord.dispatch(new Object[]{block},
									1438175357, -1438175357, System.identityHashCode(block))).intValue()))
									.withValueB(((Long) BinaryRecord.dispatch(new Object[]{block},
									1062341323, -1062341321, System.identityHashCode(block))).longValue());
							int lTreeAddress = block.getHeaderOffset();
							SecureBlock.Part withAddress = (SecureBlock.Part) SecureBlock.Part.dispatch(new Object[]{builder, Integer.valueOf(lTreeAddress)},
									399990156, -399990149, lTreeAddress);
							int treeHeight = block.getBodyOffset();
							SecureBlock.Part withHeight = (SecureBlock.Part) SecureBlock.Part.dispatch(new Object[]{withAddress,
									Integer.valueOf(treeHeight)}, -1191277791, 1191277799,
									treeHeight);
							int treeIndex = block.getFooterOffset();
							SecureBlock.Part masked = (SecureBlock.Part) ((SecureBlock.Part) SecureBlock.Part.dispatch(new Object[]{withHeight,
									Integer.valueOf(treeIndex)}, -1957684824, 1957684830,
									treeIndex)).withValueC(0);
							current = (SecureBlock) (BinaryRecord) SecureBlock.Part.dispatch(new Object[]{masked}, -965732380,
									965732385, System.identityHashCode(masked));
						} else if (address instanceof Payload2) {
							Payload2 payload = (Payload2) address;
							Payload2.Listener builder = (Payload2.Listener) ((Payload2.Listener) new Payload2.Listener()
									.withValueA(((Integer) BinaryRecord.dispatch(new Object[]{payload},
									1438175357, -1438175357, System.identityHashCode(payload))).intValue()))
									.withValueB(((Long) BinaryRecord.dispatch(new Object[]{payload},
									1062341323, -1062341321, System.identityHashCode(payload))).longValue());
							int treeHeight = ((Integer) Payload2.dispatch(new Object[]{payload}, 1298341357, -1298341355,
									System.identityHashCode(payload))).intValue();
							Payload2.Listener withHeight = (Payload2.Listener) Payload2.Listener.dispatch(new Object[]{builder,
									treeHeight}, 107704168, -107704164, treeHeight);
							int treeIndex = ((Integer) Payload2.dispatch(new Object[]{payload}, 668503945, -668503944,
									System.identityHashCode(payload))).intValue();
							Payload2.Listener masked = (Payload2.Listener) ((Payload2.Listener) Payload2.Listener.dispatch(new Object[]{withHeight,
									treeIndex}, -2072838288, 2072838290, treeIndex)).withValueC(0);
							current = (Payload2) (BinaryRecord) Payload2.Listener.dispatch(new Object[]{masked},
									-1701405519, 1701405524, System.identityHashCode(masked));
						}
						// The variant with valueC 0 yields the key for the final process call.
						byte[] key = cipher.getBlockCipher().transform(seed, current.toBytes());
						if (current instanceof SecureBlock) {
							SecureBlock block = (SecureBlock) current;
							SecureBlock.Part builder = (SecureBlock.Part) ((SecureBlock.Part) new SecureBlock.Part()
									.withValueA(((Integer) BinaryRecord.dispatch(new Object[]{block},
									1438175357, -1438175357, System.identityHashCode(block))).intValue()))
									.withValueB(((Long) BinaryRecord.dispatch(new Object[]{block},
									1062341323, -1062341321, System.identityHashCode(block))).longValue());
							int lTreeAddress = block.getHeaderOffset();
							SecureBlock.Part withAddress = (SecureBlock.Part) SecureBlock.Part.dispatch(new Object[]{builder, Integer.valueOf(lTreeAddress)},
									399990156, -399990149, lTreeAddress);
							int treeHeight = block.getBodyOffset();
							SecureBlock.Part withHeight = (SecureBlock.Part) SecureBlock.Part.dispatch(new Object[]{withAddress,
									Integer.valueOf(treeHeight)}, -1191277791, 1191277799,
									treeHeight);
							int treeIndex = block.getFooterOffset();
							SecureBlock.Part masked = (SecureBlock.Part) ((SecureBlock.Part) SecureBlock.Part.dispatch(new Object[]{withHeight,
									Integer.valueOf(treeIndex)}, -1957684824, 1957684830,
									treeIndex)).withValueC(1);
							current = (SecureBlock) (BinaryRecord) SecureBlock.Part.dispatch(new Object[]{masked}, -965732380,
									965732385, System.identityHashCode(masked));
							int tick = counterA + 37;
							// counterB's only update adds 158 in total (121 plus 37) before % 128,
							// so it keeps its odd start value's parity.
							counterB = tick % 128;
							int tickParity = tick % 2;
						} else if (current instanceof Payload2) {
							Payload2 payload = (Payload2) current;
							Payload2.Listener builder = (Payload2.Listener) ((Payload2.Listener) new Payload2.Listener()
									.withValueA(((Integer) BinaryRecord.dispatch(new Object[]{payload},
									1438175357, -1438175357, System.identityHashCode(payload))).intValue()))
									.withValueB(((Long) BinaryRecord.dispatch(new Object[]{payload},
									1062341323, -1062341321, System.identityHashCode(payload))).longValue());
							int treeHeight = ((Integer) Payload2.dispatch(new Object[]{payload}, 1298341357, -1298341355,
									System.identityHashCode(payload))).intValue();
							Payload2.Listener withHeight = (Payload2.Listener) Payload2.Listener.dispatch(new Object[]{builder,
									treeHeight}, 107704168, -107704164, treeHeight);
							int treeIndex = ((Integer) Payload2.dispatch(new Object[]{payload}, 668503945, -668503944,
									System.identityHashCode(payload))).intValue();
							Payload2.Listener masked = (Payload2.Listener) ((Payload2.Listener) Payload2.Listener.dispatch(new Object[]{withHeight,
									treeIndex}, -2072838288, 2072838290, treeIndex)).withValueC(1);
							current = (Payload2) (BinaryRecord) Payload2.Listener.dispatch(new Object[]{masked},
									-1701405519, 1701405524, System.identityHashCode(masked));
						}
						byte[] leftMask = cipher.getBlockCipher().transform(seed, current.toBytes());
						if (current instanceof SecureBlock) {
							SecureBlock block = (SecureBlock) current;
							SecureBlock.Part builder = (SecureBlock.Part) ((SecureBlock.Part) new SecureBlock.Part()
									.withValueA(((Integer) BinaryRecord.dispatch(new Object[]{block},
									1438175357, -1438175357, System.identityHashCode(block))).intValue()))
									.withValueB(((Long) BinaryRecord.dispatch(new Object[]{block},
									1062341323, -1062341321, System.identityHashCode(block))).longValue());
							int lTreeAddress = block.getHeaderOffset();
							SecureBlock.Part withAddress = (SecureBlock.Part) SecureBlock.Part.dispatch(new Object[]{builder, Integer.valueOf(lTreeAddress)},
									399990156, -399990149, lTreeAddress);
							int treeHeight = block.getBodyOffset();
							SecureBlock.Part withHeight = (SecureBlock.Part) SecureBlock.Part.dispatch(new Object[]{withAddress,
									Integer.valueOf(treeHeight)}, -1191277791, 1191277799,
									treeHeight);
							int treeIndex = block.getFooterOffset();
							SecureBlock.Part masked = (SecureBlock.Part) ((SecureBlock.Part) SecureBlock.Part.dispatch(new Object[]{withHeight,
									Integer.valueOf(treeIndex)}, -1957684824, 1957684830,
									treeIndex)).withValueC(2);
							current = (SecureBlock) (BinaryRecord) SecureBlock.Part.dispatch(new Object[]{masked}, -965732380,
									965732385, System.identityHashCode(masked));
						} else if (current instanceof Payload2) {
							Payload2 payload = (Payload2) current;
							Payload2.Listener builder = (Payload2.Listener) ((Payload2.Listener) new Payload2.Listener()
									.withValueA(((Integer) BinaryRecord.dispatch(new Object[]{payload},
									1438175357, -1438175357, System.identityHashCode(payload))).intValue()))
									.withValueB(((Long) BinaryRecord.dispatch(new Object[]{payload},
									1062341323, -1062341321, System.identityHashCode(payload))).longValue());
							int treeHeight = ((Integer) Payload2.dispatch(new Object[]{payload}, 1298341357, -1298341355,
									System.identityHashCode(payload))).intValue();
							Payload2.Listener withHeight = (Payload2.Listener) Payload2.Listener.dispatch(new Object[]{builder,
									treeHeight}, 107704168, -107704164, treeHeight);
							int treeIndex = ((Integer) Payload2.dispatch(new Object[]{payload}, 668503945, -668503944,
									System.identityHashCode(payload))).intValue();
							Payload2.Listener masked = (Payload2.Listener) ((Payload2.Listener) Payload2.Listener.dispatch(new Object[]{withHeight,
									treeIndex}, -2072838288, 2072838290, treeIndex)).withValueC(2);
							current = (Payload2) (BinaryRecord) Payload2.Listener.dispatch(new Object[]{masked},
									-1701405519, 1701405524, System.identityHashCode(masked));
						}
						byte[] rightMask = cipher.getBlockCipher().transform(seed, current.toBytes());
						// digestSize is the block count of the cipher's ChunkDecoder; both child
						// values and both masks must be at least this long.
						int digestSize = ((ChunkDecoder) BlockCipher2.dispatch(new Object[]{cipher},
								599807427, -599807427, System.identityHashCode(cipher))).getBlockCount();
						// Layout example: digestSize 32 gives 64 bytes, with left XOR leftMask in
						// 0..31 and right XOR rightMask in 32..63.
						byte[] combined = new byte[digestSize * 2];
						for (int index = 0; index < digestSize; index++) {
							combined[index] = (byte) (((byte[]) SecretKeyHolder.dispatch(new Object[]{left}, -631291157, 631291158,
									System.identityHashCode(left)))[index] ^ leftMask[index]);
						}
						for (int index = 0; (index < digestSize ? 1 : 0) != 0; index++) {
							combined[index + digestSize] = (byte) (((byte[]) SecretKeyHolder.dispatch(new Object[]{right},
									-631291157, 631291158, System.identityHashCode(right)))[index] ^ rightMask[index]);
						}
						// The masked pair and the key feed the cipher's process step, whose output
						// becomes the parent's value.
						byte[] hashed = cipher.getBlockCipher().process(key, combined);
						int height = left.getTag();
						// The parent takes its tag from the left child.
						SecretKeyHolder parent = new SecretKeyHolder(height, hashed);
						// counterB is odd whenever it is set only by the steps above, so exitStep
						// is even and the parent is returned.
						int exitStep = counterB + 5;
						counterA = exitStep % 128;
						if ((exitStep % 2 == 0 ? 0 : oddMarker) == 0) {
							return parent;
						}
						try {
							throw null;
						} catch (Throwable e) {
							throw e;
						}
					}
					// A null address ends here with a NullPointerException whose message decode
					// rebuilds from these keys.
					long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
					byte xorKey = (byte) (-59 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1));
					int lengthKey = TextUtils.lastIndexOf("", '0', 0) - 64;
					int appendKey = (ViewConfiguration.getLongPressTimeout() >> 16) - 1551038730;
					int start = 1007514721 - TextUtils.indexOf("", '0', 0, 0);
					long uptimeMillis = SystemClock.uptimeMillis();
					short addKey = (short) (87 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1));
					Object[] result;
					Object[] holder = result = new Object[1];
					decode(xorKey, lengthKey, appendKey, start, addKey, result);
					// intern returns the canonical pooled instance of the decoded message.
					String message = ((String) holder[0]).intern();
					throw new NullPointerException(message);
				}
				// Children whose dispatch values differ end here with IllegalStateException.
				byte xorKey = (byte) (49 - Gravity.getAbsoluteGravity(0, 0));
				int lengthKey = Color.red(0) - 46;
				int appendKey = -1551038723 - TextUtils.getCapsMode("", 0, 0);
				long elapsedRealtime = SystemClock.elapsedRealtime();
				int start = (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 1007514758;
				short addKey = (short) ((ViewConfiguration.getTouchSlop() >> 8) + 77);
				Object[] result;
				Object[] holder = result = new Object[1];
				decode(xorKey, lengthKey, appendKey, start, addKey, result);
				String message = ((String) holder[0]).intern();
				throw new IllegalStateException(message);
			}
			// A null right child ends here with NullPointerException.
			byte xorKey = (byte) (-72 - TextUtils.getOffsetAfter("", 0));
			int lengthKey = -67 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
			int appendKey = -1551038714 - TextUtils.lastIndexOf("", '0', 0);
			int start = 1007514747 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
			short addKey = (short) ((ViewConfiguration.getLongPressTimeout() >> 16) - 102);
			Object[] result;
			Object[] holder = result = new Object[1];
			decode(xorKey, lengthKey, appendKey, start, addKey, result);
			String message = ((String) holder[0]).intern();
			throw new NullPointerException(message);
		}
		// A null left child is checked first and ends here.
		float maxVolume = AudioTrack.getMaxVolume();
		byte xorKey = (byte) (-95 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1));
		int lengthKey = (ViewConfiguration.getTapTimeout() >> 16) - 68;
		int appendKey = -1551038720 - (byte) KeyEvent.getModifierMetaStateMask();
		int start = 1007514736 + (ViewConfiguration.getScrollDefaultDelay() >> 16);
		float scrollFriction = ViewConfiguration.getScrollFriction();
		short addKey = (short) (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
		Object[] result;
		Object[] holder = result = new Object[1];
		decode(xorKey, lengthKey, appendKey, start, addKey, result);
		String message = ((String) holder[0]).intern();
		throw new NullPointerException(message);
	}

	// Reduces the table's values pairwise, level by level, to a single node.
	static SecretKeyHolder splitBlocks(BlockCipher2 cipher, KeyedStringTable table, SecureBlock address) {
		// The entry counter step runs before the null checks, so failing calls update it too.
		int entry = counterB + 79;
		counterA = entry % 128;
		int entryParity = entry % 2;
		if (table != null) {
			if (address != null) {
				// The node count comes from the cipher's ChunkDecoder, not from values.length. It
				// must not exceed the table length, and the table needs at least one value because
				// nodes[0] is returned.
				int remaining = ((ChunkDecoder) BlockCipher2.dispatch(new Object[]{cipher}, 599807427, -599807427,
						System.identityHashCode(cipher))).getEndIndex();
				byte[][] values = table.getTable();
				// Every leaf gets tag 0 and wraps its table value.
				SecretKeyHolder[] nodes = new SecretKeyHolder[values.length];
				for (int index = 0; index < values.length; index++) {
					byte[] value = values[index];
					nodes[index] = new SecretKeyHolder(0, value);
				}
				// The first address copies the given one with body offset 0, the given footer
				// offset, and a valueC read through dispatch.
				SecureBlock.Part builder = (SecureBlock.Part) ((SecureBlock.Part) new SecureBlock.Part()
						.withValueA(((Integer) BinaryRecord.dispatch(new Object[]{address}, 1438175357,
						-1438175357, System.identityHashCode(address))).intValue()))
						.withValueB(((Long) BinaryRecord.dispatch(new Object[]{address}, 1062341323,
						-1062341321, System.identityHashCode(address))).longValue());
				int lTreeAddress = address.getHeaderOffset();
				SecureBlock.Part withHeight = (SecureBlock.Part) SecureBlock.Part.dispatch(new Object[]{(SecureBlock.Part) SecureBlock.Part.dispatch(new Object[]{builder,
						Integer.valueOf(lTreeAddress)}, 399990156, -399990149, lTreeAddress), Integer.valueOf(0)}, -1191277791,
						1191277799, 0);
				int treeIndex = address.getFooterOffset();
				SecureBlock.Part masked = (SecureBlock.Part) ((SecureBlock.Part) SecureBlock.Part.dispatch(new Object[]{withHeight,
						Integer.valueOf(treeIndex)}, -1957684824, 1957684830,
						treeIndex))
						.withValueC(((Integer) BinaryRecord.dispatch(new Object[]{address}, -55106114, 55106115,
						System.identityHashCode(address))).intValue());
				SecureBlock current = (SecureBlock) (BinaryRecord) SecureBlock.Part.dispatch(new Object[]{masked}, -965732380,
						965732385, System.identityHashCode(masked));
				while (true) {
					// The loop ends once one node remains, and that node is returned.
					if ((remaining > 1 ? 34 : 0) != 34) {
						SecretKeyHolder root = nodes[0];
						int exitStep = counterB + 113;
						counterA = exitStep % 128;
						// With counterB odd, exitStep is even and the root is returned before the
						// division step below.
						if ((exitStep % 2 != 0 ? 41 : 52) != 41) {
							return root;
						}
						try {
							int trap = 32 / 0;
							return root;
						} catch (Throwable e) {
							throw e;
						}
					}
					int index = 0;
					int half;
					while (true) {
						// remaining does not change inside this loop, so half stays fixed for the
						// whole level.
						half = remaining / 2;
						if (index >= half) {
							break;
						}
						// Each pair gets an address whose footer field is the pair index within
						// the current level.
						SecureBlock.Part levelBuilder = (SecureBlock.Part) ((SecureBlock.Part) new SecureBlock.Part()
								.withValueA(((Integer) BinaryRecord.dispatch(new Object[]{current},
								1438175357, -1438175357, System.identityHashCode(current))).intValue()))
								.withValueB(((Long) BinaryRecord.dispatch(new Object[]{current}, 1062341323,
								-1062341321, System.identityHashCode(current))).longValue());
						int levelLTree = current.getHeaderOffset();
						SecureBlock.Part levelAddress = (SecureBlock.Part) SecureBlock.Part.dispatch(new Object[]{levelBuilder, Integer.valueOf(levelLTree)},
								399990156, -399990149, levelLTree);
						int levelHeight = current.getBodyOffset();
						SecureBlock.Part levelMasked = (SecureBlock.Part) ((SecureBlock.Part) SecureBlock.Part.dispatch(new Object[]{(SecureBlock.Part) SecureBlock.Part.dispatch(new Object[]{levelAddress,
								Integer.valueOf(levelHeight)}, -1191277791, 1191277799,
								levelHeight), Integer.valueOf(index)}, -1957684824, 1957684830, index))
								.withValueC(((Integer) BinaryRecord.dispatch(new Object[]{current}, -55106114,
								55106115, System.identityHashCode(current))).intValue());
						current = (SecureBlock) (BinaryRecord) SecureBlock.Part.dispatch(new Object[]{levelMasked}, -965732380,
								965732385, System.identityHashCode(levelMasked));
						int pair = index * 2;
						// Writing nodes[index] in place is sound because reads use pair and pair +
						// 1, which are never below index, and later pairs read only higher slots.
						nodes[index] = combineBlocks(cipher, nodes[pair], nodes[pair + 1], current);
						index++;
					}
					// With an odd count, the unpaired last node moves up unchanged to slot half.
					if (remaining % 2 == 1) {
						int oddStep = counterB + 97;
						counterA = oddStep % 128;
						int oddParity = oddStep % 2;
						nodes[half] = nodes[remaining - 1];
					}
					// The count halves rounding up. Example: 5 leaves pair twice and carry one,
					// giving 3; then 2; then 1, so nodes[0] is the root.
					remaining = (int) Math.ceil(remaining / 2.0);
					SecureBlock.Part nextBuilder = (SecureBlock.Part) ((SecureBlock.Part) new SecureBlock.Part()
							.withValueA(((Integer) BinaryRecord.dispatch(new Object[]{current}, 1438175357,
							-1438175357, System.identityHashCode(current))).intValue()))
							.withValueB(((Long) BinaryRecord.dispatch(new Object[]{current}, 1062341323,
							-1062341321, System.identityHashCode(current))).longValue());
					int nextLTree = current.getHeaderOffset();
					SecureBlock.Part nextAddress = (SecureBlock.Part) SecureBlock.Part.dispatch(new Object[]{nextBuilder, Integer.valueOf(nextLTree)},
							399990156, -399990149, nextLTree);
					// Each level raises the address's body offset by one and keeps its other
					// fields.
					int nextHeight = current.getBodyOffset() + 1;
					SecureBlock.Part nextWithHeight = (SecureBlock.Part) SecureBlock.Part.dispatch(new Object[]{nextAddress, Integer.valueOf(nextHeight)},
							-1191277791, 1191277799, nextHeight);
					int nextIndex = current.getFooterOffset();
					SecureBlock.Part nextMasked = (SecureBlock.Part) ((SecureBlock.Part) SecureBlock.Part.dispatch(new Object[]{nextWithHeight,
							Integer.valueOf(nextIndex)}, -1957684824, 1957684830,
							nextIndex))
							.withValueC(((Integer) BinaryRecord.dispatch(new Object[]{current}, -55106114,
							55106115, System.identityHashCode(current))).intValue());
					current = (SecureBlock) (BinaryRecord) SecureBlock.Part.dispatch(new Object[]{nextMasked}, -965732380,
							965732385, System.identityHashCode(nextMasked));
				}
			}
			// A non-null table with a null address ends here with NullPointerException.
			byte xorKey = (byte) (-16777276 - Color.rgb(0, 0, 0));
			int lengthKey = -65 - Color.alpha(0);
			int appendKey = View.MeasureSpec.makeMeasureSpec(0, 0) - 1551038730;
			long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
			int start = 1007514723 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
			short addKey = (short) (Color.argb(0, 0, 0, 0) + 86);
			Object[] result;
			Object[] holder = result = new Object[1];
			decode(xorKey, lengthKey, appendKey, start, addKey, result);
			String message = ((String) holder[0]).intern();
			throw new NullPointerException(message);
		}
		// A null table is checked first and ends here.
		byte xorKey = (byte) (View.combineMeasuredStates(0, 0) + 95);
		long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
		int lengthKey = -64 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1);
		long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
		int appendKey = -1551038714 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1);
		int start = View.MeasureSpec.makeMeasureSpec(0, 0) + 1007514706;
		float scrollFriction = ViewConfiguration.getScrollFriction();
		short addKey = (short) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) - 110);
		Object[] result;
		Object[] holder = result = new Object[1];
		decode(xorKey, lengthKey, appendKey, start, addKey, result);
		String message = ((String) holder[0]).intern();
		throw new NullPointerException(message);
	}

	// Builds a reflective member name from the data table and stores it in result[0].
	private static void decodeName(int lengthKey, short valueKey, short indexKey, Object[] result) {
		// Example: lengthKey -1 gives length 5, so four deltas are read after the first value.
		// Each deltaKey step of one shifts the start value by 3 and the read position by 3.
		int length = 1 - lengthKey * 4;
		byte[] source = dataBytes;
		int value = 105 - valueKey * 3;
		int position = 4 - indexKey * 3;
		byte[] chars = new byte[length];
		int index = -1;
		int last = length - 1;
		// Without a table, the read position and start value are shifted by fixed amounts before
		// the loop.
		if (source == null) {
			position++;
			value = last + value;
		}
		while (true) {
			index++;
			// Only the low 8 bits of the running value are stored.
			chars[index] = (byte) value;
			if (index == last) {
				// With a high byte of 0, the String(byte[], int) constructor maps each byte to a
				// char in 0..255.
				result[0] = new String(chars, 0);
				return;
			}
			// Deltas are read sequentially from position, so the table needs at least length - 1
			// bytes from there.
			byte delta = source[position];
			position++;
			value += delta;
		}
	}

	/**
	 * Called first by the static initializer, before the remaining fields are given their start
	 * values.
	 */
	static void initTables() {
		dataBytes = new byte[]{};
		keySeed = 98;
	}

	/**
	 * The unchecked cast to the erased type T lets checked exceptions escape undeclared. The
	 * RuntimeException return type lets callers write throw rethrow(x), so the compiler sees the
	 * path end.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
