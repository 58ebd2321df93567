/*
 * Models a three-part ASN.1 structure: a Key2 identifier, an optional boolean flag and a
 * ByteResource payload. getInstance turns any object into a holder: an existing holder is returned
 * as is, and anything else goes through Asn1Sequence.getInstance and the private constructor,
 * which accepts two- or three-element sequences. toPayloadWriter writes the fields back as a
 * DerSequence, and getElement decrypts and parses the payload through parseValue. equals and
 * hashCode use all three fields. A static initializer must first run initCipher and initData,
 * which fill the tables that decodeString, decodeInts and decodeBytes read, and only then build
 * the public Key2 constants. The static counters flagA, flagB, stateA and stateB are shared by
 * every instance and are rewritten by most calls, so the order of calls changes which branches
 * later calls take.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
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

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;

public final class ContextHolder
        extends Asn1Encodable {
    /**
     * First element of the sequence. equalsImpl compares it with matches, and hashCode mixes it
     * into the hash.
     */
    private Key2 keyField;
    /**
     * Last element of the sequence, wrapped by ByteResource.of. parseValue decrypts its content
     * before parsing it.
     */
    private ByteResource resource;
    /**
     * Set to false when the parsed sequence had only two elements. toPayloadWriter writes it out
     * only when it is true.
     */
    private boolean booleanValue;
    /**
     * Each update takes the value modulo 128, so both counters stay in 0..127. The branches in
     * parseValue, getElement, hashCode, getKey, getInstance and equalsImpl depend on the parity of
     * these counters.
     */
    private static int flagA;
    private static int flagB;
    /**
     * Counters of the same kind, updated by the decoders. decodeString chooses its decoding branch
     * from stateB.
     */
    private static int stateA;
    private static int stateB;

    // Decodes the identifier constants; entries without a field are still interned.
    static {
        // Must run before any decode call, because it fills the byte table that decodeBytes reads
        // when it builds helper method names.
        initCipher();
        stateA = 0;
        // With stateB at 1, the first decodeString call computes 1 + 79 = 80. That is even, which
        // selects the branch that actually decodes. The default value 0 would give 79, which is
        // odd.
        stateB = 1;
        flagA = 0;
        flagB = 1;
        // Sets intData and longKey for decodeInts and decodeString. Those fields are declared
        // further down without initializers, so the values set here remain. An initializer added
        // at their declarations would run after this block, because static code runs in textual
        // order, and would overwrite these values.
        initData();
        // The decoders write only out[0]. A fresh one-slot array before each call keeps one result
        // from being read in place of the next.
        Object[] result = new Object[1];
        long longValue = SystemClock.uptimeMillis();
        // The key depends on the sign of the uptime clock. Once the clock is positive the sign is
        // 1, and the key is 23252 - 1 = 23251.
        decodeString("", 23252 - (longValue < 0L ? -1 : longValue == 0L ? 0 : 1), result);
        new Key2(((String) result[0]).intern()).intern();
        result = new Object[1];
        // TextUtils.lastIndexOf on an empty sequence returns -1, so the key becomes 40708 + 1 =
        // 40709.
        decodeString("", 40708 - TextUtils.lastIndexOf("", '0', 0), result);
        new Key2(((String) result[0]).intern()).intern();
        result = new Object[1];
        decodeString("", TextUtils.lastIndexOf("", '0', 0, 0) + 22248, result);
        // Only some decoded entries are kept in fields. Each kept value is a Key2 built from the
        // interned string and then interned itself.
        key1 = new Key2(((String) result[0]).intern()).intern();
        result = new Object[1];
        // getPackedPositionChild(0L) returns -1 because packed value 0 is of group type, so the
        // key is 10973.
        decodeString("", ExpandableListView.getPackedPositionChild(0L) + 10974, result);
        new Key2(((String) result[0]).intern()).intern();
        longValue = SystemClock.uptimeMillis();
        result = new Object[1];
        decodeString("", 60522 - (longValue < 0L ? -1 : longValue == 0L ? 0 : 1), result);
        key2 = new Key2(((String) result[0]).intern()).intern();
        result = new Object[1];
        // resolveSizeAndState(0, 0, 0) yields 0, leaving the key at 29947.
        decodeString("", 29947 - View.resolveSizeAndState(0, 0, 0), result);
        key3 = new Key2(((String) result[0]).intern()).intern();
        longValue = ExpandableListView.getPackedPositionForGroup(0);
        result = new Object[1];
        decodeString("", (longValue < 0L ? -1 : longValue == 0L ? 0 : 1) + 35279, result);
        key4 = new Key2(((String) result[0]).intern()).intern();
        float floatValue = PointF.length(0.0F, 0.0F);
        result = new Object[1];
        // PointF.length(0, 0) is 0, so the sign term is 0 and the length argument is 9.
        decodeInts(new int[]{}, 9 - (floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1), result);
        key5 = new Key2(((String) result[0]).intern()).intern();
        longValue = android.os.Process.getElapsedCpuTime();
        result = new Object[1];
        decodeString("", (longValue < 0L ? -1 : longValue == 0L ? 0 : 1) + 22726, result);
        key6 = new Key2(((String) result[0]).intern()).intern();
        result = new Object[1];
        // The ViewConfiguration values used here are shifted right by 16. Any value below 65536
        // becomes 0, so the argument stays at 9.
        decodeInts(new int[]{}, 9 - (ViewConfiguration.getPressedStateDuration() >> 16), result);
        new Key2(((String) result[0]).intern()).intern();
        result = new Object[1];
        decodeString("", 53407 - (ViewConfiguration.getPressedStateDuration() >> 16), result);
        new Key2(((String) result[0]).intern()).intern();
        result = new Object[1];
        decodeString("", TextUtils.getCapsMode("", 0, 0) + 29851, result);
        key7 = new Key2(((String) result[0]).intern()).intern();
        result = new Object[1];
        decodeInts(new int[]{}, 9 - (KeyEvent.getMaxKeyCode() >> 16), result);
        key8 = new Key2(((String) result[0]).intern()).intern();
        result = new Object[1];
        decodeInts(new int[]{}, 9 - Color.red(0), result);
        key9 = new Key2(((String) result[0]).intern()).intern();
        result = new Object[1];
        decodeInts(new int[]{}, (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 9, result);
        key10 = new Key2(((String) result[0]).intern()).intern();
        floatValue = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        result = new Object[1];
        decodeInts(new int[]{}, 9 - (floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1), result);
        key11 = new Key2(((String) result[0]).intern()).intern();
        result = new Object[1];
        decodeString("", (ViewConfiguration.getPressedStateDuration() >> 16) + 10589, result);
        key12 = new Key2(((String) result[0]).intern()).intern();
        result = new Object[1];
        decodeInts(new int[]{}, (ViewConfiguration.getFadingEdgeLength() >> 16) + 9, result);
        key13 = new Key2(((String) result[0]).intern()).intern();
        result = new Object[1];
        decodeString("", 4679 - (ViewConfiguration.getTapTimeout() >> 16), result);
        new Key2(((String) result[0]).intern()).intern();
        result = new Object[1];
        decodeString("", 53309 - KeyEvent.getDeadChar(0, 0), result);
        key14 = new Key2(((String) result[0]).intern()).intern();
        double doubleValue = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        result = new Object[1];
        decodeString("", 25229 - (doubleValue > 0.0 ? 1 : doubleValue == 0.0 ? 0 : -1), result);
        new Key2(((String) result[0]).intern()).intern();
        result = new Object[1];
        // Color.rgb(0, 0, 0) is 0xFF000000, which is -16777216, so the key is 16837973 - 16777216
        // = 60757.
        decodeString("", Color.rgb(0, 0, 0) + 16837973, result);
        key15 = new Key2(((String) result[0]).intern()).intern();
        result = new Object[1];
        // getScrollBarSize is shifted right by only 8, so a size below 256 contributes 0.
        decodeString("", 62039 - (ViewConfiguration.getScrollBarSize() >> 8), result);
        key16 = new Key2(((String) result[0]).intern()).intern();
        result = new Object[1];
        decodeString("", 64937 - Color.alpha(0), result);
        new Key2(((String) result[0]).intern()).intern();
        result = new Object[1];
        decodeString("", KeyEvent.keyCodeFromString("") + 2579, result);
        new Key2(((String) result[0]).intern()).intern();
        doubleValue = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        result = new Object[1];
        decodeString("", 10079 - (doubleValue > 0.0 ? 1 : doubleValue == 0.0 ? 0 : -1), result);
        new Key2(((String) result[0]).intern()).intern();
        longValue = SystemClock.elapsedRealtime();
        result = new Object[1];
        decodeInts(new int[]{}, 18 - (longValue < 0L ? -1 : longValue == 0L ? 0 : 1), result);
        new Key2(((String) result[0]).intern()).intern();
        result = new Object[1];
        decodeString("", 35311 - (ViewConfiguration.getTouchSlop() >> 8), result);
        new Key2(((String) result[0]).intern()).intern();
        result = new Object[1];
        decodeInts(new int[]{}, (android.os.Process.myTid() >> 22) + 17, result);
        new Key2(((String) result[0]).intern()).intern();
        result = new Object[1];
        // As above, 16809267 - 16777216 gives a key of 32051.
        decodeString("", Color.rgb(0, 0, 0) + 16809267, result);
        new Key2(((String) result[0]).intern()).intern();
        floatValue = AudioTrack.getMaxVolume();
        result = new Object[1];
        decodeString("", (floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1) + 40282, result);
        new Key2(((String) result[0]).intern()).intern();
        result = new Object[1];
        decodeString("", 38707 - (ViewConfiguration.getTapTimeout() >> 16), result);
        new Key2(((String) result[0]).intern()).intern();
        result = new Object[1];
        decodeInts(new int[]{}, 8 - TextUtils.lastIndexOf("", '0', 0), result);
        new Key2(((String) result[0]).intern()).intern();
        result = new Object[1];
        // Color.argb with all components 0 is 0, so the key stays at 55733.
        decodeString("", 55733 - Color.argb(0, 0, 0, 0), result);
        new Key2(((String) result[0]).intern()).intern();
        longValue = ViewConfiguration.getZoomControlsTimeout();
        result = new Object[1];
        decodeString("", (longValue < 0L ? -1 : longValue == 0L ? 0 : 1) + 60160, result);
        new Key2(((String) result[0]).intern()).intern();
        // flagB is still 1 here, so the counter is 114 and flagA starts at 114 before any instance
        // method runs.
        int counter = flagB + 113;
        flagA = counter % 128;
        int parity = counter % 2;
    }

    /**
     * Decrypts the holder's resource with ByteResource.decrypt, passing the resource and its
     * identity hash. PayloadWriter.fromBytes then parses the resulting bytes. Because flagA is 114
     * after class setup, the first call computes 114 + 113 = 227, which is odd. That selects
     * branch 1 and sets flagB to 227 % 128 = 99.
     */
    private static PayloadWriter parseValue(ContextHolder contextHolder) throws IllegalArgumentException {
        int counter = flagA + 113;
        flagB = counter % 128;
        int branch = counter % 2 == 0 ? 0 : 1;
        try {
            if (branch == 1) {
                ByteResource value = contextHolder.getResource();
                return PayloadWriter.fromBytes((byte[]) ByteResource.decrypt(new Object[]{value}, -1479481065, 1479481065,
                        System.identityHashCode(value)));
            }
            ByteResource value = contextHolder.getResource();
            PayloadWriter.fromBytes((byte[]) ByteResource.decrypt(new Object[]{value}, -1479481065, 1479481065,
                    System.identityHashCode(value)));
        } catch (IOException iOException) {
            // An IOException from decryption or parsing becomes an IllegalArgumentException. Its
            // message is a decoded prefix followed by the exception's toString.
            StringBuilder stringBuilder = new StringBuilder();
            Object[] message = new Object[1];
            ContextHolder.decodeInts(new int[]{}, 24 - MotionEvent.axisFromString(""), message);
            throw new IllegalArgumentException(stringBuilder.append(((String) message[0]).intern()).append(iOException).toString());
        }
        try {
            throw null;
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    /**
     * Writes the key, then the flag if present, then the resource. This is the element order the
     * private constructor reads back.
     */
    @Override
    public final PayloadWriter toPayloadWriter() {
        Asn1EncodableVector asn1EncodableVector = new Asn1EncodableVector(3);
        asn1EncodableVector.add(this.keyField);
        // A false flag is left out, as DER omits a DEFAULT FALSE value. Re-parsing then takes the
        // two-element path, which sets booleanValue back to false.
        if ((this.booleanValue ? 42 : 16) == 42) {
            int counter = flagA + 31;
            flagB = counter % 128;
            int parity = counter % 2;
            asn1EncodableVector.add(BooleanValue.of(true));
        }
        asn1EncodableVector.add(this.resource);
        // The vector was sized for three entries. With the flag left out it holds two.
        DerSequence derSequence = new DerSequence(asn1EncodableVector);
        int counter = flagB + 55;
        flagA = counter % 128;
        int parity = counter % 2;
        return derSequence;
    }

    /**
     * Delegates to equalsDispatch, which reads the answer from equalsImpl and unboxes the returned
     * Boolean.
     */
    @Override
    public final boolean equals(Object object) {
        Object[] args = new Object[]{this, object};
        return ((Boolean) ContextHolder.equalsDispatch(args, -388914634, 388914634, System.identityHashCode(this))).booleanValue();
    }

    @Override
    public final int hashCode() {
        int counter = flagA + 115;
        flagB = counter % 128;
        int parity = counter % 2;
        // When the flag is true, the hash is the resource hash XOR the key hash. When it is false,
        // the hash is the bitwise complement of that XOR. For example, an XOR of 5 gives 5 or -6,
        // so two holders that differ only in the flag hash differently.
        if ((this.getBooleanValue() ? 27 : 54) != 54) {
            int hash = this.getResource().hashCode() ^ this.getKey().hashCode();
            int nextCounter = flagA + 29;
            flagB = nextCounter % 128;
            int nextParity = nextCounter % 2;
            return hash;
        }
        int hash = ~(this.getResource().hashCode() ^ this.getKey().hashCode());
        int nextCounter = flagB + 125;
        flagA = nextCounter % 128;
        if ((nextCounter % 2 != 0 ? 1 : 0) != 1) {
            return hash;
        }
        try {
            throw null;
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    /**
     * Runs parseValue on every call and caches nothing, so each call decrypts and parses the
     * resource again.
     */
    public final Asn1Element getElement() {
        int counter = flagB + 23;
        flagA = counter % 128;
        if ((counter % 2 != 0 ? 0 : 1) == 1) {
            return ContextHolder.parseValue(this);
        }
        ContextHolder.parseValue(this);
        try {
            throw null;
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    /**
     * Returns the field directly. Like the other getters, it advances the shared counters, so even
     * a read-only call shifts which branches later calls take.
     */
    public final ByteResource getResource() {
        int counter = flagA + 121;
        int next = flagB = counter % 128;
        int parity = counter % 2;
        ByteResource byteResource = this.resource;
        int nextCounter = next + 15;
        flagA = nextCounter % 128;
        int nextParity = nextCounter % 2;
        return byteResource;
    }

    /**
     * Returns the flag exactly as parsed or as left by the two-element constructor path.
     */
    public final boolean getBooleanValue() {
        int counter = flagA + 57;
        int next = flagB = counter % 128;
        int parity = counter % 2;
        boolean bl = this.booleanValue;
        int nextCounter = next + 13;
        flagA = nextCounter % 128;
        int nextParity = nextCounter % 2;
        return bl;
    }

    /**
     * Returns the identifier. equalsImpl compares it with matches, not with equals.
     */
    public final Key2 getKey() {
        int counter = flagA + 97;
        int next = flagB = counter % 128;
        int parity = counter % 2;
        Key2 key = this.keyField;
        int nextCounter = next + 109;
        flagA = nextCounter % 128;
        if ((nextCounter % 2 != 0 ? 96 : 54) != 54) {
            try {
                int trap = 54 / 0;
                return key;
            } catch (Throwable throwable) {
                throw throwable;
            }
        }
        return key;
    }

    /**
     * A holder is returned as is, null gives null, and any other object is first turned into an
     * Asn1Sequence and then parsed. The constructor throws IllegalArgumentException for sequences
     * with other than two or three elements.
     */
    public static ContextHolder getInstance(Object object) {
        if ((object instanceof ContextHolder ? 0 : 1) != 0) {
            if (object != null) {
                ContextHolder contextHolder = new ContextHolder(Asn1Sequence.getInstance(object));
                int counter = flagA + 95;
                flagB = counter % 128;
                if ((counter % 2 == 0 ? 0 : 1) != 1) {
                    try {
                        int trap = 7 / 0;
                        return contextHolder;
                    } catch (Throwable throwable) {
                        throw throwable;
                    }
                }
                return contextHolder;
            }
            return null;
        }
        int counter = flagB + 23;
        flagA = counter % 128;
        int parity = counter % 2;
        return (ContextHolder) object;
    }

    /**
     * The element count decides the layout. With two elements, element 0 is the key and element 1
     * the resource. With three elements, element 0 is the key, element 1 the boolean and element 2
     * the resource.
     */
    private ContextHolder(Asn1Sequence asn1Sequence) {
        StringBuilder stringBuilder;
        Asn1Element asn1Element;
        // Two elements mean the flag was omitted, so it takes the value false.
        if (asn1Sequence.size() == 2) {
            this.keyField = Key2.getInstance(asn1Sequence.getObjectAt(0));
            this.booleanValue = false;
            asn1Element = asn1Sequence.getObjectAt(1);
        } else {
            // Any other size fails. The message is a decoded prefix followed by the size, so a
            // four-element sequence gives a message ending in 4.
            if (asn1Sequence.size() != 3) {
                stringBuilder = new StringBuilder();
                int[] encoded = new int[]{};
                Object[] message = new Object[1];
                // getMaximumFlingVelocity shifted right by 16 is 0 for values below 65536, giving
                // a length of 19.
                ContextHolder.decodeInts(encoded, (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 19, message);
                throw new IllegalArgumentException(stringBuilder.append(((String) message[0]).intern()).append(asn1Sequence.size()).toString());
            }
            this.keyField = Key2.getInstance(asn1Sequence.getObjectAt(0));
            // BooleanValue.getInstance is applied to element 1, so a three-element sequence whose
            // middle element is not a boolean fails there.
            this.booleanValue = BooleanValue.getInstance(asn1Sequence.getObjectAt(1)).booleanValue();
            asn1Element = asn1Sequence.getObjectAt(2);
        }
        // Both size branches leave asn1Element pointing at the last element, so the resource is
        // always built from it.
        this.resource = ByteResource.of(asn1Element);
    }

    // Builds a method name from the cipher byte table by running sums.
    private static void decodeBytes(short length, int offset, int seed, Object[] out) {
        // The first output byte is seed + 97. Each later byte adds the next table byte to the
        // running value.
        int value = seed + 97;
        // index is incremented before each table read, so the deltas are read starting at source[4
        // - offset * 2].
        int index = 3 - offset * 2;
        byte[] source = ContextHolder.cipherBytes;
        // The output has length * 2 + 1 bytes. With length 0 it returns after writing one byte and
        // never reads the table, which is why an empty table still works for that case.
        int size = length * 2 + 1;
        byte[] bytes = new byte[size];
        int last = size - 1;
        int position;
        // With no table, the starting value is also shifted by index. With a table, only the
        // position is reset.
        if (source == null) {
            position = 0;
            value = index + value;
        } else {
            position = 0;
        }
        while (true) {
            bytes[position] = (byte) value;
            index++;
            if (position == last) {
                // The high-byte String constructor with 0 turns each byte into the character (b &
                // 0xff).
                out[0] = new String(bytes, 0);
                return;
            }
            byte delta = source[index];
            position++;
            value += delta;
        }
    }

    // Decodes a string by character through reflectively resolved helpers.
    private static void decodeString(String encoded, int key, Object[] out) {
        try {
            // The decoding branch runs only when this counter is even. The first call after class
            // setup gives 1 + 79 = 80.
            int counter = stateB + 79;
            stateA = counter % 128;
            if (counter % 2 == 0) {
                Object chars;
                // A null input passes through unchanged and fails with a NullPointerException at
                // input.length. The outer catch then passes that exception on through rethrow.
                if (encoded != null) {
                    chars = encoded.toCharArray();
                    int nextCounter = stateB + 73;
                    stateA = nextCounter % 128;
                    int parity = nextCounter % 2;
                } else {
                    chars = encoded;
                }
                char[] input = (char[]) chars;
                // The state object carries the key and the current index, and both loops read the
                // index only from it. Only the reflected advance helper moves it forward, so each
                // loop ends only if that helper advances it.
                CharCipherState state = new CharCipherState();
                state.key = key;
                int length = input.length;
                long[] decoded = new long[length];
                state.index = 0;
                Throwable error;
                while (true) {
                    int index = state.index;
                    // The first pass turns each input character into a long. When the index
                    // reaches the input length, control moves to the second pass.
                    if ((index < input.length ? 76 : 74) == 74) {
                        char[] output = new char[length];
                        state.index = 0;
                        while (true) {
                            int position = state.index;
                            if (position >= input.length) {
                                out[0] = new String(output);
                                return;
                            }
                            // The second pass narrows each decoded long to a char, keeping its low
                            // 16 bits.
                            output[position] = (char) (int) decoded[position];
                            try {
                                Object[] args = new Object[2];
                                args[1] = state;
                                args[0] = state;
                                Map cache = Reflector.cache;
                                // Resolved methods are cached under fixed int keys in
                                // Reflector.cache. Only the first use pays for loadClass,
                                // decodeBytes and getMethod, and every later call reuses the
                                // cached Method.
                                Object method = cache.get(-1317872680);
                                if (method == null) {
                                    Class type = (Class) Reflector.loadClass(46
                                            - (ViewConfiguration.getTouchSlop() >> 8),
                                            (char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 43184),
                                            (ViewConfiguration.getTapTimeout() >> 16) + 1106);
                                    byte zero = (byte) 0;
                                    byte zeroCopy = (byte) zero;
                                    Object[] name = new Object[1];
                                    decodeBytes(zero, zeroCopy, (byte) (zeroCopy + 1), name);
                                    // Class.getMethod finds only public methods. Each helper is
                                    // static, since invoke receives null as its target.
                                    method = type.getMethod((String) name[0], Object.class, Object.class);
                                    cache.put(-1317872680, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable throwable) {
                                error = throwable;
                                break;
                            }
                        }
                        break;
                    }
                    char current = input[index];
                    Map cache;
                    long value;
                    try {
                        Object[] args = new Object[3];
                        args[2] = state;
                        args[1] = state;
                        args[0] = (int) current;
                        cache = Reflector.cache;
                        Object method = cache.get(-948056705);
                        if (method == null) {
                            Class type = (Class) Reflector.loadClass((ViewConfiguration.getLongPressTimeout()
                                    >> 16) + 69, (char) (32226 - View.combineMeasuredStates(0, 0)),
                                    (ViewConfiguration.getScrollBarSize() >> 8) + 934);
                            byte zero = (byte) 0;
                            byte zeroCopy = (byte) zero;
                            Object[] name = new Object[1];
                            decodeBytes(zero, zeroCopy, (byte) zeroCopy, name);
                            method = type.getMethod((String) name[0], int.class, Object.class, Object.class);
                            cache.put(-948056705, method);
                        }
                        // This helper receives the character code and the state twice, and returns
                        // a long for the current position.
                        value = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable throwable) {
                        error = throwable;
                        break;
                    }
                    // The helper's result is XORed with longKey combined with a fixed constant, so
                    // decoded output depends on initData having run first.
                    decoded[index] = value ^ (longKey ^ 0x34278295192ff578L);
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        Object method = cache.get(-1317872680);
                        if (method == null) {
                            Class type = (Class) Reflector.loadClass((ViewConfiguration.getKeyRepeatTimeout()
                                    >> 16) + 46, (char) (43184 - View.combineMeasuredStates(0, 0)),
                                    1106 - (ViewConfiguration.getScrollDefaultDelay() >> 16));
                            byte zero = (byte) 0;
                            byte zeroCopy = (byte) zero;
                            Object[] name = new Object[1];
                            decodeBytes(zero, zeroCopy, (byte) (zeroCopy + 1), name);
                            method = type.getMethod((String) name[0], Object.class, Object.class);
                            cache.put(-1317872680, method);
                        }
                        ((Method) method).invoke(null, args);
                        // After the index has advanced, the loop returns to the next character.
                        // Any throwable from a helper leaves the loop with error set.
                        continue;
                    } catch (Throwable throwable) {
                        error = throwable;
                    }
                    break;
                }
                // Method.invoke wraps helper exceptions in InvocationTargetException. Rethrowing
                // the cause, when there is one, makes the helper's own exception surface.
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            try {
                throw null;
            } catch (Throwable throwable) {
                throw throwable;
            }
        } catch (Throwable undeclared) {
            // rethrow lets checked throwables leave a method that declares none.
            throw rethrow(undeclared);
        }
    }

    // Decodes a block-enciphered string, four characters per pair of ints.
    private static void decodeInts(int[] data, int length, Object[] out) {
        try {
            CipherState state = new CipherState();
            char[] block = new char[4];
            // Each int yields two chars, so every pair of ints fills one four-char block.
            char[] output = new char[data.length * 2];
            int[] keyData = ContextHolder.intData;
            Throwable error;
            decode: {
                // Each intData entry goes through a reflected int-to-int helper. The converted
                // array here is used only for its length.
                if (keyData != null) {
                    int count = keyData.length;
                    int[] converted = new int[count];
                    for (int i = 0; i < count; i++) {
                        int entry = keyData[i];
                        int value;
                        try {
                            Object[] args = {entry};
                            Map cache = Reflector.cache;
                            Object method = cache.get(2088758631);
                            if (method == null) {
                                Class type = (Class) Reflector.loadClass(34
                                        - (ViewConfiguration.getScrollBarFadeDuration() >> 16), (char) Color.red(0),
                                        1194 - Color.alpha(0));
                                byte zero = (byte) 0;
                                byte zeroCopy = (byte) zero;
                                Object[] name = new Object[1];
                                decodeBytes(zero, zeroCopy, (byte) (zeroCopy | 0x18), name);
                                method = type.getMethod((String) name[0], int.class);
                                cache.put(2088758631, method);
                            }
                            value = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable throwable) {
                            error = throwable;
                            break decode;
                        }
                        converted[i] = value;
                    }
                    keyData = converted;
                }
                // The rounds read indexes 0 to 17 of roundKeys, so encrypted input needs at least
                // 18 key entries. Empty data never enters the rounds.
                int keyLength = keyData.length;
                int[] roundKeys = new int[keyLength];
                // The values copied into roundKeys come from a second conversion of intData,
                // through the same cached helper.
                int[] source = ContextHolder.intData;
                if ((source != null ? 1 : 0) != 0) {
                    int count = source.length;
                    int[] converted = new int[count];
                    for (int i = 0; i < count; i++) {
                        int counter = stateA + 47;
                        stateB = counter % 128;
                        int parity = counter % 2;
                        int entry = source[i];
                        int value;
                        try {
                            Object[] args = {entry};
                            Map cache = Reflector.cache;
                            Object method = cache.get(2088758631);
                            if (method == null) {
                                Class type = (Class) Reflector.loadClass(34
                                        - TextUtils.getOffsetAfter("", 0),
                                        (char) (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                                        1193 - ExpandableListView.getPackedPositionChild(0L));
                                byte zero = (byte) 0;
                                byte zeroCopy = (byte) zero;
                                Object[] name = new Object[1];
                                decodeBytes(zero, zeroCopy, (byte) (zeroCopy | 0x18), name);
                                method = type.getMethod((String) name[0], int.class);
                                cache.put(2088758631, method);
                            }
                            value = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable throwable) {
                            error = throwable;
                            break decode;
                        }
                        converted[i] = value;
                    }
                    source = converted;
                }
                System.arraycopy(source, 0, roundKeys, 0, keyLength);
                state.blockIndex = 0;
                blocks: while (true) {
                    int blockIndex = state.blockIndex;
                    // The loop runs until state.blockIndex reaches data.length. The length
                    // argument then sets how many decoded chars form the result.
                    if ((blockIndex < data.length ? 36 : 57) != 36) {
                        out[0] = new String(output, 0, length);
                        return;
                    }
                    int counter = stateB + 31;
                    stateA = counter % 128;
                    int parity = counter % 2;
                    // Each block reads data[blockIndex + 1], so the data must come in pairs of
                    // ints.
                    int word = data[blockIndex];
                    char firstHigh = block[0] = (char) (word >> 16);
                    char firstLow = block[1] = (char) word;
                    char secondHigh = block[2] = (char) (data[blockIndex + 1] >> 16);
                    blockIndex++;
                    char secondLow = block[3] = (char) data[blockIndex];
                    // A char cast zero-extends, so (high << 16) + low rebuilds the original word.
                    // For example, 0x00010002 splits into 1 and 2 and rebuilds to 65538.
                    state.left = (firstHigh << 16) + firstLow;
                    state.right = (secondHigh << 16) + secondLow;
                    // The round keys are passed through CipherState.expandKey before each block
                    // and again after it, so later blocks see a changed key array.
                    CipherState.expandKey(roundKeys);
                    // Sixteen Feistel rounds run here. Each round XORs left with its round key,
                    // passes it through CipherState.mix, and lets the reflected helper combine
                    // that with the state into a new right half before the halves swap.
                    for (int round = 0; round < 16; round++) {
                        int mixed = CipherState.mix(state.left ^= roundKeys[round]);
                        int value;
                        try {
                            Object[] args = new Object[4];
                            args[3] = state;
                            args[2] = state;
                            args[1] = mixed;
                            args[0] = state;
                            Map cache = Reflector.cache;
                            Object method = cache.get(-525720768);
                            if (method == null) {
                                int classLength = (ViewConfiguration.getLongPressTimeout() >> 16) + 51;
                                float distance = PointF.length(0.0F, 0.0F);
                                Class type = (Class) Reflector.loadClass(classLength,
                                        (char) (9557 - (distance > 0.0F ? 1 : distance == 0.0F ? 0 : -1)),
                                        3030 - android.os.Process.getGidForName(""));
                                byte zero = (byte) 0;
                                byte zeroCopy = (byte) zero;
                                Object[] name = new Object[1];
                                decodeBytes(zero, zeroCopy, (byte) (zeroCopy | 0x14), name);
                                method = type.getMethod((String) name[0], Object.class, int.class, Object.class, Object.class);
                                cache.put(-525720768, method);
                            }
                            value = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable throwable) {
                            error = throwable;
                            break blocks;
                        }
                        state.left = state.right;
                        state.right = value;
                    }
                    // The loop's last swap is undone here: the new right half is left XOR key 16,
                    // and the new left half is right XOR key 17.
                    int left = state.left;
                    int right = state.right;
                    int newRight = left ^ roundKeys[16];
                    state.right = newRight;
                    int newLeft = right ^ roundKeys[17];
                    state.left = newLeft;
                    // The unsigned shift splits each word into two 16-bit chars without sign
                    // extension.
                    block[0] = (char) (newLeft >>> 16);
                    block[1] = (char) newLeft;
                    block[2] = (char) (newRight >>> 16);
                    block[3] = (char) newRight;
                    CipherState.expandKey(roundKeys);
                    // Output goes to state.blockIndex * 2 onward. For the four-char blocks to sit
                    // side by side, the helper below must advance blockIndex by two for each
                    // block.
                    int index = state.blockIndex;
                    output[index * 2] = block[0];
                    output[index * 2 + 1] = block[1];
                    output[index * 2 + 2] = block[2];
                    output[index * 2 + 3] = block[3];
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        Map cache = Reflector.cache;
                        Object method = cache.get(-1688645334);
                        if (method == null) {
                            Class type = (Class) Reflector.loadClass(ImageFormat.getBitsPerPixel(0)
                                    + 53, (char) (View.resolveSize(0, 0) + 31654),
                                    2113 - (android.os.Process.myTid() >> 22));
                            byte zero = (byte) 0;
                            byte zeroCopy = (byte) zero;
                            Object[] name = new Object[1];
                            decodeBytes(zero, zeroCopy, (byte) (zeroCopy | 0x17), name);
                            method = type.getMethod((String) name[0], Object.class, Object.class);
                            cache.put(-1688645334, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable throwable) {
                        error = throwable;
                        break;
                    }
                    int nextCounter = stateB + 85;
                    stateA = nextCounter % 128;
                    int nextParity = nextCounter % 2;
                }
            }
            // Unwraps the InvocationTargetException exactly as decodeString does.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * The result depends only on the array. The three int arguments do not affect it.
     */
    public static Object equalsDispatch(Object[] objectArray, int key, int check, int identity) {
        return ContextHolder.equalsImpl(objectArray);
    }

    private static Object equalsImpl(Object[] objectArray) {
        boolean result = false;
        // Slot 0 holds the receiver and slot 1 holds the object being compared.
        ContextHolder contextHolder = (ContextHolder) objectArray[0];
        Object object = objectArray[1];
        int counter = flagB + 37;
        flagA = counter % 128;
        if ((counter % 2 != 0 ? 59 : 17) != 17) {
            boolean isHolder = object instanceof ContextHolder;
            try {
                int trap = 12 / 0;
            } catch (Throwable throwable) {
                throw throwable;
            }
            if (!isHolder) {
                return Boolean.FALSE;
            }
        } else if ((!(object instanceof ContextHolder) ? 0 : 1) == 0) {
            return Boolean.FALSE;
        }
        ContextHolder other = (ContextHolder) object;
        // The key is compared first, then the resource, then the flag. Any mismatch falls through
        // to FALSE.
        if (other.getKey().matches((PayloadWriter) contextHolder.getKey())) {
            int keyCounter = flagA + 111;
            flagB = keyCounter % 128;
            int keyParity = keyCounter % 2;
            if (other.getResource().matches(contextHolder.getResource())) {
                int resourceCounter = flagA + 25;
                flagB = resourceCounter % 128;
                int resourceParity = resourceCounter % 2;
                if ((other.getBooleanValue() == contextHolder.getBooleanValue() ? 0 : 1) == 0) {
                    int flagCounter = flagB + 93;
                    flagA = flagCounter % 128;
                    // When the counter is even, this returns true autoboxed to Boolean. When it is
                    // odd, it returns result, which is false.
                    return (flagCounter % 2 != 0 ? 22 : 33) == 33 ? true : result;
                }
            }
        }
        return Boolean.FALSE;
    }

    /**
     * key1 to key16 are each assigned once in the static initializer, in order, from decoded
     * strings. Reordering the decode calls there changes which value each constant receives.
     */
    public static final Key2 key1;

    public static final Key2 key2;

    public static final Key2 key3;

    public static final Key2 key4;

    public static final Key2 key5;

    public static final Key2 key6;

    public static final Key2 key7;

    public static final Key2 key8;

    public static final Key2 key9;

    public static final Key2 key10;

    public static final Key2 key11;

    public static final Key2 key12;

    public static final Key2 key13;

    public static final Key2 key14;

    public static final Key2 key15;

    public static final Key2 key16;
    /**
     * Set only by initData, and read by decodeString as part of its XOR mask.
     */
    private static long longKey;

    /**
     * Called from the static initializer before any decode call. It fills the key table for
     * decodeInts and the mask seed for decodeString.
     */
    static void initData() {
        ContextHolder.intData = new int[]{};
        ContextHolder.longKey = -6479190961916540542L;
    }

    /**
     * The table of deltas that decodeBytes adds up. Set to an empty array by initCipher.
     */
    private static byte[] cipherBytes;

    private static int cipherSeed;

    /**
     * The key source for decodeInts. An empty array makes both conversion loops do nothing.
     */
    private static int[] intData;

    /**
     * Must run before decodeBytes is used, because decodeBytes shifts its starting value when the
     * table is null.
     */
    static void initCipher() {
        ContextHolder.cipherBytes = new byte[0];
        ContextHolder.cipherSeed = 123;
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
