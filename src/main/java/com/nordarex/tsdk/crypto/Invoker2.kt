package com.nordarex.tsdk.crypto

/**
 * Keyed entry into the hidden word-array arithmetic the binary-field elements hand their words
 * to; each selector is decoded there, so it throws, as [Invoker.dispatch] does.
 */
object Invoker2 {
    @JvmStatic
    fun invoke(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any =
        throw UnsupportedOperationException("hidden method table")
}
