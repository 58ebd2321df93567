package com.nordarex.tsdk.crypto

/** Hands out one of the hidden item sets; the table is hidden, so a lookup throws. */
object ItemSets {
    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
        throw UnsupportedOperationException("hidden set table")
}
