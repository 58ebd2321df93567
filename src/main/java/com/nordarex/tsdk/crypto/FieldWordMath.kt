package com.nordarex.tsdk.crypto

/**
 * Keyed entry into the hidden word-array arithmetic of [BinaryFieldElement3]; each selector is
 * decoded there, so it throws, as [Invoker.dispatch] does.
 */
object FieldWordMath {
    @JvmStatic
    fun compute(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any =
        throw UnsupportedOperationException("hidden method table")
}
