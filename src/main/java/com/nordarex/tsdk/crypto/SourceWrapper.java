/*
 * Wraps a single AbstractByteString as a PayloadWriter that is written under tag 7, and builds
 * message text from character and byte tables at run time. The static blocks first fill the tables
 * and then create a ByteCodec whose two read paths both feed one dispatch routine, which rebuilds
 * the inner string and wraps it. Instance methods delegate to the wrapped source. They hand back
 * this wrapper when the source returns itself, and otherwise wrap the new result. Every method
 * also steps the shared counters readCursor, writeCursor, stateA and stateB, each kept in 0..127
 * by taking it modulo 128.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;

public final class SourceWrapper extends PayloadWriter {
    /**
     * Byte deltas that buildString adds one after another to build each output byte.
     */
    private static byte[] keyBytes2;
    private static int keyIndex;
    /**
     * Character table that decryptString slices and transforms; it is first passed char by char
     * through a reflected method when it is non-null.
     */
    private static char[] charTable;
    private static void initKeys() {
        keyBytes2 = new byte[]{};
        keyIndex = 45;
    }
    private static int readCursor = 0;
    private static int writeCursor = 1;
    private static int stateA = 0;
    private static int stateB = 1;
    private static void initChars() {
        charTable = new char[]{};
    }
    static {
        // Static blocks run in textual order, so the tables are filled here before the codec block
        // below can lead to a string being built.
        initKeys();
        initChars();
    }
    static {
        // The codec is created with tag 7, the same tag encode writes, and both of its read
        // methods end in the same dispatch routine.
        new ByteCodec(SourceWrapper.class, 7) {
            private static int flagA = 1;
            private static int seedX;

            @Override
            final PayloadWriter fromSequence(Asn1Sequence param1) {
                return (PayloadWriter) dispatch(new Object[]{this, param1}, -370380280, 370380281, System.identityHashCode(this));
            }

            // Builds a SourceWrapper from objArr[1] using the reader-based or sequence-based
            // parser of AbstractByteString.byteCodec. Each branch casts objArr[1] to the type that
            // one of the two callers passes.
            public static Object dispatch(Object[] objArr, int i, int i2, int i3) {
                SourceWrapper wrap;
                // The branch is chosen only from the three key arguments; the identity hash in i3
                // comes from the caller.
                if (i * 530 + 1058 + i2 * 530 + (~(~i3 | i) | ~(i | i2)) * 529 + (~(i | i3) | ~i2) * 529 != 1) {
                    ByteCodec codec = (ByteCodec) objArr[0];
                    ReflectiveCodec params = (ReflectiveCodec) objArr[1];
                    AbstractByteString wrapSource = (AbstractByteString) AbstractByteString.byteCodec.fromReader(params);
                    wrap = new SourceWrapper(wrapSource);
                    // The expression equals (seedX + 47) % 128, because (a | b) * 2 - (a ^ b) is a
                    // + b; with seedX at 0 it gives 47.
                    flagA = (((seedX | 47) << 1) - (seedX ^ 47)) % 128;
                    int i4 = flagA % 2;
                } else {
                    ByteCodec codec = (ByteCodec) objArr[0];
                    Asn1Sequence sequence = (Asn1Sequence) objArr[1];
                    AbstractByteString source = (AbstractByteString) AbstractByteString.byteCodec.fromSequence(sequence);
                    wrap = new SourceWrapper(source);
                    flagA = (((seedX | 23) << 1) - (seedX ^ 23)) % 128;
                    int i5 = flagA % 2;
                }
                return wrap;
            }

            @Override
            final PayloadWriter fromReader(ReflectiveCodec params) {
                return (PayloadWriter) dispatch(new Object[]{this, params}, -1082017194, 1082017194, System.identityHashCode(this));
            }
        };
        int i = stateB + 107;
        stateA = i % 128;
        int i2 = i % 2;
    }
    /**
     * Never null once construction returns, because the constructor throws instead of storing a
     * null source.
     */
    private final AbstractByteString source;

    /** Builds a string from the key bytes and stores it in objArr[0]. */
    private static void buildString(short writeData, int readData, short writeData2, Object[] objArr) {
        byte[] bArr = keyBytes2;
        int i = 65;
        int i2 = 3;
        // The first output byte is 65 + 3 * writeData; each later byte adds one delta from
        // keyBytes2 to the running value.
        i += writeData * 3;
        i2 -= readData * 4;
        // Output length is 3 * writeData2 + 1, so the all-zero calls yield a single byte of 65 and
        // never read keyBytes2.
        byte[] bArr2 = new byte[(writeData2 * 3) + 1];
        int i3 = 0;
        // When the table is missing, the starting value is raised by the output length.
        if (bArr == null) {
            i += bArr2.length;
        }
        while (true) {
            bArr2[i3] = (byte) i;
            i3++;
            if (i3 == bArr2.length) {
                objArr[0] = new String(bArr2, 0);
                return;
            } else {
                // The table index is advanced before each read, so the first delta comes from
                // index 4 - 4 * readData.
                i2++;
                i += bArr[i2];
            }
        }
    }
    /**
     * Wraps raw bytes by first turning them into an AbstractByteString and then going through the
     * null-checking constructor.
     */
    static SourceWrapper wrap(byte[] bArr) {
        AbstractByteString content = AbstractByteString.fromBytes(bArr);
        SourceWrapper sourceWrapper = new SourceWrapper(content);
        int i = stateA + 29;
        stateB = i % 128;
        int i2 = i % 2;
        return sourceWrapper;
    }

    /** Decodes an obfuscated string from the character table and stores it in names[0]. */
    private static void decryptString(boolean isZip, int[] offsetsLength, String string, Object[] names) {
        // Each counter step is taken modulo 128. Every checked exception thrown below is caught at
        // the end and rethrown undeclared.
        try {
            int counter = readCursor + 71;
            writeCursor = counter % 128;
            byte[] bytes = null;
            if (string != null) {
                counter = readCursor + 121;
                writeCursor = counter % 128;
                // ISO-8859-1 maps each char to exactly one byte, so bytes[index] lines up with the
                // character at the same position.
                bytes = string.getBytes("ISO-8859-1");
            }
            IndexHolder shifts = new IndexHolder();
            // offsetsLength holds four values in order: start offset in the table, result length,
            // a value subtracted from every char, and a left-rotation amount.
            int offset = offsetsLength[0];
            int length = offsetsLength[1];
            int charShift = offsetsLength[2];
            int inputShift = offsetsLength[3];
            char[] original = charTable;

            if (original != null) {
                char[] newChars2 = new char[original.length];
                for (int i = 0; i < original.length; i++) {
                    try {
                        Object[] args = {(int) original[i]};
                        Map cache = RuntimeLoader.methodCache;
                        // Reflected methods are looked up once, stored in
                        // RuntimeLoader.methodCache under a fixed integer key, and reused on later
                        // calls.
                        Object method = cache.get(436394827);
                        if (method == null) {
                            int nameLength = 51 - Color.alpha(0);
                            char nameSeed = (char) (15254 - (ViewConfiguration.getKeyRepeatTimeout() >> 16));
                            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                            Class cls = (Class) RuntimeLoader.loadClass(nameLength, nameSeed,
                                    425 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1));
                            byte b = (byte) 0;
                            byte b1 = b;
                            Object[] nameOut = new Object[1];
                            buildString(b, b1, (byte) b1, nameOut);
                            method = cls.getMethod((String) nameOut[0], int.class);
                            cache.put(436394827, method);
                        }
                        newChars2[i] = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        // Method.invoke wraps a thrown exception in InvocationTargetException, so
                        // the cause is rethrown to surface the underlying error.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
                original = newChars2;
            }
            char[] newChars = new char[length];
            // Only the slice offset..offset+length of the table is worked on from here on.
            System.arraycopy(original, offset, newChars, 0, length);
            if (bytes != null) {
                char[] newChars2 = new char[length];
                shifts.index = 0;
                char previous = '\0';
                // The loop ends only when the reflected call at the bottom moves shifts.index up
                // to length, because the index is never incremented here.
                while (shifts.index < length) {
                    int index = shifts.index;
                    // A byte equal to 1 selects one two-argument transform, and any other byte
                    // value selects the other.
                    if (bytes[index] == 1) {
                        counter = readCursor + 105;
                        writeCursor = counter % 128;
                        try {
                            Object[] args = {(int) newChars[index], (int) previous};
                            Map cache = RuntimeLoader.methodCache;
                            Object method = cache.get(927710185);
                            if (method == null) {
                                long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                Class cls = (Class) RuntimeLoader.loadClass((elapsedRealtimeNanos < 0L
                                        ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 33,
                                        (char) (-1 - TextUtils.indexOf("", '0', 0)),
                                        1194 - TextUtils.getOffsetBefore("", 0));
                                byte b = (byte) (keyIndex & 3);
                                byte b1 = (byte) (b - 1);
                                Object[] nameOut = new Object[1];
                                buildString(b, b1, (byte) b1, nameOut);
                                method = cls.getMethod((String) nameOut[0], int.class, int.class);
                                cache.put(927710185, method);
                            }
                            newChars2[index] = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    } else {
                        try {
                            Object[] args = {(int) newChars[index], (int) previous};
                            Map cache = RuntimeLoader.methodCache;
                            Object method = cache.get(2014389375);
                            if (method == null) {
                                int nameLength = TextUtils.indexOf("", "") + 69;
                                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                Class cls = (Class) RuntimeLoader.loadClass(nameLength,
                                        (char) ((packedPositionForGroup < 0L ? -1
                                        : packedPositionForGroup == 0L ? 0 : 1) + 32226),
                                        934 - (android.os.Process.myTid() >> 22));
                                byte b = (byte) 0;
                                Object[] nameOut = new Object[1];
                                buildString((byte) 19, b, (byte) b, nameOut);
                                method = cls.getMethod((String) nameOut[0], int.class, int.class);
                                cache.put(2014389375, method);
                            }
                            newChars2[index] = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    }
                    // Each transformed char becomes the second argument for the next position, so
                    // every output char depends on the one before it.
                    previous = newChars2[shifts.index];
                    // advances shifts.index
                    try {
                        Object[] args = {shifts, shifts};
                        Map cache = RuntimeLoader.methodCache;
                        Object method = cache.get(625315228);
                        if (method == null) {
                            method = ((Class) RuntimeLoader.loadClass(MotionEvent.axisFromString("") + 52,
                                    (char) (TextUtils.indexOf("", '0') + 1), ImageFormat.getBitsPerPixel(0) + 42))
                                    .getMethod("", Object.class, Object.class);
                            cache.put(625315228, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
                newChars = newChars2;
            }
            // This rotates the chars left by inputShift. For example, with length 5 and inputShift
            // 2, "abcde" becomes "cdeab".
            if (inputShift > 0) {
                char[] newChars3 = new char[length];
                System.arraycopy(newChars, 0, newChars3, 0, length);
                System.arraycopy(newChars3, 0, newChars, length - inputShift, inputShift);
                System.arraycopy(newChars3, inputShift, newChars, 0, length - inputShift);
            }
            // Reverses the result when isZip is true, so "cdeab" would become "baedc".
            if (isZip) {
                char[] newChars3 = new char[length];
                for (int i = 0; i < length; i++) {
                    newChars3[i] = newChars[(length - i) - 1];
                }
                newChars = newChars3;
            }
            // Lowers every char by the third offset value, read again from offsetsLength rather
            // than from charShift.
            if (charShift > 0) {
                counter = writeCursor + 99;
                readCursor = counter % 128;
                int i = 0;
                while (i < length) {
                    newChars[i] = (char) (newChars[i] - offsetsLength[2]);
                    i++;
                }
            }
            counter = writeCursor + 71;
            readCursor = counter % 128;
            names[0] = new String(newChars);
        } catch (Throwable t) {
            // sneakyThrow lets the checked getBytes and reflection exceptions leave a method that
            // declares none.
            throw sneakyThrow(t);
        }
    }
    /**
     * Always returns Boolean false, whatever the arguments are; isConstructed relies on this.
     */
    public static Object checkFlag(Object[] objArr, int i, int i2, int i3) {
        SourceWrapper wrapper = (SourceWrapper) objArr[0];
        stateB = ((stateA + 11) % 128);
        int i4 = stateB % 2;
        return false;
    }
    /**
     * A null source is never stored: the constructor builds a message and then throws.
     */
    public SourceWrapper(AbstractByteString source) {
        if (source != null) {
            this.source = source;
            return;
        }
        int[] x = new int[]{};
        Object[] names = new Object[1];
        decryptString(false, x, "", names);
        throw new NullPointerException(((String) names[0]).intern());
    }

    /**
     * Returns the complement of the source's hash, which stays consistent with contentEquals
     * because equal sources give equal complements.
     */
    @Override
    public final int hashCode() {
        stateB = (stateA + 125) % 128;
        return ~source.hashCode();
    }

    /**
     * Anything that is not a SourceWrapper, null included since instanceof is false for it,
     * compares unequal; otherwise the wrapped sources are compared.
     */
    @Override
    final boolean contentEquals(PayloadWriter obj) {
        int i = stateA;
        i = stateB = (i + 41) % 128;
        int i2 = i % 2;
        if ((!(obj instanceof SourceWrapper))) {
            stateB = (stateA + 91) % 128;
            int i3 = stateB % 2;
            return false;
        }
        SourceWrapper sourceWrapper = (SourceWrapper) obj;
        return source.contentEquals(sourceWrapper.source);
    }

    /**
     * Returns this when normalizing the source yields the same instance, so no new wrapper is
     * allocated.
     */
    @Override
    final PayloadWriter normalize() {
        int i = stateB;
        i = stateA = (i + 53) % 128;
        int i2 = i % 2;
        AbstractByteString converted = (AbstractByteString) source.normalize();
        if (converted == source) {
            i = stateB;
            i = stateA = (i + 87) % 128;
            int i3 = i % 2;
            return this;
        }
        return new SourceWrapper(converted);
    }

    /**
     * Returns this when simplify returns the same source instance, and otherwise wraps the
     * simplified source.
     */
    @Override
    final PayloadWriter simplify() {
        int i = stateA;
        i = stateB = (i + 119) % 128;
        int i2 = i % 2;
        AbstractByteString clone = (AbstractByteString) source.simplify();
        if (!(clone != source)) {
            return this;
        }
        SourceWrapper sourceWrapper = new SourceWrapper(clone);
        int i3 = stateA + 105;
        stateB = i3 % 128;
        int i4 = i3 % 2;
        return sourceWrapper;
    }

    /**
     * Writes tag 7 with the caller's flag, then encodes the source with false, so only the outer
     * call uses the caller's flag.
     */
    @Override
    final void encode(CodedOutputStream codedOutputStream, boolean z) throws IOException {
        int i = stateB;
        i = stateA = (i + 93) % 128;
        int i2 = i % 2;
        codedOutputStream.writeTag(z, 7);
        source.encode(codedOutputStream, false);
        int i3 = stateB;
        i3 = stateA = (i3 + 51) % 128;
        int i4 = i3 % 2;
    }

    /**
     * Both parity branches call the same method, so the result is always the source's
     * encodedLength for the same flag.
     */
    @Override
    final int encodedLength(boolean z) {
        int i = stateB + 3;
        stateA = i % 128;
        int i2 = i % 2;
        int length;
        if (i2 != 0) {
            length = source.encodedLength(z);
        } else {
            length = source.encodedLength(z);
        }
        stateA = (stateB + 39) % 128;
        int i4 = stateA % 2;
        return length;
    }

    /**
     * Always false, since checkFlag returns false for every input.
     */
    @Override
    final boolean isConstructed() {
        return (Boolean) checkFlag(new Object[]{this}, 1243383678, -1243383678, System.identityHashCode(this));
    }

    /**
     * Returns the wrapped source itself, which the constructor guarantees is non-null.
     */
    public final AbstractByteString getSource() {
        int i = stateB;
        stateA = (i + 47) % 128;
        int i2 = i % 2;
        AbstractByteString source = this.source;
        stateA = (stateB + 45) % 128;
        int i3 = stateB % 2;
        return source;
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the throwable propagates unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

}
