package com.nordarex.tsdk.crypto

/** An input value that says how it is decoded and whether it is well-formed. */
abstract class ValidatedInput {
    abstract fun getDecoder(): DecoderKind

    abstract fun isValid(): Boolean
}

/** How a [ValidatedInput] is decoded. */
enum class DecoderKind {
    TEXT,
    DEFAULT,
}
