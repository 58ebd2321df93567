package com.nordarex.tsdk.crypto

/** Hex string to bytes, two digits a byte, either case. */
object HexCodec2 {
    @JvmStatic
    fun decode(hex: String): ByteArray {
        require(hex.length % 2 == 0) { "odd hex length ${hex.length}" }
        return ByteArray(hex.length / 2) { i ->
            ((digit(hex[2 * i]) shl 4) or digit(hex[2 * i + 1])).toByte()
        }
    }

    @JvmStatic
    fun toBytes(hex: String): ByteArray = decode(hex)

    private fun digit(c: Char): Int =
        Character.digit(c, 16).also { require(it >= 0) { "not a hex digit: $c" } }
}
