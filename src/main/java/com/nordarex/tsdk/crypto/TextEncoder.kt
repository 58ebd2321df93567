package com.nordarex.tsdk.crypto

/** Encodes a string as itself. */
object TextEncoder {
    @JvmStatic
    fun encode(text: String): EncodedValue = object : EncodedValue {
        override fun asString(): String = text
    }
}
