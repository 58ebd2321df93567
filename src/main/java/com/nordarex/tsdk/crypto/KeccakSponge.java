/*
 * Implements a Keccak-f[1600] sponge that buffers input bytes up to one rate-sized block, XORs
 * each full block into a 25-lane state and permutes it, then pads and squeezes output bytes from
 * the permuted state. The static dispatch method carries two operations, selected by its integer
 * keys: re-initialising the sponge for a given rate, and applying the final padding before
 * squeezing. Writes go through absorbByte or absorbBytes, which throw once finished is set or when
 * bitPos is off a byte boundary. read squeezes bitLength bits and then calls reset, so one
 * instance can hash repeatedly; error texts and the name prefix come from decodeString.
 */
package com.nordarex.tsdk.crypto;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

public class KeccakSponge implements Encoder {

    private static final int LANE_BITS = 64;
    private static final int STATE_BITS = 1600;
    private static final int ROUNDS = 24;
    private static final long[] ROUND_CONSTANTS;

    /**
     * Byte deltas read by decodeName; set by initNameBytes during class initialisation.
     */
    private static byte[] nameBytes;

    /**
     * Mixing keys used only by decodeString; assigned in initKeys.
     */
    private static char keyA;
    private static char keyB;
    private static char keyC;
    private static char keyD;

    protected final DigestConfig config;
    /**
     * Twenty-five 64-bit lanes, indexed as x + 5*y, giving the 1600-bit Keccak state.
     */
    private final long[] state = new long[STATE_BITS / LANE_BITS];
    /**
     * Holds one rate block; 192 bytes covers the largest accepted rate, 1344 bits (168 bytes) for
     * a 128-bit output.
     */
    private final byte[] buffer = new byte[192];
    /**
     * While absorbing, the number of bits buffered in the current block; while squeezing, the
     * number of bits of buffer not yet handed out.
     */
    private int bitPos;
    /**
     * Rate in bits, always a multiple of 64 below 1600 once dispatch accepts it.
     */
    private int rateBits;
    protected boolean finished;
    /**
     * Output size in bits; dispatch derives it as (1600 - rate) / 2, which gives back the
     * outputBits passed to setRate.
     */
    protected int bitLength;

    static {
        // Runs before the round constants are built so that the keys and name bytes are in place
        // before any decodeString call.
        initNameBytes();
        initKeys();
        // The Keccak-f[1600] round constants (FIPS 202)
        ROUND_CONSTANTS = new long[]{
                0x0000000000000001L, 0x0000000000008082L, 0x800000000000808aL, 0x8000000080008000L,
                0x000000000000808bL, 0x0000000080000001L, 0x8000000080008081L, 0x8000000000008009L,
                0x000000000000008aL, 0x0000000000000088L, 0x0000000080008009L, 0x000000008000000aL,
                0x000000008000808bL, 0x800000000000008bL, 0x8000000000008089L, 0x8000000000008003L,
                0x8000000000008002L, 0x8000000000000080L, 0x000000000000800aL, 0x800000008000000aL,
                0x8000000080008081L, 0x8000000000008080L, 0x0000000080000001L, 0x8000000080008008L};
    }

    /**
     * setRate must run first, because createState reads capacity(), which depends on the bitLength
     * that setRate stores.
     */
    public KeccakSponge(int outputBits, DigestConfig config) {
        this.config = config;
        setRate(outputBits);
        createState();
        CryptoUtil.check();
    }

    /**
     * 288 output bits gives rate 1600 - 576 = 1024 bits, that is 16 lanes.
     */
    public KeccakSponge() {
        this(288, DigestConfig.DEFAULT);
    }

    /**
     * capacity() << 3 is the output size in bits, for example 32 bytes becoming 256 for a 256-bit
     * sponge.
     */
    protected DigestState createState() {
        int bits = capacity() << 3;
        return (DigestState) DigestFactory.dispatch(new Object[]{this, bits, config}, -736972971, 736972971, bits);
    }

    /**
     * Accepts only the six listed output sizes and throws IllegalArgumentException for anything
     * else.
     */
    private void setRate(int outputBits) {
        if (outputBits != 128 && outputBits != 224 && outputBits != 256 && outputBits != 288
                && outputBits != 384 && outputBits != 512) {
            Object[] decoded = new Object[1];
            decodeString("", 57, decoded);
            throw new IllegalArgumentException(((String) decoded[0]).intern());
        }
        // Rate is the state size minus twice the output size, for example 1600 - 512 = 1088 bits
        // for 256.
        int rate = STATE_BITS - (outputBits << 1);
        dispatch(new Object[]{this, rate}, 1155847213, -1155847213, rate);
    }

    /**
     * Selects the operation from the three keys: one combination pads the queue and switches
     * to squeezing, any other re-initialises the sponge with {@code args[1]} as the rate in bits.
     */
    public static Object dispatch(Object[] args, int key1, int key2, int key3) {
        // The mixed expression below reduces bit by bit to key1 + key2, so padding runs only when
        // the keys sum to 1 (-1694903954 + 1694903955), while setRate's keys sum to 0 and take the
        // reset branch.
        int notKey2 = ~key2;
        int notKey3 = ~key3;
        int notKey1 = ~key1;
        int notKey1OrKey2 = ~(key1 | key2);
        if (key1 * 371 + key2 * 371 + (~(notKey2 | notKey3) | ~(notKey1 | key3)) * -370
                + (~(key3 | notKey2) | ~(notKey3 | notKey1) | notKey1OrKey2) * -370 + notKey1OrKey2 * 370
                != 1) {
            KeccakSponge sponge = (KeccakSponge) args[0];
            int rate = ((Number) args[1]).intValue();
            // Rates that are zero or negative, at least 1600 bits, or not whole lanes are rejected
            // with IllegalStateException.
            if (rate > 0 && rate < STATE_BITS && rate % LANE_BITS == 0) {
                sponge.rateBits = rate;
                Arrays.fill(sponge.state, 0L);
                ByteArrays.clear(sponge.buffer);
                sponge.bitPos = 0;
                sponge.finished = false;
                // For example rate 1088 gives (1600 - 1088) / 2 = 256.
                sponge.bitLength = (STATE_BITS - rate) / 2;
                return null;
            }
            Object[] decoded = new Object[1];
            decodeString("", 18, decoded);
            throw new IllegalStateException(((String) decoded[0]).intern());
        }
        // Padding: a 1 bit right after the last absorbed bit, zeros, then a 1 bit at the last rate
        // bit, bit order within each byte going from low to high.
        KeccakSponge sponge = (KeccakSponge) args[0];
        byte[] buffer = sponge.buffer;
        int bitPos = sponge.bitPos;
        buffer[bitPos >>> 3] |= (byte) (1 << (bitPos & 7));
        bitPos++;
        sponge.bitPos = bitPos;
        // If the first pad bit did not complete the block, the buffered lanes are XORed in without
        // permuting; extractBlock permutes before its first read.
        if (bitPos != sponge.rateBits) {
            int fullLanes = bitPos >>> 6;
            int partialBits = bitPos & 0x3f;
            int offset = 0;
            for (int i = 0; i < fullLanes; i++) {
                sponge.state[i] ^= ((Long) BufferCodec.dispatch(new Object[]{sponge.buffer, offset},
                        -1076236622, 1076236632, offset)).longValue();
                offset += 8;
            }
            // Only the low partialBits bits of the last lane are buffered data, so the mask keeps
            // bits beyond bitPos out of the state.
            if (partialBits > 0) {
                sponge.state[fullLanes] ^= (1L << partialBits) - 1L
                        & ((Long) BufferCodec.dispatch(new Object[]{sponge.buffer, offset},
                        -1076236622, 1076236632, offset)).longValue();
            }
        } else {
            // The first pad bit filled the block exactly, so it is absorbed and permuted, and the
            // closing 1 bit lands in the next block.
            sponge.xorBlock(buffer, 0);
        }
        // Final pad bit: the top bit of the lane that holds bit rateBits - 1, for example lane 16
        // when the rate is 1088.
        sponge.state[sponge.rateBits - 1 >>> 6] ^= 0x8000000000000000L;
        sponge.bitPos = 0;
        // bitPos 0 with finished set makes squeeze permute and extract a fresh block on its first
        // pass.
        sponge.finished = true;
        return null;
    }

    private void initSponge(int rate) {
        dispatch(new Object[]{this, rate}, 1155847213, -1155847213, rate);
    }

    private void padAndSwitchToSqueezing() {
        dispatch(new Object[]{this}, -1694903954, 1694903955, System.identityHashCode(this));
    }

    /**
     * The rate in bytes, for example 1088 / 8 = 136 for a 256-bit output.
     */
    @Override
    public final int getByteLength() {
        return rateBits / 8;
    }

    /**
     * Re-initialises with the current output size, which clears the state and buffer and clears
     * finished.
     */
    @Override
    public final void reset() {
        setRate(bitLength);
    }

    /**
     * Each step takes two chars, runs 16 rounds that feed each half through a reflectively loaded
     * four-int method keyed by keyA to keyD, stores the pair and advances the cursor; the key
     * needs an even length.
     */
    private static void decodeString(String key, int length, Object[] out) {
        try {
            char[] encoded = (key != null) ? key.toCharArray() : null;
            Cursor cursor = new Cursor();
            char[] conversion = new char[encoded.length];
            cursor.pos = 0;
            char[] block = new char[2];
            while (cursor.pos < encoded.length) {
                int pos = cursor.pos;
                block[0] = encoded[pos];
                block[1] = encoded[pos + 1];
                // Round counter fed into both halves; it drops by 40503 after each of the 16
                // rounds.
                int saved = 58224;
                try {
                    Map methodCache = ReflectionCache.methodCache;
                    for (int index = 0; index < 16; index++) {
                        char c0 = block[0];
                        int mixed = c0 + saved ^ (c0 << 4) + (char) (int) (keyA ^ 0x8c7f1b8cf2d29489L);
                        Object method = methodCache.get(278554171);
                        if (method == null) {
                            Class<?> type = (Class<?>) ReflectionCache.loadClass(43, (char) 52893, 339);
                            method = type.getMethod("", int.class, int.class, int.class, int.class);
                            methodCache.put(278554171, method);
                        }
                        block[1] = (Character) ((Method) method).invoke(null,
                                new Object[]{(int) block[1], mixed, c0 >>> 5, (int) keyC});

                        char c1 = block[1];
                        mixed = c1 + saved ^ (c1 << 4) + (char) (int) (keyB ^ 0x8c7f1b8cf2d29489L);
                        method = methodCache.get(278554171);
                        if (method == null) {
                            Class<?> type = (Class<?>) ReflectionCache.loadClass(43, (char) 52893, 339);
                            method = type.getMethod("", int.class, int.class, int.class, int.class);
                            methodCache.put(278554171, method);
                        }
                        block[0] = (Character) ((Method) method).invoke(null,
                                new Object[]{(int) block[0], mixed, c1 >>> 5, (int) keyD});
                        saved -= 40503;
                    }
                    conversion[pos] = block[0];
                    conversion[pos + 1] = block[1];

                    // moves the cursor on to the next pair of characters
                    Object advance = methodCache.get(575768547);
                    if (advance == null) {
                        Class<?> type = (Class<?>) ReflectionCache.loadClass(39, (char) 0, 1740);
                        Object[] name = new Object[1];
                        decodeName((short) 0, 0, (byte) 0, name);
                        advance = type.getMethod((String) name[0], Object.class, Object.class);
                        methodCache.put(575768547, advance);
                    }
                    ((Method) advance).invoke(null, new Object[]{cursor, cursor});
                } catch (Throwable e) {
                    // Reflective calls wrap the target's exception, so the cause is rethrown when
                    // present.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            // Only the first length chars of the result are kept.
            out[0] = new String(conversion, 0, length);
        } catch (Throwable thrown) {
            // sneakyThrow rethrows checked exceptions without a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds size = 1 - 3 * lengthKey bytes, the first being 110 - 2 * seed and each later one
     * adding the next byte of nameBytes; new String(byte[], 0) widens each byte to a char with a
     * zero high byte.
     */
    private static void decodeName(short seed, int offset, byte lengthKey, Object[] out) {
        int index = offset * 2 + 4;
        byte[] data = nameBytes;
        int value = 110 - seed * 2;
        int size = 1 - lengthKey * 3;
        byte[] result = new byte[size];
        int count = 0;
        // With no name bytes the starting value and read position shift.
        if (data == null) {
            value = index + size;
            index++;
        }
        while (true) {
            int next = count + 1;
            result[count] = (byte) value;
            if (next == size) {
                out[0] = new String(result, 0);
                return;
            }
            value += data[index];
            index++;
            count = next;
        }
    }

    private static void initNameBytes() {
        nameBytes = new byte[]{};
    }

    private static void initKeys() {
        keyC = '\u7fce';
        keyA = '\uc637';
        keyB = '\ucbe2';
        keyD = '\u8caf';
    }

    /**
     * The cast to T is erased, so any Throwable passes without a checked-exception declaration;
     * the RuntimeException return type lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Permutes, then passes the state, the lane count and the buffer to BufferCodec.dispatch;
     * squeeze then copies output out of buffer.
     */
    private void extractBlock() {
        keccakF();
        int lanes = rateBits >>> 6;
        BufferCodec.dispatch(new Object[]{state, lanes, buffer, 0}, 1693539507, -1693539504, lanes);
        // Marks a full rate block as unread.
        bitPos = rateBits;
    }

    /**
     * XORs rateBits / 64 lanes of eight bytes each from input at offset into the state and
     * permutes, for example 17 lanes (136 bytes) at rate 1088.
     */
    private void xorBlock(byte[] input, int offset) {
        int limit = rateBits >>> 6;
        for (int i = 0; i < limit; i++) {
            long val = ((Long) BufferCodec.dispatch(new Object[]{input, offset}, -1076236622, 1076236632,
                    offset)).longValue();
            state[i] ^= val;
            offset += 8;
        }
        keccakF();
    }

    /**
     * Pads once if not yet finished, then hands out bitLength bits block by block; bitLength here
     * is the parameter, not the field.
     */
    protected final void squeeze(byte[] data, int offset, long bitLength) {
        if (!finished) {
            dispatch(new Object[]{this}, -1694903954, 1694903955, System.identityHashCode(this));
        }

        // Only whole bytes can be squeezed; any other length throws IllegalStateException.
        if (bitLength % 8 != 0) {
            retCheck(32);
        }

        for (long processed = 0; processed < bitLength; ) {
            if (bitPos == 0) {
                extractBlock();
            }

            long remaining = bitLength - processed;
            // Takes what is left in the block or what is still needed, whichever is smaller; for
            // 256 bits at rate 1088, one 1088-bit block supplies all 256.
            int chunk = (int) Math.min(bitPos, remaining);

            // Unread bits sit at the end of the block, so the next unread bit is at rateBits -
            // bitPos.
            int start = rateBits - bitPos;
            int byteChunk = chunk / 8;
            int byteOffset = start / 8;

            System.arraycopy(buffer, byteOffset, data, offset + (int) (processed / 8), byteChunk);

            bitPos -= chunk;
            processed += chunk;
        }
    }

    /**
     * Throws IllegalStateException with the message of the given decoded length.
     */
    private static void retCheck(int i) {
        Object[] deObfufucatedString = new Object[1];
        decodeString("", i, deObfufucatedString);
        throw new IllegalStateException(((String) deObfufucatedString[0]).intern());
    }


    /**
     * Writes the low bitCount bits of val (1 to 7) into the byte at bitPos and advances; for
     * example putBits(5, 3) at bitPos 16 stores 0x05 and leaves bitPos at 19.
     */
    protected final void putBits(int val, int bitCount) {
        if (bitCount <= 0 || bitCount > 7) {
            Object[] decoded = new Object[1];
            decodeString("", 34, decoded);
            throw new IllegalArgumentException(((String) decoded[0]).intern());
        }
        // Must start on a byte boundary; afterwards bitPos is unaligned, so further writes throw
        // and only padding follows.
        if (bitPos % 8 != 0) {
            retCheck(39);
        }
        if (finished) {
            retCheck(33);
        }

        buffer[bitPos >>> 3] = (byte) (val & ((1 << bitCount) - 1));
        bitPos += bitCount;
    }

    /**
     * Stores one byte and absorbs the block as soon as it fills.
     */
    private void absorbByte(byte data) {
        if (bitPos % 8 != 0) {
            retCheck(39);
        }
        if (finished) {
            retCheck(33);
        }

        buffer[bitPos >>> 3] = data;
        bitPos += 8;

        if (bitPos == rateBits) {
            xorBlock(buffer, 0);
            bitPos = 0;
        }
    }

    /**
     * Fills the partial block, then absorbs whole blocks straight from input, then buffers the
     * tail; for example at rate 1088 with 10 bytes buffered, 300 bytes give 126 to finish the
     * block, one direct 136-byte block and 38 buffered.
     */
    private void absorbBytes(final byte[] input, int inputOffset, int length) {
        int bitOffset = bitPos & 7;
        if (bitOffset != 0) {
            retCheck(39);
        }
        if (finished) {
            retCheck(33);
        }

        int blockByteOffset = bitPos >>> 3;
        int blockSize = rateBits >>> 3;

        int bytesToFill = blockSize - blockByteOffset;
        int bytesAvailable = length;

        // Not enough to finish the block: just buffer the bytes and return.
        if (bytesAvailable < bytesToFill) {
            System.arraycopy(input, inputOffset, buffer, blockByteOffset, bytesAvailable);
            bitPos += bytesAvailable << 3;
            return;
        }

        // An empty buffer skips straight to direct absorption, so no copy is made when the input
        // starts on a block boundary.
        if (blockByteOffset > 0) {
            System.arraycopy(input, inputOffset, buffer, blockByteOffset, bytesToFill);
            xorBlock(buffer, 0);
            inputOffset += bytesToFill;
            bytesAvailable -= bytesToFill;
        }

        while (bytesAvailable >= blockSize) {
            xorBlock(input, inputOffset);
            inputOffset += blockSize;
            bytesAvailable -= blockSize;
        }

        // The remainder is shorter than a block, so it starts a new buffer at offset 0.
        System.arraycopy(input, inputOffset, buffer, 0, bytesAvailable);
        bitPos = bytesAvailable << 3;
    }

    @Override
    public final void writeByte(byte input) {
        absorbByte(input);
    }

    @Override
    public final void write(byte[] input, int offset, int length) {
        absorbBytes(input, offset, length);
    }

    /**
     * Writes capacity() bytes at output[offset], resets for reuse, and returns that count.
     */
    @Override
    public int read(byte[] output, int offset) {
        squeeze(output, offset, bitLength);
        reset();
        return capacity();
    }

    /**
     * Output size in bytes, bitLength / 8.
     */
    @Override
    public int capacity() {
        return bitLength / 8;
    }

    /**
     * Keccak-f[1600]: 24 rounds of theta, rho, pi, chi and iota on local copies of the lanes,
     * which are written back at the end.
     */
    private void keccakF() {
        long s00 = state[0], s01 = state[1], s02 = state[2], s03 = state[3], s04 = state[4];
        long s05 = state[5], s06 = state[6], s07 = state[7], s08 = state[8], s09 = state[9];
        long s10 = state[10], s11 = state[11], s12 = state[12], s13 = state[13], s14 = state[14];
        long s15 = state[15], s16 = state[16], s17 = state[17], s18 = state[18], s19 = state[19];
        long s20 = state[20], s21 = state[21], s22 = state[22], s23 = state[23], s24 = state[24];

        for (int round = 0; round < ROUNDS; ++round) {
            // Theta: parity of each column x across its five rows.
            long C0 = s00 ^ s05 ^ s10 ^ s15 ^ s20;
            long C1 = s01 ^ s06 ^ s11 ^ s16 ^ s21;
            long C2 = s02 ^ s07 ^ s12 ^ s17 ^ s22;
            long C3 = s03 ^ s08 ^ s13 ^ s18 ^ s23;
            long C4 = s04 ^ s09 ^ s14 ^ s19 ^ s24;

            // Each column is XORed with its left neighbour's parity and the right neighbour's
            // parity rotated by one.
            long D0 = C4 ^ Long.rotateLeft(C1, 1);
            long D1 = C0 ^ Long.rotateLeft(C2, 1);
            long D2 = C1 ^ Long.rotateLeft(C3, 1);
            long D3 = C2 ^ Long.rotateLeft(C4, 1);
            long D4 = C3 ^ Long.rotateLeft(C0, 1);

            s00 ^= D0;
            s05 ^= D0;
            s10 ^= D0;
            s15 ^= D0;
            s20 ^= D0;

            s01 ^= D1;
            s06 ^= D1;
            s11 ^= D1;
            s16 ^= D1;
            s21 ^= D1;

            s02 ^= D2;
            s07 ^= D2;
            s12 ^= D2;
            s17 ^= D2;
            s22 ^= D2;

            s03 ^= D3;
            s08 ^= D3;
            s13 ^= D3;
            s18 ^= D3;
            s23 ^= D3;

            s04 ^= D4;
            s09 ^= D4;
            s14 ^= D4;
            s19 ^= D4;
            s24 ^= D4;

            // each lane rotated, named after the lane it comes from
            long r01 = Long.rotateLeft(s01, 1);
            long r02 = Long.rotateLeft(s02, 62);
            long r03 = Long.rotateLeft(s03, 28);
            long r04 = Long.rotateLeft(s04, 27);
            long r05 = Long.rotateLeft(s05, 36);
            long r06 = Long.rotateLeft(s06, 44);
            long r07 = Long.rotateLeft(s07, 6);
            long r08 = Long.rotateLeft(s08, 55);
            long r09 = Long.rotateLeft(s09, 20);
            long r10 = Long.rotateLeft(s10, 3);
            long r11 = Long.rotateLeft(s11, 10);
            long r12 = Long.rotateLeft(s12, 43);
            long r13 = Long.rotateLeft(s13, 25);
            long r14 = Long.rotateLeft(s14, 39);
            long r15 = Long.rotateLeft(s15, 41);
            long r16 = Long.rotateLeft(s16, 45);
            long r17 = Long.rotateLeft(s17, 15);
            long r18 = Long.rotateLeft(s18, 21);
            long r19 = Long.rotateLeft(s19, 8);
            long r20 = Long.rotateLeft(s20, 18);
            long r21 = Long.rotateLeft(s21, 2);
            long r22 = Long.rotateLeft(s22, 61);
            long r23 = Long.rotateLeft(s23, 56);
            long r24 = Long.rotateLeft(s24, 14);

            // Chi combined with pi: each output lane is a ^ (~b & c) over three rotated lanes of
            // the same new row; lane 0 has rotation 0, so s00 is used unrotated.
            s01 = r06 ^ ~r12 & r18;
            s02 = r12 ^ ~r18 & r24;
            s03 = r18 ^ ~r24 & s00;
            s04 = r24 ^ ~s00 & r06;
            // s00 is replaced last because the three lines above still read its old value; iota
            // XORs the round constant into this lane only.
            s00 = s00 ^ ~r06 & r12 ^ roundConstant(round);

            s05 = r03 ^ ~r09 & r10;
            s06 = r09 ^ ~r10 & r16;
            s07 = r10 ^ ~r16 & r22;
            s08 = r16 ^ ~r22 & r03;
            s09 = r22 ^ ~r03 & r09;

            s10 = r01 ^ ~r07 & r13;
            s11 = r07 ^ ~r13 & r19;
            s12 = r13 ^ ~r19 & r20;
            s13 = r19 ^ ~r20 & r01;
            s14 = r20 ^ ~r01 & r07;

            s15 = r04 ^ ~r05 & r11;
            s16 = r05 ^ ~r11 & r17;
            s17 = r11 ^ ~r17 & r23;
            s18 = r17 ^ ~r23 & r04;
            s19 = r23 ^ ~r04 & r05;

            s20 = r02 ^ ~r08 & r14;
            s21 = r08 ^ ~r14 & r15;
            s22 = r14 ^ ~r15 & r21;
            s23 = r15 ^ ~r21 & r02;
            s24 = r21 ^ ~r02 & r08;
        }

        // Writes back all 25 lanes so the next absorb or extract sees the permuted state.
        state[0] = s00;
        state[1] = s01;
        state[2] = s02;
        state[3] = s03;
        state[4] = s04;
        state[5] = s05;
        state[6] = s06;
        state[7] = s07;
        state[8] = s08;
        state[9] = s09;
        state[10] = s10;
        state[11] = s11;
        state[12] = s12;
        state[13] = s13;
        state[14] = s14;
        state[15] = s15;
        state[16] = s16;
        state[17] = s17;
        state[18] = s18;
        state[19] = s19;
        state[20] = s20;
        state[21] = s21;
        state[22] = s22;
        state[23] = s23;
        state[24] = s24;
    }

    /**
     * r ranges over 0 to 23, one constant per round.
     */
    private static long roundConstant(int r) {
        return ROUND_CONSTANTS[r];
    }

    /**
     * A decoded prefix followed by the output size in bits.
     */
    @Override
    public String name() {
        Object[] decoded = new Object[1];
        decodeString("", 7, decoded);
        return new StringBuilder()
                .append(((String) decoded[0]).intern())
                .append(bitLength)
                .toString();
    }

}
