package com.nordarex.tsdk.crypto

/** Plain values the session's containers are built with; read by the hidden machinery. */
object SessionConstants {
    @JvmField val MODE: Mode = Mode.DEFAULT
}
