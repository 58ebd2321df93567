package com.nordarex.tsdk.crypto

/** Turns ASCII bytes into a string. */
object DecodeHelper {
    @JvmStatic
    fun decode(bytes: ByteArray): String = String(bytes, Charsets.US_ASCII)
}
