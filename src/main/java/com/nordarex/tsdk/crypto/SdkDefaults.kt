package com.nordarex.tsdk.crypto

/**
 * Hands the decoders ([PromptState], [PlaceableView]) their starting bytes. Those are reached through the hidden class
 * table, so both values throw, as [com.nordarex.tsdk.internal.ReflectionCache.loadClass] does.
 */
object SdkDefaults {
    @JvmStatic
    fun current(): SdkDefaults = this

    fun defaultValue(): ByteSource = throw UnsupportedOperationException()

    fun initialValue(): ByteSource = throw UnsupportedOperationException()
}
