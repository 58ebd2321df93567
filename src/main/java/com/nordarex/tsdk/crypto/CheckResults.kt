package com.nordarex.tsdk.crypto

/** Builds a check's [CheckResult] through the hidden class table, so each call throws. */
object CheckResults {
    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
        throw UnsupportedOperationException("hidden class table")
}
