package com.nordarex.tsdk.crypto

/** Working state of a reversing string decoder: its position, shift and the running character. */
class DragState {
    @JvmField var position: Int = 0
    @JvmField var current: Char = '\u0000'
    @JvmField var shift: Int = 0
}
