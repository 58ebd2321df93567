package com.nordarex.tsdk.crypto

/** A decoder property delegate whose value is resolved in the hidden class table. */
class DelegatesKt {
    companion object {
        /** Resolves the property in args[1] of the decoder in args[0]; that needs the hidden class table, so this throws. */
        @JvmStatic
        fun getQuarterLayoutParams(args: Array<Any?>, first: Int, second: Int, third: Int): Any? =
            throw UnsupportedOperationException("hidden class table")
    }
}
