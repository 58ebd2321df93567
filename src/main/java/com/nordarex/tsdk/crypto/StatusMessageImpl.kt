package com.nordarex.tsdk.crypto

/** A [StatusMessage] known by its code. */
class StatusMessageImpl(private val code: Int) : StatusMessage {
    companion object {
        /** Reads the code of the message in args[0]. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any =
            (args[0] as StatusMessageImpl).code
    }
}
