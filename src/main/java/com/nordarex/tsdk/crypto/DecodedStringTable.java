/*
 * Holds a fixed, read-only registry of entries, each pairing an integer code with a text label,
 * keyed by a string built from a base name and four integers. The static initializer first resets
 * the key and table fields, then for each entry decodes a base name and a label, builds the key
 * with composeName, and stores the entry before publishing the map. Decoding goes through two
 * routines: decodeChars works on a character grid, and decodeChunk runs two-int blocks through
 * sixteen keyed rounds. Both resolve helper methods by reflection, name them via deriveKeyBytes
 * and cache each Method in ReflectionCache.cache. Callers reach entries through lookup and read
 * them through count and toString.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Fixed set of entries, each holding a numeric code and a label, looked up by a
 * name composed from a base string and four numbers.
 */
public final class DecodedStringTable implements Countable {
    /**
     * Maps each composed key to its entry. It is assigned once, at the end of the static
     * initializer, as an unmodifiable view, so it does not change after class initialization. If
     * two composed keys were equal, the later put would replace the earlier entry and the map
     * would hold fewer than twelve entries.
     */
    private static final Map<String, DecodedStringTable> registry;
    /**
     * Counters stepped by constant amounts and reduced modulo 128, so each stays within 0 to 127.
     * The parity of an intermediate sum picks between branches in the decode routines.
     */
    private static int flowCounterA;
    private static int flowCounterB;
    /**
     * Same modulo-128 stepping as the flow counters, but driven by composeName, lookup, count,
     * toString and the end of the static initializer.
     */
    private static int phaseA;
    private static int phaseB;
    /**
     * Grid of characters that decodeChars maps through a reflected per-character method and then
     * indexes as row * width + column.
     */
    private static char[] charTable;
    /**
     * Passed through the same reflected method as charTable to give the grid width used by
     * decodeChars.
     */
    private static char keyChar;
    /**
     * Source of the round key in decodeChunk, which reads working-key indices 0 through 17.
     */
    private static int[] intTable;
    /**
     * Bytes read by deriveKeyBytes. Its length also serves as the seed argument when decodeChars
     * resolves a method name.
     */
    private static byte[] encodedKey;
    private static int keySeed;
    /**
     * Both fields are set only in the constructor. code is 1 to 12 in the order the entries are
     * built, and label is a decoded, interned string.
     */
    private final String label;
    private final int code;

    static {
        // initKey and initTables must run before the first decode call, because decodeChars,
        // decodeChunk and deriveKeyBytes read encodedKey, charTable and intTable and would
        // otherwise see unset fields.
        initKey();
        // The flow and phase counters get their starting values here, before any decode routine
        // steps them.
        flowCounterA = 0;
        flowCounterB = 1;
        phaseA = 0;
        phaseB = 1;
        initTables();
        // Entries are gathered in a local HashMap and exposed through registry only once all
        // twelve are in place.
        final Map<String, DecodedStringTable> entries = new HashMap<String, DecodedStringTable>();

        // Each of the twelve blocks below follows one pattern: decode a base name, build its key
        // with composeName, decode a label, then store a new entry whose code is the block's
        // position. Offsets and lengths are a constant adjusted by a platform call; the comparison
        // chain on minVolume maps it to -1, 0 or 1, so a minimum volume of 0.0 gives offset 116.
        float minVolume = AudioTrack.getMinVolume();
        Object[] name1 = new Object[1];
        // The length is 7 plus the drawing cache size shifted right by 24 bits, so it is 7
        // whenever that size is below 2^24.
        decodeChars((byte) ((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 116), "",
                (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 7, name1);
        // Keys end in one of two number sets, 32, 16, 67 or 64, 16, 131, followed by 10, 16 or 20.
        // Only the base name separates, for example, entry 1 from entry 7, which share 32, 16, 67,
        // 10.
        String key1 = composeName(((String) name1[0]).intern(), 32, 16, 67, 10);
        long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
        Object[] label1 = new Object[1];
        decodeChunk(new int[] {}, (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 17, label1);
        // Entry codes run 1 to 12 in the order the blocks appear, independent of how the HashMap
        // orders its keys.
        entries.put(key1, new DecodedStringTable(1, ((String) label1[0]).intern()));

        Object[] name2 = new Object[1];
        decodeChars((byte) (116 - Gravity.getAbsoluteGravity(0, 0)), "",
                (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 7, name2);
        String key2 = composeName(((String) name2[0]).intern(), 32, 16, 67, 16);
        Object[] label2 = new Object[1];
        decodeChunk(new int[] {}, 16 - (ViewConfiguration.getTapTimeout() >> 16), label2);
        entries.put(key2, new DecodedStringTable(2, ((String) label2[0]).intern()));

        Object[] name3 = new Object[1];
        decodeChars((byte) (116 - (ViewConfiguration.getScrollBarSize() >> 8)), "",
                (ViewConfiguration.getWindowTouchSlop() >> 8) + 7, name3);
        String key3 = composeName(((String) name3[0]).intern(), 32, 16, 67, 20);
        Object[] label3 = new Object[1];
        decodeChars((byte) ((android.os.Process.myPid() >> 22) + 73), "",
                View.resolveSizeAndState(0, 0, 0) + 16, label3);
        entries.put(key3, new DecodedStringTable(3, ((String) label3[0]).intern()));

        Object[] name4 = new Object[1];
        decodeChars((byte) (TextUtils.getCapsMode("", 0, 0) + 65), "", 6 - ImageFormat.getBitsPerPixel(0), name4);
        // From entry 4 on, the first and third numbers switch to 64 and 131, while the second
        // stays 16 and the last cycles through 10, 16 and 20 again.
        String key4 = composeName(((String) name4[0]).intern(), 64, 16, 131, 10);
        Object[] label4 = new Object[1];
        decodeChars((byte) (40 - Color.blue(0)), "", 16 - KeyEvent.getDeadChar(0, 0), label4);
        entries.put(key4, new DecodedStringTable(4, ((String) label4[0]).intern()));

        Object[] name5 = new Object[1];
        decodeChars((byte) (KeyEvent.normalizeMetaState(0) + 65), "",
                7 - View.MeasureSpec.makeMeasureSpec(0, 0), name5);
        String key5 = composeName(((String) name5[0]).intern(), 64, 16, 131, 16);
        Object[] label5 = new Object[1];
        decodeChunk(new int[] {}, View.MeasureSpec.makeMeasureSpec(0, 0) + 16, label5);
        entries.put(key5, new DecodedStringTable(5, ((String) label5[0]).intern()));

        long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        Object[] name6 = new Object[1];
        decodeChars((byte) (66 - (actionKeyTimeout < 0L ? -1 : actionKeyTimeout == 0L ? 0 : 1)), "",
                View.combineMeasuredStates(0, 0) + 7, name6);
        String key6 = composeName(((String) name6[0]).intern(), 64, 16, 131, 20);
        float complexValue = TypedValue.complexToFloat(0);
        byte offset6 = (byte) ((complexValue > 0.0F ? 1 : complexValue == 0.0F ? 0 : -1) + 41);
        float pointLength = PointF.length(0.0F, 0.0F);
        Object[] label6 = new Object[1];
        decodeChars(offset6, "", 16 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1), label6);
        entries.put(key6, new DecodedStringTable(6, ((String) label6[0]).intern()));

        Object[] name7 = new Object[1];
        // Entries 7 to 12 decode their base names with decodeChunk instead of decodeChars but
        // reuse the number sets of entries 1 to 6. Lookups depend on the base string to tell them
        // apart.
        decodeChunk(new int[] {}, 8 - (ViewConfiguration.getEdgeSlop() >> 16), name7);
        String key7 = composeName(((String) name7[0]).intern(), 32, 16, 67, 10);
        float complexValue1 = TypedValue.complexToFloat(0);
        Object[] label7 = new Object[1];
        decodeChunk(new int[] {}, 17 - (complexValue1 > 0.0F ? 1 : complexValue1 == 0.0F ? 0 : -1), label7);
        entries.put(key7, new DecodedStringTable(7, ((String) label7[0]).intern()));

        Object[] name8 = new Object[1];
        decodeChunk(new int[] {}, 7 - TextUtils.indexOf("", '0'), name8);
        String key8 = composeName(((String) name8[0]).intern(), 32, 16, 67, 16);
        float pointLength1 = PointF.length(0.0F, 0.0F);
        Object[] label8 = new Object[1];
        decodeChunk(new int[] {}, 17 - (pointLength1 > 0.0F ? 1 : pointLength1 == 0.0F ? 0 : -1), label8);
        entries.put(key8, new DecodedStringTable(8, ((String) label8[0]).intern()));

        Object[] name9 = new Object[1];
        decodeChunk(new int[] {}, 8 - (ViewConfiguration.getWindowTouchSlop() >> 8), name9);
        String key9 = composeName(((String) name9[0]).intern(), 32, 16, 67, 20);
        Object[] label9 = new Object[1];
        decodeChars((byte) (22 - KeyEvent.keyCodeFromString("")), "",
                17 - (android.os.Process.getThreadPriority(0) + 20 >> 6), label9);
        entries.put(key9, new DecodedStringTable(9, ((String) label9[0]).intern()));

        long actionKeyTimeout1 = ViewConfiguration.getGlobalActionKeyTimeout();
        Object[] name10 = new Object[1];
        decodeChunk(new int[] {}, (actionKeyTimeout1 < 0L ? -1 : actionKeyTimeout1 == 0L ? 0 : 1) + 7, name10);
        String key10 = composeName(((String) name10[0]).intern(), 64, 16, 131, 10);
        Object[] label10 = new Object[1];
        decodeChars((byte) (41 - android.os.Process.getGidForName("")), "", 17 - View.MeasureSpec.getSize(0),
                label10);
        entries.put(key10, new DecodedStringTable(10, ((String) label10[0]).intern()));

        Object[] name11 = new Object[1];
        decodeChunk(new int[] {}, (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 8, name11);
        String key11 = composeName(((String) name11[0]).intern(), 64, 16, 131, 16);
        byte offset11 = (byte) (24 - Color.green(0));
        long actionKeyTimeout2 = ViewConfiguration.getGlobalActionKeyTimeout();
        Object[] label11 = new Object[1];
        decodeChars(offset11, "", (actionKeyTimeout2 < 0L ? -1 : actionKeyTimeout2 == 0L ? 0 : 1) + 16, label11);
        entries.put(key11, new DecodedStringTable(11, ((String) label11[0]).intern()));

        Object[] name12 = new Object[1];
        decodeChunk(new int[] {}, 8 - View.MeasureSpec.getSize(0), name12);
        String key12 = composeName(((String) name12[0]).intern(), 64, 16, 131, 20);
        Object[] label12 = new Object[1];
        decodeChunk(new int[] {}, (ViewConfiguration.getTouchSlop() >> 8) + 17, label12);
        entries.put(key12, new DecodedStringTable(12, ((String) label12[0]).intern()));

        // Wrapping in an unmodifiable view keeps callers of lookup from altering the table. The
        // backing HashMap is not referenced anywhere else.
        registry = Collections.unmodifiableMap(entries);
        int check = phaseA + 65;
        phaseB = check % 128;
        if (check % 2 == 0) {
            throw null;
        }
    }

    /** Resets the lookup tables and the key character. */
    static void initTables() {
        // Replaces both decode tables and the grid-width character. Called from the static
        // initializer before any decoding.
        intTable = new int[] {};
        keyChar = (char) 0x59cd;
        charTable = new char[] {};
    }

    /** Resets the bytes from which reflected method names are decoded. */
    static void initKey() {
        // Sets the bytes that deriveKeyBytes indexes and the seed field. Must run before any
        // reflected method name is derived.
        encodedKey = new byte[] {};
        keySeed = 213;
    }

    /** The entry's label. */
    @Override
    public final String toString() {
        // Steps phaseB from phaseA, then hands back the label passed to the constructor.
        int counter = phaseA + 65;
        phaseB = counter % 128;
        if (counter % 2 != 0) {
            return label;
        }
        throw null;
    }

    /** The entry's numeric code. */
    @Override
    public final int count() {
        // Steps phaseB from phaseA and yields the code passed to the constructor, which is 1 to 12
        // for registry entries.
        int counter = phaseA + 111;
        phaseB = counter % 128;
        int result;
        if (counter % 2 == 0) {
            result = this.code;
            int fail = 5 / 0;
        } else {
            result = this.code;
        }
        return result;
    }

    /**
     * Private, so the only instances are the twelve built in the static initializer and shared
     * through registry.
     */
    private DecodedStringTable(final int code, final String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Lookup key: the base string followed by the four numbers, each preceded by a
     * decoded separator.
     */
    private static String composeName(final String base, int first, final int second, int third, final int fourth) {
        // Puts a decoded separator before each of the four numbers. All four separators come from
        // the same two source ints and differ only in how the length argument is computed. For
        // example, base B with 32, 16, 67, 10 yields B, separator, 32, separator, 16, separator,
        // 67, separator, 10, with numbers written in decimal and negatives keeping their minus
        // sign.
        int counter = phaseB + 105;
        phaseA = counter % 128;
        // A null base is rejected with a NullPointerException whose message is decoded by
        // decodeChunk, rather than being appended.
        if (base != null) {
            StringBuilder builder = new StringBuilder().append(base);
            Object[] separator1 = new Object[1];
            decodeChunk(new int[] {-1970386637, -223536311}, (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 1,
                    separator1);
            StringBuilder builder1 = builder.append(((String) separator1[0]).intern()).append(first);
            Object[] separator2 = new Object[1];
            decodeChunk(new int[] {-1970386637, -223536311}, 1 - Gravity.getAbsoluteGravity(0, 0), separator2);
            StringBuilder builder2 = builder1.append(((String) separator2[0]).intern()).append(second);
            Object[] separator3 = new Object[1];
            decodeChunk(new int[] {-1970386637, -223536311}, (ViewConfiguration.getPressedStateDuration() >> 16) + 1,
                    separator3);
            StringBuilder builder3 = builder2.append(((String) separator3[0]).intern()).append(third);
            Object[] separator4 = new Object[1];
            decodeChunk(new int[] {-1970386637, -223536311}, 1 - KeyEvent.getDeadChar(0, 0), separator4);
            // The key string is produced once, after all four separators and numbers are in the
            // builder.
            String result = builder3.append(((String) separator4[0]).intern()).append(fourth).toString();
            int next = phaseA + 35;
            phaseB = next % 128;
            return result;
        }
        Object[] message = new Object[1];
        decodeChunk(new int[] {}, (ViewConfiguration.getScrollDefaultDelay() >> 16) + 21, message);
        throw new NullPointerException(((String) message[0]).intern());
    }

    /**
     * Resolves a registry entry by the name composed from the given string and numbers.
     *
     * @return the matching table entry, or null if unknown
     */
    public static DecodedStringTable lookup(final String identity, final int a, final int b, final int c, final int d) {
        // Builds the key the same way the static initializer did. A match needs identity to equal
        // a decoded base name and all four numbers to equal that entry's numbers. For example,
        // entry 1's name with 32, 16, 67, 10 returns the entry with code 1. The same name with 32,
        // 16, 67, 11 returns null, because HashMap.get gives null for an absent key.
        int counter = phaseB + 13;
        phaseA = counter % 128;
        if (counter % 2 == 0) {
            // A null identity fails here with a decoded NullPointerException message before the
            // registry is touched.
            if (identity != null) {
                DecodedStringTable result = registry.get(composeName(identity, a, b, c, d));
                int next = phaseB + 49;
                phaseA = next % 128;
                if (next % 2 == 0) {
                    return result;
                }
                int fail = 16 / 0;
                return result;
            }
            Object[] message = new Object[1];
            decodeChunk(new int[] {}, View.resolveSize(0, 0) + 21, message);
            throw new NullPointerException(((String) message[0]).intern());
        }
        throw null;
    }

    /** Decodes a string from pairs of characters looked up in the character table. */
    private static void decodeChars(byte offset, String s, final int n, final Object[] out) {
        // Builds n characters from s. For an odd n, the last character is shifted down by offset
        // alone. Each pair is then decoded either by that same shift, when both characters are
        // equal, or by grid rules on their rows and columns. Finally every character is XORed with
        // 0x359a and the string goes to out[0].
        char[] input = s != null ? s.toCharArray() : null;
        // DecodeState carries the pair position, both characters, and the rows and columns. The
        // reflected helpers receive it by reference, so fields they set are read back below.
        DecodeState t = new DecodeState();
        char[] table = charTable;
        // When charTable is set, each grid character is replaced by the result of a reflected
        // static method taking an int. Only the mapped copy is used; the field itself is left
        // unchanged.
        if (table != null) {
            int counter = flowCounterB + 47;
            flowCounterA = counter % 128;
            int tableLength = table.length;
            char[] mapped = new char[tableLength];
            int index = counter % 2 != 0 ? 1 : 0;
            while (index < tableLength) {
                char value;
                try {
                    Object[] args = {(int) table[index]};
                    Map cache = ReflectionCache.cache;
                    // The Method is resolved once and kept in ReflectionCache.cache under a fixed
                    // int key. Later calls reuse it, including the width lookup below, which
                    // shares this key.
                    Object method = cache.get(-2089971396);
                    if (method == null) {
                        Class owner = (Class) ReflectionCache.findClass(38 - View.resolveSize(0, 0),
                                (char) (58892 - (ViewConfiguration.getScrollBarSize() >> 8)),
                                2037 - (ViewConfiguration.getMinimumFlingVelocity() >> 16));
                        byte zero = (byte) 0;
                        byte keyLength = (byte) encodedKey.length;
                        Object[] name = new Object[1];
                        // Because width is 0, deriveKeyBytes returns a one-character name built
                        // from encodedKey's length, without indexing encodedKey.
                        deriveKeyBytes(zero, (byte) (zero - 1), keyLength, name);
                        method = owner.getMethod((String) name[0], int.class);
                        cache.put(-2089971396, method);
                    }
                    // Invoking with a null receiver requires the resolved method to be static. The
                    // boxed Character result is unboxed into the mapped grid.
                    value = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    // Reflection wraps exceptions thrown by the target in
                    // InvocationTargetException. Rethrowing the cause gives callers the original
                    // exception, while other failures, such as a failed lookup, are rethrown
                    // unchanged.
                    if (e.getCause() != null) throw rethrow(e.getCause());
                    throw rethrow(e);
                }
                mapped[index] = value;
                index++;
                int step = flowCounterB + 95;
                flowCounterA = step % 128;
            }
            int done = flowCounterA + 125;
            flowCounterB = done % 128;
            table = mapped;
        }
        // The grid width comes from keyChar mapped through the same reflected method. Cells are
        // addressed as row * width + column, so in a 5-wide grid, row 2 and column 3 is index 13.
        char key = keyChar;
        char width;
        try {
            Object[] args = {(int) key};
            Map cache = ReflectionCache.cache;
            Object method = cache.get(-2089971396);
            if (method == null) {
                Class owner = (Class) ReflectionCache.findClass(38 - (ViewConfiguration.getTouchSlop() >> 8),
                        (char) (View.resolveSizeAndState(0, 0, 0) + 58892),
                        2037 - View.resolveSizeAndState(0, 0, 0));
                byte zero = (byte) 0;
                byte keyLength = (byte) encodedKey.length;
                Object[] name = new Object[1];
                deriveKeyBytes(zero, (byte) (zero - 1), keyLength, name);
                method = owner.getMethod((String) name[0], int.class);
                cache.put(-2089971396, method);
            }
            width = (Character) ((Method) method).invoke(null, args);
        } catch (Throwable e) {
            if (e.getCause() != null) throw rethrow(e.getCause());
            throw rethrow(e);
        }
        // result holds exactly n characters. Pairs cover indices 0 to pairEnd - 1, so with n = 7
        // the pairs are 0-1, 2-3 and 4-5, and index 6 takes the offset shift alone.
        char[] result = new char[n];
        int pairEnd;
        if (n % 2 != 0) {
            int counter = flowCounterB + 71;
            flowCounterA = counter % 128;
            pairEnd = n - 1;
            // The odd trailing character skips the grid. The cast to char keeps the subtraction
            // within 16 bits, wrapping around below zero.
            result[pairEnd] = (char) (input[pairEnd] - offset);
        } else {
            pairEnd = n;
        }
        if (pairEnd > 1) {
            t.i = 0;
            while (t.i < pairEnd) {
                int position = t.i;
                char first = input[position];
                t.first = first;
                char second = input[position + 1];
                t.second = second;
                // Equal characters cannot be told apart by row or column, so both are simply
                // shifted down by offset.
                if (first == second) {
                    result[position] = (char) (first - offset);
                    position++;
                    result[position] = (char) (second - offset);
                } else {
                    Map cache;
                    int column;
                    try {
                        // The helper gets DecodeState several times plus the width. Its int result
                        // is then compared with t.carry as read after the call.
                        Object[] args = {t, t, (int) width, t, t, (int) width, t, t, (int) width, t, t, (int) width, t};
                        cache = ReflectionCache.cache;
                        Object method = cache.get(-2029485309);
                        if (method == null) {
                            int classId = 48 - (ViewConfiguration.getWindowTouchSlop() >> 8);
                            char classKey = (char) View.getDefaultSize(0, 0);
                            float maxVolume = AudioTrack.getMaxVolume();
                            Class owner = (Class) ReflectionCache.findClass(classId, classKey,
                                    (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 2727);
                            byte zero = (byte) 0;
                            byte minusOne = (byte) (zero - 1);
                            Object[] name = new Object[1];
                            deriveKeyBytes(zero, minusOne, (byte) (minusOne + 3), name);
                            Class<?>[] types = {Object.class, Object.class, int.class, Object.class, Object.class,
                                    int.class, Object.class, Object.class, int.class, Object.class, Object.class,
                                    int.class, Object.class};
                            method = owner.getMethod((String) name[0], types);
                            cache.put(-2029485309, method);
                        }
                        column = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        if (e.getCause() != null) throw rethrow(e.getCause());
                        throw rethrow(e);
                    }
                    int columnB = t.carry;
                    // Equal values select the third rule: a second reflected helper returns the
                    // first index, and the second index is rowB * width + carry.
                    if (column == columnB) {
                        int firstIndex;
                        try {
                            Object[] args = {t, t, (int) width, (int) width, t, t, (int) width, (int) width, t,
                                    (int) width, t};
                            Object method = cache.get(1124461150);
                            if (method == null) {
                                int classId = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 53;
                                char classKey = (char) (ViewConfiguration.getScrollDefaultDelay() >> 16);
                                float complexValue = TypedValue.complexToFloat(0);
                                Class owner = (Class) ReflectionCache.findClass(classId, classKey,
                                        (complexValue > 0.0F ? 1 : complexValue == 0.0F ? 0 : -1) + 1053);
                                byte zero = (byte) 0;
                                byte minusOne = (byte) (zero - 1);
                                Object[] name = new Object[1];
                                deriveKeyBytes(zero, minusOne, (byte) (minusOne + 1), name);
                                Class<?>[] types = {Object.class, Object.class, int.class, int.class, Object.class,
                                        Object.class, int.class, int.class, Object.class, int.class, Object.class};
                                method = owner.getMethod((String) name[0], types);
                                cache.put(1124461150, method);
                            }
                            firstIndex = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            if (e.getCause() != null) throw rethrow(e.getCause());
                            throw rethrow(e);
                        }
                        // For example, width 5, rowB 1 and carry 4 give index 9.
                        int secondIndex = t.rowB * width + t.carry;
                        int target = t.i;
                        result[target] = table[firstIndex];
                        result[target + 1] = table[secondIndex];
                    } else {
                        int rowA = t.rowA;
                        int rowB = t.rowB;
                        if (rowA == rowB) {
                            // Same row: both characters shift one column back.
                            int counter = flowCounterA + 59;
                            flowCounterB = counter % 128;
                            // Adding width before subtracting 1 keeps the modulo non-negative.
                            // With width 5, column 0 becomes (0 + 5 - 1) % 5 = 4, the last column,
                            // instead of -1. Both new columns are also written back into t.
                            int columnA = t.colA = (t.colA + width - 1) % width;
                            int shiftedB = t.carry = (columnB + width - 1) % width;
                            int target = t.i;
                            result[target] = table[rowA * width + columnA];
                            result[target + 1] = table[rowB * width + shiftedB];
                        } else {
                            // Different rows and columns: the columns are swapped.
                            int secondIndex = rowB * width + t.colA;
                            int target = t.i;
                            // Example: width 5, rowA 0, colA 1, rowB 2 and columnB 3 give indices
                            // 0 * 5 + 3 = 3 and 2 * 5 + 1 = 11.
                            result[target] = table[rowA * width + columnB];
                            result[target + 1] = table[secondIndex];
                        }
                    }
                }
                // Both characters of the pair are consumed, whichever rule applied.
                t.i += 2;
            }
        }
        // The XOR covers all n characters, including the odd trailing one, and runs after the grid
        // step.
        for (int index = 0; index < n; index++) {
            result[index] ^= 0x359a;
        }
        String text = new String(result);
        int counter = flowCounterA + 105;
        flowCounterB = counter % 128;
        out[0] = text;
    }

    /** Decodes a string from blocks of two ints, run through sixteen rounds against the key table. */
    private static void decodeChunk(final int[] source, final int length, final Object[] out) {
        // Treats source as consecutive pairs of ints, each pair forming two 32-bit halves. It runs
        // sixteen rounds in which the left half is XORed with a round key, mixed, combined by a
        // reflected helper and swapped with the right half. Two characters come out per source
        // int, and only the first length characters become the string in out[0].
        CipherState s = new CipherState();
        char[] block = new char[4];
        // Each int yields two chars, so the buffer is twice the source length. Each block reads
        // position and position + 1, so source must hold an even number of ints.
        char[] decoded = new char[source.length * 2];
        int[] table = intTable;
        // intTable is mapped element by element through a reflected int method. Here the mapped
        // array only supplies the working key's length.
        if (table != null) {
            int counter = flowCounterB + 23;
            flowCounterA = counter % 128;
            int tableLength = table.length;
            int[] mapped = new int[tableLength];
            for (int index = 0; index < tableLength; index++) {
                int value;
                try {
                    Object[] args = {table[index]};
                    Map cache = ReflectionCache.cache;
                    Object method = cache.get(2088758631);
                    if (method == null) {
                        Class owner = (Class) ReflectionCache.findClass(
                                (ViewConfiguration.getScrollDefaultDelay() >> 16) + 34,
                                (char) ((byte) KeyEvent.getModifierMetaStateMask() + 1),
                                MotionEvent.axisFromString("") + 1195);
                        byte zero = (byte) 0;
                        byte minusOne = (byte) (zero - 1);
                        Object[] name = new Object[1];
                        deriveKeyBytes(zero, minusOne, (byte) (minusOne & 9), name);
                        method = owner.getMethod((String) name[0], int.class);
                        cache.put(2088758631, method);
                    }
                    value = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    if (e.getCause() != null) throw rethrow(e.getCause());
                    throw rethrow(e);
                }
                mapped[index] = value;
            }
            table = mapped;
        }
        int keyLength = table.length;
        int[] workingKey = new int[keyLength];
        // The key values themselves come from a second mapping of intTable through the same cached
        // method, then copied into workingKey.
        int[] keySource = intTable;
        if (keySource != null) {
            int sourceLength = keySource.length;
            int[] mapped = new int[sourceLength];
            for (int index = 0; index < sourceLength; index++) {
                int counter = flowCounterB + 33;
                flowCounterA = counter % 128;
                int value;
                try {
                    Object[] args = {keySource[index]};
                    Map cache = ReflectionCache.cache;
                    Object method = cache.get(2088758631);
                    if (method == null) {
                        Class owner = (Class) ReflectionCache.findClass(33 - MotionEvent.axisFromString(""),
                                (char) TextUtils.indexOf("", ""),
                                1194 - (ViewConfiguration.getLongPressTimeout() >> 16));
                        byte zero = (byte) 0;
                        byte minusOne = (byte) (zero - 1);
                        Object[] name = new Object[1];
                        deriveKeyBytes(zero, minusOne, (byte) (minusOne & 9), name);
                        method = owner.getMethod((String) name[0], int.class);
                        cache.put(2088758631, method);
                    }
                    value = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    if (e.getCause() != null) throw rethrow(e.getCause());
                    throw rethrow(e);
                }
                mapped[index] = value;
            }
            keySource = mapped;
        }
        // workingKey is a separate array, so changes made to it during decoding do not reach
        // intTable.
        System.arraycopy(keySource, 0, workingKey, 0, keyLength);
        s.index = 0;
        while (true) {
            int position = s.index;
            // The loop ends once s.index reaches the source length. Nothing in this method
            // advances s.index, so progress depends on the reflected call at the end of each
            // block.
            if (position >= source.length) {
                out[0] = new String(decoded, 0, length);
                return;
            }
            int counter = flowCounterA + 111;
            flowCounterB = counter % 128;
            int word = source[position];
            // Casting to char keeps the low 16 bits, so each int splits into a high and a low
            // char. Because chars are unsigned, (c0 << 16) + c1 rebuilds the original int.
            char c0 = block[0] = (char) (word >> 16);
            char c1 = block[1] = (char) word;
            char c2 = block[2] = (char) (source[position + 1] >> 16);
            position++;
            char c3 = block[3] = (char) source[position];
            s.left = (c0 << 16) + c1;
            s.right = (c2 << 16) + c3;
            CipherState.expandKey(workingKey);
            int round = 0;
            while (round < 16) {
                int branch = flowCounterB + 83;
                flowCounterA = branch % 128;
                if (branch % 2 != 0) {
                    // Each round XORs the round key into s.left and mixes the result. The helper's
                    // return value becomes the new right half, and the old right half moves left.
                    int mixed = CipherState.mix(s.left ^= workingKey[round]);
                    int value;
                    try {
                        Object[] args = {s, mixed, s, s};
                        Map cache = ReflectionCache.cache;
                        Object method = cache.get(-525720768);
                        if (method == null) {
                            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                            int classId = (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 51;
                            char classKey = (char) (ExpandableListView.getPackedPositionChild(0L) + 9558);
                            long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
                            Class owner = (Class) ReflectionCache.findClass(classId, classKey,
                                    (zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1) + 3030);
                            byte zero = (byte) 0;
                            byte minusOne = (byte) (zero - 1);
                            Object[] name = new Object[1];
                            deriveKeyBytes(zero, minusOne, (byte) (minusOne & 5), name);
                            method = owner.getMethod((String) name[0], Object.class, int.class, Object.class,
                                    Object.class);
                            cache.put(-525720768, method);
                        }
                        value = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        if (e.getCause() != null) throw rethrow(e.getCause());
                        throw rethrow(e);
                    }
                    s.left = s.right;
                    s.right = value;
                    round += 13;
                    continue;
                }
                int mixed = CipherState.mix(s.left ^= workingKey[round]);
                int value;
                try {
                    Object[] args = {s, mixed, s, s};
                    Map cache = ReflectionCache.cache;
                    Object method = cache.get(-525720768);
                    if (method == null) {
                        Class owner = (Class) ReflectionCache.findClass(51 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                (char) (9557 - (ViewConfiguration.getWindowTouchSlop() >> 8)),
                                Color.red(0) + 3031);
                        byte zero = (byte) 0;
                        byte minusOne = (byte) (zero - 1);
                        Object[] name = new Object[1];
                        deriveKeyBytes(zero, minusOne, (byte) (minusOne & 5), name);
                        method = owner.getMethod((String) name[0], Object.class, int.class, Object.class,
                                Object.class);
                        cache.put(-525720768, method);
                    }
                    value = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    if (e.getCause() != null) throw rethrow(e.getCause());
                    throw rethrow(e);
                }
                s.left = s.right;
                s.right = value;
                round++;
            }
            int left = s.left;
            int right = s.right;
            // After the rounds, the halves are swapped back and XORed with key entries 16 and 17,
            // so workingKey needs at least eighteen entries.
            int newRight = left ^ workingKey[16];
            s.right = newRight;
            int newLeft = right ^ workingKey[17];
            s.left = newLeft;
            // >>> 16 takes the high half without sign extension, matching the low half taken by
            // the char cast.
            block[0] = (char) (newLeft >>> 16);
            block[1] = (char) newLeft;
            block[2] = (char) (newRight >>> 16);
            block[3] = (char) newRight;
            CipherState.expandKey(workingKey);
            int target = s.index;
            // s.index counts ints, and each int fills two chars, so a block starting at index 2
            // writes chars 4 to 7.
            decoded[target * 2] = block[0];
            decoded[target * 2 + 1] = block[1];
            decoded[target * 2 + 2] = block[2];
            decoded[target * 2 + 3] = block[3];
            // The two-argument helper receives the shared CipherState. It is the only call in the
            // loop able to change s.index.
            try {
                Object[] args = {s, s};
                Map cache = ReflectionCache.cache;
                Object method = cache.get(-1688645334);
                if (method == null) {
                    Class owner = (Class) ReflectionCache.findClass(52 - ExpandableListView.getPackedPositionType(0L),
                            (char) (TextUtils.getOffsetAfter("", 0) + 31654),
                            android.os.Process.getGidForName("") + 2114);
                    byte zero = (byte) 0;
                    byte minusOne = (byte) (zero - 1);
                    Object[] name = new Object[1];
                    deriveKeyBytes(zero, minusOne, (byte) (minusOne & 8), name);
                    method = owner.getMethod((String) name[0], Object.class, Object.class);
                    cache.put(-1688645334, method);
                }
                ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                if (e.getCause() != null) throw rethrow(e.getCause());
                throw rethrow(e);
            }
        }
    }

    /** Decodes a reflected method name from encodedKey. */
    private static void deriveKeyBytes(final short width, int start, int seed, final Object[] out) {
        // Emits len = 1 + 3 * width bytes. The first byte is seed + 112, and each later byte
        // subtracts the next encodedKey byte from the running seed, starting at index start + 5.
        // Every caller in this class passes width 0, so only the first byte is produced and
        // encodedKey is never indexed.
        int pos = start + 4;
        int len = 1 + (3 * width);
        byte[] e = encodedKey;
        seed += 112;
        int i = 0;
        byte[] k = new byte[len];
        // A null encodedKey lowers the seed by pos once. The array is indexed only when more than
        // one byte is needed.
        if (e == null) {
            seed = (seed - pos);
        }
        while (true) {
            int n = i + 1;
            k[i] = (byte) seed;
            ++pos;
            if (n == len) {
                // String(byte[], int) builds each char as (hibyte << 8) | (b & 0xFF). With hibyte
                // 0, each byte maps to a char from 0 to 255.
                out[0] = new String(k, 0);
                return;
            }
            seed = (seed - e[pos]);
            i = n;
        }
    }

    /**
     * Throws any Throwable, checked or not, without declaring it: the cast to the type parameter
     * is unchecked and erased, so the compiler accepts it. The RuntimeException return type lets
     * callers write throw rethrow(e), which tells the compiler that path ends; the method never
     * actually returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
