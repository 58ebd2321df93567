package com.nordarex.tsdk.crypto

/** Keys of the hidden provider table; plain values. */
enum class ProviderHolder {
    PROVIDER;

    companion object {
        @JvmField val provider = PROVIDER
    }
}
