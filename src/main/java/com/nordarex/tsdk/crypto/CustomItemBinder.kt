package com.nordarex.tsdk.crypto

/**
 * Hands [NavBarTitleHolder] its starting bytes and the details field holders their store key. Those are reached
 * through the hidden class table, so both throw, as [com.nordarex.tsdk.internal.ReflectionCache.loadClass] does.
 */
object CustomItemBinder {
    @JvmStatic
    fun getSettings(): CustomItemBinder = this

    fun getDecoderValue(): ByteSource = throw UnsupportedOperationException()

    @JvmStatic
    fun getHolderValue(): Container = throw UnsupportedOperationException("hidden container key")
}
