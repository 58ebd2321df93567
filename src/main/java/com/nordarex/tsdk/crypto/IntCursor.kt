package com.nordarex.tsdk.crypto

/** Position of a string decoder in its input. */
class IntCursor {
    @JvmField
    var index: Int = 0
}
