/*
 * Builds four instances when the class loads, each pairing an int id with a name string, and keeps
 * them in an unmodifiable map keyed by composed lookup strings. Keys, names and separators come
 * from two private decoders. decodeBytes reads a table downward and forms each char from the one
 * before it, while decodeChars maps char pairs through a square grid and then XORs every char.
 * Both fetch helper methods through Reflector and cache each Method in Reflector.methodCache under
 * an int id, so each lookup runs once. lookup joins a prefix and three ints through decryptName
 * and returns the matching instance or null. initSeed and initTables must run before any decoding,
 * and the shared stateA/stateB and guardA/guardB counters steer several branches by their parity.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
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
 * Instances are created only in the static block, so the four map entries are the only ones; count
 * exposes the id and toString the name.
 */
final class StringDecoder19 implements Countable {

    /**
     * Step bytes that buildKeyString adds up, starting at index 4 - 2 * from; filled by initSeed.
     */
    private static byte[] encodedBytes;
    private static int seedValue;
    /**
     * XORed with the long constant, cut to an int and added to the offset, it fixes where
     * decodeBytes starts reading a table.
     */
    private static int navKey;
    /**
     * Grid read row-major by decodeChars with key2 columns: row r, column c sits at r * key2 + c.
     */
    private static char[] charTable;
    /**
     * Passed as the third argument to the reflective call that produces the first char of each
     * decodeBytes string.
     */
    private static int intKey;
    /**
     * Fallback table for decodeBytes when byteTable is null; each entry is XORed with the long
     * constant and narrowed to a short.
     */
    private static short[] shortTable;
    /**
     * Paired with lengthKey in the call that yields a string's length, and added to the first
     * table entry when the length comes from the byte table.
     */
    private static int keyInt;
    /**
     * Turned by a reflective call into key2, the grid width in decodeChars.
     */
    private static char charKey;
    /**
     * Preferred table for decodeBytes; each entry is XORed with the long constant and narrowed to
     * a byte.
     */
    private static byte[] byteTable;
    /**
     * stateA and stateB are counters kept mod 128. Every write sets one to the other plus an odd
     * number, so from the start values 0 and 1, stateA stays even and stateB odd. This fixes which
     * parity branch the decoders take.
     */
    private static int stateA;
    private static int stateB;
    /**
     * guardA and guardB follow the same odd-step pattern in toString, count, decryptName, lookup
     * and the static block. From 0 and 1, guardA stays even and guardB odd, so both parity checks
     * in decryptName pass.
     */
    private static int guardA;
    private static int guardB;

    // Registered instances, keyed by the decoded lookup key
    private static final Map<String, StringDecoder19> instances;

    /**
     * Returned by count; one of four fixed values given in the static block.
     */
    private final int id;
    /**
     * Decoded name returned by toString.
     */
    private final String name;

    static {
        // initSeed fills encodedBytes and initTables the keys and tables. Both must come before
        // the first decodeBytes, decodeChars or buildKeyString call below.
        initSeed();
        // These start values set the parities that the decoders and decryptName rely on.
        stateA = 0;
        stateB = 1;
        guardA = 0;
        guardB = 1;
        initTables();
        Map<String, StringDecoder19> map = new HashMap<>();

        // Each argument is a fixed offset plus a platform call. For example, TextUtils.indexOf
        // finds no '0' in an empty string and returns -1, so keyLength1 is 7.
        byte keyMask1 = (byte) (AndroidCharacter.getMirror('0') + 63);
        int keyLength1 = TextUtils.indexOf("", '0', 0) + 8;
        Object[] keyResult1 = new Object[1];
        // The key is decoded first and then widened by decryptName with (32, 16, 67). A caller
        // must pass the same three numbers to lookup to reach this entry.
        decodeChars(keyMask1, "", keyLength1, keyResult1);
        String key1 = decryptName(((String) keyResult1[0]).intern(), 32, 16, 67);
        byte nameMask1 = (byte) (ViewConfiguration.getJumpTapTimeout() >> 16);
        int nameLengthKey1 = ImageFormat.getBitsPerPixel(0) - 94;
        float maxVolume = AudioTrack.getMaxVolume();
        // The nested ternary gives the sign of maxVolume as -1, 0 or 1, so nameSeed1 moves at most
        // one away from its constant.
        int nameSeed1 = -336985774 + (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
        int nameOffset1 = TextUtils.lastIndexOf("", '0', 0) - 685767435;
        short nameAddend1 = (short) (-1 - TextUtils.lastIndexOf("", '0', 0));
        Object[] nameResult1 = new Object[1];
        decodeBytes(nameMask1, nameLengthKey1, nameSeed1, nameOffset1, nameAddend1, nameResult1);
        // Interning lets equal decoded strings share one String object.
        map.put(key1, new StringDecoder19(16777217, ((String) nameResult1[0]).intern()));

        // The comparison reduces the thread time to a sign against -1, so keyMask2 moves at most
        // one away from 1.
        long threadTime2 = SystemClock.currentThreadTimeMillis();
        byte keyMask2 = (byte) (1 - (threadTime2 < -1L ? -1 : threadTime2 == -1L ? 0 : 1));
        int keyLengthKey2 = -107 - TextUtils.indexOf("", '0');
        int keySeed2 = Color.alpha(0) - 336985777;
        int keyOffset2 = -685767419 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
        short keyAddend2 = (short) (ViewConfiguration.getKeyRepeatTimeout() >> 16);
        Object[] keyResult2 = new Object[1];
        decodeBytes(keyMask2, keyLengthKey2, keySeed2, keyOffset2, keyAddend2, keyResult2);
        // This key uses (64, 16, 131). The four entries alternate between the two triples, so the
        // triple passed to lookup must match the entry's.
        String key2 = decryptName(((String) keyResult2[0]).intern(), 64, 16, 131);
        byte nameMask2 = (byte) (ExpandableListView.getPackedPositionGroup(0L) + 93);
        int nameLength2 = View.MeasureSpec.getMode(0) + 18;
        Object[] nameResult2 = new Object[1];
        decodeChars(nameMask2, "", nameLength2, nameResult2);
        map.put(key2, new StringDecoder19(33554434, ((String) nameResult2[0]).intern()));

        // View.combineMeasuredStates ORs two zero states, so this mask is 0.
        byte keyMask3 = (byte) View.combineMeasuredStates(0, 0);
        int keyLengthKey3 = View.resolveSizeAndState(0, 0, 0) - 105;
        int keySeed3 = ExpandableListView.getPackedPositionChild(0L) - 336985776;
        int keyOffset3 = Gravity.getAbsoluteGravity(0, 0) - 685767413;
        short keyAddend3 = (short) KeyEvent.getDeadChar(0, 0);
        Object[] keyResult3 = new Object[1];
        decodeBytes(keyMask3, keyLengthKey3, keySeed3, keyOffset3, keyAddend3, keyResult3);
        String key3 = decryptName(((String) keyResult3[0]).intern(), 32, 16, 67);
        byte nameMask3 = (byte) (-1 - (byte) KeyEvent.getModifierMetaStateMask());
        int nameLengthKey3 = (ViewConfiguration.getEdgeSlop() >> 16) - 95;
        int nameSeed3 = -336985773 - View.getDefaultSize(0, 0);
        long threadTime3 = SystemClock.currentThreadTimeMillis();
        int nameOffset3 = -685767407 + (threadTime3 < -1L ? -1 : threadTime3 == -1L ? 0 : 1);
        short nameAddend3 = (short) TextUtils.getOffsetAfter("", 0);
        Object[] nameResult3 = new Object[1];
        decodeBytes(nameMask3, nameLengthKey3, nameSeed3, nameOffset3, nameAddend3, nameResult3);
        map.put(key3, new StringDecoder19(50331651, ((String) nameResult3[0]).intern()));

        byte keyMask4 = (byte) (63 - Color.red(0));
        int keyLength4 = (KeyEvent.getMaxKeyCode() >> 16) + 8;
        Object[] keyResult4 = new Object[1];
        decodeChars(keyMask4, "", keyLength4, keyResult4);
        String key4 = decryptName(((String) keyResult4[0]).intern(), 64, 16, 131);
        byte nameMask4 = (byte) (ViewConfiguration.getScrollBarSize() >> 8);
        int nameLengthKey4 = -95 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
        int nameSeed4 = android.os.Process.getGidForName("") - 336985772;
        int nameOffset4 = -685767389 - KeyEvent.keyCodeFromString("");
        short nameAddend4 = (short) (ViewConfiguration.getMaximumFlingVelocity() >> 16);
        Object[] nameResult4 = new Object[1];
        decodeBytes(nameMask4, nameLengthKey4, nameSeed4, nameOffset4, nameAddend4, nameResult4);
        map.put(key4, new StringDecoder19(67108868, ((String) nameResult4[0]).intern()));

        // Wrapping blocks later changes to the map; lookup only reads it.
        instances = Collections.unmodifiableMap(map);
        // guardA is even here, so guardB is left odd, which keeps the parity rule that lookup
        // depends on.
        int counter = guardA + 65;
        guardB = counter % 128;
        int parity = counter % 2;
    }

    // Decodes a string from the byte table, or from the short table when the byte path is not taken
    private static void decodeBytes(byte mask, int lengthKey, int seed, int offset, short addend, Object[] out) {
        // Works in three stages. First, a reflective call turns lengthKey and keyInt into a
        // length. A value of -1 means the length is read from a table instead. Then length chars
        // are built from table entries read downward, with each char added to the one before it.
        // The result goes to out[0] and is empty when the length is not positive.
        try {
            // Carries the read index, the loop counter, and the previous and current char between
            // the reflective call and the loop.
            DecodeState padding = new DecodeState();
            StringBuilder builder = new StringBuilder();
            int keySeed = StringDecoder19.keyInt;
            Throwable error;
            decode: {
                int length;
                try {
                    Object[] args = new Object[2];
                    args[1] = keySeed;
                    args[0] = lengthKey;
                    // Method objects are cached under fixed int ids. The same id 1450409688 is
                    // used again below for the table index, so both calls resolve one method with
                    // two int parameters.
                    Map cache = Reflector.methodCache;
                    Object method = cache.get(1450409688);
                    if (method == null) {
                        Class type = (Class) Reflector.loadClass((ViewConfiguration.getScrollBarSize()
                                >> 8) + 67, (char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 38944),
                                829 - (ViewConfiguration.getFadingEdgeLength() >> 16));
                        byte zero = (byte) 0;
                        byte count = (byte) zero;
                        Object[] name = new Object[1];
                        // With a first argument of 0, buildKeyString yields a one-char name taken
                        // from its third argument, and reads no step bytes.
                        buildKeyString(zero, count, (byte) (count | 0xe), name);
                        String methodName = (String) name[0];
                        Class[] parameterTypes = new Class[2];
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        method = type.getMethod(methodName, parameterTypes);
                        cache.put(1450409688, method);
                    }
                    // Any failure, including one thrown inside the invoked method, leaves through
                    // the labeled break with error set.
                    length = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    error = e;
                    break decode;
                }
                int useBytes;
                if (length == -1) {
                    int counter = stateA + 9;
                    stateB = counter % 128;
                    int parity = counter % 2;
                    useBytes = 1;
                } else {
                    useBytes = 0;
                }
                // When the first call returned a real length, useBytes stays 0 and that value is
                // used as is.
                if (useBytes != 0) {
                    // The byte table is copied entry by entry through another reflective method.
                    // The copy only feeds the null check below, since later reads go to
                    // StringDecoder19.byteTable again.
                    byte[] bytes = StringDecoder19.byteTable;
                    if (bytes != null) {
                        int size = bytes.length;
                        byte[] decoded = new byte[size];
                        // The ternary is just index < size.
                        for (int index = 0; (index < size ? 41 : 72) == 41; index++) {
                            byte value = bytes[index];
                            byte decodedValue;
                            try {
                                Object[] args = {(int) value};
                                Map cache = Reflector.methodCache;
                                Object method = cache.get(41066018);
                                if (method == null) {
                                    long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                                    Class type = (Class) Reflector.loadClass((packedPosition
                                            < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 27,
                                            (char) ((android.os.Process.myPid() >> 22) + 52538),
                                            (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 2165);
                                    byte zero = (byte) 0;
                                    byte count = (byte) zero;
                                    Object[] name = new Object[1];
                                    buildKeyString(zero, count, (byte) (count | 0xb), name);
                                    method = type.getMethod((String) name[0], int.class);
                                    cache.put(41066018, method);
                                }
                                decodedValue = (Byte) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                error = e;
                                break decode;
                            }
                            decoded[index] = decodedValue;
                        }
                        bytes = decoded;
                    }
                    // bytes is null only when byteTable is null; then the short table supplies the
                    // length.
                    if (bytes != null) {
                        byte[] table = StringDecoder19.byteTable;
                        int navKeyValue = StringDecoder19.navKey;
                        int tableIndex;
                        try {
                            Object[] args = new Object[2];
                            args[1] = navKeyValue;
                            args[0] = offset;
                            Map cache = Reflector.methodCache;
                            Object method = cache.get(1450409688);
                            if (method == null) {
                                Class type = (Class) Reflector.loadClass((ViewConfiguration.getWindowTouchSlop()
                                        >> 8) + 67, (char) (38944 - (ViewConfiguration.getScrollBarSize() >> 8)),
                                        Color.red(0) + 829);
                                byte zero = (byte) 0;
                                byte count = (byte) zero;
                                Object[] name = new Object[1];
                                buildKeyString(zero, count, (byte) (count | 0xe), name);
                                String methodName = (String) name[0];
                                Class[] parameterTypes = new Class[2];
                                parameterTypes[1] = parameterTypes[0] = int.class;
                                method = type.getMethod(methodName, parameterTypes);
                                cache.put(1450409688, method);
                            }
                            // Maps offset and navKey to the position of the length entry.
                            tableIndex = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            error = e;
                            break decode;
                        }
                        // Narrowing keeps only the low byte of the entry's XOR, and the sum with
                        // keyInt's low 32 bits is narrowed again, so the byte path gives a length
                        // from -128 to 127.
                        length = (byte) ((byte) (int) (table[tableIndex] ^ 0xf0a445a3044a0a79L)
                                + (int) (StringDecoder19.keyInt ^ 0xf0a445a3044a0a79L));
                    } else {
                        // Short path: the same scheme reads the entry at offset plus navKey,
                        // giving a length from -32768 to 32767.
                        length = (short) ((short) (int) (shortTable[offset
                                + (int) (StringDecoder19.navKey ^ 0xf0a445a3044a0a79L)] ^ 0xf0a445a3044a0a79L)
                                + (int) (StringDecoder19.keyInt ^ 0xf0a445a3044a0a79L));
                    }
                }
                // A zero or negative length skips every read and yields an empty string.
                if (length > 0) {
                    // The loop reads downward from offset + length - 2, shifted by navKey, one
                    // entry per char.
                    int start = offset + length - 2 + (int) (StringDecoder19.navKey ^ 0xf0a445a3044a0a79L);
                    int adjust;
                    // stateB is odd, so this counter is even, and on the byte path the start moves
                    // up by one; the short path never adjusts.
                    if (useBytes != 0) {
                        int counter = stateB + 1;
                        stateA = counter % 128;
                        if (counter % 2 == 0) {
                            adjust = 1;
                        } else {
                            adjust = 0;
                        }
                    } else {
                        adjust = 0;
                    }
                    padding.index = start + adjust;
                    // The call gets the state, seed, intKey and builder and returns the builder to
                    // append to. Whatever it leaves in padding.result becomes the first char and
                    // the base of the running sum.
                    int intKeyValue = StringDecoder19.intKey;
                    Object result;
                    try {
                        Object[] args = new Object[4];
                        args[3] = builder;
                        args[2] = intKeyValue;
                        args[1] = seed;
                        args[0] = padding;
                        Map cache = Reflector.methodCache;
                        Object method = cache.get(1865008631);
                        if (method == null) {
                            Class type = (Class) Reflector.loadClass((ViewConfiguration.getTapTimeout()
                                    >> 16) + 41, (char) (ViewConfiguration.getWindowTouchSlop() >> 8),
                                    TextUtils.lastIndexOf("", '0', 0) + 183);
                            Class[] parameterTypes = new Class[4];
                            parameterTypes[0] = Object.class;
                            parameterTypes[2] = parameterTypes[1] = int.class;
                            parameterTypes[3] = Object.class;
                            method = type.getMethod("", parameterTypes);
                            cache.put(1865008631, method);
                        }
                        result = ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        error = e;
                        break decode;
                    }
                    ((StringBuilder) result).append(padding.result);
                    // prev anchors the running sum: each later char is added to the char before
                    // it.
                    padding.prev = padding.result;
                    byte[] bytes = StringDecoder19.byteTable;
                    if (bytes != null) {
                        int counter = stateA + 79;
                        stateB = counter % 128;
                        int parity = counter % 2;
                        // This copy is XORed in place, but the loop below reads byteTable itself
                        // and repeats the XOR.
                        int size = bytes.length;
                        byte[] decoded = new byte[size];
                        for (int index = 0; index < size; index++) {
                            decoded[index] = (byte) (int) (bytes[index] ^ 0xf0a445a3044a0a79L);
                        }
                        bytes = decoded;
                    }
                    // Only whether a byte table exists matters from here on.
                    int hasBytes;
                    if (bytes != null) {
                        hasBytes = 1;
                    } else {
                        hasBytes = 0;
                    }
                    // One char is already appended, so counting from 1 up to length - 1 adds the
                    // remaining length - 1 chars.
                    padding.counter = 1;
                    while ((padding.counter < length ? 0 : 1) == 0) {
                        // stateB is odd, so this counter is even and the else-if chain below is
                        // what runs.
                        int counter = stateB + 89;
                        stateA = counter % 128;
                        byte byteValue;
                        short shortValue;
                        if ((counter % 2 != 0 ? 94 : 93) != 93) {
                            try {
                                int trap = 71 / 0;
                            } catch (Throwable e) {
                                throw e;
                            }
                            if (hasBytes == 0) {
                                shortValue = (short) (int) (shortTable[padding.index--]
                                        ^ 0xf0a445a3044a0a79L);
                                padding.result = (char) (padding.prev + ((short) (shortValue + addend) ^ mask));
                            } else {
                                byteValue = (byte) (int) (StringDecoder19.byteTable[padding.index--]
                                        ^ 0xf0a445a3044a0a79L);
                                padding.result = (char) (padding.prev + ((byte) (byteValue + addend) ^ mask));
                            }
                        } else if (hasBytes == 0) {
                            // Short entries: char = prev + ((entry + addend) ^ mask), with the sum
                            // narrowed to a short first. The index moves down one per char.
                            shortValue = (short) (int) (shortTable[padding.index--]
                                    ^ 0xf0a445a3044a0a79L);
                            padding.result = (char) (padding.prev + ((short) (shortValue + addend) ^ mask));
                        } else {
                            // Byte entries follow the same rule but the sum wraps as a byte.
                            // Example: prev 'a' (97), entry 3 after the XOR, addend 0 and mask 0
                            // give 100, which is 'd'.
                            byteValue = (byte) (int) (StringDecoder19.byteTable[padding.index--]
                                    ^ 0xf0a445a3044a0a79L);
                            padding.result = (char) (padding.prev + ((byte) (byteValue + addend) ^ mask));
                        }
                        builder.append(padding.result);
                        padding.prev = padding.result;
                        padding.counter++;
                    }
                }
                // Reached only when no step failed.
                out[0] = builder.toString();
                return;
            }
            // Reflective failures arrive wrapped, so the underlying cause is rethrown when there
            // is one.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            // Rethrows the throwable as is, checked or not, without wrapping it.
            throw rethrow(thrown);
        }
    }

    // Decodes a string pair-wise through the char table grid
    private static void decodeChars(byte offset, String s, int length, Object[] out) {
        // Decodes s into length chars. Equal char pairs are just shifted down by offset, other
        // pairs are mapped through the grid, and an odd last char is shifted alone. Finally every
        // char is XORed with 0x359a.
        try {
            // key1 holds the chars being decoded; they are read two at a time.
            final char[] key1 = (s != null ? s.toCharArray() : null);
            Cursor cursor = new Cursor();
            char[] localTable1 = charTable;
            Throwable error;
            decode: {
                if (localTable1 != null) {
                    int counter = stateB + 25;
                    stateA = counter % 128;
                    int size;
                    char[] localTable2;
                    if (counter % 2 != 0) {
                        size = localTable1.length;
                        localTable2 = new char[size];
                    } else {
                        size = localTable1.length;
                        localTable2 = new char[size];
                    }
                    // The grid is copied through a reflective per-char method cached as
                    // -2089971396. The pairs index this decoded copy, not charTable.
                    for (int i = 0; i < size; i++) {
                        char value = localTable1[i];
                        char decodedValue;
                        try {
                            Object[] args = {(int) value};
                            Map cache = Reflector.methodCache;
                            Object method = cache.get(-2089971396);
                            if (method == null) {
                                Class type = (Class) Reflector.loadClass((ViewConfiguration.getPressedStateDuration()
                                        >> 16) + 38, (char) (58892 - (KeyEvent.getMaxKeyCode() >> 16)),
                                        TextUtils.indexOf("", "") + 2037);
                                byte zero = (byte) 0;
                                byte count = (byte) zero;
                                Object[] name = new Object[1];
                                buildKeyString(zero, count, (byte) count, name);
                                method = type.getMethod((String) name[0], int.class);
                                cache.put(-2089971396, method);
                            }
                            decodedValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            error = e;
                            break decode;
                        }
                        localTable2[i] = decodedValue;
                    }
                    int counter2 = stateB + 61;
                    stateA = counter2 % 128;
                    int parity = counter2 % 2;
                    localTable1 = localTable2;
                }
                // key2 comes from the same method applied to charKey. It is the grid width for
                // every row and column step.
                char seed = StringDecoder19.charKey;
                char key2;
                try {
                    Object[] args = {(int) seed};
                    Map cache = Reflector.methodCache;
                    Object method = cache.get(-2089971396);
                    if (method == null) {
                        Class type = (Class) Reflector.loadClass((ViewConfiguration.getScrollDefaultDelay()
                                >> 16) + 38, (char) (TextUtils.lastIndexOf("", '0', 0) + 58893),
                                TextUtils.indexOf("", '0') + 2038);
                        byte zero = (byte) 0;
                        byte count = (byte) zero;
                        Object[] name = new Object[1];
                        buildKeyString(zero, count, (byte) count, name);
                        method = type.getMethod((String) name[0], int.class);
                        cache.put(-2089971396, method);
                    }
                    key2 = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    error = e;
                    break decode;
                }
                // dest holds length chars; any slot the pair loop leaves unwritten stays 0 until
                // the final XOR.
                char[] dest = new char[length];
                int end;
                if (length % 2 != 0) {
                    // stateA is even, so this counter is odd and the else branch runs. The
                    // unpaired last char is shifted down by offset, and the pair loop stops before
                    // it.
                    int counter = stateA + 39;
                    stateB = counter % 128;
                    if (counter % 2 == 0) {
                        end = length + 110;
                        dest[end] = (char) (key1[end] >> offset);
                    } else {
                        end = length - 1;
                        dest[end] = (char) (key1[end] - offset);
                    }
                } else {
                    end = length;
                }
                // Pairs are processed only when end is above 1; otherwise the loop is skipped.
                if ((end > 1 ? 59 : 72) != 72) {
                    cursor.index = 0;
                    while (true) {
                        int index = cursor.index;
                        if ((index < end ? 70 : 93) == 93) {
                            break;
                        }
                        char ch = key1[index];
                        cursor.ch = ch;
                        char next = key1[index + 1];
                        cursor.next = next;
                        // Equal chars skip the grid and are each shifted down by offset. Example:
                        // offset 1 turns "bb" into "aa" before the XOR.
                        if ((ch == next ? 1 : 0) != 0) {
                            dest[index] = (char) (ch - offset);
                            index++;
                            dest[index] = (char) (next - offset);
                        } else {
                            Map cache;
                            int column;
                            try {
                                // The call receives the cursor and key2 and returns a column. The
                                // row and column fields read afterwards are whatever the cursor
                                // holds once it returns.
                                Object[] args = new Object[13];
                                args[12] = cursor;
                                args[11] = (int) key2;
                                args[10] = cursor;
                                args[9] = cursor;
                                args[8] = (int) key2;
                                args[7] = cursor;
                                args[6] = cursor;
                                args[5] = (int) key2;
                                args[4] = cursor;
                                args[3] = cursor;
                                args[2] = (int) key2;
                                args[1] = cursor;
                                args[0] = cursor;
                                cache = Reflector.methodCache;
                                Object method = cache.get(-2029485309);
                                if (method == null) {
                                    Class type = (Class) Reflector.loadClass(View.MeasureSpec.getSize(0)
                                            + 48, (char) (ViewConfiguration.getPressedStateDuration() >> 16),
                                            ImageFormat.getBitsPerPixel(0) + 2729);
                                    byte zero = (byte) 0;
                                    byte count = (byte) zero;
                                    Object[] name = new Object[1];
                                    buildKeyString(zero, count, (byte) (count + 2), name);
                                    String methodName = (String) name[0];
                                    Class[] parameterTypes = new Class[13];
                                    parameterTypes[0] = Object.class;
                                    parameterTypes[1] = Object.class;
                                    Class<Integer> intType = int.class;
                                    parameterTypes[2] = intType;
                                    parameterTypes[3] = Object.class;
                                    parameterTypes[4] = Object.class;
                                    parameterTypes[5] = intType;
                                    parameterTypes[6] = Object.class;
                                    parameterTypes[7] = Object.class;
                                    parameterTypes[8] = intType;
                                    parameterTypes[9] = Object.class;
                                    parameterTypes[10] = Object.class;
                                    parameterTypes[11] = intType;
                                    parameterTypes[12] = Object.class;
                                    method = type.getMethod(methodName, parameterTypes);
                                    cache.put(-2029485309, method);
                                }
                                column = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                error = e;
                                break decode;
                            }
                            int secondColumn = cursor.secondColumn;
                            // A match with the second column selects the same-column case. There,
                            // another reflective call gives the first char's grid index, and the
                            // second is read straight from its row and column.
                            if (column == secondColumn) {
                                int firstIndex;
                                try {
                                    Object[] args = new Object[11];
                                    args[10] = cursor;
                                    args[9] = (int) key2;
                                    args[8] = cursor;
                                    args[7] = (int) key2;
                                    args[6] = (int) key2;
                                    args[5] = cursor;
                                    args[4] = cursor;
                                    args[3] = (int) key2;
                                    args[2] = (int) key2;
                                    args[1] = cursor;
                                    args[0] = cursor;
                                    Object method = cache.get(1124461150);
                                    if (method == null) {
                                        Class type = (Class) Reflector.loadClass(Gravity.getAbsoluteGravity(0,
                                                0) + 53, (char) Drawable.resolveOpacity(0, 0),
                                                AndroidCharacter.getMirror('0') + 1005);
                                        byte zero = (byte) 0;
                                        byte size = (byte) encodedBytes.length;
                                        Object[] name = new Object[1];
                                        buildKeyString(zero, (byte) zero, size, name);
                                        String methodName = (String) name[0];
                                        Class[] parameterTypes = new Class[11];
                                        parameterTypes[0] = Object.class;
                                        parameterTypes[1] = Object.class;
                                        Class<Integer> intType = int.class;
                                        parameterTypes[2] = intType;
                                        parameterTypes[3] = intType;
                                        parameterTypes[4] = Object.class;
                                        parameterTypes[5] = Object.class;
                                        parameterTypes[6] = intType;
                                        parameterTypes[7] = intType;
                                        parameterTypes[8] = Object.class;
                                        parameterTypes[9] = intType;
                                        parameterTypes[10] = Object.class;
                                        method = type.getMethod(methodName, parameterTypes);
                                        cache.put(1124461150, method);
                                    }
                                    firstIndex = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    error = e;
                                    break decode;
                                }
                                int secondIndex = cursor.secondRow * key2 + cursor.secondColumn;
                                int pairIndex = cursor.index;
                                // Both chars are written at the cursor's index, so each pair keeps
                                // its place in dest.
                                dest[pairIndex] = localTable1[firstIndex];
                                dest[pairIndex + 1] = localTable1[secondIndex];
                            } else {
                                int firstRow = cursor.firstRow;
                                int secondRow = cursor.secondRow;
                                if ((firstRow == secondRow ? 1 : 0) != 0) {
                                    // Same row: both columns move back by one, wrapping around
                                    int firstColumn = cursor.firstColumn = (cursor.firstColumn + key2 - 1)
                                            % key2;
                                    int shiftedSecondColumn = cursor.secondColumn = (secondColumn + key2 - 1)
                                            % key2;
                                    // Example: with key2 5, columns 0 and 3 become 4 and 2,
                                    // because adding key2 before the modulo keeps the sum
                                    // non-negative.
                                    int pairIndex = cursor.index;
                                    dest[pairIndex] = localTable1[firstRow * key2 + firstColumn];
                                    dest[pairIndex + 1] = localTable1[secondRow * key2 + shiftedSecondColumn];
                                } else {
                                    // Rectangle: columns are swapped
                                    int secondIndex = secondRow * key2 + cursor.firstColumn;
                                    // Example: with key2 5, a first char at row 1, column 2 and a
                                    // second at row 3, column 4 give grid cells 1*5+4 = 9 and
                                    // 3*5+2 = 17.
                                    int pairIndex = cursor.index;
                                    dest[pairIndex] = localTable1[firstRow * key2 + secondColumn];
                                    dest[pairIndex + 1] = localTable1[secondIndex];
                                    int counter = stateA + 121;
                                    stateB = counter % 128;
                                    int parity = counter % 2;
                                }
                            }
                        }
                        // Advances past the pair. In the equal-char case only the local index
                        // moved, so the step is still two.
                        cursor.index += 2;
                    }
                }
                // The XOR covers every slot, including the unpaired last one.
                for (int i = 0; i < length; i++) {
                    dest[i] ^= 0x359a;
                }
                out[0] = new String(dest);
                return;
            }
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Sets the keys and tables that decodeBytes and decodeChars read; the static block calls it
     * before any decoding.
     */
    static void initTables() {
        charKey = '\u59cf';
        charTable = new char[]{};
        navKey = 748024181;
        keyInt = 71961096;
        intKey = 274724221;
        byteTable = new byte[]{};
    }

    @Override
    public final String toString() {
        // Returns the name while stepping the guards. Example: guardA 0 gives guardB 5 and then
        // guardA 44, still even.
        int counter = guardA + 5;
        int next = guardB = counter % 128;
        int parity = counter % 2;
        String name = this.name;
        int counter2 = next + 39;
        guardA = counter2 % 128;
        int parity2 = counter2 % 2;
        return name;
    }

    @Override
    public final int count() {
        // current is read once, so both writes to guardB start from the same guardA; the second
        // one, current + 61, is what remains. Example: guardA 0 leaves guardB at 61.
        int current = guardA;
        int counter = current + 93;
        guardB = counter % 128;
        int parity = counter % 2;
        int id = this.id;
        int counter2 = current + 61;
        guardB = counter2 % 128;
        int parity2 = counter2 % 2;
        return id;
    }

    // Joins the prefix and the three numbers with decoded separators into a lookup key
    private static String decryptName(String prefix, int first, int second, int third) {
        // Both parity checks test guardB, which is odd here, so each counter is even and the key
        // is built and returned.
        int counter = guardB + 23;
        guardA = counter % 128;
        if ((counter % 2 != 0 ? 30 : 39) == 39) {
            int flag = 1;
            if (prefix != null) {
                // The key reads prefix, separator, first, separator, second, separator, third.
                // Example: prefix "k" with 32, 16, 67 gives "k" + s1 + "32" + s2 + "16" + s3 +
                // "67", where s1 to s3 are the three decoded separators.
                StringBuilder builder = new StringBuilder().append(prefix);
                byte mask1 = (byte) (ViewConfiguration.getJumpTapTimeout() >> 16);
                int lengthKey1 = (ViewConfiguration.getScrollBarFadeDuration() >> 16) - 112;
                long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                int seed1 = -336985816 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1);
                int offset1 = -685767436 - View.getDefaultSize(0, 0);
                short addend1 = (short) (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                Object[] separator1 = new Object[1];
                // The separators are decoded again on every call rather than cached.
                decodeBytes(mask1, lengthKey1, seed1, offset1, addend1, separator1);
                StringBuilder builder1 = builder.append(((String) separator1[0]).intern()).append(first);
                byte mask2 = (byte) (ViewConfiguration.getMinimumFlingVelocity() >> 16);
                int lengthKey2 = MotionEvent.axisFromString("") - 111;
                int seed2 = -336985815 - (android.os.Process.myPid() >> 22);
                int offset2 = -685767435 + android.os.Process.getGidForName("");
                double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                short addend2 = (short) (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1);
                Object[] separator2 = new Object[1];
                decodeBytes(mask2, lengthKey2, seed2, offset2, addend2, separator2);
                StringBuilder builder2 = builder1.append(((String) separator2[0]).intern()).append(second);
                byte mask3 = (byte) Gravity.getAbsoluteGravity(0, 0);
                long elapsed = SystemClock.elapsedRealtime();
                int lengthKey3 = (elapsed < 0L ? -1 : elapsed == 0L ? 0 : 1) - 113;
                int seed3 = (ViewConfiguration.getScrollDefaultDelay() >> 16) - 336985815;
                int offset3 = -685767437 - TextUtils.lastIndexOf("", '0', 0);
                short addend3 = (short) (MotionEvent.axisFromString("") + 1);
                Object[] separator3 = new Object[1];
                decodeBytes(mask3, lengthKey3, seed3, offset3, addend3, separator3);
                String result = builder2.append(((String) separator3[0]).intern()).append(third).toString();
                int counter2 = guardB + 53;
                guardA = counter2 % 128;
                if ((counter2 % 2 != 0 ? 0 : flag) != 0) {
                    return result;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // A null prefix ends in a NullPointerException whose message is decoded by
            // decodeChars.
            byte mask = (byte) (KeyEvent.getDeadChar(0, 0) + 78);
            int length = 21 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
            Object[] message = new Object[1];
            decodeChars(mask, "", length, message);
            String text = ((String) message[0]).intern();
            throw new NullPointerException(text);
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns the instance whose key matches, or null when none does, since Map.get returns null
     * for a missing key. A null s raises a NullPointerException with a decoded message.
     */
    protected static StringDecoder19 lookup(String s, int first, int second, int third) {
        int counter = guardA + 59;
        guardB = counter % 128;
        int parity = counter % 2;
        if (s != null) {
            // The key must be rebuilt from the same prefix and numbers the static block used, such
            // as (32, 16, 67) for the first and third entries.
            StringDecoder19 instance = instances.get(decryptName(s, first, second, third));
            int counter2 = guardB + 17;
            guardA = counter2 % 128;
            int parity2 = counter2 % 2;
            return instance;
        }
        byte mask = (byte) (78 - (ViewConfiguration.getScrollBarSize() >> 8));
        int length = ExpandableListView.getPackedPositionGroup(0L) + 21;
        Object[] message = new Object[1];
        decodeChars(mask, "", length, message);
        String text = ((String) message[0]).intern();
        throw new NullPointerException(text);
    }

    /**
     * Private, so only the static block creates instances.
     */
    private StringDecoder19(int id, String name) {
        this.id = id;
        this.name = name;
    }

    // Builds a string from running sums over the encoded byte deltas
    private static void buildKeyString(int count, int from, short base, Object[] out) {
        // Builds length = 4 * count + 1 bytes. The first is 116 - base, and each next one adds the
        // next step byte from encodedBytes, starting at 4 - 2 * from. Example: count 1 and from 0
        // store the first value and then add the steps at indexes 4 to 7.
        int index = 4 - from * 2;
        int length = count * 4 + 1;
        int current = 116 - base;
        byte[] source = encodedBytes;
        byte[] builtBytes = new byte[length];
        int last = length - 1;
        int position;
        if (source == null) {
            index++;
            position = 0;
            current = last + current;
        } else {
            position = 0;
        }
        while (true) {
            // Each value is stored as a byte, so the running sum wraps modulo 256.
            builtBytes[position] = (byte) current;
            int next = position + 1;
            if (position == last) {
                // The two-argument String constructor uses 0 as the high byte, so each char is its
                // byte read as 0 to 255.
                out[0] = new String(builtBytes, 0);
                return;
            }
            // The method returns before any step past the last stored byte is read, so exactly
            // length - 1 steps are used.
            byte step = source[index];
            index++;
            position = next;
            current += step;
        }
    }

    /**
     * Fills encodedBytes for buildKeyString; the static block calls it first of all.
     */
    static void initSeed() {
        encodedBytes = new byte[]{};
        seedValue = 254;
    }

    /**
     * Erasure makes the cast to T unchecked, so x is thrown as is while the compiler sees no
     * checked exception. The RuntimeException return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }
}
