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

    // Keeps only the low byte of the first value
    private fun convert(s: Array<Any?>): Any {
        val arr = s[0] as IntArray
        val out = ByteArray(1)
        out[0] = arr[0].toByte()
        return out
    }

    @JvmStatic
    fun toBytes(vararg values: Int): ByteArray {
        return dispatch(arrayOf<Any?>(values), 53277218, -53277218,
            System.currentTimeMillis().toInt()) as ByteArray
    }
}
