package com.nordarex.tsdk.crypto

/** Hash codes over the first limbs of an array: Bouncy Castle's own. */
object ArrayHashes {
    @JvmStatic
    fun hash(data: LongArray, length: Int): Int = org.bouncycastle.util.Arrays.hashCode(data, 0, length)

    @JvmStatic
    fun hash(data: IntArray, length: Int): Int = org.bouncycastle.util.Arrays.hashCode(data, 0, length)
}
