package com.nordarex.tsdk.crypto

/** Working state of the two-character block decoder: the position of the next block. */
class CipherPosition {
    @JvmField var index: Int = 0
}
