/*
 * Reads one PEM-style block from an InputStream and parses its Base64 body into an Asn1Sequence.
 * readLine splits the byte stream into non-empty lines. findBoundary checks each line against the
 * three Boundary objects built by the constructor. readPem then skips to an opening marker, joins
 * the body lines and decodes them once the matching closing marker appears. Message and marker
 * text is rebuilt at run time by decodeString and Boundary.decodeChars. These call reflectively
 * resolved static methods whose Method objects are cached in the shared ReflectionCache.methods
 * map under fixed integer keys. The static counters are updated modulo 128 throughout, so they
 * stay in 0 to 127, and their parity chooses among branches.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Map;

final class PemReader {
	/**
	 * Key data for decodeName. It is filled by initKeys from the static initializer, so it is set
	 * before any method of this class runs.
	 */
	private static byte[] keyBytes;
	private static int keySeed;
	/**
	 * Counters written by decodeString. Each write stores a sum modulo 128, so they stay in 0 to
	 * 127.
	 */
	private static int cursorA = 0;
	private static int cursorB = 1;
	/**
	 * Counters shared by readPem, findBoundary and readLine. Their parity decides which side of
	 * several if statements runs.
	 */
	private static int indexA = 0;
	private static int indexB = 1;
	/**
	 * Character table that decodeString slices. When it is non-null, every char is first mapped
	 * through a reflective one-argument method before the slice is taken.
	 */
	private static char[] encodedChars = new char[]{};
	/**
	 * Set once in the constructor to three entries. findBoundary searches them in array order, and
	 * the first match wins.
	 */
	private final Boundary[] boundaries;
	static {
		initKeys();
	}
	static void initKeys(){
		keyBytes = new byte[] {};
		keySeed = 209;
	}
	// Builds a reflective member name from the key bytes.
	private static void decodeName(int count, byte seed, byte start, Object[] out) {
		// The first output byte comes from seed. Each later byte is the previous byte minus the
		// next key byte, with keyIndex starting at 3 - start * 4. With count 0, size is 1, so one
		// byte is written and the method returns before the key is read.
		int value = 122 - seed * 3;
		byte[] key = keyBytes;
		int size = 1 - count * 2;
		int keyIndex = 3 - start * 4;
		byte[] result = new byte[size];
		int index = 0;
		// A null key replaces the seed-based starting value with one computed from size and
		// keyIndex.
		if (key == null) {
			value = -size + keyIndex;
		}
		while (true) {
			result[index] = (byte) value;
			index++;
			keyIndex++;
			if (index == size) {
				// The String(byte[], int) constructor gives each char a high byte of 0 and a low
				// byte from the array, so each byte maps to exactly one char.
				out[0] = new String(result, 0);
				return;
			}
			value = -key[keyIndex] + value;
		}
	}
	// Decodes a string from the shared character table; params holds start, length, offset and rotation.
	private static void decodeString(boolean reverse, int[] params, String mask, Object[] out) {
		try {
			// Each call writes cursorA from cursorB, keeping cursorA in 0 to 127.
			int step = cursorB + 1;
			cursorA = step % 128;
			// Each mask byte picks the transform used for the character at the same position: 1
			// selects the method cached under 927710185, anything else the one under 2014389375.
			byte[] maskBytes = mask != null ? mask.getBytes("") : null;
			// The index lives in a CharCursor object rather than a local variable because a
			// reflective method receives the object and advances the index.
			CharCursor position = new CharCursor();
			int start = params[0];
			int length = params[1];
			int offset = params[2];
			int rotation = params[3];
			char[] table = encodedChars;
			Throwable failure;
			// Any reflective failure breaks out of this block to the unwrapping code after it.
			// Normal completion returns from inside the block.
			decode: {
				if (table != null) {
					int tableLength = table.length;
					char[] decodedTable = new char[tableLength];
					int index = 0;
					while (index < tableLength) {
						int branch = cursorA + 103;
						cursorB = branch % 128;
						if (branch % 2 != 0) {
							char encoded = table[index];
							char value;
							try {
								Object[] args = {(int) encoded};
								// Method objects are cached by integer key. getMethod and class
								// resolution run only the first time a key is missing, and later
								// calls reuse the stored Method.
								Map methods = ReflectionCache.methods;
								Object method = methods.get(436394827);
								if (method == null) {
									Class owner = (Class) ReflectionCache.resolveClass(51 - Drawable.resolveOpacity(0, 0),
											(char) (15253 - TextUtils.lastIndexOf("", '0')),
											425 - Long.signum(SystemClock.elapsedRealtimeNanos()));
									Object[] name = new Object[1];
									decodeName(0, (byte) 0x13, (byte) 0, name);
									method = owner.getMethod((String) name[0], int.class);
									methods.put(436394827, method);
								}
								// invoke with a null receiver calls a static method. The boxed
								// result is unboxed as a Character.
								value = (Character) ((Method) method).invoke(null, args);
							} catch (Throwable thrown) {
								failure = thrown;
								break decode;
							}
							decodedTable[index] = value;
							index++;
						} else {
							char encoded = table[index];
							char value;
							try {
								Object[] args = {(int) encoded};
								Map methods = ReflectionCache.methods;
								Object method = methods.get(436394827);
								if (method == null) {
									Class owner = (Class) ReflectionCache.resolveClass(51 - TextUtils.getTrimmedLength(""),
											(char) ((ViewConfiguration.getScrollBarSize() >> 8) + 15254),
											424 - (android.os.Process.myTid() >> 22));
									Object[] name = new Object[1];
									decodeName(0, (byte) 0x13, (byte) 0, name);
									method = owner.getMethod((String) name[0], int.class);
									methods.put(436394827, method);
								}
								value = (Character) ((Method) method).invoke(null, args);
							} catch (Throwable thrown) {
								failure = thrown;
								break decode;
							}
							decodedTable[index] = value;
						}
					}
					// The mapped copy replaces the table only for this call. encodedChars itself
					// is never modified.
					table = decodedTable;
				}
				char[] chars = new char[length];
				// start + length must lie within the table, or arraycopy throws
				// IndexOutOfBoundsException.
				System.arraycopy(table, start, chars, 0, length);
				if (maskBytes != null) {
					char[] masked = new char[length];
					position.index = 0;
					// previous carries the last produced character into the next two-argument
					// call, so each output character depends on the one decoded before it. It
					// starts as '\0'.
					char previous = '\0';
					while (true) {
						int current = position.index;
						if (current >= length) {
							chars = masked;
							break;
						}
						int branch = cursorB + 119;
						cursorA = branch % 128;
						if (maskBytes[current] != 1) {
							char encoded = chars[current];
							char value;
							try {
								Object[] args = new Object[2];
								args[1] = (int) previous;
								args[0] = (int) encoded;
								Map methods = ReflectionCache.methods;
								Object method = methods.get(2014389375);
								if (method == null) {
									Class owner = (Class) ReflectionCache.resolveClass(MotionEvent.axisFromString("") + 70,
											(char) ((ViewConfiguration.getEdgeSlop() >> 16) + 32226),
											934 - (ViewConfiguration.getScrollBarSize() >> 8));
									Object[] name = new Object[1];
									decodeName(0, (byte) 0, (byte) 0, name);
									method = owner.getMethod((String) name[0], int.class, int.class);
									methods.put(2014389375, method);
								}
								value = (Character) ((Method) method).invoke(null, args);
							} catch (Throwable thrown) {
								failure = thrown;
								break decode;
							}
							masked[current] = value;
						} else {
							char encoded = chars[current];
							char value;
							try {
								Object[] args = new Object[2];
								args[1] = (int) previous;
								args[0] = (int) encoded;
								Map methods = ReflectionCache.methods;
								Object method = methods.get(927710185);
								if (method == null) {
									float pointLength = PointF.length(0.0F, 0.0F);
									Class owner = (Class) ReflectionCache.resolveClass(33 - android.os.Process.getGidForName(""),
											(char) Drawable.resolveOpacity(0, 0),
											(pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 1194);
									Object[] name = new Object[1];
									decodeName(0, (byte) 0x12, (byte) 0, name);
									method = owner.getMethod((String) name[0], int.class, int.class);
									methods.put(927710185, method);
								}
								value = (Character) ((Method) method).invoke(null, args);
							} catch (Throwable thrown) {
								failure = thrown;
								break decode;
							}
							masked[current] = value;
						}
						// The value taken is the masked output, not the input character, which
						// keeps the chain built from decoded values.
						previous = masked[position.index];
						// advances position.index
						try {
							// The same CharCursor is passed as both arguments. The cached method
							// uses it to move position.index forward, and the loop ends only when
							// that index reaches length.
							Object[] args = new Object[2];
							args[1] = position;
							args[0] = position;
							Map methods = ReflectionCache.methods;
							Object method = methods.get(625315228);
							if (method == null) {
								method = ((Class) ReflectionCache.resolveClass(51 - Color.red(0),
										(char) Color.argb(0, 0, 0, 0),
										41 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)))
										.getMethod("", Object.class, Object.class);
								methods.put(625315228, method);
							}
							((Method) method).invoke(null, args);
						} catch (Throwable thrown) {
							failure = thrown;
							break decode;
						}
					}
				}
				if (rotation > 0) {
					int branch = cursorB + 63;
					cursorA = branch % 128;
					if (branch % 2 != 0) {
						char[] copy = new char[length];
						System.arraycopy(chars, 1, copy, 1, length);
						int split = length >> rotation;
						System.arraycopy(copy, 0, chars, split, rotation);
						System.arraycopy(copy, rotation, chars, 0, split);
					} else {
						// A left rotation by rotation places. For example, length 5 and rotation 2
						// give split 3: copy[0..1] goes to chars[3..4] and copy[2..4] to
						// chars[0..2], turning abcde into cdeab.
						char[] copy = new char[length];
						System.arraycopy(chars, 0, copy, 0, length);
						int split = length - rotation;
						System.arraycopy(copy, 0, chars, split, rotation);
						System.arraycopy(copy, rotation, chars, 0, split);
					}
				}
				// Reverses the rotated characters into a new array. Example: abc becomes cba.
				if (reverse) {
					char[] reversed = new char[length];
					position.index = 0;
					while (true) {
						int current = position.index;
						if (current >= length) {
							break;
						}
						int branch = cursorB + 55;
						cursorA = branch % 128;
						reversed[current] = chars[length - current - 1];
						current++;
						position.index = current;
					}
					chars = reversed;
				}
				if (offset > 0) {
					for (position.index = 0; position.index < length; position.index++) {
						// params[2] is the same value as offset. Every character is lowered by it
						// after rotation and reversal, so it is the last transform applied.
						chars[position.index] -= params[2];
					}
				}
				out[0] = new String(chars);
				return;
			}
			// Method.invoke wraps exceptions thrown by the target in InvocationTargetException.
			// The original cause is rethrown when there is one, otherwise the caught throwable
			// itself.
			Throwable cause = failure.getCause();
			if (cause != null) {
				throw cause;
			}
			throw failure;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	/**
	 * Holds the opening and closing marker lines for one type name. Lines are matched by prefix.
	 */
	static final class Boundary {
		private static byte[] keyBytes;
		private static int keySeed;
		private static int cursorA = 0;
		private static int cursorB = 1;
		private static int indexC = 0;
		private static int indexD = 1;
		/**
		 * Passed unchanged as the second argument of the per-character transform in decodeChars.
		 */
		private static int theAnswerToEverything = -952213087;
		static {
			initKeys();
		}
		static void initKeys(){
			keyBytes = new byte[] {};
			keySeed = 166;
		}
		// Builds a reflective member name from the key bytes.
		private static void decodeName(short seed, byte count, short start, Object[] out) {
			// With count 0, size is 1 and last is 0, so the loop writes one byte and returns
			// before indexing the key. Seeds 0 and 1 therefore yield two different one-byte names
			// for the two cached methods.
			int keyIndex = 4 - start * 4;
			int value = seed + 108;
			byte[] key = keyBytes;
			int size = 1 - count * 4;
			byte[] result = new byte[size];
			int last = size - 1;
			int index = 0;
			// A null key shifts the start index and lowers the first value by last.
			if (key == null) {
				keyIndex++;
				value += -last;
			}
			while (true) {
				result[index] = (byte) value;
				// The check comes before the key read, so a one-byte name never touches keyBytes.
				if (index == last) {
					out[0] = new String(result, 0);
					return;
				}
				index++;
				byte delta = key[keyIndex];
				keyIndex++;
				value += -delta;
			}
		}
		// Decodes an encoded string by shifting, unmasking, rotating and optionally reversing its characters.
		private static void decodeChars(int rotation, int offset, boolean reverse, String encoded, int length, Object[] out) {
			try {
				int step = cursorB + 31;
				cursorA = step % 128;
				// The result array is sized by length, not by the input. When length is positive,
				// encoded must hold at least length characters or indexing source throws.
				char[] source = encoded != null ? encoded.toCharArray() : null;
				DecodeState decodeState = new DecodeState();
				char[] result = new char[length];
				decodeState.index = 0;
				while (true) {
					int index = decodeState.index;
					Throwable failure;
					decode: {
						if (index < length) {
							// Each input character is raised by offset. The shifted value is
							// stored in result and also recorded in decodeState.current before the
							// transform overwrites result[index].
							char shifted = result[index] = (char) (offset + (decodeState.current = source[index]));
							int key = theAnswerToEverything;
							Map methods;
							char value;
							try {
								Object[] args = new Object[2];
								args[1] = key;
								args[0] = (int) shifted;
								methods = ReflectionCache.methods;
								Object method = methods.get(-1852852329);
								if (method == null) {
									Class owner = (Class) ReflectionCache.resolveClass(44 - View.getDefaultSize(0, 0),
											(char) (android.os.Process.getGidForName("") + 46747),
											725 - TextUtils.indexOf("", ""));
									byte zero = 0;
									Object[] name = new Object[1];
									decodeName(zero, zero, zero, name);
									method = owner.getMethod((String) name[0], int.class, int.class);
									methods.put(-1852852329, method);
								}
								value = (Character) ((Method) method).invoke(null, args);
							} catch (Throwable thrown) {
								failure = thrown;
								break decode;
							}
							result[index] = value;
							// advances decodeState.index
							try {
								Object[] args = new Object[2];
								args[1] = decodeState;
								args[0] = decodeState;
								// Reuses the map reference fetched for the first lookup in the
								// same iteration.
								Object method = methods.get(1146700402);
								if (method == null) {
									Class owner = (Class) ReflectionCache.resolveClass((ViewConfiguration.getLongPressTimeout() >> 16) + 40,
											(char) (ViewConfiguration.getTouchSlop() >> 8),
											Long.signum(SystemClock.elapsedRealtime()) + 474);
									Object[] name = new Object[1];
									decodeName((short) 1, (byte) 0, (short) 0, name);
									method = owner.getMethod((String) name[0], Object.class, Object.class);
									methods.put(1146700402, method);
								}
								((Method) method).invoke(null, args);
							} catch (Throwable thrown) {
								failure = thrown;
								break decode;
							}
							int next = cursorB + 97;
							cursorA = next % 128;
							// The loop re-reads decodeState.index, which only the reflective call
							// advances, so it ends only once that call has moved the index to
							// length.
							continue;
						}
						// This is a left rotation by rotation places. For example, length 6 and
						// rotation 2 copy copy[0..1] to result[4..5] and copy[2..5] to
						// result[0..3], turning abcdef into cdefab. The rotation must not exceed
						// length.
						if (rotation > 0) {
							decodeState.shift = rotation;
							char[] copy = new char[length];
							System.arraycopy(result, 0, copy, 0, length);
							int shift = decodeState.shift;
							System.arraycopy(copy, 0, result, length - shift, shift);
							int rest = decodeState.shift;
							System.arraycopy(copy, rest, result, 0, length - rest);
						}
						if (reverse) {
							int branch = cursorB + 9;
							cursorA = branch % 128;
							char[] reversed;
							// Parity of cursorB + 9 decides whether reversal starts at index 0 or
							// 1.
							if (branch % 2 == 0) {
								reversed = new char[length];
								decodeState.index = 0;
							} else {
								reversed = new char[length];
								decodeState.index = 1;
							}
							while (true) {
								int current = decodeState.index;
								if (current >= length) {
									result = reversed;
									break;
								}
								reversed[current] = result[length - current - 1];
								// advances decodeState.index
								try {
									// Same reflective advance as in the main loop, cached under
									// the same key 1146700402.
									Object[] args = new Object[2];
									args[1] = decodeState;
									args[0] = decodeState;
									Map methods = ReflectionCache.methods;
									Object method = methods.get(1146700402);
									if (method == null) {
										Class owner = (Class) ReflectionCache.resolveClass(ImageFormat.getBitsPerPixel(0) + 41,
												(char) (ViewConfiguration.getJumpTapTimeout() >> 16),
												View.resolveSizeAndState(0, 0, 0) + 475);
										Object[] name = new Object[1];
										decodeName((short) 1, (byte) 0, (short) 0, name);
										method = owner.getMethod((String) name[0], Object.class, Object.class);
										methods.put(1146700402, method);
									}
									((Method) method).invoke(null, args);
								} catch (Throwable thrown) {
									failure = thrown;
									break decode;
								}
							}
						}
						String decoded = new String(result);
						int last = cursorB + 49;
						cursorA = last % 128;
						if (last % 2 == 0) {
							// The decoded text leaves through out[0]; callers read it back from
							// index 0 of their one-element array.
							out[0] = decoded;
							return;
						}
						throw null;
					}
					// Unwraps the cause of a reflective failure before rethrowing, as in
					// decodeString.
					Throwable cause = failure.getCause();
					if (cause != null) {
						throw cause;
					}
					throw failure;
				}
			} catch (Throwable thrown) {
				throw rethrow(thrown);
			}
		}
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
			throw (T) thrown;
		}
		private final String startMarker;
		private final String endMarker;
		/**
		 * Uses startsWith, so a line that begins with the closing marker still matches when other
		 * text follows it. A null str throws NullPointerException.
		 */
		public final boolean matchesEnd(String str) {
			int step = indexD + 111;
			indexC = step % 128;
			boolean matches = str.startsWith(endMarker);
			if (step % 2 != 0) {
				// throws ArithmeticException on this branch
				int unused = 0 / 0;
			}
			return matches;
		}
		public final boolean matchesStart(String str) {
			int step = indexD + 45;
			indexC = step % 128;
			// Uses the same prefix test against the opening marker.
			boolean matches = str.startsWith(startMarker);
			if (step % 2 != 0) {
				// throws ArithmeticException on this branch
				int unused = 10 / 0;
			}
			int next = indexD + 119;
			indexC = next % 128;
			return matches;
		}
		/**
		 * Each marker is assembled as decoded prefix + str + decoded suffix. Every piece comes
		 * from decodeChars with rotation, offset and length computed from platform calls, and
		 * reversal is always requested. The pieces are interned before concatenation.
		 */
		private Boundary(String str) {
			StringBuilder startBuilder = new StringBuilder();
			int startRotation = Long.signum(SystemClock.uptimeMillis()) + 8;
			int startOffset = AndroidCharacter.getMirror('0') + 114;
			int startLength = 10 - TextUtils.lastIndexOf("", '0', 0);
			Object[] startPrefix = new Object[1];
			decodeChars(startRotation, startOffset, true, "", startLength, startPrefix);
			StringBuilder startLine = startBuilder.append(((String) startPrefix[0]).intern()).append(str);
			float maxVolume = AudioTrack.getMaxVolume();
			int suffixRotation = maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1;
			float scrollFriction = ViewConfiguration.getScrollFriction();
			int suffixOffset = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 151;
			int suffixLength = 5 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
			Object[] startSuffix = new Object[1];
			decodeChars(suffixRotation, suffixOffset, true, "", suffixLength, startSuffix);
			startMarker = startLine.append(((String) startSuffix[0]).intern()).toString();
			StringBuilder endBuilder = new StringBuilder();
			int endRotation = 8 - Long.signum(SystemClock.elapsedRealtimeNanos());
			int endOffset = 159 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
			int endLength = 9 - KeyEvent.getDeadChar(0, 0);
			Object[] endPrefix = new Object[1];
			decodeChars(endRotation, endOffset, true, "", endLength, endPrefix);
			StringBuilder endLine = endBuilder.append(((String) endPrefix[0]).intern()).append(str);
			int endSuffixRotation = 1 - (android.os.Process.myTid() >> 22);
			int endSuffixOffset = (android.os.Process.myPid() >> 22) + 152;
			int endSuffixLength = 5 - View.combineMeasuredStates(0, 0);
			Object[] endSuffix = new Object[1];
			decodeChars(endSuffixRotation, endSuffixOffset, true, "", endSuffixLength, endSuffix);
			endMarker = endLine.append(((String) endSuffix[0]).intern()).toString();
		}
	}
	/**
	 * Returns null when shouldReadSingle is false and the stream ends before any marker line, or
	 * when a block has no body lines. Other malformed input raises IOException with a decoded
	 * message.
	 */
	final Asn1Sequence readPem(InputStream source, boolean shouldReadSingle) throws IOException {
		StringBuffer textSoFar = new StringBuffer();
		Boundary boundary = null;
		// Lines before the first marker are skipped. A marker line that is not an opening marker,
		// such as a stray closing line, is rejected.
		while (boundary == null) {
			String next = readLine(source);
			if (next == null) {
				break;
			}
			boundary = findBoundary(next);
			if (boundary != null) {
				int step = indexA + 47;
				indexB = step % 128;
				boolean started = boundary.matchesStart(next);
				if (step % 2 == 0) {
					// throws ArithmeticException on this branch
					int unused = 4 / 0;
				}
				if (!started) {
					Object[] message = new Object[1];
					decodeString(false, new int[0], "", message);
					throw new IOException(((String) message[0]).intern());
				}
			}
		}
		// The stream ended without any marker. This is an error only when shouldReadSingle is set.
		if (boundary == null) {
			if (!shouldReadSingle) {
				int step = indexB + 121;
				indexA = step % 128;
				return null;
			}
			Object[] message = new Object[1];
			decodeString(true, new int[0], "", message);
			throw new IOException(((String) message[0]).intern());
		}
		Boundary endBoundary = null;
		// Body lines are appended with no separator, so the Base64 decoder receives one joined
		// string.
		while (endBoundary == null) {
			String nextLine = readLine(source);
			if (nextLine == null) {
				break;
			}
			// Any marker line ends the body, but it must be the closing marker of the boundary
			// that opened the block. An opening line of another type found here raises
			// IOException.
			endBoundary = findBoundary(nextLine);
			if (endBoundary != null) {
				if (!boundary.matchesEnd(nextLine)) {
					Object[] message = new Object[1];
					decodeString(false, new int[0], "", message);
					throw new IOException(((String) message[0]).intern());
				}
				break;
			}
			textSoFar.append(nextLine);
		}
		// The stream ended inside a block before its closing line.
		if (endBoundary == null) {
			Object[] message = new Object[1];
			decodeString(true, new int[0], "", message);
			throw new IOException(((String) message[0]).intern());
		}
		if (textSoFar.length() == 0) {
			return null;
		}
		int step = indexA + 17;
		indexB = step % 128;
		try {
			// Any exception from Base64 decoding or ASN.1 parsing becomes an IOException. The
			// original exception is not attached as its cause.
			return Asn1Sequence.getInstance(Base64Utils.decode(textSoFar.toString()));
		} catch (Exception e) {
			Object[] message = new Object[1];
			decodeString(true, new int[0], "", message);
			throw new IOException(((String) message[0]).intern());
		}
	}
	/**
	 * Checks each boundary's opening marker before its closing marker and returns the first
	 * boundary that matches either, so which boundary is returned depends on array order.
	 */
	private Boundary findBoundary(String line) {
		for (int i = 0; i != boundaries.length; i++) {
			int step = indexA + 59;
			indexB = step % 128;
			Boundary theBoundary = boundaries[i];
			if (theBoundary.matchesStart(line)) {
				return theBoundary;
			}
			int next = indexB + 37;
			indexA = next % 128;
			if (theBoundary.matchesEnd(line)) {
				return theBoundary;
			}
		}
		int step = indexB + 57;
		indexA = step % 128;
		if (step % 2 == 0) {
			return null;
		}
		throw null;
	}
	/**
	 * Reads one byte at a time and casts it to char, so each byte becomes one char with no charset
	 * decoding.
	 */
	private static String readLine(InputStream source) throws IOException {
		StringBuffer lineBuffer = new StringBuffer();
		while (true) {
			int ch = source.read();
			// Both CR and LF end a line. Every other non-negative byte is appended to the buffer.
			if (ch != '\r') {
				int counter = indexA;
				int step = counter + 59;
				indexB = step % 128;
				if (ch != '\n') {
					counter += 11;
					indexB = counter % 128;
					if (counter % 2 == 0) {
						throw null;
					}
					if (ch >= 0) {
						lineBuffer.append((char) ch);
						int next = indexA + 75;
						indexB = next % 128;
						continue;
					}
				}
			}
			// skip empty lines
			if (ch >= 0) {
				int step = indexB + 41;
				indexA = step % 128;
				if (step % 2 != 0) {
					int length = lineBuffer.length();
					// throws ArithmeticException on this branch
					int unused = 66 / 0;
					if (length == 0) {
						continue;
					}
				} else if (lineBuffer.length() == 0) {
					continue;
				}
			}
			// At end of stream, returns any partial last line, or null when nothing was buffered.
			if (ch < 0) {
				int step = indexA + 53;
				indexB = step % 128;
				if (lineBuffer.length() == 0) {
					int next = indexA + 67;
					indexB = next % 128;
					if (next % 2 != 0) {
						return null;
					}
					throw null;
				}
				return lineBuffer.toString();
			}
			// After a CR, the next byte is peeked using mark and reset. If it is LF, the mark is
			// reset after it, so CRLF is consumed as one line break. Any other byte is pushed back
			// for the next read, which requires a stream that supports mark.
			if (ch == '\r') {
				source.mark(1);
				int eolCheck = source.read();
				if (eolCheck == '\n') {
					int step = indexA + 55;
					indexB = step % 128;
					source.mark(1);
				}
				if (eolCheck > 0) {
					source.reset();
				}
			}
			return lineBuffer.toString();
		}
	}
	/**
	 * Builds three boundaries: one for alg itself, one for a decoded prefix followed by alg, and
	 * one for a standalone decoded type name.
	 */
	PemReader(String alg) {
		Boundary[] found = new Boundary[3];
		found[0] = new Boundary(alg);
		StringBuilder builder = new StringBuilder();
		Object[] prefix = new Object[1];
		decodeString(false, new int[0], "", prefix);
		String prefixedType = builder.append(((String) prefix[0]).intern()).append(alg).toString();
		found[1] = new Boundary(prefixedType);
		Object[] otherType = new Object[1];
		decodeString(true, new int[0], "", otherType);
		found[2] = new Boundary(((String) otherType[0]).intern());
		// The array is assigned only after all three entries are built, so findBoundary never sees
		// a partly filled array.
		boundaries = found;
	}
}
