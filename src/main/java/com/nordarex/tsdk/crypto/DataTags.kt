package com.nordarex.tsdk.crypto

/** The EMV data tags a verifier checks for; the tag table is hidden, so each lookup throws. */
object DataTags {
    @JvmStatic
    fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? = hidden()

    @JvmStatic
    fun keyIndexTag(): DataTag = hidden()

    private fun hidden(): Nothing = throw UnsupportedOperationException("hidden tag table")
}
