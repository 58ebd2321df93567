/*
 * Holds static key material and three tables that link names, keys and sessions, and turns encoded
 * strings into plain strings or non-negative BigIntegers. register fills all three tables
 * together, and findKeyInfo goes through findSession into keyToSession and then asks the session
 * for its key info. decryptString and decodeBlock read keyA to keyE, so initKeys must run first,
 * and both call helper methods found by reflection and stored in the shared
 * ReflectionCache.methodCache. decodeBytes reads dataBuffer, which initStatics sets. Many methods
 * add a constant to counterA, counterB, tempIndex or tempCounter, store the sum modulo 128, and
 * let the sum's parity choose a branch.
 */
package com.nordarex.tsdk.crypto;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Hashtable;
import java.util.Map;

/**
 * Every member is static, so the tables, keys and counters are shared by all callers in the
 * process.
 */
public final class KeyInfoDecryptor
{
    /**
     * Each counter holds 0 to 127 because every update stores a non-negative sum modulo 128. For
     * example, counterA 100 plus 37 stores 9 in counterB, and the odd sum 137 chooses the branch.
     */
    private static int counterA;
    private static int counterB;
    private static int tempIndex;
    private static int tempCounter;
    /**
     * Source bytes for decodeBytes. When it is null, decodeBytes starts one byte further on and
     * shifts its start value by the string length.
     */
    private static byte[] dataBuffer;
    private static int dataOffset;

    /**
     * All three tables are written only in register. Hashtable rejects null keys and values with
     * NullPointerException.
     */
    private static Hashtable nameToKey = new Hashtable();
    private static Hashtable keyToName = new Hashtable();
    private static Hashtable keyToSession = new Hashtable();

    private static SessionHolder sessionA;
    private static SessionHolder sessionB;
    private static SessionHolder sessionC;
    private static SessionHolder sessionD;
    private static SessionHolder sessionE;
    private static SessionHolder sessionF;
    private static SessionHolder sessionG;

    /**
     * Static fields start at zero, so these hold zero until initKeys runs.
     */
    private static char keyA;
    private static char keyB;
    private static char keyC;
    private static long keyD;
    private static char keyE;

    /*
     * Decrypt string
     */
    private static void decryptString(final String str, final int length, final Object[] output)
    {
        // Any throwable, including checked exceptions from reflection, leaves through rethrow
        // unchecked.
        try {
            int x = tempIndex + 125;
            tempCounter = x % 128;

            final Object source;
            // Only an odd sum reaches this branch. A null str gives a null source instead of an
            // early exception.
            if ((x % 2 == 0 ? 5 : 99) != 5) {
                if ((str != null ? 0 : 1) == 1) {
                    source = str;
                } else {
                    source = str.toCharArray();
                }
            } else {
                int v1;
                try {
                    int unused = 83 / 0;
                    v1 = str != null ? 44 : 52;
                } catch (final Throwable t) {
                    throw t;
                }
                if (v1 == 52) {
                    source = str;
                } else {
                    source = str.toCharArray();
                }
            }

            final char[] encrypted = (char[]) source;
            final DecodeState decrypter = new DecodeState();
            // prepare receives keyD masked with a fixed constant, while the per-character method
            // below receives keyD unmasked.
            final char[] decrypted = DecodeState.prepare(keyD ^ 0x25344a1df206043bL, encrypted, length);

            // The first four characters form a repeating key and are not decrypted. Character 9,
            // for example, is XORed with character 1 (9 % 4) and gets shift 5.
            decrypter.index = 4;
            x = tempCounter + 21;
            tempIndex = x % 128;
            int v2 = x % 2;
            while (decrypter.index < decrypted.length)
            {
                final int pos = decrypter.index;
                // offset records the zero-based position within the payload, and it is passed to
                // the reflected method as the shift.
                final int shift = decrypter.offset = pos - 4;

                // Indexes 0 to 3 are never written back, so every later character is XORed with
                // the same four original values.
                final long l1 = decrypted[pos] ^ decrypted[pos % 4];

                final Map cache = ReflectionCache.methodCache;
                final char value;
                try {
                    final Object[] args = {l1, (long) shift, keyD};
                    // The Method is resolved once under this cache key and reused for every later
                    // character and call.
                    Object method = cache.get(-45983516);
                    if (method == null) {
                        final Class clazz = (Class) ReflectionCache.loadClass(
                                (ViewConfiguration.getScrollDefaultDelay() >> 16) + 35,
                                (char) (54922 - TextUtils.getOffsetAfter("", 0)),
                                2693 - TextUtils.getOffsetBefore("", 0));
                        final byte b = (byte) 0;
                        final byte b1 = b;
                        final Object[] name = new Object[1];
                        // The method name is built at run time by decodeBytes instead of being
                        // written as a literal.
                        decodeBytes(b, b1, b1, name);
                        method = clazz.getMethod((String) name[0], long.class, long.class, long.class);
                        cache.put(-45983516, method);
                    }
                    value = (Character) ((Method) method).invoke(null, args);
                } catch (final Throwable t) {
                    // Method.invoke wraps the target's own exception in InvocationTargetException.
                    // Unwrapping with getCause rethrows that exception, while reflection failures
                    // that have no cause are rethrown as they are.
                    final Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                decrypted[pos] = value;

                // advances the cursor
                try {
                    // The loop body has no other increment of decrypter.index, so the loop moves
                    // forward only through this reflected call that receives the cursor.
                    final Object[] args = {decrypter, decrypter};
                    Object method = cache.get(2129558084);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass(
                                51 - (ViewConfiguration.getWindowTouchSlop() >> 8),
                                (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                                92 - (android.os.Process.getThreadPriority(0) + 20 >> 6)))
                                .getMethod("", Object.class, Object.class);
                        cache.put(2129558084, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (final Throwable t) {
                    final Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }

                x = tempIndex + 93;
                tempCounter = x % 128;
                v2 = x % 2;
            }

            // The output leaves out the four leading key characters.
            output[0] = new String(decrypted, 4, decrypted.length - 4);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /*
     * Decrypts the string two chars at a time with a TEA-style round function
     */
    private static void decodeBlock(final String str, final int length, final Object[] output)
    {
        // Failures leave through rethrow, as in decryptString.
        try {
            int x = tempIndex + 85;
            tempCounter = x % 128;

            final Object source;
            if ((x % 2 == 0 ? 1 : 0) != 0) {
                int v1;
                try {
                    int unused = 68 / 0;
                    v1 = str != null ? 57 : 58;
                } catch (final Throwable t) {
                    throw t;
                }
                if (v1 != 57) {
                    source = str;
                } else {
                    source = str.toCharArray();
                }
            } else if (str == null) {
                source = str;
            } else {
                source = str.toCharArray();
            }

            final char[] encrypted = (char[]) source;
            final BlockCursor decrypter = new BlockCursor();
            // buffer matches the input length, but only the first length characters are returned,
            // so trailing padding is dropped. The input must have an even length, otherwise
            // encrypted[pos + 1] goes past the end.
            final char[] buffer = new char[encrypted.length];
            decrypter.position = 0;
            final char[] pair = new char[2];

            while (decrypter.position < encrypted.length) {
                int pos = decrypter.position;

                x = tempIndex + 23;
                tempCounter = x % 128;

                int shiftPower;
                if (x % 2 == 0) {
                    pair[1] = encrypted[pos];
                    pos++;
                    pair[1] = encrypted[pos];
                    shiftPower = 1;
                } else {
                    // With an odd sum, the pair holds two consecutive characters and all 16 rounds
                    // run, with shiftPower going from 0 to 15.
                    pair[0] = encrypted[pos];
                    pos++;
                    pair[1] = encrypted[pos];
                    shiftPower = 0;
                }

                // The round sum starts at 58224 and drops by 40503 after each round. After the
                // first round it is 17721, and after the second it is -22782.
                int i = 58224;

                while (shiftPower < 16)
                {
                    x = tempIndex + 73;
                    tempCounter = x % 128;
                    int v3 = x % 2;

                    final char curB = pair[1];
                    final char curA = pair[0];
                    // The first half-round mixes the left character with the round sum and with
                    // its own value shifted left by 4 plus a key taken from keyA. It passes that
                    // result, the character shifted right by 5, and keyE to the reflected method,
                    // which returns the new right character.
                    final int mixedA = (curA + i) ^ ((curA << 4) + (char) (int) (keyA ^ 0x8c7f1b8cf2d29489L));
                    final int shiftedA = curA >>> 5;

                    final Map cache = ReflectionCache.methodCache;
                    final char valueB;
                    try {
                        final Object[] args = {(int) curB, mixedA, shiftedA, (int) keyE};
                        Object method = cache.get(278554171);
                        if (method == null) {
                            final Class clazz = (Class) ReflectionCache.loadClass(
                                    43 - (KeyEvent.getMaxKeyCode() >> 16),
                                    (char) (ExpandableListView.getPackedPositionGroup(0L) + 52893),
                                    ExpandableListView.getPackedPositionGroup(0L) + 339);
                            method = clazz.getMethod("", int.class, int.class, int.class, int.class);
                            cache.put(278554171, method);
                        }
                        valueB = (Character) ((Method) method).invoke(null, args);
                    } catch (final Throwable t) {
                        final Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                    pair[1] = valueB;

                    // The second half-round uses the right character just updated, with keyC and
                    // keyB, to replace the left character. Each half therefore depends on the
                    // other half's latest value.
                    final char prevA = pair[0];
                    final int mixedB = (valueB + i) ^ ((valueB << 4) + (char) (int) (keyC ^ 0x8c7f1b8cf2d29489L));
                    final int shiftedB = valueB >>> 5;

                    final char valueA;
                    try {
                        final Object[] args = {(int) prevA, mixedB, shiftedB, (int) keyB};
                        Object method = cache.get(278554171);
                        if (method == null) {
                            // This uses the same cache key as the first half-round, so both
                            // half-rounds share one Method once either lookup has stored it.
                            final int first = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 43;
                            final char second = (char) (52893 - (ViewConfiguration.getKeyRepeatDelay() >> 16));
                            final long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                            final Class clazz = (Class) ReflectionCache.loadClass(first, second,
                                    (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 338);
                            method = clazz.getMethod("", int.class, int.class, int.class, int.class);
                            cache.put(278554171, method);
                        }
                        valueA = (Character) ((Method) method).invoke(null, args);
                    } catch (final Throwable t) {
                        final Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                    pair[0] = valueA;

                    i -= 40503;
                    shiftPower++;

                    x = tempCounter + 87;
                    tempIndex = x % 128;
                    int v2 = x % 2;
                }

                // The decrypted pair is written at the cursor's current position, before the
                // reflected call below moves the cursor.
                final int target = decrypter.position;
                buffer[target] = pair[0];
                buffer[target + 1] = pair[1];

                // advances the cursor
                try {
                    final Object[] args = {decrypter, decrypter};
                    final Map cache = ReflectionCache.methodCache;
                    Object method = cache.get(575768547);
                    if (method == null) {
                        final long uptimeMillis = SystemClock.uptimeMillis();
                        final int first = 40 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
                        final char second = (char) ExpandableListView.getPackedPositionGroup(0L);
                        final float scrollFriction = ViewConfiguration.getScrollFriction();
                        final Class clazz = (Class) ReflectionCache.loadClass(first, second,
                                (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 1739);
                        final byte b = (byte) 0;
                        final byte b1 = (byte) (b + 1);
                        final Object[] name = new Object[1];
                        decodeBytes(b, b1, (byte) (b1 - 1), name);
                        method = clazz.getMethod((String) name[0], Object.class, Object.class);
                        cache.put(575768547, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (final Throwable t) {
                    final Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }

                x = tempCounter + 125;
                tempIndex = x % 128;
                int v4 = x % 2;
            }

            // length must not exceed the input length, or the String constructor throws
            // IndexOutOfBoundsException.
            output[0] = new String(buffer, 0, length);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /*
     * Decodes an encoded string into a non-negative BigInteger
     */
    public static Object decodeInteger(final Object[] input, final int l1,
                                       final int l2, final int l3) {
        // input[0] must be a String, otherwise the cast throws ClassCastException.
        final String str = (String) input[0];
        // Signum 1 makes the decoded bytes read as an unsigned magnitude, so the single byte 0xFF
        // gives 255 rather than -1.
        final BigInteger result = new BigInteger(1, Codec.decode(str));

        int v1 = counterA + 37;
        counterB = v1 % 128;
        final int v2 = v1 % 2;
        return result;
    }

    /*
     * Sets the key material used by the string decryption
     */
    static void initKeys()
    {
        // decryptString and decodeBlock read these values, so this must run before either of them
        // is called.
        keyE = '\u6d86';
        keyA = '\ua966';
        keyC = '\ue723';
        keyB = '\uf703';
        keyD = 4247782921548862985L;
    }

    /*
     * Looks up the session registered for the given key
     */
    private static SessionHolder findSession(final Key2 key)
    {
        int x = counterA + 115;
        counterB = x % 128;

        if ((x % 2 == 0 ? 18 : 63) != 18) {
            // A key that was never registered gives null. Hashtable.get throws
            // NullPointerException on a null key.
            final SessionHolder session = (SessionHolder) keyToSession.get(key);
            x = counterA + 59;
            counterB = x % 128;
            if ((x % 2 == 0 ? 15 : 65) == 65) {
                return session;
            }
            try {
                throw null;
            } catch (final Throwable t) {
                throw t;
            }
        }
        final SessionHolder session = (SessionHolder) keyToSession.get(key);
        try {
            throw null;
        } catch (final Throwable t) {
            throw t;
        }
    }

    /*
     * Get public key info for a key
     */
    public static PublicKeyInfo findKeyInfo(final Key2 key)
    {
        int v1 = counterB + 105;
        counterA = v1 % 128;
        v1 %= 2;

        // The counter update above changes counterA, and findSession reads it to choose its
        // branch.
        final SessionHolder session = findSession(key);

        final int zero = 0;
        if ((session == null ? 1 : 0) != 0) {
            v1 = counterA + 17;
            counterB = v1 % 128;
            if ((v1 % 2 != 0 ? 1 : zero) == 1) {
                return null;
            }
            try {
                throw null;
            } catch (final Throwable t) {
                throw t;
            }
        }

        // A registered key hands off to its session, so the key info comes from SessionHolder and
        // is not stored here.
        return session.getKeyInfo();
    }

    /*
     * Register a key-session mapping with a name
     */
    private static void register(final String name, final Key2 key, final SessionHolder session)
    {
        int x = counterA + 1;
        counterB = x % 128;
        final int v1 = x % 2;

        // The three puts run in this order, so if a later put throws on a null value, the earlier
        // entries stay. Registering an existing name with a new key replaces its nameToKey entry
        // but leaves the old key in keyToName and keyToSession.
        nameToKey.put(name, key);
        keyToName.put(key, name);
        keyToSession.put(key, session);

        x = counterB + 111;
        counterA = x % 128;
        int v2 = (x % 2 != 0) ? 98 : 38;
        if (v2 != 38) {
            try {
                int unused = 0 / 0;
                return;
            } catch (Throwable t) {
                throw t;
            }
        }
    }

    /*
     * Decode integer constant (static wrapper)
     */
    private static BigInteger decodeBigInteger(final String s) {
        // decodeInteger expects the string as the first element of an Object array, so s is
        // wrapped in a one-element array.
        return (BigInteger) decodeInteger(new Object[]{s},
                -515452156,
                515452156,
                (int) System.currentTimeMillis()
        );
    }

    /*
     * Returns the given context unchanged
     */
    private static Context2 checkNode(final Context2 context)
    {
        // The counters are advanced twice, and only the parity of the second sum decides whether
        // the context is returned.
        int x = counterA + 55;
        final int current = counterB = x % 128;
        final int v1 = x % 2;

        x = current + 113;
        counterA = x % 128;

        if ((x % 2 != 0 ? 0 : 1) != 0) {
            return context;
        }
        try {
            throw null;
        } catch (Throwable t) {
            throw t;
        }
    }

    /*
     * Creates a cipher handle for the context from the encoded key string
     */
    private static CipherHandle openCipher(final Context2 context, final String str)
    {
        // The encoded key string is decoded into bytes before the handle is built.
        final CipherHandle session = new CipherHandle(context, Codec.decode(str));
        // The key pair is attached to StringCipher3 before the counter check, so this step happens
        // on either branch.
        StringCipher3.attach(session.getKeyPair());
        int x = counterA + 15;
        counterB = x % 128;
        if ((x % 2 == 0 ? 30 : 56) == 56) {
            return session;
        }
        try {
            throw null;
        } catch (Throwable t) {
            throw t;
        }
    }

    /*
     * Decodes a short string from the byte table
     */
    private static void decodeBytes(final short len, final byte xorKey,
                                    final byte offset, final Object[] output) {
        // The output is a running value: it starts from 113 minus three times xorKey, and each
        // further byte subtracts the next source byte.
        int acc = 113 - xorKey * 3;
        int tempOffset = 4 - offset * 2;

        final byte[] src = dataBuffer;
        // size is 1 - 3 * len, so len 0 gives a one-byte string and reads no source bytes. len 1
        // gives -2, and the array allocation throws NegativeArraySizeException.
        final int size = 1 - len * 3;
        final byte[] decoded = new byte[size];
        final int last = size - 1;

        int i;
        if (src == null) {
            tempOffset++;
            i = 0;
            acc = -last + acc;
        } else {
            i = 0;
        }

        while (true) {
            decoded[i] = (byte) acc;
            if (i == last) {
                // The hibyte constructor with 0 maps each byte to a char from 0 to 255.
                output[0] = new String(decoded, 0);
                return;
            }
            i++;
            final byte next = src[tempOffset];
            tempOffset++;
            acc = -next + acc;
        }
    }

    /*
     * Initialize raw string array
     */
    static void initStatics()
    {
        // An empty table allows only requests that read no source bytes, such as len 0. Longer
        // requests index past its end.
        dataBuffer = new byte[]{};
        dataOffset = 215;
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

}
