package com.nordarex.tsdk.crypto

/** Encodes its parts one after the other. */
class CompositeEncodable(private val parts: Array<Encodable>) : Encodable {
    override fun encode(): String = parts.joinToString("") { it.encode() }
}
