package com.nordarex.tsdk.crypto

/** The kind of a stored value record; its constants sit in the hidden tables. */
enum class RecordKind {
    ;

    companion object {
        /** The hidden dispatch table's entry point (the enum codec); the table is not available. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any =
            throw UnsupportedOperationException()
    }
}
