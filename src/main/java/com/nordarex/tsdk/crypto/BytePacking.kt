package com.nordarex.tsdk.crypto

/**
 * Keyed entry into the hidden byte-to-limb packing [LimbOps] fills its random values with;
 * each selector is decoded there, so it throws, as [Limbs.dispatch] does.
 */
object BytePacking {
    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
        throw UnsupportedOperationException("hidden method table")
}
