package com.nordarex.tsdk.crypto

/** Working state of the JSON key decoder: the position of the next character. */
class DecodeCounter {
    @JvmField var index: Int = 0
}
