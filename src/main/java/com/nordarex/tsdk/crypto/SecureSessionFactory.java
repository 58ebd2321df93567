package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.Map;

/**
 * Builds session pairs around a SecureRandom that attach obtains from a SeedSource through
 * SeedSource.dispatch. createSession wraps that random in a new Encryptor, gets a Decryptor from
 * it, and returns both in a SessionPair. attach also decodes a string with decodeString, passes
 * the interned result to a constructor with 128 and DigestConfig.DEFAULT, and runs
 * CryptoUtil.check. decodeString resolves its helper methods reflectively and caches them in
 * ReflectionCache.methods under integer keys. The static counters stay within 0..127, only drive
 * parity tests, and are shared by every instance.
 */
public final class SecureSessionFactory {

	/**
	 * Null until attach runs, so calling createSession first hands Encryptor a null.
	 */
	private SecureRandom random;

	public final SessionPair createSession() {
		Encryptor encryptor = new Encryptor(random);
		Decryptor decryptor = encryptor.createDecryptor();
		SessionPair session = new SessionPair(decryptor, encryptor);
		int counter = baseIndex + 81;
		altIndex = counter % 128;
		int parity = counter % 2;
		return session;
	}

	public final void attach(SeedSource seedSource) {
		random = (SecureRandom) SeedSource.dispatch(new Object[]{seedSource}, 1555409170, -1555409170,
			System.identityHashCode(seedSource));
		// length is the high half of the key-repeat timeout plus 12, and it sets how many
		// characters decodeString keeps from its output.
		int length = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 12;
		Object[] decoded = new Object[1];
		decodeString("", length, decoded);
		new ObfuscatedText(
			((String) decoded[0]).intern(),
			128,
			null,
			DigestConfig.DEFAULT
		);
		CryptoUtil.check();
		int counter = baseIndex + 123;
		altIndex = counter % 128;
		if (counter % 2 != 0) {
			return;
		}
		throw null;
	}

	public SecureSessionFactory() {
	}

	static {
		initStatics();
	}

	/*
	Decodes an obfuscated string two characters at a time. Each pair runs
	through 16 rounds whose mixing steps are resolved reflectively and cached;
	the cursor is then advanced through another reflectively resolved method.
	*/
	private static void decodeString(String encoded, int length, Object[] result) {
		try {
			Object source;
			if (encoded != null) {
				int counter = rotateIndexB + 21;
				rotateIndexA = counter % 128;
				if (counter % 2 != 0) {
					encoded.toCharArray();
					throw null;
				}
				source = encoded.toCharArray();
			} else {
				// A null input stays null here, so input.length raises NullPointerException, which
				// the outer catch rethrows.
				source = encoded;
			}
			char[] input = (char[]) source;
			Cursor x = new Cursor();
			char[] out = new char[input.length];
			x.index = 0;
			char[] pair = new char[2];
			// The loop reads input[index + 1], so the input must have even length, and it ends
			// only when the reflective call below moves x.index forward.
			while (x.index < input.length) {
				int index = x.index;
				pair[0] = input[index];
				pair[1] = input[index + 1];
				int counter = rotateIndexA + 57;
				rotateIndexB = counter % 128;
				int parity = counter % 2;
				// sum starts at 0xE390 and drops by 0x9E37 after each of the 16 rounds, so each
				// round mixes in a different value.
				int sum = 0xE390;
				for (int i = 0; i < 16; i++) {
					char high = pair[1];
					char low = pair[0];
					// + binds tighter than ^, so this is (low + sum) XOR ((low << 4) + a mask);
					// the mask is the low 16 bits of the long XOR, kept by the char cast.
					int mixed = low + sum ^ (low << 4) + (char) (int) (xorMaskB ^ 0x8c7f1b8cf2d29489L);
					int shifted = low >>> 5;
					Map cache;
					char first;
					try {
						cache = ReflectionCache.methods;
						// The method is looked up once and cached, and later rounds and later
						// pairs reuse it.
						Object method = cache.get(278554171);
						if (method == null) {
							int classId = ExpandableListView.getPackedPositionType(0L) + 43;
							char seed = (char) (52893 - TextUtils.getOffsetAfter("", 0));
							long timeout = ViewConfiguration.getGlobalActionKeyTimeout();
							Class type = (Class) ReflectionCache.loadClass(classId, seed,
								340 - (timeout < 0L ? -1 : timeout == 0L ? 0 : 1));
							method = type.getMethod("", int.class, int.class, int.class, int.class);
							cache.put(278554171, method);
						}
						first = (Character) ((Method) method).invoke(null, (int) high, mixed, shifted, (int) xorMaskA);
					} catch (Throwable e) {
						// Reflective calls wrap the target's exception, so the cause is rethrown
						// to surface the original error.
						Throwable cause = e.getCause();
						throw cause != null ? cause : e;
					}
					pair[1] = first;
					char current = pair[0];
					int mixedSecond = first + sum ^ (first << 4) + (char) (int) (xorMaskC ^ 0x8c7f1b8cf2d29489L);
					int shiftedSecond = first >>> 5;
					char second;
					try {
						// This uses the same cache key as the first half, so after the first round
						// the lookup hits and the class lookup is skipped.
						Object method = cache.get(278554171);
						if (method == null) {
							int classId = 42 - android.os.Process.getGidForName("");
							char seed = (char) (Color.green(0) + 52893);
							long timeout = ViewConfiguration.getZoomControlsTimeout();
							Class type = (Class) ReflectionCache.loadClass(classId, seed,
								340 - (timeout < 0L ? -1 : timeout == 0L ? 0 : 1));
							method = type.getMethod("", int.class, int.class, int.class, int.class);
							cache.put(278554171, method);
						}
						second = (Character) ((Method) method).invoke(null, (int) current, mixedSecond, shiftedSecond,
							(int) xorMaskD);
					} catch (Throwable e) {
						Throwable cause = e.getCause();
						throw cause != null ? cause : e;
					}
					pair[0] = second;
					sum -= 0x9E37;
					int next = rotateIndexB + 17;
					rotateIndexA = next % 128;
					int nextParity = next % 2;
				}
				int position = x.index;
				// Both characters go back to the positions they were read from, so the output
				// keeps the input's layout.
				out[position] = pair[0];
				out[position + 1] = pair[1];
				try {
					Map cache = ReflectionCache.methods;
					Object method = cache.get(575768547);
					if (method == null) {
						Class type = (Class) ReflectionCache.loadClass(39 - TextUtils.getOffsetBefore("", 0),
							(char) View.MeasureSpec.makeMeasureSpec(0, 0), 1740 - Color.red(0));
						byte zero = (byte) 0;
						Object[] name = new Object[1];
						// The method name comes from decodeChunk and is resolved only once, then
						// cached under its own key.
						decodeChunk(zero, zero, zero, name);
						method = type.getMethod((String) name[0], Object.class, Object.class);
						cache.put(575768547, method);
					}
					((Method) method).invoke(null, x, x);
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					throw cause != null ? cause : e;
				}
			}
			// Only the first length characters are kept, and a length above the output size
			// throws, which the outer catch rethrows.
			result[0] = new String(out, 0, length);
		} catch (Throwable thrown) {
			// Routing through rethrow lets checked exceptions from reflection leave a method that
			// declares none.
			throw rethrow(thrown);
		}
	}

	/**
	 * These are paired counters: each update writes one from the other plus a constant, mod 128.
	 */
	private static int rotateIndexA = 0;
	private static int rotateIndexB = 1;
	private static int baseIndex = 0;
	private static int altIndex = 1;
	private static char xorMaskA=0x9061, xorMaskB=0xac66, xorMaskC=0x3be4, xorMaskD=0xda98;

	private static byte[] decodedBytes;
	private static int seedMarker;

	private static void decodeChunk(short mask, byte delta, short total, Object[] result) {
		byte[] k = decodedBytes;
		// Each output byte is the previous one plus the next table byte, starting at position
		// index; length is 1 - 3*mask, so mask 0 gives a single byte.
		int index = 3 * delta + 4;
		int value = 4 * total + 110;
		int length = 1 - 3 * mask;
		byte[] decoded = new byte[length];
		int lastIndex = length - 1;
		int i = 0;
		if (k == null) {
			value = lastIndex + index;
			index++;
		}
		while (true) {
			decoded[i] = (byte) value;
			// Because the check comes before the table read, a one-byte result never reads the
			// table.
			if (i == lastIndex) {
				break;
			}
			i++;
			value += k[index++];
		}
		// String(byte[], int) places the given high byte, here 0, above each byte, so each char is
		// that byte's unsigned value.
		result[0] = new String(decoded, 0);
	}

	static void initStatics() {
		// Runs from the static initializer, so decodedBytes is non-null before decodeString can
		// reach decodeChunk.
		decodedBytes = new byte[]{};
		seedMarker = 0x84;
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site and the cast is unchecked after
		// erasure, so the throwable passes through unchanged, and the declared return value is
		// never produced.
		throw (T) thrown;
	}
}
