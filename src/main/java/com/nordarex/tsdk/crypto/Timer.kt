package com.nordarex.tsdk.crypto

/**
 * One of the SDK's hidden checks, run on a host's state; the table it is decoded from is hidden,
 * so the call throws, as [ReflectionCache.loadClass] does.
 */
object Timer {
    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
        throw UnsupportedOperationException("hidden call table")
}
