/*
 * Singleton whose inherited flags getter returns ConfigFlags.GESTURE, the same value GestureSpec
 * holds.
 */
package com.nordarex.tsdk.crypto

object TouchSpec : BaseFlagHolder(ConfigFlags.GESTURE) {
    private var secondaryState: Int = 1
    private var primaryState: Int = 0

    init {
        val v = secondaryState
        val i = (v xor 0x5c) + ((v and 0x5c) shl 1)
        // i is v + 0x5c = 93, and adding -1 gives 92, which is even, so the exception is skipped.
        val i1 = (i and 0.inv()) + (i or 0xffffffff.toInt())
        primaryState = i1 % 128
        if (i1 % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
    }
}
