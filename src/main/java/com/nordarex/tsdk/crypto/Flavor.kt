package com.nordarex.tsdk.crypto

/** Flavor choice of a placeable view. */
enum class Flavor {
    DEFAULT;

    companion object {
        /** Entry of the hidden method table: the adapter lives in the hidden class table. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, a: Int, b: Int, c: Int): Any? =
            throw UnsupportedOperationException()
    }
}
