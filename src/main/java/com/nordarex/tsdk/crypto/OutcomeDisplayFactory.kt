package com.nordarex.tsdk.crypto

/**
 * Builds outcome displays. The display classes sit behind the hidden class table, which is not
 * decoded in this build, so no display can be built.
 */
object OutcomeDisplayFactory {
    @JvmStatic
    fun create(args: Array<Any?>, first: Int, second: Int, salt: Int): Any? {
        throw UnsupportedOperationException()
    }
}
