package com.nordarex.tsdk.crypto

/** Plain mode values the decoders pass on to the hidden machinery. */
object DecodeConstants {
    @JvmField val dragKey: Mode = Mode.DEFAULT
}
