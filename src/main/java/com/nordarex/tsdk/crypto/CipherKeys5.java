/*
 * Holds a mode number, five byte arrays and an optional KeyBlob2, and converts them to and from an
 * ASN.1 sequence laid out as the mode, then the five arrays in order, then the blob. wrap passes
 * an existing instance through and parses any other non-null object with the private constructor,
 * which accepts only mode 0. The public constructor always sets mode 0, so toPayloadWriter output
 * from it has the shape the parser accepts. Every accessor and dispatch call also steps the static
 * counters, which all instances share, and decodeString and decodeName are reached only to build
 * the message for a rejected mode.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class CipherKeys5 extends Asn1Encodable {
    // Table read by decodeName; an empty table yields a one-letter name.
    private static byte[] nameTable = null;
    private static int nameSeed;
    // Counters driving the branches inside decodeString.
    private static int decodeState;
    private static int decodeSeed;
    // Counters driving the branches of the accessors; their parity keeps the throwing branches unused.
    private static int branchState;
    private static int branchSeed;
    /**
     * XORed with a fixed constant before DecodeState.prepare, and passed unchanged as the third
     * argument of every per-character method call in decodeString.
     */
    private static long decodeKey;
    /**
     * Element 0 of the sequence; the parsing constructor accepts only 0, and any other value ends
     * in IllegalArgumentException.
     */
    private int mode;
    /**
     * keyA to keyE map to sequence elements 1 to 5 in this order, both when parsing and when
     * writing.
     */
    private byte[] keyA;
    private byte[] keyB;
    private byte[] keyC;
    private byte[] keyD;
    private byte[] keyE;
    /**
     * Element 6, set only when the parsed sequence has exactly seven elements; it stays null
     * otherwise, and toPayloadWriter then writes six elements.
     */
    private KeyBlob2 keyBlob;

    static {
        // Runs first so nameTable is set before any decodeName call could read it.
        initTables();
        decodeState = 0;
        decodeSeed = 1;
        branchState = 0;
        branchSeed = 1;
        decodeKey = -6153485604943592208L;
    }

    /**
     * step is branchSeed plus 57; from the starting branchSeed of 1 that is 58, which is even, so
     * the copy is returned at the first return.
     */
    public final byte[] getKeyE() {
        int step = branchSeed + 57;
        branchState = step % 128;
        if (step % 2 == 0) {
            return ByteArrays.copy(keyE);
        }
        ByteArrays.copy(keyE);
        throw null;
    }

    /**
     * Chains both counters: from branchState 0, branchSeed becomes 49 and branchState then 64, and
     * the copy of keyD is returned whatever the values.
     */
    public final byte[] getKeyD() {
        int step = branchState + 49;
        branchSeed = step % 128;
        byte[] copy = ByteArrays.copy(keyD);
        int next = branchSeed + 15;
        branchState = next % 128;
        return copy;
    }

    /**
     * Same pattern as getKeyD with offsets 27 and 1; the returned value never depends on the
     * counters.
     */
    public final byte[] getKeyC() {
        int step = branchSeed + 27;
        branchState = step % 128;
        byte[] copy = ByteArrays.copy(keyC);
        int next = branchState + 1;
        branchSeed = next % 128;
        return copy;
    }

    /**
     * Returns obj cast when it is already a CipherKeys5, builds a new instance from
     * Asn1Sequence.getInstance for any other non-null object, and returns null for null.
     */
    public static CipherKeys5 wrap(Object obj) {
        int seed = CipherKeys5.branchSeed;
        int step = seed + 1;
        branchState = step % 128;
        checked: {
            // With the starting branchSeed of 1, step is 2, so the even branch runs the plain
            // instanceof test.
            if (step % 2 == 0) {
                if (!(obj instanceof CipherKeys5)) {
                    break checked;
                }
            } else {
                boolean matches = obj instanceof CipherKeys5;
                int unused = 32 / 0;
                if (!matches) {
                    break checked;
                }
            }
            CipherKeys5 keys = (CipherKeys5) obj;
            // Adds 61 to the seed read at entry, not to step.
            seed += 61;
            branchState = seed % 128;
            return keys;
        }

        if (obj != null) {
            return new CipherKeys5(Asn1Sequence.getInstance(obj));
        }

        return null;
    }

    private CipherKeys5(final Asn1Sequence s) {
        mode = ByteNumber.getInstance(s.getObjectAt(0)).intValue();

        if (mode == 0) {
            // Each of elements 1 to 5 goes through ByteResource.getInstance, its bytes are fetched
            // through ByteResource.dispatch with the same pair of codes each time, and the result
            // passes through ByteArrays.copy before being stored.
            ByteResource first = ByteResource.getInstance(s.getObjectAt(1));
            keyA = ByteArrays.copy((byte[]) ByteResource.dispatch(new Object[]{first}, -1479481065, 1479481065, System.identityHashCode(first)));
            ByteResource second = ByteResource.getInstance(s.getObjectAt(2));
            keyB = ByteArrays.copy((byte[]) ByteResource.dispatch(new Object[]{second}, -1479481065, 1479481065, System.identityHashCode(second)));
            ByteResource third = ByteResource.getInstance(s.getObjectAt(3));
            keyC = ByteArrays.copy((byte[]) ByteResource.dispatch(new Object[]{third}, -1479481065, 1479481065, System.identityHashCode(third)));

            ByteResource fourth = ByteResource.getInstance(s.getObjectAt(4));
            keyD = ByteArrays.copy((byte[]) ByteResource.dispatch(new Object[]{fourth}, -1479481065, 1479481065, System.identityHashCode(fourth)));
            ByteResource fifth = ByteResource.getInstance(s.getObjectAt(5));
            keyE = ByteArrays.copy((byte[]) ByteResource.dispatch(new Object[]{fifth}, -1479481065, 1479481065, System.identityHashCode(fifth)));

            // A six-element sequence leaves keyBlob null; one with eight or more elements also
            // skips element 6 and ignores the rest.
            if (s.size() == 7) {
                keyBlob = (KeyBlob2) KeyBlob2.dispatch(new Object[]{s.getObjectAt(6)}, 381207814, -381207814, (int) System.currentTimeMillis());
            }
        } else {
            // The message is produced by decodeString into a one-slot array and interned before
            // being thrown.
            int offset = -TextUtils.lastIndexOf("", '0', 0);
            Object[] out = new Object[1];
            decodeString("", offset, out);
            throw new IllegalArgumentException(((String) out[0]).intern());
        }
    }

    /**
     * Always sets mode 0; keyBlob is stored as passed, while the five arrays pass through
     * ByteArrays.copy.
     */
    public CipherKeys5(final byte[] keyA, final byte[] keyB, final byte[] keyC, final byte[] keyD, final byte[] keyE, final KeyBlob2 keyBlob) {
        this.mode = 0;
        this.keyA = ByteArrays.copy(keyA);
        this.keyB = ByteArrays.copy(keyB);
        this.keyC = ByteArrays.copy(keyC);
        this.keyD = ByteArrays.copy(keyD);
        this.keyE = ByteArrays.copy(keyE);
        this.keyBlob = keyBlob;
    }

    /**
     * Returns keyB by way of dispatch; the identity hash passed as the last argument has no effect
     * on the result.
     */
    public final byte[] dispatchKey() {
        return (byte[]) CipherKeys5.dispatch(new Object[]{this}, 2010398936, -2010398936, System.identityHashCode(this));
    }

    // Returns a copy of keyB for the instance in objArr[0]; the int arguments are not used.
    public static Object dispatch(Object[] objArr, int i, int i2, int i3) {
        // objArr[0] must be a CipherKeys5, otherwise the cast throws ClassCastException.
        CipherKeys5 keys = (CipherKeys5) objArr[0];
        int step = branchSeed + 19;
        branchState = step % 128;
        byte[] copy = ByteArrays.copy(keys.keyB);
        int next = branchSeed + 83;
        branchState = next % 128;
        return copy;
    }

    /**
     * Writes elements in the order the parsing constructor reads them: the mode at 0, keyA to keyE
     * at 1 to 5, and the blob at 6 only when present.
     */
    @Override
    public final PayloadWriter toPayloadWriter() {
        final Asn1EncodableVector vector = new Asn1EncodableVector();
        vector.add(new ByteNumber(mode));
        vector.add(new ReflectiveCodec(keyA));
        vector.add(new ReflectiveCodec(keyB));
        vector.add(new ReflectiveCodec(keyC));
        vector.add(new ReflectiveCodec(keyD));
        vector.add(new ReflectiveCodec(keyE));

        if (keyBlob != null) {
            KeyBlob2 blob = keyBlob;
            // The blob is not added as stored: its bytes are taken through KeyBlob2.dispatch and
            // wrapped in a new KeyBlob2.
            byte[] blobBytes = (byte[]) KeyBlob2.dispatch(new Object[]{blob}, -159652317, 159652319, System.identityHashCode(blob));
            vector.add(new KeyBlob2(blobBytes));
            int step = branchState + 53;
            branchSeed = step % 128;
        }

        return new DerSequence(vector);
    }

    /**
     * From branchSeed 1, branchState becomes 46 and next becomes 171, which is odd, so the copy is
     * returned at the first return.
     */
    public final byte[] getKeyA() {
        int step = branchSeed + 45;
        branchState = step % 128;
        byte[] copy = ByteArrays.copy(keyA);
        int next = branchState + 125;
        branchSeed = next % 128;
        if (next % 2 != 0) {
            return copy;
        }
        int unused = 67 / 0;
        return copy;
    }

    // Decodes an obfuscated string through reflectively resolved helper methods.
    private static void decodeString(String encoded, int offset, Object[] out) {
        try {
            int step = decodeState + 97;
            decodeSeed = step % 128;
            // From decodeState 0, step is 97, which is odd, so the 35 branch holds the decoding
            // work.
            if ((step % 2 == 0 ? 7 : 35) == 35) {
                char[] chars = encoded != null ? encoded.toCharArray() : null;
                DecodeState state = new DecodeState();
                char[] decoded = DecodeState.prepare(CipherKeys5.decodeKey ^ 0x25344a1df206043bL, chars, offset);
                state.position = 4;
                Throwable failure;
                // The loop never moves state.position itself; it ends normally only once the
                // second invoked method, which receives state, has moved position to the array
                // length, and then chars from index 4 onward become out[0].
                while (true) {
                    int position = state.position;
                    if (position >= decoded.length) {
                        out[0] = new String(decoded, 4, decoded.length - 4);
                        return;
                    }
                    int next = decodeSeed + 93;
                    decodeState = next % 128;
                    // state.offset is the index counted from the first char after the four leading
                    // chars, e.g. position 6 gives offset 2.
                    int index = state.offset = position - 4;
                    // Each char is XORed with one of the four leading chars, chosen by position
                    // modulo 4, so position 6 uses decoded[2].
                    long value = decoded[position] ^ decoded[position % 4];
                    long indexValue = index;
                    long key = CipherKeys5.decodeKey;
                    Map methodCache;
                    char decodedChar;
                    try {
                        Object[] args = new Object[3];
                        args[2] = key;
                        args[1] = indexValue;
                        args[0] = value;
                        methodCache = ClassRegistry.methodCache;
                        // The Method is resolved once, stored in the shared
                        // ClassRegistry.methodCache under a fixed id, and reused for later chars
                        // and later calls.
                        Object method = methodCache.get(-45983516);
                        if (method == null) {
                            Class type = (Class) ClassRegistry.load(35 - Color.red(0),
                                    (char) (ExpandableListView.getPackedPositionChild(0L) + 54923),
                                    KeyEvent.getDeadChar(0, 0) + 2693);
                            byte zero = (byte) 0;
                            Object[] nameOut = new Object[1];
                            // With count 0, decodeName returns a one-character name built from its
                            // starting value alone, without reading the table.
                            decodeName(zero, zero, zero, nameOut);
                            String name = (String) nameOut[0];
                            Class[] parameterTypes = {long.class, long.class, long.class};
                            method = type.getMethod(name, parameterTypes);
                            methodCache.put(-45983516, method);
                        }
                        // Method.invoke returns the char boxed; it is unboxed here and written
                        // back in place of the source char.
                        decodedChar = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        failure = e;
                        break;
                    }
                    decoded[position] = decodedChar;
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        Object method = methodCache.get(2129558084);
                        if (method == null) {
                            long cpuTime = android.os.Process.getElapsedCpuTime();
                            // Adds the sign of the elapsed CPU time to 50, so a positive time
                            // gives 51; the third load argument is built the same way from uptime
                            // around 91.
                            int classId = (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1) + 50;
                            char classKey = (char) (android.os.Process.getThreadPriority(0) + 20 >> 6);
                            long uptime = SystemClock.uptimeMillis();
                            method = ((Class) ClassRegistry.load(classId, classKey,
                                    (uptime < 0L ? -1 : uptime == 0L ? 0 : 1) + 91))
                                    .getMethod("", Object.class, Object.class);
                            methodCache.put(2129558084, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        failure = e;
                        break;
                    }
                    int after = decodeState + 41;
                    decodeSeed = after % 128;
                }
                // The loop is left only through a break that sets failure; Method.invoke wraps
                // exceptions in InvocationTargetException, so the cause is rethrown when there is
                // one.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            throw null;
        } catch (Throwable undeclared) {
            // Every throwable, checked or not, leaves the method as it was thrown.
            throw sneakyThrow(undeclared);
        }
    }

    // Builds a method name from nameTable.
    private static void decodeName(short base, short start, short count, Object[] out) {
        // The output has count*2+1 bytes, e.g. count 2 gives 5; the first is base*4+113 and each
        // later byte adds the next table entry starting at index start*4+4, so the name is a
        // running sum over the table.
        int size = count * 2 + 1;
        byte[] table = nameTable;
        int tableIndex = start * 4 + 4;
        int current = base * 4 + 113;
        byte[] result = new byte[size];
        int written = -1;
        int last = size - 1;
        if (table == null) {
            current += last;
            tableIndex++;
            written = -1;
        }
        while (true) {
            written++;
            result[written] = (byte) current;
            if (written == last) {
                // The hibyte constructor with 0 turns each byte into the char with that low byte
                // and a zero high byte.
                out[0] = new String(result, 0);
                return;
            }
            current = table[tableIndex] + current;
            tableIndex++;
        }
    }

    static void initTables() {
        nameTable = new byte[]{};
        nameSeed = 30;
    }

    // Throws a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable is thrown as is; the RuntimeException return
        // type lets callers write throw sneakyThrow(e), so the compiler treats that point as the
        // end of the path.
        throw (T) thrown;
    }
}
