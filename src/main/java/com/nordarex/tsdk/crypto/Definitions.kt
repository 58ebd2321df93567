package com.nordarex.tsdk.crypto

/** Definitions of the SDK's byte-backed holders; each one's entry sits in the hidden string table. */
object Definitions {
    fun keyUsageFlags(): NamedEntry = throw UnsupportedOperationException("hidden container key")
}
