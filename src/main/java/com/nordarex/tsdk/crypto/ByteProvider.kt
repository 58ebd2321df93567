package com.nordarex.tsdk.crypto

/** A value that [ByteProviderDecoder] writes as its byte code. */
enum class ByteProvider(private val code: Byte) {
    ;

    fun byteValue(): Byte = code
}
