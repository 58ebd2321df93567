package com.nordarex.tsdk.crypto

/** Argument checks of the SDK's constructors: the value in args[0] may not be null. */
object ValueChecks {
    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any? {
        requireNotNull(args[0])
        return null
    }
}
