/*
 * Splits an input array into two blocks, each the size of the bound CodeEntry's key, and later
 * returns the key bytes and both blocks joined through BitOps2.concat3. On a wrong input length,
 * the constructor builds its error text with resolveName. resolveName maps each character through
 * two methods that are found by reflection and cached in ReflectionCache.methods, threading one
 * DecodeState through every call. buildName produces those method names from the static
 * encodedStrings table, which initEncoded fills while the class loads.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Two equally sized blocks split from the input, combined with the bytes
 * of the bound {@link CodeEntry} on request.
 */
public final class Cipher4 extends Envelope {
    /**
     * buildName reads this table; initEncoded sets it during class loading.
     */
    private static byte[] encodedStrings = null;
    private static int stringOffset = 0;
    private static int cursor;
    private static int cursorNext;
    private static int stateA;
    private static int stateB;
    /**
     * Combined with a fixed constant at every step of resolveName to form the XOR mask applied to
     * each mapped value.
     */
    private static long keyMask;
    private final BlockPair blocks;

    static {
        // Runs first, so encodedStrings is set before buildName can read it.
        initEncoded();
        cursor = 0;
        cursorNext = 1;
        stateA = 0;
        stateB = 1;
        keyMask = -7776453377130942364L;
    }

    /** Decodes an obfuscated string through reflectively resolved helpers; the result goes to names[0]. */
    private static void resolveName(String text, int key, Object[] names) {
        try {
            int _m = cursor + 87;
            cursorNext = _m % 128;
            int parity = _m % 2;
            char[] name = (char[]) ((text != null ? 3 : 21) != 21 ? text.toCharArray() : text);
            // One DecodeState carries the seed and position through every reflective call. Neither
            // loop increments cx.index itself, so progress depends on the method cached under
            // -1317872680, which receives cx on each step.
            DecodeState cx = new DecodeState();
            cx.seed = key;
            int length = name.length;
            long[] longNames = new long[length];
            cx.index = 0;
            Throwable error;
            while (true) {
                int index = cx.index;
                // While characters remain, the next one is mapped; once cx.index reaches the end,
                // the second loop turns the stored longs into characters.
                if ((index < name.length ? 88 : 3) != 88) {
                    char[] charNames = new char[length];
                    cx.index = 0;
                    while (true) {
                        int index1 = cx.index;
                        if (index1 >= name.length) {
                            // Finishing the loop is the only normal exit, and the result goes back
                            // through names[0].
                            names[0] = new String(charNames);
                            return;
                        }
                        int _n = cursorNext + 125;
                        cursor = _n % 128;
                        int parity1 = _n % 2;
                        // The casts keep the low 16 bits of each stored long as the output
                        // character.
                        charNames[index1] = (char) (int) longNames[index1];
                        try {
                            Object[] args = new Object[2];
                            args[1] = cx;
                            args[0] = cx;
                            Map cache = ReflectionCache.methods;
                            // Methods are cached by a fixed integer key, so the class load and
                            // name build happen once per key; both loops share the key
                            // -1317872680.
                            Object method = cache.get(-1317872680);
                            if (method == null) {
                                Class clazz = (Class) ReflectionCache.loadClass(46
                                        - (ViewConfiguration.getPressedStateDuration() >> 16),
                                        (char) (43184 - Color.alpha(0)), View.resolveSizeAndState(0, 0, 0) + 1106);
                                byte b = (byte) -1;
                                byte b1 = (byte) (b + 1);
                                Object[] methodName = new Object[1];
                                // A size of 0 gives a one-byte name, so buildName returns before
                                // reading the table.
                                buildName(b, b1, (byte) b1, methodName);
                                method = clazz.getMethod((String) methodName[0], Object.class, Object.class);
                                cache.put(-1317872680, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            error = e;
                            break;
                        }
                        int _k = cursorNext + 77;
                        cursor = _k % 128;
                        int parity2 = _k % 2;
                    }
                    break;
                }
                char c = name[index];
                Map cache;
                long longValue;
                try {
                    Object[] args = new Object[3];
                    args[2] = cx;
                    args[1] = cx;
                    args[0] = (int) c;
                    cache = ReflectionCache.methods;
                    Object method = cache.get(-948056705);
                    if (method == null) {
                        Class clazz = (Class) ReflectionCache.loadClass(69
                                - (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                                (char) (32226 - (ViewConfiguration.getEdgeSlop() >> 16)),
                                934 - View.getDefaultSize(0, 0));
                        byte b = (byte) -1;
                        byte b1 = (byte) (b + 1);
                        Object[] methodName = new Object[1];
                        buildName(b, b1, (byte) (b1 + 1), methodName);
                        method = clazz.getMethod((String) methodName[0], int.class, Object.class, Object.class);
                        cache.put(-948056705, method);
                    }
                    // The invoked method receives the character code and cx twice and returns a
                    // boxed Long.
                    longValue = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    error = e;
                    break;
                }
                longNames[index] = longValue ^ (keyMask ^ 0x34278295192ff578L);
                try {
                    Object[] args = new Object[2];
                    args[1] = cx;
                    args[0] = cx;
                    Object method = cache.get(-1317872680);
                    if (method == null) {
                        int first = 46 - View.MeasureSpec.getMode(0);
                        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                        Class clazz = (Class) ReflectionCache.loadClass(first,
                                (char) (43185 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1)),
                                1106 - (ViewConfiguration.getKeyRepeatTimeout() >> 16));
                        byte b = (byte) -1;
                        byte b1 = (byte) (b + 1);
                        Object[] methodName = new Object[1];
                        buildName(b, b1, (byte) b1, methodName);
                        method = clazz.getMethod((String) methodName[0], Object.class, Object.class);
                        cache.put(-1317872680, method);
                    }
                    ((Method) method).invoke(null, args);
                    // Only a successful advance continues the loop; any failure drops to the
                    // rethrow below.
                    continue;
                } catch (Throwable e) {
                    error = e;
                }
                break;
            }
            // Reflective calls wrap errors from the invoked method in InvocationTargetException,
            // so the cause is rethrown when present to keep the original exception type.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable undeclared) {
            // sneakyThrow lets checked throwables leave this method, which declares none.
            throw sneakyThrow(undeclared);
        }
    }

    public final byte[] getBytes() {
        int _m = stateB + 5;
        stateA = _m % 128;
        byte[] bytes;
        // Both branches pass the key bytes, then the left block, then the right block to
        // BitOps2.concat3.
        if ((_m % 2 != 0 ? 1 : 0) != 0) {
            byte[] keyBytes = getCode().getKeyBytes();
            BlockPair blocks = this.blocks;
            bytes = BitOps2.concat3(keyBytes, blocks.left, blocks.right);
            int fail = 19 / 0;
        } else {
            byte[] keyBytes = getCode().getKeyBytes();
            BlockPair blocks = this.blocks;
            bytes = BitOps2.concat3(keyBytes, blocks.left, blocks.right);
        }
        return bytes;
    }

    public Cipher4(CodeEntry code, byte[] bytes) {
        // Passes false as Envelope's flag and binds the code before the length check.
        super(false, code);
        int length = code.getKeySize();
        int total = bytes.length;
        int doubled = length * 2;
        // Accepts only exactly twice the key size; a key size of 16 needs 32 bytes, sliced with
        // bounds 0 to 16 and 16 to 32.
        if (total == doubled) {
            byte[] left = ByteArrays.slice(bytes, 0, length);
            byte[] right = ByteArrays.slice(bytes, length, doubled);
            this.blocks = new BlockPair(left, right);
            return;
        }
        // Any other length throws IllegalArgumentException, with a message from resolveName that
        // is interned first.
        int key = 59357 - KeyEvent.normalizeMetaState(0);
        Object[] message = new Object[1];
        resolveName("",
                key, message);
        String text = ((String) message[0]).intern();
        throw new IllegalArgumentException(text);
    }

    /** Builds a short name from the encoded table; the result goes to names[0]. */
    private static void buildName(int offset, int size, short incr, Object[] names) {
        byte[] encoded = encodedStrings;
        int next = offset + 4;
        int value = 98 - incr;
        // The output has size*4 + 1 bytes. The first is 98 - incr, with next added when the table
        // is null, and each later byte adds the next table entry to the previous value.
        int length = size * 4 + 1;
        byte[] bytes = new byte[length];
        int nextIndex = -1;
        int lastIndex = length - 1;
        if (encoded == null) {
            value = next + value;
        }
        while (true) {
            next++;
            nextIndex++;
            bytes[nextIndex] = (byte) value;
            if (nextIndex == lastIndex) {
                // The hibyte constructor turns each byte into a char whose high byte is zero.
                names[0] = new String(bytes, 0);
                return;
            }
            value += encoded[next];
        }
    }

    static void initEncoded() {
        encodedStrings = new byte[]{};
        stringOffset = 39;
    }

    /**
     * The unchecked cast to T lets the compiler treat the throwable as unchecked, and the
     * RuntimeException return type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
