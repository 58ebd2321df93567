package com.nordarex.tsdk.crypto

/** Working state of the long-keyed string-table decoders. */
class LongState {
    @JvmField var index: Int = 0
    @JvmField var value: Int = 0
    @JvmField var offset: Int = 0

    companion object {
        /** Would unmask an encoded literal; the key schedule is hidden, so this throws. */
        @JvmStatic
        fun decrypt(key: Long, chars: CharArray?, offset: Int): CharArray = DecodeState.expand(key, chars, offset)

        @JvmStatic
        fun decode(key: Long, chars: CharArray?, offset: Int): CharArray = DecodeState.expand(key, chars, offset)
    }
}
