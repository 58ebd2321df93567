package com.nordarex.tsdk.crypto

/**
 * Hands [KeypadCodec] its starting bytes. Those are reached through the hidden class table, so this throws, as
 * [com.nordarex.tsdk.internal.ReflectionCache.loadClass] does.
 */
object CodecDefaults {
    @JvmStatic
    fun instance(): CodecDefaults = this

    fun defaultValue(): ByteSource = throw UnsupportedOperationException()
}
