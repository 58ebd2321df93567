/*
 * Enumerates the elements that a BerInputStream reads from a byte array, always holding one
 * element read ahead. The constructor reads the first element into next, hasMoreElements reports
 * whether next is non-null, and nextElement hands back next after reading its successor. When a
 * read fails with IOException, readNext throws ElementReadException with a message prefix built by
 * decodeString. decodeString and decodeName are static helpers that reach methods through
 * ClassLookup by reflection and cache them in ClassLookup.cache under fixed integer keys; static
 * counters are updated as these methods run.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Enumerates the elements read one after another from an encoded byte array.
 */
final class EncodedElementEnumeration implements Enumeration {

    /**
     * Byte table that decodeName reads from when a name is longer than one byte; initPool sets it.
     */
    private static byte[] pool = null;
    private static int poolMarker = 0;
    /**
     * decodeCounter and decodeParity are stepped by decodeString; each update stores a sum modulo
     * 128, and the low bit of a sum picks which branch runs.
     */
    private static int decodeCounter;
    private static int decodeParity;
    /**
     * readCounter and readParity are stepped the same way by readNext, nextElement and
     * hasMoreElements.
     */
    private static int readCounter;
    private static int readParity;
    /**
     * Mask folded into each character value in decodeString, combined with a different constant in
     * each branch.
     */
    private static long TLV_KEY;
    /**
     * Source of elements; each readNext call advances it by one element.
     */
    private BerInputStream reader;
    /**
     * Look-ahead element; null means the enumeration is exhausted.
     */
    private Object next;

    static {
        // Runs before the counter fields are set, so the pool exists before any decodeString or
        // decodeName call.
        initPool();
        decodeCounter = 0;
        decodeParity = 1;
        readCounter = 0;
        readParity = 1;
        TLV_KEY = -7868577591878826897L;
    }

    /**
     * Decodes an obfuscated string with the given seed; the result is stored in {@code out[0]}.
     */
    private static void decodeString(String info, int seed, Object[] out) {
        // Converts each char of info in two passes: the first pass maps every char to a long
        // through a reflective helper, and the second pass narrows each long back to a char. If
        // info is null, chars stays null and reading its length throws NullPointerException, which
        // the outer catch passes on through rethrow.
        try {
            int i = decodeCounter + 111;
            decodeParity = i % 128;
            if ((i % 2 == 0 ? 1 : 0) == 0) {
                char[] chars = (char[]) (info != null ? info.toCharArray() : info);
                DecodeCursor cursor = new DecodeCursor();
                cursor.seed = seed;
                int length = chars.length;
                // One long per input char, so the output string has the same length as info.
                long[] values = new long[length];
                cursor.index = 0;
                Throwable error;
                while (true) {
                    int index = cursor.index;
                    if ((index < chars.length ? 0 : 1) == 1) {
                        // Second pass: cursor.index is reset to 0 because the helper invoked for
                        // each character advances it.
                        char[] decoded = new char[length];
                        cursor.index = 0;
                        while (true) {
                            int position = cursor.index;
                            if (position >= chars.length) {
                                out[0] = new String(decoded);
                                return;
                            }
                            int i1 = decodeParity + 117;
                            decodeCounter = i1 % 128;
                            int i2 = i1 % 2;
                            // The cast keeps only the low 16 bits of the mixed value.
                            decoded[position] = (char) (int) values[position];
                            try {
                                Object[] args = new Object[2];
                                args[1] = cursor;
                                args[0] = cursor;
                                Map cache = ClassLookup.cache;
                                // The Method is looked up once and cached; later calls skip
                                // findClass and getMethod.
                                Object method = cache.get(-1317872680);
                                if (method == null) {
                                    float complexToFloat = TypedValue.complexToFloat(0);
                                    // With the values these platform calls give for zero or empty
                                    // input, the arguments come to 46, 43184 and 1106, the same
                                    // triple the other lookups for this key compute.
                                    Class type = (Class) ClassLookup.findClass((complexToFloat > 0.0F ? 1
                                            : complexToFloat == 0.0F ? 0 : -1) + 46,
                                            (char) (ExpandableListView.getPackedPositionType(0L) + 43184),
                                            View.resolveSize(0, 0) + 1106);
                                    byte first = (byte) 1;
                                    byte second = (byte) (first - 1);
                                    Object[] name = new Object[1];
                                    // With lengths 1 and 0, decodeName returns a one-byte name
                                    // without reading the pool.
                                    decodeName(first, second, (byte) (second - 1), name);
                                    method = type.getMethod((String) name[0], Object.class, Object.class);
                                    cache.put(-1317872680, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                // Leaving the loop with error set sends control to the unwrap step
                                // after the outer loop.
                                error = e;
                                break;
                            }
                        }
                        break;
                    }
                    int i1 = decodeCounter + 63;
                    decodeParity = i1 % 128;
                    // The low bit of the stepped counter picks one of two branches; both compute a
                    // mixed value for chars[index] through the same cached helper and differ only
                    // in the mask applied.
                    if ((i1 % 2 == 0 ? 98 : 47) != 47) {
                        char ch = chars[index];
                        Map cache;
                        long mixed;
                        try {
                            Object[] args = new Object[3];
                            args[2] = cursor;
                            args[1] = cursor;
                            args[0] = (int) ch;
                            cache = ClassLookup.cache;
                            Object method = cache.get(-948056705);
                            if (method == null) {
                                // With the usual results of these calls on zero or empty input,
                                // the arguments are 69, 32226 and 934, the same triple as the
                                // other branch's lookup for this key.
                                Class type = (Class) ClassLookup.findClass(69
                                        - View.resolveSizeAndState(0, 0, 0),
                                        (char) (32225 - TextUtils.indexOf("", '0', 0, 0)),
                                        TextUtils.indexOf("", "", 0) + 934);
                                byte first = (byte) 0;
                                byte second = (byte) first;
                                Object[] name = new Object[1];
                                decodeName(first, second, (byte) (second - 1), name);
                                // The helper takes the char as an int plus the cursor twice and
                                // returns a boxed Long.
                                method = type.getMethod((String) name[0], int.class, Object.class, Object.class);
                                cache.put(-948056705, method);
                            }
                            mixed = (Long) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            error = e;
                            break;
                        }
                        // Because + binds tighter than ^, this is mixed ^ (TLV_KEY + constant),
                        // not (mixed ^ TLV_KEY) + constant.
                        values[index] = mixed ^ TLV_KEY + 3758115990948279672L;
                        try {
                            Object[] args = new Object[2];
                            args[1] = cursor;
                            args[0] = cursor;
                            // Reuses the cache map fetched above; this second helper moves the
                            // cursor to the next character before continue.
                            Object method = cache.get(-1317872680);
                            if (method == null) {
                                Class type = (Class) ClassLookup.findClass(TextUtils.indexOf("", '0', 0,
                                        0) + 47, (char) ((android.os.Process.getThreadPriority(0) + 20 >> 6) + 43184),
                                        (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 1106);
                                byte first = (byte) 1;
                                byte second = (byte) (first - 1);
                                Object[] name = new Object[1];
                                decodeName(first, second, (byte) (second - 1), name);
                                method = type.getMethod((String) name[0], Object.class, Object.class);
                                cache.put(-1317872680, method);
                            }
                            ((Method) method).invoke(null, args);
                            continue;
                        } catch (Throwable e) {
                            error = e;
                        }
                    } else {
                        char ch = chars[index];
                        Map cache;
                        long mixed;
                        try {
                            Object[] args = new Object[3];
                            args[2] = cursor;
                            args[1] = cursor;
                            args[0] = (int) ch;
                            cache = ClassLookup.cache;
                            Object method = cache.get(-948056705);
                            if (method == null) {
                                Class type = (Class) ClassLookup.findClass(68
                                        - TextUtils.lastIndexOf("", '0', 0),
                                        (char) ((KeyEvent.getMaxKeyCode() >> 16) + 32226),
                                        934 - (KeyEvent.getMaxKeyCode() >> 16));
                                byte first = (byte) 0;
                                byte second = (byte) first;
                                Object[] name = new Object[1];
                                decodeName(first, second, (byte) (second - 1), name);
                                method = type.getMethod((String) name[0], int.class, Object.class, Object.class);
                                cache.put(-948056705, method);
                            }
                            mixed = (Long) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            error = e;
                            break;
                        }
                        // This branch masks with TLV_KEY XOR a constant rather than TLV_KEY plus a
                        // constant.
                        values[index] = mixed ^ (TLV_KEY ^ 0x34278295192ff578L);
                        try {
                            Object[] args = new Object[2];
                            args[1] = cursor;
                            args[0] = cursor;
                            Object method = cache.get(-1317872680);
                            if (method == null) {
                                // Each term shifts or compares a platform value so that, for the
                                // usual values, it comes to 46, 43184 and 1106, the same triple as
                                // the other lookups for this key.
                                int offset = 46 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                                char key = (char) (43184 - Drawable.resolveOpacity(0, 0));
                                long threadTime = SystemClock.currentThreadTimeMillis();
                                Class type = (Class) ClassLookup.findClass(offset, key,
                                        (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1)
                                        + 1105);
                                byte first = (byte) 1;
                                byte second = (byte) (first - 1);
                                Object[] name = new Object[1];
                                decodeName(first, second, (byte) (second - 1), name);
                                method = type.getMethod((String) name[0], Object.class, Object.class);
                                cache.put(-1317872680, method);
                            }
                            ((Method) method).invoke(null, args);
                            continue;
                        } catch (Throwable e) {
                            error = e;
                        }
                    }
                    break;
                }
                // Reflective calls wrap the helper's own exception, so its cause is thrown when
                // present and the raw error otherwise.
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Reads the next element, wrapping read failures in an {@link ElementReadException}.
     */
    private Object readNext() {
        // Counter steps only; the element read below does not depend on them.
        int i = readCounter + 123;
        readParity = i % 128;
        int i1 = i % 2;
        PayloadWriter element;
        try {
            // Advances the stream by one element.
            element = reader.readNext();
        } catch (IOException e) {
            StringBuilder builder = new StringBuilder();
            // The seed is computed from a fixed constant and TextUtils.getCapsMode on empty text.
            int seed = 28837 - TextUtils.getCapsMode("", 0, 0);
            Object[] out = new Object[1];
            decodeString("",
                    seed, out);
            // The decoded prefix is interned, then the IOException's string form is appended; the
            // IOException is also kept as the cause.
            String message = builder.append(((String) out[0]).intern()).append(e).toString();
            throw new ElementReadException(message, e);
        }
        int i2 = readCounter + 99;
        readParity = i2 % 128;
        int i3 = i2 % 2;
        return element;
    }

    @Override
    public final Object nextElement() {
        int i = readCounter + 85;
        int i1 = i % 128;
        readParity = i1;
        int i2 = i % 2;
        // Captured before the look-ahead is replaced, so the caller gets the element read on the
        // previous call.
        Object current = this.next;
        int i3 = 1;
        if ((current != null ? 1 : 0) != 1) {
            throw new NoSuchElementException();
        }
        i1 += 19;
        readCounter = i1 % 128;
        int i4 = i1 % 2 != 0 ? 0 : i3;
        // If this read throws ElementReadException, current is not returned and next keeps its old
        // value.
        this.next = readNext();
        if (i4 == 0) {
            try {
                int i5 = 72 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return current;
    }

    @Override
    public final boolean hasMoreElements() {
        int counter = readCounter;
        int i = counter + 11;
        int i1 = i % 128;
        readParity = i1;
        int i2 = i % 2;
        // A non-null look-ahead means at least one element remains.
        if ((next != null ? 0 : 1) != 1) {
            counter += 69;
            readParity = counter % 128;
            int i3 = counter % 2;
            return true;
        }
        i1 += 33;
        readCounter = i1 % 128;
        if ((i1 % 2 != 0 ? 46 : 80) == 80) {
            return false;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public EncodedElementEnumeration(byte[] bytes) {
        // The stream reads straight from the caller's array.
        reader = new BerInputStream(bytes, (byte) 0);
        // Reads eagerly, so a failure on the first element surfaces from the constructor as
        // ElementReadException, and an input with no elements gives hasMoreElements false at once.
        next = readNext();
    }

    /**
     * Builds a method name from the byte pool; the result is stored in {@code assigned[0]}.
     */
    private static void decodeName(int len, int len1, short endLen, Object[] assigned) {
        // Builds len1 * 2 + 1 bytes: the first byte is len + 97, and each later byte subtracts the
        // next pool byte, read from index endLen + 5 upward, from the previous value. Example: (1,
        // 0, -1) gives length 1 and writes the single byte 98, then returns before touching the
        // pool.
        byte[] source = pool;
        int length = len1 * 2 + 1;
        int value = len + 97;
        int position = endLen + 4;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int n;
        if (source == null) {
            // With no pool, the start value is reflected around the last index instead.
            value = -value + last;
            n = 0;
        } else {
            n = 0;
        }
        while (true) {
            position++;
            bytes[n] = (byte) value;
            if (n == last) {
                // The high byte is 0, so each char equals its byte read as unsigned 0 to 255.
                assigned[0] = new String(bytes, 0);
                return;
            }
            byte step = source[position];
            n++;
            value = -step + value;
        }
    }

    static void initPool() {
        // An empty table, so only names of length 1, which never read it, can be built.
        pool = new byte[]{};
        poolMarker = 180;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so any Throwable, checked or not, leaves here
        // undeclared; the RuntimeException return type lets callers write throw rethrow(e) to end
        // a path for the compiler.
        throw (T) thrown;
    }
}
