package com.nordarex.tsdk.crypto

/** Working state of the keyed string-table decoder. */
class KeyedCharCursor {
    @JvmField var key: Int = 0
    @JvmField var position: Int = 0
}
