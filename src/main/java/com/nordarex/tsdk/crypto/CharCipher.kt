package com.nordarex.tsdk.crypto

/**
 * Plain working state of one of the SDK's hidden-string decoders; its key schedule is hidden, so
 * the decoding members throw, and [keys] is a plain holder.
 */
class CharCipher {
    @JvmField var index: Int = 0
    @JvmField var offset: Int = 0

    companion object {
        @JvmField
        var keys: Any? = null

        @JvmStatic
        fun decode(key: Long, chars: CharArray?, offset: Int): CharArray = hidden()

        @JvmStatic
        fun decrypt(key: Long, chars: CharArray?, offset: Int): CharArray = hidden()

        @JvmStatic
        fun transform(key: Long, chars: CharArray?, offset: Int): CharArray = hidden()

        private fun hidden(): Nothing = throw UnsupportedOperationException("hidden string table")
    }
}
