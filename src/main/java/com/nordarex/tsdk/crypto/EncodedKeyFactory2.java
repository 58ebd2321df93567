/*
 * Provides a KeyFactorySpi that converts between X.509 or PKCS#8 encoded key specs and the
 * package's own key classes. Public specs pass through DigestInfo.wrap and toPublicKey into a
 * PublicKeyWrapper2. Private specs pass through PayloadWriter.fromBytes, PrivateKeyInfo.dispatch
 * and createEncodedKey into an EncodedPrivateKey. engineGetKeySpec reverses this from getEncoded,
 * and engineTranslateKey passes through only those two key classes. Error messages are built from
 * strings produced at run time by decodeString, and static counters shared by all methods are
 * advanced on most calls.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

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
 * Also implements KeyInfoConverter, whose toPublicKey and toPrivateKey are reused here by the
 * generate methods.
 */
public final class EncodedKeyFactory2 extends KeyFactorySpi implements KeyInfoConverter {
    /**
     * Read on every decode: XORed with a constant to seed DecodeState.decodeChars, and passed
     * unchanged as the third argument of the cached transform method.
     */
    private static long keyMask = 5711161639504269583L;

    // Decodes an obfuscated string into output[0].
    private static void decodeString(String input, int offset, Object[] output) {
        try {
            char[] chars;
            if (input != null) {
                int step = callIndex + 81;
                nextCallIndex = step % 128;
                chars = input.toCharArray();
                if (step % 2 == 0) {
                    int unused = 54 / 0;
                }
            } else {
                chars = null;
            }
            DecodeState decoder = new DecodeState();
            // The working buffer is replaced by decodeChars' result, seeded from keyMask and the
            // caller's offset; a null input reaches it as a null array.
            chars = DecodeState.decodeChars(keyMask ^ 0x25344a1df206043bL, chars, offset);
            // The first four chars act as a rotating key and are never overwritten: each later
            // char is XORed with chars[position % 4], so position 9 uses chars[1].
            decoder.position = 4;
            int step = callIndex + 5;
            nextCallIndex = step % 128;
            while (decoder.position < chars.length) {
                int position = decoder.position;
                step = callIndex + 123;
                nextCallIndex = step % 128;
                // offset is the index within the returned string, so buffer position 4 maps to 0.
                decoder.offset = position - 4;
                long value = chars[position] ^ chars[position % 4];
                long pos = (long) decoder.offset;
                long mask = keyMask;
                try {
                    // Each reflective Method is resolved once and stored under a fixed integer
                    // key, so later characters and later calls skip the lookup.
                    Map methodCache = ReflectionCache.methodCache;
                    Object transform = methodCache.get(-45983516);
                    if (transform == null) {
                        Class<?> owner = (Class<?>) ReflectionCache.lookupClass(
                                35 - (ViewConfiguration.getFadingEdgeLength() >> 16),
                                (char) (KeyEvent.normalizeMetaState(0) + 54922),
                                2692 - MotionEvent.axisFromString(""));
                        Object[] methodName = new Object[1];
                        decodeTable((byte) 0, (byte) 0, (byte) 0, methodName);
                        transform = owner.getMethod((String) methodName[0], long.class, long.class, long.class);
                        methodCache.put(-45983516, transform);
                    }
                    // The transformed char is written back in place at positions 4 and up, leaving
                    // the key chars intact for later XORs.
                    chars[position] = (Character) ((Method) transform).invoke(null, value, pos, mask);

                    // The loop never changes decoder.position itself, so moving through the buffer
                    // depends on this second cached method, called with the decoder as both
                    // arguments.
                    Object advance = methodCache.get(2129558084);
                    if (advance == null) {
                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                        advance = ((Class<?>) ReflectionCache.lookupClass(
                                (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 50,
                                (char) TextUtils.indexOf("", ""),
                                92 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)))
                                .getMethod("", Object.class, Object.class);
                        methodCache.put(2129558084, advance);
                    }
                    ((Method) advance).invoke(null, decoder, decoder);
                } catch (Throwable e) {
                    // Reflection wraps failures in InvocationTargetException; rethrowing the cause
                    // surfaces the real error, and a throwable without a cause is rethrown as is.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            // Drops the four key chars, so a buffer of n chars yields a string of n - 4.
            output[0] = new String(chars, 4, chars.length - 4);
        } catch (Throwable undeclared) {
            // Lets checked throwables escape without a throws clause.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Expects params packed as {factory, PrivateKeyInfo}; a wrong type or a short array fails with
     * ClassCastException or ArrayIndexOutOfBoundsException, rethrown unchanged.
     */
    public static Object createEncodedKey(Object[] params, int ignored1, int ignored2, int ignored3) {
        try {
            EncodedKeyFactory2 factory = (EncodedKeyFactory2) params[0];
            PrivateKeyInfo privateKeyData = (PrivateKeyInfo) params[1];
            EncodedPrivateKey encodedKey = new EncodedPrivateKey(privateKeyData);
            int step = stepNext + 23;
            stepIndex = step % 128;
            return encodedKey;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public final PublicKey toPublicKey(DigestInfo publicKeyData) throws IOException {
        // The parsed key data goes straight into the wrapper with no checks made in this method.
        PublicKeyWrapper2 publicKey = new PublicKeyWrapper2(publicKeyData);
        int step = stepIndex + 1;
        stepNext = step % 128;
        if (step % 2 == 0) {
            int unused = 1 / 0;
        }
        return publicKey;
    }

    @Override
    public final PrivateKey toPrivateKey(PrivateKeyInfo privateKeyData) throws IOException {
        // Uses the same argument packing as engineGeneratePrivate, so both paths produce an
        // EncodedPrivateKey.
        return (PrivateKey) createEncodedKey(new Object[]{this, privateKeyData}, 2058619191, -2058619191, System.identityHashCode(this));
    }

    @Override
    public final Key engineTranslateKey(Key key) throws InvalidKeyException {
        int stepBase = stepNext;
        int step = stepBase + 51;
        stepIndex = step % 128;
        // Only this factory's own two key classes are returned unchanged; anything else, null
        // included since instanceof is false for it, raises InvalidKeyException with a decoded
        // message.
        if (!(key instanceof EncodedPrivateKey)) {
            stepBase += 77;
            stepIndex = stepBase % 128;
            if (!(key instanceof PublicKeyWrapper2)) {
                Object[] message = new Object[1];
                decodeString("", -1 - ImageFormat.getBitsPerPixel(0), message);
                throw new InvalidKeyException(((String) message[0]).intern());
            }
        }
        return key;
    }

    @Override
    public final KeySpec engineGetKeySpec(Key key, Class spec) throws InvalidKeySpecException {
        // Private keys map only to PKCS8EncodedKeySpec and public ones only to X509EncodedKeySpec;
        // isAssignableFrom also accepts a requested subclass, which still receives the plain spec
        // class.
        if (!(key instanceof EncodedPrivateKey)) {
            if (!(key instanceof PublicKeyWrapper2)) {
                // A key of any other class is rejected with a message that embeds the key's class
                // between two decoded strings.
                Object[] prefix = new Object[1];
                decodeString("", TextUtils.indexOf("", "", 0, 0), prefix);
                float maxVolume = AudioTrack.getMaxVolume();
                Object[] suffix = new Object[1];
                decodeString("", 1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1), suffix);
                throw new InvalidKeySpecException(
                    new StringBuilder()
                        .append(((String) prefix[0]).intern())
                        .append(key.getClass())
                        .append(((String) suffix[0]).intern())
                        .toString()
                );
            }
            int step = stepIndex + 33;
            stepNext = step % 128;
            if (X509EncodedKeySpec.class.isAssignableFrom(spec)) {
                return new X509EncodedKeySpec(key.getEncoded());
            }
        } else if (PKCS8EncodedKeySpec.class.isAssignableFrom(spec)) {
            // The spec simply carries whatever bytes the key reports from getEncoded.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(key.getEncoded());
            int step = stepNext + 19;
            stepIndex = step % 128;
            if (step % 2 == 0) {
                return keySpec;
            }
            throw new NullPointerException();
        }

        // Reached when the key class is supported but the requested spec type is not; the message
        // names the requested spec class.
        float maxVolume = AudioTrack.getMaxVolume();
        Object[] prefix = new Object[1];
        decodeString("", (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) - 1, prefix);
        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        Object[] suffix = new Object[1];
        decodeString("", degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1, suffix);
        throw new InvalidKeySpecException(
            new StringBuilder()
                .append(((String) prefix[0]).intern())
                .append(spec)
                .append(((String) suffix[0]).intern())
                .toString()
        );
    }

    @Override
    public final PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        int stepBase = stepIndex;
        int step = stepBase + 79;
        stepNext = step % 128;
        // Only X509EncodedKeySpec is accepted; its bytes are parsed by DigestInfo.wrap and handed
        // to toPublicKey.
        if (keySpec instanceof X509EncodedKeySpec) {
            step = stepBase + 53;
            stepNext = step % 128;
            byte[] encoded = ((X509EncodedKeySpec) keySpec).getEncoded();

            try {
                DigestInfo publicKeyData = DigestInfo.wrap(encoded);
                PublicKey result = toPublicKey(publicKeyData);
                return result;
            } catch (Exception ex) {
                // Any Exception from parsing or wrapping, including IOException from toPublicKey,
                // becomes InvalidKeySpecException carrying the original as cause and its toString
                // as message.
                throw new InvalidKeySpecException(ex.toString(), ex);
            }
        }

        // Unsupported specs end here; unlike engineGeneratePrivate, the message embeds the spec
        // object itself rather than its class.
        Object[] prefix = new Object[1];
        decodeString("", View.resolveSizeAndState(0, 0, 0), prefix);
        Object[] suffix = new Object[1];
        decodeString("", Color.red(0), suffix);
        throw new InvalidKeySpecException(
            new StringBuilder()
                .append(((String) prefix[0]).intern())
                .append(keySpec)
                .append(((String) suffix[0]).intern())
                .toString()
        );
    }

    @Override
    public final PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        if (keySpec instanceof PKCS8EncodedKeySpec) {
            int step = stepNext + 67;
            stepIndex = step % 128;
            byte[] pkcs8Encoded = ((PKCS8EncodedKeySpec) keySpec).getEncoded();
            PrivateKey privateKey;
            try {
                // PayloadWriter.fromBytes wraps the raw bytes, PrivateKeyInfo.dispatch yields the
                // PrivateKeyInfo, and createEncodedKey turns it into an EncodedPrivateKey.
                privateKey = (PrivateKey) createEncodedKey(new Object[]{
                        this,
                        (PrivateKeyInfo) PrivateKeyInfo.dispatch(new Object[]{PayloadWriter.fromBytes(pkcs8Encoded)}, 2071795853, -2071795853, (int) System.currentTimeMillis())
                }, 2058619191, -2058619191, System.identityHashCode(this));
            } catch (Exception ex) {
                // Only Exception subclasses are wrapped; Errors propagate unchanged.
                throw new InvalidKeySpecException(ex.toString(), ex);
            }
            step = stepIndex + 19;
            stepNext = step % 128;
            return privateKey;
        }

        // Non-PKCS#8 specs end here, with a message embedding the spec's class between two decoded
        // strings.
        Object[] prefix = new Object[1];
        decodeString("", KeyEvent.keyCodeFromString(""), prefix);
        float scrollFriction = ViewConfiguration.getScrollFriction();
        Object[] suffix = new Object[1];
        decodeString("", 1 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1), suffix);
        throw new InvalidKeySpecException(
            new StringBuilder()
                .append(((String) prefix[0]).intern())
                .append(keySpec.getClass())
                .append(((String) suffix[0]).intern())
                .toString()
        );
    }

    // Builds a string from the running sum of table bytes into output[0].
    private static void decodeTable(int base, short length, byte start, Object[] output) {
        // Output has length * 3 + 1 bytes, so length 2 gives seven bytes: one start value plus six
        // running sums.
        int size = length * 3 + 1;
        int tableIndex = start * 3 + 4;
        int current = 113 - base * 4;
        byte[] table = tableBytes;
        byte[] result = new byte[size];
        int maxIndex = size - 1;
        int resultIndex;
        // With no table, the start value comes from tableIndex + maxIndex instead of base, and
        // reading starts one entry later.
        if (table == null) {
            current = tableIndex + maxIndex;
            resultIndex = 0;
            tableIndex++;
        } else {
            resultIndex = 0;
        }

        while (true) {
            result[resultIndex] = (byte) current;
            int next = resultIndex + 1;
            // The loop stops right after writing index maxIndex, so exactly size bytes are written
            // and size - 1 table bytes are read.
            if (resultIndex == maxIndex) {
                // The hibyte constructor puts each byte in the low eight bits of a char with a
                // zero high byte.
                output[0] = new String(result, 0);
                return;
            }
            // Each next byte is the running sum of the table entries; the byte cast keeps only the
            // low eight bits, so sums wrap around.
            current += table[tableIndex];
            resultIndex = next;
            tableIndex++;
        }
    }

    static void initTable() {
        // Leaves tableBytes non-null, so decodeTable takes its base-derived start value.
        tableBytes = new byte[]{};
        tableLength = 45;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    /**
     * These counters advance modulo 128 and are read only to pick branches or the next counter
     * value; they hold no key data.
     */
    private static int callIndex = 0;
    private static int nextCallIndex = 1;
    private static int tableLength = 0;
    private static byte[] tableBytes;
    private static int stepIndex = 0;
    private static int stepNext = 1;

    static {
        // Runs at class load, before any static or instance method can reach decodeTable.
        initTable();
    }
}
