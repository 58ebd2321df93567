package com.nordarex.tsdk.crypto

/** Hex text to bytes, and bytes to a string of one char per byte. */
object ByteStrings {
    @JvmStatic
    fun decode(data: String): ByteArray = Codec.decode(data)

    @JvmStatic
    fun decodeBytes(bytes: ByteArray): String = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
}
