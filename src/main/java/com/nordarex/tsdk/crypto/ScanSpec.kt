/*
 * Singleton whose inherited flags getter returns ConfigFlags.DEFAULT, the same value DefaultSpec
 * holds.
 */
package com.nordarex.tsdk.crypto

object ScanSpec : BaseFlagHolder(ConfigFlags.DEFAULT) {
    private var secondaryState: Int = 1
    private var primaryState: Int = 0

    init {
        val v = secondaryState
        val i = (v and 0xd.inv()) or (v.inv() and 0xd)
        val i1 = (v and 0xd) shl 1
        // i is v xor 0xd and i1 is the carry, so i2 is v + 13. From 1 it is 14, which is even, so
        // nothing is thrown.
        val i2 = ((i or i1) shl 1) - (i1 xor i)
        primaryState = i2 % 128
        if (i2 % 2 != 0) {
            throw NullPointerException()
        }
    }
}
