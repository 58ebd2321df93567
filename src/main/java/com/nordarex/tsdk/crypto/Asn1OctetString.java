/*
 * Represents a bit string as one byte array whose first byte is the count of unused pad bits in
 * the last content byte. Accessors strip that byte, mask the pad bits out, or compare and hash
 * under the same mask. Both `fromContents` and the nested codec build instances from raw contents.
 * The `dispatch` methods are entry points for several operations and choose one from their integer
 * arguments. Messages for thrown exceptions are built at run time by `decryptString` or
 * `decryptChars`, which load helper methods by reflection and cache them in
 * `RuntimeLoader.methodCache`. Many methods also step shared static counters modulo 128, and the
 * parity of each counter picks which branch runs.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class Asn1OctetString extends PayloadWriter implements BytesView, Asn1String {
    /**
     * Key bytes that `decodeKey` reads to build reflection member names; `initKeys` fills this
     * field in the static initializer before anything reads it.
     */
    private static byte[] keyBytes8;
    private static int keySeed;
    /**
     * Substitution grid for `decryptString`. Each entry is passed through a reflectively loaded
     * method before use, and pairs of input characters index this grid by row times width plus
     * column.
     */
    private static char[] charTable;
    /**
     * Raw value that `decryptString` maps through the same reflective method as the grid,
     * producing the grid width.
     */
    private static char sentinelChar;
    /**
     * Round-key source for `decryptChars`. It is mapped entry by entry through a reflective
     * method, then copied into a working key array.
     */
    private static int[] intTable;

    // Counters that drive the opaque branch predicates.
    private static int decodeCountA;
    private static int decodeCountB;
    private static int flowCountA;
    private static int flowCountB;

    /**
     * Shared codec for parsing and opening tagged values. Inside this class the name `ByteCodec`
     * resolves to the nested subclass, so the instance created in the static block is the nested
     * type.
     */
    static final com.nordarex.tsdk.crypto.ByteCodec CODEC;
    /**
     * Upper-case hex digits used by `getString`. Index i holds the digit for the value i.
     */
    private static final char[] HEX_DIGITS;

    // First byte holds the number of unused pad bits, the rest the content.
    final byte[] data;

    static {
        // `initKeys` runs first so that `keyBytes8` exists before any message or member name is
        // decoded. `initTables` runs before the codec is created for the same reason.
        initKeys();
        decodeCountA = 0;
        decodeCountB = 1;
        flowCountA = 0;
        flowCountB = 1;
        initTables();
        // The second argument is passed straight to the superclass constructor; its meaning is not
        // visible here.
        CODEC = new ByteCodec(Asn1OctetString.class, 3);
        HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E',
                'F'};
        // With `flowCountA` just set to 0, this leaves `flowCountB` at 9 when class initialization
        // finishes.
        int step = flowCountA + 9;
        flowCountB = step % 128;
        int parity = step % 2;
    }

    /**
     * Codec subclass that turns parsed input into bit-string values. Both of its overrides go
     * through the static `dispatch` method, which chooses the conversion from the selector
     * arguments.
     */
    static class ByteCodec extends com.nordarex.tsdk.crypto.ByteCodec {
        private static int codecCountA;
        private static int codecCountB = 1;

        ByteCodec(Class<?> cls, int version) {
            super(cls, version);
        }

        /**
         * The long bitwise-arithmetic condition always evaluates to `first + second`, which can be
         * checked over every bit pattern of the three inputs; `third` does not affect it. A sum
         * other than 1 builds the value from raw contents, and a sum of exactly 1 converts a
         * sequence.
         */
        public static Object dispatch(Object[] args, int first, int second, int third) {
            int notSecond = ~second;
            int notThird = ~third;
            int mixed = ~(notThird | second);
            int notFirst = ~first;
            Object result;
            // Example: `fromReader` passes 829327346 and -829327346, which sum to 0 and take the
            // contents branch. `fromSequence` passes 1806058475 and -1806058474, which sum to 1
            // and take the sequence branch.
            if (first * -515 + second * 517 + (~(notSecond | third) | ~(notThird | first) | mixed) * -516
                    + (~(third | (notSecond | notFirst)) | ~(notFirst | notThird | second)) * 516
                    + (~(notFirst | second) | mixed) * 516 != 1) {
                com.nordarex.tsdk.crypto.ByteCodec codec = (ByteCodec) args[0];
                ReflectiveCodec content = (ReflectiveCodec) args[1];
                int countA = codecCountA;
                int doubled = (countA ^ 1 | countA & 1) << 1;
                int negated = -(~countA & 1 | countA & ~1);
                int step = ((doubled | negated) << 1) - (negated ^ doubled);
                codecCountB = step % 128;
                int parity = step % 2;
                // Contents come from `ByteArrays.dispatch`, which receives the reader. The
                // resulting bytes must begin with the pad-bit count, because `fromContents` reads
                // the first byte that way.
                result = Asn1OctetString.fromContents((byte[]) ByteArrays.dispatch(new Object[]{content}, -1479481065,
                        1479481065, System.identityHashCode(content)));
                int step2 = codecCountA + 59;
                codecCountB = step2 % 128;
                int parity2 = step2 % 2;
            } else {
                result = fromSequence(args);
            }
            return result;
        }

        /**
         * Converts the sequence in `args[1]` by calling its `toOctetString`. Only the path where
         * both counter steps give an even parity returns the converted value. Any other path
         * leaves through `throw null`, which raises a NullPointerException.
         */
        private static Object fromSequence(Object[] args) {
            int zero = 0;
            com.nordarex.tsdk.crypto.ByteCodec codec = (ByteCodec) args[0];
            Asn1Sequence sequence = (Asn1Sequence) args[1];
            int countA = codecCountA;
            int step = ((countA | 0x61) << 1) - (countA ^ 0x61);
            codecCountB = step % 128;
            // Example: with `codecCountA` at 0, step is (0x61 << 1) - 0x61 = 97, which is odd, so
            // the conversion branch runs.
            if ((step % 2 == 0 ? 7 : 77) != 7) {
                Asn1OctetString converted = sequence.toOctetString();
                int countA2 = codecCountA;
                int low = countA2 & 0x41;
                int high = -(-(countA2 | 0x41));
                int step2 = ((low | high) << 1) - (high ^ low);
                codecCountB = step2 % 128;
                if ((step2 % 2 == 0 ? 1 : zero) == 0) {
                    return converted;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            sequence.toOctetString();
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }

        /**
         * Receives a sequence and hands it to `dispatch` with selectors that sum to 1, so the
         * sequence-conversion path runs.
         */
        @Override
        final PayloadWriter fromSequence(Asn1Sequence sequence) {
            return (PayloadWriter) dispatch(new Object[]{this, sequence}, 1806058475, -1806058474,
                    System.identityHashCode(this));
        }

        /**
         * Receives a reader and hands it to `dispatch` with selectors that sum to 0, so the
         * raw-contents path through `fromContents` runs.
         */
        @Override
        final PayloadWriter fromReader(ReflectiveCodec content) {
            return (PayloadWriter) dispatch(new Object[]{this, content}, 829327346, -829327346,
                    System.identityHashCode(this));
        }
    }

    /**
     * Entry point for two operations on an instance. As in the nested codec, the condition reduces
     * to `first + second`. A sum of 1 compares `args[0]` with `args[1]`, and any other sum opens a
     * content stream over `args[0]`.
     */
    public static Object dispatch(Object[] args, int first, int second, int third) {
        int notSecond = ~second;
        boolean flag = true;
        Object result;
        // Example: `contentEquals` passes 865759024 and -865759023, which sum to 1 and reach the
        // comparison. `contentStream` passes -965842916 and 965842916, which sum to 0 and reach
        // `openStream`.
        if (first * -167 + second * -167 + (~(~first | notSecond) | ~(notSecond | third)) * 336
                + (~(second | first) | ~(first | third)) * -168
                + (~(first | ~third) | notSecond) * 168 != 1) {
            result = openStream(args);
        } else {
            Asn1OctetString self = (Asn1OctetString) args[0];
            PayloadWriter other = (PayloadWriter) args[1];
            int countB = Asn1OctetString.flowCountB;
            int step = countB + 103;
            int stepMod = step % 128;
            flowCountA = stepMod;
            int parity = step % 2;
            // Only another `Asn1OctetString` is compared byte by byte. For any other kind of
            // value, the result is set in this branch without looking at its bytes.
            if (!(other instanceof Asn1OctetString)) {
                int step2 = countB + 31;
                flowCountA = step2 % 128;
                boolean equal = (step2 % 2 != 0 ? 84 : 85) != 84 ? false : flag;
                countB += 57;
                flowCountA = countB % 128;
                int parity2 = countB % 2;
                result = equal;
            } else {
                Asn1OctetString that = (Asn1OctetString) other;
                byte[] mine = self.data;
                byte[] theirs = that.data;
                // Two values can only match if their arrays have the same length. That length
                // includes the leading pad-count byte, so values with different content lengths
                // never compare equal.
                int length = mine.length;
                compare: {
                    if (theirs.length == length) {
                        // A one-byte array holds only the pad count and no content, so two such
                        // arrays of equal length are reported equal without looking at their
                        // bytes.
                        if (length != 1) {
                            length--;
                            int index = 0;
                            // The scan covers every byte except the last, including the pad count
                            // at index 0. Values whose pad counts differ therefore take the
                            // mismatch exit before the final byte is checked.
                            while (index < length) {
                                int step2 = Asn1OctetString.flowCountB + 35;
                                int loopMod = step2 % 128;
                                flowCountA = loopMod;
                                int parity2 = step2 % 2;
                                if ((mine[index] != theirs[index] ? 84
                                        : 16) != 84) {
                                    index++;
                                    continue;
                                }
                                loopMod += 117;
                                Asn1OctetString.flowCountB = loopMod % 128;
                                if (loopMod % 2 == 0) {
                                    return Boolean.TRUE;
                                }
                                break compare;
                            }
                            // The final byte is compared under a mask built from this value's pad
                            // count. Unused low bits may differ without affecting equality, and
                            // the loop has already made the two pad counts match.
                            int padBits = mine[0] & 0xff;
                            byte last = mine[length];
                            int mask = 255 << padBits;
                            // Example: with pad count 2 the mask is 0xFC; final bytes 0x81 and
                            // 0x82 both mask to 0x80 and are treated as equal.
                            if ((byte) (last & mask) != (byte) (theirs[length] & mask)) {
                                break compare;
                            }
                        } else {
                            stepMod += 29;
                            Asn1OctetString.flowCountB = stepMod % 128;
                            if (stepMod % 2 == 0) {}
                        }
                        return Boolean.TRUE;
                    }
                }
                result = Boolean.FALSE;
            }
        }
        return result;
    }

    // Decrypts a string packed as pairs of ints into out[0].
    private static void decryptChars(int[] encoded, int count, Object[] out) {
        // Each pair of ints in `encoded` forms a 64-bit block, and `result` gets four chars per
        // block. Every block runs through sixteen Feistel rounds using keys derived from
        // `intTable`. The first `count` chars become the string. Any reflective failure is
        // unwrapped to its cause and rethrown unchecked.
        try {
            CipherState network = new CipherState();
            char[] block = new char[4];
            char[] result = new char[encoded.length * 2];
            // When present, the table is first passed entry by entry through a reflectively loaded
            // `int` method. Its mapped length then sets the size of the working key array.
            int[] table = intTable;
            Throwable failure;
            failed: {
                if (table != null) {
                    int step = decodeCountA + 99;
                    decodeCountB = step % 128;
                    int length;
                    int[] mapped;
                    int index;
                    if ((step % 2 == 0 ? 0 : 1) != 0) {
                        length = table.length;
                        mapped = new int[length];
                        index = 0;
                    } else {
                        length = table.length;
                        mapped = new int[length];
                        index = 1;
                    }
                    for (; index < length; index++) {
                        int entry = table[index];
                        int intValue;
                        try {
                            Object[] callArgs = {entry};
                            Map methodCache = RuntimeLoader.methodCache;
                            // The reflective method is cached under a fixed integer key, so the
                            // class lookup and name decoding below happen only while the cache
                            // lacks that key.
                            Object method = methodCache.get(2088758631);
                            if (method == null) {
                                float complexToFloat = TypedValue.complexToFloat(0);
                                // The platform calls here take zero or empty inputs. Together with
                                // the two similar sites below they evaluate to the same loadClass
                                // arguments, 34, 0 and 1194, so whichever site fills the cache
                                // stores the same method.
                                Class loaded = (Class) RuntimeLoader.loadClass((complexToFloat > 0.0F ? 1
                                        : complexToFloat == 0.0F ? 0 : -1) + 34,
                                        (char) (AndroidCharacter.getMirror('0') - 48),
                                        1193 - TextUtils.lastIndexOf("", '0'));
                                byte keyOffset = (byte) 0;
                                byte keyCount = (byte) keyOffset;
                                Object[] name = new Object[1];
                                // `decodeKey` writes the method name into `name[0]`. The name is
                                // then resolved as a public static-style method taking one `int`,
                                // because `invoke` is called with a null receiver.
                                decodeKey(keyOffset, keyCount, (byte) keyCount, name);
                                method = loaded.getMethod((String) name[0], int.class);
                                methodCache.put(2088758631, method);
                            }
                            intValue = (Integer) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable e) {
                            failure = e;
                            break failed;
                        }
                        mapped[index] = intValue;
                    }
                    table = mapped;
                }
                // The key array takes its length from the mapped table. `System.arraycopy` below
                // fills it from the separately mapped `source`, so both must come from `intTable`
                // with matching lengths.
                int length = table.length;
                int[] key = new int[length];
                int[] source = intTable;
                if (source != null) {
                    int step = decodeCountA + 7;
                    decodeCountB = step % 128;
                    int[] mappedSource;
                    int index;
                    int sourceLength;
                    if (step % 2 == 0) {
                        sourceLength = source.length;
                        mappedSource = new int[sourceLength];
                        index = 1;
                    } else {
                        sourceLength = source.length;
                        mappedSource = new int[sourceLength];
                        index = 0;
                    }
                    // The source table is mapped through the same cached method as above. The
                    // counter parity selects which of two equivalent lookup sites fills the cache
                    // on first use.
                    while ((index < sourceLength ? 1 : 0) == 1) {
                        int branchStep = decodeCountB + 29;
                        decodeCountA = branchStep % 128;
                        if (branchStep % 2 != 0) {
                            int entry = source[index];
                            int intValue;
                            try {
                                Object[] callArgs = {entry};
                                Map methodCache = RuntimeLoader.methodCache;
                                Object method = methodCache.get(2088758631);
                                if (method == null) {
                                    float pointLength = PointF.length(0.0F, 0.0F);
                                    Class loaded = (Class) RuntimeLoader.loadClass(34
                                            - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1),
                                            (char) (TextUtils.lastIndexOf("", '0', 0) + 1),
                                            1194 - Gravity.getAbsoluteGravity(0, 0));
                                    byte keyOffset = (byte) 0;
                                    byte keyCount = (byte) keyOffset;
                                    Object[] name = new Object[1];
                                    decodeKey(keyOffset, keyCount, (byte) keyCount, name);
                                    method = loaded.getMethod((String) name[0], int.class);
                                    methodCache.put(2088758631, method);
                                }
                                intValue = (Integer) ((Method) method).invoke(null, callArgs);
                            } catch (Throwable e) {
                                failure = e;
                                break failed;
                            }
                            mappedSource[index] = intValue;
                            index <<= 1;
                        } else {
                            int entry = source[index];
                            int intValue;
                            try {
                                Object[] callArgs = {entry};
                                Map methodCache = RuntimeLoader.methodCache;
                                Object method = methodCache.get(2088758631);
                                if (method == null) {
                                    int classId = 34 - (ViewConfiguration.getWindowTouchSlop() >> 8);
                                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                    Class loaded = (Class) RuntimeLoader.loadClass(classId,
                                            (char) (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
                                            1194 - View.MeasureSpec.getSize(0));
                                    byte keyOffset = (byte) 0;
                                    byte keyCount = (byte) keyOffset;
                                    Object[] name = new Object[1];
                                    decodeKey(keyOffset, keyCount, (byte) keyCount, name);
                                    method = loaded.getMethod((String) name[0], int.class);
                                    methodCache.put(2088758631, method);
                                }
                                intValue = (Integer) ((Method) method).invoke(null, callArgs);
                            } catch (Throwable e) {
                                failure = e;
                                break failed;
                            }
                            mappedSource[index] = intValue;
                            index++;
                        }
                    }
                    source = mappedSource;
                }
                // Copies exactly `length` mapped entries into the working keys. The round loop
                // reads `key[0]` to `key[15]` and the final step reads `key[16]` and `key[17]`, so
                // at least eighteen entries are needed.
                System.arraycopy(source, 0, key, 0, length);
                network.index = 0;
                // Processes one block per pass, starting at `network.index`. The loop ends once
                // that index reaches `encoded.length`. The index moves only through the reflective
                // call at the end of each pass, which receives the state.
                blocks: while (true) {
                    int position = network.index;
                    if (position < encoded.length) {
                        // Each int is split into its high and low 16-bit halves. Two ints, the one
                        // at position and the one after it, therefore give the four chars of the
                        // block buffer. The halves are then rejoined as `left` and `right`.
                        int word = encoded[position];
                        char high = block[0] = (char) (word >> 16);
                        char low = block[1] = (char) word;
                        char nextHigh = block[2] = (char) (encoded[position + 1] >> 16);
                        position++;
                        char nextLow = block[3] = (char) encoded[position];
                        network.left = (high << 16) + low;
                        network.right = (nextHigh << 16) + nextLow;
                        // The working keys are permuted before the rounds and again after the
                        // block is finished, so each block sees the key order the previous block
                        // left behind.
                        CipherState.permuteKeys(key);
                        int round = 0;
                        // One round XORs `left` with the round key and mixes it. A reflective call
                        // combines the mixed value with the state to give the new `right`, while
                        // the old `right` becomes `left`.
                        while (round < 16) {
                            int step = decodeCountA + 29;
                            decodeCountB = step % 128;
                            if (step % 2 == 0) {
                                int mixed = CipherState.mix(network.left ^= key[round]);
                                int intValue;
                                try {
                                    Object[] callArgs = new Object[4];
                                    callArgs[3] = network;
                                    callArgs[2] = network;
                                    callArgs[1] = mixed;
                                    callArgs[0] = network;
                                    Map methodCache = RuntimeLoader.methodCache;
                                    Object method = methodCache.get(-525720768);
                                    if (method == null) {
                                        int classId = TextUtils.getOffsetBefore("", 0) + 51;
                                        char classKey = (char) (9556 - TextUtils.indexOf("", '0'));
                                        float maxVolume = AudioTrack.getMaxVolume();
                                        Class loaded = (Class) RuntimeLoader.loadClass(classId, classKey,
                                                (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 3030);
                                        byte keyOffset = (byte) 0;
                                        byte keyLength = (byte) keyBytes8.length;
                                        Object[] name = new Object[1];
                                        decodeKey(keyOffset, (byte) keyOffset, keyLength, name);
                                        method = loaded.getMethod((String) name[0], Object.class, int.class, Object.class,
                                                Object.class);
                                        methodCache.put(-525720768, method);
                                    }
                                    intValue = (Integer) ((Method) method).invoke(null, callArgs);
                                } catch (Throwable e) {
                                    failure = e;
                                    break blocks;
                                }
                                // Moves the halves: the previous `right` becomes `left` and the
                                // combined value becomes `right`, as in any Feistel round.
                                network.left = network.right;
                                network.right = intValue;
                                round += 47;
                                continue;
                            }
                            int mixed = CipherState.mix(network.left ^= key[round]);
                            int intValue;
                            try {
                                Object[] callArgs = new Object[4];
                                callArgs[3] = network;
                                callArgs[2] = network;
                                callArgs[1] = mixed;
                                callArgs[0] = network;
                                Map methodCache = RuntimeLoader.methodCache;
                                Object method = methodCache.get(-525720768);
                                if (method == null) {
                                    int classId = Color.alpha(0) + 51;
                                    char classKey = (char) (KeyEvent.keyCodeFromString("") + 9557);
                                    float scrollFriction = ViewConfiguration.getScrollFriction();
                                    Class loaded = (Class) RuntimeLoader.loadClass(classId, classKey,
                                            3032 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1));
                                    byte keyOffset = (byte) 0;
                                    byte keyLength = (byte) keyBytes8.length;
                                    Object[] name = new Object[1];
                                    decodeKey(keyOffset, (byte) keyOffset, keyLength, name);
                                    method = loaded.getMethod((String) name[0], Object.class, int.class, Object.class,
                                            Object.class);
                                    methodCache.put(-525720768, method);
                                }
                                intValue = (Integer) ((Method) method).invoke(null, callArgs);
                            } catch (Throwable e) {
                                failure = e;
                                break blocks;
                            }
                            network.left = network.right;
                            network.right = intValue;
                            round++;
                        }
                        int left = network.left;
                        int right = network.right;
                        // After the rounds the halves are swapped and XORed with `key[16]` and
                        // `key[17]`, then split back into four 16-bit chars.
                        int newRight = left ^ key[16];
                        network.right = newRight;
                        int newLeft = right ^ key[17];
                        network.left = newLeft;
                        block[0] = (char) (newLeft >>> 16);
                        block[1] = (char) newLeft;
                        block[2] = (char) (newRight >>> 16);
                        block[3] = (char) newRight;
                        CipherState.permuteKeys(key);
                        int offset = network.index;
                        // Output offset is twice the block's int position, because each int yields
                        // two chars. Example: the block starting at int 2 fills result[4] to
                        // result[7].
                        result[offset * 2] = block[0];
                        result[offset * 2 + 1] = block[1];
                        result[offset * 2 + 2] = block[2];
                        result[offset * 2 + 3] = block[3];
                        try {
                            Object[] callArgs = new Object[2];
                            callArgs[1] = network;
                            callArgs[0] = network;
                            Map methodCache = RuntimeLoader.methodCache;
                            // This call receives the state and must advance `network.index` past
                            // the current pair. Otherwise the outer loop would process the same
                            // block again.
                            Object method = methodCache.get(-1688645334);
                            if (method == null) {
                                Class loaded = (Class) RuntimeLoader.loadClass(TextUtils.getTrimmedLength("")
                                        + 52, (char) (31653 - TextUtils.lastIndexOf("", '0', 0, 0)),
                                        MotionEvent.axisFromString("") + 2114);
                                byte keyOffset = (byte) 0;
                                byte keyCount = (byte) keyOffset;
                                Object[] name = new Object[1];
                                decodeKey(keyOffset, keyCount, (byte) (keyCount + 1), name);
                                method = loaded.getMethod((String) name[0], Object.class, Object.class);
                                methodCache.put(-1688645334, method);
                            }
                            ((Method) method).invoke(null, callArgs);
                            continue;
                        } catch (Throwable e) {
                            failure = e;
                            break;
                        }
                    }
                    // Only the first `count` chars are used, so padding at the end of the last
                    // block does not appear in the string.
                    out[0] = new String(result, 0, count);
                    return;
                }
            }
            // Reflective calls wrap a target's exception in another, so the underlying cause is
            // thrown when one exists and the wrapper itself otherwise.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            // `rethrow` lets a checked Throwable leave this method, which declares no checked
            // exceptions.
            throw rethrow(thrown);
        }
    }

    // Decodes a digraph-substituted string into out[0].
    private static void decryptString(byte shift, String input, int count, Object[] out) {
        // Decodes `count` chars of `input` through a grid substitution on character pairs, with a
        // fixed shift for repeated pairs and for an odd last char. Every result char is then XORed
        // with 0x359a. Reflective failures are unwrapped and rethrown unchecked, as in
        // `decryptChars`.
        try {
            // A null input leaves `chars` null, and the first read of a character would then
            // throw.
            char[] chars = (char[]) (input != null ? input.toCharArray() : input);
            CipherState state = new CipherState();
            char[] table = charTable;
            Throwable failure;
            failed: {
                // Maps each grid entry through a reflectively loaded method that takes an `int`
                // and returns a `Character`. The mapped grid replaces `charTable` only locally,
                // and the static field keeps its raw values.
                if ((table != null ? 12 : 91) == 12) {
                    int length = table.length;
                    char[] mapped = new char[length];
                    for (int index = 0; index < length; index++) {
                        char entry = table[index];
                        char charValue;
                        try {
                            Object[] callArgs = {(int) entry};
                            Map methodCache = RuntimeLoader.methodCache;
                            Object method = methodCache.get(-2089971396);
                            if (method == null) {
                                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                Class loaded = (Class) RuntimeLoader.loadClass((zoomControlsTimeout < 0L ? -1
                                        : zoomControlsTimeout == 0L ? 0 : 1) + 37, (char) (58892 - Color.blue(0)),
                                        TextUtils.indexOf("", '0') + 2038);
                                byte keyOffset = (byte) 0;
                                byte keyCount = (byte) keyOffset;
                                Object[] name = new Object[1];
                                decodeKey(keyOffset, keyCount, (byte) (keyCount + 5), name);
                                method = loaded.getMethod((String) name[0], int.class);
                                methodCache.put(-2089971396, method);
                            }
                            charValue = (Character) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable e) {
                            failure = e;
                            break failed;
                        }
                        mapped[index] = charValue;
                    }
                    table = mapped;
                }
                // The grid width comes from mapping `sentinelChar` through the same cached method.
                // Every row and column below is turned into a grid index as row times width plus
                // column.
                char sentinel = sentinelChar;
                char width;
                try {
                    Object[] callArgs = {(int) sentinel};
                    Map methodCache = RuntimeLoader.methodCache;
                    Object method = methodCache.get(-2089971396);
                    if (method == null) {
                        int classId = 38 - Color.argb(0, 0, 0, 0);
                        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                        Class loaded = (Class) RuntimeLoader.loadClass(classId,
                                (char) (58892
                                - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1)),
                                2037 - (ViewConfiguration.getDoubleTapTimeout() >> 16));
                        byte keyOffset = (byte) 0;
                        byte keyCount = (byte) keyOffset;
                        Object[] name = new Object[1];
                        decodeKey(keyOffset, keyCount, (byte) (keyCount + 5), name);
                        method = loaded.getMethod((String) name[0], int.class);
                        methodCache.put(-2089971396, method);
                    }
                    width = (Character) ((Method) method).invoke(null, callArgs);
                } catch (Throwable e) {
                    failure = e;
                    break failed;
                }
                char[] decoded = new char[count];
                int pairEnd;
                // An odd count leaves one char with no partner, so the last char is decoded alone
                // by subtracting `shift`. Pair processing then stops before it. Example: count 5
                // handles pairs at 0 and 2, and index 4 is shifted.
                if (count % 2 != 0) {
                    int step = decodeCountB + 9;
                    decodeCountA = step % 128;
                    int parity = step % 2;
                    pairEnd = count - 1;
                    decoded[pairEnd] = (char) (chars[pairEnd] - shift);
                } else {
                    pairEnd = count;
                }
                // Pairs are read two chars at a time from `state.index`, which grows by 2 after
                // each pair, until it reaches `pairEnd`.
                if (pairEnd > 1) {
                    state.index = 0;
                    while (true) {
                        int position = state.index;
                        if (position >= pairEnd) {
                            break;
                        }
                        int step = decodeCountA + 27;
                        decodeCountB = step % 128;
                        int parity = step % 2;
                        char first = chars[position];
                        state.first = first;
                        char second = chars[position + 1];
                        state.second = second;
                        // Two equal chars in a pair skip the grid lookup and are both shifted.
                        // Different chars go through the reflective locator, which receives the
                        // state and the width.
                        if ((first == second ? 66 : 82) != 66) {
                            Map methodCache;
                            int intValue;
                            try {
                                Object[] callArgs = new Object[13];
                                callArgs[12] = state;
                                callArgs[11] = (int) width;
                                callArgs[10] = state;
                                callArgs[9] = state;
                                callArgs[8] = (int) width;
                                callArgs[7] = state;
                                callArgs[6] = state;
                                callArgs[5] = (int) width;
                                callArgs[4] = state;
                                callArgs[3] = state;
                                callArgs[2] = (int) width;
                                callArgs[1] = state;
                                callArgs[0] = state;
                                methodCache = RuntimeLoader.methodCache;
                                Object method = methodCache.get(-2029485309);
                                if (method == null) {
                                    Class loaded = (Class) RuntimeLoader.loadClass(48
                                            - TextUtils.indexOf("", ""), (char) TextUtils.indexOf("", "", 0, 0),
                                            (KeyEvent.getMaxKeyCode() >> 16) + 2728);
                                    byte keyOffset = (byte) 0;
                                    byte keyCount = (byte) keyOffset;
                                    Object[] name = new Object[1];
                                    decodeKey(keyOffset, keyCount, (byte) (keyCount | 7), name);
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
                                    method = loaded.getMethod(methodName, parameterTypes);
                                    methodCache.put(-2029485309, method);
                                }
                                intValue = (Integer) ((Method) method).invoke(null, callArgs);
                            } catch (Throwable e) {
                                failure = e;
                                break failed;
                            }
                            // The locator's result is compared with `state.firstColumn`. A match
                            // takes a second reflective call for the first char's cell, while the
                            // second char uses `secondRow` with `firstColumn`.
                            int firstColumn = state.firstColumn;
                            if (intValue == firstColumn) {
                                int step2 = decodeCountA + 69;
                                decodeCountB = step2 % 128;
                                int parity2 = step2 % 2;
                                int cellIndex;
                                try {
                                    Object[] callArgs = new Object[11];
                                    callArgs[10] = state;
                                    callArgs[9] = (int) width;
                                    callArgs[8] = state;
                                    callArgs[7] = (int) width;
                                    callArgs[6] = (int) width;
                                    callArgs[5] = state;
                                    callArgs[4] = state;
                                    callArgs[3] = (int) width;
                                    callArgs[2] = (int) width;
                                    callArgs[1] = state;
                                    callArgs[0] = state;
                                    Object method = methodCache.get(1124461150);
                                    if (method == null) {
                                        Class loaded = (Class) RuntimeLoader.loadClass(53
                                                - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                                                (char) Color.green(0), (ViewConfiguration.getEdgeSlop() >> 16) + 1053);
                                        byte keyOffset = (byte) 0;
                                        byte keyCount = (byte) keyOffset;
                                        Object[] name = new Object[1];
                                        decodeKey(keyOffset, keyCount, (byte) (keyCount | 9), name);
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
                                        method = loaded.getMethod(methodName, parameterTypes);
                                        methodCache.put(1124461150, method);
                                    }
                                    cellIndex = (Integer) ((Method) method).invoke(null, callArgs);
                                } catch (Throwable e) {
                                    failure = e;
                                    break failed;
                                }
                                int secondCell = state.secondRow * width + state.firstColumn;
                                int pos = state.index;
                                decoded[pos] = table[cellIndex];
                                decoded[pos + 1] = table[secondCell];
                            } else {
                                int firstRow = state.firstRow;
                                int secondRow = state.secondRow;
                                // When the two rows differ, each char is looked up at its own row
                                // and stored column. The same-row case below moves both columns
                                // one step left, wrapping modulo width.
                                if ((firstRow == secondRow ? 7 : 55) != 7) {
                                    int secondCell = secondRow * width + state.secondColumn;
                                    int pos = state.index;
                                    decoded[pos] = table[firstRow * width
                                            + firstColumn];
                                    decoded[pos + 1] = table[secondCell];
                                } else {
                                    // Adding width before subtracting 1 keeps the column
                                    // non-negative. Example: width 5 and column 0 give (0 + 5 - 1)
                                    // % 5 = 4, the rightmost column.
                                    int secondColumn = state.secondColumn = (state.secondColumn + width - 1)
                                            % width;
                                    int shiftedColumn = state.firstColumn = (firstColumn + width - 1)
                                            % width;
                                    int pos = state.index;
                                    decoded[pos] = table[firstRow * width
                                            + secondColumn];
                                    decoded[pos + 1] = table[secondRow * width + shiftedColumn];
                                }
                            }
                        } else {
                            // Both chars of an equal pair are shifted back by the same amount, so
                            // decoding does not depend on the grid.
                            decoded[position] = (char) (first - shift);
                            position++;
                            decoded[position] = (char) (second - shift);
                        }
                        state.index += 2;
                    }
                }
                // The XOR runs over every decoded char, including the shifted odd last char and
                // the equal-pair chars, after all substitution is done.
                for (int index = 0; index < count; index++) {
                    int step = decodeCountB + 65;
                    decodeCountA = step % 128;
                    int parity = step % 2;
                    decoded[index] ^= 0x359a;
                }
                out[0] = new String(decoded);
                return;
            }
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns a stream over the content bytes only, from index 1 for length - 1 bytes, so the
     * pad-count byte is never read. The last byte is not masked, so unused pad bits come through
     * as stored. On the odd counter parity it throws instead.
     */
    private static Object openStream(Object[] args) {
        Asn1OctetString self = (Asn1OctetString) args[0];
        byte[] bytes;
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes = self.data,
                1, bytes.length - 1);
        int step = flowCountB + 37;
        flowCountA = step % 128;
        if ((step % 2 != 0 ? 1 : 0) == 0) {
            return stream;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Called from the static initializer before any message is decoded. It sets the tables that
     * `decryptChars` and `decryptString` read.
     */
    static void initTables() {
        intTable = new int[]{};
        sentinelChar = '\u59cf';
        charTable = new char[]{};
    }

    static Asn1OctetString fromContents(byte[] contents) {
        int length = contents.length;
        if (length > 0) {
            int padBits = contents[0] & 0xff;
            if (padBits > 0) {
                int step = flowCountA + 23;
                flowCountB = step % 128;
                // A positive pad count with no content byte (length < 2) is rejected. On the odd
                // counter parity a count above 7 is also rejected, and on the even parity the
                // limit checked is 93.
                if (((step % 2 == 0 ? 0 : 1) != 0 ? (padBits <= 7 ? 1 : 0) != 1 : (padBits <= 93 ? 96 : 81) != 96)
                        || length < 2) {
                    byte shift = (byte) (9 - View.resolveSize(0, 0));
                    int count = Color.rgb(0, 0, 0) + 16777241;
                    Object[] out = new Object[1];
                    decryptString(shift, "",
                            count, out);
                    String message = ((String) out[0]).intern();
                    throw new IllegalArgumentException(message);
                }
                // Example: pad count 3 gives mask 0xF8. A last byte of 0x05 masks to 0x00, which
                // differs, so the bytes go to `ByteStreamWriter`; a last byte of 0x08 is unchanged
                // and falls through.
                byte last = contents[length - 1];
                if (last != (byte) (255 << padBits & last)) {
                    return new ByteStreamWriter(contents);
                }
            }
            // A zero pad count, or a last byte with no bits set in its unused region, ends here.
            // These contents go to the other writer type, whose second constructor argument is 0.
            ObfuscatedStringDecoder raw = new ObfuscatedStringDecoder(contents, (byte) 0);
            int step = flowCountB + 99;
            flowCountA = step % 128;
            if (step % 2 == 0) {
                return raw;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        // Empty contents have no pad-count byte to read, so an IllegalArgumentException is thrown
        // with a message decoded at run time.
        int[] chars = {};
        int count = View.combineMeasuredStates(0, 0) + 29;
        Object[] out = new Object[1];
        decryptChars(chars, count, out);
        String message = ((String) out[0]).intern();
        throw new IllegalArgumentException(message);
    }

    /**
     * Wraps the stored array, including the leading pad-count byte, in a `ByteStreamWriter`. The
     * counter update does not affect the result.
     */
    @Override
    PayloadWriter normalize() {
        ByteStreamWriter writer = new ByteStreamWriter(data);
        int step = flowCountB + 85;
        flowCountA = step % 128;
        int parity = step % 2;
        return writer;
    }

    /**
     * Wraps the stored array in the same writer type `fromContents` uses for values whose unused
     * bits are clear. It passes 0 as the second argument.
     */
    @Override
    PayloadWriter simplify() {
        ObfuscatedStringDecoder raw = new ObfuscatedStringDecoder(data, (byte) 0);
        int step = flowCountB + 63;
        flowCountA = step % 128;
        int parity = step % 2;
        return raw;
    }

    /**
     * Delegates to `toPayloadWriter`. Only an even counter step returns its result; an odd step
     * calls it and then throws a NullPointerException.
     */
    @Override
    public final PayloadWriter loadedObject() {
        int step = flowCountB + 57;
        flowCountA = step % 128;
        if ((step % 2 != 0 ? 88 : 16) == 16) {
            PayloadWriter primitive = toPayloadWriter();
            int step2 = flowCountB + 81;
            flowCountA = step2 % 128;
            int parity = step2 % 2;
            return primitive;
        }
        toPayloadWriter();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Passes selectors that sum to 1, so `dispatch` runs the padded comparison against `other` and
     * returns a Boolean.
     */
    @Override
    final boolean contentEquals(PayloadWriter other) {
        return (Boolean) dispatch(new Object[]{this, other}, 865759024, -865759023,
                System.identityHashCode(this));
    }

    /**
     * Arrays shorter than two bytes have no content, and the hash is then 0 or 1 depending on
     * counter parity. Longer arrays mix a value from `BitOps2.dispatch` over the bytes before the
     * last, multiplied by 257, with the masked last byte.
     */
    @Override
    public int hashCode() {
        byte[] contents = this.data;
        if ((contents.length < 2 ? 1 : 0) != 0) {
            int step = flowCountB + 121;
            flowCountA = step % 128;
            if ((step % 2 != 0 ? 0 : 1) != 0) {
                return 1;
            }
            return 0;
        }
        int padBits = contents[0] & 0xff;
        int last = contents.length - 1;
        // Masking the last byte with the pad count makes values that differ only in unused bits
        // hash alike, which matches how `dispatch` compares them. Example: pad count 4 keeps 0xF0
        // of the final byte.
        byte lastBits = (byte) (255 << padBits & contents[last]);
        int hash = ((Integer) BitOps2.dispatch(new Object[]{contents, Integer.valueOf(last)}, -1283244181,
                1283244181, last)).intValue() * 257 ^ lastBits;
        int step = flowCountB + 123;
        flowCountA = step % 128;
        if (step % 2 == 0) {
            return hash;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns the hex form built by `getString`; the counter steps around the call do not change
     * it.
     */
    @Override
    public String toString() {
        int step = flowCountA + 95;
        flowCountB = step % 128;
        int parity = step % 2;
        String text = getString();
        int step2 = flowCountB + 33;
        flowCountA = step2 % 128;
        int parity2 = step2 % 2;
        return text;
    }

    /**
     * Reads the pad count stored in the first byte as an unsigned value from 0 to 255. The return
     * happens only when the second counter step is even, and the odd case throws.
     */
    @Override
    public final int getPadBits() {
        int countB = Asn1OctetString.flowCountB;
        int step = countB + 65;
        flowCountA = step % 128;
        int parity = step % 2;
        int padBits = data[0] & 0xff;
        int step2 = countB + 15;
        flowCountA = step2 % 128;
        if ((step2 % 2 == 0 ? 1 : 0) == 1) {
            return padBits;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns a copy of the content without the pad-count byte, with the unused low bits of the
     * last byte cleared. Example: data {3, 0xFF} gives {0xF8}. A one-byte array returns the shared
     * `ByteArrays.emptyBytes` rather than a new array.
     */
    public final byte[] getBytes() {
        int countB = Asn1OctetString.flowCountB;
        int step = countB + 19;
        flowCountA = step % 128;
        int parity = step % 2;
        byte[] contents = this.data;
        if ((contents.length == 1 ? 75 : 76) != 75) {
            int padBits = contents[0] & 0xff;
            byte[] bytes = BitOps2.copyRange(contents, 1, contents.length);
            int last = bytes.length - 1;
            bytes[last] = (byte) ((byte) (255 << padBits) & bytes[last]);
            return bytes;
        }
        countB += 23;
        flowCountA = countB % 128;
        int parity2 = countB % 2;
        return ByteArrays.emptyBytes;
    }

    /**
     * Byte-aligned content is returned as a copy without the pad-count byte. A non-zero pad count
     * makes it throw IllegalStateException with a message built at run time. On one counter parity
     * the test reads `data[1]` instead of the pad count.
     */
    public final byte[] getOctets() {
        int step = flowCountA + 109;
        flowCountB = step % 128;
        if ((step % 2 == 0 ? 1 : 0) != 0 ? this.data[1] == 0
                : this.data[0] == 0) {
            byte[] contents = this.data;
            byte[] octets = BitOps2.copyRange(contents, 1, contents.length);
            int step2 = flowCountA + 69;
            flowCountB = step2 % 128;
            if ((step2 % 2 == 0 ? 31 : 57) != 31) {
                return octets;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        byte shift = (byte) (TextUtils.indexOf("", '0', 0) + 50);
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        int count = 54 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
        Object[] out = new Object[1];
        decryptString(shift, "",
                count, out);
        String message = ((String) out[0]).intern();
        throw new IllegalStateException(message);
    }

    /**
     * Packs up to four content bytes little-endian into an int. Example: data {0, 0x34, 0x12}
     * gives limit 2; the loop sets 0x34, then the last byte is masked and shifted by 8, giving
     * 0x1234.
     */
    public final int intValue() {
        int step = flowCountB + 123;
        flowCountA = step % 128;
        int parity = step % 2;
        // `limit` is the index of the last byte used, capped at 5. A one-byte array gives 0, so
        // the loop is skipped and the result is 0.
        int limit = Math.min(5, this.data.length - 1);
        int value = 0;
        for (int index = 1; index < limit; index++) {
            int step2 = flowCountB + 59;
            flowCountA = step2 % 128;
            int parity2 = step2 % 2;
            value |= (0xff & this.data[index]) << (index - 1) * 8;
        }
        // The last used byte is added with its pad bits cleared only when limit is between 1 and
        // 4. With five or more content bytes, bytes 1 to 4 are packed by the loop and the last
        // byte is never masked.
        if ((limit > 0 ? 1 : 0) != 0 && (limit < 5 ? 21 : 8) != 8) {
            byte[] contents = this.data;
            int padBits = contents[0] & 0xff;
            value |= ((byte) (contents[limit] & 255 << padBits) & 0xff) << (limit - 1) * 8;
        }
        int step3 = flowCountA + 9;
        flowCountB = step3 % 128;
        int parity3 = step3 % 2;
        return value;
    }

    /**
     * Formats the encoding from `getEncoded` as '#' followed by two upper-case hex digits per
     * byte. Example: bytes {0x03, 0xA5} give "#03A5". An IOException becomes a StateCauseException
     * whose message ends with the original message.
     */
    @Override
    public final String getString() {
        byte[] encoded;
        try {
            encoded = getEncoded();
        } catch (IOException e) {
            StringBuilder builder = new StringBuilder();
            int[] chars = {};
            long elapsedRealtime = SystemClock.elapsedRealtime();
            int count = (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 34;
            Object[] out = new Object[1];
            decryptChars(chars, count, out);
            String message = builder.append(((String) out[0]).intern()).append(e.getMessage()).toString();
            throw new StateCauseException(message, e);
        }
        // Room for two digits per byte plus the leading '#', so the buffer does not need to grow.
        int capacity = (encoded.length << 1) + 1;
        StringBuffer buffer = new StringBuffer(capacity);
        buffer.append('#');
        int index = 0;
        while (true) {
            if ((index != encoded.length ? 95 : 47) != 95) {
                String text = buffer.toString();
                int step = flowCountB + 53;
                flowCountA = step % 128;
                if ((step % 2 != 0 ? 22 : 61) != 61) {
                    try {
                        int trap = 15 / 0;
                        return text;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                return text;
            }
            byte value = encoded[index];
            char[] digits = Asn1OctetString.HEX_DIGITS;
            // The unsigned shift and mask give the high digit even for negative bytes. Example:
            // byte -91 (0xA5) yields digit index 10, 'A'.
            buffer.append(digits[value >>> 4 & 0xf]);
            buffer.append(digits[value & 0xf]);
            index++;
            int step = flowCountB + 65;
            flowCountA = step % 128;
            int parity = step % 2;
        }
    }

    /**
     * Passes selectors that sum to 0, so `dispatch` returns the stream from `openStream` over the
     * content bytes.
     */
    @Override
    public final InputStream contentStream() throws IOException {
        return (InputStream) dispatch(new Object[]{this}, -965842916, 965842916,
                System.identityHashCode(this));
    }

    /**
     * Stores the array as given without any check. Callers must supply the pad-count byte first
     * and a count that fits the content.
     */
    Asn1OctetString(byte[] data, boolean unchecked) {
        this.data = data;
    }

    /**
     * Checks a pad count and content array, then stores them through `BitOps2.prependByte` with
     * the count as the byte. Null bytes raise NullPointerException. A non-zero count with empty
     * bytes, or any count outside 0 to 7, raises IllegalArgumentException. Messages are built at
     * run time.
     */
    Asn1OctetString(byte[] bytes, int padBits) {
        if (bytes != null) {
            // Empty content can only carry a zero pad count; any other count is rejected before
            // the range check.
            if (bytes.length == 0 && padBits != 0) {
                byte shift = (byte) (63 - Color.red(0));
                int count = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 39;
                Object[] out = new Object[1];
                decryptString(shift, "",
                        count, out);
                String message = ((String) out[0]).intern();
                throw new IllegalArgumentException(message);
            }
            if (padBits <= 7 && padBits >= 0) {
                data = BitOps2.prependByte(bytes, (byte) padBits);
                return;
            }
            int[] chars = {};
            int count = TextUtils.indexOf("", "") + 48;
            Object[] out = new Object[1];
            decryptChars(chars, count, out);
            String message = ((String) out[0]).intern();
            throw new IllegalArgumentException(message);
        }
        int[] chars = {};
        long elapsedRealtime = SystemClock.elapsedRealtime();
        int count = (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 20;
        Object[] out = new Object[1];
        decryptChars(chars, count, out);
        String message = ((String) out[0]).intern();
        throw new NullPointerException(message);
    }

    /**
     * Opens a tagged value through the shared codec with `false` as the second argument, and casts
     * the result to this type.
     */
    public static Asn1OctetString getInstance(Source3 tagged) {
        int step = flowCountB + 125;
        flowCountA = step % 128;
        int parity = step % 2;
        Asn1OctetString result = (Asn1OctetString) CODEC.open(tagged, false);
        int step2 = flowCountA + 113;
        flowCountB = step2 % 128;
        int parity2 = step2 % 2;
        return result;
    }

    /**
     * Accepts null or an `Asn1OctetString` and returns it cast. An `Asn1Element` whose
     * `toPayloadWriter` result is this type is also returned, and a byte array is parsed through
     * the codec. Anything else raises IllegalArgumentException naming its class. The first counter
     * step must be odd or the method throws.
     */
    public static Asn1OctetString getInstance(Object value) {
        int countA = Asn1OctetString.flowCountA;
        int step = countA + 27;
        flowCountB = step % 128;
        if ((step % 2 == 0 ? 16 : 31) != 16) {
            if (value != null) {
                boolean isSelf = value instanceof Asn1OctetString;
                int marker = 50;
                if ((isSelf ? 50 : 38) == 38) {
                    // An `Asn1Element` that converts to some other type does not fall back to byte
                    // parsing. It goes straight to the exception that names its class.
                    if ((value instanceof Asn1Element ? 64 : 75) != 64) {
                        if ((value instanceof byte[] ? 1 : 0) == 1) {
                            Asn1OctetString parsed;
                            try {
                                parsed = (Asn1OctetString) CODEC.fromBytes((byte[]) value);
                            } catch (IOException e) {
                                StringBuilder builder = new StringBuilder();
                                int[] chars = {};
                                int count = 44 - Color.red(0);
                                Object[] out = new Object[1];
                                decryptChars(chars, count, out);
                                String message = builder.append(((String) out[0]).intern()).append(e.getMessage())
                                        .toString();
                                throw new IllegalArgumentException(message);
                            }
                            int step2 = Asn1OctetString.flowCountA + 5;
                            flowCountB = step2 % 128;
                            int parity = step2 % 2;
                            return parsed;
                        }
                    } else {
                        countA += 79;
                        flowCountB = countA % 128;
                        int parity = countA % 2;
                        PayloadWriter primitive = ((Asn1Element) value).toPayloadWriter();
                        if (primitive instanceof Asn1OctetString) {
                            int step2 = flowCountB + 31;
                            Asn1OctetString.flowCountA = step2 % 128;
                            int branch = step2 % 2 != 0 ? 67 : marker;
                            Asn1OctetString converted = (Asn1OctetString) primitive;
                            if (branch != 67) {
                                return converted;
                            }
                            try {
                                throw null;
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                    }
                    StringBuilder builder = new StringBuilder();
                    byte shift = (byte) (109 - (ViewConfiguration.getScrollBarFadeDuration() >> 16));
                    int count = View.MeasureSpec.makeMeasureSpec(0, 0) + 31;
                    Object[] out = new Object[1];
                    decryptString(shift, "",
                            count, out);
                    String message = builder.append(((String) out[0]).intern()).append(value.getClass().getName())
                            .toString();
                    throw new IllegalArgumentException(message);
                }
            }
            // Reached for null and for values already of this type, so null input returns null
            // rather than throwing.
            Asn1OctetString cast = (Asn1OctetString) value;
            countA += 35;
            flowCountB = countA % 128;
            int parity = countA % 2;
            return cast;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Builds a reflection member name from the key bytes.
    private static void decodeKey(byte offset, byte count, short base, Object[] out) {
        // Writes `count * 2 + 1` bytes into a String. The first byte is `121 - base`, and each
        // later byte is the one before minus the next key byte, read from position `4 - offset *
        // 4`. Example: count 0 gives one byte and reads no key bytes.
        byte[] key = keyBytes8;
        int value = 121 - base;
        int size = count * 2 + 1;
        int position = 4 - offset * 4;
        byte[] decoded = new byte[size];
        int index;
        // With no key array the starting position is moved one step, and the starting value is
        // lowered by the old position. A key byte is still read if more than one output byte is
        // needed.
        if (key == null) {
            int next = position;
            next++;
            index = 0;
            value = -position + value;
            position = next;
        } else {
            index = 0;
        }
        while (true) {
            int next = index + 1;
            decoded[index] = (byte) value;
            if (next == size) {
                // The hibyte constructor puts 0 in the high byte of each char, so each char equals
                // its byte taken as unsigned.
                out[0] = new String(decoded, 0);
                return;
            }
            byte delta = key[position];
            position++;
            index = next;
            value = -delta + value;
        }
    }

    /**
     * Called first in the static initializer so that `decodeKey` has key bytes before any member
     * name is built.
     */
    static void initKeys() {
        keyBytes8 = new byte[]{};
        keySeed = 85;
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked Throwable be thrown with no throws clause. The
        // declared RuntimeException return type lets callers write `throw rethrow(e)`, though the
        // method itself never returns.
        throw (T) thrown;
    }
}
