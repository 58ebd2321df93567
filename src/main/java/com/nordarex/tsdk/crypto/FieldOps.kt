package com.nordarex.tsdk.crypto

/**
 * Keyed entry into the hidden word-array arithmetic of the field elements ([BigNumber],
 * [BigIntegerHolder]); each selector is decoded there, so it throws, as [Invoker.dispatch] does.
 */
object FieldOps {
    @JvmStatic
    fun call(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any =
        throw UnsupportedOperationException("hidden method table")

    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any =
        throw UnsupportedOperationException("hidden method table")
}
