package com.nordarex.tsdk.crypto

/** Position of the string decoder in its input. */
class StringCursor {
    @JvmField
    var index: Int = 0
}
