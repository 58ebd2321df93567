package com.nordarex.tsdk.crypto

/** Highlight colour of a UI request (which cancel-button icon goes with it). */
enum class HighlightColor(@JvmField val code: Byte) {
    PRIMARY(0), SECONDARY(1), TERTIARY(2), QUATERNARY(3),
}
