/*
 * Builds a token that holds a numeric id, four byte fields of equal length and a RowTable, all
 * sized by a ScreenSpec, and turns it back into bytes. The nested Builder collects the inputs, and
 * every one of its getters and setters is reached through Builder.dispatch, which picks an
 * operation from the sum of two integer selectors. The private constructor reads the builder that
 * way and takes one of two paths. With an anchor byte array it parses the id, the four fields and
 * a serialized RowTable out of it; without one it takes the fields one by one, checks their
 * lengths and derives the RowTable. serialize writes the id and four fields in the same order the
 * anchor is parsed and passes them, with the serialized RowTable, to PayloadSealer.dispatch.
 * Exception messages come from decodeString, a 16-round Feistel pass whose helper methods are
 * found by reflection and cached in MethodCache.cache.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;

public final class SealedPayload2 extends NamedToken implements ByteSource5 {
    /**
     * Running-delta source read by decodeStringTable; it is assigned in initTables before any
     * decoding can run.
     */
    private static byte[] stringTable;
    private static int stringTableSeed;

    /**
     * Called first in the static initializer, so stringTable is set before the constructor or
     * serialize can reach decodeStringTable.
     */
    static void initTables() {
        stringTable = new byte[]{};
        stringTableSeed = 191;
    }

    /**
     * Counters that decodeString moves modulo 128; the parity of opStateB + 71 picks one of the
     * two key-transform branches below.
     */
    private static int opStateA;
    private static int opStateB;

    /**
     * Counters touched only by the instance getSpec; they never affect its result.
     */
    private static int tempIndex;
    private static int tempStep;

    /**
     * Writes a string of length chars into result[0] by running data through a 16-round Feistel
     * block loop, two input ints per block. Output holds two chars per input int, so length may
     * not exceed data.length * 2. Failures from the reflected helpers are unwrapped and rethrown
     * unchecked.
     */
    private static void decodeString(int[] data, int length, Object[] result) {
        try {
            BlockCipher cipher = new BlockCipher();
            char[] blockBuffer = new char[4];
            char[] output = new char[data.length * 2];

            // keys starts as keyWords; when it is not null each word is replaced by the int that a
            // reflected static int-to-int method returns for it.
            int[] keys = keyWords;
            Throwable failure;
            decode:
            {
                if (keys != null) {
                    int keyCount = keys.length;
                    int[] decodedKeys = new int[keyCount];
                    int i = 0;
                    while (i < keyCount) {
                        int state = opStateB + 71;
                        opStateA = state % 128;
                        // Both branches resolve the same cached method and call it the same way;
                        // they differ only in how the class-loading arguments are worked out on a
                        // cache miss.
                        if ((state % 2 != 0 ? 1 : 0) != 1) {
                            int key = keys[i];
                            int value;
                            try {
                                Object[] args = {key};
                                Map cache = MethodCache.cache;
                                // The method is cached under a fixed Integer key, so class loading
                                // and the name lookup through decodeStringTable happen only on the
                                // first miss; later calls reuse the stored Method.
                                Object method = cache.get(2088758631);
                                if (method == null) {
                                    int nameLength = KeyEvent.keyCodeFromString("") + 34;
                                    char seed = (char) TextUtils.indexOf("", "");
                                    float zero = PointF.length(0.0F, 0.0F);
                                    // PointF.length(0, 0) is 0, so the sign expression is 0 and
                                    // the third argument comes out as 1194.
                                    Class type = (Class) MethodCache.loadClass(nameLength, seed,
                                            1194 - (zero > 0.0F ? 1 : zero == 0.0F ? 0 : -1));
                                    byte first = (byte) 0;
                                    byte size = (byte) stringTable.length;
                                    Object[] name = new Object[1];
                                    decodeStringTable(first, (byte) first, size, name);
                                    method = type.getMethod((String) name[0], int.class);
                                    cache.put(2088758631, method);
                                }
                                // invoke is given a null receiver, so the found method must be
                                // static; its Integer result is unboxed into value.
                                value = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                // Any throwable from loading, lookup or invoke is kept and control
                                // jumps out of the decode block to the rethrow at the end.
                                failure = e;
                                break decode;
                            }
                            decodedKeys[i] = value;
                            i++;
                        } else {
                            int key = keys[i];
                            int value;
                            try {
                                Object[] args = {key};
                                Map cache = MethodCache.cache;
                                Object method = cache.get(2088758631);
                                if (method == null) {
                                    float minVolume = AudioTrack.getMinVolume();
                                    int nameLength = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 34;
                                    char seed = (char) (ViewConfiguration.getWindowTouchSlop() >> 8);
                                    long timeout = ViewConfiguration.getZoomControlsTimeout();
                                    Class type = (Class) MethodCache.loadClass(nameLength, seed,
                                            1195 - (timeout < 0L ? -1 : timeout == 0L ? 0 : 1));
                                    byte first = (byte) 0;
                                    byte size = (byte) stringTable.length;
                                    Object[] name = new Object[1];
                                    decodeStringTable(first, (byte) first, size, name);
                                    method = type.getMethod((String) name[0], int.class);
                                    cache.put(2088758631, method);
                                }
                                value = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            decodedKeys[i] = value;
                            i *= 1;
                        }
                    }
                    // From here keys holds the transformed words, and its length sets how many
                    // words the expanded key takes.
                    keys = decodedKeys;
                }

                int keyCount = keys.length;
                // The rounds read expandedKey[0] to expandedKey[17], so keyCount must be at least
                // 18.
                int[] expandedKey = new int[keyCount];
                // keyWords is read again and run through the same reflected transform in a
                // separate loop; the copy below takes its first keyCount words.
                int[] sourceKeys = keyWords;
                if (sourceKeys != null) {
                    int sourceCount = sourceKeys.length;
                    int[] decodedSource = new int[sourceCount];
                    // The comparison is inverted twice, so the loop runs while i < sourceCount.
                    for (int i = 0; (i < sourceCount ? 0 : 1) != 1; i++) {
                        int state = opStateA + 69;
                        opStateB = state % 128;
                        int parity = state % 2;
                        int key = sourceKeys[i];
                        int value;
                        try {
                            Object[] args = {key};
                            Map cache = MethodCache.cache;
                            Object method = cache.get(2088758631);
                            if (method == null) {
                                int nameLength = TextUtils.getTrimmedLength("") + 34;
                                float zero = PointF.length(0.0F, 0.0F);
                                Class type = (Class) MethodCache.loadClass(nameLength,
                                        (char) (zero > 0.0F ? 1 : zero == 0.0F ? 0 : -1),
                                        View.resolveSize(0, 0) + 1194);
                                byte first = (byte) 0;
                                byte size = (byte) stringTable.length;
                                Object[] name = new Object[1];
                                decodeStringTable(first, (byte) first, size, name);
                                method = type.getMethod((String) name[0], int.class);
                                cache.put(2088758631, method);
                            }
                            value = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        decodedSource[i] = value;
                    }
                    sourceKeys = decodedSource;
                }
                // Both arrays come from keyWords, so sourceKeys is exactly keyCount long and the
                // copy fills expandedKey completely.
                System.arraycopy(sourceKeys, 0, expandedKey, 0, keyCount);

                // cipher.index is the position in data of the block being processed.
                cipher.index = 0;
                blocks:
                while (true) {
                    int index = cipher.index;
                    // Once cipher.index reaches data.length, the first length chars of output
                    // become the result and the method returns.
                    if ((index < data.length ? 92 : 73) != 92) {
                        String decoded = new String(output, 0, length);
                        int state = opStateB + 27;
                        opStateA = state % 128;
                        int parity = state % 2;
                        result[0] = decoded;
                        return;
                    }
                    // The four chars are just the 16-bit halves of data[index] and data[index +
                    // 1], so left ends equal to the first word and right to the second. For
                    // example 0x12345678 splits into 0x1234 and 0x5678 and rejoins to 0x12345678.
                    int word = data[index];
                    char c0 = blockBuffer[0] = (char) (word >> 16);
                    char c1 = blockBuffer[1] = (char) word;
                    char c2 = blockBuffer[2] = (char) (data[index + 1] >> 16);
                    // The increment touches only the local copy; cipher.index is not advanced
                    // here.
                    index++;
                    char c3 = blockBuffer[3] = (char) data[index];

                    cipher.left = (c0 << 16) + c1;
                    cipher.right = (c2 << 16) + c3;

                    // expandKey runs on the array before the rounds and again after the block is
                    // written, and every round reads its word only after that call.
                    BlockCipher.expandKey(expandedKey);

                    // Each round XORs left with round key i, passes the result through
                    // BlockCipher.round, and lets a reflected helper produce the new right half;
                    // the halves then swap, in the usual Feistel pattern.
                    for (int i = 0; i < 16; i++) {
                        int mixed = BlockCipher.round(cipher.left ^= expandedKey[i]);
                        int temp;
                        try {
                            Object[] args = new Object[4];
                            args[3] = cipher;
                            args[2] = cipher;
                            args[1] = mixed;
                            args[0] = cipher;
                            Map cache = MethodCache.cache;
                            // A second cached helper with its own Integer key, taking (Object,
                            // int, Object, Object); cipher fills all three Object slots and mixed
                            // is the int.
                            Object method = cache.get(-525720768);
                            if (method == null) {
                                Class type = (Class) MethodCache.loadClass(TextUtils.getCapsMode("", 0, 0) + 51,
                                        (char) (9557 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)),
                                        Color.red(0) + 3031);
                                byte first = (byte) 0;
                                byte second = (byte) first;
                                Object[] name = new Object[1];
                                decodeStringTable(first, second, (byte) second, name);
                                method = type.getMethod((String) name[0], Object.class, int.class, Object.class,
                                        Object.class);
                                cache.put(-525720768, method);
                            }
                            temp = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break blocks;
                        }
                        // The old right half moves to the left, and the helper's value becomes the
                        // new right half for the next round.
                        cipher.left = cipher.right;
                        cipher.right = temp;
                    }

                    // After the sixteenth round the halves swap back and are whitened with the
                    // last two key words: right becomes left ^ expandedKey[16] and left becomes
                    // right ^ expandedKey[17].
                    int left = cipher.left;
                    int right = cipher.right;
                    int newRight = left ^ expandedKey[16];
                    cipher.right = newRight;
                    int newLeft = right ^ expandedKey[17];
                    cipher.left = newLeft;

                    // Unsigned shifts split each half into two chars without sign extension.
                    blockBuffer[0] = (char) (newLeft >>> 16);
                    blockBuffer[1] = (char) newLeft;
                    blockBuffer[2] = (char) (newRight >>> 16);
                    blockBuffer[3] = (char) newRight;

                    BlockCipher.expandKey(expandedKey);

                    // A block that starts at word index fills output[index * 2] to output[index *
                    // 2 + 3], which are the two char slots each for words index and index + 1.
                    int position = cipher.index;
                    output[position * 2] = blockBuffer[0];
                    output[position * 2 + 1] = blockBuffer[1];
                    output[position * 2 + 2] = blockBuffer[2];
                    output[position * 2 + 3] = blockBuffer[3];

                    // Third cached helper, called with cipher in both slots. The loop reads
                    // cipher.index again on the next pass, and this method sets it only once, at
                    // the start, so the loop moves forward only through the calls it makes with
                    // cipher.
                    try {
                        Object[] args = new Object[2];
                        args[1] = cipher;
                        args[0] = cipher;
                        Map cache = MethodCache.cache;
                        Object method = cache.get(-1688645334);
                        if (method == null) {
                            Class type = (Class) MethodCache.loadClass((ViewConfiguration.getKeyRepeatDelay() >> 16) + 52,
                                    (char) (31654 - (ViewConfiguration.getPressedStateDuration() >> 16)),
                                    TextUtils.indexOf("", '0', 0) + 2114);
                            byte first = (byte) 0;
                            byte second = (byte) first;
                            Object[] name = new Object[1];
                            decodeStringTable(first, second, (byte) (second + 3), name);
                            method = type.getMethod((String) name[0], Object.class, Object.class);
                            cache.put(-1688645334, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        failure = e;
                        break blocks;
                    }
                }
            }
            // Method.invoke wraps exceptions thrown by the target in InvocationTargetException,
            // and getCause unwraps it so the caller sees the original; a failure without a cause
            // is rethrown unchanged.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            // Rethrown without wrapping, so checked exceptions pass through a method that declares
            // none.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Key words that decodeString reads twice on every call; the static initializer sets them to
     * an empty array.
     */
    private static int[] keyWords;

    static {
        // Runs before the counters and keyWords are set.
        initTables();
        opStateA = 0;
        opStateB = 1;
        tempIndex = 0;
        tempStep = 1;
        keyWords = new int[]{};
    }

    /**
     * Builds a string of length * 4 + 1 chars. The first byte is seed + 117, and each later byte
     * adds the next stringTable byte to the running value, reading from index 4 - offset * 4
     * upward. With length 0 only the starting byte is stored and the table is never read. Callers
     * pass bytes, which widen to short.
     */
    private static void decodeStringTable(short offset, short length, short seed, Object[] result) {
        int position = 3 - offset * 4;
        byte[] key = stringTable;
        int value = seed + 117;
        int size = length * 4 + 1;
        byte[] chars = new byte[size];
        int written = -1;
        int last = size - 1;
        // With no table the starting value is shifted by last, the index of the final byte.
        if (key == null) {
            written = -1;
            value = last + value;
        }
        while (true) {
            position++;
            written++;
            chars[written] = (byte) value;
            if (written == last) {
                // The String(byte[], int hibyte) constructor with hibyte 0 makes each char (b &
                // 0xff), so every char lies between 0 and 255.
                result[0] = new String(chars, 0);
                return;
            }
            value = key[position] + value;
        }
    }

    /**
     * On the anchor path this is parsed from the first idByteLength bytes of the anchor; otherwise
     * it is the builder's counter.
     */
    private volatile long keyId;
    /**
     * After construction the four byte fields are each spec.getFieldLength() bytes long. serialize
     * relies on that to place them at fixed offsets.
     */
    private final byte[] keyBytes;
    private final byte[] paddingBytes;
    private final byte[] tableBytes;
    private final byte[] sboxBytes;

    /**
     * Comes from the anchor, from the builder's row, or is built from the counter or the expiry,
     * in that order of preference.
     */
    private volatile RowTable rowTable;

    /**
     * Supplies the field length, the id bit count and the kind passed to NamedToken.
     */
    private final ScreenSpec spec;

    /**
     * Mutable holder of construction inputs. Every with method stores its argument through
     * dispatch and returns the same builder, so calls can be chained before build.
     */
    public static final class Builder {
        /**
         * Static, so every Builder shares them and each dispatched operation moves them modulo
         * 128.
         */
        private static int stateA;
        private static int stateB = 1;

        /**
         * Becomes the token id and the RowTable id when no anchor is given.
         */
        private long counter = 0L;
        /**
         * A negative expiry makes the constructor skip its final consistency check; left at -1 it
         * gives a RowTable sequence of -1 + 1 = 0.
         */
        private long expiry = -1L;
        /**
         * Set by withDataD (case 11) and read by the constructor as the key bytes (case 12).
         */
        private byte[] dataA = null;
        /**
         * Set by withDataC (case 6) and read as the padding bytes (case 3).
         */
        private byte[] dataB = null;
        /**
         * Set by withDataB (case 9) and read as the table bytes (case 15).
         */
        private byte[] dataC = null;
        /**
         * Set by withDataA (case 7) and read as the sbox bytes (case 5).
         */
        private byte[] dataD = null;
        /**
         * Set by withRow (case 17); when not null the constructor uses it directly as the
         * RowTable.
         */
        private RowTable row = null;
        /**
         * Returned by case 10; the constructor treats a non-null value as the serialized anchor.
         */
        private byte[] dataE = null;

        private final ScreenSpec spec;
        /**
         * Required on the anchor path, where it supplies the Key2 used to finish the parsed
         * RowTable.
         */
        private KeyType keyType = null;

        // Selects the builder operation from the sum of the two key arguments.
        public static Object dispatch(Object[] args, int first, int second, int third) {
            Object result;
            Builder builder;
            // The bitwise terms add up to 529 * (~first + ~second), which cancels the 530
            // multiples and the 1058, so the case is first + second and third never matters. For
            // example build passes -1094706341 and 1094706342, which sum to 1 and reach
            // createPayload.
            switch ((first * 530) + 1058 + (second * 530) + (~(~third | first) | ~(first | second)) * 529 + (~(first | third) | ~second) * 529) {
                case 1:
                    result = createPayload(args);
                    break;
                case 2:
                    result = getExpiry(args);
                    break;
                case 3:
                    result = getDataB(args);
                    break;
                case 4:
                    result = setCounter(args);
                    break;
                case 5:
                    result = getDataD(args);
                    break;
                case 6:
                    result = storeDataB(args);
                    break;
                // Reached from withDataA (the selectors sum to 7): a copy of the array goes into
                // dataD, which the constructor reads as sbox bytes.
                case 7: {
                    builder = (Builder) args[0];
                    result = builder;
                    byte[] data = (byte[]) args[1];
                    int state = stateB;
                    int flipped = state ^ 0x71;
                    int carry = (state & 0x71) << 1;
                    int next = ((flipped | carry) << 1) - (carry ^ flipped);
                    stateA = next % 128;
                    int parity = next % 2;
                    builder.dataD = ByteUtils.copyOf(data);
                    int current = stateB;
                    int doubled = (current | 0x61) << 1;
                    int negated = -(~current & 0x61 | current & ~0x61);
                    int after = (doubled ^ negated) + ((negated & doubled) << 1);
                    stateA = after % 128;
                    parity = after % 2;
                    break;
                }
                // Returns keyType for the constructor's anchor path (the selectors sum to 8).
                case 8: {
                    Builder target = (Builder) args[0];
                    int state = stateB;
                    int shared = state & 0x51;
                    int merged = -(-(state ^ 0x51 | shared));
                    int next = ((shared | merged) << 1) - (shared ^ merged);
                    stateA = next % 128;
                    int parity = next % 2;
                    result = target.keyType;
                    int bumped = state + 67 - 1;
                    int after = ~bumped + ((bumped & ~0) << 1);
                    stateA = after % 128;
                    parity = after % 2;
                    break;
                }
                case 9:
                    result = storeDataC(args);
                    break;
                // Returns dataE, which the constructor reads as the anchor (the selectors sum to
                // 10).
                case 10: {
                    Builder target = (Builder) args[0];
                    int state = stateB;
                    int shared = state & 0x35;
                    int exclusive = (state | 0x35) & ~shared;
                    int carry = shared << 1;
                    int next = (exclusive & carry) + (exclusive | carry);
                    int reduced = next % 128;
                    stateA = reduced;
                    int parity = next % 2;
                    result = target.dataE;
                    int both = reduced & 0x4b;
                    int either = reduced | 0x4b;
                    int after = ((both | either) << 1) - (both ^ either);
                    stateB = after % 128;
                    parity = after % 2;
                    break;
                }
                // Reached from withDataD (the selectors sum to 11): the array is copied into
                // dataA, which case 12 later returns as key bytes.
                case 11: {
                    builder = (Builder) args[0];
                    result = builder;
                    byte[] data = (byte[]) args[1];
                    int state = stateA;
                    int next = (state & 0x55) + (state | 0x55);
                    stateB = next % 128;
                    int parity = next % 2;
                    builder.dataA = ByteUtils.copyOf(data);
                    int bumped = stateA + 85 - 1;
                    int after = ~bumped + ((bumped & ~0) << 1);
                    stateB = after % 128;
                    parity = after % 2;
                    break;
                }
                // Returns dataA, which the constructor uses as key bytes.
                case 12: {
                    Builder target = (Builder) args[0];
                    int bumped = stateB + 13 - 1;
                    int next = (bumped & ~0) + (bumped | 0xffffffff);
                    int reduced = next % 128;
                    stateA = reduced;
                    int parity = next % 2;
                    result = target.dataA;
                    int after = (reduced & ~0x3b | ~reduced & 0x3b) - ~-(-((reduced & 0x3b) << 1)) - 1;
                    stateB = after % 128;
                    parity = after % 2;
                    break;
                }
                case 13:
                    result = setExpiry(args);
                    break;
                case 14:
                    result = getRow(args);
                    break;
                // Returns dataC, which the constructor uses as table bytes.
                case 15: {
                    Builder target = (Builder) args[0];
                    int state = stateA;
                    int shared = state & 0x69;
                    int merged = -(-(state ^ 0x69 | shared));
                    int next = (shared ^ merged) + ((merged & shared) << 1);
                    stateB = next % 128;
                    int parity = next % 2;
                    result = target.dataC;

                    int now = (int) System.currentTimeMillis();
                    int notNow = ~now;
                    int acc = now & 0 | notNow & ~0;
                    acc = acc & 0xcc125e31 | (~acc & 0xcc125e31 | acc & 0x33eda1ce);
                    acc = (acc | 0xffffffff) & ~(acc & ~0) & ~0 | acc & 0;
                    int flipped = 0x122c01c2 ^ acc;
                    int common = acc & 0x122c01c2;
                    int left = common & flipped | flipped ^ common;
                    common = 0xf7efadce & now;
                    flipped = ~common & (0xf7efadce | now);
                    int right = common & flipped | flipped ^ common;
                    right = ~right & ~0 | right & 0;
                    acc = -(-((left & right | left ^ right) * -252));
                    common = 0xfd5c8150 & acc;
                    acc = common - ~-(-(acc ^ 0xfd5c8150 | common)) - 1;
                    common = acc & 0xf010e938;
                    flipped = (acc ^ 0xf010e938 | common) << 1;
                    int negated = -((0xf010e938 | acc) & ~common);
                    int firstPart = (flipped & negated) + (negated | flipped);
                    int kept = now & ~0;
                    acc = (kept | 0xffffffff) & ~(kept & ~0) & (now | 0xffffffff);
                    flipped = 0x33eda1ce & acc | ~acc & 0xcc125e31;
                    common = acc & 0xcc125e31;
                    acc = common & flipped | flipped ^ common;
                    flipped = 0x29d1f23d & acc | ~acc & 0xd62e0dc2;
                    common = acc & 0xd62e0dc2;
                    acc = common & flipped | flipped ^ common;
                    int zeroed = acc & 0;
                    int complement = ~acc & ~0;
                    left = complement & zeroed | zeroed ^ complement;
                    flipped = notNow & 0xf7efadce | 0x8105231 & now;
                    common = now & 0xf7efadce;
                    right = common & flipped | flipped ^ common;
                    right = ~right & ~0 | right & 0;
                    common = left & right;
                    flipped = (right | left) & ~common;
                    int secondPart = -(-((flipped & common | flipped ^ common) * 252));
                    common = firstPart & secondPart;
                    flipped = (secondPart | firstPart) & ~common;
                    negated = -(-(common << 1));
                    int firstMix = (flipped & negated) + (flipped | negated);

                    int later = (int) System.currentTimeMillis();
                    kept = later & ~0;
                    int notKept = ~kept;
                    acc = later & 0 | (later | 0xffffffff) & notKept & ~0;
                    acc = acc & 0x22dba2dc | 0x22dba2dc ^ acc;
                    left = ~acc & ~0 | acc & 0 | 0xc8200d03;
                    acc = (kept | ~later) & notKept;
                    common = acc & 0x178c5028;
                    flipped = (acc | 0x178c5028) & ~common;
                    right = ~(flipped & common | flipped ^ common);
                    common = left & right;
                    acc = -(-(((left | right) & ~common | common) * -397));
                    common = 0x617cce8a & acc;
                    acc = common - ~-(-(acc ^ 0x617cce8a | common)) - 1 - 1504980391;
                    common = later & 0xc8200d03;
                    flipped = (later | 0xc8200d03) & ~common;
                    flipped = flipped & common | flipped ^ common;
                    int scaled = (flipped & 0x2880008 | flipped ^ 0x2880008) * 397;
                    flipped = (acc ^ scaled | acc & scaled) << 1;
                    negated = -(scaled & ~acc | ~scaled & acc);
                    int secondMix = ((flipped | negated) << 1) - (negated ^ flipped);
                    break;
                }
                case 16:
                    result = getCounter(args);
                    break;
                // Reached from withRow. The row either is stored as given or is wrapped with an id
                // mask built from the spec.
                case 17: {
                    builder = (Builder) args[0];
                    result = builder;
                    RowTable row = (RowTable) args[1];
                    int state = stateA;
                    int shared = state & 0x21;
                    int merged = -(-(state ^ 0x21 | shared));
                    int next = (shared & merged) + (merged | shared);
                    stateB = next % 128;
                    // The parity of the counter decides whether the long that RowTable.dispatch
                    // returns for the row is compared with 0 or with 1.
                    if ((next % 2 == 0 ? 80 : 49) != 80
                            ? ((Long) RowTable.dispatch(new Object[]{row}, 2051393536, -2051393533,
                            System.identityHashCode(row))).longValue() == 0L
                            : ((Long) RowTable.dispatch(new Object[]{row}, 2051393536, -2051393533,
                            System.identityHashCode(row))).longValue() == 1L) {
                        // The mask has every id bit set; with getIdBits() of 20 it is (1 << 20) -
                        // 1 = 1048575.
                        builder.row = new RowTable(row, (1L << builder.spec.getIdBits()) - 1L);
                        int after = stateA + 30 - 1;
                        stateB = after % 128;
                        int parity = after % 2;
                    } else {
                        builder.row = row;
                        int current = stateA;
                        int flipped = current ^ 0x2b;
                        int carry = -(-((current & 0x2b) << 1));
                        int after = (flipped & carry) + (carry | flipped);
                        stateB = after % 128;
                        int parity = after % 2;
                    }
                    int current = stateB;
                    int after = ((current | 0xc) << 1) - (current ^ 0xc) - 0 - 1;
                    stateA = after % 128;
                    int parity = after % 2;
                    break;
                }
                // Case 0, which the constructor uses to fetch the spec, and any unlisted sum land
                // here.
                default:
                    result = getSpec(args);
                    break;
            }
            return result;
        }


        /**
         * Case 16: returns the counter, which the constructor uses as keyId and as the RowTable id
         * when there is no anchor.
         */
        private static Object getCounter(Object[] args) {
            Builder builder = (Builder) args[0];
            int state = stateB;
            int next = (state ^ 0x29) + ((state & 0x29) << 1);
            int reduced = next % 128;
            stateA = reduced;
            int parity = next % 2;
            long result = builder.counter;
            int mixed = reduced & ~0x5b | ~reduced & 0x5b;
            int carry = -(-((reduced & 0x5b) << 1));
            int after = (mixed & carry) + (mixed | carry);
            stateB = after % 128;
            if ((after % 2 != 0 ? 1 : 0) != 0) {
                return result;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }


        /**
         * Case 14: returns the row that withRow stored, or null.
         */
        private static Object getRow(Object[] args) {
            Builder builder = (Builder) args[0];
            int state = stateB;
            int shared = state & 0x19;
            int merged = state ^ 0x19 | shared;
            int next = (shared ^ merged) + ((merged & shared) << 1);
            int reduced = next % 128;
            stateA = reduced;
            int parity = next % 2;
            RowTable row = builder.row;
            int sum = (reduced ^ 0x12) + ((reduced & 0x12) << 1);
            int after = ~sum + ((sum & ~0) << 1);
            stateB = after % 128;
            if ((after % 2 == 0 ? 14 : 13) == 13) {
                return row;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }


        /**
         * Case 13: the argument is taken as any Number and stored as its long value, so a boxed
         * Long from withExpiry works as well as other numeric boxes.
         */
        private static Object setExpiry(Object[] args) {
            Builder builder = (Builder) args[0];
            long value = ((Number) args[1]).longValue();
            int state = stateA;
            int mixed = state & ~0x73 | ~state & 0x73;
            int carry = -(-((state & 0x73) << 1));
            int next = ((mixed | carry) << 1) - (carry ^ mixed);
            stateB = next % 128;
            int marker = next % 2 == 0 ? 61 : 19;
            builder.expiry = value;
            if (marker == 61) {
                try {
                    int quotient = 21 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return builder;
        }


        /**
         * Case 9: stores a copy of the buffer in dataC and returns the builder for chaining.
         */
        private static Object storeDataC(Object[] args) {
            Builder builder = (Builder) args[0];
            int one = 1;
            byte[] buffer = (byte[]) args[1];

            int stateFlag = stateB;
            int next = (stateFlag ^ 0x6b) + ((stateFlag & 0x6b) << 1);
            stateA = next % 128;
            int marker = next % 2 != 0 ? 77 : 49;
            byte[] copy = ByteUtils.copyOf(buffer);
            if (marker == 49) {
                builder.dataC = copy;
                int current = stateB;
                int after = (current & 0x3c) + (current | 0x3c) - 0 - 1;
                stateA = after % 128;
                if ((after % 2 != 0 ? 0 : one) != 0) {
                    return builder;
                }
                try {
                    int quotient = 27 / 0;
                    return builder;
                } catch (Throwable e) {
                    throw e;
                }
            }
            builder.dataC = copy;
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }


        /**
         * Case 6, reached from withDataC: the builder's identity hash feeds the arithmetic below,
         * and the buffer copy goes into dataB.
         */
        private static Object storeDataB(Object[] args) {
            Builder builder = (Builder) args[0];
            byte[] buffer = (byte[]) args[1];

            int hash = System.identityHashCode(builder);
            int zeroed = hash & 0;
            int inverted = ~(hash & ~0) & (hash | 0xffffffff) & ~0;
            int acc = zeroed & inverted | zeroed ^ inverted;
            acc = acc & 0xa1630a9c | 0xa1630a9c ^ acc;
            acc = acc & 0x30b5e87a | (acc & 0xcf4a1785 | ~acc & 0x30b5e87a);
            acc = -(-(((~acc & ~0 | acc & 0) & ~0 | acc & 0) * 433));
            acc = -(~acc & ~0 | acc & 0);
            acc = (0xeb8607c4 & acc) + (acc | 0xeb8607c4);
            int firstPart = (acc & ~0) + (acc | 0xffffffff);
            int flipped = 0xcf4a1785 ^ hash;
            int common = 0xcf4a1785 & hash;
            acc = common & flipped | flipped ^ common;
            int kept = acc & ~0;
            acc = (~acc | kept) & (~(kept & ~0) & (kept | 0xffffffff));
            int spread = ~acc & 0xa1630a9c | 0x5e9cf563 & acc;
            int overlap = acc & 0xa1630a9c;
            int secondPart = -(-((overlap & spread | spread ^ overlap) * -433));
            int total = (firstPart ^ secondPart) + ((firstPart & secondPart) << 1);
            int masked = 0xa1630a9c & hash;
            acc = (hash | 0xa1630a9c) & ~masked | masked;
            zeroed = acc & 0;
            int complement = (~acc & ~0 | zeroed) & ~0;
            acc = complement & zeroed | zeroed ^ complement;
            overlap = acc & 0x81420284;
            spread = (acc | 0x81420284) & ~overlap;
            int thirdPart = -(-((spread & overlap | spread ^ overlap) * 433));
            overlap = total & thirdPart;
            spread = -(-(thirdPart ^ total | overlap));
            total = ((overlap | spread) << 1) - (spread ^ overlap);
            int hashAgain = System.identityHashCode(builder);
            masked = 0xcbfe531e & hashAgain;
            acc = masked | ~masked & (0xcbfe531e | hashAgain);
            acc = (acc | 0xffffffff) & ~(acc & ~0) & ~0 | acc & 0;
            spread = ~acc & 0xbc4e1beb | 0x43b1e414 & acc;
            overlap = acc & 0xbc4e1beb;
            acc = -(-((overlap & spread | spread ^ overlap) * 398));
            spread = ~acc & 0x82dabb45 | 0x7d2544ba & acc;
            overlap = -(-((acc & 0x82dabb45) << 1));
            acc = (spread & overlap) + (overlap | spread);
            int low = acc & 0xb40ae1f2;
            kept = hashAgain & ~0;
            int negated = (kept | ~hashAgain) & (kept & 0 | ~kept & ~0);
            flipped = 0xcbfe531e ^ negated;
            common = negated & 0xcbfe531e;
            negated = common & flipped | flipped ^ common;
            zeroed = negated & 0;
            complement = (negated | 0xffffffff) & ~(negated & ~0) & ~0;
            negated = complement & zeroed | zeroed ^ complement | 0x884e130a;
            flipped = negated ^ 0x340008e1;
            common = negated & 0x340008e1;
            int fourthPart = -(-((common & flipped | flipped ^ common) * 398));
            int combined = low + (0xb40ae1f2 ^ acc | low) - (~fourthPart & ~0 | fourthPart & 0) - 1;

            // This copy is what case 3 later hands to the constructor as padding bytes.
            builder.dataB =
                    ByteUtils.copyOf(buffer);

            int current = stateA;
            int shared = current & 0x4f;
            int next = shared - ~(current ^ 0x4f | shared) - 1;
            stateB = next % 128;
            if ((next % 2 == 0 ? 56 : 93) != 56) {
                return builder;
            }
            try {
                int quotient = 52 / 0;
                return builder;
            } catch (Throwable e) {
                throw e;
            }
        }


        /**
         * Case 5: returns dataD, the constructor's sbox bytes.
         */
        private static Object getDataD(Object[] args) {
            Builder builder = (Builder) args[0];
            int state = stateB;
            int shared = state & 0x17;
            int next = shared + (state ^ 0x17 | shared);
            stateA = next % 128;
            int parity = next % 2;
            byte[] data = builder.dataD;
            int sum = (state & 0x64) + (state | 0x64);
            int after = ~sum + ((sum & ~0) << 1);
            stateA = after % 128;
            if ((after % 2 == 0 ? 1 : 0) == 1) {
                return data;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }


        /**
         * Case 4: stores the counter as a long and returns the builder.
         */
        private static Object setCounter(Object[] args) {
            Builder builder = (Builder) args[0];
            long input = ((Number) args[1]).longValue();

            int state = stateA;
            int next = (state & ~5 | ~state & 5) + ((state & 5) << 1);
            stateB = next % 128;
            int parity = next % 2;
            builder.counter = input;
            int bumped = state + 51 - 1;
            int after = ~bumped + ((bumped & ~0) << 1);
            stateB = after % 128;
            if ((after % 2 == 0 ? 89 : 91) != 89) {
                return builder;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }


        /**
         * Case 3: returns dataB, the constructor's padding bytes.
         */
        private static Object getDataB(Object[] args) {
            int zero = 0;
            Builder builder = (Builder) args[0];
            int bumped = stateB + 20;
            int next = (bumped & ~0) + (bumped | 0xffffffff);
            int reduced = next % 128;
            stateA = reduced;
            int marker = next % 2 != 0 ? 72 : 5;
            byte[] raw = builder.dataB;
            if (marker != 5) {
                try {
                    int quotient = 53 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            }
            int after = (reduced & 0x15) + (reduced | 0x15);
            stateB = after % 128;
            if ((after % 2 != 0 ? 96 : zero) != 0) {
                return raw;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }


        /**
         * Case 2: returns expiry boxed as a Long, which the constructor unboxes.
         */
        private static Object getExpiry(Object[] args) {
            Builder builder = (Builder) args[0];
            int state = stateB;
            int flipped = state ^ 0xf;
            int carry = -(-((state & 0xf) << 1));
            int next = (flipped ^ carry) + ((carry & flipped) << 1);
            stateA = next % 128;
            if ((next % 2 != 0 ? 60 : 11) == 11) {
                return builder.expiry;
            }
            long expiry = builder.expiry;
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }


        /**
         * Case 1: builds the token, so every length and range check in the private constructor
         * runs at build time and its exceptions reach the caller of build.
         */
        private static Object createPayload(Object[] args) {
            Builder builder = (Builder) args[0];
            SealedPayload2 token = new SealedPayload2(builder);
            int state = stateB;
            int shared = state & 0x2d;
            int next = ((state | 0x2d) & ~shared) + (shared << 1);
            stateA = next % 128;
            if ((next % 2 != 0 ? 16 : 10) == 10) {
                return token;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }


        /**
         * Default case: returns the spec given to the Builder constructor.
         */
        private static Object getSpec(Object[] args) {
            Builder builder = (Builder) args[0];
            int state = stateA;
            int shared = state & 0x67;
            int next = shared + (state ^ 0x67 | shared);
            int reduced = next % 128;
            stateB = reduced;
            int marker = next % 2 == 0 ? 66 : 61;
            ScreenSpec spec = builder.spec;
            if (marker != 61) {
                try {
                    int quotient = 94 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            }
            int doubled = (reduced ^ 7 | reduced & 7) << 1;
            int negated = -(~reduced & 7 | reduced & ~7);
            int after = (doubled ^ negated) + ((negated & doubled) << 1);
            stateA = after % 128;
            if ((after % 2 != 0 ? 0 : 1) != 1) {
                try {
                    int quotient = 31 / 0;
                    return spec;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return spec;
        }


        /**
         * The selectors sum to 1, which reaches createPayload.
         */
        public final SealedPayload2 build() {
            return (SealedPayload2) dispatch(new Object[]{this},
                    -1094706341, 1094706342, System.identityHashCode(this));
        }



        /**
         * The selectors sum to 17, the row case.
         */
        public final Builder withRow(RowTable row) {
            return (Builder) dispatch(new Object[]{this, row},
                    -853626724, 853626741, System.identityHashCode(this));
        }



        /**
         * The selectors sum to 7, so this array ends up in dataD and becomes the sbox bytes.
         */
        public final Builder withDataA(byte[] dataA) {
            return (Builder) dispatch(new Object[]{this, dataA},
                    541367745, -541367738, System.identityHashCode(this));
        }



        /**
         * The selectors sum to 9, so this array ends up in dataC and becomes the table bytes.
         */
        public final Builder withDataB(byte[] dataB) {
            return (Builder) dispatch(new Object[]{this, dataB},
                    1559136872, -1559136863, System.identityHashCode(this));
        }



        /**
         * The selectors sum to 6, so this array ends up in dataB and becomes the padding bytes.
         */
        public final Builder withDataC(byte[] dataC) {
            return (Builder) dispatch(new Object[]{this, dataC},
                    -1045780015, 1045780021, System.identityHashCode(this));
        }



        /**
         * The selectors sum to 11, so this array ends up in dataA and becomes the key bytes.
         */
        public final Builder withDataD(byte[] dataD) {
            return (Builder) dispatch(new Object[]{this, dataD},
                    1893228815, -1893228804, System.identityHashCode(this));
        }



        /**
         * The selectors sum to 13; the long is boxed so it fits the Object[] argument list.
         */
        public final Builder withExpiry(long expiry) {
            return (Builder) dispatch(new Object[]{this, Long.valueOf(expiry)},
                    -1807061505, 1807061518, System.identityHashCode(this));
        }



        /**
         * The selectors sum to 4, which reaches setCounter.
         */
        public final Builder withCounter(long counter) {
            return (Builder) dispatch(new Object[]{this, Long.valueOf(counter)},
                    -2053280354, 2053280358, System.identityHashCode(this));
        }

        /**
         * The spec is the only required input; all other fields keep their defaults until a with
         * method changes them.
         */
        public Builder(ScreenSpec spec) {
            this.spec = spec;
        }
    }

    /**
     * Reads the builder only through dispatch. Each selector pair's sum names the field it
     * fetches, and the third argument, the current time, has no effect.
     */
    private SealedPayload2(Builder builder) {
        // The selectors sum to 0, which reaches getSpec, and the spec's kind goes to NamedToken
        // with true.
        super(true, ((ScreenSpec) Builder.dispatch(new Object[]{builder},
                567610506, -567610506, (int) System.currentTimeMillis())).getKind());

        this.spec = (ScreenSpec)
                Builder.dispatch(new Object[]{builder},
                        567610506, -567610506, (int) System.currentTimeMillis());

        // A null spec leads to the NullPointerException branch at the end.
        if (null != this.spec) {
            // Every one of the four byte fields must be exactly this many bytes.
            int keyBytesPerHalf = this.spec.getFieldLength();
            // The selectors sum to 10, which returns dataE and is treated as a serialized anchor.
            byte[] anchor = (byte[]) Builder.dispatch(new Object[]{builder},
                    52693799, -52693789, (int) System.currentTimeMillis());

            if (null != anchor) {
                // The selectors sum to 8, so a keyType is required before an anchor can be parsed;
                // without one a NullPointerException is thrown.
                if ((KeyType) Builder.dispatch(new Object[]{builder},
                        -609291461, 609291469, (int) System.currentTimeMillis()) != null) {
                    int keyBits = this.spec.getIdBits();
                    // The id bit count is rounded up to whole bytes: 16 bits give 2 bytes, 17 to
                    // 24 bits give 3.
                    int idByteLength = (7 + keyBits) / 8;
                    this.keyId = ByteUtils.readLong(anchor, idByteLength);

                    // The id read from the anchor must fit in the spec's id bits, or an
                    // IllegalArgumentException is thrown.
                    if (ByteUtils.isInRange(keyBits, this.keyId)) {
                        // With a 3-byte id and a field length of 16, the fields start at offsets
                        // 3, 19, 35 and 51, and the RowTable bytes run from 67 to the end.
                        int pos = idByteLength;
                        this.keyBytes = ByteUtils.slice(anchor, pos, keyBytesPerHalf);
                        pos += keyBytesPerHalf;

                        this.paddingBytes = ByteUtils.slice(anchor, pos, keyBytesPerHalf);
                        pos += keyBytesPerHalf;

                        this.tableBytes = ByteUtils.slice(anchor, pos, keyBytesPerHalf);
                        pos += keyBytesPerHalf;

                        this.sboxBytes = ByteUtils.slice(anchor, pos, keyBytesPerHalf);
                        pos += keyBytesPerHalf;

                        byte[] ciphertext = ByteUtils.slice(anchor, pos, anchor.length - pos);
                        try {
                            // The remaining bytes are deserialized as a RowTable, then finished by
                            // RowTable.dispatch together with the Key2 that KeyType.dispatch gives
                            // for the builder's keyType.
                            RowTable rawRow = (RowTable) ByteUtils.deserialize(ciphertext, RowTable.class);
                            KeyType builtType = (KeyType)
                                    Builder.dispatch(new Object[]{builder}, -609291461, 609291469, (int) System.currentTimeMillis());
                            this.rowTable = (RowTable)
                                    RowTable.dispatch(new Object[]{rawRow, (Key2) KeyType.dispatch(new Object[]{builtType}, 1492631209, -1492631208, System.identityHashCode(builtType))}, 1826821335, -1826821335, System.identityHashCode(rawRow));
                            // Every final field is set on this path, so it returns before the
                            // builder-field path below.
                            return;
                        } catch (IOException e) {
                            // Both checked failures become IllegalArgumentException with the same
                            // message and the original as cause.
                            throw new IllegalArgumentException(e.getMessage(), e);
                        } catch (ClassNotFoundException e) {
                            throw new IllegalArgumentException(e.getMessage(), e);
                        }
                    } else {
                        // Reached when the parsed id is out of range for the spec's id bits.
                        int[] data = {};
                        int length = 19 - Color.alpha(0);
                        Object[] decoded = new Object[1];
                        decodeString(data, length, decoded);
                        throw new IllegalArgumentException(((String) decoded[0]).intern());
                    }
                } else {
                    // Reached when an anchor is given without a keyType.
                    int[] data = {};
                    int length = 12 - Color.red(0);
                    Object[] decoded = new Object[1];
                    decodeString(data, length, decoded);
                    throw new NullPointerException(((String) decoded[0]).intern());
                }
            } else {
                // With no anchor the id is the builder's counter (the selectors sum to 16).
                this.keyId = (long) Builder.dispatch(new Object[]{builder}, 732511223, -732511207, (int) System.currentTimeMillis());
            }

            // The selectors sum to 12, giving dataA. A non-null array must match the field length
            // exactly and is kept as given; null yields a zero-filled array.
            byte[] keyParam = (byte[]) Builder.dispatch(new Object[]{builder}, -864727858, 864727870, (int) System.currentTimeMillis());
            if (null != keyParam) {
                if (keyParam.length == keyBytesPerHalf) {
                    this.keyBytes = keyParam;
                } else {
                    int[] data = {};
                    int length = TextUtils.indexOf("", '0') + 55;
                    Object[] decoded = new Object[1];
                    decodeString(data, length, decoded);
                    throw new IllegalArgumentException(((String) decoded[0]).intern());
                }
            } else {
                this.keyBytes = new byte[keyBytesPerHalf];
            }

            // The selectors sum to 3 (dataB), with the same length rule and zero-filled default.
            byte[] paddingParam = (byte[]) Builder.dispatch(new Object[]{builder}, 21350802, -21350799, (int) System.currentTimeMillis());
            if (null != paddingParam) {
                if (paddingParam.length == keyBytesPerHalf) {
                    this.paddingBytes = paddingParam;
                } else {
                    int[] data = {};
                    long threadTime = SystemClock.currentThreadTimeMillis();
                    int length = 54 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1);
                    Object[] decoded = new Object[1];
                    decodeString(data, length, decoded);
                    throw new IllegalArgumentException(((String) decoded[0]).intern());
                }
            } else {
                this.paddingBytes = new byte[keyBytesPerHalf];
            }

            // The selectors sum to 15 (dataC); tableParam is used again below when choosing how to
            // build the RowTable.
            byte[] tableParam = (byte[]) Builder.dispatch(new Object[]{builder}, -601842640, 601842655, (int) System.currentTimeMillis());
            if (null != tableParam) {
                if (tableParam.length == keyBytesPerHalf) {
                    this.tableBytes = tableParam;
                } else {
                    int[] data = {};
                    int length = 51 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
                    Object[] decoded = new Object[1];
                    decodeString(data, length, decoded);
                    throw new IllegalArgumentException(((String) decoded[0]).intern());
                }
            } else {
                this.tableBytes = new byte[keyBytesPerHalf];
            }

            // The selectors sum to 5 (dataD), with the same length rule and zero-filled default.
            byte[] sboxParam = (byte[]) Builder.dispatch(new Object[]{builder}, 2030712146, -2030712141, (int) System.currentTimeMillis());
            if (null != sboxParam) {
                if (sboxParam.length == keyBytesPerHalf) {
                    this.sboxBytes = sboxParam;
                } else {
                    int[] data = {};
                    int length = 45 - KeyEvent.normalizeMetaState(0);
                    Object[] decoded = new Object[1];
                    decodeString(data, length, decoded);
                    throw new IllegalArgumentException(((String) decoded[0]).intern());
                }
            } else {
                this.sboxBytes = new byte[keyBytesPerHalf];
            }

            // The builder's row comes first. Next, if the counter fits the id bits and both table
            // and key arrays were given, a RowTable is built from them. Otherwise a RowTable is
            // made from expiry + 1.
            RowTable directRow = (RowTable) Builder.dispatch(new Object[]{builder}, -5927329, 5927343, (int) System.currentTimeMillis());
            if (null != directRow) {
                this.rowTable = directRow;
            } else if (ByteUtils.isInRange(this.spec.getIdBits(), (long) Builder.dispatch(new Object[]{builder}, 732511223, -732511207, (int) System.currentTimeMillis()))
                    && null != tableParam && null != keyParam) {
                this.rowTable = new RowTable(this.spec, (long) Builder.dispatch(new Object[]{builder}, 732511223, -732511207, (int) System.currentTimeMillis()), tableParam, keyParam);
            } else {
                // The default expiry of -1 gives sequence 0; an expiry of 41 gives 42.
                long seqNumber = 1 + (long) Builder.dispatch(new Object[]{builder}, -1021974347, 1021974349, (int) System.currentTimeMillis());
                this.rowTable = new RowTable(seqNumber);
            }

            // A non-negative expiry must equal the long that RowTable.dispatch returns for the
            // final row; any mismatch is rejected, and a negative expiry skips the check.
            if (((long) Builder.dispatch(new Object[]{builder}, -1021974347, 1021974349, (int) System.currentTimeMillis()) >= 0)
                    && ((long) Builder.dispatch(new Object[]{builder}, -1021974347, 1021974349, (int) System.currentTimeMillis())
                    != (long) RowTable.dispatch(new Object[]{this.rowTable}, 2051393536, -2051393533, System.identityHashCode(this.rowTable)))) {
                int[] data = {};
                long actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                int length = 40 - (actionTimeout < 0L ? -1 : actionTimeout == 0L ? 0 : 1);
                Object[] decoded = new Object[1];
                decodeString(data, length, decoded);
                throw new IllegalArgumentException(((String) decoded[0]).intern());
            }
        } else {
            // Reached when the builder's spec is null.
            int[] data = {};
            int length = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 14;
            Object[] decoded = new Object[1];
            decodeString(data, length, decoded);
            throw new NullPointerException(((String) decoded[0]).intern());
        }
    }

    /**
     * Returns the spec the token was built with; the counter updates do not change it.
     */
    public final ScreenSpec getSpec() {
        int counter = tempIndex;
        int next = counter + 119;
        tempStep = next % 128;
        int parity = next % 2;
        ScreenSpec spec = this.spec;
        int after = counter + 93;
        tempStep = after % 128;
        parity = after % 2;
        return spec;
    }

    /**
     * Holds the monitor so the fields and rowTable are read together; output passes through
     * PayloadSealer.dispatch.
     */
    public final byte[] serialize() {
        synchronized (this) {
            // The layout matches the anchor parse in the constructor: id, then key, padding, table
            // and sbox bytes, each fieldLength long.
            int fieldLength = spec.getFieldLength();
            int idByteLength = (spec.getIdBits() + 7) / 8;
            int paddingOffset = idByteLength + fieldLength;
            int tableOffset = paddingOffset + fieldLength;
            int sboxOffset = tableOffset + fieldLength;
            // The total is idByteLength + 4 * fieldLength; a 3-byte id with 16-byte fields gives
            // 67 bytes.
            byte[] buffer = new byte[fieldLength + sboxOffset];
            ByteUtils.write(buffer, ByteUtils.toBytes(keyId, idByteLength), 0);
            ByteUtils.write(buffer, keyBytes, idByteLength);
            ByteUtils.write(buffer, paddingBytes, paddingOffset);
            ByteUtils.write(buffer, tableBytes, tableOffset);
            ByteUtils.write(buffer, sboxBytes, sboxOffset);
            try {
                // The field buffer and the serialized RowTable are passed together; the selectors
                // and the time argument pick the PayloadSealer operation.
                return (byte[]) PayloadSealer.dispatch(new Object[]{buffer, ByteUtils.serialize(rowTable)}, -1752942012,
                        1752942013, (int) System.currentTimeMillis());
            } catch (IOException e) {
                // An IOException from serializing the row becomes an IllegalStateException whose
                // message is a decoded prefix plus the original message.
                StringBuilder builder = new StringBuilder();
                int[] data = {};
                int length = 28 - MotionEvent.axisFromString("");
                Object[] decoded = new Object[1];
                decodeString(data, length, decoded);
                String message = builder.append(((String) decoded[0]).intern()).append(e.getMessage()).toString();
                throw new IllegalStateException(message, e);
            }
        }
    }

    /**
     * Locks the token and then calls serialize, which locks it again; Java monitors are reentrant,
     * so the nested lock does not block.
     */
    @Override
    public final byte[] getBytes() throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = serialize();
        }
        return bytes;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the compiler allows the throw,
        // while the actual throwable, checked or not, passes through unchanged; the return type
        // lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
