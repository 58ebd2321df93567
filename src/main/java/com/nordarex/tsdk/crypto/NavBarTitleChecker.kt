package com.nordarex.tsdk.crypto

internal class NavBarTitleChecker : BaseDecoder(DefinitionRegistry.navBarTitleEntry().key()) {
    val identifier: Byte by ByteDelegate()
    val rangeStart: Byte by ByteDelegate2(1)
    val rangeEnd: Byte by ByteDelegate2(2)
    val count: Byte by ByteDelegate2(3)

    // Valid when the identifier is neither 0 nor 31, the low two bits of the first byte are clear,
    // the range is non-empty and starts above 0, and the count fits inside the range.
    fun isValid(): Boolean {
        return (identifier != 0.toByte()) && (identifier != 31.toByte()) && ((buffer[0].toInt() and 3) == 0) && (rangeStart != 0.toByte()) && (rangeEnd >= rangeStart) && (count <= rangeEnd - rangeStart + 1)
    }

    override fun decode(bytes: ByteArray?, offset: Int): Int {
        return if (bytes == null || bytes.isEmpty()) {
            offset
        } else {
            val end: Int = offset + 4
            // Hand the four bytes at offset, prefixed with 4, to the base parser.
            super.decode(byteArrayOf(4) + bytes.sliceArray(offset until end), 0)
            end
        }
    }

    override fun encode(): ByteArray {
        return buffer
    }
}
