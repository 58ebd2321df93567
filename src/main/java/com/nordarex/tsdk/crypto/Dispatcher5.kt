package com.nordarex.tsdk.crypto

/** Keyed entry into the SDK's hidden dispatch table that [KeySchedule] folds its sizes through. */
object Dispatcher5 {
    @JvmStatic
    fun dispatch(args: Array<Any?>, key1: Int, key2: Int, key3: Int): Any? =
        throw UnsupportedOperationException("hidden class table")
}
