package com.nordarex.tsdk.crypto

/** Selector-coded word arithmetic on int arrays; the routine sits in the hidden method table, so each call throws. */
object WordArithmetic {
    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
        throw UnsupportedOperationException("hidden method table")
}
