/*
 * Singleton TagState; its initializer sets flag to 81, odd, so construction completes.
 */
package com.nordarex.tsdk.i

object TagHolder : TagState() {
    private var counter = 0
    private var flag = 1

    init {
        val next = counter + 82 - 1
        flag = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
    }
}
