package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.Provider;
import java.util.HashMap;
import java.util.Map;

/**
 * A java.security.Provider whose static initializer decodes the provider name, an info string and
 * a table of 17 entry names through decodeString and decodeChars. The constructor passes the
 * decoded name and info to super, then runs ProviderInitAction under
 * AccessController.doPrivileged, which reaches verifyEntries by way of runInitEntries and
 * initEntries. verifyEntries loads and instantiates one class per entry, turning an instantiation
 * failure into InternalError. The decoders share static modulo-128 counters and store reflected
 * Method objects in MethodCache.cache under fixed int keys, so each method is looked up only once.
 * initData and initKeys must run before any decode, because the decoders read encodedData, keyMask
 * and keyOffset.
 */
public class CryptoProvider6 extends Provider {
    /**
     * The byte table read by decodeBytes. initData assigns it as the first step of the static
     * initializer.
     */
    private static byte[] encodedData;
    private static int seed;
    /**
     * decodeString XORs this with a constant before passing it to DecodeState.decode. It also
     * passes the raw value as the third long argument of the per-character reflective call.
     */
    private static long keyMask;
    /**
     * Passed as the second int argument of the per-character reflective call in decodeChars.
     */
    private static int keyOffset;
    /**
     * decoderTick and decoderTock are rewritten as (counter + constant) % 128 on decoder steps.
     * Their parity selects between branches in decodeString and decodeChars.
     */
    private static int decoderTick;
    private static int decoderTock;
    /**
     * Package-visible modulo-128 counters, updated the same way by loadClass, verifyEntries,
     * initEntries and runInitEntries.
     */
    static int indexA;
    static int indexB;
    /**
     * Decoded once in the static initializer and interned. Because class initialization finishes
     * before any constructor runs, both are set when super() reads them.
     */
    private static String providerInfo;
    private static String providerName;
    /**
     * The 17 names decoded below. verifyEntries walks them in index order.
     */
    private static final String[] entries;

    static {
        // This order is required. decodeBytes reads encodedData from initData, and the decoders
        // read keyMask and keyOffset from initKeys, so both must run before the first decode call.
        initData();
        decoderTick = 0;
        decoderTock = 1;
        indexA = 0;
        indexB = 1;
        initKeys();
        View.resolveSize(0, 0);
        SystemClock.elapsedRealtime();
        SystemClock.currentThreadTimeMillis();
        // Offsets come from Android calls on fixed inputs. TextUtils.indexOf returns -1 when the
        // char is absent, so the negation yields 1 in that case.
        int infoOffset = -TextUtils.indexOf("", '0');
        Object[] infoOut = new Object[1];
        decodeString("",
                infoOffset, infoOut);
        providerInfo = ((String) infoOut[0]).intern();
        long threadTime = SystemClock.currentThreadTimeMillis();
        // The nested ternary is the sign of threadTime (-1, 0 or 1). nameStart is 3 - sign: 2 for
        // positive CPU time, 3 for zero.
        int nameStart = 3 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1);
        // For any PID below 2^22 the shift yields 0, giving 261.
        int nameShift = (android.os.Process.myPid() >> 22) + 261;
        // Color.rgb(0, 0, 0) is opaque black, 0xFF000000 or -16777216, so nameLength is -16777216
        // + 16777221 = 5.
        int nameLength = Color.rgb(0, 0, 0) + 16777221;
        Object[] nameOut = new Object[1];
        decodeChars(nameStart, nameShift, true, "", nameLength, nameOut);
        providerName = ((String) nameOut[0]).intern();
        new HashMap<>();
        // Each slot is filled either by decodeString with an offset or by decodeChars with start,
        // shift, a reverse flag and a length. Every argument is a constant adjusted by an Android
        // call on zero or empty input. Shifting a small configuration value right by 8, 16 or 24
        // bits contributes 0 when the value is below that power of two.
        String[] names = new String[17];
        int start0 = (ViewConfiguration.getTouchSlop() >> 8) + 6;
        int shift0 = 265 - ExpandableListView.getPackedPositionGroup(0L);
        int length0 = (ViewConfiguration.getEdgeSlop() >> 16) + 7;
        Object[] out0 = new Object[1];
        decodeChars(start0, shift0, false, "", length0, out0);
        names[0] = ((String) out0[0]).intern();
        int offset1 = (ViewConfiguration.getWindowTouchSlop() >> 8) + 1;
        Object[] out1 = new Object[1];
        decodeString("", offset1, out1);
        names[1] = ((String) out1[0]).intern();
        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        // The sign of the converted coordinate is subtracted from 1.
        // CdmaCellLocation.convertQuartSecToDecDegrees(0) is 0.0, so offset2 is 1.
        int offset2 = 1 - (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1);
        Object[] out2 = new Object[1];
        decodeString("", offset2, out2);
        names[2] = ((String) out2[0]).intern();
        int start3 = Color.blue(0) + 3;
        int shift3 = KeyEvent.keyCodeFromString("") + 271;
        int length3 = TextUtils.getOffsetBefore("", 0) + 4;
        Object[] out3 = new Object[1];
        decodeChars(start3, shift3, false, "", length3, out3);
        names[3] = ((String) out3[0]).intern();
        int start4 = MotionEvent.axisFromString("") + 10;
        long uptime4 = SystemClock.uptimeMillis();
        int shift4 = 276 - (uptime4 < 0L ? -1 : uptime4 == 0L ? 0 : 1);
        long packed4 = ExpandableListView.getPackedPositionForGroup(0);
        int length4 = (packed4 < 0L ? -1 : packed4 == 0L ? 0 : 1) + 11;
        Object[] out4 = new Object[1];
        decodeChars(start4, shift4, false, "", length4, out4);
        names[4] = ((String) out4[0]).intern();
        int offset5 = (ViewConfiguration.getTouchSlop() >> 8) + 1;
        Object[] out5 = new Object[1];
        decodeString("", offset5, out5);
        names[5] = ((String) out5[0]).intern();
        int start6 = 5 - KeyEvent.normalizeMetaState(0);
        int shift6 = 290 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
        int length6 = 4 - ExpandableListView.getPackedPositionChild(0L);
        Object[] out6 = new Object[1];
        decodeChars(start6, shift6, true, "", length6, out6);
        names[6] = ((String) out6[0]).intern();
        long uptime7 = SystemClock.uptimeMillis();
        int start7 = 5 - (uptime7 < 0L ? -1 : uptime7 == 0L ? 0 : 1);
        int shift7 = TextUtils.indexOf("", "") + 262;
        float pointLength = PointF.length(0.0F, 0.0F);
        int length7 = 5 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
        Object[] out7 = new Object[1];
        decodeChars(start7, shift7, false, "", length7, out7);
        names[7] = ((String) out7[0]).intern();
        long packed8 = ExpandableListView.getPackedPositionForGroup(0);
        int offset8 = (packed8 < 0L ? -1 : packed8 == 0L ? 0 : 1) + 1;
        Object[] out8 = new Object[1];
        decodeString("", offset8, out8);
        names[8] = ((String) out8[0]).intern();
        int start9 = 1 - Color.alpha(0);
        int shift9 = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 271;
        long uptime9 = SystemClock.uptimeMillis();
        int length9 = 5 - (uptime9 < 0L ? -1 : uptime9 == 0L ? 0 : 1);
        Object[] out9 = new Object[1];
        decodeChars(start9, shift9, false, "", length9, out9);
        names[9] = ((String) out9[0]).intern();
        int start10 = 6 - (KeyEvent.getMaxKeyCode() >> 16);
        int shift10 = 288 - (ViewConfiguration.getScrollBarSize() >> 8);
        int length10 = 6 - View.combineMeasuredStates(0, 0);
        Object[] out10 = new Object[1];
        decodeChars(start10, shift10, false, "", length10, out10);
        names[10] = ((String) out10[0]).intern();
        int start11 = (byte) KeyEvent.getModifierMetaStateMask() + 6;
        int shift11 = TextUtils.indexOf("", "", 0, 0) + 290;
        int length11 = TextUtils.indexOf("", "", 0) + 5;
        Object[] out11 = new Object[1];
        decodeChars(start11, shift11, true, "", length11, out11);
        names[11] = ((String) out11[0]).intern();
        int offset12 = 1 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
        Object[] out12 = new Object[1];
        decodeString("", offset12, out12);
        names[12] = ((String) out12[0]).intern();
        int start13 = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 6;
        int shift13 = Gravity.getAbsoluteGravity(0, 0) + 282;
        int length13 = 9 - (ViewConfiguration.getPressedStateDuration() >> 16);
        Object[] out13 = new Object[1];
        decodeChars(start13, shift13, true, "", length13, out13);
        names[13] = ((String) out13[0]).intern();
        int offset14 = -TextUtils.lastIndexOf("", '0', 0, 0);
        Object[] out14 = new Object[1];
        decodeString("", offset14, out14);
        names[14] = ((String) out14[0]).intern();
        long actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        int offset15 = actionTimeout < 0L ? -1 : actionTimeout == 0L ? 0 : 1;
        Object[] out15 = new Object[1];
        decodeString("", offset15, out15);
        names[15] = ((String) out15[0]).intern();
        float friction16 = ViewConfiguration.getScrollFriction();
        int start16 = (friction16 > 0.0F ? 1 : friction16 == 0.0F ? 0 : -1) + 6;
        float fraction16 = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        int shift16 = 292 - (fraction16 > 0.0F ? 1 : fraction16 == 0.0F ? 0 : -1);
        int length16 = 7 - KeyEvent.getDeadChar(0, 0);
        Object[] out16 = new Object[1];
        decodeChars(start16, shift16, false, "", length16, out16);
        names[16] = ((String) out16[0]).intern();
        entries = names;
        int next = indexB + 49;
        indexA = next % 128;
        int parity = next % 2;
    }

    // Decodes an obfuscated string into outArr[0].
    private static void decodeString(String s, int start, Object[] outArr) {
        try {
            int tick = decoderTick;
            int step = tick + 33;
            decoderTock = step % 128;
            int parity = step % 2;
            Object source;
            if (s != null) {
                tick += 85;
                decoderTock = tick % 128;
                int parity1 = tick % 2;
                source = s.toCharArray();
                int step1 = decoderTock + 95;
                decoderTick = step1 % 128;
                int parity2 = step1 % 2;
            } else {
                source = s;
            }
            char[] enc = (char[]) source;
            DecodeState state = new DecodeState();
            // DecodeState.decode returns a char array whose first four chars act as a rotating
            // key. The loop starts at index 4, and the result string excludes those four chars.
            char[] dec = DecodeState.decode(CryptoProvider6.keyMask ^ 0x25344a1df206043bL, enc, start);
            state.index = 4;
            Throwable error;
            while (true) {
                int index = state.index;
                if (index >= dec.length) {
                    outArr[0] = new String(dec, 4, dec.length - 4);
                    return;
                }
                // state.last holds the position within the payload, index - 4. It is passed as the
                // second long argument.
                int last = state.last = index - 4;
                // Each payload char is XORed with key char index % 4, so index 6 uses dec[2] and
                // index 9 uses dec[1].
                long mixed = dec[index] ^ dec[index % 4];
                long position = last;
                long mask = CryptoProvider6.keyMask;
                Map cache;
                char decoded;
                try {
                    Object[] args = new Object[3];
                    args[2] = mask;
                    args[1] = position;
                    args[0] = mixed;
                    cache = MethodCache.cache;
                    // On a cache miss, the method is resolved by MethodCache.lookupClass plus a
                    // name built by decodeBytes, with signature (long, long, long). It is then
                    // stored, so later chars and later calls skip the reflective lookup.
                    Object method = cache.get(-45983516);
                    if (method == null) {
                        Class owner = (Class) MethodCache.lookupClass(35 - Color.blue(0),
                                (char) (54970 - AndroidCharacter.getMirror('0')),
                                2693 - ExpandableListView.getPackedPositionType(0L));
                        byte zero = (byte) 0;
                        byte zero1 = zero;
                        Object[] nameOut = new Object[1];
                        decodeBytes(zero, zero1, zero1, nameOut);
                        String name = (String) nameOut[0];
                        Class[] types = new Class[3];
                        Class<Long> longType = long.class;
                        types[0] = longType;
                        types[1] = longType;
                        types[2] = longType;
                        method = owner.getMethod(name, types);
                        cache.put(-45983516, method);
                    }
                    decoded = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    error = e;
                    break;
                }
                // Writing back in place means the final String is built from the same array the
                // loop has been overwriting.
                dec[index] = decoded;
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    // Nothing in this loop increments state.index. Advancing it is left to this
                    // cached two-argument method, which receives the state in both slots; the loop
                    // ends only once that method moves the index past dec.length.
                    Object method = cache.get(2129558084);
                    if (method == null) {
                        long cpuTime = android.os.Process.getElapsedCpuTime();
                        method = ((Class) MethodCache.lookupClass((cpuTime < 0L ? -1
                                : cpuTime == 0L ? 0 : 1) + 50, (char) Color.blue(0),
                                (ViewConfiguration.getTapTimeout() >> 16) + 92))
                                .getMethod("", Object.class, Object.class);
                        cache.put(2129558084, method);
                    }
                    ((Method) method).invoke(null, args);
                    continue;
                } catch (Throwable e) {
                    error = e;
                }
                break;
            }
            // Reflective failures arrive as InvocationTargetException. The cause, when present, is
            // rethrown so callers see the underlying exception rather than the wrapper.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            // rethrow lets checked Throwables escape a method that declares none.
            throw rethrow(thrown);
        }
    }

    // Decodes an obfuscated string into outArr[0], optionally rotated by start and reversed.
    private static void decodeChars(int start, int shift, boolean order, String s, int length, Object[] outArr) {
        try {
            int step = decoderTock + 111;
            decoderTick = step % 128;
            Object source;
            if (step % 2 != 0) {
                int marker;
                try {
                    int crash = 95 / 0;
                    marker = s != null ? 27 : 24;
                } catch (Throwable e) {
                    throw e;
                }
                if (marker == 24) {
                    source = s;
                } else {
                    source = s.toCharArray();
                }
            } else if (s == null) {
                source = s;
            } else {
                source = s.toCharArray();
            }
            char[] enc = (char[]) source;
            DecodeState state = new DecodeState();
            // Output buffer of exactly length chars. enc must hold at least length chars, or the
            // read in the main loop fails with an out-of-bounds error.
            char[] enc2 = new char[length];
            state.index = 0;
            Throwable error;
            decode: while (true) {
                int index = state.index;
                if (index >= length) {
                    // This rotates the buffer left by start, and requires start <= length. For
                    // length 5, start 2, "abcde": tmp[0..1] land at the end and tmp[2..4] at the
                    // front, giving "cdeab".
                    if (start > 0) {
                        state.shift = start;
                        char[] tmp = new char[length];
                        System.arraycopy(enc2, 0, tmp, 0, length);
                        int rotation = state.shift;
                        System.arraycopy(tmp, 0, enc2, length - rotation, rotation);
                        int rotation1 = state.shift;
                        System.arraycopy(tmp, rotation1, enc2, 0, length - rotation1);
                        int step1 = decoderTock + 93;
                        decoderTick = step1 % 128;
                        int parity = step1 % 2;
                    }
                    // When the reverse flag is set, the even-parity path copies from the opposite
                    // end, so "abc" becomes "cba". As in the main loop, the index advances only
                    // through the cached method under key 1146700402.
                    if (order) {
                        char[] tmp = new char[length];
                        state.index = 0;
                        while (true) {
                            int pos = state.index;
                            if (pos >= length) {
                                enc2 = tmp;
                                break;
                            }
                            int step2 = decoderTock + 111;
                            decoderTick = step2 % 128;
                            if (step2 % 2 == 0) {
                                tmp[pos] = enc2[length - pos - 1];
                                try {
                                    Object[] args = new Object[2];
                                    args[1] = state;
                                    args[0] = state;
                                    Map cache = MethodCache.cache;
                                    Object method = cache.get(1146700402);
                                    if (method == null) {
                                        int jump = 40 - (ViewConfiguration.getJumpTapTimeout() >> 16);
                                        float complex = TypedValue.complexToFloat(0);
                                        float friction = ViewConfiguration.getScrollFriction();
                                        Class owner = (Class) MethodCache.lookupClass(jump,
                                                (char) (complex > 0.0F ? 1 : complex == 0.0F ? 0 : -1),
                                                476 - (friction > 0.0F ? 1 : friction == 0.0F ? 0 : -1));
                                        byte zero = (byte) 0;
                                        byte count = (byte) encodedData.length;
                                        Object[] nameOut = new Object[1];
                                        decodeBytes(zero, (byte) zero, count, nameOut);
                                        method = owner.getMethod((String) nameOut[0], Object.class, Object.class);
                                        cache.put(1146700402, method);
                                    }
                                    ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    error = e;
                                    break decode;
                                }
                            } else {
                                tmp[pos] = enc2[length % pos + 1];
                                try {
                                    Object[] args = new Object[2];
                                    args[1] = state;
                                    args[0] = state;
                                    Map cache = MethodCache.cache;
                                    Object method = cache.get(1146700402);
                                    if (method == null) {
                                        Class owner = (Class) MethodCache.lookupClass(Color.alpha(0) + 40,
                                                (char) (ViewConfiguration.getTouchSlop() >> 8),
                                                475 - View.MeasureSpec.getMode(0));
                                        byte zero = (byte) 0;
                                        byte count = (byte) encodedData.length;
                                        Object[] nameOut = new Object[1];
                                        decodeBytes(zero, (byte) zero, count, nameOut);
                                        method = owner.getMethod((String) nameOut[0], Object.class, Object.class);
                                        cache.put(1146700402, method);
                                    }
                                    ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    error = e;
                                    break decode;
                                }
                            }
                        }
                    }
                    outArr[0] = new String(enc2);
                    return;
                }
                // The char is shift plus the raw encoded char, truncated to 16 bits by the cast.
                // For shift 261 and 'A' (65) it is 326. state.last keeps the raw encoded value.
                char c = enc2[index] = (char) (shift
                        + (state.last = enc[index]));
                int offset = CryptoProvider6.keyOffset;
                Map cache;
                char decoded;
                try {
                    Object[] args = new Object[2];
                    args[1] = offset;
                    args[0] = (int) c;
                    cache = MethodCache.cache;
                    // The cached method takes (int, int) and returns a Character. The stored char
                    // is replaced with that method's result for the shifted char and keyOffset.
                    Object method = cache.get(-1852852329);
                    if (method == null) {
                        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                        long cpuTime = android.os.Process.getElapsedCpuTime();
                        float maxVolume = AudioTrack.getMaxVolume();
                        Class owner = (Class) MethodCache.lookupClass(44
                                - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1),
                                (char) (46747 - (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1)),
                                (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 724);
                        byte zero = (byte) 0;
                        byte zero1 = zero;
                        Object[] nameOut = new Object[1];
                        decodeBytes(zero, zero1, (byte) (zero1 + 5), nameOut);
                        String name = (String) nameOut[0];
                        Class[] types = new Class[2];
                        types[1] = types[0] = int.class;
                        method = owner.getMethod(name, types);
                        cache.put(-1852852329, method);
                    }
                    decoded = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    error = e;
                    break;
                }
                enc2[index] = decoded;
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    // The same key, 1146700402, as in the reverse loop. This call is what advances
                    // state.index, so the loop depends on it to terminate.
                    Object method = cache.get(1146700402);
                    if (method == null) {
                        Class owner = (Class) MethodCache.lookupClass(40 - TextUtils.getTrimmedLength(""),
                                (char) KeyEvent.keyCodeFromString(""), -16776741 - Color.rgb(0, 0, 0));
                        byte zero = (byte) 0;
                        byte count = (byte) encodedData.length;
                        Object[] nameOut = new Object[1];
                        decodeBytes(zero, (byte) zero, count, nameOut);
                        method = owner.getMethod((String) nameOut[0], Object.class, Object.class);
                        cache.put(1146700402, method);
                    }
                    ((Method) method).invoke(null, args);
                    continue;
                } catch (Throwable e) {
                    error = e;
                }
                break;
            }
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Invoked by the static initializer right after initData, before the first decode.
     */
    static void initKeys() {
        keyOffset = -952213129;
        keyMask = -3776068673437798352L;
    }

    /**
     * Static entry point that lets ProviderInitAction trigger initEntries on a given provider. It
     * also steps indexA modulo 128.
     */
    static void runInitEntries(CryptoProvider6 provider) {
        int step = indexB + 7;
        indexA = step % 128;
        int marker = step % 2 != 0 ? 88 : 20;
        provider.initEntries();
        if (marker != 20) {
            try {
                int crash = 86 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    // Loads a class through the given class's loader, or through Class.forName when it has none.
    private static Class loadClass(Class cl, String name) {
        int step = indexB + 19;
        indexA = step % 128;
        int parity = step % 2;
        Class result;
        resolve: {
            try {
                if (parity == 0) {
                    // Taken on even parity. When the loader is absent, as for classes loaded by
                    // the bootstrap loader, the lookup falls back to ClassLoadAction under
                    // doPrivileged, which yields null instead of throwing on failure.
                    ClassLoader loader = cl.getClassLoader();
                    if (loader != null) {
                        return loader.loadClass(name);
                    }
                    result = (Class) AccessController.doPrivileged(new ClassLoadAction(name));
                    break resolve;
                }
                cl.getClassLoader();
            } catch (ClassNotFoundException e) {
                // A name the loader cannot find produces null. verifyEntries treats null as "skip
                // this entry".
                return null;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        int step1 = indexA + 61;
        indexB = step1 % 128;
        if (step1 % 2 == 0) {
            try {
                int crash = 38 / 0;
                return result;
            } catch (Throwable e) {
                throw e;
            }
        }
        return result;
    }

    // Loads and instantiates each listed class, failing with an InternalError if one cannot be created.
    private static void verifyEntries(String prefix, String[] entries) {
        int step = indexA + 117;
        int next = indexB = step % 128;
        int parity = step % 2;
        int step1 = next + 69;
        indexA = step1 % 128;
        int parity1 = step1 % 2;
        // Uses != rather than <. An empty array simply performs no iterations.
        for (int i = 0; i != entries.length; i++) {
            // The full class name is prefix + entry + a decoded suffix. The suffix is decoded
            // again on every iteration.
            StringBuilder builder = new StringBuilder().append(prefix).append(entries[i]);
            int start = 1 - TextUtils.indexOf("", "");
            int shift = 285 - Color.alpha(0);
            int length = (byte) KeyEvent.getModifierMetaStateMask() + 10;
            Object[] o = new Object[1];
            decodeChars(start, shift, false, "", length, o);
            StringBuilder name = builder.append(((String) o[0]).intern());
            Class c = loadClass(CryptoProvider6.class, name.toString());
            // A class that cannot be found is skipped without error. Only a class that loads but
            // cannot be instantiated raises InternalError.
            if (c != null) {
                try {
                    // newInstance needs an accessible no-argument constructor. A class that is not
                    // a CryptoService fails the cast with ClassCastException, which this handler
                    // also catches. The instance itself is not kept.
                    CryptoService service = (CryptoService) c.newInstance();
                } catch (Exception e) {
                    StringBuilder message = new StringBuilder();
                    float friction = ViewConfiguration.getScrollFriction();
                    int offset = friction > 0.0F ? 1 : friction == 0.0F ? 0 : -1;
                    Object[] prefixOut = new Object[1];
                    decodeString("",
                            offset, prefixOut);
                    StringBuilder message1 = message.append(((String) prefixOut[0]).intern()).append(prefix).append(entries[i]);
                    long cpuTime = android.os.Process.getElapsedCpuTime();
                    int start1 = (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1) + 6;
                    int shift1 = KeyEvent.keyCodeFromString("") + 271;
                    long packed = ExpandableListView.getPackedPositionForGroup(0);
                    int length1 = 12 - (packed < 0L ? -1 : packed == 0L ? 0 : 1);
                    Object[] suffixOut = new Object[1];
                    decodeChars(start1, shift1, true, "", length1, suffixOut);
                    // The message joins a decoded lead-in, the prefix, the entry, a decoded
                    // suffix, and the exception's toString.
                    String text = message1.append(((String) suffixOut[0]).intern()).append(e).toString();
                    throw new InternalError(text);
                }
            }
        }
    }

    final void initEntries() {
        int step = indexB + 25;
        indexA = step % 128;
        int parity = step % 2;
        int start = TextUtils.getOffsetBefore("", 0) + 4;
        int shift = 287 - TextUtils.getCapsMode("", 0, 0);
        int length = TextUtils.getTrimmedLength("") + 37;
        Object[] o = new Object[1];
        // Decodes the common package prefix that verifyEntries puts in front of every entry name.
        decodeChars(start, shift, false,
                "",
                length, o);
        verifyEntries(((String) o[0]).intern(), entries);
        int step1 = indexB + 81;
        indexA = step1 % 128;
        if (step1 % 2 == 0) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * super() must run first, so the name and info come from static fields already set by class
     * initialization. An InternalError from verifyEntries propagates out of doPrivileged and
     * aborts construction.
     */
    public CryptoProvider6() {
        super(providerName, 1.75, providerInfo);

        AccessController.doPrivileged(new ProviderInitAction(this));
    }

    // Builds a string from the encoded byte table into outArr[0].
    private static void decodeBytes(short start, short shift, short length, Object[] outArr) {
        // Reading of the table starts at 4 - shift * 2. The output has start * 3 + 1 bytes, so
        // start 0 yields a single byte written from the initial value without touching the table.
        int srcIndex = 4 - shift * 2;
        byte[] data = encodedData;
        int size = start * 3 + 1;
        int value = 113 - length;
        byte[] dec = new byte[size];
        int last = size - 1;
        int pos;
        if (data == null) {
            int next = srcIndex;
            next++;
            pos = 0;
            value = srcIndex + value;
            srcIndex = next;
        } else {
            pos = 0;
        }
        while (true) {
            // Each byte after the first is the previous byte plus the next table byte, truncated
            // to 8 bits. The running value carries across iterations.
            dec[pos] = (byte) value;
            if (pos == last) {
                // The String(byte[], int) constructor maps each byte to a char with high byte 0,
                // giving one char per byte in the 0–255 range.
                outArr[0] = new String(dec, 0);
                return;
            }
            pos++;
            byte b = data[srcIndex];
            srcIndex++;
            value = b + value;
        }
    }

    /**
     * Must be the first call of the static initializer, since decodeBytes reads encodedData.
     */
    static void initData() {
        encodedData = new byte[]{};
        seed = 139;
    }

    /**
     * The cast to T is erased at runtime, so the original throwable propagates unchanged. The
     * RuntimeException return type lets callers write throw rethrow(x) to satisfy flow analysis.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
