package com.nordarex.tsdk.crypto

/** Plain working state of one of the SDK's hidden-string decoders. */
class DigraphState {
    @JvmField var index: Int = 0
    @JvmField var position: Int = 0
    @JvmField var offset: Int = 0
    @JvmField var value: Int = 0
    @JvmField var firstRow: Int = 0
    @JvmField var secondRow: Int = 0
    @JvmField var firstColumn: Int = 0
    @JvmField var secondColumn: Int = 0
    @JvmField var row1: Int = 0
    @JvmField var row2: Int = 0
    @JvmField var col1: Int = 0
    @JvmField var col2: Int = 0
    @JvmField var column1: Int = 0
    @JvmField var column2: Int = 0
    @JvmField var first: Char = '\u0000'
    @JvmField var second: Char = '\u0000'
    @JvmField var char1: Char = '\u0000'
    @JvmField var char2: Char = '\u0000'
}
