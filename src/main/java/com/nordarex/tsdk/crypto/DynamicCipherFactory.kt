package com.nordarex.tsdk.crypto

/** Working state of a keyed string decoder: its step and lap through the unmasked input. */
class DynamicCipherFactory {
    @JvmField var step: Int = 0
    @JvmField var lap: Int = 0

    companion object {
        /** Would unmask an encoded literal; the key schedule is hidden, as in [DecodeState.prepare]. */
        @JvmStatic
        fun create(key: Long, chars: CharArray?, offset: Int): CharArray = DecodeState.prepare(key, chars, offset)
    }
}
