package com.nordarex.tsdk.crypto

/** Working state of the keystream string-table decoder; the fields of [DecodeState]. */
class KeystreamState : DecodeState() {
    companion object {
        /** Would unmask an encoded literal; the key schedule is hidden, so this throws. */
        @JvmStatic
        fun expand(key: Long, chars: CharArray?, offset: Int): CharArray = DecodeState.expand(key, chars, offset)
    }
}
