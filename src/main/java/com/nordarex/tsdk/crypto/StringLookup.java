/*
 * Builds text labels from a tag class and a tag number, and decryptInto produces the label's fixed
 * parts at run time. decryptInto turns each input character into a long through a helper found by
 * reflection on a class from MethodCache and masks it with key. It then calls a second reflected
 * helper that shares the same DecodeState. Both Method objects are stored in MethodCache.cache
 * under fixed integer keys, so each is looked up once. buildName produces the helper names from
 * keyBytes, and the static counters here are stepped without affecting any result.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class StringLookup {
    /**
     * initKeys replaces this with an empty array during class initialization.
     */
    private static byte[] keyBytes = null;

    /**
     * initKeys sets this to 227. 227 & 5 is 1, so the first lookup in decryptInto passes start 1,
     * offset -1 and count 0 to buildName.
     */
    private static int keyOffset;
    private static int counterA;
    private static int counterB;

    private static int indexA;
    private static int indexB;

    /**
     * XORed with a fixed constant and then applied to every long the first helper returns.
     */
    private static long key;

    static {
        keyOffset = 0;
        // Runs after keyOffset is zeroed and sets it to 227, so the zero does not last.
        initKeys();
        counterA = 0;
        counterB = 1;
        indexA = 0;
        indexB = 1;
        key = -6172227894820055205L;
    }

    static void initKeys() {
        keyBytes = new byte[]{};
        keyOffset = 227;

    }

    // Builds a method name from keyBytes for the reflective lookups in decryptInto
    private static void buildName(int start, int offset, byte count, Object[] out) {
        byte[] table = keyBytes;
        int index = offset + 4;
        // The first byte is 98 - start, and each later byte subtracts the next table entry,
        // starting at index offset + 5.
        int value = 98 - start;
        // Every call here passes count 0, so size is 1 and the loop writes one byte and returns
        // before reading the table.
        int size = count * 3 + 1;
        byte[] result = new byte[size];
        int written;
        if (table == null) {
            value += -size;
            written = 0;
        } else {
            written = 0;
        }
        while (true) {
            int nextWritten = written + 1;
            result[written] = (byte) value;
            if (nextWritten == size) {
                // This String constructor makes each char from one byte, with that byte as its low
                // eight bits and a zero high byte.
                out[0] = new String(result, 0);
                return;
            }
            index++;
            value += -table[index];
            written = nextWritten;
        }
    }

    // Decodes an obfuscated string; the per-character helpers are resolved by reflection and cached
    private static void decryptInto(String hex, int seed, Object[] out) {
        try {
            // A non-null hex gives 23 and is split into its chars.
            char[] chars = (char[]) ((hex != null ? 23 : 45) != 23 ? hex : hex.toCharArray());
            DecodeState s = new DecodeState();
            s.seed = seed;
            int length = chars.length;
            // One long per input character: filled in the first pass, narrowed to chars in the
            // second.
            long[] masks = new long[length];
            s.pos = 0;
            Throwable failure;
            while (true) {
                // pos is re-read on each pass but never advanced in this method; the loop ends
                // only once a helper sharing s moves pos past the input.
                int pos = s.pos;
                if (pos < chars.length) {
                    char c = chars[pos];
                    Map cache;
                    long mask;
                    try {
                        Object[] callArgs = new Object[3];
                        callArgs[2] = s;
                        callArgs[1] = s;
                        callArgs[0] = (int) c;
                        cache = MethodCache.cache;
                        // The first helper takes the character code and the DecodeState twice and
                        // returns a long. It is resolved on first use and then reused from the
                        // cache.
                        Object method = cache.get(-948056705);
                        if (method == null) {
                            Class helperClass = (Class) MethodCache.classFor(69
                                    - (ViewConfiguration.getEdgeSlop() >> 16),
                                    (char) (32226 - TextUtils.getOffsetBefore("", 0)),
                                    (android.os.Process.myTid() >> 22) + 934);
                            byte low = (byte) (keyOffset & 5);
                            byte negatedLow = (byte) -low;
                            Object[] nameOut = new Object[1];
                            buildName(low, negatedLow, (byte) (negatedLow + 1), nameOut);
                            method = helperClass.getMethod((String) nameOut[0], int.class, Object.class, Object.class);
                            cache.put(-948056705, method);
                        }
                        mask = (Long) ((Method) method).invoke(null, callArgs);
                    } catch (Throwable caught) {
                        failure = caught;
                        break;
                    }
                    masks[pos] = mask ^ (key ^ 0x34278295192ff578L);
                    try {
                        Object[] callArgs = new Object[2];
                        callArgs[1] = s;
                        callArgs[0] = s;
                        // Both passes look up the second helper under this key, so whichever pass
                        // runs first resolves it.
                        Object method = cache.get(-1317872680);
                        if (method == null) {
                            Class helperClass = (Class) MethodCache.classFor((byte) KeyEvent.getModifierMetaStateMask()
                                    + 47, (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 43185), 1106 - Color.green(0));
                            byte zero = (byte) 0;
                            byte minusOne = (byte) (zero - 1);
                            Object[] nameOut = new Object[1];
                            buildName(zero, minusOne, (byte) (minusOne + 1), nameOut);
                            method = helperClass.getMethod((String) nameOut[0], Object.class, Object.class);
                            cache.put(-1317872680, method);
                        }
                        ((Method) method).invoke(null, callArgs);
                    } catch (Throwable caught) {
                        failure = caught;
                        break;
                    }
                    int next = counterA + 109;
                    counterB = next % 128;
                    int parity = next % 2;
                    continue;
                }
                char[] result = new char[length];
                s.pos = 0;
                while (true) {
                    int index = s.pos;
                    // When pos reaches the input length, the collected chars become the result.
                    if ((index < chars.length ? 67 : 85) == 85) {
                        out[0] = new String(result);
                        return;
                    }
                    int next = counterA + 15;
                    counterB = next % 128;
                    int parity = next % 2;
                    // The cast keeps only the low 16 bits of each stored long.
                    result[index] = (char) (int) masks[index];
                    try {
                        Object[] callArgs = new Object[2];
                        callArgs[1] = s;
                        callArgs[0] = s;
                        Map cache = MethodCache.cache;
                        Object method = cache.get(-1317872680);
                        if (method == null) {
                            float scrollFriction = ViewConfiguration.getScrollFriction();
                            Class helperClass = (Class) MethodCache.classFor((scrollFriction > 0.0F ? 1
                                    : scrollFriction == 0.0F ? 0 : -1) + 45,
                                    (char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 43184),
                                    (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 1106);
                            byte zero = (byte) 0;
                            byte minusOne = (byte) (zero - 1);
                            Object[] nameOut = new Object[1];
                            buildName(zero, minusOne, (byte) (minusOne + 1), nameOut);
                            method = helperClass.getMethod((String) nameOut[0], Object.class, Object.class);
                            cache.put(-1317872680, method);
                        }
                        ((Method) method).invoke(null, callArgs);
                    } catch (Throwable caught) {
                        failure = caught;
                        break;
                    }
                }
                break;
            }
            // Method.invoke wraps a helper's exception in InvocationTargetException, so the cause
            // is thrown when present. Other failures, such as a missing method, are thrown as they
            // are.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Builds a label from a tag class (64, 128, 192 or other) and a tag number; the text parts are decoded at run time
    public static String formatPair(int tagClass, int tagNumber) {
        int next = indexA + 5;
        indexB = next % 128;
        int parity = next % 2;
        // Each tag-class branch uses its own pair of seeds: one for the text before tagNumber and
        // one for the text after it.
        if (tagClass != 64) {
            StringBuilder builder;
            Object suffix;
            if (tagClass != 128) {
                if (tagClass != 192) {
                    builder = new StringBuilder();
                    int prefixSeed = View.combineMeasuredStates(0, 0) + 64661;
                    Object[] prefix = new Object[1];
                    decryptInto("", prefixSeed, prefix);
                    // intern returns the pooled copy of each decoded part.
                    builder.append(((String) prefix[0]).intern());
                    builder.append(tagNumber);
                    int suffixSeed = 44789 - TextUtils.indexOf("", "");
                    Object[] suffixOut = new Object[1];
                    decryptInto("", suffixSeed, suffixOut);
                    suffix = suffixOut[0];
                } else {
                    builder = new StringBuilder();
                    int prefixSeed = 33713 - KeyEvent.normalizeMetaState(0);
                    Object[] prefix = new Object[1];
                    decryptInto("", prefixSeed, prefix);
                    builder.append(((String) prefix[0]).intern());
                    builder.append(tagNumber);
                    int suffixSeed = TextUtils.lastIndexOf("", '0') + 44790;
                    Object[] suffixOut = new Object[1];
                    decryptInto("", suffixSeed, suffixOut);
                    suffix = suffixOut[0];
                }
            } else {
                builder = new StringBuilder();
                int prefixSeed = 18539 - (ViewConfiguration.getEdgeSlop() >> 16);
                Object[] prefix = new Object[1];
                decryptInto("", prefixSeed, prefix);
                builder.append(((String) prefix[0]).intern());
                builder.append(tagNumber);
                int suffixSeed = 44788 - android.os.Process.getGidForName("");
                Object[] suffixOut = new Object[1];
                decryptInto("", suffixSeed, suffixOut);
                suffix = suffixOut[0];
            }
            // Shared tail for every tag class other than 64.
            return builder.append(((String) suffix).intern()).toString();
        }
        StringBuilder builder = new StringBuilder();
        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
        int prefixSeed = (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 59951;
        Object[] prefix = new Object[1];
        decryptInto("", prefixSeed, prefix);
        StringBuilder withNumber = builder.append(((String) prefix[0]).intern()).append(tagNumber);
        int suffixSeed = 44789 - (ViewConfiguration.getTapTimeout() >> 16);
        Object[] suffixOut = new Object[1];
        decryptInto("", suffixSeed, suffixOut);
        String s = withNumber.append(((String) suffixOut[0]).intern()).toString();
        int after = indexA + 47;
        indexB = after % 128;
        int afterParity = after % 2;
        return s;
    }

    public static String formatSource(Source3 f) {
        int next = indexB + 99;
        indexA = next % 128;
        int parity = next % 2;
        // The source's flags serve as the tag class and its tag as the number. Flags other than
        // 64, 128 or 192 take the general branch.
        String s = formatPair(f.getFlags(), f.getTag());
        int after = indexB + 101;
        indexA = after % 128;
        int afterParity = after % 2;
        return s;
    }

    /**
     * Rethrows checked and unchecked throwables unwrapped so decryptInto needs no throws clause.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
