/*
 * Applies a per-byte transform, supplied by subclasses through transformByte, to a slice of one
 * array and writes the results into another. Before writing, transform checks that the input slice
 * and the output slice both fit their arrays. If either check fails, it builds the exception
 * message with decode. decode assembles characters by calling static methods found by reflection
 * and caches those methods in ReflectionCache.methodCache. Both methods read and update the static
 * counters without any locking, and the static initializer must run before decode uses charKey,
 * nameSeed or nameTable.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class ByteTransformer extends StreamCipherBase implements KeyedTransform {
    /**
     * Assigned once by the constructor and never reassigned.
     */
    private final BlockCipherEngine engine;

    /**
     * Deltas that decodeName adds up to form each byte. initNameTable sets it to an empty array,
     * so the null branch in decodeName does not run after static initialization.
     */
    private static byte[] nameTable = null;

    /**
     * Read by decode as nameSeed & 3. After static initialization it is 29, so that gives 1.
     */
    private static int nameSeed;
    private static int decodeStep;
    private static int decodeState;
    private static int flowState;
    private static int flowStep;
    private static int charKey;

    static {
        // initNameTable runs after this line and sets nameSeed to 29, which overrides the 0;
        // swapping the two lines would leave the seed at 29 as well.
        nameSeed = 0;
        initNameTable();
        decodeStep = 0;
        decodeState = 1;
        flowState = 0;
        flowStep = 1;
        // Passed as the second int argument to the per-character method that decode calls by
        // reflection.
        charKey = -952213160;
    }

    public ByteTransformer(BlockCipherEngine engine) {
        this.engine = engine;
    }

    /**
     * Override this method to implement the transformation operation.
     *
     * @param b the byte to transform
     * @return the result after transform
     */
    protected abstract byte transformByte(byte b);

    /**
     * Writes length transformed bytes, from in[offset..offset+length) to out[outOffset..), and
     * returns length. For example, with in.length 10, offset 4 and length 6, end is 10 and the
     * call succeeds; with length 7, 4 + 7 = 11 is greater than 10, so DataLengthException is
     * thrown. A length of 0 writes nothing and returns 0.
     */
    public int transform(byte[] in, int offset, int length, byte[] out,
                         int outOffset) throws DataLengthException {
        // Updating flowState here does not affect which bytes are written.
        int step = ByteTransformer.flowStep;
        int next = step + 57;
        flowState = next % 128;
        if ((next % 2 != 0 ? 1 : 0) != 1 ? offset + length <= in.length : offset + length <= in.length) {
            // Validate output buffer
            if (outOffset + length <= out.length) {
                // end is exclusive, so the loop below stops at offset + length - 1.
                int end = offset + length;
                step += 45;
                flowState = step % 128;
                int parity = step % 2;
                // Process each byte
                for (; (offset < end ? 54 : 41) != 41; offset++) {
                    // The input and output indices advance together, one byte per pass.
                    out[outOffset] = transformByte(in[offset]);
                    outOffset++;
                }
                return length;
            }
            // The output range does not fit, so BufferException is thrown. Its text comes from
            // decode with reverse set to true, and is interned.
            int shift = MotionEvent.axisFromString("") + 23;
            int charOffset = 246 - ExpandableListView.getPackedPositionGroup(0L);
            int messageLength = 23 - TextUtils.indexOf("", "");
            Object[] result;
            Object[] message = result = new Object[1];
            decode(shift, charOffset, true,
                    "",
                    messageLength, result);
            String text = ((String) message[0]).intern();
            throw new BufferException(text);
        }
        // The input range does not fit, so DataLengthException is thrown. Its text comes from
        // decode with reverse set to false.
        long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
        int shift = (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 21;
        int charOffset = 244 - TextUtils.indexOf("", "");
        int messageLength = 21 - ExpandableListView.getPackedPositionChild(0L);
        Object[] result;
        Object[] message = result = new Object[1];
        decode(shift, charOffset, false,
                "",
                messageLength, result);
        String text = ((String) message[0]).intern();
        throw new DataLengthException(text);
    }

    // Decodes an obfuscated string into result[0], using reflectively resolved helpers.
    private static void decode(int shift, int offset, boolean reverse, String encoded, int length, Object[] result) {
        try {
            // A null encoded with length > 0 fails on the first source read, and the outer catch
            // rethrows that exception.
            char[] source = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
            DecodeState state = new DecodeState();
            char[] chars = new char[length];
            state.index = 0;
            Throwable failure;
            decodeLoop:
            while (true) {
                int index = state.index;
                if ((index < length ? 63 : 91) == 91) {
                    // Left rotation: for length 5, shift 2 and "abcde", the tail copy puts "ab" at
                    // positions 3 and 4, and the head copy puts "cde" at 0 to 2, giving "cdeab". A
                    // shift greater than length makes arraycopy throw.
                    if (shift > 0) {
                        state.shift = shift;
                        char[] copy = new char[length];
                        System.arraycopy(chars, 0, copy, 0, length);
                        int tail = state.shift;
                        System.arraycopy(copy, 0, chars, length - tail, tail);
                        int head = state.shift;
                        System.arraycopy(copy, head, chars, 0, length - head);
                    }
                    if ((reverse ? 0 : 1) == 0) {
                        int reverseStep = decodeStep + 11;
                        decodeState = reverseStep % 128;
                        if (reverseStep % 2 == 0) {}
                        // Fills reversed from the end of chars, so "cdeab" becomes "baedc". The
                        // reflected call advances state.index for this loop too.
                        char[] reversed = new char[length];
                        state.index = 0;
                        while (true) {
                            int position = state.index;
                            if (position >= length) {
                                chars = reversed;
                                break;
                            }
                            int loopStep = decodeStep + 55;
                            decodeState = loopStep % 128;
                            int loopParity = loopStep % 2;
                            reversed[position] = chars[length - position - 1];
                            try {
                                Object[] args = new Object[2];
                                args[1] = state;
                                args[0] = state;
                                Map cache = ReflectionCache.methodCache;
                                // Each method is looked up once under an int key and then reused
                                // from the shared cache. Key 1146700402 is also filled at the
                                // lookup further down, so whichever path runs first stores it.
                                Object method = cache.get(1146700402);
                                if (method == null) {
                                    long actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                    Class owner = (Class) ReflectionCache.loadClass(41
                                            - (actionTimeout < 0L ? -1 : actionTimeout == 0L ? 0 : 1),
                                            (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                                            View.resolveSizeAndState(0, 0, 0) + 475);
                                    byte first = (byte) 0;
                                    byte second = (byte) first;
                                    Object[] name = new Object[1];
                                    decodeName(first, second, (byte) second, name);
                                    method = owner.getMethod((String) name[0], Object.class, Object.class);
                                    cache.put(1146700402, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable e1) {
                                failure = e1;
                                break decodeLoop;
                            }
                        }
                    }
                    result[0] = new String(chars);
                    return;
                }
                int step = decodeStep + 81;
                decodeState = step % 128;
                int parity = step % 2;
                char current = chars[index] = (char) (offset
                        + (state.current = source[index]));
                int key = ByteTransformer.charKey;
                Map cache;
                char decoded;
                try {
                    Object[] args = new Object[2];
                    args[1] = key;
                    args[0] = (int) current;
                    cache = ReflectionCache.methodCache;
                    Object method = cache.get(-1852852329);
                    if (method == null) {
                        Class owner = (Class) ReflectionCache.loadClass(44
                                - (ViewConfiguration.getScrollDefaultDelay() >> 16), (char) (46746 - Color.blue(0)),
                                725 - Gravity.getAbsoluteGravity(0, 0));
                        // With nameSeed 29, first is 1 and second is 0. decodeName then gets count
                        // 0 and returns a one-character name.
                        byte first = (byte) (nameSeed & 3);
                        byte second = (byte) (first - 1);
                        Object[] name = new Object[1];
                        decodeName(first, second, (byte) second, name);
                        String methodName = (String) name[0];
                        Class[] parameterTypes = new Class[2];
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        method = owner.getMethod(methodName, parameterTypes);
                        cache.put(-1852852329, method);
                    }
                    // The invoked method must return a Character, or the cast fails and the outer
                    // catch rethrows the exception.
                    decoded = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e1) {
                    failure = e1;
                    break;
                }
                chars[index] = decoded;
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    Object method = cache.get(1146700402);
                    if (method == null) {
                        int classId = 40 - Color.alpha(0);
                        char classKey = (char) (-1 - ExpandableListView.getPackedPositionChild(0L));
                        float maxVolume = AudioTrack.getMaxVolume();
                        Class owner = (Class) ReflectionCache.loadClass(classId, classKey,
                                (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 474);
                        byte first = (byte) 0;
                        byte second = (byte) first;
                        Object[] name = new Object[1];
                        decodeName(first, second, (byte) second, name);
                        method = owner.getMethod((String) name[0], Object.class, Object.class);
                        cache.put(1146700402, method);
                    }
                    ((Method) method).invoke(null, args);
                    continue;
                } catch (Throwable e1) {
                    failure = e1;
                }
                break;
            }
            // Method.invoke wraps exceptions thrown by the target in InvocationTargetException, so
            // the cause is rethrown in its place when there is one.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            // Lets any Throwable, checked ones included, leave a method that declares none.
            throw rethrow(undeclared);
        }
    }

    // Builds a method name from the name table into result[0].
    private static void decodeName(short seed, int offset, int count, Object[] result) {
        int value = 109 - seed;
        byte[] table = nameTable;
        int position = 3 - offset * 2;
        int size = 1 - count * 4;
        byte[] bytes = new byte[size];
        int index = -1;
        int last = size - 1;
        if (table == null) {
            value += position;
            index = -1;
        }
        while (true) {
            index++;
            bytes[index] = (byte) value;
            position++;
            if (index == last) {
                // With a high byte of 0, this String constructor maps each byte to the char (b &
                // 0xff).
                result[0] = new String(bytes, 0);
                return;
            }
            value = table[position] + value;
        }
    }

    /**
     * Package-private, so calling it again resets both the table and the seed.
     */
    static void initNameTable() {
        nameTable = new byte[]{};
        nameSeed = 29;
    }

    /**
     * The unchecked cast to T is erased, so the throw compiles without a throws clause for checked
     * types. The RuntimeException return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
