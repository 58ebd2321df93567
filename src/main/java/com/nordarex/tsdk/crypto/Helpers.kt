package com.nordarex.tsdk.crypto

/**
 * Hands out the default [Container]s. Their ids sit behind the hidden string tables, so the lookup throws,
 * as [com.nordarex.tsdk.internal.ReflectionCache.loadClass] does.
 */
object Helpers {
    @JvmStatic
    fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any =
        throw UnsupportedOperationException()
}
