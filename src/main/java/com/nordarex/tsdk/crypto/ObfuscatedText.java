/*
 * Holds a named text value and rebuilds encoded strings at run time from static key and table
 * arrays. The constructor stores its arguments and rejects a source object that is itself a
 * DigestConfig, throwing an exception whose message is produced by decode. decode finds a length
 * and start index through reflected methods, which are looked up once and kept in
 * MethodCache.cache under integer keys. It then builds each character from the previous one plus a
 * table entry, and expandKey turns slices of keyBytes into the method names for those lookups. The
 * static initializer must fill keyBytes before any decode call.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class ObfuscatedText implements DigestState {

    /**
     * Value returned by getName.
     */
    private final String text;
    private final int offset;
    private final Object source;
    private final DigestConfig digestConfig;

    /**
     * Private and only read in the shown code, so it stays 0 and getName always takes its
     * returning branch.
     */
    private static int counter = 0;
    private static int lastCounter = 1;

    /**
     * Read by expandKey, so initKeys must set it before decode looks up any reflected method.
     */
    private static byte[] keyBytes;
    private static int keyIndex;
    /**
     * Table used by decode when byteTable is null, read downward from a computed start index.
     */
    private static short[] shortTable;
    /**
     * decodeCounter and decodeCounterMod are shared step counters updated modulo 128 as decode
     * runs; their parity chooses some branches.
     */
    private static int decodeCounter;
    private static int decodeCounterMod;
    /**
     * Each seed is XORed with the same long constant and narrowed to int before use as an offset
     * or an addend.
     */
    private static int seedA;
    private static int seedB;
    private static int seedC;
    private static byte[] byteTable;

    static {
        // Runs first so keyBytes is set before any static use of decode or expandKey.
        initKeys();
        decodeCounter = 0;
        decodeCounterMod = 1;
        seedA = 333692682;
        seedB = 71961171;
        seedC = -670898749;
        byteTable = new byte[]{};
    }

    @Override
    public final String getName() {
        // With counter at 0, i2 is 121 and 121 % 2 is 1, so the text is returned and lastCounter
        // ends at 121.
        int counterValue = counter;
        int i = counterValue + 39;
        lastCounter = i % 128;
        int i1 = i % 2;
        String text = this.text;
        int i2 = counterValue + 121;
        lastCounter = i2 % 128;
        if (i2 % 2 != 0) {
            return text;
        }
        throw null;
    }

    public ObfuscatedText(String text, int i, Object obj, DigestConfig digestConfig) {
        this.text = text;
        this.offset = i;
        this.source = obj;
        // Any source that is not a DigestConfig, null included, keeps the given config; a
        // DigestConfig passed as the source leads to the exception instead.
        if (!(obj instanceof DigestConfig)) {
            this.digestConfig = digestConfig;
            return;
        }
        // The five decode arguments come from platform calls on fixed inputs, so the same message
        // is rebuilt each time.
        byte b = (byte) (-56 - ExpandableListView.getPackedPositionGroup(0L));
        int axis = MotionEvent.axisFromString("");
        int i1 = 599199925 - TextUtils.indexOf("", '0');
        int i2 = -396998003 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
        short s = (short) (98 - MotionEvent.axisFromString(""));
        Object[] args = new Object[1];
        decode(b, axis, i1, i2, s, args);
        // The decoded message is interned before it is thrown.
        throw new IllegalArgumentException(((String) args[0]).intern());
    }

    public ObfuscatedText(String text) {
        // Uses offset 256 and a null source, so the instanceof check fails and
        // DigestConfig.DEFAULT is stored.
        this(text, 256, null, DigestConfig.DEFAULT);
    }

    // Rebuilds an encoded string from the static tables; the result is stored in objArr[0].
    private static void decode(byte b, int i, int i2, int i3, short s, Object[] objArr) {
        try {
            // state carries index, position, current and previous between the reflected
            // first-character call and the loop below.
            DecodeState state = new DecodeState();
            StringBuilder sb = new StringBuilder();
            int i4 = seedB;
            Throwable failure;
            decoding: {
                int i5;
                try {
                    Object[] args = new Object[2];
                    args[1] = i4;
                    args[0] = i;
                    // Each reflected method is resolved once and cached under a fixed integer key,
                    // so later calls skip resolveClass and getMethod.
                    Map cache = MethodCache.cache;
                    Object obj = cache.get(1450409688);
                    if (obj == null) {
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        Class cls = (Class) MethodCache.resolveClass((scrollFriction > 0.0F ? 1
                                : scrollFriction == 0.0F ? 0 : -1) + 66,
                                (char) (TextUtils.getCapsMode("", 0, 0) + 38944),
                                Color.alpha(0) + 829);
                        byte b2 = (byte) keyBytes[1];
                        byte b3 = (byte) (b2 - 1);
                        Object[] objArr2 = new Object[1];
                        expandKey(b2, b3, (int) b3, objArr2);
                        String str = (String) objArr2[0];
                        Class[] clsArr = new Class[2];
                        clsArr[1] = clsArr[0] = int.class;
                        obj = cls.getMethod(str, clsArr);
                        cache.put(1450409688, obj);
                    }
                    // The first reflected call yields the string length; -1 marks that the length
                    // must be read from a table instead.
                    i5 = (Integer) ((Method) obj).invoke(null, args);
                } catch (Throwable th) {
                    // Reflection failures leave the labeled block so the handler below can unwrap
                    // and rethrow them.
                    failure = th;
                    break decoding;
                }
                boolean z = false;
                if (i5 == -1) {
                    z = true;
                }
                if (z) {
                    // An even i7 throws here, so the table path runs only when i7 is odd.
                    int i7 = decodeCounter + 71;
                    decodeCounterMod = i7 % 128;
                    if (i7 % 2 == 0) {
                        throw null;
                    }
                    // Decodes every byteTable entry through a second reflected one-argument method
                    // into a new array.
                    byte[] bArr = byteTable;
                    if (bArr != null) {
                        int length = bArr.length;
                        byte[] bArr2 = new byte[length];
                        for (int i8 = 0; i8 < length; i8++) {
                            int i9 = decodeCounter + 55;
                            decodeCounterMod = i9 % 128;
                            int parity = i9 % 2;
                            byte b4 = bArr[i8];
                            byte decoded;
                            try {
                                Object[] args2 = {(int) b4};
                                Map cache2 = MethodCache.cache;
                                Object obj2 = cache2.get(41066018);
                                if (obj2 == null) {
                                    Class cls2 = (Class) MethodCache.resolveClass(
                                            27 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                                            (char) (View.resolveSizeAndState(0, 0, 0) + 52538),
                                            2164 - TextUtils.lastIndexOf("", '0', 0));
                                    byte b5 = (byte) (keyBytes[1] - 1);
                                    byte b6 = (byte) b5;
                                    Object[] objArr3 = new Object[1];
                                    expandKey(b5, b6, (int) b6, objArr3);
                                    obj2 = cls2.getMethod((String) objArr3[0], int.class);
                                    cache2.put(41066018, obj2);
                                }
                                decoded = (Byte) ((Method) obj2).invoke(null, args2);
                            } catch (Throwable th) {
                                failure = th;
                                break decoding;
                            }
                            bArr2[i8] = decoded;
                        }
                        bArr = bArr2;
                    }
                    if (bArr == null) {
                        // With no byte table, the length comes from shortTable at an offset
                        // derived from seedA, plus an addend from seedB.
                        i5 = (short) ((short) (int) (shortTable[i3 + (int) (seedA ^ 0xf0a445a3044a0a79L)]
                                ^ 0xf0a445a3044a0a79L) + (int) (seedB ^ 0xf0a445a3044a0a79L));
                    } else {
                        byte[] table = byteTable;
                        int seed = seedA;
                        int tableIndex;
                        try {
                            Object[] args4 = new Object[2];
                            args4[1] = seed;
                            args4[0] = i3;
                            Map cache3 = MethodCache.cache;
                            Object obj3 = cache3.get(1450409688);
                            if (obj3 == null) {
                                float minVolume = AudioTrack.getMinVolume();
                                Class cls3 = (Class) MethodCache.resolveClass(
                                        67 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                                        (char) (AndroidCharacter.getMirror('0') + 38896),
                                        (ViewConfiguration.getTouchSlop() >> 8) + 829);
                                byte b7 = (byte) keyBytes[1];
                                byte b8 = (byte) (b7 - 1);
                                Object[] objArr4 = new Object[1];
                                expandKey(b7, b8, (int) b8, objArr4);
                                String str2 = (String) objArr4[0];
                                Class[] clsArr2 = new Class[2];
                                clsArr2[1] = clsArr2[0] = int.class;
                                obj3 = cls3.getMethod(str2, clsArr2);
                                cache3.put(1450409688, obj3);
                            }
                            // The reflected (int,int) method maps i3 and seedA to the byteTable
                            // index that holds the length.
                            tableIndex = (Integer) ((Method) obj3).invoke(null, args4);
                        } catch (Throwable th) {
                            failure = th;
                            break decoding;
                        }
                        i5 = (byte) ((byte) (int) (table[tableIndex] ^ 0xf0a445a3044a0a79L)
                                + (int) (seedB ^ 0xf0a445a3044a0a79L));
                    }
                }
                // A length of zero or less skips building and leaves an empty string in objArr[0].
                if (i5 > 0) {
                    // The start index is i3 + length - 2 plus a seedA offset; for example, with
                    // length 5 and a zero offset it is i3 + 3.
                    state.index = ((i3 + i5) - 2) + (int) (seedA ^ 0xf0a445a3044a0a79L);
                    if (z) {
                        // When the length came from a table, reading starts one entry higher.
                        state.index++;
                    }
                    int seed = seedC;
                    Object result;
                    try {
                        Object[] args5 = new Object[4];
                        args5[3] = sb;
                        args5[2] = seed;
                        args5[1] = i2;
                        args5[0] = state;
                        Map cache4 = MethodCache.cache;
                        Object obj4 = cache4.get(1865008631);
                        if (obj4 == null) {
                            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                            long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                            Class cls4 = (Class) MethodCache.resolveClass(
                                    42 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1),
                                    (char) (1 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1)),
                                    181 - (byte) KeyEvent.getModifierMetaStateMask());
                            Class[] clsArr3 = new Class[4];
                            clsArr3[0] = Object.class;
                            clsArr3[1] = int.class;
                            clsArr3[2] = int.class;
                            clsArr3[3] = Object.class;
                            obj4 = cls4.getMethod("", clsArr3);
                            cache4.put(1865008631, obj4);
                        }
                        // The four-argument reflected method fills state.current with the first
                        // character and returns the builder it appends to.
                        result = ((Method) obj4).invoke(null, args5);
                    } catch (Throwable th) {
                        failure = th;
                        break decoding;
                    }
                    ((StringBuilder) result).append(state.current);
                    // Each later character is built relative to the one before, so previous must
                    // be set before the loop.
                    state.previous = state.current;
                    byte[] bArr3 = byteTable;
                    if (bArr3 != null) {
                        int i10 = decodeCounter + 81;
                        decodeCounterMod = i10 % 128;
                        int length2;
                        byte[] bArr4;
                        int i11;
                        // An even i10 starts the copy at index 1, leaving bArr4[0] as zero.
                        if (i10 % 2 == 0) {
                            length2 = bArr3.length;
                            bArr4 = new byte[length2];
                            i11 = 1;
                        } else {
                            length2 = bArr3.length;
                            bArr4 = new byte[length2];
                            i11 = 0;
                        }
                        for (; i11 < length2; i11++) {
                            int i12 = decodeCounterMod + 19;
                            decodeCounter = i12 % 128;
                            int parity = i12 % 2;
                            bArr4[i11] = (byte) (int) (bArr3[i11] ^ 0xf0a445a3044a0a79L);
                        }
                        int i13 = decodeCounter + 7;
                        decodeCounterMod = i13 % 128;
                        int parity = i13 % 2;
                        bArr3 = bArr4;
                    }
                    // The table choice is made once, so all characters of one string come from the
                    // same table.
                    boolean useBytes = bArr3 != null;
                    // Position 0 is the character appended above, so the loop produces positions 1
                    // to length − 1.
                    int position = 1;
                    while (true) {
                        state.position = position;
                        if (state.position >= i5) {
                            break;
                        }
                        if (!useBytes) {
                            // The index is decremented after each read, so the table is consumed
                            // from the start index downward.
                            short s1 = (short) (int) (shortTable[state.index--] ^ 0xf0a445a3044a0a79L);
                            // Each character is the previous character plus (entry + s) XOR b,
                            // narrowed to short before the XOR and to char after the sum.
                            state.current = (char) (state.previous + ((short) (s1 + s) ^ b));
                        } else {
                            byte b9 = (byte) (int) (byteTable[state.index--] ^ 0xf0a445a3044a0a79L);
                            state.current = (char) (state.previous + ((byte) (b9 + s) ^ b));
                        }
                        sb.append(state.current);
                        state.previous = state.current;
                        position = state.position + 1;
                    }
                }
                objArr[0] = sb.toString();
                return;
            }
            // Reflective invoke wraps a thrown exception; its cause is rethrown when present so
            // callers see the original error.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable th) {
            // Passes checked and unchecked throwables on unchanged without declaring them.
            throw sneakyThrow(th);
        }
    }

    // Expands a run of keyBytes into a string, stored in objArr[0].
    private static void expandKey(byte b, byte whoByte, int i3, Object[] objArr) {
        // Output length is i3*3+1; for example, i3 = 2 gives 7 bytes, with i6 = 6 as the last
        // index.
        int i4 = i3 * 3 + 1;
        // Reading starts at keyBytes[whoByte*2+4] and moves forward one entry per output byte.
        int i = whoByte * 2 + 4;
        byte[] bArr = keyBytes;
        // The first output byte is 105 − b*3; each following byte adds the next key entry to a
        // running total.
        int i7 = 105 - b * 3;
        byte[] out = new byte[i4];
        int i6 = i4 - 1;
        int i5;
        if (bArr == null) {
            i++;
            i7 += i6;
            i5 = 0;
        } else {
            i5 = 0;
        }
        while (true) {
            out[i5] = (byte) i7;
            if (i5 == i6) {
                // This String constructor takes each char's low byte from out with the high byte
                // 0, so all chars fall in 0–255.
                objArr[0] = new String(out, 0);
                return;
            }
            i5++;
            byte next = bArr[i];
            i++;
            i7 = next + i7;
        }
    }

    /**
     * Resets keyBytes and keyIndex; keyIndex is not read in the shown code.
     */
    static void initKeys() { keyBytes = new byte[]{}; keyIndex = 231; }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the throwable leaves unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(th) and end the path.
        throw (T) thrown;
    }
}
