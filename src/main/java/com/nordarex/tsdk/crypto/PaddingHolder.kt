package com.nordarex.tsdk.crypto

/** Decoder position state (index, count, current and previous char); [padding] is the shared scroll padding entry. */
class PaddingHolder {
    @JvmField var index: Int = 0
    @JvmField var count: Int = 0
    @JvmField var current: Char = '\u0000'
    @JvmField var previous: Char = '\u0000'

    companion object {
        @JvmField
        val padding: PaddingHolder = PaddingHolder()
    }
}
