package com.nordarex.tsdk.crypto

/** Cursor state of a text decode: the position and the current character. */
class TextSetAlignment {
    @JvmField var index: Int = 0
    @JvmField var value: Char = '\u0000'
}
