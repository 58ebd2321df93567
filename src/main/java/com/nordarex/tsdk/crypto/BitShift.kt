package com.nordarex.tsdk.crypto

/** Plain working state of a sort key's hidden-string decoder; its key mixing is hidden, so it throws. */
class BitShift {
    @JvmField var left: Int = 0
    @JvmField var right: Int = 0
    @JvmField var index: Int = 0

    companion object {
        @JvmStatic
        fun mixKeys(keys: IntArray): Unit = hidden()
        @JvmStatic
        fun mixValue(value: Int): Int = hidden()

        private fun hidden(): Nothing = throw UnsupportedOperationException("hidden string table")
    }
}
