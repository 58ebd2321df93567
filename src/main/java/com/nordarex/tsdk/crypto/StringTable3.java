/*
 * Builds two static lookup tables of decoded strings when the class loads: resultCache maps
 * KeyStore2 key objects to interned strings and is read by lookupString, and keyMap maps decoded
 * names to CipherProvider objects. Each string comes from one of two decoders. decodeShuffled
 * takes a slice of keyChars, maps it character by character, then rotates, reverses and shifts it.
 * decodeXored reads encoded chars in pairs against the grid in tableChars and finishes with an XOR
 * pass. Both resolve their per-character helpers by reflection, name them with decodeFromKey and
 * cache each Method in ReflectionHelper.methodCache, while the static block, the decoders and
 * lookupString step four shared counters.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members in the shown code, so every caller shares the same caches, tables and
 * counters, all set up once by the static block.
 */
public final class StringTable3 {

    /**
     * sequenceA and sequenceB step each other: each update adds a constant to one and stores the
     * sum modulo 128 in the other. Starting from 0 and 1 they therefore stay in 0..127, and the
     * decoders branch on the parity of some of these sums.
     */
    private static int sequenceA;
    /**
     * sequenceIndexA and sequenceIndexB follow the same modulo-128 stepping, but only the end of
     * the static block and lookupString update them.
     */
    private static int sequenceIndexB;

    /**
     * Alphabet for decodeShuffled. It is mapped char by char through a reflected method and then
     * sliced with offsets[0] and offsets[1]. It is set by initTables.
     */
    private static char[] keyChars;
    /**
     * Passed through the same reflected mapping as the tableChars entries to give keySize, the row
     * width of the grid that decodeXored indexes as row * keySize + col.
     */
    private static char keyChar;
    /**
     * Source for decodeFromKey. Each output byte after the first subtracts the next entry of this
     * array.
     */
    private static byte[] keyBytes;
    private static int seed;
    /**
     * Grid read by decodeXored after each entry has been mapped through a reflected method into a
     * fresh copy.
     */
    private static char[] tableChars;
    /**
     * Filled once in the static block. lookupString reads it, and its misses are never written
     * back.
     */
    private static Map<KeyStore2, String> resultCache;
    /**
     * Maps decoded, interned names to CipherProvider instances. Several names can map to providers
     * built from the same key object.
     */
    private static Map<String, CipherProvider> keyMap;
    private static int sequenceB;
    private static int sequenceIndexA;

    static {
        // Must run before any decode, because the decoders call decodeFromKey on a method-cache
        // miss and decodeFromKey reads keyBytes.
        StringTable3.initKeyBytes();
        // With these seeds, every later (x + c) % 128 counter update stays in 0..127.
        StringTable3.sequenceA = 0;
        StringTable3.sequenceB = 1;
        StringTable3.sequenceIndexA = 0;
        StringTable3.sequenceIndexB = 1;
        // Must precede the first decodeShuffled or decodeXored call, which read keyChars, keyChar
        // and tableChars.
        StringTable3.initTables();
        // Both maps are created before the puts below. The JVM runs this block once per class
        // loader, so they are filled only once.
        StringTable3.resultCache = new HashMap<>();
        StringTable3.keyMap = new HashMap<>();

        // Each entry takes a key object from another class, decodes its string with one of the two
        // decoders and stores the interned copy, so equal strings share one instance. If a key
        // object repeats, HashMap.put keeps the last string. Any exception a decoder throws here
        // escapes class initialisation as an ExceptionInInitializerError.
        KeyStore2 keyStoreObj01 = AlgorithmIds.key01;
        String placeholder01 = StringTable3.decodeShuffled(false, new int[]{}, "")[0];
        StringTable3.resultCache.put(keyStoreObj01, placeholder01.intern());

        KeyStore2 keyStoreObj02 = AlgorithmIds.key02;
        // The decodeXored arguments are computed at run time from platform calls. The first
        // becomes the value subtracted from equal pairs and from an odd trailing char, and the
        // third fixes the output length.
        String placeholder02 = StringTable3.decodeXored((byte) (3 - View.MeasureSpec.getSize(0)), "", 3 - (ViewConfiguration.getWindowTouchSlop() >> 8))[0];
        StringTable3.resultCache.put(keyStoreObj02, placeholder02.intern());

        KeyStore2 keyStoreObj03 = AlgorithmIds.key03;
        String placeholder03 = StringTable3.decodeXored((byte) (((Process.getThreadPriority(0) + 20) >> 6) + 7), "", 2 + (SystemClock.elapsedRealtime() > 0L ? 1 : (SystemClock.elapsedRealtime() == 0L ? 0 : -1)))[0];
        StringTable3.resultCache.put(keyStoreObj03, placeholder03.intern());

        // The key objects are held in locals because the keyMap entries further down reuse them.
        KeyStore2 keyStoreObj04 = ConstantsA.key04;
        String placeholder04 = StringTable3.decodeShuffled(true, new int[]{}, "")[0];
        StringTable3.resultCache.put(keyStoreObj04, placeholder04.intern());

        KeyStore2 keyStoreObj05 = KeyStringsSecondary.key05;
        String placeholder05 = StringTable3.decodeXored((byte) (View.resolveSizeAndState(0, 0, 0) + 44), "", 7 - TextUtils.getTrimmedLength(""))[0];
        StringTable3.resultCache.put(keyStoreObj05, placeholder05.intern());

        KeyStore2 keyStoreObj06 = KeyStringsSecondary.key06;
        String placeholder06 = StringTable3.decodeShuffled(false, new int[]{}, "")[0];
        StringTable3.resultCache.put(keyStoreObj06, placeholder06.intern());

        KeyStore2 keyStoreObj07 = KeyStringsSecondary.key07;
        String placeholder07 = StringTable3.decodeShuffled(true, new int[]{}, "")[0];
        StringTable3.resultCache.put(keyStoreObj07, placeholder07.intern());

        KeyStore2 keyStoreObj08 = KeyStringsSecondary.key08;
        String placeholder08 = StringTable3.decodeXored((byte) (80 + KeyEvent.keyCodeFromString("")), "", 8 + (byte) KeyEvent.getModifierMetaStateMask())[0];
        StringTable3.resultCache.put(keyStoreObj08, placeholder08.intern());

        KeyStore2 keyStoreObj09 = KeyStringsSecondary.key09;
        String placeholder09 = StringTable3.decodeXored((byte) (99 - View.combineMeasuredStates(0, 0)), "", 12 - View.combineMeasuredStates(0, 0))[0];
        StringTable3.resultCache.put(keyStoreObj09, placeholder09.intern());

        KeyStore2 keyStoreObj10 = KeyStringsSecondary.key10;
        String placeholder10 = StringTable3.decodeXored((byte) (60 - (SystemClock.elapsedRealtime() > 0L ? 1 : (SystemClock.elapsedRealtime() == 0L ? 0 : -1))), "", 13 - (ViewConfiguration.getZoomControlsTimeout() > 0L ? 1 : (ViewConfiguration.getZoomControlsTimeout() == 0L ? 0 : -1)))[0];
        StringTable3.resultCache.put(keyStoreObj10, placeholder10.intern());

        KeyStore2 keyStoreObj11 = ExtraOids.key11;
        String placeholder11 = StringTable3.decodeShuffled(false, new int[]{}, "")[0];
        StringTable3.resultCache.put(keyStoreObj11, placeholder11.intern());

        KeyStore2 keyStoreObj12 = ExtraOids.key12;
        String placeholder12 = StringTable3.decodeShuffled(false, new int[]{}, "")[0];
        StringTable3.resultCache.put(keyStoreObj12, placeholder12.intern());

        KeyStore2 keyStoreObj13 = ExtraOids.key13;
        String placeholder13 = StringTable3.decodeShuffled(false, new int[]{}, "")[0];
        StringTable3.resultCache.put(keyStoreObj13, placeholder13.intern());

        KeyStore2 keyStoreObj14 = AuxiliaryOids.key14;
        String placeholder14 = StringTable3.decodeShuffled(false, new int[]{}, "")[0];
        StringTable3.resultCache.put(keyStoreObj14, placeholder14.intern());

        KeyStore2 keyStoreObj15 = AuxiliaryOids.key15;
        String placeholder15 = StringTable3.decodeShuffled(false, new int[]{}, "")[0];
        StringTable3.resultCache.put(keyStoreObj15, placeholder15.intern());

        KeyStore2 keyStoreObj16 = CommonOids.key16;
        String placeholder16 = StringTable3.decodeShuffled(true, new int[]{}, "")[0];
        StringTable3.resultCache.put(keyStoreObj16, placeholder16.intern());

        KeyStore2 keyStoreObj17 = ReservedOids.key17;
        String placeholder17 = StringTable3.decodeXored((byte) (118 + (SystemClock.elapsedRealtime() > 0L ? 1 : (SystemClock.elapsedRealtime() == 0L ? 0 : -1))), "", 5 + View.resolveSize(0, 0))[0];
        StringTable3.resultCache.put(keyStoreObj17, placeholder17.intern());

        KeyStore2 keyStoreObj18 = AuxiliaryOids.key18;
        String placeholder18 = StringTable3.decodeShuffled(false, new int[]{}, "")[0];
        StringTable3.resultCache.put(keyStoreObj18, placeholder18.intern());

        KeyStore2 keyStoreObj19 = KeyStringsSecondary.key19;
        String placeholder19 = StringTable3.decodeXored((byte) (57 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)), "", 8 - View.resolveSize(0, 0))[0];
        StringTable3.resultCache.put(keyStoreObj19, placeholder19.intern());

        KeyStore2 keyStoreObj20 = KeyStringsSecondary.key20;
        String placeholder20 = StringTable3.decodeXored((byte) (11 + ((Process.getThreadPriority(0) + 20) >> 6)), "", 7 + (Process.getElapsedCpuTime() > 0L ? 1 : (Process.getElapsedCpuTime() == 0L ? 0 : -1)))[0];
        StringTable3.resultCache.put(keyStoreObj20, placeholder20.intern());

        KeyStore2 keyStoreObj21 = KeyStringsSecondary.key21;
        String placeholder21 = StringTable3.decodeShuffled(false, new int[]{}, "")[0];
        StringTable3.resultCache.put(keyStoreObj21, placeholder21.intern());

        KeyStore2 keyStoreObj22 = KeyStringsSecondary.key22;
        String placeholder22 = StringTable3.decodeShuffled(true, new int[]{}, "")[0];
        StringTable3.resultCache.put(keyStoreObj22, placeholder22.intern());

        KeyStore2 keyStoreObj23 = KeyStringsSecondary.key23;
        String placeholder23 = StringTable3.decodeXored((byte) (27 + (ViewConfiguration.getEdgeSlop() >> 16)), "", 8 + (ViewConfiguration.getKeyRepeatTimeout() >> 16))[0];
        StringTable3.resultCache.put(keyStoreObj23, placeholder23.intern());

        KeyStore2 keyStoreObj24 = KeyStringsSecondary.key24;
        String placeholder24 = StringTable3.decodeXored((byte) (17 + (ViewConfiguration.getKeyRepeatDelay() >> 16)), "", 9 - (ViewConfiguration.getGlobalActionKeyTimeout() > 0L ? 1 : (ViewConfiguration.getGlobalActionKeyTimeout() == 0L ? 0 : -1)))[0];
        StringTable3.resultCache.put(keyStoreObj24, placeholder24.intern());

        KeyStore2 keyStoreObj25 = ExtendedOids.key25;
        String placeholder25 = StringTable3.decodeShuffled(false, new int[]{}, "")[0];
        StringTable3.resultCache.put(keyStoreObj25, placeholder25.intern());

        KeyStore2 keyStoreObj26 = KeyStringsPrimary.key26;
        String placeholder26 = StringTable3.decodeXored((byte) (121 + ((Process.getThreadPriority(0) + 20) >> 6)), "", 10 - TextUtils.getTrimmedLength(""))[0];
        StringTable3.resultCache.put(keyStoreObj26, placeholder26.intern());

        // keyMap entries reuse the key objects bound above, so they must come after those lines. A
        // new CipherProvider is built for each name, so two names for one key get separate
        // provider objects. An equal decoded name would overwrite the earlier entry.
        String cipherName03 = StringTable3.decodeShuffled(true, new int[]{}, "")[0];
        // This is the only entry that passes a second constructor argument, FlagCodec.flagA.
        StringTable3.keyMap.put(cipherName03.intern(), new CipherProvider(keyStoreObj04, FlagCodec.flagA));

        String cipherName05_1 = StringTable3.decodeXored((byte) (44 - (TypedValue.complexToFraction(0, 0.0f, 0.0f) > 0.0f ? 1 : (TypedValue.complexToFraction(0, 0.0f, 0.0f) == 0.0f ? 0 : -1))), "", 7 - View.combineMeasuredStates(0, 0))[0];
        // Key 05 is registered under two names, here and on the next entry. Keys 06, 07 and 08
        // likewise each get two names.
        StringTable3.keyMap.put(cipherName05_1.intern(), new CipherProvider(keyStoreObj05));

        String cipherName05_2 = StringTable3.decodeShuffled(true, new int[]{}, "")[0];
        StringTable3.keyMap.put(cipherName05_2.intern(), new CipherProvider(keyStoreObj05));

        String cipherName06_1 = StringTable3.decodeShuffled(false, new int[]{}, "")[0];
        StringTable3.keyMap.put(cipherName06_1.intern(), new CipherProvider(keyStoreObj06));

        String cipherName06_2 = StringTable3.decodeXored((byte) (95 - TextUtils.lastIndexOf("", '0', 0, 0)), "", 7 + TextUtils.indexOf("", '0', 0))[0];
        StringTable3.keyMap.put(cipherName06_2.intern(), new CipherProvider(keyStoreObj06));

        String cipherName07 = StringTable3.decodeShuffled(true, new int[]{}, "")[0];
        StringTable3.keyMap.put(cipherName07.intern(), new CipherProvider(keyStoreObj07));

        String cipherName09 = StringTable3.decodeShuffled(true, new int[]{}, "")[0];
        StringTable3.keyMap.put(cipherName09.intern(), new CipherProvider(keyStoreObj07));

        String cipherName11 = StringTable3.decodeXored((byte) (80 - View.MeasureSpec.makeMeasureSpec(0, 0)), "", 6 + (ViewConfiguration.getScrollFriction() > 0.0f ? 1 : (ViewConfiguration.getScrollFriction() == 0.0f ? 0 : -1)))[0];
        StringTable3.keyMap.put(cipherName11.intern(), new CipherProvider(keyStoreObj08));

        String cipherName12 = StringTable3.decodeShuffled(false, new int[]{}, "")[0];
        StringTable3.keyMap.put(cipherName12.intern(), new CipherProvider(keyStoreObj08));

        String cipherName17 = StringTable3.decodeXored((byte) (58 + (byte) KeyEvent.getModifierMetaStateMask()), "", 7 - ExpandableListView.getPackedPositionChild(0L))[0];
        StringTable3.keyMap.put(cipherName17.intern(), new CipherProvider(keyStoreObj19));

        String cipherName19 = StringTable3.decodeXored((byte) (11 - ((Process.getThreadPriority(0) + 20) >> 6)), "", 8 - (ViewConfiguration.getScrollBarSize() >> 8))[0];
        StringTable3.keyMap.put(cipherName19.intern(), new CipherProvider(keyStoreObj20));

        String cipherName23 = StringTable3.decodeShuffled(false, new int[]{}, "")[0];
        StringTable3.keyMap.put(cipherName23.intern(), new CipherProvider(keyStoreObj21));

        String cipherName27 = StringTable3.decodeShuffled(true, new int[]{}, "")[0];
        StringTable3.keyMap.put(cipherName27.intern(), new CipherProvider(keyStoreObj22));

        String cipherName29 = StringTable3.decodeXored((byte) (121 - Gravity.getAbsoluteGravity(0, 0)), "", 10 - (ViewConfiguration.getPressedStateDuration() >> 16))[0];
        StringTable3.keyMap.put(cipherName29.intern(), new CipherProvider(keyStoreObj26));
        // Steps sequenceIndexB from sequenceIndexA, the same way lookupString steps them.
        int step = StringTable3.sequenceIndexA + 67;
        StringTable3.sequenceIndexB = step % 128;
        int stepParity = step % 2;
    }

    /**
     * Decodes a string from a slice of the key alphabet: the optional mask picks which characters are
     * transformed, then the slice is rotated, optionally reversed and shifted.
     * @param reverseOrder  reverse the characters after rotating
     * @param offsets  slice start, slice length, shift and rotation
     * @param src  mask whose bytes select the transformation per character
     * @return  array holding the decoded string
     */
    private static final String[] decodeShuffled(boolean reverseOrder, int[] offsets, String src) {
        // Every Throwable, including the one rethrown after the failed block, reaches the outer
        // catch and leaves through sneakyThrow. Checked exceptions therefore escape without a
        // throws clause.
        try {
            byte[] keyBytesLocal = null;
            // A null src means there is no mask, so the whole mask stage below is skipped and the
            // copied slice is used as is.
            if (src != null) {
                int i3 = StringTable3.sequenceA + 9;
                StringTable3.sequenceB = i3 % 128;
                if (i3 % 2 != 0) {
                    keyBytesLocal = src.getBytes("");
                } else {
                    keyBytesLocal = src.getBytes("");
                    // always throws ArithmeticException
                    int unused = 48 / 0;
                }
                int i4 = StringTable3.sequenceB + 97;
                StringTable3.sequenceA = i4 % 128;
                int i4Parity = i4 % 2;
            }
            // bi holds the loop index so the reflected advance call can move it. The reversal loop
            // later reuses the same object.
            IndexState bi = new IndexState();
            // Layout of offsets: [0] is the slice start in the alphabet, [1] the slice and output
            // length, [2] the amount subtracted from every char when positive, and [3] the
            // left-rotation count when positive.
            int offset = offsets[0];
            int length = offsets[1];
            int midpoint = offsets[2];
            int cycle = offsets[3];
            // A null alphabet skips the mapping stage, after which the arraycopy below throws
            // NullPointerException.
            char[] alphabet = StringTable3.keyChars;
            Throwable failure;
            // Labelled block: a reflection failure is saved in failure and breaks out to the
            // unwrapping code after the block instead of returning.
            failed: {
                if (alphabet != null) {
                    int i4 = StringTable3.sequenceB + 27;
                    StringTable3.sequenceA = i4 % 128;
                    int alphabetLength = alphabet.length;
                    // Maps the whole alphabet, not just the slice, into a fresh array, so the
                    // shared keyChars is never modified.
                    char[] outputA = new char[alphabetLength];
                    int i5;
                    if (i4 % 2 != 0) {
                        i5 = 1;
                    } else {
                        i5 = 0;
                    }
                    for (; i5 < alphabetLength; i5++) {
                        char c = alphabet[i5];
                        char charValue;
                        try {
                            Object[] args = {(int) c};
                            Map cache = ReflectionHelper.methodCache;
                            // Method lookups are cached in ReflectionHelper.methodCache under an
                            // integer id. On a miss, the class comes from lookupRealClass and the
                            // name from decodeFromKey, and the resolved Method is stored for later
                            // calls. Method.invoke unboxes the Integer argument to the int
                            // parameter, and the result is unboxed from Character.
                            Object method = cache.get(436394827);
                            if (method == null) {
                                Class<?> target = (Class<?>) ReflectionHelper.lookupRealClass((ViewConfiguration.getTapTimeout() >> 16) + 51, (char) (15254 - Color.green(0)), (ViewConfiguration.getScrollBarSize() >> 8) + 424);
                                byte b = (byte) -1;
                                byte b1 = (byte) (b + 1);
                                Object[] name = new Object[1];
                                decodeFromKey(b, b1, (byte) (b1 | 0x39), name);
                                method = target.getMethod((String) name[0], int.class);
                                cache.put(436394827, method);
                            }
                            // Method.invoke wraps any exception the target throws in
                            // InvocationTargetException. The catch keeps that wrapper so its cause
                            // can be rethrown after the block.
                            charValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break failed;
                        }
                        outputA[i5] = charValue;
                    }
                    alphabet = outputA;
                }
                char[] transformed = new char[length];
                // Copies length chars starting at offset. If offset + length exceeds the alphabet
                // length, arraycopy throws IndexOutOfBoundsException.
                System.arraycopy(alphabet, offset, transformed, 0, length);
                // In the mask stage src must supply at least length bytes. A byte equal to 1 sends
                // the char through one two-argument method, and any other value sends it through
                // another. Both methods receive the current char and the previously produced char,
                // so each output depends on the one before it.
                if (keyBytesLocal != null) {
                    char[] convertedArr = new char[length];
                    bi.index = 0;
                    // previous starts at '\0', so index 0 is mapped against a zero char.
                    char previous = '\0';
                    while (bi.index < length) {
                        int index = bi.index;
                        if (keyBytesLocal[index] == 1) {
                            char current = transformed[index];
                            char charValue;
                            try {
                                // The two-argument methods take (current, previous) in that order:
                                // args[0] is the current char and args[1] the previous output.
                                Object[] args = new Object[2];
                                args[1] = (int) previous;
                                args[0] = (int) current;
                                Map cache = ReflectionHelper.methodCache;
                                Object method = cache.get(927710185);
                                if (method == null) {
                                    float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                    Class<?> target = (Class<?>) ReflectionHelper.lookupRealClass((fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 34, (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), 1194 - TextUtils.getOffsetAfter("", 0));
                                    byte b = (byte) -1;
                                    byte b1 = (byte) (b + 1);
                                    Object[] name = new Object[1];
                                    decodeFromKey(b, b1, (byte) (b1 | 0x36), name);
                                    method = target.getMethod((String) name[0], int.class, int.class);
                                    cache.put(927710185, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break failed;
                            }
                            convertedArr[index] = charValue;
                            int s = StringTable3.sequenceA + 57;
                            StringTable3.sequenceB = s % 128;
                            int sParity = s % 2;
                        } else {
                            char current = transformed[index];
                            char charValue;
                            try {
                                Object[] args = new Object[2];
                                args[1] = (int) previous;
                                args[0] = (int) current;
                                Map cache = ReflectionHelper.methodCache;
                                Object method = cache.get(2014389375);
                                if (method == null) {
                                    Class<?> target = (Class<?>) ReflectionHelper.lookupRealClass(69 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), (char) (Gravity.getAbsoluteGravity(0, 0) + 32226), 934 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
                                    byte b = (byte) -1;
                                    byte b1 = (byte) (b + 1);
                                    Object[] name = new Object[1];
                                    decodeFromKey(b, b1, (byte) b1, name);
                                    method = target.getMethod((String) name[0], int.class, int.class);
                                    cache.put(2014389375, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break failed;
                            }
                            convertedArr[index] = charValue;
                        }
                        // Feeds the output just written into the next step. Reading it after the
                        // write is what makes each char depend on the prior result.
                        previous = convertedArr[bi.index];
                        // advances bi.index
                        try {
                            Object[] args = new Object[2];
                            args[1] = bi;
                            args[0] = bi;
                            Map cache = ReflectionHelper.methodCache;
                            Object method = cache.get(625315228);
                            if (method == null) {
                                method = ((Class<?>) ReflectionHelper.lookupRealClass(Color.argb(0, 0, 0, 0) + 51, (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), View.combineMeasuredStates(0, 0) + 41)).getMethod("", Object.class, Object.class);
                                cache.put(625315228, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break failed;
                        }
                    }
                    // The mapped chars replace the slice, and rotation, reversal and shift then
                    // act on them.
                    transformed = convertedArr;
                }
                int position = 0;
                // Rotation moves the first cycle chars to the end. Example: length 5, cycle 2,
                // chars abcde; the copy keeps abcde, ab lands at indices 3 and 4, cde at 0 to 2,
                // giving cdeab. cycle must not exceed length.
                boolean shouldRotate = (cycle > 0);
                if (shouldRotate) {
                    int r = StringTable3.sequenceB + 49;
                    StringTable3.sequenceA = r % 128;
                    int rParity = r % 2;
                    char[] rotated = new char[length];
                    System.arraycopy(transformed, 0, rotated, 0, length);
                    System.arraycopy(rotated, 0, transformed, length - cycle, cycle);
                    System.arraycopy(rotated, cycle, transformed, 0, length - cycle);
                }
                // sequenceA is not changed inside this loop, so v, and with it the branch taken,
                // is the same on every pass. On the odd branch, position i takes the char from
                // length - 1 - i, so abc becomes cba.
                if (reverseOrder) {
                    char[] reversed = new char[length];
                    while (true) {
                        bi.index = position;
                        position = bi.index;
                        if (position >= length) {
                            break;
                        }
                        int v = StringTable3.sequenceA + 55;
                        StringTable3.sequenceB = v % 128;
                        if (v % 2 != 0) {
                            reversed[position] = transformed[length - position - 1];
                            position++;
                            continue;
                        }
                        reversed[position] = transformed[length << position];
                    }
                    transformed = reversed;
                }
                // Subtracts offsets[2], the same value as midpoint, from every char. Compound
                // assignment on char wraps modulo 65536, so 'd' (100) minus 3 gives 'a' (97),
                // while 'a' (97) minus 100 gives 65533.
                if (midpoint > 0) {
                    for (int j = 0; j < length; j++) {
                        transformed[j] -= offsets[2];
                    }
                }
                String result = new String(transformed);
                return new String[]{result};
            }
            // Unwraps one level so the caller sees the target method's own exception rather than
            // the InvocationTargetException. A failure with no cause is thrown as is.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Decodes a string pair by pair through the character table, then XORs every character.
     */
    private static final String[] decodeXored(byte scrambleKey, String crypt, int fillToLength) {
        // Uses the same failure handling as decodeShuffled: reflection errors break out of the
        // labelled block, are unwrapped one level and are rethrown unchecked through sneakyThrow.
        try {
            char[] dataChars = null;
            // crypt supplies the encoded chars. It must hold at least fillToLength of them,
            // because both the odd trailing char and every pair index into it.
            if (crypt != null) {
                int i5 = StringTable3.sequenceA + 95;
                StringTable3.sequenceB = i5 % 128;
                int i5Parity = i5 % 2;
                dataChars = crypt.toCharArray();
            }
            // bi carries the current pair index and both pair chars into the reflected position
            // calls. Its row and column fields are read back after those calls.
            PairState bi = new PairState();
            char[] table = StringTable3.tableChars;
            Throwable failure;
            failed: {
                // Maps the whole table through a reflected one-argument method into a fresh array,
                // leaving tableChars itself unchanged.
                if (table != null) {
                    int keyLen = table.length;
                    char[] copiedChars = new char[keyLen];
                    int i6 = StringTable3.sequenceB + 3;
                    StringTable3.sequenceA = i6 % 128;
                    int i6Parity = i6 % 2;
                    for (int idx = 0; idx < keyLen; idx++) {
                        char c = table[idx];
                        char charValue;
                        try {
                            Object[] args = {(int) c};
                            Map cache = ReflectionHelper.methodCache;
                            // Cache id -2089971396 is shared with the keySize lookup below.
                            // Whichever call runs first resolves the Method, and the other reuses
                            // it.
                            Object method = cache.get(-2089971396);
                            if (method == null) {
                                int classId = TextUtils.indexOf("", '0', 0) + 39;
                                long actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                long threadTime = SystemClock.currentThreadTimeMillis();
                                Class<?> target = (Class<?>) ReflectionHelper.lookupRealClass(classId, (char) ((actionTimeout < 0L ? -1 : actionTimeout == 0L ? 0 : 1) + 58891), 2038 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1));
                                byte b1 = (byte) -1;
                                byte b2 = (byte) (b1 + 1);
                                Object[] name = new Object[1];
                                decodeFromKey(b1, b2, (byte) (b2 | 6), name);
                                method = target.getMethod((String) name[0], int.class);
                                cache.put(-2089971396, method);
                            }
                            charValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break failed;
                        }
                        copiedChars[idx] = charValue;
                    }
                    int i7 = StringTable3.sequenceA + 7;
                    StringTable3.sequenceB = i7 % 128;
                    int i7Parity = i7 % 2;
                    table = copiedChars;
                }
                // keySize is derived from keyChar through the same mapping and is the row width:
                // the grid cell at row r, column c sits at table[r * keySize + c].
                char keyCharLocal = StringTable3.keyChar;
                char keySize;
                try {
                    Object[] args = {(int) keyCharLocal};
                    Map cache = ReflectionHelper.methodCache;
                    Object method = cache.get(-2089971396);
                    if (method == null) {
                        Class<?> target = (Class<?>) ReflectionHelper.lookupRealClass((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 38, (char) (58891 - TextUtils.indexOf("", '0', 0)), View.MeasureSpec.getMode(0) + 2037);
                        byte b1 = (byte) -1;
                        byte b2 = (byte) (b1 + 1);
                        Object[] name = new Object[1];
                        decodeFromKey(b1, b2, (byte) (b2 | 6), name);
                        method = target.getMethod((String) name[0], int.class);
                        cache.put(-2089971396, method);
                    }
                    keySize = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break failed;
                }

                // The output length is always fillToLength, and 0 gives an empty string without
                // touching crypt. An odd length decodes the last char alone by subtracting
                // scrambleKey and leaves keyLength even. For example, fillToLength 7 gives
                // keyLength 6, pairs (0,1), (2,3) and (4,5), and a separately decoded index 6.
                char[] outArr = new char[fillToLength];
                int keyLength;
                if (fillToLength % 2 != 0) {
                    keyLength = fillToLength - 1;
                    outArr[keyLength] = (char) (dataChars[keyLength] - scrambleKey);
                } else {
                    keyLength = fillToLength;
                }
                // Pair loop: next is bi.index + 2 after each pass, so every iteration consumes
                // exactly one pair.
                if (keyLength > 1) {
                    int s = StringTable3.sequenceA + 31;
                    StringTable3.sequenceB = s % 128;
                    int sParity = s % 2;
                    int next = 0;
                    while (true) {
                        bi.index = next;
                        int index = bi.index;
                        if (index >= keyLength) {
                            break;
                        }
                        char first = dataChars[index];
                        bi.first = first;
                        char second = dataChars[index + 1];
                        bi.second = second;
                        // Equal chars in a pair skip the grid, and each is reduced by scrambleKey
                        // just as the odd trailing char is.
                        if (first == second) {
                            outArr[index] = (char) (first - scrambleKey);
                            index++;
                            outArr[index] = (char) (second - scrambleKey);
                        } else {
                            Map cache;
                            int firstPos;
                            try {
                                // Passes bi and keySize in a fixed 13-slot order that matches the
                                // parameter types built below. The returned int is compared with
                                // bi.colA to choose how the pair is decoded.
                                Object[] args = new Object[13];
                                args[12] = bi;
                                args[11] = (int) keySize;
                                args[10] = bi;
                                args[9] = bi;
                                args[8] = (int) keySize;
                                args[7] = bi;
                                args[6] = bi;
                                args[5] = (int) keySize;
                                args[4] = bi;
                                args[3] = bi;
                                args[2] = (int) keySize;
                                args[1] = bi;
                                args[0] = bi;
                                cache = ReflectionHelper.methodCache;
                                Object method = cache.get(-2029485309);
                                if (method == null) {
                                    Class<?> target = (Class<?>) ReflectionHelper.lookupRealClass(ExpandableListView.getPackedPositionType(0L) + 48, (char) Color.red(0), 2728 - (Process.myTid() >> 22));
                                    byte b1 = (byte) -1;
                                    byte b2 = (byte) (b1 + 1);
                                    Object[] name = new Object[1];
                                    decodeFromKey(b1, b2, (byte) (b2 | 8), name);
                                    Class[] types = new Class[13];
                                    types[0] = Object.class;
                                    types[1] = Object.class;
                                    Class<Integer> intType = int.class;
                                    types[2] = intType;
                                    types[3] = Object.class;
                                    types[4] = Object.class;
                                    types[5] = intType;
                                    types[6] = Object.class;
                                    types[7] = Object.class;
                                    types[8] = intType;
                                    types[9] = Object.class;
                                    types[10] = Object.class;
                                    types[11] = intType;
                                    types[12] = Object.class;
                                    method = target.getMethod((String) name[0], types);
                                    cache.put(-2029485309, method);
                                }
                                firstPos = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break failed;
                            }
                            int colA = bi.colA;
                            // When the result equals colA, a second reflected call gives the grid
                            // index for the first output char, and the second output char comes
                            // from row rowB, column colA.
                            if (firstPos == colA) {
                                int secondPos;
                                try {
                                    Object[] args = new Object[11];
                                    args[10] = bi;
                                    args[9] = (int) keySize;
                                    args[8] = bi;
                                    args[7] = (int) keySize;
                                    args[6] = (int) keySize;
                                    args[5] = bi;
                                    args[4] = bi;
                                    args[3] = (int) keySize;
                                    args[2] = (int) keySize;
                                    args[1] = bi;
                                    args[0] = bi;
                                    Object method = cache.get(1124461150);
                                    if (method == null) {
                                        Class<?> target = (Class<?>) ReflectionHelper.lookupRealClass(53 - (Process.myTid() >> 22), (char) Color.green(0), 1053 - (ViewConfiguration.getMinimumFlingVelocity() >> 16));
                                        byte b1 = (byte) -1;
                                        byte b2 = (byte) (b1 + 1);
                                        Object[] name = new Object[1];
                                        decodeFromKey(b1, b2, (byte) (b2 | 0xa), name);
                                        Class[] types = new Class[11];
                                        types[0] = Object.class;
                                        types[1] = Object.class;
                                        Class<Integer> intType = int.class;
                                        types[2] = intType;
                                        types[3] = intType;
                                        types[4] = Object.class;
                                        types[5] = Object.class;
                                        types[6] = intType;
                                        types[7] = intType;
                                        types[8] = Object.class;
                                        types[9] = intType;
                                        types[10] = Object.class;
                                        method = target.getMethod((String) name[0], types);
                                        cache.put(1124461150, method);
                                    }
                                    secondPos = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    failure = e;
                                    break failed;
                                }
                                int positionSum = bi.rowB * keySize + bi.colA;
                                int pairIndex = bi.index;
                                outArr[pairIndex] = table[secondPos];
                                outArr[pairIndex + 1] = table[positionSum];
                                int t = StringTable3.sequenceA + 121;
                                StringTable3.sequenceB = t % 128;
                                int tParity = t % 2;
                            } else {
                                // Otherwise, a pair in different rows takes the two cells at
                                // (rowA, colA) and (rowB, colB) directly.
                                int rowA = bi.rowA;
                                int rowB = bi.rowB;
                                if (rowA != rowB) {
                                    int positionSum = rowB * keySize + bi.colB;
                                    int pairIndex = bi.index;
                                    outArr[pairIndex] = table[rowA * keySize + colA];
                                    outArr[pairIndex + 1] = table[positionSum];
                                } else {
                                    // same row: step both columns back by one
                                    int u = StringTable3.sequenceB + 1;
                                    StringTable3.sequenceA = u % 128;
                                    int uParity = u % 2;
                                    // Adding keySize - 1 before the modulo keeps the column
                                    // non-negative: with keySize 5, column 0 becomes (0 + 4) % 5 =
                                    // 4 and column 3 becomes 2. The shifted columns are written
                                    // back into bi and cross over, so the first output uses
                                    // shiftedB and the second uses shiftedA.
                                    int shiftedB = bi.colB = (bi.colB + keySize - 1) % keySize;
                                    int shiftedA = bi.colA = (colA + keySize - 1) % keySize;
                                    int pairIndex = bi.index;
                                    outArr[pairIndex] = table[rowA * keySize + shiftedB];
                                    outArr[pairIndex + 1] = table[rowB * keySize + shiftedA];
                                }
                            }
                        }
                        next = bi.index + 2;
                    }
                }
                // Final XOR pass. sequenceB is not changed inside this loop, so v and the branch
                // stay fixed: the odd branch XORs indices 0, 8, 16 and so on with one constant,
                // and the even branch XORs every char with another.
                int i7 = 0;
                while (i7 < fillToLength) {
                    int v = StringTable3.sequenceB + 61;
                    StringTable3.sequenceA = v % 128;
                    if (v % 2 != 0) {
                        outArr[i7] ^= 0x505d;
                        i7 += 8;
                        continue;
                    }
                    outArr[i7] ^= 0x359a;
                    i7++;
                }
                // Wrapped in a one-element array, like the decodeShuffled result, and callers take
                // element 0.
                return new String[]{new String(outArr)};
            }
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sets the decoder inputs: keyChars for decodeShuffled, and keyChar and tableChars for
     * decodeXored. The static block calls this before the first decode.
     */
    private static void initTables() {
        keyChars = new char[]{};
        keyChar = '\u59cc';
        tableChars = new char[]{};
    }

    /**
     * Returns the string decoded for keyObj during class initialisation. A key missing from
     * resultCache goes to KeyStore2.resolve with fixed ints and the key's identity hash code. That
     * result is returned without being cached, so every repeated miss calls resolve again. A null
     * key is looked up like any other, and on a miss System.identityHashCode(null) gives 0.
     */
    public static final String lookupString(KeyStore2 keyObj) {
        int i8 = StringTable3.sequenceIndexB + 85;
        StringTable3.sequenceIndexA = i8 % 128;
        int i8Parity = i8 % 2;
        String strs = StringTable3.resultCache.get(keyObj);
        if (strs == null) {
            String resolved = (String) KeyStore2.resolve(new Object[]{keyObj}, -1125961844, 1125961845, System.identityHashCode(keyObj));
            int i9 = StringTable3.sequenceIndexB + 73;
            StringTable3.sequenceIndexA = i9 % 128;
            int i9Parity = i9 % 2;
            return resolved;
        }
        return strs;
    }

    /**
     * Builds a string of length 1 - 2 * kL into retval[0]. The first byte is 122 - m, and each
     * further byte subtracts keyBytes at the next position, starting from index k1 + 5. Every
     * caller in this class passes kL = 0, so only out[0] is written and the loop returns on its
     * first pass.
     */
    private static void decodeFromKey(int k1, short kL, byte m, Object[] retval) {
        int length = 1 - kL * 2;
        int position = k1 + 4;
        int value = 122 - m;
        byte[] source = StringTable3.keyBytes;
        byte[] out = new byte[length];
        int last = length - 1;
        int index;
        // Without keyBytes, the first value becomes last minus the start position instead of 122 -
        // m.
        if (source == null) {
            value = last + -position;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            out[index] = (byte) value;
            int nextIndex = index + 1;
            if (index == last) {
                // The String(byte[], int) constructor with high byte 0 turns each byte b into the
                // char b & 0xff. The result goes back through retval, and callers read name[0]
                // right after.
                retval[0] = new String(out, 0);
                return;
            }
            position++;
            value += -source[position];
            index = nextIndex;
        }
    }

    /**
     * Sets keyBytes for decodeFromKey, along with seed. It is called first in the static block.
     */
    private static void initKeyBytes() {
        StringTable3.keyBytes = new byte[]{};
        StringTable3.seed = 21;
    }

    /**
     * T is inferred as RuntimeException at each call, so the compiler needs no throws clause, and
     * because the cast is erased the original Throwable, checked or not, propagates unchanged. The
     * unchecked warning comes from that cast. The method never returns, and its RuntimeException
     * return type lets callers write throw sneakyThrow(x).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
