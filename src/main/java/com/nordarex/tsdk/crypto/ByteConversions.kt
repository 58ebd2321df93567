package com.nordarex.tsdk.crypto

/** Big-endian conversions between numbers and bytes. */
object ByteConversions {
    @JvmStatic
    fun fromInt(value: Int): ByteArray =
        byteArrayOf((value ushr 24).toByte(), (value ushr 16).toByte(), (value ushr 8).toByte(), value.toByte())

    @JvmStatic
    fun toInt(bytes: ByteArray): Int = toLong(bytes).toInt()

    @JvmStatic
    fun toLong(bytes: ByteArray): Long = bytes.fold(0L) { acc, b -> (acc shl 8) or (b.toLong() and 0xff) }

    /** The bytes without their leading zero bytes (one byte kept for zero). */
    @JvmStatic
    fun stripLeadingZeros(bytes: ByteArray): ByteArray {
        var start = 0
        while (start < bytes.size - 1 && bytes[start] == 0.toByte()) start++
        return bytes.copyOfRange(start, bytes.size)
    }

    /** Hidden-table call: the selector (first + second key) picks the member. */
    @JvmStatic
    fun dispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? = when (i + i1) {
        0 -> fromInt(os[0] as Int)
        1 -> toInt(os[0] as ByteArray)
        else -> throw UnsupportedOperationException()
    }
}
