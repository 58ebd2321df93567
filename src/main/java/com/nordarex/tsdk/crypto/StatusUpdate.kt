package com.nordarex.tsdk.crypto

/** A status update a flow hands to its owner; its fields are read through the hidden dispatch table. */
interface StatusUpdate {
    companion object {
        /** The hidden dispatch table's entry point; the table is not available. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? =
            throw UnsupportedOperationException("hidden method table")
    }
}
