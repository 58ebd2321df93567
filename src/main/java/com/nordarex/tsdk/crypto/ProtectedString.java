/*
 * Holds a string as an array of UTF-16 chars and writes it as a primitive ASN.1 value whose
 * content is two big-endian bytes per char. Instances come from the static factories fromChars and
 * fromBytes, both of which build an EncodedText. The ByteCodec registered in the static
 * initializer reads octets from a ReflectiveCodec and hands them to fromBytes. Equality goes from
 * contentEquals through dispatchArgs to equalsKeys and compares char contents, and hashCode hashes
 * the same array. The constructors build their exception messages with decodeText, which maps a
 * character table and a key char through a reflectively loaded method and then decodes the input
 * in pairs.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class ProtectedString extends PayloadWriter implements Asn1String {
    /**
     * Alphabet that decodeText indexes by row times key plus column. It is set by initTable.
     */
    private static char[] table;
    /**
     * Char that decodeText maps through the cached reflective method to get the grid width, called
     * key there.
     */
    private static char keyChar;
    /**
     * Bytes that decodeName subtracts in turn to build method names. It is set by initKey.
     */
    private static byte[] decodeKey;
    private static int keySeed;
    /**
     * Content of the string, one UTF-16 unit per element. encode, getString, hashCode and
     * equalsKeys all read this array.
     */
    private char[] chars;
    /**
     * Counters that most methods advance and keep in 0..127 through % 128. The parity of the sum
     * then picks a branch.
     */
    private static int stateCounterA = 0, stateCounterB = 1, stateIndex = 0, stateFlag = 1;

    static {
        // Sets decodeKey before initTable and before any constructor can reach decodeName, which
        // reads it.
        initKey();
        stateCounterA = 0;
        stateCounterB = 1;
        stateIndex = 0;
        stateFlag = 1;
        initTable();
        // Registers a reader for this class under number 30, the same tag that the even branch of
        // encode writes.
        new ByteCodec(ProtectedString.class, 30) {
            private static int counter;
            private static int state = 1;

            @Override
            final PayloadWriter fromReader(ReflectiveCodec reflectiveCodec) {
                // Goes through dispatchArgs, which ignores the three int arguments and unpacks
                // this and the reader from the array.
                return (PayloadWriter) dispatchArgs(new Object[]{this, reflectiveCodec}, -1168788443, 1168788443, System.identityHashCode(this));
            }

            public static Object dispatchArgs(Object[] args, int x1, int x2, int x3) {
                return dispatchBytes(args);
            }

            // With state starting at 1, the first call computes 1 + 63 = 64, which is even, so it
            // reads the octets and wraps them with fromBytes. An odd-length octet array makes the
            // ProtectedString byte constructor throw IllegalArgumentException.
            private static Object dispatchBytes(Object[] args) {
                ByteCodec self = (ByteCodec) args[0];
                ReflectiveCodec reflectiveCodec = (ReflectiveCodec) args[1];
                int next = state + 63;
                // % 128 keeps the counter in 0..127 whatever the sum.
                counter = next % 128;
                if (next % 2 == 0) {
                    ProtectedString result = ProtectedString.fromBytes((byte[]) ByteResource.getOctets(new Object[]{reflectiveCodec}, -1479481065, 1479481065, System.identityHashCode(reflectiveCodec)));
                    int after = state + 97;
                    counter = after % 128;
                    int parity = after % 2;
                    return result;
                }
                ProtectedString.fromBytes((byte[]) ByteResource.getOctets(new Object[]{reflectiveCodec}, -1479481065, 1479481065, System.identityHashCode(reflectiveCodec)));
                try {
                    throw null;
                } catch (Throwable th) {
                    throw th;
                }
            }
        };
        int i = stateIndex + 23;
        stateFlag = i % 128;
        int i2 = i % 2;
    }

    public static Object dispatchArgs(Object[] args, int x1, int x2, int x3) {
        // The three int arguments are not used, and args must be {ProtectedString, PayloadWriter}
        // as contentEquals passes them.
        return equalsKeys(args);
    }

    // Decodes an obfuscated message; the alphabet and key char are first mapped through a reflectively loaded method
    private static void decodeText(byte b, String str, int length, Object[] result) {
        try {
            char[] input;
            // A null str leaves input null, and input is only read when length is at least 1.
            if (str == null) {
                input = null;
            } else {
                int i1 = stateCounterA + 35;
                stateCounterB = i1 % 128;
                int i2 = i1 % 2;
                input = str.toCharArray();
            }
            DecodeState decodeState = new DecodeState();
            // Each alphabet char is replaced by the result of the reflective method cached under
            // -2089971396. With the empty table from initTable, the loop does not run and the
            // mapped alphabet is empty.
            char[] alphabet = table;
            try {
                if (alphabet != null) {
                    int i1 = stateCounterA + 55;
                    stateCounterB = i1 % 128;
                    int count = alphabet.length;
                    char[] mapped = new char[count];
                    int i2 = 0;
                    while (i2 < count) {
                        int i3 = stateCounterB + 7;
                        stateCounterA = i3 % 128;
                        if (i3 % 2 != 0) {
                            Object[] args = {(int) alphabet[i2]};
                            Map cache = ReflectionCache.methodCache;
                            // The Method is looked up once per cache key. Its class comes from
                            // ReflectionCache.loadClass and its name from decodeName, and the
                            // method is stored so later calls skip the reflective lookup.
                            Object method = cache.get(-2089971396);
                            if (method == null) {
                                Class cls = (Class) ReflectionCache.loadClass((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 38,
                                        (char) (58892 - TextUtils.indexOf("", "")),
                                        2037 - (ViewConfiguration.getFadingEdgeLength() >> 16));
                                byte b1 = (byte) (decodeKey[2] + 1);
                                Object[] name = new Object[1];
                                decodeName(b1, b1, b1, name);
                                method = cls.getMethod((String) name[0], int.class);
                                cache.put(-2089971396, method);
                            }
                            mapped[i2] = (Character) ((Method) method).invoke(null, args);
                            i2 >>>= 0;
                            continue;
                        }
                        Object[] args = {(int) alphabet[i2]};
                        Map cache = ReflectionCache.methodCache;
                        Object method = cache.get(-2089971396);
                        if (method == null) {
                            int classId = (ViewConfiguration.getJumpTapTimeout() >> 16) + 38;
                            float fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f);
                            Class cls = (Class) ReflectionCache.loadClass(classId,
                                    (char) (58892 - (fraction > 0.0f ? 1 : fraction == 0.0f ? 0 : -1)),
                                    2037 - (ViewConfiguration.getWindowTouchSlop() >> 8));
                            byte b1 = (byte) (decodeKey[2] + 1);
                            Object[] name = new Object[1];
                            decodeName(b1, b1, b1, name);
                            method = cls.getMethod((String) name[0], int.class);
                            cache.put(-2089971396, method);
                        }
                        mapped[i2] = (Character) ((Method) method).invoke(null, args);
                        i2++;
                    }
                    alphabet = mapped;
                }
                char key;
                {
                    // The key char goes through the same cached mapping as the alphabet, and the
                    // result is the width used to turn row and column pairs into alphabet indexes.
                    Object[] args = {(int) keyChar};
                    Map cache = ReflectionCache.methodCache;
                    Object method = cache.get(-2089971396);
                    if (method == null) {
                        Class cls = (Class) ReflectionCache.loadClass((ViewConfiguration.getWindowTouchSlop() >> 8) + 38,
                                (char) (58892 - View.getDefaultSize(0, 0)),
                                (ViewConfiguration.getFadingEdgeLength() >> 16) + 2037);
                        byte b1 = (byte) (decodeKey[2] + 1);
                        Object[] name = new Object[1];
                        decodeName(b1, b1, b1, name);
                        method = cls.getMethod((String) name[0], int.class);
                        cache.put(-2089971396, method);
                    }
                    key = (Character) ((Method) method).invoke(null, args);
                }
                // The output size is the given length, not the length of str.
                char[] output = new char[length];
                int evenLength;
                // An odd length leaves one trailing char that is only shifted down by b. For
                // example, length 23 gives evenLength 22, so output[22] = input[22] - b and the
                // pairs cover indexes 0..21.
                if (length % 2 != 0) {
                    evenLength = length - 1;
                    output[evenLength] = (char) (input[evenLength] - b);
                } else {
                    evenLength = length;
                }
                if (evenLength > 1) {
                    int i3 = stateCounterA + 111;
                    stateCounterB = i3 % 128;
                    int i4 = i3 % 2;
                    decodeState.pos = 0;
                    while (decodeState.pos < evenLength) {
                        int pos = decodeState.pos;
                        char c1 = input[pos];
                        decodeState.c1 = c1;
                        char c2 = input[pos + 1];
                        decodeState.c2 = c2;
                        // When both chars of a pair are equal, each is simply shifted down by b
                        // and no table lookup happens.
                        if (c1 == c2) {
                            output[pos] = (char) (c1 - b);
                            output[pos + 1] = (char) (c2 - b);
                        } else {
                            Map cache = ReflectionCache.methodCache;
                            Object[] args = {decodeState, decodeState, (int) key, decodeState, decodeState, (int) key,
                                    decodeState, decodeState, (int) key, decodeState, decodeState, (int) key, decodeState};
                            Object method = cache.get(-2029485309);
                            if (method == null) {
                                int classId = ImageFormat.getBitsPerPixel(0) + 49;
                                double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                                Class cls = (Class) ReflectionCache.loadClass(classId,
                                        (char) (degrees > 0.0d ? 1 : degrees == 0.0d ? 0 : -1),
                                        2728 - (ViewConfiguration.getKeyRepeatTimeout() >> 16));
                                byte b1 = (byte) -decodeKey[2];
                                byte b2 = (byte) (b1 - 1);
                                Object[] name = new Object[1];
                                decodeName(b1, b2, b2, name);
                                method = cls.getMethod((String) name[0], Object.class, Object.class, int.class, Object.class,
                                        Object.class, int.class, Object.class, Object.class, int.class, Object.class,
                                        Object.class, int.class, Object.class);
                                cache.put(-2029485309, method);
                            }
                            // The method cached under -2029485309 fills the row, col, n and idx1
                            // fields of decodeState. Its returned index, compared with idx1,
                            // chooses which of the three rules below applies.
                            int index = (Integer) ((Method) method).invoke(null, args);
                            int idx1 = decodeState.idx1;
                            if (index == idx1) {
                                Object[] args2 = {decodeState, decodeState, (int) key, (int) key, decodeState, decodeState,
                                        (int) key, (int) key, decodeState, (int) key, decodeState};
                                Object method2 = cache.get(1124461150);
                                if (method2 == null) {
                                    int classId = 53 - View.getDefaultSize(0, 0);
                                    char mode = (char) (TextUtils.indexOf("", '0', 0, 0) + 1);
                                    long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
                                    Class cls = (Class) ReflectionCache.loadClass(classId, mode,
                                            (zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1) + 1052);
                                    byte b1 = (byte) 2;
                                    byte b2 = (byte) (b1 - 2);
                                    Object[] name = new Object[1];
                                    decodeName(b1, b2, b2, name);
                                    method2 = cls.getMethod((String) name[0], Object.class, Object.class, int.class, int.class,
                                            Object.class, Object.class, int.class, int.class, Object.class, int.class,
                                            Object.class);
                                    cache.put(1124461150, method2);
                                }
                                // In this case a second reflective method gives the first alphabet
                                // index. The second index is n * key + idx1, so key 5, n 2 and
                                // idx1 3 give 13.
                                int index2 = (Integer) ((Method) method2).invoke(null, args2);
                                int second = decodeState.n * key + decodeState.idx1;
                                int at = decodeState.pos;
                                output[at] = alphabet[index2];
                                output[at + 1] = alphabet[second];
                            } else {
                                int row = decodeState.row;
                                int n = decodeState.n;
                                // When both chars sit in the same row, each column moves left by
                                // one and wraps modulo key. With key 5, column 0 becomes (0 + 5 -
                                // 1) % 5 = 4 and column 3 becomes 2.
                                if (row == n) {
                                    int col = decodeState.col = (decodeState.col + key - 1) % key;
                                    int nextIdx = decodeState.idx1 = (idx1 + key - 1) % key;
                                    int at = decodeState.pos;
                                    output[at] = alphabet[row * key + col];
                                    output[at + 1] = alphabet[n * key + nextIdx];
                                    int i6 = stateCounterB + 51;
                                    stateCounterA = i6 % 128;
                                    int i7 = i6 % 2;
                                } else {
                                    // When the rows differ, the columns are exchanged. The first
                                    // char takes column idx1 in its own row, and the second takes
                                    // col in row n.
                                    int second = n * key + decodeState.col;
                                    int at = decodeState.pos;
                                    output[at] = alphabet[row * key + idx1];
                                    output[at + 1] = alphabet[second];
                                }
                            }
                        }
                        // Advances by a whole pair, so the loop always reads input[pos + 1] within
                        // evenLength.
                        decodeState.pos += 2;
                    }
                }
                // The XOR runs over every output char, including the odd trailing one, after the
                // pair step.
                for (int i5 = 0; i5 < length; i5++) {
                    output[i5] ^= 0x359a;
                }
                // The decoded text is returned through result[0], as the constructors expect.
                result[0] = new String(output);
            } catch (Throwable th) {
                // Method.invoke wraps exceptions thrown by the target in
                // InvocationTargetException, so the cause is unwrapped so that callers see the
                // original exception.
                Throwable cause = th.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw th;
            }
        } catch (Throwable th2) {
            // rethrow lets any Throwable, checked or not, leave this method without a throws
            // clause.
            throw rethrow(th2);
        }
    }

    private static Object equalsKeys(Object[] args) {
        ProtectedString protectedString = (ProtectedString) args[0];
        PayloadWriter payloadWriter = (PayloadWriter) args[1];
        int i = stateFlag + 79;
        int next = i % 128;
        stateIndex = next;
        if (i % 2 != 0) {
            // Only another ProtectedString can compare equal; every other PayloadWriter yields
            // Boolean.FALSE.
            boolean isSameType = payloadWriter instanceof ProtectedString;
            int marker;
            try {
                int unused = 55 / 0;
                marker = !isSameType ? 54 : 7;
            } catch (Throwable th) {
                throw th;
            }
            if (marker != 7) {
                next += 31;
                stateFlag = next % 128;
                int parity = next % 2;
                return Boolean.FALSE;
            }
        } else if (!(payloadWriter instanceof ProtectedString)) {
            next += 31;
            stateFlag = next % 128;
            int parity = next % 2;
            return Boolean.FALSE;
        }
        // Compares the two char arrays element by element. This matches hashCode, which hashes the
        // same array by content.
        return ByteArrays.contentEquals(protectedString.chars, ((ProtectedString) payloadWriter).chars);
    }

    /**
     * Leaves table empty, so decodeText's mapping loop produces an empty alphabet.
     */
    static void initTable() {
        keyChar = '\u59cc';
        table = new char[]{};
    }

    static ProtectedString fromChars(char[] _chars) {
        // The array is handed to EncodedText as given.
        EncodedText encodedText = new EncodedText(_chars);
        int i = stateIndex + 67;
        stateFlag = i % 128;
        int i2 = i % 2;
        return encodedText;
    }

    public static ProtectedString fromBytes(byte[] buf) {
        // A null buf makes the byte constructor throw NullPointerException, and an odd length
        // makes it throw IllegalArgumentException.
        ProtectedString fromBytes = new EncodedText(buf);
        int i = stateFlag + 93;
        stateIndex = i % 128;
        if (i % 2 == 0) {
            return fromBytes;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    final void encode(CodedOutputStream codedOutputStream, boolean z) throws IOException {
        int i = stateFlag + 69;
        stateIndex = i % 128;
        int length;
        byte[] bArr;
        int limit;
        int pos;
        if (i % 2 != 0) {
            length = this.chars.length;
            codedOutputStream.writeTag(z, 84);
            codedOutputStream.writeLength(length % 0);
            bArr = new byte[17];
            limit = length & 0x5a;
            pos = 1;
        } else {
            length = this.chars.length;
            // Tag 30 matches the number that the static initializer registers with ByteCodec for
            // this class.
            codedOutputStream.writeTag(z, 30);
            // Content length is two bytes per char, so 7 chars give 14.
            codedOutputStream.writeLength(length << 1);
            bArr = new byte[8];
            // Masking with -4 rounds down to a multiple of four. For 7 chars the limit is 4, so
            // one 8-byte block is written and 3 chars are left for the tail.
            limit = length & (-4);
            pos = 0;
        }
        while (pos < limit) {
            int i3 = stateFlag + 105;
            stateIndex = i3 % 128;
            int i4 = i3 % 2;
            char c = this.chars[pos];
            char c1 = this.chars[pos + 1];
            char c2 = this.chars[pos + 2];
            char c3 = this.chars[pos + 3];
            pos += 4;
            // Each char is written high byte first, which is the big-endian order the byte
            // constructor reads back.
            bArr[0] = (byte) (c >> 8);
            bArr[1] = (byte) c;
            bArr[2] = (byte) (c1 >> 8);
            bArr[3] = (byte) c1;
            bArr[4] = (byte) (c2 >> 8);
            bArr[5] = (byte) c2;
            bArr[6] = (byte) (c3 >> 8);
            bArr[7] = (byte) c3;
            codedOutputStream.writeEncoded(bArr, 0, 8);
        }
        // The 1 to 3 leftover chars reuse bArr and are written in one call. For 7 chars this
        // writes 6 bytes.
        if (pos < length) {
            int i3 = stateFlag + 91;
            stateIndex = i3 % 128;
            int i4;
            if (i3 % 2 != 0) {
                i4 = 1;
            } else {
                i4 = 0;
            }
            do {
                char c = this.chars[pos];
                pos++;
                int i5 = i4 + 1;
                bArr[i4] = (byte) (c >> 8);
                i4 = i5 + 1;
                bArr[i5] = (byte) c;
            } while (!(pos >= length));
            codedOutputStream.writeEncoded(bArr, 0, i4);
        }
        int i3 = stateIndex + 37;
        stateFlag = i3 % 128;
        if (i3 % 2 != 0) {
            return;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    final int encodedLength(boolean z) {
        int i = stateIndex + 3;
        stateFlag = i % 128;
        Object length;
        if (i % 2 == 0) {
            int size = this.chars.length - 0;
            length = CodedOutputStream.computeLength(new Object[]{Boolean.valueOf(z), Integer.valueOf(size)}, -554989280, 554989282, size);
        } else {
            // Two bytes per char, the same content length that encode passes to writeLength.
            int size = this.chars.length << 1;
            length = CodedOutputStream.computeLength(new Object[]{Boolean.valueOf(z), Integer.valueOf(size)}, -554989280, 554989282, size);
        }
        return ((Integer) length).intValue();
    }

    @Override
    final boolean isConstructed() {
        int i = stateIndex + 15;
        int next = stateFlag = i % 128;
        int i2 = i % 2;
        int i3 = next + 79;
        stateIndex = i3 % 128;
        int i4 = i3 % 2;
        // Always false, so the value is encoded as primitive content.
        return false;
    }

    @Override
    public final int hashCode() {
        int i = stateFlag + 23;
        stateIndex = i % 128;
        int x;
        if (i % 2 != 0) {
            // Hashes the chars by content, so instances with equal contents give equal hashes.
            x = ByteArrays.contentHashCode(this.chars);
            try {
                int unused = 94 / 0;
            } catch (Throwable th) {
                throw th;
            }
        } else {
            x = ByteArrays.contentHashCode(this.chars);
        }
        return x;
    }

    @Override
    final boolean contentEquals(PayloadWriter payloadWriter) {
        // Unboxes the Boolean that equalsKeys returns through dispatchArgs.
        return ((Boolean) dispatchArgs(new Object[]{this, payloadWriter}, 1486607866, -1486607866, System.identityHashCode(this))).booleanValue();
    }

    @Override
    public String toString() {
        String text;
        int i = stateFlag + 35;
        stateIndex = i % 128;
        int i2 = i % 2;
        // Returns the same text as getString.
        text = getString();
        int i3 = stateIndex + 25;
        stateFlag = i3 % 128;
        if (i3 % 2 != 0) {
            return text;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public final String getString() {
        // Builds a new String from the chars, so later changes to the String cannot reach this
        // array.
        String str = new String(this.chars);
        int i = stateIndex + 83;
        stateFlag = i % 128;
        if (i % 2 != 0) {
            return str;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    ProtectedString(char[] _chars) {
        // A null array gets a NullPointerException whose message comes from decodeText and is
        // interned.
        if (_chars == null) {
            byte b = (byte) (118 - View.MeasureSpec.makeMeasureSpec(0, 0));
            int maximumFlingVelocity = 23 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
            Object[] objArr = new Object[1];
            decodeText(b, "", maximumFlingVelocity, objArr);
            throw new NullPointerException(((String) objArr[0]).intern());
        }
        // Stores the caller's array itself, so later changes made by the caller show through in
        // this instance.
        this.chars = _chars;
    }

    ProtectedString(byte[] buf) {
        if (buf == null) {
            float complexToFloat = TypedValue.complexToFloat(0);
            byte b = (byte) (118 - (complexToFloat > 0.0f ? 1 : (complexToFloat == 0.0f ? 0 : -1)));
            int indexOf = 22 - TextUtils.indexOf("", '0');
            Object[] objArr = new Object[1];
            decodeText(b, "", indexOf, objArr);
            throw new NullPointerException(((String) objArr[0]).intern());
        }
        // Each char needs two bytes, so an odd byte count is rejected with
        // IllegalArgumentException.
        if ((buf.length & 1) != 0) {
            float minVolume = AudioTrack.getMinVolume();
            byte b2 = (byte) (41 - (minVolume > 0.0f ? 1 : (minVolume == 0.0f ? 0 : -1)));
            int edgeSlop = 40 + (ViewConfiguration.getEdgeSlop() >> 16);
            Object[] objArr2 = new Object[1];
            decodeText(b2, "", edgeSlop, objArr2);
            throw new IllegalArgumentException(((String) objArr2[0]).intern());
        }
        char[] decoded = new char[buf.length / 2];
        int i = 0;
        while (true) {
            if (!(i == decoded.length)) {
                // The high byte sign-extends, but the char cast drops the extra bits, and & 255
                // stops the low byte from sign-extending. Bytes 0xFF and 0x80 give (-256 | 128),
                // which becomes char 0xFF80.
                decoded[i] = (char) ((buf[i * 2] << 8) | (buf[(i * 2) + 1] & 255));
                i++;
            } else {
                // The array is assigned only after every pair is converted.
                this.chars = decoded;
                return;
            }
        }
    }

    // Builds a method name from the key bytes
    private static void decodeName(short s, short s2, byte b, Object[] objArr) {
        // The first byte is 116 - 2s. The result has 1 - 2·s2 bytes, so s2 = -3 gives 7, and
        // reading of key starts at index 4 - 3b.
        int value = 116 - s * 2;
        byte[] key = decodeKey;
        int index = 4 - b * 3;
        int size = 1 - s2 * 2;
        byte[] bytes = new byte[size];
        int last = size - 1;
        int pos;
        // When decodeKey is null, the start value is negated and offset by the last index, and
        // reading begins one slot later.
        if (key == null) {
            value = -value + last;
            pos = 0;
            index++;
        } else {
            pos = 0;
        }
        while (true) {
            bytes[pos] = (byte) value;
            if (pos == last) {
                // The hibyte constructor of String with 0 turns each byte into a char whose high
                // byte is zero.
                objArr[0] = new String(bytes, 0);
                return;
            }
            byte next = key[index];
            pos++;
            // Each later byte is the previous one minus the next key byte, so the key holds the
            // differences between name characters.
            value = -next + value;
            index++;
        }
    }

    static void initKey() {
        // Must run before decodeName is used, because decodeName reads decodeKey by index.
        decodeKey = new byte[]{};
        keySeed = 188;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked Throwable be thrown without declaring it. The
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
