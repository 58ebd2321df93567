package com.nordarex.tsdk.crypto

/** Hands out one of the hidden element sets; the table is hidden, so a lookup throws. */
object ElementSets {
    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
        throw UnsupportedOperationException("hidden set table")
}
