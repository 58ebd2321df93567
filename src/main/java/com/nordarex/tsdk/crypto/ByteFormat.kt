package com.nordarex.tsdk.crypto

/** Formats one byte as two lower-case hex digits, as [BytesEncoder] does per byte. */
object ByteFormat {
    @JvmStatic
    fun format(value: Byte): String = "%02x".format(value.toInt() and 0xff)
}
