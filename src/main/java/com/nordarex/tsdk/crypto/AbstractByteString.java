/*
 * Represents an ASN.1 string whose content is a raw byte array, encoded under tag 25. Instances
 * come from fromBytes, which builds a ByteStringImpl2, or from the static byteCodec, which turns a
 * ReflectiveCodec into bytes through ByteResource.dispatch and then calls fromBytes. getString,
 * hashCode, contentEquals, encode and encodedLength all work on the same bytes field and delegate
 * to StringDecoder21, ByteArrays and CodedOutputStream. The static counters phaseA/phaseB and
 * stateA/stateB are shared by every instance and stepped modulo 128 as calls pass through. The
 * static initializer runs initBytes and initConstants before decodeName or decodeMethodName can
 * read their tables and masks.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Subclasses supply the concrete type, and the constructor is package-private, so instances are
 * built only inside this package.
 */
public abstract class AbstractByteString extends PayloadWriter implements Asn1String {
    /**
     * Byte table read by decodeMethodName and assigned in initBytes.
     */
    private static byte[] keyData;
    private static int keySeed;
    /**
     * mask, maskChar and mixInt are each XORed with the same long constant in decodeName and
     * folded into every output char; initConstants assigns them.
     */
    private static long mask;
    private static char maskChar;
    private static int mixInt;
    /**
     * Counters stepped by decodeName; each update takes the sum modulo 128, keeping the value in
     * 0..127.
     */
    private static int stateA;
    private static int stateB;
    /**
     * Counters stepped by the instance methods and the static block; they are read and rewritten
     * without synchronization and are shared by all instances.
     */
    private static int phaseA;
    private static int phaseB;
    /**
     * Codec for tag 25 whose fromReader yields an AbstractByteString built from a ReflectiveCodec.
     */
    static final ByteCodec byteCodec;
    /**
     * Content bytes, kept as the reference passed to the constructor and read by every instance
     * method.
     */
    private byte[] bytes;

    static {
        // initBytes runs first so that keyData exists before anything can call decodeMethodName.
        AbstractByteString.initBytes();
        stateA = 0;
        stateB = 1;
        phaseA = 0;
        phaseB = 1;
        // Sets the masks that decodeName XORs into its output.
        AbstractByteString.initConstants();
        byteCodec = new ByteCodec(AbstractByteString.class, 25) {
            private static int stepA;
            private static int stepB = 1;

            // Ignores the numeric arguments and forwards the array to compute; slot 1 must hold
            // the ReflectiveCodec.
            public static Object dispatch(Object[] objectArray, int n, int n2, int callCount) {
                return compute(objectArray);
            }

            // Converts the ReflectiveCodec to a byte array via ByteResource.dispatch, keyed by its
            // identity hash, and wraps the result with fromBytes; stepB receives stepA + 0x77
            // modulo 128.
            private static Object compute(Object[] objectArray) {
                ReflectiveCodec reflectiveCodec = (ReflectiveCodec) objectArray[1];
                int sum = stepA + 0x77;
                stepB = sum % 128;
                if (sum % 2 != 0) {
                    return AbstractByteString.fromBytes((byte[]) ByteResource.dispatch(new Object[]{reflectiveCodec},
                            -1479481065, 1479481065, System.identityHashCode(reflectiveCodec)));
                }
                AbstractByteString.fromBytes((byte[]) ByteResource.dispatch(new Object[]{reflectiveCodec},
                        -1479481065, 1479481065, System.identityHashCode(reflectiveCodec)));
                throw null;
            }

            // Packs this codec and the reader into the array layout that compute expects, then
            // casts the result to PayloadWriter.
            @Override
            final PayloadWriter fromReader(ReflectiveCodec reflectiveCodec) {
                Object[] objectArray = new Object[]{this, reflectiveCodec};
                return (PayloadWriter) dispatch(objectArray, -910719602, 910719602, System.identityHashCode(this));
            }
        };
        int step = phaseB + 53;
        phaseA = step % 128;
    }

    /**
     * Forwards to compute; slot 0 must hold the AbstractByteString whose hash is wanted, and the
     * int arguments are not read.
     */
    public static Object dispatch(Object[] objectArray, int n, int n2, int callCount) {
        return compute(objectArray);
    }

    /**
     * Hashes the instance's bytes with ByteArrays.hash and advances phaseA/phaseB.
     */
    private static Object compute(Object[] objectArray) {
        AbstractByteString self = (AbstractByteString) objectArray[0];
        int step = phaseA + 109;
        phaseB = step % 128;
        byte[] byArray = self.bytes;
        if (step % 2 != 0) {
            int hash = ByteArrays.hash(byArray);
            int next = phaseB + 63;
            phaseA = next % 128;
            return hash;
        }
        ByteArrays.hash(byArray);
        throw null;
    }

    /**
     * Decodes an obfuscated string with the given key and table; the result is stored in {@code result[0]}.
     */
    private static void decodeName(int shift, String key, String table, String data, char seed, Object[] result) {
        // For each data char, two reflective calls on state yield a table index and a key index, a
        // third mixes a key word with a table entry into state, and a fourth produces the next
        // table char. The output char is the updated key char XOR the data char XOR the three
        // masks. Key and table must both be non-null, because their lengths are read below
        // regardless of the null checks.
        try {
            int step = stateA + 5;
            stateB = step % 128;
            char[] dataChars = data != null ? data.toCharArray() : null;
            char[] tableChars;
            if (table != null) {
                int next = stateA + 89;
                stateB = next % 128;
                tableChars = table.toCharArray();
            } else {
                tableChars = null;
            }
            char[] keyChars;
            if (key != null) {
                keyChars = key.toCharArray();
                int next = stateB + 27;
                stateA = next % 128;
            } else {
                keyChars = null;
            }
            DecoderState state = new DecoderState();
            // Works on copies so the caller's strings stay unchanged while key and table are
            // rewritten each round.
            char[] newKey = new char[keyChars.length];
            char[] newTable = new char[tableChars.length];
            System.arraycopy(keyChars, 0, newKey, 0, keyChars.length);
            System.arraycopy(tableChars, 0, newTable, 0, tableChars.length);
            // Seeds the copies: seed alters the first key char and shift alters the third table
            // char.
            newKey[0] ^= seed;
            newTable[2] += (char) shift;
            int length = dataChars.length;
            char[] out = new char[length];
            state.position = 0;
            int loopStep = stateB + 123;
            stateA = loopStep % 128;
            while (state.position < length) {
                int roundStep = stateB + 71;
                stateA = roundStep % 128;
                try {
                    Map methodCache = ReflectionCache.methodCache;
                    Object[] name = new Object[1];

                    // Each reflected Method is looked up once and cached in
                    // ReflectionCache.methodCache under a fixed int key, so later rounds and later
                    // calls skip class loading and name lookup.
                    Object first = methodCache.get(353130590);
                    if (first == null) {
                        Class class1 = (Class) ReflectionCache.loadClass(android.os.Process.getGidForName("") + 54,
                                (char) TextUtils.getOffsetAfter("", 0), 1053 - View.MeasureSpec.getMode(0));
                        decodeMethodName(0, (short) 0, (byte) 0, name);
                        first = class1.getMethod((String) name[0], Object.class);
                        methodCache.put(353130590, first);
                    }
                    int index = (Integer) ((Method) first).invoke(null, new Object[]{state});

                    Object second = methodCache.get(-691465544);
                    if (second == null) {
                        Class class2 = (Class) ReflectionCache.loadClass(52 - (ViewConfiguration.getFadingEdgeLength() >> 16),
                                (char) (TextUtils.getCapsMode("", 0, 0) + 31654),
                                2113 - ExpandableListView.getPackedPositionType(0L));
                        decodeMethodName(0, (short) 1, (byte) 0, name);
                        second = class2.getMethod((String) name[0], Object.class);
                        methodCache.put(-691465544, second);
                    }
                    int otherIndex = (Integer) ((Method) second).invoke(null, new Object[]{state});

                    // Multiplies the key char at position modulo 4 by 32718 before passing it,
                    // with the table entry, to the mixing method.
                    int mixed = newKey[state.position % 4] * 32718;
                    char tableChar = newTable[index];
                    Object third = methodCache.get(-661413683);
                    if (third == null) {
                        float maxVolume = AudioTrack.getMaxVolume();
                        Class class3 = (Class) ReflectionCache.loadClass(40 - Color.argb(0, 0, 0, 0),
                                (char) ((android.os.Process.myTid() >> 22) + 46272),
                                (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 1699);
                        decodeMethodName(0, (short) 0x35, (byte) 0, name);
                        third = class3.getMethod((String) name[0], Object.class, int.class, int.class);
                        methodCache.put(-661413683, third);
                    }
                    ((Method) third).invoke(null, state, mixed, (int) tableChar);

                    int mixed2 = newKey[otherIndex] * 32718;
                    char tableChar2 = newTable[index];
                    Object fourth = methodCache.get(902311227);
                    if (fourth == null) {
                        Class class4 = (Class) ReflectionCache.loadClass(MotionEvent.axisFromString("") + 50,
                                (char) Color.argb(0, 0, 0, 0),
                                (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 2982);
                        decodeMethodName(0, (short) 0x34, (byte) 0, name);
                        fourth = class4.getMethod((String) name[0], int.class, int.class);
                        methodCache.put(902311227, fourth);
                    }
                    char next = (Character) ((Method) fourth).invoke(null, mixed2, (int) tableChar2);

                    // Writes back into both key and table at otherIndex, so each round changes the
                    // values the next round reads.
                    newTable[otherIndex] = next;
                    char current = newKey[otherIndex] = state.value;
                    int position = state.position;
                    // Only the low 16 bits of each term survive the final char cast, so each of
                    // mask, mixInt and maskChar, XORed with 0x92f4e2a0773cbefeL, contributes just
                    // its low 16 bits.
                    out[position] = (char) (int) (current ^ dataChars[position] ^ (mask ^ 0x92f4e2a0773cbefeL)
                            ^ (int) (mixInt ^ 0x92f4e2a0773cbefeL)
                            ^ (char) (int) (maskChar ^ 0x92f4e2a0773cbefeL));
                    // Advances to the next data char; the while test compares this position
                    // against the data length.
                    state.position = position + 1;
                } catch (Throwable throwable) {
                    // Reflective calls wrap the real failure; rethrow the underlying cause when present.
                    Throwable cause = throwable.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw throwable;
                }
            }
            // The result is returned through the one-element array rather than as a return value.
            result[0] = new String(out);
        } catch (Throwable throwable) {
            // Any failure, checked or not, leaves through rethrow with its type unchanged.
            throw rethrow(throwable);
        }
    }

    /**
     * Masks consumed by decodeName.
     */
    static void initConstants() {
        maskChar = '\ucfa9';
        mask = -7857406271031558402L;
        mixInt = 2000469758;
    }

    /**
     * Stores the array as given; ByteStringImpl2 is the concrete type returned.
     */
    public static AbstractByteString fromBytes(byte[] bytes) {
        ByteStringImpl2 impl = new ByteStringImpl2(bytes);
        int step = phaseA + 41;
        phaseB = step % 128;
        return impl;
    }

    @Override
    public final String getString() {
        int step = phaseA + 53;
        phaseB = step % 128;
        // Text is derived from the bytes by StringDecoder21 on each call and is not cached.
        String string = StringDecoder21.decodeBytes(this.bytes);
        int next = phaseB + 101;
        phaseA = next % 128;
        return string;
    }

    @Override
    public final int hashCode() {
        // Routes through dispatch with this in slot 0; compute does not read the int arguments.
        return ((Integer) AbstractByteString.dispatch(new Object[]{this}, -1378071220, 1378071220,
                System.identityHashCode(this))).intValue();
    }

    @Override
    final boolean contentEquals(PayloadWriter payloadWriter) {
        // Only another AbstractByteString can compare equal; any other PayloadWriter, or null,
        // gives false.
        if (payloadWriter instanceof AbstractByteString) {
            // Compares the byte contents with ByteArrays.areEqual rather than by identity.
            boolean bl = ByteArrays.areEqual(this.bytes, ((AbstractByteString) payloadWriter).bytes);
            int step = phaseB + 57;
            phaseA = step % 128;
            if (step % 2 == 0) {
                return bl;
            }
            throw null;
        }
        int step = phaseB + 3;
        phaseA = step % 128;
        return false;
    }

    @Override
    final void encode(CodedOutputStream codedOutputStream, boolean bl) throws IOException {
        int step = phaseA + 55;
        phaseB = step % 128;
        // Tag 25 matches the number passed to ByteCodec; bl is passed through to writeEncoded
        // unchanged.
        codedOutputStream.writeEncoded(bl, 25, this.bytes);
        int next = phaseB + 79;
        phaseA = next % 128;
    }

    @Override
    final int encodedLength(boolean bl) {
        int step = phaseA + 37;
        phaseB = step % 128;
        int n = this.bytes.length;
        // Passes the flag and the content length to CodedOutputStream.dispatch, which yields the
        // encoded size; the length also serves as the last argument.
        int n2 = ((Integer) CodedOutputStream.dispatch(new Object[]{Boolean.valueOf(bl), Integer.valueOf(n)},
                -554989280, 554989282, n)).intValue();
        int next = phaseB + 75;
        phaseA = next % 128;
        return n2;
    }

    @Override
    final boolean isConstructed() {
        int step = phaseB + 113;
        phaseA = step % 128;
        return step % 2 != 0;
    }

    /**
     * A non-null array is kept by reference; null leads to a NullPointerException whose message is
     * built by decodeName.
     */
    AbstractByteString(byte[] bytes, boolean copy) {
        if (bytes != null) {
            this.bytes = bytes;
            return;
        }
        // shift and seed come from platform calls, and their results feed decodeName's table and
        // key seeding.
        int shift = Color.rgb(0, 0, 0) + 792045181;
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        char seed = (char) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) - 1);
        Object[] result = new Object[1];
        decodeName(shift, "", "\0\0\0\0",
                "",
                seed, result);
        // Interned so that equal messages share one String instance.
        String message = ((String) result[0]).intern();
        throw new NullPointerException(message);
    }

    /**
     * Decodes a reflective method name from {@link #keyData}; the result is stored in {@code result[0]}.
     */
    private static void decodeMethodName(int offset, short shift, byte lengthSeed, Object[] result) {
        // index starts at offset * 2 + 4 into keyData; length is 1 - lengthSeed * 3.
        int index = offset * 2 + 4;
        // Every call here passes lengthSeed 0, which gives length 1 and last 0, so the loop stores
        // the single byte 119 - shift and returns before reading keyData.
        int length = 1 - lengthSeed * 3;
        int value = 119 - shift;
        byte[] data = keyData;
        byte[] out = new byte[length];
        int last = length - 1;
        int position = 0;
        if (data == null) {
            value = index + -value;
            index++;
        }
        while (true) {
            // Each later byte is the previous value minus the next keyData entry.
            out[position] = (byte) value;
            if (position == last) {
                // The String(byte[], int) constructor uses 0 as the high byte of each char, so
                // each char equals its byte's unsigned value.
                result[0] = new String(out, 0);
                return;
            }
            position++;
            value += -data[index];
            index++;
        }
    }

    /**
     * Sets the table that decodeMethodName reads and sets keySeed.
     */
    static void initBytes() {
        keyData = new byte[]{};
        keySeed = 76;
    }

    /**
     * Because T is erased, the cast is unchecked, and throw passes any Throwable, checked ones
     * included, to the caller without a throws clause; the method never returns, so callers write
     * throw rethrow(...) to end the path.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
