package com.nordarex.tsdk.crypto

/** Plain working state of one of the SDK's hidden-string decoders; its key schedule and rounds are hidden, so they throw. */
class CharCipherState {
    @JvmField var index: Int = 0
    @JvmField var left: Int = 0
    @JvmField var right: Int = 0
    @JvmField var length: Int = 0
    @JvmField var offset: Int = 0
    @JvmField var blockIndex: Int = 0
    @JvmField var key: Int = 0

    companion object {
        @JvmStatic
        fun decode(key: Long, chars: CharArray?, offset: Int): CharArray = hidden()
        @JvmStatic
        fun prepare(key: Long, chars: CharArray?, offset: Int): CharArray = hidden()

        private fun hidden(): Nothing = throw UnsupportedOperationException("hidden string table")
    }
}
