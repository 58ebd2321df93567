package com.nordarex.tsdk.crypto

/** Entry into the SDK's hidden dispatch table that makes [SdkGate]'s select handles; the table is hidden, so it throws. */
object HandleFactory {
    @JvmStatic
    fun dispatch(args: Array<Any?>, key1: Int, key2: Int, seed: Int): Any? =
        throw UnsupportedOperationException("hidden class table")
}
