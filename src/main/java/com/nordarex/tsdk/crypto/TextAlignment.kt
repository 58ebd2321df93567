package com.nordarex.tsdk.crypto

/** Working state of the SDK's keyed string decoders: the position and the running key character. */
class TextAlignment {
    @JvmField var index: Int = 0
    @JvmField var y: Int = 0
    @JvmField var value: Char = '\u0000'
    @JvmField var x: Char = '\u0000'
}
