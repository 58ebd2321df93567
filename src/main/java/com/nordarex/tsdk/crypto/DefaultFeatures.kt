package com.nordarex.tsdk.crypto

/** Hands out one of the hidden feature sets; the table is hidden, so a lookup throws. */
object DefaultFeatures {
    @JvmStatic
    fun resolve(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
        throw UnsupportedOperationException("hidden set table")
}
