package com.nordarex.tsdk.crypto

/** Reads the session data a payment flow starts from; its layout is reached through the hidden method table. */
object DataCodec {
    @JvmStatic
    fun decode(data: ByteArray): Any? = throw UnsupportedOperationException("hidden method table")
}
