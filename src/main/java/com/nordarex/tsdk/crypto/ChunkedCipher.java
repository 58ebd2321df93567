package com.nordarex.tsdk.crypto;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChunkedCipher extends BaseDecoder {
    @NotNull
    private final List<byte[]> chunks = new ArrayList<byte[]>();

    public ChunkedCipher() {
        super(Tags.chunkedCipher().getValue());
    }

    /**
     * Routes a call by the sum of the two keys: 1 decodes, anything else returns the chunks.
     * The last argument is not used.
     */
    public static Object dispatch(Object[] args, int key1, int key2, int seed) {
        if (key1 + key2 != 1) {
            return ((ChunkedCipher) args[0]).chunks;
        }
        return ((ChunkedCipher) args[0]).readChunks((byte[]) args[1], ((Number) args[2]).intValue());
    }

    // Splits the decoded data into two-byte chunks.
    private int readChunks(byte[] data, int offset) {
        int result = super.decode(data, offset);
        int index = 0;
        while (index < getBuffer().length) {
            // Each slice covers index and index + 1, so a 6-byte payload yields three 2-byte
            // chunks; an odd-length payload ends with a 1-byte chunk.
            byte[] chunk = CollectionsKt.toByteArray(ArraysKt.slice(getBuffer(),
                    new IntRange(index, Math.min(index + 1, getBuffer().length - 1))));
            index += chunk.length;
            // Nothing clears chunks, so a second decode appends to the chunks already held.
            chunks.add(chunk);
        }
        return result;
    }

    @Override
    public final int decode(@Nullable byte[] data, int offset) {
        // The keys sum to 1 (-1136667468 + 1136667469), so dispatch routes this call to
        // readChunks.
        return ((Integer) dispatch(new Object[]{this, data, Integer.valueOf(offset)}, -1136667468, 1136667469,
                offset)).intValue();
    }

    @SuppressWarnings("unchecked")
    @NotNull
    public final List<byte[]> getChunks() {
        // The keys sum to 0, so dispatch returns the chunks field itself.
        return (List<byte[]>) dispatch(new Object[]{this}, -1042899468, 1042899468,
                System.identityHashCode(this));
    }
}
