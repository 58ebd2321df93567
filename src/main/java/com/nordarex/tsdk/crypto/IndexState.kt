package com.nordarex.tsdk.crypto

/** Plain working state of the pairwise string-table decoders: positions, table rows/columns and the current char pair. */
class IndexState {
    @JvmField var index: Int = 0
    @JvmField var i: Int = 0
    @JvmField var pos: Int = 0
    @JvmField var position: Int = 0
    @JvmField var length: Int = 0
    @JvmField var size: Int = 0
    @JvmField var delta: Int = 0
    @JvmField var a: Int = 0
    @JvmField var b: Int = 0
    @JvmField var firstRow: Int = 0
    @JvmField var secondRow: Int = 0
    @JvmField var firstColumn: Int = 0
    @JvmField var secondColumn: Int = 0
    @JvmField var rowA: Int = 0
    @JvmField var rowB: Int = 0
    @JvmField var colA: Int = 0
    @JvmField var colB: Int = 0
    @JvmField var shiftA: Int = 0
    @JvmField var shiftB: Int = 0
    @JvmField var first: Char = '\u0000'
    @JvmField var second: Char = '\u0000'
    @JvmField var firstChar: Char = '\u0000'
    @JvmField var secondChar: Char = '\u0000'
    @JvmField var charA: Char = '\u0000'
    @JvmField var charB: Char = '\u0000'
}
