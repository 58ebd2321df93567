package com.nordarex.tsdk.crypto

/**
 * Hands out one of the SDK's hidden sets; the table they are decoded from is hidden, so each
 * lookup throws, as [ReflectionCache.loadClass] does.
 */
object ScrollContainerFactory38Set {
    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any = hidden()

    private fun hidden(): Nothing = throw UnsupportedOperationException("hidden set table")
}
