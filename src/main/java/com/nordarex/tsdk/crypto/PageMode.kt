package com.nordarex.tsdk.crypto

/** A page mode; its constants sit in the hidden tables. */
enum class PageMode {
    ;

    companion object {
        /** Hands out this enum's value adapter; it is built from the hidden tables, so this throws. */
        @JvmStatic
        fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
            throw UnsupportedOperationException("hidden class table")
    }
}
