package com.nordarex.tsdk.crypto

// Holds a decoder's source and the byte buffer its delegates read and write.
abstract class ByteKeyDecoder(protected val source: ByteSource, buffer: ByteArray) {

    var buffer: ByteArray = buffer
        private set

    protected fun setBuffer(value: ByteArray) {
        buffer = value
    }
}
