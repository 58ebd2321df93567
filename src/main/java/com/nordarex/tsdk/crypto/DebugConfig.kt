package com.nordarex.tsdk.crypto

/** The debug settings a gate runs under; [DEFAULT] is the one every gate uses. */
class DebugConfig {
    companion object {
        @JvmField
        val DEFAULT = DebugConfig()
    }
}
