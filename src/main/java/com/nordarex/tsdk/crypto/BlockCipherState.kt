package com.nordarex.tsdk.crypto

/** Plain working state of one of the SDK's hidden-string decoders; its key schedule and rounds are hidden, so they throw. */
class BlockCipherState {
    @JvmField var left: Int = 0
    @JvmField var right: Int = 0
    @JvmField var index: Int = 0
    @JvmField var length: Int = 0
    @JvmField var position: Int = 0
    @JvmField var blockIndex: Int = 0
    @JvmField var offset: Int = 0

    companion object {
        @JvmStatic
        fun mixKey(keys: IntArray): Unit = hidden()
        @JvmStatic
        fun prepareKeys(keys: IntArray): Unit = hidden()
        @JvmStatic
        fun reorderKeys(keys: IntArray): Unit = hidden()
        @JvmStatic
        fun round(value: Int): Int = hidden()
        @JvmStatic
        fun roundFunction(value: Int): Int = hidden()
        @JvmStatic
        fun prepare(key: Long, chars: CharArray?, offset: Int): CharArray = hidden()

        private fun hidden(): Nothing = throw UnsupportedOperationException("hidden string table")
    }
}
