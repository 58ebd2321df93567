package com.nordarex.tsdk.crypto

// Wipes both buffers held by the codec.
internal object ScreenBindAction : (TextCodec2) -> Unit {

    override fun invoke(value: TextCodec2) {
        MemoryUtils.clear(value.dataBytes)
        // The second buffer is reached only through TextCodec2.bytesOf, not a property.
        MemoryUtils.clear(value.keyBytes)
    }
}
