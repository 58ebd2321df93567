package com.nordarex.tsdk.crypto

/** Position of the pairwise string decoder in its input. */
class CipherCursor {
    @JvmField var pos: Int = 0
    @JvmField var index: Int = 0
    @JvmField var position: Int = 0
    @JvmField var value: Char = '\u0000'
    @JvmField var output: Char = '\u0000'
    @JvmField var key: Int = 0

    companion object {
        /** The pairwise decoder's key schedule is hidden; see [DecodeState.prepare]. */
        @JvmStatic
        fun expand(key: Long, chars: CharArray?, offset: Int): CharArray = DecodeState.prepare(key, chars, offset)
    }
}
