/*
 * Builds six shared StringConstants instances during class initialisation, each pairing a decoded,
 * interned string with eight fixed integers. Each string comes from decodeString, which turns the
 * char array from DecodeState.prepare into output characters by calling decoder methods found
 * through reflection and cached in ReflectionCache.methods. decodeName supplies one of those
 * method names from a byte table. initEncodedNameTable and initDecodeKey must run before the first
 * decode, which is why the static block calls them first.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

public final class StringConstants implements ExtendedSource {
    private static byte[] encodedNameTable = null;
    private static int nameTableKey = 0;
    /**
     * Set by initDecodeKey and passed unchanged as the third decoder argument; XORed with a
     * constant, it also goes to DecodeState.prepare.
     */
    private static long decodeKey;
    /**
     * decodeString steps decodeCounter and decodeCounterAlt to choose its branch, and the static
     * block steps counter and counterAlt once in the same way.
     */
    private static int decodeCounterAlt;
    private static int decodeCounter;
    private static int counter;
    private static int counterAlt;

    public static final StringConstants DIVIDER_PADDING;
    public static final StringConstants LABEL_Y;
    public static final StringConstants LABEL_X;
    public static final StringConstants TINT_BLEND_MODE;
    public static final StringConstants FOCUS_CHANGE;
    public static final StringConstants LAYOUT_ANIMATION;

    private final String value;
    private final int firstParameter;
    private final int secondParameter;
    private final int thirdParameter;
    private final int fourthParameter;
    private final int fifthParameter;
    private final int sixthParameter;
    private final int seventhParameter;
    private final int eighthParameter;

    private StringConstants(String value, int firstParameter, int secondParameter, int thirdParameter,
            int fourthParameter, int fifthParameter, int sixthParameter, int seventhParameter,
            int eighthParameter) {
        this.value = value;
        this.firstParameter = firstParameter;
        this.secondParameter = secondParameter;
        this.thirdParameter = thirdParameter;
        this.fourthParameter = fourthParameter;
        this.fifthParameter = fifthParameter;
        this.sixthParameter = sixthParameter;
        this.seventhParameter = seventhParameter;
        this.eighthParameter = eighthParameter;
    }

    static {
        // The table and key must be in place before any decodeString call below, and the counter
        // resets fix the branch that each decode takes.
        initEncodedNameTable();
        decodeCounterAlt = 0;
        decodeCounter = 1;
        counter = 0;
        counterAlt = 1;
        initDecodeKey();
        // Color.rgb(0, 0, 0) is 0xFF000000, that is -16777216, so this seed works out to 1.
        int dividerPaddingSeed = -16777215 - Color.rgb(0, 0, 0);
        Object[] dividerPaddingName = new Object[1];
        decodeString("", dividerPaddingSeed, dividerPaddingName);
        DIVIDER_PADDING = new StringConstants(((String) dividerPaddingName[0]).intern(), 653, 4621, 288, 994, 865,
                994, 1518, 16);
        // Each seed below comes from a platform value that normally gives 1. A delay under 65536
        // shifted right by 16 is 0, a positive clock or timeout has sign 1, and indexOf on an
        // empty string is -1.
        int labelYSeed = 1 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
        Object[] labelYName = new Object[1];
        decodeString("", labelYSeed, labelYName);
        LABEL_Y = new StringConstants(((String) labelYName[0]).intern(), 761, 4591, 286, 1158, 1007, 1158, 1763, 16);
        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
        int labelXSeed = elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1;
        Object[] labelXName = new Object[1];
        decodeString("", labelXSeed, labelXName);
        LABEL_X = new StringConstants(((String) labelXName[0]).intern(), 857, 5167, 322, 1322, 1152, 1322, 1999, 16);
        int tintBlendModeSeed = 1 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
        Object[] tintBlendModeName = new Object[1];
        decodeString("", tintBlendModeSeed, tintBlendModeName);
        TINT_BLEND_MODE = new StringConstants(((String) tintBlendModeName[0]).intern(), 953, 6343, 396, 1505, 1317,
                1505, 2254, 24);
        int focusChangeSeed = -TextUtils.indexOf("", '0', 0);
        Object[] focusChangeName = new Object[1];
        decodeString("", focusChangeSeed, focusChangeName);
        FOCUS_CHANGE = new StringConstants(((String) focusChangeName[0]).intern(), 1013, 7177, 448, 1623, 1423, 1623,
                2417, 24);
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        int layoutAnimationSeed = globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1;
        Object[] layoutAnimationName = new Object[1];
        decodeString("", layoutAnimationSeed, layoutAnimationName);
        LAYOUT_ANIMATION = new StringConstants(((String) layoutAnimationName[0]).intern(), 1277, 7879, 492, 2067,
                1815, 2067, 3059, 32);
        // counter is 0 here, so step is 97, which is odd and picks 78, letting initialisation
        // finish with counterAlt set to 97.
        int step = counter + 97;
        counterAlt = step % 128;
        if ((step % 2 == 0 ? 71 : 78) == 71) {
            try {
                throw null;
            } catch (Throwable throwable) {
                throw throwable;
            }
        }
    }

    // Decodes an obfuscated string literal into result[0], resolving the decoder methods reflectively.
    private static void decodeString(String encoded, int seed, Object[] result) {
        try {
            // Starting from decodeCounter = 1, step runs 32, 64, 96, 128 and back to 32 across
            // calls, because decodeCounter is reset to (step % 128) + 1 below. Every one of these
            // values is even, so the decode path runs for all six constants.
            int step = decodeCounter + 31;
            int stepMod = decodeCounterAlt = step % 128;
            if ((step % 2 != 0 ? 1 : 0) == 0) {
                Object chars;
                if (encoded != null) {
                    int nextStep = stepMod + 1;
                    decodeCounter = nextStep % 128;
                    int parity = nextStep % 2;
                    chars = encoded.toCharArray();
                } else {
                    chars = encoded;
                }
                char[] input = (char[]) chars;
                DecodeState state = new DecodeState();
                // The first four chars of buffer serve as a rolling key and are dropped from the
                // result, so decoding starts at index 4.
                char[] buffer = DecodeState.prepare(StringConstants.decodeKey ^ 0x25344a1df206043bL, input, seed);
                state.index = 4;
                while (true) {
                    int index = state.index;
                    if ((index < buffer.length ? 0 : 1) == 1) {
                        break;
                    }
                    // position counts output characters from 0. Each char is XORed with one of the
                    // four leading chars chosen by index % 4, so index 4 uses buffer[0], index 5
                    // uses buffer[1], and index 8 wraps back to buffer[0].
                    int position = state.position = index - 4;
                    long mixed = buffer[index] ^ buffer[index % 4];
                    long offset = position;
                    long key = StringConstants.decodeKey;
                    Throwable failure;
                    decode: {
                        Map methodCache;
                        char decoded;
                        try {
                            Object[] args = new Object[3];
                            args[2] = key;
                            args[1] = offset;
                            args[0] = mixed;
                            methodCache = ReflectionCache.methods;
                            // Each decoder method is looked up once and cached under a fixed
                            // integer key, so later characters and later constants skip class
                            // loading and getMethod.
                            Object method = methodCache.get(-45983516);
                            if (method == null) {
                                long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                int nameLength = 36
                                        - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1);
                                char nameKey = (char) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 54922);
                                float maxVolume = AudioTrack.getMaxVolume();
                                Class decoderClass = (Class) ReflectionCache.loadClass(nameLength, nameKey,
                                        (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 2692);
                                byte zero = (byte) 0;
                                byte zeroCopy = (byte) zero;
                                Object[] nameResult = new Object[1];
                                // With all three arguments zero, decodeName computes a length of 1
                                // and returns after writing its single byte, without reading the
                                // table.
                                decodeName(zero, zeroCopy, (byte) zeroCopy, nameResult);
                                String methodName = (String) nameResult[0];
                                Class[] parameterTypes = new Class[3];
                                Class<Long> longType = long.class;
                                parameterTypes[0] = longType;
                                parameterTypes[1] = longType;
                                parameterTypes[2] = longType;
                                method = decoderClass.getMethod(methodName, parameterTypes);
                                methodCache.put(-45983516, method);
                            }
                            // A static method is expected, since invoke gets a null receiver. The
                            // three longs go in boxed, and the Character result is unboxed into
                            // decoded.
                            decoded = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break decode;
                        }
                        // The decoded char overwrites its input slot in place, so the final String
                        // is read straight from buffer.
                        buffer[index] = decoded;
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            // Nothing in this loop advances state.index itself, so the loop relies
                            // on this reflective call to move it toward buffer.length; continue
                            // then re-reads the index.
                            args[0] = state;
                            Object method = methodCache.get(2129558084);
                            if (method == null) {
                                method = ((Class) ReflectionCache.loadClass(50 - TextUtils.indexOf("", '0'),
                                        (char) (MotionEvent.axisFromString("") + 1),
                                        (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 92))
                                        .getMethod("", Object.class, Object.class);
                                methodCache.put(2129558084, method);
                            }
                            ((Method) method).invoke(null, args);
                            continue;
                        } catch (Throwable thrown) {
                            failure = thrown;
                        }
                    }
                    // Reflective failures usually arrive wrapped in InvocationTargetException, so
                    // the underlying cause is rethrown when present, and otherwise the failure
                    // itself.
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                // Skips the four leading key chars, so a buffer of exactly four chars yields an
                // empty string.
                result[0] = new String(buffer, 4, buffer.length - 4);
                return;
            }
            try {
                throw null;
            } catch (Throwable throwable) {
                throw throwable;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static void initDecodeKey() {
        decodeKey = -6969626834546414856L;
    }

    // Builds a reflective method name from the encoded name table into result[0].
    private static void decodeName(int start, short lengthSeed, int valueSeed, Object[] result) {
        // The first output byte is value itself, and every later byte subtracts the next table
        // byte from the running value. For example, a start of 10 with table deltas 3 then -2
        // gives 10, 7, 9. A lengthSeed of 0 gives length 1, and -1 gives 3.
        int length = 1 - lengthSeed * 2;
        byte[] table = encodedNameTable;
        int value = valueSeed * 3 + 113;
        int position = start * 3 + 4;
        byte[] name = new byte[length];
        int count;
        // A null table moves position one step ahead and lowers value by the old position before
        // the first byte is written.
        if (table == null) {
            int next = position;
            next++;
            count = 0;
            value = -position + value;
            position = next;
        } else {
            count = 0;
        }
        while (true) {
            int next = count + 1;
            name[count] = (byte) value;
            if (next == length) {
                // A hibyte of 0 maps each byte b to char (b & 0xFF), so no charset is involved.
                result[0] = new String(name, 0);
                return;
            }
            byte delta = table[position];
            position++;
            count = next;
            value = -delta + value;
        }
    }

    static void initEncodedNameTable() {
        encodedNameTable = new byte[]{};
        nameTableKey = 104;
    }

    /**
     * Type erasure lets the cast to T pass unchecked, so any throwable, checked or not, propagates
     * without being declared. The RuntimeException return type lets callers write throw
     * rethrow(...) as a statement that ends their control flow.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
