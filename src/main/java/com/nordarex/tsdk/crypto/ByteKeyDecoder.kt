package com.nordarex.tsdk.crypto

// Holds a decoder's source and the byte buffer its delegates read and write.
abstract class ByteKeyDecoder(protected val source: ByteSource, private var data: ByteArray) : Element() {

    val buffer: ByteArray
        get() = data

    protected fun setBuffer(value: ByteArray) {
        data = value
    }

    // A snapshot is a decoder over a copy of the bytes; restore copies the snapshot's bytes in at offset.
    override fun snapshot(): Element = object : ByteKeyDecoder(source, data.copyOf()) {}

    override fun restore(source: Element, offset: Int) {
        val bytes = (source as ByteKeyDecoder).data
        data = data.copyOf(maxOf(data.size, offset + bytes.size))
        System.arraycopy(bytes, 0, data, offset, bytes.size)
    }
}
