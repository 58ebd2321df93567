package com.nordarex.tsdk.crypto

/** Plain mode a container factory names; read by the hidden machinery. */
object Modes {
    @JvmField val fallback: Mode = Mode.DEFAULT
}
