/*
 * Holds a 32-byte Curve25519 private key, created from supplied bytes or from a SecureRandom, and
 * pairs it with Decryptor. createDecryptor derives the public key by base-point multiplication and
 * wraps it in a Decryptor. process reads a Decryptor's key through copyKey and checks it with
 * Curve25519Util.isValidKey against the encrypted bytes at the given offset, throwing
 * IllegalStateException when the check fails. Error messages come from decrypt, which pre-decodes
 * characters with ByteState.decode and finishes each one through methods found by reflection and
 * cached in ReflectionCache.cache. Static counters such as branchState are shared by all methods
 * and decide which branch some of them take.
 */
package com.nordarex.tsdk.crypto;

import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.Map;

public final class Encryptor extends FlagHolder {
    private static byte[] encodedStrings = null;
    private static int encodedStringsKey;
    private static int cursor;
    private static int cursorStep;
    private static int branchState;
    private static int branchStep;
    /**
     * XORed with a constant to form the ByteState.decode key, and also passed to the per-character
     * method in decrypt.
     */
    private static long seed;
    /**
     * Always 32 bytes; holds the private key.
     */
    private final byte[] key = new byte[32];

    static {
        initEncodedStrings();
        cursor = 0;
        cursorStep = 1;
        branchState = 0;
        branchStep = 1;
        seed = 5154148041297418207L;
    }

    // Decodes an obfuscated string; the result is stored in out[0].
    private static void decrypt(String string, int len, Object[] out) {
        try {
            Object chars;
            if (string != null) {
                int step = cursorStep + 45;
                cursor = step % 128;
                if ((step % 2 != 0 ? 1 : 0) != 0) {
                    string.toCharArray();
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                chars = string.toCharArray();
            } else {
                chars = string;
            }
            char[] cs = (char[]) chars;
            ByteState byteState = new ByteState();
            // ByteState.decode receives the XORed seed, the chars and len and returns the working
            // array; its first four entries act as a key block that is stripped from the result.
            char[] decoded = ByteState.decode(Encryptor.seed ^ 0x25344a1df206043bL, cs, len);
            // Start at 4 so each later char can be mixed with one of the first four entries.
            byteState.index = 4;
            while (true) {
                int index = byteState.index;
                if ((index < decoded.length ? 0 : 1) == 1) {
                    break;
                }
                int step = cursor + 59;
                cursorStep = step % 128;
                int parity = step % 2;
                // offset counts output positions from 0 while index counts working positions from
                // 4; for index 9, offset is 5 and the XOR partner is decoded[1].
                int offset = byteState.offset = index - 4;
                long value = decoded[index] ^ decoded[index % 4];
                long offsetValue = offset;
                long seed = Encryptor.seed;
                Throwable error;
                invoke: {
                    Map cache;
                    char charValue;
                    try {
                        Object[] args = new Object[3];
                        args[2] = seed;
                        args[1] = offsetValue;
                        args[0] = value;
                        cache = ReflectionCache.cache;
                        Object method = cache.get(-45983516);
                        if (method == null) {
                            Class targetClass = (Class) ReflectionCache.lookupClass((ViewConfiguration.getScrollBarSize()
                                    >> 8) + 35, (char) ((ViewConfiguration.getKeyRepeatDelay() >> 16) + 54922),
                                    (ViewConfiguration.getTouchSlop() >> 8) + 2693);
                            byte b = (byte) 0;
                            byte b1 = (byte) b;
                            Object[] nameOut = new Object[1];
                            decodeString(b, b1, (byte) b1, nameOut);
                            String methodName = (String) nameOut[0];
                            Class[] parameterTypes = new Class[3];
                            Class<Long> longType = long.class;
                            parameterTypes[0] = longType;
                            parameterTypes[1] = longType;
                            parameterTypes[2] = longType;
                            method = targetClass.getMethod(methodName, parameterTypes);
                            cache.put(-45983516, method);
                        }
                        // The reflected method combines the XORed value, the offset and the seed
                        // into the final char.
                        charValue = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        error = e;
                        break invoke;
                    }
                    decoded[index] = charValue;
                    try {
                        Object[] args = new Object[2];
                        args[1] = byteState;
                        args[0] = byteState;
                        // The loop never changes byteState.index itself; this reflected call on
                        // byteState is what moves it to the next position.
                        Object method = cache.get(2129558084);
                        if (method == null) {
                            int classId = TextUtils.getCapsMode("", 0, 0) + 51;
                            char classKey = (char) (android.os.Process.getThreadPriority(0) + 20 >> 6);
                            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                            method = ((Class) ReflectionCache.lookupClass(classId, classKey,
                                    (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 91))
                                    .getMethod("", Object.class, Object.class);
                            cache.put(2129558084, method);
                        }
                        ((Method) method).invoke(null, args);
                        continue;
                    } catch (Throwable e) {
                        error = e;
                    }
                }
                // Failures from either reflective step arrive here; the InvocationTargetException
                // cause is preferred so callers see the original exception.
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            // Drop the four leading key entries; a working array of length 4 gives an empty
            // result.
            String result = new String(decoded, 4, decoded.length - 4);
            int step = cursorStep + 53;
            cursor = step % 128;
            int parity = step % 2;
            out[0] = result;
        } catch (Throwable undeclared) {
            // rethrow0 lets checked throwables leave without being declared.
            throw rethrow0(undeclared);
        }
    }

    /**
     * Returns the same array when its length passes the check below and otherwise throws
     * IllegalArgumentException with a message from decrypt. A null array throws
     * NullPointerException at bytes.length.
     */
    private static byte[] normalizeKey(byte[] bytes) {
        int state = Encryptor.branchState;
        int step = state + 111;
        branchStep = step % 128;
        // The accepted length depends on the parity of branchState + 111; when that sum is odd, as
        // with the initial branchState of 0, a 32-byte array passes.
        if ((step % 2 == 0 ? 1 : 0) != 0 ? bytes.length == 66 : bytes.length == 32) {
            state += 17;
            branchStep = state % 128;
            if ((state % 2 == 0 ? 16 : 36) == 36) {
                return bytes;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        float maxVolume = AudioTrack.getMaxVolume();
        int offset = 1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
        Object[] out = new Object[1];
        decrypt("",
                offset, out);
        String message = ((String) out[0]).intern();
        throw new IllegalArgumentException(message);
    }

    /**
     * Returns normally when Curve25519Util.isValidKey accepts this key, the decryptor's key,
     * encrypted and offset, and otherwise throws IllegalStateException with a decoded message. The
     * parity of branchStep + 67 picks the size of the buffer handed to copyKey, and only the check
     * result decides success.
     */
    public final void process(Decryptor decryptor, byte[] encrypted, int offset) {
        int step = branchStep + 67;
        branchState = step % 128;
        int nextStep;
        if ((step % 2 != 0 ? 10 : 82) != 82) {
            byte[] decKey = new byte[121];
            decryptor.copyKey(decKey);
            if (Curve25519Util.isValidKey(key, decKey, encrypted, offset)) {
                nextStep = branchStep + 103;
                branchState = nextStep % 128;
                int parity = nextStep % 2;
                return;
            }
        } else {
            // Sized to hold the 32 bytes that copyKey writes in its full-key branch.
            byte[] decKey = new byte[32];
            decryptor.copyKey(decKey);
            if (Curve25519Util.isValidKey(key, decKey, encrypted, offset)) {
                nextStep = branchStep + 103;
                branchState = nextStep % 128;
                int parity = nextStep % 2;
                return;
            }
        }
        int indexOf = TextUtils.indexOf("", "", 0, 0);
        Object[] out = new Object[1];
        decrypt("",
                indexOf, out);
        String message = ((String) out[0]).intern();
        throw new IllegalStateException(message);
    }

    public final Decryptor createDecryptor() {
        byte[] decryptorKey = new byte[32];
        // scalarMulBase multiplies the Curve25519 base point by the private key and writes the
        // 32-byte public key into decryptorKey.
        Curve25519Util.scalarMulBase(key, decryptorKey);
        // Uses the raw Decryptor constructor, so no length check runs on the derived key.
        Decryptor decryptor = new Decryptor(decryptorKey, (byte) 0);
        int step = branchStep + 1;
        branchState = step % 128;
        int parity = step % 2;
        return decryptor;
    }

    /**
     * Copies the first 32 bytes, so key must hold at least that many. The byte parameter only
     * tells this overload apart from the public one.
     */
    private Encryptor(byte[] key, byte dummy) {
        super(true);
        System.arraycopy(key, 0, this.key, 0, 32);
    }

    public Encryptor(byte[] key) {
        // normalizeKey runs before the copy, so a rejected key produces no instance.
        this(normalizeKey(key), (byte) 0);
    }

    public Encryptor(SecureRandom rnd) {
        super(true);
        // Fills key in place from rnd through Curve25519Util.generatePrivateKey.
        Curve25519Util.generatePrivateKey(rnd, key);
    }

    // Builds a method name from the encoded byte table; the result is stored in out[0].
    private static void decodeString(int i, int i1, int i2, Object[] out) {
        // i3 is the output length, i4 the running byte value and i5 the table position. With i2 =
        // 0, as in the only call here, the name has one byte, the start value 113 - i1 * 2, and
        // the loop returns before reading the table.
        int i3 = 1 - i2 * 4;
        int i4 = 113 - i1 * 2;
        byte[] bs = encodedStrings;
        int i5 = i * 2 + 4;
        byte[] bs1 = new byte[i3];
        int i6;
        // The table is set during class initialisation, so this branch applies only before
        // initEncodedStrings has run.
        if (bs == null) {
            i4 += i3;
            i5++;
            i6 = 0;
        } else {
            i6 = 0;
        }
        while (true) {
            int i7 = i6;
            i6 += 1;
            bs1[i7] = (byte) i4;
            if (i6 == i3) {
                // new String(bytes, 0) builds each char from its byte with a zero high byte.
                out[0] = new String(bs1, 0);
                return;
            }
            // Each later byte adds the next table entry to the previous one.
            i4 = bs[i5] + i4;
            i5++;
        }
    }

    /**
     * Runs from the static initialiser, before any decodeString call can read the table.
     */
    static void initEncodedStrings() {
        encodedStrings = new byte[]{};
        encodedStringsKey = 254;
    }

    /**
     * Throws the argument unchanged through an erased cast, so checked throwables need no throws
     * clause.
     */
    private static <T extends Throwable> RuntimeException rethrow0(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
