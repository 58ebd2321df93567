/*
 * Represents a private key built from a PrivateKeyInfo: the parsed slot and node chain are kept,
 * the algorithm name is derived from the slot, and the encoded form is produced lazily by
 * BytecodeLoader and cached. Serialization stores only that encoding after the default fields, and
 * deserialization re-parses it through PrivateKeyInfo.dispatch and initFrom, so the transient
 * fields are rebuilt in the same way the constructor builds them. Equality and hashing both
 * compare encoded bytes, so they stay consistent with each other. Most methods step the shared
 * static counters flowState and flowSeed modulo 128. getFormat obtains its text through
 * decodeString, which looks up helper methods by reflection and caches them in
 * DynamicLoader.methodCache.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.Map;

public final class EncodedKey4 implements ChainPrivateKey {

    private static byte[] nameTable = null;
    private static int nameTableSeed;
    private static int decodeState;
    private static int decodeSeed;
    /**
     * Starting at 0 and 1 and only ever advanced by positive constants before taking the remainder
     * modulo 128, flowState and flowSeed stay within 0 to 127.
     */
    private static int flowState;
    private static int flowSeed;
    /**
     * Not used directly; decodeString XORs it with a second constant to form the mask applied to
     * every mixed character value.
     */
    private static long decodeMask;
    /**
     * Null until the first getEncoded call; being transient, it is also null again after
     * deserialization, which forces a fresh build from slot and chain.
     */
    private transient byte[] encodedCache;
    /**
     * slot, chain and algorithm are all assigned together in load, and readObject restores them
     * from the stored encoding because none of them is written by defaultWriteObject.
     */
    private transient QuadByteSlot slot;
    private transient AbstractNodeChain chain;
    private transient String algorithm;

    static {
        // The name table must be set before any decodeName call, since decodeName reads nameTable
        // and the reflective lookups in decodeString depend on it.
        initNameTable();
        decodeState = 0;
        decodeSeed = 1;
        flowState = 0;
        flowSeed = 1;
        decodeMask = -373722276152262025L;
    }

    // Decodes an obfuscated string through helper methods resolved by reflection.
    private static void decodeString(String source, int key, Object[] out) {
        try {
            int seed = decodeSeed;
            int state = seed + 25;
            decodeState = state % 128;
            int parity = state % 2;
            Object sourceChars;
            if (source != null) {
                seed += 49;
                decodeState = seed % 128;
                int sourceParity = seed % 2;
                sourceChars = source.toCharArray();
            } else {
                sourceChars = source;
            }
            char[] chars = (char[]) sourceChars;
            // After each reset to 0 the loops below only read cursor.position, so moving through
            // the characters depends entirely on the reflected advance method that receives the
            // cursor.
            CipherCursor cursor = new CipherCursor();
            cursor.key = key;
            int length = chars.length;
            long[] decoded = new long[length];
            cursor.position = 0;
            Throwable failure;
            // First pass: each source character is mixed by a reflected helper, masked and stored
            // in decoded, then the cursor is advanced; once the position reaches the length, the
            // second pass turns those values into characters.
            while (true) {
                int position = cursor.position;
                // The 92 or 8 choice reduces to position < chars.length; the loop stops once the
                // cursor is past the last character.
                if ((position < chars.length ? 92 : 8) != 92) {
                    char[] result = new char[length];
                    cursor.position = 0;
                    while (true) {
                        int resultPosition = cursor.position;
                        if ((resultPosition < chars.length ? 0 : 1) == 1) {
                            out[0] = new String(result);
                            return;
                        }
                        int next = decodeState + 25;
                        decodeSeed = next % 128;
                        int nextParity = next % 2;
                        // The cast to char keeps only the low 16 bits of the decoded long.
                        result[resultPosition] = (char) (int) decoded[resultPosition];
                        try {
                            Object[] advanceArgs = new Object[2];
                            advanceArgs[1] = cursor;
                            advanceArgs[0] = cursor;
                            Map methodCache = DynamicLoader.methodCache;
                            // The Method is resolved only on a cache miss and stored under the
                            // same fixed integer key, so later calls skip the class load and the
                            // name decoding.
                            Object advance = methodCache.get(-1317872680);
                            if (advance == null) {
                                int classKey = 46 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                Class owner = (Class) DynamicLoader.loadClass(classKey,
                                        (char) (43185 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)),
                                        View.MeasureSpec.makeMeasureSpec(0, 0) + 1106);
                                byte nameByte = nameTable[2];
                                byte nameSeed = (byte) nameByte;
                                Object[] name = new Object[1];
                                decodeName((byte) (nameByte - 1), nameSeed, (byte) nameSeed, name);
                                advance = owner.getMethod((String) name[0], Object.class, Object.class);
                                methodCache.put(-1317872680, advance);
                            }
                            ((Method) advance).invoke(null, advanceArgs);
                        } catch (Throwable error) {
                            failure = error;
                            break;
                        }
                    }
                    break;
                }
                char current = chars[position];
                Map methodCache;
                long mixed;
                try {
                    Object[] mixArgs = new Object[3];
                    mixArgs[2] = cursor;
                    mixArgs[1] = cursor;
                    mixArgs[0] = (int) current;
                    methodCache = DynamicLoader.methodCache;
                    Object mix = methodCache.get(-948056705);
                    if (mix == null) {
                        Class owner = (Class) DynamicLoader.loadClass(TextUtils.indexOf("", "") + 69,
                                (char) ((android.os.Process.myTid() >> 22) + 32226), Color.rgb(0, 0, 0) + 16778150);
                        byte nameByte = nameTable[2];
                        byte nameSeed = (byte) (nameByte - 1);
                        Object[] name = new Object[1];
                        decodeName(nameSeed, (byte) -nameSeed, (byte) nameByte, name);
                        mix = owner.getMethod((String) name[0], int.class, Object.class, Object.class);
                        methodCache.put(-948056705, mix);
                    }
                    mixed = (Long) ((Method) mix).invoke(null, mixArgs);
                } catch (Throwable error) {
                    failure = error;
                    break;
                }
                // The mask is recomputed for every character as decodeMask XOR the literal; the
                // result is stored at the index the cursor currently points to.
                decoded[position] = mixed ^ (decodeMask ^ 0x34278295192ff578L);
                try {
                    Object[] advanceArgs = new Object[2];
                    advanceArgs[1] = cursor;
                    advanceArgs[0] = cursor;
                    Object advance = methodCache.get(-1317872680);
                    if (advance == null) {
                        int classKey = 45 - TextUtils.lastIndexOf("", '0', 0, 0);
                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                        Class owner = (Class) DynamicLoader.loadClass(classKey,
                                (char) (43185 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)),
                                ImageFormat.getBitsPerPixel(0) + 1107);
                        byte nameByte = nameTable[2];
                        byte nameSeed = (byte) nameByte;
                        Object[] name = new Object[1];
                        decodeName((byte) (nameByte - 1), nameSeed, (byte) nameSeed, name);
                        advance = owner.getMethod((String) name[0], Object.class, Object.class);
                        methodCache.put(-1317872680, advance);
                    }
                    ((Method) advance).invoke(null, advanceArgs);
                    continue;
                } catch (Throwable error) {
                    failure = error;
                }
                break;
            }
            // Method.invoke wraps an exception thrown by the target in an
            // InvocationTargetException, so unwrapping the cause surfaces the helper's own
            // exception instead of the wrapper.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            // Any throwable, checked ones included, leaves through rethrow, so this method needs
            // no throws clause.
            throw rethrow(undeclared);
        }
    }

    /**
     * Reads the key from payload[0]; the other three arguments are not read here, and the boxed
     * Integer result is the hash of the key's encoded bytes.
     */
    public static Object hashCodeOf(Object[] payload, int methodId, int methodKey, int seed) {
        EncodedKey4 key = (EncodedKey4) payload[0];
        int state = flowState + 125;
        flowSeed = state % 128;
        int parity = state % 2;
        int hash = ByteArrays.hashOf(key.getEncoded());
        int next = flowSeed + 93;
        flowState = next % 128;
        int nextParity = next % 2;
        return hash;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        int state = flowState + 87;
        flowSeed = state % 128;
        int branch = state % 2 == 0 ? 0 : 1;
        // Transient fields are skipped by defaultWriteObject, so the encoded bytes written next
        // are the only key material in the stream; readObject must read them in this same order.
        out.defaultWriteObject();
        if (branch != 0) {
            out.writeObject(getEncoded());
        } else {
            out.writeObject(getEncoded());
            try {
                int trap = 6 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        int state = flowSeed + 119;
        flowState = state % 128;
        int branch = state % 2 != 0 ? 87 : 81;
        in.defaultReadObject();
        // The stored encoding is parsed back into a PrivateKeyInfo and passed to initFrom, which
        // restores slot, chain and algorithm exactly as the constructor does.
        byte[] encoded = (byte[]) in.readObject();
        if (branch == 81) {
            initFrom((PrivateKeyInfo) PrivateKeyInfo.dispatch(new Object[]{encoded}, 2071795853, -2071795853,
                    (int) System.currentTimeMillis()));
            int next = flowState + 29;
            flowSeed = next % 128;
            int nextParity = next % 2;
            return;
        }
        initFrom((PrivateKeyInfo) PrivateKeyInfo.dispatch(new Object[]{encoded}, 2071795853, -2071795853,
                (int) System.currentTimeMillis()));
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final String getFormat() {
        int state = flowState + 105;
        flowSeed = state % 128;
        int parity = state % 2;
        // View.getDefaultSize(0, 0) returns 0 for an unspecified measure spec, so the key passed
        // on is 23291.
        int key = 23291 - View.getDefaultSize(0, 0);
        Object[] out = new Object[1];
        decodeString("", key, out);
        // Interning makes repeated calls return the same String instance for equal decoded text.
        String format = ((String) out[0]).intern();
        int next = flowState + 97;
        flowSeed = next % 128;
        int nextParity = next % 2;
        return format;
    }

    @Override
    public final byte[] getEncoded() {
        int seed = EncodedKey4.flowSeed;
        int state = seed + 7;
        flowState = state % 128;
        int parity = state % 2;
        // The encoding is built on first use from the slot and chain set by load and is then
        // reused for every later call.
        if (encodedCache == null) {
            seed += 65;
            flowState = seed % 128;
            int nextParity = seed % 2;
            encodedCache = BytecodeLoader.loadBytes(slot, chain);
        }
        // The caller receives the result of ByteArrays.copyOf applied to the cache, not the cache
        // field itself.
        return ByteArrays.copyOf(encodedCache);
    }

    @Override
    public final String getAlgorithm() {
        int state = flowState + 41;
        flowSeed = state % 128;
        if ((state % 2 == 0 ? 0 : 1) != 0) {
            // Returns the upper-cased name that load stored from the slot's result code.
            return algorithm;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final int hashCode() {
        // Delegates to hashCodeOf, so the hash depends only on the encoded bytes, matching what
        // equals compares.
        return ((Integer) hashCodeOf(new Object[]{this}, 693607698, -693607698, System.identityHashCode(this))).intValue();
    }

    @Override
    public final boolean equals(Object obj) {
        int seed = EncodedKey4.flowSeed;
        int state = seed + 33;
        flowState = state % 128;
        int parity = state % 2;
        // The identity check answers without building either encoding.
        if (obj == this) {
            return true;
        }
        // A null argument or any other type fails instanceof and reaches the final return false.
        if (obj instanceof EncodedKey4) {
            seed += 47;
            flowState = seed % 128;
            int branch = seed % 2 != 0 ? 0 : 1;
            EncodedKey4 that = (EncodedKey4) obj;
            boolean same;
            if (branch != 1) {
                same = ByteArrays.areEqual(this.getEncoded(), that.getEncoded());
                try {
                    int trap = 48 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            } else {
                // Two keys are equal when their encoded byte arrays match, whatever their slot or
                // chain objects are.
                same = ByteArrays.areEqual(this.getEncoded(), that.getEncoded());
            }
            return same;
        }
        return false;
    }

    private void load(QuadByteSlot slot, AbstractNodeChain chain) {
        int state = flowState + 109;
        flowSeed = state % 128;
        int parity = state % 2;
        this.chain = chain;
        this.slot = slot;
        // The algorithm name comes from the ResultCode that ContextHolder2.dispatch returns for
        // the slot, upper-cased with toUpperAscii, so slot must be set before this call.
        this.algorithm = StringDecoder21.toUpperAscii(((ResultCode) ContextHolder2.dispatch(new Object[]{slot}, 853418037,
                -853418037, System.identityHashCode(slot))).getName());
        int next = flowSeed + 85;
        flowState = next % 128;
        if ((next % 2 != 0 ? 45 : 69) != 45) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private void initFrom(PrivateKeyInfo keyInfo) throws IOException {
        int state = flowSeed + 77;
        flowState = state % 128;
        int parity = state % 2;
        // The slot is the value KeyInfoParser.parse returns for the key info, cast to
        // QuadByteSlot, and the chain is taken from the key info itself; load then derives the
        // algorithm from them.
        this.load((QuadByteSlot) KeyInfoParser.parse(keyInfo), keyInfo.getNodeChain());
        int next = flowState + 91;
        flowSeed = next % 128;
        if ((next % 2 == 0 ? 4 : 12) != 12) {
            try {
                int trap = 41 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    public EncodedKey4(PrivateKeyInfo keyInfo) throws IOException {
        // All state comes from keyInfo here; the encoded bytes are not computed until getEncoded
        // is first called.
        initFrom(keyInfo);
    }

    // Rebuilds a method name from the name table.
    private static void decodeName(byte offset, int seed, int count, Object[] out) {
        // The output has count * 4 + 1 bytes: the first is 98 - seed and each next one subtracts
        // the next table entry. For example, count 1 gives 5 bytes that use table[offset + 5] to
        // table[offset + 8], because index is incremented before every read.
        int index = offset + 4;
        int value = 98 - seed;
        byte[] table = nameTable;
        int length = count * 4 + 1;
        byte[] nameBytes = new byte[length];
        int last = length - 1;
        int position;
        if (table == null) {
            value = -index + last;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            nameBytes[position] = (byte) value;
            index++;
            if (position == last) {
                // This String constructor uses 0 as the high byte, so each byte becomes one
                // character in the range 0 to 255.
                out[0] = new String(nameBytes, 0);
                return;
            }
            byte delta = table[index];
            position++;
            value = -delta + value;
        }
    }

    static void initNameTable() {
        nameTable = new byte[]{};
        nameTableSeed = 82;
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at run time, so a checked throwable passes through
        // without being wrapped; the RuntimeException return type lets callers write throw
        // rethrow(...), although it never returns normally.
        throw (T) thrown;
    }
}
