package com.nordarex.tsdk.crypto

/** Plain working state of one of the SDK's hidden-string decoders. */
class PairState {
    @JvmField var index: Int = 0
    @JvmField var pos: Int = 0
    @JvmField var position: Int = 0
    @JvmField var pairIndex: Int = 0
    @JvmField var row1: Int = 0
    @JvmField var row2: Int = 0
    @JvmField var col1: Int = 0
    @JvmField var col2: Int = 0
    @JvmField var firstRow: Int = 0
    @JvmField var secondRow: Int = 0
    @JvmField var firstColumn: Int = 0
    @JvmField var secondColumn: Int = 0
    @JvmField var rowA: Int = 0
    @JvmField var rowB: Int = 0
    @JvmField var colA: Int = 0
    @JvmField var colB: Int = 0
    @JvmField var first: Char = '\u0000'
    @JvmField var second: Char = '\u0000'
}
