package com.nordarex.tsdk.crypto

/** Keyed entry into the hidden call table, which is not available. */
object CallDispatcher {
    @JvmStatic
    fun dispatch(args: Array<Any?>, key1: Int, key2: Int, key3: Int): Any? =
        throw UnsupportedOperationException("hidden call table")
}
