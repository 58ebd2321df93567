/*
 * Reads an optional BooleanValue and ByteNumber from an ASN.1 sequence, writes them back as a DER
 * sequence, and builds a text form from them. Text such as labels and the constructor's error
 * message is produced at run time by decodeString. decodeString gets a length and a start index
 * from methods found by reflection, caches those methods in ReflectCache.cache, then walks
 * byteTable or shortTable backward, turning each entry into a character. decodeName builds the
 * names used for those lookups from encodedBytes. The static counters counterA/counterB and
 * sequenceA/sequenceB are shared by all instances, are updated modulo 128 as methods run, and
 * their parity picks branches in toString, toPayloadWriter, getByteNumber and decodeString.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * An instance holds at most one BooleanValue and one ByteNumber, in that order, matching the
 * sequence shape that the private constructor accepts.
 */
public final class EncodedText2 extends Asn1Encodable {

    /**
     * counterA and counterB are stepped alternately, each update taking the other plus a constant
     * modulo 128, so both stay in 0..127.
     */
    private static int counterA;
    private static int counterB;
    /**
     * sequenceA and sequenceB are used the same way inside decodeString; the parity of sequenceB +
     * 17 and sequenceA + 37 picks branches there.
     */
    private static int sequenceA;
    private static int sequenceB;
    private BooleanValue boolValue = BooleanValue.of(false);
    private ByteNumber byteNumber = null;

    /**
     * Key values are never used raw: each read XORs them with the long mask 0xf0a445a3044a0a79L
     * and casts the result to int before it offsets an index or a count.
     */
    private static int keyA;
    private static int keyB;
    private static int keyC;
    /**
     * byteTable is set to an empty array in the static block; shortTable is only read, as the
     * fallback source when a byte table is not in use.
     */
    private static byte[] byteTable;
    private static short[] shortTable;

    /**
     * Source bytes for decodeName, set by initEncodedBytes before any other static field.
     */
    private static byte[] encodedBytes;
    private static int encodedOffset;

    // Decodes an obfuscated string and stores it in components[0].
    private static void decodeString(byte xorByte, int lookupSeed, int stateSeed, int indexBase, short offset,
            Object[] components) {
        try {
            // state carries index, current, previous and count across the reflective call and the
            // decoding loop below, so its fields must be set in this order.
            DecodeState state = new DecodeState();
            StringBuilder sb = new StringBuilder();
            int key = keyB;
            Throwable e;
            decode: {
                int count;
                try {
                    Object[] args = new Object[2];
                    args[1] = key;
                    args[0] = lookupSeed;
                    // The same cache key 1450409688 is used here and at the index lookup further
                    // down, so whichever call runs first stores the method and the other reuses
                    // it.
                    Map cache = ReflectCache.cache;
                    Object method = cache.get(1450409688);
                    if (method == null) {
                        Class clazz = (Class) ReflectCache.lookupClass(View.MeasureSpec.getSize(0) + 67,
                                (char) ((android.os.Process.myTid() >> 22) + 38944),
                                829 - (ViewConfiguration.getWindowTouchSlop() >> 8));
                        byte first = (byte) 0;
                        byte second = (byte) (first + 1);
                        Object[] nameHolder = new Object[1];
                        decodeName(first, second, (byte) (second - 1), nameHolder);
                        String name = (String) nameHolder[0];
                        Class[] paramTypes = new Class[2];
                        paramTypes[1] = paramTypes[0] = int.class;
                        method = clazz.getMethod(name, paramTypes);
                        cache.put(1450409688, method);
                    }
                    // The first call takes (lookupSeed, keyB); a result of -1 selects the table
                    // path, and any other value is used directly as the character count.
                    count = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable inner) {
                    e = inner;
                    break decode;
                }

                int useTable;
                // A count of -1 is a signal, not a length: it means the real count must be read
                // from the tables.
                if (count == -1) {
                    sequenceB = (sequenceA + 99) % 128;
                    sequenceB = (sequenceA + 57) % 128;
                    useTable = 1;
                } else {
                    useTable = 0;
                }

                if (useTable != 0) {
                    sequenceB = (sequenceA + 77) % 128;
                    // Each byteTable entry is passed through a reflectively found one-argument
                    // byte method into a new array; byteTable itself is not modified.
                    byte[] table = byteTable;
                    if (table != null) {
                        int length = table.length;
                        byte[] decoded = new byte[length];
                        for (int pos = 0; pos < length; pos++) {
                            byte raw = table[pos];
                            byte value;
                            try {
                                Object[] args = {(int) raw};
                                Map cache = ReflectCache.cache;
                                Object method = cache.get(41066018);
                                if (method == null) {
                                    Class clazz = (Class) ReflectCache.lookupClass(
                                            27 - (ViewConfiguration.getTapTimeout() >> 16),
                                            (char) (TextUtils.indexOf("", "") + 52538),
                                            TextUtils.indexOf("", '0') + 2166);
                                    byte zero = (byte) 0;
                                    Object[] nameHolder = new Object[1];
                                    decodeName(zero, zero, zero, nameHolder);
                                    method = clazz.getMethod((String) nameHolder[0], int.class);
                                    cache.put(41066018, method);
                                }
                                value = (Byte) ((Method) method).invoke(null, args);
                            } catch (Throwable inner) {
                                e = inner;
                                break decode;
                            }
                            decoded[pos] = value;
                        }
                        table = decoded;
                    }

                    // table is null only when byteTable is null, and then shortTable supplies the
                    // count instead.
                    if (table != null) {
                        byte[] source = byteTable;
                        int indexKey = keyA;
                        int index;
                        try {
                            Object[] args = new Object[2];
                            args[1] = indexKey;
                            args[0] = indexBase;
                            Map cache = ReflectCache.cache;
                            Object method = cache.get(1450409688);
                            if (method == null) {
                                int classSeed = TextUtils.lastIndexOf("", '0', 0, 0) + 68;
                                char classChar = (char) (Color.green(0) + 38944);
                                long packed = ExpandableListView.getPackedPositionForChild(0, 0);
                                Class clazz = (Class) ReflectCache.lookupClass(classSeed, classChar,
                                        828 - (packed < 0L ? -1 : packed == 0L ? 0 : 1));
                                byte first = (byte) 0;
                                byte second = (byte) (first + 1);
                                Object[] nameHolder = new Object[1];
                                decodeName(first, second, (byte) (second - 1), nameHolder);
                                String name = (String) nameHolder[0];
                                Class[] paramTypes = new Class[2];
                                paramTypes[1] = paramTypes[0] = int.class;
                                method = clazz.getMethod(name, paramTypes);
                                cache.put(1450409688, method);
                            }
                            // The index comes from a reflective call with (indexBase, keyA), and
                            // the count is the masked table byte at that index plus the masked
                            // keyB, narrowed to a byte.
                            index = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable inner) {
                            e = inner;
                            break decode;
                        }
                        count = (byte) ((byte) (int) (source[index] ^ 0xf0a445a3044a0a79L)
                                + (int) (keyB ^ 0xf0a445a3044a0a79L));
                    } else {
                        count = (short) ((short) (int) (shortTable[indexBase
                                + (int) (keyA ^ 0xf0a445a3044a0a79L)]
                                ^ 0xf0a445a3044a0a79L) + (int) (keyB ^ 0xf0a445a3044a0a79L));
                    }
                }

                // A count of zero or below skips decoding, so the result is an empty string.
                if (count > 0) {
                    // Decoding starts near the end of the run: indexBase + count - 2 plus the
                    // masked keyA, and the loop below then moves the index downward.
                    int start = indexBase + count - 2 + (int) (keyA ^ 0xf0a445a3044a0a79L);
                    int extra;
                    if (useTable != 0) {
                        // On the table path, start moves one entry further when sequenceB + 17 is
                        // even; otherwise it stays as computed.
                        int next = sequenceB + 17;
                        sequenceA = next % 128;
                        extra = next % 2 == 0 ? 1 : 0;
                    } else {
                        extra = 0;
                    }
                    state.index = start + extra;

                    int stateKey = keyC;
                    Object target;
                    try {
                        // The four-argument method receives state, stateSeed, keyC and the
                        // builder; its return value is cast to StringBuilder and gets
                        // state.current appended as the first character.
                        Object[] args = new Object[4];
                        args[3] = sb;
                        args[2] = stateKey;
                        args[1] = stateSeed;
                        args[0] = state;
                        Map cache = ReflectCache.cache;
                        Object method = cache.get(1865008631);
                        if (method == null) {
                            int classSeed = 41 - (ViewConfiguration.getPressedStateDuration() >> 16);
                            long cpuTime = android.os.Process.getElapsedCpuTime();
                            Class clazz = (Class) ReflectCache.lookupClass(classSeed,
                                    (char) (1 - (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1)),
                                    Color.green(0) + 182);
                            Class[] paramTypes = new Class[4];
                            paramTypes[0] = Object.class;
                            paramTypes[2] = paramTypes[1] = int.class;
                            paramTypes[3] = Object.class;
                            // The method is looked up by the empty name with parameter types
                            // (Object, int, int, Object) and cached under 1865008631 like the
                            // others.
                            method = clazz.getMethod("", paramTypes);
                            cache.put(1865008631, method);
                        }
                        target = ((Method) method).invoke(null, args);
                    } catch (Throwable inner) {
                        e = inner;
                        break decode;
                    }
                    ((StringBuilder) target).append(state.current);
                    // Each character is stored as previous so the next one can be computed as an
                    // offset from it.
                    state.previous = state.current;

                    // The copy built here only decides useBytes by being non-null; the loop below
                    // still reads byteTable directly and applies the mask itself.
                    byte[] table = byteTable;
                    if (table != null) {
                        int next = sequenceB + 49;
                        sequenceA = next % 128;
                        int length = table.length;
                        byte[] decoded = new byte[length];
                        for (int pos = 0; pos < length; pos++) {
                            sequenceB = (sequenceA + 7) % 128;
                            decoded[pos] = (byte) (int) (table[pos] ^ 0xf0a445a3044a0a79L);
                        }
                        table = decoded;
                    }

                    int useBytes = table != null ? 1 : 0;
                    // The reflective call already supplied one character, so the loop starts at 1
                    // and runs until count characters have been produced.
                    state.count = 1;

                    while (state.count < count) {
                        sequenceB = (sequenceA + 37) % 128;

                        if (useBytes != 0) {
                            // Reading with index-- walks the table backward; byteTable or
                            // shortTable must hold enough entries below start for count - 1 reads.
                            byte b18 = (byte) (int) (byteTable[state.index--] ^ 0xf0a445a3044a0a79L);
                            // Each character is the previous one plus ((entry + offset) ^
                            // xorByte); for example, if previous is 65 and that term comes to 3,
                            // current becomes 68.
                            state.current = (char) (state.previous + ((byte) (b18 + offset) ^ xorByte));
                        } else {
                            short s3 = (short) (int) (shortTable[state.index--] ^ 0xf0a445a3044a0a79L);
                            state.current = (char) (state.previous + ((short) (s3 + offset) ^ xorByte));
                        }

                        sb.append(state.current);

                        state.previous = state.current;
                        state.count++;
                    }
                }

                // The result always goes into components[0], which is how callers get the decoded
                // text back.
                String result = sb.toString();
                int next = sequenceA + 37;
                sequenceB = next % 128;
                if (next % 2 == 0) {
                    try {
                        int unused = 25 / 0;
                        components[0] = result;
                        return;
                    } catch (Throwable inner) {
                        throw inner;
                    }
                }
                components[0] = result;
                return;
            }
            // Reflective calls wrap failures, so a cause, when present, is thrown instead of the
            // wrapper.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw cause;
            }
            throw e;
        } catch (Throwable undeclared) {
            // rethrow lets checked throwables pass out of this method unchanged, without a throws
            // clause.
            throw rethrow(undeclared);
        }
    }

    /**
     * Returns Boolean.TRUE only when components[0] is an EncodedText2 whose boolValue is present
     * and true; a missing boolValue counts as FALSE.
     */
    public static Object invokeBoolean(Object[] components, int seedA, int seedB, int hash) {
        Boolean b;
        EncodedText2 encodedText2 = (EncodedText2) components[0];

        counterB = (counterA + 121) % 128;

        BooleanValue boolValue = encodedText2.boolValue;

        if (boolValue != null && boolValue.booleanValue()) {
            counterB = (counterA + 35) % 128;
            b = Boolean.TRUE;
        } else {
            b = Boolean.FALSE;
        }

        return b;
    }

    @Override
    public final String toString() {
        int next = counterA + 113;
        counterB = next % 128;

        // On an odd counterA + 113 the text is built; the two paths differ only in whether
        // byteNumber's value is added.
        if (next % 2 != 0) {
            // Without a ByteNumber the text is a decoded label, the boolean flag, then a second
            // decoded piece.
            if (byteNumber == null) {
                StringBuilder sb = new StringBuilder();

                byte xorByte = (byte) (TextUtils.lastIndexOf("", '0') - 42);
                int lookupSeed = TextUtils.getCapsMode("", 0, 0) - 67;
                int stateSeed = Color.argb(0, 0, 0, 0) - 765825176;
                int indexBase = 64187791 - (ViewConfiguration.getLongPressTimeout() >> 16);
                short offset = (short) (MotionEvent.axisFromString("") - 103);

                Object[] components = new Object[1];
                // Each decodeString call needs a fresh one-element array, because the decoded text
                // is returned through components[0].
                decodeString(xorByte, lookupSeed, stateSeed, indexBase, offset, components);

                StringBuilder sb2 = sb.append(((String) components[0]).intern())
                        .append(((Boolean) invokeBoolean(new Object[]{this}, 1015644396, -1015644396,
                                System.identityHashCode(this))).booleanValue());

                xorByte = (byte) (Color.alpha(0) + 43);
                lookupSeed = (ViewConfiguration.getJumpTapTimeout() >> 16) - 67;
                stateSeed = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) - 765825201;
                indexBase = Color.argb(0, 0, 0, 0) + 64187814;
                offset = (short) (-39 - (ViewConfiguration.getTouchSlop() >> 8));

                Object[] components2 = new Object[1];
                decodeString(xorByte, lookupSeed, stateSeed, indexBase, offset, components2);

                String str_result = sb2.append(((String) components2[0]).intern()).toString();

                counterB = (counterA + 35) % 128;

                return str_result;
            }

            // With a ByteNumber, the text is a decoded label, the flag, a decoded separator, then
            // byteNumber.getValue().
            StringBuilder sb = new StringBuilder();

            byte xorByte = (byte) (-43 - TextUtils.getOffsetAfter("", 0));
            int lookupSeed = (ViewConfiguration.getScrollBarSize() >> 8) - 67;
            int stateSeed = (KeyEvent.getMaxKeyCode() >> 16) - 765825176;
            int indexBase = 64187791 - TextUtils.getTrimmedLength("");
            short offset = (short) ((ViewConfiguration.getJumpTapTimeout() >> 16) - 104);

            Object[] components3 = new Object[1];
            decodeString(xorByte, lookupSeed, stateSeed, indexBase, offset, components3);

            StringBuilder sb2 = sb.append(((String) components3[0]).intern())
                    .append(((Boolean) invokeBoolean(new Object[]{this}, 1015644396, -1015644396,
                            System.identityHashCode(this))).booleanValue());

            xorByte = (byte) (44 - TextUtils.getTrimmedLength(""));
            lookupSeed = (ViewConfiguration.getLongPressTimeout() >> 16) - 67;
            stateSeed = (ViewConfiguration.getScrollBarSize() >> 8) - 765825201;
            float scrollFriction = ViewConfiguration.getScrollFriction();
            indexBase = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 64187814;
            offset = (short) (82 - Color.argb(0, 0, 0, 0));

            Object[] components4 = new Object[1];
            decodeString(xorByte, lookupSeed, stateSeed, indexBase, offset, components4);

            return sb2.append(((String) components4[0]).intern()).append(byteNumber.getValue()).toString();
        }

        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final PayloadWriter toPayloadWriter() {
        // The vector is sized for the two optional members; any member that is null is left out.
        Asn1EncodableVector vector = new Asn1EncodableVector(2);

        BooleanValue boolValue = this.boolValue;
        if (boolValue != null) {
            int next = counterB + 37;
            counterA = next % 128;
            int even = next % 2 != 0 ? 0 : 1;
            // The boolean goes in first so that the encoded order matches what the constructor
            // reads back.
            vector.add(boolValue);
            if (even == 0) {
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
        }

        ByteNumber byteNumber = this.byteNumber;
        if (byteNumber != null) {
            counterB = (counterA + 121) % 128;
            // The ByteNumber follows the boolean, or stands alone when no boolean is present.
            vector.add(byteNumber);
            counterA = (counterB + 77) % 128;
        }

        return new DerSequence(vector);
    }

    /**
     * Returns the stored ByteNumber, which is null when the sequence held only a boolean or was
     * empty.
     */
    public final ByteNumber getByteNumber() {
        int next = counterA + 35;
        int wrapped = next % 128;
        counterB = wrapped;

        ByteNumber value;
        if (next % 2 != 0) {
            value = this.byteNumber;
        } else {
            value = this.byteNumber;
            try {
                int unused = 31 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }

        wrapped += 99;
        counterA = wrapped % 128;

        return value;
    }

    /**
     * Same result as invokeBoolean for this instance: true only if a boolean member is present and
     * set.
     */
    public final boolean isEnabled() {
        return (Boolean) invokeBoolean(new Object[]{this}, 1015644396, -1015644396,
                System.identityHashCode(this));
    }

    /**
     * Null input gives null; any other input is converted with Asn1Sequence.getInstance before the
     * constructor checks its shape.
     */
    public static EncodedText2 wrap(Object obj) {
        counterA = (counterB + 83) % 128;

        if (obj != null) {
            EncodedText2 encodedText2 = new EncodedText2(Asn1Sequence.getInstance(obj));

            counterA = (counterB + 17) % 128;

            return encodedText2;
        }

        return null;
    }

    /**
     * Called first in the static block so that encodedBytes exists before decodeName can run.
     */
    static void initEncodedBytes() {
        encodedBytes = new byte[] {};
        encodedOffset = 35;
    }

    /**
     * Accepted shapes: empty, [boolean], [boolean, number] and [number]; members after the second
     * are not read.
     */
    private EncodedText2(Asn1Sequence seq) {
        if (seq.size() == 0) {
            this.boolValue = null;
            this.byteNumber = null;
            return;
        }

        // The first element's type decides its role: a BooleanValue is the flag, and anything else
        // is parsed as the ByteNumber.
        if (seq.get(0) instanceof BooleanValue) {
            this.boolValue = BooleanValue.getInstance(seq.get(0));
        } else {
            this.boolValue = null;

            this.byteNumber = ByteNumber.from(seq.get(0));
        }

        if (seq.size() > 1) {
            // With a boolean first, the second element becomes the ByteNumber and construction
            // ends here.
            if (this.boolValue != null) {
                this.byteNumber = ByteNumber.from(seq.get(1));
                return;
            }

            // A number followed by another element is rejected with an IllegalArgumentException
            // whose message is decoded here.
            byte xorByte = (byte) (-27 - View.resolveSize(0, 0));
            long packed = ExpandableListView.getPackedPositionForChild(0, 0);
            int lookupSeed = -68 - (packed < 0L ? -1 : packed == 0L ? 0 : 1);
            long uptime = SystemClock.uptimeMillis();
            int stateSeed = -765825124 + (uptime < 0L ? -1 : uptime == 0L ? 0 : 1);
            int indexBase = 64187762 - View.resolveSize(0, 0);
            short offset = (short) (TextUtils.indexOf("", "") + 94);

            Object[] components = new Object[1];
            decodeString(xorByte, lookupSeed, stateSeed, indexBase, offset, components);

            String message = ((String) components[0]).intern();
            throw new IllegalArgumentException(message);
        }
    }

    // Builds a method name from the encoded byte table into components[0].
    private static void decodeName(short indexSeed, int valueSeed, int lengthSeed, Object[] components) {
        byte[] source = encodedBytes;
        int length = 1 - lengthSeed * 3;
        int value = 105 - valueSeed * 3;
        int index = indexSeed * 4 + 4;
        byte[] ab = new byte[length];
        int pos;

        // If encodedBytes is null the starting value becomes length - index and index advances by
        // one, so no source byte is read before the first write.
        if (source == null) {
            int nextIndex = index;
            nextIndex++;
            pos = 0;
            value = -index + length;
            index = nextIndex;
        } else {
            pos = 0;
        }

        while (true) {
            int next = pos + 1;
            ab[pos] = (byte) value;
            if (next == length) {
                // new String(bytes, 0) maps each byte to a char in 0..255, with zero as the high
                // byte.
                components[0] = new String(ab, 0);
                return;
            }
            byte delta = source[index];
            index++;
            pos = next;
            value = -delta + value;
        }
    }

    /**
     * The unchecked cast to T lets any Throwable be thrown without being declared; the return type
     * exists only so callers can write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Order matters: encodedBytes must be set before any decoding, and the counters and keys
        // must be set before any instance method runs.
        initEncodedBytes();
        sequenceA = 0;
        sequenceB = 1;
        counterA = 0;
        counterB = 1;
        keyA = -127493897;
        keyB = 71961147;
        keyC = 703568547;
        byteTable = new byte[]{};
    }

}
