package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Fixed set of entries, each pairing a name decoded at class-load time
 * with an id, a size and two flags.
 */
public final class StringDecoder18 implements ExtendedSource {

    private static byte[] data = null;
    private static boolean useKeyChars;
    private static boolean useTextBytes;
    private static int seed;
    private static char pivot;
    private static int mask = 0;
    private static char[] table;
    private static char[] alphabet;
    private static int tickA;
    private static int tickB;
    private static int tickBase;
    private static int tickCursor;

    private final String text;
    private final int id;
    private final int flags;
    private final ModeState mode;

    public static final StringDecoder18 ENTRY_1;
    public static final StringDecoder18 ENTRY_2;
    public static final StringDecoder18 ENTRY_3;
    public static final StringDecoder18 ENTRY_4;
    public static final StringDecoder18 ENTRY_5;
    public static final StringDecoder18 ENTRY_6;
    public static final StringDecoder18 ENTRY_7;
    public static final StringDecoder18 ENTRY_8;
    public static final StringDecoder18 ENTRY_9;
    public static final StringDecoder18 ENTRY_10;
    public static final StringDecoder18 ENTRY_11;
    public static final StringDecoder18 ENTRY_12;
    public static final StringDecoder18 ENTRY_13;
    public static final StringDecoder18 ENTRY_14;
    public static final StringDecoder18 ENTRY_15;
    public static final StringDecoder18 ENTRY_16;
    public static final StringDecoder18 ENTRY_17;
    public static final StringDecoder18 ENTRY_18;

    static {
        initData();
        StringDecoder18.tickA = 0;
        StringDecoder18.tickB = 1;
        StringDecoder18.tickBase = 0;
        StringDecoder18.tickCursor = 1;
        initFlags();
        final int i = (ViewConfiguration.getScrollBarSize() >> 8) + 127;
        final Object[] array = new Object[1];
        decodeWithKey(null, "", null, i, array);
        ENTRY_1 = new StringDecoder18(((String)array[0]).intern(), 2, 128, false, false);
        final String paramString = "";
        final byte paramB2 = (byte)(KeyEvent.normalizeMetaState(0) + 122);
        final int i2 = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 13;
        final Object[] array2 = new Object[1];
        decodeWithOffset(paramB2, paramString, i2, array2);
        ENTRY_2 = new StringDecoder18(((String)array2[0]).intern(), 3, 128, false, false);
        final String paramString2 = "";
        final byte paramB3 = (byte)(View.MeasureSpec.getMode(0) + 123);
        final int i3 = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 17;
        final Object[] array3 = new Object[1];
        decodeWithOffset(paramB3, paramString2, i3, array3);
        ENTRY_3 = new StringDecoder18(((String)array3[0]).intern(), 4, 128, false, false);
        final int i4 = Color.green(0) + 127;
        final Object[] array4 = new Object[1];
        decodeWithKey(null, "", null, i4, array4);
        ENTRY_4 = new StringDecoder18(((String)array4[0]).intern(), 2, 192, false, false);
        final String paramString3 = "";
        final byte paramB5 = (byte)(106 - Color.green(0));
        final int i5 = 13 - KeyEvent.normalizeMetaState(0);
        final Object[] array5 = new Object[1];
        decodeWithOffset(paramB5, paramString3, i5, array5);
        ENTRY_5 = new StringDecoder18(((String)array5[0]).intern(), 3, 192, false, false);
        final String paramString4 = "";
        final byte paramB6 = (byte)(101 + android.os.Process.getGidForName(""));
        final int i6 = 17 - (ViewConfiguration.getTouchSlop() >> 8);
        final Object[] array6 = new Object[1];
        decodeWithOffset(paramB6, paramString4, i6, array6);
        ENTRY_6 = new StringDecoder18(((String)array6[0]).intern(), 4, 192, false, false);
        final int i7 = TextUtils.lastIndexOf("", '0', 0) + 128;
        final Object[] array7 = new Object[1];
        decodeWithKey(null, "", null, i7, array7);
        ENTRY_7 = new StringDecoder18(((String)array7[0]).intern(), 2, 256, false, false);
        final String paramString5 = "";
        final byte paramB8 = (byte)(18 - (ViewConfiguration.getTapTimeout() >> 16));
        final long n = ViewConfiguration.getGlobalActionKeyTimeout();
        final int i8 = 12 + ((n > 0L) ? 1 : ((n == 0L) ? 0 : -1));
        final Object[] array8 = new Object[1];
        decodeWithOffset(paramB8, paramString5, i8, array8);
        ENTRY_8 = new StringDecoder18(((String)array8[0]).intern(), 3, 256, false, false);
        final int i9 = TextUtils.getCapsMode("", 0, 0) + 127;
        final Object[] array9 = new Object[1];
        decodeWithKey(null, "", null, i9, array9);
        ENTRY_9 = new StringDecoder18(((String)array9[0]).intern(), 4, 256, false, false);
        final int i10 = 127 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
        final Object[] array10 = new Object[1];
        decodeWithKey(null, "", null, i10, array10);
        ENTRY_10 = new StringDecoder18(((String)array10[0]).intern(), 2, 256, true, false);
        final int i11 = Color.rgb(0, 0, 0) + 16777343;
        final Object[] array11 = new Object[1];
        decodeWithKey(null, "", null, i11, array11);
        ENTRY_11 = new StringDecoder18(((String)array11[0]).intern(), 3, 256, true, false);
        final int i12 = 126 - TextUtils.lastIndexOf("", '0', 0);
        final Object[] array12 = new Object[1];
        decodeWithKey(null, "", null, i12, array12);
        ENTRY_12 = new StringDecoder18(((String)array12[0]).intern(), 4, 256, true, false);
        final String paramString6 = "";
        final float n3 = TypedValue.complexToFloat(0);
        final byte paramB13 = (byte)(24 - ((n3 > 0.0f) ? 1 : ((n3 == 0.0f) ? 0 : -1)));
        final int i13 = 16 - (ViewConfiguration.getScrollBarSize() >> 8);
        final Object[] array13 = new Object[1];
        decodeWithOffset(paramB13, paramString6, i13, array13);
        ENTRY_13 = new StringDecoder18(((String)array13[0]).intern(), 2, 256, false, true);
        final int i25 = TextUtils.indexOf("", "", 0) + 127;
        final Object[] array14 = new Object[1];
        decodeWithKey(null, "", null, i25, array14);
        ENTRY_14 = new StringDecoder18(((String)array14[0]).intern(), 3, 256, false, true);
        final int i26 = 127 - Gravity.getAbsoluteGravity(0, 0);
        final Object[] array15 = new Object[1];
        decodeWithKey(null, "", null, i26, array15);
        ENTRY_15 = new StringDecoder18(((String)array15[0]).intern(), 4, 256, false, true);
        final String paramString9 = "";
        final byte paramB16 = (byte)(102 + TextUtils.indexOf("", '0', 0, 0));
        final int i27 = 19 + Drawable.resolveOpacity(0, 0);
        final Object[] array16 = new Object[1];
        decodeWithOffset(paramB16, paramString9, i27, array16);
        ENTRY_16 = new StringDecoder18(((String)array16[0]).intern(), 2, 256, true, true);
        final int i28 = -16777089 - Color.rgb(0, 0, 0);
        final Object[] array17 = new Object[1];
        decodeWithKey(null, "", null, i28, array17);
        ENTRY_17 = new StringDecoder18(((String)array17[0]).intern(), 3, 256, true, true);
        final String paramString11 = "";
        final byte paramB18 = (byte)(27 + TextUtils.getOffsetBefore("", 0));
        final int i29 = 18 + (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
        final Object[] array18 = new Object[1];
        decodeWithOffset(paramB18, paramString11, i29, array18);
        ENTRY_18 = new StringDecoder18(((String)array18[0]).intern(), 4, 256, true, true);
        final int tickBase = StringDecoder18.tickBase;
        final int tickCursor = tickBase + 4 + 5;
        StringDecoder18.tickCursor = tickCursor % 128;
        final int parity = tickCursor % 2;
    }

    /**
     * Decodes an obfuscated string through the key alphabet and stores it in result[0].
     */
    private static void decodeWithKey(final String keyStr, final String cipherStr, final int[] codes, final int offset, final Object[] result) {
        try {
            final int entryTick = StringDecoder18.tickA + 29;
            StringDecoder18.tickB = entryTick % 128;
            if ((entryTick % 2 == 0 ? 1 : 0) == 0) {
                final byte[] bytes = cipherStr != null ? cipherStr.getBytes("") : null;
                final char[] keyChars = keyStr != null ? keyStr.toCharArray() : null;
                final CursorState cursor = new CursorState();
                char[] alphabet = StringDecoder18.alphabet;
                Throwable failure;
                decode: {
                    if (alphabet != null) {
                        final int copyTick = StringDecoder18.tickB + 81;
                        StringDecoder18.tickA = copyTick % 128;
                        char[] decodedAlphabet;
                        int index;
                        int length;
                        if (copyTick % 2 != 0) {
                            length = alphabet.length;
                            decodedAlphabet = new char[length];
                            index = 1;
                        } else {
                            length = alphabet.length;
                            decodedAlphabet = new char[length];
                            index = 0;
                        }
                        while ((index < length ? 0 : 1) != 1) {
                            final int loopTick = StringDecoder18.tickB + 35;
                            StringDecoder18.tickA = loopTick % 128;
                            if (loopTick % 2 != 0) {
                                final char c = alphabet[index];
                                char mapped;
                                try {
                                    final Object[] args = {(int) c};
                                    final Map methodCache = ReflectionLoader.methodCache;
                                    Object method = methodCache.get(437526885);
                                    if (method == null) {
                                        final Class loaded = (Class) ReflectionLoader.loadClass(51
                                                - (ViewConfiguration.getScrollBarSize() >> 8),
                                                (char) (Color.red(0) + 15254), TextUtils.indexOf("", "", 0, 0) + 424);
                                        final byte nameStart = (byte) 0;
                                        final byte nameOffset = nameStart;
                                        final Object[] name = new Object[1];
                                        buildName(nameStart, nameOffset, (byte) (nameOffset | 0xd), name);
                                        method = loaded.getMethod((String) name[0], int.class);
                                        methodCache.put(437526885, method);
                                    }
                                    mapped = (Character) ((Method) method).invoke(null, args);
                                } catch (Throwable t) {
                                    failure = t;
                                    break decode;
                                }
                                decodedAlphabet[index] = mapped;
                                index *= 0;
                            } else {
                                final char c = alphabet[index];
                                char mapped;
                                try {
                                    final Object[] args = {(int) c};
                                    final Map methodCache = ReflectionLoader.methodCache;
                                    Object method = methodCache.get(437526885);
                                    if (method == null) {
                                        final long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                        final Class loaded = (Class) ReflectionLoader.loadClass(52
                                                - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1),
                                                (char) (Color.green(0) + 15254), TextUtils.getCapsMode("", 0, 0) + 424);
                                        final byte nameStart = (byte) 0;
                                        final byte nameOffset = nameStart;
                                        final Object[] name = new Object[1];
                                        buildName(nameStart, nameOffset, (byte) (nameOffset | 0xd), name);
                                        method = loaded.getMethod((String) name[0], int.class);
                                        methodCache.put(437526885, method);
                                    }
                                    mapped = (Character) ((Method) method).invoke(null, args);
                                } catch (Throwable t) {
                                    failure = t;
                                    break decode;
                                }
                                decodedAlphabet[index] = mapped;
                                index++;
                            }
                        }
                        final int doneTick = StringDecoder18.tickA + 123;
                        StringDecoder18.tickB = doneTick % 128;
                        final int doneParity = doneTick % 2;
                        alphabet = decodedAlphabet;
                    }
                    final int seedValue = StringDecoder18.seed;
                    int key;
                    try {
                        final Object[] args = {seedValue};
                        final Map methodCache = ReflectionLoader.methodCache;
                        Object method = methodCache.get(-1505531103);
                        if (method == null) {
                            final int classId = View.resolveSizeAndState(0, 0, 0) + 42;
                            final char classKey = (char) (android.os.Process.myPid() >> 22);
                            final long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                            final Class loaded = (Class) ReflectionLoader.loadClass(classId, classKey,
                                    1153 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1));
                            final byte nameStart = (byte) 0;
                            final byte nameOffset = nameStart;
                            final Object[] name = new Object[1];
                            buildName(nameStart, nameOffset, (byte) (nameOffset | 0xa), name);
                            method = loaded.getMethod((String) name[0], int.class);
                            methodCache.put(-1505531103, method);
                        }
                        key = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable t) {
                        failure = t;
                        break decode;
                    }
                    if (StringDecoder18.useTextBytes) {
                        final char[] decoded = new char[cursor.length = bytes.length];
                        cursor.index = 0;
                        while (true) {
                            final int index = cursor.index;
                            int length = cursor.length;
                            if (index >= length) {
                                result[0] = new String(decoded);
                                return;
                            }
                            length--;
                            decoded[index] = (char) (alphabet[bytes[length - index] + offset] - key);
                            try {
                                final Object[] args = new Object[2];
                                args[1] = cursor;
                                args[0] = cursor;
                                final Map methodCache = ReflectionLoader.methodCache;
                                Object method = methodCache.get(1644889849);
                                if (method == null) {
                                    final Class loaded = (Class) ReflectionLoader.loadClass(TextUtils.indexOf("", '0')
                                            + 34, (char) ((ViewConfiguration.getScrollBarSize() >> 8) + 60900),
                                            1228 - (ViewConfiguration.getKeyRepeatTimeout() >> 16));
                                    final byte nameStart = (byte) 0;
                                    final byte nameOffset = nameStart;
                                    final Object[] name = new Object[1];
                                    buildName(nameStart, nameOffset, (byte) (nameOffset | 0xc), name);
                                    method = loaded.getMethod((String) name[0], Object.class, Object.class);
                                    methodCache.put(1644889849, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                failure = t;
                                break decode;
                            }
                        }
                    }
                    if (StringDecoder18.useKeyChars) {
                        final int charsTick = StringDecoder18.tickB + 41;
                        StringDecoder18.tickA = charsTick % 128;
                        char[] decoded;
                        if ((charsTick % 2 != 0 ? 1 : 0) != 0) {
                            decoded = new char[cursor.length = keyChars.length];
                        } else {
                            decoded = new char[cursor.length = keyChars.length];
                        }
                        cursor.index = 0;
                        while (true) {
                            final int index = cursor.index;
                            int length = cursor.length;
                            if (index >= length) {
                                result[0] = new String(decoded);
                                return;
                            }
                            length--;
                            decoded[index] = (char) (alphabet[keyChars[length - index] - offset] - key);
                            try {
                                final Object[] args = new Object[2];
                                args[1] = cursor;
                                args[0] = cursor;
                                final Map methodCache = ReflectionLoader.methodCache;
                                Object method = methodCache.get(1644889849);
                                if (method == null) {
                                    final Class loaded = (Class) ReflectionLoader.loadClass(33
                                            - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                                            (char) (60948 - AndroidCharacter.getMirror('0')),
                                            (android.os.Process.myPid() >> 22) + 1228);
                                    final byte nameStart = (byte) 0;
                                    final byte nameOffset = nameStart;
                                    final Object[] name = new Object[1];
                                    buildName(nameStart, nameOffset, (byte) (nameOffset | 0xc), name);
                                    method = loaded.getMethod((String) name[0], Object.class, Object.class);
                                    methodCache.put(1644889849, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                failure = t;
                                break decode;
                            }
                        }
                    }
                    final char[] decoded = new char[cursor.length = codes.length];
                    cursor.index = 0;
                    final int codesTick = StringDecoder18.tickB + 51;
                    StringDecoder18.tickA = codesTick % 128;
                    final int codesParity = codesTick % 2;
                    while (true) {
                        int index = cursor.index;
                        int length = cursor.length;
                        if ((index < length ? 1 : 0) == 0) {
                            break;
                        }
                        length--;
                        decoded[index] = (char) (alphabet[codes[length - index] - offset] - key);
                        index++;
                        cursor.index = index;
                    }
                    result[0] = new String(decoded);
                    return;
                }
                final Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Decodes an obfuscated string through a digraph table and stores it in result[0].
     */
    private static void decodeWithOffset(final byte shift, final String cipherStr, final int length, final Object[] result) {
        try {
            final int entryTick = StringDecoder18.tickB + 55;
            StringDecoder18.tickA = entryTick % 128;
            if (entryTick % 2 == 0) {
                final char[] cipherChars = cipherStr != null ? cipherStr.toCharArray() : null;
                final DigraphState state = new DigraphState();
                char[] table = StringDecoder18.table;
                Throwable failure;
                decode: {
                    if (table != null) {
                        final int tableLength = table.length;
                        final char[] decodedTable = new char[tableLength];
                        for (int i = 0; i < tableLength; i++) {
                            final char c = table[i];
                            char mapped;
                            try {
                                final Object[] args = {(int) c};
                                final Map methodCache = ReflectionLoader.methodCache;
                                Object method = methodCache.get(-2089971396);
                                if (method == null) {
                                    final int classId = (ViewConfiguration.getLongPressTimeout() >> 16) + 38;
                                    final long elapsedRealtime = SystemClock.elapsedRealtime();
                                    final Class loaded = (Class) ReflectionLoader.loadClass(classId,
                                            (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 58891),
                                            2037 - (ViewConfiguration.getPressedStateDuration() >> 16));
                                    final byte nameStart = (byte) 0;
                                    final byte nameOffset = nameStart;
                                    final Object[] name = new Object[1];
                                    buildName(nameStart, nameOffset, nameOffset, name);
                                    method = loaded.getMethod((String) name[0], int.class);
                                    methodCache.put(-2089971396, method);
                                }
                                mapped = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                failure = t;
                                break decode;
                            }
                            decodedTable[i] = mapped;
                        }
                        table = decodedTable;
                    }
                    final char pivotChar = StringDecoder18.pivot;
                    char width;
                    try {
                        final Object[] args = {(int) pivotChar};
                        final Map methodCache = ReflectionLoader.methodCache;
                        Object method = methodCache.get(-2089971396);
                        if (method == null) {
                            final Class loaded = (Class) ReflectionLoader.loadClass(38 - KeyEvent.getDeadChar(0, 0),
                                    (char) (TextUtils.indexOf("", "", 0) + 58892),
                                    2037 - KeyEvent.normalizeMetaState(0));
                            final byte nameStart = (byte) 0;
                            final byte nameOffset = nameStart;
                            final Object[] name = new Object[1];
                            buildName(nameStart, nameOffset, nameOffset, name);
                            method = loaded.getMethod((String) name[0], int.class);
                            methodCache.put(-2089971396, method);
                        }
                        width = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable t) {
                        failure = t;
                        break decode;
                    }
                    final char[] decoded = new char[length];
                    int count;
                    if ((length % 2 != 0 ? 73 : 57) != 57) {
                        int oddTick = StringDecoder18.tickA;
                        final int oddNext = oddTick + 77;
                        StringDecoder18.tickB = oddNext % 128;
                        if ((oddNext % 2 == 0 ? 0 : 1) != 0) {
                            count = length - 1;
                            decoded[count] = (char) (cipherChars[count] - shift);
                        } else {
                            count = length + 27;
                            decoded[count] = (char) (cipherChars[count] << shift);
                        }
                        oddTick += 51;
                        StringDecoder18.tickB = oddTick % 128;
                        final int oddParity = oddTick % 2;
                    } else {
                        count = length;
                    }
                    if (count > 1) {
                        state.position = 0;
                        while (true) {
                            int position = state.position;
                            if (position >= count) {
                                break;
                            }
                            int tick = StringDecoder18.tickA;
                            final int next = tick + 25;
                            StringDecoder18.tickB = next % 128;
                            final int parity = next % 2;
                            final char first = cipherChars[position];
                            state.first = first;
                            final char second = cipherChars[position + 1];
                            state.second = second;
                            if ((first == second ? 0 : 1) != 0) {
                                Map methodCache;
                                int column;
                                try {
                                    final Object[] args = new Object[13];
                                    args[12] = state;
                                    args[11] = (int) width;
                                    args[10] = state;
                                    args[9] = state;
                                    args[8] = (int) width;
                                    args[7] = state;
                                    args[6] = state;
                                    args[5] = (int) width;
                                    args[4] = state;
                                    args[3] = state;
                                    args[2] = (int) width;
                                    args[1] = state;
                                    args[0] = state;
                                    methodCache = ReflectionLoader.methodCache;
                                    Object method = methodCache.get(-2029485309);
                                    if (method == null) {
                                        final Class loaded = (Class) ReflectionLoader.loadClass(47
                                                - (byte) KeyEvent.getModifierMetaStateMask(),
                                                (char) (ViewConfiguration.getWindowTouchSlop() >> 8),
                                                2728 - KeyEvent.getDeadChar(0, 0));
                                        final byte nameStart = (byte) 0;
                                        final byte nameOffset = nameStart;
                                        final Object[] name = new Object[1];
                                        buildName(nameStart, nameOffset, (byte) (nameOffset + 2), name);
                                        final String methodName = (String) name[0];
                                        final Class[] types = new Class[13];
                                        types[0] = Object.class;
                                        types[1] = Object.class;
                                        final Class<Integer> intType = int.class;
                                        types[2] = intType;
                                        types[3] = Object.class;
                                        types[4] = Object.class;
                                        types[5] = intType;
                                        types[6] = Object.class;
                                        types[7] = Object.class;
                                        types[8] = intType;
                                        types[9] = Object.class;
                                        types[10] = Object.class;
                                        types[11] = intType;
                                        types[12] = Object.class;
                                        method = loaded.getMethod(methodName, types);
                                        methodCache.put(-2029485309, method);
                                    }
                                    column = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable t) {
                                    failure = t;
                                    break decode;
                                }
                                final int secondColumn = state.secondColumn;
                                if (column == secondColumn) {
                                    final int lookupTick = StringDecoder18.tickA + 3;
                                    StringDecoder18.tickB = lookupTick % 128;
                                    final int lookupParity = lookupTick % 2;
                                    int firstIndex;
                                    try {
                                        final Object[] args = new Object[11];
                                        args[10] = state;
                                        args[9] = (int) width;
                                        args[8] = state;
                                        args[7] = (int) width;
                                        args[6] = (int) width;
                                        args[5] = state;
                                        args[4] = state;
                                        args[3] = (int) width;
                                        args[2] = (int) width;
                                        args[1] = state;
                                        args[0] = state;
                                        Object method = methodCache.get(1124461150);
                                        if (method == null) {
                                            final Class loaded = (Class) ReflectionLoader.loadClass(TextUtils.lastIndexOf("",
                                                    '0', 0) + 54, (char) (TextUtils.indexOf("", '0', 0, 0) + 1),
                                                    1053 - (ViewConfiguration.getKeyRepeatDelay() >> 16));
                                            final byte nameStart = (byte) 0;
                                            final byte nameLength = (byte) data.length;
                                            final Object[] name = new Object[1];
                                            buildName(nameStart, (byte) nameStart, nameLength, name);
                                            final String methodName = (String) name[0];
                                            final Class[] types = new Class[11];
                                            types[0] = Object.class;
                                            types[1] = Object.class;
                                            final Class<Integer> intType = int.class;
                                            types[2] = intType;
                                            types[3] = intType;
                                            types[4] = Object.class;
                                            types[5] = Object.class;
                                            types[6] = intType;
                                            types[7] = intType;
                                            types[8] = Object.class;
                                            types[9] = intType;
                                            types[10] = Object.class;
                                            method = loaded.getMethod(methodName, types);
                                            methodCache.put(1124461150, method);
                                        }
                                        firstIndex = (Integer) ((Method) method).invoke(null, args);
                                    } catch (Throwable t) {
                                        failure = t;
                                        break decode;
                                    }
                                    final int secondIndex = state.secondRow * width + state.secondColumn;
                                    final int slot = state.position;
                                    decoded[slot] = table[firstIndex];
                                    decoded[slot + 1] = table[secondIndex];
                                } else {
                                    final int firstRow = state.firstRow;
                                    final int secondRow = state.secondRow;
                                    if (firstRow == secondRow) {
                                        // Same row: both columns move one step back, wrapping around.
                                        final int firstColumn = state.firstColumn = (state.firstColumn + width
                                                - 1) % width;
                                        final int shiftedSecondColumn = state.secondColumn = (secondColumn + width
                                                - 1) % width;
                                        final int slot = state.position;
                                        decoded[slot] = table[firstRow * width + firstColumn];
                                        decoded[slot + 1] = table[secondRow * width + shiftedSecondColumn];
                                    } else {
                                        // Different rows and columns: swap the columns.
                                        final int secondIndex = secondRow * width + state.firstColumn;
                                        final int slot = state.position;
                                        decoded[slot] = table[firstRow * width + secondColumn];
                                        decoded[slot + 1] = table[secondIndex];
                                    }
                                }
                            } else {
                                tick += 51;
                                StringDecoder18.tickB = tick % 128;
                                if (tick % 2 == 0) {
                                    decoded[position] = (char) (first << shift);
                                    decoded[position * 1] = (char) (second << shift);
                                } else {
                                    decoded[position] = (char) (first - shift);
                                    position++;
                                    decoded[position] = (char) (second - shift);
                                }
                            }
                            state.position += 2;
                            final int stepTick = StringDecoder18.tickA + 33;
                            StringDecoder18.tickB = stepTick % 128;
                            final int stepParity = stepTick % 2;
                        }
                    }
                    for (int i = 0; i < length; i++) {
                        decoded[i] ^= 0x359a;
                    }
                    result[0] = new String(decoded);
                    return;
                }
                final Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    static void initFlags() {
        StringDecoder18.useKeyChars = true;
        StringDecoder18.useTextBytes = true;
        StringDecoder18.seed = 1517327232;
        StringDecoder18.alphabet = new char[0];
        StringDecoder18.pivot = '\u59cc';
        StringDecoder18.table = new char[0];
    }

    private StringDecoder18(final String text, final int id, final int flags, final boolean flagA, final boolean flagB) {
        this.text = text;
        this.id = id;
        this.flags = flags;
        this.mode = new ModeState(id, flags, flagA, flagB);
    }

    /**
     * Builds a reflective method name from the data bytes and stores it in result[0].
     */
    private static void buildName(final int length, final short offset, final byte base, final Object[] result) {
        final byte[] source = data;
        int value = 116 - base;
        final int size = length * 4 + 1;
        int index = 3 - offset * 3;
        final byte[] name = new byte[size];
        final int last = size - 1;
        int position;
        if (source == null) {
            position = 0;
            value = index + -value;
        } else {
            position = 0;
        }
        while (true) {
            name[position] = (byte) value;
            index++;
            final int next = position + 1;
            if (position == last) {
                result[0] = new String(name, 0);
                return;
            }
            final byte delta = source[index];
            position = next;
            value += -delta;
        }
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable t) throws T {
        throw (T)t;
    }

    static void initData() {
        data = new byte[]{};
        mask = 202;
    }

}
