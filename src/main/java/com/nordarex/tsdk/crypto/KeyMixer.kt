package com.nordarex.tsdk.crypto

/**
 * Working state of the Feistel string-table decoder (the two halves and the block index). Its key
 * schedule and round function are hidden, so those throw; [mix] with the four dispatch keys hands out a hidden set.
 */
class KeyMixer {
    @JvmField var index: Int = 0
    @JvmField var left: Int = 0
    @JvmField var right: Int = 0

    companion object {
        @JvmStatic
        fun scheduleKeys(keys: IntArray): Unit = throw UnsupportedOperationException("hidden key schedule")

        @JvmStatic
        fun mix(value: Int): Int = throw UnsupportedOperationException("hidden round function")

        @JvmStatic
        fun mix(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
            throw UnsupportedOperationException("hidden set table")
    }
}
