package com.nordarex.tsdk.crypto

/** Plain state of the string decoders: positions, counters and the current characters. */
class DecryptState {
    @JvmField var index: Int = 0
    @JvmField var position: Int = 0
    @JvmField var offset: Int = 0
    @JvmField var counter: Int = 0
    @JvmField var key: Int = 0
    @JvmField var shift: Int = 0
    @JvmField var rotation: Int = 0
    @JvmField var p: Int = 0
    @JvmField var y: Int = 0
    @JvmField var left: Int = 0
    @JvmField var right: Int = 0
    @JvmField var current: Char = '\u0000'
    @JvmField var x: Char = '\u0000'
    @JvmField var vp: Char = '\u0000'
    @JvmField var output: Char = '\u0000'
    @JvmField var value: Char = '\u0000'

    companion object {
        /** Would apply the hidden key table. */
        @JvmStatic
        fun applyKey(seed: Long, builder: Any?, key: Any?): CharArray = throw UnsupportedOperationException("hidden key table")

        /** Would permute the round keys through the hidden tables. */
        @JvmStatic
        fun permuteKeys(keys: IntArray): Unit = throw UnsupportedOperationException("hidden key table")

        /** Would run the hidden round function. */
        @JvmStatic
        fun roundFunction(half: Int): Int = throw UnsupportedOperationException("hidden key table")
    }
}
