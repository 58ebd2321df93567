package com.nordarex.tsdk.crypto

/** Working state of a hidden-string decoder; the key schedule itself is not provided in this build. */
class CharDecoder {
    @JvmField var offset: Int = 0
    @JvmField var position: Int = 0

    companion object {
        // Would derive the working characters of a hidden string from its key; not provided.
        @JvmStatic
        fun decode(key: Long, chars: CharArray?, offset: Int): CharArray {
            throw UnsupportedOperationException()
        }
    }
}
