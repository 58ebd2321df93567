package com.nordarex.tsdk.crypto

/** Plain working state of a Feistel hidden-string decoder; its key schedule and round function are hidden, so they throw. */
class RoundState {
    @JvmField var left: Int = 0
    @JvmField var right: Int = 0
    @JvmField var round: Int = 0
    @JvmField var index: Int = 0

    companion object {
        @JvmStatic
        fun expandKey(keys: IntArray): Unit = hidden()
        @JvmStatic
        fun mix(value: Int): Int = hidden()
        @JvmStatic
        fun mixLeft(value: Int): Int = hidden()
        @JvmStatic
        fun transform(value: Int): Int = hidden()

        private fun hidden(): Nothing = throw UnsupportedOperationException("hidden string table")
    }
}
