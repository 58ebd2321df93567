package com.nordarex.tsdk.crypto

/** Plain working state of one of the SDK's hidden-string decoders; its key schedule and rounds are hidden, so they throw. */
class BlockState {
    @JvmField var left: Int = 0
    @JvmField var right: Int = 0
    @JvmField var position: Int = 0
    @JvmField var index: Int = 0
    @JvmField var count: Int = 0
    @JvmField var blockIndex: Int = 0
    @JvmField var counter: Int = 0
    @JvmField var current: Char = '\u0000'
    @JvmField var previous: Char = '\u0000'

    companion object {
        @JvmStatic
        fun expandKey(keys: IntArray): Unit = hidden()
        @JvmStatic
        fun flipKeys(keys: IntArray): Unit = hidden()
        @JvmStatic
        fun reorderKeys(keys: IntArray): Unit = hidden()
        @JvmStatic
        fun reverseKeys(keys: IntArray): Unit = hidden()
        @JvmStatic
        fun feistel(value: Int): Int = hidden()
        @JvmStatic
        fun mix(value: Int): Int = hidden()
        @JvmStatic
        fun mixRound(value: Int): Int = hidden()
        @JvmStatic
        fun round(value: Int): Int = hidden()

        private fun hidden(): Nothing = throw UnsupportedOperationException("hidden string table")
    }
}
