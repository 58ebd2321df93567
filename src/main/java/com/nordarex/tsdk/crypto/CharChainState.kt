package com.nordarex.tsdk.crypto

/** Plain working state of a chained string decoder: the position, the table cursor and the last two characters. */
class CharChainState {
    @JvmField var index: Int = 0
    @JvmField var position: Int = 0
    @JvmField var current: Char = '\u0000'
    @JvmField var previous: Char = '\u0000'
}
