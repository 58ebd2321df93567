package com.nordarex.tsdk.crypto

/** Plain working state of one of the SDK's hidden-string decoders; its key schedule and rounds are hidden, so they throw. */
class StringState {
    @JvmField var index: Int = 0
    @JvmField var length: Int = 0
    @JvmField var position: Int = 0
    @JvmField var count: Int = 0
    @JvmField var current: Char = '\u0000'
    @JvmField var previous: Char = '\u0000'

    companion object {
        @JvmStatic
        fun xorChars(key: Long, chars: CharArray?, offset: Int): CharArray = hidden()

        private fun hidden(): Nothing = throw UnsupportedOperationException("hidden string table")
    }
}
