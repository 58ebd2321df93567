package com.nordarex.tsdk.crypto

/** An authority key of the secondary item list; callers read its modulus. */
abstract class SecondaryItem {
    abstract fun modulus(): ByteArray

    companion object {
        /** Runs one of the SDK's hidden checks on an item; the table is hidden, so this throws. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, salt: Int, seed: Int): Any =
            throw UnsupportedOperationException("hidden dispatch table")
    }
}
