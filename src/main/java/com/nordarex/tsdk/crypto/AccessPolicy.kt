package com.nordarex.tsdk.crypto

/** The policy a session's descriptors are checked against; [instance] is the one in use. */
enum class AccessPolicy {
    DEFAULT;

    companion object {
        @JvmField
        val instance = DEFAULT

        /** The hidden dispatch table's entry point; the table is not available. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? =
            throw UnsupportedOperationException("hidden method table")
    }
}
