package com.nordarex.tsdk.crypto

/** Working state of the byte-keyed string decoders; the fields of [DecodeState]. */
class ByteState : DecodeState() {
    companion object {
        /** Would unmask an encoded literal; the key schedule is hidden, so this throws. */
        @JvmStatic
        fun decode(key: Long, chars: CharArray?, offset: Int): CharArray = DecodeState.expand(key, chars, offset)
    }
}
