package com.nordarex.tsdk.crypto

/** Reads and writes a packed field of a decoder through the hidden class table, so each call throws. */
object PackedFieldAccess {
    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
        throw UnsupportedOperationException("hidden class table")
}
