package com.nordarex.tsdk.crypto

/** Plain cursor state of a rotating string decode: position, current char and rotation shift. */
class RotationCursor {
    @JvmField var index: Int = 0
    @JvmField var current: Char = '\u0000'
    @JvmField var shift: Int = 0
}
