/*
 * Fills a caller's byte array from a new SecureRandom. dispatch ignores its integer arguments and
 * always calls fillRandom.
 */
package com.nordarex.tsdk.crypto

import java.security.SecureRandom

/**
 * Thin wrapper around [SecureRandom].
 */
object RandomFiller {
    private var guardA = 0
    private var guardB = 1

    @JvmStatic
    fun dispatch(args: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
        return fillRandom(args)
    }

    private fun fillRandom(args: Array<Any?>): Any? {
        val target = args[0] as ByteArray
        SecureRandom().nextBytes(target)
        // No code here writes guardA, so i is always 25, which is odd, and fillRandom returns null
        // instead of throwing.
        val i = guardA + 25
        guardB = i % 128
        if (i % 2 != 0) {
            return null
        }
        throw NullPointerException()
    }

    @JvmStatic
    fun fill(target: ByteArray) {
        dispatch(arrayOf<Any?>(target), 1267559380, -1267559380, System.currentTimeMillis().toInt())
    }
}
