/*
 * Object init adds 43 to stateA, so 1 becomes 44, which is even, and it never throws.
 */
package com.nordarex.tsdk.crypto

object GuardTag : Tag() {
    private var stateA: Int = 1
    private var stateB: Int = 0

    init {
        val i = stateA + 43
        stateB = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
    }
}
