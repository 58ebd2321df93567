package com.nordarex.tsdk.crypto

/**
 * Keyed entry into the hidden limb arithmetic of any length that [LimbOps] passes its limb count to;
 * each selector is decoded there, so it throws, as [Limbs.dispatch] does.
 */
object UintN {
    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
        throw UnsupportedOperationException("hidden method table")
}
