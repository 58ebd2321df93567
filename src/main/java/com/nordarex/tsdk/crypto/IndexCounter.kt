package com.nordarex.tsdk.crypto

/** Plain working state of a string-table decoder: its index, offset, position and end. */
class IndexCounter {
    @JvmField var index: Int = 0
    @JvmField var offset: Int = 0
    @JvmField var position: Int = 0
    @JvmField var end: Int = 0
}
