/*
 * Holds a fixed four-byte array, built once at object initialization.
 */
package com.nordarex.tsdk.crypto

object ByteConstants {
    private val data: ByteArray

    init {
        val data = ByteArray(4)
        data[0] = 0x9C.toByte()  // -100
        data[1] = 0x83.toByte()  // -125
        data[2] = 0xE4.toByte()  // -28
        data[3] = 0xAD.toByte()  // -83
        this.data = data
    }

    /**
     * Returns the same stored array on each call, not a copy.
     */
    @JvmStatic
    val bytes: ByteArray
        get() = data
}
