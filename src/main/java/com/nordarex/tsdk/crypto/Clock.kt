package com.nordarex.tsdk.crypto

/**
 * Hands out the config key of the terminal's clock tag; the key sits in the hidden class table,
 * so each lookup throws, as [ReflectionCache.loadClass] does.
 */
object Clock {
    @JvmStatic
    fun dispatch(args: Array<Any?>, key: Int, salt: Int, seed: Int): Any? = throw UnsupportedOperationException()
}
