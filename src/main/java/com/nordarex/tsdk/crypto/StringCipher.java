/*
 * Implements Cipher2 by forwarding each call to an RsaEngine that is created on the first
 * setupCipher(boolean, ByteSource4) call, so that call must come before the others. Cypher2() and
 * setupCipher() use the engine without a null check, and only the byte[] Cypher2 checks for it.
 * When that check finds no engine, decodeString builds the exception message from a character
 * table, using static methods that it looks up by reflection and caches in MethodCache.cache under
 * integer keys. expandKey builds the names of those methods. Every public method also updates the
 * shared static counters tickA, tickB, stepA and stepB, and the parity checks read them.
 */
package com.nordarex.tsdk.crypto;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

// Delegates to a lazily created RsaEngine and decodes its own error message.
public final class StringCipher implements Cipher2 {

    static {
        // The counter and flag fields are declared further down without initializers, so they keep
        // the values assigned here. Static initializers run in textual order, so giving one of
        // those declarations an initializer would overwrite the value set in this block.
        initKeys();
        tickA = 0;
        tickB = 1;
        stepA = 0;
        stepB = 1;
        enabledFirst = true;
        enabledSecond = true;
        // decodeString passes seedValue to a reflected method, and the returned integer is
        // subtracted from every decoded character.
        seedValue = 1517327154;
        // decodeString remaps this table entry by entry, then indexes the remapped copy with
        // key-adjusted codes.
        mapValues = new char[]{};
    }

    /**
     * Stays null until setupCipher(boolean, ByteSource4) runs, and is then reused for the life of
     * this instance.
     */
    private RsaEngine engine;
    private static boolean enabledFirst;
    private static boolean enabledSecond;
    private static char[] mapValues;
    private static int seedValue;

    /**
     * expandKey reads this array as running deltas, each one added to the previous output byte.
     */
    private static byte[] nameData;
    private static int nameSeed;

    // Builds a reflected method name from nameData.
    private static void expandKey(byte offset, short len, int blockSize, Object[] out) {
        // The output length is offset * 4 + 1. Every caller passes offset 0, which gives one byte:
        // the loop writes dest[0] and returns at cursor 0 without reading source. With offset 1 it
        // would write five bytes, each after the first adding source[len + 5], source[len + 6] and
        // so on.
        int resultLen = offset * 4 + 1;
        byte[] source = nameData;
        int sourceIndex = len + 4;
        int value = blockSize + 103;
        byte[] dest = new byte[resultLen];
        int last = resultLen - 1;
        int cursor = 0;
        // When nameData is null, the starting byte comes from last + sourceIndex instead of
        // blockSize + 103.
        if (source == null) {
            value = last + sourceIndex;
        }
        while (true) {
            dest[cursor] = (byte) value;
            if (cursor == last) {
                // This String constructor takes a high byte, building each char as (0 << 8) | (b &
                // 0xff), so bytes map to chars 0 to 255 with no charset.
                out[0] = new String(dest, 0);
                return;
            }
            sourceIndex++;
            cursor++;
            value += source[sourceIndex];
        }
    }

    private static void decodeString(String src, String keyStr, int[] codes, int key, Object[] out) {
        try {
            // ISO-8859-1 encodes each char up to 0xFF as exactly one byte, so keyBytes keeps the
            // string's length.
            byte[] keyBytes = keyStr != null ? keyStr.getBytes("ISO-8859-1") : null;
            char[] chars;
            if (src != null) {
                int tick = tickB + 99;
                // Counters are reduced modulo 128, which keeps tickA and tickB in the range 0 to
                // 127.
                tickA = tick % 128;
                if (tick % 2 != 0) {
                    src.toCharArray();
                    throw null;
                }
                chars = src.toCharArray();
            } else {
                chars = null;
            }
            // state carries the index and length that the loops below share with the reflected
            // advance method. The loops never increment state.index themselves, so they make
            // progress only when that method moves it.
            StringCipherState state = new StringCipherState();
            char[] values = mapValues;
            Throwable failure;
            // Any reflective failure stores the exception in failure and breaks out of this block.
            // The code after the block rethrows it.
            decode: {
                // Map every table entry through a reflected lookup
                if (values != null) {
                    int len = values.length;
                    char[] newValues = new char[len];

                    for (int i = 0; i < len; i++) {
                        char value = values[i];
                        char mapped;
                        try {
                            Object[] args = {(int) value};
                            // On a cache miss, the class comes from MethodCache.loadClass and the
                            // method name from expandKey, and the Method is stored so later calls
                            // skip this setup. indexOf and lastIndexOf on an empty string return
                            // -1, and the CPU-time sign term is 0 or 1 for non-negative times.
                            Map cache = MethodCache.cache;
                            Object method = cache.get(437526885);
                            if (method == null) {
                                int first = 50 - TextUtils.indexOf("", '0', 0);
                                long cpuTime = android.os.Process.getElapsedCpuTime();
                                Class cls = (Class) MethodCache.loadClass(first,
                                        (char) (15255 - (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1)),
                                        TextUtils.lastIndexOf("", '0', 0, 0) + 425);
                                byte zero = (byte) 0;
                                byte minusOne = (byte) (zero - 1);
                                Object[] name = new Object[1];
                                expandKey(zero, minusOne, (byte) (minusOne + 1), name);
                                method = cls.getMethod((String) name[0], int.class);
                                cache.put(437526885, method);
                            }
                            // The receiver is null, so the looked-up method must be static. Its
                            // result is unboxed as a Character.
                            mapped = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            failure = t;
                            break decode;
                        }
                        newValues[i] = mapped;
                    }

                    // Only the local copy is remapped. mapValues itself is left unchanged for the
                    // next call.
                    values = newValues;
                }

                // Offset subtracted from every decoded character
                int seed = seedValue;
                int testNum;
                try {
                    Object[] args = {seed};
                    Map cache = MethodCache.cache;
                    Object method = cache.get(-1505531103);
                    if (method == null) {
                        long cpuTime = android.os.Process.getElapsedCpuTime();
                        Class cls = (Class) MethodCache.loadClass(43
                                - (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1),
                                (char) (ViewConfiguration.getTouchSlop() >> 8),
                                (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 1152);
                        byte zero = (byte) 0;
                        byte minusOne = (byte) (zero - 1);
                        Object[] name = new Object[1];
                        expandKey(zero, minusOne, (byte) (minusOne + 4), name);
                        method = cls.getMethod((String) name[0], int.class);
                        cache.put(-1505531103, method);
                    }
                    // The reflected result is unboxed as an Integer and used as the subtracted
                    // offset.
                    testNum = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    failure = t;
                    break decode;
                }

                // This loop leaves only by returning or by breaking out of decode, so the branches
                // after it run only when enabledSecond is false.
                if (enabledSecond) {
                    int tick = tickB + 79;
                    tickA = tick % 128;
                    // The chained assignment sets state.length and sizes the result array in one
                    // step.
                    char[] result = new char[state.length = keyBytes.length];
                    // The starting index is 0 or 1, depending on the parity of tick.
                    state.index = tick % 2 == 0 ? 0 : 1;
                    while (true) {
                        int index = state.index;
                        int length = state.length;
                        if (index >= length) {
                            out[0] = new String(result);
                            return;
                        }
                        int step = tickA + 47;
                        tickB = step % 128;
                        length--;
                        // Bytes are read from the end. With a length of 3, index 0 reads
                        // keyBytes[2] and index 2 reads keyBytes[0]. Bytes are signed, so values
                        // above 0x7F become negative before key is added.
                        result[index] = (char) (values[keyBytes[length - index] + key] - testNum);
                        // Advance the decoding state
                        try {
                            Object[] args = {state, state};
                            Map cache = MethodCache.cache;
                            Object method = cache.get(1644889849);
                            if (method == null) {
                                // This cache key is the same one used in the chars loop, so
                                // whichever loop runs first resolves the shared advance method.
                                long timeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                Class cls = (Class) MethodCache.loadClass(34
                                        - (timeout < 0L ? -1 : timeout == 0L ? 0 : 1),
                                        (char) ((android.os.Process.myTid() >> 22) + 60900),
                                        View.MeasureSpec.getSize(0) + 1228);
                                byte zero = (byte) 0;
                                byte minusOne = (byte) (zero - 1);
                                Object[] name = new Object[1];
                                expandKey(zero, minusOne, (byte) -minusOne, name);
                                method = cls.getMethod((String) name[0], Object.class, Object.class);
                                cache.put(1644889849, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            failure = t;
                            break decode;
                        }
                    }
                }

                if (enabledFirst) {
                    // Reached only when enabledSecond is false. Here key is subtracted from each
                    // char instead of added. With four chars, index 1 reads chars[2].
                    char[] result = new char[state.length = chars.length];
                    state.index = 0;
                    while (true) {
                        int index = state.index;
                        int length = state.length;
                        if (index >= length) {
                            String decoded = new String(result);
                            int tick = tickB + 117;
                            tickA = tick % 128;
                            if (tick % 2 == 0) {
                                out[0] = decoded;
                                return;
                            }
                            throw null;
                        }
                        length--;
                        result[index] = (char) (values[chars[length - index] - key] - testNum);
                        // Advance the decoding state
                        try {
                            Object[] args = {state, state};
                            Map cache = MethodCache.cache;
                            Object method = cache.get(1644889849);
                            if (method == null) {
                                Class cls = (Class) MethodCache.loadClass(33
                                        - (ViewConfiguration.getWindowTouchSlop() >> 8),
                                        (char) ((android.os.Process.myPid() >> 22) + 60900),
                                        TextUtils.getOffsetBefore("", 0) + 1228);
                                byte zero = (byte) 0;
                                byte minusOne = (byte) (zero - 1);
                                Object[] name = new Object[1];
                                expandKey(zero, minusOne, (byte) -minusOne, name);
                                method = cls.getMethod((String) name[0], Object.class, Object.class);
                                cache.put(1644889849, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            failure = t;
                            break decode;
                        }
                    }
                }

                // Reached only when both flags are false. This path decodes the int codes array in
                // the same reversed order.
                char[] result = new char[state.length = codes.length];
                int index = 0;
                while (true) {
                    state.index = index;
                    int length = state.length;
                    if (index >= length) {
                        break;
                    }
                    int tick = tickB + 17;
                    tickA = tick % 128;
                    if (tick % 2 != 0) {
                        length--;
                        result[index] = (char) (values[codes[length >> index] - key] / testNum);
                        continue;
                    }
                    length--;
                    // Unlike the loops above, this branch advances index locally, and the loop
                    // head writes it back into state.index.
                    result[index] = (char) (values[codes[length - index] - key] - testNum);
                    index++;
                }
                out[0] = new String(result);
                return;
            }
            // Method.invoke wraps exceptions thrown by the target in InvocationTargetException, so
            // the cause is rethrown when one exists.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            // rethrow lets any Throwable, checked or not, leave the method without a throws
            // clause.
            throw rethrow(undeclared);
        }
    }

    @Override
    public final byte[] Cypher2(byte[] data, int offset, int length) {
        // stepA is updated before the engine check, so it changes even when the call throws.
        stepA = (stepB + 119) % 128;
        if (engine != null) {
            // The data passes through engine.Cypher2 twice, first with offset and length and then
            // on the whole result. The output goes to RsaEngine.dispatch together with the engine
            // and its identity hash.
            byte[] result = (byte[]) RsaEngine.dispatch(new Object[] { engine, engine.Cypher2(engine.Cypher2(data, offset, length)) },
                    -2025619406, 2025619406, System.identityHashCode(engine));
            stepA = (stepB + 47) % 128;
            return result;
        } else {
            Object[] args = new Object[1];
            // MotionEvent.axisFromString returns -1 for an unknown label, so the key passed here
            // is 127. With src and codes null, only the keyStr path produces the message.
            decodeString(null, "", null, MotionEvent.axisFromString("") + 128, args);
            throw new IllegalStateException(((String) args[0]).intern());
        }
    }

    @Override
    public final int Cypher2() {
        stepA = (stepB + 13) % 128;
        // This requires setupCipher(boolean, ByteSource4) to have run first, or engine is null.
        int result = engine.Cypher2();
        int step = stepB + 87;
        stepA = step % 128;
        if (step % 2 == 0) {
            return result;
        }
        // Odd parity fails with an ArithmeticException
        int trap = 39 / 0;
        return result;
    }

    @Override
    public final int setupCipher() {
        stepA = (stepB + 63) % 128;
        // Like Cypher2(), this dereferences engine without checking for null.
        int result = engine.setupCipher();
        int step = stepA + 39;
        stepB = step % 128;
        if (step % 2 != 0) {
            return result;
        }
        throw null;
    }

    @Override
    public final void setupCipher(boolean useKey, ByteSource4 key) {
        // The first call creates the engine. Later calls reuse it and only pass the new key
        // settings through.
        if (engine == null) {
            engine = new RsaEngine();
            stepA = (stepB + 23) % 128;
        }
        engine.setupCipher(useKey, key);
        // stepB is derived from stepA after setup, so the counters change on every call.
        stepB = (stepA + 47) % 128;
    }

    // Counters driving the parity checks above
    private static int tickA;
    private static int tickB;
    private static int stepA;
    private static int stepB;

    /**
     * Called first from the static block, so nameData is assigned before expandKey can build any
     * name.
     */
    static void initKeys() {
        nameData = new byte[]{};
        nameSeed = 97;
    }

    /**
     * Because of erasure, the cast to T is unchecked and the original Throwable propagates
     * unchanged. The RuntimeException return type lets callers write throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
