package com.nordarex.tsdk.crypto

/** What opening a session hands back: its token, both ids and both keys. */
class SessionKeys(
    val token: String,
    val firstId: String,
    val secondId: String,
    val firstKey: ByteArray,
    val secondKey: ByteArray
) {
    companion object {
        /** Hands out a hidden key set; the set table is not available. */
        @JvmStatic
        fun get(args: Array<Any?>, first: Int, second: Int, seed: Int): Any =
            throw UnsupportedOperationException("hidden set table")
    }
}
