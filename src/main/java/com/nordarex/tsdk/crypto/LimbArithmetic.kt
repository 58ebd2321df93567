package com.nordarex.tsdk.crypto

/**
 * Keyed entry into the hidden eight-limb prime-field arithmetic of [FieldElement] (sums, products,
 * squares, inverse, conversion); each selector is decoded there, so it throws, as [FieldOps] does.
 */
object LimbArithmetic {
    @JvmStatic
    fun call(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any =
        throw UnsupportedOperationException("hidden method table")
}
