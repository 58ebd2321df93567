package com.nordarex.tsdk.crypto

/**
 * Keyed entry into the hidden nine-word arithmetic [ExprNode5] and [PointFactory] work with (scratch arrays,
 * tests); each selector is decoded there, so it throws, as [Uint224.dispatch] does.
 */
object Dispatcher3 {
    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
        throw UnsupportedOperationException("hidden method table")
}
