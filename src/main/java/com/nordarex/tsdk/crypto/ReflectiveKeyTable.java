/*
 * Defines six key table constants, each built in the static initializer from a name made by
 * decodeString plus fixed size values, and each holding a KeyState built from them. init and
 * initSeed must run first, since decodeName reads encodedBytes and decodeString reads seedValue.
 * decodeString maps each character through a static int-int method found by reflection and cached
 * in MethodLoader.methodCache, then calls a second cached method with a DecodeState cursor. After
 * the loop it can rotate and reverse the buffer. Reflective failures are unwrapped and rethrown
 * unchecked.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class ReflectiveKeyTable implements ExtendedSource {

    private static byte encodedBytes[] = null;
    private static int encodedLength;

    private static int seedValue;

    /**
     * stateA and index are written while decoding and initializing run, and stateB and counter are
     * read to derive them.
     */
    private static int stateA;
    private static int stateB;
    private static int counter;
    private static int index;

    private static final short[] emptyShortsA;
    private static final short[] emptyShortsB;
    private static final short[] shortValues;

    public static final ReflectiveKeyTable KEY_A;
    public static final ReflectiveKeyTable KEY_B;
    public static final ReflectiveKeyTable KEY_C;
    public static final ReflectiveKeyTable KEY_D;
    public static final ReflectiveKeyTable KEY_E;
    public static final ReflectiveKeyTable KEY_F;

    private final String name;

    /**
     * These are fixed per constant, and shiftBits is derived from rounds in the constructor.
     */
    private final int keyLength, blockSize, rounds, shiftBits;

    private final KeyState state;

    static {
        // This must come before any decodeString call, because decodeName walks encodedBytes.
        init();
        stateA = 0;
        // decodeString reads stateB first; with stateB at 1 its step is 92, which is even, so it
        // takes the branch that converts encoded directly.
        stateB = 1;
        counter = 0;
        index = 1;
        initSeed();
        emptyShortsA = new short[]{};
        emptyShortsB = new short[]{};
        // Only KEY_E and KEY_F receive these values; KEY_A and KEY_B get emptyShortsA, and KEY_C
        // and KEY_D get emptyShortsB.
        shortValues = new short[]{9142, 23462, 30338, 32361, 32725, 32765, 32767};
        Object[] out;
        // Each call gets a fresh one-element out array, and the name is read back from out[0] and
        // interned.
        decodeString(8 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), 268 - KeyEvent.keyCodeFromString(""), true,
                "",
                13 - MotionEvent.axisFromString(""), out = new Object[1]);
        // KEY_A and KEY_B share keyLength 0x280, block size 15, two rounds and the same KeyParams3
        // values, and differ only in Primary versus Secondary.
        KEY_A = new ReflectiveKeyTable(((String) out[0]).intern(), 0x280, 15, 2, emptyShortsA, new StringDecryptor5(0x80), new KeyParams3.Primary(0x280, 0x8000));
        decodeString(6 - TextUtils.getOffsetBefore("", 0), 268 - ImageFormat.getBitsPerPixel(0), false,
                "",
                TextUtils.getCapsMode("", 0, 0) + 16, out = new Object[1]);
        KEY_B = new ReflectiveKeyTable(((String) out[0]).intern(), 0x280, 15, 2, emptyShortsA, new StringDecryptor5(0x80), new KeyParams3.Secondary(0x280, 0x8000));
        decodeString(7 - (ViewConfiguration.getKeyRepeatDelay() >> 16), 269 - ExpandableListView.getPackedPositionGroup(0L), true,
                "",
                13 - android.os.Process.getGidForName(""), out = new Object[1]);
        // KEY_C and KEY_D step up to keyLength 0x3d0, block size 16, three rounds, encoder
        // argument 0x100 and second param 0x10000.
        KEY_C = new ReflectiveKeyTable(((String) out[0]).intern(), 0x3d0, 16, 3, emptyShortsB, new StringDecryptor5(0x100), new KeyParams3.Primary(0x3d0, 0x10000));
        decodeString(4 - View.resolveSize(0, 0), 270 - (ViewConfiguration.getTouchSlop() >> 8), true,
                "",
                16 - View.MeasureSpec.getSize(0), out = new Object[1]);
        KEY_D = new ReflectiveKeyTable(((String) out[0]).intern(), 0x3d0, 16, 3, emptyShortsB, new StringDecryptor5(0x100), new KeyParams3.Secondary(0x3d0, 0x10000));
        decodeString(TextUtils.getOffsetBefore("", 0) + 5, (ViewConfiguration.getPressedStateDuration() >> 16) + 265, false,
                "",
                Color.red(0) + 15, out = new Object[1]);
        // KEY_E and KEY_F use keyLength 0x540 and four rounds.
        KEY_E = new ReflectiveKeyTable(((String) out[0]).intern(), 0x540, 16, 4, shortValues, new StringDecryptor5(0x100), new KeyParams3.Primary(0x540, 0x10000));
        decodeString((android.os.Process.myPid() >> 22) + 15, 267 - Color.blue(0), true,
                "",
                16 - MotionEvent.axisFromString(""), out = new Object[1]);
        KEY_F = new ReflectiveKeyTable(((String) out[0]).intern(), 0x540, 16, 4, shortValues, new StringDecryptor5(0x100), new KeyParams3.Secondary(0x540, 0x10000));
        // With counter at 0, check is 125, which is odd, so the test yields 18, the branch below
        // is skipped, and index becomes 125.
        int check = counter + 125;
        index = check % 128;
        if ((check % 2 == 0 ? 24 : 18) == 24) {
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    static void initSeed() {
        // Passed as the second int argument to the per-character transform in decodeString.
        seedValue = -952213148;
    }

    static void init() {
        // Sets the table that decodeName reads as d.
        encodedBytes = new byte[]{};
        encodedLength = 61;
    }

    /**
     * Decodes a string constant into out[0]. Each character is shifted by offset and passed through
     * a transform looked up reflectively and cached; the result is then optionally rotated by shift
     * and reversed.
     */
    private static void decodeString(int shift, int offset, boolean reverse, String encoded, int length, Object[] out) {
        try {
            int counterValue = stateB;
            // step is stateB + 91, and stateA keeps step % 128.
            int step = counterValue + 91;
            stateA = step % 128;
            Object source;
            resolve: {
                if ((step % 2 != 0 ? 11 : 63) != 11) {
                    // A null encoded leaves chars null, so any length above 0 then fails at the
                    // first character read and ends in rethrow.
                    if (encoded == null) {
                        source = encoded;
                        break resolve;
                    }
                } else {
                    int marker;
                    try {
                        int trap = 54 / 0;
                        marker = encoded != null ? 48 : 82;
                    } catch (Throwable e) {
                        throw e;
                    }
                    if (marker == 82) {
                        source = encoded;
                        break resolve;
                    }
                }
                // counterValue is now stateB + 69, which is written to stateA before encoded
                // becomes a char array.
                counterValue += 69;
                stateA = counterValue % 128;
                int parity = counterValue % 2;
                source = encoded.toCharArray();
            }
            char[] chars = (char[]) source;
            // cursor carries index, current and shift between this method and the helper, which
            // receives cursor as both of its arguments. The loop never changes cursor.index
            // itself; only that helper call can move it.
            DecodeState cursor = new DecodeState();
            char[] result = new char[length];
            cursor.index = 0;
            Throwable failure;
            decode: while (true) {
                int position = cursor.index;
                if ((position < length ? 1 : 0) == 0) {
                    // This rotates left by shift. For example, length 5, shift 2 and "abcde" copy
                    // "ab" to positions 3 and 4 and "cde" to positions 0 to 2, giving "cdeab". A
                    // shift above length makes arraycopy throw.
                    if (shift > 0) {
                        cursor.shift = shift;
                        char[] copy = new char[length];
                        System.arraycopy(result, 0, copy, 0, length);
                        int tail = cursor.shift;
                        System.arraycopy(copy, 0, result, length - tail, tail);
                        int head = cursor.shift;
                        System.arraycopy(copy, head, result, 0, length - head);
                    }
                    // Reversal resets cursor.index to 0 and fills reversed[i] from result[length -
                    // 1 - i]. The cursor helper runs after each character.
                    if ((reverse ? 72 : 36) == 72) {
                        char[] reversed = new char[length];
                        cursor.index = 0;
                        while (true) {
                            int current = cursor.index;
                            if ((current < length ? 16 : 9) != 16) {
                                result = reversed;
                                break;
                            }
                            reversed[current] = result[length - current - 1];
                            try {
                                Object[] args = new Object[2];
                                args[1] = cursor;
                                args[0] = cursor;
                                Map cache = MethodLoader.methodCache;
                                // This loop and the main loop share cache key 1146700402, so the
                                // lookup runs only while that key is absent.
                                Object method = cache.get(1146700402);
                                if (method == null) {
                                    Class type = (Class) MethodLoader.loadClass(39
                                            - TextUtils.indexOf("", '0', 0), (char) KeyEvent.keyCodeFromString(""),
                                            475 - (ViewConfiguration.getTapTimeout() >> 16));
                                    byte first = (byte) 0;
                                    byte second = (byte) (first + 1);
                                    Object[] methodName = new Object[1];
                                    // These decodeName arguments differ from those of the
                                    // per-character transform, so the two lookups resolve
                                    // different method names.
                                    decodeName(first, second, (byte) (second - 1), methodName);
                                    method = type.getMethod((String) methodName[0], Object.class, Object.class);
                                    cache.put(1146700402, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                        }
                    }
                    out[0] = new String(result);
                    return;
                }
                // The source char plus offset is stored first, and cursor.current keeps the raw
                // source char.
                char decoded = result[position] = (char) (offset
                        + (cursor.current = chars[position]));
                int seed = seedValue;
                Map cache;
                char charValue;
                try {
                    Object[] args = new Object[2];
                    args[1] = seed;
                    args[0] = (int) decoded;
                    cache = MethodLoader.methodCache;
                    Object method = cache.get(-1852852329);
                    if (method == null) {
                        Class type = (Class) MethodLoader.loadClass((ViewConfiguration.getScrollBarSize()
                                >> 8) + 44, (char) (TextUtils.indexOf("", "", 0, 0) + 46746),
                                725 - KeyEvent.keyCodeFromString(""));
                        byte first = (byte) 0;
                        byte second = (byte) first;
                        Object[] methodName = new Object[1];
                        decodeName(first, second, (byte) second, methodName);
                        String resolvedName = (String) methodName[0];
                        Class[] types = new Class[2];
                        // Both parameters are int to match the boxed decoded and seed arguments,
                        // which Method.invoke unboxes.
                        types[1] = types[0] = int.class;
                        method = type.getMethod(resolvedName, types);
                        cache.put(-1852852329, method);
                    }
                    charValue = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break;
                }
                // The transform's Character result replaces the offset char stored above.
                result[position] = charValue;
                try {
                    Object[] args = new Object[2];
                    args[1] = cursor;
                    args[0] = cursor;
                    Object method = cache.get(1146700402);
                    if (method == null) {
                        Class type = (Class) MethodLoader.loadClass(40 - View.getDefaultSize(0, 0),
                                (char) ExpandableListView.getPackedPositionGroup(0L), TextUtils.indexOf("", '0') + 476);
                        byte first = (byte) 0;
                        byte second = (byte) (first + 1);
                        Object[] methodName = new Object[1];
                        decodeName(first, second, (byte) (second - 1), methodName);
                        method = type.getMethod((String) methodName[0], Object.class, Object.class);
                        cache.put(1146700402, method);
                    }
                    ((Method) method).invoke(null, args);
                    // The loop continues only after the helper succeeds; a failure in either
                    // reflective call leaves it with failure set.
                    continue;
                } catch (Throwable e) {
                    failure = e;
                }
                break;
            }
            // Method.invoke wraps a thrown exception in InvocationTargetException, so its cause is
            // rethrown when present, and otherwise the failure itself.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            // rethrow never returns; the throw keyword only satisfies the compiler, and checked
            // exceptions escape without a throws clause.
            throw rethrow(undeclared);
        }
    }

    private ReflectiveKeyTable(String name, int keyLength, int blockSize, int rounds, short[] branches, ByteWriter encoder, KeyParams3 params) {
        this.name = name;
        this.keyLength = keyLength;
        this.blockSize = blockSize;
        this.rounds = rounds;
        // rounds << 3 << 3 is rounds * 64, so KEY_A with 2 rounds gets 128 and KEY_E with 4 gets
        // 256.
        this.shiftBits = rounds << 3 << 3;
        // Every argument, including branches, encoder and params, goes to KeyState, while this
        // object keeps only name and the four ints.
        this.state = new KeyState(keyLength, blockSize, rounds, branches, encoder, params);
    }

    /**
     * Builds a method name into out[0] from the encoded byte table.
     */
    private static void decodeName(byte start, byte end, short size, Object[] out) {
        int value = end + 108;
        // Reading starts at d[4 - 2 * start].
        int posA = 4 - start * 2;
        byte[] d = encodedBytes;
        // Length is 1 - 3 * size, so size 0 gives one byte, while a positive size gives a negative
        // length and new byte[] throws NegativeArraySizeException.
        int length = 1 - size * 3;
        byte[] valueB = new byte[length];
        int posB = -1;
        int last = length - 1;
        // On a null table, value drops by posA and posA moves one step before the loop.
        if (d == null) {
            int next = posA;
            next++;
            posB = -1;
            value = -posA + value;
            posA = next;
        }
        while (true) {
            posB++;
            // Each output byte is the current value, and the next value is that value minus the
            // next table byte.
            valueB[posB] = (byte) value;
            if (posB == last) {
                // The hibyte String constructor with 0 makes each char equal the unsigned byte
                // value.
                out[0] = new String(valueB, 0);
                return;
            }
            byte delta = d[posA];
            posA++;
            value = -delta + value;
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, and the erased cast lets any Throwable,
     * checked ones included, propagate unchanged.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
