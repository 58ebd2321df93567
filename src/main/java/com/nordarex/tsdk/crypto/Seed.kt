package com.nordarex.tsdk.crypto

/** A seed value a codec or vault entry is derived from. */
open class Seed(private val value: ByteArray = ByteArray(0)) {
    fun value(): ByteArray = value
}
