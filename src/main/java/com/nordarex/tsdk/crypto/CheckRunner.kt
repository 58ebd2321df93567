package com.nordarex.tsdk.crypto

/** Reaches the hidden class table, so each call throws. */
object CheckRunner {
    @JvmStatic
    fun execute(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
        throw UnsupportedOperationException("hidden class table")
}
