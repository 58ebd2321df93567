package com.nordarex.tsdk.crypto

internal sealed class CardScheme(val value: String) {
    companion object {
        /** The hidden dispatch table's entry point; the table is not available. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? =
            throw UnsupportedOperationException()
    }
}
