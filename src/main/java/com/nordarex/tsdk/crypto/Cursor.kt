package com.nordarex.tsdk.crypto

/** Plain working state of the SDK's string-table decoders: positions and the running characters. */
class Cursor {
    @JvmField var ch: Char = '\u0000'
    @JvmField var prev: Char = '\u0000'
    @JvmField var value: Char = '\u0000'
    @JvmField var index: Int = 0
    @JvmField var length: Int = 0
    @JvmField var pos: Int = 0
    @JvmField var position: Int = 0
    @JvmField var next: Int = 0
    @JvmField var firstRow: Int = 0
    @JvmField var secondRow: Int = 0
    @JvmField var firstColumn: Int = 0
    @JvmField var secondColumn: Int = 0
    @JvmField var x: Int = 0
    @JvmField var key: Int = 0
}
