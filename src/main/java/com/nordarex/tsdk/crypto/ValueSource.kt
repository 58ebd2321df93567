package com.nordarex.tsdk.crypto

/** Something that yields a text value on request. */
interface ValueSource {
    fun value(): String
}
