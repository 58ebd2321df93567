/*
 * Implements a JCA KeyFactorySpi for two key types: PackedSecretKey (private, PKCS#8) and
 * PublicWrappedKey (public, X.509). engineGeneratePublic and engineGeneratePrivate parse encoded
 * spec bytes into those keys through toPublicKey and toPrivateKey. engineGetKeySpec hands its
 * arguments to buildSpec, which returns the matching encoded spec. engineTranslateKey passes
 * supported keys through unchanged. Error messages are assembled at runtime by decryptText, which
 * resolves helper methods by reflection through ClassResolver and caches them in
 * ClassResolver.methodCache under integer ids. The static counters stateA/stateB and
 * textStateA/textStateB are shared by every instance and are rewritten modulo 128 as the methods
 * run.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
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
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

public final class KeyCodecFactory extends KeyFactorySpi implements KeyInfoConverter {

    /**
     * Byte source that decryptLiteral walks with a running subtraction. It is set by initStatics,
     * which the static block calls before anything else here runs.
     */
    private static byte[] keyTable;
    private static int keySalt;
    /**
     * textStateA and textStateB are counters advanced only by decryptText. They start at 0 and 1
     * and are always reduced % 128 from non-negative sums, so they stay in 0..127.
     */
    private static int textStateA;
    private static int textStateB;
    /**
     * stateA and stateB are counters advanced by buildSpec and the engine methods, each time
     * reduced % 128.
     */
    private static int stateB;
    private static int stateA;
    /**
     * Passed through the cached int-to-char helper to produce decryptionKey, which serves as the
     * grid width in decryptText.
     */
    private static char seedChar;
    /**
     * Character grid addressed as row * decryptionKey + column. Each entry is mapped through the
     * same helper before use; the mapped copy is local to one call, so this array itself is not
     * rewritten.
     */
    private static char[] charTable;

    static {
        // initStatics sets keyTable and keySalt only; the remaining statics are assigned directly
        // below.
        initStatics();
        textStateA = 0;
        textStateB = 1;
        stateB = 0;
        stateA = 1;
        seedChar = '\u59cc';
        charTable = new char[]{};
    }

    // Decodes an obfuscated literal with a digraph substitution over the character table, then an XOR pass.
    private static void decryptText(byte b, String initVal, int n, Object[] decryptBuffer) {
        // Every throwable raised inside, including checked reflection exceptions, leaves through
        // rethrow unwrapped. Callers can therefore declare only their own exception types.
        try {
            // Example: with textStateA = 0, round is 39, so textStateB becomes 39.
            int round = textStateA + 39;
            int state = round % 128;
            textStateB = state;
            char[] encryptedChars;
            // A null initVal leaves encryptedChars null, so only n of zero can finish without
            // reading it; in that case the result is a zero-length string.
            if (initVal != null) {
                state += 79;
                textStateA = state % 128;
                encryptedChars = initVal.toCharArray();
            } else {
                encryptedChars = null;
            }
            // Carries the pair position, the two current characters and their grid rows and
            // columns. It is passed to the reflected helpers, which read and fill it.
            final CipherState cipherState = new CipherState();
            char[] table = charTable;
            Throwable failure;
            // Any helper failure breaks out of this block to the code below, which unwraps and
            // throws the cause. Normal completion returns from inside the block.
            decode: {
                if (table != null) {
                    int length = table.length;
                    char[] converted = new char[length];
                    // Each grid entry goes through the helper cached under id -2089971396. This
                    // converted copy replaces table only for the rest of this call.
                    for (int i = 0; i < length; i++) {
                        char entry = table[i];
                        char value;
                        try {
                            Object[] args = {(int) entry};
                            Map methodCache = ClassResolver.methodCache;
                            Object method = methodCache.get(-2089971396);
                            // On a cache miss, the class is located through
                            // ClassResolver.resolveClass, the method name is decoded by
                            // decryptLiteral(0, 0, 0), and the Method is cached. Later calls skip
                            // the lookup entirely.
                            if (method == null) {
                                Class resolved = (Class) ClassResolver.resolveClass(38
                                        - KeyEvent.normalizeMetaState(0),
                                        (char) ((ViewConfiguration.getKeyRepeatDelay() >> 16) + 58892),
                                        2037 - Color.red(0));
                                byte zero = (byte) 0;
                                Object[] name = new Object[1];
                                decryptLiteral(zero, zero, zero, name);
                                method = resolved.getMethod((String) name[0], int.class);
                                methodCache.put(-2089971396, method);
                            }
                            value = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        converted[i] = value;
                    }
                    table = converted;
                }
                // The same helper applied to seedChar gives the grid width. Every table index
                // below is computed as row * decryptionKey + column.
                char seed = seedChar;
                char decryptionKey;
                try {
                    Object[] args = {(int) seed};
                    Map methodCache = ClassResolver.methodCache;
                    Object method = methodCache.get(-2089971396);
                    if (method == null) {
                        int classId = 38 - View.MeasureSpec.getMode(0);
                        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        Class resolved = (Class) ClassResolver.resolveClass(classId,
                                (char) ((degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 58892),
                                2037 - (ViewConfiguration.getMaximumFlingVelocity() >> 16));
                        byte zero = (byte) 0;
                        Object[] name = new Object[1];
                        decryptLiteral(zero, zero, zero, name);
                        method = resolved.getMethod((String) name[0], int.class);
                        methodCache.put(-2089971396, method);
                    }
                    decryptionKey = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break decode;
                }
                // The output length is n, not initVal's length, so initVal must hold at least n
                // characters.
                char[] decryptDestination = new char[n];
                int pairedLength;
                // Example: n = 5 gives pairedLength 4. Index 4 is shifted by b here, and the pairs
                // (0,1) and (2,3) go through the loop.
                if (n % 2 == 0) {
                    pairedLength = n;
                } else {
                    // Odd length: the last character is only shifted
                    pairedLength = n - 1;
                    decryptDestination[pairedLength] = (char) (encryptedChars[pairedLength] - b);
                }
                // The pair loop runs only when at least one full pair exists; n of 0 or 1 skips
                // it.
                if (pairedLength > 1) {
                    int loopRound = textStateA + 107;
                    int loopState = textStateB = loopRound % 128;
                    cipherState.position = 0;
                    int nextRound = loopState + 67;
                    textStateA = nextRound % 128;
                    while (true) {
                        int position = cipherState.position;
                        if (position >= pairedLength) {
                            break;
                        }
                        char y = encryptedChars[position];
                        cipherState.firstChar = y;
                        char compoundDrawableTintBlendMode = encryptedChars[position + 1];
                        cipherState.secondChar = compoundDrawableTintBlendMode;
                        // Two equal characters are each shifted back by b instead of being looked
                        // up in the grid. The local increment only selects the second slot;
                        // cipherState.position still advances by two at the end of the pass.
                        if (y == compoundDrawableTintBlendMode) {
                            decryptDestination[position] = (char) (y - b);
                            position++;
                            decryptDestination[position] = (char) (compoundDrawableTintBlendMode - b);
                        } else {
                            Map methodCache;
                            int column;
                            try {
                                // Calls the helper cached under id -2029485309. Nothing in this
                                // method fills the row and column fields of cipherState before
                                // this call, yet they are read right after it. Its return value is
                                // compared with secondColumn to pick one of three cases.
                                Object[] args = {cipherState, cipherState, (int) decryptionKey, cipherState,
                                        cipherState, (int) decryptionKey, cipherState, cipherState,
                                        (int) decryptionKey, cipherState, cipherState, (int) decryptionKey,
                                        cipherState};
                                methodCache = ClassResolver.methodCache;
                                Object method = methodCache.get(-2029485309);
                                if (method == null) {
                                    long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                                    float minVolume = AudioTrack.getMinVolume();
                                    Class resolved = (Class) ClassResolver.resolveClass(47
                                            - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1),
                                            (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                                            (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 2728);
                                    byte zero = (byte) 0;
                                    Object[] name = new Object[1];
                                    decryptLiteral(zero, zero, (byte) (zero + 1), name);
                                    Class[] parameterTypes = {Object.class, Object.class, int.class,
                                            Object.class, Object.class, int.class, Object.class, Object.class,
                                            int.class, Object.class, Object.class, int.class, Object.class};
                                    method = resolved.getMethod((String) name[0], parameterTypes);
                                    methodCache.put(-2029485309, method);
                                }
                                column = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            int secondColumn = cipherState.secondColumn;
                            // Same column: helper 1124461150 supplies the grid index for the first
                            // character, while the second is read at its own cell. Example: key 5,
                            // secondRow 2, secondColumn 3 gives index 13.
                            if (column == secondColumn) {
                                // Same column
                                int shiftedIndex;
                                // Uses the methodCache reference fetched for the previous helper;
                                // it is the same ClassResolver.methodCache map.
                                try {
                                    Object[] args = {cipherState, cipherState, (int) decryptionKey,
                                            (int) decryptionKey, cipherState, cipherState, (int) decryptionKey,
                                            (int) decryptionKey, cipherState, (int) decryptionKey, cipherState};
                                    Object method = methodCache.get(1124461150);
                                    if (method == null) {
                                        Class resolved = (Class) ClassResolver.resolveClass(
                                                (ViewConfiguration.getKeyRepeatDelay() >> 16) + 53,
                                                (char) (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                                                TextUtils.lastIndexOf("", '0', 0) + 1054);
                                        byte zero = (byte) 0;
                                        Object[] name = new Object[1];
                                        decryptLiteral(zero, zero, (byte) (zero + 2), name);
                                        Class[] parameterTypes = {Object.class, Object.class, int.class, int.class,
                                                Object.class, Object.class, int.class, int.class, Object.class,
                                                int.class, Object.class};
                                        method = resolved.getMethod((String) name[0], parameterTypes);
                                        methodCache.put(1124461150, method);
                                    }
                                    shiftedIndex = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    failure = e;
                                    break decode;
                                }
                                int secondIndex = cipherState.secondRow * decryptionKey + cipherState.secondColumn;
                                int target = cipherState.position;
                                decryptDestination[target] = table[shiftedIndex];
                                decryptDestination[target + 1] = table[secondIndex];
                            } else {
                                int firstRow = cipherState.firstRow;
                                int secondRow = cipherState.secondRow;
                                // Same row. Adding decryptionKey before subtracting 1 keeps the
                                // operand non-negative, so % wraps instead of going negative.
                                // Example: key 5, column 0 becomes (0 + 5 - 1) % 5 = 4, and column
                                // 3 becomes 2.
                                if (firstRow == secondRow) {
                                    // Same row: shift both columns left
                                    int firstColumn = cipherState.firstColumn = (cipherState.firstColumn
                                            + decryptionKey - 1) % decryptionKey;
                                    int shiftedColumn = cipherState.secondColumn = (secondColumn + decryptionKey - 1)
                                            % decryptionKey;
                                    int target = cipherState.position;
                                    decryptDestination[target] = table[firstRow * decryptionKey + firstColumn];
                                    decryptDestination[target + 1] = table[secondRow * decryptionKey + shiftedColumn];
                                    // This counter update happens only on the same-row branch.
                                    int rowRound = textStateB + 39;
                                    textStateA = rowRound % 128;
                                } else {
                                    // Rectangle: swap columns
                                    int secondIndex = secondRow * decryptionKey + cipherState.firstColumn;
                                    int target = cipherState.position;
                                    decryptDestination[target] = table[firstRow * decryptionKey + secondColumn];
                                    decryptDestination[target + 1] = table[secondIndex];
                                }
                            }
                        }
                        // Moves to the next pair. Every branch above writes exactly two output
                        // slots.
                        cipherState.position += 2;
                    }
                }
                // textStateB does not change inside this loop, so xorRound and its parity are the
                // same on every pass. Example: textStateB 10 gives 77, which is odd, so indices 0,
                // 15, 30 … are XORed with 0x2234 and the rest are left alone. An even value XORs
                // every character with 0x359a.
                int i = 0;
                while (i < n) {
                    int xorRound = textStateB + 67;
                    textStateA = xorRound % 128;
                    if (xorRound % 2 != 0) {
                        decryptDestination[i] ^= 0x2234;
                        i += 15;
                        continue;
                    }
                    decryptDestination[i] ^= 0x359a;
                    i++;
                }
                // The result goes back through the one-element array; callers intern it.
                decryptBuffer[0] = new String(decryptDestination);
                return;
            }
            // Method.invoke wraps helper exceptions in InvocationTargetException. The cause is
            // thrown when present; a failure without one is thrown as is.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * params must be {factory, key, requested spec class}; any other element types fail the casts.
     * The three int arguments are supplied by engineGetKeySpec.
     */
    public static Object buildSpec(Object[] params, int key, int key2, int checkSum) {
        try {
            KeyCodecFactory factory = (KeyCodecFactory) params[0];
            Key sourceKey = (Key) params[1];
            Class cls = (Class) params[2];
            int state = stateB;
            int round = state + 99;
            int next = round % 128;
            stateA = next;
            EncodedKeySpec spec;
            // isAssignableFrom accepts PKCS8EncodedKeySpec or a subclass as cls. Asking for a
            // wider type such as KeySpec.class falls through to the rejection below.
            if (sourceKey instanceof PackedSecretKey) {
                state += 107;
                stateA = state % 128;
                if (PKCS8EncodedKeySpec.class.isAssignableFrom(cls)) {
                    byte[] encoded = sourceKey.getEncoded();
                    spec = new PKCS8EncodedKeySpec(encoded);
                    int specRound = stateB + 67;
                    stateA = specRound % 128;
                    return spec;
                }
            } else {
                // A key of neither supported type is rejected, and the message includes the key's
                // runtime class.
                if (!(sourceKey instanceof PublicWrappedKey)) {
                    StringBuilder builder = new StringBuilder();
                    long uptimeMillis = SystemClock.uptimeMillis();
                    byte prefixKey = (byte) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 96);
                    int prefixLength = 22 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
                    Object[] prefix = new Object[1];
                    decryptText(prefixKey, "", prefixLength, prefix);
                    StringBuilder withClass = builder.append(((String) prefix[0]).intern()).append(sourceKey.getClass());
                    byte suffixKey = (byte) (99 - ImageFormat.getBitsPerPixel(0));
                    long actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    int suffixLength = actionTimeout < 0L ? -1 : actionTimeout == 0L ? 0 : 1;
                    Object[] suffix = new Object[1];
                    decryptText(suffixKey, "", suffixLength, suffix);
                    String message = withClass.append(((String) suffix[0]).intern()).toString();
                    throw new InvalidKeySpecException(message);
                }
                next += 15;
                stateB = next % 128;
                // A public key gets an X509EncodedKeySpec only when cls is X509EncodedKeySpec or a
                // subclass.
                if (X509EncodedKeySpec.class.isAssignableFrom(cls)) {
                    byte[] encoded = sourceKey.getEncoded();
                    spec = new X509EncodedKeySpec(encoded);
                    return spec;
                }
            }
            // Reached by a supported key asked for an unsupported spec class; the message includes
            // the requested class.
            StringBuilder builder = new StringBuilder();
            byte prefixKey = (byte) (TextUtils.indexOf("", '0', 0, 0) + 22);
            float minVolume = AudioTrack.getMinVolume();
            int prefixLength = 27 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
            Object[] prefix = new Object[1];
            decryptText(prefixKey, "", prefixLength, prefix);
            StringBuilder withClass = builder.append(((String) prefix[0]).intern()).append(cls);
            byte suffixKey = (byte) (100 - Color.green(0));
            long actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
            int suffixLength = actionTimeout < 0L ? -1 : actionTimeout == 0L ? 0 : 1;
            Object[] suffix = new Object[1];
            decryptText(suffixKey, "", suffixLength, suffix);
            String message = withClass.append(((String) suffix[0]).intern()).toString();
            throw new InvalidKeySpecException(message);
        } catch (Throwable thrown) {
            // Rethrows unchanged, so InvalidKeySpecException reaches callers as itself.
            throw rethrow(thrown);
        }
    }

    /**
     * Builds an EncodedKey5, which is assignable to PublicWrappedKey, from parsed DigestInfo.
     * buildSpec and engineTranslateKey accept it as a public key.
     */
    @Override
    public final PublicKey toPublicKey(DigestInfo digestInfo) throws IOException {
        PublicWrappedKey publicWrappedKey = new EncodedKey5(digestInfo);
        int round = stateB + 79;
        stateA = round % 128;
        return publicWrappedKey;
    }

    /**
     * Wraps parsed PrivateKeyInfo in a PackedSecretKey, the private type that buildSpec turns back
     * into PKCS#8.
     */
    @Override
    public final PrivateKey toPrivateKey(PrivateKeyInfo privateKeyInfo) throws IOException {
        PackedSecretKey packedSecretKey = new PackedSecretKey(privateKeyInfo);
        int round = stateA + 119;
        stateB = round % 128;
        if (round % 2 == 0) {
            return packedSecretKey;
        }
        int trap = 96 / 0;
        return packedSecretKey;
    }

    /**
     * Performs no conversion: a PackedSecretKey or PublicWrappedKey is returned as the same
     * object, and any other key gets InvalidKeyException.
     */
    @Override
    public final Key engineTranslateKey(Key key) throws InvalidKeyException {
        if (!(key instanceof PackedSecretKey)) {
            int round = stateA + 125;
            stateB = round % 128;
            if (round % 2 != 0) {
                throw null;
            }
            if (!(key instanceof PublicWrappedKey)) {
                byte messageKey = (byte) (116 - (ViewConfiguration.getDoubleTapTimeout() >> 16));
                int messageLength = 20 - Color.argb(0, 0, 0, 0);
                Object[] message = new Object[1];
                decryptText(messageKey, "", messageLength, message);
                throw new InvalidKeyException(((String) message[0]).intern());
            }
        }
        int round = stateA + 45;
        stateB = round % 128;
        return key;
    }

    /**
     * Packs the factory, key and class into the array layout that buildSpec expects.
     */
    @Override
    public final KeySpec engineGetKeySpec(Key key, Class cls) throws InvalidKeySpecException {
        return (KeySpec) buildSpec(new Object[]{this, key, cls}, 456988917, -456988917, System.identityHashCode(this));
    }

    /**
     * X.509 bytes go through DigestInfo.wrap and then toPublicKey. Any Exception from parsing is
     * turned into InvalidKeySpecException carrying e.toString().
     */
    @Override
    public final PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        int round = stateA + 123;
        stateB = round % 128;
        if (round % 2 == 0) {
            if (keySpec instanceof X509EncodedKeySpec) {
                byte[] encoded = ((X509EncodedKeySpec) keySpec).getEncoded();
                PublicKey publicKey;
                try {
                    publicKey = toPublicKey(DigestInfo.wrap(encoded));
                } catch (Exception e) {
                    throw new InvalidKeySpecException(e.toString());
                }
                int next = stateB + 69;
                stateA = next % 128;
                if (next % 2 != 0) {
                    return publicKey;
                }
                throw null;
            }
            // Any spec other than X509EncodedKeySpec is rejected, and the message includes the
            // spec's toString.
            StringBuilder builder = new StringBuilder();
            byte prefixKey = (byte) (21 - (ViewConfiguration.getDoubleTapTimeout() >> 16));
            int prefixLength = 27 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
            Object[] prefix = new Object[1];
            decryptText(prefixKey, "", prefixLength, prefix);
            StringBuilder withSpec = builder.append(((String) prefix[0]).intern()).append(keySpec);
            float complexToFloat = TypedValue.complexToFloat(0);
            byte suffixKey = (byte) (100 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1));
            int suffixLength = 1 - KeyEvent.keyCodeFromString("");
            Object[] suffix = new Object[1];
            decryptText(suffixKey, "", suffixLength, suffix);
            throw new InvalidKeySpecException(withSpec.append(((String) suffix[0]).intern()).toString());
        }
        throw null;
    }

    /**
     * PKCS#8 bytes go through PayloadWriter.fromBytes, then PrivateKeyInfo.dispatch with the
     * reader in a one-element array, then toPrivateKey. Parse failures become
     * InvalidKeySpecException.
     */
    @Override
    public final PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        int round = stateA + 75;
        int state = round % 128;
        stateB = state;
        if (round % 2 == 0) {
            if (keySpec instanceof PKCS8EncodedKeySpec) {
                state += 111;
                stateA = state % 128;
                int parity = state % 2;
                byte[] encoded = ((PKCS8EncodedKeySpec) keySpec).getEncoded();
                try {
                    if (parity != 0) {
                        return toPrivateKey((PrivateKeyInfo) PrivateKeyInfo.dispatch(
                                new Object[]{PayloadWriter.fromBytes(encoded)}, 2071795853, -2071795853,
                                (int) System.currentTimeMillis()));
                    }
                    toPrivateKey((PrivateKeyInfo) PrivateKeyInfo.dispatch(
                            new Object[]{PayloadWriter.fromBytes(encoded)}, 2071795853, -2071795853,
                            (int) System.currentTimeMillis()));
                    throw null;
                } catch (Exception e) {
                    throw new InvalidKeySpecException(e.toString());
                }
            }
            // Any spec other than PKCS8EncodedKeySpec is rejected, and the message names the
            // spec's class.
            StringBuilder builder = new StringBuilder();
            byte prefixKey = (byte) (59 - (ViewConfiguration.getKeyRepeatDelay() >> 16));
            int prefixLength = (ViewConfiguration.getPressedStateDuration() >> 16) + 31;
            Object[] prefix = new Object[1];
            decryptText(prefixKey, "", prefixLength, prefix);
            StringBuilder withClass = builder.append(((String) prefix[0]).intern()).append(keySpec.getClass());
            byte suffixKey = (byte) (100 - View.MeasureSpec.getSize(0));
            long threadMillis = SystemClock.currentThreadTimeMillis();
            int suffixLength = threadMillis < -1L ? -1 : threadMillis == -1L ? 0 : 1;
            Object[] suffix = new Object[1];
            decryptText(suffixKey, "", suffixLength, suffix);
            throw new InvalidKeySpecException(withClass.append(((String) suffix[0]).intern()).toString());
        }
        throw null;
    }

    // Decodes a member name from the byte table by running subtraction.
    private static void decryptLiteral(short key, byte key2, short key3, Object[] out_buffer) {
        int length = key * 3 + 1;
        int index = 4 - key2 * 4;
        byte[] source = keyTable;
        int value = 116 - key3 * 2;
        byte[] output = new byte[length];
        int last = length - 1;
        done: {
            int delta;
            int pos;
            int running;
            // With a null keyTable the bytes come from the starting index and the length alone.
            if (source == null) {
                delta = index;
                pos = 0;
                running = last;
            } else {
                output[0] = (byte) value;
                pos = 1;
                if (0 == last) {
                    break done;
                }
                delta = source[index];
                running = value;
            }
            while (true) {
                index++;
                int current = pos;
                running -= delta;
                output[current] = (byte) running;
                pos = current + 1;
                if (current == last) {
                    break;
                }
                delta = source[index];
            }
        }
        // The String(byte[], int hibyte) constructor turns each byte into a char whose high byte
        // is 0.
        out_buffer[0] = new String(output, 0);
    }

    /**
     * Called first by the static initializer, so keyTable is set before decryptLiteral can run.
     */
    static void initStatics() {
        keyTable = new byte[]{};
        keySalt = 223;
    }

    /**
     * Erasure makes the cast to T a no-op, so the original throwable is thrown without wrapping.
     * The RuntimeException return type lets callers write throw rethrow(...) so the compiler sees
     * the path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
