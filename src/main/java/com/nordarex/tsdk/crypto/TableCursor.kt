package com.nordarex.tsdk.crypto

/** The plain decode state under the name the table decoders use; a [DecodeState] with their two table cursors. */
class TableCursor : DecodeState() {
    @JvmField var charIndex: Int = 0
    @JvmField var tableIndex: Int = 0
}
