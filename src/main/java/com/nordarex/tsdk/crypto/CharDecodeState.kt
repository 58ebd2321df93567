package com.nordarex.tsdk.crypto

/** Plain working state of one of the SDK's hidden-string decoders. */
class CharDecodeState {
    @JvmField var index: Int = 0
    @JvmField var length: Int = 0
    @JvmField var shift: Int = 0
    @JvmField var position: Int = 0
    @JvmField var offset: Int = 0
    @JvmField var key: Int = 0
    @JvmField var current: Char = '\u0000'
    @JvmField var previous: Char = '\u0000'
}
