package com.nordarex.tsdk.internal

/**
 * State of the character decoder used for the SDK's hidden strings. The hidden strings are not
 * decoded in this build, so its preparation step is not provided.
 */
class CharCipherState {
    @JvmField
    var index: Int = 0

    @JvmField
    var offset: Int = 0

    companion object {
        @JvmStatic
        fun prepare(key: Long, chars: CharArray, length: Int): CharArray {
            throw UnsupportedOperationException()
        }
    }
}
