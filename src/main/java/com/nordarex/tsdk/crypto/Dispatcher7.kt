package com.nordarex.tsdk.crypto

/** Hands a payment session's results on; its records are built through the SDK's hidden dispatch table. */
abstract class Dispatcher7 {
    /** Stops handing results on; called when the session stops. */
    abstract fun stop()

    object Factory {
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? =
            throw UnsupportedOperationException("hidden dispatch table")
    }
}
