/*
 * Implements a JCA key factory that works only with its own key classes. X.509 encoded specs
 * become EncodedPublicKey3 through DigestInfo.wrap and toPublicKey. PKCS#8 encoded specs become
 * WrappedPrivateKey2 through PayloadWriter.parse, PrivateKeyInfo.dispatch and toPrivateKey.
 * engineGetKeySpec turns those keys back into encoded specs from getEncoded. Key translation goes
 * through the static dispatch entry point into checkKey. Most methods advance the shared static
 * counters stateValue and altState modulo 128, and several branch on their parity; error messages
 * are built by decodeTable, which finds its helper methods by reflection and caches them in
 * DynamicClasses.methodCache.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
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
 * Serves both as a KeyFactorySpi for provider lookups and as a KeyInfoConverter, so the same
 * instance maps encoded specs and parsed key-info structures to key objects.
 */
public final class EncodedKeyFactory5 extends KeyFactorySpi implements KeyInfoConverter {
    /**
     * Byte table read by decodeName; initStatics sets it to an empty array.
     */
    private static byte[] nameBytes;
    /**
     * Its low three bits pick the first decodeName argument for the mix lookup: 129 & 7 gives 1.
     */
    private static int nameSeed;
    /**
     * decodeCounter and decodeState are rotating counters kept in the range 0 to 127 by
     * decodeTable.
     */
    private static int decodeCounter;
    private static int decodeState;
    /**
     * stateValue and altState are the counters shared by the key methods; each method derives one
     * from the other with a fixed addend modulo 128.
     */
    private static int stateValue;
    private static int altState;
    /**
     * Passed as the second int argument to the reflected mix method for every character.
     */
    private static int cipherKey;

    static {
        // Runs before the counter assignments so nameBytes and nameSeed are set before any
        // decodeName call.
        initStatics();
        decodeCounter = 0;
        decodeState = 1;
        stateValue = 0;
        altState = 1;
        cipherKey = -952213086;
    }

    /**
     * Ignores param, magic and callSite; args must be {factory, key} as built by
     * engineTranslateKey.
     */
    public static Object dispatch(Object[] args, int param, int magic, int callSite) {
        return checkKey(args);
    }

    // Decodes an obfuscated string into out[0]; each char is mixed through reflected helpers.
    private static void decodeTable(int sValue, int lValue, boolean reverseOutput, String data, int length, Object[] out) {
        try {
            // A null data leaves dataChars null, so any length above zero fails on the first
            // character read and the error leaves through rethrow.
            char[] dataChars = data != null ? data.toCharArray() : null;
            // CipherState carries the loop index and current char; the loops here never increment
            // state.index themselves and read it back after each reflected advance call.
            CipherState state = new CipherState();
            char[] charArr = new char[length];
            state.index = 0;
            while (true) {
                int index = state.index;
                Throwable failure;
                failed: {
                    // Reached once the main loop has processed every character; the buffer is then
                    // rotated, optionally reversed, and published.
                    if (index >= length) {
                        // Rotates left by sValue. With length 5 and shift 2, abcde becomes cdeab:
                        // result[2..4] moves to the front and result[0..1] to the end. A shift
                        // larger than length makes arraycopy throw.
                        if (sValue > 0) {
                            int counter = decodeCounter + 91;
                            decodeState = counter % 128;
                            state.shift = sValue;
                            char[] result = new char[length];
                            System.arraycopy(charArr, 0, result, 0, length);
                            int shift = state.shift;
                            System.arraycopy(result, 0, charArr, length - shift, shift);
                            shift = state.shift;
                            System.arraycopy(result, shift, charArr, 0, length - shift);
                        }
                        // Builds the reversed copy; each step still calls the advance method so
                        // state.index moves on.
                        if (reverseOutput) {
                            char[] reverse = new char[length];
                            state.index = 0;
                            while (true) {
                                int iteration = state.index;
                                if (iteration >= length) {
                                    charArr = reverse;
                                    break;
                                }
                                // With length 4, iteration 0 takes charArr[3] and iteration 3
                                // takes charArr[0].
                                reverse[iteration] = charArr[length - iteration - 1];
                                try {
                                    Object[] reflectionParams = new Object[2];
                                    reflectionParams[1] = state;
                                    reflectionParams[0] = state;
                                    Map methodCache = DynamicClasses.methodCache;
                                    Object advance = methodCache.get(1146700402);
                                    if (advance == null) {
                                        int classId = KeyEvent.keyCodeFromString("") + 40;
                                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                        Class advanceClass = (Class) DynamicClasses.resolveClass(classId,
                                                (char) ((zoomControlsTimeout < 0L ? -1
                                                : zoomControlsTimeout == 0L ? 0 : 1) - 1),
                                                476 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1));
                                        byte first = (byte) 0;
                                        byte second = first;
                                        Object[] name = new Object[1];
                                        decodeName(first, second, (byte) (second - 1), name);
                                        advance = advanceClass.getMethod((String) name[0], Object.class, Object.class);
                                        // Caches the Method under the same key the main loop uses,
                                        // so later calls skip resolveClass and getMethod.
                                        methodCache.put(1146700402, advance);
                                    }
                                    ((Method) advance).invoke(null, reflectionParams);
                                } catch (Throwable e) {
                                    // Leaves the labelled block for the shared handler below,
                                    // which throws the wrapped cause.
                                    failure = e;
                                    break failed;
                                }
                            }
                        }
                        data = new String(charArr);
                        int counter = decodeState + 111;
                        decodeCounter = counter % 128;
                        if (counter % 2 != 0) {
                            // Throws ArithmeticException on purpose
                            int trap = 11 / 0;
                        }
                        // The caller reads the result only from out[0]; the method returns
                        // nothing.
                        out[0] = data;
                        return;
                    }
                    // Each input char is first offset by lValue and recorded in state.current,
                    // then replaced by the mix result.
                    char current = charArr[index] = (char) (lValue + (state.current = dataChars[index]));
                    int key = cipherKey;
                    Map methodCache;
                    char decoded;
                    try {
                        Object[] params = new Object[2];
                        params[1] = key;
                        params[0] = (int) current;
                        methodCache = DynamicClasses.methodCache;
                        Object mix = methodCache.get(-1852852329);
                        if (mix == null) {
                            Class mixClass = (Class) DynamicClasses.resolveClass(44 - View.MeasureSpec.getMode(0),
                                    (char) (46745 - ImageFormat.getBitsPerPixel(0)),
                                    View.combineMeasuredStates(0, 0) + 725);
                            byte first = (byte) (nameSeed & 7);
                            byte second = (byte) (first - 1);
                            Object[] name = new Object[1];
                            decodeName(first, second, (byte) (second - 1), name);
                            String methodName = (String) name[0];
                            Class[] types = new Class[2];
                            types[1] = types[0] = int.class;
                            mix = mixClass.getMethod(methodName, types);
                            methodCache.put(-1852852329, mix);
                        }
                        // The reflected result is cast to Character and unboxed; a failure here
                        // takes the same rethrow path as a failed lookup.
                        decoded = (Character) ((Method) mix).invoke(null, params);
                    } catch (Throwable e) {
                        failure = e;
                        break failed;
                    }
                    charArr[index] = decoded;
                    try {
                        Object[] reflectionParams = new Object[2];
                        reflectionParams[1] = state;
                        reflectionParams[0] = state;
                        Object advance = methodCache.get(1146700402);
                        if (advance == null) {
                            Class advanceClass = (Class) DynamicClasses.resolveClass(40
                                    - View.MeasureSpec.makeMeasureSpec(0, 0),
                                    (char) (ViewConfiguration.getFadingEdgeLength() >> 16),
                                    475 - View.combineMeasuredStates(0, 0));
                            byte first = (byte) 0;
                            byte second = first;
                            Object[] name = new Object[1];
                            decodeName(first, second, (byte) (second - 1), name);
                            advance = advanceClass.getMethod((String) name[0], Object.class, Object.class);
                            methodCache.put(1146700402, advance);
                        }
                        ((Method) advance).invoke(null, reflectionParams);
                        continue;
                    } catch (Throwable e) {
                        failure = e;
                    }
                }
                // Method.invoke wraps exceptions from the target in InvocationTargetException, so
                // the underlying cause is thrown when there is one.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
        } catch (Throwable thrown) {
            // rethrow lets checked Throwables leave without a throws clause.
            throw rethrow(thrown);
        }
    }

    /**
     * Returns the key unchanged when it is one of the two supported classes and both parity checks
     * pass. Any other key gets an InvalidKeyException with a decoded message.
     */
    private static Object checkKey(Object[] args) {
        try {
            EncodedKeyFactory5 self = (EncodedKeyFactory5) args[0];
            Key key = (Key) args[1];
            // With altState 1 the counter is 88, which is even, so the type check runs and
            // stateValue becomes 88.
            int counter = altState + 87;
            int altStateLocal = counter % 128;
            stateValue = altStateLocal;
            if (counter % 2 == 0) {
                if (key instanceof WrappedPrivateKey2 || key instanceof EncodedPublicKey3) {
                    // Continuing that trace, 88 + 85 is 173, which is odd, so the key is returned
                    // and altState becomes 45.
                    altStateLocal += 85;
                    altState = altStateLocal % 128;
                    if (altStateLocal % 2 != 0) {
                        return key;
                    }
                    throw null;
                }
                // The TextUtils and ExpandableListView results are fed to decodeTable as the
                // shift, the char offset and the length.
                int offset = TextUtils.lastIndexOf("", '0', 0) + 14;
                int mod = ExpandableListView.getPackedPositionType(0L) + 207;
                int proc = TextUtils.getOffsetAfter("", 0) + 20;
                Object[] out = new Object[1];
                decodeTable(offset, mod, false,
                        "",
                        proc, out);
                String label = ((String) out[0]).intern();
                throw new InvalidKeyException(label);
            }
            throw null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final PublicKey toPublicKey(DigestInfo key) throws IOException {
        EncodedPublicKey3 pk = new EncodedPublicKey3(key);
        int counter = stateValue + 81;
        altState = counter % 128;
        if (counter % 2 != 0) {
            return pk;
        }
        throw null;
    }

    @Override
    public final PrivateKey toPrivateKey(PrivateKeyInfo key) throws IOException {
        // Returns the new key on every call; the only side effect is the altState update.
        WrappedPrivateKey2 pk = new WrappedPrivateKey2(key);
        altState = (stateValue + 65) % 128;
        return pk;
    }

    @Override
    public final Key engineTranslateKey(Key key) throws InvalidKeyException {
        // Routes through the static dispatch so that checkKey receives this and the key as a
        // two-element array.
        return (Key) EncodedKeyFactory5.dispatch(new Object[]{this, key}, -2055387683, 2055387683, System.identityHashCode(this));
    }

    @Override
    public final KeySpec engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException {
        // Private keys can only yield PKCS8 specs and public keys only X509 specs. Any other key
        // class fails before the requested spec class is looked at.
        if (!(key instanceof WrappedPrivateKey2)) {
            if (!(key instanceof EncodedPublicKey3)) {
                StringBuilder sb = new StringBuilder();
                int offset = TextUtils.indexOf("", '0') + 9;
                int mod = 202 - TextUtils.indexOf("", "", 0);
                int proc = 22 - View.MeasureSpec.makeMeasureSpec(0, 0);
                Object[] out = new Object[1];
                decodeTable(offset, mod, false,
                        "",
                        proc, out);
                // The message is two decoded parts with the key's class between them.
                StringBuilder message = sb.append(((String) out[0]).intern()).append(key.getClass());
                int offset2 = 1 - (ViewConfiguration.getTouchSlop() >> 8);
                float minVolume = AudioTrack.getMinVolume();
                int mod2 = 150 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
                float length = PointF.length(0.0F, 0.0F);
                int proc2 = 1 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1);
                Object[] out2 = new Object[1];
                decodeTable(offset2, mod2, true, "", proc2, out2);
                String label = message.append(((String) out2[0]).intern()).toString();
                throw new InvalidKeySpecException(label);
            }
            stateValue = (altState + 61) % 128;
            // isAssignableFrom also accepts subclasses of X509EncodedKeySpec as the requested
            // type.
            if (X509EncodedKeySpec.class.isAssignableFrom(keySpec)) {
                // The encoded bytes go straight into the spec; a null encoding would make the
                // X509EncodedKeySpec constructor throw.
                byte[] inkey = key.getEncoded();
                X509EncodedKeySpec spec = new X509EncodedKeySpec(inkey);
                stateValue = (altState + 17) % 128;
                return spec;
            }
        } else if (PKCS8EncodedKeySpec.class.isAssignableFrom(keySpec)) {
            byte[] inkey = key.getEncoded();
            return new PKCS8EncodedKeySpec(inkey);
        }
        // Reached when a supported key is paired with a spec class it cannot produce; this message
        // appends the requested spec class rather than the key's class.
        StringBuilder sb = new StringBuilder();
        int offset = 14 - (byte) KeyEvent.getModifierMetaStateMask();
        int mod = TextUtils.indexOf("", '0') + 202;
        int proc = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 27;
        Object[] out = new Object[1];
        decodeTable(offset, mod, true,
                "",
                proc, out);
        StringBuilder message = sb.append(((String) out[0]).intern()).append(keySpec);
        int offset2 = -TextUtils.lastIndexOf("", '0', 0, 0);
        int mod2 = (android.os.Process.myPid() >> 22) + 150;
        int proc2 = 1 - View.getDefaultSize(0, 0);
        Object[] out2 = new Object[1];
        decodeTable(offset2, mod2, true, "", proc2, out2);
        String label = message.append(((String) out2[0]).intern()).toString();
        throw new InvalidKeySpecException(label);
    }

    @Override
    public final PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        // The return branch depends on altState + 13. With altState 1 that is 14, which is even,
        // so the built key is returned.
        int altStateLocal = altState;
        stateValue = (altStateLocal + 43) % 128;
        if (keySpec instanceof X509EncodedKeySpec) {
            altStateLocal += 13;
            stateValue = altStateLocal % 128;
            int parity = altStateLocal % 2;
            byte[] inkey = ((X509EncodedKeySpec) keySpec).getEncoded();
            try {
                if (parity == 0) {
                    return this.toPublicKey(DigestInfo.wrap(inkey));
                }
                this.toPublicKey(DigestInfo.wrap(inkey));
                throw null;
            } catch (Exception e) {
                String errorText = e.toString();
                throw new InvalidKeySpecException(errorText);
            }
        }
        // Specs that are not X509EncodedKeySpec fall through to a message that appends the spec
        // object itself.
        StringBuilder sb = new StringBuilder();
        int offset = 14 - TextUtils.lastIndexOf("", '0');
        int mod = TextUtils.lastIndexOf("", '0', 0) + 202;
        int proc = 27 - Color.blue(0);
        Object[] out = new Object[1];
        decodeTable(offset, mod, true,
                "",
                proc, out);
        StringBuilder message = sb.append(((String) out[0]).intern()).append(keySpec);
        int offset2 = Color.alpha(0) + 1;
        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        int mod2 = (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 150;
        float scrollFriction = ViewConfiguration.getScrollFriction();
        int proc2 = scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1;
        Object[] out2 = new Object[1];
        decodeTable(offset2, mod2, true, "", proc2, out2);
        String label = message.append(((String) out2[0]).intern()).toString();
        throw new InvalidKeySpecException(label);
    }

    @Override
    public final PrivateKey engineGeneratePrivate(KeySpec key) throws InvalidKeySpecException {
        // Branches on the parity of stateValue + 5. With stateValue 0 the counter is 5, which is
        // odd, so only the instanceof check runs.
        int counter = stateValue + 5;
        altState = counter % 128;
        notPkcs8: {
            if (counter % 2 != 0) {
                if (!(key instanceof PKCS8EncodedKeySpec)) {
                    break notPkcs8;
                }
            } else {
                boolean isPkcs8 = key instanceof PKCS8EncodedKeySpec;
                // Throws ArithmeticException on purpose
                int trap = 47 / 0;
                if (!isPkcs8) {
                    break notPkcs8;
                }
            }
            // The PKCS#8 bytes go through PayloadWriter.parse; PrivateKeyInfo.dispatch builds the
            // key info from the result, and toPrivateKey wraps that.
            byte[] inkey = ((PKCS8EncodedKeySpec) key).getEncoded();
            PrivateKey privateKey;
            try {
                privateKey = this.toPrivateKey((PrivateKeyInfo) PrivateKeyInfo.dispatch(new Object[]{PayloadWriter.parse(inkey)}, 2071795853, -2071795853,
                        (int) System.currentTimeMillis()));
            } catch (Exception e) {
                String errorText = e.toString();
                throw new InvalidKeySpecException(errorText);
            }
            // Runs only after a successful build, since every exception above is rethrown as
            // InvalidKeySpecException.
            altState = (stateValue + 7) % 128;
            return privateKey;
        }
        // Specs that are not PKCS8EncodedKeySpec reach this point; the message names the spec's
        // class.
        StringBuilder sb = new StringBuilder();
        int offset = (android.os.Process.myPid() >> 22) + 29;
        int mod = 203 - Color.blue(0);
        int proc = 31 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
        Object[] out = new Object[1];
        decodeTable(offset, mod, false,
                "",
                proc, out);
        StringBuilder message = sb.append(((String) out[0]).intern()).append(key.getClass());
        int offset2 = 1 - TextUtils.indexOf("", "", 0);
        int mod2 = TextUtils.getOffsetAfter("", 0) + 150;
        int proc2 = TextUtils.getCapsMode("", 0, 0) + 1;
        Object[] out2 = new Object[1];
        decodeTable(offset2, mod2, true, "", proc2, out2);
        String label = message.append(((String) out2[0]).intern()).toString();
        throw new InvalidKeySpecException(label);
    }

    // Builds a reflected method name from nameBytes into out[0].
    private static void decodeName(int seed, short count, byte start, Object[] out) {
        // The first byte is 109 - seed. Each later byte adds the next table entry to the previous
        // byte.
        int value = 109 - seed;
        byte[] table = nameBytes;
        // Table reads start at start + 5, because position is incremented before each read.
        int position = start + 4;
        // The output length is 1 - 3 * count. Every call in this class passes count 0, so the size
        // is 1 and the loop returns before any table read.
        int size = 1 - count * 3;
        byte[] chars = new byte[size];
        int index;
        if (table == null) {
            // With no table, the start position is folded into the first byte instead.
            value += position;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            position++;
            int next = index + 1;
            chars[index] = (byte) value;
            if (next == size) {
                // The hibyte constructor with 0 maps each byte to a char whose high byte is zero.
                out[0] = new String(chars, 0);
                return;
            }
            value = table[position] + value;
            index = next;
        }
    }

    /**
     * Package-private, so other classes in the package can reset these two fields.
     */
    static void initStatics() {
        nameBytes = new byte[]{};
        nameSeed = 129;
    }

    /**
     * The cast to T is erased, so any Throwable, checked or not, propagates unchanged. The
     * RuntimeException return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
