package com.nordarex.tsdk.crypto

/** Position of a string decoder in its input: the index, the char count and the last two chars. */
class Position {
    @JvmField var index: Int = 0
    @JvmField var position: Int = 0
    @JvmField var value: Int = 0
    @JvmField var current: Char = '\u0000'
    @JvmField var previous: Char = '\u0000'
}
