package com.nordarex.tsdk.crypto

/** Plain working state of one of the SDK's hidden-string decoders; its key stream is hidden, so [expand] throws. */
class KeyStreamState {
    @JvmField var index: Int = 0
    @JvmField var offset: Int = 0
    @JvmField var left: Int = 0
    @JvmField var right: Int = 0

    companion object {
        @JvmStatic
        fun expand(key: Long, chars: CharArray?, offset: Int): CharArray =
            throw UnsupportedOperationException("hidden string table")
    }
}
