package com.nordarex.tsdk.crypto

/**
 * Hands a word on to a method of the hidden class table; the table is hidden, so the call throws,
 * as [ReflectionCache.loadClass] does.
 */
object WordExpander {
    @JvmStatic
    fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any = throw UnsupportedOperationException()
}
