package com.nordarex.tsdk.crypto

/** Builds the [SdkLogger]'s entries for a failure through the hidden class table. */
object MessageFactory {
    /** Keyed entry into the hidden class table, which is not available. */
    @JvmStatic
    fun create(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? =
        throw UnsupportedOperationException("hidden class table")
}
