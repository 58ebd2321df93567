package com.nordarex.tsdk.crypto

class EncodedBytes(private val data: ByteArray) {
    fun getData(): ByteArray {
        return data
    }
}
