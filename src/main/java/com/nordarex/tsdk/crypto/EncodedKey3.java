/*
 * Holds a key parsed from a DigestInfo structure and exposes it through the KeyData methods. The
 * constructor and deserialization both go through populate, which turns the DigestInfo into a
 * KeyIvPair via ResponseParser and then sets the algorithm name. getEncoded builds the encoded
 * bytes from that pair on first use and caches them, and equality, hashing and serialization all
 * work on those bytes. All instances share the static flowCounter and flowState values, which the
 * instance methods advance modulo 128 and whose parity picks the branch taken. getFormat gets its
 * text from decodeString, which calls methods looked up by reflection and cached in
 * ClassResolver.methodCache.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.Map;

public final class EncodedKey3 implements KeyData {
    /**
     * Byte table read by decodeName; initDecodeTable replaces this null from the static
     * initializer, because field initializers run before the static block below.
     */
    private static byte[] decodeTable = null;
    private static int decodeSeed = 0;
    /**
     * decodeState and decodeCounter are advanced by decodeString the same way flowState and
     * flowCounter are by the instance methods: a constant is added and the sum is kept modulo 128,
     * so both stay in 0 to 127.
     */
    private static int decodeState;
    private static int decodeCounter;
    /**
     * Static and shared by every instance: each instance method reads one of the pair, adds a
     * constant and stores the sum modulo 128 in the other, and the parity of that sum chooses the
     * branch.
     */
    private static int flowCounter;
    private static int flowState;
    private static boolean decodeChars;
    private static boolean decodeBytes;
    /**
     * Passed to the reflectively resolved method whose integer result becomes the shift subtracted
     * from each decoded character.
     */
    private static int decodeKey;
    /**
     * Source table for decodeString; each entry is mapped through a reflectively resolved
     * int-to-Character method before it is used.
     */
    private static char[] charTable;
    /**
     * All instance fields are transient, so default serialization writes none of them and
     * writeObject and readObject carry the key as its encoded bytes instead.
     */
    private transient String algorithm;
    /**
     * Null until the first getEncoded call fills it from keyIvPair.
     */
    private transient byte[] encoded;
    private transient KeyIvPair keyIvPair;

    static {
        // Runs before the assignments below, so the decode table is in place before any other
        // decode field is set.
        initDecodeTable();
        decodeState = 0;
        decodeCounter = 1;
        flowCounter = 0;
        flowState = 1;
        decodeChars = true;
        decodeBytes = true;
        decodeKey = 1517327190;
        charTable = new char[]{};
    }

    /**
     * Entry point used by equals; the three int arguments are not read, and args must hold this
     * instance at index 0 and the compared object at index 1.
     */
    public static Object dispatch(Object[] args, int first, int second, int third) {
        return equalsImpl(args);
    }

    // Decodes a string from the given input through the character table, resolving helpers by reflection.
    private static void decodeString(String chars, String bytes, int[] indices, int offset, Object[] out) {
        // Every Throwable raised inside, including failures recorded in failure, ends at the outer
        // catch and is rethrown through rethrow without being declared.
        try {
            Object source = bytes;
            // When bytes is null, source stays null and byteInput is null, so only the char or
            // indices paths can use their input.
            if (bytes != null) {
                int step = decodeCounter + 89;
                decodeState = step % 128;
                source = bytes.getBytes("ISO-8859-1");
            }
            byte[] byteInput = (byte[]) source;
            char[] charInput = chars != null ? chars.toCharArray() : null;
            // state holds the position and length shared with the reflective helper; in the char
            // and byte loops that helper call is the only code that moves position, since those
            // loops never increment it themselves.
            IndexState state = new IndexState();
            char[] table = charTable;
            Throwable failure;
            decode: {
                // First pass: builds a same-length copy of charTable with each char replaced by
                // the Character returned from the method cached under the first key; an empty
                // table gives an empty copy.
                if (table != null) {
                    int step = decodeState + 51;
                    decodeCounter = step % 128;
                    int length = table.length;
                    char[] mapped = new char[length];
                    int index = 0;
                    // The parity of decodeCounter + 97 chooses one of two lookups that differ in
                    // the expressions passed to ClassResolver.resolve.
                    while (index < length) {
                        int mapStep = decodeCounter + 97;
                        decodeState = mapStep % 128;
                        if (mapStep % 2 != 0) {
                            char c = table[index];
                            char value;
                            try {
                                Object[] args = {(int) c};
                                Map methodCache = ClassResolver.methodCache;
                                // Method objects are cached by integer key, so class resolution
                                // and name decoding run only when the cache has no entry for that
                                // key.
                                Object method = methodCache.get(437526885);
                                if (method == null) {
                                    Class cls = (Class) ClassResolver.resolve(Color.rgb(0, 0, 0) + 16777267,
                                            (char) (15253 - TextUtils.lastIndexOf("", '0', 0)),
                                            (android.os.Process.myTid() >> 22) + 424);
                                    byte zero = (byte) 0;
                                    Object[] name = new Object[1];
                                    decodeName(zero, zero, (byte) (zero + 3), name);
                                    method = cls.getMethod((String) name[0], int.class);
                                    methodCache.put(437526885, method);
                                }
                                value = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                failure = t;
                                break decode;
                            }
                            mapped[index] = value;
                            index >>>= 0;
                        } else {
                            char c = table[index];
                            char value;
                            try {
                                Object[] args = {(int) c};
                                Map methodCache = ClassResolver.methodCache;
                                Object method = methodCache.get(437526885);
                                if (method == null) {
                                    Class cls = (Class) ClassResolver.resolve(ExpandableListView.getPackedPositionGroup(0L)
                                            + 51, (char) ((android.os.Process.myPid() >> 22) + 15254),
                                            424 - Color.blue(0));
                                    byte zero = (byte) 0;
                                    Object[] name = new Object[1];
                                    decodeName(zero, zero, (byte) (zero + 3), name);
                                    method = cls.getMethod((String) name[0], int.class);
                                    methodCache.put(437526885, method);
                                }
                                value = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                failure = t;
                                break decode;
                            }
                            mapped[index] = value;
                            index++;
                        }
                    }
                    int endStep = decodeCounter + 87;
                    decodeState = endStep % 128;
                    table = mapped;
                }
                // Second step: passes decodeKey to another cached method and keeps its integer
                // result as the shift applied to every output char.
                int key = decodeKey;
                int shift;
                try {
                    Object[] args = {key};
                    Map methodCache = ClassResolver.methodCache;
                    Object method = methodCache.get(-1505531103);
                    if (method == null) {
                        int first = View.getDefaultSize(0, 0) + 42;
                        long packed = ExpandableListView.getPackedPositionForGroup(0);
                        Class cls = (Class) ClassResolver.resolve(first,
                                (char) (packed < 0L ? -1 : packed == 0L ? 0 : 1),
                                (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 1152);
                        byte zero = (byte) 0;
                        Object[] name = new Object[1];
                        decodeName(zero, zero, zero, name);
                        method = cls.getMethod((String) name[0], int.class);
                        methodCache.put(-1505531103, method);
                    }
                    shift = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    failure = t;
                    break decode;
                }
                // decodeBytes and decodeChars are set to true only in the static initializer and
                // nowhere else, so the byte-array loop at the end is the path used.
                if (!decodeBytes) {
                    if (decodeChars) {
                        // Reads charInput from the end: with three chars, position 0 takes
                        // charInput[2], subtracts offset to index table and subtracts shift from
                        // the entry.
                        char[] result = new char[state.length = charInput.length];
                        state.position = 0;
                        while (true) {
                            int position = state.position;
                            int length = state.length;
                            if (position >= length) {
                                String text = new String(result);
                                int step = decodeState + 59;
                                decodeCounter = step % 128;
                                if (step % 2 != 0) {
                                    out[0] = text;
                                    return;
                                }
                                throw null;
                            }
                            length--;
                            result[position] = (char) (table[charInput[length - position] - offset] - shift);
                            try {
                                Object[] args = {state, state};
                                Map methodCache = ClassResolver.methodCache;
                                Object method = methodCache.get(1644889849);
                                if (method == null) {
                                    Class cls = (Class) ClassResolver.resolve(AndroidCharacter.getMirror('0')
                                            - 15, (char) (60900 - (ViewConfiguration.getEdgeSlop() >> 16)),
                                            MotionEvent.axisFromString("") + 1229);
                                    byte zero = (byte) 0;
                                    Object[] name = new Object[1];
                                    decodeName(zero, zero, (byte) (zero + 2), name);
                                    method = cls.getMethod((String) name[0], Object.class, Object.class);
                                    methodCache.put(1644889849, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                failure = t;
                                break decode;
                            }
                        }
                    }
                    // Same reverse mapping over the int indices array, but here the loop advances
                    // position itself; for indices {5, 7}, position 0 reads indices[1] and
                    // position 1 reads indices[0].
                    int position = 0;
                    char[] result = new char[state.length = indices.length];
                    while (true) {
                        state.position = position;
                        position = state.position;
                        int length = state.length;
                        if (position >= length) {
                            break;
                        }
                        length--;
                        result[position] = (char) (table[indices[length - position] - offset] - shift);
                        position++;
                    }
                    out[0] = new String(result);
                    return;
                }
                // Byte path: each input byte, with offset taken away or added, indexes table, and
                // the reflective call on state advances position until it reaches length.
                char[] result = new char[state.length = byteInput.length];
                state.position = 0;
                while (true) {
                    int position = state.position;
                    int length = state.length;
                    if (position >= length) {
                        out[0] = new String(result);
                        return;
                    }
                    int step = decodeCounter + 25;
                    decodeState = step % 128;
                    if (step % 2 != 0) {
                        result[position] = (char) (table[byteInput[(length >>> 0)
                                / position] - offset] / shift);
                        try {
                            Object[] args = {state, state};
                            Map methodCache = ClassResolver.methodCache;
                            Object method = methodCache.get(1644889849);
                            if (method == null) {
                                Class cls = (Class) ClassResolver.resolve(Color.alpha(0) + 33,
                                        (char) (60899 - TextUtils.indexOf("", '0', 0)),
                                        (android.os.Process.getThreadPriority(0) + 20 >> 6) + 1228);
                                byte zero = (byte) 0;
                                Object[] name = new Object[1];
                                decodeName(zero, zero, (byte) (zero + 2), name);
                                method = cls.getMethod((String) name[0], Object.class, Object.class);
                                methodCache.put(1644889849, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            failure = t;
                            break;
                        }
                    } else {
                        // This branch reads byteInput from the end and adds offset, rather than
                        // subtracting it, before indexing table.
                        length--;
                        result[position] = (char) (table[byteInput[length - position]
                                + offset] - shift);
                        try {
                            Object[] args = {state, state};
                            Map methodCache = ClassResolver.methodCache;
                            Object method = methodCache.get(1644889849);
                            if (method == null) {
                                float minVolume = AudioTrack.getMinVolume();
                                Class cls = (Class) ClassResolver.resolve(33
                                        - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                                        (char) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 60900),
                                        1228 - Gravity.getAbsoluteGravity(0, 0));
                                byte zero = (byte) 0;
                                Object[] name = new Object[1];
                                decodeName(zero, zero, (byte) (zero + 2), name);
                                method = cls.getMethod((String) name[0], Object.class, Object.class);
                                methodCache.put(1644889849, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            failure = t;
                            break;
                        }
                    }
                }
            }
            // Reached only by breaking out of the decode block; when failure has a cause, as the
            // InvocationTargetException from Method.invoke does, the cause is thrown instead of
            // the wrapper.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Compares by reference first, then requires another EncodedKey3 and compares both getEncoded
     * results with ByteArrays.areEqual; null and other types give FALSE because instanceof rejects
     * them.
     */
    private static Object equalsImpl(Object[] args) {
        EncodedKey3 self = (EncodedKey3) args[0];
        Object other = args[1];
        if (other == self) {
            flowState = (flowCounter + 93) % 128;
            return Boolean.TRUE;
        }
        if (!(other instanceof EncodedKey3)) {
            int step = flowCounter + 53;
            flowState = step % 128;
            if (step % 2 == 0) {
                int trap = 60 / 0;
                return Boolean.FALSE;
            }
            return Boolean.FALSE;
        }
        int step = flowCounter + 13;
        flowState = step % 128;
        EncodedKey3 that = (EncodedKey3) other;
        if (step % 2 != 0) {
            return ByteArrays.areEqual(self.getEncoded(), that.getEncoded());
        }
        ByteArrays.areEqual(self.getEncoded(), that.getEncoded());
        throw null;
    }

    /**
     * defaultWriteObject writes no fields because all are transient; the key goes out as the byte
     * array from getEncoded, which readObject reads back in the same order.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        int step = flowState + 125;
        flowCounter = step % 128;
        boolean odd = step % 2 != 0;
        stream.defaultWriteObject();
        if (!odd) {
            stream.writeObject(getEncoded());
        } else {
            stream.writeObject(getEncoded());
            int trap = 36 / 0;
        }
        flowCounter = (flowState + 17) % 128;
    }

    /**
     * Must mirror writeObject: after the default fields it reads one byte[] object, wraps it with
     * DigestInfo.wrap and reparses it through populate, which rebuilds keyIvPair and algorithm and
     * leaves encoded null for getEncoded to fill again.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        flowCounter = (flowState + 101) % 128;
        stream.defaultReadObject();
        populate(DigestInfo.wrap((byte[]) stream.readObject()));
        int step = flowState + 65;
        flowCounter = step % 128;
        if (step % 2 == 0) {
            return;
        }
        throw null;
    }

    @Override
    public final String getFormat() {
        flowState = (flowCounter + 73) % 128;
        long packed = ExpandableListView.getPackedPositionForChild(0, 0);
        // The sign comparison gives -1, 0 or 1, so the offset lies between 127 and 129; the
        // decoded text is then interned so equal format strings share one instance.
        int offset = (packed < 0L ? -1 : packed == 0L ? 0 : 1) + 128;
        Object[] out = new Object[1];
        decodeString(null, "", null, offset, out);
        String format = ((String) out[0]).intern();
        flowCounter = (flowState + 35) % 128;
        return format;
    }

    @Override
    public final byte[] getEncoded() {
        // encoded is built from keyIvPair only on the first call and reused afterwards, and each
        // call returns the result of ByteArrays.copy on the cached array rather than the field
        // itself.
        int counter = flowCounter;
        flowState = (counter + 11) % 128;
        if (encoded == null) {
            counter += 55;
            flowState = counter % 128;
            if (counter % 2 == 0) {
                encoded = BytecodeLoader.loadEncoded(keyIvPair);
                int trap = 25 / 0;
            } else {
                encoded = BytecodeLoader.loadEncoded(keyIvPair);
            }
        }
        return ByteArrays.copy(encoded);
    }

    @Override
    public final String getAlgorithm() {
        // Returns the upper-cased name stored by setKey without deriving it again.
        int state = flowState;
        int step = state + 91;
        flowCounter = step % 128;
        String name;
        if (step % 2 == 0) {
            name = this.algorithm;
        } else {
            name = this.algorithm;
            int trap = 83 / 0;
        }
        state += 121;
        flowCounter = state % 128;
        return name;
    }

    @Override
    public final int hashCode() {
        // Hashes the same getEncoded bytes that equals compares, so instances that compare equal
        // get equal hash codes.
        int step = flowCounter + 25;
        flowState = step % 128;
        if (step % 2 != 0) {
            int hash = ByteArrays.hash(getEncoded());
            int next = flowCounter + 35;
            flowState = next % 128;
            if (next % 2 != 0) {
                return hash;
            }
            throw null;
        }
        ByteArrays.hash(getEncoded());
        throw null;
    }

    @Override
    public final boolean equals(Object obj) {
        // Routes through dispatch, which passes the pair to equalsImpl.
        return (Boolean) dispatch(new Object[]{this, obj}, -545113339, 545113339,
                System.identityHashCode(this));
    }

    /**
     * Stores the pair first, then derives the algorithm name from it: StringHolder.dispatch
     * returns an EncodedStrings whose value is upper-cased with StringDecoder21.toUpperAscii.
     */
    private void setKey(KeyIvPair keyIvPair) {
        int step = flowCounter + 3;
        flowState = step % 128;
        this.keyIvPair = keyIvPair;
        if (step % 2 != 0) {
            this.algorithm = StringDecoder21.toUpperAscii(((EncodedStrings) StringHolder.dispatch(new Object[]{keyIvPair},
                    -329340475, 329340475, System.identityHashCode(keyIvPair))).getValue());
            int next = flowCounter + 65;
            flowState = next % 128;
            if (next % 2 != 0) {
                return;
            }
            throw null;
        }
        this.algorithm = StringDecoder21.toUpperAscii(((EncodedStrings) StringHolder.dispatch(new Object[]{keyIvPair},
                -329340475, 329340475, System.identityHashCode(keyIvPair))).getValue());
        throw null;
    }

    private void populate(DigestInfo digestInfo) throws IOException {
        // The result of ResponseParser.decode must be a KeyIvPair, or the cast throws
        // ClassCastException before setKey runs.
        flowCounter = (flowState + 31) % 128;
        setKey((KeyIvPair) ResponseParser.decode(digestInfo));
        int step = flowCounter + 11;
        flowState = step % 128;
        if (step % 2 != 0) {
            return;
        }
        throw null;
    }

    /**
     * An IOException from parsing escapes the constructor, so no instance is created for input
     * that fails to decode.
     */
    public EncodedKey3(DigestInfo digestInfo) throws IOException {
        populate(digestInfo);
    }

    // Builds a reflective member name from the decode table.
    private static void decodeName(byte first, byte second, byte third, Object[] out) {
        // length is 1 - 4 * first, and every call in this class passes 0 for first and second, so
        // length is 1 and the loop stores value at position 0 and returns before it reads the
        // table.
        int value = 106 - third;
        int length = 1 - first * 4;
        int index = 3 - second * 3;
        byte[] table = decodeTable;
        byte[] result = new byte[length];
        int last = length - 1;
        int position = 0;
        if (table == null) {
            // Runs only when decodeTable is null, which the static initializer rules out by
            // assigning an array.
            value = index - value;
        }
        while (true) {
            index++;
            result[position] = (byte) value;
            if (position == last) {
                // The String constructor with a high byte of 0 turns each byte into the char with
                // the same unsigned value.
                out[0] = new String(result, 0);
                return;
            }
            position++;
            value -= table[index];
        }
    }

    /**
     * Called from the static initializer before the other decode fields are assigned; it has
     * package visibility, so other classes in the package can also reset the table.
     */
    static void initDecodeTable() {
        decodeTable = new byte[]{};
        decodeSeed = 159;
    }

    /**
     * Throws any Throwable without a throws clause by casting it to an inferred unchecked type;
     * the RuntimeException return type only lets callers write throw rethrow(x) so the compiler
     * treats that path as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
