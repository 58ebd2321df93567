/*
 * Picks the byte sink a key needs and builds the key name tables. selectDecoder checks a KeyStore2
 * against the known keys in KeyStringsSecondary and returns a new BlockDecoder, StringDecoder10 or
 * StringDecryptor5. wrapDecoder then wraps that sink in OffsetByteSink when the key is the
 * truncated 256 variant or the size is 24. forDispatcher and forBlobParams are the entry points:
 * each reads a key and an int size from its argument through that type's invoke and passes both to
 * wrapDecoder. The static initializer fills two maps between four keys and names, and decodeString
 * produces every name from the static tables through methods looked up by reflection and cached in
 * LinkageNameHelper.methodCache.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps key identifiers to their names and back, and creates the byte sink that belongs to a key.
 */
final class StringDecoder15 {

    /**
     * Table that decodeTable reads to build method names, one entry added per character after the
     * first; initStatics sets it to an empty array before any decoding runs.
     */
    private static byte[] encodedBytes = null;
    /**
     * Its low three bits give the decodeTable base inside decodeString. initStatics replaces the 0
     * set in the static block with 249, so the base is 1 and the shift is 0.
     */
    private static int seedByte;
    /**
     * XORed with the long constant and cut to int, this is added to off to find where the
     * character walk starts; its raw value is also passed with off to the reflective call that
     * yields a table index.
     */
    private static int keyMaskA;
    /**
     * Passed raw as the third argument of the reflective call that produces the first character of
     * a decoded string.
     */
    private static int keyMaskC;
    /**
     * 16-bit key table. decodeString reads it when keyBytes is null, or when the counter parity
     * turns the byte path off; each entry is XORed and its low 16 bits kept.
     */
    private static short[] shortKeys;
    /**
     * 8-bit key table. initTables sets it to an empty array; decodeString reads it for the
     * character count and, when useBytes is set, for every following character.
     */
    private static byte[] keyBytes;
    /**
     * Passed raw with table to the first reflective call. After the XOR it is added to the table
     * entry that gives the character count.
     */
    private static int keyMaskB;
    /**
     * cursorA and cursorB are stepped inside decodeString; each write goes through % 128, which
     * keeps the value in 0..127, and the parity of a step sum picks between branches.
     */
    private static int cursorA;
    private static int cursorB;
    /**
     * seqA and seqB are stepped the same way by selectDecoder, wrapDecoder and the two entry
     * points; wrapDecoder branches on the parity.
     */
    private static int seqA;
    private static int seqB;
    /**
     * Decoded name to key, with four entries put by the static block. A later put with an equal
     * name would replace the earlier key.
     */
    private static Map<String, KeyStore2> nameToKey;
    /**
     * Key to a second decoded name, one entry for each of the four keys in nameToKey. These names
     * come from separate decodeString calls and are not read back from nameToKey.
     */
    private static Map<KeyStore2, String> keyToName;

    static {
        seedByte = 0;
        // Must run before any decoding: it fills encodedBytes and seedByte, which decodeString
        // reads through decodeTable when it looks up its reflective methods.
        initStatics();
        cursorA = 0;
        cursorB = 1;
        seqA = 0;
        seqB = 1;
        // Has to come before the first decodeString call, because that call reads keyMaskA,
        // keyMaskB, keyMaskC and keyBytes.
        initTables();
        // The maps are created after the tables and before the first put below.
        StringDecoder15.nameToKey = new HashMap<>();
        StringDecoder15.keyToName = new HashMap<>();
        // Each of the five decodeString arguments adds a fixed constant to either a platform call
        // made with zero or empty input or the -1, 0 or 1 sign of a clock or timeout reading.
        byte xorKey0 = (byte) Drawable.resolveOpacity(0, 0);
        int length0 = Color.rgb(0, 0, 0) + 16777092;
        int seed0 = Color.alpha(0) - 1544994364;
        int start0 = TextUtils.indexOf("", "", 0) + 808009698;
        short addend0 = (short) (103 - (ViewConfiguration.getWindowTouchSlop() >> 8));
        Object[] args0;
        // out0 and args0 name the same one-slot array, so the string that decodeString writes
        // through args0 is read back from out0[0].
        Object[] out0 = args0 = new Object[1];
        decodeString(xorKey0, length0, seed0, start0, addend0, args0);
        // intern returns the canonical String instance, so equal decoded names share one object.
        String name0 = ((String) out0[0]).intern();
        // Each key is read once into a local, so the keyToName puts further down use the same
        // instances as the nameToKey puts.
        KeyStore2 blockDecoderKey = KeyStringsSecondary.blockDecoderKey;
        StringDecoder15.nameToKey.put(name0, blockDecoderKey);
        byte xorKey1 = (byte) (TextUtils.lastIndexOf("", '0', 0) + 1);
        int length1 = View.combineMeasuredStates(0, 0) - 124;
        int seed1 = -1544994364 - TextUtils.getTrimmedLength("");
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        // The timeout is folded to its sign, -1, 0 or 1, and subtracted; the same ternary pattern
        // is used for each clock reading below.
        int start1 = 808009706 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
        short addend1 = (short) (TextUtils.getOffsetBefore("", 0) + 83);
        Object[] out1 = new Object[1];
        decodeString(xorKey1, length1, seed1, start1, addend1, out1);
        String name1 = ((String) out1[0]).intern();
        KeyStore2 decoder10Key = KeyStringsSecondary.decoder10Key;
        StringDecoder15.nameToKey.put(name1, decoder10Key);
        byte xorKey2 = (byte) (ViewConfiguration.getKeyRepeatDelay() >> 16);
        int length2 = (ViewConfiguration.getScrollDefaultDelay() >> 16) - 124;
        long uptimeMillis = SystemClock.uptimeMillis();
        int seed2 = -1544994363 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
        int start2 = 808009712 - (ViewConfiguration.getScrollBarSize() >> 8);
        short addend2 = (short) (41 - ImageFormat.getBitsPerPixel(0));
        Object[] out2 = new Object[1];
        decodeString(xorKey2, length2, seed2, start2, addend2, out2);
        String name2 = ((String) out2[0]).intern();
        KeyStore2 decryptor128Key = KeyStringsSecondary.decryptor128Key;
        StringDecoder15.nameToKey.put(name2, decryptor128Key);
        byte xorKey3 = (byte) (-1 - android.os.Process.getGidForName(""));
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        int length3 = (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) - 123;
        int seed3 = Color.green(0) - 1544994364;
        int start3 = Color.rgb(0, 0, 0) + 824786936;
        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
        short addend3 = (short) ((elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 28);
        Object[] out3 = new Object[1];
        decodeString(xorKey3, length3, seed3, start3, addend3, out3);
        String name3 = ((String) out3[0]).intern();
        KeyStore2 decryptor256Key = KeyStringsSecondary.decryptor256Key;
        StringDecoder15.nameToKey.put(name3, decryptor256Key);
        byte xorKey4 = (byte) (TextUtils.indexOf("", '0', 0, 0) + 1);
        int length4 = View.resolveSizeAndState(0, 0, 0) - 124;
        int seed4 = KeyEvent.normalizeMetaState(0) - 1544994364;
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        // This comparison is against -1 rather than 0: a reading of 0 or more gives 1, exactly -1
        // gives 0, and anything below -1 gives -1.
        int start4 = 808009699 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1);
        short addend4 = (short) (103 - (android.os.Process.myTid() >> 22));
        Object[] out4 = new Object[1];
        decodeString(xorKey4, length4, seed4, start4, addend4, out4);
        // Starting here, each key gets its keyToName entry, in the same order the keys went into
        // nameToKey.
        StringDecoder15.keyToName.put(blockDecoderKey, ((String) out4[0]).intern());
        byte xorKey5 = (byte) View.resolveSize(0, 0);
        int length5 = (android.os.Process.getThreadPriority(0) + 20 >> 6) - 124;
        int seed5 = TextUtils.indexOf("", '0', 0) - 1544994363;
        long secondZoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        int start5 = 808009706 - (secondZoomControlsTimeout < 0L ? -1 : secondZoomControlsTimeout == 0L ? 0 : 1);
        short addend5 = (short) (83 - TextUtils.getTrimmedLength(""));
        Object[] out5 = new Object[1];
        decodeString(xorKey5, length5, seed5, start5, addend5, out5);
        StringDecoder15.keyToName.put(decoder10Key, ((String) out5[0]).intern());
        byte xorKey6 = (byte) (ViewConfiguration.getKeyRepeatTimeout() >> 16);
        int length6 = -124 - (ViewConfiguration.getTouchSlop() >> 8);
        int seed6 = -1544994364 - TextUtils.getOffsetBefore("", 0);
        int start6 = MotionEvent.axisFromString("") + 808009713;
        long secondUptimeMillis = SystemClock.uptimeMillis();
        short addend6 = (short) ((secondUptimeMillis < 0L ? -1 : secondUptimeMillis == 0L ? 0 : 1) + 41);
        Object[] out6 = new Object[1];
        decodeString(xorKey6, length6, seed6, start6, addend6, out6);
        StringDecoder15.keyToName.put(decryptor128Key, ((String) out6[0]).intern());
        byte xorKey7 = (byte) TextUtils.getOffsetAfter("", 0);
        int length7 = -125 - TextUtils.lastIndexOf("", '0');
        int seed7 = (ViewConfiguration.getMinimumFlingVelocity() >> 16) - 1544994364;
        int start7 = 791232504 - Color.rgb(0, 0, 0);
        short addend7 = (short) (TextUtils.indexOf("", '0', 0) + 30);
        Object[] out7 = new Object[1];
        decodeString(xorKey7, length7, seed7, start7, addend7, out7);
        StringDecoder15.keyToName.put(decryptor256Key, ((String) out7[0]).intern());
        int step = seqA + 71;
        seqB = step % 128;
        int parity = step % 2;
    }

    /**
     * Decodes an obfuscated string into {@code out[0]}.
     */
    private static void decodeString(byte index, int table, int lower, int off, short start, Object[] out) {
        // Any failure inside, reflective or not, reaches the outer catch and is rethrown through
        // rethrow. Callers therefore see the original Throwable even though the method declares no
        // throws clause.
        try {
            // s holds the walk state (pos, cur, prev, index). The reflective call that makes the
            // first character and the loop that makes the rest both work on it.
            DecodeState s = new DecodeState();
            StringBuilder sb = new StringBuilder();
            int maskB = StringDecoder15.keyMaskB;
            Throwable e;
            // A break out of this labeled block is the only way to reach the unwrap-and-rethrow
            // code after it; a finished decode returns from inside the block.
            decode: {
                int charCount;
                try {
                    Object[] args = new Object[2];
                    args[1] = maskB;
                    args[0] = table;
                    // Each method lookup is cached in the shared LinkageNameHelper.methodCache
                    // under a fixed int key. Class loading and decodeTable run only when the cache
                    // has no entry for that key.
                    Map cache = LinkageNameHelper.methodCache;
                    Object method = cache.get(1450409688);
                    if (method == null) {
                        int nameLength = (android.os.Process.myTid() >> 22) + 67;
                        char nameKey = (char) (38944 - Color.alpha(0));
                        double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        Class target = (Class) LinkageNameHelper.loadClass(nameLength, nameKey,
                                829
                                - (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1));
                        // With seedByte at 249 the base is 249 & 7 = 1 and the shift is 0, so
                        // decodeTable fills one slot and builds a one-character name.
                        byte tableBase = (byte) (seedByte & 7);
                        byte tableShift = (byte) (tableBase - 1);
                        Object[] nameOut = new Object[1];
                        decodeTable(tableBase, tableShift, (byte) tableShift, nameOut);
                        String methodName = (String) nameOut[0];
                        Class[] paramTypes = new Class[2];
                        // The chained assignment puts int.class in both slots, which matches a
                        // static method that takes (int, int).
                        paramTypes[1] = paramTypes[0] = int.class;
                        method = target.getMethod(methodName, paramTypes);
                        cache.put(1450409688, method);
                    }
                    // This first result is the character count. A value of -1 means the count must
                    // instead be read from keyBytes or shortKeys below.
                    charCount = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable failure) {
                    e = failure;
                    break decode;
                }
                int derived;
                // derived records the -1 case. Later it also moves the start position one slot
                // further.
                if (charCount == -1) {
                    derived = 1;
                } else {
                    derived = 0;
                }
                if ((derived != 0 ? 75 : 2) == 75) {
                    byte[] bytes = StringDecoder15.keyBytes;
                    if ((bytes != null ? 1 : 0) == 1) {
                        // With cursorA at its initial 0, step is 7 and odd, so this copy loop
                        // starts at index 0.
                        int step = cursorA + 7;
                        cursorB = step % 128;
                        int count;
                        byte[] decoded;
                        int j;
                        if (step % 2 == 0) {
                            count = bytes.length;
                            decoded = new byte[count];
                            j = 1;
                        } else {
                            count = bytes.length;
                            decoded = new byte[count];
                            j = 0;
                        }
                        // Each byte of keyBytes goes through a cached reflective (int) method, and
                        // its Byte result is stored in a new array; the static table itself is
                        // left as it is.
                        for (; j < count; j++) {
                            int loopStep = cursorA + 39;
                            cursorB = loopStep % 128;
                            int parity = loopStep % 2;
                            byte raw = bytes[j];
                            byte byteValue;
                            try {
                                Object[] args = {(int) raw};
                                Map cache = LinkageNameHelper.methodCache;
                                Object method = cache.get(41066018);
                                if (method == null) {
                                    Class target = (Class) LinkageNameHelper.loadClass(26
                                            - MotionEvent.axisFromString(""),
                                            (char) (View.MeasureSpec.getSize(0) + 52538),
                                            (ViewConfiguration.getFadingEdgeLength() >> 16) + 2165);
                                    byte tableBase = (byte) 0;
                                    byte tableShift = (byte) tableBase;
                                    Object[] nameOut = new Object[1];
                                    decodeTable(tableBase, tableShift, (byte) tableShift, nameOut);
                                    method = target.getMethod((String) nameOut[0], int.class);
                                    cache.put(41066018, method);
                                }
                                byteValue = (Byte) ((Method) method).invoke(null, args);
                            } catch (Throwable failure) {
                                e = failure;
                                break decode;
                            }
                            decoded[j] = byteValue;
                        }
                        bytes = decoded;
                    }
                    // A non-null table selects the 8-bit path. The count is read from the static
                    // keyBytes at the index that the reflective (int, int) method returns for off
                    // and keyMaskA.
                    if (bytes != null) {
                        byte[] tableBytes = StringDecoder15.keyBytes;
                        int maskA = keyMaskA;
                        int tableIndex;
                        try {
                            Object[] args = new Object[2];
                            args[1] = maskA;
                            args[0] = off;
                            Map cache = LinkageNameHelper.methodCache;
                            // This is the same cache key as the first lookup, so one method serves
                            // both calls, and whichever lookup runs first stores it.
                            Object method = cache.get(1450409688);
                            if (method == null) {
                                int nameLength = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 67;
                                float minVolume = AudioTrack.getMinVolume();
                                Class target = (Class) LinkageNameHelper.loadClass(nameLength,
                                        (char) ((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 38944),
                                        829 - TextUtils.getTrimmedLength(""));
                                byte tableBase = (byte) (seedByte & 7);
                                byte tableShift = (byte) (tableBase - 1);
                                Object[] nameOut = new Object[1];
                                decodeTable(tableBase, tableShift, (byte) tableShift, nameOut);
                                String methodName = (String) nameOut[0];
                                Class[] paramTypes = new Class[2];
                                paramTypes[1] = paramTypes[0] = int.class;
                                method = target.getMethod(methodName, paramTypes);
                                cache.put(1450409688, method);
                            }
                            tableIndex = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable failure) {
                            e = failure;
                            break decode;
                        }
                        // Only the low bits of the long constant survive the int and byte casts.
                        // The sum is cut to a byte, so the count falls in -128..127, and a
                        // negative count gives an empty string.
                        charCount = (byte) ((byte) (int) (tableBytes[tableIndex] ^ 0xf0a445a3044a0a79L)
                                + (int) (StringDecoder15.keyMaskB ^ 0xf0a445a3044a0a79L));
                    } else {
                        // Without keyBytes, the count comes from shortKeys at off plus the
                        // unmasked keyMaskA, plus the unmasked keyMaskB, cut to a short, so it
                        // falls in -32768..32767.
                        charCount = (short) ((short) (int) (shortKeys[off
                                + (int) (keyMaskA ^ 0xf0a445a3044a0a79L)] ^ 0xf0a445a3044a0a79L)
                                + (int) (StringDecoder15.keyMaskB ^ 0xf0a445a3044a0a79L));
                    }
                }
                // A count of zero or less skips all decoding, and out[0] gets the empty builder's
                // string.
                if ((charCount > 0 ? 29 : 64) != 64) {
                    // The walk starts at off plus the count minus 2 plus the unmasked keyMaskA,
                    // one slot further when derived is set. Because the loop then steps pos
                    // downward, the table holds each string from its end.
                    int position = off + charCount - 2 + (int) (keyMaskA ^ 0xf0a445a3044a0a79L);
                    int adjust;
                    if ((derived != 0 ? 72 : 30) != 30) {
                        int step = cursorB + 5;
                        cursorA = step % 128;
                        int parity = step % 2;
                        adjust = 1;
                    } else {
                        adjust = 0;
                    }
                    s.pos = position + adjust;
                    int maskC = StringDecoder15.keyMaskC;
                    Object result;
                    // The call gets (s, lower, keyMaskC, sb). The s.cur read after it becomes the
                    // first character and is appended to the object the call returns, which is
                    // cast to StringBuilder.
                    try {
                        Object[] args = new Object[4];
                        args[3] = sb;
                        args[2] = maskC;
                        args[1] = lower;
                        args[0] = s;
                        Map cache = LinkageNameHelper.methodCache;
                        Object method = cache.get(1865008631);
                        if (method == null) {
                            float maxVolume = AudioTrack.getMaxVolume();
                            int nameLength = 42 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
                            char nameKey = (char) (MotionEvent.axisFromString("") + 1);
                            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                            Class target = (Class) LinkageNameHelper.loadClass(nameLength, nameKey,
                                    (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 182);
                            Class[] paramTypes = new Class[4];
                            paramTypes[0] = Object.class;
                            paramTypes[2] = paramTypes[1] = int.class;
                            paramTypes[3] = Object.class;
                            method = target.getMethod("", paramTypes);
                            cache.put(1865008631, method);
                        }
                        result = ((Method) method).invoke(null, args);
                    } catch (Throwable failure) {
                        e = failure;
                        break decode;
                    }
                    ((StringBuilder) result).append(s.cur);
                    // prev keeps the last character produced, because each later character is
                    // built as an offset from it.
                    s.prev = s.cur;
                    byte[] bytes = StringDecoder15.keyBytes;
                    if (bytes != null) {
                        int count = bytes.length;
                        byte[] decoded = new byte[count];
                        for (int j = 0; j < count; j++) {
                            decoded[j] = (byte) (int) (bytes[j] ^ 0xf0a445a3044a0a79L);
                        }
                        bytes = decoded;
                    }
                    int useBytes;
                    // With keyBytes non-null, useBytes needs an odd cursorA + 85, which means an
                    // even cursorA; otherwise every following character is read from shortKeys.
                    if ((bytes != null ? 32 : 67) == 32) {
                        int step = cursorA + 85;
                        cursorB = step % 128;
                        if (step % 2 != 0) {
                            useBytes = 1;
                        } else {
                            useBytes = 0;
                        }
                    } else {
                        useBytes = 0;
                    }
                    // index starts at 1 because the first character already exists, so the loop
                    // adds count minus one more characters.
                    s.index = 1;
                    while (s.index < charCount) {
                        if (useBytes != 0) {
                            int step = cursorA + 33;
                            cursorB = step % 128;
                            int next;
                            if ((step % 2 == 0 ? 32 : 90) != 90) {
                                byte[] tableBytes = StringDecoder15.keyBytes;
                                int current = s.pos;
                                s.pos = current << 1;
                                byte value = (byte) (int) (tableBytes[current]
                                        % -1106683041972352391L);
                                next = s.prev / ((byte) (value / start) ^ index);
                            } else {
                                // Byte path: the entry at pos is XORed and cut to a byte, start is
                                // added, the sum is XORed with index and added to prev, and pos
                                // moves back one. For prev 70, value 3, start 4 and index 1 the
                                // next char is 70 + (7 ^ 1) = 76.
                                byte value = (byte) (int) (StringDecoder15.keyBytes[s.pos--]
                                        ^ 0xf0a445a3044a0a79L);
                                next = s.prev + ((byte) (value + start) ^ index);
                            }
                            s.cur = (char) next;
                        } else {
                            // Short path: the same steps on 16-bit entries of shortKeys. The char
                            // cast keeps the low 16 bits of the sum.
                            short value = (short) (int) (shortKeys[s.pos--]
                                    ^ 0xf0a445a3044a0a79L);
                            s.cur = (char) (s.prev + ((short) (value + start) ^ index));
                        }
                        sb.append(s.cur);
                        s.prev = s.cur;
                        s.index++;
                    }
                }
                // Reached both after a full decode and when the count was not positive.
                out[0] = sb.toString();
                return;
            }
            // Method.invoke wraps an exception thrown by the target in InvocationTargetException.
            // Rethrowing the cause when there is one brings back the original failure.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw cause;
            }
            throw e;
        } catch (Throwable undeclared) {
            // rethrow never returns; the throw keyword is only there for the compiler's flow
            // analysis.
            throw rethrow(undeclared);
        }
    }

    /**
     * Sets the three masks and the byte table that decodeString reads; the static block calls it
     * before its first decodeString call.
     */
    static void initTables() {
        keyMaskA = -878917042;
        keyMaskB = 71961090;
        keyMaskC = 1482470646;
        keyBytes = new byte[]{};
    }

    /**
     * Tests key against the known keys in a fixed order and returns a new sink for the first
     * match. decryptor256Key and its truncated variant both give a 256 StringDecryptor5, and
     * wrapDecoder adds the truncation later. If nothing matches, it throws
     * IllegalArgumentException with a decoded prefix followed by the key's string form.
     */
    private static ByteSink2 selectDecoder(KeyStore2 key) {
        if (key.matches((Channel2) KeyStringsSecondary.blockDecoderKey)) {
            BlockDecoder decoder = new BlockDecoder();
            int step = seqA + 45;
            seqB = step % 128;
            int parity = step % 2;
            return decoder;
        }
        if (key.matches((Channel2) KeyStringsSecondary.decoder10Key)) {
            StringDecoder10 decoder = new StringDecoder10();
            int step = seqA + 85;
            seqB = step % 128;
            int parity = step % 2;
            return decoder;
        }
        if (key.matches((Channel2) KeyStringsSecondary.decryptor128Key)) {
            return new StringDecryptor5(128);
        }
        if (key.matches((Channel2) KeyStringsSecondary.decryptor256Key)) {
            return new StringDecryptor5(256);
        }
        if (key.matches((Channel2) KeyStringsSecondary.truncatedDecryptor256Key)) {
            return new StringDecryptor5(256);
        }
        // builder is empty at this point, so the message is the decoded text followed directly by
        // key.
        StringBuilder builder = new StringBuilder();
        float complexToFloat = TypedValue.complexToFloat(0);
        byte xorKey = (byte) (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
        int length = -124 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
        int seed = -1544994331 - TextUtils.indexOf("", '0', 0, 0);
        int start = Color.red(0) + 808009673;
        short addend = (short) (-98 - KeyEvent.getDeadChar(0, 0));
        Object[] args;
        Object[] out = args = new Object[1];
        decodeString(xorKey, length, seed, start, addend, args);
        String message = builder.append(((String) out[0]).intern()).append(key).toString();
        throw new IllegalArgumentException(message);
    }

    /**
     * Gets the sink for key and decides on truncation. The truncated 256 key gets an
     * OffsetByteSink of offset bytes, any other key gets one only when offset is 24, and otherwise
     * the plain sink is returned. For the truncated key with offset 16, doFinal writes 16 bytes
     * and the name ends in 128.
     */
    private static ByteSink2 wrapDecoder(KeyStore2 key, int offset) {
        int step = seqA + 37;
        seqB = step % 128;
        ByteSink2 sink;
        truncate: {
            if ((step % 2 == 0 ? 72 : 28) != 28) {
                sink = selectDecoder(key);
                boolean truncated = key.matches((Channel2) KeyStringsSecondary.truncatedDecryptor256Key);
                try {
                    int trap = 67 / 0;
                } catch (Throwable e) {
                    throw e;
                }
                if (!truncated) {
                    break truncate;
                }
            } else {
                sink = selectDecoder(key);
                if (!key.matches((Channel2) KeyStringsSecondary.truncatedDecryptor256Key)) {
                    break truncate;
                }
            }
            // The truncated key lands here whatever its offset is, so any positive offset up to
            // the inner output size is accepted.
            OffsetByteSink offsetDecoder = new OffsetByteSink(sink, offset);
            int nextStep = seqA + 91;
            seqB = nextStep % 128;
            int parity = nextStep % 2;
            return offsetDecoder;
        }
        // Keys other than the truncated one still get an OffsetByteSink at exactly 24 bytes; for
        // them getName ends in 192.
        if (offset == 24) {
            return new OffsetByteSink(sink, offset);
        }
        return sink;
    }

    /**
     * Entry point for a HashDispatcher. Two of its invoke calls, told apart by their code pairs
     * and tied to this object by identityHashCode, return the key and the size for wrapDecoder.
     * The casts require a KeyStore2 and an Integer: anything else throws ClassCastException, and a
     * null size throws NullPointerException at intValue.
     */
    static ByteSink2 forDispatcher(HashDispatcher dispatch) {
        int step = seqA + 81;
        seqB = step % 128;
        int parity = step % 2;
        ByteSink2 sink = wrapDecoder((KeyStore2) HashDispatcher.invoke(new Object[]{dispatch}, 713451143,
                -713451142, System.identityHashCode(dispatch)),
                ((Integer) HashDispatcher.invoke(new Object[]{dispatch}, -507141717, 507141719,
                System.identityHashCode(dispatch))).intValue());
        int nextStep = seqB + 99;
        seqA = nextStep % 128;
        int nextParity = nextStep % 2;
        return sink;
    }

    /**
     * Entry point for BlobParams and the counterpart of forDispatcher. Two BlobParams.invoke calls
     * with their own code pairs give the key and the int size, under the same cast rules.
     */
    static ByteSink2 forBlobParams(BlobParams dispatch) {
        int step = seqB + 5;
        seqA = step % 128;
        int parity = step % 2;
        ByteSink2 sink = wrapDecoder((KeyStore2) BlobParams.invoke(new Object[]{dispatch}, -1410945775,
                1410945775, System.identityHashCode(dispatch)),
                ((Integer) BlobParams.invoke(new Object[]{dispatch}, 49577647, -49577645,
                System.identityHashCode(dispatch))).intValue());
        int nextStep = seqA + 123;
        seqB = nextStep % 128;
        if ((nextStep % 2 == 0 ? 0 : 1) != 0) {
            return sink;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Builds a short string from the encoded byte table into {@code out[0]}.
     */
    private static void decodeTable(byte base, int shift, int length, Object[] out) {
        // The array holds shift * 4 + 1 bytes, so shift must be 0 or more. The first byte is 105
        // minus three times base, and each later byte adds the next encodedBytes entry, starting
        // from index length * 4 + 4. With shift 0 only the first byte is written and the table is
        // never read.
        int md5stepBase = 105 - base * 3;
        int md5stepLength = shift * 4 + 1;
        int md5stepCount = length * 4 + 4;
        byte[] stringBytes = encodedBytes;
        byte[] md5stepChars = new byte[md5stepLength];
        int index = -1;
        int lastIndex = md5stepLength - 1;
        // If encodedBytes is null, the start value moves on by lastIndex and the read position by
        // one before the loop.
        if (stringBytes == null) {
            md5stepBase += lastIndex;
            index = -1;
            md5stepCount++;
        }
        while (true) {
            index++;
            md5stepChars[index] = (byte) md5stepBase;
            if (index == lastIndex) {
                // The hibyte form of the String constructor turns each byte into a char in 0..255
                // with high byte 0, so negative bytes map to 128..255.
                out[0] = new String(md5stepChars, 0);
                return;
            }
            md5stepBase += stringBytes[md5stepCount];
            md5stepCount++;
        }
    }

    /**
     * Called first in the static block, so the 249 set here is the seedByte value that
     * decodeString sees.
     */
    static void initStatics() {
        encodedBytes = new byte[]{};
        seedByte = 249;
    }

    /**
     * An unchecked cast to a type variable. At the call site T is inferred as RuntimeException, so
     * any Throwable, checked or not, propagates without being declared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Wraps a sink and keeps only a fixed number of bytes of its output.
     */
    static final class OffsetByteSink implements ByteSink2 {
        /**
         * Byte table read by this class's own decodeTable, which takes the place of the outer one
         * inside this class; initStatics sets it to an empty array.
         */
        private static byte[] encodedBytes = null;
        private static int seedByte = 0;
        /**
         * cursorA and cursorB are stepped inside decodeBlocks while keys are decoded and rounds
         * run; % 128 keeps them in 0..127.
         */
        private static int cursorA;
        private static int cursorB;
        /**
         * counterA and counterB are stepped by the sink methods. The parity of a step sum picks a
         * branch in readLength, doFinal, update and getName.
         */
        private static int counterA;
        private static int counterB;
        /**
         * Round keys for decodeBlocks. Each entry passes through a reflective (int) method before
         * use, and at least 18 are needed because the rounds read indices 0 through 17.
         */
        private static int[] blockKeys;
        /**
         * The wrapped sink, which does all the real work: this class forwards reset and update to
         * it and only trims what doFinal writes.
         */
        private final ByteSink2 sink;
        /**
         * The number of bytes that doFinal copies out and that getOutputSize reports; getName
         * shows it times eight.
         */
        private final int offset;

        static {
            // initStatics runs first so that encodedBytes is set before any name lookup in
            // decodeBlocks can read it.
            initStatics();
            cursorA = 0;
            cursorB = 1;
            counterA = 0;
            counterB = 1;
            blockKeys = new int[]{};
        }

        /**
         * Ignores code, check and identity and answers every call with readLength on args[0],
         * which must be an OffsetByteSink or the cast fails.
         */
        public static Object invoke(Object[] args, int code, int check, int identity) {
            return readLength(args);
        }

        /**
         * Decodes pairs of 32-bit words with a 16-round block cipher into {@code out[0]}.
         */
        private static void decodeBlocks(int[] blocks, int charCount, Object[] out) {
            // Failures from the reflective calls are kept in e and rethrown after unwrapping, as
            // in the outer decodeString.
            try {
                BlockCipherState state = new BlockCipherState();
                char[] quad = new char[4];
                // Each int holds two chars, so chars has room for every block; charCount then
                // decides how many of them become the string.
                char[] chars = new char[blocks.length * 2];
                int[] keys = blockKeys;
                Throwable e;
                decode: {
                    // When blockKeys is non-null, each entry goes through the cached reflective
                    // (int) method, and the length of the result sets count, the number of round
                    // keys.
                    if ((keys != null ? 57 : 97) == 57) {
                        int step = cursorA + 103;
                        cursorB = step % 128;
                        int count;
                        int[] decoded;
                        if (step % 2 == 0) {
                            count = keys.length;
                            decoded = new int[count];
                        } else {
                            count = keys.length;
                            decoded = new int[count];
                        }
                        for (int j = 0; j < count; j++) {
                            int loopStep = cursorA + 101;
                            cursorB = loopStep % 128;
                            int parity = loopStep % 2;
                            int raw = keys[j];
                            int intValue;
                            try {
                                Object[] args = {raw};
                                Map cache = LinkageNameHelper.methodCache;
                                Object method = cache.get(2088758631);
                                if (method == null) {
                                    int nameLength = Color.blue(0) + 34;
                                    long uptimeMillis = SystemClock.uptimeMillis();
                                    Class target = (Class) LinkageNameHelper.loadClass(nameLength,
                                            (char) (1 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)),
                                            Color.argb(0, 0, 0, 0) + 1194);
                                    byte tableBase = (byte) encodedBytes.length;
                                    byte tableShift = (byte) (tableBase - 4);
                                    Object[] nameOut = new Object[1];
                                    decodeTable(tableBase, tableShift, (byte) tableShift, nameOut);
                                    method = target.getMethod((String) nameOut[0], int.class);
                                    cache.put(2088758631, method);
                                }
                                intValue = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable failure) {
                                e = failure;
                                break decode;
                            }
                            decoded[j] = intValue;
                        }
                        keys = decoded;
                    }
                    int count = keys.length;
                    int[] roundKeys = new int[count];
                    // A second pass decodes blockKeys again into sourceKeys, and roundKeys is
                    // copied from this second pass; both passes produce arrays of the same length.
                    int[] sourceKeys = blockKeys;
                    if ((sourceKeys != null ? 24 : 9) == 24) {
                        int step = cursorB + 7;
                        cursorA = step % 128;
                        int[] decoded;
                        int sourceCount;
                        if ((step % 2 != 0 ? 0 : 1) != 0) {
                            sourceCount = sourceKeys.length;
                            decoded = new int[sourceCount];
                        } else {
                            sourceCount = sourceKeys.length;
                            decoded = new int[sourceCount];
                        }
                        int j = 0;
                        while (j < sourceCount) {
                            int loopStep = cursorA + 69;
                            cursorB = loopStep % 128;
                            int parity = loopStep % 2;
                            int raw = sourceKeys[j];
                            int intValue;
                            try {
                                Object[] args = {raw};
                                Map cache = LinkageNameHelper.methodCache;
                                Object method = cache.get(2088758631);
                                if (method == null) {
                                    int nameLength = (ViewConfiguration.getFadingEdgeLength() >> 16) + 34;
                                    char nameKey = (char) TextUtils.getOffsetBefore("", 0);
                                    double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                                    Class target = (Class) LinkageNameHelper.loadClass(nameLength, nameKey,
                                            (convertQuartSecToDecDegrees > 0.0 ? 1
                                            : convertQuartSecToDecDegrees == 0.0 ? 0 : -1) + 1194);
                                    byte tableBase = (byte) encodedBytes.length;
                                    byte tableShift = (byte) (tableBase - 4);
                                    Object[] nameOut = new Object[1];
                                    decodeTable(tableBase, tableShift, (byte) tableShift, nameOut);
                                    method = target.getMethod((String) nameOut[0], int.class);
                                    cache.put(2088758631, method);
                                }
                                intValue = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable failure) {
                                e = failure;
                                break decode;
                            }
                            decoded[j] = intValue;
                            j++;
                            int nextStep = cursorA + 31;
                            cursorB = nextStep % 128;
                            int nextParity = nextStep % 2;
                        }
                        int finalStep = cursorB + 21;
                        cursorA = finalStep % 128;
                        int finalParity = finalStep % 2;
                        sourceKeys = decoded;
                    }
                    System.arraycopy(sourceKeys, 0, roundKeys, 0, count);
                    state.blockIndex = 0;
                    // Each pass reads the ints at blockIndex and blockIndex + 1 as the left and
                    // right halves, so blocks must have an even length or the second read goes
                    // past the end.
                    rounds: while (true) {
                        int blockIndex = state.blockIndex;
                        if ((blockIndex < blocks.length ? 1 : 0) != 0) {
                            int word = blocks[blockIndex];
                            // Splitting a word into two 16-bit chars and joining them again with
                            // (high << 16) + low gives back the same int; quad is reused later for
                            // the output.
                            char high1 = quad[0] = (char) (word >> 16);
                            char low1 = quad[1] = (char) word;
                            char high2 = quad[2] = (char) (blocks[blockIndex + 1] >> 16);
                            blockIndex++;
                            char low2 = quad[3] = (char) blocks[blockIndex];
                            state.left = (high1 << 16) + low1;
                            state.right = (high2 << 16) + low2;
                            BlockCipherState.swapKeys(roundKeys);
                            // Sixteen rounds: left is XORed with the round key and mixed by
                            // BlockCipherState.round, a reflective call combines the mixed value
                            // with the state, then the old right becomes left and the call's
                            // result becomes right.
                            for (int roundIndex = 0; roundIndex < 16; roundIndex++) {
                                int step = cursorB + 65;
                                cursorA = step % 128;
                                int parity = step % 2;
                                int mixed = BlockCipherState.round(state.left ^= roundKeys[roundIndex]);
                                int intValue;
                                try {
                                    Object[] args = new Object[4];
                                    args[3] = state;
                                    args[2] = state;
                                    args[1] = mixed;
                                    args[0] = state;
                                    Map cache = LinkageNameHelper.methodCache;
                                    Object method = cache.get(-525720768);
                                    if (method == null) {
                                        Class target = (Class) LinkageNameHelper.loadClass(View.combineMeasuredStates(0,
                                                0) + 51, (char) (9557 - Color.red(0)),
                                                3030 - TextUtils.lastIndexOf("", '0'));
                                        byte tableBase = (byte) 0;
                                        byte tableShift = (byte) tableBase;
                                        Object[] nameOut = new Object[1];
                                        decodeTable(tableBase, tableShift, (byte) tableShift, nameOut);
                                        method = target.getMethod((String) nameOut[0], Object.class, int.class, Object.class,
                                                Object.class);
                                        cache.put(-525720768, method);
                                    }
                                    intValue = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable failure) {
                                    e = failure;
                                    break rounds;
                                }
                                state.left = state.right;
                                state.right = intValue;
                            }
                            // After the rounds, the halves swap while taking in the last two keys,
                            // 16 and 17, and each result is split back into two chars in quad.
                            int left = state.left;
                            int right = state.right;
                            int newRight = left ^ roundKeys[16];
                            state.right = newRight;
                            int newLeft = right ^ roundKeys[17];
                            state.left = newLeft;
                            quad[0] = (char) (newLeft >>> 16);
                            quad[1] = (char) newLeft;
                            quad[2] = (char) (newRight >>> 16);
                            quad[3] = (char) newRight;
                            BlockCipherState.swapKeys(roundKeys);
                            // state.blockIndex still points at the first int of this pair, so the
                            // four chars go to blockIndex*2 through blockIndex*2+3. For the pair
                            // starting at 2 that is chars 4 to 7.
                            int current = state.blockIndex;
                            chars[current * 2] = quad[0];
                            chars[current * 2 + 1] = quad[1];
                            chars[current * 2 + 2] = quad[2];
                            chars[current * 2 + 3] = quad[3];
                            // This reflective call on the state is the only step between here and
                            // the next loop test, so moving state.blockIndex on to the next pair
                            // depends on it; continue then checks the new index.
                            try {
                                Object[] args = new Object[2];
                                args[1] = state;
                                args[0] = state;
                                Map cache = LinkageNameHelper.methodCache;
                                Object method = cache.get(-1688645334);
                                if (method == null) {
                                    Class target = (Class) LinkageNameHelper.loadClass((android.os.Process.myPid()
                                            >> 22) + 52, (char) (31654 - View.resolveSize(0, 0)),
                                            View.combineMeasuredStates(0, 0) + 2113);
                                    byte tableBase = (byte) 3;
                                    byte tableShift = (byte) (tableBase - 3);
                                    Object[] nameOut = new Object[1];
                                    decodeTable(tableBase, tableShift, (byte) tableShift, nameOut);
                                    method = target.getMethod((String) nameOut[0], Object.class, Object.class);
                                    cache.put(-1688645334, method);
                                }
                                ((Method) method).invoke(null, args);
                                continue;
                            } catch (Throwable failure) {
                                e = failure;
                                break;
                            }
                        }
                        // Reached when blockIndex passes the end. Only the first charCount chars
                        // form the string, so charCount must not be more than twice the number of
                        // ints in blocks.
                        out[0] = new String(chars, 0, charCount);
                        return;
                    }
                }
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Returns the wrapper's offset boxed as Integer. With counterA at its starting 0 the step
         * is 89, which is odd, so the offset is returned.
         */
        private static Object readLength(Object[] args) {
            OffsetByteSink target = (OffsetByteSink) args[0];
            int step = counterA + 89;
            counterB = step % 128;
            int branch = step % 2 == 0 ? 86 : 32;
            int length = target.offset;
            if (branch == 32) {
                return length;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }

        /**
         * Forwards to the wrapped sink. The wrapper keeps no buffered data of its own, so there is
         * nothing else to clear.
         */
        @Override
        public final void reset() {
            int step = counterB + 111;
            counterA = step % 128;
            int parity = step % 2;
            sink.reset();
            int nextStep = counterA + 29;
            counterB = nextStep % 128;
            int nextParity = nextStep % 2;
        }

        /**
         * Finishes the wrapped sink into a scratch array sized by its getOutputSize, then copies
         * only the first offset bytes to out at outOffset and returns offset. With a 32-byte inner
         * output and offset 16, bytes 0 to 15 are copied and 16 is returned.
         */
        @Override
        public final int doFinal(byte[] out, int outOffset) {
            int step = counterB + 95;
            counterA = step % 128;
            if ((step % 2 != 0 ? 0 : 1) != 0) {
                // The inner output must be at least offset bytes long, and out must have room for
                // outOffset plus offset, or arraycopy throws IndexOutOfBoundsException.
                byte[] temp = new byte[sink.getOutputSize()];
                sink.doFinal(temp, 0);
                System.arraycopy(temp, 0, out, outOffset, this.offset);
            } else {
                byte[] temp = new byte[sink.getOutputSize()];
                sink.doFinal(temp, 0);
                System.arraycopy(temp, 0, out, outOffset, this.offset);
            }
            return this.offset;
        }

        /**
         * Passes the bytes straight through. Trimming happens only at doFinal, so the wrapped sink
         * sees the whole input.
         */
        @Override
        public final void update(byte[] in, int inOffset, int count) {
            int step = counterB + 7;
            counterA = step % 128;
            int parity = step % 2;
            sink.update(in, inOffset, count);
            int nextStep = counterA + 123;
            counterB = nextStep % 128;
            if ((nextStep % 2 == 0 ? 0 : 1) != 0) {
                return;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }

        /**
         * Forwards a single byte to the wrapped sink, like the array form.
         */
        @Override
        public final void update(byte value) {
            int step = counterA + 23;
            counterB = step % 128;
            if ((step % 2 == 0 ? 0 : 1) != 1) {
                sink.update(value);
                try {
                    int trap = 49 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            } else {
                sink.update(value);
            }
            int nextStep = counterB + 45;
            counterA = nextStep % 128;
            int parity = nextStep % 2;
        }

        /**
         * Goes through invoke and readLength, so it reports offset rather than the wrapped sink's
         * larger size; callers should size out for doFinal from this value.
         */
        @Override
        public final int getOutputSize() {
            return ((Integer) invoke(new Object[]{this}, 1099383635, -1099383635,
                    System.identityHashCode(this))).intValue();
        }

        /**
         * The name is the wrapped sink's name, then a suffix from decodeBlocks, then offset times
         * eight. For offset 16 the number appended is 128.
         */
        @Override
        public final String getName() {
            StringBuilder stringBuilder = new StringBuilder().append(sink.getName());
            int[] blocks = {-789573935, -613115075};
            // The count comes from a platform call on empty input, and decodeBlocks keeps only
            // that many of the four chars the two ints yield.
            int charCount = -TextUtils.indexOf("", '0', 0, 0);
            Object[] out = new Object[1];
            decodeBlocks(blocks, charCount, out);
            String name = stringBuilder.append(((String) out[0]).intern()).append(offset << 3).toString();
            int step = counterB + 37;
            counterA = step % 128;
            if ((step % 2 != 0 ? 0 : 1) != 0) {
                return name;
            }
            try {
                int trap = 8 / 0;
                return name;
            } catch (Throwable e) {
                throw e;
            }
        }

        /**
         * The delegate is stored as given, so reset and update reach the caller's sink. size must
         * not exceed that sink's output size, or doFinal fails.
         */
        OffsetByteSink(ByteSink2 delegate, int size) {
            sink = delegate;
            offset = size;
        }

        /**
         * Builds a short string from the encoded byte table into {@code out[0]}.
         */
        private static void decodeTable(short base, byte shift, byte length, Object[] out) {
            // The array holds 1 - length * 4 bytes, so length must be 0 or below. The first byte
            // is base plus 117, and later bytes add encodedBytes entries from index shift * 4 + 4
            // on. With length 0 a single byte is written and the table is not read.
            int md5stepBase = base + 117;
            int md5stepLength = 1 - length * 4;
            byte[] stringBytes = encodedBytes;
            int md5stepCount = shift * 4 + 4;
            byte[] md5stepChars = new byte[md5stepLength];
            int index;
            // If encodedBytes is null, the start value moves on by the first read index and that
            // index moves up by one.
            if (stringBytes == null) {
                md5stepBase += md5stepCount;
                md5stepCount++;
                index = 0;
            } else {
                index = 0;
            }
            while (true) {
                int next = index + 1;
                md5stepChars[index] = (byte) md5stepBase;
                if (next == md5stepLength) {
                    // Uses the same hibyte String constructor as the outer decodeTable, so each
                    // byte becomes a char in 0..255.
                    out[0] = new String(md5stepChars, 0);
                    return;
                }
                md5stepBase += stringBytes[md5stepCount];
                md5stepCount++;
                index = next;
            }
        }

        /**
         * Called first in the static block, before the counters and blockKeys are set.
         */
        static void initStatics() {
            encodedBytes = new byte[]{};
            seedByte = 145;
        }

        /**
         * The same unchecked rethrow as the outer class's, so decodeBlocks can pass any Throwable
         * on without declaring it.
         */
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
