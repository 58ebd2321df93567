package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.Nullable;

public final class BytesHolder extends SlicedBytes {
    /**
     * Adds nothing to SlicedBytes. The array, null included, goes straight to the base.
     */
    public BytesHolder(@Nullable byte[] bytes) throws InvalidArgument {
        super(bytes);
    }
}
