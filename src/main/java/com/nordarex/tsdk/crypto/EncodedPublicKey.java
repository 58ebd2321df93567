/*
 * EncodedPublicKey is a PublicKey whose key material is held as a SealedPayload, built from a
 * DigestInfo by ResponseParser.decode. The constructor, setPayload and readObject all reach that
 * state through dispatch and then initPayload, which stores the decoded payload. Serialization
 * writes the bytes from getEncoded after the default fields, and readObject reads them back in the
 * same order to rebuild the payload. equals and hashCode both work on the byte form from
 * SealedPayload.toBytes. getFormat and getAlgorithm build their strings with decodeString, which
 * calls helper methods found by reflection and cached in ClassResolver.cache.
 */
package com.nordarex.tsdk.crypto;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.util.Map;

public final class EncodedPublicKey implements KeyAlias, PublicKey {
    /**
     * Table read by decodeName; initTables assigns it from the static initializer before any name
     * is built.
     */
    private static byte[] nameBytes = null;
    private static int nameSeed = 0;
    /**
     * Static counters that many methods update; each update keeps the stored value in 0..127
     * through the % 128.
     */
    private static int decodeCounter;
    private static int decodeCounterNext;
    private static int counter;
    private static int counterNext;
    /**
     * Passed as the second int argument to the reflective char helper, once for every character
     * decodeString produces.
     */
    private static int decodeKey;

    /**
     * Transient, so defaultWriteObject skips it; readObject rebuilds it from the byte array that
     * writeObject appends.
     */
    private transient SealedPayload sealedPayload;

    static {
        // Runs before the counters are set, so nameBytes holds its table before any method can
        // call decodeName.
        initTables();
        decodeCounter = 0;
        decodeCounterNext = 1;
        counter = 0;
        counterNext = 1;
        decodeKey = -952213059;
    }

    /**
     * opcode, magic and scope are ignored; args goes straight to initPayload, which expects
     * args[0] to be the EncodedPublicKey and args[1] the DigestInfo.
     */
    public static Object dispatch(Object[] args, int opcode, int magic, int scope) {
        return initPayload(args);
    }

    // Decodes an obfuscated string into out[0]: every char is offset and run through reflectively
    // resolved helpers, then the result is optionally rotated and reversed.
    private static void decodeString(int shift, int offset, boolean reverse, String s, int length, Object[] out) {
        try {
            Object o;
            // A null s leaves cs null, and cs is only read inside the per-character loop, so with
            // length 0 the result is an empty string.
            if (s != null) {
                int i2 = decodeCounterNext + 23;
                decodeCounter = i2 % 128;
                int i3 = i2 % 2;
                o = s.toCharArray();
            } else {
                o = s;
            }
            char[] cs = (char[]) o;
            // CipherState carries the loop index, the current input char and the shift; nothing in
            // this method increments state.index, so the loop depends on the reflective step
            // helper to advance it.
            CipherState state = new CipherState();
            char[] cs1 = new char[length];
            state.index = 0;
            Throwable e;
            l1: while (true) {
                int index = state.index;
                // The loop ends once state.index reaches length; the rotation and reversal below
                // then run on the finished buffer.
                if ((index < length ? 1 : 0) == 0) {
                    // When shift is positive the buffer is rotated left by shift, e.g. length 5,
                    // shift 2 turns abcde into cdeab; shift must not exceed length or the
                    // arraycopy calls throw.
                    if ((shift > 0 ? 81 : 92) != 92) {
                        state.shift = shift;
                        char[] cs2 = new char[length];
                        System.arraycopy(cs1, 0, cs2, 0, length);
                        int shift1 = state.shift;
                        System.arraycopy(cs2, 0, cs1, length - shift1, shift1);
                        int shift2 = state.shift;
                        System.arraycopy(cs2, shift2, cs1, 0, length - shift2);
                    }
                    // Reversal writes cs2[i] = cs1[length - 1 - i], so abc becomes cba; the same
                    // step helper advances state.index here as well.
                    if (reverse) {
                        int i2 = decodeCounter + 77;
                        decodeCounterNext = i2 % 128;
                        int i3 = i2 % 2;
                        char[] cs2 = new char[length];
                        state.index = 0;
                        while (true) {
                            int index1 = state.index;
                            if (index1 >= length) {
                                cs1 = cs2;
                                break;
                            }
                            int i4 = decodeCounter + 21;
                            decodeCounterNext = i4 % 128;
                            int i5 = i4 % 2;
                            cs2[index1] = cs1[length - index1 - 1];
                            try {
                                Object[] os1 = new Object[2];
                                os1[1] = state;
                                os1[0] = state;
                                // Each reflective Method is looked up once under its int key and
                                // cached; later calls reuse it and skip findClass and getMethod.
                                Map cache = ClassResolver.cache;
                                Object o1 = cache.get(1146700402);
                                if (o1 == null) {
                                    // The three findClass arguments are built from framework calls
                                    // combined with constants; the method name comes from
                                    // decodeName.
                                    Class c = (Class) ClassResolver.findClass((KeyEvent.getMaxKeyCode()
                                            >> 16) + 40, (char) TextUtils.indexOf("", "", 0),
                                            (ViewConfiguration.getTapTimeout() >> 16) + 475);
                                    byte b = (byte) 0;
                                    byte b1 = (byte) b;
                                    Object[] os2 = new Object[1];
                                    decodeName(b, b1, (byte) (b1 + 1), os2);
                                    o1 = c.getMethod((String) os2[0], Object.class, Object.class);
                                    cache.put(1146700402, o1);
                                }
                                ((Method) o1).invoke(null, os1);
                            } catch (Throwable e1) {
                                e = e1;
                                break l1;
                            }
                        }
                    }
                    out[0] = new String(cs1);
                    return;
                }
                int i2 = decodeCounterNext + 53;
                decodeCounter = i2 % 128;
                int i3 = i2 % 2;
                // Each output char starts as offset plus the input char, which is also stored in
                // state.current; the helper's result then replaces it.
                char c = cs1[index] = (char) (offset
                        + (state.current = cs[index]));
                int key = decodeKey;
                Map cache;
                char charValue;
                try {
                    Object[] os1 = new Object[2];
                    os1[1] = key;
                    os1[0] = (int) c;
                    cache = ClassResolver.cache;
                    Object o1 = cache.get(-1852852329);
                    if (o1 == null) {
                        Class c1 = (Class) ClassResolver.findClass(View.MeasureSpec.getSize(0) + 44,
                                (char) (View.MeasureSpec.getMode(0) + 46746),
                                725 - (ViewConfiguration.getWindowTouchSlop() >> 8));
                        byte b = (byte) 0;
                        byte b1 = (byte) b;
                        Object[] os2 = new Object[1];
                        decodeName(b, b1, (byte) b1, os2);
                        String s1 = (String) os2[0];
                        Class[] cs2 = new Class[2];
                        cs2[1] = cs2[0] = int.class;
                        o1 = c1.getMethod(s1, cs2);
                        cache.put(-1852852329, o1);
                    }
                    // The helper takes the char code and decodeKey as two ints and returns a boxed
                    // Character, which is unboxed here.
                    charValue = (Character) ((Method) o1).invoke(null, os1);
                } catch (Throwable e1) {
                    e = e1;
                    break;
                }
                cs1[index] = charValue;
                try {
                    Object[] os1 = new Object[2];
                    os1[1] = state;
                    os1[0] = state;
                    // Reuses the step Method that the reversal loop caches under the same key.
                    Object o1 = cache.get(1146700402);
                    if (o1 == null) {
                        int i4 = 40 - (ViewConfiguration.getEdgeSlop() >> 16);
                        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                        Class c1 = (Class) ClassResolver.findClass(i4,
                                (char) ((elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) - 1),
                                TextUtils.getOffsetAfter("", 0) + 475);
                        byte b = (byte) 0;
                        byte b1 = (byte) b;
                        Object[] os2 = new Object[1];
                        decodeName(b, b1, (byte) (b1 + 1), os2);
                        o1 = c1.getMethod((String) os2[0], Object.class, Object.class);
                        cache.put(1146700402, o1);
                    }
                    ((Method) o1).invoke(null, os1);
                    // A successful step goes back to the loop test; a failing one drops through to
                    // the break with e set.
                    continue;
                } catch (Throwable e1) {
                    e = e1;
                }
                break;
            }
            // The cause of a reflective failure is thrown when it has one, otherwise the throwable
            // itself; rethrow lets checked types leave this method unwrapped.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw cause;
            }
            throw e;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Stores the result of ResponseParser.decode, cast to SealedPayload, into the target key; a
     * failed decode or cast reaches the caller through rethrow.
     */
    private static Object initPayload(Object[] args) {
        try {
            EncodedPublicKey encodedPublicKey = (EncodedPublicKey) args[0];
            DigestInfo digestInfo = (DigestInfo) args[1];
            int i = counter + 125;
            counterNext = i % 128;
            int i1 = i % 2 == 0 ? 73 : 21;
            encodedPublicKey.sealedPayload = (SealedPayload) ResponseParser.decode(digestInfo);
            if (i1 != 73) {
                return null;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Writes the default fields first, then the encoded key bytes as one object; readObject reads
     * them in this order, so the two must change together.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        int i = counterNext + 65;
        counter = i % 128;
        int i1 = i % 2 != 0 ? 1 : 0;
        stream.defaultWriteObject();
        if (i1 != 0) {
            stream.writeObject(getEncoded());
            try {
                int i2 = 59 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            stream.writeObject(getEncoded());
        }
    }

    /**
     * Reads the byte array written by writeObject, wraps it with DigestInfo.wrap and runs the same
     * dispatch path as the constructor to restore sealedPayload.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        int i = counterNext + 103;
        counter = i % 128;
        int i1 = i % 2 != 0 ? 1 : 0;
        stream.defaultReadObject();
        byte[] bs = (byte[]) stream.readObject();
        if (i1 != 0) {
            dispatch(new Object[]{this, DigestInfo.wrap(bs)}, 1023215353, -1023215353,
                    System.identityHashCode(this));
            try {
                int i2 = 15 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            dispatch(new Object[]{this, DigestInfo.wrap(bs)}, 1023215353, -1023215353,
                    System.identityHashCode(this));
        }
        int i2 = counterNext + 1;
        counter = i2 % 128;
        if ((i2 % 2 != 0 ? 1 : 0) != 1) {
            return;
        }
        try {
            int i3 = 22 / 0;
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final String getFormat() {
        int i = counterNext + 1;
        counter = i % 128;
        int i1 = i % 2;
        int i2 = 2 - (ViewConfiguration.getFadingEdgeLength() >> 16);
        int i3 = 177 - View.resolveSize(0, 0);
        int i4 = 5 - (android.os.Process.myTid() >> 22);
        Object[] os;
        Object[] os1 = os = new Object[1];
        decodeString(i2, i3, false, "", i4, os);
        String s = ((String) os1[0]).intern();
        int i5 = counterNext + 33;
        counter = i5 % 128;
        if ((i5 % 2 != 0 ? 60 : 69) == 69) {
            return s;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final byte[] getEncoded() {
        int i = counterNext + 27;
        counter = i % 128;
        int i1 = i % 2 != 0 ? 1 : 0;
        try {
            if (i1 == 0) {
                return PayloadConverter.convert(sealedPayload).getEncoded();
            }
            PayloadConverter.convert(sealedPayload).getEncoded();
        } catch (IOException e) {
            return null;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final String getAlgorithm() {
        int i = counter + 37;
        counterNext = i % 128;
        int i1 = i % 2;
        int i2 = -MotionEvent.axisFromString("");
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        int i3 = (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 202;
        int i4 = TextUtils.indexOf("", '0') + 5;
        Object[] os;
        Object[] os1 = os = new Object[1];
        decodeString(i2, i3, false, "", i4, os);
        String s = ((String) os1[0]).intern();
        int i5 = counter + 25;
        counterNext = i5 % 128;
        int i6 = i5 % 2;
        return s;
    }

    @Override
    public final int hashCode() {
        int i = counter + 99;
        counterNext = i % 128;
        int i1 = i % 2;
        SealedPayload sealedPayload = this.sealedPayload;
        int hash = ByteArrays.hash((byte[]) SealedPayload.toBytes(new Object[]{sealedPayload}, -406063211,
                406063211, System.identityHashCode(sealedPayload)));
        int i2 = counter + 71;
        counterNext = i2 % 128;
        if ((i2 % 2 == 0 ? 64 : 78) != 64) {
            return hash;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if ((obj == this ? 5 : 79) != 79) {
            int i = counterNext + 111;
            counter = i % 128;
            return (i % 2 != 0 ? 57 : 11) == 11;
        }
        // instanceof is false for null, so a null argument returns false here without touching
        // sealedPayload.
        if ((obj instanceof EncodedPublicKey ? 11 : 32) != 11) {
            return false;
        }
        int i = counter + 85;
        counterNext = i % 128;
        int i1 = i % 2;
        EncodedPublicKey encodedPublicKey = (EncodedPublicKey) obj;
        boolean equal;
        // Both branches compare the two payloads' toBytes output with ByteArrays.contentEquals;
        // they differ only in what follows the comparison.
        if (i1 == 0) {
            SealedPayload sealedPayload = this.sealedPayload;
            byte[] bs = (byte[]) SealedPayload.toBytes(new Object[]{sealedPayload}, -406063211,
                    406063211, System.identityHashCode(sealedPayload));
            SealedPayload otherPayload = encodedPublicKey.sealedPayload;
            equal = ByteArrays.contentEquals(bs,
                    (byte[]) SealedPayload.toBytes(new Object[]{otherPayload}, -406063211,
                    406063211, System.identityHashCode(otherPayload)));
            try {
                int i2 = 54 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            SealedPayload sealedPayload = this.sealedPayload;
            byte[] bs = (byte[]) SealedPayload.toBytes(new Object[]{sealedPayload}, -406063211,
                    406063211, System.identityHashCode(sealedPayload));
            SealedPayload otherPayload = encodedPublicKey.sealedPayload;
            equal = ByteArrays.contentEquals(bs,
                    (byte[]) SealedPayload.toBytes(new Object[]{otherPayload}, -406063211,
                    406063211, System.identityHashCode(otherPayload)));
        }
        return equal;
    }

    /**
     * Goes through the same dispatch path as the constructor and replaces the current
     * sealedPayload.
     */
    private void setPayload(DigestInfo digestInfo) throws IOException {
        dispatch(new Object[]{this, digestInfo}, 1023215353, -1023215353, System.identityHashCode(this));
    }

    /**
     * All setup goes through dispatch; failures inside it escape through rethrow, so they need not
     * be IOExceptions.
     */
    public EncodedPublicKey(DigestInfo digestInfo) throws IOException {
        dispatch(new Object[]{this, digestInfo}, 1023215353, -1023215353, System.identityHashCode(this));
    }

    // Builds a reflection member name from the byte table into os[0].
    private static void decodeName(byte b, short s, int i, Object[] os) {
        byte[] bs = nameBytes;
        int i1 = b * 2 + 4;
        int i2 = i + 108;
        int i3 = s * 2 + 1;
        byte[] bs1 = new byte[i3];
        int i4 = i3 - 1;
        int i5;
        if (bs == null) {
            i5 = 0;
            i1++;
            i2 = i4 + i2;
        } else {
            i5 = 0;
        }
        while (true) {
            bs1[i5] = (byte) i2;
            if (i5 == i4) {
                // String(byte[], int hibyte) turns each byte into the char (hibyte << 8) | (byte &
                // 0xff), so a hibyte of 0 gives chars in 0..255.
                os[0] = new String(bs1, 0);
                return;
            }
            byte b1 = bs[i1];
            i5++;
            i1++;
            i2 += b1;
        }
    }

    /**
     * Called from the static initializer; it sets the table read by decodeName and the seed value.
     */
    static void initTables() {
        nameBytes = new byte[]{};
        nameSeed = 236;
    }

    /**
     * The cast to T is erased, so any Throwable, checked or not, is thrown unchanged; the
     * RuntimeException return type lets callers write throw rethrow(t) to satisfy flow analysis.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
