package com.nordarex.tsdk.crypto

/** The plain choice a container's range is built with; read by the hidden machinery. */
object ChoiceHolder {
    @JvmField val value: Mode = Mode.DEFAULT
}
