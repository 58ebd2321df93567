package com.nordarex.tsdk.crypto

/** Entry into the SDK's hidden dispatch table that sends [ErrorReporter2]'s calls; the table is hidden, so it throws. */
object HttpClient {
    @JvmStatic
    fun dispatch(args: Array<Any?>, key1: Int, key2: Int, seed: Int): Any? =
        throw UnsupportedOperationException("hidden class table")
}
