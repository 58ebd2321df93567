package com.nordarex.tsdk.crypto

/** A terminal flow; its suspending steps are reached through the hidden dispatch table. */
internal class TerminalFlow {
    companion object {
        /** The hidden dispatch table's entry point; the table is not available. */
        @JvmStatic
        fun dispatch(args: Array<out Any?>, callId: Int, callCheck: Int, callerHash: Int): Any? =
            throw UnsupportedOperationException()
    }
}
