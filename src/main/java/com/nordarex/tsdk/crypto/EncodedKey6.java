/*
 * Implements a serializable key object that wraps a Cipher4 value, obtained by decoding a
 * DigestInfo through ResponseParser. Equality, hashing and the encoded form all come from that
 * value, while the format and algorithm strings are rebuilt at run time by decryptBlocks from int
 * tables. decryptBlocks calls helper methods looked up by reflection and cached in ReflectCache.
 * Nearly every method advances the shared static counters flowCounter/flowToggle, whose parity
 * picks which branch runs, so results can depend on earlier calls across all instances. Both the
 * constructor and readObject set cipher through loadCipherName, and the other instance methods
 * read it.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.Map;

public final class EncodedKey6 implements PublicSecretKeyRef {
    /**
     * Byte deltas consumed by decodeString to build reflective method names; assigned in
     * initTables.
     */
    private static byte[] nameBytes = null;
    private static int nameSeed = 0;
    // Branch counters used by the block decoder
    private static int decodeCounter;
    private static int decodeToggle;
    // Branch counters used by the remaining members
    private static int flowCounter;
    private static int flowToggle;
    /**
     * Round-key words for decryptBlocks; each entry is first mapped through a reflectively found
     * int-to-int method, and the originals stay unchanged.
     */
    private static int[] tableData;
    /**
     * Transient, so default serialization skips it; writeObject stores the encoded bytes instead
     * and readObject rebuilds the value from them.
     */
    private transient Cipher4 cipher;

    static {
        // Runs before the counters are set, so nameBytes is ready before any decoding can happen.
        initTables();
        decodeCounter = 0;
        decodeToggle = 1;
        flowCounter = 0;
        flowToggle = 1;
        tableData = new int[]{};
    }

    /**
     * Writes default fields and then the encoded form; readObject must read them back in this same
     * order.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
        // Counter pattern used throughout: add a constant to one counter and store the sum mod 128
        // in the other; with the initial flowToggle of 1 this gives 96, so flowCounter becomes 96.
        int i = flowToggle + 95;
        flowCounter = i % 128;
        int i2 = i % 2;
        s.defaultWriteObject();
        s.writeObject(getEncoded());
        int i3 = flowToggle + 79;
        flowCounter = i3 % 128;
        int i4 = i3 % 2;
    }

    /**
     * The parity of flowCounter+21 picks the path; starting from flowCounter 0, i is 21 (odd),
     * branch is 65, then 0+85 is odd, giving 74 and a normal return.
     */
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        int i = flowCounter + 21;
        flowToggle = i % 128;
        int branch = i % 2 == 0 ? 25 : 65;
        s.defaultReadObject();
        // The byte array written by writeObject, wrapped as a DigestInfo to rebuild cipher.
        byte[] encoded = (byte[]) s.readObject();
        if (branch == 65) {
            loadCipherName(DigestInfo.wrap(encoded));
            int i2 = flowCounter + 85;
            flowToggle = i2 % 128;
            if ((i2 % 2 == 0 ? 3 : 74) == 74) {
                return;
            }
            throw null;
        }
        loadCipherName(DigestInfo.wrap(encoded));
        // throw null raises a NullPointerException, so this branch never completes
        // deserialization.
        throw null;
    }

    // Decrypts dataIn block by block with the round keys from tableData; the first countIn chars go to opts[0].
    private static void decryptBlocks(int[] dataIn, int countIn, Object[] opts) {
        try {
            // Holds the two 32-bit halves of the current block and state.index, the position in
            // dataIn.
            CipherState state = new CipherState();
            char[] input = new char[4];
            // Each input int yields two 16-bit chars, so the output can hold the whole decrypted
            // input.
            char[] output = new char[dataIn.length * 2];
            int[] keys = tableData;
            Throwable failure;
            decrypt: {
                // First pass maps every key through the method cached under 2088758631; only the
                // length of the result is used afterwards.
                if (keys != null) {
                    int step = decodeToggle + 3;
                    decodeCounter = step % 128;
                    int parity = step % 2;
                    int length = keys.length;
                    int[] keyData = new int[length];
                    int i = 0;
                    while (i < length) {
                        int key = keys[i];
                        int value;
                        try {
                            Object[] args = {key};
                            Map methods = ReflectCache.methods;
                            // The Method is resolved once and cached under this id, then reused by
                            // later calls.
                            Object method = methods.get(2088758631);
                            if (method == null) {
                                Class type = (Class) ReflectCache.resolveClass(33
                                        - (byte) KeyEvent.getModifierMetaStateMask(),
                                        (char) (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                                        1194 - (KeyEvent.getMaxKeyCode() >> 16));
                                byte start = (byte) 0;
                                byte offset = (byte) start;
                                Object[] name = new Object[1];
                                decodeString(start, offset, (byte) offset, name);
                                method = type.getMethod((String) name[0], int.class);
                                methods.put(2088758631, method);
                            }
                            // Static invocation with the boxed key; the Integer result is unboxed
                            // into the key slot.
                            value = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            // Any failure, including one thrown inside the invoked method, skips
                            // to the rethrow code after the labeled block.
                            break decrypt;
                        }
                        keyData[i] = value;
                        i++;
                        int nextStep = decodeCounter + 19;
                        decodeToggle = nextStep % 128;
                        int nextParity = nextStep % 2;
                    }
                    keys = keyData;
                }
                int length = keys.length;
                int[] keyCopy = new int[length];
                int[] freshKeys = tableData;
                // Second pass repeats the mapping on tableData; these mapped values are the ones
                // copied into the working keys.
                if (freshKeys != null) {
                    int step = decodeCounter + 107;
                    decodeToggle = step % 128;
                    int parity = step % 2;
                    int freshLength = freshKeys.length;
                    int[] keyData = new int[freshLength];
                    for (int i = 0; i < freshLength; i++) {
                        int key = freshKeys[i];
                        int value;
                        try {
                            Object[] args = {key};
                            Map methods = ReflectCache.methods;
                            Object method = methods.get(2088758631);
                            if (method == null) {
                                int classId = 34 - (android.os.Process.myTid() >> 22);
                                double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                                Class type = (Class) ReflectCache.resolveClass(classId,
                                        (char) (degrees > 0.0 ? 1
                                        : degrees == 0.0 ? 0 : -1), Color.green(0) + 1194);
                                byte start = (byte) 0;
                                byte offset = (byte) start;
                                Object[] name = new Object[1];
                                decodeString(start, offset, (byte) offset, name);
                                method = type.getMethod((String) name[0], int.class);
                                methods.put(2088758631, method);
                            }
                            value = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decrypt;
                        }
                        keyData[i] = value;
                    }
                    freshKeys = keyData;
                }
                // keyCopy is a fresh array, so changes made through it by expandKeys never reach
                // tableData.
                System.arraycopy(freshKeys, 0, keyCopy, 0, length);
                state.index = 0;
                // Each block reads dataIn[index] and dataIn[index+1] as four 16-bit chars forming
                // one 64-bit block.
                blocks: while (true) {
                    int index = state.index;
                    if (index < dataIn.length) {
                        int step = decodeCounter + 95;
                        decodeToggle = step % 128;
                        int parity = step % 2;
                        // Example: word 0x00010002 gives c0 = 1 and c1 = 2, so left = (1 << 16) +
                        // 2 = 65538.
                        int word = dataIn[index];
                        char c0 = input[0] = (char) (word >> 16);
                        char c1 = input[1] = (char) word;
                        char c2 = input[2] = (char) (dataIn[index + 1] >> 16);
                        // Only the local index moves here; nothing else in this loop writes
                        // state.index, so progress to the next block depends on the reflective
                        // call at the end of the loop updating it.
                        index++;
                        char c3 = input[3] = (char) dataIn[index];
                        state.left = (c0 << 16) + c1;
                        state.right = (c2 << 16) + c3;
                        CipherState.expandKeys(keyCopy);
                        // Sixteen rounds: left is XORed with round key i, and the round-function
                        // output plus the state are passed to the cached method; its result
                        // becomes the new right while the old right moves to left.
                        for (int round = 0; round < 16; round++) {
                            int mixed = CipherState.roundFunction(state.left ^= keyCopy[round]);
                            int value;
                            try {
                                Object[] args = new Object[4];
                                args[3] = state;
                                args[2] = state;
                                args[1] = mixed;
                                args[0] = state;
                                Map methods = ReflectCache.methods;
                                Object method = methods.get(-525720768);
                                if (method == null) {
                                    Class type = (Class) ReflectCache.resolveClass((ViewConfiguration.getWindowTouchSlop()
                                            >> 8) + 51, (char) (ExpandableListView.getPackedPositionType(0L) + 9557),
                                            3031 - (ViewConfiguration.getTouchSlop() >> 8));
                                    byte start = (byte) 0;
                                    byte count = (byte) nameBytes.length;
                                    Object[] name = new Object[1];
                                    decodeString(start, (byte) start, count, name);
                                    method = type.getMethod((String) name[0], Object.class, int.class, Object.class,
                                            Object.class);
                                    methods.put(-525720768, method);
                                }
                                // The same state object fills three argument slots, so the invoked
                                // method sees and can change the live halves.
                                value = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break blocks;
                            }
                            state.left = state.right;
                            state.right = value;
                        }
                        // After the rounds the halves are swapped and XORed with keys 16 and 17,
                        // so keyCopy needs at least 18 entries.
                        int left = state.left;
                        int right = state.right;
                        int newRight = left ^ keyCopy[16];
                        state.right = newRight;
                        int newLeft = right ^ keyCopy[17];
                        state.left = newLeft;
                        // Unsigned shifts split each half back into two 16-bit chars, reversing
                        // the packing done on input.
                        input[0] = (char) (newLeft >>> 16);
                        input[1] = (char) newLeft;
                        input[2] = (char) (newRight >>> 16);
                        input[3] = (char) newRight;
                        CipherState.expandKeys(keyCopy);
                        int position = state.index;
                        // Writes four chars starting at twice state.index, matching the two ints
                        // this block consumed.
                        output[position * 2] = input[0];
                        output[position * 2 + 1] = input[1];
                        output[position * 2 + 2] = input[2];
                        output[position * 2 + 3] = input[3];
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Map methods = ReflectCache.methods;
                            Object method = methods.get(-1688645334);
                            if (method == null) {
                                int classId = TextUtils.indexOf("", '0', 0, 0) + 53;
                                char classKey = (char) ((ViewConfiguration.getTouchSlop() >> 8) + 31654);
                                float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                Class type = (Class) ReflectCache.resolveClass(classId, classKey,
                                        2113 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1));
                                byte start = (byte) 0;
                                byte offset = (byte) start;
                                Object[] name = new Object[1];
                                decodeString(start, offset, (byte) (offset + 1), name);
                                method = type.getMethod((String) name[0], Object.class, Object.class);
                                methods.put(-1688645334, method);
                            }
                            ((Method) method).invoke(null, args);
                            // Moves on to the next block; a throw from the call is stored and ends
                            // the loop through the rethrow path.
                            continue;
                        } catch (Throwable e) {
                            failure = e;
                            break;
                        }
                    }
                    // Keeps only the first countIn chars, dropping any padding in the last block;
                    // countIn must not exceed output.length.
                    opts[0] = new String(output, 0, countIn);
                    return;
                }
            }
            // Reflection wraps the real exception; rethrow that one when present
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            // Rethrows checked exceptions unchanged without declaring them; the throw keyword
            // satisfies the compiler, and no value is ever returned.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Static entry used by getFormat: decrypts an empty data table with a computed length and
     * interns the result, so repeated calls return the same String instance.
     */
    public static Object decodeFormat(Object[] args, int first, int second, int identityHash) {
        EncodedKey6 key = (EncodedKey6) args[0];
        int i = flowToggle + 97;
        flowCounter = i % 128;
        int i2 = i % 2;
        int[] dataIn = {};
        int count = 5 - KeyEvent.getDeadChar(0, 0);
        Object[] opts = new Object[1];
        decryptBlocks(dataIn, count, opts);
        String format = ((String) opts[0]).intern();
        int i3 = flowCounter + 27;
        flowToggle = i3 % 128;
        int i4 = i3 % 2;
        return format;
    }

    @Override
    public final String getFormat() {
        // Passes itself inside an array along with two constants and its identity hash.
        return (String) decodeFormat(new Object[]{this}, 760455965, -760455965, System.identityHashCode(this));
    }

    @Override
    public final byte[] getEncoded() {
        // Encodes cipher through PayloadConverter; an IOException makes this return null, which
        // writeObject would then serialize.
        int i = flowToggle + 65;
        flowCounter = i % 128;
        int i2 = i % 2;
        byte[] encoded;
        try {
            encoded = PayloadConverter.convert(this.cipher).getEncoded();
        } catch (IOException e) {
            return null;
        }
        int i3 = flowCounter + 93;
        flowToggle = i3 % 128;
        // Odd parity of flowCounter+93 returns the bytes; even parity ends in throw null.
        if ((i3 % 2 == 0 ? 38 : 13) != 38) {
            return encoded;
        }
        throw null;
    }

    @Override
    public final String getAlgorithm() {
        // Both branches compute count from the sign of the elapsed-time reading: 7 + sign or 8 -
        // sign, so with a positive reading (sign 1) each gives 8.
        int i = flowToggle + 45;
        flowCounter = i % 128;
        Object algorithm;
        if (i % 2 == 0) {
            int[] dataIn = {};
            long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
            int count = (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 7;
            Object[] opts = new Object[1];
            decryptBlocks(dataIn, count, opts);
            algorithm = opts[0];
        } else {
            int[] dataIn = {};
            long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
            int count = 8 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1);
            Object[] opts = new Object[1];
            decryptBlocks(dataIn, count, opts);
            algorithm = opts[0];
        }
        // Interned so equal algorithm names share one instance.
        return ((String) algorithm).intern();
    }

    @Override
    public final int hashCode() {
        // Hashes the same cipher bytes that equals compares, so keys that are equal get equal
        // hashes whenever this returns normally; an odd sum returns, an even one throws.
        int i = flowCounter + 125;
        flowToggle = i % 128;
        if (i % 2 != 0) {
            int hash = ByteArrays.hash(this.cipher.getBytes());
            int i2 = flowCounter + 31;
            flowToggle = i2 % 128;
            int i3 = i2 % 2;
            return hash;
        }
        ByteArrays.hash(this.cipher.getBytes());
        throw null;
    }

    @Override
    public final boolean equals(Object obj) {
        // Same reference is true right away; otherwise the other object must be an EncodedKey6
        // with equal cipher bytes, and parity decides between comparing and throw null.
        if (obj != this) {
            if (!(obj instanceof EncodedKey6)) {
                return false;
            }
            int i = flowCounter + 3;
            flowToggle = i % 128;
            int mode = i % 2 == 0 ? 1 : 0;
            EncodedKey6 other = (EncodedKey6) obj;
            if (mode == 0) {
                return ByteArrays.equalsBytes(this.cipher.getBytes(), other.cipher.getBytes());
            }
            ByteArrays.equalsBytes(this.cipher.getBytes(), other.cipher.getBytes());
            throw null;
        }
        int i2 = flowCounter + 125;
        flowToggle = i2 % 128;
        int i3 = i2 % 2;
        return true;
    }

    /**
     * Writes cipher in both the constructor and readObject paths; the cast throws
     * ClassCastException if ResponseParser returns another type.
     */
    private void loadCipherName(DigestInfo digestInfo) throws IOException {
        int i = flowCounter + 59;
        flowToggle = i % 128;
        int i2 = i % 2;
        this.cipher = (Cipher4) ResponseParser.decode(digestInfo);
        int i3 = flowToggle + 31;
        flowCounter = i3 % 128;
        // Even parity returns normally; odd parity throws after cipher has already been set.
        if (i3 % 2 == 0) {
            return;
        }
        throw null;
    }

    /**
     * Uses the same loading step as deserialization, so both ways of creating the object build
     * cipher identically.
     */
    public EncodedKey6(DigestInfo in) throws IOException {
        loadCipherName(in);
    }

    // Builds a string from the byte deltas in nameBytes and stores it in out[0].
    private static void decodeString(short lengthSeed, byte offsetSeed, byte valueSeed, Object[] out) {
        int offset = 3 - offsetSeed * 4;
        byte[] deltas = nameBytes;
        int length = 1 - lengthSeed * 4;
        int value = 121 - valueSeed;
        byte[] chars = new byte[length];
        int last = length - 1;
        int position;
        if (deltas == null) {
            // Only when deltas is null does the starting offset also shift the first value.
            value = offset + value;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            chars[position] = (byte) value;
            int next = position + 1;
            if (position == last) {
                out[0] = new String(chars, 0);
                return;
            }
            offset++;
            value += deltas[offset];
            position = next;
        }
    }

    /**
     * Called from the static initializer before the counters are assigned; it also sets nameSeed
     * to 165.
     */
    static void initTables() {
        nameBytes = new byte[]{};
        nameSeed = 165;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so any Throwable passes through as-is
        // while callers still use a throw statement.
        throw (T) thrown;
    }
}
