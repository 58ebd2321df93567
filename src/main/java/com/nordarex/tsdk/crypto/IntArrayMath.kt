package com.nordarex.tsdk.crypto

/**
 * Keyed entry into the hidden seven-word arithmetic modulo [KeyWrapper5.seed] that [StageChain] adds and doubles
 * with; each selector is decoded there, so it throws, as [Uint224.dispatch] does.
 */
object IntArrayMath {
    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
        throw UnsupportedOperationException("hidden method table")
}
