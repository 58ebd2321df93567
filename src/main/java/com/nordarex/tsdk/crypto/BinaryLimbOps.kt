package com.nordarex.tsdk.crypto

/**
 * Keyed entry into the hidden word-array arithmetic of the binary-field element ([FixedBigInt]) on its long[] words;
 * each selector is decoded there, so it throws, as [WordArrayOps.apply] does.
 */
object BinaryLimbOps {
    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
        throw UnsupportedOperationException("hidden method table")
}
