package com.nordarex.tsdk.crypto

/** Plain working state of the SDK's string-table decoders: position, length and seed. */
class DecodeCursor {
    @JvmField var index: Int = 0
    @JvmField var position: Int = 0
    @JvmField var length: Int = 0
    @JvmField var seed: Int = 0
    @JvmField var rotation: Int = 0
    @JvmField var current: Char = '\u0000'
    @JvmField var limit: Int = 0
    @JvmField var size: Int = 0
    @JvmField var i: Int = 0
    @JvmField var shift: Int = 0
    @JvmField var pos: Int = 0
    @JvmField var key: Int = 0
    @JvmField var offset: Int = 0
    @JvmField var value: Char = '\u0000'
    @JvmField var output: Char = '\u0000'

    companion object {
        /** Would unmask an encoded literal; the key schedule is hidden, as in [DecodeState.prepare]. */
        @JvmStatic
        fun prepare(key: Long, chars: CharArray?, offset: Int): CharArray = DecodeState.prepare(key, chars, offset)
    }
}
