package com.nordarex.tsdk.crypto

/** Plain working state of a string-table decoder: its position and key. */
class CryptState {
    @JvmField var index: Int = 0
    @JvmField var key: Int = 0
}
