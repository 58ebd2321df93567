/*
 * Builds six constant instances when the class loads, each pairing a string produced by decode
 * with an int and a boolean, and hands the string back through getValue. decode runs each input
 * char through three stages: it adds an offset, passes the char through a static method found by
 * reflection together with seed, and steps a shared DecodeState through a second reflective
 * method. It can then rotate the char array and reverse it. decodeBytes builds the reflective
 * method names from encodedBytes, and the lookups are cached in ReflectionCache.methodCache. The
 * static block must fill encodedBytes and seed before its first decode call.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

public final class EncodedStrings {

    /**
     * Shared counters that decode advances modulo 128. Each new value is derived from the other
     * counter.
     */
    private static int counterA;
    private static int counterB;

    /**
     * Source bytes that decodeBytes reads after its first output byte. initEncodedBytes assigns
     * this array.
     */
    private static byte[] encodedBytes;
    private static int keyBase;
    /**
     * Second int argument passed to the per-character transform for every char. initSeed sets it,
     * and the static block calls initSeed before the first decode.
     */
    private static int seed;
    /**
     * Counter pair shared by the static block and getValue, each kept in the range 0 to 127 by %
     * 128.
     */
    private static int stepIndex;
    private static int stepNext;

    /**
     * Assigned only in the static block, in declaration order, after initEncodedBytes and initSeed
     * have run.
     */
    public static final EncodedStrings ENCODED_1;
    public static final EncodedStrings ENCODED_2;
    public static final EncodedStrings ENCODED_3;
    public static final EncodedStrings ENCODED_4;
    public static final EncodedStrings ENCODED_5;
    public static final EncodedStrings ENCODED_6;

    static {
        // This must run before any decode call, because a cache miss in decode reaches
        // decodeBytes, which reads encodedBytes.
        initEncodedBytes();
        counterA = 0;
        counterB = 1;
        stepIndex = 0;
        stepNext = 1;

        initSeed();
        double quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        Object[] out = new Object[1];
        // Each argument is a small constant adjusted by a platform call. Comparisons such as
        // quartSec > 0.0 fold the call's result into -1, 0 or 1. The arguments are, in order, the
        // rotation amount, the offset added to each char, the reverse flag, the input and the
        // number of chars to produce.
        decode(5 - (quartSec > 0.0 ? 1 : quartSec == 0.0 ? 0 : -1), 169 - TextUtils.getTrimmedLength(""), true, "", TextUtils.indexOf("", "", 0, 0) + 10, out);
        ENCODED_1 = new EncodedStrings(((String) out[0]).intern(), 2, false);
        float maxVolume = AudioTrack.getMaxVolume();
        long elapsed = SystemClock.elapsedRealtime();
        out = new Object[1];
        decode(5 - (maxVolume > 0.0f ? 1 : maxVolume == 0.0f ? 0 : -1), 165 + (elapsed < 0 ? -1 : elapsed == 0 ? 0 : 1), false, "", (ViewConfiguration.getEdgeSlop() >> 16) + 14, out);
        ENCODED_2 = new EncodedStrings(((String) out[0]).intern(), 2, true);
        float pointLength = PointF.length(0.0f, 0.0f);
        out = new Object[1];
        decode(7 + (pointLength > 0.0f ? 1 : pointLength == 0.0f ? 0 : -1), 170 - KeyEvent.normalizeMetaState(0), true, "", TextUtils.indexOf("", '0', 0) + 11, out);
        ENCODED_3 = new EncodedStrings(((String) out[0]).intern(), 3, false);
        float secondLength = PointF.length(0.0f, 0.0f);
        int secondOffset = 165 - TextUtils.indexOf("", '0', 0);
        float complex = TypedValue.complexToFloat(0);
        out = new Object[1];
        decode(7 - (secondLength > 0.0f ? 1 : secondLength == 0.0f ? 0 : -1), secondOffset, false, "", 14 + (complex > 0.0f ? 1 : complex == 0.0f ? 0 : -1), out);
        ENCODED_4 = new EncodedStrings(((String) out[0]).intern(), 3, true);
        out = new Object[1];
        decode(TextUtils.indexOf("", "", 0) + 4, 169 - MotionEvent.axisFromString(""), true, "", (ViewConfiguration.getJumpTapTimeout() >> 16) + 10, out);
        ENCODED_5 = new EncodedStrings(((String) out[0]).intern(), 5, false);
        long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        out = new Object[1];
        decode(9 + (actionKeyTimeout < 0 ? -1 : actionKeyTimeout == 0 ? 0 : 1), 166 - View.resolveSizeAndState(0, 0, 0), true, "", 14 + Color.argb(0, 0, 0, 0), out);
        ENCODED_6 = new EncodedStrings(((String) out[0]).intern(), 5, true);
        // Starting from stepNext = 1 set above, i is 34, so stepIndex becomes 34 and the even
        // value skips the throw.
        int i = stepNext + 33;
        stepIndex = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
    }


    /**
     * The decoded, interned string that getValue returns.
     */
    private final String value;
    private final int kind;
    private final boolean flag;


    // The per-character transform and the index step are resolved reflectively and cached by key.
    private static void decode(int shift, int length, boolean flag, String input, int keyLen, Object[] out) {
        try {
            try {
                char[] in;
                if (input != null) {
                    int i = counterB + 111;
                    counterA = i % 128;
                    if (i % 2 != 0) {
                        input.toCharArray();
                        throw null;
                    }
                    in = input.toCharArray();
                } else {
                    in = null;
                }
                // DecodeState carries index, value and shift, and it is passed to the reflective
                // step method as both of its arguments.
                DecodeState state = new DecodeState();
                char[] temp = new char[keyLen];
                state.index = 0;
                // The loop body has no increment of its own. The loop ends only because the
                // reflective call at the end changes state.index.
                while (state.index < keyLen) {
                    int index = state.index;
                    // First stage: the char is widened by adding length. The raw char is also
                    // stored in state.value before the transform replaces temp[index].
                    char shifted = temp[index] = (char) (length + (state.value = in[index]));
                    Object[] transformArgs = new Object[]{(int) shifted, seed};
                    Map cache = ReflectionCache.methodCache;
                    // The method is looked up once per key and then reused from the shared cache
                    // on later chars and later decode calls.
                    Object transform = cache.get(-1852852329);
                    if (transform == null) {
                        Class<?> owner = (Class<?>) ReflectionCache.loadClass(44 - View.MeasureSpec.getMode(0),
                                (char) (46745 - TextUtils.lastIndexOf("", '0', 0)),
                                724 - android.os.Process.getGidForName(""));
                        Object[] name = new Object[1];
                        // The method name comes from decodeBytes. Its length is 1 - 2 * lenFactor,
                        // so a factor of zero gives a one-char name.
                        decodeBytes((byte) 0, (byte) 1, (byte) 0, name);
                        transform = owner.getMethod((String) name[0], int.class, int.class);
                        cache.put(-1852852329, transform);
                    }
                    // Method.invoke boxes the return value, so the transform must return a char
                    // for this Character cast to succeed.
                    temp[index] = (Character) ((Method) transform).invoke(null, transformArgs);
                    Object advance = cache.get(1146700402);
                    if (advance == null) {
                        int classKey = TextUtils.indexOf("", '0') + 41;
                        char classChar = (char) Gravity.getAbsoluteGravity(0, 0);
                        long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
                        Class<?> owner = (Class<?>) ReflectionCache.loadClass(classKey, classChar,
                                (zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1) + 474);
                        Object[] name = new Object[1];
                        decodeBytes((byte) 0, (byte) 0, (byte) 0, name);
                        advance = owner.getMethod((String) name[0], Object.class, Object.class);
                        cache.put(1146700402, advance);
                    }
                    ((Method) advance).invoke(null, state, state);
                }
                // This performs a left rotation by shift. With keyLen 10 and shift 4, temp becomes
                // rotated[4..9] followed by rotated[0..3]. The shift must not exceed keyLen, or
                // the arraycopy lengths go negative.
                if (shift > 0) {
                    int i = counterA + 7;
                    counterB = i % 128;
                    int parity = i % 2;
                    state.shift = shift;
                    char[] rotated = new char[keyLen];
                    System.arraycopy(temp, 0, rotated, 0, keyLen);
                    System.arraycopy(rotated, 0, temp, keyLen - state.shift, state.shift);
                    System.arraycopy(rotated, state.shift, temp, 0, keyLen - state.shift);
                }

                // Reversal writes temp[keyLen - 1 - i] into position i. It uses the same
                // reflective step to advance state.index.
                if (flag) {
                    char[] reversed = new char[keyLen];
                    state.index = 0;
                    while (state.index < keyLen) {
                        int index = state.index;
                        reversed[index] = temp[(keyLen - index) - 1];
                        Map cache = ReflectionCache.methodCache;
                        Object advance = cache.get(1146700402);
                        if (advance == null) {
                            Class<?> owner = (Class<?>) ReflectionCache.loadClass(Color.alpha(0) + 40,
                                    (char) (ViewConfiguration.getLongPressTimeout() >> 16),
                                    475 - Color.alpha(0));
                            Object[] name = new Object[1];
                            decodeBytes((byte) 0, (byte) 0, (byte) 0, name);
                            advance = owner.getMethod((String) name[0], Object.class, Object.class);
                            cache.put(1146700402, advance);
                        }
                        ((Method) advance).invoke(null, state, state);
                    }
                    temp = reversed;
                }
                out[0] = new String(temp);
            } catch (Throwable e) {
                // Reflective calls wrap the thrown exception in InvocationTargetException, so the
                // cause is rethrown when one is present.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        } catch (Throwable thrown) {
            // sneakyThrow lets checked throwables escape even though decode declares none.
            throw sneakyThrow(thrown);
        }
    }

    private EncodedStrings(String value, int kind, boolean flag) {
        this.value = value;
        this.kind = kind;
        this.flag = flag;
    }

    /**
     * Emits 1 - 2 * lenFactor bytes. The first byte is 109 - lenOffset. Each later byte subtracts
     * keyStream[keyIndex] from the running value, starting at keyIndex 4 - 2 * keyOffset.
     */
    private static void decodeBytes(byte keyOffset, int lenOffset, int lenFactor, Object[] out) {
        int keyIndex = 4 - ((keyOffset << 1));
        int length = 109 - lenOffset;
        byte[] keyStream = encodedBytes;
        int resultLen = 1 - (lenFactor << 1);
        byte[] temp = new byte[resultLen];
        int index = -1;
        int last = resultLen - 1;
        // When no key bytes are present, the start value and the index are adjusted. When the
        // result has one byte, the loop returns before keyStream is read.
        if (keyStream == null) {
            length += -last;
            keyIndex++;
            index = -1;
        }
        while (true) {
            index++;
            temp[index] = (byte) length;
            if (index == last) {
                // The hibyte constructor with 0 maps each byte to the char 0 to 255 given by its
                // unsigned value.
                out[0] = new String(temp, 0);
                return;
            }
            length += -keyStream[keyIndex];
            keyIndex++;
        }
    }

    static void initEncodedBytes() {
        encodedBytes = new byte[]{
        };
        keyBase = 191;
    }

    static void initSeed() {
        seed = -952213106;
    }


    /**
     * Advances the stepIndex/stepNext pair before returning the stored string.
     */
    public final String getValue() {
        int i = stepIndex + 97;
        stepNext = i % 128;
        int j = i % 2;
        String value = this.value;
        int k = stepNext + 57;
        stepIndex = k % 128;
        if (k % 2 != 0) {
            throw null;
        }
        return value;
    }

    /**
     * The unchecked cast to T, which is inferred as an unchecked type at the call site, lets any
     * Throwable be thrown without a throws clause. The declared return type lets callers write
     * throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
