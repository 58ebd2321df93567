package com.nordarex.tsdk.crypto

/** The plain decode state under the name some callers use; a [DecodeState] with the digraph cursors some of them need. */
class StreamState : DecodeState() {
    @JvmField var char1: Char = '\u0000'
    @JvmField var char2: Char = '\u0000'
    @JvmField var row1: Int = 0
    @JvmField var row2: Int = 0
    @JvmField var column1: Int = 0
    @JvmField var column2: Int = 0

    companion object {
        @JvmStatic
        fun prepare(key: Long, chars: CharArray?, offset: Int): CharArray = DecodeState.prepare(key, chars, offset)
    }
}
