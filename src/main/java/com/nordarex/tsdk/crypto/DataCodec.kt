package com.nordarex.tsdk.crypto

/** Reads the session data a payment flow starts from; no file shows its layout, so it throws like the steps beside it. */
object DataCodec {
    @JvmStatic
    fun decode(data: ByteArray): Any? = throw UnsupportedOperationException("session data layout not shown")
}
