package com.nordarex.tsdk.crypto

/** Owner kinds its callers pick between; plain values. */
enum class OwnerTypes {
    PRIMARY;

    companion object {
        @JvmField val primary = PRIMARY
    }
}
