package com.nordarex.tsdk.crypto

/** Plain dependency source the focus containers name; read by the hidden machinery. */
object FocusDef {
    @JvmField val listener: Mode = Mode.DEFAULT
}
