package com.nordarex.tsdk.crypto

/** The plain decode state under the name some decoders use; it is a [DecodeState] with its two table cursors. */
class KeyCursor : DecodeState() {
    @JvmField var charIndex: Int = 0
    @JvmField var tableIndex: Int = 0
}
