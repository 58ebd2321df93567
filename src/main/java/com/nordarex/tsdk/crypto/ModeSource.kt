package com.nordarex.tsdk.crypto

/** A mode value stored as one byte by [ModeSourceSetter]; its constants sit in the hidden tables. */
enum class ModeSource {
    ;

    abstract fun modeCode(): Byte

    companion object {
        // The selector names an adapter held in the hidden class table.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, hash: Int): Any? =
            throw UnsupportedOperationException("hidden class table")
    }
}
