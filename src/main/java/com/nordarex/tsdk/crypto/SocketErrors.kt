package com.nordarex.tsdk.crypto

/** Tells socket errors apart by their message, which sits in the hidden tables. */
object SocketErrors {
    @JvmStatic
    fun rethrowIfSocketsAreHidden(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? =
        throw UnsupportedOperationException()
}
