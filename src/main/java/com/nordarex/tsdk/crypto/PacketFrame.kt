package com.nordarex.tsdk.crypto

class PacketFrame(data: ByteArray) {
    private lateinit var trailer: ByteArray
    private var version: Byte = 0
    private var tag: Byte = 0
    private var kind: Byte = 0
    private var size: Int = 0
    // Slice of `size` bytes that follows the four header bytes
    private var body: ByteArray? = null
    private var payload: ByteArray? = null
    private var flag: Byte = 0

    /*
     * Decomposes raw byte array into structured fields.
     */
    init {
        parse(data)
    }

    /*
     * Layout: tag, version, kind, size, body[size], payload, trailer[20], flag.
     * Returns the number of bytes consumed.
     */
    private fun parse(data: ByteArray, offset: Int = 0): Int {
        tag = data[0]
        version = data[1]
        kind = data[2]
        // Read as unsigned so a length byte of 0x80 gives 128, not -128; body is 0 to 255 bytes.
        size = data[3].toUByte().toInt()
        body = data.sliceArray(4 until 4 + size)
        val payloadStart = 4 + size
        // Everything except the 4 header bytes, the body, the 20 trailer bytes and the flag byte
        val payloadEnd = payloadStart + (data.size - size - 25)
        payload = data.sliceArray(payloadStart until payloadEnd)
        setTrailer(data.sliceArray(payloadEnd until payloadEnd + 20))
        val flagIndex = payloadEnd + getTrailer().size
        flag = data[flagIndex]
        return flagIndex + 1
    }

    private fun setTrailer(data: ByteArray) {
        trailer = data
    }

    fun getTrailer(): ByteArray = trailer

    /**
     * Writes version, kind and size but no tag or flag. The caller's trailer replaces the parsed
     * one.
     */
    fun encode(trailer: ByteArray): ByteArray {
        return ByteArrays.concat(
            listOf(
                byteArrayOf(version, kind, size.toByte()),
                body,
                payload,
                trailer
            )
        )
    }

    fun getFlag(): Byte = flag

    fun getBody(): ByteArray? = body

    fun getKind(): Byte = kind

    fun getVersion(): Byte = version

    fun getTag(): Byte = tag

}
