/*
 * Holds a 32-byte key for use with Encryptor and builds its own error messages at run time. The
 * public constructor checks the key length through normalizeKey before the raw constructor copies
 * the key, and getKey and copyKey hand the key out. decrypt builds strings by passing each
 * character through static methods found by reflection. Those Method objects are kept in
 * ReflectionCache.cache under fixed integer keys, and decodeString supplies their names. Static
 * counters such as cursor and branchState are shared by every method and are updated as calls run;
 * copyKey branches on one of them.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

public final class Decryptor extends FlagHolder {
    /**
     * Table read by decodeString. Static initialisers run in textual order, so this null
     * initialiser runs first and initEncodedStrings then replaces it with an array during class
     * initialisation.
     */
    private static byte[] encodedStrings = null;
    private static int encodedStringsKey;
    private static int cursor;
    private static int cursorStep;
    private static int branchState;
    private static int branchStep;
    /**
     * Passed as the second int argument to the per-character method in decrypt.
     */
    private static int seed;
    /**
     * Always exactly 32 bytes; both constructors copy the first 32 bytes of their argument into
     * it.
     */
    private final byte[] key = new byte[32];

    static {
        // Must run before any decodeString call, because decodeString reads encodedStrings.
        initEncodedStrings();
        cursor = 0;
        cursorStep = 1;
        branchState = 0;
        branchStep = 1;
        seed = -952213098;
    }

    // Decodes an obfuscated string; the result is stored in out[0].
    private static void decrypt(int shift, int delta, boolean reverse, String string, int len, Object[] out) {
        try {
            int step = cursorStep + 123;
            cursor = step % 128;
            int parity = step % 2;
            // A null string gives a null cs; with len > 0 the first cs[index] read then throws
            // NullPointerException, which the outer catch rethrows.
            char[] cs = (char[]) (string != null ? string.toCharArray() : string);
            // charState.index drives both loops, which read it but never increment it themselves;
            // the reflected method called with charState as both arguments is what moves it
            // forward.
            CharState charState = new CharState();
            char[] decoded = new char[len];
            charState.index = 0;
            Throwable error;
            decode: while (true) {
                int index = charState.index;
                // Once all len characters are produced, apply the optional rotation and then the
                // optional reversal before publishing the result.
                if ((index < len ? 1 : 0) == 0) {
                    // Runs only when shift > 0 and rotates left by shift: with len 5, shift 2 and
                    // "abcde", the first two chars go to the end and the rest move to the front,
                    // giving "cdeab". shift must not exceed len, or System.arraycopy throws
                    // IndexOutOfBoundsException.
                    if ((shift > 0 ? 0 : 1) == 0) {
                        int shiftStep = cursorStep + 1;
                        cursor = shiftStep % 128;
                        int shiftParity = shiftStep % 2;
                        charState.shift = shift;
                        char[] copy = new char[len];
                        System.arraycopy(decoded, 0, copy, 0, len);
                        int tail = charState.shift;
                        System.arraycopy(copy, 0, decoded, len - tail, tail);
                        int head = charState.shift;
                        System.arraycopy(copy, head, decoded, 0, len - head);
                    }
                    // Reversal runs after rotation, so the two combine: "cdeab" would become
                    // "baedc".
                    if (reverse) {
                        char[] reversed = new char[len];
                        charState.index = 0;
                        while (true) {
                            int reverseIndex = charState.index;
                            if ((reverseIndex < len ? 0 : 1) == 1) {
                                break;
                            }
                            // Mirror copy: position 0 takes the last character and position len-1
                            // takes the first.
                            reversed[reverseIndex] = decoded[len - reverseIndex - 1];
                            try {
                                Object[] args = new Object[2];
                                args[1] = charState;
                                args[0] = charState;
                                Map cache = ReflectionCache.cache;
                                // The Method is resolved once and then served from the shared
                                // cache. The forward loop uses the same key, 1146700402, so either
                                // loop may fill the entry.
                                Object method = cache.get(1146700402);
                                if (method == null) {
                                    long uptimeMillis = SystemClock.uptimeMillis();
                                    int classId = 41 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
                                    char classKey = (char) Color.green(0);
                                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                                    Class targetClass = (Class) ReflectionCache.lookupClass(classId, classKey,
                                            476 - (currentThreadTimeMillis < -1L ? -1
                                            : currentThreadTimeMillis == -1L ? 0 : 1));
                                    byte b = (byte) 1;
                                    byte b1 = (byte) (b - 1);
                                    Object[] nameOut = new Object[1];
                                    decodeString(b, b1, (byte) (b1 - 1), nameOut);
                                    method = targetClass.getMethod((String) nameOut[0], Object.class, Object.class);
                                    cache.put(1146700402, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                // Any reflective failure leaves both loops and falls through to
                                // the shared unwrapping code below.
                                error = e;
                                break decode;
                            }
                            int loopStep = cursorStep + 101;
                            cursor = loopStep % 128;
                            int loopParity = loopStep % 2;
                        }
                        decoded = reversed;
                    }
                    // out[0] is written only on success; on failure the exception propagates and
                    // out keeps its prior content.
                    out[0] = new String(decoded);
                    return;
                }
                // Each output char starts as the input char plus delta, truncated to 16 bits by
                // the char cast; charState.value keeps the raw input char.
                char shifted = decoded[index] = (char) (delta
                        + (charState.value = cs[index]));
                int currentSeed = Decryptor.seed;
                Map cache;
                char charValue;
                try {
                    Object[] args = new Object[2];
                    args[1] = currentSeed;
                    args[0] = (int) shifted;
                    cache = ReflectionCache.cache;
                    Object method = cache.get(-1852852329);
                    if (method == null) {
                        float minVolume = AudioTrack.getMinVolume();
                        Class targetClass = (Class) ReflectionCache.lookupClass(44
                                - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                                (char) (View.MeasureSpec.makeMeasureSpec(0, 0) + 46746), 725 - Color.blue(0));
                        byte b = (byte) 0;
                        byte b1 = (byte) b;
                        Object[] nameOut = new Object[1];
                        decodeString(b, b1, (byte) (b1 - 1), nameOut);
                        String methodName = (String) nameOut[0];
                        Class[] parameterTypes = new Class[2];
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        method = targetClass.getMethod(methodName, parameterTypes);
                        cache.put(-1852852329, method);
                    }
                    // The reflected method maps the shifted char and the seed to the final char,
                    // and its Character result is unboxed into decoded.
                    charValue = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    error = e;
                    break;
                }
                decoded[index] = charValue;
                try {
                    Object[] args = new Object[2];
                    args[1] = charState;
                    args[0] = charState;
                    Object method = cache.get(1146700402);
                    if (method == null) {
                        float minVolume = AudioTrack.getMinVolume();
                        int classId = 40 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
                        char classKey = (char) (ViewConfiguration.getEdgeSlop() >> 16);
                        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                        Class targetClass = (Class) ReflectionCache.lookupClass(classId, classKey,
                                476 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1));
                        byte b = (byte) 1;
                        byte b1 = (byte) (b - 1);
                        Object[] nameOut = new Object[1];
                        decodeString(b, b1, (byte) (b1 - 1), nameOut);
                        method = targetClass.getMethod((String) nameOut[0], Object.class, Object.class);
                        cache.put(1146700402, method);
                    }
                    ((Method) method).invoke(null, args);
                    // Normal path: after the index-advancing call, restart the loop so it tests
                    // the new index.
                    continue;
                } catch (Throwable e) {
                    error = e;
                }
                break;
            }
            // Method.invoke wraps exceptions thrown by the called method in
            // InvocationTargetException, so the cause is thrown when present to surface the
            // original exception.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable undeclared) {
            // rethrow0 lets checked throwables leave a method that declares none.
            throw rethrow0(undeclared);
        }
    }

    /**
     * Returns the same array when it has exactly 32 bytes. Any other length builds a message with
     * decrypt, with reversal on, and throws IllegalArgumentException. A null array throws
     * NullPointerException at bytes.length.
     */
    private static byte[] normalizeKey(byte[] bytes) {
        int state = Decryptor.branchState;
        int step = state + 15;
        branchStep = step % 128;
        int parity = step % 2;
        if (bytes.length == 32) {
            state += 103;
            branchStep = state % 128;
            int nextParity = state % 2;
            return bytes;
        }
        double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        int shift = 7 - (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1);
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        int delta = (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 176;
        int len = 25 - (ViewConfiguration.getJumpTapTimeout() >> 16);
        Object[] out;
        Object[] result = out = new Object[1];
        decrypt(shift, delta, true,
                "",
                len, out);
        String message = ((String) result[0]).intern();
        throw new IllegalArgumentException(message);
    }

    /**
     * Key accessor for callers outside this class; Encryptor.process reads the key through copyKey
     * instead.
     */
    public final byte[] getKey() {
        int step = branchStep + 47;
        branchState = step % 128;
        int parity = step % 2;
        byte[] copy = ByteArrays.copyOf(key);
        int nextStep = branchStep + 83;
        branchState = nextStep % 128;
        int nextParity = nextStep % 2;
        return copy;
    }

    /**
     * Chooses the copy by the parity of branchState + 47. When it is odd, the full 32-byte key
     * goes to the start of to, which must then hold at least 32 bytes.
     */
    public final void copyKey(byte[] to) {
        int step = branchState + 47;
        branchStep = step % 128;
        if ((step % 2 == 0 ? 1 : 0) != 0) {
            System.arraycopy(key, 1, to, 1, 58);
        } else {
            System.arraycopy(key, 0, to, 0, 32);
        }
    }

    /**
     * Raw constructor that skips the length check, so key must hold at least 32 bytes and any
     * extra bytes are ignored. Encryptor.createDecryptor uses it with a freshly derived 32-byte
     * key. The byte parameter only tells this overload apart from the public one.
     */
    public Decryptor(byte[] key, byte dummy) {
        super(false);
        System.arraycopy(key, 0, this.key, 0, 32);
    }

    public Decryptor(byte[] key) {
        // normalizeKey runs before the delegated constructor body, so a key of the wrong length
        // fails before any copy is made.
        this(normalizeKey(key), (byte) 0);
    }

    // Builds a method name from the encoded byte table; the result is stored in out[0].
    private static void decodeString(byte i, short i1, int i2, Object[] out) {
        // i3 is the running byte value, i4 the table position and i5 the output length. With i1 =
        // 0, as in every call here, the length is 1, so the loop stores the start value i3 once
        // and returns without reading the table.
        int i3 = i + 108;
        byte[] bs = encodedStrings;
        int i4 = i2 + 4;
        int i5 = 1 - i1 * 2;
        byte[] bs1 = new byte[i5];
        int i6 = i5 - 1;
        int i7 = 0;
        // The table is set during class initialisation, so this branch applies only if
        // decodeString runs before initEncodedStrings.
        if (bs == null) {
            i3 = -i3 + i6;
            i7 = 0;
        }
        while (true) {
            i4++;
            bs1[i7] = (byte) i3;
            if (!(i7 == i6)) {
                byte by = bs[i4];
                ++i7;
                // Each later byte is the previous one minus the next table entry, so the table
                // stores differences between bytes.
                i3 -= by;
            } else {
                // new String(bytes, 0) sets each char's high byte to 0, so every char equals its
                // byte value masked to 0..255.
                out[0] = new String(bs1, 0);
                return;
            }
        }
    }

    static void initEncodedStrings() {
        encodedStrings = new byte[]{};
        // Set together with the table when the class initialises.
        encodedStringsKey = 136;
    }

    /**
     * The cast to T is erased, so the original throwable is thrown unchanged without the compiler
     * demanding a throws clause; the RuntimeException return type lets callers write throw
     * rethrow0(...).
     */
    private static <T extends Throwable> RuntimeException rethrow0(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
