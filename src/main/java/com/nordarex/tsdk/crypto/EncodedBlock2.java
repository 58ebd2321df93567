/*
 * Holds a key type plus two byte blocks of that type's block size, and serializes them as an
 * optional 4-byte prefix followed by block B and then block A. Instances are made only through the
 * nested Builder, whose public setters and build go through a static dispatch that picks an
 * operation from the sum of two int arguments. The constructor reads the builder's state through
 * that same dispatch, and then either splits a combined array or validates separately supplied
 * blocks. Encoding is done by buildPayload, which is reached from both encode and the outer
 * dispatch. Error messages come from a character-pair decoder whose round function and cursor step
 * are looked up by reflection and cached in InsnAssetStream.methodCache.
 */
package com.nordarex.tsdk.crypto;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * A two-part record that includes:
 * - key type reference
 * - pair of byte blocks (A/B), each of the key type's block size
 *
 * When encoded, the blocks may be preceded by a 4-byte prefix taken from the key type.
 */
public final class EncodedBlock2 extends LabeledEntry implements ByteSource5 {

    /**
     * Supplies blockSize for every length check and for encoding; the constructor throws if it is
     * null.
     */
    private final KeyType keyType;
    /**
     * Zero means buildPayload writes no prefix; otherwise it is written as the first four encoded
     * bytes.
     */
    private final int prefix;
    /**
     * Both blocks are exactly keyType.blockSize() bytes once construction succeeds.
     */
    private final byte[] bytesB;
    private final byte[] bytesA;

    /**
     * Runs first in the static initializer, before the char constants are assigned, so decodeBytes
     * sees an empty table.
     */
    static void initTable() {
        table = new byte[]{};
    }

    // Every selector yields the encoded payload.
    public static Object dispatch(Object[] args, int selector, int check, int hash) {
        // Only args[0] is used, and it must be an EncodedBlock2; selector, check and hash are
        // ignored.
        EncodedBlock2 block = (EncodedBlock2) args[0];
        return block.buildPayload();
    }

    /**
     * Payload format:
     * [4-byte prefix if non-zero] [block B] [block A]
     */
    private byte[] buildPayload() {
        // With a block size of 32, the payload is 64 bytes without a prefix and 68 bytes with one.
        int pairSize = keyType.blockSize();

        if (prefix != 0) {
            byte[] result = new byte[4 + pairSize + pairSize];
            // The first four bytes of result are reserved for the prefix, which is handed to
            // BufferCodec together with result and offset 0.
            BufferCodec.dispatch(new Object[]{prefix, result, 0}, -2091962056, 2091962068, prefix);
            int payloadOffset = 4;
            PayloadCodec.copyInto(result, bytesB, payloadOffset);
            // B fills bytes 4 to 35 and A fills bytes 36 to 67 when pairSize is 32.
            PayloadCodec.copyInto(result, bytesA, payloadOffset + pairSize);
            return result;
        }

        // Without a prefix, B starts at 0 and A starts at pairSize.
        byte[] result = new byte[pairSize + pairSize];
        PayloadCodec.copyInto(result, bytesB, 0);
        PayloadCodec.copyInto(result, bytesA, pairSize);
        return result;
    }

    /**
     * Shares buildPayload with dispatch, so both return the same layout, and each call builds a
     * fresh array.
     */
    @Override
    public byte[] encode() throws IOException {
        return buildPayload();
    }

    private EncodedBlock2(Builder builder) {
        // The superclass call must come first, so the key type reaches KeyType.dispatch before the
        // null check below runs.
        super(false, (String) KeyType.dispatch(new Object[]{builder.getKeyType()}, 1771327925, -1771327925,
                System.identityHashCode(builder.getKeyType())));
        int recompositeSize;
        keyType = builder.getKeyType();
        if (keyType == null) {
            throw new NullPointerException(decodeMessage("", 14));
        }
        recompositeSize = keyType.blockSize();

        byte[] combined = builder.getCombined();
        // A non-null combined array takes precedence, and any separately set A and B blocks are
        // ignored.
        if (combined != null) {
            // For a block size of 16, a 32-byte array gives B from bytes 0 to 15 and A from bytes
            // 16 to 31, with prefix 0.
            if (combined.length == recompositeSize + recompositeSize) {
                prefix = 0;
                bytesB = PayloadCodec.slice(combined, 0, recompositeSize);
                bytesA = PayloadCodec.slice(combined, recompositeSize, recompositeSize);
                return;
            }
            // For a block size of 16, a 36-byte array has its prefix read from bytes 0 to 3, then
            // B from 4 to 19 and A from 20 to 35. If that prefix reads as 0, a later encoding
            // drops it and comes out four bytes shorter.
            if (combined.length == 4 + recompositeSize + recompositeSize) {
                prefix = ((Integer) BufferCodec.dispatch(new Object[]{combined, 0}, 405446168, -405446160, 0)).intValue();
                bytesB = PayloadCodec.slice(combined, 4, recompositeSize);
                bytesA = PayloadCodec.slice(combined, 4 + recompositeSize, recompositeSize);
                return;
            }
            // Any other length fails; with a block size of 16, that includes 33 or 34 bytes.
            throw new IllegalArgumentException(decodeMessage("", 25));
        }

        // Without a combined array, the prefix is the key type's header value, or 0 when there is
        // no header.
        if (keyType.getHeader() != null) prefix = keyType.getHeader().getValue();
        else {
            prefix = 0;
        }

        byte[] ba = builder.getBytesB();
        // A missing B block becomes blockSize zero bytes, and a supplied one must match blockSize
        // exactly.
        if (ba != null) {
            if (ba.length == recompositeSize) bytesB = ba;
            else throw new IllegalArgumentException(decodeMessage("", 48));
        } else bytesB = new byte[recompositeSize];

        // Block A follows the same rule as block B: it defaults to zero bytes when missing and
        // must otherwise match blockSize exactly.
        byte[] bb = builder.getBytesA();
        if (bb != null) {
            if (bb.length == recompositeSize) bytesA = bb;
            else throw new IllegalArgumentException(decodeMessage("", 54));
        } else bytesA = new byte[recompositeSize];
    }

    public KeyType getKeyType() { return keyType; }

    /**
     * Hands out PayloadCodec.copyOf of the field rather than the field itself.
     */
    public byte[] getBytesA() {
        return PayloadCodec.copyOf(bytesA);
    }

    public byte[] getBytesB() {
        return PayloadCodec.copyOf(bytesB);
    }

    /**
     * These four chars feed the two half-rounds in decodeString; table is read by decodeBytes.
     */
    private static char firstRoundArg;
    private static char firstRoundKey;
    private static char secondRoundKey;
    private static char secondRoundArg;
    private static byte[] table;

    static {
        initTable();
        firstRoundArg = '\u1fbf';
        firstRoundKey = '\u392d';
        secondRoundKey = '\u4a9b';
        secondRoundArg = '\u11ce';
    }

    /**
     * Collects the decoder's result through a one-slot array and interns it.
     */
    private static String decodeMessage(String encoded, int length) {
        Object[] out = new Object[1];
        decodeString(encoded, length, out);
        return ((String) out[0]).intern();
    }

    // Decodes a string pair by pair, each pair going through 16 reflective rounds.
    private static void decodeString(String p, int count, Object[] replacements) {
        try {
            char[] keyChars = (p == null) ? null : p.toCharArray();
            char[] encoded = keyChars;
            CursorState state = new CursorState();
            char[] result = new char[encoded.length];
            // Each pass reads the chars at position and position + 1, writes the pair back to the
            // same two slots, and leaves advanceCursor to move the position on.
            for (state.position = 0; state.position < encoded.length; ) {
                char[] pair = {encoded[state.position], encoded[state.position + 1]};
                int k = 0;
                // The round constant x starts at 58224 and drops by 40503 each round, giving
                // 58224, 17721, -22782 and so on across the 16 rounds.
                for (int x = 58224; k < 16; x -= 40503) {
                    char first = pair[0];
                    // The second char is remixed from the first, and then the first from the new
                    // second. After the casts, only the low 16 bits of the long survive, so the
                    // key term is the round key XOR 0x9489.
                    pair[1] = runRound(pair[1],
                            (first + x) ^ ((first << 4) + (char) (int) (firstRoundKey ^ 0x8c7f1b8cf2d29489L)),
                            first >>> 5, firstRoundArg);
                    char second = pair[1];
                    pair[0] = runRound(pair[0],
                            (second + x) ^ ((second << 4) + (char) (int) (secondRoundKey ^ 0x8c7f1b8cf2d29489L)),
                            second >>> 5, secondRoundArg);
                    k++;
                }
                result[state.position] = pair[0];
                result[state.position + 1] = pair[1];
                advanceCursor(state);
            }
            // Only the first count decoded chars are kept in the returned string.
            replacements[0] = new String(result, 0, count);
        } catch (Throwable captured) {
            // Rethrows the failure unchanged, even a checked one, without wrapping it.
            throw sneakyThrow(captured);
        }
    }

    // The round function is loaded reflectively once and cached.
    private static char runRound(int value, int mixed, int shifted, int roundArg) throws Throwable {
        try {
            Map methods = InsnAssetStream.methodCache;
            // The round method is cached under this key in the shared map, so the class load and
            // method lookup happen only when the entry is absent. It is invoked with a null
            // target, so it must be a static method taking four ints and returning a char.
            Object method = methods.get(278554171);
            if (method == null) {
                Class owner = (Class) InsnAssetStream.loadClass(43, (char) 52893, 339);
                method = owner.getMethod("", int.class, int.class, int.class, int.class);
                methods.put(278554171, method);
            }
            return (Character) ((Method) method).invoke(null, value, mixed, shifted, roundArg);
        } catch (Throwable e) {
            // Any exception that has a cause is unwrapped, so callers see the exception thrown
            // inside the invoked method instead of the reflective wrapper.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw cause;
            }
            throw e;
        }
    }

    // Moves the cursor to the next pair through a reflectively loaded method.
    private static void advanceCursor(CursorState state) throws Throwable {
        try {
            Map methods = InsnAssetStream.methodCache;
            // Cached under its own key; the method name is built by decodeBytes, and the state is
            // passed as both Object arguments.
            Object method = methods.get(575768547);
            if (method == null) {
                Class owner = (Class) InsnAssetStream.loadClass(39, (char) 0, 1740);
                Object[] names = new Object[1];
                decodeBytes((byte) 0, (short) 0, 0, names);
                method = owner.getMethod((String) names[0], Object.class, Object.class);
                methods.put(575768547, method);
            }
            ((Method) method).invoke(null, state, state);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
                throw cause;
            }
            throw e;
        }
    }

    /**
     * The unchecked cast lets any Throwable escape as T. The method never returns normally, and
     * its RuntimeException return type only lets callers write a throw statement.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable captured) throws T {
        throw (T) captured;
    }

    private static void decodeBytes(byte skip, short startVal, int count, Object[] replacements) {
        byte[] src = table;
        // The first output byte is startVal * 4 + 110. Each later byte subtracts the next table
        // byte from the running value, reading from index skip * 3 + 4.
        int value = startVal * 4 + 110;
        int cursor = count * 4;
        byte[] result = new byte[cursor + 1];
        int index = 0;
        int srcIdx = skip * 3 + 4;
        if (src == null) {
            value = value - srcIdx;
            srcIdx++;
        }
        while (true) {
            result[index] = (byte) value;
            if (index == cursor) break;
            byte currentByte = src[srcIdx++];
            index++;
            value = value + (-currentByte);
        }
        // The hibyte constructor maps each byte to a char with high byte 0, so each char equals
        // the byte's unsigned value.
        replacements[0] = new String(result, 0);
    }

    /**
     * Fluent builder for {@link EncodedBlock2}.
     *
     * <p>The <strong>key type</strong> supplies the block size; supply <em>either</em>
     * a combined byte array via {@link #setCombined(byte[])} <em>or</em> the two blocks
     * via {@link #setBytesA(byte[])}/{@link #setBytesB(byte[])}. A combined array takes precedence.
     * {@link #build()} returns the fully-constructed block.</p>
     */
    public static final class Builder {

        /**
         * A null key type is accepted here and is rejected only when build constructs the block.
         */
        private final KeyType keyType;
        /**
         * Null means the part was not supplied; the constructor then falls back as described
         * there.
         */
        private byte[] bytesB = null;
        private byte[] bytesA = null;
        private byte[] combined = null;

        // The selector pair sums to the operation index.
        public static Object dispatch(Object[] args, int selector, int check, int hash) {
            Object result;
            // The sums are: setBytesB 1, build 2, getCombined 3, getBytesA 4, getKeyType 5,
            // setBytesA 6 and getBytesB 7. setCombined sums to 0 and, like any other unmatched
            // value, lands in the default branch.
            switch (selector + check) {
                case 1:
                    result = handleSetBytesB(args);
                    break;
                case 2:
                    result = handleBuild(args);
                    break;
                case 3:
                    result = handleGetCombined(args);
                    break;
                case 4:
                    result = handleGetBytesA(args);
                    break;
                case 5:
                    result = handleGetKeyType(args);
                    break;
                case 6:
                    result = handleSetBytesA(args);
                    break;
                case 7:
                    result = handleGetBytesB(args);
                    break;
                default:
                    result = handleSetCombined(args);
                    break;
            }
            return result;
        }

        public Builder(KeyType keyType) { this.keyType = keyType; }

        private static Object handleGetBytesB(Object[] args) {
            Builder builder = (Builder) args[0];
            return builder.bytesB;
        }

        private static Object handleSetBytesA(Object[] args) {
            Builder builder = (Builder) args[0];
            byte[] bytes = (byte[]) args[1];
            // Setting again replaces the earlier array, and the builder is returned for chaining.
            builder.bytesA = PayloadCodec.copyOf(bytes);
            return builder;
        }

        private static Object handleGetKeyType(Object[] args) {
            Builder builder = (Builder) args[0];
            return builder.keyType;
        }

        private static Object handleGetBytesA(Object[] args) {
            Builder builder = (Builder) args[0];
            return builder.bytesA;
        }

        private static Object handleGetCombined(Object[] args) {
            Builder builder = (Builder) args[0];
            return builder.combined;
        }

        private static Object handleBuild(Object[] args) {
            Builder builder = (Builder) args[0];
            // Each build makes a new block from the builder's current state, so the builder can be
            // changed and built again.
            return new EncodedBlock2(builder);
        }

        private static Object handleSetBytesB(Object[] args) {
            Builder builder = (Builder) args[0];
            byte[] bytes = (byte[]) args[1];
            builder.bytesB = PayloadCodec.copyOf(bytes);
            return builder;
        }

        private static Object handleSetCombined(Object[] args) {
            Builder builder = (Builder) args[0];
            byte[] bytes = (byte[]) args[1];
            // Only the most recent combined array is kept.
            builder.combined = PayloadCodec.copyOf(bytes);
            return builder;
        }

        /**
         * For example, -2143784844 + 2143784844 = 0, which takes the default branch.
         */
        public Builder setCombined(byte[] ba) { return (Builder) dispatch(new Object[] {this, ba}, -2143784844, 2143784844, System.identityHashCode(this)); }
        public Builder setBytesA(byte[] ba) { return (Builder) dispatch(new Object[] {this, ba}, 141709931, -141709925, System.identityHashCode(this)); }
        public Builder setBytesB(byte[] ba) { return (Builder) dispatch(new Object[] {this, ba}, 1327850199, -1327850198, System.identityHashCode(this)); }

        /**
         * These getters are used only by the EncodedBlock2 constructor; the time-based hash
         * argument is ignored by dispatch.
         */
        private byte[] getBytesA() { return (byte[]) dispatch(new Object[] {this}, 917137671, -917137667, (int)System.currentTimeMillis()); }
        private byte[] getCombined() { return (byte[]) dispatch(new Object[] {this}, -475906871, 475906874, (int)System.currentTimeMillis()); }
        private byte[] getBytesB() { return (byte[]) dispatch(new Object[] {this}, 1321398068, -1321398061, (int)System.currentTimeMillis()); }
        private KeyType getKeyType() { return (KeyType) dispatch(new Object[] {this}, 1413704161, -1413704156, (int)System.currentTimeMillis()); }

        /** Validates inputs and constructs the final {@link EncodedBlock2}. */
        public EncodedBlock2 build() { return (EncodedBlock2) dispatch(new Object[] {this}, -871779453, 871779455, System.identityHashCode(this)); }
    }
}
