package com.nordarex.tsdk.crypto

/** The plain decode state under the name some callers use; it is a [DecodeState]. */
class XorCursor : DecodeState() {
    companion object {
        @JvmStatic
        fun prepare(key: Long, chars: CharArray?, offset: Int): CharArray = DecodeState.prepare(key, chars, offset)

        @JvmStatic
        fun expand(key: Long, chars: CharArray?, offset: Int): CharArray = DecodeState.prepare(key, chars, offset)
    }
}
