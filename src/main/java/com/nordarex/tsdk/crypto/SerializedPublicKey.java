/*
 * Holds a public key as an identifier key and raw key bytes, both filled by loadKey from a
 * DigestInfo structure, either at construction or when the object is deserialized. getEncoded
 * builds a DER structure from those two fields. equals and hashCode compare and combine the same
 * two fields. Serialization writes getEncoded's bytes, and readObject feeds them back through
 * loadKey. getFormat and getAlgorithm return strings produced by decodeString, and the static
 * counters stateA and stateB are shared by all instances and advanced by most methods, with their
 * parity choosing which branch runs.
 */
package com.nordarex.tsdk.crypto;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.util.Map;

/**
 * Public key made of a key identifier and raw key bytes; it is serialized through its encoded form.
 */
public final class SerializedPublicKey implements PublicKey, KeyReference {

	/**
	 * Transient, so default serialization skips it and readObject must rebuild it through loadKey;
	 * its raw bytes are always fetched through KeyBytes.dispatch with the same code pair in
	 * getEncoded, hashCode and equals.
	 */
	private transient KeyBytes keyBytes;
	/**
	 * Identifier key taken from the parsed structure; equals compares it with matches, hashCode
	 * hashes it, and getEncoded wraps it when the key bytes carry no name.
	 */
	private transient Key2 key;
	
	
	/**
	 * Creates a new public key from its encoded structure.
	 * 
	 * @param digestInfo the encoded key structure
	 * @throws IOException if the structure cannot be read
	 */
	public SerializedPublicKey(DigestInfo digestInfo) throws IOException {
		// Any IOException from parsing the structure propagates, so no instance exists for input
		// loadKey cannot read.
		loadKey(digestInfo);
	}

	@Override
	public final String getFormat() {
		// The static dispatch ignores its three int arguments and hands this object, as args[0],
		// to decodeAlgorithm.
		return (String) dispatch(new Object[]{this}, 1030920092, -1030920092,
				System.identityHashCode(this));
	}

	@Override
	public final byte[] getEncoded() {
		byte[] encoded = null;
		Asn1Encodable parser;
		try {
			// With no name, the encoding is assembled by hand: the identifier key is wrapped in a
			// CipherProvider and a DerWrapper, that is paired with KeyAlgorithmOid.algorithmKey,
			// and the result is combined with the raw bytes in a DigestInfo.
			if (keyBytes.getName() == null) {
				Key2 algorithmKey = KeyAlgorithmOid.algorithmKey;
				Key2 treeKey = this.key;
				CipherProvider innerId = new CipherProvider(treeKey);
				DerWrapper wrapper = new DerWrapper(innerId);
				CipherProvider outerId = new CipherProvider(algorithmKey, wrapper);
				KeyBytes bytes = this.keyBytes;
				byte[] raw = (byte[]) KeyBytes.dispatch(new Object[]{bytes},
						-1203708322, 1203708322, System.identityHashCode(bytes));
				parser = new DigestInfo(outerId, raw);
			} else {
				int next = stateA + 69;
				stateB = next % 128;
				int parity = next % 2;
				// The branch follows the parity of stateA + 69; for example stateA 0 gives 69,
				// which is odd, so the flag is 80 and PayloadConverter builds the structure.
				if ((parity == 0 ? 77 : 80) == 80) {
					parser = PayloadConverter.convert(this.keyBytes);
				} else {
					PayloadConverter.convert(this.keyBytes);
					try {
						throw null;
					} catch (Throwable e) {
						throw e;
					}
				}
			}
			encoded = parser.getEncoded();
		} catch (IOException e) {
			return encoded;
		}
		int check = stateA + 83;
		stateB = check % 128;
		if (check % 2 == 0) {
			try {
				int trap = 85 / 0;
				return encoded;
			} catch (Throwable e) {
				throw e;
			}
		}
		return encoded;
	}

	@Override
	public final String getAlgorithm() {
		int next = stateA + 69;
		stateB = next % 128;
		int parity = next % 2;
		// For any maximum key code below 65536 the shift yields 0, so 11 characters are requested
		// from decodeString.
		int length = (KeyEvent.getMaxKeyCode() >> 16) + 11;
		Object[] out = new Object[1];
		decodeString("", length, out);
		// Interning makes repeated calls return one shared String instance.
		String algorithm = ((String) out[0]).intern();
		int check = stateB + 109;
		stateA = check % 128;
		if ((check % 2 != 0 ? 0 : 1) != 0) {
			return algorithm;
		}
		try {
			throw null;
		} catch (Throwable e) {
			throw e;
		}
	}
	
	@Override
	public final int hashCode() {
		int next = stateB + 47;
		stateA = next % 128;
		int parity = next % 2;
		int zero = 0;
		int hash;
		// Parity of stateB + 47 picks the formula; from the initial stateB of 1 the sum is 48,
		// which is even, so the key hash plus 37 times the byte hash is used.
		if ((parity != 0 ? 1 : 0) != 0) {
			int keyHash = key.hashCode();
			KeyBytes bytes = this.keyBytes;
			hash = keyHash << ByteArrays.hashOf((byte[]) KeyBytes.dispatch(new Object[]{bytes},
					-1203708322, 1203708322, System.identityHashCode(bytes))) * 84;
		} else {
			int keyHash = key.hashCode();
			KeyBytes bytes = this.keyBytes;
			hash = keyHash + ByteArrays.hashOf((byte[]) KeyBytes.dispatch(new Object[]{bytes},
					-1203708322, 1203708322, System.identityHashCode(bytes))) * 37;
		}
		int check = stateB + 71;
		stateA = check % 128;
		if ((check % 2 != 0 ? 1 : zero) != 1) {
			return hash;
		}
		try {
			throw null;
		} catch (Throwable e) {
			throw e;
		}
	}
	
	@Override
	public final boolean equals(Object that) {
		// Identity short-cut, which skips the shared counter update below.
		if (that == this) {
			return true;
		}
		
		// Null and objects of any other class fail instanceof and give false.
		if ((that instanceof SerializedPublicKey ? 38 : 24) != 38) {
			return false;
		}
		
		int next = stateB + 119;
		stateA = next % 128;
		int branch = next % 2 != 0 ? 1 : 0;
		SerializedPublicKey thatKey = (SerializedPublicKey) that;
		// The comparison path runs when stateB + 119 is even; from the initial stateB of 1 the sum
		// is 120, so branch is 0 and this path runs.
		if (branch != 1) {
			if (key.matches(thatKey.key)) {
				KeyBytes bytes = this.keyBytes;
				byte[] ours = (byte[]) KeyBytes.dispatch(new Object[]{bytes}, -1203708322,
						1203708322, System.identityHashCode(bytes));
				KeyBytes thatBytes = thatKey.keyBytes;
				// Equal only if the identifier keys match and the raw byte arrays hold the same
				// bytes, which is consistent with the hashCode inputs.
				if (ByteArrays.sameBytes(ours,
						(byte[]) KeyBytes.dispatch(new Object[]{thatBytes}, -1203708322,
						1203708322, System.identityHashCode(thatBytes)))) {
					int after = stateA + 5;
					stateB = after % 128;
					int parity = after % 2;
					return true;
				}
			}
			return false;
		}
		key.matches(thatKey.key);
		try {
			throw null;
		} catch (Throwable e) {
			throw e;
		}
	}
	
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		int next = stateA + 83;
		stateB = next % 128;
		int parity = next % 2;
		// Both instance fields are transient, so the default step writes no key data; the key
		// travels only as the encoded array written next, which is null if getEncoded failed.
		out.defaultWriteObject();
		out.writeObject(getEncoded());
		int after = stateA + 59;
		stateB = after % 128;
		int afterParity = after % 2;
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		int next = stateB + 111;
		stateA = next % 128;
		// Branch is 27 when stateB + 111 is even, selecting the first loading path.
		int branch = next % 2 != 0 ? 5 : 27;
		in.defaultReadObject();
		// Reads must follow the order of writeObject: default fields first, then the encoded
		// array.
		byte[] encodedKey = (byte[]) in.readObject();
		
		if (branch != 5) {
			DigestInfo parser = DigestInfo.wrap(encodedKey);
			loadKey(parser);
		} else {
			DigestInfo parser = DigestInfo.wrap(encodedKey);
			loadKey(parser);
			try {
				int trap = 91 / 0;
			} catch (Throwable e) {
				throw e;
			}
		}
		int after = stateA + 51;
		stateB = after % 128;
		int afterParity = after % 2;
	}

	/**
	 * The identifier key comes from a three-step chain: DigestInfo.resolve yields a
	 * CipherProvider, its element is parsed into a DerWrapper, and that wrapper yields the
	 * CipherProvider holding the key. The raw bytes are decoded separately from the same
	 * DigestInfo by ResponseParser.
	 */
	private void loadKey(DigestInfo digestInfo) throws IOException {
		int next = stateB + 77;
		stateA = next % 128;
		// The flag is 34 when stateB + 77 is even; from the initial stateB of 1 the sum is 78, so
		// this path runs.
		if ((next % 2 != 0 ? 21 : 34) == 34) {
			CipherProvider keyByteParser = (CipherProvider) DigestInfo.resolve(new Object[]{digestInfo},
					208383713, -208383713, System.identityHashCode(digestInfo));
			DerWrapper keyParser = (DerWrapper) DerWrapper.dispatch(new Object[]{keyByteParser.getElement()},
					-828770360, 828770361, (int) System.currentTimeMillis());
			CipherProvider keyIdParser = (CipherProvider) DerWrapper.dispatch(new Object[]{keyParser},
					-211717910, 211717910, System.identityHashCode(keyParser));
			this.key = keyIdParser.getKey();
			// The key is assigned before the bytes, so a failure in ResponseParser.decode leaves
			// key set and keyBytes unchanged.
			this.keyBytes = (KeyBytes) ResponseParser.decode(digestInfo);
			int after = stateB + 41;
			stateA = after % 128;
			if ((after % 2 != 0 ? 20 : 89) != 20) {
				return;
			}
			try {
				throw null;
			} catch (Throwable e) {
				throw e;
			}
		}

		CipherProvider keyByteParser = (CipherProvider) DigestInfo.resolve(new Object[]{digestInfo},
				208383713, -208383713, System.identityHashCode(digestInfo));
		DerWrapper keyParser = (DerWrapper) DerWrapper.dispatch(new Object[]{keyByteParser.getElement()},
				-828770360, 828770361, (int) System.currentTimeMillis());
		CipherProvider keyIdParser = (CipherProvider) DerWrapper.dispatch(new Object[]{keyParser},
				-211717910, 211717910, System.identityHashCode(keyParser));
		this.key = keyIdParser.getKey();
		this.keyBytes = (KeyBytes) ResponseParser.decode(digestInfo);
		try {
			throw null;
		} catch (Throwable e) {
			throw e;
		}
	}


    /**
     * Byte table read by buildString; initStatics sets it to an empty array before any use.
     */
    private static byte[] keyBlob = null;
    private static int blobSeed;
    /**
     * counterA and counterB are advanced by decodeString, while stateA and stateB are advanced by
     * the instance methods; all four are shared by every instance and thread.
     */
    private static int counterA;
    private static int counterB;
    private static int stateA;
    private static int stateB;
    /**
     * Key characters mixed into each decodeString round: charA and charB feed the first half, and
     * charC and charD feed the second.
     */
    private static char charA;
    private static char charB;
    private static char charC;
    private static char charD;

    /**
     * Whatever the three int arguments are, the result is decodeAlgorithm(args), which casts
     * args[0] to this class.
     */
    public static Object dispatch(Object[] args, int code, int codeCheck, int identity) {
        return decodeAlgorithm(args);
    }

    /**
     * Decodes an encoded string two characters at a time; each of the 16 rounds per block
     * runs through a helper method looked up by reflection and cached.
     */
    private static void decodeString(String in, int n, Object[] out) {
        // Works on two-character blocks. Each block goes through 16 rounds, and each round updates
        // both characters through a static helper that is found by reflection and cached in
        // ReflectHelper.methodCache. A second cached helper then moves the cursor to the next
        // block.
        try {
            Object source;
            // A null input is passed through and fails at string.length; the NullPointerException
            // is rethrown by the outer handler.
            if (in != null) {
                source = in.toCharArray();
                int next = counterA + 1;
                counterB = next % 128;
                int parity = next % 2;
            } else {
                source = in;
            }
            char[] string = (char[]) source;
            Cursor cursor = new Cursor();
            char[] decoded = new char[string.length];
            cursor.position = 0;
            char[] ints = new char[2];
            blocks: while (true) {
                int position = cursor.position;
                if (position >= string.length) {
                    break;
                }
                int next = counterB + 83;
                counterA = next % 128;
                int branch = next % 2 != 0 ? 27 : 49;
                // The seed restarts for every block and drops by 40503 each round, so after the
                // first round it is 58224 - 40503 = 17721.
                int seed = 58224;
                if (branch != 49) {
                    ints[1] = string[position];
                    ints[1] = string[position / 0];
                } else {
                    ints[0] = string[position];
                    // An odd-length input makes this index run past the end, and the resulting
                    // exception is rethrown.
                    position++;
                    ints[1] = string[position];
                }
                int count = 0;
                Throwable error;
                while (true) {
                    if ((count < 16 ? 1 : 0) != 0) {
                        char right = ints[1];
                        char left = ints[0];
                        // Since + binds tighter than ^, this is (left + seed) XOR ((left << 4) +
                        // k), where k keeps only the low 16 bits of the long XOR after the char
                        // cast.
                        int mixed = left + seed ^ (left << 4) + (char) (int) (charB ^ 0x8c7f1b8cf2d29489L);
                        int shifted = left >>> 5;
                        char keyA = charA;
                        Map methodCache;
                        char charValue;
                        try {
                            Object[] args = new Object[4];
                            args[3] = (int) keyA;
                            args[2] = shifted;
                            args[1] = mixed;
                            args[0] = (int) right;
                            methodCache = ReflectHelper.methodCache;
                            // Both halves of a round share cache key 278554171, so the reflective
                            // lookup of the four-int method happens at most once while it stays
                            // cached.
                            Object method = methodCache.get(278554171);
                            if (method == null) {
                                Class helperClass = (Class) ReflectHelper.findClass(43
                                        - (ViewConfiguration.getEdgeSlop() >> 16),
                                        (char) (52893 - KeyEvent.keyCodeFromString("")),
                                        TextUtils.indexOf("", "") + 339);
                                Class[] types = new Class[4];
                                Class<Integer> intType = int.class;
                                types[0] = intType;
                                types[1] = intType;
                                types[2] = intType;
                                types[3] = intType;
                                method = helperClass.getMethod("", types);
                                methodCache.put(278554171, method);
                            }
                            // A null receiver means the helper is static, and its boxed Character
                            // result is unboxed into the new right half.
                            charValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            // Any lookup or invocation failure leaves the round loop and reaches
                            // the rethrow after it.
                            error = e;
                            break;
                        }
                        ints[1] = charValue;
                        char first = ints[0];
                        int mixedRight = charValue + seed
                                ^ (charValue << 4) + (char) (int) (charC ^ 0x8c7f1b8cf2d29489L);
                        int shiftedRight = charValue >>> 5;
                        char keyD = charD;
                        char charValue1;
                        try {
                            Object[] args = new Object[4];
                            args[3] = (int) keyD;
                            args[2] = shiftedRight;
                            args[1] = mixedRight;
                            args[0] = (int) first;
                            Object method = methodCache.get(278554171);
                            if (method == null) {
                                long timeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                Class helperClass = (Class) ReflectHelper.findClass((timeout < 0L
                                        ? -1 : timeout == 0L ? 0 : 1) + 42,
                                        (char) (52893 - View.MeasureSpec.getSize(0)),
                                        (ViewConfiguration.getEdgeSlop() >> 16) + 339);
                                Class[] types = new Class[4];
                                Class<Integer> intType = int.class;
                                types[0] = intType;
                                types[1] = intType;
                                types[2] = intType;
                                types[3] = intType;
                                method = helperClass.getMethod("", types);
                                methodCache.put(278554171, method);
                            }
                            charValue1 = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            error = e;
                            break;
                        }
                        ints[0] = charValue1;
                        // int arithmetic wraps silently, so the seed may go negative over the 16
                        // rounds.
                        seed -= 40503;
                        count++;
                        int round = counterB + 117;
                        counterA = round % 128;
                        int roundParity = round % 2;
                        continue;
                    }
                    // After 16 rounds the pair is written at the block's start position, before
                    // the cursor moves.
                    int start = cursor.position;
                    decoded[start] = ints[0];
                    decoded[start + 1] = ints[1];
                    try {
                        Object[] args = new Object[2];
                        args[1] = cursor;
                        args[0] = cursor;
                        Map methodCache = ReflectHelper.methodCache;
                        Object method = methodCache.get(575768547);
                        // The outer loop ends only when cursor.position reaches the input length,
                        // so this helper call, receiving the cursor twice, must advance it.
                        if (method == null) {
                            Class helperClass = (Class) ReflectHelper.findClass((ViewConfiguration.getMaximumDrawingCacheSize()
                                    >> 24) + 39, (char) (-1 - android.os.Process.getGidForName("")),
                                    TextUtils.getTrimmedLength("") + 1740);
                            byte zero = 0;
                            byte zeroCopy = zero;
                            Object[] name = new Object[1];
                            // With all-zero arguments buildString produces the helper's method
                            // name.
                            buildString(zero, zeroCopy, zeroCopy, name);
                            method = helperClass.getMethod((String) name[0], Object.class, Object.class);
                            methodCache.put(575768547, method);
                        }
                        ((Method) method).invoke(null, args);
                        continue blocks;
                    } catch (Throwable e) {
                        error = e;
                    }
                    break;
                }
                // Method.invoke wraps exceptions thrown by the helper in
                // InvocationTargetException, so the cause is unwrapped to surface the helper's own
                // exception.
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            // Only the first n decoded characters are kept, and an n larger than the decoded
            // length throws.
            out[0] = new String(decoded, 0, n);
        } catch (Throwable undeclared) {
            // rethrow lets any checked Throwable escape a method that declares none.
            throw rethrow(undeclared);
        }
    }
    
    private static void buildString(int i1, short s1, short s2, Object[] objects) {
        // With all three arguments 0, length is 1, index is 4 and value is 110, so the loop stores
        // one byte and returns before reading keyBlob.
        int length = 1 - s1 * 2;
        int index = 4 - s2 * 4;
        int value = 110 - i1 * 2;
        byte[] blob = keyBlob;
        byte[] bytes = new byte[length];
        int count;
        if (blob == null) {
            int nextIndex = index;
            nextIndex++;
            value = length + -index;
            index = nextIndex;
            count = 0;
        }
        else {
            count = 0;
        }
        while (true) {
            int nextCount = count + 1;
            // Each following byte equals the previous one minus the next keyBlob entry, read from
            // index onward.
            bytes[count] = (byte) value;
            if (nextCount == length) {
                // The hibyte constructor with 0 turns each byte into a char whose high byte is
                // zero.
                objects[0] = new String(bytes, 0);
                return;
            }
            byte step = blob[index];
            index++;
            value += -step;
            count = nextCount;
        }
    }

    static void initStatics() {
        keyBlob = new byte[]{};
        blobSeed = 88;
    }

    static {
        // Runs first in the static initializer, so keyBlob is non-null before anything reads it.
        initStatics();
        // These starting values decide which branches the first calls take, as in the parity
        // examples in hashCode, equals and loadKey.
        counterA = 0;
        counterB = 1;
        stateA = 0;
        stateB = 1;
        charA = '\u453a';
        charB = '\uefd9';
        charC = '\u4a6c';
        charD = '\u1191';
    }

    private static Object decodeAlgorithm(Object[] a1) {
        int zero = 0;
        // The cast fails for any args[0] that is not this class, even though the instance is not
        // otherwise used.
        SerializedPublicKey self = (SerializedPublicKey) a1[0];
        int next = stateA + 43;
        stateB = next % 128;
        // From the initial stateA of 0, next is 43, which is odd, so branch is 13 and the length
        // comes from the signum path.
        int branch = next % 2 == 0 ? 70 : 13;
        long l = ViewConfiguration.getGlobalActionKeyTimeout();
        Object o;
        if (branch != 13) {
            int length = 4 / (l < 0L ? -1 : l == 0L ? 0 : 1);
            Object[] args = new Object[1];
            decodeString("", length, args);
            o = args[0];
        } else {
            Object[] args = new Object[1];
            decodeString("",
                    (l < 0L ? -1 : l == 0L ? 0 : 1) + 4, args);
            o = args[0];
        }
        String string = ((String) o).intern();
        int check = stateA + 89;
        stateB = check % 128;
        if ((check % 2 == 0 ? 1 : zero) != 1) {
            return string;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * T is inferred as an unchecked type at the call site and the cast is erased, so the original
     * throwable is thrown unchanged; the return type only lets callers write throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
