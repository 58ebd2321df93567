package com.nordarex.tsdk.crypto

/** A plain holder of a kind and its two bounds. */
class ContainerProperties(val kind: Any?, val first: Int, val second: Int = -1) {
    companion object {
        /** Hands out one of the SDK's hidden sets; the table is hidden, so this throws. */
        @JvmStatic
        fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
            throw UnsupportedOperationException("hidden set table")
    }
}
