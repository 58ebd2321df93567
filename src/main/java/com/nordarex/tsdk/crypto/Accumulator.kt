package com.nordarex.tsdk.crypto

/**
 * Keyed entry into the hidden GF(2^571) word arithmetic of [ExprNode5] and [PointFactory] (products, squares,
 * reductions); each selector is decoded there, so it throws, as [LimbArithmetic.call] does.
 */
object Accumulator {
    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
        throw UnsupportedOperationException("hidden method table")
}
