package com.nordarex.tsdk.crypto

/** Store key of the touch handler names; the key's id sits in the hidden string table. */
object TouchHandlers {
    @JvmStatic fun defaultHandlers(): Container = throw UnsupportedOperationException("hidden container key")
}
