package com.nordarex.tsdk.internal

/**
 * Stand-in (not the SDK's own): receives the SDK's numbered call events and does nothing with them.
 */
object ErrorLog {
    @JvmStatic
    fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? {
        return null
    }
}
