/*
 * Builds three shared KeyConstants instances in static initialization, each with a name produced
 * by decrypt, fixed bit and size values, and its own KeyScheduleState. decrypt walks a CipherState
 * through the mask string one character at a time. Its per-step operations are methods looked up
 * reflectively, cached in ReflectionCache.methods under integer keys, and named by strings that
 * decodeString builds from keyBytes. Static block order matters: keyBytes must be set, and
 * initConstants must run, before the decrypt calls that create the instances.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Key configuration constants.
 */
public final class KeyConstants implements ExtendedSource {
    private static int keyStep;

    private static byte[] keyBytes = null;

    static {
        initKeyBytes();
    }

    /**
     * Called from the first static block, so keyBytes is assigned before the later static block
     * calls decrypt, which reads keyBytes[0].
     */
    static void initKeyBytes() {
        keyBytes = new byte[]{};
        KeyConstants.keyStep = 74;
    }

    private static long maskLong;

    private static int maskInt;

    private static char maskChar;

    private static int constOne = 1;

    private static int constZero = 0;

    private static int constTwo = 0;

    private static int constThree = 1;

    /**
     * Produces a string of i*3+1 bytes as a running value. It starts at seed+66, and each next
     * byte is the previous value minus the next keyBytes entry, read from index 4-shift*2 upward.
     * With i=0 the length is 1, so only seed+66 is written and no key byte is read. The
     * String(byte[], int) constructor with high byte 0 maps each byte to one char.
     */
    private static void decodeString(byte seed, int i, short shift, Object[] out) {
        int len = i * 3 + 1;
        byte[] key = keyBytes;
        int value = seed + 66;
        int stepAdjust = 4 - shift * 2;
        byte[] outBytes = new byte[len];
        int idx = 0;
        int decoded = outBytes.length - 1;
        if (key == null) {
            value = -value + stepAdjust++;
        }
        while (true) {
            outBytes[idx] = (byte) value;
            if (idx == decoded) {
                break;
            }
            byte keyByte = key[stepAdjust];
            idx++;
            stepAdjust++;
            value = -keyByte + value;
        }
        out[0] = new String(outBytes, 0);
    }

    /**
     * Returns through out[0] a string with exactly one char per maskStr char. text, key and
     * maskStr must be non-null, otherwise the array allocations fail with NullPointerException.
     * text needs at least one char and key at least three, because of the in-place edits below.
     */
    private static void decrypt(int i, String text, String key, String maskStr, char keyMask, Object[] out) {
        try {
            constOne = (constZero + 9) % 128;
            char[] text_array = text == null ? null : text.toCharArray();
            char[] key_array;
            if (key != null) {
                constOne = (constZero + 91) % 128;
                key_array = key.toCharArray();
            } else {
                key_array = null;
            }
            char[] maskArray = maskStr == null ? null : maskStr.toCharArray();
            CipherState state = new CipherState();
            // The copies are changed in place during the loop, so the working state lives only in
            // cipherText and secretKey.
            char[] cipherText = new char[text_array.length];
            char[] secretKey = new char[key_array.length];
            System.arraycopy(text_array, 0, cipherText, 0, text_array.length);
            System.arraycopy(key_array, 0, secretKey, 0, key_array.length);
            cipherText[0] ^= keyMask;
            secretKey[2] += (char) i;
            char[] plainText = new char[maskArray.length];
            state.index = 0;
            while (state.index < maskArray.length) {
                try {
                    Map methods = ReflectionCache.methods;
                    // Each Method is resolved once under its integer key; later iterations and
                    // later decrypt calls reuse the cached instance.
                    Object method = methods.get(353130590);
                    if (method == null) {
                        int classId = Color.red(0) + 53;
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        Class type = (Class) ReflectionCache.loadClass(classId,
                                (char) (1 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)),
                                (ViewConfiguration.getScrollBarSize() >> 8) + 1053);
                        Object[] name = new Object[1];
                        decodeString((byte) (keyBytes[0] - 1), (byte) 0, (byte) 0, name);
                        method = type.getMethod((String) name[0], Object.class);
                        methods.put(353130590, method);
                    }
                    int destA = (Integer) ((Method) method).invoke(null, state);
                    method = methods.get(-691465544);
                    if (method == null) {
                        int classId = Color.alpha(0) + 52;
                        float minVolume = AudioTrack.getMinVolume();
                        Class type = (Class) ReflectionCache.loadClass(classId,
                                (char) ((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 31654),
                                (ViewConfiguration.getJumpTapTimeout() >> 16) + 2113);
                        Object[] name = new Object[1];
                        decodeString((byte) 52, (byte) 0, (byte) 0, name);
                        method = type.getMethod((String) name[0], Object.class);
                        methods.put(-691465544, method);
                    }
                    int sourceA = (Integer) ((Method) method).invoke(null, state);
                    // The index state.index % 4 reads one of the first four cipherText chars, so
                    // text needs four chars once the loop reaches index 3.
                    int targetA = cipherText[state.index % 4] * 32718;
                    char keyChar = secretKey[destA];
                    method = methods.get(-661413683);
                    if (method == null) {
                        Class type = (Class) ReflectionCache.loadClass(40 - View.resolveSizeAndState(0, 0, 0),
                                (char) (Gravity.getAbsoluteGravity(0, 0) + 46272),
                                1700 - TextUtils.indexOf("", "", 0, 0));
                        Object[] name = new Object[1];
                        decodeString((byte) 0, (byte) 0, (byte) 0, name);
                        method = type.getMethod((String) name[0], Object.class, int.class, int.class);
                        methods.put(-661413683, method);
                    }
                    ((Method) method).invoke(null, state, targetA, (int) keyChar);
                    int targetB = cipherText[sourceA] * 32718;
                    int targetC = secretKey[destA];
                    method = methods.get(902311227);
                    if (method == null) {
                        int classId = (android.os.Process.myTid() >> 22) + 49;
                        char classKey = (char) (ViewConfiguration.getKeyRepeatDelay() >> 16);
                        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        Class type = (Class) ReflectionCache.loadClass(classId, classKey,
                                2982 - (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1));
                        Object[] name = new Object[1];
                        decodeString((byte) 1, (byte) 0, (byte) 0, name);
                        method = type.getMethod((String) name[0], int.class, int.class);
                        methods.put(902311227, method);
                    }
                    // The char returned here becomes the new key char at sourceA, so later steps
                    // read an updated secretKey.
                    char next = (Character) ((Method) method).invoke(null, targetB, targetC);
                    secretKey[sourceA] = next;
                    // state.value is the value left in the shared CipherState by the reflective
                    // calls above, and it is also written back into cipherText.
                    char stored = cipherText[sourceA] = state.value;
                    int index = state.index;
                    // Each output char is the stored value XORed with the mask char and with the
                    // three mask fields, each of those first XORed with the same 64-bit constant,
                    // then cut to 16 bits.
                    plainText[index] = (char) (int) (stored ^ maskArray[index] ^ (maskLong ^ 0x92f4e2a0773cbefeL)
                            ^ (int) (maskInt ^ 0x92f4e2a0773cbefeL) ^ (char) (int) (maskChar ^ 0x92f4e2a0773cbefeL));
                    state.index = index + 1;
                } catch (Throwable e) {
                    // Unwrap exceptions raised inside reflectively invoked methods
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            out[0] = new String(plainText);
        } catch (Throwable e) {
            // rethrow lets checked Throwables pass out of this method without a throws clause.
            throw rethrow(e);
        }
    }

    /**
     * Must run before decrypt, since decrypt reads maskChar, maskLong and maskInt for every output
     * char.
     */
    static void initConstants() {
        maskChar = '\ubefe';
        maskLong = -5404596938906752545L;
        maskInt = 2000469758;
    }

    public static final KeyConstants KEY_A;

    public static final KeyConstants KEY_B;

    public static final KeyConstants KEY_C;

    private final int sizeC;

    private int stepA;

    private KeyScheduleState scheduleState;

    private int sizeB;

    private int keyBits;

    private String keyName;

    private int stepB;

    private int stepC;

    private int sizeA;

    /**
     * In the branch that divides, keyBits is rounded up to whole bytes. For example, 12323 bits
     * gives (12323+7)/8 = 1541.
     */
    public final int byteLength() {
        int counter = constThree;
        int i = counter + 83;
        constTwo = i % 128;
        int result;
        if (i % 2 != 0) {
            result = keyBits >>> 71 >>> 23;
        } else {
            result = (keyBits + 7) / 8;
        }
        counter += 119;
        constTwo = counter % 128;
        if (counter % 2 == 0) {
            return result;
        }
        int unused = 2 / 0;
        return result;
    }


    static {
        initConstants();
        int offset = TextUtils.indexOf("", "", 0) - 348219802;
        char mask = (char) Color.red(0);
        Object[] params = new Object[1];
        // Each name comes back in params[0] and is interned, so equal names share one String
        // instance.
        decrypt(offset, "", "", "", mask, params);
        // KEY_A, KEY_B and KEY_C differ only in name, key bits and the three size values; each
        // sizeA >= sizeB >= sizeC.
        KEY_A = new KeyConstants(((String) params[0]).intern(), 12323, 142, 134, 128);
        int offset1 = AndroidCharacter.getMirror('0') + 406812275;
        char mask1 = (char) (TextUtils.indexOf("", '0', 0) + 1);
        Object[] arr1 = new Object[1];
        decrypt(offset1, "", "", "", mask1, arr1);
        KEY_B = new KeyConstants(((String) arr1[0]).intern(), 24659, 206, 199, 192);
        int offset3 = 1385029968 - TextUtils.indexOf("", "", 0, 0);
        float maxVolume = AudioTrack.getMaxVolume();
        char mask3 = (char) (1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1));
        Object[] arr2 = new Object[1];
        decrypt(offset3, "", "", "", mask3, arr2);
        KEY_C = new KeyConstants(((String) arr2[0]).intern(), 40973, 274, 264, 256);
        int count = constTwo + 89;
        constThree = count % 128;
    }

    /**
     * stepA, stepB and stepC are fixed at 256, 5 and 3, and the same literals go to
     * KeyScheduleState, so the fields and the schedule agree.
     */
    private KeyConstants(String keyName, int keyBits, int sizeA, int sizeB, int sizeC) {
        this.keyName = keyName;
        this.keyBits = keyBits;
        this.sizeA = sizeA;
        this.sizeB = sizeB;
        stepA = 256;
        stepB = 5;
        stepC = 3;
        this.sizeC = sizeC;
        scheduleState = new KeyScheduleState(keyBits, sizeA, sizeB, 256, 5, 3);
    }

    /**
     * Generic type erasure turns the cast into a no-op, so any Throwable is thrown unchanged while
     * the caller sees a RuntimeException return type for its throw statement.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
