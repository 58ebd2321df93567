package com.nordarex.tsdk.crypto

/**
 * Splits the bytes that follow the [EncodedBlob] header into a marker byte, an 8-byte head
 * and a 20-byte tail, and records the offset at which the remaining bytes start.
 */
abstract class KeyProvider2(bytes: ByteArray?) : EncodedBlob(bytes) {

    private val marker: Byte

    private val head: ByteArray

    private val tail: ByteArray

    private val seed: Int

    init {
        // Layout after the header: one skipped byte, the marker, 8 head bytes, 20 tail bytes.
        val markerIndex = header.size + 1
        // A null or too-short array throws during construction.
        marker = bytes!![markerIndex]
        val headStart = markerIndex + 1
        head = bytes.sliceArray(headStart until headStart + 8)
        val tailStart = headStart + 8
        tail = bytes.sliceArray(tailStart until tailStart + 20)
        // Offset just past the tail, always header.size + 30; with a 4-byte header, head spans
        // 6..13, tail 14..33, and this is 34.
        seed = tailStart + 20
    }

    companion object {

        /**
         * Returns true if [p0] is non-empty and its size equals its first byte plus 30.
         */
        @JvmStatic
        fun check(p0: ByteArray?): Boolean {
            if (p0 == null) return false
            if (p0.isEmpty()) return false
            val i = p0[0].toInt()
            // The first byte is read as signed, so a value of 5 requires exactly 35 bytes.
            return p0.size == i + 30
        }
    }

    protected val seedValue: Int get() = seed

    val tailBytes: ByteArray get() = tail

    val markerByte: Byte get() = marker

    final override val headBytes: ByteArray get() = head
}
