package com.nordarex.tsdk.crypto

/** Hands out the element tokens; each selector names a token held in the hidden class table. */
object Gateway {
    @JvmStatic
    fun dispatch(args: Array<Any?>, first: Int, second: Int, hash: Int): Any? =
        throw UnsupportedOperationException("hidden class table")
}
