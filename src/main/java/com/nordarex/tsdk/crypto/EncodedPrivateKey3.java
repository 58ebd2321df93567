/*
 * Implements a private key whose content lives in two transient fields, nodeChain and
 * encodedBytes, which load fills from a PrivateKeyInfo. getEncoded rebuilds the encoded form from
 * both fields through BlockCodec.readBlock, while hashCode and equals work on the byte array
 * returned by EncodedBytesAlt.dispatch. Serialization appends the encoded bytes after the default
 * fields, and deserialization parses them back through PrivateKeyInfo.dispatch and load. getFormat
 * and getAlgorithm build their strings with decodeString, which transforms charTable through
 * static methods found by reflection and cached in ReflectCache.methods. The static counters
 * flowMix, flowTick, decodeMix and decodeTick are shared by every instance, change on each call,
 * and their parity picks branches.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.security.PrivateKey;
import java.util.Map;

/**
 * Key material is not stored as serializable fields, so the private writeObject and readObject
 * hooks carry it as encoded bytes.
 */
public final class EncodedPrivateKey3 implements KeyLabel, PrivateKey {

    /**
     * Byte table read by decodeSegment, which subtracts its entries one after another; initTables
     * assigns it.
     */
    private static byte[] encodedTable = null;

    /**
     * Only the low three bits are used, as the first argument to decodeSegment during the second
     * decodeString pass.
     */
    private static int tableKey;

    /**
     * decodeMix and decodeTick are updated only by decodeString; each step keeps the value in
     * 0..127 with % 128.
     */
    private static int decodeMix;

    private static int decodeTick;

    /**
     * flowMix and flowTick are updated by the instance methods and decodeAlgorithm; their parity
     * selects branches there.
     */
    private static int flowMix;

    private static int flowTick;

    /**
     * Source characters for decodeString; a null table skips its first pass.
     */
    private static char[] charTable;

    /**
     * Set only by load and read by getEncoded through BlockCodec.readBlock.
     */
    private transient AbstractNodeChain nodeChain;

    /**
     * Set by load; it supplies the bytes that hashCode, equals and getEncoded depend on.
     */
    private transient EncodedBytesAlt encodedBytes;

    static {
        tableKey = 0;
        // initTables sets tableKey to 41, so it must run after the zero assignment above or that
        // value would win.
        initTables();
        decodeMix = 0;
        decodeTick = 1;
        flowMix = 0;
        flowTick = 1;
        charTable = new char[]{};
    }

    /**
     * The three int arguments are ignored; only objArr reaches decodeAlgorithm.
     */
    public static Object formatValue(Object[] objArr, int i, int i2, int i3) {
        return decodeAlgorithm(objArr);
    }

    // Decodes a string out of charTable; ints holds start, length, shift and rotation.
    private static void decodeString(boolean reverse, int[] ints, String s, Object[] objArr) {
        try {
            byte[] alphabet;
            // A null s leaves alphabet null, which skips the per-character keyed pass further
            // down.
            if (s != null) {
                alphabet = s.getBytes("");
            } else {
                alphabet = null;
            }
            // Its index field is the loop position of the keyed pass, and the reflected call below
            // advances it.
            DecodeState keyedTransform = new DecodeState();
            int keyOffset = ints[0];
            int expectedLength = ints[1];
            int offset = ints[2];
            int offset2 = ints[3];
            char[] tableA = charTable;
            Throwable failure;
            decode: {
                if (tableA != null) {
                    int step = decodeTick + 17;
                    int mixed = step % 128;
                    decodeMix = mixed;
                    char[] decoded;
                    int start;
                    int length;
                    // The parity of decodeTick + 17 picks the first index; with start 1,
                    // decoded[0] stays '\0'. From the initial decodeTick of 1: step 18 is even, so
                    // start is 0, decodeMix becomes 18 and decodeTick becomes 91.
                    if (step % 2 == 0) {
                        length = tableA.length;
                        decoded = new char[length];
                        start = 0;
                    } else {
                        length = tableA.length;
                        decoded = new char[length];
                        start = 1;
                    }
                    mixed += 73;
                    decodeTick = mixed % 128;
                    for (int index = start; index < length; index++) {
                        char current = tableA[index];
                        char charValue;
                        try {
                            Object[] args = {(int) current};
                            Map methods = ReflectCache.methods;
                            Object method = methods.get(436394827);
                            // The owner class and method name are resolved only on the first call
                            // and the Method is cached under a fixed key, so later characters
                            // reuse it.
                            if (method == null) {
                                int classKey = ExpandableListView.getPackedPositionChild(0L) + 52;
                                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                Class owner = (Class) ReflectCache.loadClass(classKey,
                                        (char) (15255
                                        - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)),
                                        TextUtils.getOffsetBefore("", 0) + 424);
                                byte segA = (byte) 0;
                                byte segB = (byte) segA;
                                Object[] name = new Object[1];
                                // decodeSegment puts the method name into name[0].
                                decodeSegment(segA, segB, (byte) segB, name);
                                method = owner.getMethod((String) name[0], int.class);
                                methods.put(436394827, method);
                            }
                            // The null target means the resolved method must be static; it maps
                            // one char code to a Character.
                            charValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            // The failure is kept and the labeled block is left, so one unwrapping
                            // path handles errors from every reflected call.
                            failure = e;
                            break decode;
                        }
                        decoded[index] = charValue;
                    }
                    tableA = decoded;
                }
                char[] expanded = new char[expectedLength];
                // Copies expectedLength chars starting at keyOffset; from here on, only this slice
                // is transformed.
                System.arraycopy(tableA, keyOffset, expanded, 0, expectedLength);
                // Each position calls one of two-int methods chosen by whether the alphabet byte
                // is 1. Both receive the current char and the previously decoded char, so every
                // output depends on the one before it.
                if (alphabet != null) {
                    char[] decoded = new char[expectedLength];
                    keyedTransform.index = 0;
                    char previous = '\0';
                    while (true) {
                        int index = keyedTransform.index;
                        if (index >= expectedLength) {
                            expanded = decoded;
                            break;
                        }
                        int step = decodeTick + 111;
                        decodeMix = step % 128;
                        if (alphabet[index] == 1) {
                            char current = expanded[index];
                            char charValue;
                            try {
                                Object[] args = new Object[2];
                                args[1] = (int) previous;
                                args[0] = (int) current;
                                Map methods = ReflectCache.methods;
                                Object method = methods.get(927710185);
                                if (method == null) {
                                    long elapsedRealtime = SystemClock.elapsedRealtime();
                                    int classKey = 35 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
                                    char classTag = (char) View.getDefaultSize(0, 0);
                                    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                    Class owner = (Class) ReflectCache.loadClass(classKey, classTag,
                                            (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 1193);
                                    byte segA = (byte) (tableKey & 7);
                                    byte segB = (byte) (segA - 1);
                                    Object[] name = new Object[1];
                                    decodeSegment(segA, segB, (byte) segB, name);
                                    String methodName = (String) name[0];
                                    Class[] types = new Class[2];
                                    types[1] = types[0] = int.class;
                                    method = owner.getMethod(methodName, types);
                                    methods.put(927710185, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            decoded[index] = charValue;
                        } else {
                            char current = expanded[index];
                            char charValue;
                            try {
                                Object[] args = new Object[2];
                                args[1] = (int) previous;
                                args[0] = (int) current;
                                Map methods = ReflectCache.methods;
                                Object method = methods.get(2014389375);
                                if (method == null) {
                                    Class owner = (Class) ReflectCache.loadClass(69
                                            - View.MeasureSpec.makeMeasureSpec(0, 0),
                                            (char) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 32226),
                                            View.MeasureSpec.getMode(0) + 934);
                                    byte segA = (byte) 0;
                                    Object[] name = new Object[1];
                                    decodeSegment((byte) 19, segA, (byte) segA, name);
                                    String methodName = (String) name[0];
                                    Class[] types = new Class[2];
                                    types[1] = types[0] = int.class;
                                    method = owner.getMethod(methodName, types);
                                    methods.put(2014389375, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            decoded[index] = charValue;
                        }
                        // The char just written becomes the chaining input for the next position.
                        previous = decoded[keyedTransform.index];
                        // Advances keyedTransform.index
                        try {
                            Object[] args = new Object[2];
                            args[1] = keyedTransform;
                            // One object is passed as both arguments; the loop ends only when this
                            // call moves index up to expectedLength.
                            args[0] = keyedTransform;
                            Map methods = ReflectCache.methods;
                            Object method = methods.get(625315228);
                            if (method == null) {
                                method = ((Class) ReflectCache.loadClass(51
                                        - View.resolveSizeAndState(0, 0, 0), (char) Gravity.getAbsoluteGravity(0, 0),
                                        Color.blue(0) + 41)).getMethod("", Object.class, Object.class);
                                methods.put(625315228, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                    }
                }
                int counter = 0;
                // Rotates left by offset2. With expectedLength 5 and offset2 2, "abcde" gives
                // split 3: "ab" moves to positions 3..4 and "cde" to 0..2, so the result is
                // "cdeab".
                if (offset2 > 0) {
                    char[] rotated = new char[expectedLength];
                    System.arraycopy(expanded, 0, rotated, 0, expectedLength);
                    int split = expectedLength - offset2;
                    System.arraycopy(rotated, 0, expanded, split, offset2);
                    System.arraycopy(rotated, offset2, expanded, 0, split);
                }
                // Reverses after rotating, so "cdeab" becomes "baedc"; the order of these two
                // steps changes the result.
                if (reverse) {
                    char[] reversed = new char[expectedLength];
                    while (true) {
                        // The counter goes out to keyedTransform.index and is read back unchanged,
                        // so the loop is a plain 0..expectedLength-1 walk.
                        keyedTransform.index = counter;
                        counter = keyedTransform.index;
                        if (counter >= expectedLength) {
                            break;
                        }
                        reversed[counter] = expanded[expectedLength - counter - 1];
                        counter++;
                    }
                    expanded = reversed;
                }
                // Subtracts ints[2] from every char; with offset 3, 'd' becomes 'a'.
                if (offset > 0) {
                    int step = decodeMix + 35;
                    decodeTick = step % 128;
                    int index = 0;
                    while (true) {
                        keyedTransform.index = index;
                        index = keyedTransform.index;
                        if (index >= expectedLength) {
                            break;
                        }
                        expanded[index] -= ints[2];
                        index++;
                    }
                }
                // The result goes back through objArr[0] because the method returns void.
                objArr[0] = new String(expanded);
                return;
            }
            // Reflection wraps a thrown exception in InvocationTargetException, so the cause is
            // rethrown when present to expose the underlying error.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            // rethrow lets checked throwables leave this method without a throws clause.
            throw rethrow(undeclared);
        }
    }

    /**
     * objArr[0] must be an EncodedPrivateKey3 or the cast throws ClassCastException. The string is
     * decoded reversed and interned, and it is returned when flowMix + 17 is odd.
     */
    private static Object decodeAlgorithm(Object[] objArr) {
        EncodedPrivateKey3 encodedPrivateKey3 = (EncodedPrivateKey3) objArr[0];
        int step = flowTick + 49;
        flowMix = step % 128;
        Object[] strArr = new Object[1];
        decodeString(true, new int[]{}, "", strArr);
        String format = ((String) strArr[0]).intern();
        int next = flowMix + 17;
        flowTick = next % 128;
        if (next % 2 != 0) {
            return format;
        }
        throw null;
    }

    /**
     * Writes the default fields first and then the encoded bytes; readObject must read them in the
     * same order.
     */
    private void writeObject(ObjectOutputStream objectOutputStream) throws IOException {
        int step = flowTick + 91;
        flowMix = step % 128;
        boolean odd = step % 2 != 0;
        objectOutputStream.defaultWriteObject();
        objectOutputStream.writeObject(getEncoded());
        if (odd) {
            int trap = 55 / 0;
        }
    }

    /**
     * Reads the default fields, then the byte array, which PrivateKeyInfo.dispatch turns into a
     * PrivateKeyInfo for load to fill the transient fields.
     */
    private void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        int step = flowTick + 97;
        flowMix = step % 128;
        objectInputStream.defaultReadObject();
        load((PrivateKeyInfo) PrivateKeyInfo.dispatch(new Object[]{(byte[]) objectInputStream.readObject()}, 2071795853,
                -2071795853, (int) System.currentTimeMillis()));
        int next = flowTick + 119;
        flowMix = next % 128;
        if (next % 2 == 0) {
            return;
        }
        int trap = 59 / 0;
    }

    @Override
    public final String getFormat() {
        // Wraps this in an array for formatValue; the identity hash and constants are arguments
        // formatValue ignores.
        return (String) formatValue(new Object[]{this}, 613111307, -613111307, System.identityHashCode(this));
    }

    @Override
    public final byte[] getEncoded() {
        // Combines encodedBytes and nodeChain through BlockCodec.readBlock; an IOException makes
        // the method return null instead of throwing.
        int step = flowMix + 47;
        flowTick = step % 128;
        byte[] encoded;
        try {
            encoded = BlockCodec.readBlock(this.encodedBytes, this.nodeChain).getEncoded();
        }
        catch (IOException e) {
            return null;
        }
        int next = flowTick + 81;
        flowMix = next % 128;
        if (next % 2 == 0) {
            return encoded;
        }
        throw null;
    }

    @Override
    public final String getAlgorithm() {
        int step = flowTick + 117;
        flowMix = step % 128;
        Object[] strArr = new Object[1];
        // The parity of flowTick + 117 decides whether decodeString reverses its output.
        if (step % 2 == 0) {
            decodeString(false, new int[]{}, "", strArr);
        } else {
            decodeString(true, new int[]{}, "", strArr);
        }
        return ((String) strArr[0]).intern();
    }

    @Override
    public final int hashCode() {
        int step = flowTick + 51;
        flowMix = step % 128;
        // Hashes the same bytes that equals compares, so equal keys get equal hash codes.
        EncodedBytesAlt encodedBytes = this.encodedBytes;
        int hash = ByteUtils.hash((byte[]) EncodedBytesAlt.dispatch(new Object[]{encodedBytes}, -1045135160,
                1045135160, System.identityHashCode(encodedBytes)));
        int next = flowTick + 1;
        flowMix = next % 128;
        return hash;
    }

    @Override
    public final boolean equals(Object obj) {
        // An identical reference is handled separately; any object that is not an
        // EncodedPrivateKey3 returns false.
        if (obj != this) {
            if (obj instanceof EncodedPrivateKey3) {
                EncodedPrivateKey3 encodedPrivateKey3 = (EncodedPrivateKey3) obj;
                EncodedBytesAlt ownBytes = this.encodedBytes;
                byte[] ownEncoded = (byte[]) EncodedBytesAlt.dispatch(new Object[]{ownBytes}, -1045135160, 1045135160,
                        System.identityHashCode(ownBytes));
                EncodedBytesAlt otherBytes = encodedPrivateKey3.encodedBytes;
                // Equality is the byte-wise comparison of both keys' encodedBytes contents, as
                // reported by ByteUtils.areEqual.
                return ByteUtils.areEqual(ownEncoded, (byte[]) EncodedBytesAlt.dispatch(new Object[]{otherBytes},
                        -1045135160, 1045135160, System.identityHashCode(otherBytes)));
            }
            int step = flowMix + 103;
            flowTick = step % 128;
            return false;
        }
        int step = flowMix + 95;
        flowTick = step % 128;
        if (step % 2 != 0) {
            return true;
        }
        throw null;
    }

    /**
     * Called from the constructor and readObject; getEncoded, hashCode and equals need both fields
     * set first.
     */
    private void load(PrivateKeyInfo privateKeyInfo) throws IOException {
        int step = flowMix + 95;
        flowTick = step % 128;
        boolean odd = step % 2 != 0;
        this.nodeChain = privateKeyInfo.getNodeChain();
        // The cast throws ClassCastException if the parser returns another type.
        this.encodedBytes = (EncodedBytesAlt) KeyInfoParser.parse(privateKeyInfo);
        if (odd) {
            return;
        }
        throw null;
    }

    /**
     * All state comes from load, so a parse failure there surfaces as the constructor's
     * IOException.
     */
    public EncodedPrivateKey3(PrivateKeyInfo privateKeyInfo) throws IOException {
        load(privateKeyInfo);
    }

    // Builds a short string from encodedTable starting at a derived index.
    private static void decodeSegment(int i, short s, short s2, Object[] objArr) {
        // Output length is 2*s2+1 bytes. The first byte is 3*i+65, and each later byte is the
        // previous one minus the next entry of encodedTable, starting at index 4-2*s. For example,
        // s2=1 reads table[4-2*s] and table[5-2*s]; s2=0 returns one byte without reading the
        // table.
        int length = s2 * 2 + 1;
        byte[] table = encodedTable;
        int value = i * 3 + 65;
        int index = 3 - s * 2;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos = 0;
        // A null table replaces the start value with last minus the start index.
        if (table == null) {
            value = -index + last;
        }
        while (true) {
            index++;
            out[pos] = (byte) value;
            if (pos == last) {
                // This String constructor uses zero as the high byte, so each char is the byte
                // value masked to 0..255.
                objArr[0] = new String(out, 0);
                return;
            }
            byte next = table[index];
            pos++;
            value = -next + value;
        }
    }

    /**
     * Runs from the static initializer; it assigns the table and the key together.
     */
    static void initTables() {
        encodedTable = new byte[]{};
        tableKey = 41;
    }

    /**
     * The erased generic cast lets any Throwable be thrown unchecked; the RuntimeException return
     * type lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

}
