/*
 * Provides the abstract base for ASN.1 values: it parses one value from BER bytes, writes values
 * through CodedOutputStream, and compares them by content. Subclasses supply the encoding, the
 * length, the constructed flag and contentEquals. equals, matches and matchesSource all reduce to
 * contentEquals. Error messages for rejected input are produced at run time by decryptString,
 * which looks up its per-character helpers by reflection and keeps them in
 * RuntimeLoader.methodCache. Most methods also step the static counters shared by every instance.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Subclasses must live in this package because the constructor is package-private, and they must
 * implement encode, encodedLength, isConstructed and contentEquals.
 */
public abstract class PayloadWriter extends Asn1Encodable {
    /**
     * Key table read by unpackString. It is set only by initKeyBytes, so it stays null until the
     * static initializer runs.
     */
    private static byte[] keyBytes = null;
    private static int keyBase;

    /**
     * Shared counters. decryptString steps stateIndex and toggleFlag, and the other methods step
     * stateA and stateB. Each update takes the result modulo 128, so a stored value stays in
     * 0..127 as long as its inputs are non-negative.
     */
    private static int stateIndex;
    private static int toggleFlag;
    private static int stateA;
    private static int stateB;
    /**
     * Fixed value passed as the second argument to every per-character transform call in
     * decryptString.
     */
    private static int stateC = -952213006;

    static {
        // The key table is set before the counters are reset, and before any static method can
        // call decryptString or unpackString.
        initKeyBytes();
        stateIndex = 0;
        toggleFlag = 1;
        stateA = 0;
        stateB = 1;
    }

    // Decodes an obfuscated string into out[0]; every character passes through a
    // reflectively loaded transform, and the position is advanced reflectively as well.
    private static void decryptString(int seed, String input,
                                      boolean reverse, int rot, int length, Object[] out) {
        try {
            int counter = stateIndex + 69;
            toggleFlag = counter % 128;
            if (counter % 2 == 0) {
                int trap = 75 / 0; // always throws ArithmeticException
            }
            char[] inputChars = null;
            if (input != null) {
                stateIndex = (toggleFlag + 101) % 128;
                inputChars = input.toCharArray();
            }

            // helper carries the loop position, the current input character and the rotation
            // amount. Only the reflective advance call changes helper.position, so each loop ends
            // only when that call moves position up to length.
            DecodeState helper = new DecodeState();
            char[] result = new char[length];
            helper.position = 0;
            while (helper.position < length) {
                int index = helper.position;
                // Each input character is first offset by seed, and the char cast keeps only 16
                // bits. For example, seed 151 added to character code 10 gives 161, which the
                // transform then replaces.
                char shifted = result[index] = (char) (seed + (helper.current = inputChars[index]));

                // Reflective lookups are cached under fixed integer keys in the shared map, so the
                // class load and the getMethod call run once per key and later iterations reuse
                // the Method.
                Map methodCache = RuntimeLoader.methodCache;
                Object transform = methodCache.get(-1852852329);
                if (transform == null) {
                    Class<?> owner = (Class<?>) RuntimeLoader.loadClass(TextUtils.getCapsMode("", 0, 0) + 44,
                            (char) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 46746),
                            725 - (android.os.Process.myPid() >> 22));
                    byte start = keyBytes[2];
                    Object[] name = new Object[1];
                    unpackString(start, start, (byte) (start - 1), name);
                    transform = owner.getMethod((String) name[0], int.class, int.class);
                    methodCache.put(-1852852329, transform);
                }
                // The transform is a static method, invoked with a null receiver, and it takes the
                // offset character and stateC. Its Character result overwrites the slot filled
                // just above.
                result[index] = (Character) ((Method) transform).invoke(null, new Object[]{(int) shifted, stateC});

                Object advance = methodCache.get(1146700402);
                if (advance == null) {
                    float maxVolume = AudioTrack.getMaxVolume();
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    Class<?> owner = (Class<?>) RuntimeLoader.loadClass(
                            (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 39,
                            (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) - 1),
                            Color.argb(0, 0, 0, 0) + 475);
                    byte start = keyBytes[2];
                    byte next = (byte) (start + 1);
                    Object[] name = new Object[1];
                    unpackString(start, next, (byte) -next, name);
                    advance = owner.getMethod((String) name[0], Object.class, Object.class);
                    methodCache.put(1146700402, advance);
                }
                ((Method) advance).invoke(null, new Object[]{helper, helper});
            }

            // Rotates the decoded characters left by rot. With length 6, rot 2 and "abcdef", the
            // first copy places "ab" at the end and the second places "cdef" at the front, giving
            // "cdefab".
            if (rot > 0) {
                int step = toggleFlag + 29;
                stateIndex = step % 128;
                helper.shift = rot;
                char[] rotated = new char[length];
                System.arraycopy(result, 0, rotated, 0, length);
                System.arraycopy(rotated, 0, result, length - helper.shift, helper.shift);
                System.arraycopy(rotated, helper.shift, result, 0, length - helper.shift);
            }

            // Reversal runs after rotation, so the two steps apply in that fixed order.
            if (reverse) {
                char[] reversedOrder = new char[length];
                helper.position = 0;
                while (helper.position < length) {
                    int index = helper.position;
                    int step = stateIndex + 41;
                    toggleFlag = step % 128;
                    Map methodCache = RuntimeLoader.methodCache;
                    if (step % 2 == 0) {
                        reversedOrder[index] = result[(length >>> index) / 1];

                        Object advance = methodCache.get(1146700402);
                        if (advance == null) {
                            int classId = 40 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                            long uptimeMillis = SystemClock.uptimeMillis();
                            float minVolume = AudioTrack.getMinVolume();
                            Class<?> owner = (Class<?>) RuntimeLoader.loadClass(classId,
                                    (char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) - 1),
                                    475 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1));
                            byte start = keyBytes[2];
                            byte next = (byte) (start + 1);
                            Object[] name = new Object[1];
                            unpackString(start, next, (byte) -next, name);
                            advance = owner.getMethod((String) name[0], Object.class, Object.class);
                            methodCache.put(1146700402, advance);
                        }
                        ((Method) advance).invoke(null, new Object[]{helper, helper});
                    } else {
                        // Mirrors the index. With length 5, index 0 reads result[4] and index 4
                        // reads result[0].
                        reversedOrder[index] = result[length - index - 1];

                        Object advance = methodCache.get(1146700402);
                        if (advance == null) {
                            int classId = TextUtils.getCapsMode("", 0, 0) + 40;
                            float pointLength = PointF.length(0.0F, 0.0F);
                            Class<?> owner = (Class<?>) RuntimeLoader.loadClass(classId,
                                    (char) (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1),
                                    KeyEvent.keyCodeFromString("") + 475);
                            byte start = keyBytes[2];
                            byte next = (byte) (start + 1);
                            Object[] name = new Object[1];
                            unpackString(start, next, (byte) -next, name);
                            advance = owner.getMethod((String) name[0], Object.class, Object.class);
                            methodCache.put(1146700402, advance);
                        }
                        ((Method) advance).invoke(null, new Object[]{helper, helper});
                    }
                }

                result = reversedOrder;
            }

            // The string is handed back through out[0], so callers read it from the array they
            // supplied.
            out[0] = new String(result);
        } catch (Throwable failure) {
            // Failures inside reflective calls arrive wrapped, usually as
            // InvocationTargetException. The cause is unwrapped when present so the caller sees
            // the underlying exception, rethrown without a checked declaration.
            Throwable fault = failure.getCause();
            throw rethrowUnchecked(fault != null ? fault : failure);
        }
    }

    PayloadWriter() {
    }

    /**
     * Accepts a buffer only when it holds exactly one complete value. Trailing bytes and cast
     * failures during reading both become IOException.
     */
    public static PayloadWriter fromBytes(byte[] buffer) throws IOException {
        BerInputStream input = new BerInputStream(buffer);
        PayloadWriter payload;

        try {
            payload = input.readNext();
            // Bytes left after the first value mean the buffer holds more than one object, so it
            // is rejected instead of silently dropping the rest.
            if (input.available() != 0) {
                Object[] out = new Object[1];
                decryptString(151 + (ViewConfiguration.getWindowTouchSlop() >> 8), "", false, 4 + (ViewConfiguration.getPressedStateDuration() >> 16), 29 + (ViewConfiguration.getScrollBarSize() >> 8), out);
                throw new IOException(((String) out[0]).intern());
            }
        } catch (ClassCastException castFailure) {
            int seed = 153 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
            long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
            Object[] out = new Object[1];
            decryptString(seed, "", false, (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 17, 33 - View.combineMeasuredStates(0, 0), out);
            throw new IOException(((String) out[0]).intern());
        }

        int counter = stateA + 37;
        stateB = counter % 128;
        return payload;
    }

    /**
     * Same behaviour as fromBytes, including both rejection cases.
     */
    public static PayloadWriter parse(byte[] buffer) throws IOException {
        return fromBytes(buffer);
    }

    /**
     * Builds a string of length*4+1 characters. The first character code is xor+108, lowered by
     * length*4 when the key table is null, and each later code is the previous one minus the next
     * key byte, starting at key[keyOffset+5]. new String(bytes, 0) maps each byte to a char with a
     * zero high byte, so the codes fall in 0..255.
     */
    private static void unpackString(short length, short xor, byte keyOffset, Object[] result) {
        int outLen = length * 4 + 1;
        byte[] key = keyBytes;
        int prevDec = xor + 108;
        int encVal = keyOffset + 4;
        byte[] decoded = new byte[outLen];
        int last = outLen - 1;
        int i = 0;
        if (key == null) {
            prevDec = -last + prevDec;
        }

        while (true) {
            encVal += 1;
            decoded[i] = (byte) prevDec;
            if (i == last) {
                result[0] = new String(decoded, 0);
                return;
            }

            i += 1;
            prevDec = -key[encVal] + prevDec;
        }
    }

    /**
     * Resets the key table and keyBase. The static initializer runs this before the counters are
     * set.
     */
    static void initKeyBytes() {
        keyBytes = new byte[]{};
        keyBase = 123;
    }

    /**
     * Returns the byte length of this value's encoding. singleEncoded is passed through in the
     * same way encode receives it.
     */
    abstract int encodedLength(boolean singleEncoded) throws IOException;

    abstract boolean isConstructed();

    /**
     * Expects object to hold exactly {PayloadWriter, OutputStream, String} in that order, and
     * casts each slot. It writes the value through a stream built for the given encoding name and
     * always returns null. Any failure, checked or not, propagates unchecked.
     */
    public static Object dispatchWrite(Object[] object, int key, int negatedKey, int identityHash) {
        try {
            PayloadWriter arrayList = (PayloadWriter) object[0];
            OutputStream role = (OutputStream) object[1];
            String tag = (String) object[2];
            int counter = 45 + stateA;
            stateB = counter % 128;
            CodedOutputStream.forEncoding(role, tag).writeObject(arrayList);
            int next = stateB + 93;
            stateA = next % 128;
            return null;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    @Override
    public final boolean equals(Object object) {
        int counter = stateA + 57;
        stateB = counter % 128;
        if (counter % 2 == 0) {
            throw null;
        }
        if (this == object) {
            return true;
        }
        // Two values are equal when their content matches after the other element is converted, so
        // distinct objects with equal content compare equal. Non-Asn1Element arguments, including
        // null, return false.
        if (object instanceof Asn1Element && this.contentEquals(((Asn1Element) object).toPayloadWriter())) {
            int next = stateB + 49;
            stateA = next % 128;
            return true;
        }
        return false;
    }

    /**
     * Returns this object unchanged; subclasses can override it to produce a normalized form.
     */
    PayloadWriter normalize() {
        int counter = stateA + 43;
        stateB = counter % 128;
        if (counter % 2 == 0) {
            throw null;
        }
        return this;
    }

    abstract boolean contentEquals(PayloadWriter other);

    /**
     * Defaults to whatever normalize returns, so a subclass that overrides normalize changes this
     * result too.
     */
    PayloadWriter canonicalForm() {
        return normalize();
    }

    /**
     * Returns this object unchanged after stepping the shared counters.
     */
    PayloadWriter simplify() {
        int counter = stateB + 77;
        int reduced = stateA = counter % 128;
        int next = reduced + 77;
        stateB = next % 128;
        return this;
    }

    @Override
    public final PayloadWriter toPayloadWriter() {
        int current = stateB;
        int counter = current + 47;
        stateA = counter % 128;
        int next = current + 9;
        stateA = next % 128;
        if (next % 2 == 0) {
            return this;
        }
        throw null;
    }

    abstract void encode(CodedOutputStream output, boolean singleEncoded) throws IOException;

    /**
     * Returns true for the same instance without calling contentEquals. Otherwise the result
     * depends on contentEquals.
     */
    public final boolean matches(PayloadWriter arrayList) {
        if (this != arrayList) {
            int counter = stateB + 19;
            stateA = counter % 128;
            if (counter % 2 != 0) {
                this.contentEquals(arrayList);
                throw null;
            }
            if (!this.contentEquals(arrayList)) {
                int next = stateB + 17;
                stateA = next % 128;
                return false;
            }
        }
        int counter = stateA + 83;
        stateB = counter % 128;
        if (counter % 2 == 0) {
            int trap = 46 / 0; // always throws ArithmeticException
        }
        return true;
    }

    @Override
    public final void writeEncoded(OutputStream outputStream, String string) throws IOException {
        // Packs the arguments into the array layout that dispatchWrite unpacks, in the order this,
        // stream, encoding name.
        dispatchWrite(new Object[]{this, outputStream, string}, -118338257, 118338257, System.identityHashCode(this));
    }

    @Override
    public final void writeTo(OutputStream outputStream) throws IOException {
        int counter = stateB + 81;
        stateA = counter % 128;
        boolean odd = counter % 2 != 0;
        // Writes with the stream's default encoding, unlike writeEncoded, which passes an explicit
        // encoding name.
        CodedOutputStream.of(outputStream).writeObject(this);
        if (!odd) {
            int next = stateB + 19;
            stateA = next % 128;
            return;
        }
        throw null;
    }

    /**
     * Like matches, but it takes any Asn1Element, converts it through toPayloadWriter before
     * comparing, and answers false for null instead of passing it on.
     */
    public final boolean matchesSource(Asn1Element byArchive) {
        int counter = stateA + 93;
        int reduced = counter % 128;
        stateB = reduced;
        if (this != byArchive) {
            int next = reduced + 67;
            stateA = next % 128;
            if (byArchive == null) {
                return false;
            }
            reduced += 117;
            stateA = reduced % 128;
            int parity = reduced % 2;
            PayloadWriter arrayList = byArchive.toPayloadWriter();
            if (parity != 0) {
                this.contentEquals(arrayList);
                throw null;
            }
            if (!this.contentEquals(arrayList)) {
                return false;
            }
        }
        int next = stateA + 119;
        stateB = next % 128;
        return true;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        throw (T) th;
    }
}
