package com.nordarex.tsdk.crypto

/** Plain dependency source a container supplier names; read by the hidden machinery. */
object Hierarchy {
    @JvmField val onDragListener: Mode = Mode.DEFAULT
}
