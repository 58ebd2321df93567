package com.nordarex.tsdk.crypto

/** Turns the joined names of a [NameRegistry] into its bytes; that needs the hidden string table, so it throws. */
object NameEncoder {
    @JvmStatic
    fun encode(names: String): ByteArray = throw UnsupportedOperationException("hidden string table")
}
