/*
 * Reads and writes a tagged record made of two keys followed by a list of blocks, building on
 * BaseDecoder's buffer. Each of decode, encode, isReady, getBlocks, getRightKey and getLeftKey
 * calls the static dispatch, which chooses an action from the sum of its two int keys. decode
 * fills leftKey, rightKey and blocks from the decoded buffer, and encode rebuilds the buffer from
 * those same fields.
 */
package com.nordarex.tsdk.crypto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BlockCipher3 extends BaseDecoder {
    @NotNull
    private final List<DetailsParams> blocks = new ArrayList<DetailsParams>();

    private long leftKey;

    private long rightKey;

    private boolean ready = true;

    public BlockCipher3() {
        super(Tags.blockCipher3().getValue());
    }

    /**
     * Routes a call by the sum of the two keys; the last argument is not used.
     */
    public static Object dispatch(Object[] args, int key1, int key2, int seed) {
        BlockCipher3 self = (BlockCipher3) args[0];
        // A sum of 1 returns ready, 2 leftKey, 3 rightKey, 4 runs writeBlocks and 5 runs
        // readBlocks; any other sum, such as the 0 from getBlocks, returns the live blocks list
        // itself.
        switch (key1 + key2) {
            case 1:
                return self.ready;
            case 2:
                return self.leftKey;
            case 3:
                return self.rightKey;
            case 4:
                return self.writeBlocks();
            case 5:
                return self.readBlocks((byte[]) args[1], ((Number) args[2]).intValue());
            default:
                return self.blocks;
        }
    }

    // Reads two 4-byte keys followed by the blocks; an odd-length remainder marks the data as not ready.
    @SuppressWarnings("unchecked")
    private int readBlocks(byte[] data, int offset) {
        // Clearing first stops a repeated decode from appending to the blocks left by the previous
        // one.
        blocks.clear();
        int result = super.decode(data, offset);
        byte[] leftBytes = new byte[4];
        byte[] rightBytes = new byte[4];
        // The buffer must hold at least 8 bytes, because a shorter one makes arraycopy throw.
        System.arraycopy(getBuffer(), 0, leftBytes, 0, 4);
        System.arraycopy(getBuffer(), 4, rightBytes, 0, 4);
        leftKey = ByteUtils.toLong(leftBytes);
        rightKey = ByteUtils.toLong(rightBytes);
        // The range is inclusive, so a 12-byte buffer gives bytes 8 to 11. An 8-byte buffer gives
        // the empty range 8..7, and its length of 0 counts as even.
        byte[] rest = ArraysKt.sliceArray(getBuffer(), new IntRange(8, ArraysKt.getIndices(getBuffer()).getLast()));
        if (rest.length % 2 != 0) {
            // No blocks are built in this branch, so blocks stays empty after the earlier clear.
            ready = false;
        } else {
            // Each byte array the codec yields for rest becomes one DetailsParams, in order.
            Iterable<byte[]> parts = (List<byte[]>) ContextMenuCodec.dispatch(new Object[]{rest}, -1719270397,
                    1719270398, (int) System.currentTimeMillis());
            Collection<DetailsParams> mapped = new ArrayList<DetailsParams>(CollectionsKt.collectionSizeOrDefault(parts, 10));
            for (byte[] part : parts) {
                mapped.add(new DetailsParams(part));
            }
            blocks.addAll(mapped);
        }
        return result;
    }

    // Writes both keys and all blocks back into the data before encoding it.
    private byte[] writeBlocks() {
        List<byte[]> parts = new ArrayList<byte[]>();
        // The left key goes before the right key, matching the order readBlocks reads them from
        // bytes 0 and 4.
        parts.add((byte[]) ContextMenuCodec.dispatch(new Object[]{Long.valueOf(leftKey), Integer.valueOf(6)},
                -1326837538, 1326837540, 6));
        parts.add((byte[]) ContextMenuCodec.dispatch(new Object[]{Long.valueOf(rightKey), Integer.valueOf(6)},
                -1326837538, 1326837540, 6));
        for (DetailsParams block : blocks) {
            parts.add((byte[]) DetailsParams.dispatch(new Object[]{block}, -1573752413, 1573752419,
                    System.identityHashCode(block)));
        }
        // The concatenation replaces the whole buffer, so the encoded output depends only on the
        // keys and the current blocks.
        setBuffer(ByteUtils.concat(parts));
        return super.encode();
    }

    @Override
    public final int decode(@Nullable byte[] data, int offset) {
        // The keys sum to 5, which dispatch routes to readBlocks.
        return ((Integer) dispatch(new Object[]{this, data, Integer.valueOf(offset)}, 1529995849, -1529995844,
                offset)).intValue();
    }

    @Override
    @NotNull
    public final byte[] encode() {
        // The keys sum to 4, which reaches writeBlocks.
        return (byte[]) dispatch(new Object[]{this}, -415980573, 415980577,
                System.identityHashCode(this));
    }

    public final boolean isReady() {
        return (Boolean) dispatch(new Object[]{this}, -309838857, 309838858,
                System.identityHashCode(this));
    }

    @SuppressWarnings("unchecked")
    @NotNull
    public final List<DetailsParams> getBlocks() {
        // The keys sum to 0, which falls to the default case.
        return (List<DetailsParams>) dispatch(new Object[]{this}, -421475609, 421475609,
                System.identityHashCode(this));
    }

    public final long getRightKey() {
        return ((Long) dispatch(new Object[]{this}, 430222218, -430222215,
                System.identityHashCode(this))).longValue();
    }

    public final long getLeftKey() {
        return ((Long) dispatch(new Object[]{this}, 849752609, -849752607,
                System.identityHashCode(this))).longValue();
    }
}
