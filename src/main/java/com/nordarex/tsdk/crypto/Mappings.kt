package com.nordarex.tsdk.crypto

/** Working state of the table string decoder: the pair of characters and their table positions. */
class Mappings {
    @JvmField var `this`: Char = '\u0000'
    @JvmField var previous: Char = '\u0000'
    @JvmField var lastMapped: Int = 0
    @JvmField var firstRow: Int = 0
    @JvmField var secondRow: Int = 0
    @JvmField var firstColumn: Int = 0
    @JvmField var secondColumn: Int = 0
}
