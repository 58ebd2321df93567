/*
 * Checks a received MAC against data streamed into a ByteSink2. write feeds bytes into the sink.
 * verifyMac finishes the sink into a digest, runs the received MAC through a per-instance Cipher2
 * built on ModularExpCipher, and builds the expected bytes from the digest through invokeProcess
 * and processBytes. Those expected bytes are a MacBuffer encoding when the sink's name maps to a
 * key in registry, and the digest itself otherwise. setSource resets the sink and initialises the
 * cipher, so it prepares each verification run. Every instance and thread shares the static
 * tables, the four counters and the reflection cache in ReflectionCache.methodCache.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Map;

/**
 * Feeds data into a {@link ByteSink2} and checks the result against a block processed
 * by a {@link Cipher2}.
 */
public final class SecureChannelCodec {
    /**
     * Consumed by decodeName as a run of per-character steps. It is assigned in initDecodeTable,
     * which the static initialiser runs before any decoding.
     */
    private static byte[] decodeTable = null;
    private static int decodeSeed = 0;
    /**
     * Source characters for decodeChars. When non-null, each entry is passed through a reflected
     * int-to-char method before the requested slice is taken.
     */
    private static char[] charTable;
    /**
     * Masked offset. decodeString XORs it with the 64-bit constant and adds it to the character
     * count, and also passes it unmasked as the second argument of the count lookup.
     */
    private static int keyOffset;
    /**
     * Fallback table for decodeString, read from the end backwards, when byteTable is null.
     */
    private static short[] shortTable;
    /**
     * Masked offset added to the start index in decodeString before the tables are indexed.
     */
    private static int tableIndexKey;
    /**
     * Preferred table for decodeString. Its presence, not its contents, decides whether the
     * character loop reads bytes or shorts.
     */
    private static byte[] byteTable;
    /**
     * Passed unmasked as the third argument of the reflected call that yields the first character
     * in decodeString.
     */
    private static int builderKey;
    /**
     * These four counters are each reassigned as (other counter + constant) % 128. Every added
     * constant is positive and the start values are 0 or 1, so the counters stay within 0..127.
     * Their parity picks between paired branches throughout the class.
     */
    private static int flowState;
    private static int flowToggle;
    private static int branchState;
    private static int branchToggle;

    // Maps sink names to the keys used to wrap their output.
    private static final Hashtable registry;

    private boolean pending;
    /**
     * Each instance gets its own engine. verifyMac uses its processBlock output as the received
     * side of the comparison, and setSource initialises it.
     */
    private final Cipher2 cipher = new CipherEngineImpl(new ModularExpCipher());
    private final ByteSink2 sink;
    /**
     * Null when registry holds no key for the sink's name. processBytes then returns the digest
     * after validating it as a MacBuffer instead of encoding a new MacBuffer.
     */
    private final CipherProvider keyProvider;

    static {
        // The order matters. decodeName reads decodeTable, and decodeChars and decodeString read
        // charTable, byteTable, shortTable and the masks. Both table setups must therefore finish
        // before the first registry name is decoded below.
        initDecodeTable();
        flowState = 0;
        flowToggle = 1;
        branchState = 0;
        branchToggle = 1;
        initTables();
        // Hashtable methods are synchronized, so concurrent constructors can read it while other
        // threads look up names. A repeated name would overwrite the earlier entry, because put
        // replaces the value for an equal key.
        registry = new Hashtable<>();
        // Every registry entry follows the same pattern: decode a name into a one-slot array,
        // intern it, and map it to an identifier constant. decodeChars and decodeString both
        // report their result through out[0] rather than a return value.
        int[] params1 = {};
        Object[] name1 = new Object[1];
        decodeChars(true, params1, "", name1);
        registry.put(((String) name1[0]).intern(), OidTree.FIRST_ID);
        int[] params2 = {};
        Object[] name2 = new Object[1];
        decodeChars(false, params2, "", name2);
        registry.put(((String) name2[0]).intern(), OidTree.SECOND_ID);
        // The six arguments for decodeString are computed from platform calls combined with fixed
        // constants and are passed through unchanged.
        byte key3 = (byte) KeyEvent.normalizeMetaState(0);
        int offset3 = -89 - TextUtils.lastIndexOf("", '0', 0);
        int arg3 = TextUtils.lastIndexOf("", '0') - 1084879494;
        int start3 = 2093615461 - View.combineMeasuredStates(0, 0);
        short delta3 = (short) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) - 66);
        Object[] out3;
        Object[] name3 = out3 = new Object[1];
        decodeString(key3, offset3, arg3, start3, delta3, out3);
        registry.put(((String) name3[0]).intern(), OidTree.THIRD_ID);
        byte key4 = (byte) TextUtils.getOffsetAfter("", 0);
        int offset4 = (ViewConfiguration.getMaximumFlingVelocity() >> 16) - 88;
        int arg4 = -1084879494 - (android.os.Process.myPid() >> 22);
        int start4 = 2093615470 - View.MeasureSpec.makeMeasureSpec(0, 0);
        short delta4 = (short) ((ViewConfiguration.getEdgeSlop() >> 16) - 102);
        Object[] name4 = new Object[1];
        decodeString(key4, offset4, arg4, start4, delta4, name4);
        registry.put(((String) name4[0]).intern(), X500Oids.FIRST_ID);
        int[] params5 = {};
        Object[] name5 = new Object[1];
        decodeChars(false, params5, "", name5);
        registry.put(((String) name5[0]).intern(), KeyStringsSecondary.FIRST_ID);
        int[] params6 = {};
        Object[] name6 = new Object[1];
        decodeChars(false, params6, "", name6);
        registry.put(((String) name6[0]).intern(), KeyStringsSecondary.SECOND_ID);
        float scrollFriction = ViewConfiguration.getScrollFriction();
        // The nested conditional acts as a sign function, giving 1 for positive, 0 for zero and -1
        // otherwise. NaN also gives -1, because both comparisons are false for NaN.
        byte key7 = (byte) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) - 1);
        float scrollFriction1 = ViewConfiguration.getScrollFriction();
        int offset7 = (scrollFriction1 > 0.0F ? 1 : scrollFriction1 == 0.0F ? 0 : -1) - 89;
        int arg7 = (ViewConfiguration.getFadingEdgeLength() >> 16) - 1084879494;
        float scrollFriction2 = ViewConfiguration.getScrollFriction();
        int start7 = 2093615476 - (scrollFriction2 > 0.0F ? 1 : scrollFriction2 == 0.0F ? 0 : -1);
        float complexToFloat = TypedValue.complexToFloat(0);
        short delta7 = (short) (-39 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1));
        Object[] name7 = new Object[1];
        decodeString(key7, offset7, arg7, start7, delta7, name7);
        registry.put(((String) name7[0]).intern(), KeyStringsSecondary.THIRD_ID);
        int[] params8 = {};
        Object[] name8 = new Object[1];
        decodeChars(true, params8, "", name8);
        registry.put(((String) name8[0]).intern(), KeyStringsSecondary.FOURTH_ID);
        int[] params9 = {};
        Object[] name9 = new Object[1];
        decodeChars(true, params9, "", name9);
        registry.put(((String) name9[0]).intern(), KeyStringsSecondary.FIFTH_ID);
        byte key10 = (byte) (TextUtils.indexOf("", '0', 0, 0) + 1);
        int offset10 = (ViewConfiguration.getLongPressTimeout() >> 16) - 88;
        float minVolume = AudioTrack.getMinVolume();
        int arg10 = -1084879494 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
        int start10 = 2093615481 - MotionEvent.axisFromString("");
        short delta10 = (short) ((ViewConfiguration.getLongPressTimeout() >> 16) + 86);
        Object[] name10 = new Object[1];
        decodeString(key10, offset10, arg10, start10, delta10, name10);
        registry.put(((String) name10[0]).intern(), KeyStringsSecondary.SIXTH_ID);
        int[] params11 = {};
        Object[] name11 = new Object[1];
        decodeChars(false, params11, "", name11);
        registry.put(((String) name11[0]).intern(), KeyStringsSecondary.SEVENTH_ID);
        int[] params12 = {};
        Object[] name12 = new Object[1];
        decodeChars(true, params12, "", name12);
        registry.put(((String) name12[0]).intern(), KeyStringsSecondary.EIGHTH_ID);
        int[] params13 = {};
        Object[] name13 = new Object[1];
        decodeChars(true, params13, "", name13);
        registry.put(((String) name13[0]).intern(), KeyStringsSecondary.NINTH_ID);
        int[] params14 = {};
        Object[] name14 = new Object[1];
        decodeChars(true, params14, null, name14);
        registry.put(((String) name14[0]).intern(), KeyStringsSecondary.TENTH_ID);
        int[] params15 = {};
        Object[] name15 = new Object[1];
        decodeChars(true, params15, "", name15);
        registry.put(((String) name15[0]).intern(), AlgorithmIds.FIRST_ID);
        int[] params16 = {};
        Object[] name16 = new Object[1];
        decodeChars(false, params16, "", name16);
        registry.put(((String) name16[0]).intern(), AlgorithmIds.SECOND_ID);
        byte key17 = (byte) (-1 - TextUtils.indexOf("", '0'));
        int offset17 = (ViewConfiguration.getPressedStateDuration() >> 16) - 88;
        float length = PointF.length(0.0F, 0.0F);
        int arg17 = (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) - 1084879500;
        float length1 = PointF.length(0.0F, 0.0F);
        int start17 = 2093615493 - (length1 > 0.0F ? 1 : length1 == 0.0F ? 0 : -1);
        short delta17 = (short) (-32 - ExpandableListView.getPackedPositionChild(0L));
        Object[] out17;
        Object[] name17 = out17 = new Object[1];
        decodeString(key17, offset17, arg17, start17, delta17, out17);
        registry.put(((String) name17[0]).intern(), AlgorithmIds.THIRD_ID);
        // Advances the shared branch counter by 29 modulo 128, as the instance methods do on every
        // call.
        int step = branchToggle + 29;
        branchState = step % 128;
        int parity = step % 2;
    }

    /**
     * args must hold the codec at index 0 and the byte array at index 1, because processBytes
     * casts them in that order. Both transform and verifyMac call it this way with the current
     * instance.
     */
    public static Object invokeProcess(Object[] args, int selector, int check, int identity) {
        return processBytes(args);
    }

    // Decodes a string from the character table; params holds start, length, shift and rotation.
    private static void decodeChars(boolean reverse, int[] params, String mask, Object[] out) {
        // Everything runs inside one try, so any throwable, checked or not, leaves through rethrow
        // without a throws clause on the method.
        try {
            // A null mask stays null and skips the whole mask pass below. Otherwise the mask must
            // supply at least length bytes, because the pass indexes it by output position.
            byte[] maskBytes = (byte[]) (mask != null ? mask.getBytes("") : mask);
            CharCursor cursor = new CharCursor();
            int start = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            // Works on a local copy. When the table is non-null, a fresh array is filled with
            // mapped characters and charTable itself is never modified.
            char[] table = charTable;
            Throwable error;
            decode: {
                if (table != null) {
                    int tableLength = table.length;
                    char[] decoded = new char[tableLength];
                    int index = 0;
                    while (index < tableLength) {
                        int step = flowState + 7;
                        flowToggle = step % 128;
                        if (step % 2 == 0) {
                            char ch = table[index];
                            char charValue;
                            try {
                                Object[] args = {(int) ch};
                                Map cache = ReflectionCache.methodCache;
                                // The reflected method is looked up once and stored in the shared
                                // cache under a fixed integer key. Later calls, from this or the
                                // other branch, reuse the cached Method without loading the class
                                // again.
                                Object method = cache.get(436394827);
                                if (method == null) {
                                    Class type = (Class) ReflectionCache.loadClass(Color.blue(0) + 51,
                                            (char) (View.MeasureSpec.makeMeasureSpec(0, 0) + 15254),
                                            (ViewConfiguration.getEdgeSlop() >> 16) + 424);
                                    byte zero = (byte) 0;
                                    Object[] methodName = new Object[1];
                                    decodeName(zero, (byte) (zero | 0x39), zero, methodName);
                                    method = type.getMethod((String) methodName[0], int.class);
                                    cache.put(436394827, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                error = e;
                                break decode;
                            }
                            decoded[index] = charValue;
                            index <<= 1;
                        } else {
                            char ch = table[index];
                            char charValue;
                            try {
                                Object[] args = {(int) ch};
                                Map cache = ReflectionCache.methodCache;
                                Object method = cache.get(436394827);
                                if (method == null) {
                                    Class type = (Class) ReflectionCache.loadClass(50
                                            - ImageFormat.getBitsPerPixel(0),
                                            (char) (15253 - TextUtils.lastIndexOf("", '0', 0)),
                                            TextUtils.lastIndexOf("", '0', 0) + 425);
                                    byte zero = (byte) 0;
                                    Object[] methodName = new Object[1];
                                    decodeName(zero, (byte) (zero | 0x39), zero, methodName);
                                    method = type.getMethod((String) methodName[0], int.class);
                                    cache.put(436394827, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                error = e;
                                break decode;
                            }
                            decoded[index] = charValue;
                            index++;
                        }
                    }
                    table = decoded;
                }
                char[] chars = new char[length];
                // Takes length characters starting at start. For example, start 2 and length 3
                // copies entries 2, 3 and 4. A range outside the table throws
                // IndexOutOfBoundsException, which reaches the caller through rethrow.
                System.arraycopy(table, start, chars, 0, length);
                if (maskBytes != null) {
                    char[] masked = new char[length];
                    cursor.position = 0;
                    char last = '\0';
                    // Mask pass. For each position, a mask byte of 1 selects one reflected two-int
                    // method and any other value selects a second one. Both receive the current
                    // character and the previous output character, so each output depends on the
                    // one before it.
                    while (true) {
                        int position = cursor.position;
                        if (position >= length) {
                            break;
                        }
                        if (maskBytes[position] == 1) {
                            char ch = chars[position];
                            char charValue;
                            try {
                                Object[] args = new Object[2];
                                args[1] = (int) last;
                                args[0] = (int) ch;
                                Map cache = ReflectionCache.methodCache;
                                Object method = cache.get(927710185);
                                if (method == null) {
                                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                    Class type = (Class) ReflectionCache.loadClass(35
                                            - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1),
                                            (char) (ViewConfiguration.getDoubleTapTimeout() >> 16),
                                            1193 - TextUtils.lastIndexOf("", '0'));
                                    byte zero = (byte) 0;
                                    Object[] methodName = new Object[1];
                                    decodeName(zero, (byte) (zero | 0x36), zero, methodName);
                                    String name = (String) methodName[0];
                                    Class[] parameterTypes = new Class[2];
                                    parameterTypes[1] = parameterTypes[0] = int.class;
                                    method = type.getMethod(name, parameterTypes);
                                    cache.put(927710185, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                error = e;
                                break decode;
                            }
                            masked[position] = charValue;
                        } else {
                            char ch = chars[position];
                            char charValue;
                            try {
                                Object[] args = new Object[2];
                                args[1] = (int) last;
                                args[0] = (int) ch;
                                Map cache = ReflectionCache.methodCache;
                                Object method = cache.get(2014389375);
                                if (method == null) {
                                    Class type = (Class) ReflectionCache.loadClass(TextUtils.lastIndexOf("",
                                            '0', 0, 0) + 70,
                                            (char) (32226 - (ViewConfiguration.getDoubleTapTimeout() >> 16)),
                                            934 - KeyEvent.keyCodeFromString(""));
                                    byte zero = (byte) 0;
                                    byte zeroCopy = (byte) zero;
                                    Object[] methodName = new Object[1];
                                    decodeName(zero, zeroCopy, (byte) zeroCopy, methodName);
                                    String name = (String) methodName[0];
                                    Class[] parameterTypes = new Class[2];
                                    parameterTypes[1] = parameterTypes[0] = int.class;
                                    method = type.getMethod(name, parameterTypes);
                                    cache.put(2014389375, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                error = e;
                                break decode;
                            }
                            masked[position] = charValue;
                        }
                        // The next character chains on this output value, not on the input
                        // character.
                        last = masked[cursor.position];
                        // The loop itself never increments cursor.position. It relies on this
                        // reflected call, which receives the cursor twice, to move the position
                        // forward. Without the advance the loop would repeat the same slot.
                        try {
                            Object[] args = new Object[2];
                            args[1] = cursor;
                            args[0] = cursor;
                            Map cache = ReflectionCache.methodCache;
                            Object method = cache.get(625315228);
                            if (method == null) {
                                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                                method = ((Class) ReflectionCache.loadClass(52
                                        - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1),
                                        (char) Gravity.getAbsoluteGravity(0, 0), 41 - TextUtils.indexOf("", "", 0)))
                                        .getMethod("", Object.class, Object.class);
                                cache.put(625315228, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            error = e;
                            break decode;
                        }
                        int step = flowToggle + 105;
                        flowState = step % 128;
                        int parity = step % 2;
                    }
                    chars = masked;
                }
                // Rotates left by rotation places. With length 5 and rotation 2, "abcde" gives
                // split 3, copy[0..1] goes to slots 3..4 and copy[2..4] to slots 0..2, producing
                // "cdeab". A rotation larger than length makes split negative and arraycopy
                // throws.
                if ((rotation > 0 ? 1 : 0) != 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    int split = length - rotation;
                    System.arraycopy(copy, 0, chars, split, rotation);
                    System.arraycopy(copy, rotation, chars, 0, split);
                }
                // The conditional is true only when reverse is true, because 11 never equals 28.
                // Only then is the order reversed.
                if ((reverse ? 11 : 28) != 28) {
                    char[] reversed = new char[length];
                    int index = 0;
                    reverseLoop: while (true) {
                        cursor.position = index;
                        while (true) {
                            index = cursor.position;
                            if (index < length) {
                                int step = flowToggle + 103;
                                flowState = step % 128;
                                if (step % 2 != 0) {
                                    reversed[index] = chars[length / index * 0];
                                    cursor.position = index * 0;
                                    continue;
                                }
                                // Mirrors the index, so with length 3 "abc" becomes "cba", reading
                                // chars[2], chars[1] and chars[0].
                                reversed[index] = chars[length - index - 1];
                                index++;
                                break;
                            }
                            chars = reversed;
                            break reverseLoop;
                        }
                    }
                }
                if (shift > 0) {
                    int step = flowState + 63;
                    flowToggle = step % 128;
                    int parity = step % 2;
                    int index = 0;
                    while (true) {
                        cursor.position = index;
                        index = cursor.position;
                        if (index >= length) {
                            break;
                        }
                        int innerStep = flowToggle + 117;
                        flowState = innerStep % 128;
                        if (innerStep % 2 != 0) {
                            chars[index] >>= params[4];
                            index >>= 1;
                            continue;
                        }
                        // Subtracts the shift, params[2], from every character. For example, 'd'
                        // with shift 3 becomes 'a'. char arithmetic wraps modulo 65536, so a shift
                        // past zero yields a high code unit instead of a negative value.
                        chars[index] -= params[2];
                        index++;
                    }
                }
                String result = new String(chars);
                int step = flowToggle + 99;
                flowState = step % 128;
                if (step % 2 == 0) {
                    // The caller reads the decoded text from out[0] and interns it.
                    out[0] = result;
                    return;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            // rethrow passes the original throwable on unchanged, so callers see the same
            // exception type the decoding raised.
            throw rethrow(thrown);
        }
    }

    // Decodes a string from the byte or short table, chaining each character on the previous one.
    private static void decodeString(byte xorKey, int offset, int builderArg, int start, short delta, Object[] out) {
        // Every failure goes through the labeled block and the rethrow at the end, as in
        // decodeChars.
        try {
            DecodeState state = new DecodeState();
            StringBuilder builder = new StringBuilder();
            // Reads keyOffset once into a local so that the count lookup below uses one consistent
            // value.
            int currentKeyOffset = keyOffset;
            Throwable error;
            decode: {
                int count;
                try {
                    Object[] args = new Object[2];
                    args[1] = currentKeyOffset;
                    args[0] = offset;
                    Map cache = ReflectionCache.methodCache;
                    Object method = cache.get(1450409688);
                    if (method == null) {
                        Class type = (Class) ReflectionCache.loadClass((ViewConfiguration.getMinimumFlingVelocity()
                                >> 16) + 67, (char) (KeyEvent.normalizeMetaState(0) + 38944), Color.alpha(0) + 829);
                        byte zero = (byte) 0;
                        Object[] methodName = new Object[1];
                        decodeName(zero, (byte) (zero | 0x14), zero, methodName);
                        String name = (String) methodName[0];
                        Class[] parameterTypes = new Class[2];
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        method = type.getMethod(name, parameterTypes);
                        cache.put(1450409688, method);
                    }
                    // The reflected two-int method returns the character count. It receives offset
                    // first and the key offset second.
                    count = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    error = e;
                    break decode;
                }
                int fromTable;
                // A count of -1 lets counter parity decide whether the count is re-read from a
                // table. Any other count is used as returned.
                if (count == -1) {
                    int step = flowState + 1;
                    flowToggle = step % 128;
                    if (step % 2 != 0) {
                        fromTable = 1;
                    } else {
                        fromTable = 0;
                    }
                } else {
                    int step = flowState + 1;
                    flowToggle = step % 128;
                    int parity = step % 2;
                    fromTable = 0;
                }
                if (fromTable != 0) {
                    byte[] bytes = SecureChannelCodec.byteTable;
                    if ((bytes != null ? 1 : 0) != 0) {
                        int length = bytes.length;
                        byte[] decoded = new byte[length];
                        // Maps every byte through a reflected int-to-byte method into a new array.
                        // byteTable itself is not changed.
                        for (int index = 0; (index < length ? 3 : 87) != 87; index++) {
                            byte value = bytes[index];
                            byte byteValue;
                            try {
                                Object[] args = {(int) value};
                                Map cache = ReflectionCache.methodCache;
                                Object method = cache.get(41066018);
                                if (method == null) {
                                    Class type = (Class) ReflectionCache.loadClass(27
                                            - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                                            (char) (52538 - TextUtils.getOffsetBefore("", 0)),
                                            (ViewConfiguration.getFadingEdgeLength() >> 16) + 2165);
                                    byte zero = (byte) 0;
                                    Object[] methodName = new Object[1];
                                    decodeName(zero, (byte) (zero | 0x11), zero, methodName);
                                    method = type.getMethod((String) methodName[0], int.class);
                                    cache.put(41066018, method);
                                }
                                byteValue = (Byte) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                error = e;
                                break decode;
                            }
                            decoded[index] = byteValue;
                        }
                        bytes = decoded;
                    }
                    // The conditional is true only when bytes is null. In that case the count
                    // comes from shortTable; otherwise it comes from byteTable at an index
                    // supplied by the reflected lookup.
                    if ((bytes != null ? 16 : 42) != 16) {
                        // Java promotes the table entry to long for the XOR with the 64-bit
                        // constant. The int and short casts then keep only the low bits, so only
                        // the constant's low 16 bits affect this result.
                        count = (short) ((short) (int) (shortTable[start
                                + (int) (SecureChannelCodec.tableIndexKey ^ 0xf0a445a3044a0a79L)] ^ 0xf0a445a3044a0a79L)
                                + (int) (keyOffset ^ 0xf0a445a3044a0a79L));
                    } else {
                        int step = flowState + 95;
                        flowToggle = step % 128;
                        int parity = step % 2;
                        byte[] table = SecureChannelCodec.byteTable;
                        int indexKey = SecureChannelCodec.tableIndexKey;
                        int tableIndex;
                        try {
                            Object[] args = new Object[2];
                            args[1] = indexKey;
                            args[0] = start;
                            Map cache = ReflectionCache.methodCache;
                            Object method = cache.get(1450409688);
                            if (method == null) {
                                int classId = (ViewConfiguration.getPressedStateDuration() >> 16) + 67;
                                char classKey = (char) (38944 - KeyEvent.getDeadChar(0, 0));
                                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                Class type = (Class) ReflectionCache.loadClass(classId, classKey,
                                        (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 829);
                                byte zero = (byte) 0;
                                Object[] methodName = new Object[1];
                                decodeName(zero, (byte) (zero | 0x14), zero, methodName);
                                String name = (String) methodName[0];
                                Class[] parameterTypes = new Class[2];
                                parameterTypes[1] = parameterTypes[0] = int.class;
                                method = type.getMethod(name, parameterTypes);
                                cache.put(1450409688, method);
                            }
                            tableIndex = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            error = e;
                            break decode;
                        }
                        // The same masking applies here, but the byte cast keeps only the low 8
                        // bits of the XOR result.
                        count = (byte) ((byte) (int) (table[tableIndex] ^ 0xf0a445a3044a0a79L)
                                + (int) (keyOffset ^ 0xf0a445a3044a0a79L));
                    }
                }
                // A count of zero or less appends nothing, and out[0] then receives an empty
                // builder's text.
                if ((count > 0 ? 1 : 0) != 0) {
                    // The final term adds 1 when the count was re-read from a table and 0
                    // otherwise, because 62 only equals 62 on the table path.
                    state.index = start + count - 2
                            + (int) (SecureChannelCodec.tableIndexKey ^ 0xf0a445a3044a0a79L)
                            + ((fromTable != 0 ? 62 : 33) != 62 ? 0 : 1);
                    int currentBuilderKey = SecureChannelCodec.builderKey;
                    Object appended;
                    try {
                        Object[] args = new Object[4];
                        args[3] = builder;
                        args[2] = currentBuilderKey;
                        args[1] = builderArg;
                        args[0] = state;
                        Map cache = ReflectionCache.methodCache;
                        Object method = cache.get(1865008631);
                        if (method == null) {
                            Class type = (Class) ReflectionCache.loadClass(Drawable.resolveOpacity(0, 0) + 41,
                                    (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                                    Color.rgb(0, 0, 0) + 16777398);
                            Class[] parameterTypes = new Class[4];
                            parameterTypes[0] = Object.class;
                            parameterTypes[2] = parameterTypes[1] = int.class;
                            parameterTypes[3] = Object.class;
                            method = type.getMethod("", parameterTypes);
                            cache.put(1865008631, method);
                        }
                        // The reflected four-argument call gets the state, builderArg, builderKey
                        // and the builder. Its return value is cast to StringBuilder, and
                        // state.current is appended to that object.
                        appended = ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        error = e;
                        break decode;
                    }
                    ((StringBuilder) appended).append(state.current);
                    state.previous = state.current;
                    byte[] bytes = SecureChannelCodec.byteTable;
                    if (bytes != null) {
                        int length = bytes.length;
                        byte[] decoded = new byte[length];
                        for (int index = 0; index < length; index++) {
                            decoded[index] = (byte) (int) (bytes[index] ^ 0xf0a445a3044a0a79L);
                        }
                        bytes = decoded;
                    }
                    // Records only whether a byte table exists. The loop then reads byteTable when
                    // it does and shortTable when it does not.
                    int useBytes = bytes != null ? 1 : 0;
                    state.count = 1;
                    // Emits count characters in total: the first one above plus count - 1 here.
                    // The table index moves backwards one entry per character.
                    while (state.count < count) {
                        int step = flowToggle + 93;
                        int nextState = step % 128;
                        flowState = nextState;
                        int parity = step % 2;
                        if ((useBytes != 0 ? 22 : 84) != 22) {
                            short value = (short) (int) (shortTable[state.index--]
                                    ^ 0xf0a445a3044a0a79L);
                            // Each character is the previous one plus ((value + delta) ^ xorKey).
                            // For example, a previous 'A' (65) with value 3, delta 2 and xorKey 0
                            // gives 65 + 5 = 70, which is 'F'. The result wraps to a char.
                            state.current = (char) (state.previous + ((short) (value + delta) ^ xorKey));
                            nextState += 55;
                            flowToggle = nextState % 128;
                            int innerParity = nextState % 2;
                        } else {
                            nextState += 75;
                            flowToggle = nextState % 128;
                            if (nextState % 2 == 0) {
                                byte[] table = SecureChannelCodec.byteTable;
                                int index = state.index;
                                state.index = index >>> 1;
                                byte value = (byte) (int) (table[index] | 0xf0a445a3044a0a79L);
                                state.current = (char) (state.previous + ((byte) (value * delta) ^ xorKey));
                            } else {
                                byte value = (byte) (int) (SecureChannelCodec.byteTable[state.index--]
                                        ^ 0xf0a445a3044a0a79L);
                                state.current = (char) (state.previous + ((byte) (value + delta) ^ xorKey));
                            }
                        }
                        builder.append(state.current);
                        state.previous = state.current;
                        state.count++;
                    }
                }
                // Reports the text through the output slot. On success the method never throws.
                out[0] = builder.toString();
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
     * args[0] is the codec and args[1] the byte array to convert. A missing element or wrong type
     * throws, and the exception leaves through rethrow.
     */
    private static Object processBytes(Object[] args) {
        try {
            int zero = 0;
            SecureChannelCodec codec = (SecureChannelCodec) args[0];
            byte[] data = (byte[]) args[1];
            // The key path wraps the data with the codec's CipherProvider in a MacBuffer and
            // returns its encoding. The encoding call also receives a decoded, interned name
            // string.
            if ((codec.keyProvider == null ? 0 : 1) != 0) {
                CipherProvider keyProvider = codec.keyProvider;
                MacBuffer buffer = new MacBuffer(keyProvider, data);
                int[] params = {};
                Object[] encoding = new Object[1];
                decodeChars(true, params, "", encoding);
                byte[] encoded = (byte[]) Asn1Encodable.encode(new Object[]{buffer, ((String) encoding[0]).intern()},
                        391918853, -391918853, System.identityHashCode(buffer));
                int step = branchToggle + 97;
                branchState = step % 128;
                if ((step % 2 == 0 ? 1 : zero) != 0) {
                    return encoded;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            int step = branchState + 5;
            branchToggle = step % 128;
            int parity = step % 2;
            try {
                // Without a key, the data is parsed only to confirm it forms a MacBuffer. The
                // parsed object is discarded and the original array is returned, so the caller
                // gets the same array instance back.
                MacBuffer parsed = (MacBuffer) MacBuffer.fromBytes(new Object[]{data}, -51833899, 51833900,
                        (int) System.currentTimeMillis());
                return data;
            } catch (IllegalArgumentException e) {
                StringBuilder builder = new StringBuilder();
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                byte xorKey = (byte) (1 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1));
                int offset = TextUtils.indexOf("", '0', 0) - 87;
                long uptimeMillis = SystemClock.uptimeMillis();
                int builderArg = -1084879467 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
                int start = (ViewConfiguration.getWindowTouchSlop() >> 8) + 2093615418;
                short delta = (short) ((ViewConfiguration.getScrollBarFadeDuration() >> 16) - 35);
                Object[] out;
                Object[] message = out = new Object[1];
                decodeString(xorKey, offset, builderArg, start, delta, out);
                String text = builder.append(((String) message[0]).intern()).append(e.getMessage()).toString();
                throw new IOException(text);
            }
        } catch (Throwable thrown) {
            // This can raise the IOException above even though no throws clause is declared.
            // verifyMac catches it as an Exception, and transform declares it.
            throw rethrow(thrown);
        }
    }

    /**
     * The static initialiser calls this before any decoding. Calling it again restores these same
     * values.
     */
    static void initTables() {
        tableIndexKey = -2021655397;
        keyOffset = 71961134;
        builderKey = 1155791008;
        byteTable = new byte[]{};
        charTable = new char[]{};
    }

    /**
     * Runs the same conversion verifyMac applies to the digest. It declares IOException because
     * processBytes can raise one from the no-key path.
     */
    private byte[] transform(byte[] data) throws IOException {
        return (byte[]) invokeProcess(new Object[]{this, data}, 257412776, -257412776,
                System.identityHashCode(this));
    }

    /**
     * Clears the sink so that bytes written before setSource are not mixed into the next digest.
     * Both branches reset the sink once.
     */
    private void flushSink() {
        int step = branchState + 5;
        branchToggle = step % 128;
        if ((step % 2 == 0 ? 83 : 48) == 48) {
            sink.reset();
            int next = branchState + 59;
            branchToggle = next % 128;
            int parity = next % 2;
            return;
        }
        sink.reset();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public final boolean verifyMac(byte[] mac) {
        // The digest array is sized from the sink. finish fills it from offset 0, and its size
        // later sets how many trailing bytes are compared.
        int size = sink.getSize();
        byte[] digest = new byte[size];
        sink.finish(digest, 0);
        byte[] received;
        byte[] expected;
        // Any Exception from processing the MAC or building the expected bytes makes the result
        // false rather than propagating. This includes a null mac, because mac.length is read
        // inside the try.
        try {
            received = this.cipher.processBlock(mac, 0, mac.length);
            expected = (byte[]) invokeProcess(new Object[]{this, digest}, 257412776, -257412776,
                    System.identityHashCode(this));
        } catch (Exception e) {
            return false;
        }
        int step = branchState + 3;
        int nextState = step % 128;
        branchToggle = nextState;
        equalLength: {
            if ((step % 2 == 0 ? 65 : 43) != 43) {
                int receivedLength = received.length;
                int expectedLength = expected.length;
                try {
                    int trap = 45 / 0;
                } catch (Throwable e) {
                    throw e;
                }
                if (receivedLength != expectedLength) {
                    break equalLength;
                }
            } else if (received.length != expected.length) {
                break equalLength;
            }
            // With equal lengths, the full arrays are compared and that result is returned.
            boolean equal = ArrayCompare.areEqual(received, expected);
            int next = branchToggle + 49;
            branchState = next % 128;
            if (next % 2 == 0) {
                return equal;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        // Among mismatched lengths, only received being exactly two bytes shorter than expected is
        // checked further. Every other length difference returns false.
        if ((received.length == expected.length - 2 ? 41 : 54) != 41) {
            ArrayCompare.areEqual(expected, expected);
            return false;
        }
        nextState += 83;
        branchState = nextState % 128;
        int parity = nextState % 2;
        int digestStart = received.length - size;
        int receivedStart;
        int expectedStart;
        int diff;
        int index;
        if (parity != 0) {
            receivedStart = digestStart * 4;
            expectedStart = (expected.length - size) / 4;
            expected[1] >>>= 2;
            expected[2] -= 5;
            diff = 1;
            index = 1;
        } else {
            // On the even-parity branch, expected[1] and expected[3] are each lowered by 2 in
            // place before the comparison. Both start offsets step back 2 from their digest
            // positions. For example, with received 20, expected 22 and size 16, receivedStart is
            // 2 and expectedStart is 4.
            receivedStart = digestStart - 2;
            expectedStart = expected.length - size - 2;
            expected[1] -= 2;
            expected[3] -= 2;
            index = 0;
            diff = 0;
        }
        while (true) {
            if (index < size) {
                // The digest comparison continues after the first difference. Differences are ORed
                // into diff, so any unequal byte leaves diff nonzero.
                diff |= received[receivedStart + index] ^ expected[expectedStart + index];
                index++;
                int next = branchToggle + 31;
                branchState = next % 128;
                int nextParity = next % 2;
                continue;
            }
            // Compares the leading bytes before receivedStart at matching offsets. In the example
            // above, received[0..1] is compared with the adjusted expected[0..1].
            for (int offset = 0; offset < receivedStart; offset++) {
                diff |= received[offset] ^ expected[offset];
            }
            if (diff == 0) {
                int next = branchToggle + 79;
                branchState = next % 128;
                if (next % 2 != 0) {
                    try {
                        int trap = 80 / 0;
                        return true;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                // Returns true only when every compared byte pair matched.
                return true;
            }
            break;
        }
        return false;
    }

    public final void write(byte[] data, int endOffset) {
        int step = branchToggle + 51;
        branchState = step % 128;
        int parity = step % 2;
        // Bytes always start at index 0 of data. endOffset is passed as the third argument of
        // sink.update.
        sink.update(data, 0, endOffset);
        int next = branchState + 83;
        branchToggle = next % 128;
        int nextParity = next % 2;
    }

    public final void setSource(ByteSource4 source) {
        int step = branchState + 23;
        int nextState = branchToggle = step % 128;
        int parity = step % 2;
        // pending is cleared on every call, before the source is examined.
        pending = false;
        FlagHolder flag;
        // A SecureRandomProvider is unwrapped to reach the wrapped source before the flag check.
        // Any other source is cast to FlagHolder directly and throws ClassCastException if it is
        // not one.
        if ((source instanceof SecureRandomProvider ? 1 : 0) != 1) {
            flag = (FlagHolder) source;
        } else {
            int next = nextState + 1;
            branchState = next % 128;
            int nextParity = next % 2;
            SecureRandomProvider provider = (SecureRandomProvider) source;
            flag = (FlagHolder) (ByteSource4) SecureRandomProvider.unwrap(new Object[]{provider}, -1350637810, 1350637811,
                    System.identityHashCode(provider));
        }
        // The flag is read from the unwrapped holder. When it is clear, the sink is reset and the
        // cipher is initialised with false and the original source, not the unwrapped one.
        if (!(Boolean) FlagHolder.isSet(new Object[]{flag}, 1888551245, -1888551245,
                System.identityHashCode(flag))) {
            flushSink();
            cipher.init(false, source);
            return;
        }
        int[] params = {};
        Object[] message = new Object[1];
        // When the flag is set, the sink and cipher are left untouched and an
        // IllegalArgumentException with a decoded message is thrown.
        decodeChars(true, params, null, message);
        String text = ((String) message[0]).intern();
        throw new IllegalArgumentException(text);
    }

    // ── Construction ──────────────────────────────────────────────────────────

    private SecureChannelCodec(ByteSink2 sink, Key2 key) {
        this.sink = sink;
        // A null key leaves keyProvider null, which sends processBytes down the validation-only
        // path.
        keyProvider = key != null ? new CipherProvider(key, FlagCodec.DEFAULT) : null;
    }

    public SecureChannelCodec(ByteSink2 sink) {
        // The sink's name selects the key. An unregistered name yields null, and a null name
        // throws NullPointerException, as Hashtable.get requires a non-null key.
        this(sink, (Key2) registry.get(sink.getName()));
    }

    // ── Internal helpers ──────────────────────────────────────────────────────

    // Builds a reflection member name from the decode table.
    private static void decodeName(short length, byte base, int offset, Object[] out) {
        // Builds length * 2 + 1 bytes. The first byte is 122 - base, and each later byte subtracts
        // the next decodeTable step, so base b with steps s1 and s2 gives 122 - b, 122 - b - s1
        // and 122 - b - s1 - s2. Reading starts at index 4 - offset * 2.
        int position = 4 - offset * 2;
        int value = 122 - base;
        int size = length * 2 + 1;
        byte[] table = decodeTable;
        byte[] result = new byte[size];
        fill: {
            int step;
            int written;
            if (table == null) {
                step = position;
                written = 0;
            } else {
                int first = 0;
                written = first + 1;
                result[first] = (byte) value;
                if (written == size) {
                    break fill;
                }
                step = table[position];
            }
            while (true) {
                position++;
                value += -step;
                int slot = written;
                written = slot + 1;
                result[slot] = (byte) value;
                if (written == size) {
                    break;
                }
                step = table[position];
            }
        }
        // The String(byte[], int) constructor forms each char as (hibyte << 8) | (byte & 0xff).
        // With hibyte 0, every char lies in 0..255.
        out[0] = new String(result, 0);
    }

    /**
     * The static initialiser runs this first, because decodeName reads decodeTable on every
     * reflection cache miss.
     */
    static void initDecodeTable() {
        decodeTable = new byte[]{};
        decodeSeed = 78;
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At call sites T is inferred as RuntimeException, so the compiler accepts the throw while
        // the original throwable propagates unchanged. Callers write throw rethrow(x) so the
        // compiler sees that control ends there.
        throw (T) thrown;
    }
}
