package com.nordarex.tsdk.crypto

object ByteWriterImpl : ByteWriter2 {
    @JvmStatic
    fun writeImpl(`os`: Array<Any?>, selector: Int, offset: Int, salt: Int): Any? {
        val `instance` = `os`[0] as ByteWriterImpl
        val bytes = `os`[1] as ByteArray
        val length = bytes.size
        // Overwrites the buffer in place with bytes of the same length supplied by Codec.
        (Codec.dispatch(arrayOf<Any?>(length), -245963223, 245963231, length) as ByteArray).copyInto(bytes)
        return null
    }

    override fun write(bytes: ByteArray) {
        writeImpl(arrayOf<Any?>(this, bytes), -1568418041, 1568418041, System.identityHashCode(this))
    }
}
