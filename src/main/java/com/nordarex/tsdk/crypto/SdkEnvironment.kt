package com.nordarex.tsdk.crypto

/**
 * The SDK's environment: the decoders' starting bytes, its key containers and holder containers. All of them sit in
 * the hidden class table, so each member throws, as [com.nordarex.tsdk.internal.ReflectionCache.loadClass] does.
 */
object SdkEnvironment {
    @JvmStatic
    fun current(): SdkEnvironment = this

    fun decoderConfig(): ByteSource = throw UnsupportedOperationException()

    @JvmStatic
    val generalBgColor: Container
        get() = throw UnsupportedOperationException()

    @JvmStatic
    fun keyContainer(args: Array<out Any?>, selector: Int, check: Int, stamp: Int): Any? =
        throw UnsupportedOperationException()
}
