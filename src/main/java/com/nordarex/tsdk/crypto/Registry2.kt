package com.nordarex.tsdk.crypto

/**
 * Resolves the [Target] of an owner. The targets sit behind the hidden class table, so the lookup throws,
 * as [com.nordarex.tsdk.internal.ReflectionCache.loadClass] does.
 */
object Registry2 {
    @JvmStatic
    fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any =
        throw UnsupportedOperationException()
}
