package com.nordarex.tsdk.crypto

/** Plain working state of the SDK's pair (digraph) string decoders: the pair position, its characters and grid cells. */
class PairCipherState {
    @JvmField var index: Int = 0
    @JvmField var position: Int = 0
    @JvmField var first: Char = '\u0000'
    @JvmField var second: Char = '\u0000'
    @JvmField var firstRow: Int = 0
    @JvmField var secondRow: Int = 0
    @JvmField var firstColumn: Int = 0
    @JvmField var secondColumn: Int = 0
}
