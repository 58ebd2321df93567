package com.nordarex.tsdk.crypto

/** A blend mode; its constants sit in the hidden tables. */
enum class ByteSource7(private val value: Byte) {
    ;

    fun nextByte(): Byte = value
}
