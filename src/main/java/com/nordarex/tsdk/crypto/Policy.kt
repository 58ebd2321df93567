package com.nordarex.tsdk.crypto

/** The policy an application is checked against before a pin pad session uses it. */
enum class Policy {
    DEFAULT;

    companion object {
        /** The hidden dispatch table's entry point; the table is not available. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? =
            throw UnsupportedOperationException("hidden method table")
    }
}
