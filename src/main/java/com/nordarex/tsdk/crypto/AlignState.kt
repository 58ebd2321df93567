package com.nordarex.tsdk.crypto

/** Plain working state of the lifecycle tracker's string decoder. */
class AlignState {
    @JvmField var index: Int = 0
    @JvmField var current: Char = '\u0000'
}
