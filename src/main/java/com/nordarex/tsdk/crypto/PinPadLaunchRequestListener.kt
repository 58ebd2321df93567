package com.nordarex.tsdk.crypto

abstract class PinPadLaunchRequestListener(
    private val source: LaunchSource,
    private val firstParam: Int,
    private val secondParam: Int,
    private val bytes: ByteArray? = null,
    private val trailer: Int? = null,
) {
    constructor(source: LaunchSource, bytes: ByteArray?, trailer: Int?) :
        this(source, source.defaultFirstParam(), source.defaultSecondParam(), bytes, trailer)

    init {
        // The data length has to fit into a single length byte.
        bytes?.let { if (it.size > 255) throw PinPadException(3, it.size.toString()) }
    }

    // Four header bytes, then the data prefixed by its length (only when present and non-empty),
    // then the optional trailing byte.
    fun payload(): ByteArray {
        // Only the low byte of each value is kept, so 0x1A3 becomes 0xA3.
        val header = byteArrayOf(
            (source.firstTag() and 0xFF).toByte(),
            (source.secondTag() and 0xFF).toByte(),
            (firstParam and 0xFF).toByte(),
            (secondParam and 0xFF).toByte(),
        )
        // An empty array is treated like null, so no length byte is written. For example, two data
        // bytes and a trailer give 4+1+2+1 = 8 bytes.
        val bytesPart = bytes
            ?.takeIf { it.isNotEmpty() }
            ?.let { byteArrayOf((it.size and 0xFF).toByte()) + it }
            ?: byteArrayOf()
        val trailerPart = trailer?.let { byteArrayOf((it and 0xFF).toByte()) } ?: byteArrayOf()
        return header + bytesPart + trailerPart
    }
}
