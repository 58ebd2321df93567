package com.nordarex.tsdk.crypto

/** The flags a device request is sent with: fallback (session not ready) and confirmed. */
class CommandFlags {
    var fallback: Boolean = false
        private set
    var confirmed: Boolean = false
        private set

    fun setFallbackFlag(value: Boolean) {
        fallback = value
    }

    fun setConfirmedFlag(value: Boolean) {
        confirmed = value
    }
}
