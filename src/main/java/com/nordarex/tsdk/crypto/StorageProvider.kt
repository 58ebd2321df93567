package com.nordarex.tsdk.crypto

/**
 * Hands the decoders ([ReflectionPropertyHolder], [SecureKeyHolder], [StringDecryptor11]) their stored bytes. The store is reached through the hidden class table,
 * so [storage] throws, as [com.nordarex.tsdk.internal.ReflectionCache.loadClass] does.
 */
object StorageProvider {
    @JvmStatic
    fun current(): StorageProvider = this

    fun storage(): ByteSource = throw UnsupportedOperationException()
}
