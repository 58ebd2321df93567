package com.nordarex.tsdk.crypto

/** Plain working state of one of the SDK's hidden-string decoders: positions and the running characters. */
class BlockCursor {
    @JvmField var index: Int = 0
    @JvmField var position: Int = 0
    @JvmField var length: Int = 0
    @JvmField var current: Char = '\u0000'
    @JvmField var previous: Char = '\u0000'
}
