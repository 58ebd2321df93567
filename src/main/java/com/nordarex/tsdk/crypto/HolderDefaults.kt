package com.nordarex.tsdk.crypto

/** Store keys of the default holders; each key's id sits in the hidden string table. */
object HolderDefaults {
    @JvmStatic fun settings(): Container = throw UnsupportedOperationException("hidden container key")
    @JvmStatic fun defaultConfig(): Container = throw UnsupportedOperationException("hidden container key")
}
