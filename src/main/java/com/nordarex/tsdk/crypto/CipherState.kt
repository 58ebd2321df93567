package com.nordarex.tsdk.crypto

/**
 * State of the block decoder used for the SDK's hidden strings. The hidden strings are not decoded
 * in this build, so its key permutation and round function are not provided.
 */
class CipherState {
    @JvmField
    var index: Int = 0

    @JvmField
    var left: Int = 0

    @JvmField
    var right: Int = 0

    companion object {
        @JvmStatic
        fun permuteKeys(keys: IntArray) {
            throw UnsupportedOperationException()
        }

        @JvmStatic
        fun roundFunction(value: Int): Int {
            throw UnsupportedOperationException()
        }
    }
}
