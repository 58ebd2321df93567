package com.nordarex.tsdk.crypto

/** What a session step or request handler came to. */
open class Result2 {
    companion object {
        @JvmField val INSTANCE = Result2()
        @JvmField val DEFAULT = Result2()
        @JvmField val PROCEED = Result2()

        /** The hidden dispatch table's entry point; the table is not available. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any =
            throw UnsupportedOperationException()
    }
}
