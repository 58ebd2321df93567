package com.nordarex.tsdk.crypto

/** Hands out one of the hidden content sets; the table is hidden, so a lookup throws. */
object ContentSets {
    @JvmStatic
    fun restore(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
        throw UnsupportedOperationException("hidden set table")
}
