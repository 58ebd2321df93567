package com.nordarex.tsdk.crypto

/** The event recorded when NFC reader mode is turned on or off. */
object ReaderModeEvents {
    class ReaderModeEvent(@JvmField val enabled: Boolean)

    @JvmStatic
    fun create(enabled: Boolean): ReaderModeEvent = ReaderModeEvent(enabled)
}
