/*
 * Defines an abstract codec value that wraps one non-null byte array and converts other forms into
 * it. Callers get instances through the from overloads, which accept an existing instance, an
 * Asn1Element, a raw encoding decoded by the shared byteCodec, or a Binding. Once built, the bytes
 * back equality, hashing, string output and streaming, and ReflectiveCodec instances are made over
 * the same array for the canonical and simplified forms. Error messages are rebuilt at run time by
 * decodeString, which uses tables that initStatics and initTable fill during class setup. Most
 * methods also update static step counters kept modulo 128.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Holds the payload bytes in data, and combines PayloadWriter behaviour with StreamSource so the
 * same bytes can also be read as a stream.
 */
public abstract class KeyCodec extends PayloadWriter implements StreamSource {
    private static int counterA = 0;
    private static int counterB = 1;
    /**
     * Step bytes for decodeChunk: after the first byte, each output byte is the previous one plus
     * the next entry here.
     */
    private static byte[] chunkBytes = null;
    private static int keySeed = 0;
    private static int sequenceIndex = 0;
    private static int sequenceNext = 1;
    /**
     * Key table that decodeString converts and copies into its key schedule; it is filled by
     * initTable before any decoding runs.
     */
    private static int[] tableInts;
    /**
     * Shared decoder that turns encodings, sequences and bindings into KeyCodec instances; the
     * from overloads delegate to it.
     */
    static final ByteCodec byteCodec;
    static final byte[] emptyBytes;
    /**
     * The wrapped bytes, held by reference; getBytes, openStream and the ReflectiveCodec forms all
     * read this array directly.
     */
    byte[] data;

    static {
        // Both tables must be filled first, because any message decoding during the rest of class
        // setup reads chunkBytes and tableInts.
        initStatics();
        initTable();

        // Create ByteCodec implementation
        byteCodec = new ByteCodec(KeyCodec.class, 4) {
            private static int counter = 0;
            private static int flag = 1;

            @Override
            final PayloadWriter fromSequence(Asn1Sequence seq) {
                // This pair sums to 0, so dispatch sends it to keyCodecOf.
                return (PayloadWriter) dispatch(new Object[] { this, seq },
                        -310869997, 310869997, System.identityHashCode(this));
            }

            @Override
            final PayloadWriter fromCodec(ReflectiveCodec reflective) {
                // This pair sums to 1, so dispatch sends it to reflectiveOf.
                return (PayloadWriter) dispatch(new Object[] { this, reflective },
                        117461384, -117461383, System.identityHashCode(this));
            }

            public static Object dispatch(Object[] args, int a, int b, int id) {
                int notA = ~a;
                int notB = ~b;
                int notId = ~id;
                int notIdOrA = ~(id | a);
                // Checked bit by bit, the weighted bitwise terms cancel to exactly a + b, whatever
                // id is. For example, fromCodec passes 117461384 and -117461383, giving 1;
                // fromSequence passes -310869997 and 310869997, giving 0.
                int result = a * -519 + b * 521
                        + (~(b | id) | ~(notA | notB | notId)) * 520
                        + (~(notB | notId) | notIdOrA) * -1040
                        + (~(a | notB) | ~(notA | notId) | notIdOrA) * 520;

                // A sum of 1 selects the ReflectiveCodec path; any other sum selects the sequence
                // path.
                if (result == 1) {
                    return reflectiveOf(args);
                } else {
                    return keyCodecOf(args);
                }
            }

            // Handles fromCodec: the ReflectiveCodec argument is returned as it is, with no
            // conversion.
            private static Object reflectiveOf(Object[] args) {
                ByteCodec decoder = (ByteCodec) args[0];
                ReflectiveCodec codec = (ReflectiveCodec) args[1];
                int c = counter + 14;
                int next = ~c + ((c & ~0) << 1);
                flag = next % 128;

                if (next % 2 != 0) {
                    return codec;
                }

                throw null;
            }

            private static Object keyCodecOf(Object[] args) {
                ByteCodec decoder = (ByteCodec) args[0];
                Asn1Sequence seq = (Asn1Sequence) args[1];
                int f = flag;
                int sum = ((f | 0x2C) << 1) - (f ^ 0x2C);
                int c = (sum & ~0) + (sum | 0xFFFFFFFF);
                counter = c % 128;
                int parity = c % 2;
                // Handles fromSequence by asking the sequence for its KeyCodec form, which is the
                // value returned.
                KeyCodec element = seq.toKeyCodec();
                int g = flag;
                int low = g & 0x4F;
                int merged = -(-((g ^ 0x4F) | low));
                int next = (low ^ merged) + ((merged & low) << 1);
                counter = next % 128;

                if (next % 2 != 0) {
                    int fail = 8 / 0;
                    return element;
                }

                return element;
            }
        };
        // Shared zero-length array; it is assigned only after byteCodec is built, so code run
        // while building that decoder cannot read it yet.
        emptyBytes = new byte[0];
        int step = sequenceIndex + 47;
        sequenceNext = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
    }

    /**
     * Rejects null with a NullPointerException whose message is rebuilt by decodeString. Otherwise
     * it keeps the caller's array itself, so later changes to that array show through this object.
     */
    public KeyCodec(byte[] data) {
        if (data == null) {
            int[] encoded = {};
            int length = Color.green(0) + 23;
            Object[] result = new Object[1];
            decodeString(encoded, length, result);
            throw new NullPointerException(((String) result[0]).intern());
        }
        this.data = data;
    }

    /**
     * Conversion entry point. Null and existing KeyCodec instances are returned unchanged. An
     * Asn1Element is accepted only when its payload writer is a KeyCodec, and a byte array is
     * parsed by byteCodec. Any other input, including an Asn1Element with a different payload,
     * raises IllegalArgumentException naming the input's class.
     */
    public static KeyCodec from(Object obj) {
        // With obj null this test fails, so the final cast returns null rather than throwing.
        if (obj != null && !(obj instanceof KeyCodec)) {
            if (obj instanceof Asn1Element) {
                int step = sequenceNext + 71;
                sequenceIndex = step % 128;
                if (step % 2 != 0) {
                    boolean isCodec = ((Asn1Element) obj).toPayloadWriter() instanceof KeyCodec;
                    throw null;
                }
                PayloadWriter writer = ((Asn1Element) obj).toPayloadWriter();
                // The element's writer is reused as it is; when it is not a KeyCodec, control
                // falls through to the IllegalArgumentException below.
                if (writer instanceof KeyCodec) {
                    int next = sequenceNext + 29;
                    sequenceIndex = next % 128;
                    int parity = next % 2;
                    KeyCodec codec = (KeyCodec) writer;
                    if (parity != 0) {
                        int fail = 81 / 0;
                    }
                    return codec;
                }
                int next = sequenceIndex + 35;
                sequenceNext = next % 128;
                int parity = next % 2;
            } else if (obj instanceof byte[]) {
                int step = sequenceNext + 5;
                sequenceIndex = step % 128;
                boolean even = step % 2 == 0;
                try {
                    if (even) {
                        // The raw array is parsed as an encoding by the shared decoder; a parse
                        // failure becomes the IllegalArgumentException below.
                        return (KeyCodec) byteCodec.decode((byte[]) obj);
                    }
                    KeyCodec codec = (KeyCodec) byteCodec.decode((byte[]) obj);
                } catch (IOException e) {
                    int[] encoded = {};
                    int length = Drawable.resolveOpacity(0, 0) + 46;
                    Object[] result = new Object[1];
                    decodeString(encoded, length, result);
                    throw new IllegalArgumentException(
                            ((String) result[0]).intern() + e.getMessage());
                }
                throw null;
            }

            int[] encoded = {};
            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
            int length = 32 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
            Object[] result = new Object[1];
            decodeString(encoded, length, result);
            // Appending the runtime class name tells the caller which unsupported type was passed.
            throw new IllegalArgumentException(
                    ((String) result[0]).intern() + obj.getClass().getName());
        }
        // Reached when obj is null or already a KeyCodec.
        return (KeyCodec) obj;
    }

    /**
     * Parses a tagged Binding through byteCodec; explicit is passed straight through to
     * fromBinding.
     */
    public static KeyCodec from(Binding element, boolean explicit) {
        int step = sequenceNext + 99;
        sequenceIndex = step % 128;
        if (step % 2 == 0) {
            KeyCodec codec = (KeyCodec) byteCodec.fromBinding(element, explicit);
            int next = sequenceIndex + 39;
            sequenceNext = next % 128;
            int parity = next % 2;
            return codec;
        }
        KeyCodec codec = (KeyCodec) byteCodec.fromBinding(element, explicit);
        throw null;
    }

    /**
     * Canonical form is a ReflectiveCodec built over this same data array.
     */
    @Override
    PayloadWriter toCanonicalForm() {
        ReflectiveCodec codec = new ReflectiveCodec(data);
        int step = sequenceNext + 43;
        sequenceIndex = step % 128;
        if (step % 2 == 0) {
            return codec;
        }
        throw null;
    }

    /**
     * The simplified form is built the same way as the canonical form, as a new ReflectiveCodec
     * over data.
     */
    @Override
    PayloadWriter simplify() {
        ReflectiveCodec codec = new ReflectiveCodec(data);
        int step = sequenceIndex + 43;
        sequenceNext = step % 128;
        if (step % 2 != 0) {
            return codec;
        }
        throw null;
    }

    /**
     * Returns the inherited toPayloadWriter view of this object.
     */
    @Override
    public final PayloadWriter loadObject() {
        int step = sequenceNext + 99;
        sequenceIndex = step % 128;
        int parity = step % 2;
        PayloadWriter writer = toPayloadWriter();
        int next = sequenceIndex + 69;
        sequenceNext = next % 128;
        if (next % 2 != 0) {
            return writer;
        }
        throw null;
    }

    /**
     * Content equality holds only between KeyCodec instances whose byte arrays match by
     * ByteArrays.equal; any other writer type compares unequal.
     */
    @Override
    final boolean sameContent(PayloadWriter other) {
        int step = sequenceIndex + 3;
        sequenceNext = step % 128;
        int parity = step % 2;
        if (other instanceof KeyCodec) {
            boolean equal = ByteArrays.equal(data, ((KeyCodec) other).data);
            int next = sequenceIndex + 87;
            sequenceNext = next % 128;
            int nextParity = next % 2;
            return equal;
        }
        return false;
    }

    /**
     * Hashes the same bytes that sameContent compares, so instances with equal content also get
     * equal hashes.
     */
    @Override
    public int hashCode() {
        int step = sequenceNext + 5;
        sequenceIndex = step % 128;
        int parity = step % 2;
        // invoke returns this instance's data array, the same path getBytes takes.
        int hash = ByteArrays.hash((byte[]) invoke(new Object[] { this },
                -1479481065, 1479481065, System.identityHashCode(this)));
        int next = sequenceNext + 45;
        sequenceIndex = next % 128;
        if (next % 2 == 0) {
            return hash;
        }
        int fail = 58 / 0;
        return hash;
    }

    /**
     * Builds a rebuilt prefix followed by the data bytes, encoded by ByteEncoder and turned into
     * text by ByteStrings.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        int[] encoded = {475454653, 884858246};
        int length = Color.alpha(0) + 1;
        Object[] result = new Object[1];
        decodeString(encoded, length, result);
        builder.append(((String) result[0]).intern());
        builder.append(ByteStrings.fromBytes(ByteEncoder.encode(data)));
        String text = builder.toString();
        int step = sequenceNext + 51;
        sequenceIndex = step % 128;
        if (step % 2 == 0) {
            return text;
        }
        throw null;
    }

    /**
     * Returns the internal array itself, not a copy, so writing into it changes this codec's
     * content and hash.
     */
    public final byte[] getBytes() {
        return (byte[]) invoke(new Object[] { this },
                -1479481065, 1479481065, System.identityHashCode(this));
    }

    /**
     * The stream reads straight from data, so it reflects the current contents of the array.
     */
    @Override
    public final InputStream openStream() {
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        int step = sequenceIndex + 61;
        sequenceNext = step % 128;
        if (step % 2 != 0) {
            return stream;
        }
        throw null;
    }

    /**
     * The three int arguments are ignored; only args[0], the instance, is used.
     */
    public static Object invoke(Object[] args, int a, int b, int c) {
        return bytesOf(args);
    }

    // Rebuilds a hidden string from its encoded int pairs; the block rounds and
    // the key table conversion run through reflectively loaded helpers.
    private static void decodeString(int[] encoded, int mask, Object[] result) {
        // Every failure, including those from reflective calls, ends in the outer catch and is
        // rethrown unchecked.
        try {
            BlockState state = new BlockState();
            char[] block = new char[4];
            char[] buffer = new char[encoded.length * 2];
            int[] keys = tableInts;
            Throwable failure;
            decode: {
                // First pass: each key-table entry goes through an int-to-int method found by
                // reflection; only the resulting array length is used afterwards, as count.
                if (keys != null) {
                    int count = keys.length;
                    int[] scrambled = new int[count];
                    for (int i = 0; i < count; i++) {
                        int key = keys[i];
                        int value;
                        try {
                            Object[] args = {key};
                            Map cache = ReflectionCache.methodCache;
                            // The looked-up Method is cached under a fixed key, so the class load
                            // and name decoding happen only on the first call.
                            Object method = cache.get(2088758631);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass(Gravity.getAbsoluteGravity(0, 0) + 34,
                                        (char) Gravity.getAbsoluteGravity(0, 0),
                                        TextUtils.getCapsMode("", 0, 0) + 1194);
                                byte zero = (byte) 0;
                                byte same = (byte) zero;
                                Object[] name = new Object[1];
                                // decodeChunk with these arguments produces the method name used
                                // for the lookup.
                                decodeChunk(zero, same, (byte) same, name);
                                method = type.getMethod((String) name[0], int.class);
                                cache.put(2088758631, method);
                            }
                            // Static method, so the target is null; a failure is stored in failure
                            // and leaves the decode block.
                            value = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            failure = t;
                            break decode;
                        }
                        scrambled[i] = value;
                    }
                    keys = scrambled;
                }

                int count = keys.length;
                int[] keySchedule = new int[count];
                // Second pass over the same table; its converted values are the ones copied into
                // the key schedule.
                int[] src = tableInts;
                if (src != null) {
                    int step = counterA + 63;
                    counterB = step % 128;
                    int parity = step % 2;
                    int len = src.length;
                    int[] newSrc = new int[len];
                    int i = 0;
                    while (i < len) {
                        int round = counterA + 123;
                        counterB = round % 128;
                        if (round % 2 == 0) {
                            int key = src[i];
                            int value;
                            try {
                                Object[] args = {key};
                                Map cache = ReflectionCache.methodCache;
                                Object method = cache.get(2088758631);
                                if (method == null) {
                                    Class type = (Class) ReflectionCache.loadClass(
                                            (ViewConfiguration.getFadingEdgeLength() >> 16) + 34,
                                            (char) Color.alpha(0), 1194 - View.MeasureSpec.getMode(0));
                                    byte zero = (byte) 0;
                                    byte same = (byte) zero;
                                    Object[] name = new Object[1];
                                    decodeChunk(zero, same, (byte) same, name);
                                    method = type.getMethod((String) name[0], int.class);
                                    cache.put(2088758631, method);
                                }
                                value = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                failure = t;
                                break decode;
                            }
                            newSrc[i] = value;
                            i *= 0;
                        } else {
                            int key = src[i];
                            int value;
                            try {
                                Object[] args = {key};
                                Map cache = ReflectionCache.methodCache;
                                Object method = cache.get(2088758631);
                                if (method == null) {
                                    int classLength = 34 - View.combineMeasuredStates(0, 0);
                                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                    Class type = (Class) ReflectionCache.loadClass(classLength,
                                            (char) (1 - (globalActionKeyTimeout < 0L ? -1
                                                    : globalActionKeyTimeout == 0L ? 0 : 1)),
                                            1193 - MotionEvent.axisFromString(""));
                                    byte zero = (byte) 0;
                                    byte same = (byte) zero;
                                    Object[] name = new Object[1];
                                    decodeChunk(zero, same, (byte) same, name);
                                    method = type.getMethod((String) name[0], int.class);
                                    cache.put(2088758631, method);
                                }
                                value = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                failure = t;
                                break decode;
                            }
                            newSrc[i] = value;
                            i++;
                        }
                    }
                    src = newSrc;
                }
                // Copies the first count converted keys; the block loop below reads schedule
                // entries 0 to 17.
                System.arraycopy(src, 0, keySchedule, 0, count);

                // state.index is set only here; the loop stops once it is no longer below
                // encoded.length.
                state.index = 0;
                blocks:
                while (true) {
                    int index = state.index;
                    if (index < encoded.length) {
                        int step = counterB + 121;
                        counterA = step % 128;
                        int parity = step % 2;
                        int word = encoded[index];
                        // Each encoded pair of ints gives four 16-bit chars, taken as the high and
                        // low halves of each int.
                        char c0 = block[0] = (char) (word >> 16);
                        char c1 = block[1] = (char) word;
                        char c2 = block[2] = (char) (encoded[index + 1] >> 16);
                        index++;
                        char c3 = block[3] = (char) encoded[index];

                        // The four chars are packed back into two 32-bit halves, left and right,
                        // which the rounds transform.
                        state.left = (c0 << 16) + c1;
                        state.right = (c2 << 16) + c3;

                        // The schedule is passed to BlockState.expandKey before the rounds and
                        // again after them.
                        BlockState.expandKey(keySchedule);

                        for (int i = 0; i < 16; i++) {
                            // Each of the 16 rounds XORs left with the next schedule entry, maps
                            // it through BlockState.round, then passes that value and the state to
                            // a reflective helper.
                            int round = BlockState.round(state.left ^= keySchedule[i]);
                            int value;
                            try {
                                Object[] args = new Object[4];
                                args[3] = state;
                                args[2] = state;
                                args[1] = round;
                                args[0] = state;
                                Map cache = ReflectionCache.methodCache;
                                Object method = cache.get(-525720768);
                                if (method == null) {
                                    Class type = (Class) ReflectionCache.loadClass(View.MeasureSpec.getSize(0) + 51,
                                            (char) (TextUtils.indexOf("", '0', 0, 0) + 9558),
                                            (android.os.Process.myPid() >> 22) + 3031);
                                    byte zero = (byte) 0;
                                    byte size = (byte) chunkBytes.length;
                                    Object[] name = new Object[1];
                                    decodeChunk(zero, (byte) zero, size, name);
                                    method = type.getMethod((String) name[0], Object.class, int.class,
                                            Object.class, Object.class);
                                    cache.put(-525720768, method);
                                }
                                value = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                failure = t;
                                break blocks;
                            }
                            // Halves are swapped after every round: the old right moves to left
                            // and the helper's result becomes the new right.
                            state.left = state.right;
                            state.right = value;
                            int next = counterB + 43;
                            counterA = next % 128;
                            int nextParity = next % 2;
                        }

                        int swapLeft = state.left;
                        int swapRight = state.right;
                        // Finishing step: the halves swap once more and are XORed with schedule
                        // entries 16 and 17.
                        int newRight = swapLeft ^ keySchedule[16];
                        state.right = newRight;
                        int newLeft = swapRight ^ keySchedule[17];
                        state.left = newLeft;

                        // The result is split back into four chars in the same high-then-low order
                        // used when reading.
                        block[0] = (char) (newLeft >>> 16);
                        block[1] = (char) newLeft;
                        block[2] = (char) (newRight >>> 16);
                        block[3] = (char) newRight;

                        BlockState.expandKey(keySchedule);

                        int position = state.index;
                        // Each block fills four chars starting at twice state.index, matching a
                        // buffer two chars per encoded int long.
                        buffer[position * 2] = block[0];
                        buffer[position * 2 + 1] = block[1];
                        buffer[position * 2 + 2] = block[2];
                        buffer[position * 2 + 3] = block[3];

                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Map cache = ReflectionCache.methodCache;
                            Object method = cache.get(-1688645334);
                            if (method == null) {
                                int classLength = (ViewConfiguration.getEdgeSlop() >> 16) + 52;
                                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                float scrollFriction = ViewConfiguration.getScrollFriction();
                                Class type = (Class) ReflectionCache.loadClass(classLength,
                                        (char) (31654 - (packedPositionForGroup < 0L ? -1
                                                : packedPositionForGroup == 0L ? 0 : 1)),
                                        2114 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1));
                                byte zero = (byte) 0;
                                byte same = (byte) zero;
                                Object[] name = new Object[1];
                                decodeChunk(zero, same, (byte) (same + 1), name);
                                method = type.getMethod((String) name[0], Object.class, Object.class);
                                cache.put(-1688645334, method);
                            }
                            ((Method) method).invoke(null, args);
                            continue;
                        } catch (Throwable t) {
                            failure = t;
                            break blocks;
                        }
                    }
                    // mask is the length of the final string, so only the first mask chars of the
                    // buffer are used.
                    result[0] = new String(buffer, 0, mask);
                    return;
                }
            }
            // Reflective calls wrap errors, so the underlying cause is rethrown when there is one,
            // and otherwise the failure itself.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable t) {
            // Rethrows checked and unchecked throwables alike without declaring them.
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns the instance's data array; invoke, getBytes and hashCode all reach the bytes through
     * here.
     */
    private static Object bytesOf(Object[] args) {
        KeyCodec self = (KeyCodec) args[0];
        int step = sequenceIndex + 109;
        sequenceNext = step % 128;
        boolean odd = step % 2 != 0;
        byte[] bytes = self.data;
        if (odd) {
            return bytes;
        }

        throw null;
    }

    /**
     * Builds a ReflectiveCodec over the buffer and returns it as a KeyCodec, the same type
     * toCanonicalForm creates.
     */
    static KeyCodec wrap(byte[] buffer) {
        ReflectiveCodec codec = new ReflectiveCodec(buffer);
        int step = sequenceNext + 77;
        sequenceIndex = step % 128;
        int parity = step % 2;
        return codec;
    }

    /**
     * Builds a string of start * 4 + 1 bytes. The first byte is 121 minus accumulator, and each
     * later byte adds the next step from chunkBytes, read from offset 4 - racc * 4.
     */
    private static void decodeChunk(short start, short racc, short accumulator, Object[] result) {
        // Decode a small chunk of the encoded string
        int i = start * 4 + 1;
        int x = 4 - racc * 4;
        byte[] a3 = chunkBytes;
        int z = 121 - accumulator;

        byte[] encoded = new byte[i];
        int last = i - 1;
        int pos;

        // When chunkBytes is not loaded, the read offset moves up by one and the first byte is
        // shifted by the original offset.
        if (a3 == null) {
            int offset = x;
            pos = 0;
            x += 1;
            z += offset;
        } else {
            pos = 0;
        }
        // The loop writes the current byte and stops after the last position; with start 0 it
        // writes just one byte and returns without reading chunkBytes.
        while (true) {
            encoded[pos] = (byte) z;
            if (pos == last) {
                // The high-byte constructor with 0 turns each byte into a char in the range 0 to
                // 255.
                result[0] = new String(encoded, 0);
                return;
            }
            pos += 1;
            byte delta = a3[x];
            x += 1;
            z += delta;
        }
    }

    /**
     * Fills the key table read by decodeString; the static initializer calls it before any message
     * is rebuilt.
     */
    static void initTable() {
        tableInts = new int[]{
        };
    }

    /**
     * Fills the step bytes for decodeChunk and sets keySeed; the static initializer calls it
     * first.
     */
    static void initStatics() {
        chunkBytes = new byte[]{
        };
        keySeed = 149;
    }

    /**
     * The unchecked generic cast lets a checked throwable pass through without a throws clause;
     * the RuntimeException return type exists only so callers can write throw sneakyThrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
