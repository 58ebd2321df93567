package com.nordarex.tsdk.crypto

/** Kinds of failure the validators are built with; plain values. */
enum class FailureReasons {
    COMMON;

    companion object {
        /** Hands back the reason of the [InitResult.Failure] in args[0]. */
        @JvmStatic
        fun map(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? = (args[0] as InitResult.Failure).reason
    }
}
