package com.nordarex.tsdk.crypto

/** Text size choice of a UI message; each has a one-byte code. */
enum class TextSize {
    DEFAULT;

    fun code(): Byte = ordinal.toByte()
}
