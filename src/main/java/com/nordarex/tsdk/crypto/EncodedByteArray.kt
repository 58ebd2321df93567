package com.nordarex.tsdk.crypto

class EncodedByteArray(private val data: ByteArray) {
    fun getData(): ByteArray {
        return data
    }
}
