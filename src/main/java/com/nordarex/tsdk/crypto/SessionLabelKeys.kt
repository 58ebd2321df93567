package com.nordarex.tsdk.crypto

/** Plain dependency source a container factory names; read by the hidden machinery. */
object SessionLabelKeys {
    @JvmField val ALGORITHM: Mode = Mode.DEFAULT
}
