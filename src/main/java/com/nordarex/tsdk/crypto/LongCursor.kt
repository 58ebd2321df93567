package com.nordarex.tsdk.crypto

/** The plain decode state under the name some decoders use; it is a [DecodeState] with the digraph cursors. */
class LongCursor : DecodeState() {
    @JvmField var row1: Int = 0
    @JvmField var row2: Int = 0
    @JvmField var col1: Int = 0
    @JvmField var col2: Int = 0
}
