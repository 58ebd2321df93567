package com.nordarex.tsdk.crypto

/** Whether the SDK runs its debug paths; a release build keeps them off. */
object DebugFlag {
    @JvmField val ENABLED: Boolean = false

    @JvmField val enabled: Boolean = ENABLED
}
