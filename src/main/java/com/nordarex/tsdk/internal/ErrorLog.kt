package com.nordarex.tsdk.internal

/**
 * Receives the SDK's numbered call events.
 */
object ErrorLog {
    @JvmStatic
    fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? {
        return null
    }
}
