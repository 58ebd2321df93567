package com.nordarex.tsdk.crypto

/** Builds an [InitResult]: the keys sum to 2 for success; a failure's message sits in the hidden string table, so that path throws. */
object InitResultFactory {
    @JvmStatic
    fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any =
        if (key + check == 2) InitResult.Success else throw UnsupportedOperationException("hidden string table")
}
