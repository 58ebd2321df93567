package com.nordarex.tsdk.crypto

/** Turns error frames into report events through the hidden class table. */
class Bridge {
    companion object {
        /** Keyed entry into the hidden class table, which is not available. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? =
            throw UnsupportedOperationException("hidden class table")
    }
}
