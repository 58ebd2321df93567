/*
 * Decodes a character string two chars at a time through sixteen alternating mixing rounds, and
 * uses the result as the key under which `attach` registers a `StringCipher3Transform` on a node's
 * curve group. Each half-round is computed by a static method found through reflection and cached
 * in `MethodCache.methods`. The transform's size comes from a bit length, mapped to a bucket
 * between 2 and 16 by `lengthTable`, then raised by three and capped at 16. The static initializer
 * sets the keys, key table and counters before any call. The counters advance mod 128, and each
 * call checks their parity, throwing when it is unexpected.
 */
package com.nordarex.tsdk.crypto;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

public abstract class StringCipher3 {

    // bit-length thresholds used to pick a bucket size
    private static final int[] lengthTable = new int[]{13, 41, 121, 337, 897, 2305};

    /**
     * Called from the static initializer after `init`; the four values are narrowed to `char` by
     * the field types.
     */
    static void initKeys() {
        charKeyA = 0xb530;
        charKeyB = 0xf4e9;
        charKeyC = 0xa48a;
        charKeyD = 24;
    }

    private static char charKeyA;
    private static char charKeyB;
    private static char charKeyC;
    private static char charKeyD;

    private static byte[] keyTable = null;
    private static int seed = 0;
    // rolling counters; an unexpected parity makes a call fail
    private static int tickA = 0;
    private static int tickB = 1;
    private static int stateA = 0;
    private static int stateB = 1;

    /**
     * Reads `src` in pairs, so it needs an even, non-null input (a null `src` fails at
     * `input.length`); `out[0]` receives the first `count` decoded chars.
     */
    private static void decryptString(String src, int count, Object[] out) {
        try {
            // With the initial `tickB` of 1, `start` is 62, which is even, so the call proceeds
            // and `tickA` becomes 62.
            int start = tickB + 61;
            tickA = start % 128;
            if (start % 2 != 0) {
                throw new ArithmeticException("/ by zero");
            }
            char[] input = src != null ? src.toCharArray() : null;
            CipherCursor context = new CipherCursor();
            char[] output = new char[input.length];
            context.position = 0;
            char[] pair = new char[2];
            while (context.position < input.length) {
                tickB = (tickA + 25) % 128;
                pair[0] = input[context.position];
                pair[1] = input[context.position + 1];
                tickA = (tickB + 91) % 128;
                // `delta` drops by 40503 each round as a plain `int`: 58224, then 17721, then
                // -22782, and so on; it is not wrapped to a char range.
                int delta = 58224;
                int round = 0;
                while (round < 16) {

                    char t = pair[1];
                    // `+` binds tighter than `^`, so this is `(pair[0] + delta) ^ ((pair[0] << 4)
                    // + key)`.
                    int mixed = pair[0] + delta ^ (pair[0] << 4) + (char) (int) (charKeyC ^ 0x8C7F1B8CF2D29489L);
                    Object[] args = new Object[]{(int) t, mixed, pair[0] >>> 5, (int) charKeyA};
                    char next;
                    try {
                        Map methods = MethodCache.methods;
                        // The method is cached under a fixed int key, so the class load and
                        // `getMethod` happen only on the first miss. The platform calls in the
                        // arguments add zero for their usual values.
                        Object method = methods.get(278554171);
                        if (method == null) {
                            Class owner = (Class) MethodCache.loadClass(43 - (ViewConfiguration.getLongPressTimeout() >> 16),
                                    (char) (View.combineMeasuredStates(0, 0) + 52893),
                                    339 - KeyEvent.normalizeMetaState(0));
                            method = owner.getMethod("", int.class, int.class, int.class, int.class);
                            methods.put(278554171, method);
                        }
                        next = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        // Reflection wraps a thrown exception in `InvocationTargetException`;
                        // unwrapping it rethrows the real cause instead.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    pair[1] = next;

                    // This second half-step feeds the new `pair[1]` back into `pair[0]` with keys
                    // B and D, so each round updates both halves in turn.
                    int mixedBack = pair[1] + delta ^ (pair[1] << 4) + (char) (int) (charKeyB ^ 0x8C7F1B8CF2D29489L);
                    Object[] argsBack = new Object[]{(int) pair[0], mixedBack, pair[1] >>> 5, (int) charKeyD};
                    char nextBack;
                    try {
                        Map methods = MethodCache.methods;
                        Object method = methods.get(278554171);
                        if (method == null) {
                            // The sign tests give 0 for these zero inputs, so this lookup uses the
                            // same cache key and loader arguments as the first one; whichever runs
                            // first fills the cache.
                            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                            char id = (char) ((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 52893);
                            long packed = ExpandableListView.getPackedPositionForGroup(0);
                            Class owner = (Class) MethodCache.loadClass(43 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1),
                                    id,
                                    339 - (packed < 0L ? -1 : packed == 0L ? 0 : 1));
                            method = owner.getMethod("", int.class, int.class, int.class, int.class);
                            methods.put(278554171, method);
                        }
                        nextBack = (Character) ((Method) method).invoke(null, argsBack);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    pair[0] = nextBack;
                    delta -= 40503;
                    round++;
                    tickB = (tickA + 51) % 128;
                }

                // Nothing else in this loop moves `context.position`, so the loop only ends
                // because the reflective call below advances it.
                output[context.position] = pair[0];
                output[context.position + 1] = pair[1];
                try {
                    Map methods = MethodCache.methods;
                    Object method = methods.get(575768547);
                    if (method == null) {
                        long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
                        Class owner = (Class) MethodCache.loadClass(39 - KeyEvent.getDeadChar(0, 0),
                                (char) Gravity.getAbsoluteGravity(0, 0),
                                1741 - (zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1));
                        Object[] nameOut = new Object[1];
                        buildString((byte) 0, (byte) 0, (short) 0, nameOut);
                        method = owner.getMethod((String) nameOut[0], Object.class, Object.class);
                        methods.put(575768547, method);
                    }
                    ((Method) method).invoke(null, context, context);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            // Only the first `count` chars are kept, so `count` must not exceed the input length.
            out[0] = new String(output, 0, count);
        } catch (Throwable thrown) {
            // `sneakyThrow` lets checked throwables leave the method without a `throws` clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns i+2 for the first limit above `bits`, clamped to 2..16. For example, 100 bits passes
     * 13 and 41 but is below 121 at i=2, giving 4; 2305 bits or more gives 8. The parity test
     * repeats each pass, but `stateA` does not change inside the loop.
     */
    private static int findBucket(int bits, int[] limits) {
        stateB = (stateA + 103) % 128;
        for (int i = 0; i < limits.length; i++) {
            int tick = stateA + 113;
            stateB = tick % 128;
            if (tick % 2 == 0) {
                throw new NullPointerException();
            }
            if (bits < limits[i]) return Math.max(2, Math.min(16, i + 2));

        }
        return Math.max(2, Math.min(16, limits.length + 2));
    }

    /**
     * Proceeds only when `stateA` is even. Otherwise it still computes the bucket and then throws.
     */
    private static int bucketOf(int bits) {
        int tick = stateA + 25;
        stateB = tick % 128;
        if (tick % 2 != 0) {
            return findBucket(bits, lengthTable);
        }
        findBucket(bits, lengthTable);
        throw new NullPointerException();
    }

    /**
     * A null curve returns early and registers nothing. The bit length comes from the dispatched
     * value, or from the field size plus one when that value is null. For example, 256 bits lies
     * below 337 at i=3, giving bucket 5, so the transform gets min(16, 8) = 8.
     */
    public static void attach(KeyPair2 node) {
        Context2 group = node.getCurve();
        if (group == null) {
            return;
        }
        BigInteger index = (BigInteger) Context2.dispatch(new Object[]{group}, -2012059405, 2012059405, System.identityHashCode(group));
        int bits;
        if (index == null) {
            bits = group.getFieldSize() + 1;
            stateB = (stateA + 17) % 128;
        } else {
            bits = index.bitLength();
        }
        int requested = bucketOf(bits);
        int bucket = Math.min(16, requested + 3);

        // `maxEms` is the char count passed to `decryptString`; the decoded key is interned before
        // registration.
        int maxEms = (7 - TextUtils.getCapsMode("", 0, 0));
        Object[] out = new Object[1];
        decryptString("", maxEms, out);
        String key = ((String) out[0]).intern();
        group.putTransform(node, key, new StringCipher3Transform(bucket));
        // This parity check runs after the transform is already registered.
        int tick = stateB + 53;
        stateA = tick % 128;
        if (tick % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
    }

    // builds a short string from the key table, one byte per step
    private static void buildString(byte lengthKey, byte offsetKey, short valueKey, Object[] out) {
        // The buffer length is 1 - 2*`lengthKey`. The first byte is `cur`, and each later byte
        // subtracts the next table step. `new String(buf, 0)` puts each byte in the low half of a
        // char.
        byte[] buf = new byte[1 - lengthKey * 2];
        byte[] table = keyTable;
        int i = -1;
        int idx = 4 + offsetKey * 3;
        int cur = 110 + valueKey * 4;
        int last = buf.length - 1;
        if (table == null) {
            cur -= idx;
            idx++;
        }
        while (true) {
            i++;
            buf[i] = (byte) cur;
            if (i == last) {
                out[0] = new String(buf, 0);
                return;
            }
            byte step = table[idx];
            idx++;
            cur -= step;
        }
    }

    static {
        // `init` must run before `initKeys`. Then `stateA` becomes (1+37)%128 = 38, which is even,
        // as `bucketOf` requires.
        init();
        initKeys();
        TextUtils.indexOf("", "");
        stateA = (stateB + 37) % 128;
    }

    static void init() {
        keyTable = new byte[]{};
        seed = 78;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
