package com.nordarex.tsdk.crypto

/** Single-bit tests and sets on a byte (bit 0 is the lowest). */
object ByteBits {
    @JvmStatic
    fun isSet(b: Byte, bit: Int): Boolean = (b.toInt() shr bit) and 1 == 1

    @JvmStatic
    fun set(b: Byte, bit: Int): Byte = (b.toInt() or (1 shl bit)).toByte()

    /** Hidden-table call: the selector (first + second key) picks the member. */
    @JvmStatic
    fun dispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? = when (i + i1) {
        0 -> isSet(os[0] as Byte, os[1] as Int)
        3 -> set(os[0] as Byte, os[1] as Int)
        else -> throw UnsupportedOperationException()
    }
}
