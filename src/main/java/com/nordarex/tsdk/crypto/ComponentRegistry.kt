package com.nordarex.tsdk.crypto

/** Store keys of the component holders; each key's id sits in the hidden string table. */
object ComponentRegistry {
    @JvmStatic fun getLifecycleCallback(): Container = throw UnsupportedOperationException("hidden container key")
    @JvmStatic fun getValueQualifier(): Container = throw UnsupportedOperationException("hidden container key")
}
