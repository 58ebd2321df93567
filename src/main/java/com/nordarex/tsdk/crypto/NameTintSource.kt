package com.nordarex.tsdk.crypto

/**
 * Hands [NameRegistry] its starting bytes. Those are reached through the hidden class table, so [build] throws,
 * as [CodecRegistry.getId] does.
 */
object NameTintSource {
    @JvmStatic
    fun create(): NameTintSource = this

    fun build(): ByteSource = throw UnsupportedOperationException()
}
