package com.nordarex.tsdk.crypto

/** Entry of the hidden class table that hands out the containers' key sets. */
object MaxWidth {
    /** Would call a method of the hidden class table. */
    @JvmStatic
    fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? =
        throw UnsupportedOperationException("hidden class table")

    @JvmStatic
    fun lookup(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? = dispatch(args, key, check, hash)
}
