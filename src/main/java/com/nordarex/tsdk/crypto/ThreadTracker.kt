package com.nordarex.tsdk.crypto

/** Notes the start of the SDK's worker threads; the note is one of the SDK's hidden methods. */
object ThreadTracker {
    @JvmStatic
    fun dispatch(args: Array<Any>, first: Int, second: Int, seed: Int): Any? = throw UnsupportedOperationException()
}
