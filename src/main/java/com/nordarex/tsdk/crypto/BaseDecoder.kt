package com.nordarex.tsdk.crypto

abstract class BaseDecoder(source: ByteSource) : ByteKeyDecoder(source, byteArrayOf()) {

    init {
        if (source.size() != -1) {
            setBuffer(ByteArray(source.size()))
        }
    }

    /** Reads this decoder's bytes at [offset]: its fixed size, or all that is left when it has none; returns the offset after them. */
    open fun decode(bytes: ByteArray?, offset: Int): Int {
        requireNotNull(bytes)
        val size = if (source.size() != -1) source.size() else bytes.size - offset
        setBuffer(bytes.copyOfRange(offset, offset + size))
        return offset + size
    }

    /** The bytes this decoder holds. */
    open fun encode(): ByteArray = buffer.copyOf()

    companion object {
        // Turning the bytes into text needs the hidden string table.
        @JvmStatic
        fun decode(bytes: ByteArray): DecodedString = throw UnsupportedOperationException()
    }
}
