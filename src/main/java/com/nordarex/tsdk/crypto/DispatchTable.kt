package com.nordarex.tsdk.crypto

/** Hands out the SDK's hidden tables and work arrays; they are decoded from a hidden table, so each lookup throws. */
object DispatchTable {
    @JvmStatic
    fun call(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any = hidden()

    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any = hidden()

    private fun hidden(): Nothing = throw UnsupportedOperationException("hidden set table")
}
