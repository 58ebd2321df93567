package com.nordarex.tsdk.crypto

/** Hands out one of the key sets a scroll container is built from. */
object CollectionFactory {
    /** The set sits in the SDK's hidden tables. */
    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any = throw UnsupportedOperationException()
}
