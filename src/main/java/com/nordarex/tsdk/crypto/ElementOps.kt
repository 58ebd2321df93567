package com.nordarex.tsdk.crypto

/**
 * Keyed entry into the hidden word-array arithmetic of [BinaryFieldElement2]; each selector is
 * decoded there, so it throws, as [Invoker.dispatch] does.
 */
object ElementOps {
    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any =
        throw UnsupportedOperationException("hidden method table")
}
