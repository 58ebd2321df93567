package com.nordarex.tsdk.crypto

/**
 * Keyed entry into the hidden word-array arithmetic of the GF(2^131) element ([LimbNumber]);
 * each selector is decoded there, so it throws, as [Invoker.dispatch] does.
 */
object WordArrayOps {
    @JvmStatic
    fun apply(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any =
        throw UnsupportedOperationException("hidden method table")
}
