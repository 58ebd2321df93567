package com.nordarex.tsdk.crypto

/** Plain working state of one of the SDK's hidden-string decoders. */
class CharState {
    @JvmField var index: Int = 0
    @JvmField var shift: Int = 0
    @JvmField var i: Int = 0
    @JvmField var value: Int = 0
    @JvmField var position: Int = 0
    @JvmField var seed: Int = 0
    @JvmField var codec: Int = 0
    @JvmField var lastChar: Char = '\u0000'
    @JvmField var result: Char = '\u0000'
}
