package com.nordarex.tsdk.crypto

/** Keys of the hidden placement table; plain values. */
enum class Placement {
    OFFSET;

    companion object {
        @JvmField val offset = OFFSET
    }
}
