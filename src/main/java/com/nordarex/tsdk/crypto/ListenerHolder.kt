package com.nordarex.tsdk.crypto

class ListenerHolder(val callback: (Target) -> Unit) : ResultBase() {
    companion object {
        /** Plain dependency sources the container factories name; read by the hidden machinery. */
        @JvmField val DEFAULT: Mode = Mode.DEFAULT
        @JvmField val instance: Mode = Mode.DEFAULT
        @JvmField val dragListener: Mode = Mode.DEFAULT
        @JvmField val defaultListener: Mode = Mode.DEFAULT
        @JvmField val dragCount: Mode = Mode.DEFAULT
    }
}
