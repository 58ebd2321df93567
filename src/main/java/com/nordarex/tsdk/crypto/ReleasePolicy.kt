package com.nordarex.tsdk.crypto

/** Whether a finished transaction releases the terminal binding; the rule sits in the hidden backend. */
internal object ReleasePolicy {
    @JvmStatic
    fun shouldRelease(record: Any?): Boolean = throw UnsupportedOperationException("hidden backend")
}
