package com.nordarex.tsdk.crypto

/**
 * Where the SDK looks up its hidden services: [dispatch] hands one out from the hidden class table, so it
 * throws; [defaultClient] is the plain mode value the container factories pass on.
 */
object ServiceLocator {
    @JvmField val defaultClient: Mode = Mode.DEFAULT

    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
        throw UnsupportedOperationException("hidden class table")
}
