package com.nordarex.tsdk.crypto

/** Entry point of the hidden table that builds a mode's tint handle; the table is not available. */
object CaptureDispatch {
    @JvmStatic
    fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? =
        throw UnsupportedOperationException()
}
