package com.nordarex.tsdk.crypto

/** Plain working state of the padded string decoders: the running and previous characters, counters and the table index. */
class PaddingState : DecodeState() {
    @JvmField var charValue: Char = '\u0000'
    @JvmField var previousChar: Char = '\u0000'
    @JvmField var tableIndex: Int = 0
}
