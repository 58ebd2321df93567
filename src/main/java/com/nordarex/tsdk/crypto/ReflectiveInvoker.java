/*
 * Holds an int given to the constructor and builds the name for the base constructor with
 * transformChars. transformChars fills a count-length char array. Each input char is offset and
 * then mapped, together with constantY, by a method found through reflection. A second reflected
 * method advances the shared cursor. Afterwards the array is optionally rotated by shift and
 * reversed. Resolved Method objects are cached in ReflectionCache.methodCache under fixed integer
 * keys, and buildMethodName gives the names used for lookup. Failures are unwrapped to their cause
 * and rethrown unchecked.
 */
package com.nordarex.tsdk.crypto;

import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

public final class ReflectiveInvoker extends Session2 {

    /**
     * Table read by buildMethodName; it is assigned in initTables during static initialization.
     */
    private static byte[] encodedBytes = null;
    private static int encodedSeed;
    /**
     * guardA and guardB are updated inside transformChars but do not affect its output.
     */
    private static int guardA;
    private static int guardB;
    private static int stateC;
    private static int stateD;
    /**
     * Passed as the second int argument to the mapper method for every char.
     */
    private static int constantY;
    private final int value;

    static {
        // This runs during class initialization, before any constructor, so encodedBytes is set
        // before sessionName calls buildMethodName.
        initTables();
        guardA = 0;
        guardB = 1;
        stateC = 0;
        stateD = 1;
        constantY = -952213165;
    }

    public ReflectiveInvoker(int value) {
        super(sessionName());
        this.value = value;
    }

    // Decodes the name handed to the base constructor.
    private static String sessionName() {
        int shift = TextUtils.lastIndexOf("", '0', 0, 0) + 28;
        int offset = 245 - TextUtils.indexOf("", "", 0, 0);
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        // The sign of the timeout (-1, 0 or 1) plus 37 makes count 36, 37 or 38.
        int count = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 37;
        Object[] out = new Object[1];
        transformChars(shift, offset, true,
                "",
                count, out);
        // intern returns the canonical String instance for the decoded value.
        return ((String) out[0]).intern();
    }

    public final int getValue() {
        // stateD is never written here, so from its initial 1 the step is 76, which is even, and
        // counter + 21 is 22, also even, so the stored value is returned; stateC alone is updated.
        int counter = stateD;
        int step = counter + 75;
        stateC = step % 128;
        int parity = step % 2;
        int fallback = 0;
        if ((parity != 0 ? 0 : 1) != 0) {
            int value = this.value;
            counter += 21;
            stateC = counter % 128;
            if ((counter % 2 == 0 ? 1 : fallback) == 1) {
                return value;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    static void initTables() {
        encodedBytes = new byte[]{};
        encodedSeed = 45;
    }

    // Shifts each char by the offset, maps it through a reflectively resolved method,
    // then optionally rotates and reverses the result.
    private static void transformChars(int shift, int offset, boolean reverse, String text, int count, Object[] out) {
        try {
            Object source;
            // With null text and count 0, no char is read and out[0] becomes an empty string. With
            // count above 0, the chars[index] read throws a NullPointerException, which the outer
            // catch rethrows.
            if (text != null) {
                int step = guardA + 61;
                guardB = step % 128;
                int parity = step % 2;
                source = text.toCharArray();
            } else {
                source = text;
            }
            char[] chars = (char[]) source;
            CharCursor target = new CharCursor();
            // Only the first count chars of text are read; a text shorter than count fails on the
            // array read.
            char[] accumulator = new char[count];
            // target.index is the loop counter, and only the reflected advance call moves it; this
            // loop never increments it.
            target.index = 0;
            Throwable failure;
            decode:
            while (true) {
                int index = target.index;
                // When the cursor reaches count, decoding is complete and the optional rotation
                // and reversal run.
                if ((index < count ? 1 : 0) != 1) {
                    if (shift > 0) {
                        target.shift = shift;
                        char[] rotated = new char[count];
                        System.arraycopy(accumulator, 0, rotated, 0, count);
                        int tail = target.shift;
                        // This rotates left by shift, so new[i] = old[i + shift]; for example,
                        // count 5 and shift 2 turn abcde into cdeab. shift must not exceed count.
                        System.arraycopy(rotated, 0, accumulator, count - tail, tail);
                        int head = target.shift;
                        System.arraycopy(rotated, head, accumulator, 0, count - head);
                        int step = guardB + 69;
                        guardA = step % 128;
                        int parity = step % 2;
                    }
                    if ((reverse ? 0 : 1) != 1) {
                        char[] mirrored = new char[count];
                        target.index = 0;
                        while (true) {
                            int mirrorIndex = target.index;
                            if (mirrorIndex >= count) {
                                accumulator = mirrored;
                                break;
                            }
                            // mirrored[i] takes accumulator[count - 1 - i], so abc becomes cba;
                            // the index again advances only through the reflected call.
                            mirrored[mirrorIndex] = accumulator[count - mirrorIndex - 1];
                            try {
                                Object[] advanceArgs = new Object[2];
                                advanceArgs[1] = target;
                                advanceArgs[0] = target;
                                Map methodCache = ReflectionCache.methodCache;
                                // Both loops cache the advance method under the same key, so
                                // whichever loop resolves it first serves the other.
                                Object advance = methodCache.get(1146700402);
                                if (advance == null) {
                                    int classIndex = 39 - (byte) KeyEvent.getModifierMetaStateMask();
                                    float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                    float scrollFriction = ViewConfiguration.getScrollFriction();
                                    Class owner = (Class) ReflectionCache.resolveClass(classIndex,
                                            (char) (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1),
                                            476 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1));
                                    byte zero = (byte) 0;
                                    byte sameZero = (byte) zero;
                                    Object[] nameOut = new Object[1];
                                    buildMethodName(zero, sameZero, (byte) sameZero, nameOut);
                                    // The method is looked up with two Object parameters and
                                    // invoked statically (null receiver) with the cursor in both
                                    // slots.
                                    advance = owner.getMethod((String) nameOut[0], Object.class, Object.class);
                                    methodCache.put(1146700402, advance);
                                }
                                ((Method) advance).invoke(null, advanceArgs);
                            } catch (Throwable e) {
                                failure = e;
                                // The labeled break leaves both loops with failure set, and the
                                // code after the decode loop rethrows it.
                                break decode;
                            }
                        }
                    }
                    out[0] = new String(accumulator);
                    return;
                }
                // The offset char is written first and also recorded in target.current; the
                // mapper's result overwrites the slot below.
                char shifted = accumulator[index] = (char) (offset
                        + (target.current = chars[index]));
                int key = constantY;
                Map methodCache;
                char mapped;
                try {
                    Object[] mapArgs = new Object[2];
                    mapArgs[1] = key;
                    // The mapper takes two ints, and its boxed result is cast to Character.
                    mapArgs[0] = (int) shifted;
                    methodCache = ReflectionCache.methodCache;
                    Object mapper = methodCache.get(-1852852329);
                    if (mapper == null) {
                        Class owner = (Class) ReflectionCache.resolveClass(92 - AndroidCharacter.getMirror('0'),
                                (char) (46745 - TextUtils.indexOf("", '0')), TextUtils.getTrimmedLength("") + 725);
                        byte zero = (byte) 0;
                        byte sameZero = (byte) zero;
                        Object[] nameOut = new Object[1];
                        buildMethodName(zero, sameZero, (byte) (sameZero + 1), nameOut);
                        String name = (String) nameOut[0];
                        Class[] parameterTypes = new Class[2];
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        mapper = owner.getMethod(name, parameterTypes);
                        methodCache.put(-1852852329, mapper);
                    }
                    mapped = (Character) ((Method) mapper).invoke(null, mapArgs);
                } catch (Throwable e) {
                    failure = e;
                    // This break leaves the decode loop with failure set.
                    break;
                }
                accumulator[index] = mapped;
                try {
                    Object[] advanceArgs = new Object[2];
                    advanceArgs[1] = target;
                    advanceArgs[0] = target;
                    Object advance = methodCache.get(1146700402);
                    if (advance == null) {
                        float firstFloat = TypedValue.complexToFloat(0);
                        float secondFloat = TypedValue.complexToFloat(0);
                        Class owner = (Class) ReflectionCache.resolveClass((firstFloat > 0.0F ? 1
                                : firstFloat == 0.0F ? 0 : -1) + 40,
                                (char) (secondFloat > 0.0F ? 1 : secondFloat == 0.0F ? 0 : -1),
                                475 - (KeyEvent.getMaxKeyCode() >> 16));
                        byte zero = (byte) 0;
                        byte sameZero = (byte) zero;
                        Object[] nameOut = new Object[1];
                        buildMethodName(zero, sameZero, (byte) sameZero, nameOut);
                        advance = owner.getMethod((String) nameOut[0], Object.class, Object.class);
                        methodCache.put(1146700402, advance);
                    }
                    ((Method) advance).invoke(null, advanceArgs);
                    // Returns to the top of the loop, where the updated target.index is read.
                    continue;
                } catch (Throwable e) {
                    failure = e;
                }
                break;
            }
            // Method.invoke wraps exceptions thrown by the target in InvocationTargetException, so
            // the cause is thrown when present to surface the target's own exception.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            // rethrow lets checked throwables escape a method that declares none.
            throw rethrow(thrown);
        }
    }

    private static void buildMethodName(byte operation, byte length, short seed, Object[] output) {
        // With operation 0, size is 1, so result holds only the first byte, seedOffset. The loop
        // returns before reading the table, and position is not used.
        int position = length * 3 + 4;
        byte[] table = encodedBytes;
        int seedOffset = 109 - seed;
        int size = 1 - operation * 4;
        byte[] result = new byte[size];
        int pos;
        if (table == null) {
            int start = position;
            pos = 0;
            position++;
            seedOffset += start;
        } else {
            pos = 0;
        }
        while (true) {
            result[pos] = (byte) seedOffset;
            if (++pos == size) {
                // String(byte[], int hibyte) builds each char as (hibyte << 8) | (b & 0xff), so
                // with hibyte 0 each byte becomes one char from 0 to 255.
                output[0] = new String(result, 0);
                return;
            }
            byte nextOp = table[position];
            position++;
            seedOffset += nextOp;
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to the type parameter lets any throwable pass through without a
        // throws clause; the RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
