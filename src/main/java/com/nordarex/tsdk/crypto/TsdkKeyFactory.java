/*
 * Implements a java.security KeyFactorySpi that turns X.509 and PKCS#8 encoded key specs into this
 * package's EncodedPublicKey2 and EncodedPrivateKey5 keys and back, and also builds those keys
 * from parsed DigestInfo and PrivateKeyInfo structures. Public keys go through a static dispatcher
 * to buildPublicKey, which wraps the bytes with DigestInfo.wrap before toPublicKey. Private keys
 * are parsed through PayloadWriter.fromBytes and PrivateKeyInfo.dispatch before toPrivateKey.
 * Error messages come from decodeString, which runs a 16-round Feistel-style loop whose round
 * helpers are found by reflection and cached in ReflectionCache. Four static counters shared
 * across all instances and threads are advanced modulo 128, and their parity chooses between
 * equivalent code paths.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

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
 * Serves both as the provider-facing KeyFactorySpi and as the KeyInfoConverter used when
 * structured key info is already parsed. It has no instance fields, so all shared state lives in
 * the static counters and caches below.
 */
public final class TsdkKeyFactory extends KeyFactorySpi implements KeyInfoConverter {

    /**
     * Wraps the parsed info in an EncodedPublicKey2; the key itself does not depend on the counter
     * update that follows.
     */
    @Override
    public final PublicKey toPublicKey(DigestInfo info) throws IOException {
        EncodedPublicKey2 encodedPublicKey2 = new EncodedPublicKey2(info);
        // Because 57 is odd, i is odd exactly when counter is even. For example, counter 0 gives i
        // = 57 and altCounter = 57, which takes the return path.
        int i = counter + 57;
        altCounter = i % 128;
        if (!(i % 2 == 0)) {
            return encodedPublicKey2;
        }
        throw null;
    }

    /**
     * Wraps the parsed private key info in an EncodedPrivateKey5 and returns it on the odd path.
     * The z flag only records the parity of counter + 3.
     */
    @Override
    public final PrivateKey toPrivateKey(PrivateKeyInfo info) throws IOException {
        boolean z;
        EncodedPrivateKey5 encodedPrivateKey5 = new EncodedPrivateKey5(info);
        // With counter 0, i = 3 and altCounter = 3, so z becomes true and the new key is returned.
        int i = counter + 3;
        altCounter = i % 128;
        if (i % 2 != 0) {
            z = true;
        } else {
            z = false;
        }
        if (z) {
            return encodedPrivateKey5;
        }
        throw null;
    }

    /**
     * Accepts only the package's own key classes and returns them unchanged. It converts nothing,
     * so keys from any other provider are rejected rather than re-encoded.
     */
    @Override
    public final Key engineTranslateKey(Key key) throws InvalidKeyException {
        // The parity of altCounter + 15 picks one of two branches, but both test whether the key
        // is an EncodedPrivateKey5. For example, altCounter 1 gives step 16 and counter 16, which
        // takes the first branch.
        int altValue = altCounter;
        int step = altValue + 15;
        counter = step % 128;
        if ((step % 2 != 0 ? 0 : 1) != 0) {
            if (key instanceof EncodedPrivateKey5) {
                altValue += 25;
                counter = altValue % 128;
                int parity = altValue % 2;
                return key;
            }
        } else {
            boolean isPrivate = key instanceof EncodedPrivateKey5;
            int notPrivate;
            try {
                int trap = 20 / 0;
                notPrivate = !isPrivate ? 1 : 0;
            } catch (Throwable e) {
                throw e;
            }
            if (notPrivate == 0) {
                altValue += 25;
                counter = altValue % 128;
                int parity = altValue % 2;
                return key;
            }
        }
        // A key that is neither private (checked above) nor an EncodedPublicKey2 ends here with an
        // InvalidKeyException.
        if (!(key instanceof EncodedPublicKey2)) {
            int[] data = {};
            int count = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 20;
            Object[] out = new Object[1];
            decodeString(data, count, out);
            String internString = ((String) out[0]).intern();
            // The message text is produced at run time by decodeString; intern() makes repeated
            // failures share one String instance.
            throw new InvalidKeyException(internString);
        }
        altValue += 25;
        counter = altValue % 128;
        int parity = altValue % 2;
        return key;
    }

    /**
     * Exports a key as the encoded spec matching its kind: PKCS8EncodedKeySpec for
     * EncodedPrivateKey5 and X509EncodedKeySpec for EncodedPublicKey2. Any other key type, or any
     * other requested class, raises InvalidKeySpecException.
     */
    @Override
    public final KeySpec engineGetKeySpec(Key key, Class cls) throws InvalidKeySpecException {
        // The 31 versus 21 ternary is just an instanceof test; 31 means the key is an
        // EncodedPrivateKey5 and sends control to the else branch.
        if ((key instanceof EncodedPrivateKey5 ? 31 : 21) != 31) {
            // A key of an unknown class is reported by appending the key's class between two
            // decoded text fragments.
            if (!(key instanceof EncodedPublicKey2)) {
                StringBuilder builder = new StringBuilder();
                int[] data = {};
                long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                int count = 22 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1);
                Object[] out = new Object[1];
                decodeString(data, count, out);
                StringBuilder append = builder.append(((String) out[0]).intern()).append(key.getClass());
                int[] suffixData = {-755358438, -1598556481};
                int suffixCount = -(byte) KeyEvent.getModifierMetaStateMask();
                Object[] suffixOut = new Object[1];
                decodeString(suffixData, suffixCount, suffixOut);
                String message = append.append(((String) suffixOut[0]).intern()).toString();
                throw new InvalidKeySpecException(message);
            }
            // isAssignableFrom accepts the requested class only if it is X509EncodedKeySpec or a
            // subclass. Asking for KeySpec.class fails, because
            // X509EncodedKeySpec.class.isAssignableFrom(KeySpec.class) is false, and control falls
            // to the exception at the end.
            if (X509EncodedKeySpec.class.isAssignableFrom(cls)) {
                // The spec holds the key's own getEncoded() bytes, so its format is whatever
                // EncodedPublicKey2 produces.
                byte[] encoded = key.getEncoded();
                X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(encoded);
                int step = altCounter + 61;
                counter = step % 128;
                if (step % 2 == 0) {
                    return x509EncodedKeySpec;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
        } else {
            int step = altCounter + 15;
            counter = step % 128;
            if ((step % 2 != 0 ? 63 : 0) != 0) {
                PKCS8EncodedKeySpec.class.isAssignableFrom(cls);
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // Same direction rule as the public case: only PKCS8EncodedKeySpec or a subclass is
            // served.
            if (PKCS8EncodedKeySpec.class.isAssignableFrom(cls)) {
                byte[] encoded = key.getEncoded();
                // Returned directly after the counter update; the parity stored in parity does not
                // affect the result.
                PKCS8EncodedKeySpec pKCS8EncodedKeySpec = new PKCS8EncodedKeySpec(encoded);
                int next = counter + 33;
                altCounter = next % 128;
                int parity = next % 2;
                return pKCS8EncodedKeySpec;
            }
        }
        // Reached when the key type is known but the requested spec class is not supported; the
        // message names the requested class, not the key class.
        StringBuilder builder = new StringBuilder();
        int[] data = {};
        int count = 26 - TextUtils.lastIndexOf("", '0', 0);
        Object[] out = new Object[1];
        decodeString(data, count, out);
        StringBuilder append = builder.append(((String) out[0]).intern()).append(cls);
        int[] suffixData = {-755358438, -1598556481};
        int suffixCount = (android.os.Process.myTid() >> 22) + 1;
        Object[] suffixOut = new Object[1];
        decodeString(suffixData, suffixCount, suffixOut);
        String message = append.append(((String) suffixOut[0]).intern()).toString();
        throw new InvalidKeySpecException(message);
    }

    /**
     * Delegates to the static dispatcher, passing this factory and the spec in an array. The three
     * extra ints are passed through to the overload at 174, which ignores them.
     */
    @Override
    public final PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        return (PublicKey) buildPublicKey(new Object[]{this, keySpec}, -465164342, 465164342,
                System.identityHashCode(this));
    }

    /**
     * Ignores dispatchLow, dispatchHigh and identity and forwards args to the private overload, so
     * callers must place the factory at args[0] and the spec at args[1].
     */
    public static Object buildPublicKey(Object[] args, int dispatchLow, int dispatchHigh, int identity) {
        return buildPublicKey(args);
    }

    // Expects the factory and an X509EncodedKeySpec in args.
    private static Object buildPublicKey(Object[] args) {
        // Everything inside this try, including the InvalidKeySpecException thrown below, is
        // rethrown unchanged by the catch at the end.
        try {
            int zero = 0;
            TsdkKeyFactory factory = (TsdkKeyFactory) args[0];
            KeySpec keySpec = (KeySpec) args[1];
            int step = counter + 1;
            int altValue = altCounter = step % 128;
            int parity = step % 2;
            // 88 means the spec is an X509EncodedKeySpec. Any other KeySpec type falls through to
            // the error message built after this block.
            if ((keySpec instanceof X509EncodedKeySpec ? 88 : 81) != 81) {
                int next = altValue + 1;
                counter = next % 128;
                int branch = next % 2 != 0 ? 25 : 44;
                // The raw encoded bytes are taken from the spec; the ASN.1 handling is left to
                // DigestInfo.wrap.
                byte[] encoded = ((X509EncodedKeySpec) keySpec).getEncoded();
                PublicKey publicKey;
                built: {
                    Exception error;
                    failed: {
                        try {
                            if (branch != 25) {
                                // Parsing or key construction can fail inside wrap or toPublicKey;
                                // such exceptions are caught below and converted.
                                publicKey = factory.toPublicKey(DigestInfo.wrap(encoded));
                                break built;
                            }
                            factory.toPublicKey(DigestInfo.wrap(encoded));
                        } catch (Exception e) {
                            error = e;
                            break failed;
                        }
                        try {
                            try {
                                throw null;
                            } catch (Exception e) {
                                error = e;
                            }
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    // Only the original exception's toString() text is kept; it is not attached as
                    // the cause of the new InvalidKeySpecException.
                    String message = error.toString();
                    throw new InvalidKeySpecException(message);
                }
                int last = altCounter + 123;
                counter = last % 128;
                if ((last % 2 == 0 ? 1 : zero) == 1) {
                    return publicKey;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // Reached for any non-X509 spec. The message appends the spec object itself, through
            // its toString(), between two decoded fragments.
            StringBuilder builder = new StringBuilder();
            int[] data = {};
            long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
            int count = (actionKeyTimeout < 0L ? -1 : actionKeyTimeout == 0L ? 0 : 1) + 26;
            Object[] out = new Object[1];
            decodeString(data, count, out);
            StringBuilder append = builder.append(((String) out[0]).intern()).append(keySpec);
            int[] suffixData = {-755358438, -1598556481};
            int suffixCount = Color.red(0) + 1;
            Object[] suffixOut = new Object[1];
            decodeString(suffixData, suffixCount, suffixOut);
            String message = append.append(((String) suffixOut[0]).intern()).toString();
            throw new InvalidKeySpecException(message);
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Mirrors buildPublicKey for private keys, but runs inline: a PKCS8EncodedKeySpec is parsed
     * and converted through toPrivateKey, and any other spec type is rejected with a message
     * naming its class.
     */
    @Override
    public final PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        int altValue = altCounter;
        int step = altValue + 53;
        counter = step % 128;
        int parity = step % 2;
        // 1 means the spec is a PKCS8EncodedKeySpec; otherwise control goes straight to the error
        // at the end.
        if ((keySpec instanceof PKCS8EncodedKeySpec ? 1 : 0) != 0) {
            altValue += 73;
            counter = altValue % 128;
            int branch = altValue % 2 != 0 ? 51 : 84;
            // The bytes are read by PayloadWriter.fromBytes and then turned into a PrivateKeyInfo
            // by a dispatcher call whose last argument is the current time truncated to int.
            byte[] encoded = ((PKCS8EncodedKeySpec) keySpec).getEncoded();
            PrivateKey privateKey;
            built: {
                Exception error;
                failed: {
                    try {
                        if (branch != 51) {
                            // Failures in parsing, dispatch or toPrivateKey are caught below and
                            // rethrown as InvalidKeySpecException carrying only the original
                            // exception's text.
                            privateKey = toPrivateKey((PrivateKeyInfo) PrivateKeyInfo.dispatch(
                                    new Object[]{PayloadWriter.fromBytes(encoded)}, 2071795853, -2071795853,
                                    (int) System.currentTimeMillis()));
                            break built;
                        }
                        toPrivateKey((PrivateKeyInfo) PrivateKeyInfo.dispatch(new Object[]{PayloadWriter.fromBytes(encoded)},
                                2071795853, -2071795853, (int) System.currentTimeMillis()));
                    } catch (Exception e) {
                        error = e;
                        break failed;
                    }
                    try {
                        try {
                            throw null;
                        } catch (Exception e) {
                            error = e;
                        }
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                String message = error.toString();
                throw new InvalidKeySpecException(message);
            }
            int next = counter + 121;
            altCounter = next % 128;
            if ((next % 2 == 0 ? 9 : 14) != 9) {
                return privateKey;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        // Unlike buildPublicKey, this message appends the spec's class rather than the spec
        // object.
        StringBuilder builder = new StringBuilder();
        int[] data = {};
        int count = 30 - TextUtils.indexOf("", '0', 0, 0);
        Object[] out = new Object[1];
        decodeString(data, count, out);
        StringBuilder append = builder.append(((String) out[0]).intern()).append(keySpec.getClass());
        int[] suffixData = {-755358438, -1598556481};
        int suffixCount = Drawable.resolveOpacity(0, 0) + 1;
        Object[] suffixOut = new Object[1];
        decodeString(suffixData, suffixCount, suffixOut);
        String message = append.append(((String) suffixOut[0]).intern()).toString();
        throw new InvalidKeySpecException(message);
    }

    // Builds a short string by running sums over STRING_TABLE.
    private static void decodeChars(short n, byte seed, int offset, Object[] out) {
        // Buffer length is 1 - 3n, so n must be zero or negative. For example, n = 0 gives a
        // one-byte result and n = -1 gives four bytes.
        int ptr = 1 - n * 3;
        // The first output byte is derived from seed alone; each later byte adds the next
        // STRING_TABLE entry to a running sum.
        int key = 121 - seed;
        // limit is the starting index into STRING_TABLE. A larger offset moves it back by two
        // positions per unit.
        int limit = 4 - offset * 2;
        byte[] table = STRING_TABLE;
        byte[] buf = new byte[ptr];
        final int end = ptr - 1;
        int pos;
        // The null branch adjusts key and limit. Since limit is only used to index the table, this
        // case only matters when a single byte is produced.
        if (table == null) {
            key += limit;
            limit++;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            // Only the low eight bits of the running sum are kept per byte.
            buf[pos] = (byte) key;
            int next = pos + 1;
            // When end is 0 (n = 0), the loop returns after writing one byte and never reads the
            // table.
            if (pos == end) {
                // The String(byte[], int) constructor sets each char's high byte to 0, so each
                // byte becomes a char in the range 0 to 255.
                out[0] = new String(buf, 0);
                return;
            }
            key = table[limit] + key;
            limit++;
            pos = next;
        }
    }

    // --- String-decryption helpers ------------------------------------

    private static byte[] STRING_TABLE;

    // Decrypts a string with a 16-round Feistel cipher keyed by keyWords; round helpers are looked up reflectively.
    private static void decodeString(final int[] data, final int count, final Object[] out) {
        // Each pair of ints in data becomes one four-char block, so buf is sized at two chars per
        // int. Only the first count chars are returned through out[0].
        try {
            // state carries the running block index and the two halves of the block between this
            // method and the reflectively found helpers.
            CipherState state = new CipherState();
            char[] block = new char[4];
            char[] buf = new char[data.length * 2];
            int[] words = keyWords;
            Throwable error;
            decode: {
                // When keyWords is present, every word is first passed through the same reflective
                // int-to-int helper. This pass only sets the length used for tmp below.
                if ((words != null ? 0 : 1) == 0) {
                    int step = flagB + 117;
                    flagA = step % 128;
                    int wordCount;
                    int[] scratch;
                    if (step % 2 != 0) {
                        wordCount = words.length;
                        scratch = new int[wordCount];
                    } else {
                        wordCount = words.length;
                        scratch = new int[wordCount];
                    }
                    int idx = 0;
                    // The 92 and 47 ternary is an idx < wordCount test.
                    while ((idx < wordCount ? 92 : 47) == 92) {
                        int loopStep = flagB + 111;
                        flagA = loopStep % 128;
                        if ((loopStep % 2 != 0 ? 71 : 98) != 98) {
                            int word = words[idx];
                            int transformed;
                            try {
                                Object[] args = {word};
                                // Helpers are found once per integer id and stored in
                                // ReflectionCache.methodCache. Later calls skip the class loading
                                // and name decoding.
                                Map methodCache = ReflectionCache.methodCache;
                                Object method = methodCache.get(2088758631);
                                // On a cache miss the class comes from ReflectionCache.loadClass,
                                // and the method name is decoded by decodeChars. The method must
                                // be a static method taking an int, because it is invoked with a
                                // null target.
                                if (method == null) {
                                    Class type = (Class) ReflectionCache.loadClass((ViewConfiguration.getMinimumFlingVelocity()
                                            >> 16) + 34, (char) (android.os.Process.myTid() >> 22),
                                            1194 - (ViewConfiguration.getFadingEdgeLength() >> 16));
                                    byte zero = (byte) 0;
                                    byte seed = (byte) zero;
                                    Object[] name = new Object[1];
                                    decodeChars(zero, seed, (byte) seed, name);
                                    method = type.getMethod((String) name[0], int.class);
                                    methodCache.put(2088758631, method);
                                }
                                // Method.invoke wraps the helper's own exceptions, which is why
                                // the cause is unwrapped before rethrowing at the end.
                                transformed = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                error = e;
                                break decode;
                            }
                            scratch[idx] = transformed;
                            idx += 0;
                            continue;
                        }
                        int word = words[idx];
                        int transformed;
                        try {
                            Object[] args = {word};
                            Map methodCache = ReflectionCache.methodCache;
                            Object method = methodCache.get(2088758631);
                            if (method == null) {
                                long realtimeNanos = SystemClock.elapsedRealtimeNanos();
                                int classId = 35 - (realtimeNanos < 0L ? -1 : realtimeNanos == 0L ? 0 : 1);
                                char classKey = (char) (ViewConfiguration.getFadingEdgeLength() >> 16);
                                float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                Class type = (Class) ReflectionCache.loadClass(classId, classKey,
                                        1194 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1));
                                byte zero = (byte) 0;
                                byte seed = (byte) zero;
                                Object[] name = new Object[1];
                                decodeChars(zero, seed, (byte) seed, name);
                                method = type.getMethod((String) name[0], int.class);
                                methodCache.put(2088758631, method);
                            }
                            transformed = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            error = e;
                            break decode;
                        }
                        scratch[idx] = transformed;
                        idx++;
                    }
                    // From here on only words.length is used; the round keys come from the second
                    // transformation of keyWords below.
                    words = scratch;
                }
                int len = words.length;
                int[] tmp = new int[len];
                // keyWords is transformed again with the same helper, and the result fills tmp.
                // tmp therefore has the same length as keyWords.
                int[] salt = keyWords;
                if (salt != null) {
                    int saltLen = salt.length;
                    int[] scrambled = new int[saltLen];
                    for (int k = 0; (k < saltLen ? 71 : 74) == 71; k++) {
                        int step = flagA + 117;
                        flagB = step % 128;
                        int parity = step % 2;
                        int word = salt[k];
                        int transformed;
                        try {
                            Object[] args = {word};
                            Map methodCache = ReflectionCache.methodCache;
                            Object method = methodCache.get(2088758631);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass(MotionEvent.axisFromString("")
                                        + 35, (char) (ViewConfiguration.getPressedStateDuration() >> 16),
                                        (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 1194);
                                byte zero = (byte) 0;
                                byte seed = (byte) zero;
                                Object[] name = new Object[1];
                                decodeChars(zero, seed, (byte) seed, name);
                                method = type.getMethod((String) name[0], int.class);
                                methodCache.put(2088758631, method);
                            }
                            transformed = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            error = e;
                            break decode;
                        }
                        scrambled[k] = transformed;
                    }
                    int step = flagB + 83;
                    flagA = step % 128;
                    int parity = step % 2;
                    salt = scrambled;
                }
                // The rounds read tmp[0] to tmp[15], and the final step reads tmp[16] and tmp[17],
                // so tmp needs at least 18 entries.
                System.arraycopy(salt, 0, tmp, 0, len);
                // state.index is reset here, and this method never advances it. The loop relies on
                // the helpers that receive state to move it forward, and it ends once the index
                // reaches data.length.
                state.index = 0;
                blocks: while (true) {
                    int index = state.index;
                    if (index < data.length) {
                        // Block layout: data[index] supplies chars 0 and 1 (high then low 16
                        // bits), and data[index + 1] supplies chars 2 and 3.
                        int first = data[index];
                        char c0 = block[0] = (char) (first >> 16);
                        char c1 = block[1] = (char) first;
                        char c2 = block[2] = (char) (data[index + 1] >> 16);
                        index++;
                        // The local index was just incremented, so this reads the low half of
                        // data[index + 1]; the increment does not change state.index.
                        char c3 = block[3] = (char) data[index];
                        // Rebuilds the two 32-bit halves from the four chars. For example, the
                        // chars 0x0001 and 0x0002 give left = 0x00010002.
                        state.left = (c0 << 16) + c1;
                        state.right = (c2 << 16) + c3;
                        // expandKey runs on tmp before and after each block. The round keys
                        // therefore evolve from block to block, and the blocks must be decoded in
                        // order.
                        CipherState.expandKey(tmp);
                        int round = 0;
                        // The 60 and 4 ternary is a round < 16 test, so exactly sixteen rounds run
                        // per block.
                        while ((round < 16 ? 60 : 4) != 4) {
                            int step = flagB + 9;
                            flagA = step % 128;
                            int parity = step % 2;
                            // Each round mixes the round key into left, transforms it, and hands
                            // that value to the reflective round helper along with the shared
                            // state.
                            final int f = CipherState.transform(state.left ^= tmp[round]);
                            int result;
                            try {
                                // The helper's signature is (Object, int, Object, Object), and
                                // state fills all three object slots; the argument order must
                                // match the signature looked up below.
                                Object[] args = new Object[4];
                                args[3] = state;
                                args[2] = state;
                                args[1] = f;
                                args[0] = state;
                                Map methodCache = ReflectionCache.methodCache;
                                Object method = methodCache.get(-525720768);
                                if (method == null) {
                                    int classId = AndroidCharacter.getMirror('0') + 3;
                                    char classKey = (char) (9556 - TextUtils.lastIndexOf("", '0', 0, 0));
                                    float pointLength = PointF.length(0.0F, 0.0F);
                                    Class type = (Class) ReflectionCache.loadClass(classId, classKey,
                                            3031 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1));
                                    // The name decoding for this helper depends on the current
                                    // STRING_TABLE length, so the table must be set up by
                                    // initStringTable before the first lookup.
                                    byte tableLength = (byte) STRING_TABLE.length;
                                    Object[] name = new Object[1];
                                    decodeChars((byte) 0, tableLength, (byte) (tableLength - 4), name);
                                    method = type.getMethod((String) name[0], Object.class, int.class, Object.class,
                                            Object.class);
                                    methodCache.put(-525720768, method);
                                }
                                result = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                error = e;
                                break blocks;
                            }
                            // Standard Feistel step: the old right half becomes left, and the
                            // helper's result becomes the new right half.
                            state.left = state.right;
                            state.right = result;
                            round++;
                            int nextStep = flagA + 45;
                            flagB = nextStep % 128;
                            int nextParity = nextStep % 2;
                        }
                        int left = state.left;
                        int right = state.right;
                        // After sixteen rounds the halves are swapped back and whitened with
                        // tmp[16] and tmp[17].
                        final int swapR = left ^ tmp[16];
                        state.right = swapR;
                        final int swapL = right ^ tmp[17];
                        state.left = swapL;
                        block[0] = (char) (swapL >>> 16);
                        block[1] = (char) swapL;
                        block[2] = (char) (swapR >>> 16);
                        block[3] = (char) swapR;
                        CipherState.expandKey(tmp);
                        // The block is written at state.index * 2, which assumes the index counts
                        // ints of data. The reflective call that follows receives state and is
                        // expected to advance it.
                        int current = state.index;
                        buf[current * 2] = block[0];
                        buf[current * 2 + 1] = block[1];
                        buf[current * 2 + 2] = block[2];
                        buf[current * 2 + 3] = block[3];
                        // This two-argument helper is found and cached like the others. A failure
                        // here exits the block loop to the error handling below.
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Map methodCache = ReflectionCache.methodCache;
                            Object method = methodCache.get(-1688645334);
                            if (method == null) {
                                int classId = 52 - View.getDefaultSize(0, 0);
                                char classKey = (char) (31654 - TextUtils.getTrimmedLength(""));
                                long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
                                Class type = (Class) ReflectionCache.loadClass(classId, classKey,
                                        (zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1) + 2112);
                                byte zero = (byte) 0;
                                byte one = (byte) (zero + 1);
                                Object[] name = new Object[1];
                                decodeChars(zero, one, (byte) (one - 1), name);
                                method = type.getMethod((String) name[0], Object.class, Object.class);
                                methodCache.put(-1688645334, method);
                            }
                            ((Method) method).invoke(null, args);
                            continue;
                        } catch (Throwable e) {
                            error = e;
                            break;
                        }
                    }
                    // count must not exceed data.length * 2, or the String constructor throws.
                    String decoded = new String(buf, 0, count);
                    int step = flagA + 125;
                    flagB = step % 128;
                    int parity = step % 2;
                    out[0] = decoded;
                    return;
                }
            }
            // Errors from reflective calls usually arrive wrapped, so the underlying cause is
            // thrown when one exists, and the wrapper is thrown otherwise.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable undeclared) {
            // The try covers the whole method, so any checked exception from the helpers reaches
            // the callers without being declared.
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Generic erasure turns the cast to T into a no-op, so the throwable leaves unchanged while
     * the compiler treats it as unchecked. The declared RuntimeException return value is never
     * produced; callers write throw only to end their control flow.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Sets up the byte table read by decodeChars and its seed; it runs from the static block
     * before any decoding can happen.
     */
    static void initStringTable() {
        // An empty table is enough for decodeChars when n is 0, because that path writes one byte
        // without reading the table.
        STRING_TABLE = new byte[0];
        stringTableSeed = 9;
    }

    /**
     * This initializer runs before the static block below, so initStringTable's value of 9 is the
     * one that remains. Moving the block above this line would let the 0 overwrite it.
     */
    private static int stringTableSeed = 0;

    /**
     * These counters are shared by every instance and every thread. Each update is a read, an add
     * and a modulo 128, so after the first update the values stay between 0 and 127.
     */
    private static int counter;
    private static int flagA;
    private static int flagB;
    private static int altCounter;
    /**
     * Key words for decodeString, read fresh on every call and passed through a reflective
     * transformation before use as round keys.
     */
    private static int[] keyWords;

    static {
        // Runs once when the class is initialized, so the table and counters are set before any
        // factory method or decodeString call.
        initStringTable();
        counter = 0;
        flagA = 0;
        flagB = 1;
        altCounter = 1;
        keyWords = new int[0];
    }
}
