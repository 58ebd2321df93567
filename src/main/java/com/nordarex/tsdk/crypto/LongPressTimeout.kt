package com.nordarex.tsdk.crypto

/** A container's dependency source and count under the name one supplier uses: the same holder. */
typealias LongPressTimeout = Dependencies

/** Plain mode a container supplier names; read by the hidden machinery. */
object RateLimitException {
    @JvmField val DEFAULT: Mode = Mode.DEFAULT
}
