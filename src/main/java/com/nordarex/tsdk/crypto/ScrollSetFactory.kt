package com.nordarex.tsdk.crypto

/** Hands out one of the key sets a scroll container is built from. */
object ScrollSetFactory {
    /** The set sits in the SDK's hidden tables. */
    @JvmStatic
    fun createSet(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any = throw UnsupportedOperationException()
}
