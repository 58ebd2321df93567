package com.nordarex.tsdk.crypto

/** Access policies its callers pick between; plain values. */
enum class PAccessPolicy {
    STANDARD;

    companion object {
        @JvmField val standard = STANDARD
    }
}
