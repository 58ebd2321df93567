package com.nordarex.tsdk.crypto

/** The current configuration [EncodedStringTable] reads its flags from; its bytes sit in the hidden kernel store. */
object TableConfigProvider {
    @JvmStatic
    fun current(): TableConfigProvider = this

    fun data(): ByteSource = throw UnsupportedOperationException("hidden kernel store")
}
