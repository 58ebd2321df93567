package com.nordarex.tsdk.crypto

/**
 * Keyed entry into the hidden int-array helpers [IntArrayChecksum] calls; each selector is
 * decoded there, so it throws, as [Invoker.dispatch] does.
 */
object ArgDispatcher {
    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any =
        throw UnsupportedOperationException("hidden method table")
}
