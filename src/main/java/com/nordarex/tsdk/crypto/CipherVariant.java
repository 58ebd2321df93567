/*
 * Defines four named cipher variants, each pairing a name with a BlockParams object, all built
 * once in the static initializer. Each name comes from decryptString, which maps every input char
 * through a method looked up by reflection and cached in ReflectCache.cache, XORs the result with
 * a fixed value, and uses a second reflected method to move a shared DecryptState along. Method
 * names for those lookups come from decodeKeyTable. initTable and initMask must run before any of
 * this, and the static block calls them first.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Represents the four cipher variants supported by the TSDK library.
 */
public final class CipherVariant implements ExtendedSource {
    /**
     * Read by decodeKeyTable only for bytes after the first; set by initTable.
     */
    private static byte[] KEY_TABLE = null;
    private static int keyOffset;
    /**
     * XORed with a fixed constant and then with each reflected result in decryptString; initMask
     * sets it, so initMask must run before the first decryptString call.
     */
    private static long mask;
    private static int cursorA;
    private static int cursorB;
    private static int seedA;
    private static int seedB;
    public final static CipherVariant VARIANT_A;
    public final static CipherVariant VARIANT_C;
    public final static CipherVariant VARIANT_B;
    public final static CipherVariant VARIANT_WIDE;
    private final String name;
    private BlockParams params;

    static {
        initTable();
        cursorA = 0;
        cursorB = 1;
        seedA = 0;
        seedB = 1;
        initMask();
        // Each key adds a constant to the result of a platform call with fixed arguments, and each
        // name is interned before it is stored.
        int n = Color.rgb(0, 0, 0) + 16814753;
        Object[] objectArray5 = new Object[1];
        CipherVariant.decryptString("", n, objectArray5);
        VARIANT_A = new CipherVariant(((String) objectArray5[0]).intern(), new BlockParamsA());
        int n1 = 42683 - KeyEvent.normalizeMetaState(0);
        Object[] objectArray6 = new Object[1];
        CipherVariant.decryptString("", n1, objectArray6);
        VARIANT_C = new CipherVariant(((String) objectArray6[0]).intern(), new BlockParamsC());
        int n2 = 16182 - ExpandableListView.getPackedPositionChild(0L);
        Object[] objectArray7 = new Object[1];
        CipherVariant.decryptString("", n2, objectArray7);
        VARIANT_B = new CipherVariant(((String) objectArray7[0]).intern(), new BlockParamsB());
        int n3 = Color.blue(0) + 6421;
        Object[] objectArray8 = new Object[1];
        CipherVariant.decryptString("", n3, objectArray8);
        VARIANT_WIDE = new CipherVariant(((String) objectArray8[0]).intern(), new BlockParamsWide());
        // With seedA at 0, n4 is 107, which is odd, so the comparison with 12 is false and
        // initialization finishes normally.
        int n4 = seedA + 107;
        seedB = n4 % 128;
        if ((n4 % 2 == 0 ? 83 : 12) != 12) {
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    private CipherVariant(String str, BlockParams params) {
        this.name = str;
        this.params = params;
    }

    /**
     * Decodes {@code str} with the given key; the result is stored in {@code objArr[0]}.
     */
    private static void decryptString(String str, int i, Object[] objArr) {
        try {
            char[] cArr = (char[]) ((str != null ? 0 : 1) != 0 ? str : str.toCharArray());
            // The state carries the key and the current index, and the same object is handed to
            // both reflected methods, so they see the same key and index.
            DecryptState state = new DecryptState();
            state.key = i;
            int i2 = cArr.length;
            long[] jArr = new long[i2];
            state.index = 0;
            // index is not incremented in this method, so the loop ends only once a reflected call
            // moves state.index to the end.
            while (state.index < cArr.length) {
                int index = state.index;
                int i9 = CipherVariant.cursorB + 57;
                CipherVariant.cursorA = i9 % 128;
                int i12 = i9 % 2;
                char c = cArr[index];
                Map cache;
                long l;
                try {
                    Object[] array = new Object[3];
                    array[2] = state;
                    array[1] = state;
                    array[0] = (int) c;
                    cache = ReflectCache.cache;
                    // The Method is cached under a fixed int key, so the class lookup and name
                    // building run only when the cache has no entry.
                    Object method = cache.get(-948056705);
                    if (method == null) {
                        Class cls = (Class) ReflectCache.findClass(69 - (ViewConfiguration.getWindowTouchSlop() >> 8), (char) (AndroidCharacter.getMirror('0') + 32178), 934 - TextUtils.getTrimmedLength(""));
                        byte b = (byte) 0;
                        byte b1 = (byte) (b + 1);
                        Object[] objectArray2 = new Object[1];
                        CipherVariant.decodeKeyTable(b, b1, (byte) (b1 - 1), objectArray2);
                        method = cls.getMethod((String) objectArray2[0], new Class[] {Integer.TYPE, Object.class, Object.class});
                        cache.put(-948056705, method);
                    }
                    // Static invocation with the char as an int plus the state twice; the result
                    // is unboxed as a Long.
                    l = (Long) ((Method) method).invoke(null, array);
                } catch (Throwable th) {
                    // A reflective failure wraps the real exception, so its cause is rethrown when
                    // present, otherwise the throwable itself.
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                // mask ^ constant is the same for every char, so each stored value is the
                // reflected result XORed with one fixed value.
                jArr[index] = l ^ (CipherVariant.mask ^ 0x34278295192ff578L);
                try {
                    Object[] array2 = new Object[2];
                    array2[1] = state;
                    array2[0] = state;
                    // Reuses the cache fetched above; this second method takes only the state,
                    // passed twice.
                    Object method = cache.get(-1317872680);
                    if (method == null) {
                        int i3 = KeyEvent.keyCodeFromString("") + 46;
                        char c1 = (char) (AndroidCharacter.getMirror('0') + 43136);
                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                        Class cls = (Class) ReflectCache.findClass(i3, c1, (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 1105);
                        byte b = (byte) 0;
                        byte b1 = b;
                        Object[] objectArray2 = new Object[1];
                        CipherVariant.decodeKeyTable(b, b1, b1, objectArray2);
                        method = cls.getMethod((String) objectArray2[0], Object.class, Object.class);
                        cache.put(-1317872680, method);
                    }
                    ((Method) method).invoke(null, array2);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
            }
            // In the second pass, index is reset and the same advancing method walks it again
            // while each long is narrowed to a char, keeping its low 16 bits.
            char[] cArr2 = new char[i2];
            state.index = 0;
            int i10 = cursorB + 47;
            cursorA = i10 % 128;
            int i13 = i10 % 2;
            while (true) {
                int i14 = state.index;
                if ((i14 < cArr.length ? '%' : 'X') == 37) {
                    int i15 = CipherVariant.cursorA + 11;
                    CipherVariant.cursorB = i15 % 128;
                    int i17 = i15 % 2;
                    cArr2[i14] = (char) (int) jArr[i14];
                    try {
                        Object[] object2 = new Object[2];
                        object2[1] = state;
                        object2[0] = state;
                        Map cache = ReflectCache.cache;
                        Object method = cache.get(-1317872680);
                        if (method == null) {
                            long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                            Class cls2 = (Class) ReflectCache.findClass(46 - (ViewConfiguration.getJumpTapTimeout() >> 16), (char) (TextUtils.getCapsMode("", 0, 0) + 43184), 1107 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1));
                            byte b4 = (byte) 0;
                            byte b5 = b4;
                            Object[] objectArray3 = new Object[1];
                            CipherVariant.decodeKeyTable(b4, b5, b5, objectArray3);
                            method = cls2.getMethod((String) objectArray3[0], Object.class, Object.class);
                            cache.put(-1317872680, method);
                        }
                        ((Method) method).invoke(null, object2);
                    } catch (Throwable th2) {
                        Throwable cause = th2.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw th2;
                    }
                } else {
                    // Reached once state.index is no longer below the input length.
                    objArr[0] = new String(cArr2);
                    return;
                }
            }
        } catch (Throwable undeclared) {
            // rethrow lets checked throwables from the reflective calls leave without a throws
            // clause.
            throw rethrow(undeclared);
        }
    }

    static void initMask() {
        mask = 3346883761173923882L;
    }

    /**
     * Builds a string from {@link #KEY_TABLE}; the result is stored in {@code objArr[0]}.
     */
    private static void decodeKeyTable(int b, short s, byte b2, Object[] objArr) {
        // With b at 0 the output is one byte long, so only the starting value is written and the
        // table is never indexed.
        int length = 1 - b * 2;
        byte[] table = KEY_TABLE;
        // The first byte is 98 minus s; when the table is null, length is added to it and the
        // table index moves one further.
        int value = 98 - s;
        int tableIndex = b2 * 3 + 4;
        byte[] bArr = new byte[length];
        int i;
        if (table == null) {
            value = length + value;
            i = 0;
            tableIndex++;
        } else {
            i = 0;
        }
        while (true) {
            bArr[i] = (byte) value;
            if (++i == length) {
                // The deprecated constructor with hibyte 0 turns each byte into a char whose high
                // byte is zero.
                objArr[0] = new String(bArr, 0);
                return;
            }
            // Each later byte is the previous value plus the next table entry.
            value += table[tableIndex];
            tableIndex++;
        }
    }

    static void initTable() {
        KEY_TABLE = new byte[]{};
        keyOffset = 190;
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged;
        // the RuntimeException return type lets callers write throw rethrow(x).
        throw (T) thrown;
    }
}
