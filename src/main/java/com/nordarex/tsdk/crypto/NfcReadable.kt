package com.nordarex.tsdk.crypto

/** A contactless reader that hands each read to a listener. */
interface NfcReadable {
    fun startReading(listener: (ReadResult) -> Unit)

    fun stopReading()

    fun shutdown()
}
