package com.nordarex.tsdk.crypto

/** Plain working state of the SDK's pairwise string decoders: positions, the pair in hand and its table cells. */
class PairCursor {
    @JvmField var index: Int = 0
    @JvmField var position: Int = 0
    @JvmField var offset: Int = 0
    @JvmField var rotation: Int = 0
    @JvmField var first: Char = '\u0000'
    @JvmField var second: Char = '\u0000'
    @JvmField var current: Char = '\u0000'
    @JvmField var previous: Char = '\u0000'
    @JvmField var row1: Int = 0
    @JvmField var row2: Int = 0
    @JvmField var col1: Int = 0
    @JvmField var col2: Int = 0
}
