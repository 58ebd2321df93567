package com.nordarex.tsdk.crypto

/**
 * Hands [FlagTable] its starting bytes. Those are reached through the hidden class table, so [getId] throws, as
 * [CodecRegistry.getId] does.
 */
object TypeRegistry {
    @JvmStatic
    fun flagTable(): TypeRegistry = this

    fun getId(): ByteSource = throw UnsupportedOperationException()
}
