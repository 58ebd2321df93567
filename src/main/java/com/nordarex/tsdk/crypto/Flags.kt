package com.nordarex.tsdk.crypto

/** Plain flags its callers read: whether assertions are on, and the modes they name. */
object Flags {
    @JvmField val enabled: Boolean = Flags::class.java.desiredAssertionStatus()
    @JvmField val DEFAULT: Mode = Mode.DEFAULT
    @JvmField val standard: Mode = Mode.STANDARD
}
