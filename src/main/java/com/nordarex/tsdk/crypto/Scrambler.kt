package com.nordarex.tsdk.crypto

/** A key scrambler; its sizes per mode sit in the hidden tables. */
class Scrambler {
    fun decodedSize(mode: Int): Int = throw UnsupportedOperationException()

    companion object {
        @JvmField
        val engine = Scrambler()
    }
}
