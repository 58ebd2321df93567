package com.nordarex.tsdk.crypto

/** Hands a network log line (args[0]) to the SDK's log dispatcher. */
class NetworkLog {
    companion object {
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? {
            ListenerDispatcher.dispatch(args[0] as String)
            return null
        }
    }
}
