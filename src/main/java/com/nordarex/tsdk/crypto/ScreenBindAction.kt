package com.nordarex.tsdk.crypto

// Wipes both buffers held by the codec.
internal object ScreenBindAction : (TextCodec2) -> Unit {

    override fun invoke(value: TextCodec2) {
        MemoryUtils.clear(value.dataBytes)
        // The second buffer is the key bytes (the caller named it TextCodec2.bytesOf).
        MemoryUtils.clear(value.keyBytes)
    }
}
