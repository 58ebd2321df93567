package com.nordarex.tsdk.crypto

/** Wraps a value as an [Encodable]; the wrappers sit behind the hidden class table, so this throws. */
object EncodableFactory {
    @JvmStatic
    fun create(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any =
        throw UnsupportedOperationException("hidden class table")
}
