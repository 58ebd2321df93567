/*
 * Wraps a KeyHolder as a java.security.PublicKey whose encoding, equality and hash are all derived
 * from the holder. loadKey builds the holder from a DigestInfo through ResponseParser, both in the
 * constructor and during deserialisation, and serialisation writes the bytes that getEncoded
 * obtains from PayloadConverter. The format and algorithm strings come from decode, which resolves
 * helper methods reflectively through ReflectionCache and builds their names with decodeName. Most
 * methods advance shared static counters (flowCounter/flowState, or decodeCounter/decodeOffset in
 * decode) modulo 128, and the parity of each step selects which branch runs.
 */
package com.nordarex.tsdk.crypto;

import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.util.Map;

/**
 * Implements both KeyLabel and PublicKey, and its only instance state is the transient keyHolder,
 * so Java serialisation goes entirely through writeObject and readObject below.
 */
public final class WrappedPublicKey implements KeyLabel, PublicKey {
    /**
     * Holds the delta bytes read by decodeName; initTables sets it, and decodeName reads it only
     * for names longer than one byte.
     */
    private static byte[] nameTable = null;
    private static int tableSeed = 0;
    /**
     * decodeCounter and decodeOffset are updated only inside decode; each update stores a sum
     * modulo 128, so both stay within 0..127.
     */
    private static int decodeCounter;
    private static int decodeOffset;
    /**
     * flowCounter and flowState are shared by equalsImpl and the instance methods. Each method
     * reads one, adds a constant and stores the result modulo 128. For example, flowCounter 0 in
     * hashCode gives step 109 and flowState 109, an odd step.
     */
    private static int flowCounter;
    private static int flowState;
    /**
     * keyChar, keyLong and keyInt are each XORed with the same 64-bit constant in decode's output
     * step; the static initialiser fixes their values.
     */
    private static char keyChar;
    private static long keyLong;
    private static int keyInt;
    /**
     * Transient, so default serialisation skips it; readObject rebuilds it from the encoded bytes
     * that writeObject wrote. Encoding, hashing and equality all read it, so loadKey must have set
     * it first.
     */
    private transient KeyHolder keyHolder;

    static {
        // initTables runs before the counters are set, so nameTable is assigned before any
        // decodeName call.
        initTables();
        decodeCounter = 0;
        decodeOffset = 1;
        flowCounter = 0;
        flowState = 1;
        keyChar = '\ubefe';
        keyLong = -7857406271031558402L;
        keyInt = -2122815572;
    }

    /**
     * Entry point used by equals. The three int arguments are never read; only args, holding this
     * and the other object, reaches equalsImpl.
     */
    public static Object dispatchEquals(Object[] args, int seed, int negatedSeed, int identity) {
        return equalsImpl(args);
    }

    // Decodes an obfuscated string into out[0].
    private static void decode(int shift, String seed, String key, String data, char mask, Object[] out) {
        // The whole body sits in a catch-all so that any Throwable, checked or not, leaves through
        // rethrow without a throws clause. Decoding runs when decodeOffset + 101 is even.
        try {
            int step = decodeOffset + 101;
            decodeCounter = step % 128;
            if ((step % 2 != 0 ? 0 : 1) == 1) {
                Object dataValue;
                if (data != null) {
                    dataValue = data.toCharArray();
                    int next = decodeOffset + 103;
                    decodeCounter = next % 128;
                    int parity = next % 2;
                } else {
                    dataValue = data;
                }
                char[] dataChars = (char[]) dataValue;
                char[] keyChars = (char[]) (key != null ? key.toCharArray() : key);
                Object seedValue;
                if ((seed != null ? 1 : 0) != 0) {
                    int next = decodeOffset + 3;
                    decodeCounter = next % 128;
                    int parity = next % 2;
                    seedValue = seed.toCharArray();
                    int after = decodeOffset + 121;
                    decodeCounter = after % 128;
                    int afterParity = after % 2;
                } else {
                    seedValue = seed;
                }
                char[] seedChars = (char[]) seedValue;
                CipherState state = new CipherState();
                int seedLength = seedChars.length;
                char[] seedCopy = new char[seedLength];
                int keyLength = keyChars.length;
                char[] keyCopy = new char[keyLength];
                // The copies are the working tables that the loop mutates. Before any round, the
                // mask is XORed into the first seed char and the shift is added to the third key
                // char.
                System.arraycopy(seedChars, 0, seedCopy, 0, seedLength);
                System.arraycopy(keyChars, 0, keyCopy, 0, keyLength);
                seedCopy[0] ^= mask;
                keyCopy[2] += (char) shift;
                int dataLength = dataChars.length;
                char[] result = new char[dataLength];
                // CipherState carries the loop index and the current char between the reflected
                // helper calls; each round reads state.index and writes exactly one output char.
                state.index = 0;
                while (state.index < dataLength) {
                    int loopStep = decodeCounter + 107;
                    decodeOffset = loopStep % 128;
                    int loopParity = loopStep % 2;
                    Throwable error;
                    round: {
                        Map cache;
                        int keyIndex;
                        int seedIndex;
                        try {
                            Object[] indexArgs = {state};
                            // Helper Method objects are cached in ReflectionCache.methods under
                            // fixed int keys, so the class load, name building and getMethod
                            // lookup happen only on the first miss for each key.
                            cache = ReflectionCache.methods;
                            Object keyMethod = cache.get(353130590);
                            if (keyMethod == null) {
                                // The Android calls only feed their return values into the
                                // arithmetic for the loadClass arguments; of the CPU time, only
                                // its sign (-1, 0 or 1) is used.
                                int classId = 53 - TextUtils.getOffsetBefore("", 0);
                                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                Class target = (Class) ReflectionCache.loadClass(classId,
                                        (char) (1 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)),
                                        1053 - View.resolveSizeAndState(0, 0, 0));
                                byte zero = (byte) 0;
                                byte zeroCopy = (byte) zero;
                                Object[] name = new Object[1];
                                // decodeName supplies the method name. This first helper takes one
                                // Object, the state, and returns an Integer that is used as an
                                // index into keyCopy.
                                decodeName(zero, zeroCopy, (byte) (zeroCopy | 0x35), name);
                                keyMethod = target.getMethod((String) name[0], Object.class);
                                cache.put(353130590, keyMethod);
                            }
                            // invoke is given a null receiver, so each helper is called as a
                            // static method.
                            keyIndex = (Integer) ((Method) keyMethod).invoke(null, indexArgs);
                            Object[] seedArgs = {state};
                            Object seedMethod = cache.get(-691465544);
                            if (seedMethod == null) {
                                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                Class target = (Class) ReflectionCache.loadClass(52
                                        - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                                        (char) (31654 - TextUtils.getCapsMode("", 0, 0)),
                                        2113 - View.MeasureSpec.getMode(0));
                                byte zero = (byte) 0;
                                byte zeroCopy = (byte) zero;
                                Object[] name = new Object[1];
                                decodeName(zero, zeroCopy, (byte) (zeroCopy | 0x34), name);
                                seedMethod = target.getMethod((String) name[0], Object.class);
                                cache.put(-691465544, seedMethod);
                            }
                            // The second helper's Integer indexes seedCopy; it is also where the
                            // round's new key char and seed char are stored.
                            seedIndex = (Integer) ((Method) seedMethod).invoke(null, seedArgs);
                        } catch (Throwable thrown) {
                            error = thrown;
                            break round;
                        }
                        // The index is taken % 4, so seedCopy needs at least four chars once index
                        // reaches 3; for example, index 5 reads seedCopy[1].
                        int seedProduct = seedCopy[state.index % 4] * 32718;
                        char keyValue = keyCopy[keyIndex];
                        try {
                            // The mix helper receives state, seedProduct and keyValue in that
                            // order. Its return value is discarded, so any effect it has comes
                            // through state.
                            Object[] mixArgs = new Object[3];
                            mixArgs[2] = (int) keyValue;
                            mixArgs[1] = seedProduct;
                            mixArgs[0] = state;
                            Object mixMethod = cache.get(-661413683);
                            if (mixMethod == null) {
                                int classId = (ViewConfiguration.getEdgeSlop() >> 16) + 40;
                                char classKey = (char) (TextUtils.lastIndexOf("", '0') + 46273);
                                double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                                Class target = (Class) ReflectionCache.loadClass(classId, classKey,
                                        (convertQuartSecToDecDegrees > 0.0 ? 1
                                        : convertQuartSecToDecDegrees == 0.0 ? 0 : -1) + 1700);
                                byte zero = (byte) 0;
                                byte zeroCopy = (byte) zero;
                                Object[] name = new Object[1];
                                decodeName(zero, zeroCopy, (byte) zeroCopy, name);
                                String methodName = (String) name[0];
                                Class[] parameterTypes = new Class[3];
                                parameterTypes[0] = Object.class;
                                parameterTypes[2] = parameterTypes[1] = int.class;
                                mixMethod = target.getMethod(methodName, parameterTypes);
                                cache.put(-661413683, mixMethod);
                            }
                            ((Method) mixMethod).invoke(null, mixArgs);
                        } catch (Throwable thrown) {
                            error = thrown;
                            break round;
                        }
                        // The swap helper takes two ints and returns a Character, which then
                        // replaces keyCopy[seedIndex].
                        int swapProduct = seedCopy[seedIndex] * 32718;
                        char swapKey = keyCopy[keyIndex];
                        char mixed;
                        try {
                            Object[] swapArgs = new Object[2];
                            swapArgs[1] = (int) swapKey;
                            swapArgs[0] = swapProduct;
                            Object swapMethod = cache.get(902311227);
                            if (swapMethod == null) {
                                int classId = TextUtils.indexOf("", "", 0) + 49;
                                long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                                Class target = (Class) ReflectionCache.loadClass(classId,
                                        (char) (-1
                                        - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)),
                                        (ViewConfiguration.getJumpTapTimeout() >> 16) + 2982);
                                byte zero = (byte) 0;
                                byte zeroCopy = (byte) zero;
                                Object[] name = new Object[1];
                                decodeName(zero, zeroCopy, (byte) (zeroCopy + 1), name);
                                String methodName = (String) name[0];
                                Class[] parameterTypes = new Class[2];
                                parameterTypes[1] = parameterTypes[0] = int.class;
                                swapMethod = target.getMethod(methodName, parameterTypes);
                                cache.put(902311227, swapMethod);
                            }
                            mixed = (Character) ((Method) swapMethod).invoke(null, swapArgs);
                        } catch (Throwable thrown) {
                            error = thrown;
                            break round;
                        }
                        keyCopy[seedIndex] = mixed;
                        // seedCopy[seedIndex] takes state.current, so later rounds see the updated
                        // seed and key tables; current is also the keystream char for this
                        // position.
                        char current = seedCopy[seedIndex] = state.current;
                        int index = state.index;
                        // The output char is current XOR the data char XOR the three key fields,
                        // each first XORed with the same constant; the final char cast keeps the
                        // low 16 bits.
                        result[index] = (char) (int) (current ^ dataChars[index] ^ (keyLong ^ 0x92f4e2a0773cbefeL)
                                ^ (int) (keyInt ^ 0x92f4e2a0773cbefeL)
                                ^ (char) (int) (keyChar ^ 0x92f4e2a0773cbefeL));
                        state.index = index + 1;
                        continue;
                    }
                    // Reaching here means a reflective step failed. Method.invoke wraps a helper's
                    // exception in InvocationTargetException, so its cause is rethrown when
                    // present and the throwable itself otherwise.
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                out[0] = new String(result);
                return;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable undeclared) {
            // rethrow passes checked throwables such as IOException or InvocationTargetException
            // causes out of decode undeclared.
            throw rethrow(undeclared);
        }
    }

    // Compares the encoded key bytes of args[0] and args[1].
    private static Object equalsImpl(Object[] args) {
        // args[0] must be a WrappedPublicKey, or the cast throws ClassCastException. args[1] may
        // be anything, including null, which fails the instanceof test and yields FALSE.
        WrappedPublicKey self = (WrappedPublicKey) args[0];
        int one = 1;
        Object other = args[1];
        int step = flowCounter + 57;
        int counter = step % 128;
        flowState = counter;
        int parity = step % 2;
        if (other == self) {
            return Boolean.TRUE;
        }
        if ((other instanceof WrappedPublicKey ? 7 : 47) != 7) {
            return Boolean.FALSE;
        }
        // counter continues from the first step. For example, flowCounter 0 gives step 57 and
        // counter 57, then 88 with flowCounter 88; 88 is even, so branch 46 runs the comparison.
        counter += 31;
        flowCounter = counter % 128;
        int branch = counter % 2 != 0 ? 82 : 46;
        WrappedPublicKey that = (WrappedPublicKey) other;
        KeyHolder holder = self.keyHolder;
        if (branch == 46) {
            // Equality is by content: both holders go through the same KeyHolder.toBytes call and
            // the two arrays are compared with ByteArrays.equalBytes, the same bytes that hashCode
            // hashes.
            byte[] ownBytes = (byte[]) KeyHolder.toBytes(new Object[]{holder}, -1214932144, 1214932144,
                    System.identityHashCode(holder));
            KeyHolder otherHolder = that.keyHolder;
            boolean same = ByteArrays.equalBytes(ownBytes,
                    (byte[]) KeyHolder.toBytes(new Object[]{otherHolder}, -1214932144, 1214932144,
                    System.identityHashCode(otherHolder)));
            // same is boxed to Boolean on return, and equals casts it back.
            int next = flowCounter + 31;
            flowState = next % 128;
            if ((next % 2 == 0 ? 0 : one) != 0) {
                return same;
            }
            try {
                int trap = 54 / 0;
                return same;
            } catch (Throwable e) {
                throw e;
            }
        }
        byte[] ownBytes = (byte[]) KeyHolder.toBytes(new Object[]{holder}, -1214932144, 1214932144,
                System.identityHashCode(holder));
        KeyHolder otherHolder = that.keyHolder;
        ByteArrays.equalBytes(ownBytes,
                (byte[]) KeyHolder.toBytes(new Object[]{otherHolder}, -1214932144, 1214932144,
                System.identityHashCode(otherHolder)));
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Writes the default fields first, then the getEncoded() bytes as a single object; readObject
     * must read them back in this order.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        int step = flowState + 103;
        flowCounter = step % 128;
        int branch = step % 2 != 0 ? 0 : 1;
        stream.defaultWriteObject();
        if (branch != 1) {
            stream.writeObject(getEncoded());
            try {
                int trap = 70 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            stream.writeObject(getEncoded());
        }
    }

    /**
     * Mirrors writeObject: it reads the default fields, then the byte array, which is wrapped as a
     * DigestInfo and parsed by loadKey to restore the transient keyHolder.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        int step = flowState + 29;
        flowCounter = step % 128;
        int branch = step % 2 != 0 ? 0 : 1;
        stream.defaultReadObject();
        byte[] encoded = (byte[]) stream.readObject();
        if (branch != 0) {
            loadKey(DigestInfo.wrap(encoded));
        } else {
            loadKey(DigestInfo.wrap(encoded));
            try {
                int trap = 26 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        int next = flowState + 3;
        flowCounter = next % 128;
        if ((next % 2 != 0 ? 14 : 8) != 14) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final String getFormat() {
        int step = flowCounter + 97;
        flowState = step % 128;
        int parity = step % 2;
        int shift = TextUtils.getOffsetBefore("", 0) + 1095546867;
        char mask = (char) (Gravity.getAbsoluteGravity(0, 0) + 27355);
        Object[] out;
        Object[] result = out = new Object[1];
        decode(shift, "", "\0\0\0\0", "", mask, out);
        String format = ((String) result[0]).intern();
        int next = flowState + 23;
        flowCounter = next % 128;
        int nextParity = next % 2;
        return format;
    }

    @Override
    public final byte[] getEncoded() {
        int step = flowCounter + 111;
        flowState = step % 128;
        int branch = step % 2 == 0 ? 87 : 68;
        byte[] encoded;
        encode: {
            try {
                if (branch != 87) {
                    encoded = PayloadConverter.convert(keyHolder).getEncoded();
                    break encode;
                }
                PayloadConverter.convert(keyHolder).getEncoded();
            } catch (IOException e) {
                return null;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        int next = flowCounter + 79;
        flowState = next % 128;
        if ((next % 2 == 0 ? 84 : 36) != 84) {
            return encoded;
        }
        try {
            int trap = 7 / 0;
            return encoded;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final String getAlgorithm() {
        int step = flowCounter + 71;
        flowState = step % 128;
        Object decoded;
        if ((step % 2 == 0 ? 1 : 0) != 0) {
            int shift = 0 - TextUtils.indexOf("", '!', 0, 0);
            char mask = (char) (15816 >> android.os.Process.myPid() / 92);
            Object[] out;
            Object[] result = out = new Object[1];
            decode(shift, "", "\0\0\0\0", "", mask, out);
            decoded = result[0];
        } else {
            int shift = TextUtils.indexOf("", '0', 0, 0) + 1;
            char mask = (char) (9623 - (android.os.Process.myPid() >> 22));
            Object[] out;
            Object[] result = out = new Object[1];
            decode(shift, "", "\0\0\0\0", "", mask, out);
            decoded = result[0];
        }
        return ((String) decoded).intern();
    }

    @Override
    public final int hashCode() {
        int step = flowCounter + 109;
        flowState = step % 128;
        if ((step % 2 == 0 ? 74 : 46) == 46) {
            KeyHolder holder = this.keyHolder;
            return ByteArrays.hashBytes((byte[]) KeyHolder.toBytes(new Object[]{holder}, -1214932144, 1214932144,
                    System.identityHashCode(holder)));
        }
        KeyHolder holder = this.keyHolder;
        ByteArrays.hashBytes((byte[]) KeyHolder.toBytes(new Object[]{holder}, -1214932144, 1214932144,
                System.identityHashCode(holder)));
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final boolean equals(Object o) {
        // Routes through dispatchEquals, which ignores the extra ints and unboxes the Boolean that
        // equalsImpl returns.
        return (Boolean) dispatchEquals(new Object[]{this, o}, -2060366602, 2060366602, System.identityHashCode(this));
    }

    /**
     * ResponseParser.decode parses the DigestInfo and the result is cast to KeyHolder. A wrong
     * type throws ClassCastException, and an IOException from the parse propagates to the
     * constructor or to readObject.
     */
    private void loadKey(DigestInfo keyInfo) throws IOException {
        int step = flowState + 39;
        flowCounter = step % 128;
        int branch = step % 2 != 0 ? 0 : 1;
        keyHolder = (KeyHolder) ResponseParser.decode(keyInfo);
        if (branch == 0) {
            try {
                int trap = 89 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        int next = flowState + 27;
        flowCounter = next % 128;
        if ((next % 2 != 0 ? 36 : 58) == 58) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * All key state comes from loadKey, so a parse failure means no instance is created.
     */
    public WrappedPublicKey(DigestInfo keyInfo) throws IOException {
        loadKey(keyInfo);
    }

    // Builds a method name from the byte table into out[0].
    private static void decodeName(byte offsetSeed, byte lengthSeed, byte valueSeed, Object[] out) {
        // The position, length and start value are linear in the three seeds. For example, seeds
        // 0, 0 and v give position 4, length 1 and start value v + 66.
        int position = offsetSeed * 2 + 4;
        int length = lengthSeed * 3 + 1;
        int value = valueSeed + 66;
        byte[] table = nameTable;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int index;
        // When there is no table, the start value is raised by last and the position is moved on
        // by one.
        if (table == null) {
            position++;
            index = 0;
            value = last + value;
        } else {
            index = 0;
        }
        // Each byte after the first adds the next table delta to the running value. The loop stops
        // once index last is written, so a one-byte name never reads the table.
        while (true) {
            bytes[index] = (byte) value;
            int next = index + 1;
            if (index == last) {
                // new String(bytes, 0) uses the hibyte constructor; with hibyte 0, each byte
                // becomes the char with the same unsigned low 8 bits.
                out[0] = new String(bytes, 0);
                return;
            }
            byte delta = table[position];
            position++;
            index = next;
            value += delta;
        }
    }

    /**
     * Called once from the static initialiser to assign nameTable and tableSeed.
     */
    static void initTables() {
        nameTable = new byte[]{};
        tableSeed = 134;
    }

    /**
     * The cast to T is erased, so any Throwable leaves without being declared; the
     * RuntimeException return type lets callers write throw rethrow(...) so the compiler sees a
     * terminating statement.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
