package com.nordarex.tsdk.crypto

/** Plain working state of a string decoder: its position and the character in hand. */
class ByteBufferCursor {
    @JvmField var position: Int = 0
    @JvmField var currentChar: Char = '\u0000'
}
