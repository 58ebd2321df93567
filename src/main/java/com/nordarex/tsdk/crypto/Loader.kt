package com.nordarex.tsdk.crypto

/** Keys of the hidden loader table; plain values. */
enum class Loader {
    INSTANCE;

    companion object {
        @JvmField val instance = INSTANCE
    }
}
