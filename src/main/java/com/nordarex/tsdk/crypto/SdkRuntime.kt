package com.nordarex.tsdk.crypto

/**
 * Hands [StringDecryptor11] its starting bytes. They are reached through the hidden class table,
 * so the value throws, as [com.nordarex.tsdk.internal.ReflectionCache.loadClass] does.
 */
object SdkRuntime {
    @JvmStatic
    fun current(): SdkRuntime = this

    fun storage(): ByteSource = throw UnsupportedOperationException()
}
