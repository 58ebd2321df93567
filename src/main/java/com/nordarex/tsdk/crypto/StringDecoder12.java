/*
 * Turns a 32-byte key into a FieldMath.State handle and fills new key buffers from it through
 * FieldMath.dispatch. Construction runs normalizeKey and then openHandle, and each of them throws
 * rather than passing on a bad value. Message text and reflected method names come from
 * decodeString and decodeName, and Method objects are kept in ReflectionCache.methodCache under
 * fixed int keys. normalizeKey, openHandle, createKeyBuffer, initKey and decodeString step shared
 * static counters, and the parity of those sums picks branches, so behaviour depends on the order
 * of earlier calls.
 */
package com.nordarex.tsdk.crypto;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class StringDecoder12 extends FlagHolder {
    /**
     * Byte table read by decodeName; initEncoded sets it to an empty array, so it is non-null once
     * the class is initialized.
     */
    private static byte[] encodedNames = null;
    private static int nameSalt = 0;
    /**
     * Comes from openHandle, which returns only a non-null state, so it is never null after
     * construction.
     */
    private final FieldMath.State handle;
    /**
     * Each update stores a sum modulo 128, and in several places the evenness of that sum picks a
     * branch.
     */
    private static int sequenceA = 0;
    private static int sequenceB = 1;
    private static int stateIndex = 0;
    private static int stateNext = 1;
    /**
     * Passed as the second int to the reflected per-character method in decodeString.
     */
    private static int keyShift = -952213239;

    static {
        // Fills encodedNames before any decodeName call can read it, then sets the counters to
        // their declared starting values.
        initEncoded();
        sequenceA = 0;
        sequenceB = 1;
        stateIndex = 0;
        stateNext = 1;
        keyShift = -952213239;
    }

    // Decodes an obfuscated string and stores the result in out[0].
    private static void decodeString(int shift, int offset, boolean reverse, String encoded, int length, Object[] out) {
        try {
            // Decoding continues only when sequenceB + 101 is even; with the starting sequenceB of
            // 1 the sum is 102, so the decode path runs.
            int seq = sequenceB + 101;
            sequenceA = seq % 128;
            if (seq % 2 == 0) {
                char[] source = encoded != null ? encoded.toCharArray() : null;
                DecodeState state = new DecodeState();
                char[] result = new char[length];
                state.index = 0;
                Throwable failure;
                decode:
                while (true) {
                    int index = state.index;
                    // Once state.index reaches length every character has been handled; with
                    // length 0 and shift 0 this holds at once and the result is empty.
                    if (index >= length) {
                        if (shift > 0) {
                            state.shift = shift;
                            char[] copy = new char[length];
                            System.arraycopy(result, 0, copy, 0, length);
                            // Rotates left by shift: with length 5 and shift 2, copy[0..2) lands
                            // at result[3..5) and copy[2..5) at result[0..3), so abcde becomes
                            // cdeab; a shift above length makes arraycopy throw.
                            System.arraycopy(copy, 0, result, length - state.shift, state.shift);
                            System.arraycopy(copy, state.shift, result, 0, length - state.shift);
                            int step = sequenceB + 75;
                            sequenceA = step % 128;
                            int parity = step % 2;
                        }
                        // Reversal runs after the rotation, so for a given input the two steps are
                        // always applied in that order.
                        if (reverse) {
                            char[] reversed = new char[length];
                            state.index = 0;
                            while (true) {
                                int position = state.index;
                                if (position >= length) {
                                    break;
                                }
                                int step = sequenceA + 95;
                                sequenceB = step % 128;
                                if (step % 2 == 0) {
                                    reversed[position] = result[length / position + 1];
                                    try {
                                        Object[] args = new Object[2];
                                        args[1] = state;
                                        args[0] = state;
                                        Map methodCache = ReflectionCache.methodCache;
                                        // The Method is looked up in the shared cache under a
                                        // fixed key, so class resolution and name decoding run
                                        // only when the key is absent.
                                        Object method = methodCache.get(1146700402);
                                        if (method == null) {
                                            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                            int classId = (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 40;
                                            char classKey = (char) (ViewConfiguration.getKeyRepeatDelay() >> 16);
                                            long cpuTime = android.os.Process.getElapsedCpuTime();
                                            // The arguments are computed from platform calls at
                                            // run time, and the resolved Method is stored so later
                                            // calls skip this block.
                                            Class owner = (Class) ReflectionCache.resolveClass(classId, classKey,
                                                    (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1) + 474);
                                            byte first = (byte) 0;
                                            byte second = (byte) (first + 1);
                                            Object[] nameHolder = new Object[1];
                                            // decodeName returns the method name in nameHolder[0];
                                            // with len 0 the name is a single byte long.
                                            decodeName(first, second, (byte) (second - 1), nameHolder);
                                            method = owner.getMethod((String) nameHolder[0], Object.class, Object.class);
                                            methodCache.put(1146700402, method);
                                        }
                                        ((Method) method).invoke(null, args);
                                    } catch (Throwable e) {
                                        // Any reflective failure leaves both loops through the
                                        // decode label so that its cause can be unwrapped below.
                                        failure = e;
                                        break decode;
                                    }
                                } else {
                                    // Mirrors the array: with length 4, position 0 takes result[3]
                                    // and position 3 takes result[0].
                                    reversed[position] = result[length - position - 1];
                                    try {
                                        Object[] args = new Object[2];
                                        args[1] = state;
                                        args[0] = state;
                                        Map methodCache = ReflectionCache.methodCache;
                                        Object method = methodCache.get(1146700402);
                                        if (method == null) {
                                            Class owner = (Class) ReflectionCache.resolveClass(View.MeasureSpec.getSize(0)
                                                    + 40, (char) TextUtils.getCapsMode("", 0, 0),
                                                    475 - TextUtils.indexOf("", "", 0));
                                            byte first = (byte) 0;
                                            byte second = (byte) (first + 1);
                                            Object[] nameHolder = new Object[1];
                                            decodeName(first, second, (byte) (second - 1), nameHolder);
                                            method = owner.getMethod((String) nameHolder[0], Object.class, Object.class);
                                            methodCache.put(1146700402, method);
                                        }
                                        ((Method) method).invoke(null, args);
                                    } catch (Throwable e) {
                                        failure = e;
                                        break decode;
                                    }
                                }
                                int next = sequenceB + 63;
                                sequenceA = next % 128;
                                int nextParity = next % 2;
                            }
                            // The reversed copy replaces result, so out[0] gets the reversed text.
                            result = reversed;
                        }
                        out[0] = new String(result);
                        return;
                    }
                    int step = sequenceA + 27;
                    sequenceB = step % 128;
                    int parity = step % 2;
                    // offset + source[index] is cast to char, so the sum wraps at 65536; the value
                    // goes into state.key and result before the reflected call replaces it.
                    char mixed = result[index] = (char) (offset + (state.key = source[index]));
                    int shiftKey = keyShift;
                    Map methodCache;
                    char decoded;
                    try {
                        Object[] args = new Object[2];
                        args[1] = shiftKey;
                        args[0] = (int) mixed;
                        methodCache = ReflectionCache.methodCache;
                        // This method takes two ints, the mixed char and keyShift, and the
                        // Character it returns becomes the decoded char at this index.
                        Object method = methodCache.get(-1852852329);
                        if (method == null) {
                            long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
                            Class owner = (Class) ReflectionCache.resolveClass(45
                                    - (zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1),
                                    (char) ((ViewConfiguration.getEdgeSlop() >> 16) + 46746),
                                    724 - ExpandableListView.getPackedPositionChild(0L));
                            byte first = (byte) 0;
                            byte second = (byte) first;
                            Object[] nameHolder = new Object[1];
                            decodeName(first, second, (byte) second, nameHolder);
                            String methodName = (String) nameHolder[0];
                            Class[] parameterTypes = new Class[2];
                            parameterTypes[1] = parameterTypes[0] = int.class;
                            method = owner.getMethod(methodName, parameterTypes);
                            methodCache.put(-1852852329, method);
                        }
                        decoded = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        failure = e;
                        break;
                    }
                    result[index] = decoded;
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        // Reuses the map fetched above; this call gets state as both arguments and
                        // is the only step in the loop that can move state.index.
                        Object method = methodCache.get(1146700402);
                        if (method == null) {
                            Class owner = (Class) ReflectionCache.resolveClass(39
                                    - ExpandableListView.getPackedPositionChild(0L), (char) View.MeasureSpec.getSize(0),
                                    ExpandableListView.getPackedPositionType(0L) + 475);
                            byte first = (byte) 0;
                            byte second = (byte) (first + 1);
                            Object[] nameHolder = new Object[1];
                            decodeName(first, second, (byte) (second - 1), nameHolder);
                            method = owner.getMethod((String) nameHolder[0], Object.class, Object.class);
                            methodCache.put(1146700402, method);
                        }
                        ((Method) method).invoke(null, args);
                        // The loop ends only when this call has moved state.index up to length; if
                        // it did not, the same index would be decoded again.
                        continue;
                    } catch (Throwable e) {
                        failure = e;
                    }
                    // Reached only after the catch above has recorded a failure.
                    break;
                }
                // Reflective failures are reported by their underlying cause when there is one.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            try {
                // Taken when sequenceB + 101 is odd: throw null raises a NullPointerException,
                // which reaches the caller through sneakyThrow.
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable thrown) {
            // Every throwable, including an unwrapped cause, leaves through here, so decodeString
            // needs no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    private static byte[] normalizeKey(byte[] key) {
        int seq = StringDecoder12.stateIndex + 29;
        int next = seq % 128;
        StringDecoder12.stateNext = next;
        int parity = seq % 2;
        // Only a 32-byte key passes, and the same array is returned; a null key fails on
        // key.length.
        if (key.length == 32) {
            next += 75;
            StringDecoder12.stateIndex = next % 128;
            int nextParity = next % 2;
            return key;
        }

        // Any other length never returns normally, because the message text is built by
        // decodeString and the method then throws.
        long uptime = SystemClock.uptimeMillis();
        int shift = (uptime < 0L ? -1 : uptime == 0L ? 0 : 1) + 8;
        int offset = (ViewConfiguration.getEdgeSlop() >> 16) + 280;
        int length = 24 - android.os.Process.getGidForName("");
        Object[] message = new Object[1];
        StringDecoder12.decodeString(shift, offset, false, "", length, message);
        throw new IllegalArgumentException(((String) message[0]).intern());
    }

    private static FieldMath.State openHandle(byte[] key, int flags) {
        int branch = 1;
        int seq = StringDecoder12.stateIndex + 91;
        StringDecoder12.stateNext = seq % 128;
        if (seq % 2 == 0) {
        } else {
            branch = 0;
        }

        // Both arms of the next test check state != null, so branch does not change the outcome.
        FieldMath.State state = FieldMath.createState(key, 0);
        if (branch != 1 ? state != null : state != null) {
            int next = StringDecoder12.stateNext + 63;
            StringDecoder12.stateIndex = next % 128;
            int parity = next % 2;
            return state;
        }

        // A null state never returns normally: the message is decoded and the method throws.
        int shift = 17 - View.MeasureSpec.getMode(0);
        int offset = View.getDefaultSize(0, 0) + 293;
        int length = (ViewConfiguration.getTouchSlop() >> 8) + 18;
        Object[] message = new Object[1];
        StringDecoder12.decodeString(shift, offset, false, "", length, message);
        throw new IllegalArgumentException(((String) message[0]).intern());
    }

    public final byte[] createKeyBuffer() {
        byte[] buffer;
        int seq = StringDecoder12.stateIndex + 103;
        StringDecoder12.stateNext = seq % 128;
        // The parity of stateIndex + 103 picks the size. From the starting values, building one
        // instance leaves stateIndex at 2 (29 + 75 = 104, then (104 + 91) % 128 + 63 = 130, so 2),
        // and 105 is odd, which gives 32 bytes.
        int branch = (seq % 2 == 0) ? 0 : 1;
        if (branch != 1) {
            buffer = new byte[10];
            this.initKey(buffer);
        } else {
            buffer = new byte[32];
            this.initKey(buffer);
        }

        return buffer;
    }

    private void initKey(byte[] buf) {
        int seq = StringDecoder12.stateNext + 95;
        StringDecoder12.stateIndex = seq % 128;
        int parity = seq % 2;
        // The handle, the buffer and the int 0 go to FieldMath.dispatch, and createKeyBuffer
        // returns this same array, so the caller sees whatever dispatch writes into it.
        FieldMath.dispatch(new Object[]{this.handle, buf, Integer.valueOf(0)}, 1651332203, -1651332202, 0);
        int next = StringDecoder12.stateNext + 117;
        StringDecoder12.stateIndex = next % 128;
        // Returns only when next is even; in the 32-byte case above, stateNext 105 gives 222,
        // which is even. An odd sum ends in throw null.
        if ((next % 2 != 0) ? false : true) {
            return;
        }

        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private StringDecoder12(final byte[] initKey, byte marker) {
        super(false);
        // openHandle either returns a non-null state or throws, so a constructed instance always
        // has a handle.
        this.handle = openHandle(initKey, 0);
    }

    public StringDecoder12(byte[] key) {
        // normalizeKey runs as an argument to this(...), so a wrong key length fails before
        // super(false) runs.
        this(StringDecoder12.normalizeKey(key), ((byte) 0));
    }

    // Builds a method name from encodedNames and stores it in hold[0].
    private static void decodeName(byte cnt, int salt, int len, Object[] hold) {
        // intval starts at 4 - 2 * cnt, and the name holds 1 - 4 * len bytes, so len 0 gives one
        // byte and a positive len gives a negative size.
        int intval = 4 - cnt * 2;
        int intsalt = 108 + salt;
        int intcnt = 1 - len * 4;
        byte[] buff = StringDecoder12.encodedNames;
        byte[] name = new byte[intcnt];
        intcnt--;
        int pos;
        if (buff == null) {
            intsalt += intcnt;
            intval++;
            pos = 0;
        } else {
            pos = 0;
        }

        while (true) {
            name[pos] = (byte) intsalt;
            int counter = pos + 1;
            // Each pass writes the running value first and stops once the last slot is filled; for
            // a one-byte name this happens on the first pass, before buff is read.
            if (pos == intcnt) {
                // new String(bytes, 0) is the high-byte constructor, so each byte becomes a char
                // whose upper eight bits are zero.
                hold[0] = new String(name, 0);
                return;
            }

            // Each later byte is the previous value plus the next table entry, read from intval
            // onward.
            intsalt += buff[intval];
            intval++;
            pos = counter;
        }
    }

    static void initEncoded() {
        // Called from the static block, before decodeString can call decodeName.
        StringDecoder12.encodedNames = new byte[]{};
        StringDecoder12.nameSalt = 230;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged; the return type
        // only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
