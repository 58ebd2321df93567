package com.nordarex.tsdk.crypto

/** A value that encodes itself as a string. */
interface Encodable {
    fun encode(): String
}
