/*
 * Converts between bytes and lowercase hex text for the Encoder2 interface. The text path trims
 * and skips characters judged by checkSkippable, pairs the remaining hex digits into bytes and
 * writes them out in batches of 36, while the byte path turns up to 36 bytes at a time into 72
 * ASCII digits. Each instance builds a digit table and a 128-entry reverse table in its
 * constructor, and every digit lookup reads that reverse table. Error messages come from
 * decodeString, which runs a 16-round two-character block transform through methods looked up by
 * reflection and cached in DynamicLoader.methodCache. The static counters stateA, stateB,
 * decodeCounterA and decodeCounterB are shared by all instances and threads, and many methods
 * rewrite them.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Hex codec that reads and writes through fixed-size chunk buffers.
 */
public final class HexCodec implements Encoder2 {

    /**
     * Batch size in bytes. write(String) holds this many decoded bytes before flushing, and
     * write(byte[]) encodes this many bytes per pass into twice as many digit bytes.
     */
    private static final int CHUNK = 36;

    // Data used to rebuild reflectively looked-up method names
    private static byte[] nameData = null;
    private static int nameSeed;

    // Counters advanced by the string decoder; their parity picks between branches
    private static int decodeCounterA;
    private static int decodeCounterB;

    // Counters advanced on each call; their parity picks between branches
    private static int stateA;
    private static int stateB;

    // Key characters mixed into the string decoder rounds
    private static char cipherKey0;
    private static char cipherKey1;
    private static char cipherKey2;
    private static char cipherKey3;

    // Pre-allocated - never reallocated
    private final byte[] digits;   // 16 bytes, ASCII 0-9a-f
    private final byte[] reverseTable; // 128 bytes, indexed by ASCII value

    static {
        // initStatics runs before the counters and keys are set, because decodeName reads the
        // nameData it assigns.
        initStatics();
        decodeCounterA = 0;
        decodeCounterB = 1;
        stateA = 0;
        stateB = 1;
        cipherKey0 = '\u82d5';
        cipherKey1 = '\u307e';
        cipherKey2 = '\u7604';
        cipherKey3 = '\uae60';
    }

    public HexCodec() {
        // Index n holds the ASCII code of hex digit n, so encodeChunk can turn a nibble straight
        // into a character: 12 gives 99, which is 'c'.
        this.digits = new byte[]{
            (byte) 48, (byte) 49, (byte) 50, (byte) 51,
            (byte) 52, (byte) 53, (byte) 54, (byte) 55,
            (byte) 56, (byte) 57, (byte) 97, (byte) 98,
            (byte) 99, (byte) 100, (byte) 101, (byte) 102
        };
        // Filled by initTables; characters that are not hex digits stay at -1, which digit()
        // returns as the error marker.
        this.reverseTable = new byte[128];
        // Must run after digits is assigned, because initTables copies each digit's ASCII code
        // into reverseTable.
        initTables();
    }

    /** The value of hex digit [c], or -1 when it is no hex digit, also past ASCII. */
    private byte digit(char c) {
        // The bound check keeps the index inside the 128-entry table: '7' (55) gives 7, 'B' (66)
        // gives 11, and 'g' gives -1 from its table entry.
        return c < 128 ? reverseTable[c] : -1;
    }

    /**
     * Decodes the given string in two-character blocks over 16 rounds; the round
     * function is looked up reflectively and cached.
     */
    private static void decodeString(String encoded, int length, Object[] out) {
        try {
            // The parity of this counter selects the branch; only the odd branch performs the
            // decoding.
            int counter = decodeCounterA + 23;
            decodeCounterB = counter % 128;
            if (counter % 2 != 0) {
                // Characters are processed in pairs, and cursor.index marks the start of the
                // current pair. The position is re-read from the cursor on every pass, so the call
                // at the end of each block is what moves the loop forward.
                char[] source = encoded != null ? encoded.toCharArray() : null;
                CharCursor cursor = new CharCursor();
                char[] decoded = new char[source.length];
                cursor.index = 0;
                char[] block = new char[2];
                outer:
                while (true) {
                    int position = cursor.index;
                    if (position >= source.length) {
                        break;
                    }
                    // block[0] acts as the left half and block[1] as the right half of a
                    // two-character block.
                    block[0] = source[position];
                    position++;
                    block[1] = source[position];
                    int step = decodeCounterA + 1;
                    decodeCounterB = step % 128;
                    int stepParity = step % 2;
                    // The per-round value starts here and drops by a fixed step after each round,
                    // so each of the 16 rounds mixes in a different sum.
                    int sum = 58224;
                    int round = 0;
                    Throwable failure;
                    while (true) {
                        if (round < 16) {
                            char right = block[1];
                            char left = block[0];
                            // By Java precedence this is (left + sum) ^ ((left << 4) + k). Here k
                            // is the low 16 bits of the key XORed with the long constant, because
                            // the cast to char truncates it.
                            int mixed = left + sum ^ (left << 4) + (char) (int) (cipherKey1 ^ 0x8c7f1b8cf2d29489L);
                            int shifted = left >>> 5;
                            char key = cipherKey0;
                            Map cache;
                            char result;
                            try {
                                Object[] callArgs = new Object[4];
                                callArgs[3] = (int) key;
                                callArgs[2] = shifted;
                                callArgs[1] = mixed;
                                callArgs[0] = (int) right;
                                // The four-int method is resolved once and stored under this key,
                                // so later rounds and later calls reuse the cached Method instead
                                // of looking it up again.
                                cache = DynamicLoader.methodCache;
                                Object method = cache.get(278554171);
                                if (method == null) {
                                    int nameLength = 42 - ExpandableListView.getPackedPositionChild(0L);
                                    float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                    Class type = (Class) DynamicLoader.resolveClass(nameLength,
                                            (char) ((fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1)
                                            + 52893), android.os.Process.getGidForName("") + 340);
                                    Class[] parameterTypes = new Class[4];
                                    Class<Integer> intType = int.class;
                                    parameterTypes[0] = intType;
                                    parameterTypes[1] = intType;
                                    parameterTypes[2] = intType;
                                    parameterTypes[3] = intType;
                                    method = type.getMethod("", parameterTypes);
                                    cache.put(278554171, method);
                                }
                                // The result becomes the new right half. The second call below
                                // then derives the new left half from it, so the two halves are
                                // updated alternately in each round.
                                result = (Character) ((Method) method).invoke(null, callArgs);
                            } catch (Throwable e) {
                                // Any failure leaves the round loop and reaches the rethrow below.
                                // That rethrow prefers the wrapped cause, because Method.invoke
                                // reports the target's exception inside an
                                // InvocationTargetException.
                                failure = e;
                                break;
                            }
                            block[1] = result;
                            char otherLeft = block[0];
                            int otherMixed = result + sum ^ (result << 4) + (char) (int) (cipherKey2 ^ 0x8c7f1b8cf2d29489L);
                            int otherShifted = result >>> 5;
                            char otherKey = cipherKey3;
                            char otherResult;
                            try {
                                Object[] callArgs = new Object[4];
                                callArgs[3] = (int) otherKey;
                                callArgs[2] = otherShifted;
                                callArgs[1] = otherMixed;
                                callArgs[0] = (int) otherLeft;
                                Object method = cache.get(278554171);
                                if (method == null) {
                                    Class type = (Class) DynamicLoader.resolveClass(43
                                            - (ViewConfiguration.getScrollBarSize() >> 8),
                                            (char) (TextUtils.indexOf("", "", 0) + 52893),
                                            (android.os.Process.myPid() >> 22) + 339);
                                    Class[] parameterTypes = new Class[4];
                                    Class<Integer> intType = int.class;
                                    parameterTypes[0] = intType;
                                    parameterTypes[1] = intType;
                                    parameterTypes[2] = intType;
                                    parameterTypes[3] = intType;
                                    method = type.getMethod("", parameterTypes);
                                    cache.put(278554171, method);
                                }
                                otherResult = (Character) ((Method) method).invoke(null, callArgs);
                            } catch (Throwable e) {
                                failure = e;
                                break;
                            }
                            block[0] = otherResult;
                            sum -= 40503;
                            round++;
                            continue;
                        }
                        // After 16 rounds, the two transformed characters are stored at the same
                        // positions the source pair occupied.
                        int target = cursor.index;
                        decoded[target] = block[0];
                        decoded[target + 1] = block[1];
                        try {
                            Object[] callArgs = new Object[2];
                            callArgs[1] = cursor;
                            callArgs[0] = cursor;
                            Map cache = DynamicLoader.methodCache;
                            // A second cached method, stored under its own key and called with the
                            // cursor in both arguments. Its name is built by decodeName the first
                            // time it is needed.
                            Object method = cache.get(575768547);
                            if (method == null) {
                                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                Class type = (Class) DynamicLoader.resolveClass((zoomControlsTimeout < 0L ? -1
                                        : zoomControlsTimeout == 0L ? 0 : 1) + 38,
                                        (char) ExpandableListView.getPackedPositionType(0L),
                                        Gravity.getAbsoluteGravity(0, 0) + 1740);
                                byte first = (byte) -1;
                                byte second = (byte) (first + 1);
                                Object[] name = new Object[1];
                                decodeName(first, second, (byte) second, name);
                                method = type.getMethod((String) name[0], Object.class, Object.class);
                                cache.put(575768547, method);
                            }
                            ((Method) method).invoke(null, callArgs);
                            // Goes on to the next pair, which is read from the cursor position the
                            // call has just left.
                            continue outer;
                        } catch (Throwable e) {
                            failure = e;
                        }
                        break;
                    }
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                // Only the first length characters are kept, so length must not exceed the decoded
                // length. The result is returned through out[0].
                out[0] = new String(decoded, 0, length);
                return;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable undeclared) {
            // Lets checked throwables escape this method without a throws clause.
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Returns {@code Boolean.TRUE} for characters that are skipped while decoding.
     */
    public static Object checkSkippable(Object[] args, int key1, int key2, int stamp) {
        // The first array element must be a Character; anything else fails the cast.
        char c = (Character) args[0];
        int counter = stateB + 71;
        int next = counter % 128;
        stateA = next;
        int parity = counter % 2;
        // Newline, carriage return and tab always give TRUE, whatever the counters hold.
        if (c != '\n' && c != '\r' && c != '\t') {
            next += 103;
            stateB = next % 128;
            // For any other character, the character it is compared with depends on the parity of
            // next. Which other character counts as skippable therefore varies with the shared
            // counter.
            if (next % 2 == 0 ? c != 'n' : c != ' ') {
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

    /**
     * Parses length hex characters of text starting at offset into length/2 bytes. A null text
     * gives NullPointerException, a bad range IndexOutOfBoundsException, and an odd length or a
     * non-digit IOException. For example, "xx0aFF" with offset 2 and length 4 gives {0x0A, (byte)
     * 0xFF}.
     */
    final byte[] decodeRange(String text, int offset, int length) throws IOException {
        int counter = stateB + 125;
        int next = counter % 128;
        stateA = next;
        if (counter % 2 == 0) {
            if (text != null) {
                invalid: {
                    if (offset >= 0) {
                        next += 125;
                        stateB = next % 128;
                        if (next % 2 != 0) {
                            if (length < 0) {
                                break invalid;
                            }
                        } else {
                            int check;
                            try {
                                int trap = 62 / 0;
                                check = length >= 0 ? 44 : 93;
                            } catch (Throwable e) {
                                throw e;
                            }
                            if (check == 93) {
                                break invalid;
                            }
                        }
                        // Both offset and length are already known to be non-negative here, so the
                        // subtraction cannot overflow, and the check ensures offset + length stays
                        // within the text.
                        if (offset <= text.length() - length) {
                            if ((length & 1) == 0) {
                                // Each output byte consumes two characters, so the byte count is
                                // half the character count.
                                int size = length >>> 1;
                                byte[] bytes = new byte[size];
                                int index = 0;
                                while (index < size) {
                                    // offset moves forward by two for each byte: the high digit is
                                    // at offset and the low digit at lowPos.
                                    int lowPos = offset + 1;
                                    byte high = digit(text.charAt(offset));
                                    offset = lowPos + 1;
                                    int value = high << 4 | digit(text.charAt(lowPos));
                                    // A bad high digit makes -1 << 4 = -16, and OR-ing keeps it
                                    // negative; a bad low digit makes the whole value -1. So value
                                    // >= 0 exactly when both characters are hex digits, for
                                    // example '0' and 'a' give 10.
                                    if (value >= 0) {
                                        bytes[index] = (byte) value;
                                        index++;
                                        continue;
                                    }
                                    int messageLength = (KeyEvent.getMaxKeyCode() >> 16) + 44;
                                    Object[] message = new Object[1];
                                    decodeString("", messageLength, message);
                                    throw new IOException(((String) message[0]).intern());
                                }
                                return bytes;
                            }
                            int messageLength = TextUtils.getOffsetAfter("", 0) + 61;
                            Object[] message = new Object[1];
                            decodeString("", messageLength, message);
                            throw new IOException(((String) message[0]).intern());
                        }
                    }
                }
                int messageLength = Drawable.resolveOpacity(0, 0) + 38;
                Object[] message = new Object[1];
                decodeString("", messageLength, message);
                throw new IndexOutOfBoundsException(((String) message[0]).intern());
            }
            int messageLength = 20 - (ViewConfiguration.getJumpTapTimeout() >> 16);
            Object[] message = new Object[1];
            decodeString("", messageLength, message);
            throw new NullPointerException(((String) message[0]).intern());
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final int write(String str, OutputStream out) throws IOException {
        byte[] buf = new byte[CHUNK];
        int bufPos = 0;
        int totalBytes = 0;

        // Trim trailing skip chars
        int end = str.length();
        // Trailing skippable characters are removed first, so the scan below stops at the last
        // real digit.
        while (end > 0 && isSkippable(str.charAt(end - 1))) {
            int counter = stateA + 57;
            int next = stateB = counter % 128;
            int parity = counter % 2;
            end--;
            int nextCounter = next + 19;
            stateA = nextCounter % 128;
            int nextParity = nextCounter % 2;
        }

        int i = 0;
        while (i < end) {
            // Skip leading skip chars
            while (i < end && isSkippable(str.charAt(i))) {
                int counter = stateA + 115;
                stateB = counter % 128;
                int parity = counter % 2;
                i++;
            }

            int hi = digit(str.charAt(i++));
            // Skip between hi and lo
            while (i < end) {
                int counter = stateA + 119;
                stateB = counter % 128;
                if (counter % 2 == 0) {
                    isSkippable(str.charAt(i));
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                if (!isSkippable(str.charAt(i))) {
                    break;
                }
                i++;
            }
            // A lone final digit leaves no low digit, so lo becomes -1: "abc" decodes 0xAB and
            // then fails on 'c'.
            int lo = i < end ? digit(str.charAt(i++)) : -1;

            // True when either value is -1.
            if ((hi | lo) < 0) {
                int messageLength = 44 - (android.os.Process.myPid() >> 22);
                Object[] message = new Object[1];
                decodeString("", messageLength, message);
                throw new IOException(((String) message[0]).intern());
            }
            buf[bufPos++] = (byte) ((hi << 4) | lo);

            // Flushing each full batch keeps memory fixed at one 36-byte buffer; the partial batch
            // is written after the loop.
            if (bufPos == CHUNK) {
                out.write(buf);
                bufPos = 0;
            }
            // Counts every decoded byte, including bytes still waiting in buf.
            totalBytes++;
        }

        if (bufPos > 0) {
            int counter = stateA + 87;
            stateB = counter % 128;
            int parity = counter % 2;
            out.write(buf, 0, bufPos);
        }
        return totalBytes;
    }

    private static boolean isSkippable(char c) {
        // Wraps the character in the argument form checkSkippable expects and unboxes its Boolean
        // result.
        return (Boolean) checkSkippable(new Object[]{Character.valueOf(c)}, 1187176663, -1187176663,
                (int) System.currentTimeMillis());
    }

    @Override
    public final int write(byte[] data, int offset, int length,
                                  OutputStream out) throws IOException {
        if (length < 0) {
            int counter = stateA + 29;
            stateB = counter % 128;
            int parity = counter % 2;
            return 0;
        }
        // Sized at twice CHUNK so a full batch of bytes fits once expanded to digits.
        byte[] buf = new byte[72]; // two hex digits per byte of a chunk
        int counter = stateA + 29;
        stateB = counter % 128;
        int parity = counter % 2;
        int pos = offset;
        int remaining = length;
        while (remaining > 0) {
            int step = stateB + 27;
            stateA = step % 128;
            int stepParity = step % 2;
            // The last pass takes whatever is left, which is fewer than CHUNK bytes when length is
            // not a multiple of 36.
            int toEncode = Math.min(CHUNK, remaining);
            int produced = encodeChunk(data, pos, toEncode, buf);
            out.write(buf, 0, produced);
            pos += toEncode;
            remaining -= toEncode;
        }
        return length << 1;
    }

    @Override
    public final int transform(int rawLen) {
        int base = stateB;
        int first = base + 85;
        stateA = first % 128;
        int firstParity = first % 2;
        int second = base + 109;
        stateA = second % 128;
        int secondParity = second % 2;
        return rawLen << 1;
    }

    /**
     * Writes two digits per byte into dst, high nibble first, and returns the number written. For
     * example, 0x3C gives '3' then 'c', and (byte) -1 masks to 255 and gives 'f' then 'f'.
     */
    private int encodeChunk(byte[] src, int off, int len, byte[] dst)
            throws IOException {
        int counter = stateA + 115;
        stateB = counter % 128;
        // In the odd branch, the loop stops after len bytes, at off + len.
        int limit = (counter % 2 != 0) ? off + len : off >> len;
        int p = 0;
        for (; off < limit; off++) {
            int step = stateA + 109;
            stateB = step % 128;
            int stepParity = step % 2;
            // Masking with 0xFF turns negative bytes into 0..255 before the nibbles are split.
            int v = src[off] & 0xFF;
            dst[p++] = digits[v >>> 4];
            dst[p++] = digits[v & 0x0F];
        }
        return p;
    }

    /**
     * Builds the reverse lookup that digit() reads: non-digit entries are set to -1, then each
     * digit's ASCII code maps to its value, so reverseTable[97] ('a') becomes 10.
     */
    private void initTables() {
        int counter = stateB + 125;
        stateA = counter % 128;
        int parity = counter % 2;
        int i = 0;
        while (i < reverseTable.length) {
            int step = stateA + 69;
            stateB = step % 128;
            if (step % 2 == 0) {
                reverseTable[i] = -1;
                i += 18;
                continue;
            }
            reverseTable[i] = -1;
            i++;
        }
        for (int digit = 0; digit < digits.length; digit++) {
            int step = stateB + 35;
            stateA = step % 128;
            int stepParity = step % 2;
            reverseTable[digits[digit]] = (byte) digit;
        }
        // Upper-case hex letters map to the same values as lower-case ones
        reverseTable[65] = reverseTable[97];
        reverseTable[66] = reverseTable[98];
        reverseTable[67] = reverseTable[99];
        reverseTable[68] = reverseTable[100];
        reverseTable[69] = reverseTable[101];
        reverseTable[70] = reverseTable[102];
    }

    /**
     * Builds a string of count * 4 + 1 characters. The first character comes from 110 - base * 4,
     * plus size when nameData is null. Each later character adds the next nameData byte, starting
     * at index start + 5. The string(byte[], hibyte) constructor turns each byte into the char
     * with those low 8 bits.
     */
    private static void decodeName(short start, short base, short count, Object[] out) {
        int index = start + 4;
        int size = count * 4 + 1;
        int value = 110 - base * 4;
        byte[] data = nameData;
        byte[] chars = new byte[size];
        int pos;
        if (data == null) {
            value += size;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            int nextPos = pos + 1;
            chars[pos] = (byte) value;
            if (nextPos == size) {
                out[0] = new String(chars, 0);
                return;
            }
            index++;
            value += data[index];
            pos = nextPos;
        }
    }

    /**
     * Called first from the static initializer, so nameData is set before any instance or
     * decodeName call exists.
     */
    static void initStatics() {
        nameData = new byte[]{};
        nameSeed = 187;
    }

    /**
     * Because T is erased, the cast is not checked, and the throwable is rethrown as-is without
     * wrapping. The RuntimeException return type lets callers write throw rethrowUnchecked(e), so
     * the compiler sees the statement as ending the method.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
