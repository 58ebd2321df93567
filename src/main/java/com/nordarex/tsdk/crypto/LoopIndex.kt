package com.nordarex.tsdk.crypto

/** Plain working state of the string-table decoders: the position and the last value. */
class LoopIndex {
    @JvmField var position: Int = 0
    @JvmField var value: Int = 0
}
