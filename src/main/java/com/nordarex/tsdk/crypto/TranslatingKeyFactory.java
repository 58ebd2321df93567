/*
 * Implements a key factory that accepts a fixed set of six key identifiers, which it hands to its
 * superclass. It wraps incoming private key info in WrappedSecretKey and digest info in
 * SecretKeyImpl, passes those two types through unchanged, and exports them as PKCS#8 or X.509
 * encoded specs. Error messages are built by decodeString, which slices a static character table
 * and maps each character through static methods looked up by reflection and cached in
 * RuntimeClasses.methodCache. It then optionally rotates, reverses and shifts the slice. Static
 * counters and tables are shared by all instances, and the static initializer fills the tables
 * before anything can build a message.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class TranslatingKeyFactory extends AbstractKeyFactory {
    /**
     * Built once in the static initializer and passed to the superclass by the constructor, so
     * every instance shares the same set.
     */
    private static final Set<Key2> ALLOWED_KEYS;
    /**
     * Set to 37 by initStatics; decodeString uses its low two bits as a seed, so 37 & 3 gives 1.
     */
    private static int lookupOffset;
    /**
     * Table of deltas that decodeMethodName subtracts, one per produced byte after the first.
     */
    private static byte[] lookupBytes;
    /**
     * decodeString updates this pair by adding a constant to one and storing the sum modulo 128 in
     * the other, so both stay within 0 to 127.
     */
    private static int counterA;
    private static int counterB;
    /**
     * Source characters that decodeString slices; assigned by initCharTable.
     */
    private static char[] charTable;
    /**
     * Updated the same way as counterA and counterB, but by the key translation methods.
     */
    private static int stateA;
    private static int stateB;

    static {
        lookupOffset = 0;
        // initStatics and initCharTable must run before anything calls decodeString, because
        // decodeString reads lookupBytes, lookupOffset and charTable.
        initStatics();
        counterA = 0;
        counterB = 1;
        stateA = 0;
        stateB = 1;
        initCharTable();
        // The set is filled after the tables exist; adding the same identifier twice would leave
        // fewer than six entries.
        ALLOWED_KEYS = new HashSet<>();
        ALLOWED_KEYS.add(KeyIdentifiers.SUPPORTED_KEY_1);
        ALLOWED_KEYS.add(KeyIdentifiers.SUPPORTED_KEY_2);
        ALLOWED_KEYS.add(KeyIdentifiers.SUPPORTED_KEY_3);
        ALLOWED_KEYS.add(KeyIdentifiers.SUPPORTED_KEY_4);
        ALLOWED_KEYS.add(KeyIdentifiers.SUPPORTED_KEY_5);
        ALLOWED_KEYS.add(KeyIdentifiers.SUPPORTED_KEY_6);
        // Starting from stateA 0, this makes stateB 35.
        int i = stateA + 35;
        stateB = i % 128;
        int i1 = i % 2;
    }
    /**
     * Every instance is restricted to the shared ALLOWED_KEYS set.
     */
    public TranslatingKeyFactory() {
        super(ALLOWED_KEYS);
    }

    @Override
    public PublicKey translatePublicKey(final DigestInfo key) throws IOException {
        // The key is built before the state update, so a bad DigestInfo fails here regardless of
        // the counter. When stateB + 73 is even, the key is returned; for example, stateB 35 gives
        // 108, which is even.
        SecretKeyImpl publicKey = new SecretKeyImpl(key);
        int i = stateB + 73;
        stateA = i % 128;
        if ((i % 2 != 0 ? 76 : 1) != 76) {
            return publicKey;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public PrivateKey translatePrivateKey(final PrivateKeyInfo key) throws IOException {
        // The counter update after construction has no effect on the returned WrappedSecretKey.
        WrappedSecretKey privateKey = new WrappedSecretKey(key);
        int i = stateA + 47;
        stateB = i % 128;
        int i1 = i % 2;
        return privateKey;
    }

    @Override
    public Key engineTranslateKey(final Key key) throws InvalidKeyException {
        // A WrappedSecretKey skips every check and falls through to the final return.
        if ((!(key instanceof WrappedSecretKey) ? 29 : 18) == 29) {
            int i = stateB + 5;
            stateA = i % 128;
            if (i % 2 != 0) {
                boolean isPublic = key instanceof SecretKeyImpl;
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // Anything that is neither a WrappedSecretKey nor a SecretKeyImpl is rejected, and the
            // message text comes from decodeString.
            if (!(key instanceof SecretKeyImpl)) {
                int[] data = {};
                Object[] output = new Object[1];
                decodeString(false, data,
                        "",
                        output);
                String message = ((String) output[0]).intern();
                throw new InvalidKeyException(message);
            }
        }
        // The caller gets back the same instance it passed in; nothing is re-encoded.
        int i = stateA + 37;
        stateB = i % 128;
        int i1 = i % 2;
        return key;
    }

    @Override
    public KeySpec engineGetKeySpec(final Key key, final Class keySpec) throws InvalidKeySpecException {
        // WrappedSecretKey is the private kind and maps to PKCS#8. isAssignableFrom is true only
        // if the requested class is PKCS8EncodedKeySpec or a subclass of it, so asking for
        // KeySpec.class falls through to the error at the end.
        if ((key instanceof WrappedSecretKey ? 87 : 29) != 29) {
            int i = stateB + 53;
            stateA = i % 128;
            if ((i % 2 != 0 ? 10 : 43) == 10) {
                PKCS8EncodedKeySpec.class.isAssignableFrom(keySpec);
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            if (PKCS8EncodedKeySpec.class.isAssignableFrom(keySpec)) {
                // The spec wraps whatever bytes the key reports as its encoding.
                byte[] encoded = key.getEncoded();
                PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(encoded);
                int i1 = stateB + 103;
                stateA = i1 % 128;
                int i2 = i1 % 2;
                return spec;
            }
        } else {
            // A key of an unknown type gets a message made of a decoded prefix, the key's class
            // and a decoded suffix.
            if (!(key instanceof SecretKeyImpl)) {
                StringBuilder builder = new StringBuilder();
                int[] data = {};
                Object[] output = new Object[1];
                decodeString(true, data,
                        "",
                        output);
                StringBuilder prefixed = builder.append(((String) output[0]).intern()).append(key.getClass());
                int[] suffixData = {};
                Object[] suffixOutput = new Object[1];
                decodeString(false, suffixData, "", suffixOutput);
                String message = prefixed.append(((String) suffixOutput[0]).intern()).toString();
                throw new InvalidKeySpecException(message);
            }
            int i = stateA + 65;
            stateB = i % 128;
            if (i % 2 == 0) {
                X509EncodedKeySpec.class.isAssignableFrom(keySpec);
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // SecretKeyImpl is the public kind and maps to X.509 under the same subclass rule as
            // the PKCS#8 branch.
            if (X509EncodedKeySpec.class.isAssignableFrom(keySpec)) {
                byte[] encoded = key.getEncoded();
                return new X509EncodedKeySpec(encoded);
            }
        }
        // This is reached when a known key type is asked for a spec class it cannot produce; the
        // message names the requested class.
        StringBuilder builder = new StringBuilder();
        int[] data = {};
        Object[] output = new Object[1];
        decodeString(true, data,
                "",
                output);
        StringBuilder prefixed = builder.append(((String) output[0]).intern()).append(keySpec);
        int[] suffixData = {};
        Object[] suffixOutput = new Object[1];
        decodeString(false, suffixData, "", suffixOutput);
        String message = prefixed.append(((String) suffixOutput[0]).intern()).toString();
        throw new InvalidKeySpecException(message);
    }

    static void initCharTable() {
        // Any slice that decodeString reads must lie within this array.
        charTable = new char[] {};
    }

    static void initStatics() {
        // The lookup offset is written after the bytes.
        lookupBytes = new byte[] {};
        lookupOffset = 37;
    }

    // Builds a string from a slice of the character table, transformed through
    // reflectively resolved helpers, rotation, reversal and shifting; the result goes to output[0].
    private static void decodeString(boolean reversed, int[] data, String input, Object[] output) {
        try {
            Object source = input;
            // A non-null input becomes one flag byte per character in ISO-8859-1. A null input
            // leaves flags null, which skips the chaining pass below.
            if ((input != null ? 0 : 1) == 0) {
                int i = counterA + 67;
                counterB = i % 128;
                if (i % 2 == 0) {
                    input.getBytes("ISO-8859-1");
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                source = input.getBytes("ISO-8859-1");
            }
            byte[] flags = (byte[]) source;
            IndexCell counter = new IndexCell();
            // data holds, in order: the start index into the table, the slice length, the shift
            // amount and the rotation amount.
            int start = data[0];
            int length = data[1];
            int shift = data[2];
            int rotation = data[3];
            char[] table = charTable;
            Throwable failure;
            decode: {
                // The whole table is mapped through a one-argument static helper before slicing.
                // The helper is resolved once, cached under a fixed key and reused on later calls.
                // Any failure leaves the labelled block and is handled after it.
                if ((table != null ? 22 : 7) != 7) {
                    int tableLength = table.length;
                    char[] decodedTable = new char[tableLength];
                    for (int i = 0; (i < tableLength ? 0 : 1) != 1; i++) {
                        char value = table[i];
                        char charValue;
                        try {
                            Object[] args = {(int) value};
                            Map cache = RuntimeClasses.methodCache;
                            Object method = cache.get(436394827);
                            if (method == null) {
                                int classSeed = 51 - (android.os.Process.myTid() >> 22);
                                float minVolume = AudioTrack.getMinVolume();
                                Class owner = (Class) RuntimeClasses.resolveClass(classSeed,
                                        (char) ((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 15254),
                                        424 - (ViewConfiguration.getMinimumFlingVelocity() >> 16));
                                byte seed = (byte) 0;
                                byte offset = (byte) seed;
                                Object[] name = new Object[1];
                                decodeMethodName(seed, offset, (byte) offset, name);
                                method = owner.getMethod((String) name[0], int.class);
                                cache.put(436394827, method);
                            }
                            charValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break decode;
                        }
                        decodedTable[i] = charValue;
                    }
                    table = decodedTable;
                }
                char[] chars = new char[length];
                // Requires start + length to be no more than the table length, or arraycopy
                // throws.
                System.arraycopy(table, start, chars, 0, length);
                // In the chaining pass, each character is combined with the previous output
                // character by one of two two-argument helpers. Which helper is used depends on
                // whether that position's flag byte equals 1. The previous character starts at
                // zero.
                if ((flags != null ? 69 : 82) == 69) {
                    char[] buffer = new char[length];
                    counter.value = 0;
                    char previous = '\0';
                    while (true) {
                        int index = counter.value;
                        if ((index < length ? 90 : 24) == 24) {
                            chars = buffer;
                            break;
                        }
                        if (flags[index] == 1) {
                            char current = chars[index];
                            char charValue;
                            try {
                                Object[] args = new Object[2];
                                args[1] = (int) previous;
                                args[0] = (int) current;
                                Map cache = RuntimeClasses.methodCache;
                                Object method = cache.get(927710185);
                                if (method == null) {
                                    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                    Class owner = (Class) RuntimeClasses.resolveClass((elapsedRealtimeNanos < 0L
                                            ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 33, (char) Color.green(0),
                                            (android.os.Process.myPid() >> 22) + 1194);
                                    // With lookupOffset 37 the seed is 1 and the offset is 0.
                                    byte seed = (byte) (lookupOffset & 3);
                                    byte offset = (byte) (seed - 1);
                                    Object[] name = new Object[1];
                                    decodeMethodName(seed, offset, (byte) offset, name);
                                    String methodName = (String) name[0];
                                    Class[] parameterTypes = new Class[2];
                                    parameterTypes[1] = parameterTypes[0] = int.class;
                                    method = owner.getMethod(methodName, parameterTypes);
                                    cache.put(927710185, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break decode;
                            }
                            buffer[index] = charValue;
                        } else {
                            char current = chars[index];
                            char charValue;
                            try {
                                Object[] args = new Object[2];
                                args[1] = (int) previous;
                                args[0] = (int) current;
                                Map cache = RuntimeClasses.methodCache;
                                Object method = cache.get(2014389375);
                                if (method == null) {
                                    double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                                    Class owner = (Class) RuntimeClasses.resolveClass(69
                                            - (convertQuartSecToDecDegrees > 0.0 ? 1
                                            : convertQuartSecToDecDegrees == 0.0 ? 0 : -1),
                                            (char) (ExpandableListView.getPackedPositionType(0L) + 32226),
                                            ImageFormat.getBitsPerPixel(0) + 935);
                                    byte offset = (byte) 0;
                                    Object[] name = new Object[1];
                                    decodeMethodName((byte) 19, offset, (byte) offset, name);
                                    String methodName = (String) name[0];
                                    Class[] parameterTypes = new Class[2];
                                    parameterTypes[1] = parameterTypes[0] = int.class;
                                    method = owner.getMethod(methodName, parameterTypes);
                                    cache.put(2014389375, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break decode;
                            }
                            buffer[index] = charValue;
                            int i = counterB + 17;
                            counterA = i % 128;
                            int i1 = i % 2;
                        }
                        // Feeding the character just produced back into the next step makes each
                        // output depend on all earlier ones.
                        previous = buffer[counter.value];
                        // Advances the counter through a reflectively resolved helper
                        try {
                            // Both arguments are the same IndexCell. The loop never increments
                            // counter.value itself, so it ends only because this helper advances
                            // it.
                            Object[] args = new Object[2];
                            args[1] = counter;
                            args[0] = counter;
                            Map cache = RuntimeClasses.methodCache;
                            Object method = cache.get(625315228);
                            if (method == null) {
                                int classSeed = 51 - View.MeasureSpec.getMode(0);
                                char classKey = (char) (ViewConfiguration.getWindowTouchSlop() >> 8);
                                float minVolume = AudioTrack.getMinVolume();
                                method = ((Class) RuntimeClasses.resolveClass(classSeed, classKey,
                                        41 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)))
                                        .getMethod("", Object.class, Object.class);
                                cache.put(625315228, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break decode;
                        }
                    }
                }
                // Rotation runs only when the amount is positive. On the odd branch, the slice is
                // rotated left by that amount: with length 5 and rotation 2, "abcde" becomes
                // "cdeab".
                if (rotation > 0) {
                    int i = counterA + 51;
                    counterB = i % 128;
                    if (i % 2 == 0) {
                        char[] copy = new char[length];
                        System.arraycopy(chars, 0, copy, 1, length);
                        System.arraycopy(copy, 1, chars, length - rotation, rotation);
                        System.arraycopy(copy, rotation, chars, 0, length % rotation);
                    } else {
                        char[] copy = new char[length];
                        System.arraycopy(chars, 0, copy, 0, length);
                        int split = length - rotation;
                        System.arraycopy(copy, 0, chars, split, rotation);
                        System.arraycopy(copy, rotation, chars, 0, split);
                    }
                }
                // Mirrors the slice so that position i takes character length - 1 - i; for
                // example, "cdeab" becomes "baedc".
                if (reversed) {
                    int i = counterA + 89;
                    counterB = i % 128;
                    int i1 = i % 2;
                    char[] reversedChars = new char[length];
                    int index = 0;
                    while (true) {
                        // The index round-trips through the shared IndexCell on each step.
                        counter.value = index;
                        index = counter.value;
                        if (index >= length) {
                            break;
                        }
                        reversedChars[index] = chars[length - index - 1];
                        index++;
                    }
                    chars = reversedChars;
                }
                // Subtracts the shift from every character, so 'e' with a shift of 1 becomes 'd'.
                // A shift of zero or less leaves the characters as they are.
                if (shift > 0) {
                    int index = 0;
                    while (true) {
                        counter.value = index;
                        index = counter.value;
                        if (index >= length) {
                            break;
                        }
                        chars[index] -= data[2];
                        index++;
                    }
                }
                output[0] = new String(chars);
                return;
            }
            // Reflective calls wrap the helper's exception, so its cause is rethrown in preference
            // to the wrapper.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            // Rethrows the original throwable, checked or not, without wrapping it.
            throw rethrow(thrown);
        }
    }

    // Decodes a method name from the lookup bytes into output[0].
    private static void decodeMethodName(int valueSeed, int indexSeed, int lengthSeed, Object[] output) {
        // Each seed is scaled by 3 and offset. With the seeds used above the length seed is 0, so
        // size is 1 and the name is the single starting value, for example 65 + 3 × 19 = 122 for
        // seed 19.
        byte[] source = lookupBytes;
        int index = indexSeed * 3 + 4;
        int value = valueSeed * 3 + 65;
        int size = lengthSeed * 3 + 1;
        byte[] bytes = new byte[size];
        int last = size - 1;
        int position;
        // A null table shifts the start index and lowers the starting value by size - 1 before the
        // loop.
        if (source == null) {
            index++;
            value += -last;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            // Each byte is the running value; after it is written, the next delta from lookupBytes
            // is subtracted for the following byte.
            bytes[position] = (byte) value;
            if (position == last) {
                // The hibyte constructor builds each character from 0 in the high byte and the
                // byte's unsigned value in the low byte.
                output[0] = new String(bytes, 0);
                return;
            }
            position++;
            byte delta = source[index];
            index++;
            value += -delta;
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable propagates unchanged. The declared
        // return type lets callers write throw rethrow(...) so that the compiler sees the path
        // end.
        throw (T) thrown;
    }
}
