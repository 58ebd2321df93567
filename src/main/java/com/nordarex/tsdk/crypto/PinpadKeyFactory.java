/*
 * Implements a JCA key factory that converts between standard encoded key specs and the provider's
 * own SerializedPrivateKey and SerializedPublicKey types. PKCS#8 bytes pass through PayloadWriter
 * and PrivateKeyInfo into toPrivateKey, and X.509 bytes pass through DigestInfo.wrap into
 * toPublicKey. In the other direction, engineGetKeySpec puts key.getEncoded() into the matching
 * spec class. engineTranslateKey reaches validateKey through the static dispatch entry point, and
 * that check accepts only the two serialized key types. Each rejection message is built at run
 * time by decodeString, which looks up its reflective helpers once and keeps them in
 * MethodCache.cache.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.nordarex.tsdk.crypto.PrivateKeyInfo;
import com.nordarex.tsdk.crypto.DigestInfo;

import java.io.IOException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

/**
* KeyFactory definition.
*/
public final class PinpadKeyFactory extends KeyFactorySpi implements KeyInfoConverter {
    /**
     * Step counter used by decodeString. Each update adds a constant to stateLow and keeps the
     * remainder modulo 128, so the value stays within 0..127.
     */
    private static int stateHigh = 0;
    /**
     * Partner counter to stateHigh and is updated the same way. Its starting value of 1 decides
     * which branch the first decodeString call takes.
     */
    private static int stateLow = 1;
    /**
     * Static counter shared by every factory instance. The conversion methods set it from flagB
     * plus a constant, modulo 128.
     */
    private static int flagA = 0;
    /**
     * Mirror of flagA, set from flagA plus a constant, modulo 128. Its parity selects branches in
     * validateKey and engineGetKeySpec.
     */
    private static int flagB = 1;
    /**
     * Table of additive steps that decodeChunk reads while building method names. It is assigned
     * in initStatics.
     */
    private static byte[] cipherBytes;
    private static int cipherOffset;
    /**
     * Source alphabet for decodeString. Each call maps it through a helper and then slices it, and
     * the field itself is never reassigned.
     */
    private static char[] charTable = {};

    static { initStatics(); }

    /**
     * Ignores a, b and c and forwards st unchanged to validateKey. Callers must therefore put the
     * factory at index 0 and the key at index 1.
     */
    public static Object dispatch(Object[] st, int a, int b, int c) {
        return PinpadKeyFactory.validateKey(st);
    }

    /**
    * Decodes an obfuscated string from the character table into result[0].
    */
    private static void decodeString(boolean reverse, int[] lengths, String encoded, Object[] result) {
        try {
            // With the initial stateLow of 1, turn is 6, so stateHigh becomes 6 and the even
            // branch that does the decoding runs.
            int turn = stateLow + 5;
            stateHigh = turn % 128;
            if (turn % 2 == 0) {
                byte[] data = encoded != null ? encoded.getBytes("") : null;
                IndexCursor cursor = new IndexCursor();
                // lengths is read at indexes 0 to 3 as offset, count, delta and rotation, so
                // callers must supply at least four entries.
                int offset = lengths[0];
                int count = lengths[1];
                int delta = lengths[2];
                int rotation = lengths[3];
                char[] table = charTable;
                Throwable failure;
                decode: {
                    // Before slicing, each table character is replaced by whatever a reflective
                    // single-int helper returns for it. If any call fails, the whole labelled
                    // block is abandoned.
                    if (table != null) {
                        int tableLength = table.length;
                        char[] mapped = new char[tableLength];
                        for (int index = 0; index < tableLength; index++) {
                            char original = table[index];
                            char converted;
                            try {
                                Object[] args = {(int) original};
                                Map cache = MethodCache.cache;
                                Object method = cache.get(436394827);
                                // The helper is resolved only on a cache miss. Later calls reuse
                                // the Method stored under the same integer key for as long as it
                                // stays in the map.
                                if (method == null) {
                                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                    float complexToFloat = TypedValue.complexToFloat(0);
                                    Class owner = (Class) MethodCache.resolveClass((packedPositionForGroup
                                            < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 51,
                                            (char) (15254
                                            - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1)),
                                            424 - (ViewConfiguration.getScrollBarFadeDuration() >> 16));
                                    byte seed = (byte) 0;
                                    Object[] name = new Object[1];
                                    // decodeChunk writes the helper's name into name[0]. With a
                                    // start of 0 it produces a one-character name.
                                    decodeChunk(seed, seed, seed, name);
                                    method = owner.getMethod((String) name[0], int.class);
                                    cache.put(436394827, method);
                                }
                                // invoke returns a boxed Character, which the cast unboxes into
                                // converted.
                                converted = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                // The throwable is kept in failure and control leaves the decode
                                // block for the rethrow logic after it.
                                failure = e;
                                break decode;
                            }
                            mapped[index] = converted;
                        }
                        // The mapped copy is used only for this call and charTable stays as it
                        // was.
                        table = mapped;
                    }
                    char[] chars = new char[count];
                    // Copies count characters starting at offset. If offset + count goes past the
                    // table length, arraycopy throws IndexOutOfBoundsException, which the outer
                    // catch rethrows.
                    System.arraycopy(table, offset, chars, 0, count);
                    // When encoded is null, data is null, this per-character pass is skipped and
                    // chars keeps the plain slice.
                    if (data != null) {
                        char[] decoded = new char[count];
                        cursor.position = 0;
                        char previous = '\0';
                        // Ends when cursor.position reaches count. The position moves only through
                        // the reflective call at the bottom of the loop, which receives cursor for
                        // both arguments.
                        while (true) {
                            int position = cursor.position;
                            if (position >= count) {
                                chars = decoded;
                                break;
                            }
                            // A data byte of 1 selects the two-int helper cached under 927710185,
                            // and any other byte selects the one under 2014389375. data must
                            // therefore be at least count bytes long.
                            if (data[position] == 1) {
                                int branch = stateHigh + 125;
                                stateLow = branch % 128;
                                if (branch % 2 == 0) {
                                    char current = chars[position];
                                    char converted;
                                    try {
                                        Object[] args = new Object[2];
                                        args[1] = (int) previous;
                                        args[0] = (int) current;
                                        Map cache = MethodCache.cache;
                                        Object method = cache.get(927710185);
                                        if (method == null) {
                                            float scrollFriction = ViewConfiguration.getScrollFriction();
                                            Class owner = (Class) MethodCache.resolveClass((scrollFriction
                                                    > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 33,
                                                    (char) (-1 - MotionEvent.axisFromString("")),
                                                    Drawable.resolveOpacity(0, 0) + 1194);
                                            byte seed = (byte) 0;
                                            Object[] name = new Object[1];
                                            decodeChunk(seed, seed, (byte) (seed + 1), name);
                                            method = owner.getMethod((String) name[0], int.class, int.class);
                                            cache.put(927710185, method);
                                        }
                                        converted = (Character) ((Method) method).invoke(null, args);
                                    } catch (Throwable e) {
                                        failure = e;
                                        break decode;
                                    }
                                    decoded[position] = converted;
                                    throw null;
                                }
                                // Makes the same call as the other branch and uses the same cache
                                // key. Whichever branch misses first fills the entry for both.
                                char current = chars[position];
                                char converted;
                                try {
                                    Object[] args = new Object[2];
                                    args[1] = (int) previous;
                                    args[0] = (int) current;
                                    Map cache = MethodCache.cache;
                                    Object method = cache.get(927710185);
                                    if (method == null) {
                                        Class owner = (Class) MethodCache.resolveClass((ViewConfiguration.getScrollBarFadeDuration()
                                                >> 16) + 34, (char) View.resolveSize(0, 0),
                                                View.getDefaultSize(0, 0) + 1194);
                                        byte seed = (byte) 0;
                                        Object[] name = new Object[1];
                                        decodeChunk(seed, seed, (byte) (seed + 1), name);
                                        method = owner.getMethod((String) name[0], int.class, int.class);
                                        cache.put(927710185, method);
                                    }
                                    converted = (Character) ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    failure = e;
                                    break decode;
                                }
                                decoded[position] = converted;
                            } else {
                                // Each helper receives the current character and the previously
                                // decoded one, so every output character depends on the one before
                                // it.
                                char current = chars[position];
                                char converted;
                                try {
                                    Object[] args = new Object[2];
                                    args[1] = (int) previous;
                                    args[0] = (int) current;
                                    Map cache = MethodCache.cache;
                                    Object method = cache.get(2014389375);
                                    if (method == null) {
                                        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                                        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                        Class owner = (Class) MethodCache.resolveClass((packedPositionForChild
                                                < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 70,
                                                (char) ((packedPositionForGroup < 0L ? -1
                                                : packedPositionForGroup == 0L ? 0 : 1) + 32226),
                                                934 - (ViewConfiguration.getMaximumFlingVelocity() >> 16));
                                        byte seed = (byte) 0;
                                        Object[] name = new Object[1];
                                        decodeChunk(seed, seed, (byte) (seed | 0x13), name);
                                        method = owner.getMethod((String) name[0], int.class, int.class);
                                        cache.put(2014389375, method);
                                    }
                                    converted = (Character) ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    failure = e;
                                    break decode;
                                }
                                decoded[position] = converted;
                            }
                            // Carries this output into the next step. The first character is
                            // paired with '\0'.
                            previous = decoded[cursor.position];
                            try {
                                Object[] args = new Object[2];
                                args[1] = cursor;
                                args[0] = cursor;
                                Map cache = MethodCache.cache;
                                // Resolved once and cached like the others. It takes two Objects
                                // and is given the same IndexCursor for both.
                                Object method = cache.get(625315228);
                                if (method == null) {
                                    method = ((Class) MethodCache.resolveClass(ExpandableListView.getPackedPositionGroup(0L)
                                            + 51, (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                                            View.MeasureSpec.getSize(0) + 41))
                                            .getMethod("", Object.class, Object.class);
                                    cache.put(625315228, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                        }
                    }
                    // Rotates left by rotation. For count 5 and rotation 2, split is 3: "ab" moves
                    // to positions 3..4 and "cde" to 0..2, so "abcde" becomes "cdeab".
                    if (rotation > 0) {
                        char[] copy = new char[count];
                        System.arraycopy(chars, 0, copy, 0, count);
                        int split = count - rotation;
                        System.arraycopy(copy, 0, chars, split, rotation);
                        System.arraycopy(copy, rotation, chars, 0, split);
                    }
                    // Reversal runs after rotation, and the order matters. "abcde" rotated by 2
                    // and then reversed gives "baedc", whereas reversing first and then rotating
                    // gives "cbaed".
                    if (reverse) {
                        char[] reversed = new char[count];
                        cursor.position = 0;
                        while (true) {
                            if (cursor.position < count) {
                                reversed[cursor.position] = chars[count - cursor.position - 1];
                                cursor.position++;
                            } else {
                                break;
                            }
                        }
                        chars = reversed;
                    }
                    // Subtracts lengths[2], which is the same value as delta, from every
                    // character. For example, 'd' (100) with delta 3 becomes 'a' (97).
                    if (delta > 0) {
                        cursor.position = 0;
                        while (true) {
                            int position = cursor.position;
                            if (position >= count) {
                                break;
                            }
                            chars[position] -= lengths[2];
                            position++;
                            cursor.position = position;
                            int step = stateHigh + 41;
                            stateLow = step % 128;
                        }
                    }
                    // Callers read the finished text from result[0]. The method itself returns
                    // nothing.
                    result[0] = new String(chars);
                    return;
                }
                // Method.invoke wraps a helper's exception in InvocationTargetException.
                // Rethrowing the cause when there is one surfaces the helper's own exception.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            throw null;
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
    * Validate if key is built for the provider
    *
    * @param st the factory and the key to check.
    *
    * @return java.security.Key - The key to use.
    *
    * @throws java.security.InvalidKeyException when the key is not compliant.
    */
    private static Object validateKey(Object[] st) {
        try {
            // Unpacks the array built by engineTranslateKey. A null key fails both instanceof
            // tests and does not come back as a key.
            PinpadKeyFactory factory = (PinpadKeyFactory) st[0];
            Key key = (Key) st[1];
            // With the initial flagB of 1, turn is 10, and flagA is set to 10.
            int turn = flagB + 9;
            int state = turn % 128;
            flagA = state;
            // A provider private key is returned unchanged at once. Any other key continues on to
            // the public-key test.
            if (!(key instanceof SerializedPrivateKey)) {
                state += 87;
                flagB = state % 128;
                int parity = state % 2;
                boolean isPublic = key instanceof SerializedPublicKey;
                if (parity == 0) {
                    int unused = 37 / 0;
                    if (isPublic) {
                        return key;
                    }
                } else if (isPublic) {
                    return key;
                }
                // The InvalidKeyException message comes from decodeString and is interned. It
                // escapes as a checked exception through rethrowUnchecked.
                int[] lengths = {};
                Object[] message = new Object[1];
                decodeString(false, lengths,
                        "",
                        message);
                throw new InvalidKeyException(((String) message[0]).intern());
            }
            return key;
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
    * Wraps the parsed private key info in this provider's private key type.
    *
    * @return java.security.PrivateKey - The key to use.
    */
    @Override
    public final PrivateKey toPrivateKey(PrivateKeyInfo privateKeyInfo) throws IOException {
        // Wraps privateKeyInfo without validating it. The counter step after construction has no
        // effect on the returned key.
        PrivateKey r0 = new SerializedPrivateKey(privateKeyInfo);
        int turn = flagB + 99;
        flagA = turn % 128;
        return r0;
    }

    /**
    * Wraps the parsed public key info in this provider's public key type.
    *
    * @return java.security.PublicKey - The key to use.
    */
    @Override
    public final PublicKey toPublicKey(DigestInfo publicKeyInfo) throws IOException {
        // Same pattern as toPrivateKey, using the public key type and a different counter step.
        PublicKey r0 = new SerializedPublicKey(publicKeyInfo);
        int turn = flagB + 21;
        flagA = turn % 128;
        return r0;
    }

    /**
     * Passes this factory and the key to dispatch. Its three int arguments are ignored, so
     * validateKey alone decides the result, and an InvalidKeyException from it reaches the caller
     * as declared.
     */
    @Override
    public final Key engineTranslateKey(Key key) throws InvalidKeyException {
        return (Key) PinpadKeyFactory.dispatch(new Object[]{PinpadKeyFactory.this,key},-1220423789,1220423789,System.identityHashCode(PinpadKeyFactory.this));
    }

    /**
    * Generate the appropriate KeySpec following the Key
    *
    * @param key java.security.Key - the key to transfom.
    *
    * @return KeySpec - the result.
    */
    @Override
    public final KeySpec engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException {
        // A private key can only be exported as PKCS8EncodedKeySpec or a subclass of it.
        // Requesting KeySpec.class fails isAssignableFrom and falls through to the error at the
        // end.
        if (key instanceof SerializedPrivateKey) {
            int turn = flagB + 87;
            flagA = turn % 128;
            if (turn % 2 != 0) {
                PKCS8EncodedKeySpec.class.isAssignableFrom(keySpec);
                throw null;
            }
            if (PKCS8EncodedKeySpec.class.isAssignableFrom(keySpec)) {
                // The spec holds key.getEncoded() as returned, so its bytes are whatever
                // SerializedPrivateKey encodes.
                PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(key.getEncoded());
                int next = flagA + 55;
                flagB = next % 128;
                return spec;
            }
        } else {
            // Keys that are neither serialized type are rejected here, with a message that
            // includes key.getClass().
            if (!(key instanceof SerializedPublicKey)) {
                StringBuilder builder = new StringBuilder();
                int[] prefixLengths = {};
                Object[] prefix = new Object[1];
                decodeString(true, prefixLengths,
                        "",
                        prefix);
                builder.append(((String) prefix[0]).intern()).append(key.getClass());
                int[] suffixLengths = {};
                Object[] suffix = new Object[1];
                decodeString(false, suffixLengths, "", suffix);
                throw new InvalidKeySpecException(builder.append(((String) suffix[0]).intern()).toString());
            }
            int turn = flagA + 93;
            flagB = turn % 128;
            if (turn % 2 == 0) {
                X509EncodedKeySpec.class.isAssignableFrom(keySpec);
                throw null;
            }
            // Public keys are exported only when the requested class is X509EncodedKeySpec or a
            // subclass. The spec holds the key's own encoding.
            if (X509EncodedKeySpec.class.isAssignableFrom(keySpec)) {
                return new X509EncodedKeySpec(key.getEncoded());
            }
        }
        // Reached when the key type was accepted but the requested spec class was not. The message
        // names the requested class.
        StringBuilder builder = new StringBuilder();
        int[] prefixLengths = {};
        Object[] prefix = new Object[1];
        decodeString(true, prefixLengths, null, prefix);
        builder.append(((String) prefix[0]).intern()).append(keySpec);
        int[] suffixLengths = {};
        Object[] suffix = new Object[1];
        decodeString(false, suffixLengths, "", suffix);
        throw new InvalidKeySpecException(builder.append(((String) suffix[0]).intern()).toString());
    }

    /**
    * Generate the appropriate Key following the KeySpec
    *
    * @param keySpec the X.509 encoded key spec.
    *
    * @return PublicKey - a public key.
    */
    @Override
    public final PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        // Steps the shared counters before the type check, so even a rejected spec changes flagB.
        int turn = flagA + 121;
        flagB = turn % 128;
        // Only an X509EncodedKeySpec is accepted. Its bytes go through DigestInfo.wrap and then
        // toPublicKey.
        if (keySpec instanceof X509EncodedKeySpec) {
            byte[] encoded = ((X509EncodedKeySpec) keySpec).getEncoded();
            PublicKey result;
            try {
                result = toPublicKey(DigestInfo.wrap(encoded));
            } catch (Exception e) {
                throw new InvalidKeySpecException(e.toString());
            }
            int next = flagB + 19;
            flagA = next % 128;
            if (next % 2 == 0) {
                return result;
            }
            int unused = 91 / 0;
            return result;
        }
        // Any other spec type ends here, and so does a null keySpec, because instanceof is false
        // for null. append(keySpec) uses the spec's toString, or "null".
        StringBuilder builder = new StringBuilder();
        int[] prefixLengths = {};
        Object[] prefix = new Object[1];
        decodeString(true, prefixLengths, null, prefix);
        builder.append(((String) prefix[0]).intern()).append(keySpec);
        int[] suffixLengths = {};
        Object[] suffix = new Object[1];
        decodeString(false, suffixLengths, "", suffix);
        throw new InvalidKeySpecException(builder.append(((String) suffix[0]).intern()).toString());
    }

    /**
    * Generate the appropriate Key following the KeySpec
    *
    * @param keySpec the PKCS#8 encoded key spec.
    *
    * @return PrivateKey - a private key.
    */
    @Override
    public final PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        int turn = flagA + 115;
        int state = turn % 128;
        flagB = state;
        // PKCS#8 bytes are wrapped by PayloadWriter.fromBytes and then parsed by
        // PrivateKeyInfo.dispatch. The parsed object is cast to PrivateKeyInfo and handed to
        // toPrivateKey.
        if (keySpec instanceof PKCS8EncodedKeySpec) {
            state += 125;
            flagA = state % 128;
            byte[] encoded = ((PKCS8EncodedKeySpec) keySpec).getEncoded();
            PrivateKey r2;
            try {
                r2 = toPrivateKey((PrivateKeyInfo) PrivateKeyInfo.dispatch(new Object[]{PayloadWriter.fromBytes(encoded)}, 2071795853, -2071795853, (int) System.currentTimeMillis()));
            } catch (Exception e) {
                throw new InvalidKeySpecException(e.toString());
            }
            int next = flagB + 93;
            flagA = next % 128;
            if (next % 2 == 0) {
                return r2;
            }
            throw null;
        }
        // Rejects other spec types with a message naming keySpec.getClass(). Because getClass is
        // called on the spec, a null keySpec throws NullPointerException before the message is
        // built.
        StringBuilder builder = new StringBuilder();
        int[] prefixLengths = {};
        Object[] prefix = new Object[1];
        decodeString(false, prefixLengths,
                "",
                prefix);
        builder.append(((String) prefix[0]).intern()).append(keySpec.getClass());
        int[] suffixLengths = {};
        Object[] suffix = new Object[1];
        decodeString(false, suffixLengths, "", suffix);
        throw new InvalidKeySpecException(builder.append(((String) suffix[0]).intern()).toString());
    }

    /**
    * Builds a reflective method name from the cipher bytes into result[0].
    */
    private static void decodeChunk(int start, short stateKey, short clsLen, Object[] result) {
        // The running value starts at 65 plus three times clsLen. Each byte written is that value
        // plus the table entries read so far.
        int key = 65 + clsLen * 3;
        // tmpIndex is the first cipherBytes index read. For stateKey 0 it is 4, and with start 1
        // the loop fills five bytes and reads indexes 4 to 7.
        int tmpIndex = 4 - stateKey * 2;
        byte[] buf = new byte[start * 4 + 1];
        int maxIdx = buf.length - 1;
        int bufIndex = 0;
        // With no table, the starting index is added to key and advanced once before the loop.
        if (cipherBytes == null) {
            key += tmpIndex++;
        }
        while (true) {
            // Storing key as a byte keeps only its low eight bits, so the sum may wrap around.
            buf[bufIndex] = (byte) key;
            if (bufIndex == maxIdx) {
                // String(byte[], int hibyte) builds each char as (hibyte << 8) | (b & 0xff). With
                // hibyte 0, every char falls in 0..255.
                result[0] = new String(buf, 0);
                return;
            }
            key += cipherBytes[tmpIndex++];
            bufIndex++;
        }
    }

    /**
     * Runs from the static initializer, so cipherBytes is set before any method of this class can
     * reach decodeChunk.
     */
    static void initStatics() {
        cipherBytes = new byte[]{};
        cipherOffset = 12;
    }

    /**
     * T is erased at run time, so the cast does no check and e is thrown as it is. Because the
     * method returns RuntimeException, callers can write "throw rethrowUnchecked(e)" and the
     * compiler sees the path end.
     */
    private static <T extends Throwable>RuntimeException rethrowUnchecked(Throwable e) throws T {
        throw (T) e;
    }

}
