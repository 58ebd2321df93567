package com.nordarex.tsdk.crypto

abstract class BaseDecoder(source: ByteSource) : ByteKeyDecoder(source, byteArrayOf()) {

    init {
        if (source.size() != -1) {
            setBuffer(ByteArray(source.size()))
        }
    }

    companion object {
        // Turning the bytes into text needs the hidden string table.
        @JvmStatic
        fun decode(bytes: ByteArray): DecodedString = throw UnsupportedOperationException()
    }
}
