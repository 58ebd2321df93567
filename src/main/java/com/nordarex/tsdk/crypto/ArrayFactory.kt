package com.nordarex.tsdk.crypto

/**
 * Keyed entry into the hidden table that allocates the field elements' word arrays; each
 * selector is decoded there, so it throws, as [Invoker.dispatch] does.
 */
object ArrayFactory {
    @JvmStatic
    fun create(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any =
        throw UnsupportedOperationException("hidden method table")
}
