/*
 * RangeValue pairs a Key2 with a PayloadWriter and encodes the pair as a two-element DER sequence,
 * key first and payload second. Instances come from parsing such a sequence in getInstance, from
 * int arguments that build either a single-number or a range payload, or from a BigInteger that
 * becomes a plain number payload. Invalid bound combinations throw IllegalArgumentException, with
 * a message built by decodeString. decodeString maps a static char table through static methods
 * found by reflection and cached in ClassResolver.methodCache. Static counters kept in 0..127 are
 * advanced on most calls, and their parity picks which branch runs.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

public final class RangeValue extends Asn1Encodable implements Asn1Convertible {
    /**
     * First element of the encoded pair: TAG_KEY for the int constructors, TAG_ITEM for the
     * BigInteger one, or element 0 of a parsed sequence.
     */
    private Key2 keyField;
    /**
     * Second element: a nested DerSequence for the int forms, a single ByteNumber for the
     * BigInteger form, or element 1 of a parsed sequence.
     */
    private PayloadWriter payloadField;

    /**
     * Delta table read by decodeKeyString; it is filled in by initStatics, not here.
     */
    private static byte[] keyBytes;
    private static int keyOffset;

    static {
        // initStatics runs after this assignment, so keyOffset ends up as 21, not 0; later code
        // uses keyOffset & 3, which is 1.
        keyOffset = 0;
        initStatics();
    }

    /**
     * Counters used only inside decodeString; each update is reduced modulo 128, and the parity of
     * the sum picks the branch.
     */
    private static int sequenceA;
    private static int sequenceB;

    static {
        sequenceA = 0;
        sequenceB = 1;
    }

    /**
     * Counters advanced by the accessors and getInstance, also kept in 0..127 by % 128; getKey and
     * getInstance branch on their parity.
     */
    private static int indexA;
    private static int indexB;

    static {
        indexA = 0;
        indexB = 1;
    }

    /**
     * When true, the codes-array loop in decodeString is skipped and the char-array loop runs
     * instead.
     */
    private static boolean flagA;

    static {
        flagA = true;
    }

    /**
     * When true, decodeString decodes from the byte form of bytesText and returns from that loop.
     */
    private static boolean flagB;

    static {
        flagB = true;
    }

    /**
     * Argument to the reflectively found int-to-int method whose result is subtracted from every
     * decoded char.
     */
    private static int shiftKey;

    static {
        shiftKey = 1517327354;
    }

    /**
     * Table whose entries decodeString passes one by one through a reflective method before
     * indexing into the result.
     */
    private static char[] charTable;

    static {
        charTable = new char[]{};
    }

    // Builds a method name from keyBytes into result[0].
    private static void decodeKeyString(short base, short count, int index, Object[] result) {
        // Builds count*4+1 bytes: the first is base+103, and each later byte subtracts the next
        // table delta from the running value, truncated to a byte.
        int value = base + 103;
        // Position is incremented before every read, so the first delta read is table[index+5];
        // with index -1 that is table[4].
        int position = index + 4;
        byte[] table = keyBytes;
        // count 0 gives one byte, and the loop returns before reading the table at all; count 1
        // gives five bytes and four table reads.
        int size = count * 4 + 1;
        byte[] buffer = new byte[size];
        int last = size - 1;
        int written;
        // A null table replaces the starting value with last - position, so the base is ignored in
        // that case.
        if (table == null) {
            value = last + -position;
            written = 0;
        } else {
            written = 0;
        }
        while (true) {
            position++;
            buffer[written] = (byte) value;
            int next = written + 1;
            if (written == last) {
                // String(byte[], int hibyte) with hibyte 0 turns each byte into a char whose high
                // byte is zero.
                result[0] = new String(buffer, 0);
                return;
            }
            byte delta = table[position];
            written = next;
            value += -delta;
        }
    }

    // Decodes an encoded string into result[0] using the reflectively mapped char table.
    private static void decodeString(String chars, String bytesText, int[] codes, int shift, Object[] result) {
        // Every Throwable raised inside, checked or not, is rethrown unchanged by sneakyThrow at
        // the end.
        try {
            Object rawBytes = bytesText;
            int counter = sequenceB + 111;
            sequenceA = counter % 128;
            // Decoding only proceeds when sequenceB + 111 is even; otherwise control goes straight
            // to the throw at the end.
            if ((counter % 2 != 0 ? 77 : 87) != 77) {
                byte[] bytes = (byte[]) (bytesText != null ? bytesText.getBytes("") : rawBytes);
                Object rawChars;
                if (chars != null) {
                    int step = sequenceA + 115;
                    sequenceB = step % 128;
                    int parity = step % 2;
                    rawChars = chars.toCharArray();
                } else {
                    rawChars = chars;
                }
                char[] charArray = (char[]) rawChars;
                Cursor cursor = new Cursor();
                char[] table = charTable;
                Throwable failure;
                // Any failure of a reflective lookup or call leaves this block with failure set,
                // and is then rethrown after unwrapping.
                decode: {
                    if (table != null) {
                        int step = sequenceB + 81;
                        sequenceA = step % 128;
                        int parity = step % 2;
                        int length = table.length;
                        char[] mapped = new char[length];
                        // Replaces every table char with the char returned by a static int-to-char
                        // method, so later lookups use the mapped values.
                        for (int index = 0; (index < length ? 0 : 1) != 1; index++) {
                            char c = table[index];
                            char charValue;
                            try {
                                Object[] args = {(int) c};
                                Map methodCache = ClassResolver.methodCache;
                                Object method = methodCache.get(437526885);
                                // On a cache miss, the class comes from
                                // ClassResolver.resolveClass, the method name from
                                // decodeKeyString, and the Method is stored under the same key so
                                // later calls skip the lookup.
                                if (method == null) {
                                    Class target = (Class) ClassResolver.resolveClass(51
                                            - (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                                            (char) (Gravity.getAbsoluteGravity(0, 0) + 15254),
                                            424 - View.MeasureSpec.getSize(0));
                                    byte first = (byte) 0;
                                    byte second = (byte) first;
                                    Object[] name = new Object[1];
                                    decodeKeyString(first, second, (byte) (second - 1), name);
                                    method = target.getMethod((String) name[0], int.class);
                                    methodCache.put(437526885, method);
                                }
                                // A null receiver is used because the looked-up method is static;
                                // a failure inside it arrives wrapped in
                                // InvocationTargetException.
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break decode;
                            }
                            mapped[index] = charValue;
                        }
                        table = mapped;
                    }
                    // intValue is computed once per call and subtracted from every table lookup in
                    // the loops below.
                    int key = shiftKey;
                    int intValue;
                    try {
                        Object[] args = {key};
                        Map methodCache = ClassResolver.methodCache;
                        Object method = methodCache.get(-1505531103);
                        if (method == null) {
                            Class target = (Class) ClassResolver.resolveClass((ViewConfiguration.getScrollDefaultDelay()
                                    >> 16) + 42, (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                                    1152 - (ViewConfiguration.getWindowTouchSlop() >> 8));
                            byte first = (byte) 3;
                            byte second = (byte) (first - 3);
                            Object[] name = new Object[1];
                            decodeKeyString(first, second, (byte) (second - 1), name);
                            method = target.getMethod((String) name[0], int.class);
                            methodCache.put(-1505531103, method);
                        }
                        intValue = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        failure = thrown;
                        break decode;
                    }
                    if (flagB) {
                        // Input is read back to front: for a length of 3, position 0 reads
                        // bytes[2] and position 1 reads bytes[1]; shift offsets the table index.
                        char[] out = new char[cursor.length = bytes.length];
                        cursor.position = 0;
                        // position is never incremented here; the loop relies on the reflective
                        // call taking the cursor twice to move cursor.position forward.
                        while (true) {
                            int position = cursor.position;
                            int length = cursor.length;
                            if (position >= length) {
                                result[0] = new String(out);
                                return;
                            }
                            int step = sequenceA + 3;
                            sequenceB = step % 128;
                            int parity = step % 2;
                            length--;
                            out[position] = (char) (table[bytes[length
                                    - position] + shift] - intValue);
                            try {
                                Object[] args = new Object[2];
                                args[1] = cursor;
                                args[0] = cursor;
                                Map methodCache = ClassResolver.methodCache;
                                Object method = methodCache.get(1644889849);
                                if (method == null) {
                                    Class target = (Class) ClassResolver.resolveClass(TextUtils.indexOf("", '0',
                                            0, 0) + 34,
                                            (char) (60900 - (ViewConfiguration.getScrollDefaultDelay() >> 16)),
                                            Color.alpha(0) + 1228);
                                    // With keyOffset at 21, first is 1 and second is 0, so
                                    // decodeKeyString gets count 0 and index -1.
                                    byte first = (byte) (keyOffset & 3);
                                    byte second = (byte) (first - 1);
                                    Object[] name = new Object[1];
                                    decodeKeyString(first, second, (byte) (second - 1), name);
                                    method = target.getMethod((String) name[0], Object.class, Object.class);
                                    methodCache.put(1644889849, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break decode;
                            }
                        }
                    }
                    // The codes loop runs only when flagA is false; it reads codes back to front
                    // and subtracts shift from each code before indexing.
                    if ((flagA ? 76 : 27) != 76) {
                        char[] out = new char[cursor.length = codes.length];
                        int position = 0;
                        while (true) {
                            // Here the loop advances its own local position and copies it into the
                            // cursor, with no reflective call.
                            cursor.position = position;
                            position = cursor.position;
                            int length = cursor.length;
                            if ((position < length ? 40 : 27) == 27) {
                                break;
                            }
                            int step = sequenceA + 19;
                            sequenceB = step % 128;
                            int parity = step % 2;
                            length--;
                            out[position] = (char) (table[codes[length - position] - shift] - intValue);
                            position++;
                        }
                        result[0] = new String(out);
                        return;
                    }
                    // Fallback loop over the char form of chars; the parity of sequenceB + 85
                    // chooses between the two bodies below.
                    char[] out = new char[cursor.length = charArray.length];
                    cursor.position = 0;
                    while (true) {
                        int position = cursor.position;
                        int length = cursor.length;
                        if ((position < length ? 1 : 0) == 0) {
                            result[0] = new String(out);
                            return;
                        }
                        int step = sequenceB + 85;
                        sequenceA = step % 128;
                        // Odd step: this body indexes with a left shift and adds intValue, then
                        // calls the cursor method.
                        if (step % 2 != 0) {
                            out[position] = (char) (table[charArray[length / 1
                                    - position] << shift] + intValue);
                            try {
                                Object[] args = new Object[2];
                                args[1] = cursor;
                                args[0] = cursor;
                                Map methodCache = ClassResolver.methodCache;
                                Object method = methodCache.get(1644889849);
                                if (method == null) {
                                    int first = 33 - (KeyEvent.getMaxKeyCode() >> 16);
                                    char second = (char) (TextUtils.getCapsMode("", 0, 0) + 60900);
                                    float scrollFriction = ViewConfiguration.getScrollFriction();
                                    Class target = (Class) ClassResolver.resolveClass(first, second,
                                            (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 1227);
                                    byte nameBase = (byte) (keyOffset & 3);
                                    byte nameCount = (byte) (nameBase - 1);
                                    Object[] name = new Object[1];
                                    decodeKeyString(nameBase, nameCount, (byte) (nameCount - 1), name);
                                    method = target.getMethod((String) name[0], Object.class, Object.class);
                                    methodCache.put(1644889849, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                // Breaks out of the while loop rather than the labelled block;
                                // control still reaches the unwrapping below with failure set.
                                break;
                            }
                        } else {
                            // Even step: mirrors the byte loop, reading charArray back to front
                            // with shift subtracted and intValue removed.
                            length--;
                            out[position] = (char) (table[charArray[length
                                    - position] - shift] - intValue);
                            try {
                                Object[] args = new Object[2];
                                args[1] = cursor;
                                args[0] = cursor;
                                Map methodCache = ClassResolver.methodCache;
                                Object method = methodCache.get(1644889849);
                                if (method == null) {
                                    Class target = (Class) ClassResolver.resolveClass(32
                                            - ImageFormat.getBitsPerPixel(0),
                                            (char) ((KeyEvent.getMaxKeyCode() >> 16) + 60900),
                                            (ViewConfiguration.getTapTimeout() >> 16) + 1228);
                                    byte first = (byte) (keyOffset & 3);
                                    byte second = (byte) (first - 1);
                                    Object[] name = new Object[1];
                                    decodeKeyString(first, second, (byte) (second - 1), name);
                                    method = target.getMethod((String) name[0], Object.class, Object.class);
                                    methodCache.put(1644889849, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break;
                            }
                        }
                    }
                }
                // An exception thrown by an invoked method arrives wrapped, so its cause is
                // rethrown when present, and the wrapper itself otherwise.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            throw null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Called from the first static initializer; it sets the delta table and the final keyOffset of
     * 21.
     */
    private static void initStatics() {
        keyBytes = new byte[]{};
        keyOffset = 21;
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    @Override
    public final PayloadWriter toPayloadWriter() {
        // Order matters: key at index 0 and payload at index 1 are the positions the private
        // constructor reads back.
        Asn1EncodableVector tmpVector = new Asn1EncodableVector(2);
        tmpVector.add(this.keyField);
        tmpVector.add(this.payloadField);
        DerSequence sequence = new DerSequence(tmpVector);
        // Advances the shared counter after encoding; the result does not depend on it.
        int i = indexA;
        indexB = (i + 65) % 128;
        int i2 = (i + 65) % 2;
        return sequence;
    }

    /**
     * Returns the payload exactly as stored: the nested sequence for the int forms, or the
     * ByteNumber for the BigInteger form.
     */
    public final PayloadWriter getParameters() {
        int i = indexA;
        indexB = (i + 95) % 128;
        int i2 = (i + 95) % 2;
        PayloadWriter tmpWriter = this.payloadField;
        indexB = (i + 87) % 128;
        int i3 = (i + 87) % 2;
        return tmpWriter;
    }

    /**
     * The key is returned only when indexB + 19 is even; the other parity reaches the throw below.
     */
    public final Key2 getKey() {
        int i = indexB;
        indexA = (i + 19) % 128;
        if ((i + 19) % 2 == 0) {
            Key2 tmpKey = this.keyField;
            indexA = (i + 37) % 128;
            int i3 = (i + 37) % 2;
            return tmpKey;
        }
        throw null;
    }

    /**
     * An existing RangeValue comes back as the same object, null gives null, and any other object
     * is parsed as an Asn1Sequence; all of this requires indexB + 25 to be even.
     */
    public static RangeValue getInstance(Object obj) {
        int i = indexB;
        indexA = (i + 25) % 128;
        if ((i + 25) % 2 == 0) {
            if (obj instanceof RangeValue) {
                indexA = (i + 39) % 128;
                RangeValue value = (RangeValue) obj;
                if ((i + 39) % 2 == 0) {
                    return value;
                }
                throw null;
            }
            if (obj != null) {
                RangeValue makeFrom = new RangeValue(Asn1Sequence.getInstance(obj));
                int i2 = indexA;
                indexB = (i2 + 21) % 128;
                int i3 = (i2 + 21) % 2;
                return makeFrom;
            }
            return null;
        }
        boolean isRangeValue = obj instanceof RangeValue;
        throw null;
    }

    /**
     * Expects at least two elements: element 0 is read through Key2.getInstance, and element 1 is
     * kept as its PayloadWriter form.
     */
    private RangeValue(Asn1Sequence seq) {
        this.keyField = Key2.getInstance(seq.get(0));
        this.payloadField = seq.get(1).toPayloadWriter();
    }

    public RangeValue(int key, int number) {
        // Bounds 0 and 0 select the single-number payload in the four-argument constructor.
        this(key, number, 0, 0);
    }

    /**
     * Rules: low 0 and high 0 gives [key, TAG_SINGLE, number]; low 0 with a non-zero high is
     * rejected; otherwise number < low < high must hold, giving [key, TAG_RANGE, [number, low,
     * high]].
     */
    public RangeValue(int key, int number, int lowValue, int highValue) {
        this.keyField = Asn1Convertible.TAG_KEY;
        Asn1EncodableVector v = new Asn1EncodableVector(3);
        v.add(new ByteNumber(key));
        if (lowValue == 0) {
            if (highValue != 0) {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // 128 minus the sign of the clock value; for any positive elapsedRealtime this is
                // 127, which is used as decodeString's shift.
                int tmp = 128 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
                String message = "";
                int[] codes = null;
                Object[] resultHolder = new Object[1];
                decodeString(null, message, codes, tmp, resultHolder);
                // The decoded message is interned before it becomes the exception text.
                String errorMessage = ((String) resultHolder[0]).intern();
                throw new IllegalArgumentException(errorMessage);
            }
            v.add(Asn1Convertible.TAG_SINGLE);
            v.add(new ByteNumber(number));
        } else {
            // Example: (k, 5, 10, 20) passes because 5 < 10 < 20, while (k, 5, 3, 20) throws
            // because 3 <= 5, and so does (k, 5, 10, 10).
            if (lowValue <= number || highValue <= lowValue) {
                // Shift for the message decode: 127 plus the touch slop shifted right by 8.
                int tmp = (ViewConfiguration.getTouchSlop() >> 8) + 127;
                String message = "";
                int[] codes = null;
                Object[] resultHolder = new Object[1];
                decodeString(null, message, codes, tmp, resultHolder);
                String errorMessage = ((String) resultHolder[0]).intern();
                throw new IllegalArgumentException(errorMessage);
            }
            v.add(Asn1Convertible.TAG_RANGE);
            // The three numbers are nested in their own sequence, so the outer payload has exactly
            // three elements in both forms.
            Asn1EncodableVector entry = new Asn1EncodableVector(3);
            entry.add(new ByteNumber(number));
            entry.add(new ByteNumber(lowValue));
            entry.add(new ByteNumber(highValue));
            v.add(new DerSequence(entry));
        }
        this.payloadField = new DerSequence(v);
    }

    public RangeValue(BigInteger number) {
        // The BigInteger form has no tag or nested sequence; the payload is just the number under
        // the TAG_ITEM key.
        this.keyField = Asn1Convertible.TAG_ITEM;
        this.payloadField = new ByteNumber(number);
    }
}
