package com.nordarex.tsdk.crypto

/** Bytes to an upper-case hex string, two digits a byte (the reverse of [HexCodec2]). */
object HexEncoder {
    @JvmStatic
    fun encode(bytes: ByteArray): String = bytes.joinToString("") { "%02X".format(it) }
}
