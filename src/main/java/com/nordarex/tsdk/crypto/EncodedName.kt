package com.nordarex.tsdk.crypto

/** A name held as its encoded bytes. */
class EncodedName(private val bytes: ByteArray?) {
    fun bytes(): ByteArray? = bytes
}
