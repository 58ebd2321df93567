package com.nordarex.tsdk.crypto

/** The parts [DecoderTables] is made of; none is read on its own yet. */
internal class DecoderEntry

internal class DecoderKey

internal class DecoderRule

internal class DecoderParameter

internal class DecoderSettings {
    // The decoder's base bytes are reached through the hidden class table.
    fun baseParameters(): ByteSource = throw UnsupportedOperationException()

    companion object {
        private val instance = DecoderSettings()

        @JvmStatic
        fun instance(): DecoderSettings = instance

        /** Store key of the decoder settings; its id sits in the hidden string table. */
        @JvmStatic
        fun descriptor(): Container = throw UnsupportedOperationException("hidden container key")
    }
}
