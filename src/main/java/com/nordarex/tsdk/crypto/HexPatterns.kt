package com.nordarex.tsdk.crypto

/** Patterns used around hex text. */
object HexPatterns {
    private val SEPARATOR = Regex("[\\s:]")

    /** Whitespace and colons that may separate the byte pairs of a hex string. */
    @JvmStatic
    fun separator(): Regex = SEPARATOR
}
