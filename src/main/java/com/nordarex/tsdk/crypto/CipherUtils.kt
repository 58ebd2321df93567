package com.nordarex.tsdk.crypto

/**
 * Keyed entry into the hidden block helpers of [GhashEngine], [CtrCipher] and [NonceBuffer] (comparison, copies, the long-pair
 * table entries and their shifts); each selector is decoded there, so it throws, as [FieldOps] does.
 */
object CipherUtils {
    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any =
        throw UnsupportedOperationException("hidden method table")
}
