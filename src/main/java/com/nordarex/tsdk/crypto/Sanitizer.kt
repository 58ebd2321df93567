package com.nordarex.tsdk.crypto

/** Strips everything that is not a hex digit from a key string. */
object Sanitizer {
    private val NON_HEX = Regex("[^0-9a-fA-F]")

    @JvmStatic
    fun pattern(): Regex = NON_HEX
}
