package com.nordarex.tsdk.crypto

/** Hands out the value adapter of one of the SDK's hidden enums; the table it is decoded from is hidden, so each lookup throws. */
object AdapterProvider {
    @JvmStatic
    fun obtain(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
        throw UnsupportedOperationException("hidden adapter table")
}
