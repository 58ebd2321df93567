package com.nordarex.tsdk.crypto

/** Position of the char-table decoder in its input. */
class Counter {
    @JvmField
    var index: Int = 0

    @JvmField
    var value: Int = 0

    @JvmField
    var position: Int = 0
}
