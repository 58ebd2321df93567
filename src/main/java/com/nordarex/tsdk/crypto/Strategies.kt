package com.nordarex.tsdk.crypto

/** The encoded bytes a delegated string property is read from. */
class Strategies(private val bytes: ByteArray) {
    fun decodeBytes(): ByteArray = bytes
}
