/*
 * Turns X.509 and PKCS#8 key specs into the library's own key objects and back: EncodedKey6 for
 * public keys and EncodedPrivateKey4 for private keys. It also turns parsed key-info structures
 * into keys through the KeyInfoConverter methods toPublicKey and toPrivateKey. Public specs go
 * through DigestInfo.wrap and then toPublicKey. Private specs go through PayloadWriter.parse,
 * PrivateKeyInfo.dispatch and newEncodedKey. Error messages are built at run time by decodeString,
 * which looks up helper methods by reflection under names built by decodeName and caches them in
 * MethodCache.methods. Every public entry point reads and writes the static counters stateY and
 * stateFocus, and decodeString does the same with cursorA and cursorB.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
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

public final class CustomKeyFactory
extends KeyFactorySpi
implements KeyInfoConverter {
    /**
     * Byte table that decodeName adds to its running value after the first byte. It is set by
     * initNameTable from the static initializer.
     */
    private static byte[] nameTable;
    private static int nameTableTag;
    private static int stateFocus;
    /**
     * keyMask, keyChar and keySeed are each XORed with the same 64-bit constant inside
     * decodeString before they are mixed into every output char.
     */
    private static long keyMask = 5739100837012940553L;
    private static char keyChar = '\ubefe';
    private static int keySeed = 2000469758;
    /**
     * Counters shared by all calls to decodeString. Each conversion step advances one of them and
     * stores the result modulo 128.
     */
    private static int cursorA = 0;
    private static int cursorB = 1;
    private static int stateY = 0;

    // Decodes an obfuscated string literal into out[0].
    private static void decodeString(int shift, String keyText, String stateText, String dataText, char mask, Object[] out) {
        // Every failure in the body, including ones thrown by the reflected helpers, is caught at
        // the end and rethrown unchanged through rethrow.
        try {
            Object data;
            // A null text is passed on as a null array. A non-null text is turned into a fresh
            // char array.
            if (dataText == null) {
                data = dataText;
            } else {
                int counter = cursorB + 7;
                cursorA = counter % 128;
                if (counter % 2 != 0) {
                    data = dataText.toCharArray();
                    int fault = 52 / 0;
                } else {
                    data = dataText.toCharArray();
                }
            }
            char[] dataChars = (char[]) data;
            Object stateSource;
            if (stateText == null) {
                stateSource = stateText;
            } else {
                int counter = cursorB + 27;
                cursorA = counter % 128;
                if (counter % 2 != 0) {
                    stateText.toCharArray();
                    throw null;
                }
                stateSource = stateText.toCharArray();
            }
            char[] stateChars = (char[]) stateSource;
            Object keySource;
            if (keyText != null) {
                int counter = cursorA + 89;
                cursorB = counter % 128;
                if (counter % 2 == 0) {
                    keyText.toCharArray();
                    throw null;
                }
                keySource = keyText.toCharArray();
            } else {
                keySource = keyText;
            }
            char[] keyChars = (char[]) keySource;
            // The CipherState carries index and value between this loop and the reflected helpers.
            // The helpers receive the same instance and may change value, which the loop reads
            // back at the end of each step.
            CipherState cipher = new CipherState();
            int keyLength = keyChars.length;
            char[] keyCopy = new char[keyLength];
            int stateLength = stateChars.length;
            char[] stateCopy = new char[stateLength];
            // The loop writes into the key and state arrays, so it works on copies of the
            // converted inputs.
            System.arraycopy(keyChars, 0, keyCopy, 0, keyLength);
            System.arraycopy(stateChars, 0, stateCopy, 0, stateLength);
            // These two lines need at least one key char and three state chars; shorter arrays
            // throw ArrayIndexOutOfBoundsException. The mask changes only the first key char and
            // the shift changes only the third state char.
            keyCopy[0] ^= mask;
            stateCopy[2] += (char) shift;
            int dataLength = dataChars.length;
            char[] result = new char[dataLength];
            cipher.index = 0;
            // Each pass produces exactly one output char. dataText sets the length of the result,
            // so empty data gives an empty string.
            while (cipher.index < dataLength) {
                Map methods;
                int first;
                int second;
                try {
                    Object[] args = {cipher};
                    methods = MethodCache.methods;
                    // Each helper is looked up once by its integer key in the shared MethodCache
                    // map. On a miss the class is loaded, the method name is built by decodeName,
                    // and the Method is stored for later passes and later calls.
                    Object method = methods.get(353130590);
                    if (method == null) {
                        Class type = (Class) MethodCache.loadClass(53
                                - KeyEvent.keyCodeFromString(""), (char) (TextUtils.indexOf("", '0', 0, 0) + 1),
                                1053 - (ViewConfiguration.getLongPressTimeout() >> 16));
                        byte zero = (byte) 0;
                        byte minusOne = (byte) (zero - 1);
                        Object[] name = new Object[1];
                        decodeName(zero, minusOne, (byte) (minusOne & 0x35), name);
                        method = type.getMethod((String) name[0], Object.class);
                        methods.put(353130590, method);
                    }
                    // The two helpers that take only the cipher return two indices. first selects
                    // a char of stateCopy and second selects a slot of keyCopy.
                    first = (Integer) ((Method) method).invoke(null, args);
                    Object[] nextArgs = {cipher};
                    Object nextMethod = methods.get(-691465544);
                    if (nextMethod == null) {
                        Class type = (Class) MethodCache.loadClass(51
                                - android.os.Process.getGidForName(""),
                                (char) (31654 - (android.os.Process.getThreadPriority(0) + 20 >> 6)),
                                (ViewConfiguration.getLongPressTimeout() >> 16) + 2113);
                        byte zero = (byte) 0;
                        byte minusOne = (byte) (zero - 1);
                        Object[] name = new Object[1];
                        decodeName(zero, minusOne, (byte) (minusOne & 0x34), name);
                        nextMethod = type.getMethod((String) name[0], Object.class);
                        methods.put(-691465544, nextMethod);
                    }
                    second = (Integer) ((Method) nextMethod).invoke(null, nextArgs);
                } catch (Throwable e) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException.
                    // Rethrowing the cause lets the helper's own exception reach the outer catch.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // index % 4 cycles over the first four key chars, so keyCopy must hold at least
                // four. For example, index 5 reads keyCopy[1] and index 8 reads keyCopy[0].
                int scaled = keyCopy[cipher.index % 4] * 32718;
                char stateChar = stateCopy[first];
                try {
                    // This helper returns nothing. Its effect is whatever it leaves in the cipher,
                    // which is passed in as the first argument.
                    Object[] args = {cipher, scaled, (int) stateChar};
                    Object method = methods.get(-661413683);
                    if (method == null) {
                        Class type = (Class) MethodCache.loadClass(40 - View.getDefaultSize(0, 0),
                                (char) (46272 - Color.green(0)), 1699 - TextUtils.indexOf("", '0', 0));
                        byte zero = (byte) 0;
                        byte minusOne = (byte) (zero - 1);
                        Object[] name = new Object[1];
                        decodeName(zero, minusOne, (byte) (minusOne + 1), name);
                        method = type.getMethod((String) name[0], Object.class, int.class, int.class);
                        methods.put(-661413683, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int scaledNext = keyCopy[second] * 32718;
                char stateNext = stateCopy[first];
                char next;
                try {
                    // This helper works only on the two ints and returns a Character, which
                    // becomes the new state char at slot second.
                    Object[] args = {scaledNext, (int) stateNext};
                    Object method = methods.get(902311227);
                    if (method == null) {
                        int length = Color.argb(0, 0, 0, 0) + 49;
                        float maxVolume = AudioTrack.getMaxVolume();
                        Class type = (Class) MethodCache.loadClass(length,
                                (char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) - 1),
                                2982 - (ViewConfiguration.getKeyRepeatTimeout() >> 16));
                        byte zero = (byte) 0;
                        byte minusOne = (byte) (zero - 1);
                        Object[] name = new Object[1];
                        decodeName(zero, minusOne, (byte) -minusOne, name);
                        method = type.getMethod((String) name[0], int.class, int.class);
                        methods.put(902311227, method);
                    }
                    next = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // The state and key slots chosen by second are both replaced. As a result, later
                // passes read values that earlier passes wrote.
                stateCopy[second] = next;
                // cipher.value is read after all three helpers have run, so it holds whatever they
                // left there.
                char current = keyCopy[second] = cipher.value;
                int position = cipher.index;
                // Each output char is the current key char XOR the data char XOR three constants,
                // each first XORed with 0x92f4e2a0773cbefeL. The cast to char keeps only the low
                // 16 bits of the 64-bit mix.
                long mixed = current ^ dataChars[position] ^ (keyMask ^ 0x92f4e2a0773cbefeL);
                result[position] = (char) (int) ((int) (keySeed ^ 0x92f4e2a0773cbefeL) ^ mixed
                        ^ (char) (int) (keyChar ^ 0x92f4e2a0773cbefeL));
                cipher.index = position + 1;
            }
            out[0] = new String(result);
        } catch (Throwable thrown) {
            // rethrow passes the original throwable through unchanged, so checked exceptions from
            // reflection reach the caller without being wrapped.
            throw rethrow(thrown);
        }
    }

    @Override
    public final PublicKey toPublicKey(DigestInfo publicKeyData) throws IOException {
        // The public key object is built directly from the parsed structure. The counter lines
        // that follow only advance the shared static state.
        EncodedKey6 encodedKey6 = new EncodedKey6(publicKeyData);
        int counter = stateFocus + 93;
        stateY = counter % 128;
        int parity = counter % 2;
        return encodedKey6;
    }

    @Override
    public final PrivateKey toPrivateKey(PrivateKeyInfo privateKeyData) throws IOException {
        // The receiver goes into slot 0 of the array and the key data into slot 1. Those are the
        // only slots newEncodedKey reads.
        return (PrivateKey)CustomKeyFactory.newEncodedKey(new Object[]{this, privateKeyData}, -1999017658, 1999017658, System.identityHashCode(this));
    }

    /**
     * Only args is read here, and its slots must hold a CustomKeyFactory and a PrivateKeyInfo. A
     * slot of the wrong type throws ClassCastException, which rethrow passes through unchecked.
     */
    public static Object newEncodedKey(Object[] args, int tag, int tagComplement, int seed) {
        try {
            CustomKeyFactory customKeyFactory = (CustomKeyFactory)args[0];
            PrivateKeyInfo privateKeyData = (PrivateKeyInfo)args[1];
            EncodedPrivateKey4 encodedPrivateKey4 = new EncodedPrivateKey4(privateKeyData);
            int counter = stateY + 89;
            stateFocus = counter % 128;
            int parity = counter % 2;
            return encodedPrivateKey4;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final Key engineTranslateKey(Key key) throws InvalidKeyException {
        // Only the library's own private and public key types are accepted, and they are returned
        // as they are. A null key fails both instanceof tests and is treated like any other
        // foreign key.
        if (!(key instanceof EncodedPrivateKey4)) {
            int counter = stateY + 115;
            stateFocus = counter % 128;
            if (counter % 2 == 0) {
                throw null;
            }
            if (!(key instanceof EncodedKey6)) {
                int shift = ViewConfiguration.getTouchSlop() >> 8;
                char mask = (char) (-1 - ImageFormat.getBitsPerPixel(0));
                Object[] out = new Object[1];
                // The exception message comes from decodeString. The key itself is not part of the
                // message.
                decodeString(shift, "", "", "", mask, out);
                String message = ((String) out[0]).intern();
                throw new InvalidKeyException(message);
            }
        }
        int counter = stateFocus + 39;
        stateY = counter % 128;
        int parity = counter % 2;
        return key;
    }

    @Override
    public final KeySpec engineGetKeySpec(Key key, Class keySpecClass) throws InvalidKeySpecException {
        int state = stateY;
        int counter = state + 61;
        stateFocus = counter % 128;
        if (counter % 2 != 0) {
            // The key type is checked before the requested spec class. An EncodedPrivateKey4 can
            // give only a PKCS8EncodedKeySpec, and an EncodedKey6 can give only an
            // X509EncodedKeySpec.
            if (key instanceof EncodedPrivateKey4) {
                state += 115;
                stateFocus = state % 128;
                int parity = state % 2;
                // isAssignableFrom is true only when keySpecClass is PKCS8EncodedKeySpec itself or
                // a subclass of it. Asking for KeySpec.class or EncodedKeySpec.class therefore
                // fails.
                if (PKCS8EncodedKeySpec.class.isAssignableFrom(keySpecClass)) {
                    byte[] arrby = key.getEncoded();
                    PKCS8EncodedKeySpec pKCS8EncodedKeySpec = new PKCS8EncodedKeySpec(arrby);
                    int next = stateY + 113;
                    stateFocus = next % 128;
                    if (next % 2 != 0) {
                        return pKCS8EncodedKeySpec;
                    }
                    throw null;
                }
            } else {
                // A foreign key type fails here with a message made of a decoded prefix, the key's
                // class and a decoded suffix.
                if (!(key instanceof EncodedKey6)) {
                    StringBuilder builder = new StringBuilder();
                    int shift = ExpandableListView.getPackedPositionGroup(0L);
                    char mask = (char) TextUtils.indexOf("", "", 0);
                    Object[] out = new Object[1];
                    decodeString(shift, "", "", "", mask, out);
                    builder.append(((String) out[0]).intern()).append(key.getClass());
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    int suffixShift = (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 1945401850;
                    float complexToFloat = TypedValue.complexToFloat(0);
                    char suffixMask = (char) ((complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 5026);
                    Object[] suffix = new Object[1];
                    decodeString(suffixShift, "", "", "", suffixMask, suffix);
                    String message = builder.append(((String) suffix[0]).intern()).toString();
                    throw new InvalidKeySpecException(message);
                }
                // The X.509 spec is built from the key's getEncoded bytes, the same way the PKCS#8
                // branch does it.
                if (X509EncodedKeySpec.class.isAssignableFrom(keySpecClass)) {
                    byte[] arrby = key.getEncoded();
                    return new X509EncodedKeySpec(arrby);
                }
            }
            // This is reached when the key type is supported but the spec class does not match it.
            // For example, asking an EncodedKey6 for PKCS8EncodedKeySpec.class ends here with a
            // message naming the requested class.
            StringBuilder builder = new StringBuilder();
            int shift = (ViewConfiguration.getScrollBarSize() >> 8) + 346716766;
            char mask = (char) ((byte) KeyEvent.getModifierMetaStateMask() + 9052);
            Object[] out = new Object[1];
            decodeString(shift, "", "", "", mask, out);
            builder.append(((String) out[0]).intern()).append(keySpecClass);
            int suffixShift = 1945401851 - View.resolveSize(0, 0);
            char suffixMask = (char) (ExpandableListView.getPackedPositionGroup(0L) + 5026);
            Object[] suffix = new Object[1];
            decodeString(suffixShift, "", "", "", suffixMask, suffix);
            String message = builder.append(((String) suffix[0]).intern()).toString();
            throw new InvalidKeySpecException(message);
        }
        throw null;
    }

    @Override
    public final PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        int focus = stateFocus;
        int counter = focus + 111;
        stateY = counter % 128;
        if (counter % 2 == 0) {
            // Only X.509 specs are accepted. Any other spec, or null, reaches the exception below.
            if (keySpec instanceof X509EncodedKeySpec) {
                focus += 71;
                stateY = focus % 128;
                int parity = focus % 2;
                byte[] encoded = ((X509EncodedKeySpec)keySpec).getEncoded();
                try {
                    // Failures while wrapping or converting the bytes are turned into
                    // InvalidKeySpecException carrying the original exception's toString text.
                    return toPublicKey(DigestInfo.wrap(encoded));
                } catch (Exception e) {
                    throw new InvalidKeySpecException(e.toString());
                }
            }
            StringBuilder builder = new StringBuilder();
            int shift = View.MeasureSpec.getMode(0) + 346716766;
            char mask = (char) ((ViewConfiguration.getKeyRepeatDelay() >> 16) + 9051);
            Object[] out = new Object[1];
            decodeString(shift, "", "", "", mask, out);
            // The spec object itself is appended, so the message uses its toString. A null spec
            // appends the text null.
            builder.append(((String) out[0]).intern()).append(keySpec);
            int suffixShift = KeyEvent.keyCodeFromString("") + 1945401851;
            char suffixMask = (char) (5025 - ImageFormat.getBitsPerPixel(0));
            Object[] suffix = new Object[1];
            decodeString(suffixShift, "", "", "", suffixMask, suffix);
            String message = builder.append(((String) suffix[0]).intern()).toString();
            throw new InvalidKeySpecException(message);
        }
        throw null;
    }

    @Override
    public final PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        int counter = stateFocus + 121;
        stateY = counter % 128;
        if (counter % 2 == 0) {
            // Only PKCS#8 specs are accepted. The bytes are parsed and dispatched into a
            // PrivateKeyInfo and then wrapped by newEncodedKey, the same path toPrivateKey uses.
            if (keySpec instanceof PKCS8EncodedKeySpec) {
                byte[] encoded = ((PKCS8EncodedKeySpec)keySpec).getEncoded();
                PrivateKey privateKey;
                try {
                    privateKey = (PrivateKey)CustomKeyFactory.newEncodedKey(new Object[]{this, (PrivateKeyInfo)PrivateKeyInfo.dispatch(new Object[]{PayloadWriter.parse(encoded)}, 2071795853, -2071795853, (int)System.currentTimeMillis())}, -1999017658, 1999017658, System.identityHashCode(this));
                } catch (Exception e) {
                    // Any parse or dispatch failure becomes InvalidKeySpecException carrying the
                    // original exception's toString text.
                    throw new InvalidKeySpecException(e.toString());
                }
                int next = stateY + 89;
                stateFocus = next % 128;
                int parity = next % 2;
                return privateKey;
            }
            StringBuilder builder = new StringBuilder();
            int shift = -1461836701 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
            char mask = (char) (MotionEvent.axisFromString("") + 43789);
            Object[] out = new Object[1];
            decodeString(shift, "", "", "", mask, out);
            // Unlike engineGeneratePublic, this message names the class of the rejected spec
            // rather than the spec object.
            builder.append(((String) out[0]).intern()).append(keySpec.getClass());
            int suffixShift = android.os.Process.getGidForName("") + 1945401852;
            char suffixMask = (char) ((ViewConfiguration.getScrollBarSize() >> 8) + 5026);
            Object[] suffix = new Object[1];
            decodeString(suffixShift, "", "", "", suffixMask, suffix);
            String message = builder.append(((String) suffix[0]).intern()).toString();
            throw new InvalidKeySpecException(message);
        }
        throw null;
    }

    // Builds a reflective method name from the name table into out[0].
    private static void decodeName(int lengthSeed, byte offset, int start, Object[] out) {
        // The name starts from start plus 66. Each later byte adds the next nameTable entry to the
        // running value, beginning just after offset plus 4.
        int value = start + 66;
        int index = offset + 4;
        byte[] table = nameTable;
        // The name length is 1 - 3 * lengthSeed. Every caller passes 0, which gives a one-byte
        // name: last is 0, the loop stores a single byte and returns before reading the table.
        int length = 1 - lengthSeed * 3;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int position;
        // With no table loaded, the starting value is replaced by the table index plus last
        // instead of coming from start.
        if (table == null) {
            value = index + last;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            index++;
            bytes[position] = (byte) value;
            int nextPosition = position + 1;
            if (position == last) {
                // The hibyte constructor gives each char a high byte of 0 and the byte itself as
                // its low byte.
                out[0] = new String(bytes, 0);
                return;
            }
            value += table[index];
            position = nextPosition;
        }
    }

    static void initNameTable() {
        // The table is empty, so decodeName can read it safely only for one-byte names. A longer
        // name would index past its end.
        nameTable = new byte[]{};
        nameTableTag = 119;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call sites, and the erased cast lets checked
        // throwables escape as they are. The declared return type lets callers write throw
        // rethrow(...) so the compiler sees the path end.
        throw (T) thrown;
    }

    static {
        // The table is set before any decodeName call can run. The counters are then reset to
        // their starting values before any public method reads them.
        CustomKeyFactory.initNameTable();
        CustomKeyFactory.cursorA = 0;
        CustomKeyFactory.cursorB = 1;
        stateY = 0;
        stateFocus = 1;
    }

}
