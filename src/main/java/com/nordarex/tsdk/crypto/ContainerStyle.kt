package com.nordarex.tsdk.crypto

/** Kinds its callers pick between; plain values. */
enum class ContainerStyle {
    DEFAULT, STANDARD;

    companion object {
        @JvmField val defaultStyle = DEFAULT
    }
}
