package com.nordarex.tsdk.crypto

/**
 * Mutable cursor shared by the decode loops; callers use it under one of these names.
 */
class IndexHolder {
    @JvmField
    var index: Int = 0

    @JvmField
    var value: Int = 0

    @JvmField
    var position: Int = 0

    @JvmField
    var length: Int = 0

    @JvmField
    var step: Int = 0

    @JvmField
    var current: Int = 0

    companion object {
        /** The decoder's key schedule is hidden; see [DecodeState.prepare]. */
        @JvmStatic
        fun expand(key: Long, chars: CharArray?, offset: Int): CharArray = DecodeState.prepare(key, chars, offset)
    }
}
