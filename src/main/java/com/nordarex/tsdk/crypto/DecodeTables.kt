package com.nordarex.tsdk.crypto

/** Plain mode values the decoders pass on to the hidden machinery. */
object DecodeTables {
    @JvmField val table: Mode = Mode.DEFAULT
}
