package com.nordarex.tsdk.crypto

/** Plain working state of a pairwise string-table decoder: position, table rows/columns and the current chars. */
class CharMappings {
    @JvmField var pos: Int = 0
    @JvmField var r1: Int = 0
    @JvmField var r2: Int = 0
    @JvmField var c1: Int = 0
    @JvmField var c2: Int = 0
    @JvmField var charA: Char = '\u0000'
    @JvmField var charB: Char = '\u0000'
}
