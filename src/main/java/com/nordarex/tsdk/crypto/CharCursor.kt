package com.nordarex.tsdk.crypto

/** Position of the SDK's pairwise string decoders in their input. */
class CharCursor {
    @JvmField var index: Int = 0
    @JvmField var position: Int = 0
    @JvmField var length: Int = 0
    @JvmField var key: Char = '\u0000'
    @JvmField var current: Char = '\u0000'
    @JvmField var shift: Int = 0
}
