/*
 * Picks a Locale once, during class initialization, and exposes it as defaultLocale. decode runs
 * DecodeState.transform with a key derived from the static key. It then rewrites each character
 * from index 4 on through a method that it looks up by reflection and caches in
 * ReflectionCache.methodCache, with decodeChars building that method's name from the byte table.
 * The static block must set up the table and the key before resolveLocale runs, because
 * resolveLocale calls decode, which reads both. The pos/step and stateA/stateB counters only
 * choose between branches.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class LocaleResolver {
    private static void decode(String str, int seed, Object[] result) {
        try {
            int current = step;
            int next = current + 125;
            pos = next % 128;
            // step stays at its initial 1, so next is 126 and this decoding path is the one that
            // runs.
            if (next % 2 == 0) {
                Object source;
                if (str != null) {
                    // branch is 1 + 43 = 44, which is even, so the char array is taken without the
                    // throwing path; a null str leaves chars null when it is handed to transform.
                    int branch = current + 43;
                    pos = branch % 128;
                    if (branch % 2 != 0) {
                        str.toCharArray();
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    source = str.toCharArray();
                } else {
                    source = str;
                }
                char[] chars = (char[]) source;
                DecodeState decodeState = new DecodeState();
                // The first four chars of the output act as a rolling key and are left out of the
                // result.
                char[] decoded = DecodeState.transform(LocaleResolver.key ^ 0x25344a1df206043bL, chars, seed);
                decodeState.index = 4;
                int advance = step + 85;
                pos = advance % 128;
                int advanceParity = advance % 2;
                Throwable error;
                while (true) {
                    int index = decodeState.index;
                    if ((index < decoded.length ? 43 : 29) != 43) {
                        // When index runs past the end, the chars from index 4 on become the
                        // result; an output shorter than four chars makes this String constructor
                        // throw.
                        result[0] = new String(decoded, 4, decoded.length - 4);
                        return;
                    }
                    int charOffset = decodeState.position = index - 4;
                    // Each char is XORed with the prefix char at index % 4 and then passed,
                    // together with its offset past the prefix and the raw key, to the reflective
                    // method, whose Character result replaces it in place.
                    long num = decoded[index] ^ decoded[index % 4];
                    long distance = charOffset;
                    long currentKey = LocaleResolver.key;
                    Map map;
                    char decodedChar;
                    try {
                        Object[] objectsnew = new Object[3];
                        objectsnew[2] = currentKey;
                        objectsnew[1] = distance;
                        objectsnew[0] = num;
                        map = ReflectionCache.methodCache;
                        // The class load and getMethod below run only when the cache has no entry
                        // under this key.
                        Object dataInTable = map.get(-45983516);
                        if (dataInTable == null) {
                            // The Android calls get fixed inputs: lastIndexOf on an empty string
                            // gives -1, so classIndex is 35; alpha(0) is 0, giving 54922; and
                            // length(0, 0) is 0, so the third argument is 2693.
                            int classIndex = 34 - TextUtils.lastIndexOf("", '0');
                            char classKey = (char) (54922 - Color.alpha(0));
                            float length = PointF.length(0.0F, 0.0F);
                            Class<?> cls = (Class<?>) ReflectionCache.loadClass(classIndex, classKey,
                                    2693 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1));
                            byte b = (byte) 0;
                            byte b2 = (byte) b;
                            Object[] objectsnew2 = new Object[1];
                            // All three seeds are 0, so decodeChars builds a one-char name.
                            decodeChars(b, b2, (byte) b2, objectsnew2);
                            String methodName = (String) objectsnew2[0];
                            Class[] parameterTypes = new Class[3];
                            Class<Long> longType = long.class;
                            parameterTypes[0] = longType;
                            parameterTypes[1] = longType;
                            parameterTypes[2] = longType;
                            // The three long parameters match the num, distance and key values
                            // boxed above.
                            dataInTable = cls.getMethod(methodName, parameterTypes);
                            map.put(-45983516, dataInTable);
                        }
                        decodedChar = (Character) ((Method) dataInTable).invoke(null, objectsnew);
                    } catch (Throwable th) {
                        error = th;
                        break;
                    }
                    decoded[index] = decodedChar;
                    try {
                        Object[] objectsnew3 = new Object[2];
                        // The same DecodeState fills both argument slots, with position already
                        // set to the current char offset.
                        objectsnew3[1] = decodeState;
                        objectsnew3[0] = decodeState;
                        Object dataInTable3 = map.get(2129558084);
                        if (dataInTable3 == null) {
                            // The shifts give 0 for a tap timeout under 65536 and a touch slop
                            // under 256, and a 0/0 measure spec is 0, so in that case the
                            // arguments are 51, char 0 and 92.
                            dataInTable3 = ((Class<?>) ReflectionCache.loadClass((ViewConfiguration.getTapTimeout() >> 16) + 51,
                                    (char) View.MeasureSpec.makeMeasureSpec(0, 0),
                                    (ViewConfiguration.getTouchSlop() >> 8) + 92))
                                    .getMethod("", Object.class, Object.class);
                            map.put(2129558084, dataInTable3);
                        }
                        ((Method) dataInTable3).invoke(null, objectsnew3);
                    } catch (Throwable th) {
                        error = th;
                        break;
                    }
                    int again = step + 7;
                    pos = again % 128;
                    int againParity = again % 2;
                }
                // Method.invoke wraps a failure of the target in InvocationTargetException, so its
                // cause is rethrown when present and the raw error otherwise.
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    static void initKey() {
        key = -2702203007690569025L;
    }

    private static void decodeChars(short lengthSeed, short valueSeed, short indexSeed, Object[] result) {
        // With all seeds at 0, index starts at 4, value at 113 and size at 1, so one byte is
        // written and the loop returns before the table is read.
        int index = 4 + indexSeed * 4;
        int value = 113 + valueSeed * 3;
        byte[] bytes = LocaleResolver.table;
        // A positive lengthSeed makes size negative, and new byte[] then throws
        // NegativeArraySizeException.
        int size = 1 - lengthSeed * 4;
        byte[] out = new byte[size];
        int last = size - 1;
        int written;
        if (bytes == null) {
            value = index + -value;
            index++;
            written = 0;
        } else {
            written = 0;
        }
        while (true) {
            out[written] = (byte) value;
            if (written == last) {
                // String(byte[], int) with a high byte of 0 maps each byte b to the char b & 0xff.
                result[0] = new String(out, 0);
                return;
            }
            written++;
            // Each later byte is the previous value minus the next table entry.
            value += -bytes[index];
            index++;
        }
    }

    static void initTables() {
        // An empty table is enough for calls whose size is 1, since those never index it.
        LocaleResolver.table = new byte[]{};
        LocaleResolver.offset = 34;
    }

    private static byte[] table = null;
    private static int offset = 0;

    private static int pos = 0;
    private static int step = 1;

    private static long key = 0;
    /**
     * Assigned once during class initialization from resolveLocale.
     */
    public static Locale defaultLocale;
    private static int stateA = 0;
    private static int stateB = 1;

    static {
        initTables();
        pos = 0;
        step = 1;

        stateA = 0;
        stateB = 1;
        initKey();
        new HashMap<>();
        // Must follow initKey, since resolveLocale decodes with key.
        defaultLocale = resolveLocale();
        // stateB is 1 if resolveLocale returned early or scanned nothing (next is 122) and 83 if
        // its scan ran (next is 204); both are even, so the division by zero is not reached.
        int next = stateB + 121;
        stateA = next % 128;
        if ((next % 2 != 0 ? 83 : 36) == 83) {
            try {
                int unused = 35 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    private static Locale resolveLocale() {
        int next = stateB + 111;
        LocaleResolver.stateA = next % 128;
        int parity = next % 2;
        // For fade durations under 65536 the shift leaves 0, the same seed that the scan below
        // uses.
        int fadeSeed = ViewConfiguration.getScrollBarFadeDuration() >> 16;
        int one = 1;
        Object[] defaultName = new Object[1];
        decode("", fadeSeed, defaultName);
        // A case-insensitive match with the default locale's language keeps the platform default.
        if (((String) defaultName[0]).intern().equalsIgnoreCase(Locale.getDefault().getLanguage()))
            return Locale.getDefault();

        Locale[] locales = Locale.getAvailableLocales();
        int scan = LocaleResolver.stateB + 107;
        LocaleResolver.stateA = scan % 128;
        int scanParity = scan % 2;

        for (int i = 0; i != locales.length; ++i) {
            // stateA is 108 on entry and changes only on a match, so step is 211 and stateB is 83
            // on every pass.
            int step = LocaleResolver.stateA + 103;
            LocaleResolver.stateB = step % 128;
            int stepParity = step % 2;

            Object[] candidateName = new Object[1];
            // The name is decoded again on each pass; Color.green(0) is 0.
            decode("", Color.green(0) + 0, candidateName);

            if (((String) candidateName[0]).intern().equalsIgnoreCase(locales[i].getLanguage())) {
                // matched is 83 + 97 = 180, which is even, so the else branch returns the first
                // locale whose language matches.
                int matched = LocaleResolver.stateB + 97;
                LocaleResolver.stateA = matched % 128;
                Locale locale;
                if ((matched % 2 == 0 ? 0 : one) != 0) {
                    locale = locales[i];
                    try {
                        int unused = 26 / 0;
                    } catch (Throwable e) {
                        throw e;
                    }
                } else {
                    locale = locales[i];
                }
                return locale;
            }
        }
        // Reached when no available locale's language matches, including when the array is empty.
        return Locale.getDefault();
    }

    // Throws the given throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
