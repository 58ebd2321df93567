/*
 * Recovers text through a digraph substitution over a character table, and forwards data to an
 * encryptor held by each instance. decode builds the table and its row width through methods found
 * by reflection and cached in ReflectionCache.methods. It then replaces each pair of input
 * characters from that table and XORs the output with a fixed mask. unpackCipher builds the
 * reflected method names from keyBytes, which the static initializer sets. parse must run before
 * send, because parse is the only place encryptor is assigned; static counters advanced modulo 128
 * choose branches across calls.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

public final class StringDecryptor4 {
    /**
     * Running-sum deltas for unpackCipher. initKeyBytes replaces this null during class
     * initialization.
     */
    private static byte[] keyBytes = null;
    private static int keyOffset = 0;

    static {
        initKeyBytes();
    }

    /**
     * Branch counters that each step rewrites modulo 128. decode only does its work when
     * decodeCounterB + 117 is even, for example 1 + 117 = 118 on first use.
     */
    private static int decodeCounterA = 0;
    private static int decodeCounterB = 1;
    /**
     * send, virtualValue and parse each step these two, writing one from the other modulo 128.
     */
    private static int phase = 0;
    private static int phaseNext = 1;

    /**
     * Passed through the same reflected char method as the table to yield width, the number of
     * columns in each table row.
     */
    private static char marker = '\u59ca';
    /**
     * Source for the lookup table. Each char is remapped through the reflected method into a new
     * buffer before decode indexes it.
     */
    private static char[] chars = new char[]{};

    /**
     * Assigned only by parse and dereferenced by send.
     */
    private Encryptor encryptor;

    // Decodes the cipher text pairwise against the character table and stores the result in result[0].
    private static void decode(byte shift, String input, int length, Object[] result) {
        try {
            int counter = decodeCounterB + 117;
            decodeCounterA = counter % 128;
            if (counter % 2 == 0) {
                char[] cipher = input == null ? null : input.toCharArray();
                // Holds the current pair, its position, and the row and column fields that the
                // loop reads after each reflected call.
                UiMessageCallbackKtWhenMappings state = new UiMessageCallbackKtWhenMappings();
                char[] table = StringDecryptor4.chars;
                Throwable failure;
                // A failure in any reflected call leaves this block with failure set, skipping the
                // normal return and reaching the rethrow below.
                decoding: {
                    if ((table != null ? 10 : 74) == 10) {
                        int count = table.length;
                        char[] buffer = new char[count];
                        int next = decodeCounterA + 83;
                        decodeCounterB = next % 128;
                        int parity = next % 2;
                        for (int index = 0; index < count; index++) {
                            char encoded = table[index];
                            char mapped;
                            try {
                                Object[] args = {(int) encoded};
                                Map methods = ReflectionCache.methods;
                                // The Method is resolved once and cached under this key. The width
                                // lookup below uses the same key, so whichever runs first fills
                                // the cache for both.
                                Object method = methods.get(-2089971396);
                                if (method == null) {
                                    int nameLength = TextUtils.indexOf("", "") + 38;
                                    char key = (char) (58891 - android.os.Process.getGidForName(""));
                                    long threadTime = SystemClock.currentThreadTimeMillis();
                                    Class type = (Class) ReflectionCache.loadClass(nameLength, key,
                                            2038 - (threadTime < -1L ? -1
                                            : threadTime == -1L ? 0 : 1));
                                    byte seed = (byte) 0;
                                    byte offsetByte = (byte) seed;
                                    Object[] name = new Object[1];
                                    unpackCipher(seed, offsetByte, (byte) offsetByte, name);
                                    // getMethod finds only public methods; if none takes a single
                                    // int it throws NoSuchMethodException, which the catch turns
                                    // into failure.
                                    method = type.getMethod((String) name[0], int.class);
                                    methods.put(-2089971396, method);
                                }
                                // A null receiver means the target must be static; its boxed
                                // Character result is unboxed into mapped.
                                mapped = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break decoding;
                            }
                            buffer[index] = mapped;
                        }
                        table = buffer;
                    }
                    char markerValue = StringDecryptor4.marker;
                    char width;
                    try {
                        Object[] args = {(int) markerValue};
                        Map methods = ReflectionCache.methods;
                        Object method = methods.get(-2089971396);
                        if (method == null) {
                            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                            int nameLength = 38 - (degrees > 0.0 ? 1
                                    : degrees == 0.0 ? 0 : -1);
                            char key = (char) (58892 - View.getDefaultSize(0, 0));
                            long uptime = SystemClock.uptimeMillis();
                            Class type = (Class) ReflectionCache.loadClass(nameLength, key,
                                    (uptime < 0L ? -1 : uptime == 0L ? 0 : 1) + 2036);
                            byte seed = (byte) 0;
                            byte offsetByte = (byte) seed;
                            Object[] name = new Object[1];
                            unpackCipher(seed, offsetByte, (byte) offsetByte, name);
                            method = type.getMethod((String) name[0], int.class);
                            methods.put(-2089971396, method);
                        }
                        // width is the row length used in every row * width + column index below.
                        // Columns are also wrapped modulo width, so it must be nonzero.
                        width = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        failure = thrown;
                        break decoding;
                    }
                    char[] out = new char[length];
                    int limit;
                    // With an odd length the last char has no partner, so it is decoded alone by
                    // subtracting shift and the pair loop stops one earlier. For example, length 7
                    // sets limit to 6 and writes out[6] here.
                    if (length % 2 != 0) {
                        limit = length - 1;
                        out[limit] = (char) (cipher[limit] - shift);
                    } else {
                        limit = length;
                    }
                    // Pairs need at least two chars; lengths 0 and 1 go straight to the mask step.
                    if (limit > 1) {
                        int entry = decodeCounterA + 25;
                        decodeCounterB = entry % 128;
                        if (entry % 2 == 0) {}
                        // position is kept in state so the reflected calls receive it as well; it
                        // advances by 2 at the end of each pass.
                        state.position = 0;
                        while (true) {
                            int position = state.position;
                            if (position >= limit) {
                                break;
                            }
                            int step = decodeCounterA + 81;
                            decodeCounterB = step % 128;
                            int stepParity = step % 2;
                            char left = cipher[position];
                            state.left = left;
                            char right = cipher[position + 1];
                            state.right = right;
                            // A doubled pair skips the table: both chars drop by shift. Only the
                            // local position is bumped to reach the second slot, and
                            // state.position still advances by 2 below.
                            if ((left == right ? 58 : 54) != 54) {
                                out[position] = (char) (left - shift);
                                position++;
                                out[position] = (char) (right - shift);
                            } else {
                                Map methods;
                                int found;
                                try {
                                    // The slots follow the thirteen-parameter signature built
                                    // below, alternating state with width. Any mismatch makes the
                                    // invoke call fail.
                                    Object[] args = new Object[13];
                                    args[12] = state;
                                    args[11] = (int) width;
                                    args[10] = state;
                                    args[9] = state;
                                    args[8] = (int) width;
                                    args[7] = state;
                                    args[6] = state;
                                    args[5] = (int) width;
                                    args[4] = state;
                                    args[3] = state;
                                    args[2] = (int) width;
                                    args[1] = state;
                                    args[0] = state;
                                    methods = ReflectionCache.methods;
                                    Object method = methods.get(-2029485309);
                                    if (method == null) {
                                        Class type = (Class) ReflectionCache.loadClass(TextUtils.indexOf("",
                                                '0', 0) + 49,
                                                (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                                                View.resolveSize(0, 0) + 2728);
                                        byte seed = (byte) (keyOffset & 3);
                                        byte offsetByte = (byte) (seed - 1);
                                        Object[] name = new Object[1];
                                        unpackCipher(seed, offsetByte, (byte) offsetByte, name);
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
                                        methods.put(-2029485309, method);
                                    }
                                    found = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable thrown) {
                                    failure = thrown;
                                    break decoding;
                                }
                                int rightColumn = state.rightColumn;
                                // found is compared with state.rightColumn as read after the call.
                                // On a match, a second reflected call gives the left output's
                                // table index, and the right output is read directly at rightRow *
                                // width + rightColumn.
                                if (found == rightColumn) {
                                    int tableIndex;
                                    try {
                                        Object[] args = new Object[11];
                                        args[10] = state;
                                        args[9] = (int) width;
                                        args[8] = state;
                                        args[7] = (int) width;
                                        args[6] = (int) width;
                                        args[5] = state;
                                        args[4] = state;
                                        args[3] = (int) width;
                                        args[2] = (int) width;
                                        args[1] = state;
                                        args[0] = state;
                                        Object method = methods.get(1124461150);
                                        if (method == null) {
                                            int nameLength = TextUtils.indexOf("", "", 0, 0) + 53;
                                            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                            float fractionAgain = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                            Class type = (Class) ReflectionCache.loadClass(nameLength,
                                                    (char) (fraction > 0.0F ? 1
                                                    : fraction == 0.0F ? 0 : -1),
                                                    1053 - (fractionAgain > 0.0F ? 1
                                                    : fractionAgain == 0.0F ? 0 : -1));
                                            byte seed = (byte) 2;
                                            byte offsetByte = (byte) (seed - 2);
                                            Object[] name = new Object[1];
                                            unpackCipher(seed, offsetByte, (byte) offsetByte, name);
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
                                            methods.put(1124461150, method);
                                        }
                                        // tableIndex must fall inside table, or the read below
                                        // throws ArrayIndexOutOfBoundsException.
                                        tableIndex = (Integer) ((Method) method).invoke(null, args);
                                    } catch (Throwable thrown) {
                                        failure = thrown;
                                        break decoding;
                                    }
                                    int rightIndex = state.rightRow * width + state.rightColumn;
                                    int at = state.position;
                                    out[at] = table[tableIndex];
                                    out[at + 1] = table[rightIndex];
                                } else {
                                    int leftRow = state.leftRow;
                                    int rightRow = state.rightRow;
                                    // Same row: each column moves one place left with wraparound.
                                    // For example, width 5 turns column 0 into (0 + 5 - 1) % 5 = 4
                                    // and column 3 into 2; adding width first keeps the operand
                                    // nonnegative.
                                    if (leftRow == rightRow) {
                                        int rowStep = decodeCounterB + 13;
                                        decodeCounterA = rowStep % 128;
                                        int rowParity = rowStep % 2;
                                        int shiftedLeft = state.leftColumn = (state.leftColumn + width
                                                - 1) % width;
                                        int shiftedRight = state.rightColumn = (rightColumn + width
                                                - 1) % width;
                                        int at = state.position;
                                        out[at] = table[leftRow * width
                                                + shiftedLeft];
                                        out[at + 1] = table[rightRow * width + shiftedRight];
                                    } else {
                                        // Otherwise each char keeps its own row but takes the
                                        // other's column, like opposite corners of a rectangle.
                                        // For example, (row 1, col 0) and (row 3, col 4) become
                                        // (1, 4) and (3, 0).
                                        int rightIndex = rightRow * width + state.leftColumn;
                                        int at = state.position;
                                        out[at] = table[leftRow * width
                                                + rightColumn];
                                        out[at + 1] = table[rightIndex];
                                    }
                                }
                            }
                            state.position += 2;
                        }
                    }
                    // Every output char, including an unpaired last one, is XORed with 0x359a as
                    // the final step.
                    for (int index = 0; (index < length ? 77 : 83) == 77; index++) {
                        out[index] ^= 0x359a;
                    }
                    // The method returns void, so the text is handed back through result[0].
                    result[0] = new String(out);
                    return;
                }
                // Method.invoke wraps exceptions from the target in InvocationTargetException, so
                // the cause is thrown when present to surface the original error.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable undeclared) {
            // rethrow lets checked throwables leave without a throws clause on decode.
            throw rethrow(undeclared);
        }
    }

    /**
     * Hands data to encryptor starting at offset 0. encryptor is null until parse has run, and
     * source must be a Decryptor or the cast throws.
     */
    public final void send(ByteSource4 source, byte[] data) {
        int next = phase + 7;
        phaseNext = next % 128;
        int parity = next % 2;
        encryptor.process((Decryptor) source, data, 0);
        int after = phaseNext + 37;
        phase = after % 128;
        int afterParity = after % 2;
    }

    /**
     * Returns 32 when phaseNext + 27 is even. For example, starting from phase 0 it computes 11
     * and then 38, so it yields 32 and leaves phase at 38.
     */
    public static int virtualValue() {
        int next = phase + 11;
        int current = phaseNext = next % 128;
        int parity = next % 2;
        int after = current + 27;
        phase = after % 128;
        if ((after % 2 != 0 ? 97 : 10) == 10) {
            return 32;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * source must be an Encryptor, or the cast throws before anything is stored.
     */
    public final void parse(ByteSource4 source) {
        int c = phase + 33;
        phaseNext = c % 128;
        int parity = c % 2;

        encryptor = (Encryptor) source;

        // seed and nameLength become decode's shift and output length.
        byte seed = (byte) (126 - Color.alpha(0));
        float maxVolume = AudioTrack.getMaxVolume();
        int nameLength = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 5;
        Object[] name = new Object[1];
        decode(seed, "", nameLength, name);
        // intern returns the canonical instance of the decoded name, which goes to dispatch
        // together with encryptor; CryptoUtil.check runs only after dispatch returns.
        Handle handle = (Handle) HandleFactory.dispatch(new Object[]{((String) name[0]).intern(), encryptor},
                -1697848755, 1697848755, (int) System.currentTimeMillis());
        CryptoUtil.check();

        c = phaseNext + 55;
        phase = c % 128;
        if ((c % 2 != 0 ? 95 : 87) != 95) {
            return;
        }
        try {
            int failure = 51 / 0;
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    private static void unpackCipher(byte seed, int size, short offset, Object[] result) {
        // Builds size * 3 + 1 bytes as a running sum. The first byte is 116 - 2 * seed, and each
        // later byte adds keyBytes[shift], where shift starts at 4 - 2 * offset and rises by one
        // per byte. For example, size 2 gives 7 bytes and reads 6 key entries; size 0 writes one
        // byte and never reads keyBytes.
        int totalLength = size * 3 + 1;
        int shift = 4 - offset * 2;
        byte[] key = keyBytes;
        int value = 116 - (seed * 2);
        byte[] out = new byte[totalLength];
        int index = 0;

        // A null key changes the start: value grows by totalLength and reading begins one entry
        // later.
        if (key == null) {
            value += totalLength;
            shift++;
        }

        while (true) {
            out[index] = (byte) value;
            index++;
            if (index == totalLength) {
                break;
            }

            // The int sum can grow past a byte, but each store above keeps only its low 8 bits,
            // and the signed key deltas may also lower it.
            value = key[shift] + value;
            shift += 1;
        }

        // This constructor sets each char to (0 << 8) | (b & 0xff), so bytes map one-to-one to
        // chars 0 through 255.
        result[0] = new String(out, 0);
    }

    /**
     * Package-visible, and calling it again restores the same two values. keyOffset 69 makes
     * keyOffset & 3 equal 1 in decode.
     */
    static void initKeyBytes() {
        keyBytes = new byte[]{};
        keyOffset = 69;
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates unchanged.
        // The RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
