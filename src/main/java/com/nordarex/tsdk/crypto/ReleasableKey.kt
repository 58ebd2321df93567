package com.nordarex.tsdk.crypto

/** A provider that [EntryRegistry2] keys by its key bytes and releases when the registry is cleared. */
interface ReleasableKey {
    fun keyBytes(): ByteArray

    fun release()
}
