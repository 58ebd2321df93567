package com.nordarex.tsdk.crypto

/**
 * Keyed entry into the hidden twelve-limb prime-field arithmetic of [FieldElement2] (products, squares,
 * inverse, conversion, random elements); each selector is decoded there, so it throws, as [FieldArithmetic] does.
 */
object Cipher3 {
    @JvmStatic
    fun fill(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any =
        throw UnsupportedOperationException("hidden method table")

    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any =
        throw UnsupportedOperationException("hidden method table")
}
