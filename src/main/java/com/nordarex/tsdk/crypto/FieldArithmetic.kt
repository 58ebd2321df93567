package com.nordarex.tsdk.crypto

/**
 * Keyed entry into the hidden word-array arithmetic of [BigNumber2]; each selector is decoded there,
 * so it throws, as [Invoker.dispatch] does.
 */
object FieldArithmetic {
    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any =
        throw UnsupportedOperationException("hidden method table")
}
