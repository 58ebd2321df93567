package com.nordarex.tsdk.crypto

/**
 * Resolves a session step's stored result; the handler sits in the hidden class table, so each
 * lookup throws, as [ReflectionCache.loadClass] does.
 */
object ResultResolver {
    @JvmStatic
    fun dispatch(args: Array<Any?>, key: Int, salt: Int, seed: Int): Any? = throw UnsupportedOperationException()
}
