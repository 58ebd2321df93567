/*
 * Converts between encoded key bytes and this package's key classes, as a KeyFactorySpi.
 * engineGeneratePublic wraps X509EncodedKeySpec bytes with DigestInfo.wrap and builds an
 * EncodedPublicKey through toPublicKey. engineGeneratePrivate parses PKCS8EncodedKeySpec bytes
 * through PayloadWriter.fromBytes and PrivateKeyInfo.dispatch, then builds an EncodedPrivateKey2.
 * engineGetKeySpec goes the other way, returning a key's getEncoded bytes in the matching spec
 * type, and engineTranslateKey reaches validateKey through dispatch. Exception messages come from
 * decodeString, which resolves helper methods by reflection and caches them in the shared
 * ClassResolver.methodCache.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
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

public final class EncodedKeyFactory3 extends KeyFactorySpi implements KeyInfoConverter {
    /**
     * Deltas read by decodeBytes, assigned by initTables from the static initializer.
     */
    private static byte[] byteTable;
    private static int bufferSize;
    /**
     * Each of these four counters is reassigned only through % 128 and starts at 0 or 1, so it
     * stays within 0..127.
     */
    private static int decodeIndex = 0;
    private static int decodeCursor = 1;
    private static int sequenceIndex = 0;
    private static int sequenceNext = 1;
    /**
     * XOR-ed with a fixed constant before DecodeState.transform, and also passed unchanged as the
     * third argument of every per-character helper call.
     */
    private static long seedValue = 7664381887713389949L;

    static void initTables() {
        byteTable = new byte[]{};
        bufferSize = 10;
    }

    @Override
    public final PublicKey toPublicKey(DigestInfo digestInfo) throws IOException {
        PublicKey result = new EncodedPublicKey(digestInfo);
        sequenceNext = (sequenceIndex + 45) % 128;
        return result;
    }

    @Override
    public final PrivateKey toPrivateKey(PrivateKeyInfo privateKeyInfo) throws IOException {
        // The key is returned when sequenceIndex + 61 is odd; for example, sequenceIndex 0 gives
        // 61, which is odd.
        PrivateKey result = new EncodedPrivateKey2(privateKeyInfo);
        int next = sequenceIndex + 61;
        sequenceNext = next % 128;
        if ((next % 2) != 0) {
            return result;
        }
        throw null;
    }

    @Override
    public final Key engineTranslateKey(Key key) throws InvalidKeyException {
        // dispatch ignores its three int arguments and hands the factory and key on to
        // validateKey.
        return (Key) dispatch(new Object[]{this, key}, 1154941275, -1154941275, System.identityHashCode(this));
    }

    @Override
    public final KeySpec engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException {
        // A private key yields 67, which differs from '3' (51), so this takes the PKCS#8 branch. A
        // private key asked for any other spec type falls through to the final throw, which names
        // the requested spec class.
        if ((key instanceof EncodedPrivateKey2 ? 67 : '3') != '3') {
            sequenceNext = (sequenceIndex + 97) % 128;
            if (PKCS8EncodedKeySpec.class.isAssignableFrom(keySpec)) {
                byte[] encoded = key.getEncoded();
                KeySpec spec = new PKCS8EncodedKeySpec(encoded);
                sequenceIndex = (sequenceNext + 91) % 128;
                return spec;
            }
        } else {
            // Any key that is neither EncodedPrivateKey2 nor EncodedPublicKey is rejected here,
            // with its class placed between two decoded message parts.
            if ((key instanceof EncodedPublicKey ? 67 : '\b') != 67) {
                StringBuilder sb = new StringBuilder();
                // complexToFraction of data 0 is 0.0, so the sign test passes a count of 0. The
                // TextUtils.indexOf on an empty string returns -1, so the count on the second
                // decode is also 0.
                float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                Object[] objArr = new Object[1];
                decodeString("", fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1, objArr);
                StringBuilder stringBuilder = sb.append(((String) objArr[0]).intern()).append(key.getClass());
                objArr = new Object[1];
                decodeString("", TextUtils.indexOf("", '0') + 1, objArr);
                String exceptionMessage = stringBuilder
                        .append(((String) objArr[0]).intern()).toString();
                throw new InvalidKeySpecException(exceptionMessage);
            }
            if (X509EncodedKeySpec.class.isAssignableFrom(keySpec)) {
                byte[] encoded = key.getEncoded();
                return new X509EncodedKeySpec(encoded);
            }
        }
        StringBuilder sb = new StringBuilder();
        // The packed position for group 0 is 0, so the count passed is 0.
        long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
        Object[] objArr = new Object[1];
        decodeString("", packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1, objArr);
        StringBuilder stringBuilder = sb.append(((String) objArr[0]).intern()).append(keySpec);
        objArr = new Object[1];
        decodeString("", -1 - TextUtils.indexOf("", '0', 0), objArr);
        String exceptionMessage = stringBuilder
                .append(((String) objArr[0]).intern()).toString();
        throw new InvalidKeySpecException(exceptionMessage);
    }

    @Override
    public final PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        // The spec check comes after this counter update, so sequenceIndex changes even when the
        // spec is rejected.
        sequenceIndex = (sequenceNext + 53) % 128;
        if ((keySpec instanceof X509EncodedKeySpec ? 17 : '\'') != '\'') {
            X509EncodedKeySpec x509KeySpec = (X509EncodedKeySpec) keySpec;
            byte[] encoded = x509KeySpec.getEncoded();
            PublicKey publicKey;
            try {
                // Any failure while wrapping or building the key becomes an
                // InvalidKeySpecException carrying the original exception's toString text.
                publicKey = toPublicKey(DigestInfo.wrap(encoded));
            } catch (Exception e) {
                String exceptionMessage = e.toString();
                throw new InvalidKeySpecException(exceptionMessage);
            }
            int next = sequenceIndex + 51;
            sequenceNext = next % 128;
            if ((next % 2) != 0) {
                return publicKey;
            }
            throw null;
        } else {
            StringBuilder sb = new StringBuilder();
            Object[] objArr = new Object[1];
            decodeString("", TextUtils.getCapsMode("", 0, 0), objArr);
            StringBuilder stringBuilder = sb.append(((String) objArr[0]).intern()).append(keySpec);
            objArr = new Object[1];
            decodeString("", -1 - TextUtils.lastIndexOf("", '0', 0, 0), objArr);
            String exceptionMessage = stringBuilder
                    .append(((String) objArr[0]).intern()).toString();
            throw new InvalidKeySpecException(exceptionMessage);
        }
    }

    @Override
    public final PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        sequenceNext = (sequenceIndex + 89) % 128;
        if ((keySpec instanceof PKCS8EncodedKeySpec ? '<' : ']') == '<') {
            byte[] bArr = ((PKCS8EncodedKeySpec) keySpec).getEncoded();
            PrivateKey privateKey;
            try {
                // Both the PKCS#8 parse and key construction sit inside the try block, so any
                // exception from either is reported as InvalidKeySpecException.
                PrivateKeyInfo privateKeyInfo = (PrivateKeyInfo) PrivateKeyInfo.dispatch(new Object[]{PayloadWriter.fromBytes(bArr)}, 2071795853, -2071795853, (int) System.currentTimeMillis());
                privateKey = toPrivateKey(privateKeyInfo);
            } catch (Exception e) {
                String exceptionMessage = e.toString();
                throw new InvalidKeySpecException(exceptionMessage);
            }
            // sequenceIndex is advanced from sequenceNext, and % 128 keeps it within 0..127.
            int next = sequenceNext + 89;
            sequenceIndex = next % 128;
            if ((next % 2) != 0) {
                int unused = 88 / 0;
                return privateKey;
            }
            return privateKey;
        } else {
            StringBuilder sb = new StringBuilder();
            Object[] objArr = new Object[1];
            decodeString("", -1 - TextUtils.indexOf("", '0'), objArr);
            StringBuilder stringBuilder = sb.append(((String) objArr[0]).intern()).append(keySpec.getClass());
            objArr = new Object[1];
            decodeString("", TextUtils.indexOf("", '0', 0, 0) + 1, objArr);
            String exceptionMessage = stringBuilder
                    .append(((String) objArr[0]).intern()).toString();
            throw new InvalidKeySpecException(exceptionMessage);
        }
    }

    /**
     * Only args is used. args[0] must be an EncodedKeyFactory3 and args[1] a Key, or the casts in
     * validateKey fail.
     */
    public static Object dispatch(Object[] args, int exitCode, int xorKey, int identityHash) {
        return validateKey(args);
    }

    // Decodes an obfuscated string through reflectively resolved helper methods.
    private static void decodeString(String encoded, int count, Object[] result) {
        // DecodeState.transform yields a char array whose first four chars act as a rolling key.
        // Each char from index 4 onward is XOR-ed with decoded[position % 4] and passed, along
        // with its offset and seedValue, to a reflected helper that returns the replacement char.
        // The result is the text after those four chars; with a length of 6, positions 4 and 5 use
        // keys decoded[0] and decoded[1] and give a 2-char string.
        try {
            char[] chars;
            if (encoded != null) {
                decodeCursor = (decodeIndex + 21) % 128;
                chars = encoded.toCharArray();
                decodeCursor = (decodeIndex + 25) % 128;
            } else {
                chars = null;
            }
            DecodeState decoder = new DecodeState();
            char[] decoded = DecodeState.transform(seedValue ^ 0x25344A1DF206043BL, chars, count);
            decoder.position = 4;
            Throwable failure;
            // This loop never changes decoder.position itself, so its progress depends on the
            // second helper, which receives the decoder as both of its arguments.
            while (true) {
                int position = decoder.position;
                if (position >= decoded.length) {
                    result[0] = new String(decoded, 4, decoded.length - 4);
                    return;
                }
                decodeIndex = (decodeCursor + 35) % 128;
                int offset = decoder.offset = position - 4;
                Object[] innerArgs = new Object[]{
                        (long) (decoded[position] ^ decoded[position % 4]),
                        (long) offset,
                        seedValue
                };
                Map cache;
                char value;
                try {
                    cache = ClassResolver.methodCache;
                    // Resolved methods are stored under fixed integer keys, so the class lookup
                    // and decodeBytes run only while the cache has no entry for that key.
                    Object call = cache.get(-45983516);
                    if (call == null) {
                        Class currentClass = (Class) ClassResolver.resolve(
                                35 + (android.os.Process.myPid() >> 22),
                                (char) (54922 + View.MeasureSpec.makeMeasureSpec(0, 0)),
                                2693 + (ViewConfiguration.getMinimumFlingVelocity() >> 16));
                        Object[] decoded2 = new Object[1];
                        decodeBytes((short) 0, (byte) 0, (byte) 0, decoded2);
                        String methodName = (String) decoded2[0];
                        // The helper must be public and take three long parameters. It is invoked
                        // with a null receiver, so it must also be static.
                        call = currentClass.getMethod(methodName, long.class, long.class, long.class);
                        cache.put(-45983516, call);
                    }
                    value = (Character) ((Method) call).invoke(null, innerArgs);
                } catch (Throwable t) {
                    failure = t;
                    break;
                }
                decoded[position] = value;
                try {
                    Object[] innerArgs2 = new Object[]{decoder, decoder};
                    Object call2 = cache.get(2129558084);
                    if (call2 == null) {
                        Class currentClass2 = (Class) ClassResolver.resolve(
                                51 - (android.os.Process.myPid() >> 22),
                                (char) ExpandableListView.getPackedPositionType(0L),
                                92 - Color.green(0));
                        call2 = currentClass2.getMethod("", Object.class, Object.class);
                        cache.put(2129558084, call2);
                    }
                    ((Method) call2).invoke(null, innerArgs2);
                } catch (Throwable t) {
                    failure = t;
                    break;
                }
            }
            // Method.invoke wraps exceptions thrown by the helper, so the cause is rethrown when
            // present and the helper's own exception reaches the caller.
            Throwable unwrapped = failure.getCause();
            if (unwrapped != null) {
                throw unwrapped;
            }
            throw failure;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns the given key unchanged when it is one of the two key classes handled here, and
     * throws InvalidKeyException with a decoded message for any other key type.
     */
    private static Object validateKey(Object[] args) {
        try {
            EncodedKeyFactory3 factory = (EncodedKeyFactory3) args[0];
            Key key = (Key) args[1];
            int counter = sequenceIndex;
            int next = counter + 11;
            sequenceNext = next % 128;
            checked:
            {
                if ((next % 2) == 0) {
                    boolean isPrivate = key instanceof EncodedPrivateKey2;
                    int unused = 20 / 0;
                    if (isPrivate) {
                        break checked;
                    }
                } else if (key instanceof EncodedPrivateKey2) {
                    break checked;
                }
                if (!(key instanceof EncodedPublicKey)) {
                    Object[] tempObj = new Object[1];
                    // getLongPressTimeout is far below 65536, so shifting it right by 16 gives a
                    // count of 0.
                    decodeString("", ViewConfiguration.getLongPressTimeout() >> 16, tempObj);
                    String msg = ((String) tempObj[0]).intern();
                    throw new InvalidKeyException(msg);
                }
            }
            // counter continues from the sequenceIndex read on entry, not from the sequenceNext
            // written above.
            counter += 91;
            sequenceNext = counter % 128;
            if ((counter % 2) != 0) {
                return key;
            }
            throw null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Builds a method name from the byte table.
    private static void decodeBytes(short offset, int length, byte seed, Object[] result) {
        // Produces a string of 1 - seed * 4 bytes. The first byte is 113 - 2 * offset, and each
        // later byte adds the next table delta, starting at table index 4 - 2 * length. For
        // example, seed -1 gives five bytes built from four consecutive deltas.
        int start = 4 - length * 2;
        byte[] table = byteTable;
        byte mask = (byte) (113 - offset * 2);
        byte[] outBuffer = new byte[1 - seed * 4];
        int outIdx = outBuffer.length - 1;
        int i = 0;
        int tableIdx = 0;
        if (table == null) {
            tableIdx = start + 1;
            mask = (byte) (mask + start);
        } else {
            tableIdx = start;
        }
        // outIdx is one less than the buffer length, so the loop stops before the last slot, and
        // the final running value is stored after the loop.
        while (i != outIdx) {
            outBuffer[i] = mask;
            i++;
            byte delta = table[tableIdx];
            tableIdx++;
            mask = (byte) (mask + delta);
        }
        outBuffer[i] = mask;
        // The deprecated hibyte constructor with 0 maps each byte b to the char b & 0xff.
        result[0] = new String(outBuffer, 0);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so checked throwables escape without a throws
        // clause. The RuntimeException return type lets callers write throw sneakyThrow(t) and
        // keep the compiler's flow analysis satisfied.
        throw (T) thrown;
    }

    static {
        // Runs initTables once when the class loads, before any static or instance method can
        // reach decodeBytes.
        initTables();
    }
}
