package com.nordarex.tsdk.crypto

/** Keys of the hidden getter table; plain values. */
enum class Getter {
    DEFAULT, ALWAYS_DRAWN_WITH_CACHE_ENABLED;

    companion object {
        @JvmField val alwaysDrawnWithCacheEnabled = ALWAYS_DRAWN_WITH_CACHE_ENABLED
    }
}
