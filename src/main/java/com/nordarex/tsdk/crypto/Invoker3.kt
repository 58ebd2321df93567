/*
 * Converts an Int vararg to a ByteArray by keeping each value's low byte, through a dispatch entry
 * point that ignores its three Int arguments.
 */
package com.nordarex.tsdk.crypto

object Invoker3 {

    @JvmStatic
    fun dispatch(
        s: Array<Any?>,
        x: Int,
        y: Int,
        z: Int
    ): Any {
        return convert(s)
    }

    // Keeps the low byte of each value
    private fun convert(s: Array<Any?>): Any {
        val arr = s[0] as IntArray
        val out = ByteArray(arr.size)
        // For example, 300 becomes 44 and 200 becomes -56.
        for (i in arr.indices) out[i] = arr[i].toByte()
        return out
    }

    @JvmStatic
    fun toBytes(vararg values: Int): ByteArray {
        return dispatch(arrayOf<Any?>(values), 53277218, -53277218,
            System.currentTimeMillis().toInt()) as ByteArray
    }
}
