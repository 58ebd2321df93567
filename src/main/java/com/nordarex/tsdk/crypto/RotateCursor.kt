package com.nordarex.tsdk.crypto

/** Working state of the rotating string-table decoder. */
class RotateCursor {
    @JvmField var current: Char = '\u0000'
    @JvmField var position: Int = 0
    @JvmField var rotation: Int = 0
}
