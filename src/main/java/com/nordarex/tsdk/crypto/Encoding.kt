package com.nordarex.tsdk.crypto

/** The encoding a command descriptor names. */
enum class Encoding {
    SECONDARY;

    companion object {
        /** The hidden dispatch table's entry point; the table is not available. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? =
            throw UnsupportedOperationException("hidden method table")
    }
}
