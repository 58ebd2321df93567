package com.nordarex.tsdk.crypto

object Defaults : Mode() {
    @JvmField val DEFAULT: Mode = Mode.DEFAULT
    /** Plain mode values the container factories pass on to the hidden machinery. */
    @JvmField val dragListener: Mode = Mode.DEFAULT
    @JvmField val cacheDefaults: Mode = Mode.DEFAULT
}
