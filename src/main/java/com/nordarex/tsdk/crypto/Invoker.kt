package com.nordarex.tsdk.crypto

/** Keyed entry into the SDK's hidden method table; each selector is decoded there, so it throws. */
open class Invoker {
    companion object {
        @JvmStatic
        fun dispatch(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any? =
            throw UnsupportedOperationException("hidden method table")
    }
}
