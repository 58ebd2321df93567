package com.nordarex.tsdk.crypto

/**
 * Splits a raw packet into its fields:
 * `[type][header byte 1][header byte 2][2 header bytes][payload ...][20-byte signature][trailer byte]`.
 */
class BytePacket(bytes: ByteArray) {
    var type: Byte = 0
        private set
    var firstHeaderByte: Byte = 0
        private set
    var secondHeaderByte: Byte = 0
        private set
    var trailerByte: Byte = 0
        private set
    var headerBytes: ByteArray? = null
        private set
    private var payload: ByteArray? = null
    var signature: ByteArray? = null
        private set

    init {
        parse(bytes)
    }

    /** Fills the fields from [bytes] and returns the number of bytes consumed. */
    private fun parse(bytes: ByteArray): Int {
        // The minimum is 5 header bytes plus 21 for signature and trailer, so the payload may be
        // empty.
        require(bytes.size >= 5 + 21) { "Packet too short: ${bytes.size} bytes" }
        type = bytes[0]
        firstHeaderByte = bytes[1]
        secondHeaderByte = bytes[2]
        headerBytes = bytes.sliceArray(3 until 5)
        // The signature and trailer are counted back from the end, so the payload takes whatever
        // lies between. For a 30-byte packet, the payload is bytes 5..8, the signature is bytes
        // 9..28 and the trailer is byte 29.
        val signatureStart = bytes.size - 21
        payload = bytes.sliceArray(5 until signatureStart)
        signature = bytes.sliceArray(signatureStart until signatureStart + 20)
        val trailerIndex = signatureStart + 20
        trailerByte = bytes[trailerIndex]
        // This always equals bytes.size.
        return trailerIndex + 1
    }

    /** Returns the header bytes, header field, payload and [extra] joined in that order. */
    fun concatWith(extra: ByteArray): ByteArray {
        // The type, signature and trailer are left out.
        return ByteArrays.concat(
            listOf(byteArrayOf(firstHeaderByte, secondHeaderByte), headerBytes, payload, extra)
        )
    }
}
