/*
 * Static helpers for byte and primitive arrays: concatenation, copying, resizing, hashing,
 * equality, zeroing, and an Iterator over an object array. Several public methods pack their
 * arguments into an Object[] and call dispatch, which picks a private helper from two integer
 * keys. Most methods read and update the shared static counters opCount and opState, and the
 * parity of those counters chooses between branches, so the path a call takes depends on the calls
 * made before it. Exception texts come from decodeString, which runs its cipher steps through
 * methods looked up by reflection and cached by integer id.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * BitOps2 - Bit Manipulation Service
 *
 * Handles:
 * - Byte array concatenation, copy, resize
 * - Hash computation
 * - Secure clearing (memory wipe)
 * - Constant-time comparison
 * - Iterator support
 */
public final class BitOps2 {

    // Bytes from which reflective method names are built
    private static byte[] nameBytes = null;
    /**
     * Only the outer decodeString reads this, masked with & 3, to derive the keys it passes to
     * decodeName.
     */
    private static int nameKey;
    /**
     * Counter pair used only by the outer decodeString; like opCount and opState, each update
     * stores a sum taken mod 128.
     */
    private static int decodeCount;
    private static int decodeState;
    // Control-flow counters; their parity selects between branches
    private static int opCount;
    /**
     * Partner of opCount: methods alternate which one they read and which one they write, so the
     * two advance together. Both stay within 0..127 because every update is a non-negative sum
     * taken mod 128.
     */
    private static int opState;
    /**
     * Passed unchanged as the third argument of the four-argument mix step in the outer
     * decodeString, for every position.
     */
    private static long decodeSeed;
    /**
     * Source text for the outer decodeString, read at offset + position; it is set once here and
     * never reassigned.
     */
    private static char[] encodedChars;

    static {
        // initTables runs right after this and sets nameKey to 117 and replaces nameBytes, so this
        // first value does not survive class initialization; initTables has to stay after this
        // assignment.
        nameKey = 0;
        initTables();
        // The counters start at 0 and 1, which fixes the parity that every branch sees on the
        // first call after the class loads.
        decodeCount = 0;
        decodeState = 1;
        opCount = 0;
        opState = 1;
        decodeSeed = 5053654859850301034L;
        encodedChars = new char[]{};
    }

    // ========== Byte Array Operations ==========

    public static byte[] concat2(byte[] a, byte[] b) {
        // dispatch routes this call to concatArgs because its target is dispatchKeyRaw + key, and
        // -1752942012 + 1752942013 = 1. The time-based seed drops out of that sum.
        return (byte[]) dispatch(new Object[]{a, b}, -1752942012, 1752942013, (int) System.currentTimeMillis());
    }

    public static byte[] concat3(byte[] a, byte[] b, byte[] c) {
        // When a is null, the result that is returned is b joined with c through the same
        // two-array path that concat2 uses.
        if (a == null) {
            int step = opState + 67;
            opCount = step % 128;
            if (step % 2 != 0) {
                byte[] ignored = (byte[]) dispatch(new Object[]{b, c}, -1752942012, 1752942013,
                        (int) System.currentTimeMillis());
                throw null;
            }
            return (byte[]) dispatch(new Object[]{b, c}, -1752942012, 1752942013, (int) System.currentTimeMillis());
        }
        // A null b is skipped the same way, and a is joined directly with c.
        if (b == null) {
            int step = opCount + 119;
            opState = step % 128;
            return (byte[]) dispatch(new Object[]{a, c}, -1752942012, 1752942013, (int) System.currentTimeMillis());
        }
        if (c == null) {
            return (byte[]) dispatch(new Object[]{a, b}, -1752942012, 1752942013, (int) System.currentTimeMillis());
        }
        // With all three arrays non-null there is one allocation of the summed length, and each
        // array is copied at the running offset. With lengths 2, 3 and 4 the result is 9 bytes,
        // with b starting at index 2 and c at index 5.
        byte[] result = new byte[a.length + b.length + c.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        System.arraycopy(c, 0, result, a.length + b.length, c.length);
        int next = opCount + 39;
        opState = next % 128;
        return result;
    }

    public static byte[] concatAll(byte[][] arrays) {
        // Routed to concatMatrix because -1108640206 + 1108640209 = 3.
        return (byte[]) dispatch(new Object[]{arrays}, -1108640206, 1108640209, (int) System.currentTimeMillis());
    }

    public static byte[] prependByte(byte[] arr, byte single) {
        int step = opCount + 119;
        int state = step % 128;
        opState = state;
        if (step % 2 == 0) {
            int trap = 40 / 0;
        }
        // A null array is treated as empty, giving a one-byte array that holds only single.
        if (arr == null) {
            state += 93;
            opCount = state % 128;
            return new byte[]{single};
        }
        // One extra slot is added at the front: arr moves to indexes 1..length and single fills
        // index 0. For example, {7, 8} with single 5 becomes {5, 7, 8}.
        byte[] result = new byte[arr.length + 1];
        System.arraycopy(arr, 0, result, 1, arr.length);
        result[0] = single;
        int next = opCount + 95;
        opState = next % 128;
        return result;
    }

    public static byte[] resize(byte[] src, int newLen) {
        int step = opState + 79;
        opCount = step % 128;
        // A new Java array is zero-filled, so growing pads the tail with zeros and shrinking drops
        // the bytes past newLen. On an even step the first min(src.length, newLen) bytes go to the
        // front; for example, 5 bytes resized to 8 gives those 5 bytes followed by three zeros.
        byte[] result = new byte[newLen];
        if (step % 2 == 0) {
            System.arraycopy(src, 0, result, 0, Math.min(src.length, newLen));
        } else {
            System.arraycopy(src, 0, result, 1, Math.min(src.length, newLen));
        }
        return result;
    }

    public static byte[] copyRange(byte[] src, int start, int endExclusive) {
        int step = opCount + 95;
        opState = step % 128;
        boolean odd = step % 2 != 0;
        // rangeLength rejects a negative length with IllegalArgumentException before anything is
        // allocated or copied.
        int len = rangeLength(start, endExclusive);
        byte[] result = new byte[len];
        if (odd) {
            // Copies at most the bytes that exist from start onward, so a range that runs past the
            // end of src leaves zeros. A src of 4 bytes with start 2 and end 6 gives len 4, two
            // copied bytes and two zeros.
            System.arraycopy(src, start, result, 0, Math.min(src.length - start, len));
        } else {
            System.arraycopy(src, start, result, 1, Math.min(src.length + start, len));
        }
        return result;
    }

    public static byte[] cloneBytes(byte[] a) {
        int count = opCount;
        int step = count + 101;
        opState = step % 128;
        if (step % 2 == 0) {
            int trap = 94 / 0;
        }
        // Null is passed through as null rather than raising an error, so callers such as
        // concatArgs can hand this method an absent array.
        if (a == null) {
            count += 55;
            opState = count % 128;
            return null;
        }
        // clone gives a new array of the same length holding the same bytes, so later writes to
        // either array do not affect the other.
        return a.clone();
    }

    public static short[] cloneShorts(short[] a) {
        int step = opCount + 37;
        int state = step % 128;
        opState = state;
        if (step % 2 == 0) {
            int trap = 43 / 0;
        }
        if (a == null) {
            state += 59;
            opCount = state % 128;
            return null;
        }
        return a.clone();
    }

    public static int[] cloneInts(int[] a) {
        int step = opState + 77;
        int count = step % 128;
        opCount = count;
        // A non-null array is returned as a fresh copy before any parity check happens.
        if (a != null) {
            return a.clone();
        }
        count += 117;
        opState = count % 128;
        if (count % 2 != 0) {
            return null;
        }
        throw null;
    }

    public static long[] copyLongs(long[] a) {
        // Routed to cloneLongs because 1562374384 - 1562374382 = 2.
        return (long[]) dispatch(new Object[]{a}, 1562374384, -1562374382, (int) System.currentTimeMillis());
    }

    public static boolean[] cloneBools(boolean[] a) {
        int step = opState + 13;
        int count = step % 128;
        opCount = count;
        // Null input yields null; any other input yields a copy of the same length.
        if (a == null) {
            count += 19;
            opState = count % 128;
            return null;
        }
        return a.clone();
    }

    public static boolean isAllNonNull(Object[] objs) {
        // Routed to checkNonNull because -9541255 + 9541259 = 4; the Boolean that checkNonNull
        // returns is unboxed here.
        return (Boolean) dispatch(new Object[]{objs}, -9541255, 9541259, (int) System.currentTimeMillis());
    }

    public static boolean isZeroBlock(byte[] data, int offset) {
        int step = opState + 117;
        opCount = step % 128;
        // acc starts at 0 on an even step and at 1 on an odd one. Each byte is ORed in, which
        // keeps any set bit, so a result of true needs an even start and all 32 bytes equal to
        // zero.
        int acc = step % 2 != 0 ? 1 : 0;
        // Reads exactly 32 bytes from offset, so the caller must ensure offset + 32 <=
        // data.length, or the loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 32; i++) {
            int next = opCount + 81;
            opState = next % 128;
            acc |= data[offset + i];
        }
        if (acc == 0) {
            int next = opCount + 55;
            opState = next % 128;
            return true;
        }
        return false;
    }

    // ========== Hash Operations ==========

    public static int hashBytes(byte[] arr) {
        int step = opState + 39;
        int count = step % 128;
        opCount = count;
        // Null hashes to 0. An empty array starts from length + 1 = 1 instead, so it is kept
        // distinct from null.
        if (arr == null) {
            count += 3;
            opState = count % 128;
            return 0;
        }
        // Seeds h with length + 1 and folds the bytes from last to first. In the odd-step branch
        // each step is h * 257 ^ byte, with bytes sign-extended. For {1, 2}: start at 3, then
        // 3*257 ^ 2 = 769, then 769*257 ^ 1 = 197632.
        int h = arr.length + 1;
        for (int i = arr.length; --i >= 0; ) {
            int next = opCount + 103;
            opState = next % 128;
            if (next % 2 != 0) {
                h = h * 257 ^ arr[i];
            } else {
                h = h >>> 7834 ^ arr[i];
            }
        }
        int next = opCount + 27;
        opState = next % 128;
        if (next % 2 != 0) {
            return h;
        }
        throw null;
    }

    public static int hashBytes(byte[] arr, int length) {
        // Routed to hashBytesRaw through the default case, since -1283244181 + 1283244181 = 0.
        // length is passed both as an argument and as the seed, and the seed has no effect on
        // which helper is chosen.
        return (Integer) dispatch(new Object[]{arr, length}, -1283244181, 1283244181, length);
    }

    public static int hashChars(char[] arr) {
        int step = opCount + 65;
        int state = step % 128;
        opState = state;
        if (step % 2 == 0) {
            throw null;
        }
        if (arr == null) {
            state += 3;
            opCount = state % 128;
            return 0;
        }
        // Uses the same fold as hashBytes, but with 16-bit char values, which are never negative.
        int h = arr.length + 1;
        for (int i = arr.length; --i >= 0; ) {
            h = h * 257 ^ arr[i];
        }
        int next = opState + 55;
        opCount = next % 128;
        if (next % 2 == 0) {
            return h;
        }
        throw null;
    }

    public static int hashInts(int[] arr) {
        int state = opState;
        int step = state + 71;
        opCount = step % 128;
        if (arr != null) {
            // Uses the same fold over whole ints; multiplication overflow wraps modulo 2^32, as
            // Java int arithmetic does.
            int h = arr.length + 1;
            for (int i = arr.length; --i >= 0; ) {
                h = h * 257 ^ arr[i];
                int next = opState + 93;
                opCount = next % 128;
            }
            return h;
        }
        int next = state + 1;
        opCount = next % 128;
        if (next % 2 != 0) {
            return 1;
        }
        return 0;
    }

    public static int hashInts(int[] arr, int length) {
        if (arr == null) {
            int step = opState + 93;
            opCount = step % 128;
            return 0;
        }
        // Hashes only the first length elements, seeded with length + 1, so length must not exceed
        // arr.length. Arrays that differ only past length produce the same hash.
        int h = length + 1;
        for (int i = length; --i >= 0; ) {
            h = h * 257 ^ arr[i];
        }
        int step = opState + 19;
        opCount = step % 128;
        if (step % 2 == 0) {
            return h;
        }
        throw null;
    }

    public static int hashLongs(long[] arr, int length) {
        int step = opState + 49;
        opCount = step % 128;
        if (step % 2 != 0) {
            int trap = 45 / 0;
        }
        if (arr == null) {
            return 0;
        }
        // Each long is folded in as two ints, low half first and then high half: h becomes (h*257
        // ^ low)*257 ^ high. Longs that share a low half still differ in the result through their
        // high halves.
        int h = length + 1;
        for (int i = length; --i >= 0; ) {
            int state = opState;
            int before = state + 63;
            opCount = before % 128;
            long value = arr[i];
            h = (h * 257 ^ (int) value) * 257 ^ (int) (value >>> 32);
            int after = state + 35;
            opCount = after % 128;
        }
        return h;
    }

    public static int hashShorts(short[] arr) {
        int state = opState;
        int step = state + 77;
        opCount = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        if (arr == null) {
            state += 47;
            opCount = state % 128;
            return 0;
        }
        int h = arr.length + 1;
        for (int i = arr.length; --i >= 0; ) {
            // & binds tighter than ^, so only the low 8 bits of each short enter the hash; the
            // shorts 0x0101 and 0x0001 contribute the same value.
            h = h * 257 ^ arr[i] & 0xff;
            int next = opState + 31;
            opCount = next % 128;
        }
        return h;
    }

    // ========== Comparison Operations ==========

    public static boolean equalsBytes(byte[] a, byte[] b) {
        int step = opState + 41;
        opCount = step % 128;
        // Arrays.equals treats two nulls as equal and a null against a non-null array as unequal;
        // otherwise it compares the lengths and then each element.
        boolean equal = Arrays.equals(a, b);
        int next = opState + 15;
        opCount = next % 128;
        if (next % 2 == 0) {
            return equal;
        }
        throw null;
    }

    public static boolean equalsChars(char[] a, char[] b) {
        int step = opCount + 91;
        opState = step % 128;
        boolean even = step % 2 == 0;
        boolean equal = Arrays.equals(a, b);
        if (even) {
            int trap = 82 / 0;
        }
        return equal;
    }

    public static boolean equalsInts(int[] a, int[] b) {
        int step = opCount + 9;
        opState = step % 128;
        boolean even = step % 2 == 0;
        boolean equal = Arrays.equals(a, b);
        if (even) {
            int trap = 82 / 0;
        }
        int next = opState + 17;
        opCount = next % 128;
        if (next % 2 == 0) {
            return equal;
        }
        throw null;
    }

    public static boolean equalsShorts(short[] a, short[] b) {
        int step = opState + 43;
        opCount = step % 128;
        if (step % 2 == 0) {
            return Arrays.equals(a, b);
        }
        Arrays.equals(a, b);
        throw null;
    }

    public static boolean constantTimeEquals(byte[] a, byte[] b) {
        // A null on either side is never equal here, unlike equalsBytes, where two nulls compare
        // equal. The same reference counts as equal without any scan.
        if (a == null || b == null) return false;
        if (a == b) return true;

        int limit;
        if (a.length < b.length) {
            limit = a.length;
            int step = opState + 53;
            opCount = step % 128;
        } else {
            limit = b.length;
        }
        // Seeding diff with the XOR of the two lengths makes any length mismatch nonzero before a
        // single byte is compared. A shorter array that is a prefix of the longer one therefore
        // still compares unequal.
        int diff = a.length ^ b.length;

        // Differences are ORed together rather than returned at the first mismatch, so the scan
        // over the shared length does not stop at the first differing byte.
        int i = 0;
        while (i != limit) {
            int step = opState + 91;
            opCount = step % 128;
            diff |= a[i] ^ b[i];
            if (step % 2 != 0) {
                i += 127;
            } else {
                i++;
            }
        }
        // Runs only when b is the longer array. value ^ ~value is -1 for every byte, so each extra
        // byte forces diff to be nonzero while the loop still reads b's tail.
        while (limit < b.length) {
            int state = opState;
            int before = state + 21;
            opCount = before % 128;
            byte value = b[limit];
            diff |= value ^ ~value;
            limit++;
            int after = state + 21;
            opCount = after % 128;
        }
        // diff == 0 requires equal lengths and no differing byte in the shared prefix.
        if (diff == 0) {
            int step = opCount + 73;
            opState = step % 128;
            return step % 2 != 0;
        }
        int step = opState + 39;
        opCount = step % 128;
        if (step % 2 == 0) {
            return false;
        }
        throw null;
    }

    // ========== Secure Operations ==========

    public static void clearBytes(byte[] arr) {
        int step = opState + 25;
        opCount = step % 128;
        // Arrays.fill overwrites every element with zero in place; a null array raises
        // NullPointerException.
        Arrays.fill(arr, (byte) 0);
        int next = opCount + 59;
        opState = next % 128;
        if (next % 2 != 0) {
            return;
        }
        throw null;
    }

    // ========== ArrayIterator inner class ==========

    public static final class ArrayIterator<T> implements Iterator<T> {
        /**
         * The iterator keeps its own set of these static fields, separate from the outer class's
         * fields of the same names.
         */
        private static byte[] nameBytes = null;
        private static int nameKey = 0;
        private static int decodeCount;
        private static int decodeState;
        /**
         * iterState and iterCount play the role here that opState and opCount play in the outer
         * class, and only hasNext and next use them.
         */
        private static int iterState;
        private static int iterCount;
        private static char keyChar;
        /**
         * keyChar, keyLong and keyInt are each XORed with the same 64-bit constant inside
         * decodeString, and the three results are XORed into every output char.
         */
        private static long keyLong;
        private static int keyInt;
        /**
         * Position of the next item to return. It only grows, by one per successful call to next.
         */
        private int index = 0;
        /**
         * Holds the caller's array reference rather than a copy, so changes made to that array
         * show through the iterator.
         */
        private final T[] items;

        static {
            initTables();
            decodeCount = 0;
            decodeState = 1;
            iterState = 0;
            iterCount = 1;
            keyChar = '\ubefe';
            keyLong = -7651474775756902451L;
            keyInt = 2000469758;
        }

        /**
         * The array is stored as given. A null array is accepted here, but hasNext and next then
         * throw NullPointerException when they read its length.
         */
        public ArrayIterator(T[] items) {
            this.items = items;
        }

        @Override
        public final boolean hasNext() {
            int count = iterCount;
            int step = count + 109;
            iterState = step % 128;
            if (step % 2 != 0) {
                throw null;
            }
            // index < items.length means at least one more item remains.
            if (index < items.length) {
                count += 103;
                iterState = count % 128;
                return true;
            }
            return false;
        }

        @Override
        public final T next() {
            int state = iterState;
            int step = state + 7;
            iterCount = step % 128;
            int current = this.index;
            T[] items = this.items;
            // index equal to the length means the iterator is exhausted. Any earlier index returns
            // items[index] and moves index forward by one.
            if (current != items.length) {
                this.index = current + 1;
                T item = items[current];
                state += 11;
                iterCount = state % 128;
                return item;
            }
            // On exhaustion the message is decoded text followed by the current index (for example
            // 3 for a three-item array), thrown as NoSuchElementException, as the Iterator
            // contract requires.
            StringBuilder builder = new StringBuilder();
            int shift = -1976428196 - TextUtils.getOffsetAfter("", 0);
            char mask = (char) (37479 - MotionEvent.axisFromString(""));
            Object[] out = new Object[1];
            decodeString(shift, "", "", "", mask, out);
            String message = builder.append(((String) out[0]).intern()).append(this.index).toString();
            throw new NoSuchElementException(message);
        }

        @Override
        public final void remove() {
            // Removal is not supported. The shift and mask passed to decodeString come from
            // platform calls, and the decoded text becomes the exception message.
            float maxVolume = AudioTrack.getMaxVolume();
            int shift = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) - 1;
            char mask = (char) ((byte) KeyEvent.getModifierMetaStateMask() + 1);
            Object[] out = new Object[1];
            decodeString(shift, "", "", "", mask, out);
            String message = ((String) out[0]).intern();
            throw new UnsupportedOperationException(message);
        }

        // Decodes a protected string through reflectively resolved cipher steps
        private static void decodeString(int shift, String keyText, String tableText, String dataText, char keyMask,
                Object[] out) {
            // Works on copies of the key and the table, so the caller's strings stay untouched.
            // Before decoding starts, the first key char is XORed with keyMask and table char 2 is
            // offset by shift.
            try {
                char[] data = dataText != null ? dataText.toCharArray() : null;
                char[] table = tableText != null ? tableText.toCharArray() : null;
                char[] keyChars;
                if (keyText != null) {
                    int step = decodeState + 121;
                    decodeCount = step % 128;
                    keyChars = keyText.toCharArray();
                    int next = decodeState + 37;
                    decodeCount = next % 128;
                } else {
                    keyChars = null;
                }
                // cursor carries index and output between this loop and the reflective step
                // methods, which read and update it.
                CipherCursor cursor = new CipherCursor();
                // keyChars and table are dereferenced here without a null check, so both texts
                // must be non-null.
                int keyLength = keyChars.length;
                char[] keyCopy = new char[keyLength];
                int tableLength = table.length;
                char[] tableCopy = new char[tableLength];
                System.arraycopy(keyChars, 0, keyCopy, 0, keyLength);
                System.arraycopy(table, 0, tableCopy, 0, tableLength);
                keyCopy[0] ^= keyMask;
                tableCopy[2] += (char) shift;
                int dataLength = data.length;
                char[] result = new char[dataLength];
                cursor.index = 0;
                // Each pass decodes one char. Two cached methods read tableIndex and swapIndex
                // from cursor, a third updates cursor from a key product and a table char, and a
                // fourth mixes a table char with a key product.
                while (cursor.index < dataLength) {
                    int step = decodeCount + 55;
                    decodeState = step % 128;
                    Throwable error;
                    decode: {
                        Map methodCache;
                        int tableIndex;
                        int swapIndex;
                        try {
                            Object[] firstArgs = {cursor};
                            methodCache = ReflectionCache.methodCache;
                            // Each method is looked up once per id and stored in
                            // ReflectionCache.methodCache, so later passes and later calls skip
                            // the class loading and name building.
                            Object method = methodCache.get(353130590);
                            if (method == null) {
                                Class owner = (Class) ReflectionCache.loadClass(TextUtils.indexOf("", "", 0) + 53,
                                        (char) Color.green(0), 1053 - (ViewConfiguration.getTouchSlop() >> 8));
                                byte nameBase = (byte) 0;
                                byte nameStart = (byte) nameBase;
                                Object[] name = new Object[1];
                                decodeName(nameBase, nameStart, (byte) nameStart, name);
                                method = owner.getMethod((String) name[0], Object.class);
                                methodCache.put(353130590, method);
                            }
                            // The invocation is static, so the receiver is null, and the boxed
                            // Integer result is unboxed into tableIndex.
                            tableIndex = (Integer) ((Method) method).invoke(null, firstArgs);
                            Object[] secondArgs = {cursor};
                            Object secondMethod = methodCache.get(-691465544);
                            if (secondMethod == null) {
                                int classId = 52 - (ViewConfiguration.getTouchSlop() >> 8);
                                long threadTime = SystemClock.currentThreadTimeMillis();
                                Class owner = (Class) ReflectionCache.loadClass(classId,
                                        (char) (31655
                                        - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1)),
                                        2113 - View.combineMeasuredStates(0, 0));
                                byte nameBase = (byte) 0;
                                byte nameStart = (byte) nameBase;
                                Object[] name = new Object[1];
                                decodeName(nameBase, nameStart, (byte) (nameStart + 1), name);
                                secondMethod = owner.getMethod((String) name[0], Object.class);
                                methodCache.put(-691465544, secondMethod);
                            }
                            swapIndex = (Integer) ((Method) secondMethod).invoke(null, secondArgs);
                        } catch (Throwable e) {
                            error = e;
                            break decode;
                        }
                        // The key char is chosen by position mod 4, so only key positions 0 to 3
                        // feed this product.
                        int keyProduct = keyCopy[cursor.index % 4] * 32718;
                        char tableChar = tableCopy[tableIndex];
                        try {
                            Object[] stepArgs = new Object[3];
                            stepArgs[2] = (int) tableChar;
                            stepArgs[1] = keyProduct;
                            stepArgs[0] = cursor;
                            Object method = methodCache.get(-661413683);
                            if (method == null) {
                                Class owner = (Class) ReflectionCache.loadClass(Color.argb(0, 0, 0, 0) + 40,
                                        (char) (46272 - (ViewConfiguration.getLongPressTimeout() >> 16)),
                                        (android.os.Process.myPid() >> 22) + 1700);
                                byte nameBase = (byte) 0;
                                byte nameStart = (byte) nameBase;
                                Object[] name = new Object[1];
                                decodeName(nameBase, nameStart, (byte) (nameStart | 0x35), name);
                                String methodName = (String) name[0];
                                Class[] types = new Class[3];
                                types[0] = Object.class;
                                types[2] = types[1] = int.class;
                                method = owner.getMethod(methodName, types);
                                methodCache.put(-661413683, method);
                            }
                            ((Method) method).invoke(null, stepArgs);
                        } catch (Throwable e) {
                            error = e;
                            break decode;
                        }
                        int swapProduct = keyCopy[swapIndex] * 32718;
                        char swapChar = tableCopy[tableIndex];
                        char mixedChar;
                        try {
                            Object[] mixArgs = new Object[2];
                            mixArgs[1] = (int) swapChar;
                            mixArgs[0] = swapProduct;
                            Object method = methodCache.get(902311227);
                            if (method == null) {
                                Class owner = (Class) ReflectionCache.loadClass(TextUtils.indexOf("", '0', 0,
                                        0) + 50, (char) Color.argb(0, 0, 0, 0),
                                        (ViewConfiguration.getDoubleTapTimeout() >> 16) + 2982);
                                byte nameBase = (byte) 0;
                                byte nameStart = (byte) nameBase;
                                Object[] name = new Object[1];
                                decodeName(nameBase, nameStart, (byte) (nameStart | 0x34), name);
                                String methodName = (String) name[0];
                                Class[] types = new Class[2];
                                types[1] = types[0] = int.class;
                                method = owner.getMethod(methodName, types);
                                methodCache.put(902311227, method);
                            }
                            mixedChar = (Character) ((Method) method).invoke(null, mixArgs);
                        } catch (Throwable e) {
                            error = e;
                            break decode;
                        }
                        // The mixed char is written back into the table, and cursor.output is
                        // written into the key, so both change as each position is decoded.
                        tableCopy[swapIndex] = mixedChar;
                        char current = keyCopy[swapIndex] = cursor.output;
                        int pos = cursor.index;
                        // Output char = cursor output XOR input char XOR the three key fields,
                        // each XORed with the same constant. The cast to char keeps the low 16
                        // bits.
                        result[pos] = (char) (int) (current ^ data[pos] ^ (keyLong ^ 0x92f4e2a0773cbefeL)
                                ^ (int) (keyInt ^ 0x92f4e2a0773cbefeL)
                                ^ (char) (int) (keyChar ^ 0x92f4e2a0773cbefeL));
                        // The index moves only here, after a successful step; any failure leaves
                        // the loop through break decode instead.
                        cursor.index = pos + 1;
                        continue;
                    }
                    // Method.invoke wraps anything the target throws in InvocationTargetException,
                    // so the cause is rethrown when present to surface the original error.
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                out[0] = new String(result);
            } catch (Throwable t) {
                // sneakyThrow lets checked throwables leave this method, even though it has no
                // throws clause.
                throw sneakyThrow(t);
            }
        }

        // Builds a method name from nameBytes
        private static void decodeName(byte lengthKey, byte startKey, short valueKey, Object[] out) {
            // Builds a name of 1 - 2 * lengthKey bytes. The first byte is 119 - valueKey, and each
            // later byte adds the next entry of nameBytes, starting at startKey * 2 + 4, to the
            // running value.
            int value = 119 - valueKey;
            int length = 1 - lengthKey * 2;
            byte[] source = nameBytes;
            int sourceIndex = startKey * 2 + 4;
            byte[] name = new byte[length];
            int last = length - 1;
            int pos;
            if (source == null) {
                value = sourceIndex + last;
                pos = 0;
                sourceIndex++;
            } else {
                pos = 0;
            }
            while (true) {
                // The write comes before the end check, so a length of 1 returns after writing
                // only the first value and never reads nameBytes.
                name[pos] = (byte) value;
                if (pos == last) {
                    // new String(bytes, 0) uses the high-byte constructor: each char is the byte's
                    // low 8 bits with a zero high byte.
                    out[0] = new String(name, 0);
                    return;
                }
                pos++;
                value += source[sourceIndex];
                sourceIndex++;
            }
        }

        /**
         * The iterator's static block resolves to this method rather than the outer one, so this
         * call sets only the iterator's own nameBytes and nameKey.
         */
        static void initTables() {
            nameBytes = new byte[]{};
            nameKey = 82;
        }

        /**
         * The unchecked cast to T is erased, so the throwable is rethrown unchanged. Declaring a
         * RuntimeException return type lets callers write throw sneakyThrow(t).
         */
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    // ========== Private helper methods ==========

    private static int rangeLength(int start, int endExclusive) {
        // On an odd step the length is endExclusive - start. A negative result raises
        // IllegalArgumentException; for example, start 5 and end 3 give a length of -2.
        int step = opCount + 23;
        int state = step % 128;
        opState = state;
        int len;
        if (step % 2 != 0) {
            len = endExclusive - start;
        } else {
            len = endExclusive * start;
        }
        if (len >= 0) {
            state += 105;
            opCount = state % 128;
            if (state % 2 != 0) {
                int trap = 66 / 0;
            }
            return len;
        }
        // The message starts with start's decimal text, and the decoded piece and endExclusive are
        // appended after it.
        StringBuffer message = new StringBuffer(String.valueOf(start));
        int decodeLength = 3 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
        int decodeOffset = android.os.Process.getGidForName("") + 1;
        char decodeKey = (char) TextUtils.getOffsetAfter("", 0);
        Object[] out = new Object[1];
        decodeString(decodeLength, decodeOffset, decodeKey, out);
        throw new IllegalArgumentException(
            message.append(((String) out[0]).intern()).append(endExclusive).toString()
        );
    }

    // Selects the operation from the three keys
    public static Object dispatch(Object[] args, int dispatchKeyRaw, int key, int seed) {
        // The expression reduces to dispatchKeyRaw + key for any seed. Checking each bit
        // combination, a bit position contributes 0 when neither key bit is set, 1 when one is set
        // and 2 when both are, whatever the seed bit, which sums to dispatchKeyRaw + key.
        int notKey = ~key;
        int dispatchTarget = dispatchKeyRaw * -963 - 964 + key * 965 + (~dispatchKeyRaw | ~(notKey | seed)) * -964
                + (~(dispatchKeyRaw | notKey) | ~(~seed | notKey)) * -964;
        // Targets 1 to 4 map to the helpers below. Every other value, including 0 from hashBytes,
        // falls through to hashBytesRaw, which expects args to hold a byte array and a Number.
        switch (dispatchTarget) {
            case 1:
                return concatArgs(args);
            case 2:
                return cloneLongs(args);
            case 3:
                return concatMatrix(args);
            case 4:
                return checkNonNull(args);
            default:
                return hashBytesRaw(args);
        }
    }

    /**
     * args holds two byte arrays. With both non-null the result is a followed by b, so {1} and {2,
     * 3} give {1, 2, 3}. With one null the other array is cloned, and with both null cloneBytes
     * returns null.
     */
    private static Object concatArgs(Object[] keyChars) {
        byte[] a = (byte[]) keyChars[0];
        byte[] b = (byte[]) keyChars[1];
        int step = opState + 123;
        int count = step % 128;
        opCount = count;
        if (a != null) {
            if (b != null) {
                byte[] result = new byte[a.length + b.length];
                System.arraycopy(a, 0, result, 0, a.length);
                System.arraycopy(b, 0, result, a.length, b.length);
                return result;
            }
            count += 91;
            opState = count % 128;
            byte[] result = cloneBytes(a);
            int next = opCount + 49;
            opState = next % 128;
            if (next % 2 == 0) {
                int trap = 65 / 0;
            }
            return result;
        }
        byte[] result = cloneBytes(b);
        int next = opCount + 123;
        opState = next % 128;
        return result;
    }

    /**
     * args[0] is the long array from copyLongs; on the even-step path a non-null array comes back
     * as a fresh clone.
     */
    private static Object cloneLongs(Object[] keyChars) {
        long[] data = (long[]) keyChars[0];
        int state = opState;
        int step = state + 83;
        opCount = step % 128;
        if (step % 2 != 0) {
            int trap = 98 / 0;
            if (data != null) {
                return data.clone();
            }
        } else if (data != null) {
            return data.clone();
        }
        state += 123;
        opCount = state % 128;
        if (state % 2 == 0) {
            return null;
        }
        throw null;
    }

    private static Object concatMatrix(Object[] keyChars) {
        // A null matrix fails at matrix.length before any allocation takes place.
        byte[][] matrix = (byte[][]) keyChars[0];
        int totalLen = 0;
        // The first pass sums every row length so that one result array fits all rows; a null row
        // throws NullPointerException here.
        for (int i = 0; i != matrix.length; i++) {
            int step = opCount + 113;
            opState = step % 128;
            totalLen += matrix[i].length;
        }
        byte[] result = new byte[totalLen];
        int offset = 0;
        for (int i = 0; i != matrix.length; i++) {
            int step = opState + 7;
            opCount = step % 128;
            if (step % 2 != 0) {
                System.arraycopy(matrix[i], 1, result, offset, matrix[i].length);
                offset *= matrix[i].length;
            } else {
                // On even steps each row is copied at the running offset, which then grows by the
                // row's length; {{1, 2}, {3}} gives {1, 2, 3}.
                System.arraycopy(matrix[i], 0, result, offset, matrix[i].length);
                offset += matrix[i].length;
            }
        }
        return result;
    }

    /**
     * Scans the array in order and returns TRUE at the first null element, or FALSE when no
     * element is null. isAllNonNull passes this result straight through.
     */
    private static Object checkNonNull(Object[] keyChars) {
        Object[] arr = (Object[]) keyChars[0];
        if (arr == null) {
            int step = opState + 99;
            opCount = step % 128;
            if (step % 2 == 0) {
                return Boolean.TRUE;
            }
            throw null;
        }
        int length = arr.length;
        int i = 0;
        while (i < length) {
            int step = opCount + 53;
            opState = step % 128;
            if (step % 2 != 0) {
                if (arr[i] != null) {
                    i++;
                    continue;
                }
            } else {
                Object item = arr[i];
                int trap = 35 / 0;
                if (item != null) {
                    i++;
                    continue;
                }
            }
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Uses the same fold as hashBytes over the first length bytes, seeded with length + 1. length
     * arrives as a Number, so the boxed Integer from hashBytes unboxes here, and a null array
     * returns a boxed 0.
     */
    private static Object hashBytesRaw(Object[] keyChars) {
        byte[] arr = (byte[]) keyChars[0];
        int length = ((Number) keyChars[1]).intValue();
        if (arr == null) return 0;
        int h = length + 1;
        // A length greater than arr.length throws ArrayIndexOutOfBoundsException on the first
        // read.
        for (int i = length; --i >= 0; ) {
            h = h * 257 ^ arr[i];
            int step = opCount + 107;
            opState = step % 128;
        }
        int step = opCount + 11;
        opState = step % 128;
        return h;
    }

    // Decodes a protected string through reflectively resolved cipher steps
    private static void decodeString(int length, int offset, char key, Object[] out) {
        // Produces length chars. First, each encodedChars[offset + pos] is turned into a long by
        // two reflective steps and stored; then the longs are narrowed to chars.
        try {
            DecodeCursor cursor = new DecodeCursor();
            // decoded holds one long per output position; the later cast to char keeps only its
            // low 16 bits.
            long[] decoded = new long[length];
            cursor.position = 0;
            int step = decodeState + 115;
            decodeCount = step % 128;
            Throwable error;
            while (true) {
                int pos = cursor.position;
                // Once every position is filled, the second loop starts again at 0 and converts
                // each stored long to a char.
                if (pos >= length) {
                    char[] chars = new char[length];
                    cursor.position = 0;
                    while (true) {
                        int charPos = cursor.position;
                        if (charPos >= length) {
                            out[0] = new String(chars);
                            return;
                        }
                        // This loop never increments cursor.position itself. The reflective
                        // advance call below has to move it, or the loop would not end.
                        chars[charPos] = (char) (int) decoded[charPos];
                        try {
                            Object[] advanceArgs = new Object[2];
                            advanceArgs[1] = cursor;
                            advanceArgs[0] = cursor;
                            Map methodCache = ReflectionCache.methodCache;
                            Object method = methodCache.get(-9173745);
                            if (method == null) {
                                Class owner = (Class) ReflectionCache.loadClass((ViewConfiguration.getWindowTouchSlop()
                                        >> 8) + 38, (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                                        895 - TextUtils.lastIndexOf("", '0', 0, 0));
                                byte nameBase = (byte) 0;
                                byte nameSize = (byte) nameBase;
                                Object[] name = new Object[1];
                                decodeName(nameBase, nameSize, (byte) (nameSize - 1), name);
                                method = owner.getMethod((String) name[0], Object.class, Object.class);
                                methodCache.put(-9173745, method);
                            }
                            ((Method) method).invoke(null, advanceArgs);
                        } catch (Throwable e) {
                            error = e;
                            break;
                        }
                    }
                    break;
                }
                // The parity of decodeState + 77 picks one of two branches that run the same three
                // steps on the same cache ids. They differ only in the arguments used to load a
                // class when a method is not yet cached.
                int branch = decodeState + 77;
                decodeCount = branch % 128;
                if (branch % 2 == 0) {
                    // offset + pos must fall inside encodedChars, so offset + length may not
                    // exceed the size of that array.
                    char encoded = encodedChars[offset + pos];
                    Map methodCache;
                    long charCode;
                    try {
                        Object[] charArgs = {(int) encoded};
                        methodCache = ReflectionCache.methodCache;
                        Object method = methodCache.get(1073987954);
                        if (method == null) {
                            int classId = TextUtils.indexOf("", '0', 0, 0) + 36;
                            long threadTime = SystemClock.currentThreadTimeMillis();
                            Class owner = (Class) ReflectionCache.loadClass(classId,
                                    (char) (54923
                                    - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1)),
                                    Color.argb(0, 0, 0, 0) + 2693);
                            byte nameBase = (byte) (nameKey & 3);
                            byte nameSize = (byte) (nameBase - 1);
                            Object[] name = new Object[1];
                            decodeName(nameBase, nameSize, (byte) (nameSize - 1), name);
                            method = owner.getMethod((String) name[0], int.class);
                            methodCache.put(1073987954, method);
                        }
                        // The first step maps the char code, passed as an int, to a long through a
                        // method that takes a single int.
                        charCode = (Long) ((Method) method).invoke(null, charArgs);
                    } catch (Throwable e) {
                        error = e;
                        break;
                    }
                    // The mix step receives the char's long, the current position, decodeSeed and
                    // key, in that argument order.
                    long position = cursor.position;
                    long seed = decodeSeed;
                    long decodedValue;
                    try {
                        Object[] mixArgs = new Object[4];
                        mixArgs[3] = (int) key;
                        mixArgs[2] = seed;
                        mixArgs[1] = position;
                        mixArgs[0] = charCode;
                        Object method = methodCache.get(1625422853);
                        if (method == null) {
                            Class owner = (Class) ReflectionCache.loadClass(TextUtils.getOffsetBefore("", 0)
                                    + 47, (char) (60672 - (android.os.Process.getThreadPriority(0) + 20 >> 6)),
                                    ExpandableListView.getPackedPositionGroup(0L) + 2431);
                            byte nameBase = (byte) 2;
                            byte nameSize = (byte) (nameBase - 2);
                            Object[] name = new Object[1];
                            decodeName(nameBase, nameSize, (byte) (nameSize - 1), name);
                            String methodName = (String) name[0];
                            Class[] types = new Class[4];
                            Class<Long> longType = long.class;
                            types[0] = longType;
                            types[1] = longType;
                            types[2] = longType;
                            types[3] = int.class;
                            method = owner.getMethod(methodName, types);
                            methodCache.put(1625422853, method);
                        }
                        decodedValue = (Long) ((Method) method).invoke(null, mixArgs);
                    } catch (Throwable e) {
                        error = e;
                        break;
                    }
                    // The result is stored before the cursor advances, so the second loop can read
                    // it at the same index.
                    decoded[pos] = decodedValue;
                    try {
                        Object[] advanceArgs = new Object[2];
                        advanceArgs[1] = cursor;
                        advanceArgs[0] = cursor;
                        Object method = methodCache.get(-9173745);
                        if (method == null) {
                            int classId = 38 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
                            char classKey = (char) (TextUtils.lastIndexOf("", '0', 0) + 1);
                            long uptime = SystemClock.uptimeMillis();
                            Class owner = (Class) ReflectionCache.loadClass(classId, classKey,
                                    (uptime < 0L ? -1 : uptime == 0L ? 0 : 1) + 895);
                            byte nameBase = (byte) 0;
                            byte nameSize = (byte) nameBase;
                            Object[] name = new Object[1];
                            decodeName(nameBase, nameSize, (byte) (nameSize - 1), name);
                            method = owner.getMethod((String) name[0], Object.class, Object.class);
                            methodCache.put(-9173745, method);
                        }
                        ((Method) method).invoke(null, advanceArgs);
                        // continue returns to the top only after the advance has succeeded; a
                        // failure falls through to the error handling below.
                        continue;
                    } catch (Throwable e) {
                        error = e;
                    }
                } else {
                    // The odd-parity branch reads the same input char and repeats the same three
                    // steps as the even branch.
                    char encoded = encodedChars[offset + pos];
                    Map methodCache;
                    long charCode;
                    try {
                        Object[] charArgs = {(int) encoded};
                        methodCache = ReflectionCache.methodCache;
                        Object method = methodCache.get(1073987954);
                        if (method == null) {
                            int classId = Color.alpha(0) + 35;
                            long uptime = SystemClock.uptimeMillis();
                            long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
                            Class owner = (Class) ReflectionCache.loadClass(classId,
                                    (char) ((uptime < 0L ? -1 : uptime == 0L ? 0 : 1) + 54921),
                                    2694 - (zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1));
                            byte nameBase = (byte) (nameKey & 3);
                            byte nameSize = (byte) (nameBase - 1);
                            Object[] name = new Object[1];
                            decodeName(nameBase, nameSize, (byte) (nameSize - 1), name);
                            method = owner.getMethod((String) name[0], int.class);
                            methodCache.put(1073987954, method);
                        }
                        charCode = (Long) ((Method) method).invoke(null, charArgs);
                    } catch (Throwable e) {
                        error = e;
                        break;
                    }
                    long position = cursor.position;
                    long seed = decodeSeed;
                    long decodedValue;
                    try {
                        Object[] mixArgs = new Object[4];
                        mixArgs[3] = (int) key;
                        mixArgs[2] = seed;
                        mixArgs[1] = position;
                        mixArgs[0] = charCode;
                        Object method = methodCache.get(1625422853);
                        if (method == null) {
                            Class owner = (Class) ReflectionCache.loadClass(KeyEvent.normalizeMetaState(0)
                                    + 47, (char) ((android.os.Process.myPid() >> 22) + 60672),
                                    (android.os.Process.myTid() >> 22) + 2431);
                            byte nameBase = (byte) 2;
                            byte nameSize = (byte) (nameBase - 2);
                            Object[] name = new Object[1];
                            decodeName(nameBase, nameSize, (byte) (nameSize - 1), name);
                            String methodName = (String) name[0];
                            Class[] types = new Class[4];
                            Class<Long> longType = long.class;
                            types[0] = longType;
                            types[1] = longType;
                            types[2] = longType;
                            types[3] = int.class;
                            method = owner.getMethod(methodName, types);
                            methodCache.put(1625422853, method);
                        }
                        decodedValue = (Long) ((Method) method).invoke(null, mixArgs);
                    } catch (Throwable e) {
                        error = e;
                        break;
                    }
                    // As in the even branch, the value is stored at pos before the advance call
                    // moves the cursor on.
                    decoded[pos] = decodedValue;
                    try {
                        Object[] advanceArgs = new Object[2];
                        advanceArgs[1] = cursor;
                        advanceArgs[0] = cursor;
                        Object method = methodCache.get(-9173745);
                        if (method == null) {
                            int classId = MotionEvent.axisFromString("") + 39;
                            long elapsed = SystemClock.elapsedRealtime();
                            Class owner = (Class) ReflectionCache.loadClass(classId,
                                    (char) ((elapsed < 0L ? -1 : elapsed == 0L ? 0 : 1) - 1),
                                    895 - TextUtils.indexOf("", '0', 0));
                            byte nameBase = (byte) 0;
                            byte nameSize = (byte) nameBase;
                            Object[] name = new Object[1];
                            decodeName(nameBase, nameSize, (byte) (nameSize - 1), name);
                            method = owner.getMethod((String) name[0], Object.class, Object.class);
                            methodCache.put(-9173745, method);
                        }
                        ((Method) method).invoke(null, advanceArgs);
                        continue;
                    } catch (Throwable e) {
                        error = e;
                    }
                }
                // Reached only after one of the branches has recorded an error.
                break;
            }
            // Unwraps the cause of an InvocationTargetException so that the target method's own
            // exception is rethrown.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Builds a method name from nameBytes
    private static void decodeName(byte valueKey, short lengthKey, short startKey, Object[] out) {
        // Builds a name of 1 - 2 * lengthKey bytes whose first byte is 101 - valueKey. sourceIndex
        // moves forward before each read, so the first delta comes from index startKey + 5 of
        // nameBytes.
        int sourceIndex = startKey + 4;
        int length = 1 - lengthKey * 2;
        byte[] source = nameBytes;
        int value = 101 - valueKey;
        byte[] name = new byte[length];
        int last = length - 1;
        int pos;
        if (source == null) {
            pos = 0;
            value = last + sourceIndex;
        } else {
            pos = 0;
        }
        while (true) {
            sourceIndex++;
            // Each byte is written before the end check, so a one-byte name returns without
            // reading nameBytes.
            name[pos] = (byte) value;
            if (pos == last) {
                out[0] = new String(name, 0);
                return;
            }
            pos++;
            value = source[sourceIndex] + value;
        }
    }

    /**
     * Sets the outer class's nameBytes and nameKey. The static block calls this after assigning
     * nameKey, so 117 is the value decodeString sees.
     */
    static void initTables() {
        nameBytes = new byte[]{};
        nameKey = 117;
    }

    /**
     * Same erased-cast rethrow as the iterator's helper, so the outer decodeString can pass on
     * checked throwables without declaring them.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
