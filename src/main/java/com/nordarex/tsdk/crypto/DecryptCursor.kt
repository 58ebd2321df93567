package com.nordarex.tsdk.crypto

/** Position of the string decoder in its input. */
class DecryptCursor {
    @JvmField
    var index: Int = 0

    @JvmField
    var position: Int = 0

    @JvmField
    var shift: Int = 0

    @JvmField
    var current: Char = '\u0000'
}
