package com.nordarex.tsdk.crypto

/** Lenient hex parsing: null instead of an exception for input that is not hex. */
object HexParser {
    @JvmStatic
    fun parseOrNull(hex: String): ByteArray? =
        if (hex.length % 2 == 0 && hex.all { Character.digit(it, 16) >= 0 }) HexCodec2.decode(hex) else null
}
