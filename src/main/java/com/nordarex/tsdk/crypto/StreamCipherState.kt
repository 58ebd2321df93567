package com.nordarex.tsdk.crypto

/** Working state of the stream string-table decoder. */
class StreamCipherState {
    @JvmField var index: Int = 0
    @JvmField var carry: Char = '\u0000'
    @JvmField var value: Char = '\u0000'
}
