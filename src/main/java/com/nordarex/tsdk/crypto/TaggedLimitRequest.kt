package com.nordarex.tsdk.crypto

/** A limit request that carries its tag in the hidden method table. */
interface TaggedLimitRequest {
    companion object {
        /** Entry of the hidden method table; the tag is hidden, so it cannot be read here. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, a: Int, b: Int, c: Int): Any? =
            throw UnsupportedOperationException()
    }
}
