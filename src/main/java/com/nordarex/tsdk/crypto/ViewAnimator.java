/*
 * Wraps a KeyParams2 and returns it from getKeyParams, and when given null it throws a
 * NullPointerException whose message comes from decryptString. decryptString passes each input
 * char through a transform method found by reflection, masks the result with seedValue, and
 * advances a shared DecodeState with a step method. It then narrows the values back to chars. The
 * reflected methods are cached in ReflectHelper.methodCache under fixed integer keys, and their
 * names are built by decodeBytes from encodedBytes, which the static initializer fills before any
 * decoding.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

public class ViewAnimator extends FlagHolder {
    /**
     * Non-null after construction, because a null argument makes the constructor throw instead of
     * assigning.
     */
    private final KeyParams2 keyParams;

    protected ViewAnimator(KeyParams2 keyParams) {
        super(false);
        if (keyParams != null) {
            this.keyParams = keyParams;
            return;
        }
        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
        // The ternary yields the sign of the clock reading, so any positive uptime gives key 5296
        // + 1 = 5297.
        int key = (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 5296;
        Object[] objArr1 = new Object[1];
        decryptString("", key, objArr1);
        // The decoded text becomes the exception message, interned so equal messages share one
        // instance.
        throw new NullPointerException(((String) objArr1[0]).intern());
    }

    // Builds a string from the encoded byte table into outputHolder[0]
    private static void decodeBytes(byte start, byte lengthSeed, int offsetSeed, Object[] outputHolder) {
        int current = 98 - start;
        byte[] table = encodedBytes;
        // The length grows by four per negative step of lengthSeed: lengthSeed -1 gives 1 + 4 = 5
        // bytes, and 0 gives a single byte that needs no table read.
        int length = 1 - lengthSeed * 4;
        // offset is incremented before each read, so the first table byte used is at index 4 - 2 *
        // offsetSeed.
        int offset = 3 - offsetSeed * 2;
        byte[] result = new byte[length];
        int index = -1;
        int last = length - 1;
        if (table == null) {
            current = -current + last;
            index = -1;
        }

        while (true) {
            index++;
            // The first byte is the starting value itself. Each later byte is derived from the one
            // before.
            result[index] = (byte) current;
            offset++;
            if (index == last) {
                // With a high byte of 0, each byte becomes one char whose upper eight bits are
                // zero.
                outputHolder[0] = new String(result, 0);
                return;
            }
            // Each next byte is the previous value minus the table byte at the advanced offset.
            current = -table[offset] + current;
        }
    }

    private static int cursorA = 0;
    private static int cursorB = 1;
    /**
     * Read by decodeBytes and indexed at [2] to seed the reflected method names, and set by
     * initTables.
     */
    private static byte[] encodedBytes = null;
    private static int marker = 0;

    // Decodes an obfuscated string into outputHolder[0] using reflectively loaded transform and step methods
    private static void decryptString(String encoded, int key, Object[] outputHolder) {
        try {
            int branch = cursorA + 45;
            cursorB = branch % 128;
            int parity = branch % 2;
            char[] charArr = encoded != null ? encoded.toCharArray() : null;
            DecodeState decodeState = new DecodeState();
            // The key reaches the reflected methods only through decodeState, which is passed as
            // both object arguments.
            decodeState.keyParams = key;
            int length = charArr.length;
            // Holds the per-position results of the first pass until the second pass narrows them
            // to chars.
            long[] longArr = new long[length];
            decodeState.index = 0;
            // Only the reflected step method can advance decodeState.index. The position is
            // captured first so the result is stored at the index that was read.
            while (decodeState.index < charArr.length) {
                int position = decodeState.index;
                branch = cursorA + 77;
                cursorB = branch % 128;
                char current = charArr[position];
                try {
                    Object[] transformArgs = new Object[3];
                    transformArgs[2] = decodeState;
                    transformArgs[1] = decodeState;
                    transformArgs[0] = (int) current;
                    Map methodCache = ReflectHelper.methodCache;
                    // A cache hit skips class loading and name decoding, so each method is
                    // resolved at most once per cache lifetime.
                    Object transform = methodCache.get(-948056705);
                    // Both bodies resolve the same cache entries. They differ only in how the
                    // transform result is combined with the mask: XOR here, division in the other
                    // body.
                    if (branch % 2 != 0) {
                        if (transform == null) {
                            Class declaringClass = (Class) ReflectHelper.loadClass(TextUtils.getOffsetAfter("", 0) + 69,
                                    (char) (View.getDefaultSize(0, 0) + 32226), View.MeasureSpec.getSize(0) + 934);
                            byte seed = encodedBytes[2];
                            Object[] nameHolder = new Object[1];
                            // The transform name starts from seed + 1 and the step name from seed,
                            // which is how the two names differ.
                            decodeBytes((byte) (seed + 1), seed, seed, nameHolder);
                            // The transform is static, takes (int, Object, Object) and returns a
                            // Long that is unboxed here.
                            transform = declaringClass.getMethod((String) nameHolder[0], int.class, Object.class, Object.class);
                            methodCache.put(-948056705, transform);
                        }
                        long value = (Long) ((Method) transform).invoke(null, transformArgs);
                        // The mask is seedValue XORed with a fixed constant, so both must stay
                        // unchanged for stored results to keep decoding the same way.
                        longArr[position] = value ^ (seedValue ^ 0x34278295192ff578L);
                        Object[] stepArgs = new Object[2];
                        stepArgs[1] = decodeState;
                        stepArgs[0] = decodeState;
                        Object step = methodCache.get(-1317872680);
                        if (step == null) {
                            Class declaringClass = (Class) ReflectHelper.loadClass(46
                                    - (ViewConfiguration.getFadingEdgeLength() >> 16),
                                    (char) (View.getDefaultSize(0, 0) + 43184),
                                    1106 - TextUtils.getOffsetBefore("", 0));
                            byte seed = encodedBytes[2];
                            Object[] nameHolder = new Object[1];
                            decodeBytes(seed, seed, seed, nameHolder);
                            // The step is static, takes two Objects, and is called only for its
                            // effect on decodeState.
                            step = declaringClass.getMethod((String) nameHolder[0], Object.class, Object.class);
                            methodCache.put(-1317872680, step);
                        }
                        ((Method) step).invoke(null, stepArgs);
                    } else {
                        if (transform == null) {
                            Class declaringClass = (Class) ReflectHelper.loadClass(69 - View.resolveSize(0, 0),
                                    (char) (32226 - Color.argb(0, 0, 0, 0)),
                                    933 - android.os.Process.getGidForName(""));
                            byte seed = encodedBytes[2];
                            Object[] nameHolder = new Object[1];
                            decodeBytes((byte) (seed + 1), seed, seed, nameHolder);
                            transform = declaringClass.getMethod((String) nameHolder[0], int.class, Object.class, Object.class);
                            methodCache.put(-948056705, transform);
                        }
                        long value = (Long) ((Method) transform).invoke(null, transformArgs);
                        longArr[position] = value / (seedValue ^ 0x34278295192ff578L);
                        Object[] stepArgs = new Object[2];
                        stepArgs[1] = decodeState;
                        stepArgs[0] = decodeState;
                        Object step = methodCache.get(-1317872680);
                        if (step == null) {
                            Class declaringClass = (Class) ReflectHelper.loadClass((ViewConfiguration.getEdgeSlop()
                                    >> 16) + 46, (char) (43184 - View.MeasureSpec.getMode(0)),
                                    1106 - (ViewConfiguration.getPressedStateDuration() >> 16));
                            byte seed = encodedBytes[2];
                            Object[] nameHolder = new Object[1];
                            decodeBytes(seed, seed, seed, nameHolder);
                            step = declaringClass.getMethod((String) nameHolder[0], Object.class, Object.class);
                            methodCache.put(-1317872680, step);
                        }
                        ((Method) step).invoke(null, stepArgs);
                    }
                } catch (Throwable e) {
                    // Method.invoke wraps errors thrown by the target in
                    // InvocationTargetException, so the cause is rethrown to surface the original
                    // failure.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }

            // The second pass resets the index and again relies on the step method to advance it.
            char[] cArr = new char[length];
            decodeState.index = 0;
            while (decodeState.index < charArr.length) {
                int position = decodeState.index;
                branch = cursorA + 105;
                cursorB = branch % 128;
                // The cast keeps the low 16 bits of each long as the char.
                cArr[position] = (char) longArr[position];
                try {
                    Object[] stepArgs = new Object[2];
                    stepArgs[1] = decodeState;
                    stepArgs[0] = decodeState;
                    Map methodCache = ReflectHelper.methodCache;
                    Object step = methodCache.get(-1317872680);
                    if (step == null) {
                        Class declaringClass;
                        // Either branch stores its result under the same cache key, so whichever
                        // resolves first is reused by every later call.
                        if (branch % 2 == 0) {
                            long uptimeMillis = SystemClock.uptimeMillis();
                            declaringClass = (Class) ReflectHelper.loadClass(
                                    46 - (ViewConfiguration.getFadingEdgeLength() >> 16),
                                    (char) (43184 - View.resolveSize(0, 0)),
                                    1107 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1));
                        } else {
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            declaringClass = (Class) ReflectHelper.loadClass(47
                                    - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                                    (char) (43184 - TextUtils.getTrimmedLength("")),
                                    TextUtils.indexOf("", "") + 1106);
                        }
                        byte seed = encodedBytes[2];
                        Object[] nameHolder = new Object[1];
                        decodeBytes(seed, seed, seed, nameHolder);
                        step = declaringClass.getMethod((String) nameHolder[0], Object.class, Object.class);
                        methodCache.put(-1317872680, step);
                    }
                    ((Method) step).invoke(null, stepArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                if (branch % 2 == 0) {
                    int trap = 76 / 0;
                }
            }
            outputHolder[0] = new String(cArr);
        } catch (Throwable undeclared) {
            // Rethrows any Throwable, checked ones included, without declaring them on this
            // method.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Combined with a constant to form the mask applied in the first pass of decryptString.
     */
    private static long seedValue = -7881898940075755258L;
    private static int accessState = 0;
    private static int accessSeed = 1;

    /**
     * Returns the wrapped params and also updates the static counters accessSeed and accessState.
     */
    public final KeyParams2 getKeyParams() {
        int branch = accessSeed + 95;
        int state = branch % 128;
        accessState = state;
        KeyParams2 result;
        if (branch % 2 == 0) {
            result = this.keyParams;
        } else {
            result = this.keyParams;
            int trap = 34 / 0;
        }
        state += 53;
        accessSeed = state % 128;
        int parity = state % 2;
        return result;
    }

    /**
     * The cast to the type parameter is erased, so the original throwable propagates unchanged.
     * The return type lets callers write throw sneakyThrow(e).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Runs before any static method, so encodedBytes is set before decodeBytes reads it.
        initTables();
    }

    static void initTables() {
        final byte[] array = {};
        ViewAnimator.encodedBytes = array;
        marker = 134;
    }
}
