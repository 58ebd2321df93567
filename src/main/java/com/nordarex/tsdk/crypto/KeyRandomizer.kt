package com.nordarex.tsdk.crypto

/**
 * Keyed entry into the hidden table that fills [KeyGenerator3]'s random field words; the selector is decoded
 * there, so it throws, as [IntArrayMath.dispatch] does.
 */
object KeyRandomizer {
    @JvmStatic
    fun randomize(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
        throw UnsupportedOperationException("hidden method table")
}
