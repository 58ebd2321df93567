package com.nordarex.tsdk.crypto

import java.io.IOException

/** A connection to a contactless card: opened with a timeout, then commands sent and answered. */
interface CardConnection {
    fun connect(timeout: Long)

    @Throws(IOException::class)
    fun close()

    fun transceive(command: ByteArray): ByteArray
}
