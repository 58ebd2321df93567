package com.nordarex.tsdk.crypto

import kotlin.random.Random

/**
 * Overwrites the byte array in args[0] and returns it.
 */
object ByteCodec4 {
    @JvmStatic
    fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any {
        val bytes = args[0] as ByteArray
        Random.Default.nextBytes(bytes)
        return bytes
    }
}
