package com.nordarex.tsdk.crypto

// Holds a decoder's source and the byte buffer its delegates read and write.
abstract class ByteKeyDecoder(protected val source: ByteSource, private var data: ByteArray) {

    val buffer: ByteArray
        get() = data

    protected fun setBuffer(value: ByteArray) {
        data = value
    }
}
