package com.nordarex.tsdk.crypto

/** Encodes the payloads of a list of entries into a single byte array. */
object ItemsEncoder {

    @JvmStatic
    fun encode(
        items: List<Entry>?,
        builder: (type: String) -> Entry?,
    ): ByteArray {
        val resolved = items?.map { item ->
            // Types the builder cannot resolve fall back to a zero-filled entry of the same length
            val filler = builder(item.descriptor.type)
                ?: Entry.create(item.descriptor.type, ByteArray(item.length.value))
            // The builder's own length is overwritten, so every replacement carries the original
            // item's length.
            filler.length.value = item.length.value
            filler.payload()
        }
        // A null list encodes the same as an empty one.
        return ByteArrayEncoder.encode(resolved ?: emptyList())
    }
}
