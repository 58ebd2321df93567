package com.nordarex.tsdk.crypto

/** Hands out one of the hidden width sets; the table is hidden, so a lookup throws. */
object WidthProvider {
    @JvmStatic
    fun select(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
        throw UnsupportedOperationException("hidden set table")
}
