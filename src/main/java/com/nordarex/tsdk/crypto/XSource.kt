package com.nordarex.tsdk.crypto

/** An enum whose entries map to bytes through [XSourceMapper]; its entries sit in the hidden tables. */
enum class XSource(private val value: Byte) {
    ;

    fun getValue(): Byte = value
}
