package com.nordarex.tsdk.crypto

/** The accessor mode a container is built with; a plain value read by the hidden machinery. */
object Accessor : Mode() {
    @JvmField val instance: Mode = Mode.DEFAULT
}
