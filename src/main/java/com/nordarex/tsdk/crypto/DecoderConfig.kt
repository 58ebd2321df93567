package com.nordarex.tsdk.crypto

/** A holder the decoder providers copy their element from. */
abstract class DecoderConfig : Base() {
    // The decoder's base bytes are reached through the hidden class table.
    fun baseValue(): ByteSource = throw UnsupportedOperationException()

    companion object {
        /** The config in use; it sits behind the hidden class table. */
        @JvmStatic
        fun current(): DecoderConfig = throw UnsupportedOperationException()
    }
}
