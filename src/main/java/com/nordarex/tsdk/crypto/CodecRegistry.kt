package com.nordarex.tsdk.crypto

/**
 * Hands [TextCodec2] its starting bytes. Those are reached through the hidden class table, so this throws, as
 * [com.nordarex.tsdk.internal.ReflectionCache.loadClass] does.
 */
object CodecRegistry {
    @JvmStatic
    fun getDefault(): CodecRegistry = this

    fun getId(): ByteSource = throw UnsupportedOperationException()
}
