package com.nordarex.tsdk.crypto

object Defaults : Mode() {
    @JvmField val DEFAULT: Mode = Mode.DEFAULT
    /** Plain mode values the container factories pass on to the hidden machinery. */
    @JvmField val dragListener: Mode = Mode.DEFAULT
    @JvmField val cacheDefaults: Mode = Mode.DEFAULT
    @JvmField val animationKind: Mode = Mode.DEFAULT
    @JvmField val drag: Mode = Mode.DEFAULT
    @JvmField val listener: Mode = Mode.DEFAULT
    @JvmField val containerName: Mode = Mode.DEFAULT
    @JvmField val value: Mode = Mode.DEFAULT
    @JvmField val standard: Mode = Mode.DEFAULT
    @JvmField val sizeLimit: Mode = Mode.DEFAULT
    @JvmField val source: Mode = Mode.DEFAULT
    @JvmField val pattern: Mode = Mode.DEFAULT

    /** The container key of the decoder scope; it sits in the hidden kernel store. */
    @JvmStatic fun scope(): Container = throw UnsupportedOperationException("hidden container key")

    /** The container key of the key buffer; it sits in the hidden kernel store. */
    @JvmStatic fun keyTag(): Container = throw UnsupportedOperationException("hidden container key")
}
