package com.nordarex.tsdk.crypto

/** The decode state a decoder keeps in two bits of its bytes. */
enum class ByteDecodable {
    DEFAULT,
    COMPLETED;

    companion object {
        @JvmStatic
        fun codec(): ValueAdapter<ByteDecodable> = object : ValueAdapter<ByteDecodable> {
            override fun encode(value: ByteDecodable): Byte = value.ordinal.toByte()
            override fun decode(value: Byte): ByteDecodable = entries[value.toInt()]
        }
    }
}
