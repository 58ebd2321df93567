/*
 * Wraps a parsed key parameter object (BaseBlob) as a java.security.PublicKey that survives Java
 * serialization. setKey builds the key from a DigestInfo through ResponseParser.decode; the
 * constructor and readObject both go through it. writeObject stores the bytes from getEncoded
 * (produced by PayloadConverter), and readObject rebuilds the key from those bytes with
 * DigestInfo.wrap. equals (through dispatch and compare) and hashCode both work on key.toBytes(),
 * so equal keys hash alike. getFormat and getAlgorithm build their strings with decodeString,
 * which reads the shared character table and calls helper methods found by reflection and cached
 * in ReflectCache.methods.
 */
package com.nordarex.tsdk.crypto;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.util.Map;

/**
 * Serializable PublicKey backed by a parsed key parameter object.
 */
public final class PublicKeyWrapper2 implements PublicKey, KeyHandle {
    /**
     * Signed byte deltas that decodeName adds one by one to build a method name; assigned by
     * initTables when the class loads.
     */
    private static byte[] nameTable;
    private static int nameSeed;
    /**
     * Static counter pairs shared by every instance; each update stores a value modulo 128, so
     * they stay in 0..127, and their parity picks branches in several methods.
     */
    private static int decodeCounter = 0;
    private static int decodeCursor = 1;
    private static int callCounter = 0;
    private static int callCursor = 1;
    /**
     * Source characters that decodeString maps and slices; starts empty and is shared by all
     * decodes.
     */
    private static char[] charTable = new char[]{};
    /**
     * Transient, so defaultWriteObject skips it; writeObject and readObject carry the key as
     * encoded bytes instead.
     */
    private transient BaseBlob key;

    static {
        // Runs at class load so nameTable is assigned before any decodeName call.
        initTables();
    }

    /**
     * Ignores tag, check and identity and hands args straight to compare; equals passes {this,
     * obj}.
     */
    public static Object dispatch(Object[] args, int tag, int check, int identity) {
        return compare(args);
    }

    // Decodes an obfuscated string from the character table into out[0].
    private static void decodeString(boolean reverse, int[] spec, String mask, Object[] out) {
        // Everything runs inside one try whose catch goes through rethrow, so checked exceptions
        // from getBytes or reflection reach the caller without a throws clause.
        try {
            Object maskValue = mask;
            int counter = decodeCounter;
            int step = counter + 39;
            decodeCursor = step % 128;
            if ((step % 2 == 0 ? 96 : 78) != 96) {
                if (mask != null) {
                    counter += 61;
                    decodeCursor = counter % 128;
                    if ((counter % 2 == 0 ? 50 : 35) != 35) {
                        mask.getBytes("ISO-8859-1");
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    // The mask string becomes its ISO-8859-1 bytes, one per character; later each
                    // byte picks which transform is applied at the matching position.
                    maskValue = mask.getBytes("ISO-8859-1");
                }
                byte[] maskBytes = (byte[]) maskValue;
                DecodeState state = new DecodeState();
                // spec holds four ints: start offset into the table, output length, a shift
                // subtracted from every character, and a left rotation amount.
                int offset = spec[0];
                int length = spec[1];
                int shift = spec[2];
                int rotation = spec[3];
                char[] table = charTable;
                Throwable error;
                // Labeled block: any reflective failure stores the Throwable and breaks to the
                // unwrapping code after the block instead of returning a partial string.
                decode: {
                    // Every table character is first passed through a one-int reflective method;
                    // the mapped copy then replaces the table for slicing. A null table skips
                    // this.
                    if (table != null) {
                        int tableLength = table.length;
                        char[] mapped = new char[tableLength];
                        for (int index = 0; index < tableLength; index++) {
                            int tick = decodeCursor + 71;
                            decodeCounter = tick % 128;
                            int parity = tick % 2;
                            char c = table[index];
                            char charValue;
                            try {
                                Object[] args = {(int) c};
                                Map methods = ReflectCache.methods;
                                // Methods are cached under fixed int keys; on a miss the owner
                                // class and name are resolved once and stored, so later calls only
                                // do the map lookup.
                                Object method = methods.get(436394827);
                                if (method == null) {
                                    int classId = 51 - (ViewConfiguration.getScrollBarSize() >> 8);
                                    long uptimeMillis = SystemClock.uptimeMillis();
                                    Class owner = (Class) ReflectCache.loadClass(classId,
                                            (char) (15255 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)),
                                            TextUtils.indexOf("", "") + 424);
                                    byte seed = (byte) 0;
                                    byte next = seed;
                                    Object[] name = new Object[1];
                                    decodeName(seed, next, next, name);
                                    method = owner.getMethod((String) name[0], int.class);
                                    methods.put(436394827, method);
                                }
                                // Invoked with a null receiver, so the target is static; its
                                // result is unboxed as a Character.
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e1) {
                                error = e1;
                                break decode;
                            }
                            mapped[index] = charValue;
                        }
                        table = mapped;
                    }
                    char[] decoded = new char[length];
                    // Takes length characters starting at offset; offset plus length beyond the
                    // table length throws ArrayIndexOutOfBoundsException.
                    System.arraycopy(table, offset, decoded, 0, length);
                    if (maskBytes != null) {
                        int tick = decodeCounter + 57;
                        decodeCursor = tick % 128;
                        int parity = tick % 2;
                        char[] unmasked = new char[length];
                        state.index = 0;
                        char previous = '\0';
                        // Each output character depends on the current input character and the
                        // previous output character (starting at '\0'), so the transforms chain:
                        // position 2 receives unmasked[1] as its second argument.
                        while (true) {
                            int index = state.index;
                            if (index >= length) {
                                decoded = unmasked;
                                break;
                            }
                            // A mask byte equal to 1 selects the method cached under 927710185;
                            // any other byte value selects the one under 2014389375.
                            if ((maskBytes[index] == 1 ? 82 : 52) != 52) {
                                char current = decoded[index];
                                char charValue;
                                try {
                                    Object[] args = new Object[2];
                                    args[1] = (int) previous;
                                    args[0] = (int) current;
                                    Map methods = ReflectCache.methods;
                                    Object method = methods.get(927710185);
                                    if (method == null) {
                                        int classId = TextUtils.getOffsetBefore("", 0) + 34;
                                        char classKey = (char) (-1 - TextUtils.indexOf("", '0', 0, 0));
                                        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                        Class owner = (Class) ReflectCache.loadClass(classId, classKey,
                                                (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1)
                                                + 1194);
                                        byte seed = (byte) 0;
                                        byte next = (byte) (seed + 1);
                                        Object[] name = new Object[1];
                                        decodeName(seed, next, (byte) (next - 1), name);
                                        String methodName = (String) name[0];
                                        Class[] parameterTypes = new Class[2];
                                        parameterTypes[1] = parameterTypes[0] = int.class;
                                        method = owner.getMethod(methodName, parameterTypes);
                                        methods.put(927710185, method);
                                    }
                                    charValue = (Character) ((Method) method).invoke(null, args);
                                } catch (Throwable e1) {
                                    error = e1;
                                    break decode;
                                }
                                unmasked[index] = charValue;
                            } else {
                                char current = decoded[index];
                                char charValue;
                                try {
                                    Object[] args = new Object[2];
                                    args[1] = (int) previous;
                                    args[0] = (int) current;
                                    Map methods = ReflectCache.methods;
                                    Object method = methods.get(2014389375);
                                    if (method == null) {
                                        Class owner = (Class) ReflectCache.loadClass(ExpandableListView.getPackedPositionGroup(0L)
                                                + 69, (char) (ExpandableListView.getPackedPositionGroup(0L) + 32226),
                                                934 - TextUtils.getOffsetBefore("", 0));
                                        byte seed = (byte) 0;
                                        Object[] name = new Object[1];
                                        decodeName(seed, (byte) (seed | 0x13), seed, name);
                                        String methodName = (String) name[0];
                                        Class[] parameterTypes = new Class[2];
                                        parameterTypes[1] = parameterTypes[0] = int.class;
                                        method = owner.getMethod(methodName, parameterTypes);
                                        methods.put(2014389375, method);
                                    }
                                    charValue = (Character) ((Method) method).invoke(null, args);
                                } catch (Throwable e1) {
                                    error = e1;
                                    break decode;
                                }
                                unmasked[index] = charValue;
                            }
                            // previous is read before the step call because that call is what
                            // moves state.index; nothing else in this loop changes it, so the loop
                            // ends only if that call advances the index past length.
                            previous = unmasked[state.index];
                            try {
                                Object[] args = new Object[2];
                                args[1] = state;
                                args[0] = state;
                                Map methods = ReflectCache.methods;
                                Object method = methods.get(625315228);
                                if (method == null) {
                                    long uptimeMillis = SystemClock.uptimeMillis();
                                    method = ((Class) ReflectCache.loadClass(52
                                            - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1),
                                            (char) TextUtils.indexOf("", "", 0, 0),
                                            (ViewConfiguration.getFadingEdgeLength() >> 16) + 41))
                                            .getMethod("", Object.class, Object.class);
                                    methods.put(625315228, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable e1) {
                                error = e1;
                                break decode;
                            }
                        }
                    }
                    // Rotates left by rotation: for "abcde" with rotation 2, split is 3,
                    // copy[0..1] "ab" goes to the end and copy[2..4] "cde" to the front, giving
                    // "cdeab".
                    if ((rotation > 0 ? 0 : 1) == 0) {
                        char[] copy = new char[length];
                        System.arraycopy(decoded, 0, copy, 0, length);
                        int split = length - rotation;
                        System.arraycopy(copy, 0, decoded, split, rotation);
                        System.arraycopy(copy, rotation, decoded, 0, split);
                    }
                    if (reverse) {
                        int tick = decodeCursor + 123;
                        decodeCounter = tick % 128;
                        int parity = tick % 2;
                        char[] reversed = new char[length];
                        int index = 0;
                        while (true) {
                            state.index = index;
                            index = state.index;
                            if (index >= length) {
                                break;
                            }
                            int loopTick = decodeCursor + 1;
                            decodeCounter = loopTick % 128;
                            if (loopTick % 2 != 0) {
                                reversed[index] = decoded[length + index - 1];
                                index *= 1;
                                continue;
                            }
                            // Mirrored position: with length 4, index 0 takes decoded[3] and index
                            // 3 takes decoded[0].
                            reversed[index] = decoded[length - index - 1];
                            index++;
                        }
                        decoded = reversed;
                    }
                    // Subtracts spec[2] (the same value as shift) from each character, e.g. 100
                    // with shift 3 becomes 97; a shift of zero or less leaves characters
                    // unchanged.
                    if ((shift > 0 ? 33 : 50) != 50) {
                        int tick = decodeCounter + 117;
                        decodeCursor = tick % 128;
                        int parity = tick % 2;
                        int index = 0;
                        while (true) {
                            state.index = index;
                            index = state.index;
                            if (index >= length) {
                                break;
                            }
                            decoded[index] -= spec[2];
                            index++;
                        }
                    }
                    // The result goes back through out[0] rather than a return value; callers read
                    // objArr[0].
                    out[0] = new String(decoded);
                    return;
                }
                // Method.invoke wraps exceptions from the target in InvocationTargetException, so
                // the cause is thrown when present to surface the original exception.
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Same instance returns TRUE; another PublicKeyWrapper2 is equal only if both keys' toBytes()
     * arrays match per ByteArrays.areEqual; an IOException from toBytes, null, or any other type
     * gives FALSE.
     */
    private static Object compare(Object[] args) {
        int zero = 0;
        PublicKeyWrapper2 self = (PublicKeyWrapper2) args[0];
        Object other = args[1];
        if ((other == self ? 1 : 0) != 1) {
            if ((other instanceof PublicKeyWrapper2 ? 1 : zero) != 0) {
                PublicKeyWrapper2 otherKey = (PublicKeyWrapper2) other;
                boolean equal;
                try {
                    equal = ByteArrays.areEqual(self.key.toBytes(), otherKey.key.toBytes());
                } catch (IOException e) {
                    return Boolean.FALSE;
                }
                return equal;
            }
            return Boolean.FALSE;
        }
        int counter = callCounter;
        int tick = counter + 15;
        callCursor = tick % 128;
        int parity = tick % 2;
        int nextTick = counter + 11;
        callCursor = nextTick % 128;
        if (nextTick % 2 == 0) {
            try {
                int fault = 13 / 0;
                return Boolean.TRUE;
            } catch (Throwable e) {
                throw e;
            }
        }
        return Boolean.TRUE;
    }

    /**
     * Writes the default fields first and then the encoded key as one Object; readObject reads in
     * the same order, so the two must change together.
     */
    private void writeObject(ObjectOutputStream objectOutputStream) throws IOException {
        int tick = callCounter + 5;
        callCursor = tick % 128;
        int parity = tick % 2;
        objectOutputStream.defaultWriteObject();
        objectOutputStream.writeObject(getEncoded());
        int nextTick = callCounter + 109;
        callCursor = nextTick % 128;
        int nextParity = nextTick % 2;
    }

    /**
     * Mirrors writeObject: default fields, then the byte[] that is wrapped in a DigestInfo and
     * parsed back into the transient key via setKey.
     */
    private void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        int tick = callCursor + 91;
        callCounter = tick % 128;
        int branch = tick % 2 != 0 ? 0 : 1;
        objectInputStream.defaultReadObject();
        byte[] encoded = (byte[]) objectInputStream.readObject();
        if (branch != 1) {
            setKey(DigestInfo.wrap(encoded));
            try {
                int fault = 89 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            setKey(DigestInfo.wrap(encoded));
        }
    }

    /**
     * Hashes the same toBytes() array that compare uses, keeping hashCode consistent with equals;
     * an IOException gives -1.
     */
    @Override
    public final int hashCode() {
        int tick = callCounter + 125;
        callCursor = tick % 128;
        int branch = tick % 2 == 0 ? 0 : 1;
        try {
            if (branch == 1) {
                return ByteArrays.hashCode(this.key.toBytes());
            }
            ByteArrays.hashCode(this.key.toBytes());
        } catch (IOException unused) {
            return -1;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Goes through dispatch to compare; the three int arguments are not read by dispatch.
     */
    @Override
    public final boolean equals(Object obj) {
        return (Boolean) dispatch(new Object[]{this, obj}, -211381390, 211381390, System.identityHashCode(this));
    }

    /**
     * The decoded string is interned, so repeated calls return the same String instance.
     */
    @Override
    public final String getFormat() {
        int tick = callCounter + 57;
        callCursor = tick % 128;
        int parity = tick % 2;
        int[] spec = {};
        Object[] objArr = new Object[1];
        decodeString(false, spec, "", objArr);
        String str = ((String) objArr[0]).intern();
        int nextTick = callCounter + 47;
        callCursor = nextTick % 128;
        if ((nextTick % 2 == 0 ? 81 : 14) != 14) {
            try {
                int fault = 26 / 0;
                return str;
            } catch (Throwable e) {
                throw e;
            }
        }
        return str;
    }

    /**
     * Converts the key with PayloadConverter and returns that object's encoding; an IOException
     * yields null instead of an exception.
     */
    @Override
    public final byte[] getEncoded() {
        int tick = callCounter + 103;
        callCursor = tick % 128;
        int parity = tick % 2;
        byte[] encoded;
        try {
            encoded = PayloadConverter.convert(this.key).getEncoded();
        } catch (IOException unused) {
            return null;
        }
        int nextTick = callCursor + 97;
        callCounter = nextTick % 128;
        int nextParity = nextTick % 2;
        return encoded;
    }

    /**
     * The parity of the counter tick decides whether decodeString is asked to reverse its output.
     */
    @Override
    public final String getAlgorithm() {
        int tick = callCursor + 83;
        callCounter = tick % 128;
        Object decoded;
        if ((tick % 2 != 0 ? 26 : 34) != 34) {
            int[] spec = {};
            Object[] objArr = new Object[1];
            decodeString(false, spec, "", objArr);
            decoded = objArr[0];
        } else {
            int[] spec = {};
            Object[] objArr = new Object[1];
            decodeString(true, spec, "", objArr);
            decoded = objArr[0];
        }
        return ((String) decoded).intern();
    }

    /**
     * Shared by the constructor and readObject; the parsed result is cast to BaseBlob, so a
     * different parsed type throws ClassCastException, and an IOException from parsing propagates
     * to the caller.
     */
    private void setKey(DigestInfo keyInfo) throws IOException {
        int tick = callCounter + 57;
        callCursor = tick % 128;
        int parity = tick % 2;
        this.key = (BaseBlob) ResponseParser.decode(keyInfo);
        int nextTick = callCounter + 43;
        callCursor = nextTick % 128;
        int nextParity = nextTick % 2;
    }

    public PublicKeyWrapper2(DigestInfo keyInfo) throws IOException {
        setKey(keyInfo);
    }

    // Decodes a reflective method name from the byte table into out[0].
    private static void decodeName(short offsetSeed, byte valueSeed, byte lengthSeed, Object[] out) {
        // Start index is offsetSeed*3+4, length is 1-lengthSeed*3 and the first byte is
        // valueSeed*3+65; each later byte adds the next table delta to the previous one. For
        // example lengthSeed -2 gives length 7, so six deltas are read.
        int index = offsetSeed * 3 + 4;
        int length = 1 - lengthSeed * 3;
        byte[] table = nameTable;
        int value = valueSeed * 3 + 65;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int position;
        // With no table, the index moves past its start and the start index is added into the
        // first value.
        if (table == null) {
            int next = index;
            next++;
            position = 0;
            value = index + value;
            index = next;
        } else {
            position = 0;
        }
        while (true) {
            bytes[position] = (byte) value;
            int nextPosition = position + 1;
            if (position == last) {
                // The deprecated String(byte[], int) constructor uses 0 as the high byte of each
                // char, so each byte value becomes a char directly.
                out[0] = new String(bytes, 0);
                return;
            }
            byte delta = table[index];
            index++;
            position = nextPosition;
            value = delta + value;
        }
    }

    static void initTables() {
        nameTable = new byte[]{};
        nameSeed = 240;
    }

    /**
     * The unchecked cast to T lets any Throwable, checked or not, escape undeclared; returning
     * RuntimeException lets callers write throw rethrow(x) so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
