package com.nordarex.tsdk.crypto;

import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tagged byte container whose value is the chunks' 8-byte encodings laid end to end. encode
 * rebuilds the value from the list, and decode adds to the list from the value.
 */
public final class ChunkList extends ByteBufferBase {
    // Counters driving the opaque control-flow guards.
    private static int guardState;
    private static int guardStep = 1;
    @NotNull
    private final ArrayList<CipherKeys6> chunks;

    public ChunkList() {
        super(ServiceLocator.INSTANCE.getTags().getChunkListTag());
        this.chunks = new ArrayList();
    }

    @Override
    @NotNull
    public final byte[] encode() {
        return (byte[]) dispatch(new Object[]{this}, 1356291977, -1356291977, System.identityHashCode(this));
    }

    @NotNull
    public final ArrayList<CipherKeys6> getChunks() {
        return (ArrayList) dispatch(new Object[]{this}, 1896725172, -1896725171, System.identityHashCode(this));
    }

    @Override
    public final int decode(@Nullable byte[] inputBytes, int headerLen) {
        return ((Integer) dispatch(new Object[]{this, inputBytes, Integer.valueOf(headerLen)}, -1745655485, 1745655487, headerLen)).intValue();
    }

    // Selects the operation from the key arguments: 1 returns the chunks, 2 decodes, anything else encodes.
    public static Object dispatch(Object[] args, int i, int i1, int i2) {
        // The wrappers pass key pairs that sum to 0 for encode, 1 for chunks and 2 for decode. For
        // example, 1896725172 + -1896725171 = 1.
        int i3 = ~i;
        int i4 = ~i2;
        int i5 = ~(i3 | i1);
        int i6 = i * 398 + i1 * -396 + (~(i4 | i1) | (~(i3 | i4) | i5)) * -397 + i5 * -397
                + (~(i | ~i1) | (i2 | i5)) * 397;
        Object o;
        if (i6 != 1) {
            if (i6 != 2) {
                ChunkList chunkList = (ChunkList) args[0];
                // Every chunk is encoded afresh on each call, so changes made through getChunks
                // show up here. An empty list still sets an empty value before the base encode
                // runs.
                ArrayList encodedChunks = new ArrayList<>();
                Iterator<CipherKeys6> iterator = chunkList.chunks.iterator();
                int step = ChunkList.guardStep;
                int i7 = step & 0x39;
                int i8 = step ^ 0x39 | i7;
                int i9 = (i7 & i8) + (i8 | i7);
                ChunkList.guardState = i9 % 128;
                while (true) {
                    int i10 = i9 % 2;
                    if ((iterator.hasNext() ? 0 : 1) != 0) {
                        // The value is replaced before the base encode is called, so the base
                        // encodes this call's chunks rather than an earlier value.
                        chunkList.setValue(ByteUtils.concat(encodedChunks));
                        o = chunkList.superEncode();
                        int state = ChunkList.guardState;
                        int i11 = (state ^ 0x24) + ((state & 0x24) << 1);
                        int i12 = ~i11 + ((i11 & ~0) << 1);
                        ChunkList.guardStep = i12 % 128;
                        int i13 = i12 % 2;
                        return o;
                    }
                    int state = ChunkList.guardState;
                    int i11 = state ^ 0x77;
                    int i12 = (state & 0x77 | i11) << 1;
                    int i13 = -i11;
                    int i14 = (i12 ^ i13) + ((i12 & i13) << 1);
                    ChunkList.guardStep = i14 % 128;
                    int i15 = i14 % 2;
                    CipherKeys6 chunk = iterator.next();
                    encodedChunks.add((byte[]) CipherKeys6.dispatch(new Object[]{chunk}, -1223670117, 1223670120, System.identityHashCode(chunk)));
                    int state1 = ChunkList.guardState;
                    int i16 = state1 & 0x6d;
                    int i17 = state1 ^ 0x6d | i16;
                    i9 = (i16 & i17) + (i17 | i16);
                    ChunkList.guardStep = i9 % 128;
                }
            }
            ChunkList chunkList = (ChunkList) args[0];
            byte[] byteArray = (byte[]) args[1];
            int nLen = ((Number) args[2]).intValue();
            int i7 = nLen & ~0;
            int i8 = ~nLen;
            int i9 = (i7 | i8) & (~(i7 & ~0) & (i7 | 0xffffffff));
            int i10 = 0xe8732e54 & i9;
            int i11 = (i9 | 0xe8732e54) & ~i10;
            int i12 = i11 & i10 | i11 ^ i10;
            int i13 = (i12 | 0xffffffff) & ~(i12 & ~0) & ~0 | i12 & 0;
            int i14 = 0xe8ffefdf & i13 | ~i13 & 0x17001020;
            int i15 = i13 & 0x17001020;
            int i16 = -(-((i15 & i14 | i14 ^ i15) * -245));
            int i17 = 0x3db54596 & i16;
            int i18 = ((i16 | 0x3db54596) & ~i17) - ~(i17 << 1) - 1;
            int i19 = 0xe8732e54 & i8 | nLen & 0x178cd1ab | 0xe8732e54 & nLen;
            int i20 = i19 & ~0;
            int i21 = -(-(((~i19 | i20) & (i20 & 0 | ~i20 & ~0)) * -245));
            int i22 = (~i21 & i18 | ~i18 & i21) + ((i18 & i21) << 1);
            int i23 = 0xe8732e54 & i8 | nLen & 0x178cd1ab;
            int i24 = 0xe8732e54 & nLen;
            int i25 = i23 & i24 | i23 ^ i24;
            int i26 = i25 & ~0;
            int i27 = (~i25 | i26) & (~(i26 & ~0) & (i26 | 0xffffffff));
            int i28 = (i27 & 0x60eecddb | 0x60eecddb ^ i27) * 245;
            int i29 = i22 & i28;
            int i30 = ((i22 ^ i28 | i29) << 1) - ((i28 | i22) & ~i29);
            // The base decode fills the value first, and its return value is passed back
            // unchanged. Chunk parsing reads only the value it leaves.
            int result = chunkList.superDecode(byteArray, nLen);
            // Each chunk takes 8 bytes: two 3-byte fields, a terminal byte and an attribute byte.
            int numChunks = chunkList.getValue().length / 8;
            // Bytes past the last whole multiple of 8 are ignored. A 20-byte value gives two
            // chunks and skips the last 4.
            if (numChunks > 0) {
                int index = 0;
                int offset = 0;
                do {
                    // Adds one to index, so the loop runs exactly numChunks times.
                    index = ((index | 1) << 1) - (index ^ 1);
                    byte[] iv = new byte[3];
                    byte[] tag = new byte[3];
                    System.arraycopy(chunkList.getValue(), offset, iv, 0, 3);
                    byte[] value = chunkList.getValue();
                    int i34 = offset & ~3 | ~offset & 3;
                    int i35 = -(-((offset & 3) << 1));
                    // Start is offset + 3, so the second 3-byte field follows the first.
                    System.arraycopy(value, (i34 & i35) + (i34 | i35), tag, 0, 3);
                    int i36 = offset & 6;
                    int i37 = (offset ^ 6 | i36) << 1;
                    int i38 = -((offset | 6) & ~i36);
                    // Equals offset + 6, the terminal byte of this chunk. For the second chunk,
                    // offset 8 gives byte 14, with the attribute at 15 and the next offset at 16.
                    int i39 = (i37 & i38) + (i38 | i37);
                    Terminal tag2 = (Terminal) Terminal.Companion.dispatch(new Object[]{Byte.valueOf(chunkList.getValue()[i39])}, -1772786445,
                            1772786447, (int) System.currentTimeMillis());
                    int i40 = i39 + 2 - 1;
                    ChunkAttribute attribute = (ChunkAttribute) ChunkAttribute.Companion.dispatch(new Object[]{chunkList.getValue()[i40]}, 1787509798,
                            -1787509797, (int) System.currentTimeMillis());
                    // Adds one to i40, giving offset + 8, the start of the next chunk.
                    offset = (i40 | 1) + (i40 & 1);
                    // Parsed chunks are appended and entries already in the list are kept, so
                    // decoding twice holds both sets.
                    chunkList.chunks.add(new CipherKeys6(iv, tag, tag2, attribute));
                } while ((index >= numChunks ? 1 : 0) == 0);
            }
            int i32 = ChunkList.guardStep + 75 - 1;
            int i33 = ~i32 + ((i32 & ~0) << 1);
            ChunkList.guardState = i33 % 128;
            int i34 = i33 % 2;
            o = result;
        } else {
            o = chunkListWork(args);
        }
        return o;
    }

    private static Object chunkListWork(Object[] args) {
        ChunkList chunkList = (ChunkList) args[0];
        int state = ChunkList.guardState;
        int i = state + 13;
        guardStep = i % 128;
        int i1 = i % 2 == 0 ? 37 : 61;
        // The live list is returned, not a copy, so callers can change what encode writes.
        ArrayList<CipherKeys6> chunks = chunkList.chunks;
        // With guardState 0, both 0 + 13 and 0 + 77 are odd and the list is returned. With an odd
        // guardState both sums are even, and the code reaches throw null, which raises
        // NullPointerException.
        if (i1 != 37) {
            int i2 = (state & ~0x4d | ~state & 0x4d) - ~((state & 0x4d) << 1) - 1;
            guardStep = i2 % 128;
            if ((i2 % 2 == 0 ? 32 : 48) == 48) {
                return chunks;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private byte[] superEncode() {
        return super.encode();
    }

    private int superDecode(byte[] data, int offset) {
        return super.decode(data, offset);
    }
}
