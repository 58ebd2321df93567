package com.nordarex.tsdk.crypto

/** Mutable cursor the decode loops share (position, count and the current/previous char). */
class IndexCursor {
    @JvmField var index: Int = 0
    @JvmField var position: Int = 0
    @JvmField var count: Int = 0
    @JvmField var current: Char = '\u0000'
    @JvmField var previous: Char = '\u0000'
}
