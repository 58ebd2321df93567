/*
 * Singleton whose inherited flags getter returns ConfigFlags.GESTURE.
 */
package com.nordarex.tsdk.crypto

object GestureSpec : BaseFlagHolder(ConfigFlags.GESTURE) {
    private var primaryState: Int = 1
    private var secondaryState: Int = 0

    init {
        val v = secondaryState
        val i = v and 0x4d
        val i1 = v or 0x4d
        // This equals v + 0x4d, so from 0 primaryState becomes 77.
        val i2 = ((i or i1) shl 1) - (i1 xor i)
        primaryState = i2 % 128
    }
}
