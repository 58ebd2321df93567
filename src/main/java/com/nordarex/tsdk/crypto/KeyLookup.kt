package com.nordarex.tsdk.crypto

/** Keys of the hidden lookup table; plain values. */
enum class KeyLookup {
    LOOKUP_INSTANCE;

    companion object {
        @JvmField val lookupInstance = LOOKUP_INSTANCE
    }
}
