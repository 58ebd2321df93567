/*
 * Wraps a private key as a parsed Block plus the AbstractNodeChain taken from a PrivateKeyInfo,
 * and rebuilds the encoded key on demand through BlockCodec.readBlock. Equality and hashing both
 * work on the byte array that Block.dispatch returns for an instance's block, so the two stay
 * consistent. Serialization stores only the getEncoded() bytes after the default fields;
 * readObject turns those bytes back into a PrivateKeyInfo and runs load again to restore the
 * transient fields. Algorithm and format names come from decodeString, which maps a static
 * character table through reflectively found methods cached in ReflectionCache.methods. Static
 * counters are advanced modulo 128 on most calls and select between branches.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.security.PrivateKey;
import java.util.Map;

/**
 * Serves as both a java.security.PrivateKey and a PrivateSecretKeyRef; its key state lives only in
 * the two transient fields, which load sets.
 */
public final class EncodedPrivateKey4 implements PrivateSecretKeyRef, PrivateKey {

    /**
     * Counter pair shared by decodeString only: each step adds a constant to one and stores the
     * result modulo 128 in the other.
     */
    private static int cursor;
    private static int cursorAlt;
    /**
     * Counter pair shared by the instance methods and decodeFormat; stateB + 87, for example, is
     * stored modulo 128 into stateA.
     */
    private static int stateA;
    private static int stateB;
    /**
     * Fed through the cached reflective char method to get maxCode, the row width decodeString
     * uses to index its table.
     */
    private static char seedChar;
    /**
     * Source table for decodeString; each call maps it into a fresh array and never writes back to
     * this field.
     */
    private static char[] charTable;

    /**
     * Transient because writeObject stores the encoded key bytes instead; readObject rebuilds both
     * fields through load.
     */
    private transient Block block;
    private transient AbstractNodeChain chain;

    /**
     * Any IOException from KeyInfoParser.parse propagates, so no instance exists with unset
     * fields.
     */
    public EncodedPrivateKey4(PrivateKeyInfo keyInfo) throws IOException {
        load(keyInfo);
    }

    @Override
    public final String getAlgorithm() {
        // Starting from the reset value 0, stateA + 103 gives 103, which is stored in stateB.
        int idx = stateA + 103;
        stateB = idx % 128;
        int result = idx % 2;
        // TypedValue.complexToFloat(0) is 0.0, so the sign term is 0 and the key byte is 65;
        // Color.alpha(0) is 0, giving a length of 8.
        float complexToFloat = TypedValue.complexToFloat(0);
        byte k = (byte) (65 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1));
        int length = Color.alpha(0) + 8;
        Object[] out = new Object[1];
        decodeString(k, "", length, out);
        // Interning makes repeated calls return the same String instance.
        String algorithm = ((String) out[0]).intern();
        int next = stateB + 87;
        stateA = next % 128;
        if ((next % 2 != 0 ? 63 : 78) == 78) {
            return algorithm;
        }
        throw null;
    }

    @Override
    public final byte[] getEncoded() {
        int idx = stateA + 109;
        stateB = idx % 128;
        int flag = idx % 2 == 0 ? 0 : 1;
        try {
            if (flag == 1) {
                // The key is rebuilt from the stored block and chain on each call; nothing is
                // cached, so every call builds new bytes.
                return BlockCodec.readBlock(block, chain).getEncoded();
            }
            BlockCodec.readBlock(block, chain).getEncoded();
        } catch (IOException e) {
            // A read failure becomes null instead of an exception, and writeObject would then
            // write that null as the payload.
            return null;
        }
        throw null;
    }

    @Override
    public final int hashCode() {
        int idx = stateA + 59;
        stateB = idx % 128;
        if ((idx % 2 == 0 ? 12 : 3) != 12) {
            Block ownBlock = this.block;
            // The hash covers the bytes Block.dispatch yields for this block, the same bytes
            // equals compares, so equal keys hash alike; the identity hash is passed only as a
            // call argument.
            return ByteArrays.hashCode((byte[]) Block.dispatch(new Object[]{ownBlock}, 1629495889,
                    -1629495888, System.identityHashCode(ownBlock)));
        }
        Block ownBlock = this.block;
        ByteArrays.hashCode((byte[]) Block.dispatch(new Object[]{ownBlock}, 1629495889, -1629495888,
                System.identityHashCode(ownBlock)));
        throw null;
    }

    @Override
    public final boolean equals(Object obj) {
        // Same reference: returns true without dispatching on either block.
        if ((obj == this ? 90 : 81) != 81) {
            int snapshot = stateA;
            int idx = snapshot + 69;
            stateB = idx % 128;
            int flag = idx % 2;
            idx = snapshot + 69;
            stateB = idx % 128;
            if ((idx % 2 == 0 ? 0 : 1) != 0) {
                return true;
            }
            int x = 26 / 0;
            return true;
        }
        // instanceof is false for null and for other key classes, so those cases fall through to
        // false.
        if ((obj instanceof EncodedPrivateKey4 ? 1 : 0) != 0) {
            int idx = stateB + 43;
            stateA = idx % 128;
            int flag = idx % 2;
            EncodedPrivateKey4 other = (EncodedPrivateKey4) obj;
            Block ownBlock = this.block;
            byte[] ownBytes = (byte[]) Block.dispatch(new Object[]{ownBlock}, 1629495889,
                    -1629495888, System.identityHashCode(ownBlock));
            Block otherBlock = other.block;
            // Compares by content, so two instances wrapping separately parsed copies of the same
            // key are equal.
            return ByteArrays.areEqual(ownBytes,
                    (byte[]) Block.dispatch(new Object[]{otherBlock}, 1629495889,
                    -1629495888, System.identityHashCode(otherBlock)));
        }
        return false;
    }

    @Override
    public final String getFormat() {
        // Delegates to the static decodeFormat with this as the sole array element; the two int
        // arguments are negatives of each other.
        return (String) decodeFormat(new Object[]{this}, -1586697169, 1586697169, System.identityHashCode(this));
    }

    // --- Serialization ---

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Advances the shared counter before writing; the parity decides the branch below.
        int idx = stateB + 81;
        stateA = idx % 128;
        boolean hasNext = idx % 2 != 0;
        // Writes no key material, since both fields are transient; the encoded bytes follow as one
        // extra object, and readObject must read them back in that same order.
        out.defaultWriteObject();
        if (!hasNext) {
            out.writeObject(getEncoded());
        } else {
            out.writeObject(getEncoded());
            int x = 18 / 0;
        }
        // A second counter step after writing; its parity selects the return branch.
        idx = stateB + 107;
        stateA = idx % 128;
        if (idx % 2 == 0) {
            return;
        }
        throw null;
    }

    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        // The parity stored in flag picks which load branch runs after reading.
        int idx = stateA + 15;
        stateB = idx % 128;
        boolean flag = (idx % 2 == 0);
        in.defaultReadObject();
        // Read order mirrors writeObject: default fields first, then the single byte array.
        byte[] encoded = (byte[]) in.readObject();
        // The encoded bytes go to PrivateKeyInfo.dispatch as the sole array element; the current
        // time, truncated to int, is the last argument.
        PrivateKeyInfo info = (PrivateKeyInfo) PrivateKeyInfo.dispatch(new Object[] { encoded }, 2071795853, -2071795853, (int) System.currentTimeMillis());
        if (flag) {
            load(info);
            int x = 17 / 0;
        } else {
            // load reassigns chain and block, restoring the state that default deserialization
            // leaves unset.
            load(info);
        }
        idx = stateA + 15;
        stateB = idx % 128;
        int check = idx % 2;
    }

    /**
     * Shared by the constructor and readObject, so both paths parse a key the same way.
     */
    private void load(PrivateKeyInfo keyInfo) throws IOException {
        int idx = stateB + 43;
        stateA = idx % 128;
        if (idx % 2 != 1) {
            // The chain is read from keyInfo before the block is parsed from the same keyInfo; on
            // this branch both fields are set before returning.
            chain = keyInfo.getNodeChain();
            block = (Block) KeyInfoParser
                .parse(keyInfo);
        } else {
            chain = keyInfo.getNodeChain();
            block = (Block) KeyInfoParser
                .parse(keyInfo);
            throw null;
        }
    }
    /**
     * Static initializers run in source order, so this null assignment happens before the static
     * block, and the values initStatics sets survive.
     */
    private static byte[] keyBytes = null;
    private static int keyOffset = 0;
    static {
        // Must run before any decodeLiteral call, which reads keyBytes.
        initStatics();
        // Resets all four counters, so parity sequences start from the same point in each class
        // load.
        cursor = 0; cursorAlt = 1; stateA = 0; stateB = 1;
        seedChar = '\u59cd';
        charTable = new char[]{};
    }

    // Decodes an obfuscated string; table characters are mapped through reflectively loaded methods.
    @SuppressWarnings("all")
    private static void decodeString(byte k, String s, int len, Object[] out) {
        // Converts s to chars, maps every charTable entry and seedChar through a cached reflective
        // method, then decodes the data two characters at a time. Equal pairs drop k from each
        // character; unequal pairs use two more reflective helpers and pick entries from the
        // mapped table by row times maxCode plus column. A final XOR pass finishes each character
        // and the String lands in out[0].
        try {
            int idx = cursor + 77;
            int next = cursorAlt = idx % 128;
            Object source;
            toChars: {
                if (idx % 2 == 0) {
                    int marker;
                    int x = 76 / 0;
                    marker = s != null ? 83 : 95;
                    if (marker != 83) {
                        source = s;
                        break toChars;
                    }
                } else if (s == null) {
                    source = s;
                    break toChars;
                }
                int step = next + 3;
                cursor = step % 128;
                int parity = step % 2;
                source = s.toCharArray();
            }
            // Stays null when s was null, because the conversion step is skipped.
            char[] data = (char[]) source;
            DecodeState st = new DecodeState();
            char[] table = charTable;
            Throwable failure;
            decode: {
                // A null table skips mapping, and the unmapped table is used below.
                if (table != null) {
                    int length = table.length;
                    char[] mapped = new char[length];
                    int j = 0;
                    while ((j < length ? 92 : 24) == 92) {
                        int step = cursor + 23;
                        cursorAlt = step % 128;
                        if (step % 2 == 0) {
                            char c = table[j];
                            char converted;
                            try {
                                Object[] args = {(int) c};
                                // Lookups are keyed by a fixed integer; on a miss the owner class
                                // is loaded, its name is built by decodeLiteral and the method is
                                // stored, so later calls skip reflection.
                                Map methods = ReflectionCache.methods;
                                Object method = methods.get(-2089971396);
                                if (method == null) {
                                    int classId = TextUtils.indexOf("", '0', 0, 0) + 39;
                                    char classKey = (char) (View.getDefaultSize(0, 0) + 58892);
                                    float maxVolume = AudioTrack.getMaxVolume();
                                    Class owner = (Class) ReflectionCache.loadClass(classId, classKey,
                                            2038 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1));
                                    byte count = (byte) 0;
                                    byte variant = (byte) count;
                                    Object[] name = new Object[1];
                                    decodeLiteral(count, variant, (byte) variant, name);
                                    method = owner.getMethod((String) name[0], int.class);
                                    methods.put(-2089971396, method);
                                }
                                // Static invocation with a null receiver and a boxed int; the
                                // Character result is unboxed into the mapped table.
                                converted = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable ex) {
                                // The throwable is kept and control leaves the decode block for
                                // the unwrapping at the end of the method.
                                failure = ex;
                                break decode;
                            }
                            mapped[j] = converted;
                            j += 0;
                            continue;
                        }
                        char c = table[j];
                        char converted;
                        try {
                            Object[] args = {(int) c};
                            Map methods = ReflectionCache.methods;
                            Object method = methods.get(-2089971396);
                            if (method == null) {
                                Class owner = (Class) ReflectionCache.loadClass(38
                                        - (ViewConfiguration.getTouchSlop() >> 8),
                                        (char) ((ViewConfiguration.getKeyRepeatDelay() >> 16) + 58892),
                                        2037 - (ViewConfiguration.getMaximumFlingVelocity() >> 16));
                                byte count = (byte) 0;
                                byte variant = (byte) count;
                                Object[] name = new Object[1];
                                decodeLiteral(count, variant, (byte) variant, name);
                                method = owner.getMethod((String) name[0], int.class);
                                methods.put(-2089971396, method);
                            }
                            converted = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable ex) {
                            failure = ex;
                            break decode;
                        }
                        mapped[j] = converted;
                        j++;
                    }
                    // Later lookups read this local mapped copy, leaving charTable unchanged.
                    table = mapped;
                }
                char seed = seedChar;
                char maxCode;
                try {
                    Object[] args = {(int) seed};
                    Map methods = ReflectionCache.methods;
                    Object method = methods.get(-2089971396);
                    if (method == null) {
                        int classId = 38 - Drawable.resolveOpacity(0, 0);
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        float minVolume = AudioTrack.getMinVolume();
                        Class owner = (Class) ReflectionCache.loadClass(classId,
                                (char) (58893 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)),
                                (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 2037);
                        byte count = (byte) 0;
                        byte variant = (byte) count;
                        Object[] name = new Object[1];
                        decodeLiteral(count, variant, (byte) variant, name);
                        method = owner.getMethod((String) name[0], int.class);
                        methods.put(-2089971396, method);
                    }
                    // maxCode becomes the row width of the table, so the entry at row r and column
                    // c sits at r * maxCode + c.
                    maxCode = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable ex) {
                    failure = ex;
                    break decode;
                }
                char[] out2 = new char[len];
                int pairLen;
                // For an odd length the last character is decoded alone by dropping k, and pairs
                // cover only the first len - 1; with len 7, out2[6] is data[6] - k and pairs span
                // indices 0 to 5.
                if ((len % 2 != 0 ? 65 : 70) != 70) {
                    pairLen = len - 1;
                    out2[pairLen] = (char) (data[pairLen] - k);
                } else {
                    pairLen = len;
                }
                // Fewer than two paired characters means the pair loop is skipped entirely.
                if (pairLen > 1) {
                    int step = cursorAlt + 49;
                    cursor = step % 128;
                    int parity = step % 2;
                    st.index = 0;
                    while (true) {
                        int index = st.index;
                        if (index >= pairLen) {
                            break;
                        }
                        int round = cursorAlt + 47;
                        cursor = round % 128;
                        // valueA and valueB are stored in st before the comparison, so both
                        // branches below can read them.
                        if (round % 2 != 0
                                ? (st.valueA = data[index])
                                == (st.valueB = data[index + 0])
                                : (st.valueA = data[index])
                                == (st.valueB = data[index + 1])) {
                            // Two equal characters are each decoded by dropping k, with no table
                            // lookup.
                            out2[index] = (char) (st.valueA - k);
                            index++;
                            out2[index] = (char) (st.valueB - k);
                        } else {
                            Map methods;
                            int code;
                            try {
                                // st appears in several argument slots and maxCode in the rest; st
                                // is passed by reference, so the fields read after the call come
                                // from that object.
                                Object[] args = new Object[13];
                                args[12] = st;
                                args[11] = (int) maxCode;
                                args[10] = st;
                                args[9] = st;
                                args[8] = (int) maxCode;
                                args[7] = st;
                                args[6] = st;
                                args[5] = (int) maxCode;
                                args[4] = st;
                                args[3] = st;
                                args[2] = (int) maxCode;
                                args[1] = st;
                                args[0] = st;
                                methods = ReflectionCache.methods;
                                Object method = methods.get(-2029485309);
                                if (method == null) {
                                    int classId = (ViewConfiguration.getPressedStateDuration() >> 16) + 48;
                                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                    Class owner = (Class) ReflectionCache.loadClass(classId,
                                            (char) (1
                                            - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)),
                                            (ViewConfiguration.getLongPressTimeout() >> 16) + 2728);
                                    byte count = (byte) 0;
                                    byte variant = (byte) count;
                                    Object[] name = new Object[1];
                                    decodeLiteral(count, variant, (byte) (variant + 1), name);
                                    String methodName = (String) name[0];
                                    Class[] types = new Class[13];
                                    types[0] = Object.class;
                                    types[1] = Object.class;
                                    Class<Integer> intType = int.class;
                                    types[2] = intType;
                                    types[3] = Object.class;
                                    types[4] = Object.class;
                                    types[5] = intType;
                                    types[6] = Object.class;
                                    types[7] = Object.class;
                                    types[8] = intType;
                                    types[9] = Object.class;
                                    types[10] = Object.class;
                                    types[11] = intType;
                                    types[12] = Object.class;
                                    method = owner.getMethod(methodName, types);
                                    methods.put(-2029485309, method);
                                }
                                // The returned code is compared with st.firstColumn to pick one of
                                // the table rules below.
                                code = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable ex) {
                                failure = ex;
                                break decode;
                            }
                            int keyB = st.firstColumn;
                            // When the code equals firstColumn, a second helper supplies the first
                            // character's table index, and the second comes from row size and
                            // column firstColumn.
                            if ((code == keyB ? 66 : 13) != 13) {
                                int tableIndex;
                                try {
                                    Object[] args = new Object[11];
                                    args[10] = st;
                                    args[9] = (int) maxCode;
                                    args[8] = st;
                                    args[7] = (int) maxCode;
                                    args[6] = (int) maxCode;
                                    args[5] = st;
                                    args[4] = st;
                                    args[3] = (int) maxCode;
                                    args[2] = (int) maxCode;
                                    args[1] = st;
                                    args[0] = st;
                                    Object method = methods.get(1124461150);
                                    if (method == null) {
                                        Class owner = (Class) ReflectionCache.loadClass(View.MeasureSpec.getSize(0)
                                                + 53, (char) TextUtils.getOffsetBefore("", 0),
                                                1053 - (ViewConfiguration.getEdgeSlop() >> 16));
                                        byte count = (byte) 0;
                                        byte variant = (byte) count;
                                        Object[] name = new Object[1];
                                        decodeLiteral(count, variant, (byte) (variant + 2), name);
                                        String methodName = (String) name[0];
                                        Class[] types = new Class[11];
                                        types[0] = Object.class;
                                        types[1] = Object.class;
                                        Class<Integer> intType = int.class;
                                        types[2] = intType;
                                        types[3] = intType;
                                        types[4] = Object.class;
                                        types[5] = Object.class;
                                        types[6] = intType;
                                        types[7] = intType;
                                        types[8] = Object.class;
                                        types[9] = intType;
                                        types[10] = Object.class;
                                        method = owner.getMethod(methodName, types);
                                        methods.put(1124461150, method);
                                    }
                                    tableIndex = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable ex) {
                                    failure = ex;
                                    break decode;
                                }
                                // Row-major index: with maxCode 5, size 2 and firstColumn 3, ci2
                                // is 13.
                                int ci2 = st.size * maxCode + st.firstColumn;
                                int pos = st.index;
                                out2[pos] = table[tableIndex];
                                out2[pos + 1] = table[ci2];
                                int tick = cursorAlt + 39;
                                cursor = tick % 128;
                                int tickParity = tick % 2;
                            } else {
                                int posA = st.posA;
                                int size = st.size;
                                // Both characters in the same row: each column moves one to the
                                // left and wraps, so with maxCode 5, column 0 becomes (0 + 5 - 1)
                                // % 5 = 4.
                                if (posA == size) {
                                    int keyA = st.secondColumn = (st.secondColumn + maxCode - 1)
                                            % maxCode;
                                    int newKeyB = st.firstColumn = (keyB + maxCode - 1)
                                            % maxCode;
                                    int pos = st.index;
                                    out2[pos] = table[posA * maxCode + keyA];
                                    out2[pos + 1] = table[size * maxCode + newKeyB];
                                } else {
                                    // Different rows: the first character is taken from row posA
                                    // at column firstColumn and the second from row size at column
                                    // secondColumn.
                                    int ci2 = size * maxCode + st.secondColumn;
                                    int pos = st.index;
                                    out2[pos] = table[posA * maxCode
                                            + keyB];
                                    out2[pos + 1] = table[ci2];
                                }
                            }
                        }
                        // Moves to the next pair; both characters of the current pair were written
                        // above.
                        st.index += 2;
                    }
                }
                // XOR pass over every decoded character, including the odd trailing one.
                int i = 0;
                while (i < len) {
                    int step = cursorAlt + 21;
                    cursor = step % 128;
                    if ((step % 2 != 0 ? 1 : 0) != 0) {
                        out2[i] ^= 0x117f;
                        i += 45;
                        continue;
                    }
                    out2[i] ^= 0x359a;
                    i++;
                }
                out[0] = new String(out2);
                return;
            }
            // Method.invoke wraps exceptions from the target in InvocationTargetException, so the
            // cause is rethrown when present to surface the underlying error.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            // Every throwable, checked or not, leaves through rethrow, so callers need no throws
            // clause.
            throw rethrow(thrown);
        }
    }

    /**
     * Sets the byte table and offset that decodeLiteral reads; it runs before the counter reset in
     * the static block.
     */
    static void initStatics() {
        keyBytes = new byte[]{};
        keyOffset = 88;
    }

    public static Object decodeFormat(Object[] arr, int size, int key, int hash) {
        // Only the first array element is read, and it must be an EncodedPrivateKey4 or the cast
        // fails.
        EncodedPrivateKey4 holder = (EncodedPrivateKey4) arr[0];
        // The parity of stateB + 115 picks which key byte and length go to decodeString.
        int idx = stateB + 115;
        stateA = idx % 128;
        Object dec;
        if ((idx % 2 != 0 ? 1 : 0) != 0) {
            float minVolume = AudioTrack.getMinVolume();
            byte k = (byte) (105 / (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1));
            int length = 76 - Color.blue(0);
            Object[] outDec = new Object[1];
            decodeString(k, "", length, outDec);
            dec = outDec[0];
        } else {
            float minVolume = AudioTrack.getMinVolume();
            // AudioTrack.getMinVolume() returns 0.0, so the sign term is 0, giving key byte 115;
            // Color.blue(0) is 0, giving length 6.
            byte k = (byte) ((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 115);
            int length = Color.blue(0) + 6;
            Object[] outDec = new Object[1];
            decodeString(k, "", length, outDec);
            dec = outDec[0];
        }
        // Interned, so every getFormat call returns the same instance.
        return ((String) dec).intern();
    }

    // Builds a method name from the key bytes.
    private static void decodeLiteral(byte count, byte variant, int seed, Object[] out) {
        // Each output byte is the running value adjust, and after each byte the next key byte is
        // subtracted from it; the length is count * 2 + 1 and the start depends on variant and
        // seed.
        int offset = 4 - variant * 3;
        byte[] keyArr = keyBytes;
        int length = count * 2 + 1;
        int adjust = 116 - seed * 2;
        byte[] arr = new byte[length];
        int i;
        int keyPos;
        // With a null key table the start position and running value take other values; when
        // keyBytes is set, reading starts at offset.
        if (keyArr == null) {
            keyPos = offset + 1;
            i = 0;
            adjust = -length + offset;
        } else {
            i = 0;
            keyPos = offset;
        }
        while (true) {
            int next = i + 1;
            arr[i] = (byte) adjust;
            // With count 0 the length is 1, so the loop returns after writing the first byte and
            // never reads the key table.
            if (next == length) {
                // This String constructor takes a high byte of 0, so each char is its byte value
                // masked to 0 to 255.
                out[0] = new String(arr, 0);
                return;
            }
            byte delta = keyArr[keyPos];
            keyPos++;
            i = next;
            adjust = -delta + adjust;
        }
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so no cast check occurs at run time and a checked
        // throwable escapes unchanged; returning RuntimeException lets callers write throw
        // rethrow(...) to end a path.
        throw (T) thrown;
    }
}
