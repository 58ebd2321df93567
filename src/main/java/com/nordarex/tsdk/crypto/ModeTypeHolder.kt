package com.nordarex.tsdk.crypto

/** Store keys of the holders; each key's id sits in the hidden string table. */
object ModeTypeHolder {
    @JvmStatic fun forEntryList(): Container = throw UnsupportedOperationException("hidden container key")
    @JvmStatic fun forFlagTable(): Container = throw UnsupportedOperationException("hidden container key")
    @JvmStatic fun forTextDecoder(): Container = throw UnsupportedOperationException("hidden container key")
}
