package com.nordarex.tsdk.crypto

/** The transaction state dispatcher a DelayedRunner is bound to. */
abstract class DispatcherM {
    companion object {
        /** The hidden dispatch table's entry point; the table is not available. */
        @JvmStatic
        fun updateCurrentStateIfAutoApprove(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? =
            throw UnsupportedOperationException()
    }
}
