package com.nordarex.tsdk.crypto

/**
 * Keyed entry into the hidden seven-limb arithmetic [LimbOps] works with (conversion, comparison, products);
 * each selector is decoded there, so it throws, as [Limbs.dispatch] does.
 */
object Uint224 {
    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
        throw UnsupportedOperationException("hidden method table")
}
