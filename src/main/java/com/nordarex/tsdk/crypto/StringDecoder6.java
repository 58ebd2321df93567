/*
 * Converts encoded strings into plain strings and keeps a registry of keys, names and cipher
 * sessions. decodeChars passes each character through a method found by reflection, XORs the
 * result with charKey, then narrows it to a char. decodeBytes maps a byte, int or char input
 * through charTable in reverse order and subtracts a value derived from charOffset. Methods found
 * by reflection are stored in ReflectionCache.methods under fixed integer keys, and decodeName
 * rebuilds their names from decodeTable. On the key side, registerKey fills three hashtables that
 * lookupSession and getPublicKeyInfo read, and createHandle builds a CipherHandle from an encoded
 * string.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Hashtable;
import java.util.Map;

public final class StringDecoder6 {
    /**
     * Byte steps read by decodeName; whether it is null changes how decodeName picks its starting
     * value.
     */
    private static byte[] decodeTable = null;
    private static int decodeSeed = 0;
    /**
     * Lookup table indexed by an input value shifted by destData; decodeBytes reads a remapped
     * copy and never changes this array.
     */
    private static char[] charTable;
    /**
     * When false, decodeBytes reads its int[] data argument instead of the key characters.
     */
    private static boolean useCharInput;
    /**
     * XOR mask combined with a fixed constant and applied to every value decodeChars produces.
     */
    private static long charKey;
    private static boolean useByteInput;
    /**
     * Raw offset that decodeBytes passes through a reflective int method; the result is subtracted
     * from each character it looks up.
     */
    private static int charOffset;
    /**
     * stringFlow/stringFlowSeed and keyFlow/keyFlowSeed are counters that methods advance by fixed
     * steps, kept in 0..127 by % 128; their parity picks branches in several methods.
     */
    private static int stringFlow;
    private static int stringFlowSeed;
    private static int keyFlow;
    private static int keyFlowSeed;
    private static SessionHolder firstSession;
    private static SessionHolder secondSession;
    private static SessionHolder thirdSession;
    private static SessionHolder fourthSession;
    private static SessionHolder fifthSession;
    private static SessionHolder sixthSession;
    private static SessionHolder seventhSession;
    /**
     * keysByName, sessionsByKey and namesByKey are filled together by registerKey, so each
     * registered key is present in all three.
     */
    private static Hashtable keysByName;
    private static Hashtable sessionsByKey;
    private static Hashtable namesByKey;

    // Decodes an obfuscated string character by character through reflectively resolved helpers.
    private static void decodeChars(String str, int key, Object[] objArr) {
        try {
            // Advances the shared string counter; the result stays in 0..127.
            int i = stringFlowSeed + 67;
            stringFlow = i % 128;
            int i1 = i % 2;
            // Turns the input into a char array that both passes below index by position.
            char[] cs = (char[]) ((str != null ? 75 : 11) != 11 ? str.toCharArray() : str);
            // The state carries the key and the current index into the reflective methods, which
            // receive it as their arguments.
            CharDecodeState state = new CharDecodeState();
            state.key = key;
            int length = cs.length;
            long[] ls = new long[length];
            state.index = 0;
            Throwable e;
            // The first pass fills ls with one long per input character; the loop ends only if the
            // reflective call below moves state.index forward, since nothing here increments it.
            while (true) {
                int index = state.index;
                if ((index < cs.length ? 35 : 30) == 35) {
                    char c = cs[index];
                    Map cache;
                    long longValue;
                    try {
                        Object[] os1 = new Object[3];
                        os1[2] = state;
                        os1[1] = state;
                        os1[0] = (int) c;
                        cache = ReflectionCache.methods;
                        // On a cache miss the class is loaded and the method name rebuilt, then
                        // stored so later characters reuse the same Method.
                        Object o = cache.get(-948056705);
                        if (o == null) {
                            int i2 = 117 - AndroidCharacter.getMirror('0');
                            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                            Class type = (Class) ReflectionCache.loadClass(i2,
                                    (char) (32227 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)),
                                    ExpandableListView.getPackedPositionChild(0L) + 935);
                            byte b = (byte) 0;
                            byte b1 = (byte) b;
                            Object[] os2 = new Object[1];
                            decodeName(b, b1, (byte) (b1 | 9), os2);
                            o = type.getMethod((String) os2[0], int.class, Object.class, Object.class);
                            cache.put(-948056705, o);
                        }
                        // The static method is called with the character code and the state object
                        // twice; its long result is the decoded value before masking.
                        longValue = (Long) ((Method) o).invoke(null, os1);
                    } catch (Throwable e1) {
                        e = e1;
                        break;
                    }
                    // Each value is masked with charKey XOR a constant, so changing charKey
                    // changes every decoded character.
                    ls[index] = longValue ^ (StringDecoder6.charKey ^ 0x34278295192ff578L);
                    try {
                        Object[] os1 = new Object[2];
                        os1[1] = state;
                        os1[0] = state;
                        Object o = cache.get(-1317872680);
                        if (o == null) {
                            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                            Class type = (Class) ReflectionCache.loadClass(45
                                    - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1),
                                    (char) (43184 - View.combineMeasuredStates(0, 0)),
                                    1105 - ExpandableListView.getPackedPositionChild(0L));
                            byte b = (byte) 0;
                            byte b1 = (byte) b;
                            Object[] os2 = new Object[1];
                            decodeName(b, b1, (byte) (b1 | 8), os2);
                            o = type.getMethod((String) os2[0], Object.class, Object.class);
                            cache.put(-1317872680, o);
                        }
                        ((Method) o).invoke(null, os1);
                    } catch (Throwable e1) {
                        e = e1;
                        break;
                    }
                    int i2 = stringFlow + 49;
                    stringFlowSeed = i2 % 128;
                    int i3 = i2 % 2;
                    continue;
                }
                // The second pass narrows each long to a char, keeping only the low 16 bits:
                // 0x10041 becomes 0x0041.
                char[] cs1 = new char[length];
                state.index = 0;
                while (true) {
                    int pos = state.index;
                    if ((pos < cs.length ? 65 : 45) == 45) {
                        // Reached once every position is filled; the decoded text is returned
                        // through objArr[0] rather than a return value.
                        objArr[0] = new String(cs1);
                        return;
                    }
                    cs1[pos] = (char) (int) ls[pos];
                    try {
                        Object[] os1 = new Object[2];
                        os1[1] = state;
                        os1[0] = state;
                        Map cache = ReflectionCache.methods;
                        Object o = cache.get(-1317872680);
                        if (o == null) {
                            int i2 = TextUtils.lastIndexOf("", '0') + 47;
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            Class type = (Class) ReflectionCache.loadClass(i2,
                                    (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 43183),
                                    1106 - Color.blue(0));
                            byte b = (byte) 0;
                            byte b1 = (byte) b;
                            Object[] os2 = new Object[1];
                            decodeName(b, b1, (byte) (b1 | 8), os2);
                            o = type.getMethod((String) os2[0], Object.class, Object.class);
                            cache.put(-1317872680, o);
                        }
                        ((Method) o).invoke(null, os1);
                    } catch (Throwable e1) {
                        e = e1;
                        break;
                    }
                    int i2 = stringFlowSeed + 99;
                    stringFlow = i2 % 128;
                    int i3 = i2 % 2;
                }
                break;
            }
            // Reflective calls wrap failures in InvocationTargetException, so the cause, when
            // present, is thrown to surface the error raised inside the invoked method.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw cause;
            }
            throw e;
        } catch (Throwable undeclared$) {
            // Any throwable, checked or not, leaves through rethrow without a throws clause.
            throw rethrow(undeclared$);
        }
    }

    // Decodes a string by looking its characters up in the char table, taking the input from
    // the byte, int or char source depending on the configured flags.
    private static void decodeBytes(String key, String str, int[] data, int destData, Object[] objArr) {
        try {
            Object o = str;
            if (str != null) {
                int i1 = stringFlowSeed + 119;
                stringFlow = i1 % 128;
                if (i1 % 2 != 0) {
                    str.getBytes("ISO-8859-1");
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                // ISO-8859-1 gives exactly one byte per character, so bs has the same length as
                // str.
                o = str.getBytes("ISO-8859-1");
                int i2 = stringFlowSeed + 3;
                stringFlow = i2 % 128;
                int i3 = i2 % 2;
            }
            byte[] bs = (byte[]) o;
            // A non-null key becomes a char array for the char input path.
            char[] cs = (char[]) ((key != null ? 1 : 0) != 1 ? key : key.toCharArray());
            TableDecodeState state = new TableDecodeState();
            char[] table = charTable;
            Throwable e;
            l1: {
                // When charTable exists, each entry is passed through a reflective int-to-char
                // method into a fresh array, and only that copy is used below.
                if ((table != null ? 1 : 0) != 0) {
                    int i1 = stringFlow + 115;
                    stringFlowSeed = i1 % 128;
                    int length;
                    char[] cs1;
                    if (i1 % 2 == 0) {
                        length = table.length;
                        cs1 = new char[length];
                    } else {
                        length = table.length;
                        cs1 = new char[length];
                    }
                    for (int i2 = 0; i2 < length; i2++) {
                        int i3 = stringFlowSeed + 49;
                        stringFlow = i3 % 128;
                        int i4 = i3 % 2;
                        char c = table[i2];
                        char charValue;
                        try {
                            Object[] os1 = {(int) c};
                            Map cache = ReflectionCache.methods;
                            Object o1 = cache.get(437526885);
                            if (o1 == null) {
                                Class type = (Class) ReflectionCache.loadClass(ExpandableListView.getPackedPositionGroup(0L)
                                        + 51, (char) (15254 - Gravity.getAbsoluteGravity(0, 0)),
                                        424 - TextUtils.indexOf("", "", 0, 0));
                                byte b = (byte) 0;
                                byte b1 = (byte) b;
                                Object[] os2 = new Object[1];
                                decodeName(b, b1, (byte) (b1 + 3), os2);
                                o1 = type.getMethod((String) os2[0], int.class);
                                cache.put(437526885, o1);
                            }
                            charValue = (Character) ((Method) o1).invoke(null, os1);
                        } catch (Throwable e1) {
                            e = e1;
                            break l1;
                        }
                        cs1[i2] = charValue;
                    }
                    table = cs1;
                }
                // charOffset is turned into intValue by another reflective method; intValue is
                // subtracted from every looked-up character on all three paths.
                int offset = charOffset;
                int intValue;
                try {
                    Object[] os1 = {offset};
                    Map cache = ReflectionCache.methods;
                    Object o1 = cache.get(-1505531103);
                    if (o1 == null) {
                        int i1 = 41 - ImageFormat.getBitsPerPixel(0);
                        float length = PointF.length(0.0F, 0.0F);
                        Class type = (Class) ReflectionCache.loadClass(i1,
                                (char) (length > 0.0F ? 1 : length == 0.0F ? 0 : -1),
                                1151 - TextUtils.indexOf("", '0', 0, 0));
                        byte b = (byte) 0;
                        byte b1 = (byte) b;
                        Object[] os2 = new Object[1];
                        decodeName(b, b1, (byte) b1, os2);
                        o1 = type.getMethod((String) os2[0], int.class);
                        cache.put(-1505531103, o1);
                    }
                    intValue = (Integer) ((Method) o1).invoke(null, os1);
                } catch (Throwable e1) {
                    e = e1;
                    break l1;
                }
                // The byte path is tried first and returns as soon as it finishes, so the int and
                // char paths run only when useByteInput is false.
                if (useByteInput) {
                    char[] cs1 = new char[state.length = bs.length];
                    state.index = 0;
                    while (true) {
                        int index = state.index;
                        int end = state.length;
                        if ((index < end ? 1 : 0) == 0) {
                            objArr[0] = new String(cs1);
                            return;
                        }
                        end--;
                        // Input is read back to front: with three bytes, index 0 reads bs[2] and
                        // index 2 reads bs[0]. Bytes are signed, so values above 127 arrive
                        // negative before destData is added.
                        cs1[index] = (char) (table[bs[end - index] + destData] - intValue);
                        try {
                            Object[] os1 = new Object[2];
                            os1[1] = state;
                            os1[0] = state;
                            Map cache = ReflectionCache.methods;
                            Object o1 = cache.get(1644889849);
                            if (o1 == null) {
                                int i1 = 32 - android.os.Process.getGidForName("");
                                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                Class type = (Class) ReflectionCache.loadClass(i1,
                                        (char) (60901
                                        - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)),
                                        KeyEvent.normalizeMetaState(0) + 1228);
                                byte b = (byte) 0;
                                byte b1 = (byte) b;
                                Object[] os2 = new Object[1];
                                decodeName(b, b1, (byte) (b1 + 2), os2);
                                o1 = type.getMethod((String) os2[0], Object.class, Object.class);
                                cache.put(1644889849, o1);
                            }
                            ((Method) o1).invoke(null, os1);
                        } catch (Throwable e1) {
                            e = e1;
                            break l1;
                        }
                    }
                }
                // The int path subtracts destData rather than adding it, and advances its own
                // index instead of depending on a reflective call.
                if ((useCharInput ? 0 : 1) != 0) {
                    char[] cs1 = new char[state.length = data.length];
                    int i1 = 0;
                    while (true) {
                        state.index = i1;
                        i1 = state.index;
                        int end = state.length;
                        if (i1 >= end) {
                            break;
                        }
                        end--;
                        // The same reversal as the byte path: with data of length 4, position 1
                        // reads data[2].
                        cs1[i1] = (char) (table[data[end - i1] - destData] - intValue);
                        i1++;
                    }
                    objArr[0] = new String(cs1);
                    return;
                }
                int i1 = stringFlow + 71;
                stringFlowSeed = i1 % 128;
                char[] cs1;
                // Counter parity picks the starting index; starting at 1 leaves cs1[0] as '\0' and
                // skips the last key character.
                if ((i1 % 2 == 0 ? 17 : 41) != 17) {
                    cs1 = new char[state.length = cs.length];
                    state.index = 0;
                } else {
                    cs1 = new char[state.length = cs.length];
                    state.index = 1;
                }
                while (true) {
                    int index = state.index;
                    int end = state.length;
                    if (index >= end) {
                        objArr[0] = new String(cs1);
                        return;
                    }
                    end--;
                    // Reversed lookup over the key characters, shifted by destData and reduced by
                    // intValue.
                    cs1[index] = (char) (table[cs[end - index] - destData] - intValue);
                    try {
                        Object[] os1 = new Object[2];
                        os1[1] = state;
                        os1[0] = state;
                        Map cache = ReflectionCache.methods;
                        Object o1 = cache.get(1644889849);
                        if (o1 == null) {
                            Class type = (Class) ReflectionCache.loadClass((ViewConfiguration.getKeyRepeatDelay()
                                    >> 16) + 33, (char) ((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 60900),
                                    (ViewConfiguration.getScrollDefaultDelay() >> 16) + 1228);
                            byte b = (byte) 0;
                            byte b1 = (byte) b;
                            Object[] os2 = new Object[1];
                            decodeName(b, b1, (byte) (b1 + 2), os2);
                            o1 = type.getMethod((String) os2[0], Object.class, Object.class);
                            cache.put(1644889849, o1);
                        }
                        ((Method) o1).invoke(null, os1);
                    } catch (Throwable e1) {
                        e = e1;
                        break;
                    }
                }
            }
            // Failures from any reflective step arrive here; the wrapped cause is thrown in place
            // of the wrapper when it exists.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw cause;
            }
            throw e;
        } catch (Throwable undeclared$) {
            throw rethrow(undeclared$);
        }
    }

    /**
     * objArr must hold a Context2 at index 0 and an encoded String at index 1; the string is
     * decoded by Codec before the handle is built.
     */
    public static Object createHandle(Object[] objArr, int value, int treeNodePtr, int srcBuffer) {
        Context2 context = (Context2) objArr[0];
        String str = (String) objArr[1];
        CipherHandle handle = new CipherHandle(context, Codec.decode(str));
        // The new handle's key pair is attached to StringCipher3 before the handle is returned.
        StringCipher3.attach(handle.getKeyPair());
        int i3 = keyFlowSeed + 35;
        keyFlow = i3 % 128;
        int i4 = i3 % 2;
        return handle;
    }

    /**
     * With both flags true, decodeBytes takes the byte path whenever it is given a non-null str.
     */
    static void initDefaults() {
        useCharInput = true;
        useByteInput = true;
        charOffset = 1517327280;
        charTable = new char[]{};
        charKey = -7700230745202424322L;
    }

    /**
     * Packs the arguments into the array form createHandle expects and moves the key counters
     * before and after the call.
     */
    static CipherHandle access$3300(Context2 context, String str) {
        int i = keyFlow + 89;
        keyFlowSeed = i % 128;
        int i1 = i % 2;
        CipherHandle handle = (CipherHandle) createHandle(new Object[]{context, str}, -1683565479, 1683565479, (int) System.currentTimeMillis());
        int i2 = keyFlow + 33;
        keyFlowSeed = i2 % 128;
        int i3 = i2 % 2;
        return handle;
    }

    /**
     * The context comes back unchanged; the only effect is on the key counters.
     */
    static Context2 access$3400(Context2 context) {
        int i = keyFlow + 15;
        keyFlowSeed = i % 128;
        int i1 = i % 2;
        Context2 returnContext = resolveContext(context);
        int i2 = keyFlow + 99;
        keyFlowSeed = i2 % 128;
        int i3 = i2 % 2;
        return returnContext;
    }

    /**
     * Delegates to toBigInteger, so the result is never negative.
     */
    static BigInteger access$3700(String str) {
        int i = keyFlow + 41;
        keyFlowSeed = i % 128;
        int i1 = i % 2;
        BigInteger returnPb = toBigInteger(str);
        int i2 = keyFlow + 115;
        keyFlowSeed = i2 % 128;
        int i3 = i2 % 2;
        return returnPb;
    }

    /**
     * Returns the session stored for key, or null when none was registered; the counter parity
     * decides whether this path returns or throws.
     */
    private static SessionHolder lookupSession(Key2 key) {
        int i = keyFlow + 95;
        keyFlowSeed = i % 128;
        int i1 = i % 2;
        SessionHolder session = (SessionHolder) sessionsByKey.get(key);
        int i2 = keyFlowSeed + 51;
        keyFlow = i2 % 128;
        if ((i2 % 2 != 0 ? 65 : 16) == 16) {
            return session;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * The session found for key decides the result; with none, the counter checks below choose
     * between returning null and throwing.
     */
    public static PublicKeyInfo getPublicKeyInfo(Key2 key) {
        SessionHolder session = lookupSession(key);
        if ((session == null ? 0 : 1) != 1) {
            int i = keyFlowSeed + 99;
            int i1 = i % 128;
            keyFlow = i1;
            if ((i % 2 != 0 ? 0 : 1) != 1) {
                try {
                    int i2 = 20 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            }
            i1 += 51;
            keyFlowSeed = i1 % 128;
            if (i1 % 2 != 0) {
                return null;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        // A registered session supplies its own key info.
        return session.getKeyInfo();
    }

    /**
     * Hashtable rejects null keys and values, so a null name, key or session throws; registering
     * the same key again replaces its earlier entries.
     */
    private static void registerKey(String privateKey, Key2 key, SessionHolder session) {
        int i = keyFlowSeed + 125;
        keyFlow = i % 128;
        int i1 = i % 2;
        // keysByName is keyed by the lowered name, while namesByKey keeps the name exactly as
        // given.
        keysByName.put(StringDecoder21.toLowerAscii(privateKey), key);
        namesByKey.put(key, privateKey);
        sessionsByKey.put(key, session);
        int i2 = keyFlow + 123;
        keyFlowSeed = i2 % 128;
        if ((i2 % 2 == 0 ? 95 : 17) != 95) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Signum 1 reads the decoded bytes as an unsigned magnitude, so a single byte 0xFF gives 255
     * rather than -1.
     */
    private static BigInteger toBigInteger(String str) {
        BigInteger pb = new BigInteger(1, Codec.decode(str));
        int i = keyFlowSeed + 21;
        keyFlow = i % 128;
        if ((i % 2 != 0 ? 79 : 21) == 21) {
            return pb;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns its argument untouched; keyFlow is set twice from the same seed, and only the second
     * value remains.
     */
    private static Context2 resolveContext(Context2 context) {
        int seed = keyFlowSeed;
        int i = seed + 121;
        keyFlow = i % 128;
        int i1 = i % 2;
        int i2 = seed + 39;
        keyFlow = i2 % 128;
        int i3 = i2 % 2;
        return context;
    }

    /**
     * Same call as access$3300 without the counter steps.
     */
    private static CipherHandle newHandle(Context2 context, String str) {
        return (CipherHandle) createHandle(new Object[]{context, str}, -1683565479, 1683565479, (int) System.currentTimeMillis());
    }

    // Rebuilds a reflective method name from the decode table.
    private static void decodeName(byte b, byte b1, byte b2, Object[] os) {
        int i = 4 - b * 4;
        int i1 = 1 - b1 * 3;
        int i2 = 106 - b2;
        byte[] bs = decodeTable;
        // Every caller passes b and b1 as zero, giving length 1, so the loop stores one byte and
        // returns before it reads the table.
        byte[] bs1 = new byte[i1];
        int i3 = i1 - 1;
        int i4;
        // A null table negates the start value: b2 = 9 gives 97 with a table and -97 without one.
        if (bs == null) {
            i4 = 0;
            i++;
            i2 = i3 + -i2;
        } else {
            i4 = 0;
        }
        while (true) {
            bs1[i4] = (byte) i2;
            if (i4 == i3) {
                // The high-byte String constructor with high byte 0 maps each byte to a char
                // 0..255, so -97 becomes 159.
                os[0] = new String(bs1, 0);
                return;
            }
            byte b3 = bs[i];
            i4++;
            i++;
            i2 += -b3;
        }
    }

    /**
     * A non-null, even empty, table makes decodeName use the non-negated start value.
     */
    static void initDecodeTable() {
        decodeTable = new byte[]{};
        decodeSeed = 238;
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
