/*
 * Singleton whose inherited flags getter returns ConfigFlags.CLICK.
 */
package com.nordarex.tsdk.crypto

object ClickSpec : BaseFlagHolder(ConfigFlags.CLICK) {
    private var secondaryState: Int = 0
    private var primaryState: Int = 1

    init {
        val v = secondaryState
        // From 0 this gives 28 - 1 = 27, which is odd, so no exception is thrown.
        val i = (v xor 0x1c) + ((v and 0x1c) shl 1) + 0 - 1
        primaryState = i % 128
        if (i % 2 == 0) {
            throw NullPointerException()
        }
    }
}
