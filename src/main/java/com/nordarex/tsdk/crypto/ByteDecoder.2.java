package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.Nullable;

public abstract class ByteDecoder {

    public abstract int decodeAt(@Nullable byte[] buffer, int offset);

    public static int decode(ByteDecoder color, byte[] buffer) {
        return color.decodeAt(buffer, 0);
    }
}
