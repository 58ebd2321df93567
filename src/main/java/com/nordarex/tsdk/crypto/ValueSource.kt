package com.nordarex.tsdk.crypto

/** Something that yields a text value on request; [AmountOther] asks whether it has one. */
interface ValueSource {
    fun value(): String

    fun hasValue(): Boolean
}
