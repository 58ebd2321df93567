package com.nordarex.tsdk.crypto

import java.io.IOException

/** An encodable key or payload structure; [constructed] tells whether it holds nested parts. */
abstract class BaseBlob(@JvmField protected val constructed: Boolean) : FlagHolder(constructed) {
    @Throws(IOException::class)
    abstract fun toBytes(): ByteArray

    @Throws(IOException::class)
    fun getEncoded(): ByteArray = toBytes()
}
