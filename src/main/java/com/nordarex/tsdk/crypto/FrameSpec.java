/*
 * Defines six fixed frame layouts. Each one pairs a decoded name with one of two size sets and a
 * Variant. The static initializer first fills the byte table, the long key and the char table. It
 * then decodes each name through decodeString and builds HEADER, BODY and FOOTER with layout 3,
 * and LENGTH, CHECK and TRAILER with layout 5, giving the three Variant values to both groups in
 * the same order. decodeString resolves its per-character helpers by reflection through
 * ClassResolver and caches each Method in the shared ClassResolver.methodCache map. The size
 * getters, and the aliases built on them, read per-instance sizes while stepping the static
 * counters stateA and stateB modulo 128.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Immutable layout whose constructor fixes every size and the sink from a layout code. The
 * constructor is private, so instances come only from the six static constants.
 */
public final class FrameSpec implements ByteSource4 {
    private final String name;
    /**
     * Holds the Variant the spec was built with, not a callable; getCallback returns it.
     */
    private final Variant callback;
    private final int sizeA;
    private final int sizeB;
    private final int sizeC;
    /**
     * sizeA + sizeB, set in the constructor.
     */
    private final int sizeAB;
    /**
     * Sum of all three sizes: 148 for layout 3, 196 for layout 5.
     */
    private final int sizeABC;
    /**
     * sizeB + sizeC: 80 for layout 3, 100 for layout 5.
     */
    private final int sizeBC;
    /**
     * StringDecoder9 for layout 3, StringDecoder10 for layout 5; getSink returns it.
     */
    private final ByteSink2 sink;
    public static final FrameSpec HEADER;
    public static final FrameSpec BODY;
    public static final FrameSpec FOOTER;
    public static final FrameSpec LENGTH;
    public static final FrameSpec CHECK;
    public static final FrameSpec TRAILER;
    /**
     * Source of the per-byte deltas added up by decodeMethodName; initBytes fills it before any
     * name is decoded.
     */
    private static byte[] methodNameTable = null;
    /**
     * Seed passed to the per-character mixing helper in decodeString for every position.
     */
    private static long longKey;
    /**
     * Encoded characters that decodeString reads at offset plus position.
     */
    private static char[] charTable;
    /**
     * cursor and nextCursor are stepped modulo 128 by decodeString, and stateA and stateB by the
     * getters and static helpers; none of them carries frame data.
     */
    private static int cursor;
    private static int nextCursor;
    private static int stateA;
    private static int stateB;
    private static int lengthPrefix = 0;

    /** Which of the three key layouts a spec uses. */
    enum Variant { PRIMARY, SECONDARY, TERTIARY }

    static {
        // Must run before the first decodeString call, because resolving a reflective helper calls
        // decodeMethodName, which reads methodNameTable.
        initBytes();
        cursor = 0;
        nextCursor = 1;
        stateA = 0;
        stateB = 1;
        // Sets longKey and charTable, both read by every decodeString call below.
        initLongKey();
        Object[] headerName = new Object[1];
        // Color.rgb(0, 0, 0) is 0xFF000000, so adding 16777216 gives a key of 0. A packed position
        // of 0 has type 0, so the length stays 19.
        decodeString(ExpandableListView.getPackedPositionType(0L) + 19, (ViewConfiguration.getKeyRepeatDelay() >> 16) + 58,
                (char) (Color.rgb(0, 0, 0) + 16777216), headerName);
        Variant primary;
        // Layout code 3 selects sizes 68, 32 and 48; intern returns the canonical instance of the
        // decoded name.
        HEADER = new FrameSpec(((String) headerName[0]).intern(), 3, primary = Variant.PRIMARY);
        Object[] bodyName = new Object[1];
        decodeString(View.combineMeasuredStates(0, 0) + 26, 77 - View.MeasureSpec.getMode(0),
                (char) (Color.rgb(0, 0, 0) + 16777216), bodyName);
        Variant secondary;
        BODY = new FrameSpec(((String) bodyName[0]).intern(), 3, secondary = Variant.SECONDARY);
        Object[] footerName = new Object[1];
        decodeString(22 - (ViewConfiguration.getWindowTouchSlop() >> 8), TextUtils.getOffsetAfter("", 0) + 103,
                (char) (android.os.Process.myPid() >> 22), footerName);
        Variant tertiary;
        FOOTER = new FrameSpec(((String) footerName[0]).intern(), 3, tertiary = Variant.TERTIARY);
        Object[] lengthName = new Object[1];
        decodeString(17 - (ViewConfiguration.getTouchSlop() >> 8), 124 - TextUtils.lastIndexOf("", '0', 0, 0),
                (char) ((ViewConfiguration.getKeyRepeatDelay() >> 16) + 39708), lengthName);
        // The Variant locals captured above are reused, so LENGTH, CHECK and TRAILER take
        // HEADER's, BODY's and FOOTER's Variants in turn, but with layout 5.
        LENGTH = new FrameSpec(((String) lengthName[0]).intern(), 5, primary);
        int checkLength = 24 - View.MeasureSpec.getMode(0);
        float scrollFriction = ViewConfiguration.getScrollFriction();
        // The sign of the scroll friction (-1, 0 or 1) is subtracted from 143; the platform's
        // positive friction gives 142.
        int checkOffset = 143 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        // A zero complex value converts to a zero fraction, so the sign term adds 0 to the key.
        char checkKey = (char) ((fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 49094);
        Object[] checkName = new Object[1];
        decodeString(checkLength, checkOffset, checkKey, checkName);
        CHECK = new FrameSpec(((String) checkName[0]).intern(), 5, secondary);
        Object[] trailerName = new Object[1];
        decodeString(ExpandableListView.getPackedPositionChild(0L) + 21, 166 - KeyEvent.getDeadChar(0, 0),
                (char) ((android.os.Process.myTid() >> 22) + 47894), trailerName);
        TRAILER = new FrameSpec(((String) trailerName[0]).intern(), 5, tertiary);
        int step = stateB + 89;
        stateA = step % 128;
        int parity = step % 2;
    }

    /**
     * Takes the FrameSpec from args[0] and returns its sizeA boxed as an Integer (68 or 96),
     * stepping stateA and stateB on the way.
     */
    private static Object unwrapSizeA(Object[] args) {
        FrameSpec frameSpec = (FrameSpec) args[0];
        int step = stateB + 87;
        int next = step % 128;
        stateA = next;
        int branch = step % 2 != 0 ? 31 : 92;
        int size = frameSpec.sizeA;
        if (branch != 92) {
            int ignored = 60 / 0;
        }
        next += 61;
        stateB = next % 128;
        int parity = next % 2;
        return size;
    }

    /**
     * Ignores b, j and index and forwards args unchanged to unwrapSizeA; getSize is the caller in
     * this class.
     */
    public static Object dispatch(Object[] args, int b, int j, int index) {
        return unwrapSizeA(args);
    }

    // Decodes a string from the char table, using helpers resolved and cached by reflection.
    private static void decodeString(int length, int offset, char key, Object[] result) {
        // Any failure from a reflected call breaks out of the loops. It is unwrapped to its cause
        // if it has one and rethrown unchecked through sneakyThrow.
        try {
            // The DecodeState object carries the shared position and is passed to the advance
            // helper as both of its arguments.
            DecodeState state = new DecodeState();
            long[] values = new long[length];
            state.position = 0;
            int step = nextCursor + 15;
            cursor = step % 128;
            int parity = step % 2;
            Throwable failure;
            // First phase, once per position: read the encoded char, widen it to a long with one
            // helper, mix it with position, longKey and key with a second, then advance with a
            // third.
            while (true) {
                // The loop never increments position itself. It relies on the advance helper
                // called at the end of each pass, so it ends only when that helper has moved
                // position to length.
                int index = state.position;
                if (index >= length) {
                    // Second phase: narrow each mixed long to a char, keeping its low 16 bits, and
                    // advance once per char. The String is built only after all length chars are
                    // set.
                    char[] chars = new char[length];
                    state.position = 0;
                    while (true) {
                        int charIndex = state.position;
                        if (charIndex >= length) {
                            result[0] = new String(chars);
                            return;
                        }
                        int innerStep = cursor + 95;
                        nextCursor = innerStep % 128;
                        int innerParity = innerStep % 2;
                        chars[charIndex] = (char) (int) values[charIndex];
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Map cache = ClassResolver.methodCache;
                            // Key -9173745 caches the advance helper shared with the first phase,
                            // so its class and method are resolved only once.
                            Object method = cache.get(-9173745);
                            if (method == null) {
                                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                Class type = (Class) ClassResolver.resolveClass(38
                                        - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                                        (char) (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                                        896 - View.combineMeasuredStates(0, 0));
                                byte zero = (byte) 0;
                                byte two = (byte) (zero + 2);
                                Object[] methodName = new Object[1];
                                // With count 0, decodeMethodName produces a one-character name.
                                decodeMethodName(zero, two, (byte) (two - 3), methodName);
                                method = type.getMethod((String) methodName[0], Object.class, Object.class);
                                cache.put(-9173745, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            // Leaving with failure set skips building the result and falls through
                            // to the rethrow after the outer loop.
                            failure = e;
                            break;
                        }
                    }
                    break;
                }
                char encoded = charTable[offset + index];
                Map cache;
                long decoded;
                try {
                    // The char is boxed as an Integer to match the int parameter of the looked-up
                    // helper.
                    Object[] args = {(int) encoded};
                    cache = ClassResolver.methodCache;
                    Object method = cache.get(1073987954);
                    if (method == null) {
                        float maxVolume = AudioTrack.getMaxVolume();
                        int typeLength = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 34;
                        char typeKey = (char) (Color.red(0) + 54922);
                        long uptimeMillis = SystemClock.uptimeMillis();
                        Class type = (Class) ClassResolver.resolveClass(typeLength, typeKey,
                                2694 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1));
                        byte zero = (byte) 0;
                        byte one = (byte) (zero + 1);
                        Object[] methodName = new Object[1];
                        decodeMethodName(zero, one, (byte) -one, methodName);
                        method = type.getMethod((String) methodName[0], int.class);
                        cache.put(1073987954, method);
                    }
                    decoded = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break;
                }
                long position = state.position;
                long seed = longKey;
                long mixed;
                try {
                    // The arguments follow the parameter list built below: long decoded, long
                    // position, long seed, int key.
                    Object[] args = new Object[4];
                    args[3] = (int) key;
                    args[2] = seed;
                    args[1] = position;
                    args[0] = decoded;
                    // cache was assigned in the widening step just above, so this lookup uses the
                    // same shared map.
                    Object method = cache.get(1625422853);
                    if (method == null) {
                        Class type = (Class) ClassResolver.resolveClass(47
                                - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                                (char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 60672),
                                2431 - (ViewConfiguration.getLongPressTimeout() >> 16));
                        byte zero = (byte) 0;
                        byte base = (byte) zero;
                        Object[] methodName = new Object[1];
                        decodeMethodName(zero, base, (byte) (base - 1), methodName);
                        String methodNameString = (String) methodName[0];
                        Class[] parameterTypes = new Class[4];
                        Class<Long> longType = long.class;
                        parameterTypes[0] = longType;
                        parameterTypes[1] = longType;
                        parameterTypes[2] = longType;
                        parameterTypes[3] = int.class;
                        // getMethod finds only public members, and invoke is called with a null
                        // target, so the resolved helper must be public and static.
                        method = type.getMethod(methodNameString, parameterTypes);
                        cache.put(1625422853, method);
                    }
                    mixed = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break;
                }
                values[index] = mixed;
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    Object method = cache.get(-9173745);
                    if (method == null) {
                        Class type = (Class) ClassResolver.resolveClass(TextUtils.lastIndexOf("", '0') + 39,
                                (char) View.MeasureSpec.getSize(0), (ViewConfiguration.getKeyRepeatDelay() >> 16) + 896);
                        byte zero = (byte) 0;
                        byte two = (byte) (zero + 2);
                        Object[] methodName = new Object[1];
                        decodeMethodName(zero, two, (byte) (two - 3), methodName);
                        method = type.getMethod((String) methodName[0], Object.class, Object.class);
                        cache.put(-9173745, method);
                    }
                    ((Method) method).invoke(null, args);
                    // The next position starts only after the advance call succeeds; a failure
                    // falls through to the break below.
                    continue;
                } catch (Throwable e) {
                    failure = e;
                }
                break;
            }
            // Method.invoke wraps a helper's exception in InvocationTargetException, so the cause
            // is rethrown when present. Otherwise the failure itself is rethrown, for example a
            // lookup error.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            // sneakyThrow rethrows without wrapping; the throw keyword here only satisfies the
            // compiler.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns 112 or 32 depending on the parity of stateA + 117, and returns only when stateA + 51
     * is odd. With stateA 0, step 117 is odd, so the value is 32, and 51 is odd, so it returns 32
     * and leaves stateB at 51.
     */
    static int nextMarker() {
        int counter = stateA;
        int step = counter + 117;
        stateB = step % 128;
        int value = step % 2 == 0 ? 112 : 32;
        counter += 51;
        stateB = counter % 128;
        if (counter % 2 != 0) {
            return value;
        }
        throw null;
    }

    /**
     * Returns 32 or 2 depending on the parity of stateB + 41. With stateB 51, step 92 is even,
     * giving 32; then 92 + 81 = 173 is odd, so it returns 32 and sets stateB to 45.
     */
    static int nextFlag() {
        int step = stateB + 41;
        int next = step % 128;
        stateA = next;
        int value = step % 2 == 0 ? 32 : 2;
        next += 81;
        stateB = next % 128;
        if (next % 2 != 0) {
            return value;
        }
        throw null;
    }

    /**
     * Returns sizeBC only when stateA + 29 is odd. With stateA 0, step 29 qualifies and returns 80
     * for layout 3.
     */
    final int getSizeBC() {
        int counter = stateA;
        int step = counter + 29;
        stateB = step % 128;
        if (step % 2 != 0) {
            int size = this.sizeBC;
            counter += 59;
            stateB = counter % 128;
            int parity = counter % 2;
            return size;
        }
        throw null;
    }

    /**
     * Returns sizeABC only when stateA + 117 is odd. With stateA 0 it returns 148 for layout 3 or
     * 196 for layout 5.
     */
    final int getSizeABC() {
        int counter = stateA;
        int step = counter + 117;
        stateB = step % 128;
        if (step % 2 != 0) {
            int size = this.sizeABC;
            counter += 15;
            stateB = counter % 128;
            int parity = counter % 2;
            return size;
        }
        throw null;
    }

    /**
     * Returns the sink only when stateB + 109 is even. With stateB 1, step 110 qualifies.
     */
    final ByteSink2 getSink() {
        int step = stateB + 109;
        stateA = step % 128;
        if (step % 2 == 0) {
            return sink;
        }
        throw null;
    }

    /**
     * Returns sizeC only when (stateA + 111) % 128 + 71 is even. With stateA 0 that is 111 + 71 =
     * 182, so it returns 48 or 64.
     */
    final int getSizeC() {
        int step = stateA + 111;
        int next = stateB = step % 128;
        int parity = step % 2;
        int size = this.sizeC;
        int nextStep = next + 71;
        stateA = nextStep % 128;
        if (nextStep % 2 == 0) {
            return size;
        }
        throw null;
    }

    /**
     * Returns sizeB (32 or 36) on every call; the counter updates never affect the result.
     */
    final int getSizeB() {
        int counter = stateA;
        int step = counter + 73;
        stateB = step % 128;
        int parity = step % 2;
        int size = this.sizeB;
        int nextStep = counter + 41;
        stateB = nextStep % 128;
        int nextParity = nextStep % 2;
        return size;
    }

    /**
     * Wraps this spec in the argument array for dispatch and unboxes the Integer it returns.
     * dispatch reads only args, so the result is sizeA.
     */
    public final int getSize() {
        return ((Integer) dispatch(new Object[]{this}, -492283178, 492283178, System.identityHashCode(this))).intValue();
    }

    /**
     * Alias for sizeB.
     */
    final int depth() {
        return getSizeB();
    }

    /**
     * Alias for sizeC.
     */
    final int planes() {
        return getSizeC();
    }

    /**
     * Alias for sizeBC: 80 or 100.
     */
    final int matrixCount() {
        return getSizeBC();
    }

    /**
     * Alias for sizeABC: 148 or 196.
     */
    final int matrixSize() {
        return getSizeABC();
    }

    /**
     * Returns the Variant only when (stateA + 31) % 128 + 25 is even. With stateA 0, 31 + 25 = 56
     * qualifies.
     */
    final Variant getCallback() {
        int step = stateA + 31;
        int next = stateB = step % 128;
        int parity = step % 2;
        Variant callback = this.callback;
        int nextStep = next + 25;
        stateA = nextStep % 128;
        if (nextStep % 2 == 0) {
            return callback;
        }
        throw null;
    }

    /**
     * Called from the static initializer before any name is decoded, because decodeString reads
     * both fields.
     */
    static void initLongKey() {
        longKey = -1512406178146946687L;
        charTable = new char[]{};
    }

    /**
     * The layout code picks one of two fixed size sets and a sink type. Any other code, such as 4,
     * decodes an error message and throws IllegalArgumentException before any derived field is
     * set.
     */
    private FrameSpec(String str, int sum, Variant callback) {
        this.name = str;
        switch (sum) {
            case 3:
                this.sizeA = 68;
                this.sizeB = 32;
                this.sizeC = 48;
                this.sink = new StringDecoder9();
                break;
            case 5:
                this.sizeA = 96;
                this.sizeB = 36;
                this.sizeC = 64;
                this.sink = new StringDecoder10();
                break;
            default:
                Object[] message = new Object[1];
                decodeString(Color.rgb(0, 0, 0) + 16777274, android.os.Process.getThreadPriority(0) + 20 >> 6,
                        (char) (-1 - TextUtils.indexOf("", '0')), message);
                throw new IllegalArgumentException(((String) message[0]).intern());
        }
        // The sums are computed after the switch so they follow the chosen set: code 3 gives
        // sizeAB 100, sizeABC 148 and sizeBC 80; code 5 gives 132, 196 and 100.
        int sizeA = this.sizeA;
        int sizeB = this.sizeB;
        this.sizeAB = sizeA + sizeB;
        int sizeC = this.sizeC;
        this.sizeABC = sizeA + sizeB + sizeC;
        this.sizeBC = sizeB + sizeC;
        this.callback = callback;
    }

    // Builds a reflective member name from the byte table.
    private static void decodeMethodName(int count, short base, byte start, Object[] result) {
        // The length is count * 4 + 1, so count 0 gives one byte and the loop returns before it
        // reads the table.
        int index = start + 4;
        int length = count * 4 + 1;
        byte[] table = methodNameTable;
        int value = base + 99;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int position = 0;
        // When the table is null, the first byte comes from last + index instead of base. Each
        // later byte adds the next table entry to the previous value, making the bytes a running
        // sum.
        if (table == null) {
            value = last + index;
        }
        while (true) {
            bytes[position] = (byte) value;
            index++;
            int next = position + 1;
            if (position == last) {
                // The hibyte constructor with hibyte 0 maps each byte b to the char (b & 0xff), so
                // no charset is involved.
                result[0] = new String(bytes, 0);
                return;
            }
            byte delta = table[index];
            position = next;
            value = delta + value;
        }
    }

    /**
     * Runs first in the static initializer so that decodeMethodName finds a non-null table.
     */
    static void initBytes() {
        methodNameTable = new byte[]{};
        lengthPrefix = 60;
    }

    /**
     * Erasure makes the cast to T unchecked, so a checked Throwable escapes without being
     * declared. The RuntimeException return type lets callers write throw sneakyThrow(...), and
     * the method never actually returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
