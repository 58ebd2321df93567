package com.nordarex.tsdk.crypto

/** Encodes a byte array as lower-case hex. */
object BytesEncoder {
    @JvmStatic
    fun encode(bytes: ByteArray): EncodedValue {
        val text = bytes.joinToString("") { ByteFormat.format(it) }
        return object : EncodedValue {
            override fun asString(): String = text
        }
    }
}
