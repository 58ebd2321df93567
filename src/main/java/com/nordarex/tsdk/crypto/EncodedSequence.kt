package com.nordarex.tsdk.crypto

/** An ordered run of values, absent ones kept as null slots. */
class EncodedSequence(private val values: Array<EncodedValue?>) : EncodedValue {
    override fun asString(): String = values.joinToString(", ", "[", "]") { it?.asString() ?: "null" }
}
