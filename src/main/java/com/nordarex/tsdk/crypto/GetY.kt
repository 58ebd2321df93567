package com.nordarex.tsdk.crypto

/** Modes a [ScrollContainer] is built with; plain values. */
enum class GetY {
    INITIAL, FLAG;

    companion object {
        @JvmField val flag = FLAG
    }
}
