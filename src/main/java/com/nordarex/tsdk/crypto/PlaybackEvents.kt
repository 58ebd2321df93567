package com.nordarex.tsdk.crypto

/** The event recorded when a feedback tone has been played, or could not be. */
object PlaybackEvents {
    class PlaybackEvent(@JvmField val played: Boolean)

    @JvmStatic
    fun create(played: Boolean): PlaybackEvent = PlaybackEvent(played)
}
